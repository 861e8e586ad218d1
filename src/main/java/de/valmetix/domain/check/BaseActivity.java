/*
 * Supplies the behavior shared by every activity extending this class: login and logout, dialog
 * handling, the options menu, navigation between sections, and background status notifications.
 * Nearly all shared state lives in the AppState singleton. Its error code acts as a marker for the
 * open dialog (1 login, 2 message, 3 progress, 5 chooser, 7 confirm), so onPause can dismiss every
 * dialog and onResume can rebuild the same one through showPendingDialog. A login runs in two
 * halves, a CheckTask and a queued "login" request: onRequestEnd and onLoginResult each record
 * failures in the pending fields, and whichever finishes last calls proceedAfterAuth, which on
 * success queues the customer data request whose answer completes the login.
 */
package de.valmetix.domain.check;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.valmetix.domain.check.classes.StatusMessageWorker;

import app.api.ApiCallTask;
import app.api.ApiCallback;
import app.api.ApiFault;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestListener;
import app.net.RequestManager;

import requests.CustomerDataRequest;
import requests.LoginRequest;

import tasks.CheckTask;
import tasks.LookupTask;

import app.checkout.ApiException;
import app.checkout.AppState;
import app.checkout.Banner;
import app.checkout.CheckItem;
import app.checkout.CheckListener;
import app.checkout.DialogCancelListener;
import app.checkout.MapCallback;
import app.checkout.ResultCallback;
import app.checkout.Session;
import app.checkout.StringPair;
import app.checkout.UiUtils;

import app.cart.ui.OptionsDialogFragment;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.HashMap;
import java.util.zip.DataFormatException;

/**
 * Shared base activity for the app's screens.
 *
 * Provides common behavior for:
 * - Login dialog handling (including restoring typed login input).
 * - Menu creation and navigation between sections like contracts and support.
 * - Banner display and navigation to checkout.
 *
 * Intended usage:
 * Extend activities with this base class to get consistent menu actions, session
 * resume/pause behavior, and shared dialog management hooks.
 */
public class BaseActivity extends AppCompatActivity implements CheckListener,
        ResultCallback, View.OnClickListener, MapCallback, ApiCallback, RequestListener,
        DialogInterface.OnClickListener, TextView.OnEditorActionListener, DialogCancelListener.Host {
    /**
     * Nothing in this class sets this to true; logoutAndNavigate opens the main screen at its end
     * only when it is.
     */
    protected boolean returnToMainOnLogout = false;
    /**
     * Error text from the first failing half of a login; proceedAfterAuth shows it as a toast and
     * then resets it to null.
     */
    public String pendingErrorMessage = null;
    /**
     * Set by whichever half of a login fails first; while it is true, later results don't
     * overwrite the message or logoutRequired, so the first failure is the one reported.
     */
    public boolean pendingLoginFailed = false;
    /**
     * True only for a login with forceUpdate set that fails with code 10006 or 10007 or with a
     * DataFormatException; proceedAfterAuth then logs out.
     */
    public boolean logoutRequired = false;
    /**
     * Cached message dialog; showMessageDialog builds it once and afterwards only swaps its texts
     * and button handler.
     */
    protected AlertDialog messageDialog = null;
    /**
     * Cached confirm dialog; showConfirmDialog builds it on first use and reuses it after that.
     */
    protected AlertDialog confirmDialog = null;
    /**
     * One progress dialog shared by all progress calls; it is updated and shown again rather than
     * stacked.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Chooser from showLoginOrRegisterChooser; dismissChooserDialog sets it back to null, and
     * onPause checks it to keep the chooser marker.
     */
    protected OptionsDialogFragment chooserFragment = null;
    /**
     * Tag given to the confirm or custom dialog opened last; empty until one of them is shown.
     */
    protected String dialogTag = "";
    /**
     * Screens clear this before a form submit.
     */
    protected View lastErrorView = null;

    /**
     * Initializes the global AppState with application context and sets up
     * status notifications when the state asks for it.
     */
    private void initAppState() {
        // The context is attached only once, so later activities keep the first application
        // context.
        AppState state = AppState.instance;

        if (state.getAppContext() == null) state.attachContext(getApplicationContext());
        // setupStatusNotifications sets the visible flag back to false, so the setup runs once
        // each time the state is flagged; the error dialog in onMap flags it again before it
        // finishes.
        if (state.isVisible()) {
            setupStatusNotifications();
        }
    }

    /**
     * Enqueues one run of the status worker that waits for any network connection. The unique name
     * with KEEP means that a second call adds nothing while a run under this name is still pending
     * or running; onRequestPermissionsResult builds the same request under the same name, so both
     * paths share that rule.
     */
    private void scheduleStatusWorkerOnce() {
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .build();

        OneTimeWorkRequest work =
                new OneTimeWorkRequest.Builder(StatusMessageWorker.class)
                        .setConstraints(c)
                        .build();

        WorkManager.getInstance().enqueueUniqueWork(
                "StatusMessageWorkerOneTime",
                ExistingWorkPolicy.KEEP,
                work);
    }

    /**
     * Prepares Android notification channels and schedules periodic status updates.
     * */
    private void setupStatusNotifications() {
        // The request manager gets this activity before the login below can queue any request.
        RequestManager.getInstance().setContext(this);
        AppState state = AppState.instance;
        // Clearing the flag first keeps this setup from running again on the next creation.
        state.setVisible(false);
        // When no API user exists, user creation is started instead. A successful result in
        // onMap then calls loginWithStoredCredentials.
        if (!ensureUserExists()) {
            loginWithStoredCredentials();
        }
        // Remove the old single status channel; the per-product channels below replace it
        NotificationManagerCompat.from(this).deleteNotificationChannel("status");
        // Nine channels, one per status category, all with the same description string.
        UiUtils.createNotificationChannel(this, "status_server", getString(R.string.notification_channel_status_server), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_vserver", getString(R.string.notification_channel_status_vserver), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_shared_hosting", getString(R.string.notification_channel_status_shared_hosting), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_email", getString(R.string.notification_channel_status_email), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_domain", getString(R.string.notification_channel_status_domain), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_storage", getString(R.string.notification_channel_status_storage), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_datacenter", getString(R.string.notification_channel_status_datacenter), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_network", getString(R.string.notification_channel_status_network), getString(R.string.notification_channel_status_description));
        UiUtils.createNotificationChannel(this, "status_service_and_support", getString(R.string.notification_channel_status_service_and_support), getString(R.string.notification_channel_status_description));
        // Ask for the notification permission; the one-time status check runs once it is granted
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

            // onRequestPermissionsResult checks for request code 1 before it queues the one-time
            // run.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    1);
        } else {
            // The permission is already held, so the one-time check is queued right away.
            scheduleStatusWorkerOnce();
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .build();

        // Repeats every 60 * 15 = 900 seconds, that is 15 minutes; a flex window as long as the
        // interval lets the run happen anywhere within each period.
        PeriodicWorkRequest statusWork =
                new PeriodicWorkRequest.Builder(StatusMessageWorker.class, Duration.ofSeconds(60 * 15), Duration.ofSeconds(60 * 15))
                        .setConstraints(constraints)
                        .build();

        // KEEP leaves an already scheduled periodic job untouched, so running this setup again
        // does not restart its timer.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "StatusMessageWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                statusWork);
    }

    /**
     * Displays an error dialog with a title and message.
     *
     * @param title dialog title
     * @param msg dialog message
     * @return created dialog instance
     */
    public AlertDialog showErrorDialog(String title, String msg) {
        // With no listener, the OK button only dismisses the dialog and resets the marker.
        return showMessageDialog(title, msg, null);
    }

    /**
     * Displays a message dialog, reusing a cached AlertDialog if available.
     *
     * @param title dialog title
     * @param msg dialog message
     * @param listener optional positive button listener
     * @return message dialog instance
     */
    public AlertDialog showMessageDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        AppState state = AppState.instance;

        // The first call builds the dialog; it is not cancelable, so only the button closes it.
        if (messageDialog == null) {
            AlertDialog.Builder db = new AlertDialog.Builder(this);
            db.setTitle(title);
            db.setCancelable(false);
            db.setMessage(msg);
            // Without a caller's listener, the button goes through dismissMessageDialog, which
            // also resets the pending marker to 0.
            if (listener == null) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMessageDialog();
                    }
                };
            }
            db.setPositiveButton(getResources().getString(R.string.ok), listener);
            messageDialog = db.create();
        } else {
            // Later calls reuse the dialog; getButton works here because the first call already
            // showed it and so created its buttons.
            messageDialog.setTitle(title);
            messageDialog.setMessage(msg);
            // The button keeps the listener of the first call unless it is replaced here.
            final DialogInterface.OnClickListener positive = listener;
            messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (positive == null) {
                    dismissMessageDialog();
                    return;
                }
                // The caller's handler runs first, and the dialog is dismissed after it.
                positive.onClick(messageDialog, DialogInterface.BUTTON_POSITIVE);
                messageDialog.dismiss();
            });
        }
        messageDialog.show();
        // Marker 2, with the message stored through setLanguage and the title through setVatId;
        // showPendingDialog case 2 reads them back in that pairing to rebuild the dialog after a
        // pause.
        state.setErrorCode(2);
        state.setLanguage(msg);
        state.setVatId(title);
        return messageDialog;
    }

    /**
     * Marks a form field as invalid. An EditText shows the hint as its inline error. A Spinner has
     * no error text, so it always shakes and the hint goes to a centered long toast. Any other
     * view, EditText included, shakes only when shake is true.
     */
    public void showFieldError(View field, String hint, boolean shake) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (field instanceof EditText) ((EditText) field).setError(hint);
        if (field instanceof Spinner) {
            field.startAnimation(shakeAnimation);
            showCenteredToastText(this, hint, Toast.LENGTH_LONG);
        } else if (shake) {
            field.startAnimation(shakeAnimation);
        }
    }

    /**
     * Shows the login dialog and wires up custom button handlers.
     */
    public void showLoginDialog() {
            AppState state = AppState.instance;
            // Subclassing gives access to the protected constructor that takes a cancel listener,
            // here a DialogCancelListener in mode 1.
            AlertDialog alertDialog = new AlertDialog(this, true, new DialogCancelListener(this, 1)) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);

                AppState state = AppState.instance;
                // The state holds this same dialog, stored right after construction. Buttons exist
                // only once the dialog is shown, so their handlers are replaced here. A View
                // listener set directly skips AlertDialog's automatic dismiss, so the dialog stays
                // open while the login runs and can be shown again after a failure.
                Button loginButton = state.getDialog().getButton(Dialog.BUTTON_POSITIVE);
                Button cancelButton = state.getDialog().getButton(Dialog.BUTTON_NEGATIVE);

                if (loginButton != null) {
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppState state = AppState.instance;
                            if (state.getDialog() != null && state.getDialog().isShowing()) {
                                EditText edtLoginEmail = (EditText) state.getRootView().findViewById(R.id.edtLoginEmail);
                                EditText edtLoginPassword = (EditText) state.getRootView().findViewById(R.id.edtLoginPassword);

                                // Both fields are trimmed. The dialog must still be showing, so a
                                // click after it was dismissed does nothing.
                                login(edtLoginEmail.getText().toString().trim(), edtLoginPassword.getText().toString().trim());
                            }
                        }
                    });
                }
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() rather than dismiss() makes the DialogCancelListener given
                            // to the constructor run.
                            AppState.instance.getDialog().cancel();
                        }
                    });
                }
            }
        };
        // The inflated view is kept in the state because the button and editor handlers look up
        // the fields through it.
        state.setRootView(getLayoutInflater().inflate(R.layout.login_dialog, null));
        alertDialog.setView(state.getRootView());
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.txt_login_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replaced by the button handler set in onWindowFocusChanged
            }
        });

        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replaced by the button handler set in onWindowFocusChanged
            }
        });
        state.setDialog(alertDialog);
        state.getDialog().show();
        // Clearing these flags lets the soft keyboard open for the text fields inside the dialog.
        state.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The register link goes to onClick(View), which closes this dialog and opens
        // registration.
        state.getDialog().findViewById(R.id.txtRegisterLink).setOnClickListener(this);
        // Restores the input saved by storeLoginInput; that needs the dialog showing, which is why
        // it comes after show().
        fillLoginFields();
        EditText edtLoginPassword = state.getDialog().findViewById(R.id.edtLoginPassword);
        // The password is emptied right after the restore, so only the typed email comes back
        // after a pause.
        if (edtLoginPassword != null) edtLoginPassword.setText("");
        // The send key on the password field submits through onEditorAction.
        edtLoginPassword.setOnEditorActionListener(this);

        EditText edtLoginEmail = state.getDialog().findViewById(R.id.edtLoginEmail);
        if (edtLoginEmail != null) {
            edtLoginEmail.requestFocusFromTouch();
            state.getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Marker 1 lets onPause keep, and showPendingDialog reopen, the login dialog.
        state.setErrorCode(1);
    }

    /**
     * Presents a chooser dialog with login and register options.
     */
    public void showLoginOrRegisterChooser() {
        // An older chooser under the same tag is removed first so two never stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("login_reg_chooser_dialog_fragment");
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.commit();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("option_login", getString(R.string.txt_chooser_login));
        hashMap.put("option_register", getString(R.string.txt_chooser_register));
        // The map links option keys to their labels; the key the user picks comes back in
        // onCheckFailed.
        OptionsDialogFragment mChooser = OptionsDialogFragment.newInstance(hashMap);
        mChooser.addListener(this);

        // Show under a tag so an older instance can be found and removed next time
        mChooser.show(getSupportFragmentManager(), "login_reg_chooser_dialog_fragment");

        // Keep a reference so the dialog can be dismissed later
        AppState.instance.setErrorCode(5);
        chooserFragment = mChooser;
    }

    /**
     * Resets the stored dialog state when the chooser goes away.
     *
     * @param dialog Chooser fragment instance
     */
    @Override
    public void onChecked(OptionsDialogFragment dialog) {
        AppState state = AppState.instance;
        // Only marker 5 is cleared, so a dialog opened from the chooser keeps its own marker.
        if (state.getErrorCode() == 5) state.setErrorCode(0);
    }

    /**
     * Opens the main screen and clears the activity stack.
     */
    public void openMainScreen() {
        AppState state = AppState.instance;
        // Checking state and order groups are cleared first; CLEAR_TOP finishes any activities
        // above an existing main screen in the stack.
        state.setChecking(false);
        state.getOrderGroups().clear();
        Intent mainScreen = new Intent(this, MainActivity.class);
        mainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainScreen);
    }

    /**
     * Navigates to contracts, prompting the user to log in when needed.
     */
    public void openContracts() {
        AppState state = AppState.instance;
        if (state.getCustomerData().isLoggedIn()) {
            Intent productsView = new Intent(this, ProductGroupSelectActivity.class);
            startActivity(productsView);
        } else {
            // The section is remembered so navigateAfterLogin opens contracts once the login
            // completes.
            state.setSection(AppState.Section.CONTRACTS);
            showLoginDialog();
        }
    }

    /**
     * Starts creating the API user when none is stored yet.
     *
     * @return true when user creation is started, false otherwise
     */
    public boolean ensureUserExists() {
        // Returns true whenever no API user exists, including when no lookup task could be
        // created. In that case the progress dialog stays open.
        AppState state = AppState.instance;
        app.checkout.ApiUser apiUser = state.getStore().findUser();
        if (apiUser == null) {
            // Not cancelable; onMap dismisses it when user creation finishes.
            showProgressDialog(getString(R.string.create_user_dialog));
            LookupTask task = state.getTaskManager().startLookup(this);
            if (task != null) {
                task.setListener(this);
                task.execute();
            }
            return true;
        } else {
            // An existing API user is handed to the server configuration, and the caller goes on to
            // log in directly.
            AppUtils.ServerConfig.setApiUser(apiUser);
            return false;
        }
    }

    /**
     * Shorthand for a non-cancelable progress dialog without a cancel listener.
     */
    public ProgressDialog showProgressDialog(String msg) {
        return showProgressDialogWithListener(msg, false, null);
    }

    /**
     * Shows a progress dialog, optionally binding a cancel listener.
     *
     * @param msg message to display
     * @param cancelable whether the dialog can be canceled
     * @param listener optional cancel listener
     * @return progress dialog instance
     */
    public ProgressDialog showProgressDialogWithListener(String msg, boolean cancelable, DialogCancelListener listener) {
        if (progressDialog == null) {
            // ProgressDialog.show creates an indeterminate dialog on first use; later calls update
            // and reshow the same instance.
            progressDialog = ProgressDialog.show(this, null, msg, true, cancelable, listener);
        } else {
            progressDialog.setMessage(msg);
            progressDialog.setOnCancelListener(listener);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
        AppState state = AppState.instance;
        // Marker 3 together with the message, cancelability and listener lets showPendingDialog
        // rebuild the dialog with a new DialogCancelListener of the same mode.
        state.setErrorCode(3);
        state.setLastError(msg);
        state.setBusy(cancelable);
        state.setCancelListener(listener);
        return progressDialog;
    }

    @Override
    public void onResult(HashMap<String, Object> result) {

    }

    /**
     * Dismisses the current progress dialog and resets its state.
     */
    public void dismissProgressDialog() {
        // The marker is reset even when no dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppState.instance.setErrorCode(0);
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        AppState.instance.setErrorCode(0);
    }

    /**
     * Dismisses every active dialog to avoid leaking windows.
     */
    public void dismissAllDialogs() {
        // Each of these calls resets the marker to 0, which is why onPause reads the marker before
        // calling this and writes it back afterwards.
        dismissChooserDialog();
        closeLoginDialog();
        dismissMessageDialog();
        dismissConfirmDialog();
        dismissProgressDialog();
    }

    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        AppState.instance.setErrorCode(0);
    }

    public void hideSoftKeyboard(View parentView) {
        UiUtils.hideKeyboard(parentView, getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    public void closeLoginDialog() {
        AppState state = AppState.instance;
        if (state.getDialog() != null && state.getDialog().isShowing()) {
            // The keyboard opened for the login fields is hidden first; dropping the dialog from
            // the state makes later checks for an open login dialog fail.
            hideSoftKeyboard(getWindow().getDecorView());
            state.getDialog().dismiss();
            state.setDialog(null);
        }
        state.setErrorCode(0);
    }

    /**
     * Handles the option picked in the login/register chooser.
     *
     * @param dialog Chooser fragment instance
     * @param description Selected option key
     */
    @Override
    public void onCheckFailed(OptionsDialogFragment dialog, String description) {
        // The chooser closes first and the option key picks the next step; registration is skipped
        // when already on that screen, and an unknown key only closes the chooser.
        dismissChooserDialog();
        switch (description) {
            case "option_register":
                if (!(this instanceof RegisterActivity)) {
                    Intent registrationView = new Intent(this, RegisterActivity.class);
                    startActivity(registrationView);
                }
                break;
            case "option_login":
                showLoginDialog();
                break;
        }
    }

    public void dismissChooserDialog() {
        if (chooserFragment != null) {
            chooserFragment.dismiss();
            chooserFragment = null;
        }
        AppState.instance.setErrorCode(0);
    }

    @Override
    public void onRequestStart(ApiRequest request) {

    }

    /**
     * Resumes any pending dialog flows after lifecycle changes.
     */
    public void showPendingDialog() {
        AppState state = AppState.instance;
        // Any value other than 1, 2, 3, 5 and 7, including 0, shows nothing.
        switch (state.getErrorCode()) {
            case 1:
                showLoginDialog();
                break;
            case 2:
                showErrorDialog(state.getVatId(), state.getLanguage());
                break;
            case 5:
                showLoginOrRegisterChooser();
                break;
            case 3:
                // A missing stored listener gives mode 0; otherwise the stored listener's mode is
                // carried over.
                showProgressDialogWithListener(state.getLastError(), state.isBusy(), new DialogCancelListener(this, state.getCancelListener() == null ? 0 : state.getCancelListener().getMode()));
                break;
            case 7:
                showConfirmDialog(state.getName(), state.getPhone(), state.getAddress(), state.getStreet(), state.getCountry());
                break;
        }
    }

    /**
     * Translates API errors into user-friendly messages.
     *
     * @param exc API exception to map
     * @return display message
     */
    public String errorMessageFor(ApiException exc) {
        // Any code not listed falls back to the internal-error text. Example: a socket timeout and
        // a connection timeout both map to the network timeout text.
        int resId = R.string.error_internal;
        switch (exc.getCode()) {
            case ApiCallTask.ERROR_CODE_IO:
                resId = R.string.error_connection_lost;
                break;
            case ApiCallTask.ERROR_CODE_AUTH:
                resId = R.string.error_session_expired;
                break;
            case ApiCallTask.ERROR_CODE_SOCKET_TIMEOUT:
            case ApiCallTask.ERROR_CODE_CONNECTION_TIMEOUT:
                resId = R.string.error_network_timeout;
                break;
            case ApiCallTask.ERROR_CODE_NETWORK:
                resId = R.string.error_network_not_available;
                break;
            case ApiCallTask.ERROR_CODE_NOT_LOGGED_IN:
                resId = R.string.error_not_logged_in;
                break;
            case ApiCallTask.ERROR_CODE_CONNECTION_FAILED:
                resId = R.string.error_could_not_connect_to_server;
                break;
            case ApiCallTask.ERROR_CODE_SESSION:
                resId = R.string.error_session;
                break;
            case ApiCallTask.ERROR_CODE_API:
                return getString(R.string.error_internal);
        }
        return getString(resId);
    }

    /**
     * Handles request completion callbacks for login and customer data fetches.
     *
     * @param request completed API request wrapper
     */
    @Override
    public void onRequestEnd(ApiRequest request) {
        // Requests without a tag are not handled here.
        if (request.getTag() == null) return;
        switch (request.getTag()) {
            case "login":
                // Only the first failure is kept; if onLoginResult already recorded one, this
                // half's message and codes are ignored.
                if (!pendingLoginFailed) {
                    pendingErrorMessage = request.getMessage();
                    pendingLoginFailed = request.isApiError();
                    // A logout is needed only for a login started from the stored session, which
                    // sets forceUpdate, that fails with code 10006 or 10007.
                    logoutRequired = AppState.instance.isForceUpdate() && ("10006".equals(request.getCode()) || "10007".equals(request.getCode()));
                }
                // An API error cancels the task manager and continues at once, without waiting
                // for the other half of the login.
                if (request.isApiError()) {
                    AppState.instance.getTaskManager().cancelCheck();
                    proceedAfterAuth();
                    break;
                }
                // On success, proceed only when the task manager is no longer busy. Otherwise
                // onLoginResult calls proceedAfterAuth once it sees no queued "login" request, so
                // whichever of the two finishes last continues the flow.
                if (!AppState.instance.getTaskManager().isCheckRunning()) {
                    proceedAfterAuth();
                }
                break;
            case "get_customer_data":
                // The progress dialog from the login closes in both outcomes.
                dismissProgressDialog();
                if (request.isApiError()) {
                    AppState state = AppState.instance;
                    // The hidden login dialog comes back for a retry, and the stored sessions,
                    // token and password are dropped.
                    if (state.getDialog() != null) state.getDialog().show();
                    showCenteredToastText(this, request.getMessage(), Toast.LENGTH_SHORT);
                    state.getStore().clearSessions();
                    state.getCustomerData().setToken(null);
                    state.getCustomerData().setPassword(null);
                } else {
                    AppState state = AppState.instance;
                    // The result fills the customer data before the dialog closes and the screen
                    // moves on, so the greeting can use the names.
                    state.getCustomerData().loadFrom(request.getResult());
                    closeLoginDialog();
                    navigateAfterLogin();
                    showCenteredToastText(this, getString(R.string.login_success_greet, state.getCustomerData().getFirstName(), state.getCustomerData().getLastName()), Toast.LENGTH_SHORT);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("notificationListSent", "").apply();
                    UiUtils.ensureInit(this);
                }
                // For both outcomes the menu and links are refreshed and forceUpdate is cleared,
                // which ends the automatic-login mode.
                refreshOptionsMenu();
                updateLoginLinks();
                AppState.instance.setForceUpdate(false);
                break;
        }
    }

    /**
     * Triggers a login using saved credentials.
     */
    public void loginWithStoredCredentials() {
        AppState state = AppState.instance;
        Session session = state.getStore().getSession();
        // Does nothing when no session is stored.
        if (session != null) {
            // When customer data for a different username is loaded, the session's username and
            // password replace it and clearAll is called on it.
            if (state.getCustomerData().getUsername() != null && !state.getCustomerData().getUsername().equals(session.getUsername())) {
                state.getCustomerData().setUsername(session.getUsername());
                state.getCustomerData().setPassword(session.getPassword());
                state.getCustomerData().clearAll();
            }
            // forceUpdate marks this as an automatic login: proceedAfterAuth then skips saving the
            // session, logout shows no toast, and certain failures force a logout.
            state.setForceUpdate(true);
            login(session.getUsername(), session.getPassword());
        }
    }

    /**
     * Submits login credentials unless a login is already running.
     *
     * @param email account email
     * @param password account password
     */
    public void login(String email, String password) {
        AppState state = AppState.instance;
        // With a valid token the call does nothing.
        if (!state.getCustomerData().isTokenValid()) {
            state.getCustomerData().setToken(null);
            // The login is skipped while the task manager is busy, a "login" request is already
            // queued, or the customer is logged in. This keeps two parallel attempts from racing
            // on the pending fields.
            if (!state.getTaskManager().isCheckRunning() && !RequestManager.getInstance().containsTag("login") && !state.getCustomerData().isLoggedIn()) {
                // The login dialog is hidden, not dismissed, so a failure can show it again.
                if (state.getDialog() != null) state.getDialog().hide();
                // Cancelable, with the email in the message; a cancel goes to a
                // DialogCancelListener in mode 1.
                showProgressDialogWithListener(getString(R.string.txt_login_progress_msg, email), true, new DialogCancelListener(this, 1));
                // The pending fields are reset before either half starts, so an earlier attempt's
                // results can't leak into this one.
                pendingErrorMessage = null;
                pendingLoginFailed = false;
                logoutRequired = false;

                CheckTask task = state.getTaskManager().startCheck(this, email, password);
                if (task != null) {
                    task.setListener(this);
                    task.execute();
                    // The request is queued only when the task started, so both halves run
                    // together.
                    RequestManager.getInstance().enqueue(new LoginRequest("login", this, email, password));
                }
            }
        }
    }

    /**
     * Resets the dialog state and closes the dialog on the negative button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the pending marker; only the negative button closes the dialog here.
        AppState.instance.setErrorCode(0);
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.txtTACLink:
            case R.id.txtTACLinkBottom:
                Intent tacView = new Intent(this, TacActivity.class);
                startActivity(tacView);
                break;
            case R.id.txtImprintLink:
            case R.id.txtImprintLinkBottom:
                Intent imprintView = new Intent(this, ImprintActivity.class);
                startActivity(imprintView);
                break;
            case R.id.txtLoginLink:
                // The link's current text decides the action: the login text opens the dialog and
                // the logout text logs out. updateLoginLinks sets that text.
                String loginText = getString(R.string.txt_login_link);
                TextView txtLoginLink = (TextView) v;
                if (loginText.equals(txtLoginLink.getText().toString())) showLoginDialog();
                loginText = getString(R.string.txt_logout_link);
                if (loginText.equals(txtLoginLink.getText().toString())) logout();
                break;
            case R.id.txtRegisterLink:
                closeLoginDialog();
                if (!(this instanceof RegisterActivity)) {
                    Intent registrationView = new Intent(this, RegisterActivity.class);
                    startActivity(registrationView);
                }
                break;
            case R.id.llBannerContainer:
            case R.id.ivBannerView:
                showBanner();
                break;
            // android.R.id.button1 is the positive button of an AlertDialog, so this submits the
            // login fields when this activity listens to that button.
            case android.R.id.button1:
                AppState state = AppState.instance;
                if (state.getDialog() != null && state.getDialog().isShowing()) {
                    EditText edtLoginEmail = state.getRootView().findViewById(R.id.edtLoginEmail);
                    EditText edtLoginPassword = state.getRootView().findViewById(R.id.edtLoginPassword);

                    login(edtLoginEmail.getText().toString().trim(), edtLoginPassword.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Shows the current banner, if there is one.
     */
    public void showBanner() {
        // Nothing happens without an active banner; the banner is attached to this activity before
        // it is shown.
        Banner banner = AppState.instance.banners.getActive();
        if (banner != null) {
            banner.attach(this);
            banner.show(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic, menu);
        // These two items are hidden on every screen, while settings stays visible.
        menu.findItem(R.id.menu_api).setVisible(false);
        menu.findItem(R.id.menu_kill_session).setVisible(false);
        menu.findItem(R.id.menu_settings).setVisible(true);
        return true;
    }

    /**
     * Handles soft-keyboard send action to trigger login.
     *
     * @return false to let the system continue default handling
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.edtLoginPassword && actionId == EditorInfo.IME_ACTION_SEND) {
            AppState state = AppState.instance;
            if (state.getDialog() != null && state.getDialog().isShowing()) {
                EditText edtLoginEmail = state.getRootView().findViewById(R.id.edtLoginEmail);
                EditText edtLoginPassword = state.getRootView().findViewById(R.id.edtLoginPassword);

                login(edtLoginEmail.getText().toString().trim(), edtLoginPassword.getText().toString().trim());
            }
        }
        // Returning false leaves the default handling of the send key in place.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before a subclass sets its layout; the setContentView override repeats it once
        // the views exist.
        updateLoginLinks();

        initAppState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_contracts:
                openContracts();
                return true;
            case R.id.menu_support_requests:
                openSupportRequests();
                return true;
            case R.id.menu_settings:
                Intent settings = new Intent(this, SettingsActivity.class);
                startActivity(settings);
                return true;
            case R.id.menu_imprint:
                Intent imprintView = new Intent(this, ImprintActivity.class);
                startActivity(imprintView);
                return true;
            case R.id.menu_api:
                Intent api = new Intent(this, ApiActivity.class);
                startActivity(api);
                return true;
            case R.id.menu_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                return true;
            case R.id.menu_kill_session:
                AppState.instance.getCustomerData().setToken("kill_session");
                return true;
            case R.id.menu_login:
                showLoginDialog();
                return true;
            case R.id.menu_logout:
                logout();
                return true;
            case R.id.menu_share:
                shareApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState state = AppState.instance;
        state.setNotifications(true);
        // Running tasks are cancelled here; onResume restarts the cancelled check tasks and
        // resumes the API tasks.
        state.getTaskManager().cancelAll();
        state.getApiTaskManager().cancelAll();
        storeLoginInput();
        // The marker is read before dismissAllDialogs resets it to 0 and written back after, so
        // onResume reopens the same dialog.
        int dialogErrorCode = state.getErrorCode();

        if (chooserFragment != null && chooserFragment.getDialog() != null && chooserFragment.getDialog().isShowing()) {
            // The chooser lives in its own fragment, so its marker is set to 5 whenever its dialog
            // is still showing.
            dialogErrorCode = 5;
        }
        dismissAllDialogs();
        state.setErrorCode(dialogErrorCode);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem loginItem = menu.findItem(R.id.menu_login);
        AppState state = AppState.instance;
        // Login and logout are both hidden while the task manager is busy, so neither can start
        // during a running check.
        loginItem.setVisible(!state.getCustomerData().isLoggedIn() && !state.getTaskManager().isCheckRunning());
        menu.findItem(R.id.menu_logout).setVisible(state.getCustomerData().isLoggedIn() && !state.getTaskManager().isCheckRunning());
        // Imprint and about are hidden on their own screens.
        menu.findItem(R.id.menu_imprint).setVisible(!(this instanceof ImprintActivity));
        menu.findItem(R.id.menu_about).setVisible(!(this instanceof AboutActivity));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(AppUtils.getLogoResId());
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in setupStatusNotifications; a denied or empty result
        // schedules nothing. This is the same unique one-time work that scheduleStatusWorkerOnce
        // queues, under the same name and policy.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Constraints c = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .build();

            OneTimeWorkRequest work =
                    new OneTimeWorkRequest.Builder(StatusMessageWorker.class)
                            .setConstraints(c)
                            .build();

            WorkManager.getInstance().enqueueUniqueWork(
                    "StatusMessageWorkerOneTime",
                    ExistingWorkPolicy.KEEP,
                    work);
        }
    }

    /**
     * Reconnects API state, login handlers, and notifications after resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppState state = AppState.instance;
        // A missing API user means a logged-in state can't be kept. It is logged out before
        // a new user is created.
        if (state.getStore().findUser() == null) {
            if (state.getCustomerData().isLoggedIn()) logout();
            ensureUserExists();
        }
        // Notifications flagged on in onPause are switched off while the screen is visible.
        state.setNotifications(false);
        state.getTaskManager().setListener(this);
        // Cancelled checks restart with this activity as their listener before the cancelled list
        // is cleared.
        state.getTaskManager().restartCancelled(this);
        state.getTaskManager().clearCancelled();
        try {
            state.getApiTaskManager().resumeAllWithListener(this);
        } catch (ApiFault apiFault) {
        }

        AppState.instance.getApiTaskManager().removeFinished();
        RequestManager.getInstance().setContext(this);
        // The marker kept by onPause decides which dialog is rebuilt.
        showPendingDialog();
        updateLoginLinks();
    }

    @Override
    public void onLoginResult(HashMap<String, Object> result) {
        AppState state = AppState.instance;
        // The check half is done, so the cancelled list is cleared.
        state.getTaskManager().clearCancelled();
        // An entry under "888" marks a failure, with the message under "889"; it is recorded only
        // when the request half hasn't already failed.
        if (!pendingLoginFailed && result.get("888") != null) {
            pendingErrorMessage = result.get("889").toString();
            pendingLoginFailed = true;
            // A logout is required only for an automatic login whose failure is a
            // DataFormatException.
            logoutRequired = state.isForceUpdate() && (result.get("888") instanceof DataFormatException);
        }
        // While the "login" request is still queued, onRequestEnd finishes the flow instead.
        if (!RequestManager.getInstance().containsTag("login")) {
            proceedAfterAuth();
        }
    }

    /**
     * Updates login state and proceeds based on the pending authentication result.
     */
    public void proceedAfterAuth() {
        AppState state = AppState.instance;
        // Order groups are cleared for every outcome.
        state.getOrderGroups().clear();
        if (pendingLoginFailed) {
            dismissProgressDialog();
            // The hidden login dialog, if any, comes back with marker 1 so the user can retry.
            if (state.getDialog() != null) {
                state.setErrorCode(1);
                state.getDialog().show();
            }
            if (logoutRequired) logout();
            if (pendingErrorMessage != null) showCenteredToastText(this, pendingErrorMessage, Toast.LENGTH_LONG);
            state.setForceUpdate(false);
        } else {
            // A manual login saves the session; an automatic one skips this because its
            // credentials came from the saved session.
            if (!state.isForceUpdate()) {
                if (state.getDialog() != null && state.getDialog().getListView() != null) hideSoftKeyboard(state.getDialog().getListView());
                state.getStore().saveSession(state.getCustomerData());
            }
            state.getCustomerData().setTokenValid(true);
            // The answer to this request, handled in onRequestEnd, completes the login.
            RequestManager.getInstance().enqueue(new CustomerDataRequest("get_customer_data", this));
        }
        // The pending fields are reset for both outcomes, ready for the next attempt.
        pendingErrorMessage = null;
        pendingLoginFailed = false;
        logoutRequired = false;
    }

    @Override
    public void onMap(HashMap<String, Object> result) {
        // A failed user creation puts its exception under "888". A missing entry gives null, which
        // fails the instanceof check below and leads to the success path.
        final Exception exc = (Exception) result.get("888");
        dismissProgressDialog();
        if (exc instanceof Exception) {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            exc.printStackTrace(pw);
            String stackTrace = errors.toString();
            // The full stack trace and the cause's message are written to the log.
            Log.e(this + "::onAPIUserCreated", stackTrace);
            pw.close();
            try {
                errors.close();
            } catch (IOException ignored) {
            }
            Throwable cause = exc.getCause();
            if (cause != null) Log.e(this + "::onAPIUserCreated", String.valueOf(cause.getMessage()));
            showMessageDialog(getString(R.string.error_on_create_user_title), getString(R.string.error_on_create_user_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Setting the flag makes the next activity creation run
                    // setupStatusNotifications again, retrying user creation, before this screen
                    // closes.
                    AppState.instance.setVisible(true);
                    finish();
                }
            });
        } else {
            // With the user in place, the stored session, if any, is used to log in.
            loginWithStoredCredentials();
        }
    }

    public void logout() {
        // Logs out without a section to open afterwards.
        logoutAndNavigate(null);
    }

    /**
     * Clears local session state and remembers a section to open after the next login.
     *
     * @param section optional section to open after the next login
     */
    public void logoutAndNavigate(AppState.Section section) {
        AppState state = AppState.instance;
        state.getOrderGroups().clear();
        // Stored sessions, token and password are dropped, and the saved login input loses its
        // password part.
        state.getStore().clearSessions();
        state.getCustomerData().setToken(null);
        state.getCustomerData().setPassword(null);
        state.getCustomerData().setTokenValid(false);
        if (state.getPair() != null) state.getPair().setSecond(null);
        state.getCustomerData().clearAll();
        refreshOptionsMenu();
        // The success toast is skipped while forceUpdate is set, where a logout follows a failed
        // automatic login.
        if (!state.isForceUpdate()) showToastText(this, getResources().getString(R.string.logout_successful), Toast.LENGTH_SHORT);
        RequestManager.getInstance().clearSession();
        // The section is stored so the next successful login opens it; null opens nothing.
        state.setSection(section);
        updateLoginLinks();
        // Only when the flag is set does the logout also leave this screen for the main screen.
        if (returnToMainOnLogout) {
            openMainScreen();
        }
    }

    public void refreshOptionsMenu() {
        // Makes the system call onPrepareOptionsMenu again, so the login and logout items match
        // the current state.
        supportInvalidateOptionsMenu();
    }

    /**
     * Drops a login that was cancelled before it finished, without touching the stored session.
     */
    @Override
    public void resetLoginState() {
        pendingErrorMessage = null;
        pendingLoginFailed = false;
        logoutRequired = false;
        AppState.instance.getCustomerData().setToken(null);
        AppState.instance.getCustomerData().setTokenValid(false);
        dismissProgressDialog();
        closeLoginDialog();
    }

    @Override
    public void refreshViews() {
        refreshOptionsMenu();
        updateLoginLinks();
    }

    /**
     * Called when a dialog with a DialogCancelListener is cancelled; screens may override it.
     */
    @Override
    public void onDialogCanceled() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The login link and name views exist only after the layout is set, so the links are
        // updated again here.
        super.setContentView(layoutResID);
        updateLoginLinks();
    }

    /**
     * Refreshes login-related UI elements based on authentication state.
     */
    public void updateLoginLinks() {
        View tempView = findViewById(R.id.txtLoginLink);
        TextView txtLoginLink = null;
        // Both views are optional; a screen lacking either one gets no update.
        if (tempView != null && tempView instanceof TextView) txtLoginLink = (TextView) tempView;
        tempView = findViewById(R.id.txtCustomerName);

        TextView txtCustomerName = null;
        if (tempView != null && tempView instanceof TextView) txtCustomerName = (TextView) tempView;

        AppState state = AppState.instance;
        if (state.getCustomerData().isLoggedIn()) {
            if (txtLoginLink != null && txtCustomerName != null) {
                txtLoginLink.setText(R.string.txt_logout_link);
                txtLoginLink.setOnClickListener(this);
                // The full name is shown only when both first and last name are set; with either
                // missing, the field is emptied.
                if (state.getCustomerData() == null || state.getCustomerData().getFirstName() == null || state.getCustomerData().getLastName() == null)
                    txtCustomerName.setText("");
                else
                    txtCustomerName.setText(state.getCustomerData().getFirstName() + " " + state.getCustomerData().getLastName());
            }
        } else {
            if (txtLoginLink != null && txtCustomerName != null) {
                txtCustomerName.setText("");
                txtLoginLink.setText(R.string.txt_login_link);
                txtLoginLink.setOnClickListener(this);
            }
        }
    }

    /**
     * Hides the banner container and its title, each only if this layout has it.
     */
    public void bannerHide(View view) {
        View banner = findViewById(R.id.llBannerContainer);
        View title = findViewById(R.id.llBannerTitle);
        if (banner != null) banner.setVisibility(View.GONE);
        if (title != null) title.setVisibility(View.GONE);
    }

    void navigateAfterLogin() {
        // The registration screen finishes itself, but the section below still opens.
        if (this instanceof RegisterActivity) finish();
        AppState state = AppState.instance;
        if (state.getSection() != null) {
            // Each section opens its own screen; with none set, only the keyboard is hidden.
            switch (state.getSection()) {
                case CHECKOUT:
                    Intent checkoutView = new Intent(this, CheckoutActivity.class);
                    startActivity(checkoutView);
                    break;
                case CONTRACTS:
                    Intent contractsView = new Intent(this, ProductGroupSelectActivity.class);
                    startActivity(contractsView);
                    break;
                case SUPPORT:
                    Intent supportView = new Intent(this, SupportRequestsActivity.class);
                    startActivity(supportView);
                    break;
            }
        }
        if (getWindow() != null && getWindow().getDecorView() != null) hideSoftKeyboard(getWindow().getDecorView());
        // The section is cleared so a later login doesn't navigate again.
        state.setSection(null);
    }

    /**
     * Persists the latest login inputs for later restoration.
     */
    protected void storeLoginInput() {
        AppState state = AppState.instance;
        // Only an open login dialog with both fields present is saved; fillLoginFields reads the
        // pair back once.
        if (state.getDialog() == null || !state.getDialog().isShowing()) return;
        EditText edtLoginEmail = state.getDialog().findViewById(R.id.edtLoginEmail);
        EditText edtLoginPassword = state.getDialog().findViewById(R.id.edtLoginPassword);
        if (edtLoginEmail == null) return;
        if (edtLoginPassword == null) return;
        state.setPair(new StringPair(edtLoginEmail.getText().toString(), edtLoginPassword.getText().toString()));
    }

    protected void fillLoginFields() {
        AppState state = AppState.instance;
        if (state.getDialog() == null || !state.getDialog().isShowing()) return;
        if (state.getPair() == null) return;
        TextView edtLoginEmail = state.getDialog().findViewById(R.id.edtLoginEmail);
        TextView edtLoginPassword = state.getDialog().findViewById(R.id.edtLoginPassword);
        if (edtLoginEmail != null) edtLoginEmail.setText(state.getPair().getFirst());
        if (edtLoginPassword != null) edtLoginPassword.setText(state.getPair().getSecond());
        // Clearing the pair makes the restore happen only once.
        state.setPair(null);
    }

    public void shareApp() {
        // Plain-text share intent; the system chooser lets the user pick the target app.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject, getString(R.string.app_name)));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_body, getString(R.string.app_name), getString(R.string.share_app_link)));

        startActivity(Intent.createChooser(send, getString(R.string.share_via)));
    }

    public void showOrHideFragment(Fragment fragment, boolean shown) {
        if (fragment.isRemoving() || fragment.isDetached() || !fragment.isAdded()) {
            // Only fragments attached to the manager get visibility changes
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shown)
            ft.show(fragment);
        else ft.hide(fragment);
        ft.commit();
    }

    /**
     * Navigates to checkout, prompting the user to log in when needed.
     */
    protected void openCheckout() {
        AppState state = AppState.instance;
        if (state.getCustomerData().isLoggedIn()) {
            Intent checkoutView = new Intent(this, CheckoutActivity.class);
            startActivity(checkoutView);
        } else {
            // CHECKOUT is remembered so navigateAfterLogin opens checkout after the login.
            state.setSection(AppState.Section.CHECKOUT);
            showLoginDialog();
        }
    }

    protected void bindContractSettingsText(CheckItem item, int viewId) {
        if (item == null) return;
        FormMap contract = item.getContract();
        View tempView = findViewById(viewId);
        if (tempView != null && tempView instanceof TextView) {
            TextView label = (TextView) tempView;
            String settings = getString(R.string.contract_settings_headline, item.getId());
            if (contract != null) {
                if (contract.getStringValue("srv_main_ip") != null) settings += ", IPv4: " + contract.getStringValue("srv_main_ip");
                else if (contract.getStringValue("srv_main_ipv6") != null) settings += ", IPv6: " + contract.getStringValue("srv_main_ipv6");
                if (contract.getStringValue("vsrv_main_ip") != null) settings += ", IPv4: " + contract.getStringValue("vsrv_main_ip");
                else if (contract.getStringValue("vsrv_main_ipv6") != null) settings += ", IPv6: " + contract.getStringValue("vsrv_main_ipv6");
                FormMap domains = contract.getObject("domains");
                if (domains != null && domains.size() == 1) {
                    String domain = domains.getIndexed(0).getStringValue("dom_domain_full");
                    if (domain != null) settings += ", " + domain;
                }
            }
            label.setText(settings);
            label.setVisibility(View.VISIBLE);
        }
    }

    public AlertDialog showConfirmDialog(String title, String msg, String positiveLabel, String negativeLabel, String tag) {
        // Built once; the button labels of the first call stay, while later calls change only the
        // title and message.
        if (confirmDialog == null) {
            AlertDialog.Builder db = new AlertDialog.Builder(this);
            db.setTitle(title);
            db.setCancelable(true);
            db.setMessage(msg);
            db.setNegativeButton(negativeLabel, this);
            // Both buttons report to onClick(DialogInterface, int).
            db.setPositiveButton(positiveLabel, this);

            confirmDialog = db.create();
        }
        confirmDialog.show();
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(msg);
        AppState state = AppState.instance;
        // The fields are stored as name = title, phone = msg, address = positiveLabel,
        // street = negativeLabel, country = tag. showPendingDialog case 7 passes them back in
        // this order, so a change here needs the same change there.
        state.setErrorCode(7);
        state.setPhone(msg);
        state.setName(title);
        state.setAddress(positiveLabel);
        state.setStreet(negativeLabel);
        state.setCountry(tag);
        dialogTag = tag;
        return confirmDialog;
    }

    /**
     * Builds a new dialog on each call from the given layout, with both buttons reporting to
     * onClick(DialogInterface, int). It is not cached and sets no pending marker, so it is not
     * rebuilt after a pause.
     */
    public AlertDialog showCustomDialog(String title, String positiveLabel, String negativeLabel, int resLayout, String tag) {
        AlertDialog.Builder db = new AlertDialog.Builder(this);
        db.setCancelable(true);
        db.setView(getLayoutInflater().inflate(resLayout, null));
        if (title != null) db.setTitle(title);
        db.setPositiveButton(positiveLabel, this);
        db.setNegativeButton(negativeLabel, this);
        AlertDialog customDialog = db.create();
        customDialog.show();
        // Clearing the focus flags and asking for a visible soft input opens the keyboard for
        // fields in the layout.
        customDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // dialogTag is shared with showConfirmDialog, so the dialog opened last sets it.
        dialogTag = tag;
        return customDialog;
    }

    public void openSupportRequests() {
        AppState state = AppState.instance;
        // A logged-in customer goes straight to support requests; otherwise SUPPORT is stored and
        // the login dialog is shown, so navigateAfterLogin opens the screen later.
        if (state.getCustomerData().isLoggedIn()) {
            Intent supportView = new Intent(this, SupportRequestsActivity.class);
            startActivity(supportView);
        } else {
            state.setSection(AppState.Section.SUPPORT);
            showLoginDialog();
        }
    }

    public void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public void showToastText(Context context, CharSequence text, int duration) {
        // Null text is ignored instead of shown.
        if (text == null) return;
        Toast.makeText(context, text, duration).show();
    }

    public void showCenteredToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        // Centered on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showCenteredToastText(Context context, CharSequence text, int duration) {
        if (text == null) return;
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
