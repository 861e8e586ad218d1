/*
 * Each test starts its own StandIn server through StandInSupport and opens screens by tapping rows
 * and following the intents they start. It then checks both what the screens show and what the
 * server's contract maps hold afterwards. The screens load their data in the background, so checks
 * wait with idleUntil instead of asserting right after a click. contract() returns the server's
 * own order maps, so putting or removing a key there changes what the server answers next.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.firstContract;
import static de.valmetix.domain.check.StandInSupport.follow;
import static de.valmetix.domain.check.StandInSupport.groups;
import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static de.valmetix.domain.check.StandInSupport.idleUntilListed;
import static de.valmetix.domain.check.StandInSupport.list;
import static de.valmetix.domain.check.StandInSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AccountFunctions.TEST_EMAIL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.checkout.AppState;
import app.checkout.CheckResult.CheckState;
import app.checkout.FailoverRadioList;
import standin.ContractFunctions;
import standin.StandIn;

/**
 * The contracts row and the contract and server screens (product groups, contracts, contract
 * settings, server and vServer data, reset, reinstall, rescue, monitoring, traffic graph, API
 * console) through the real activities against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractJobsTest {
    private StandIn server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppState state = AppState.instance;

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        StandInSupport.fresh(true);
        // The graph mode lives in AppState across screens; the traffic graph test reads -1 from it
        // after a pause. So each test sets it back to 0 at the start.
        state.getGraphMode().value = 0;
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so no server stays up into the next test.
        server.stop();
    }

    /**
     * setup() takes the screen through create, start and resume, for intents that a tap returned
     * rather than ones follow() started.
     */
    private <A extends Activity> A launch(Class<A> cls, Intent intent) throws InterruptedException {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Looks the order up by ord_no in the TEST_EMAIL customer's contracts and returns null when
     * none matches.
     */
    private Map<String, Object> contract(String ordNo) {
        for (Map<String, Object> order : ContractFunctions.contracts(server.customerByEmail(TEST_EMAIL))) {
            if (ordNo.equals(order.get("ord_no"))) return order;
        }
        return null;
    }

    /** The settings of the contract in the named group's first row. */
    private ContractSettingsActivity settings(String group) throws InterruptedException {
        ProductGroupSelectActivity groups = groups();
        ListView rows = list(groups, R.id.fmtProductGroupSelect);
        // Every row whose texts contain the group name is clicked, not only the first one.
        for (int i = 0; i < rows.getCount(); i++) {
            if (text(rows.getAdapter().getView(i, null, rows)).contains(group)) rows.performItemClick(null, i, i);
        }
        ContractSettingsActivity settings = firstContract(groups);
        // The settings container fills after the screen is set up, so waiting for at least one row
        // means the rows are there to read.
        idleUntil(() -> rows(settings).size() > 0);
        return settings;
    }

    /**
     * Each settings row carries its key as its tag, and the list keeps the container's child
     * order, which the tests compare exactly.
     */
    private List<String> rows(ContractSettingsActivity settings) {
        List<String> tags = new ArrayList<>();
        ViewGroup container = settings.findViewById(R.id.contract_settings_container);
        for (int i = 0; i < container.getChildCount(); i++) tags.add((String) container.getChildAt(i).getTag());
        return tags;
    }

    /** All texts shown in the view and its children, one per line. */
    private static String text(View view) {
        // A row with the texts "Dedicated servers" and "1" reads as "Dedicated servers\n1\n". An
        // empty TextView still adds "\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Selects by equality. When several items match, the last one wins; when none matches, the
     * selection stays as it was.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
    }

    /**
     * Clicks the positive button and returns the same dialog, so the caller can keep checking it.
     */
    private static AlertDialog confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theContractsRowListsGroupsAndContractsAndChoosesOne() throws Exception {
        ProductGroupSelectActivity groups = groups();
        ListView rows = list(groups, R.id.fmtProductGroupSelect);
        // Five product groups are listed. Row 1 shows the name "Dedicated servers" followed by
        // "1".
        assertEquals(5, rows.getCount());
        assertEquals("Dedicated servers\n1\n", text(rows.getAdapter().getView(1, null, rows)));
        rows.performItemClick(null, 1, 1);
        ContractSelectActivity contracts = follow(groups, ContractSelectActivity.class);
        assertEquals("Dedicated servers", ((TextView) contracts.findViewById(R.id.txtActivityName)).getText().toString());
        ListView contractRows = list(contracts, R.id.fmtContractSelect);
        // The contracts load after the screen opens, so wait for row 0 before reading it.
        idleUntilListed(contractRows, 0);
        assertEquals("100201\nRoot server EX-1\n", text(contractRows.getAdapter().getView(0, null, contractRows)));
        contractRows.performItemClick(null, 0, 0);
        // The click sends the choice to the server before the settings screen starts, so wait for
        // that start before reading the session.
        idleUntil(() -> shadowOf(contracts).peekNextStartedActivity() != null);
        // The first session's data holds the chosen order number.
        assertEquals("100201", server.sessions.values().iterator().next().data.get("ord_no"));
        ContractSettingsActivity settings = follow(contracts, ContractSettingsActivity.class);
        idleUntil(() -> rows(settings).size() > 0);
        assertTrue(((TextView) settings.findViewById(R.id.txtHeadline)).getText().toString().contains("100201, IPv4: 203.0.113.77"));
    }

    @Test
    public void onlyTheQuarantinedContractsRowIsTinted() throws Exception {
        List<Map<String, Object>> orders = ContractFunctions.contracts(server.customerByEmail(TEST_EMAIL));
        // The first order goes into quarantine, and a ready order is inserted right after it in
        // the same list.
        orders.get(0).put("ord_status", "in_quarantine");
        // pg_id "2" and pg_name "Dedicated servers" place the new order in the same group as
        // 100201.
        orders.add(1, new java.util.LinkedHashMap<>(Map.of("ord_no", "100202", "ord_description", "Root server EX-2",
                "ord_status", "ready", "pg_id", "2", "pg_name", "Dedicated servers")));
        ProductGroupSelectActivity groups = groups();
        list(groups, R.id.fmtProductGroupSelect).performItemClick(null, 1, 1);
        ContractSelectActivity contracts = follow(groups, ContractSelectActivity.class);
        ListView rows = list(contracts, R.id.fmtContractSelect);
        // Waits until the list reaches position 1, so both rows can be read.
        idleUntilListed(rows, 1);
        // No row order is assumed: quarantined is the position whose texts start with 100201.
        int quarantined = text(rows.getAdapter().getView(0, null, rows)).startsWith("100201") ? 0 : 1;
        View row = rows.getAdapter().getView(quarantined, null, rows);
        assertNotNull(row.getBackground());
        // the same row view, recycled for the other contract
        assertNull(rows.getAdapter().getView(1 - quarantined, row, rows).getBackground());
    }

    @Test
    public void contractSettingsShowTheRowsOfTheContractTypeAndResetTheVServer() throws Exception {
        ContractSettingsActivity srv = settings("Dedicated servers");
        assertEquals(List.of("server_data", "server_reset", "ipv4_addresses", "server_rescue", "server_reinstall",
                "server_traffic_graph", "server_lms"), rows(srv));
        // screens lines up with rows(srv) by position. server_reset opens a dialog instead of a
        // screen, so its slot is null and it is skipped.
        Class<?>[] screens = {ServerDataActivity.class, null, SettingsIPv4Addresses.class, ServerSettingsRescue.class,
                ServerSettingsReinstallActivity.class, ServerTrafficGraphActivity.class, ServerSettingsLMSActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) tap(srv, rows(srv).get(i), screens[i]);
        }
        assertEquals(List.of("domain_redirect", "domain_dns"), rows(settings("Domains")));
        tap(settings("Backup space"), "ftpbackup_management", SettingsFTPBackupManagement.class);

        ContractSettingsActivity vsrv = settings("Virtual servers");
        assertEquals(List.of("vserver_data", "vserver_reset"), rows(vsrv));
        tap(vsrv, "vserver_data", VServerDataActivity.class);
        // Another client has just reset it: the server refuses with fault 1012.
        contract("100301").put("vsrv_reboot_in_process", "1");
        // With the reboot flag set, the refusal comes back as the reboot-in-process toast.
        resetVServer(vsrv);
        assertEquals(app.getString(R.string.vserver_settings_reset_not_possible_reboot_in_process), ShadowToast.getTextOfLatestToast());
        // Removing the flag lets the second reset go through, and the server then sets the flag
        // itself.
        contract("100301").remove("vsrv_reboot_in_process");
        resetVServer(vsrv);
        assertEquals(app.getString(R.string.vserver_settings_reset_confirm_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", contract("100301").get("vsrv_reboot_in_process"));
    }

    private void resetVServer(ContractSettingsActivity settings) throws InterruptedException {
        // Clears earlier toasts so that the wait below ends on this reset's toast rather than an
        // old one.
        ShadowToast.reset();
        settings.findViewById(R.id.contract_settings_container).findViewWithTag("vserver_reset").performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void serverDataShowsItsTablesAndAResetStartsWithItsReason() throws Exception {
        ContractSettingsActivity srv = settings("Dedicated servers");
        // With the licence flag and price set, the server data shows the OS licence price, checked
        // below as "29,00 per CPU".
        contract("100201").put("srv_os_license_needed", "1");
        contract("100201").put("srv_os_license_cpu_price", "29,00");
        // tap returns the intent of the screen that was started, and launch builds that screen
        // from it.
        ServerDataActivity data = launch(ServerDataActivity.class, tap(srv, "server_data", ServerDataActivity.class));
        ViewGroup tables = data.findViewById(R.id.llServerDataMainContainer);
        // The three tables appear only once the data has loaded.
        idleUntil(() -> tables.getChildCount() == 3);
        String shown = text(tables);
        assertTrue(shown, shown.contains("203.0.113.77\n") && shown.contains("2001:db8::77/64\n")
                && shown.contains("29,00 per CPU\n") && shown.contains("65536 MB DDR4\n") && shown.contains("2 x 960 GB SSD\n") && shown.contains("https://panel.example.org/\n"));

        srv.findViewById(R.id.contract_settings_container).findViewWithTag("server_reset").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button stays disabled until a reason is chosen.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.findViewById(R.id.server_settings_reset_reason_radio_3).performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.server_settings_reset_reason_text)).setText(" kernel hangs ");
        confirm(dialog);
        // Waits until the app's selected order data reports the reboot, which happens only after
        // the contract is reloaded following the reset.
        idleUntil(() -> "1".equals(state.getOrderGroups().getSelectedOrderData().getStringValue("srv_reboot_in_process")));
        // The chosen radio's number and the trimmed text are joined with ":". Radio 3 with "
        // kernel hangs " reaches the server as "3:kernel hangs".
        assertEquals("3:kernel hangs", contract("100201").get("_reset_reason"));
        assertEquals(app.getString(R.string.server_settings_reset_confirm_success), ShadowToast.getTextOfLatestToast());
        // The reloaded contract reports the reboot, which blocks the next reset.
        srv.findViewById(R.id.contract_settings_container).findViewWithTag("server_reset").performClick();
        // This is checked without idling, so the refusal toast is shown from the click itself.
        assertEquals(app.getString(R.string.server_settings_reset_not_possible_reboot_in_process), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vServerDataShowsItsFourTables() throws Exception {
        Intent intent = tap(settings("Virtual servers"), "vserver_data", VServerDataActivity.class);
        ViewGroup tables = launch(VServerDataActivity.class, intent).findViewById(R.id.llVServerDataMainContainer);
        // The vServer data fills four tables once it has loaded.
        idleUntil(() -> tables.getChildCount() == 4);
        String shown = text(tables);
        assertTrue(shown, shown.contains("vm1.example.org\n") && shown.contains("Ubuntu 24.04\n") && shown.contains("8.3\n")
                && shown.contains("h42\n"));
    }

    @Test
    public void reinstallOffersImagesAndScriptsKeepsTheDraftAndSendsTheReinstall() throws Exception {
        Intent intent = tap(settings("Dedicated servers"), "server_reinstall", ServerSettingsReinstallActivity.class);
        // The settings row starts the reinstall screen with resetForm set to true.
        assertTrue(intent.getBooleanExtra("resetForm", false));
        ActivityController<ServerSettingsReinstallActivity> controller = Robolectric.buildActivity(ServerSettingsReinstallActivity.class, intent).setup();
        ServerSettingsReinstallActivity reinstall = controller.get();
        RadioGroup images = reinstall.findViewById(R.id.rgServerSettingsReinstallOsImages);
        Spinner lang = reinstall.findViewById(R.id.spServerSettingsReinstallLang);
        Spinner scripts = reinstall.findViewById(R.id.spServerSettingsReinstallScript);
        TextView currentOs = reinstall.findViewById(R.id.txtServerSettingsReinstallCurrentOs);
        idleUntil(() -> reinstall.findViewById(R.id.llServerSettingsReinstallContent).getVisibility() == View.VISIBLE);
        assertEquals("Current OS: Debian 12", currentOs.getText().toString());
        // With the default language there are five OS images, the third priced per CPU, and three
        // scripts.
        assertEquals(5, images.getChildCount());
        assertEquals("Windows Server 2022 (29,00 per CPU)", ((TextView) images.getChildAt(2)).getText().toString());
        assertEquals(3, scripts.getCount());

        lang.setSelection(4);
        // The listener is called directly with position 4, so the screen reloads the images and
        // scripts for that language.
        reinstall.onItemSelected(lang, null, 4, 4);
        // That language offers one image and two scripts.
        idleUntil(() -> images.getChildCount() == 1 && scripts.getCount() == 2);
        scripts.setSelection(1);
        // Pausing and resuming keeps the choices in AppState's draft. "fr" and script id "503"
        // survive and are put back into the spinners.
        controller.pause().resume();
        assertEquals("fr", state.getDraft().lang);
        assertEquals("503", state.getDraft().ospsId);
        idleUntil(() -> reinstall.findViewById(R.id.llServerSettingsReinstallContent).getVisibility() == View.VISIBLE);
        assertEquals(4, lang.getSelectedItemPosition());
        assertEquals(1, scripts.getSelectedItemPosition());

        reinstall.findViewById(R.id.btnServerSettingsReinstallStart).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // After the reinstall the screen reloads and shows the new OS as the current one.
        idleUntil(() -> currentOs.getText().toString().equals("Current OS: Ubuntu 24.04"));
        Map<String, Object> server = contract("100201");
        assertEquals("in_process", server.get("srv_status"));
        assertEquals("fr", server.get("srv_os_selected_lang"));
        assertEquals("503", server.get("srv_osps_selected_id"));
        assertEquals("1", server.get("_reset_bootdevice"));
    }

    @Test
    public void rescueSystemSwitchesOnInTheChosenModeAndOffAgain() throws Exception {
        Intent intent = tap(settings("Dedicated servers"), "server_rescue", ServerSettingsRescue.class);
        ServerSettingsRescue rescue = launch(ServerSettingsRescue.class, intent);
        TextView status = rescue.findViewById(R.id.txtServerSettingsRescueStatus);
        TextView button = rescue.findViewById(R.id.btnServerSettingsRescueActivate);
        idleUntil(() -> status.length() > 0);
        assertEquals(app.getString(R.string.server_settings_rescue_status_inactive), status.getText().toString());
        FailoverRadioList modes = rescue.findViewById(R.id.form_srvord_rescuemodus_radio);
        assertEquals(3, modes.getChildCount());
        // Mode "1" is checked at first, and clicking the third child picks mode "3".
        assertEquals("1", modes.getCheckedTag());
        modes.getChildAt(2).performClick();

        button.performClick();
        idleUntil(() -> status.getText().toString().equals(app.getString(R.string.server_settings_rescue_status_active)));
        // Mode "3" is stored on the server with the rescue OS name "FreeBSD".
        assertEquals("FreeBSD", contract("100201").get("srv_rescue_os_name"));
        assertEquals(app.getString(R.string.server_settings_rescue_deactivate), button.getText().toString());
        // While rescue is on, the list keeps mode "3" checked and the first mode is disabled.
        FailoverRadioList locked = rescue.findViewById(R.id.form_srvord_rescuemodus_radio);
        assertEquals("3", locked.getCheckedTag());
        assertFalse(locked.getChildAt(0).isEnabled());

        // The same button now switches rescue off. The server's srv_status goes back to "ready"
        // and the first mode is enabled again.
        button.performClick();
        idleUntil(() -> status.getText().toString().equals(app.getString(R.string.server_settings_rescue_status_inactive)));
        assertEquals("ready", contract("100201").get("srv_status"));
        assertTrue(((FailoverRadioList) rescue.findViewById(R.id.form_srvord_rescuemodus_radio)).getChildAt(0).isEnabled());
    }

    @Test
    public void rescueWithoutAnInRescueValueCountsAsOffAndSwitchesOn() throws Exception {
        // The server answers with the usual rescue form minus srvord_in_rescue. The screen must
        // then show rescue as inactive and still switch it on.
        server.json("show_server_rescuesystem", StandIn.CUSTOMER, call -> {
            Map<String, Object> form = ContractFunctions.rescueForm(contract("100201"));
            form.remove("srvord_in_rescue");
            return form;
        });
        Intent intent = tap(settings("Dedicated servers"), "server_rescue", ServerSettingsRescue.class);
        ServerSettingsRescue rescue = launch(ServerSettingsRescue.class, intent);
        TextView status = rescue.findViewById(R.id.txtServerSettingsRescueStatus);
        idleUntil(() -> status.length() > 0);
        assertEquals(app.getString(R.string.server_settings_rescue_status_inactive), status.getText().toString());
        rescue.findViewById(R.id.btnServerSettingsRescueActivate).performClick();
        idleUntil(() -> status.getText().toString().equals(app.getString(R.string.server_settings_rescue_status_active)));
        assertEquals("in_rescue", contract("100201").get("srv_status"));
    }

    @Test
    public void monitoringChecksStatusPingAndSshAndPingsAgainUntilPaused() throws Exception {
        Intent intent = tap(settings("Dedicated servers"), "server_lms", ServerSettingsLMSActivity.class);
        ActivityController<ServerSettingsLMSActivity> controller = Robolectric.buildActivity(ServerSettingsLMSActivity.class, intent).setup();
        ServerSettingsLMSActivity lms = controller.get();
        // Waits until no check in statusTable is PENDING. All seven must then read TRUE.
        idleUntil(() -> lms.statusTable.values().stream().noneMatch(r -> r.getState() == CheckState.PENDING));
        assertEquals(7, lms.statusTable.size());
        assertTrue(lms.statusTable.values().stream().allMatch(r -> r.getState() == CheckState.TRUE));
        // The server counts pings in _pings. There are two after the first round, and the count
        // keeps growing while the screen is running.
        assertEquals(2, contract("100201").get("_pings"));
        idleUntil(() -> (Integer) contract("100201").get("_pings") >= 4);
        // Pausing stops the repeated pings and clears AppState's timer.
        controller.pause();
        assertNull(state.getTimer());
    }

    @Test
    public void trafficGraphShowsTheImagesOfTheChosenMode() throws Exception {
        Intent intent = tap(settings("Dedicated servers"), "server_traffic_graph", ServerTrafficGraphActivity.class);
        ActivityController<ServerTrafficGraphActivity> controller = Robolectric.buildActivity(ServerTrafficGraphActivity.class, intent).setup();
        ServerTrafficGraphActivity graph = controller.get();
        ImageView day = graph.findViewById(R.id.ivServerTrafficGraphImageDay);
        ImageView year = graph.findViewById(R.id.ivServerTrafficGraphImageYear);
        idleUntil(() -> day.getDrawable() != null);
        // The starting mode shows the day image, 240 px wide, and hides the year image.
        assertEquals(240, ((BitmapDrawable) day.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, year.getVisibility());

        Spinner mode = graph.findViewById(R.id.spServerTrafficGraphMode);
        mode.setSelection(0);
        // Choosing mode 0 also loads the year image, 120 px wide.
        graph.onItemSelected(mode, null, 0, 0);
        idleUntil(() -> year.getDrawable() != null);
        assertEquals(120, ((BitmapDrawable) year.getDrawable()).getBitmap().getWidth());
        // The pause leaves -1 in AppState's graph mode.
        controller.pause();
        assertEquals(-1, state.getGraphMode().value);
    }

    @Test
    public void apiConsoleRunsTheChosenCallAndLogsParametersAndResult() throws Exception {
        ContractSettingsActivity srv = settings("Dedicated servers");
        srv.onOptionsItemSelected(new RoboMenuItem(R.id.menu_api));
        ApiActivity console = follow(srv, ApiActivity.class);
        // Empties the log so that the wait below ends on this call's output.
        console.clear(null);
        Spinner functions = console.findViewById(R.id.sp_devtest_api_functions_select);
        choose(functions, "app_external.server_get_details");
        console.send(null);
        TextView log = console.findViewById(R.id.txt_devtest_api_functions_log);
        idleUntil(() -> log.length() > 0);
        String shown = log.getText().toString();
        // The call is logged with srv_id=348 as its parameters, and the server's "Unknown srv_id"
        // fault text is logged as well.
        assertTrue(shown, shown.contains("[Parameters]\n{srv_id=348}") && shown.contains("Unknown srv_id"));
        choose(functions, "app_external.server_get_server_list");
        console.send(null);
        // Each call's entry starts with three newlines and a header line with the function name.
        // The newest entry goes at the top of the log.
        idleUntil(() -> log.getText().toString().startsWith("\n\n\n----- app_external.server_get_server_list"));
        assertTrue(log.getText().toString().contains("srv_main_ip=203.0.113.77"));
    }

    @Test
    public void graphFaultsAndALostConnectionShowMessagesAndOtherGroupsAreRefused() throws Exception {
        ContractSettingsActivity srv = settings("Dedicated servers");
        // With _port_data set to "0", the screen shows the no-port-data message in place and stays
        // open.
        contract("100201").put("_port_data", "0");
        ServerTrafficGraphActivity graph = launch(ServerTrafficGraphActivity.class, tap(srv, "server_traffic_graph", ServerTrafficGraphActivity.class));
        TextView message = graph.findViewById(R.id.txtServerTrafficGraphErrorMsg);
        idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.server_traffic_graph_no_portdata), message.getText().toString());
        assertFalse(graph.isFinishing());

        AppUtils.ServerConfig.setServerUrl("http://127.0.0.1:1");
        ServerTrafficGraphActivity offline = launch(ServerTrafficGraphActivity.class, tap(srv, "server_traffic_graph", ServerTrafficGraphActivity.class));
        idleUntil(offline::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.server_traffic_graph_error_load)));
        // Points the app back at the server for the rest of the test.
        AppUtils.ServerConfig.setServerUrl(server.url());

        ProductGroupSelectActivity groups = groups();
        // Row 4's group is refused: tapping its contract shows the not_implemented toast and
        // starts no screen.
        list(groups, R.id.fmtProductGroupSelect).performItemClick(null, 4, 4);
        ContractSelectActivity contracts = follow(groups, ContractSelectActivity.class);
        ListView rows = list(contracts, R.id.fmtContractSelect);
        idleUntilListed(rows, 0);
        rows.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.not_implemented), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contracts).getNextStartedActivity());
    }
}
