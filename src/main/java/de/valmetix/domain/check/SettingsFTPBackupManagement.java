/*
 * Loads the FTP backup feature data, shows the limits and per-protocol status, and builds a
 * main-account dropdown whose selection drives an account table. Each onResume enqueues a
 * FtpBackupManagementRequest. onRequestEnd passes its result to showFeatures, which builds the
 * spinner, restores a selection and calls loadAccountTable. That call enqueues a
 * GetFtpAccountsRequest, whose result fills the accounts fragment and the co-account controls. The
 * selected main account survives recreation through savedState and survives the create screens
 * through pendingMainAccount, which onActivityResult sets.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.valmetix.domain.check.fragments.SettingsFTPBackupManagementAccountsFragment;

import app.checkout.AccountSpinner;
import app.checkout.AppState;

import app.cart.ui.FtpBackupAccountAdapter;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.GetFtpAccountsRequest;
import requests.FtpBackupManagementRequest;

public class SettingsFTPBackupManagement extends BaseActivity
    implements AdapterView.OnItemSelectedListener {

  /**
   * Looked up in onCreate and never null-checked afterwards: setColumnVisibility and onRequestEnd
   * dereference it, so the layout must contain this fragment.
   */
  private SettingsFTPBackupManagementAccountsFragment accountsFragment;
  /**
   * Stays null until showFeatures gets a "volumes" map. While it is null, loadAccountTable,
   * createCoAccount and saveMainAccountSelection do nothing.
   */
  private AccountSpinner mainAccountSpinner = null;
  /**
   * The onCreate bundle is kept because the spinner only exists after the asynchronous feature
   * request ends, long after onCreate has returned.
   */
  private Bundle savedState = null;
  /**
   * Set from a create screen's result and used once by restoreMainAccountSelection. It takes
   * precedence over savedState.
   */
  private String pendingMainAccount = null;

  /**
   * Any flag other than the exact string "0" counts as available, including a missing one. For
   * example, feature_space_max "0" gives the error icon, while "500" gives the available icon and
   * "500 MB".
   */
  public void showFeatures(FormMap result) {

    Button createMainAccount = (Button) findViewById(R.id.btnSettingsFTPBackupManagementCreateMainAccount);
    // The button is hidden first so that a reload reporting no free slots hides a button shown by
    // an earlier load.
    createMainAccount.setVisibility(View.GONE);

    if(!"0".equals(result.getString("feature_main_accounts_free"))) {
      createMainAccount.setVisibility(View.VISIBLE);
      createMainAccount.setOnClickListener(this);
    }

    ImageView serverStatus  = (ImageView) findViewById(R.id.imgSettingsFTPBackupManagementFeaturesServerStatus);
    TextView  serverAddress = (TextView)  findViewById(R.id.txtSettingsFTPBackupManagementFeaturesServer);

    // The plain server's status comes from the space limit, not from a separate flag.
    if("0".equals(result.getString("feature_space_max"))) {
      serverStatus.setBackgroundResource(R.drawable.state_error);
    } else {
      serverStatus.setBackgroundResource(R.drawable.state_available);
    }

    // Address texts are only overwritten when present, so a missing key leaves whatever text the
    // view already had.
    if(result.getString("server") != null) {
      serverAddress.setText(result.getString("server"));
    }

    // initialise features fields
    TextView mainAccountsMax  = (TextView) findViewById(R.id.txtSettingsFTPBackupManagementFeaturesMainAccountsMax);
    TextView mainAccountsUsed = (TextView) findViewById(R.id.txtSettingsFTPBackupManagementFeaturesMainAccountsUsed);

    mainAccountsMax.setText(  result.getString("feature_main_accounts_max"));
    mainAccountsUsed.setText(result.getString("feature_main_accounts_used") + " " + this.getString(R.string.settings_ftpbackup_management_features_created));

    TextView additionalAccountsMax = (TextView) findViewById(R.id.txtSettingsFTPBackupManagementFeaturesAdditionalAccountsMax);
    TextView additionalAccountsUsed = (TextView) findViewById(R.id.txtSettingsFTPBackupManagementFeaturesAdditionalAccountsUsed);

    additionalAccountsMax.setText(  result.getString("feature_co_accounts_max"));
    additionalAccountsUsed.setText(result.getString("feature_co_accounts_used") + " " + this.getString(R.string.settings_ftpbackup_management_features_created));

    TextView spaceMax  = (TextView) findViewById(R.id.txtSettingsFTPBackupManagementFeaturesSpaceMax);
    TextView spaceUsed = (TextView) findViewById(R.id.txtSettingsFTPBackupManagementFeaturesSpaceUsed);

    spaceMax.setText(  result.getString("feature_space_max") + " MB");
    spaceUsed.setText(result.getString("feature_space_used") + " MB " + this.getString(R.string.settings_ftpbackup_management_features_used));

    ImageView rsyncServerStatus  = (ImageView) findViewById(R.id.imgSettingsFTPBackupManagementFeaturesRsyncServerStatus);
    TextView  rsyncServerAddress = (TextView)  findViewById(R.id.txtSettingsFTPBackupManagementFeaturesRsyncServer);

    if("0".equals(result.getString("feature_rsync"))) {
      rsyncServerStatus.setBackgroundResource(R.drawable.state_error);
    } else {
      rsyncServerStatus.setBackgroundResource(R.drawable.state_available);
    }

    if(result.getString("rsync_server") != null) {
      rsyncServerAddress.setText(result.getString("rsync_server"));
    }

    ImageView webdavServerStatus  = (ImageView) findViewById(R.id.imgSettingsFTPBackupManagementFeaturesWebdavServerStatus);
    TextView  webdavServerAddress = (TextView)  findViewById(R.id.txtSettingsFTPBackupManagementFeaturesWebdavServer);

    if("0".equals(result.getString("feature_webdav"))) {
      webdavServerStatus.setBackgroundResource(R.drawable.state_error);
    } else {
      webdavServerStatus.setBackgroundResource(R.drawable.state_available);
    }

    if(result.getString("webdav_server") != null) {
      webdavServerAddress.setText(result.getString("webdav_server"));
    }

    ImageView cifsServerStatus  = (ImageView) findViewById(R.id.imgSettingsFTPBackupManagementFeaturesCifsServerStatus);
    TextView  cifsServerAddress = (TextView)  findViewById(R.id.txtSettingsFTPBackupManagementFeaturesCifsServer);

    if("0".equals(result.getString("feature_cifs"))) {
      cifsServerStatus.setBackgroundResource(R.drawable.state_error);
    } else {
      cifsServerStatus.setBackgroundResource(R.drawable.state_available);
    }

    if(result.getString("cifs_server") != null) {
      cifsServerAddress.setText(result.getString("cifs_server"));
    }

    ImageView webclientServerStatus  = (ImageView) findViewById(R.id.imgSettingsFTPBackupManagementFeaturesWebclientStatus);
    TextView  webclientServerAddress = (TextView)  findViewById(R.id.txtSettingsFTPBackupManagementFeaturesWebclient);

    // The web client is the only entry that needs a non-empty value rather than a "0" flag.
    if(result.getString("webinterface") == null || "".equals(result.getString("webinterface"))) {
      webclientServerStatus.setBackgroundResource(R.drawable.state_error);
    } else {
      webclientServerStatus.setBackgroundResource(R.drawable.state_available);
    }

    // An empty string still passes this check, so an empty link text is set while the icon shows
    // an error.
    if(result.getString("webinterface") != null) {
      webclientServerAddress.setAutoLinkMask(Linkify.WEB_URLS);
      webclientServerAddress.setMovementMethod(LinkMovementMethod.getInstance());
      webclientServerAddress.setText(result.getString("webinterface"));
    }

    // add the main account selection spinner
    final LinearLayout mainAccountSelectContainer = (LinearLayout) findViewById(R.id.ll_settings_ftpbackup_management_main_account_select_container);
    // showFeatures runs on every resume, so the spinner from the previous load is removed first;
    // otherwise spinners would pile up in the container.
    if (mainAccountSelectContainer
        .findViewById(R.id.settings_ftpbackup_management_main_account_select_dropdown) != null) {
      mainAccountSelectContainer.removeView(mainAccountSelectContainer
          .findViewById(R.id.settings_ftpbackup_management_main_account_select_dropdown));
    }

    if (result.getMap("volumes") != null) {
      mainAccountSelectContainer.setVisibility(View.VISIBLE);

      // createSpinner may return null, and then the container stays visible but empty.
      mainAccountSpinner = result.createSpinner("volumes", "id", "username", this, null);
      if (mainAccountSpinner != null) {
        mainAccountSpinner.setId(R.id.settings_ftpbackup_management_main_account_select_dropdown);
        mainAccountSelectContainer.addView(mainAccountSpinner);
      }

    } else {
      mainAccountSelectContainer.setVisibility(View.GONE);
    }

    // Restoring needs the spinner built above. The table is then loaded explicitly for whatever
    // selection results.
    restoreMainAccountSelection(savedState);

    if(mainAccountSpinner != null) {
      mainAccountSpinner.setOnItemSelectedListener(this);
      loadAccountTable();
    }
  }

  /**
   * The create button depends only on feature_co_accounts_free, with the same "not exactly \"0\""
   * rule as showFeatures. The headers are refreshed after the fragment has the new account data.
   */
  public void showCoAccountFeatures(FormMap result) {

    Button createCoAccount = (Button) findViewById(R.id.btnSettingsFTPBackupManagementCreateCoAccount);
    createCoAccount.setVisibility(View.GONE);

    if(!"0".equals(result.getString("feature_co_accounts_free"))) {
      createCoAccount.setVisibility(View.VISIBLE);
      createCoAccount.setOnClickListener(this);
    }

    getSupportFragmentManager();

    // update column headers
    updateColumnHeaders();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    returnToMainOnLogout = true;

    setContentView(R.layout.activity_settings_ftpbackup_management);

    accountsFragment = (SettingsFTPBackupManagementAccountsFragment) getSupportFragmentManager().findFragmentById(R.id.fmtSettingsFTPBackupManagementAccounts);

    // Kept for showFeatures, because the restore cannot happen before the asynchronous load
    // finishes.
    this.savedState = savedInstanceState;
  }
  
  @Override
  protected void onResume() {
    super.onResume();

    final AppState appState = AppState.instance;
    // Without a selected order or a logged-in customer, the screen leaves for the main screen and
    // sends no request.
    if (appState.getOrderGroups().getSelectedOrderData() == null
        || !appState.getCustomerData().isLoggedIn()) {

      openMainScreen();

    } else {

      // set the page activity name
      View activityName = findViewById(R.id.txtActivityName);
      if(activityName != null && activityName instanceof TextView) {
        ((TextView) activityName).setText(R.string.txt_activity_name_ftpbackup_management);
      }

      bindContractSettingsText( appState.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

      // Reloading on each resume means returning from a create screen refreshes the counts, the
      // dropdown and the table.
      loadAccountsPage();
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Both request classes are cancelled so that their results do not reach a paused screen;
    // onResume requests everything again.
    RequestManager.getInstance().cancelAndRemoveClass(FtpBackupManagementRequest.class);
    RequestManager.getInstance().cancelAndRemoveClass(GetFtpAccountsRequest.class);
  }

  public AccountSpinner getMainAccountSpinner() {
    return mainAccountSpinner;
  }
  /**
   * A pending child result is cleared after use, so later reloads fall back to the saved bundle,
   * which may be null.
   */
  public void restoreMainAccountSelection(Bundle savedInstanceState) {

    if (mainAccountSpinner != null) {

      if(pendingMainAccount != null) {
        mainAccountSpinner.setSelection(pendingMainAccount);
        pendingMainAccount = null;

      } else if (savedInstanceState != null && savedInstanceState.getString("main_account_select") != null) {
        mainAccountSpinner.setSelection(savedInstanceState.getString("main_account_select"));
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both create screens use request code 1. This callback runs before onResume, so
    // pendingMainAccount is already set when the reload reaches restoreMainAccountSelection.
    if(requestCode == 1) {
      if(data != null && data.getStringExtra("main_account_select") != null) {
        this.pendingMainAccount = data.getStringExtra("main_account_select");
        Log.w("onActivityResult", "this.main_account_select_result = " + this.pendingMainAccount);
      }
    }
  }

  public void saveMainAccountSelection(Bundle savedInstanceState) {
    if (mainAccountSpinner != null) {
      // Nothing is written if the data has not loaded yet, so the restore then finds no key and
      // keeps the spinner's default.
      savedInstanceState.putString("main_account_select", mainAccountSpinner.getSelectedItemValue());
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    saveMainAccountSelection(savedInstanceState);
    super.onSaveInstanceState(savedInstanceState);
  }

  private void loadAccountsPage() {
    findViewById(R.id.pgbSettingsFTPBackupManagementLoadingContent).setVisibility(View.VISIBLE);
    findViewById(R.id.svSettingsFTPBackupManagement).setVisibility(View.GONE);

    RequestManager.getInstance().enqueue(new FtpBackupManagementRequest(this));
  }

  /**
   * This relies on the fragment's list adapter being a FtpBackupAccountAdapter. A header id
   * missing from the layout is skipped.
   */
  public void setColumnVisibility(String columnName, int columnListHeaderRes) {
    final FtpBackupAccountAdapter accountAdapter = (FtpBackupAccountAdapter) accountsFragment.getListAdapter();
    TextView columnHeader = (TextView) findViewById(columnListHeaderRes);
    if(columnHeader != null) {
      columnHeader.setVisibility(accountAdapter.isFieldVisible(columnName) ? View.VISIBLE : View.GONE);
    }
  }

  public void updateColumnHeaders() {
    setColumnVisibility("username", R.id.tvSettingsFTPBackupManagementListHeaderUsername);
    setColumnVisibility("password", R.id.tvSettingsFTPBackupManagementListHeaderPassword);
    setColumnVisibility("server",   R.id.tvSettingsFTPBackupManagementListHeaderServer);
    setColumnVisibility("dir",      R.id.tvSettingsFTPBackupManagementListHeaderDir);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
    // Every selection change reloads the account table for the newly selected main account.
    loadAccountTable();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onRequestEnd(ApiRequest request) {
    super.onRequestEnd(request);

    // An API error on either request shows the message as a toast and closes the screen.
    if(request instanceof FtpBackupManagementRequest) {

      if(!request.isApiError()) {
        findViewById(R.id.pgbSettingsFTPBackupManagementLoadingContent).setVisibility(View.GONE);
        findViewById(R.id.svSettingsFTPBackupManagement).setVisibility(View.VISIBLE);

        showFeatures(request.getResult());

      } else {
        showToastText(this, request.getMessage(), Toast.LENGTH_LONG);
        finish();
      }

    } else if(request instanceof GetFtpAccountsRequest) {

      if(!request.isApiError()) {
        findViewById(R.id.pgbSettingsFTPBackupManagementAccountTableLoadingContent).setVisibility(View.GONE);
        findViewById(R.id.ll_settings_ftpbackup_management_account_table_container).setVisibility(View.VISIBLE);

        // The fragment gets the data before showCoAccountFeatures runs, because the header
        // visibility is read from the adapter's field flags.
        accountsFragment.addAccount(request.getResult());

        showCoAccountFeatures(request.getResult());

      } else {
        showToastText(this, request.getMessage(), Toast.LENGTH_LONG);
        finish();
      }

    }
  }

  private void createMainAccount() {
    Intent intent = new Intent(this, SettingsFTPBackupManagementCreateMainAccount.class);

    if (this.mainAccountSpinner != null) {
      // When there is no dropdown, the create screen is started without a main account.
      intent.putExtra("main_account_select", this.mainAccountSpinner.getSelectedItemValue());
    }

    startActivityForResult(intent, 1);
  }

  private void createCoAccount() {
    // A co-account needs a selected main account, so a click does nothing until the dropdown
    // exists.
    if (this.mainAccountSpinner != null) {
      Intent intent = new Intent(this, SettingsFTPBackupManagementCreateCoAccount.class);

      intent.putExtra("main_account_select", this.mainAccountSpinner.getSelectedItemValue());

      startActivityForResult(intent, 1);
    }

  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
    case R.id.btnSettingsFTPBackupManagementCreateMainAccount:
      createMainAccount();
      break;
    case R.id.btnSettingsFTPBackupManagementCreateCoAccount:
      createCoAccount();
      break;
    default:
      // Ids not handled here are passed to the base activity.
      super.onClick(v);
    }
  }

  /**
   * Only GONE counts as collapsed, so a table in any other visibility state is set to GONE on the
   * next call.
   */
  public void toggle_features(View v) {
    LinearLayout featureTable   = (LinearLayout) findViewById(R.id.llSettingsFTPBackupManagementFeatureTable);
    ImageView    featureToggler = (ImageView)    findViewById(R.id.imgSettingsFTPBackupManagementFeaturesExpandCollapse);

    if(featureTable.getVisibility() == View.GONE) {
      featureTable.setVisibility(View.VISIBLE);
      featureToggler.setBackgroundResource(R.drawable.arrow_collapse);
    } else {
      featureTable.setVisibility(View.GONE);
      featureToggler.setBackgroundResource(R.drawable.arrow_expand);
    }
  }

  private void loadAccountTable() {

    // Guards calls made before showFeatures has built the dropdown.
    if (mainAccountSpinner == null) {
      return;
    }
    
    findViewById(R.id.pgbSettingsFTPBackupManagementAccountTableLoadingContent).setVisibility(View.VISIBLE);
    findViewById(R.id.ll_settings_ftpbackup_management_account_table_container).setVisibility(View.GONE);

    // The selected dropdown value identifies the main account; onRequestEnd hides the loader
    // again.
    RequestManager.getInstance().enqueue(
        new GetFtpAccountsRequest(
            this, 
            mainAccountSpinner.getSelectedItemValue()
          )
        );
  }
}
