/*
 * Shows a form for creating an account: it fetches the form data from the server, displays a
 * read-only username and an editable password, and submits the password back. Both requests go
 * through the shared RequestManager queue and come back through onRequestEnd, which tells them
 * apart by class. The fetched form is kept in accountData and saved in the instance state, so a
 * recreated screen refills the form without fetching it again; the typed password is saved and
 * restored on top of it. Back, a failed form load and a successful create return RESULT_OK
 * carrying main_account_select.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.checkout.AppState;
import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import java.util.AbstractMap;
import java.util.HashMap;

import requests.CreateMainAccountFormRequest;
import requests.CreateMainAccountRequest;

public class SettingsFTPBackupManagementCreateMainAccount extends BaseActivity {
	/**
	 * Server response for the form, null until loaded; its create_main_account object supplies the
	 * username and the initial password.
	 */
	private FormMap accountData = null;
	/**
	 * Set only by fillForm, so it stays null until the form is shown and saveFields and
	 * restoreFields skip it before then.
	 */
	private EditText passwordField = null;
	/**
	 * Value handed back to the caller as main_account_select; it comes from the launching intent
	 * or the saved state.
	 */
	private String mainAccountSelect = null;

	/**
	 * Shows the spinner and hides the form until onRequestEnd receives the form response and calls
	 * fillForm.
	 */
	private void loadForm() {
		findViewById(R.id.pgbSettingsFTPBackupManagementCreateMainAccountLoadingContent).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_settings_ftpbackup_management_create_main_account).setVisibility(View.GONE);

		RequestManager.getInstance().enqueue(new CreateMainAccountFormRequest(this));
	}

	/**
	 * Focus is requested on the form container first and then on the faulty field, which is made
	 * focusable in touch mode so that requestFocusFromTouch can take effect on it.
	 */
	@Override
	public void showFieldError(View view, String message, boolean scrollTo) {
		super.showFieldError(view, message, scrollTo);

		View container = findViewById(R.id.ll_settings_ftpbackup_management_create_main_account_container);

		container.requestFocusFromTouch();
		view.setFocusableInTouchMode(true);
		view.requestFocusFromTouch();
	}

	/**
	 * Example: errors.params = {password: "1"} marks the password field, while {password: "0"} or
	 * missing params falls through to a toast with the server message.
	 */
	public void showErrors(ApiRequest request) {
		if (!request.isApiError()) {
			return;
		}

		// A field flagged with "1" in errors.params gets the error shown on it; otherwise a plain message
		if (request.getResult() != null && request.getResult().getObject("errors") != null) {
			FormMap resultMap = request.getResult();

			if (resultMap.getObject("errors") != null) {
				FormMap errors = resultMap.getObject("errors");

				if (errors.getObject("params") != null) {
					AbstractMap params = errors.getObject("params");

					if (params.get("password") != null && "1".equals(params.get("password"))) {
						showFieldError(passwordField, request.getMessage(), true);
						return;
					}
				}
			}
		}

		showToastText(SettingsFTPBackupManagementCreateMainAccount.this, request.getMessage(), Toast.LENGTH_LONG);
	}

	public void restoreFields(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getString("password") != null) {
			if (passwordField != null) {
				passwordField.setText(savedInstanceState.getString("password"));
			}
		}
	}

	public void saveFields(Bundle outState) {
		if (passwordField != null) {
			outState.putString("password", passwordField.getText().toString());
		}
	}

	/**
	 * Requires accountData to hold a create_main_account object, and reveals the form while hiding
	 * the spinner.
	 */
	public void fillForm(Bundle savedInstanceState) {
		findViewById(R.id.pgbSettingsFTPBackupManagementCreateMainAccountLoadingContent).setVisibility(View.GONE);
		findViewById(R.id.rl_settings_ftpbackup_management_create_main_account).setVisibility(View.VISIBLE);

		TextView usernameTextView = (TextView) findViewById(R.id.tv_settings_ftpbackup_management_create_main_account_username);
		usernameTextView.setText(accountData.getObject("create_main_account").getStringValue("username"));

		EditText password = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_create_main_account_password);
		password.setText(accountData.getObject("create_main_account").getStringValue("password"));
		passwordField = password;

		// Restoring after the server values lets a password typed before recreation replace the
		// one the server sent; a null bundle, as after a fresh load, keeps the server value.
		restoreFields(savedInstanceState);
	}

	public void cancel(View v) {
		finish();
	}

	public void create(View v) {
		// The password is collected through saveFields into a scratch bundle, so it is null if the
		// form was never filled.
		Bundle params = new Bundle();
		saveFields(params);

		String password = params.getString("password");

		lastErrorView = null;
		RequestManager.getInstance().enqueue(new CreateMainAccountRequest(this, password));
		showProgressDialog(getString(R.string.settings_ftpbackup_management_create_main_account_creating));
	}

	@Override
	public void onRequestEnd(ApiRequest request) {
		super.onRequestEnd(request);

		// Built up front so that every branch that finishes hands back main_account_select.
		Intent data = new Intent();
		if (this.mainAccountSelect != null) {
			data.putExtra("main_account_select", this.mainAccountSelect);
		}

		// A failed form load leaves nothing to show, so the screen closes with the server message.
		if (request instanceof CreateMainAccountFormRequest) {
			if (!request.isApiError()) {
				this.accountData = request.getResult();
				fillForm(null);
			} else {
				setResult(RESULT_OK, data);

				showToastText(SettingsFTPBackupManagementCreateMainAccount.this, request.getMessage(), Toast.LENGTH_LONG);
				finish();
			}
		}

		if (request instanceof CreateMainAccountRequest) {
			if (!request.isApiError()) {
				// A successful create replaces the outgoing main_account_select with the new
				// account's id when the result carries one.
				if (request.getResult() != null && request.getResult().getStringValue("id") != null) {
					data.putExtra("main_account_select", request.getResult().getStringValue("id"));
				}

				setResult(RESULT_OK, data);

				showToastText(SettingsFTPBackupManagementCreateMainAccount.this, request.getMessage(), Toast.LENGTH_LONG);
				finish();
			}

			// This also runs after a successful submit. showErrors returns at once when there is
			// no API error, so then only dismissProgressDialog has an effect.
			showErrors(request);
			dismissProgressDialog();
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		if (this.mainAccountSelect != null) {
			data.putExtra("main_account_select", this.mainAccountSelect);
		}

		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		returnToMainOnLogout = true;

		setContentView(R.layout.activity_settings_ftpbackup_management_main_account_create);

		// A saved form is rebuilt from the serialized map, so onResume skips fetching it again.
		if (savedInstanceState != null && savedInstanceState.getSerializable("result") != null) {
			this.accountData = new FormMap((HashMap) savedInstanceState.getSerializable("result"));
		}

		Intent intent = getIntent();
		// The intent's value takes precedence over the saved one.
		if (intent != null && intent.getStringExtra("main_account_select") != null) {
			this.mainAccountSelect = intent.getStringExtra("main_account_select");
		} else if (savedInstanceState != null && savedInstanceState.getString("main_account_select") != null) {
			this.mainAccountSelect = savedInstanceState.getString("main_account_select");
		}

		if (this.accountData != null) {
			fillForm(savedInstanceState);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending submit is only detached from this screen, while a pending form load is
		// cancelled; since accountData then stays null, onResume enqueues the form load again.
		RequestManager.getInstance().findByClass(CreateMainAccountRequest.class).removeListenerFromAll(this);
		RequestManager.getInstance().cancelAndRemoveClass(CreateMainAccountFormRequest.class);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reattaches to any submit still queued so that its result reaches onRequestEnd.
		RequestManager.getInstance().findByClass(CreateMainAccountRequest.class).addListenerToAll(this);

		// Without a selected order or loaded customer data, nothing is loaded and the
		// invalid-session handling takes over.
		if (AppState.instance.getOrderGroups().getSelectedOrderData() == null || !AppState.instance.getCustomerData().isLoggedIn()) {
			openMainScreen();
		} else {
			View txtActivityName = this.findViewById(R.id.txtActivityName);
			if ((txtActivityName != null) && (txtActivityName instanceof TextView)) {
				((TextView)txtActivityName).setText(R.string.txt_activity_name_ftpbackup_management_create_main_account);
			}

			bindContractSettingsText(AppState.instance.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

			if (this.accountData == null) {
				loadForm();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// accountData may be null here, and onCreate treats a missing result as not loaded.
		outState.putSerializable("result", this.accountData);

		if (this.mainAccountSelect != null) {
			outState.putString("main_account_select", this.mainAccountSelect);
		}

		saveFields(outState);
		super.onSaveInstanceState(outState);
	}
}
