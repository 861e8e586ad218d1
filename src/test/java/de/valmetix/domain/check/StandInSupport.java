package de.valmetix.domain.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.AccountFunctions.TEST_EMAIL;
import static standin.AccountFunctions.TEST_PASSWORD;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.checkout.AppState;
import app.checkout.Session;
import standin.StandIn;

/**
 * Shared by the tests and the start command: starts the stand-in server on a free local port,
 * points the app's setting (AppUtils.ServerConfig.setServerUrl) at it and gives the app a fresh
 * state (no API user, no customer session, a new Volley queue).
 */
public class StandInSupport {
    public static StandIn start() throws IOException {
        StandIn server = new StandIn();
        AppUtils.ServerConfig.setServerUrl(server.url());
        AppUtils.ServerConfig.setApiUser(null);
        AppState state = AppState.instance;
        state.attachContext(RuntimeEnvironment.getApplication());
        if (state.getRequestQueue() != null) state.getRequestQueue().stop();
        state.setRequestQueue(null);
        Session customer = state.getCustomerData();
        customer.setToken(null);
        customer.setTokenValid(false);
        customer.setUsername(null);
        customer.setPassword(null);
        return server;
    }

    /** Volley and AsyncTask deliver to the paused main looper: idles it until done (at most 60 s: a loaded machine is slow). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Idles until the list shows what its screen loaded: a load hides the list until its answer, while the count
     * can still be that of the rows an earlier screen loaded (the adapters read the app's shared state).
     */
    public static void idleUntilListed(ListView rows, int more) throws InterruptedException {
        idleUntil(() -> rows.isShown() && rows.getCount() > more);
    }

    /** The app as a new process finds it: shown, no error, dialog or section pending, nobody logged in. */
    public static void fresh(boolean notify) {
        AppState state = AppState.instance;
        state.setVisible(true);
        state.setErrorCode(0);
        state.setDialog(null);
        state.setSection(null);
        state.getCustomerData().clearAll();
        if (notify) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Idles until the app's start has created the API user. */
    public static void awaitUser() throws InterruptedException {
        idleUntil(() -> AppState.instance.getStore().findUser() != null && AppState.instance.getErrorCode() != 3);
    }

    /** The intent of the next screen started from this one, asserted to be of that class. */
    public static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next screen started from this one, of that class, set up. */
    public static <A extends Activity> A follow(Activity from, Class<A> cls) {
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /** The ListView of the screen's ListFragment with this id. */
    public static ListView list(Activity activity, int fragmentId) {
        return ((ListFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    /** Clicks each text in the view tree that shows this caption. */
    public static void click(View root, String caption) {
        if (root instanceof TextView && caption.equals(((TextView) root).getText().toString())) root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            click(((ViewGroup) root).getChildAt(i), caption);
        }
    }

    /** Types into the login dialog and presses its Login button. */
    public static void login(String email, String password) {
        AlertDialog dialog = AppState.instance.getDialog();
        ((EditText) dialog.findViewById(R.id.edtLoginEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.edtLoginPassword)).setText(password);
        dialog.onWindowFocusChanged(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The home screen once the API user exists. */
    public static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitUser();
        return home;
    }

    /** The home screen after a tap on its row (1 contracts, 3 support) and the login it asks for, if any. */
    public static MainActivity homeRow(int row) throws InterruptedException {
        MainActivity home = home();
        boolean loggedIn = AppState.instance.getCustomerData().isLoggedIn();
        ((ListView) home.findViewById(R.id.listviewHome)).performItemClick(null, row, row);
        if (!loggedIn) login(TEST_EMAIL, TEST_PASSWORD);
        return home;
    }

    /** The screen of that class the home row leads to (after the login). */
    public static <A extends Activity> A loginTo(int row, Class<A> cls) throws InterruptedException {
        MainActivity home = homeRow(row);
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return follow(home, cls);
    }

    /** From the start: the contracts row, the login, the product groups (listed). */
    public static ProductGroupSelectActivity groups() throws InterruptedException {
        ProductGroupSelectActivity groups = loginTo(1, ProductGroupSelectActivity.class);
        idleUntilListed(list(groups, R.id.fmtProductGroupSelect), 0);
        return groups;
    }

    /** After a tap on a group: its contracts (listed), then the first one's settings. */
    public static ContractSettingsActivity firstContract(ProductGroupSelectActivity groups) throws InterruptedException {
        ContractSelectActivity contracts = follow(groups, ContractSelectActivity.class);
        idleUntilListed(list(contracts, R.id.fmtContractSelect), 0);
        ListView rows = list(contracts, R.id.fmtContractSelect);
        rows.performItemClick(null, 0, 0);
        idleUntil(() -> shadowOf(contracts).peekNextStartedActivity() != null);
        return follow(contracts, ContractSettingsActivity.class);
    }

    /** Taps the settings row with this tag (once shown): the intent of the screen it starts, of that class. */
    public static Intent tap(ContractSettingsActivity settings, String tag, Class<?> cls) throws InterruptedException {
        ViewGroup rows = settings.findViewById(R.id.contract_settings_container);
        idleUntil(() -> rows.findViewWithTag(tag) != null);
        rows.findViewWithTag(tag).performClick();
        return next(settings, cls);
    }
}
