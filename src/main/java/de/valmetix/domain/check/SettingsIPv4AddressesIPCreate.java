/*
 * Lets the user create one IPv4 address from the form map handed over by the address list.
 * onCreate takes that map from the intent, or from saved state after a restart, and closes at once
 * if neither holds a HashMap. setupViews builds an ipinet_id spinner and an optional VMware MAC
 * checkbox from the co_ip_create form, or from main_ip_create when that is absent, then restores
 * saved input. create reads the inputs back through saveState and enqueues one SetIpRequest or
 * SetMainIpRequest; onRequestEnd closes the screen on success. The activity listens to these
 * requests only between onResume and onPause.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.checkout.AccountSpinner;
import app.checkout.AppState;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.SetIpRequest;
import requests.SetMainIpRequest;

/**
 * Creates a new IP address.
 */
public class SettingsIPv4AddressesIPCreate extends BaseActivity {

	/**
	 * Form map from the address list; it has to be non-null before setupViews runs, which onCreate
	 * ensures.
	 */
	private FormMap result = null;
	/**
	 * Both widgets are built by the form map at runtime; the checkbox may stay null when the form
	 * has no such field.
	 */
	private AccountSpinner ipinetSpinner = null;
	private CheckBox vmwareMacCheckBox = null;

	/**
	 * Must run after setContentView, because the widgets are added to containers from that layout.
	 */
	public void setupViews(Bundle savedInstanceState) {
		LinearLayout ipinetContainer = findViewById(R.id.ll_settings_ipv4_addresses_create_ipinet_id_container);
		LinearLayout vmwareMacContainer = findViewById(R.id.ll_settings_ipv4_addresses_create_vmware_compatible_mac_container);

		TextView tvInfo = findViewById(R.id.tv_settings_ipv4_addresses_create_info);
		tvInfo.setVisibility(View.GONE);

		// Same precedence as the list screen: the co IP form is used whenever present.
		FormMap contentMap = result.getMap("co_ip_create");
		if (contentMap == null) {
			contentMap = result.getMap("main_ip_create");
		}

		this.ipinetSpinner = contentMap.createSpinner("ipinet_id", this, null);
		this.vmwareMacCheckBox = contentMap.createCheckBox("vmware_compatible_mac", this, null);

		// Without an ipinet_id field the form can't be submitted, so the screen closes instead of
		// showing an empty form.
		if (this.ipinetSpinner == null) {
			finish();

			return;
		}

		ipinetContainer.addView(this.ipinetSpinner);
		if (this.vmwareMacCheckBox != null) {
			vmwareMacContainer.addView(this.vmwareMacCheckBox);
		} else
			vmwareMacContainer.setVisibility(View.GONE);

		/* Additional IP addresses ToU, display if any exclusive IP address shall be charged. */
		if ("0".equals(result.getStringValue("ip_addresses_inclusive_usable"))) {
			tvInfo.setText(getString(R.string.settings_ipv4_addresses_create_cost_info));
			tvInfo.setVisibility(View.VISIBLE);
		}

		// Restoring comes last, because it writes into the spinner and checkbox built above.
		restoreState(savedInstanceState);
	}

	/**
	 * Each value is written back only if it was saved and the matching widget exists, so a form
	 * without the checkbox ignores a stored "vmware_compatible_mac".
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("ipinet_id") != null && this.ipinetSpinner != null) {
				this.ipinetSpinner.setSelection(savedInstanceState.getString("ipinet_id"));
			}

			if (savedInstanceState.getString("vmware_compatible_mac") != null && this.vmwareMacCheckBox != null) {
				this.vmwareMacCheckBox.setChecked("1".equals(savedInstanceState.getString("vmware_compatible_mac")));
			}
		}
	}

	/**
	 * Stores the checkbox as "1" or "0" and leaves the key out when there is no checkbox; create
	 * and onSaveInstanceState both rely on this format.
	 */
	public void saveState(Bundle bundle) {
		bundle.putString("ipinet_id", this.ipinetSpinner.getSelectedItemValue());
		if (this.vmwareMacCheckBox != null) {
			bundle.putString("vmware_compatible_mac", this.vmwareMacCheckBox.isChecked() ? "1" : "0");
		}
	}

	public void cancel(View v) {
		finish();
	}

	/**
	 * Uses a throwaway Bundle so the values are read the same way they are saved: a missing
	 * checkbox gives null, so vmwareCompatibleMac stays false.
	 */
	public void create(View v) {
		String message;
		String ipinetId = null;

		boolean vmwareCompatibleMac = false;

		Bundle bundle = new Bundle();
		saveState(bundle);

		ipinetId = bundle.getString("ipinet_id");
		String vmwareCompatibleMacString = bundle.getString("vmware_compatible_mac");
		if (vmwareCompatibleMacString != null && "1".equals(vmwareCompatibleMacString)) {
			vmwareCompatibleMac = true;
		}

		lastErrorView = null;

		// The form shown decides the request: co_ip_create first, as in setupViews, and only one
		// request is sent.
		if (result.getMap("co_ip_create") == null && result.getMap("main_ip_create") != null) {
			RequestManager.getInstance().enqueue(new SetMainIpRequest(this, ipinetId));
			message = getString(R.string.settings_ipv4_addresses_creating_main_ip);
		} else if (result.getMap("co_ip_create") != null) {
			RequestManager.getInstance().enqueue(new SetIpRequest(this, ipinetId, vmwareCompatibleMac));
			message = getString(R.string.settings_ipv4_addresses_creating_co_ip);
		} else
			return;

		// Reached only when a request was enqueued; the dialog stays until onRequestEnd dismisses
		// it.
		showProgressDialog(message);
	}

	@Override
	public void onRequestEnd(ApiRequest arg) {
		super.onRequestEnd(arg);

		// The message is shown on both outcomes, but only success closes the screen, so after an
		// error the user can change the input and try again.
		if (arg instanceof SetMainIpRequest || arg instanceof SetIpRequest) {
			if (!arg.isApiError()) {
				finish(); // Close only on success.
			}

			showToastText(this, arg.getMessage(), Toast.LENGTH_LONG);
			dismissProgressDialog();
		}
	}

	/**
	 * The intent extra is read first; saved state is the fallback and pairs with the "result" key
	 * written in onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		returnToMainOnLogout = true;

		Intent intent = getIntent();

		if (this.result == null && intent != null && intent.getSerializableExtra("result") instanceof HashMap)
			this.result = new FormMap((HashMap) intent.getSerializableExtra("result"));

		if (this.result == null && savedInstanceState != null && savedInstanceState.getSerializable("result") instanceof HashMap)
			this.result = new FormMap((HashMap) savedInstanceState.getSerializable("result"));

		// With no form map there is nothing to build, so the layout is never inflated.
		if (this.result == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_settings_ipv4_addresses_create);
		setupViews(savedInstanceState);
	}

	/**
	 * Listeners are detached before the base pause, so a request that ends while the screen is
	 * paused does not reach this activity.
	 */
	@Override
	protected void onPause() {
		RequestManager.getInstance().findByClass(SetMainIpRequest.class).removeListenerFromAll(this);
		RequestManager.getInstance().findByClass(SetIpRequest.class).removeListenerFromAll(this);
		super.onPause();
	}

	/**
	 * Reattaches to create requests still pending, e.g. after a rotation while a request was
	 * running.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		RequestManager.getInstance().findByClass(SetMainIpRequest.class).addListenerToAll(this);
		RequestManager.getInstance().findByClass(SetIpRequest.class).addListenerToAll(this);

		AppState state = AppState.instance;
		if (state.getOrderGroups().getSelectedOrderData() == null || !state.getCustomerData().isLoggedIn()) {
			openMainScreen();
			return;
		}

		View txtTitle = findViewById(R.id.txtActivityName);
		if (txtTitle != null && txtTitle instanceof TextView) {
			((TextView) txtTitle).setText(R.string.txt_activity_name_ipv4_addresses_create);
		}
		bindContractSettingsText(state.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);
	}

	/**
	 * Saving result here lets onCreate rebuild the form when the intent no longer carries it, and
	 * saveState adds the current input.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Make sure that the current result is saved.
		savedInstanceState.putSerializable("result", this.result);

		saveState(savedInstanceState);

		super.onSaveInstanceState(savedInstanceState);
	}
}
