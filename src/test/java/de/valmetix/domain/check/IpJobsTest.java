/*
 * Tests the IPv4 address screens of a server contract through real activities against StandIn
 * data, using the w900dp qualifier. open() goes through StandInSupport helpers from the product
 * groups to the first contract's ipv4_addresses entry and keeps the list controller in a field.
 * loaded() waits until the list content becomes visible. back() waits for a form to finish and
 * then pauses and resumes the list, so the same activity instance reloads. Forms are reached with
 * follow(), and results are checked both as rendered row text and as the contracts' IP records
 * read through IpFunctions. Some tests change server records directly before a reload.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.click;
import static de.valmetix.domain.check.StandInSupport.firstContract;
import static de.valmetix.domain.check.StandInSupport.follow;
import static de.valmetix.domain.check.StandInSupport.groups;
import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static de.valmetix.domain.check.StandInSupport.list;
import static de.valmetix.domain.check.StandInSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AccountFunctions.TEST_EMAIL;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.checkout.AppState;
import standin.ContractFunctions;
import standin.IpFunctions;
import standin.StandIn;

/**
 * The IPv4 addresses of a server contract (list, create, edit, release) through the real
 * activities, from the contracts row on, against the stand-in server. The screen is wide enough
 * for all list columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp")
public class IpJobsTest {
    /**
     * Started before and stopped after each test, so changes the tests make to server records do
     * not carry over.
     */
    private StandIn server;
    private final AppState state = AppState.instance;
    /**
     * Set by open(); loaded(), back(), tapRow() and create() all use it, so open() must come
     * first.
     */
    private ActivityController<SettingsIPv4Addresses> list;

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        StandInSupport.fresh(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** From the start: the contracts row with login, the server contract, its IPv4 row. */
    private SettingsIPv4Addresses open() throws InterruptedException {
        ProductGroupSelectActivity groups = groups();
        list(groups, R.id.fmtProductGroupSelect).performItemClick(null, 1, 1); // dedicated servers
        // tap() returns the intent the contract screen fired; the list activity is built from it
        // here.
        Intent next = tap(firstContract(groups), "ipv4_addresses", SettingsIPv4Addresses.class);
        list = Robolectric.buildActivity(SettingsIPv4Addresses.class, next).setup();
        return loaded();
    }

    /** The list screen once its addresses are shown. */
    private SettingsIPv4Addresses loaded() throws InterruptedException {
        View content = list.get().findViewById(R.id.svSettingsIPv4Addresses);
        // The content view stays hidden until the addresses have loaded, so its visibility marks
        // the end of the load; idling the main looper then runs work posted with it.
        idleUntil(() -> content.getVisibility() == View.VISIBLE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.get();
    }

    /** Back on the list after another screen closed: it loads again. */
    private SettingsIPv4Addresses back(Activity closing) throws InterruptedException {
        idleUntil(closing::isFinishing);
        // Pause and resume are enough to make the list load again. The activity is not recreated,
        // so ListView references taken earlier stay valid.
        list.pause().resume();
        return loaded();
    }

    private <A extends Activity> A tapRow(int fragmentId, int row, Class<A> cls) {
        // The click fires on the list inside the given fragment; follow() then turns the started
        // intent into the form activity.
        list(list.get(), fragmentId).performItemClick(null, row, row);
        return follow(list.get(), cls);
    }

    /** The visible texts of the list row (or of any view), one per line. */
    private static String text(View view) {
        // A hidden view yields "" together with everything inside it; each visible TextView adds
        // its text and a newline.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        // The instanceof check sits in the loop condition, so a plain view that is not a group
        // adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String row(ListView rows, int i) {
        return text(rows.getAdapter().getView(i, null, rows));
    }

    /** The control the screen added to a container (after its label). */
    private static View added(Activity activity, int container) {
        ViewGroup group = activity.findViewById(container);
        // An empty container gives index -1, for which getChildAt returns null.
        return group.getChildAt(group.getChildCount() - 1);
    }

    private Map<String, Object> contract(String ordNo) {
        // Returns the test customer's contract with that order number, or null if none matches.
        for (Map<String, Object> order : ContractFunctions.contracts(server.customerByEmail(TEST_EMAIL))) {
            if (ordNo.equals(order.get("ord_no"))) return order;
        }
        return null;
    }

    private SettingsIPv4AddressesIPCreate create(int network, boolean vmware) {
        SettingsIPv4AddressesIPCreate form = follow(list.get(), SettingsIPv4AddressesIPCreate.class);
        ((Spinner) added(form, R.id.ll_settings_ipv4_addresses_create_ipinet_id_container)).setSelection(network);
        if (vmware) ((CheckBox) added(form, R.id.ll_settings_ipv4_addresses_create_vmware_compatible_mac_container)).setChecked(true);
        // The submit button is found by its label text anywhere in the window. The request is not
        // awaited here; back() later waits for the form to finish.
        click(form.getWindow().getDecorView(), form.getString(R.string.settings_ipv4_addresses_create));
        return form;
    }

    @Test
    public void listShowsMainAndFailoverAddressesAndHidesAnEmptyList() throws Exception {
        SettingsIPv4Addresses ip4 = open();
        ListView own = list(ip4, R.id.fmtSettingsIPv4AddressesIPSelect);
        ListView failover = list(ip4, R.id.fmtSettingsIPv4AddressesIPFailover);
        assertEquals(1, own.getCount());
        // The own address row has six visible lines; the failover row below has five, its second
        // line being 100301, the contract the address is routed to.
        assertEquals("203.0.113.77\n255.255.255.192\n203.0.113.127\n00:25:90:00:71:4d\n203.0.113.65\nstatic.77.example.net\n", row(own, 0));
        assertEquals(1, failover.getCount());
        assertEquals("198.51.100.22\n100301\n255.255.255.0\n02:00:5e:33:64:16\n198.51.100.1\n", row(failover, 0));
        assertEquals(View.VISIBLE, ip4.findViewById(R.id.tvListFailoverHeadline).getVisibility());
        assertEquals("Create additional IP", ((TextView) ip4.findViewById(R.id.btnSettingsIPv4AddressesCreate)).getText().toString());
        SettingsIPv4AddressesIPEdit edit = tapRow(R.id.fmtSettingsIPv4AddressesIPFailover, 0, SettingsIPv4AddressesIPEdit.class);
        assertEquals(ip4.getString(R.string.settings_ipv4_addresses_failover_info, "100301"),
                ((TextView) edit.findViewById(R.id.tv_settings_ipv4_addresses_failover_info)).getText().toString());
        // A failover address opened from the list is read-only: the form hides its buttons and
        // shows the routing info text instead.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_settings_ipv4_addresses_button_container).getVisibility());

        // The vServer takes its address back: the failover list and its headline go.
        IpFunctions.ips(contract("100301")).get(1).put("failover", "");
        edit.finish();
        ip4 = back(edit);
        // The empty failover list is hidden as a whole fragment, not just left with zero rows.
        assertTrue(ip4.getSupportFragmentManager().findFragmentById(R.id.fmtSettingsIPv4AddressesIPFailover).isHidden());
        assertEquals(View.GONE, ip4.findViewById(R.id.tvListFailoverHeadline).getVisibility());
    }

    @Test
    public void createAddsTheAddressToTheList() throws Exception {
        open().findViewById(R.id.btnSettingsIPv4AddressesCreate).performClick();
        SettingsIPv4AddressesIPCreate form = create(1, true);
        SettingsIPv4Addresses ip4 = back(form);
        assertEquals("The IP address 192.0.2.2 has been created.", ShadowToast.getTextOfLatestToast());
        ListView own = list(ip4, R.id.fmtSettingsIPv4AddressesIPSelect);
        assertEquals(2, own.getCount());
        // The new address is listed after the existing one, at index 1.
        assertEquals("192.0.2.2\n255.255.255.0\n192.0.2.255\n00:50:56:00:02:02\n192.0.2.1\n192-0-2-2.static.example.net\n", row(own, 1));
    }

    @Test
    public void editSetsReverseEntryAndFailoverThenReleases() throws Exception {
        open().findViewById(R.id.btnSettingsIPv4AddressesCreate).performClick();
        back(create(0, false));
        // Row 1 is the address that create(0, false) has just added.
        SettingsIPv4AddressesIPEdit edit = tapRow(R.id.fmtSettingsIPv4AddressesIPSelect, 1, SettingsIPv4AddressesIPEdit.class);
        ((EditText) edit.findViewById(R.id.edt_settings_ipv4_addresses_reverse_entry)).setText("www.example.org");
        ViewGroup failover = (ViewGroup) added(edit, R.id.ll_settings_ipv4_addresses_failover_assignments_container);
        // The assignments container holds a group with one checkbox per contract the address can
        // be routed to; the first is 100301.
        assertEquals("vServer M (100301)", ((CheckBox) failover.getChildAt(0)).getText().toString());
        ((CheckBox) failover.getChildAt(0)).setChecked(true);
        edit.findViewById(R.id.btn_settings_ipv4_addresses_edit_save).performClick();
        SettingsIPv4Addresses ip4 = back(edit);
        assertEquals(edit.getString(R.string.settings_ipv4_addresses_edit_success), ShadowToast.getTextOfLatestToast());
        ListView own = list(ip4, R.id.fmtSettingsIPv4AddressesIPSelect);
        assertEquals("203.0.113.66\n255.255.255.192\n203.0.113.127\n02:00:5e:00:71:42\n203.0.113.65\nwww.example.org\n100301\n", row(own, 1));

        edit = tapRow(R.id.fmtSettingsIPv4AddressesIPSelect, 1, SettingsIPv4AddressesIPEdit.class);
        // The reopened form reflects the stored assignment.
        assertTrue(((CheckBox) ((ViewGroup) added(edit, R.id.ll_settings_ipv4_addresses_failover_assignments_container)).getChildAt(0)).isChecked());
        edit.findViewById(R.id.btn_settings_ipv4_addresses_edit_delete).performClick();
        ip4 = back(edit);
        assertEquals("The IP address 203.0.113.66 has been released.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(ip4, R.id.fmtSettingsIPv4AddressesIPSelect).getCount());
        // After the release the contract is back to a single IP record.
        assertEquals(1, IpFunctions.ips(contract("100201")).size());
    }

    @Test
    public void reverseEntryErrors1006And1007StayOnTheFieldOfTheMainIp() throws Exception {
        open();
        SettingsIPv4AddressesIPEdit edit = tapRow(R.id.fmtSettingsIPv4AddressesIPSelect, 0, SettingsIPv4AddressesIPEdit.class);
        // Row 0 is the main IP: the form shows its info text and offers no delete button.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_settings_ipv4_addresses_edit_main_ip_info).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_settings_ipv4_addresses_edit_delete).getVisibility());
        EditText reverse = edit.findViewById(R.id.edt_settings_ipv4_addresses_reverse_entry);
        // Reverse entry errors must appear on the field without a toast, so the toast count taken
        // here must still be the same after both cases.
        int toasts = ShadowToast.shownToastCount();
        String[][] cases = {{"not a host!", "The rDNS entry is not a valid host name"},
                {"198-51-100-22.static.example.net", "The rDNS entry is already used by 198.51.100.22"}};
        for (String[] entry : cases) {
            reverse.setText(entry[0]);
            // The previous error is cleared first, so idleUntil waits for the answer to this save
            // and not the earlier one.
            reverse.setError(null);
            edit.findViewById(R.id.btn_settings_ipv4_addresses_edit_save).performClick();
            idleUntil(() -> reverse.getError() != null);
            assertEquals(entry[1], reverse.getError().toString());
            assertFalse(edit.isFinishing());
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Neither refused entry reached the server record.
        assertEquals("static.77.example.net", IpFunctions.ips(contract("100201")).get(0).get("reverse_entry"));
    }

    @Test
    public void formsStartedWithoutTheirDataCloseAtOnce() {
        // Without the extras that the list passes in, both forms finish during setup().
        assertTrue(Robolectric.buildActivity(SettingsIPv4AddressesIPCreate.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SettingsIPv4AddressesIPEdit.class).setup().get().isFinishing());
    }

    @Test
    public void withoutMainIpTheAdditionalAddressesKeepTheirRowsAndTheMainIpIsOffered() throws Exception {
        // Clears the main flag of the contract's first address before the list is loaded.
        IpFunctions.ips(contract("100201")).get(0).put("main", "0");
        SettingsIPv4Addresses ip4 = open();
        ListView own = list(ip4, R.id.fmtSettingsIPv4AddressesIPSelect);
        assertEquals(1, own.getCount());
        // The address keeps its row even though it is no longer flagged as main.
        assertTrue(row(own, 0).startsWith("203.0.113.77\n"));
        assertEquals("Create main IP", ((TextView) ip4.findViewById(R.id.btnSettingsIPv4AddressesCreate)).getText().toString());
        ip4.findViewById(R.id.btnSettingsIPv4AddressesCreate).performClick();
        back(create(0, false));
        // The same ListView object now shows two rows, because back() reloads the existing
        // activity instead of creating a new one.
        assertEquals(2, own.getCount());
        // The newly created address is listed before the existing one.
        assertTrue(row(own, 0).startsWith("203.0.113.66\n"));
        assertTrue(row(own, 1).startsWith("203.0.113.77\n"));
    }
}
