/*
 * Drives the FTP backup screens end to end under Robolectric against the StandIn server, checking
 * both the views and the backup records the server holds. All tests but the last walk from home
 * row 1 through product group, contract and contract settings to the overview activity, then open
 * create, edit or delete screens from it. started() consumes the intents the previous screen fired
 * and builds the matching activity itself. settle() waits until no class in REQUESTS is queued in
 * the RequestManager singleton and then runs the main looper. back() relays a finished child's
 * result to the controller stored by overview(), so overview() must run before any back() call.
 * The last test drives the row adapter alone with a hand-built FormMap.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.homeRow;
import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static de.valmetix.domain.check.StandInSupport.idleUntilListed;
import static de.valmetix.domain.check.StandInSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AccountFunctions.TEST_EMAIL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.cart.ui.FtpBackupAccountAdapter;
import app.checkout.AppState;
import app.checkout.AccountSpinner;
import app.net.FormMap;
import app.net.RequestManager;
import requests.*;
import standin.ContractFunctions;
import standin.FtpBackupFunctions;
import standin.StandIn;

/**
 * FTP backup (overview, create main account, create additional account, edit and delete) from the
 * contract's settings through the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpBackupJobsTest {
    /**
     * Request classes whose presence in RequestManager means an FTP screen is still loading or
     * saving. settle() polls exactly this list, so a new FTP request type left out here would let
     * settle() return before its answer arrives.
     */
    private static final Class<?>[] REQUESTS = {FtpBackupManagementRequest.class, GetFtpAccountsRequest.class,
            CreateMainAccountFormRequest.class, CreateMainAccountRequest.class, CreateCoAccountFormRequest.class,
            CreateCoAccountRequest.class, EditFtpAccountFormRequest.class, EditFtpAccountRequest.class,
            DeleteFtpAccountRequest.class};
    /**
     * Started in start() and stopped in stop(), so each test begins with a new server and the data
     * that fresh() sets up.
     */
    private StandIn server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppState state = AppState.instance;
    /**
     * Set only by overview(), and null until then; back() and the reload step in the error test
     * drive the overview's lifecycle through it.
     */
    private ActivityController<SettingsFTPBackupManagement> overview;

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        StandInSupport.fresh(false);
        // AppState.instance is a static singleton that outlives a single test, so its graph mode
        // is set to 0 explicitly before each one.
        state.getGraphMode().value = 0;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits until no FTP request is pending, also after what the answers posted. */
    private static void settle() throws InterruptedException {
        // Two rounds are run because a handler run by the first idle can queue another FTP
        // request, for example a list reload after a form answer; the second round waits for that
        // request too.
        for (int i = 0; i < 2; i++) {
            idleUntil(() -> {
                // The wait goes on while any single listed class is still held by the manager; the
                // raw Class cast only satisfies the generic signature of containsClass.
                for (Class<?> c : REQUESTS) if (RequestManager.getInstance().containsClass((Class) c)) return false;
                return true;
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the screen of that class to be started from the given one (other intents skipped). */
    private static <A extends Activity> ActivityController<A> started(Activity from, Class<A> cls) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a captured local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Every started intent is drained, including those for other screens, and a later
            // match overwrites an earlier one. If a click loop fired several matching intents, the
            // last one wins.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // The activity is built fresh from the found intent rather than launched by the caller, so
        // results never reach the caller on their own; back() relays them.
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /**
     * Settles after setup so that the form or data request fired on creation is answered before
     * the test reads any field.
     */
    private static <A extends Activity> A next(Activity from, Class<A> cls) throws InterruptedException {
        A screen = started(from, cls).get();
        settle();
        return screen;
    }

    /** From the start: contracts row, login, group "Backup space", its contract, the FTP backup row. */
    private SettingsFTPBackupManagement overview() throws InterruptedException {
        // One loop handles two lists in turn: first the product groups, then the contracts of the
        // chosen group.
        Activity screen = started(homeRow(1), ProductGroupSelectActivity.class).get();
        for (int id : new int[]{R.id.fmtProductGroupSelect, R.id.fmtContractSelect}) {
            ListView rows = list(screen, id);
            // Waits on the list before its rows are counted; rows read before that would miss
            // asynchronously loaded entries.
            idleUntilListed(rows, 0);
            for (int i = 0; i < rows.getCount(); i++) {
                // Every row matching either phrase is clicked, so one condition serves both lists.
                // Any extra intents this fires are resolved by started() keeping the last match.
                if (row(rows, i).contains("Backup space") || row(rows, i).contains("FTP backup")) rows.performItemClick(null, i, i);
            }
            // Maps the list just handled to the screen its click starts: a group leads to contract
            // selection, a contract to its settings.
            Class<? extends Activity> next = id == R.id.fmtProductGroupSelect ? ContractSelectActivity.class : ContractSettingsActivity.class;
            screen = started(screen, next).get();
        }
        ViewGroup settings = screen.findViewById(R.id.contract_settings_container);
        // The settings rows are added asynchronously; findViewWithTag would return null on the
        // still-empty container.
        idleUntil(() -> settings.getChildCount() > 0);
        settings.findViewWithTag("ftpbackup_management").performClick();
        // The controller is kept so that back() can later stop, feed and restart this same
        // activity instance.
        overview = started(screen, SettingsFTPBackupManagement.class);
        settle();
        return overview.get();
    }

    /** A child screen has finished: its result goes to the overview, which shows itself again. */
    private void back(Activity child) throws InterruptedException {
        // Only a child that has called finish() has a final result code and result intent to
        // relay.
        assertTrue(child.isFinishing());
        // The overview is stopped before the result arrives, and then restarted and resumed, so
        // the reload that follows can use whatever the result set, such as main_account_select.
        overview.pause().stop();
        // The child was built from the intent the overview started for result, and the shadow uses
        // that intent to find the matching request.
        shadowOf(overview.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        overview.restart().start().resume();
        settle();
    }

    private static ListView accounts(Activity overview) {
        return list(overview, R.id.fmtSettingsFTPBackupManagementAccounts);
    }

    private static String texts(View view) {
        // A visible TextView yields its text followed by "|", and a hidden one yields nothing. A
        // row therefore reads like "bk100501-1|…", with hidden columns missing entirely.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        StringBuilder text = new StringBuilder();
        // A group that is not visible is skipped with all its children. Views that are neither
        // TextView nor ViewGroup, such as status images, add nothing.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String row(ListView rows, int i) {
        // Passing a null convertView makes the adapter build a new row, so the text reflects the
        // adapter's current data rather than a recycled view.
        return texts(rows.getAdapter().getView(i, null, rows));
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        // Returns null while no error is set on the field.
        return ((EditText) a.findViewById(id)).getError();
    }

    private static boolean shown(Activity a, int id) {
        // Checks only the view's own flag: a VISIBLE view inside a hidden parent still counts as
        // shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private FtpBackupFunctions.Backup backup() {
        // Searches the test customer's contracts on the server and returns the backup object of
        // the first one that carries "_ftp_backup", or null if none does.
        for (java.util.Map<String, Object> order : ContractFunctions.contracts(server.customerByEmail(TEST_EMAIL))) {
            if (order.get("_ftp_backup") != null) return (FtpBackupFunctions.Backup) order.get("_ftp_backup");
        }
        return null;
    }

    @Test
    public void overviewShowsFeaturesMainAccountsAndTheirAccounts() throws Exception {
        SettingsFTPBackupManagement ftp = overview();
        assertEquals("2", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesMainAccountsMax));
        assertEquals("1 created", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesAdditionalAccountsUsed));
        assertEquals("25000 MB", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesSpaceMax));
        assertEquals("rsync.backup.standin.test", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesRsyncServer));
        // The status icons are compared by the drawable resource their background was created
        // from.
        assertEquals(R.drawable.state_available, shadowOf(((android.widget.ImageView) ftp.findViewById(
                R.id.imgSettingsFTPBackupManagementFeaturesRsyncServerStatus)).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.state_error, shadowOf(((android.widget.ImageView) ftp.findViewById(
                R.id.imgSettingsFTPBackupManagementFeaturesCifsServerStatus)).getBackground()).getCreatedFromResId());

        // Fresh data holds one main account, so the spinner has a single entry, and the list below
        // shows it together with its one additional account.
        AccountSpinner volumes = ftp.getMainAccountSpinner();
        assertEquals(1, volumes.getCount());
        assertEquals("bk100501-1", volumes.getSelectedItem());
        ListView rows = accounts(ftp);
        assertEquals(2, rows.getCount());
        assertTrue(row(rows, 0), row(rows, 0).startsWith("bk100501-1|"));
        assertTrue(row(rows, 1), row(rows, 1).startsWith("bk100501-1-1|"));
        assertTrue(shown(ftp, R.id.btnSettingsFTPBackupManagementCreateMainAccount));
        assertTrue(shown(ftp, R.id.btnSettingsFTPBackupManagementCreateCoAccount));

        ((View) ftp.findViewById(R.id.imgSettingsFTPBackupManagementFeaturesExpandCollapse).getParent()).performClick();
        assertFalse(shown(ftp, R.id.llSettingsFTPBackupManagementFeatureTable));
    }

    @Test
    public void createMainAccountShowsFieldErrorsThenSelectsTheNewAccount() throws Exception {
        SettingsFTPBackupManagement ftp = overview();
        ftp.findViewById(R.id.btnSettingsFTPBackupManagementCreateMainAccount).performClick();
        SettingsFTPBackupManagementCreateMainAccount create = next(ftp, SettingsFTPBackupManagementCreateMainAccount.class);
        // The proposed username comes from the form request that next() waited for.
        assertEquals("bk100501-3", text(create, R.id.tv_settings_ftpbackup_management_create_main_account_username));

        // A password the server refuses puts its message on the field, and the screen stays open.
        type(create, R.id.edt_settings_ftpbackup_management_create_main_account_password, "short");
        // The button handler is called directly with a null View.
        create.create(null);
        settle();
        assertEquals("Please check the marked field", error(create, R.id.edt_settings_ftpbackup_management_create_main_account_password));
        assertFalse(create.isFinishing());

        type(create, R.id.edt_settings_ftpbackup_management_create_main_account_password, "Secret123");
        create.create(null);
        settle();
        assertEquals("Main account bk100501-3 created", ShadowToast.getTextOfLatestToast());
        // The result names the new main account by id "3", which the overview selects once back()
        // delivers it.
        assertEquals("3", shadowOf(create).getResultIntent().getStringExtra("main_account_select"));
        back(create);
        assertEquals("bk100501-3", ftp.getMainAccountSpinner().getSelectedItem());
        // With the maximum of 2 main accounts (checked in the first test) now used, the overview
        // hides the create-main-account button.
        assertEquals("2 created", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesMainAccountsUsed));
        assertFalse(shown(ftp, R.id.btnSettingsFTPBackupManagementCreateMainAccount));
        // The newly selected main account has no additional accounts yet, so only its own row is
        // listed.
        assertEquals(1, accounts(ftp).getCount());
        assertEquals("Secret123", backup().find("3").password);

        // leaving an account's edit screen with its cancel button keeps the chosen main account
        accounts(ftp).performItemClick(null, 0, 0);
        SettingsFTPBackupManagementEditAccount edit = next(ftp, SettingsFTPBackupManagementEditAccount.class);
        edit.cancel(null);
        back(edit);
        assertEquals("bk100501-3", ftp.getMainAccountSpinner().getSelectedItem());
    }

    @Test
    public void createAdditionalAccountKeepsTypedValuesOnRotationAndListsIt() throws Exception {
        SettingsFTPBackupManagement ftp = overview();
        ftp.findViewById(R.id.btnSettingsFTPBackupManagementCreateCoAccount).performClick();
        // Peeking does not consume the intent, so next() still finds it; the extra carries id "1"
        // of the selected main account.
        IntentForResult started = shadowOf(ftp).peekNextStartedActivityForResult();
        assertEquals("1", started.intent.getStringExtra("main_account_select"));
        SettingsFTPBackupManagementCreateCoAccount create = next(ftp, SettingsFTPBackupManagementCreateCoAccount.class);
        assertEquals("bk100501-1", text(create, R.id.tv_settings_ftpbackup_management_create_co_account_main_account));

        // A username with a space and "!" draws a field error from the server.
        type(create, R.id.edt_settings_ftpbackup_management_create_co_account_username, "Bad Name!");
        type(create, R.id.edt_settings_ftpbackup_management_create_co_account_dir, "/photos");
        create.create(null);
        settle();
        assertNotNull(error(create, R.id.edt_settings_ftpbackup_management_create_co_account_username));

        // Rotation is simulated by building a second controller from the same intent and giving
        // setup() the bundle saved from the first activity.
        ActivityController<SettingsFTPBackupManagementCreateCoAccount> rotated =
                Robolectric.buildActivity(SettingsFTPBackupManagementCreateCoAccount.class, started.intent);
        android.os.Bundle saved = new android.os.Bundle();
        create.onSaveInstanceState(saved);
        create = rotated.setup(saved).get();
        assertEquals("Bad Name!", text(create, R.id.edt_settings_ftpbackup_management_create_co_account_username));
        assertEquals("/photos", text(create, R.id.edt_settings_ftpbackup_management_create_co_account_dir));

        type(create, R.id.edt_settings_ftpbackup_management_create_co_account_username, "bk100501-1-photos");
        create.create(null);
        settle();
        back(create);
        assertEquals("2 created", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesAdditionalAccountsUsed));
        assertTrue(row(accounts(ftp), 2), row(accounts(ftp), 2).startsWith("bk100501-1-photos|"));
        // Fresh data already holds ids 1 (the main account) and 2 (its additional account), so the
        // new account is stored under id 3.
        assertEquals("/photos", backup().find("3").dir);
    }

    @Test
    public void editShowsTheAllowedSwitchesAndSavesOnlyTheShownFields() throws Exception {
        SettingsFTPBackupManagement ftp = overview();
        // Row 1 is the additional account bk100501-1-1, which has id "2" on the server.
        accounts(ftp).performItemClick(null, 1, 1);
        SettingsFTPBackupManagementEditAccount edit = next(ftp, SettingsFTPBackupManagementEditAccount.class);
        assertEquals("bk100501-1-1", text(edit, R.id.edt_settings_ftpbackup_management_edit_account_username));
        assertTrue(shown(edit, R.id.ll_settings_ftpbackup_management_edit_account_webdav_container));
        assertFalse(shown(edit, R.id.ll_settings_ftpbackup_management_edit_account_cifs_container));
        assertFalse(shown(edit, R.id.ll_settings_ftpbackup_management_edit_account_ssh_key_container));
        ((CheckBox) edit.findViewById(R.id.cb_settings_ftpbackup_management_edit_account_rsync)).setChecked(true);
        assertTrue(shown(edit, R.id.ll_settings_ftpbackup_management_edit_account_ssh_key_container));

        type(edit, R.id.edt_settings_ftpbackup_management_edit_account_ssh_key, "not a key");
        edit.create(null);
        settle();
        assertNotNull(error(edit, R.id.edt_settings_ftpbackup_management_edit_account_ssh_key));
        type(edit, R.id.edt_settings_ftpbackup_management_edit_account_ssh_key, "ssh-ed25519 AAAAC3Nz");
        type(edit, R.id.edt_settings_ftpbackup_management_edit_account_dir, "/www");
        edit.create(null);
        settle();
        back(edit);
        // Rsync flag, key and directory are joined into one string, so a single failed assertion
        // shows all three stored values.
        assertEquals("1 ssh-ed25519 AAAAC3Nz /www", backup().find("2").rsync + " " + backup().find("2").sshKey + " " + backup().find("2").dir);

        // the main account: username fixed, no directory, no delete; its hidden fields are not sent
        accounts(ftp).performItemClick(null, 0, 0);
        edit = next(ftp, SettingsFTPBackupManagementEditAccount.class);
        assertEquals("bk100501-1", text(edit, R.id.tv_settings_ftpbackup_management_edit_account_main_account));
        assertFalse(shown(edit, R.id.ll_settings_ftpbackup_management_edit_account_dir_container));
        assertFalse(shown(edit, R.id.btn_settings_ftpbackup_management_edit_account_delete));
        type(edit, R.id.edt_settings_ftpbackup_management_edit_account_password, "NewSecret9");
        edit.create(null);
        settle();
        back(edit);
        // The row shows the password column, so the new password appears as the row's second
        // value.
        assertTrue(row(accounts(ftp), 0), row(accounts(ftp), 0).startsWith("bk100501-1|NewSecret9|"));
    }

    @Test
    public void deleteRemovesTheAdditionalAccountFromTheOverview() throws Exception {
        SettingsFTPBackupManagement ftp = overview();
        accounts(ftp).performItemClick(null, 1, 1);
        SettingsFTPBackupManagementEditAccount edit = next(ftp, SettingsFTPBackupManagementEditAccount.class);
        edit.delete(null);
        settle();
        assertEquals("Account bk100501-1-1 deleted", ShadowToast.getTextOfLatestToast());
        back(edit);
        assertEquals(1, accounts(ftp).getCount());
        // The counter goes from "1 created" to "0 created".
        assertEquals("0 created", text(ftp, R.id.txtSettingsFTPBackupManagementFeaturesAdditionalAccountsUsed));
        // The record is gone on the server, not only from the list.
        assertNull(backup().find("2"));
    }

    @Test
    public void screensThatCannotLoadShowTheServerMessageAndClose() throws Exception {
        SettingsFTPBackupManagement ftp = overview();
        // The form is launched by hand, not from the overview, so its result is checked on the
        // form itself and never relayed.
        Intent createMain = new Intent(ftp, SettingsFTPBackupManagementCreateMainAccount.class).putExtra("main_account_select", "1");
        SettingsFTPBackupManagementCreateMainAccount create = Robolectric.buildActivity(
                SettingsFTPBackupManagementCreateMainAccount.class, createMain).setup().get();
        settle();
        type(create, R.id.edt_settings_ftpbackup_management_create_main_account_password, "Secret123");
        // This creates a second main account, which uses up the maximum of 2.
        create.create(null);
        settle();
        // no main account left: the form is refused, the selection handed in goes back unchanged
        create = Robolectric.buildActivity(SettingsFTPBackupManagementCreateMainAccount.class, createMain).setup().get();
        settle();
        assertTrue(create.isFinishing());
        assertEquals("No main account left", ShadowToast.getTextOfLatestToast());
        assertEquals("1", shadowOf(create).getResultIntent().getStringExtra("main_account_select"));

        // an additional account needs its main account
        assertTrue(Robolectric.buildActivity(SettingsFTPBackupManagementCreateCoAccount.class).create().get().isFinishing());

        // the session's contract has no FTP backup (any more): the overview closes on reload
        server.sessions.values().iterator().next().data.put("ord_no", "100201");
        overview.pause().resume();
        settle();
        assertTrue(ftp.isFinishing());
        assertEquals("The contract has no FTP backup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w700dp")
    public void accountRowsJoinListValuesMarkMissingOnesAndHideEmptyColumns() {
        FtpBackupAccountAdapter adapter = new FtpBackupAccountAdapter(app);
        FormMap data = new FormMap();
        // Main row: the server value is a FormMap of two names and dir is empty. Additional row:
        // empty password and server, no dir key, status "3".
        data.put("accounts", map("0", map("id", "1", "username", "main", "password", "pw", "server",
                new FormMap(map("0", "a.test", "1", "b.test")), "dir", "", "status", "0", "main", "1"),
                "1", map("id", "2", "username", "co", "password", "", "server", "", "status", "3", "main", "0")));
        adapter.setData(data);
        ViewGroup main = (ViewGroup) adapter.getView(0, null, null);
        ViewGroup co = (ViewGroup) adapter.getView(1, null, null);
        // The list values are joined with ", "; the dir column is hidden, so it is absent from the
        // text.
        assertEquals("main|pw|a.test, b.test|", texts(main));
        // Empty values are shown as "n/a".
        assertEquals("co|n/a|n/a|", texts(co));
        // Empty in the one row that has it and absent in the other, the dir column is reported as
        // hidden.
        assertFalse(adapter.isFieldVisible("dir"));
        // The row whose "main" value is "1" shows its username in bold.
        assertEquals(Typeface.BOLD, ((TextView) main.findViewById(R.id.tvUsername)).getTypeface().getStyle());
        assertEquals(R.drawable.state_transfer, shadowOf(co.findViewById(R.id.imgStatus).getBackground()).getCreatedFromResId());
    }

    /**
     * Builds a map from alternating key and value arguments. LinkedHashMap keeps insertion order,
     * so row "0" stays before row "1". An odd argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static java.util.Map<String, Object> map(Object... pairs) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
