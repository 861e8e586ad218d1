/*
 * Shows the customer's IPv4 addresses of the selected order in two list fragments, one for
 * ordinary addresses and one for failover addresses, and offers a button that opens the create
 * screen. Each onResume checks that a customer is logged in and an order is selected, then
 * enqueues a CustomerIpRequest while a progress bar covers the content. onRequestEnd feeds the
 * result into both fragments and then calls showIpAddresses, which derives the list and header
 * visibility from the adapters and picks the limit notice and create button from the result's
 * counters. onPause cancels any pending list request.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.ui.IpFailoverAdapter;
import app.cart.ui.IpSelectAdapter;

import app.checkout.AppState;

import de.valmetix.domain.check.fragments.SettingsIPv4AddressesIPFailoverFragment;
import de.valmetix.domain.check.fragments.SettingsIPv4AddressesIPSelectFragment;


import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.CustomerIpRequest;

/**
 * Displays the option to create IP addresses and manages a list of existing IP addresses.
 */
public class SettingsIPv4Addresses extends BaseActivity {

	/**
	 * Both fragments come from the layout in onCreate and must be set before any request result
	 * arrives, because onRequestEnd and every header helper use them without null checks.
	 */
	private SettingsIPv4AddressesIPSelectFragment ipSelectFragment;
	private SettingsIPv4AddressesIPFailoverFragment ipFailoverFragment;

	/**
	 * Runs on every onResume, so the list is fresh after the create or edit screen closes.
	 * onRequestEnd swaps the progress bar back.
	 */
	private void loadIpAddresses() {
		// Hide content, show pgb.
		findViewById(R.id.pgbSettingsIPv4AddressesLoadingContent).setVisibility(View.VISIBLE);
		findViewById(R.id.svSettingsIPv4Addresses).setVisibility(View.GONE);

		// The result comes back through onRequestEnd, which removes the progress bar again on both
		// success and error.
		RequestManager.getInstance().enqueue(new CustomerIpRequest(this));
	}

	/**
	 * Shows or hides one failover list column header, asking the failover adapter whether that
	 * field is visible; a view id missing from the layout is skipped.
	 */
	public void setFailoverFieldVisibility(String fieldName, int viewId) {
		IpFailoverAdapter adapter = (IpFailoverAdapter) ipFailoverFragment.getListAdapter();

		TextView txtView = findViewById(viewId);
		if (txtView != null)
			txtView.setVisibility(adapter.isFieldVisible(fieldName) ? View.VISIBLE : View.GONE);
	}
	/**
	 * Same as setFailoverFieldVisibility, but asks the select adapter so the ordinary address list
	 * headers match its columns.
	 */
	public void setSelectFieldVisibility(String fieldName, int viewId) {
		IpSelectAdapter adapter = (IpSelectAdapter) ipSelectFragment.getListAdapter();

		TextView txtView = findViewById(viewId);
		if (txtView != null)
			txtView.setVisibility(adapter.isFieldVisible(fieldName) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Field names here must match the keys the two adapters use; the failover list has a contract
	 * column ("ord_id") in place of reverse entry and failover assignments.
	 */
	public void updateListHeaders() {
		setSelectFieldVisibility("address", R.id.tvListHeaderIPAddress);
		setSelectFieldVisibility("netmask", R.id.tvListHeaderNetmask);
		setSelectFieldVisibility("broadcast", R.id.tvListHeaderBroadcast);
		setSelectFieldVisibility("mac", R.id.tvListHeaderMacAddress);
		setSelectFieldVisibility("gateway", R.id.tvListHeaderGateway);
		setSelectFieldVisibility("reverse_entry", R.id.tvListHeaderReverseEntry);
		setSelectFieldVisibility("failover_orders", R.id.tvListHeaderFailoverAssignments);

		setFailoverFieldVisibility("address", R.id.tvListHeaderIPFailoverAddress);
		setFailoverFieldVisibility("netmask", R.id.tvListHeaderFailoverNetmask);
		setFailoverFieldVisibility("broadcast", R.id.tvListHeaderFailoverBroadcast);
		setFailoverFieldVisibility("mac", R.id.tvListHeaderFailoverMacAddress);
		setFailoverFieldVisibility("gateway", R.id.tvListHeaderFailoverGateway);
		setFailoverFieldVisibility("ord_id", R.id.tvListHeaderFailoverContract);
	}

	/**
	 * Assumes both fragments already hold the new result, because the list visibility and the
	 * headers are read from the adapters and not from result; onRequestEnd calls addAddress first
	 * for that reason.
	 */
	public void showIpAddresses(FormMap result) {
		FragmentManager fm = getSupportFragmentManager();

		TextView tvMessage = findViewById(R.id.tvSettingsIPv4AddressesInfo);
		Button btnCreateIp = findViewById(R.id.btnSettingsIPv4AddressesCreate);

		tvMessage.setVisibility(View.GONE);
		btnCreateIp.setVisibility(View.GONE);

		updateListHeaders();

		// An empty list hides both the fragment and its header row, so a customer with no ordinary
		// addresses sees no empty table.
		int count = ipSelectFragment.getListAdapter().getCount();
		if (count < 1) {
			fm.beginTransaction().hide(ipSelectFragment).commit();
			findViewById(R.id.llListHeaderIPSelect).setVisibility(View.GONE);
		} else {
			fm.beginTransaction().show(ipSelectFragment).commit();
			findViewById(R.id.llListHeaderIPSelect).setVisibility(View.VISIBLE);
		}

		// The failover section also has its own headline, which is hidden together with the list
		// when the adapter has no rows.
		int countFailover = ipFailoverFragment.getListAdapter().getCount();
		FragmentTransaction ft2 = fm.beginTransaction();
		if (countFailover < 1) {
			ft2.hide(ipFailoverFragment).commit();
			findViewById(R.id.tvListFailoverHeadline).setVisibility(View.GONE);
			findViewById(R.id.llListHeaderIPFailover).setVisibility(View.GONE);
		} else {
			ft2.show(ipFailoverFragment).commit();
			findViewById(R.id.tvListFailoverHeadline).setVisibility(View.VISIBLE);
			findViewById(R.id.llListHeaderIPFailover).setVisibility(View.VISIBLE);
		}

		/* No inclusive IP address left: show the matching limit or cost notice. */
		if ("0".equals(result.getStringValue("ip_addresses_inclusive_usable"))) {
			// Starts from the "without cost" notice and narrows it down, e.g. inclusive_usable
			// "0", exclusive "3", exclusive_usable "0" gives the "with cost reached" notice, while
			// exclusive "0" gives the plain "max reached" notice whatever the usable count is.
			int msgIdentifier = R.string.settings_ipv4_addresses_ip_create_max_without_cost_reached;
			if ("0".equals(result.getStringValue("ip_addresses_exclusive")))
				msgIdentifier = R.string.settings_ipv4_addresses_ip_create_max_reached;
			else if ("0".equals(result.getStringValue("ip_addresses_exclusive_usable")))
				msgIdentifier = R.string.settings_ipv4_addresses_ip_create_max_with_cost_reached;

			tvMessage.setText(getString(msgIdentifier));
			tvMessage.setVisibility(View.VISIBLE);
		}

		/* Display new IP addresses create button with appropriate label. */
		if (!"0".equals(result.getStringValue("ip_addresses_usable"))) {
			// A missing ip_addresses_usable is not "0", so it also lets the button show. The
			// co_ip_create form wins over main_ip_create, and coIp records which one was used so
			// the label matches.
			boolean coIp = true;
			FormMap ipCreate = result.getMap("co_ip_create");
			if (ipCreate == null) {
				coIp = false;
				ipCreate = result.getMap("main_ip_create");
			}

			FormMap cfgOptions = null;
			if (ipCreate != null)
				cfgOptions = ipCreate.getOptions("ipinet_id");

			// The button appears only when the chosen form offers at least one ipinet_id option,
			// the same field the create screen turns into its spinner.
			if (cfgOptions != null && cfgOptions.size() > 0) {
				// The whole result travels with the button so onClick can hand it to the create
				// screen, which rebuilds its form from it.
				btnCreateIp.setTag(R.id.settings_ipv4_addresses_create_btn_result_tag, result);
				btnCreateIp.setOnClickListener(this);
				btnCreateIp.setVisibility(View.VISIBLE);

				String btnLabel;
				if (coIp)
					btnLabel = getString(R.string.settings_ipv4_addresses_co_ip_create);
				else
					btnLabel = getString(R.string.settings_ipv4_addresses_main_ip_create);

				btnCreateIp.setText(btnLabel);
			}
		}
	}

	/**
	 * Only CustomerIpRequest results are handled here; other requests are left to the base class.
	 */
	@Override
	public void onRequestEnd(ApiRequest arg) {
		super.onRequestEnd(arg);

		boolean isCustomerIpRequest = arg instanceof CustomerIpRequest;

		if (isCustomerIpRequest) {
			// Hide pgb, show content.
			findViewById(R.id.pgbSettingsIPv4AddressesLoadingContent).setVisibility(View.GONE);
			findViewById(R.id.svSettingsIPv4Addresses).setVisibility(View.VISIBLE);

			if (isCustomerIpRequest) {
				// On error the screen closes after showing the message, since there is no list to
				// show.
				if (!arg.isApiError()) {
					/* Fetched the IP addresses list. */
					ipSelectFragment.addAddress(arg.getResult());
					ipFailoverFragment.addAddress(arg.getResult());
					showIpAddresses(arg.getResult());
				} else {
					/* Request failed: show the message and close. */
					showToastText(this, arg.getMessage(), Toast.LENGTH_LONG);
					finish();
				}
			}
		}
	}

	/**
	 * Buttons not handled here fall through to the base class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSettingsIPv4AddressesCreate:
				/* create new IP address button */
				FormMap tag = (FormMap) v.getTag(R.id.settings_ipv4_addresses_create_btn_result_tag);

				Intent intent = new Intent(this, SettingsIPv4AddressesIPCreate.class);
				// SettingsIPv4AddressesIPCreate accepts this extra only when it arrives as a
				// HashMap and closes itself otherwise.
				intent.putExtra("result", tag);
				startActivity(intent);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * Fragment lookups must come after setContentView, because both fragments are declared in this
	 * layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		returnToMainOnLogout = true;
		setContentView(R.layout.activity_settings_ipv4_addresses);

		this.ipSelectFragment = (SettingsIPv4AddressesIPSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fmtSettingsIPv4AddressesIPSelect);
		this.ipFailoverFragment = (SettingsIPv4AddressesIPFailoverFragment) getSupportFragmentManager().findFragmentById(R.id.fmtSettingsIPv4AddressesIPFailover);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dropping the pending list request keeps its result from landing on a paused screen;
		// onResume enqueues a fresh one.
		RequestManager.getInstance().cancelAndRemoveClass(CustomerIpRequest.class);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppState state = AppState.instance;
		// Without a selected order or a logged-in customer there is nothing to load, so the main
		// screen opens and no request is sent.
		if (state.getOrderGroups().getSelectedOrderData() == null || !state.getCustomerData().isLoggedIn()) {
			openMainScreen();
			return;
		}

		View txtTitle = findViewById(R.id.txtActivityName);
		if (txtTitle != null && txtTitle instanceof TextView) {
			((TextView) txtTitle).setText(R.string.txt_activity_name_ipv4_addresses);
		}
		bindContractSettingsText(state.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

		// Loading here rather than in onCreate refreshes the list every time the user returns from
		// the create or edit screen.
		loadIpAddresses();
	}
}
