/*
 * Edits one existing IPv4 address from the form map handed over by the list: its reverse DNS
 * entry, its failover assignment, or its release. setupViews fills read-only fields, shows one
 * status notice, and builds only the editors whose keys are present in the map, then restores
 * saved input. save enqueues a SetReverseRequest and/or a SetFailoverOrdersRequest, and
 * onRequestEnd waits until no request of either class is left before it reports success or an
 * error. delete enqueues a ReleaseIpRequest, which is handled on its own. Listeners for all three
 * request classes are active only between onResume and onPause.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import app.checkout.AppState;
import app.checkout.FailoverCheckList;
import app.checkout.FailoverRadioList;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.ReleaseIpRequest;
import requests.SetFailoverOrdersRequest;
import requests.SetReverseRequest;

/**
 * Manage an existing IP addresses:
 * <ul>
 * <li>edit rDNS entry</li>
 * <li>edit IP address failover assignment</li>
 * <li>delete IP address</li>
 * </ul>
 */
public class SettingsIPv4AddressesIPEdit extends BaseActivity {

	/**
	 * The three editor fields stay null when the form map lacks their key; saveState and save
	 * treat null as "not editable here".
	 */
	private FormMap result = null;
	private EditText reverseEntryField = null;
	private FailoverCheckList failoverCheckList = null;
	/**
	 * Only one of the two failover widgets is built, depending on the type of "failover_orders".
	 */
	private FailoverRadioList failoverRadioList = null;

	/**
	 * Focuses the container first and then the field, which is made focusable in touch mode so it
	 * can hold focus even after touch input.
	 */
	@Override
	public void showFieldError(View textView, String message, boolean isError) {
		super.showFieldError(textView, message, isError);

		findViewById(R.id.ll_settings_ipv4_addresses_create).requestFocusFromTouch();

		textView.setFocusableInTouchMode(true);
		textView.requestFocusFromTouch();
	}

	public void setupViews(Bundle savedInstanceState) {
		Object failOverList = result.getValueObject("failover_orders");

		LinearLayout failoverAssignmentList = findViewById(R.id.ll_settings_ipv4_addresses_failover_assignments_container);
		TextView tvFailoverInfo = findViewById(R.id.tv_settings_ipv4_addresses_failover_info);

		TextView lockedInfo = findViewById(R.id.tv_settings_ipv4_addresses_locked_info);
		TextView currentInfo = findViewById(R.id.tv_settings_ipv4_addresses_edit_main_ip_info);

		TextView usedInfo = tvFailoverInfo;

		// Only one notice is shown, checked in this order: failover contract, then main IP, then
		// null routed. For example, ord_id "42" with main_ip "1" shows only the failover notice.
		currentInfo.setVisibility(View.GONE);
		lockedInfo.setVisibility(View.GONE);
		usedInfo.setVisibility(View.GONE);

		/* Assigned to failover container? */
		if (result.getStringValue("ord_id") != null) {
			tvFailoverInfo.setText(
					getString(R.string.settings_ipv4_addresses_failover_info, result.getStringValue("ord_id"))
			);
			usedInfo = tvFailoverInfo;

			usedInfo.setVisibility(View.VISIBLE);
		} else if (result.getStringValue("main_ip") != null && "1".equals(result.getStringValue("main_ip"))) {
			usedInfo = currentInfo;

			usedInfo.setVisibility(View.VISIBLE);
		} else if (result.getStringValue("null_routed") != null && "1".equals(result.getStringValue("null_routed"))) {
			usedInfo = lockedInfo;

			usedInfo.setVisibility(View.VISIBLE);
		}

		// Each read-only row is hidden when its key is missing; see setFieldText.
		setFieldText("address", R.id.tv_settings_ipv4_addresses_address);
		setFieldText("netmask", R.id.tv_settings_ipv4_addresses_netmask);
		setFieldText("broadcast", R.id.tv_settings_ipv4_addresses_broadcast);
		setFieldText("mac", R.id.tv_settings_ipv4_addresses_mac);
		setFieldText("gateway", R.id.tv_settings_ipv4_addresses_gateway);
		setFieldText("ord_id", R.id.tv_settings_ipv4_addresses_contract);

		/* rDNS entry */
		if (result.getStringValue("reverse_entry") != null) {
			// The field is kept only when the map has a reverse entry, so later code knows rDNS
			// can be edited.
			reverseEntryField = findViewById(R.id.edt_settings_ipv4_addresses_reverse_entry);
			reverseEntryField.setText(result.getStringValue("reverse_entry"));

			((View) reverseEntryField.getParent()).setVisibility(View.VISIBLE);
		} else {
			EditText reverseEntryField = findViewById(R.id.edt_settings_ipv4_addresses_reverse_entry);
			((View) reverseEntryField.getParent()).setVisibility(View.GONE);
		}

		/* Failover assignments. */
		if (failOverList != null) {
			LinearLayout fieldContainer;

			// A String value means a single choice and gets a radio group; any other value gets a
			// check group for several contracts. saveState stores them under different keys.
			if (failOverList instanceof String) {
				fieldContainer = failoverRadioList = result.createRadioGroup("failover_orders", this);
			} else {
				fieldContainer = failoverCheckList = result.createCheckGroup("failover_orders", this);
			}

			failoverAssignmentList.addView(fieldContainer);
			failoverAssignmentList.setVisibility(View.VISIBLE);
		} else
			failoverAssignmentList.setVisibility(View.GONE);

		/* Hide the buttons for failover addresses, hide or disable the delete button otherwise. */
		if (result.getStringValue("ord_id") != null) {
			// Addresses assigned to a failover contract lose all buttons, so such an address can't
			// be saved or deleted here.
			findViewById(R.id.ll_settings_ipv4_addresses_button_container).setVisibility(View.GONE);
		} else {
			if (result.getStringValue("main_ip") != null && "1".equals(result.getStringValue("main_ip"))) {
				findViewById(R.id.btn_settings_ipv4_addresses_edit_delete).setVisibility(View.GONE);
			}
			if (result.getStringValue("null_routed") != null && "1".equals(result.getStringValue("null_routed"))) {
				findViewById(R.id.btn_settings_ipv4_addresses_edit_delete).setEnabled(false);
			}
		}

		// With no editor built there is nothing to save, so the save button is hidden.
		if (reverseEntryField == null && failoverRadioList == null && failoverCheckList == null) {
			findViewById(R.id.btn_settings_ipv4_addresses_edit_save).setVisibility(View.GONE);
		}

		// Runs after all editors exist, since restoreState writes into them.
		restoreState(savedInstanceState);
	}

	/**
	 * Success needs no message here, because onRequestEnd already showed one before calling this.
	 */
	public void handleResponse(ApiRequest arg) {
		if (!arg.isApiError())
			return;

		if (arg instanceof SetReverseRequest) {
			// Check erroneous request.
			switch (arg.getCode()) {
				// These two error codes are attached to the reverse entry field; every other error
				// is shown as a toast.
				case "1006":
				case "1007":
					showFieldError(reverseEntryField, arg.getMessage(), true);

					return;
				default:
					break;
			}
		}
		showToastText(this, arg.getMessage(), Toast.LENGTH_LONG);
	}

	/**
	 * Each value is restored only when it was saved and the matching editor exists on this screen.
	 */
	public void restoreState(Bundle bundle) {
		if (bundle != null) {
			if (bundle.getString("reverse_entry") != null && this.reverseEntryField != null) {
				this.reverseEntryField.setText(bundle.getString("reverse_entry"));
			}

			if (bundle.getStringArrayList("failover_order_list") != null && this.failoverCheckList != null) {
				this.failoverCheckList.setCheckedValues(bundle.getStringArrayList("failover_order_list"));
			}

			if (bundle.getString("failover_order") != null && this.failoverRadioList != null) {
				this.failoverRadioList.setCheckedTag(bundle.getString("failover_order"));
			}
		}
	}

	/**
	 * Hides the whole row, the text view's parent, so a missing value leaves no empty label
	 * behind.
	 */
	public void setFieldText(String key, int viewIdentifier) {
		TextView tView = findViewById(viewIdentifier);

		View parentView;
		if (result.getStringValue(key) != null) {
			tView.setText(result.getStringValue(key));

			parentView = ((View) tView.getParent());
			parentView.setVisibility(View.VISIBLE);
		} else {
			parentView = ((View) tView.getParent());
			parentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes only the editors that exist; save reads a missing key as nothing to send for that
	 * part.
	 */
	public void saveState(Bundle bundle) {
		if (this.reverseEntryField != null)
			bundle.putString("reverse_entry", this.reverseEntryField.getText().toString());

		if (this.failoverCheckList != null)
			bundle.putStringArrayList("failover_order_list", this.failoverCheckList.getCheckedValues());

		if (this.failoverRadioList != null)
			bundle.putString("failover_order", this.failoverRadioList.getCheckedTag());
	}

	public void cancel(View view) {
		finish();
	}

	/**
	 * Without an "id" in the map nothing is sent and no progress dialog opens.
	 */
	public void delete(View view) {
		lastErrorView = null;

		if (result.getStringValue("id") != null) {
			RequestManager.getInstance().enqueue(new ReleaseIpRequest(this, result.getStringValue("id")));

			showProgressDialog(getString(R.string.settings_ipv4_addresses_deleting_ip));
		}
	}

	/**
	 * Edit requests and the release request are handled separately; the base class runs first on
	 * each result.
	 */
	@Override
	public void onRequestEnd(ApiRequest arg) {
		super.onRequestEnd(arg);

		if (arg instanceof SetReverseRequest || arg instanceof SetFailoverOrdersRequest) {
			// On error, drop the other pending edit requests.
			if (arg.isApiError()) {
				// After one edit fails, the rest are cancelled so the error is reported only once.
				RequestManager.getInstance().cancelAndRemoveClass(SetReverseRequest.class);
				RequestManager.getInstance().cancelAndRemoveClass(SetFailoverOrdersRequest.class);
			}

			// While another edit request is still pending, this result is not reported and the
			// progress dialog stays; only the last request to end finishes the edit.
			if (RequestManager.getInstance().findByClass(SetReverseRequest.class).size() > 0)
				return;
			if (RequestManager.getInstance().findByClass(SetFailoverOrdersRequest.class).size() > 0)
				return;

			/* No edit request is pending anymore. */
			if (!arg.isApiError()) {
				/* If all requests succeeded ... */
				showToastText(this, getString(R.string.settings_ipv4_addresses_edit_success), Toast.LENGTH_LONG);
				finish();
			}

			// On success handleResponse returns at once; on error it shows a field error or a
			// toast, and the screen stays open.
			handleResponse(arg);
			dismissProgressDialog();
		}

		// A successful release shows the server's message and closes the screen; a failure keeps
		// it open with the error.
		if (arg instanceof ReleaseIpRequest) {
			if (!arg.isApiError()) {
				showToastText(this, arg.getMessage(), Toast.LENGTH_LONG);

				finish();
			}

			handleResponse(arg);
			dismissProgressDialog();
		}
	}

	/**
	 * The intent extra is read first; saved state is the fallback, written under "result" in
	 * onSaveInstanceState.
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

		if (this.result == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_settings_ipv4_addresses_edit);
		setupViews(savedInstanceState);
	}

	/**
	 * Detaching from all three request classes before the base pause keeps results from reaching a
	 * paused screen.
	 */
	@Override
	protected void onPause() {
		RequestManager.getInstance().findByClass(ReleaseIpRequest.class).removeListenerFromAll(this);
		RequestManager.getInstance().findByClass(SetReverseRequest.class).removeListenerFromAll(this);
		RequestManager.getInstance().findByClass(SetFailoverOrdersRequest.class).removeListenerFromAll(this);
		super.onPause();
	}

	/**
	 * Reattaches to requests still pending, e.g. after a rotation during a save or delete.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		RequestManager.getInstance().findByClass(ReleaseIpRequest.class).addListenerToAll(this);
		RequestManager.getInstance().findByClass(SetReverseRequest.class).addListenerToAll(this);
		RequestManager.getInstance().findByClass(SetFailoverOrdersRequest.class).addListenerToAll(this);

		AppState state = AppState.instance;
		if (state.getOrderGroups().getSelectedOrderData() == null || !state.getCustomerData().isLoggedIn()) {
			openMainScreen();
			return;
		}

		View txtTitle = findViewById(R.id.txtActivityName);
		if (txtTitle != null && txtTitle instanceof TextView) {
			((TextView) txtTitle).setText(R.string.txt_activity_name_ipv4_addresses_edit);
		}
		bindContractSettingsText(state.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);
	}

	/**
	 * Storing result lets onCreate rebuild the screen when the intent does not carry it; saveState
	 * adds the unsaved edits.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Make sure that the current result is saved.
		savedInstanceState.putSerializable("result", this.result);

		saveState(savedInstanceState);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Collects the edits through saveState, so only editors present on screen produce values; the
	 * reverse entry is sent whenever its field exists, even if unchanged.
	 */
	public void save(View view) {
		Bundle bundle = new Bundle();
		saveState(bundle);
		String reverseEntry = bundle.getString("reverse_entry");

		String id = null;
		id = result.getStringValue("id");

		String failoverOrder = bundle.getString("failover_order");
		ArrayList<String> failoverOrderList = bundle.getStringArrayList("failover_order_list");

		if (id == null) {
			return;
		}

		// intercept if nothing to do.
		if (reverseEntry == null && failoverOrder == null && failoverOrderList == null) {
			// With no editable part the edit counts as done right away, without any request.
			showToastText(this, getString(R.string.settings_ipv4_addresses_edit_success), Toast.LENGTH_LONG);
			finish();
			return;
		}


		// Enqueue non-null requests list.
		lastErrorView = null;
		// Up to two requests go out together, and onRequestEnd waits until neither class is
		// pending.
		if (reverseEntry != null) {
			RequestManager.getInstance().enqueue(new SetReverseRequest(this, id, reverseEntry));
		}
		// A radio choice is sent as a single value and a check list as a list; only one failover
		// widget exists at a time.
		if (failoverOrder != null) {
			RequestManager.getInstance().enqueue(new SetFailoverOrdersRequest(this, id, failoverOrder));
		} else if (failoverOrderList != null) {
			RequestManager.getInstance().enqueue(new SetFailoverOrdersRequest(this, id, failoverOrderList));
		}

		showProgressDialog(getString(R.string.settings_ipv4_addresses_editing_ip));
	}
}
