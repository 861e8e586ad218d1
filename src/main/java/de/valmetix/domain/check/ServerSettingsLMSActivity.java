/*
 * Shows a status table for the server of the selected order and fills it from asynchronous API
 * checks. On each resume, startChecks seeds the rows as pending and sends a details request, a
 * status request, a ping and an SSH check, all answered through onResult. onResult maps each reply
 * to a CheckState row and redraws the whole table. The details reply decides whether IPv6 ping and
 * SSH checks are sent or their rows are dropped. Each ping reply schedules another ping on the
 * AppState timer five seconds later, until onPause cancels that timer and the pending tasks.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.api.ApiCallback;
import app.api.ApiFault;
import app.api.ApiRequest;
import app.api.IcmpCheckRequest;
import app.api.ServerDetailsRequest;
import app.api.ServerStatusRequest;
import app.api.SshCheckRequest;

import app.checkout.AppState;
import app.checkout.CheckResult.CheckState;
import app.checkout.DetailTableBuilder;
import app.checkout.ResultMap;

import app.net.FormMap;

public class ServerSettingsLMSActivity extends BaseActivity
{
	/**
	 * Rows are keyed by localized label strings, so putState on an existing label replaces that
	 * row's state. It stays null until startChecks runs with a server id, and onResult and
	 * refreshStatusView both depend on it having been built.
	 */
	protected ResultMap statusTable = null;
	
	/**
	 * Re-sends one ping for the given server after a timer delay. The timer thread hands the send
	 * to the main thread, and a send failure is only printed, which ends that ping chain.
	 */
	protected class DelayedPingTask extends TimerTask
	{

		private String serverId;
		private ApiCallback listener;
		/**
		 * Passed to the request as it is, even when null; onResult puts a reply in the IPv6 row
		 * only when its ipv param is "6".
		 */
		private String ipVersion;
		
		@Override
		public void run()
		{
			// The Timer calls run on its own background thread, so the send is posted to the main
			// thread from here.
			runOnUiThread(new Runnable() { @Override public void run() {
			try {
				AppState.instance.getApiTaskManager().executeWithListener(
						new IcmpCheckRequest(serverId, ipVersion),
						listener
				);
			}
			catch (ApiFault e) {
				e.printStackTrace();
			}
			}});
		}
		
		public DelayedPingTask(String serverId, String ipVersion, ApiCallback listener)
		{
			this.serverId = serverId;
			this.ipVersion = ipVersion;
			this.listener = listener;
		}
		
	};
	
    /**
     * Shows the load error and closes the activity.
     */
    private void showLoadError(ApiRequest req) {
    	// The error text from the request is appended after a single space.
    	showToastText(this, getString(R.string.server_settings_lms_error_load)+" "+errorMessageFor(req.getError()), Toast.LENGTH_LONG);
    	finish();
    }
	
	/**
	 * Does nothing unless the selected order has a srv_id. It shows the spinner, clears the old
	 * view and seeds all seven rows as PENDING, so the table has its full layout before any reply
	 * arrives. If a send throws, the requests already sent stay queued while the activity shows an
	 * error and finishes.
	 */
	private void startChecks()
	{
		AppState s = AppState.instance;
		FormMap orderData = s.getOrderGroups().getSelectedOrderData();
		// orderData is not null here, because onResume checks getSelectedOrderData before calling
		// this method.
		if (orderData.getStringValue("srv_id") != null)
		{
			findViewById(R.id.pgbServerDataLoading).setVisibility(View.VISIBLE);
			((ViewGroup) findViewById(R.id.llServerSettingsLmsMainContainer)).removeAllViews();
			statusTable = new ResultMap(getString(R.string.server_settings_lms_title));
			statusTable.putState(getString(R.string.server_settings_lms_server_on), CheckState.PENDING, "");
			statusTable.putState(getString(R.string.server_settings_lms_server_connected), CheckState.PENDING, "");
			statusTable.putState(getString(R.string.server_settings_lms_server_load), CheckState.PENDING, "");
			statusTable.putState(getString(R.string.server_settings_lms_ping_ipv4), CheckState.PENDING, "");
			statusTable.putState(getString(R.string.server_settings_lms_ping_ipv6), CheckState.PENDING, "");
			statusTable.putState(getString(R.string.server_settings_lms_ssh_ipv4), CheckState.PENDING, "");
			statusTable.putState(getString(R.string.server_settings_lms_ssh_ipv6), CheckState.PENDING, "");
			try
			{
				// The details reply decides later whether the two IPv6 rows are kept.
				s.getApiTaskManager().executeWithListener(
						new ServerDetailsRequest(orderData.getStringValue("srv_id")),
						this
				);
				s.getApiTaskManager().executeWithListener(
						new ServerStatusRequest(orderData.getStringValue("srv_id")),
						this
				);
				// These are built without an IP version, so their replies fill the IPv4 rows.
				s.getApiTaskManager().executeWithListener(
						new IcmpCheckRequest(orderData.getStringValue("srv_id")),
						this
				);
				s.getApiTaskManager().executeWithListener(
						new SshCheckRequest(orderData.getStringValue("srv_id"), "22"),
						this
				);
			}
			catch (ApiFault e) {
				e.printStackTrace();
				showToastText(this, getString(R.string.server_settings_lms_error_load)+" "+errorMessageFor(e), Toast.LENGTH_LONG);
				finish();
			}
		}
	}
	
	/**
	 * Clears the container before building, so the rows are not appended a second time. Label and
	 * state columns are weighted 70 to 30.
	 */
	private void refreshStatusView()
	{
    	((ViewGroup) findViewById(R.id.llServerSettingsLmsMainContainer)).removeAllViews();
    	DetailTableBuilder.buildWithWeights(
    			statusTable,
    			this,
    			(LinearLayout) findViewById(R.id.llServerSettingsLmsMainContainer),
    			70.0f,
    			30.0f,
    			Gravity.CENTER
    	);
	}
	
	@Override
	public void onResult(HashMap<String, Object> args) {
		// The "function" entry holds the finished request. Separate if blocks, not else-if, test
		// each request type in turn.
		if (args.get("function") instanceof ServerDetailsRequest)
		{
			ServerDetailsRequest res = (ServerDetailsRequest) args.get("function");
	    	if (res.getError() != null)
	    	{
	    		this.showLoadError(res);
	    		return;
	    	}
	    	// A null or empty mainIpv6 means no IPv6 checks are sent, so both IPv6 rows are
	    	// removed instead of being left PENDING for good.
	    	if (res.details.mainIpv6 != null && !"".equals(res.details.mainIpv6))
	    	{
	    		try
	    		{
	    			AppState s = AppState.instance;
	        		// The server id comes from the finished request's own params. "6" selects
	        		// IPv6, and the SSH check uses port "22".
	        		s.getApiTaskManager().executeWithListener(
	        				new IcmpCheckRequest(res.getParams().get("srv_id").toString(), "6"),
	        				this
	        		);
		    		s.getApiTaskManager().executeWithListener(
		    				new SshCheckRequest(res.getParams().get("srv_id").toString(), "22", "6"),
		    				this
		    		);
	    		}
	    		catch (ApiFault e) {
					e.printStackTrace();
					// If a send fails, both IPv6 rows are marked UNKNOWN so they do not stay
					// PENDING.
					statusTable.putState(getString(R.string.server_settings_lms_ping_ipv6), CheckState.UNKNOWN, "");
					statusTable.putState(getString(R.string.server_settings_lms_ssh_ipv6), CheckState.UNKNOWN, "");
				}
	    	}
	    	else
	    	{
	    		statusTable.remove(getString(R.string.server_settings_lms_ping_ipv6));
	    		statusTable.remove(getString(R.string.server_settings_lms_ssh_ipv6));
	    	}
	    	refreshStatusView();
	    	// The spinner is hidden only by the details reply. On a details error the activity has
	    	// already finished before it gets here.
	    	findViewById(R.id.pgbServerDataLoading).setVisibility(View.GONE);
		}
		
		if (args.get("function") instanceof ServerStatusRequest)
		{
			ServerStatusRequest res = (ServerStatusRequest) args.get("function");
			if (res.getError() == null)
			{
				CheckState state = CheckState.UNKNOWN;
				// The mapping is OK to TRUE, WARNING to IN_PROCESS, ERROR to FALSE, and anything
				// else to UNKNOWN. The three fields use the same mapping; for example, serverLoad
				// WARNING shows as IN_PROCESS.
				switch (res.serverOn)
				{
					case OK: state = CheckState.TRUE; break;
					case WARNING: state = CheckState.IN_PROCESS; break;
					case ERROR: state = CheckState.FALSE; break;
					case UNKOWN:
					default: state = CheckState.UNKNOWN; break;
				}
				statusTable.putState(getString(R.string.server_settings_lms_server_on), state, "");
				switch (res.serverConnected)
				{
			        case OK: state = CheckState.TRUE; break;
			        case WARNING: state = CheckState.IN_PROCESS; break;
			        case ERROR: state = CheckState.FALSE; break;
			        case UNKOWN:
			        default: state = CheckState.UNKNOWN; break;
				}
				statusTable.putState(getString(R.string.server_settings_lms_server_connected), state, "");
				switch (res.serverLoad)
				{
			        case OK: state = CheckState.TRUE; break;
			        case WARNING: state = CheckState.IN_PROCESS; break;
			        case ERROR: state = CheckState.FALSE; break;
			        case UNKOWN:
			        default: state = CheckState.UNKNOWN; break;
				}
				statusTable.putState(getString(R.string.server_settings_lms_server_load), state, "");
			}
			else
			{
				// A failed status request turns all three server rows from PENDING to UNKNOWN.
				statusTable.putState(getString(R.string.server_settings_lms_server_on), CheckState.UNKNOWN, "");
				statusTable.putState(getString(R.string.server_settings_lms_server_connected), CheckState.UNKNOWN, "");
				statusTable.putState(getString(R.string.server_settings_lms_server_load), CheckState.UNKNOWN, "");
			}
			this.refreshStatusView();
		}
		
		if (args.get("function") instanceof IcmpCheckRequest)
		{
			IcmpCheckRequest result = (IcmpCheckRequest) args.get("function");
			// Stays UNKNOWN on an error, or when the status matches none of the three cases.
			CheckState state = CheckState.UNKNOWN;
			if (result.getError() == null)
			{
				switch (result.status)
    			{
    			case OK: state = CheckState.TRUE; break;
    			case WARNING: state = CheckState.IN_PROCESS; break;
    			case ERROR: state = CheckState.FALSE; break;
    			}
			}
			String ipVersion = null;
			// A reply whose ipv is "6" fills the IPv6 row and passes "6" on to the next ping. Any
			// other reply fills the IPv4 row, and its next ping gets a null version.
			if (result.getParams().get("ipv") != null && "6".equals(result.getParams().get("ipv").toString()))
			{
				statusTable.putState(getString(R.string.server_settings_lms_ping_ipv6), state, "");
				ipVersion = "6";
			}
			else
				statusTable.putState(getString(R.string.server_settings_lms_ping_ipv4), state, "");

			this.refreshStatusView();
			
			// Refresh automatically in 5 seconds
			AppState s = AppState.instance;
			// The timer is created lazily and shared through AppState. onPause cancels it and sets
			// it to null, so a cancelled Timer, which can no longer schedule, is never reused.
			if (s.getTimer() == null)
				s.setTimer(new Timer());
    		// Every ping reply, even a failed one, schedules exactly one more ping 5000 ms later.
    		// Each chain, IPv4 and IPv6 if it was started, repeats until the timer is cancelled or
    		// a send throws.
    		s.getTimer().schedule(
    				new DelayedPingTask(result.getParams().get("srv_id").toString(), ipVersion, this),
    				5 * 1000
    		);
		}
		
		if (args.get("function") instanceof SshCheckRequest)
		{
			SshCheckRequest result = (SshCheckRequest) args.get("function");
			CheckState state = CheckState.UNKNOWN;
			if (result.getError() == null)
			{
				switch (result.status)
    			{
    			case OK: state = CheckState.TRUE; break;
    			case WARNING: state = CheckState.IN_PROCESS; break;
    			case ERROR: state = CheckState.FALSE; break;
    			}
			}
			// SSH replies are not rescheduled, so each SSH row is checked once per startChecks.
			int msgId = R.string.server_settings_lms_ssh_ipv4;
			if (result.getParams().get("ipv") != null && "6".equals(result.getParams().get("ipv").toString()))
				msgId = R.string.server_settings_lms_ssh_ipv6;
			statusTable.putState(getString(msgId), state, "");

			this.refreshStatusView();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        returnToMainOnLogout = true;
        setContentView(R.layout.activity_server_settings_lms);
	}
	
	@Override
	protected void onPause()
	{
		AppState s = AppState.instance;
		// Stops pending requests and scheduled pings, so nothing keeps updating the table while
		// the screen is paused.
		s.getApiTaskManager().cancelAllTasks(false);
    	s.getApiTaskManager().removeFinished();
    	if (s.getTimer() != null)
    	{
    		s.getTimer().cancel();
    		s.getTimer().purge();
    		s.setTimer(null);
    	}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		AppState s = AppState.instance;
		// Clears leftover tasks before startChecks sends a new set.
		s.getApiTaskManager().cancelAllTasks(false);
    	s.getApiTaskManager().removeFinished();
		super.onResume();
        // Without a selected order or a logged-in customer, the main screen opens instead.
        // Otherwise the checks restart from PENDING on every resume.
        if (s.getOrderGroups().getSelectedOrderData() != null && s.getCustomerData().isLoggedIn())
        {
        	View v = findViewById(R.id.txtActivityName);
        	if (v != null && v instanceof TextView)
        		((TextView) v).setText(R.string.txt_activity_name_server_settings_lms);
        	bindContractSettingsText(s.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);
        	this.startChecks();
        }
        else
        	openMainScreen();
	}
	
}
