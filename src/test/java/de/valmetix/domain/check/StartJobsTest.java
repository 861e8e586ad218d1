/*
 * Drives the app's start and base screens through real activities under Robolectric, against a
 * StandIn server that is started anew for each test. Each test builds activities, waits through
 * the StandInSupport helpers until background work and the main looper have settled, and then
 * checks views, toasts, the intents an activity started, the server's records and the shared
 * AppState singleton. AppState.instance outlives a single test, so the setup resets the flags that
 * would carry over. Tests that act out a new start clear the in-memory session by hand before they
 * build MainActivity again. Screens are reached in a fixed order: an activity's shadow yields its
 * next intent, and launch sets up the activity for that intent.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.awaitUser;
import static de.valmetix.domain.check.StandInSupport.home;
import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static de.valmetix.domain.check.StandInSupport.login;
import static de.valmetix.domain.check.StandInSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AccountFunctions.TEST_EMAIL;
import static standin.AccountFunctions.TEST_PASSWORD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.cart.ui.OptionsDialogFragment;
import app.checkout.AppState;
import app.checkout.Banner;
import app.checkout.Session;
import app.checkout.UiUtils;
import de.valmetix.domain.check.classes.ListPreferenceMultiSelect;
import standin.StandIn;

/**
 * The app's start and its base screens (home menu, login, logout, registration, about, imprint,
 * terms, settings) through the real activities against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Replaced before each test; one test stops it and assigns a second server partway through, so
     * stop() closes whichever server is current at the end.
     */
    private StandIn server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The process-wide singleton: whatever a test leaves in it is still there in the next test
     * unless the setup resets it.
     */
    private final AppState state = AppState.instance;

    @Before
    public void start() throws Exception {
        // The server must be up before any activity is built, because MainActivity's setup creates
        // the API user on it (see the first test).
        server = StandInSupport.start();
        // A new process: the first activity sets the app up again, no dialog is pending.
        StandInSupport.fresh(true);
        // The force-update flag and the banner list both live on the singleton and would otherwise
        // keep values from the previous test.
        state.setForceUpdate(false);
        state.banners.clear();
    }

    @After
    public void stop() {
        // Closes the current server, which in aFailedUserCreation... is the one started partway
        // through, not the one from the setup.
        server.stop();
    }

    private <A extends Activity> A launch(Class<A> cls, Intent intent) throws InterruptedException {
        // setup() drives the activity through create, start and resume; awaitUser then blocks
        // before the activity is returned, so callers never see it earlier.
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        awaitUser();
        return activity;
    }

    private <A extends Activity> A follow(Activity from, Class<A> cls) throws InterruptedException {
        // Precondition: `from` must already have started an activity of type cls, for instance
        // after a menu click; next reads that intent, and launch builds the activity from it.
        return launch(cls, next(from, cls));
    }

    /** The options menu as the action bar shows it. */
    private Menu menu(BaseActivity activity) {
        // The PopupMenu only supplies a real Menu anchored to a view of the activity; create and
        // then prepare run in the framework's order, so visibility set in onPrepareOptionsMenu is
        // what the callers check.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.txtActivityName)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Types into the login dialog and presses its Login button; waits for the login to end. */
    private void submitLogin(String email, String password) throws InterruptedException {
        // The login dialog must already be open. The wait ends only when the error code is no
        // longer 3 and no check task is running, so it covers both the refused and the accepted
        // login.
        assertTrue(state.getDialog().isShowing());
        login(email, password);
        idleUntil(() -> state.getErrorCode() != 3 && !state.getTaskManager().isCheckRunning());
    }

    private String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheHomeMenuAndSetsUpUserChannelsAndStatusWork() throws Exception {
        // Built without launch() so that the progress dialog shown during user creation can be
        // read before awaitUser waits it out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.create_user_dialog),
                shadowOf((ProgressDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        awaitUser();
        // Exactly one API user is created on the server, and the user kept in the store is the
        // same one that the server config holds.
        assertEquals(1, server.apiUsers.size());
        assertEquals(state.getStore().findUser().getUser(), AppUtils.ServerConfig.getApiUser().getUser());

        ListView rows = activity.findViewById(R.id.listviewHome);
        // Four home rows, at positions 0 to 3; a click on position 2 must start StatusActivity.
        assertEquals(4, rows.getCount());
        assertEquals(app.getString(R.string.txt_activity_name_domaincheck), rows.getItemAtPosition(0));
        assertEquals(app.getString(R.string.txt_activity_name_support_requests), rows.getItemAtPosition(3));
        assertEquals(app.getString(R.string.txt_activity_name_home), text(activity, R.id.txtActivityName));
        rows.performItemClick(null, 2, 2);
        assertEquals(StatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("status_server"));
        assertEquals(9, notifications.getNotificationChannels().size());
        WorkManager work = WorkManager.getInstance(app);
        assertEquals(1, work.getWorkInfosForUniqueWork("StatusMessageWorkerOneTime").get().size());
        List<WorkInfo> periodic = work.getWorkInfosForUniqueWork("StatusMessageWorker").get();
        // 900000 ms is 15 minutes; the flex interval equals the repeat interval, so the run may
        // fall anywhere within each period.
        assertEquals(900000, periodic.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(900000, periodic.get(0).getPeriodicityInfo().getFlexIntervalMillis());
    }

    @Test
    public void loginFromAGatedRowGreetsAndOpensTheContracts() throws Exception {
        MainActivity activity = home();
        ((ListView) activity.findViewById(R.id.listviewHome)).performItemClick(null, 1, 1);
        // An empty password and a wrong one both end in the same toast and leave the customer
        // logged out.
        submitLogin(TEST_EMAIL, "");
        assertEquals("Login data invalid", ShadowToast.getTextOfLatestToast());
        assertFalse(state.getCustomerData().isLoggedIn());
        submitLogin(TEST_EMAIL, "wrong");
        assertEquals("Login data invalid", ShadowToast.getTextOfLatestToast());

        submitLogin(TEST_EMAIL, TEST_PASSWORD);
        // The greeting depends on the customer's name, so the test waits until the last name has
        // arrived after the login itself.
        idleUntil(() -> state.getCustomerData().getLastName() != null);
        assertEquals("Welcome, Max Mustermann!", ShadowToast.getTextOfLatestToast());
        assertTrue(state.getCustomerData().isLoggedIn());
        assertEquals("Max Mustermann", text(activity, R.id.txtCustomerName));
        assertEquals(app.getString(R.string.txt_logout_link), text(activity, R.id.txtLoginLink));
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        assertFalse(menu.findItem(R.id.menu_login).isVisible());
        // After the login, the gated row's target is started on its own.
        assertEquals(ProductGroupSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoredSessionLogsInAtTheNextStartAndLogoutClearsIt() throws Exception {
        MainActivity first = home();
        shadowOf(first).clickMenuItem(R.id.menu_login);
        submitLogin(TEST_EMAIL, TEST_PASSWORD);
        idleUntil(() -> state.getCustomerData().getLastName() != null);
        // A login from the menu starts no activity, unlike a login from a gated row.
        assertNull(shadowOf(first).getNextStartedActivity());
        first.finish();

        // The next start: a new process knows only the stored session.
        Session customer = state.getCustomerData();
        // Acts out a new process: the token, its validity and the customer fields are cleared,
        // while the session kept in state.getStore() stays, so the home screen has to log in from
        // that session alone.
        customer.setToken(null);
        customer.setTokenValid(false);
        customer.clearAll();
        state.setVisible(true);
        MainActivity activity = home();
        idleUntil(() -> customer.getLastName() != null);
        assertTrue(customer.isLoggedIn());
        assertEquals("Max Mustermann", text(activity, R.id.txtCustomerName));

        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        assertEquals(app.getString(R.string.logout_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(customer.isLoggedIn());
        // Logout also removes the stored session, so the next start has nothing to log in with.
        assertNull(state.getStore().getSession());
        assertEquals(app.getString(R.string.txt_login_link), text(activity, R.id.txtLoginLink));
        assertTrue(menu(activity).findItem(R.id.menu_login).isVisible());
    }

    @Test
    public void theChooserLeadsToARegistrationThatLogsTheNewCustomerIn() throws Exception {
        MainActivity activity = home();
        activity.showLoginOrRegisterChooser();
        // The chooser's view is created by a fragment transaction on the looper and is null until
        // then.
        idleUntil(() -> activity.chooserFragment.getView() != null);
        View register = activity.chooserFragment.getView().findViewWithTag("option_register");
        assertEquals(app.getString(R.string.txt_chooser_register), ((TextView) register).getText().toString());
        register.performClick();
        RegisterActivity form = follow(activity, RegisterActivity.class);
        ViewGroup fields = form.findViewById(R.id.ll_register_container);
        idleUntil(() -> fields.getChildCount() > 0);

        // The confirmation differs from the password, so the first submission must be refused,
        // with the error on the confirmation field only; the first name stays free of errors.
        String[][] values = {{"c_fname", "Erika"}, {"c_lname", "Muster"}, {"c_street", "Weg 2"}, {"c_zip", "12345"},
                {"c_city", "Berlin"}, {"c_email", "erika@example.org"}, {"c_password", "lang-genug"},
                {"c_password_confirm", "anders"}};
        for (String[] value : values) ((EditText) UiUtils.findViewsByTag(fields, value[0]).get(0)).setText(value[1]);
        form.registerNew(null);
        idleUntil(() -> state.getErrorCode() != 3);
        EditText confirm = (EditText) UiUtils.findViewsByTag(fields, "c_password_confirm").get(0);
        assertEquals("Please check the marked fields.", String.valueOf(confirm.getError()));
        assertNull(((EditText) UiUtils.findViewsByTag(fields, "c_fname").get(0)).getError());

        // Changing the text clears the field's error at once, as the next line checks.
        confirm.setText("lang-genug");
        assertNull(confirm.getError());
        ((android.widget.CheckBox) UiUtils.findViewsByTag(fields, "c_tac_date").get(0)).setChecked(true);
        form.registerNew(null);
        idleUntil(() -> state.getCustomerData().getLastName() != null);
        assertTrue(state.getCustomerData().isLoggedIn());
        assertEquals("Erika", state.getCustomerData().getFirstName());
        // The server files the new customer under the id the app now holds, with the e-mail from
        // the form.
        assertEquals("erika@example.org", server.customerByEmail(state.getCustomerData().getCustomerId()).email);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRefusedRegistrationRefillsItsValuesWhenTheCustomerTypeChanges() throws Exception {
        // a spinner reports its selection as a device does, with the selected row's view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            refillAfterTypeChange();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private void refillAfterTypeChange() throws Exception {
        MainActivity activity = home();
        activity.showLoginOrRegisterChooser();
        idleUntil(() -> activity.chooserFragment.getView() != null);
        activity.chooserFragment.getView().findViewWithTag("option_register").performClick();
        RegisterActivity form = follow(activity, RegisterActivity.class);
        ViewGroup fields = form.findViewById(R.id.ll_register_container);
        android.widget.RadioGroup type = form.findViewById(R.id.register_choose_customer_rg);
        // The corporate type adds the c_ustid field; the field list is rebuilt asynchronously, so
        // the test waits until it appears.
        type.check(R.id.register_corporate_customer_rb);
        idleUntil(() -> !UiUtils.findViewsByTag(fields, "c_ustid").isEmpty());

        // no VAT number and no birthday: the refill gets "DE" and ""
        ((EditText) UiUtils.findViewsByTag(fields, "c_fname").get(0)).setText("Erika");
        // Only the first name is filled in, so the form is refused; an error on c_lname marks the
        // end of that submission.
        form.registerNew(null);
        idleUntil(() -> ((EditText) UiUtils.findViewsByTag(fields, "c_lname").get(0)).getError() != null);
        // Switching to private and back rebuilds the fields twice; the waits check that c_ustid
        // first disappears and then returns.
        type.check(R.id.register_private_customer_rb);
        idleUntil(() -> fields.getChildCount() > 0 && UiUtils.findViewsByTag(fields, "c_ustid").isEmpty());
        type.check(R.id.register_corporate_customer_rb);
        idleUntil(() -> !UiUtils.findViewsByTag(fields, "c_ustid").isEmpty());
        // The refill restores the typed first name and gives the VAT spinner "DE". More than one
        // view carries the c_ustid tag, so the value is taken from the AccountSpinner among them.
        assertEquals("Erika", ((EditText) UiUtils.findViewsByTag(fields, "c_fname").get(0)).getText().toString());
        assertEquals("DE", UiUtils.findViewsByTag(fields, "c_ustid").stream().filter(v -> v instanceof app.checkout.AccountSpinner)
                .map(v -> ((app.checkout.AccountSpinner) v).getSelectedItemValue()).findFirst().get());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theMenusLeadToAboutImprintTermsSettingsAndTheBanner() throws Exception {
        MainActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AboutActivity about = follow(activity, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.txt_about_app_version));
        assertTrue(text(about, R.id.txt_about_app_build_date).startsWith("Build date: "));
        assertEquals(View.GONE, about.findViewById(R.id.txt_about_api_user_name).getVisibility());
        // The about screen hides its own menu entry.
        assertFalse(menu(about).findItem(R.id.menu_about).isVisible());

        // Each menu click goes to the home activity, so follow reads the next intent from it every
        // time.
        shadowOf(activity).clickMenuItem(R.id.menu_imprint);
        ImprintActivity imprint = follow(activity, ImprintActivity.class);
        idleUntil(() -> imprint.findViewById(R.id.txtImprint) != null);
        assertTrue(text(imprint, R.id.txtImprint).startsWith("Imprint\n"));

        // TacActivity is launched directly with a plain intent, not through a menu.
        TacActivity terms = launch(TacActivity.class, new Intent(app, TacActivity.class));
        idleUntil(() -> terms.findViewById(R.id.txtTAC) != null);
        assertTrue(text(terms, R.id.txtTAC).startsWith("Terms and conditions\n§ 1"));

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = follow(activity, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertNull(fragment.findPreference("use_system"));
        ListPreferenceMultiSelect projects = (ListPreferenceMultiSelect) fragment.findPreference("pref_status_notification");
        // Opens the multi-select dialog, toggles its first row and confirms; idling the looper
        // lets the dialog show and the preference store the value.
        projects.performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_status_notification", null);
        // "vserver" contains the text "server", yet contains("server") is false: the check matches
        // whole entries, not substrings.
        assertFalse(ListPreferenceMultiSelect.contains("server", chosen));
        assertTrue(ListPreferenceMultiSelect.contains("vserver", chosen));

        // A bare view that carries the banner container's id is enough for onClick to treat it as
        // a click on the banner.
        View bannerView = new View(activity);
        bannerView.setId(R.id.llBannerContainer);
        // This banner ended one second after the epoch, so a click starts nothing; the second one
        // ends at Long.MAX_VALUE and is opened, although the expired one is still first in the
        // list.
        state.banners.add(new Banner("https://example.org/old", new Date(0), new Date(1000)));
        activity.onClick(bannerView);
        assertNull(shadowOf(activity).getNextStartedActivity());
        state.banners.add(new Banner("https://example.org/offer", new Date(0), new Date(Long.MAX_VALUE)));
        activity.onClick(bannerView);
        assertEquals("https://example.org/offer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pendingDialogsComeBackAfterAPauseAndCancellingTheLoginCancelsIt() throws Exception {
        // The controller is kept so that the activity can be paused and resumed in place.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        awaitUser();
        activity.showLoginDialog();
        ((EditText) state.getDialog().findViewById(R.id.edtLoginEmail)).setText(TEST_EMAIL);
        AlertDialog before = state.getDialog();
        controller.pause().resume();
        // The resume builds a new dialog instance and carries the typed e-mail over into it.
        assertTrue(state.getDialog() != before && state.getDialog().isShowing());
        assertEquals(TEST_EMAIL, ((EditText) state.getDialog().findViewById(R.id.edtLoginEmail)).getText().toString());
        activity.dismissAllDialogs();

        // The first error dialog is dismissed before the second one opens, so only the second
        // comes back after the resume.
        activity.showErrorDialog("Title 1", "first");
        activity.dismissMessageDialog();
        activity.showErrorDialog("Title 2", "second");
        controller.pause().resume();
        assertTrue(activity.messageDialog.isShowing());
        assertEquals("second", shadowOf(activity.messageDialog).getMessage());
        activity.dismissAllDialogs();

        activity.showConfirmDialog("Sure?", "Really", "Yes", "No", "tag");
        controller.pause().resume();
        assertTrue(activity.confirmDialog.isShowing());
        assertEquals("tag", activity.dialogTag);
        activity.dismissAllDialogs();

        activity.showLoginOrRegisterChooser();
        // The chooser is a fragment, so the looper is idled both before and after the pause for
        // its transactions to run.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.chooserFragment.getDialog().isShowing());
        activity.dismissAllDialogs();

        activity.login(TEST_EMAIL, TEST_PASSWORD);
        controller.pause().resume();
        assertTrue(activity.progressDialog.isShowing());
        // Cancelling the progress dialog cancels the running login: no token is kept and the error
        // code returns to 0.
        activity.progressDialog.cancel();
        idleUntil(() -> !state.getTaskManager().isCheckRunning());
        assertFalse(state.getCustomerData().isLoggedIn());
        assertNull(state.getCustomerData().getToken());
        assertEquals(0, state.getErrorCode());

        // A login interrupted by a pause goes on after the resume.
        activity.login(TEST_EMAIL, TEST_PASSWORD);
        controller.pause().resume();
        idleUntil(() -> state.getCustomerData().getLastName() != null);
        assertTrue(state.getCustomerData().isLoggedIn());
    }

    @Test
    public void aFailedUserCreationEndsTheStartAndARefusedStoredSessionLogsOut() throws Exception {
        // The server is stopped before the first activity is built, so creating the user fails and
        // the error code becomes 2.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> state.getErrorCode() == 2);
        AlertDialog error = activity.messageDialog;
        assertEquals(app.getString(R.string.error_on_create_user_msg), shadowOf(error).getMessage());
        // The dialog's positive button ends the start by finishing the activity; the visible flag
        // stays true.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(state.isVisible());

        // A second server for the rest of the test; stop() closes this one.
        server = StandInSupport.start();
        MainActivity first = home();
        shadowOf(first).clickMenuItem(R.id.menu_login);
        submitLogin(TEST_EMAIL, TEST_PASSWORD);
        idleUntil(() -> state.getCustomerData().getLastName() != null);
        assertNotNull(state.getStore().getSession());
        // The password changed elsewhere: the next start's automatic login is refused.
        synchronized (server.customers) {
            server.customers.set(0, new StandIn.Customer("12345", TEST_EMAIL, "neu-456789", "Herr", "Max", "Mustermann", "de"));
        }
        // With the token marked invalid, the next start has to log in again from the stored
        // session, which the server now refuses.
        state.getCustomerData().setTokenValid(false);
        state.setVisible(true);
        home();
        idleUntil(() -> !state.isForceUpdate());
        assertFalse(state.getCustomerData().isLoggedIn());
        assertNull(state.getStore().getSession());
        assertEquals("Login data invalid", ShadowToast.getTextOfLatestToast());
    }
}
