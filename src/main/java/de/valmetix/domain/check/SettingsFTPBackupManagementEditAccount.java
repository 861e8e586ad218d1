/*
 * Edits one storage account identified by the id extra: it fetches that account's form, shows
 * fields according to what the server returns, and submits either changes or a delete request. All
 * three requests go through the shared RequestManager and end in onRequestEnd, which dispatches on
 * the request class. The edit_account object in accountData decides the layout: a main value of
 * "1" shows the username read-only and hides the directory and the delete button, and each
 * rsync_access, webdav_access or cifs_access key that is present adds a generated checkbox.
 * Fetched data and the current field values survive recreation through the instance state, and
 * each exit that sets a result returns RESULT_OK with main_account_select.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.checkout.AppState;
import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import java.util.AbstractMap;
import java.util.HashMap;

import requests.DeleteFtpAccountRequest;
import requests.EditFtpAccountFormRequest;
import requests.EditFtpAccountRequest;

public class SettingsFTPBackupManagementEditAccount extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Form response whose edit_account object drives fillForm; null until loaded or restored.
	 */
	private FormMap accountData = null;
	/**
	 * Account id from the intent or the saved state; without it onCreate closes the screen at
	 * once.
	 */
	private String accountId = null;
	private String mainAccountSelect = null;
	/**
	 * Each field below stays null while its section is hidden or absent, and saveFields and
	 * restoreFields skip null fields.
	 */
	private EditText usernameField = null;
	private EditText passwordField = null;
	private EditText dirField = null;
	/**
	 * The three checkboxes are created in fillForm by createCheckBox on the edit_account map and
	 * are not inflated from the layout.
	 */
	private CheckBox rsyncCheckBox = null;
	private EditText sshKeyField = null;
	private CheckBox webdavCheckBox = null;
	private CheckBox cifsCheckBox = null;

	/**
	 * Shows the spinner and hides the form until the form response reaches onRequestEnd and calls
	 * fillForm.
	 */
	private void loadForm() {
		findViewById(R.id.pgbSettingsFTPBackupManagementEditAccountLoadingContent).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_settings_ftpbackup_management_edit_account).setVisibility(View.GONE);

		RequestManager.getInstance().enqueue(new EditFtpAccountFormRequest(this, this.accountId));
	}

	/**
	 * Focus goes to the container first and then to the faulty field, which is made focusable in
	 * touch mode so that requestFocusFromTouch takes effect on it.
	 */
	@Override
	public void showFieldError(View view, String message, boolean scrollTo) {
		super.showFieldError(view, message, scrollTo);

		View container = findViewById(R.id.ll_settings_ftpbackup_management_edit_account_container);

		container.requestFocusFromTouch();
		view.setFocusableInTouchMode(true);
		view.requestFocusFromTouch();
	}

	/**
	 * Fields are checked in the order username, password, dir, ssh_key. Example: params {dir: "1",
	 * ssh_key: "1"} marks only the directory field, and no flagged field leads to a toast.
	 */
	public void showErrors(ApiRequest request) {
		if (!request.isApiError()) {
			return;
		}

		// The first field flagged with "1" in errors.params gets the error shown on it; otherwise a plain message
		if (request.getResult() != null && request.getResult().getObject("errors") != null) {
			FormMap resultMap = request.getResult();

			if (resultMap.getObject("errors") != null) {
				FormMap errors = resultMap.getObject("errors");

				if (errors.getObject("params") != null) {
					AbstractMap params = errors.getObject("params");

					if (params.get("username") != null && "1".equals(params.get("username"))) {
						showFieldError(usernameField, request.getMessage(), true);
						return;
					} else if (params.get("password") != null && "1".equals(params.get("password"))) {
						showFieldError(passwordField, request.getMessage(), true);
						return;
					} else if (params.get("dir") != null && "1".equals(params.get("dir"))) {
						showFieldError(dirField, request.getMessage(), true);
						return;
					} else if (params.get("ssh_key") != null && "1".equals(params.get("ssh_key"))) {
						showFieldError(sshKeyField, request.getMessage(), true);
						return;
					}
				}
			}
		}

		showToastText(SettingsFTPBackupManagementEditAccount.this, request.getMessage(), Toast.LENGTH_LONG);
	}

	/**
	 * Checkbox states are read back from the "1"/"0" strings written by saveFields, and a value
	 * saved for a field that is now hidden is ignored because that field is null.
	 */
	public void restoreFields(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("username") != null) {
				if (usernameField != null) {
					usernameField.setText(savedInstanceState.getString("username"));
				}
			}
			if (savedInstanceState.getString("password") != null) {
				if (passwordField != null) {
					passwordField.setText(savedInstanceState.getString("password"));
				}
			}
			if (savedInstanceState.getString("dir") != null) {
				if (dirField != null) {
					dirField.setText(savedInstanceState.getString("dir"));
				}
			}
			if (savedInstanceState.getString("rsync") != null) {
				if (rsyncCheckBox != null) {
					rsyncCheckBox.setChecked(savedInstanceState.getString("rsync").equals("1"));
				}
			}
			if (savedInstanceState.getString("ssh_key") != null) {
				if (sshKeyField != null) {
					sshKeyField.setText(savedInstanceState.getString("ssh_key"));
				}
			}
			if (savedInstanceState.getString("webdav") != null) {
				if (webdavCheckBox != null) {
					webdavCheckBox.setChecked(savedInstanceState.getString("webdav").equals("1"));
				}
			}
			if (savedInstanceState.getString("cifs") != null) {
				if (cifsCheckBox != null) {
					cifsCheckBox.setChecked(savedInstanceState.getString("cifs").equals("1"));
				}
			}
		}
	}

	/**
	 * Checkboxes are stored as "1" or "0", so the same bundle serves both the instance state and
	 * the string parameters built in create.
	 */
	public void saveFields(Bundle outState) {
		if (usernameField != null) {
			outState.putString("username", usernameField.getText().toString());
		}
		if (passwordField != null) {
			outState.putString("password", passwordField.getText().toString());
		}
		if (dirField != null) {
			outState.putString("dir", dirField.getText().toString());
		}
		if (rsyncCheckBox != null) {
			outState.putString("rsync", rsyncCheckBox.isChecked() ? "1" : "0");
		}
		if (sshKeyField != null) {
			outState.putString("ssh_key", sshKeyField.getText().toString());
		}
		if (webdavCheckBox != null) {
			outState.putString("webdav", webdavCheckBox.isChecked() ? "1" : "0");
		}
		if (cifsCheckBox != null) {
			outState.putString("cifs", cifsCheckBox.isChecked() ? "1" : "0");
		}
	}

	/**
	 * Reads everything from accountData's edit_account object, expects its main value to be
	 * present, and reveals the form while hiding the spinner.
	 */
	public void fillForm(Bundle savedInstanceState) {
		findViewById(R.id.pgbSettingsFTPBackupManagementEditAccountLoadingContent).setVisibility(View.GONE);
		findViewById(R.id.rl_settings_ftpbackup_management_edit_account).setVisibility(View.VISIBLE);

		LinearLayout mainAccountContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_main_account_container);
		LinearLayout usernameContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_username_container);

		// With main "1" the username is shown as plain text and usernameField stays null, so
		// saveFields writes no username.
		if (this.accountData.getObject("edit_account").getStringValue("main").equals("1")) {
			mainAccountContainer.setVisibility(View.VISIBLE);
			usernameContainer.setVisibility(View.GONE);

			TextView usernameTextView = (TextView) findViewById(R.id.tv_settings_ftpbackup_management_edit_account_main_account);
			usernameTextView.setText(this.accountData.getObject("edit_account").getStringValue("username"));
		} else {
			mainAccountContainer.setVisibility(View.GONE);
			usernameContainer.setVisibility(View.VISIBLE);

			EditText username = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_edit_account_username);
			username.setText(this.accountData.getObject("edit_account").getStringValue("username"));
			usernameField = username;
		}

		EditText password = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_edit_account_password);
		password.setText(this.accountData.getObject("edit_account").getStringValue("password"));
		passwordField = password;

		LinearLayout dirContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_dir_container);
		if (this.accountData.getObject("edit_account").getStringValue("main").equals("1")) {
			dirContainer.setVisibility(View.GONE);
		} else {
			dirContainer.setVisibility(View.VISIBLE);

			EditText dir = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_edit_account_dir);
			dir.setText(this.accountData.getObject("edit_account").getStringValue("dir"));
			dirField = dir;
		}

		LinearLayout rsyncContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_rsync_container);
		LinearLayout sshKeyContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_ssh_key_container);
		// The rsync section appears whenever rsync_access is present, whatever its value, while
		// the ssh key box inside it is shown only when that value is "1".
		if (this.accountData.getObject("edit_account").getStringValue("rsync_access") != null) {
			rsyncContainer.setVisibility(View.VISIBLE);
			sshKeyContainer.setVisibility(View.VISIBLE);

			// Any checkbox already carrying this id in the container is removed first, so repeated
			// fills leave exactly one.
			if (rsyncContainer.findViewById(R.id.cb_settings_ftpbackup_management_edit_account_rsync) != null) {
				rsyncContainer.removeView(findViewById(R.id.cb_settings_ftpbackup_management_edit_account_rsync));
			}
			rsyncCheckBox = this.accountData.getObject("edit_account").createCheckBox("rsync_access", SettingsFTPBackupManagementEditAccount.this, null);
			rsyncCheckBox.setId(R.id.cb_settings_ftpbackup_management_edit_account_rsync);
			// Only the rsync checkbox gets this activity as its listener, so toggling it shows or
			// hides the ssh key box through onCheckedChanged.
			rsyncCheckBox.setOnCheckedChangeListener(SettingsFTPBackupManagementEditAccount.this);
			rsyncContainer.addView(rsyncCheckBox);

			EditText sshKey = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_edit_account_ssh_key);
			// ssh_key is optional; when it is absent the box keeps the text it already has.
			if (this.accountData.getObject("edit_account").getStringValue("ssh_key") != null) {
				sshKey.setText(this.accountData.getObject("edit_account").getStringValue("ssh_key"));
			}
			sshKeyField = sshKey;

			if (this.accountData.getObject("edit_account").getStringValue("rsync_access").equals("1")) {
				sshKeyContainer.setVisibility(View.VISIBLE);
			} else {
				sshKeyContainer.setVisibility(View.GONE);
			}
		} else {
			rsyncContainer.setVisibility(View.GONE);
			sshKeyContainer.setVisibility(View.GONE);
		}

		LinearLayout webdavContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_webdav_container);
		if (this.accountData.getObject("edit_account").getStringValue("webdav_access") != null) {
			webdavContainer.setVisibility(View.VISIBLE);

			if (webdavContainer.findViewById(R.id.cb_settings_ftpbackup_management_edit_account_webdav) != null) {
				webdavContainer.removeView(findViewById(R.id.cb_settings_ftpbackup_management_edit_account_webdav));
			}
			webdavCheckBox = this.accountData.getObject("edit_account").createCheckBox("webdav_access", SettingsFTPBackupManagementEditAccount.this);
			webdavCheckBox.setId(R.id.cb_settings_ftpbackup_management_edit_account_webdav);
			webdavContainer.addView(webdavCheckBox);
		} else {
			webdavContainer.setVisibility(View.GONE);
		}

		LinearLayout cifsContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_cifs_container);
		if (this.accountData.getObject("edit_account").getStringValue("cifs_access") != null) {
			cifsContainer.setVisibility(View.VISIBLE);

			if (cifsContainer.findViewById(R.id.cb_settings_ftpbackup_management_edit_account_cifs) != null) {
				cifsContainer.removeView(findViewById(R.id.cb_settings_ftpbackup_management_edit_account_cifs));
			}
			cifsCheckBox = this.accountData.getObject("edit_account").createCheckBox("cifs_access", SettingsFTPBackupManagementEditAccount.this);
			cifsCheckBox.setId(R.id.cb_settings_ftpbackup_management_edit_account_cifs);
			cifsContainer.addView(cifsCheckBox);
		} else {
			cifsContainer.setVisibility(View.GONE);
		}

		Button btnDelete = (Button) findViewById(R.id.btn_settings_ftpbackup_management_edit_account_delete);
		// Delete is offered only when main is not "1".
		if (this.accountData.getObject("edit_account").getStringValue("main").equals("1")) {
			btnDelete.setVisibility(View.GONE);
		} else {
			btnDelete.setVisibility(View.VISIBLE);
		}

		// Restored values are applied last so that edits made before a recreation replace the
		// server values; a null bundle keeps the server values.
		restoreFields(savedInstanceState);
	}

	public void cancel(View v) {
		// Leaves like back, with RESULT_OK and main_account_select.
		onBackPressed();
	}

	public void create(View v) {
		// Values are gathered through saveFields into a scratch bundle, so only fields that
		// fillForm set come back non-null.
		Bundle params = new Bundle();
		saveFields(params);

		String username = params.getString("username");
		String password = params.getString("password");
		String dir = params.getString("dir");
		String rsync = params.getString("rsync");
		String sshKey = params.getString("ssh_key");
		String webdav = params.getString("webdav");
		String cifs = params.getString("cifs");

		lastErrorView = null;
		// Fields that are hidden or absent are left out of the request. For example, an account without
		// rsync_access sends neither rsync nor sshKey.
		RequestManager.getInstance().enqueue(new EditFtpAccountRequest(this, this.accountId, username, password, dir, rsync, sshKey, webdav, cifs));
		showProgressDialog(getString(R.string.settings_ftpbackup_management_edit_account_editing));
	}

	/**
	 * Sends only the account id and shows a progress dialog until onRequestEnd handles the result.
	 */
	public void delete(View v) {
		RequestManager.getInstance().enqueue(new DeleteFtpAccountRequest(this, this.accountId));
		showProgressDialog(getString(R.string.settings_ftpbackup_management_edit_account_deleting));
	}

	@Override
	public void onRequestEnd(ApiRequest request) {
		super.onRequestEnd(request);

		// Built up front so that every branch that finishes hands back main_account_select.
		Intent data = new Intent();
		if (this.mainAccountSelect != null) {
			data.putExtra("main_account_select", this.mainAccountSelect);
		}

		// A failed form load leaves nothing to edit, so the screen closes with the server message.
		if (request instanceof EditFtpAccountFormRequest) {
			if (!request.isApiError()) {
				this.accountData = request.getResult();
				fillForm(null);
			} else {
				setResult(RESULT_OK, data);

				showToastText(SettingsFTPBackupManagementEditAccount.this, request.getMessage(), Toast.LENGTH_LONG);
				finish();
			}
		}

		// On success the screen finishes; showErrors then returns at once because there is no API
		// error, so only the dialog dismissal has an effect.
		if (request instanceof EditFtpAccountRequest) {
			if (!request.isApiError()) {
				setResult(RESULT_OK, data);

				showToastText(SettingsFTPBackupManagementEditAccount.this, request.getMessage(), Toast.LENGTH_LONG);
				finish();
			}

			showErrors(request);
			dismissProgressDialog();
		}

		// Delete shows the server message in both outcomes and closes the screen only on success.
		if (request instanceof DeleteFtpAccountRequest) {
			showToastText(SettingsFTPBackupManagementEditAccount.this, request.getMessage(), Toast.LENGTH_LONG);

			if (!request.isApiError()) {
				setResult(RESULT_OK, data);
				finish();
			}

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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the rsync checkbox is registered with this listener; events from other ids are
		// ignored.
		if (buttonView.getId() == R.id.cb_settings_ftpbackup_management_edit_account_rsync) {
			View sshKeyContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_edit_account_ssh_key_container);

			if (sshKeyContainer != null) {
				if (isChecked) {
					sshKeyContainer.setVisibility(View.VISIBLE);
				} else {
					sshKeyContainer.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		returnToMainOnLogout = true;

		// A saved form is rebuilt from the serialized map, so onResume skips fetching it again.
		if (savedInstanceState != null && savedInstanceState.getSerializable("result") != null) {
			this.accountData = new FormMap((HashMap) savedInstanceState.getSerializable("result"));
		}

		// For both id and main_account_select, the intent's value takes precedence over the saved
		// one.
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("id") != null) {
			this.accountId = intent.getStringExtra("id");
		} else if (savedInstanceState != null && savedInstanceState.getString("id") != null) {
			this.accountId = savedInstanceState.getString("id");
		}

		if (intent != null && intent.getStringExtra("main_account_select") != null) {
			this.mainAccountSelect = intent.getStringExtra("main_account_select");
		} else if (savedInstanceState != null && savedInstanceState.getString("main_account_select") != null) {
			this.mainAccountSelect = savedInstanceState.getString("main_account_select");
		}

		// With no id there is nothing to edit, so the screen closes with RESULT_OK before any
		// layout is set.
		if (this.accountId == null) {
			Intent data = new Intent();
			if (this.mainAccountSelect != null) {
				data.putExtra("main_account_select", this.mainAccountSelect);
			}

			setResult(RESULT_OK, data);
			finish();
		} else {
			setContentView(R.layout.activity_settings_ftpbackup_management_edit_account);

			if (this.accountData != null) {
				fillForm(savedInstanceState);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending edit is only detached from this screen, while a pending form load is
		// cancelled; since accountData then stays null, onResume enqueues the form load again.
		RequestManager.getInstance().findByClass(EditFtpAccountRequest.class).removeListenerFromAll(this);
		RequestManager.getInstance().cancelAndRemoveClass(EditFtpAccountFormRequest.class);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reattaches to any edit still queued so that its result reaches onRequestEnd.
		RequestManager.getInstance().findByClass(EditFtpAccountRequest.class).addListenerToAll(this);

		// Without a selected order or loaded customer data, nothing is loaded and the
		// invalid-session handling takes over.
		if (AppState.instance.getOrderGroups().getSelectedOrderData() == null || !AppState.instance.getCustomerData().isLoggedIn()) {
			openMainScreen();
		} else {
			View txtActivityName = this.findViewById(R.id.txtActivityName);
			if ((txtActivityName != null) && (txtActivityName instanceof TextView)) {
				((TextView)txtActivityName).setText(R.string.txt_activity_name_ftpbackup_management_edit_account);
			}

			bindContractSettingsText(AppState.instance.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

			if (this.accountData == null) {
				loadForm();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// id and main_account_select are written even when null, which onCreate reads the same as
		// absent.
		outState.putSerializable("result", this.accountData);
		outState.putString("id", this.accountId);

		outState.putString("main_account_select", this.mainAccountSelect);

		saveFields(outState);
		super.onSaveInstanceState(outState);
	}
}
