/*
 * Drives SupportRequestsActivity under Robolectric against a StandIn server that is started fresh
 * for each test. Before each test the shared AppState is reset, so visibility, dialog, section,
 * customer data, queues and tickets do not leak from one test into the next. Each test reaches the
 * screen through loginTo and uses idleUntil to wait for asynchronous loads. It then works the
 * views directly and checks both the UI (field errors, toasts, current tab, list rows) and what
 * the server recorded through SupportFunctions.tickets.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static de.valmetix.domain.check.StandInSupport.loginTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.AccountFunctions.TEST_EMAIL;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.checkout.AppState;
import standin.StandIn;
import standin.SupportFunctions;

/**
 * Support tickets through the real screens against the stand-in: the login-gated home row, the
 * ticket list, the queues and a new ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /**
     * Replaced in start() for every test and stopped in stop(); the second test also stops it
     * partway through to make the next load fail.
     */
    private StandIn server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * AppState.instance is one shared object for the whole process, so anything a test leaves in
     * it survives into the next test unless start() clears it.
     */
    private final AppState state = AppState.instance;

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        state.setVisible(false);
        state.setDialog(null);
        state.setSection(null);
        state.getCustomerData().clearAll();
        // Emptying the queues and nulling the tickets matters because support() waits for
        // non-empty queues and the first test waits for non-null tickets. Leftovers from an
        // earlier test would end those waits at once.
        state.getSupportForm().queues.clear();
        state.setTickets(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** From the start: the support row, the login, the ticket overview (loaded). */
    private SupportRequestsActivity support() throws InterruptedException {
        SupportRequestsActivity support = loginTo(3, SupportRequestsActivity.class);
        // Waits both for queues to arrive and for the loading bar to be GONE, so the overview
        // message read right after this call is already final.
        idleUntil(() -> !state.getSupportForm().queues.isEmpty() && gone(support, R.id.pgbSupportRequestsLoading));
        return support;
    }

    /**
     * True only for GONE; a view that is INVISIBLE counts as still shown.
     */
    private static boolean gone(SupportRequestsActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    private static String text(SupportRequestsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets only the two text fields; the queue spinner keeps whatever selection it already has.
     */
    private static void fill(SupportRequestsActivity a, String subject, String content) {
        ((EditText) a.findViewById(R.id.edt_support_requests_ticket_subject)).setText(subject);
        ((EditText) a.findViewById(R.id.edt_support_requests_content)).setText(content);
    }

    @Test
    public void ticketIsCreatedAndThenListed() throws Exception {
        SupportRequestsActivity support = support();
        // A fresh customer has no tickets, so the overview starts with the no-tickets message.
        assertEquals(app.getString(R.string.support_requests_no_tickets_found), text(support, R.id.support_requests_overview_message));

        support.selectTab("new_ticket");
        // The spinner may not exist right after the tab is selected, so the test waits for it
        // before reading it.
        idleUntil(() -> support.findViewById(R.id.sp_support_requests_ticket_queue) != null);
        Spinner queue = support.findViewById(R.id.sp_support_requests_ticket_queue);
        // The server offers three queues; selecting position 1 makes the sent ticket carry
        // queue_id 2, as checked below.
        assertEquals(3, queue.getCount());
        queue.setSelection(1);
        fill(support, "Server down", "It does not answer.");
        // Passed null in place of the clicked View.
        support.supportRequestCreateTicket(null);
        TabHost tabs = support.findViewById(android.R.id.tabhost);
        // After a send, the screen switches back to the overview tab and reloads the tickets.
        // Waiting on the tab and a non-empty list keeps the assertions from racing the request.
        idleUntil(() -> "overview".equals(tabs.getCurrentTabTag()) && state.getTickets() != null
                && !state.getTickets().isEmpty());

        // Reads the ticket from the server's record for the logged-in customer, so the check
        // covers what was actually sent rather than what the app shows.
        Map<String, Object> sent = SupportFunctions.tickets(server.customerByEmail(TEST_EMAIL)).get(0);
        // Joining queue_id and subject lets one assertion cover both, whether queue_id comes back
        // as a number or a string.
        assertEquals("2 Server down", sent.get("queue_id") + " " + sent.get("subject"));
        // The typed description is followed by an end marker inside a longer content string, so
        // only containment is checked.
        assertTrue(sent.get("content").toString().contains("It does not answer.\n####END DETAILED DESCRIPTION####"));
        assertEquals(app.getString(R.string.support_requests_overview_ticket_created), ShadowToast.getTextOfLatestToast());
        ListView list = support.findViewById(android.R.id.list);
        // List rows are laid out asynchronously, so the test waits for a first child before
        // reading its subject.
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("Server down", ((TextView) list.getChildAt(0).findViewById(R.id.txt_support_requests_overview_subject)).getText().toString());
    }

    @Test
    public void emptyFieldsAreMarkedAndALoadErrorIsShown() throws Exception {
        SupportRequestsActivity support = support();
        support.selectTab("new_ticket");
        idleUntil(() -> support.findViewById(R.id.sp_support_requests_ticket_queue) != null);
        // The subject is a single space; the test expects it to be rejected just like the empty
        // content, so whitespace alone does not pass the mandatory check.
        fill(support, " ", "");
        support.supportRequestCreateTicket(null);
        String mandatory = app.getString(R.string.txt_form_error_mandatory);
        assertEquals(mandatory, ((EditText) support.findViewById(R.id.edt_support_requests_ticket_subject)).getError().toString());
        assertEquals(mandatory, ((EditText) support.findViewById(R.id.edt_support_requests_content)).getError().toString());
        // No ticket reached the server, which shows that validation stops the send before any
        // request goes out.
        assertTrue(SupportFunctions.tickets(server.customerByEmail(TEST_EMAIL)).isEmpty());

        // With the server gone, the overview load that follows the tab switch fails.
        server.stop();
        support.selectTab("overview");
        idleUntil(() -> !gone(support, R.id.support_requests_overview_message));
        // Only the localized prefix and a space are fixed, since the rest of the message varies
        // with the error. The full message is passed as the failure text so that a mismatch shows
        // what appeared instead.
        assertTrue(text(support, R.id.support_requests_overview_message), text(support, R.id.support_requests_overview_message).startsWith(
                app.getString(R.string.support_requests_overview_could_not_load) + " "));
    }

    @Test
    public void withoutQueuesTheTicketFormRefusesToSendAndCanBeLeft() throws Exception {
        // Registered before login so that the very first queue load already fails with this fault.
        server.xmlRpc("app_external.support_get_possible_queues", StandIn.CUSTOMER, call -> {
            throw new StandIn.Fault("1099", "Queues unavailable");
        });
        // Calls loginTo directly because support() would keep waiting for queues that never
        // arrive.
        SupportRequestsActivity support = loginTo(3, SupportRequestsActivity.class);
        support.selectTab("new_ticket");
        // Only the spinner and the loading bar are awaited here, because the queues stay empty.
        idleUntil(() -> support.findViewById(R.id.sp_support_requests_ticket_queue) != null && gone(support, R.id.pgbSupportRequestsLoading));
        assertEquals(0, ((Spinner) support.findViewById(R.id.sp_support_requests_ticket_queue)).getCount());
        fill(support, "Server down", "It does not answer.");
        support.supportRequestCreateTicket(null);
        // Sending is refused with the queue-loading error toast, even though subject and content
        // are filled.
        assertEquals(app.getString(R.string.support_requests_overview_error_loading_queues), ShadowToast.getTextOfLatestToast());
        support.selectTab("overview");
        // Runs the pending main-looper tasks once, so any tab change the activity posted has taken
        // effect before the tab is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("overview", ((TabHost) support.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }
}
