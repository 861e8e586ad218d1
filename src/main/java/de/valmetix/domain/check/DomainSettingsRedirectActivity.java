package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.valmetix.domain.check.fragments.DomainSettingsRedirectFragment;

import java.util.HashMap;

import app.api.ApiCallTask;
import app.api.ApiFault;
import app.api.ApiRequest;
import app.api.GetDomainOrderDetails;
import app.api.GetRedirectRecords;

import app.checkout.AppState;
import app.checkout.CheckItem;

import app.net.FormMap;

/**
 * Lists the redirect records of a domain. Records are only loaded when the contract data holds
 * exactly one domain.
 */
public class DomainSettingsRedirectActivity extends BaseActivity {

	/**
	 * Diese Methode zwingt die Aktivitaet in den Fehlermodus.
	 */
	private void showLoadError (ApiRequest req)
	{
		//Daten-Cache entfernen
		AppState.instance.setRedirectRecords(null);

		//Keine Daten geladen
		final TextView emptyView = (TextView) findViewById(R.id.txtDomainSettingsRedirectEmptyMsg);
		emptyView.setText(getString(R.string.domain_settings_redirect_could_not_load) + " " + errorMessageFor(req.getError()));
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns silently unless there is exactly one domain. Both requests report back to onResult
	 * on this activity.
	 */
	private void loadRedirectRecords ()
	{
		final AppState ac = AppState.instance;
		final FormMap orderData = ac.getOrderGroups().getSelectedOrderData();

		//keine Daten geladen
		if (orderData.getMap("domains") == null || orderData.getMap("domains").size() != 1)
			return;

		final CheckItem thisItem = ac.getOrderGroups().getSelectedOrder();
		final FormMap thisDomain = orderData.getMap("domains").getMapAt(0);

		//Ladedialog
		findViewById(R.id.pgbDomainSettingsRedirectLoadingRecords).setVisibility(View.VISIBLE);

		//verstecke Neu-Button
		findViewById(R.id.btnDomainSettingsRedirectNewSubdomain).setVisibility(View.GONE);

		//verstecke Empty-Nachricht
		findViewById(R.id.txtDomainSettingsRedirectEmptyMsg).setVisibility(View.GONE);

		//verstecke Nachricht bei maximalen Subdomains
		findViewById(R.id.txt_domain_settings_redirect_max_reached).setVisibility(View.GONE);

		//Daten-Cache entfernen
		ac.setRedirectRecords(null);

		//frage Daten ab; a request still running from before a pause was resumed for this activity
		try {
			final GetDomainOrderDetails details = new GetDomainOrderDetails(thisItem.getId());
			if (!ac.getApiTaskManager().isRunning(details)) ac.getApiTaskManager().executeWithListener(details, this);
			final GetRedirectRecords records = new GetRedirectRecords(thisDomain.getString("dom_id"));
			if (!ac.getApiTaskManager().isRunning(records)) ac.getApiTaskManager().executeWithListener(records, this);
		} catch (final ApiFault e) {
			e.printStackTrace();
			findViewById(R.id.pgbDomainSettingsRedirectLoadingRecords).setVisibility(View.GONE);
			final TextView emptyView = (TextView) findViewById(R.id.txtDomainSettingsRedirectEmptyMsg);
			emptyView.setText(getString(R.string.domain_settings_redirect_could_not_load) + " " + errorMessageFor(e));
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	///bekomme Redirect-Fragment
	public DomainSettingsRedirectFragment getRedirectFragment ()
	{
		return redirectFragment;
	}

	//setze Redirect-Fragment
	public void setRedirectFragment (final DomainSettingsRedirectFragment redirectFragment)
	{
		this.redirectFragment = redirectFragment;
	}

	//Fragment
	protected DomainSettingsRedirectFragment redirectFragment = null;

	/**
	 * Diese Methode wird bei jeder eingehenden Antwort aufgerufen
	 */
	@Override
	public void onResult (final HashMap<String, Object> request)
	{
		//GetDomainOrderDetails verarbeiten, bevor "Neu"-Button freigegeben wird
		if (request.get("function") instanceof GetDomainOrderDetails)
		{
			final GetDomainOrderDetails dodReq = (GetDomainOrderDetails) request.get("function");

			if (dodReq.getError() == null)
			{
				//Flag fuer Maximum an Subdomains
				final int maxRed = dodReq.details.redirectRecordFree;
				//zeige Hinweis auf Maximum oder Neu-Button
				if (maxRed <= 0 && maxRed != -1)
					findViewById(R.id.txt_domain_settings_redirect_max_reached).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.btnDomainSettingsRedirectNewSubdomain).setVisibility(View.VISIBLE);
			}
		}

		//GetRedirectRecords verarbeiten
		if (request.get("function") instanceof GetRedirectRecords)
		{
			final GetRedirectRecords grrReq = (GetRedirectRecords) request.get("function");

			// A fault with code 3008 together with error code "1006" is not treated as a failure.
			// It falls through to the empty-list handling, like a reply with no records.
			if (grrReq.getError() != null && (grrReq.getError().getCode() != ApiCallTask.ERROR_CODE_API || !grrReq.getFaultCode().equals("1006")))
			{
				//zwinge in Fehlermodus
				showLoadError(grrReq);
			}
			else
			{
				//speichere RedirectRecords
				AppState.instance.setRedirectRecords(grrReq.records);

				//keine Daten geladen
				if (grrReq.records == null || grrReq.records.size() < 1)
				{
					//Keine Daten geladen
					final TextView emptyView = (TextView) findViewById(R.id.txtDomainSettingsRedirectEmptyMsg);
					emptyView.setText(getString(R.string.domain_settings_redirect_empty));
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			//Ladedialog entfernen
			findViewById(R.id.pgbDomainSettingsRedirectLoadingRecords).setVisibility(View.GONE);

			//Redirect-Fragment via Hand update'n
			getRedirectFragment().refreshRules();
		}
	}

	@Override
	public void onCreate (final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		returnToMainOnLogout = true;

		// Layout setzen
		setContentView(R.layout.activity_domain_settings_redirect);

		//Fragment setzen
		setRedirectFragment((DomainSettingsRedirectFragment)getSupportFragmentManager().findFragmentById(R.id.fmtDomainSettingsRedirect));
	}

	//Diese Methode wird aufgerufen, wenn diese Activity im Vordergrund erscheint.
	@Override
	protected void onResume()
	{
		super.onResume();
		final AppState ac = AppState.instance;
		// Records are reloaded on every resume, so the list is fetched again when this screen
		// returns to the foreground.
		if (ac.getOrderGroups().getSelectedOrderData() == null || !ac.getCustomerData().isLoggedIn())
			openMainScreen();
		else
		{
			View titelLabel = findViewById(R.id.txtActivityName);
			if (titelLabel != null && titelLabel instanceof TextView)
				((TextView) titelLabel).setText(R.string.txt_activity_name_domain_settings_redirect);

			//Kopfzeile setzen
			bindContractSettingsText(ac.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

			//lade Redirect-Eintraege
			loadRedirectRecords();
		}
	}

	//load new Subdomain-View
	public void showDomainSettingsRedirectEdit (final View caller)
	{
		final AppState ac = AppState.instance;
		final FormMap orderData = ac.getOrderGroups().getSelectedOrderData();

		//keine Daten geladen
		if (orderData.getMap("domains") == null || orderData.getMap("domains").size() != 1)
			return;

		final FormMap thisDomain = orderData.getMap("domains").getMapAt(0);

		//Falls die ID fehlt, tu nichts
		if (thisDomain.getString("dom_id") == null)
			return;

		final Intent newIntent = new Intent(this, DomainSettingsRedirectEditActivity.class);
		newIntent.putExtra("domain_id", thisDomain.getString("dom_id"));
		startActivity(newIntent);
	}
}
