/*
 * Exercises the DNS and redirect screens of one domain contract end to end under Robolectric:
 * every test reshapes the server's `domain` object, opens a list screen with `open`, and compares
 * what `rows()` reads off the list with an expected string. The helpers share the `list`
 * controller that `open` sets, so `open` must run before any of them. Changes made to `domain`
 * after opening only show once the screen reloads through `list.pause().resume()` followed by
 * `loaded()`, which is what `back` does after an edit screen closes.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AccountFunctions.TEST_EMAIL;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.checkout.AppState;
import app.checkout.MapAdapter;
import standin.DomainFunctions;
import standin.StandIn;

/**
 * The DNS records and the redirects of a domain contract (list, create, change, delete, restore)
 * through the real activities, from the contracts row on, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1200dp")
public class DomainJobsTest {
    /**
     * Expected `rows()` text for a domain holding the five default records: each row's visible
     * texts are joined by blanks and the rows by "|", and an MX row carries its priority in
     * parentheses before the TTL; the tests compare against this both after a restore and on a
     * freshly started server.
     */
    static final String DEFAULTS = "example.de NS ns1.standin.test 86400|example.de NS ns2.standin.test 86400|"
            + "example.de A 192.0.2.80 86400|www.example.de A 192.0.2.80 86400|example.de MX mail.example.de (Priority: 10) 86400";
    private StandIn server;
    /**
     * Singleton also filled by `groups()`, so `open` can look up the order groups only after that
     * call has loaded them.
     */
    private final AppState state = AppState.instance;
    /**
     * Controller of the list screen built in `open`; `dns()`, `visible`, `fragment`, `tapRow`,
     * `loaded` and `back` all read `list.get()`, so none of them works before `open` has run.
     */
    private ActivityController<? extends BaseActivity> list;
    /**
     * Server-side data of contract "55672" of the `TEST_EMAIL` customer; tests edit its records,
     * maxima, redirects and flags directly and check it again after saves.
     */
    private DomainFunctions.Domain domain;

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        // Resets server data before each test, so every test sees the same default records of
        // `domain` unless it changes them.
        StandInSupport.fresh(true);
        // Clears the toasts of earlier tests, so "latest toast" and toast counts only cover this
        // test.
        ShadowToast.reset();
        // Looked up after `fresh`, so the object the test edits is the one the server answers
        // from.
        domain = DomainFunctions.domain(server.customerByEmail(TEST_EMAIL), "55672");
    }

    @After
    public void stop() {
        // Stops the server of this test so the next `start` can start its own.
        server.stop();
    }

    /** From the start: the contracts row with login, the domain contract, its settings row with this tag. */
    private BaseActivity open(String tag, Class<? extends BaseActivity> screen) throws InterruptedException {
        ProductGroupSelectActivity groups = groups();
        // Position of group "1" in the order group list, used both as position and id for the row
        // click below.
        int domains = state.getOrderGroups().indexOf(state.getOrderGroups().findGroup("1"));
        list(groups, R.id.fmtProductGroupSelect).performItemClick(null, domains, domains);
        // Builds the settings screen from the intent `tap` returns, rather than following the
        // started activity, so the test owns a controller whose pause and resume can force
        // reloads; `setup()` takes it through create, start and resume.
        list = Robolectric.buildActivity(screen, tap(firstContract(groups), tag, screen)).setup();
        return loaded();
    }

    private boolean dns() {
        // Tells which list screen `open` built, which picks the view ids `loaded` and `fragment`
        // use.
        return list.get() instanceof DomainSettingsDnsActivity;
    }

    private boolean visible(int id) {
        return list.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The list screen once it shows what it loaded (for redirects: the list and the quota). */
    private BaseActivity loaded() throws InterruptedException {
        // The DNS list is done when its progress bar is gone; the redirect list also loads a
        // quota, so it additionally waits until either the new button or the maximum text is
        // visible.
        int progress = dns() ? R.id.pgbDomainSettingsDnsLoadingRecords : R.id.pgbDomainSettingsRedirectLoadingRecords;
        idleUntil(() -> !visible(progress) && (dns() || visible(R.id.btnDomainSettingsRedirectNewSubdomain)
                || visible(R.id.txt_domain_settings_redirect_max_reached)));
        // Runs main-looper work still queued after the wait, so the adapter holds the loaded rows
        // before `rows()` reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return list.get();
    }

    /** Back on the list after the edit screen closed: it loads again. */
    private void back(Activity closing) throws InterruptedException {
        // Waits until the edit screen has finished, since reloading earlier would fetch the list
        // before the save is done.
        idleUntil(closing::isFinishing);
        // Resuming the list screen makes it load again, which is how changes made by the edit
        // screen or by the test on `domain` reach the rows.
        list.pause().resume();
        loaded();
    }

    private ListFragment fragment() {
        return (ListFragment) list.get().getSupportFragmentManager()
                .findFragmentById(dns() ? R.id.fmtDomainSettingsDns : R.id.fmtDomainSettingsRedirect);
    }

    /** The list's rows: each its visible texts joined by blanks, the rows by "|". */
    private String rows() {
        // Each row view is built anew with `getView(i, null, ...)`, so rows never reuse a view
        // that still holds another item's texts.
        ListAdapter adapter = fragment().getListAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Trims the blank `text` leaves after the last text; for the default MX record this
            // yields "example.de MX mail.example.de (Priority: 10) 86400", and an empty adapter
            // yields "".
            rows.append(i > 0 ? "|" : "").append(text(adapter.getView(i, null, fragment().getListView())).trim());
        }
        return rows.toString();
    }

    private static String text(View view) {
        // Hidden views and their children add nothing, so fields a row hides for its record type
        // never show up in the compared string.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any `TextView`, buttons and edit fields included, adds its text plus one blank; its
        // children are not visited.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        // Group children are read in child order, which fixes the word order of the row string; a
        // view that is neither a `TextView` nor a group adds "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private <A extends Activity> A tapRow(int row, Class<A> cls) {
        fragment().getListView().performItemClick(null, row, row);
        // Returns the activity of type `cls` that the list screen started through `follow`.
        return follow(list.get(), cls);
    }

    private static EditText field(Activity form, int id, String text) {
        EditText field = form.findViewById(id);
        // A null text leaves the field as it is, which lets a save keep the shown priority.
        if (text != null) field.setText(text);
        // Clears errors from an earlier save, so a later wait for `getError() != null` only fires
        // on the new result.
        field.setError(null);
        return field;
    }

    /**
     * Fills all four DNS fields in one call; any argument passed as null leaves that field
     * unchanged.
     */
    private static void fillDns(Activity form, String subdomain, String value, String ttl, String prio) {
        field(form, R.id.edt_domain_settings_dns_subdomain, subdomain);
        field(form, R.id.edt_domain_settings_dns_value, value);
        field(form, R.id.edt_domain_settings_dns_ttl, ttl);
        field(form, R.id.edt_domain_settings_dns_prio, prio);
    }

    private static Map<String, Object> redirect(String name, String location) {
        // Record in the form the server stores, with the type in lower case and status "302"; a
        // `LinkedHashMap` keeps its keys in insertion order.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("redirect_record_type", "headerredirect");
        record.put("redirect_record_name", name);
        record.put("redirect_record_location", location);
        record.put("redirect_record_status_code", "302");
        return record;
    }

    @Test
    public void dnsRecordsAreListedAndTheDefaultsRestoredAfterConfirming() throws Exception {
        domain.records.clear();
        // With only this record on the server, the list must show exactly one row, which proves
        // rows come from the server and not from defaults.
        domain.record("ftp", "CNAME", "files.example.org", "", "1");
        open("domain_dns", DomainSettingsDnsActivity.class);
        assertEquals("ftp.example.de CNAME files.example.org 86400", rows());
        assertTrue(visible(R.id.btnDomainSettingsDnsNewEntry));
        // The restore footer sits inside the list view and is found by its tag.
        View footer = fragment().getListView().findViewWithTag("domain_settings_dns_restore_footer");
        assertEquals("example.de", ((Spinner) footer.findViewWithTag("dom_id")).getSelectedItem().toString());
        footer.findViewById(R.id.btnDomainSettingsDnsRestore).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text names the selected domain before the blank line, here example.de
        // from the footer spinner.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Domain: example.de\n\n"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "DNS records restored.".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast the list has reloaded and shows the default records again.
        assertEquals(DEFAULTS, rows());
    }

    @Test
    public void usedUpTypesShowTheMaximumFixedRecordsAreReadOnlyOwnNameserversHideTheList() throws Exception {
        // Setting every type's maximum to 0 makes every type used up, so the list shows the
        // maximum text instead of the new button.
        domain.max.replaceAll((type, max) -> 0);
        BaseActivity screen = open("domain_dns", DomainSettingsDnsActivity.class);
        assertEquals(DEFAULTS, rows());
        assertTrue(visible(R.id.txt_domain_settings_dns_max_reached));
        assertFalse(visible(R.id.btnDomainSettingsDnsNewEntry));
        // A name server record (can_edit "0") opens read-only.
        DomainSettingsDnsEditActivity fixed = tapRow(0, DomainSettingsDnsEditActivity.class);
        assertFalse(fixed.findViewById(R.id.btnDomainSettingsDnsSave).isShown());
        assertFalse(fixed.findViewById(R.id.edt_domain_settings_dns_value).isEnabled());

        // Same screen and the same text view: with own name servers it shows a different message
        // and hides both the list header and the fragment.
        domain.ownNameservers = true;
        list.pause().resume();
        loaded();
        assertEquals(screen.getString(R.string.domain_settings_dns_not_possible_own_nameservers),
                ((TextView) screen.findViewById(R.id.txt_domain_settings_dns_max_reached)).getText().toString());
        assertFalse(visible(R.id.llDomainSettingsDnsListHeader));
        assertTrue(fragment().isHidden());
    }

    @Test
    public void dnsRecordIsCreatedChangedAndDeleted() throws Exception {
        // Creating an MX record starts from the list's new button; the edit screen is picked up
        // with `follow`.
        open("domain_dns", DomainSettingsDnsActivity.class).findViewById(R.id.btnDomainSettingsDnsNewEntry).performClick();
        DomainSettingsDnsEditActivity edit = follow(list.get(), DomainSettingsDnsEditActivity.class);
        Spinner type = edit.findViewById(R.id.layout_domain_settings_edit).findViewWithTag("type");
        // Picks MX by its key in the `MapAdapter`, not by a fixed spinner position.
        type.setSelection(((MapAdapter) type.getAdapter()).getPosition("MX"));
        // An empty subdomain makes the record apply to example.de itself, as the row below shows.
        fillDns(edit, "", "mx2.example.org", "3600", "20");
        edit.findViewById(R.id.btnDomainSettingsDnsSave).performClick();
        back(edit);
        assertEquals("DNS record created.", ShadowToast.getTextOfLatestToast());
        // The new record is appended after the defaults with its own TTL 3600 and priority 20.
        assertEquals(DEFAULTS + "|example.de MX mx2.example.org (Priority: 20) 3600", rows());

        edit = tapRow(3, DomainSettingsDnsEditActivity.class);
        assertEquals("www", ((EditText) edit.findViewById(R.id.edt_domain_settings_dns_subdomain)).getText().toString());
        assertFalse(edit.findViewById(R.id.domain_settings_dns_prio_container).isShown());
        // 300 is not a valid IPv4 octet, and TTL 5 is also rejected; both fields get the error
        // while the subdomain stays clear and the form stays open.
        fillDns(edit, "shop", "192.0.2.300", "5", null);
        edit.findViewById(R.id.btnDomainSettingsDnsSave).performClick();
        EditText value = edit.findViewById(R.id.edt_domain_settings_dns_value);
        idleUntil(() -> value.getError() != null);
        assertEquals("Please check the marked fields", value.getError().toString());
        assertEquals("Please check the marked fields", ((EditText) edit.findViewById(R.id.edt_domain_settings_dns_ttl)).getError().toString());
        assertNull(((EditText) edit.findViewById(R.id.edt_domain_settings_dns_subdomain)).getError());
        assertFalse(edit.isFinishing());
        fillDns(edit, "shop", "192.0.2.99", "600", null);
        edit.findViewById(R.id.btnDomainSettingsDnsSave).performClick();
        back(edit);
        assertEquals("DNS record saved.", ShadowToast.getTextOfLatestToast());
        // Surrounding "|" show the changed record is neither first nor last, so it kept its place
        // as row 3, which the delete below taps again.
        assertTrue(rows().contains("|shop.example.de A 192.0.2.99 600|"));

        edit = tapRow(3, DomainSettingsDnsEditActivity.class);
        edit.findViewById(R.id.btnDomainSettingsDnsDelete).performClick();
        back(edit);
        assertEquals("DNS record deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(rows().contains("shop.example.de"));
        // Five defaults plus the created MX make six records, and deleting the former www record
        // leaves 5.
        assertEquals(5, domain.records.size());
    }

    @Test
    public void redirectsAreListedWithTheNewButtonOrTheMaximum() throws Exception {
        BaseActivity screen = open("domain_redirect", DomainSettingsRedirectActivity.class);
        // With no redirects the list is empty and the empty message shows with the new button.
        assertEquals("", rows());
        assertEquals("No redirects set up yet.", ((TextView) screen.findViewById(R.id.txtDomainSettingsRedirectEmptyMsg)).getText().toString());
        assertTrue(visible(R.id.btnDomainSettingsRedirectNewSubdomain));

        domain.redirects.put("55672901", redirect("www.example.de", "https://www.example.org/"));
        // One redirect with a maximum of 1 uses up the quota, so the maximum text replaces the new
        // button.
        domain.redirectMax = 1;
        list.pause().resume();
        loaded();
        // The lower-case type "headerredirect" appears capitalized in the row.
        assertEquals("www.example.de https://www.example.org/ (Headerredirect)", rows());
        assertFalse(visible(R.id.txtDomainSettingsRedirectEmptyMsg));
        assertTrue(visible(R.id.txt_domain_settings_redirect_max_reached));
        assertFalse(visible(R.id.btnDomainSettingsRedirectNewSubdomain));
    }

    @Test
    public void redirectIsCreatedChangedAndDeleted() throws Exception {
        open("domain_redirect", DomainSettingsRedirectActivity.class).findViewById(R.id.btnDomainSettingsRedirectNewSubdomain).performClick();
        DomainSettingsRedirectEditActivity edit = follow(list.get(), DomainSettingsRedirectEditActivity.class);
        assertEquals(".example.de", ((TextView) edit.findViewById(R.id.txt_domain_settings_redirect_domain)).getText().toString());
        field(edit, R.id.edt_domain_settings_redirect_subdomain, "shop");
        field(edit, R.id.edt_domain_settings_redirect_forwarding_address, "https://shop.example.org ");
        ((Spinner) edit.findViewById(R.id.sp_domain_settings_redirect_status_code)).setSelection(0);
        // Saves by clicking the view labelled "Save" anywhere in the window.
        click(edit.getWindow().getDecorView(), "Save");
        back(edit);
        assertEquals("Redirect created.", ShadowToast.getTextOfLatestToast());
        assertEquals("shop.example.de https://shop.example.org/ (Headerredirect)", rows());

        // The server names the type in lower case; the edit form still shows the status code.
        edit = tapRow(0, DomainSettingsRedirectEditActivity.class);
        Spinner status = edit.findViewById(R.id.sp_domain_settings_redirect_status_code);
        assertTrue(status.isShown());
        // Status position 0 chosen at creation shows up as "301", so position 1 chosen below is
        // expected to be stored as "302".
        assertEquals("301", status.getSelectedItem().toString());
        status.setSelection(1);
        field(edit, R.id.edt_domain_settings_redirect_forwarding_address, "https://shop.example.net/");
        click(edit.getWindow().getDecorView(), "Save");
        back(edit);
        assertEquals("Redirect saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("shop.example.de https://shop.example.net/ (Headerredirect)", rows());
        // The server copy confirms the chosen status was saved, not just shown.
        assertEquals("302", domain.redirects.values().iterator().next().get("redirect_record_status_code"));

        edit = tapRow(0, DomainSettingsRedirectEditActivity.class);
        edit.findViewById(R.id.btnDomainSettingsRedirectDeleteSubdomain).performClick();
        back(edit);
        assertEquals("Redirect deleted.", ShadowToast.getTextOfLatestToast());
        // Deleting the only redirect empties the list and shows the empty message again.
        assertEquals("", rows());
        assertTrue(visible(R.id.txtDomainSettingsRedirectEmptyMsg));
    }

    @Test
    public void redirectFaultsAreShownOnTheirFieldsOrAsMessages() throws Exception {
        // An existing www redirect lets the first case hit the duplicate check.
        domain.redirects.put("55672901", redirect("www.example.de", "https://www.example.org/"));
        open("domain_redirect", DomainSettingsRedirectActivity.class).findViewById(R.id.btnDomainSettingsRedirectNewSubdomain).performClick();
        DomainSettingsRedirectEditActivity edit = follow(list.get(), DomainSettingsRedirectEditActivity.class);
        // Each case gives the subdomain, the address, either the id name of the field expected to
        // carry the error or "frame"/"max" for a toast, and the expected text.
        String[][] cases = {
                {"www", "https://www.example.net", "edt_domain_settings_redirect_subdomain", "A redirect for this subdomain already exists."},
                {"*", "https://www.example.net", "edt_domain_settings_redirect_subdomain", "Wildcard subdomains are not allowed."},
                {"shop", "https://exa mple.net", "edt_domain_settings_redirect_forwarding_address", "Please enter a valid URL (e.g. http://www.example.com)."},
                {"shop", "https://www.example.net", "frame", "Frameredirect is not available at the moment."},
                {"shop", "https://www.example.net", "max", "The maximum number of redirects has been reached."}};
        for (String[] c : cases) {
            EditText subdomain = field(edit, R.id.edt_domain_settings_redirect_subdomain, c[0]);
            EditText location = field(edit, R.id.edt_domain_settings_redirect_forwarding_address, c[1]);
            if (c[2].equals("frame")) {
                // Frame redirects turned off, then the redirect type at position 1 is selected;
                // that form also shows the robots field.
                domain.frame = false;
                ((Spinner) edit.findViewById(R.id.sp_domain_settings_redirect_type_of_redirect)).setSelection(1);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(edit.findViewById(R.id.edt_domain_settings_redirect_robots).isShown());
            }
            if (c[2].equals("max")) {
                // Turns frame redirects back on and sets the maximum to the one existing redirect,
                // so this save fails on the quota while type position 1 stays selected.
                domain.frame = true;
                domain.redirectMax = 1;
            }
            // Toast count before saving, so the wait below can tell a new toast from an old one.
            int toasts = ShadowToast.shownToastCount();
            click(edit.getWindow().getDecorView(), "Save");
            idleUntil(() -> subdomain.getError() != null || location.getError() != null || ShadowToast.shownToastCount() > toasts);
            // Field cases are resolved from their id name at run time; the other cases are checked
            // against the latest toast.
            View wrong = c[2].startsWith("edt") ? edit.findViewById(edit.getResources().getIdentifier(c[2], "id", edit.getPackageName())) : null;
            assertEquals(c[3], wrong == null ? ShadowToast.getTextOfLatestToast() : ((EditText) wrong).getError().toString());
        }
        assertFalse(edit.isFinishing());
        // None of the failed saves closed the form or added a redirect, so only the prepared one
        // remains.
        assertEquals(1, domain.redirects.size());
    }
}
