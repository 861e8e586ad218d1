/*
 * A form screen that creates a co-account under the main account named by the
 * "main_account_select" extra, or by the saved state; without a name it finishes at once. onResume
 * enqueues CreateCoAccountFormRequest for default field values unless they are already cached.
 * onRequestEnd stores the defaults in accountData, and populateForm fills the fields. create
 * enqueues CreateCoAccountRequest with the typed values, and field errors from the response are
 * shown on the matching input. The form data, the main account name and the typed text are saved
 * so recreation skips the reload. Success, back and a failed form load all return the main account
 * name to the caller.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.AbstractMap;
import java.util.HashMap;

import app.checkout.AppState;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.CreateCoAccountFormRequest;
import requests.CreateCoAccountRequest;

public class SettingsFTPBackupManagementCreateCoAccount extends BaseActivity {

  /**
   * The form request's response; its "create_co_account" map holds the default values. Null means
   * not yet loaded.
   */
  private FormMap accountData  = null;
  /**
   * The three fields stay null until populateForm runs. saveFormFields and restoreFormFields skip
   * null fields.
   */
  private EditText usernameField = null;
  private EditText passwordField = null;
  private EditText dirField      = null;
  private String   mainAccountName = null;

  /**
   * Creates additional account
   */
  public void create(View v) {
    // Reads the typed values by saving them into a fresh bundle. If the form was never populated,
    // all three values are null.
    Bundle savedInstanceState = new Bundle();
    saveFormFields(savedInstanceState);

    String username = savedInstanceState.getString("username");
    String password = savedInstanceState.getString("password");
    String dir      = savedInstanceState.getString("dir");

    // mark previous field errors read
    lastErrorView = null;

    // create co. acc.
    final RequestManager pm = RequestManager.getInstance();
    final CreateCoAccountRequest createAccountRequest = new CreateCoAccountRequest(this, mainAccountName, username, password, dir);
    pm.enqueue(createAccountRequest);

    // The dialog is dismissed in onRequestEnd once the create request ends, whether it succeeded
    // or failed.
    showProgressDialog(getString(R.string.settings_ftpbackup_management_create_co_account_creating));
  }

  /**
   * Fills the form with the received co account data
   */
  public void populateForm(Bundle savedInstanceState) {
    // Needs accountData with a "create_co_account" map. Server defaults are written first and then
    // replaced by any saved text, so user edits survive recreation; a null bundle keeps the
    // defaults.
    findViewById(R.id.pgbSettingsFTPBackupManagementCreateCoAccountLoadingContent).setVisibility(View.GONE);
    findViewById(R.id.rl_settings_ftpbackup_management_create_co_account).setVisibility(View.VISIBLE);

    ((TextView)findViewById(R.id.tv_settings_ftpbackup_management_create_co_account_main_account)).setText(accountData.getMap("create_co_account").getString("username_main"));

    EditText edt_username = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_create_co_account_username);
    edt_username.setText(accountData.getMap("create_co_account").getString("username"));
    usernameField = edt_username;

    EditText edt_password = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_create_co_account_password);
    edt_password.setText(accountData.getMap("create_co_account").getString("password"));
    passwordField = edt_password;

    EditText edt_dir = (EditText) findViewById(R.id.edt_settings_ftpbackup_management_create_co_account_dir);
    edt_dir.setText(accountData.getMap("create_co_account").getString("dir"));
    dirField = edt_dir;

    restoreFormFields(savedInstanceState);
  }

  /**
   * Only populated fields are written, so a key is absent rather than empty before the form
   * exists.
   */
  public void saveFormFields(Bundle savedInstanceState) {
    if(usernameField != null) {
      savedInstanceState.putString("username", usernameField.getText().toString());
    }

    if(passwordField != null) {
      savedInstanceState.putString("password", passwordField.getText().toString());
    }

    if(dirField != null) {
      savedInstanceState.putString("dir", dirField.getText().toString());
    }
  }

  public void restoreFormFields(Bundle savedInstanceState) {
    if(savedInstanceState != null) {
      // A value is restored only when its key is present and its field exists.
      if(savedInstanceState.getString("username") != null && usernameField != null) {
        usernameField.setText(savedInstanceState.getString("username"));
      }
      if(savedInstanceState.getString("password") != null && passwordField != null) {
        passwordField.setText(savedInstanceState.getString("password"));
      }
      if(savedInstanceState.getString("dir") != null && dirField != null) {
        dirField.setText(savedInstanceState.getString("dir"));
      }
    }
  }

  @Override
  public void showFieldError(View fieldElement, String message, boolean setErrorText) {
    super.showFieldError(fieldElement, message, setErrorText);

    // Focus is requested on the container first, then on the field, so the erroneous field ends up
    // focused even in touch mode.
    View rl = findViewById(R.id.ll_settings_ftpbackup_management_create_co_account_container);

    rl.requestFocusFromTouch();

    fieldElement.setFocusableInTouchMode(true);
    fieldElement.requestFocusFromTouch();
  }

  /**
   * Successful requests return at once. Errors check the "params" map in the order username,
   * password, dir, and mark only the first field flagged "1" with the request message. For
   * example, {password:"1", dir:"1"} marks only the password. Anything else becomes a toast.
   */
  public void handleCreateError(ApiRequest request) {
    if(!request.isApiError()) {
      return;
    }

    // check for error response
    if(request.getResult() != null && request.getResult().getMap("errors") != null) {
      FormMap result = request.getResult();
      if(result.getMap("errors") != null) {
        FormMap errorMap = result.getMap("errors");
        if(errorMap.getMap("params") != null) {
          AbstractMap validationErrors = errorMap.getMap("params");

          if(validationErrors.get("username") != null && "1".equals(validationErrors.get("username"))) {
            showFieldError(usernameField, request.getMessage(), true);
            return;
          }
          if(validationErrors.get("password") != null && "1".equals(validationErrors.get("password"))) {
            showFieldError(passwordField, request.getMessage(), true);
            return;
          }
          if(validationErrors.get("dir") != null && "1".equals(validationErrors.get("dir"))) {
            showFieldError(dirField, request.getMessage(), true);
            return;
          }
        }
      }
    }

    showToastText(SettingsFTPBackupManagementCreateCoAccount.this, request.getMessage(), Toast.LENGTH_LONG);

  }

  /** called whenever a request from request manager has finished */
  @Override
  public void onRequestEnd(ApiRequest request) {
    super.onRequestEnd(request);

    // The result intent carries the main account name so the calling screen can reselect it in its
    // onActivityResult.
    Intent intent = new Intent();
    if(mainAccountName != null) {
      intent.putExtra("main_account_select", mainAccountName);
    }

    if(request instanceof CreateCoAccountFormRequest) {
      if(!request.isApiError()) {
        accountData = request.getResult();
        populateForm(null);
      } else {
        // A failed form load leaves nothing to edit, so the screen returns RESULT_OK with the name
        // and closes.
        setResult(android.app.Activity.RESULT_OK, intent);
        showToastText(SettingsFTPBackupManagementCreateCoAccount.this, request.getMessage(), Toast.LENGTH_LONG);
        finish();
      }
    }

    if (request instanceof CreateCoAccountRequest) {
      if (!request.isApiError()) {
        setResult(android.app.Activity.RESULT_OK, intent);
        showToastText(
            SettingsFTPBackupManagementCreateCoAccount.this,
            request.getMessage(), Toast.LENGTH_LONG);
        finish();
      }

      // After a success this returns without doing anything; the progress dialog is dismissed in
      // either case.
      handleCreateError(request);
      dismissProgressDialog();
    }
  }

  /** cancels and closes the activity without further confirmation */
  public void cancel(View v) {
    // No result is set here, so the caller receives no main account extra.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    returnToMainOnLogout = true;

    // Cached form data is restored so recreation needs no reload. onResume requests it only while
    // accountData is null.
    if(savedInstanceState != null && savedInstanceState.getSerializable("result") != null) {
      // A cached response means the form can be filled below without another request; onResume
      // only requests while accountData is null.
      accountData = new FormMap((HashMap<String, Object>) savedInstanceState.getSerializable("result"));
    }

    Intent intent = getIntent();
    // The intent extra takes precedence over the saved value.
    if(intent != null && intent.getStringExtra("main_account_select") != null) {
      mainAccountName = intent.getStringExtra("main_account_select");

    } else if(savedInstanceState != null && savedInstanceState.getString("main_account_select") != null) {
      mainAccountName = savedInstanceState.getString("main_account_select");
    }

    if(mainAccountName == null) {
      // The screen finishes before setContentView, and the return keeps the later view lookups
      // from running.
      finish();
      return;
    }

    setContentView(R.layout.activity_settings_ftpbackup_management_co_account_create);

    if(accountData != null) {
      // The cached response is used together with the saved field text.
      populateForm(savedInstanceState);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The create request is detached rather than cancelled, so it keeps running; only onResume
    // reattaches it. The form request is cancelled, and because accountData stays null it is sent
    // again on resume.
    RequestManager.getInstance().findByClass(CreateCoAccountRequest.class).removeListenerFromAll(this);
    RequestManager.getInstance().cancelAndRemoveClass(CreateCoAccountFormRequest.class);
  }

  @Override
  protected void onResume() {
    super.onResume();

    RequestManager.getInstance().findByClass(CreateCoAccountRequest.class).addListenerToAll(this);

    final AppState appState = AppState.instance;
    if (appState.getOrderGroups().getSelectedOrderData() == null
        || !appState.getCustomerData().isLoggedIn()) {

      openMainScreen();

    } else {

      // set the page activity name
      View activityName = findViewById(R.id.txtActivityName);
      if(activityName != null && activityName instanceof TextView) {
        ((TextView) activityName).setText(R.string.txt_activity_name_ftpbackup_management_create_co_account);
      }

      bindContractSettingsText( appState.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

      // execute request if not yet available
      if(accountData == null) {
        // Skipped when the form was restored from saved state or loaded before a pause.
        requestCoAccountData();
      }

    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    // Read back in onCreate to avoid another request.
    savedInstanceState.putSerializable("result", accountData);
    savedInstanceState.putString("main_account_select", mainAccountName);
    saveFormFields(savedInstanceState);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    // Back returns the same result as a successful create, so the caller keeps its main account
    // selection.
    Intent intent = new Intent();
    if(mainAccountName != null) {
      intent.putExtra("main_account_select", mainAccountName);
    }

    setResult(android.app.Activity.RESULT_OK, intent);

    super.onBackPressed();
  }

  /**
   * The form is hidden behind the loader until onRequestEnd calls populateForm.
   */
  private void requestCoAccountData() {
    findViewById(R.id.pgbSettingsFTPBackupManagementCreateCoAccountLoadingContent).setVisibility(View.VISIBLE);
    findViewById(R.id.rl_settings_ftpbackup_management_create_co_account).setVisibility(View.GONE);

    RequestManager.getInstance().enqueue(
        new CreateCoAccountFormRequest(this, mainAccountName));
  }
}
