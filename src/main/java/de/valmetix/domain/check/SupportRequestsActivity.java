/*
 * Hosts a two-tab support screen, an overview fragment and a new-ticket form fragment, in a
 * FragmentTabHost and handles the form's buttons. supportRequestCreateTicket checks the queue list
 * and the two mandatory fields, builds a plain-text message with marked blocks for the logged-in
 * customer's data, the description and the error text, and sends a CreateTicketRequest through the
 * shared API task manager with this activity as listener. onResult gets the finished request,
 * dismisses the progress dialog and reports success or failure; on success supportRequestCancel
 * clears the form and switches back to the overview. Queue list and ticket draft are shared
 * through AppState's support form.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import java.util.HashMap;

import app.api.ApiFault;
import app.api.CreateTicketRequest;
import app.api.GetQueuesRequest;
import app.checkout.AppState;
import app.cart.ui.SupportRequestsFragment;
import app.cart.ui.SupportRequestsOverviewFragment;

public class SupportRequestsActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;

    /**
     * Valid tags are the two registered in onCreate, "overview" and "new_ticket".
     */
    public void selectTab(String tab) {
        this.tabHost.setCurrentTabByTag(tab);
    }

    @Override
    public void onResult(HashMap<String, Object> result) {
        // Only a finished CreateTicketRequest is handled here; any other result leaves the screen
        // unchanged.
        if (result.get("function") instanceof CreateTicketRequest) {
            dismissProgressDialog();
            CreateTicketRequest req = (CreateTicketRequest) result.get("function");
            // A null error means the ticket was created; supportRequestCancel is reused to reset
            // the form and return to the overview, and null is fine because it never reads its
            // view argument.
            if (req.getError() == null) {
                showToast(this, R.string.support_requests_overview_ticket_created, Toast.LENGTH_SHORT);
                supportRequestCancel(null);
            } else {
                showToastText(this, this.getString(R.string.support_requests_overview_could_not_creat_ticket) + " " + errorMessageFor(req.getError()), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToMainOnLogout = true;
        setContentView(R.layout.activity_support_requests);

        this.tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // FragmentTabHost must be set up with the fragment manager and content container before
        // any tab is added.
        this.tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        this.tabHost.addTab(this.tabHost.newTabSpec("overview").setIndicator(this.getString(R.string.support_requests_overview), null), SupportRequestsOverviewFragment.class, null);
        this.tabHost.addTab(this.tabHost.newTabSpec("new_ticket").setIndicator(this.getString(R.string.support_requests_new_ticket), null), SupportRequestsFragment.class, null);
        this.tabHost.setOnTabChangedListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen needs a login; without one the main screen opens and the title is not set.
        if (!AppState.instance.getCustomerData().isLoggedIn()) {
            this.openMainScreen();
            return;
        }
        View txtView = findViewById(R.id.txtActivityName);
        if ((txtView != null) && (txtView instanceof TextView)) {
            ((TextView) txtView).setText(R.string.txt_activity_name_support_requests);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Focus is cleared on every switch so no form field keeps focus; only switching to the
        // overview also hides the soft keyboard.
        this.tabHost.clearFocus();
        switch (tabId) {
            case "overview":
                hideSoftKeyboard(this.findViewById(android.R.id.tabhost));
                break;
            case "new_ticket":
                break;
        }
    }

    /**
     * Resets the new-ticket form: queue spinner to its first entry, the shared draft ticket to
     * null, the three text fields emptied with their error markers removed, then the overview tab.
     * The View parameter matches the signature of an XML click handler.
     */
    public void supportRequestCancel(View view) {
        Spinner queue = findViewById(R.id.sp_support_requests_ticket_queue);
        queue.setSelection(0);

        AppState.instance.getSupportForm().ticket = null;

        EditText subject = (EditText) this.findViewById(R.id.edt_support_requests_ticket_subject);
        subject.setText("");
        subject.setError(null);

        EditText content = (EditText) this.findViewById(R.id.edt_support_requests_content);
        content.setText("");
        content.setError(null);

        EditText verr = (EditText) this.findViewById(R.id.edt_support_requests_software_error);
        verr.setText("");
        verr.setError(null);

        selectTab("overview");
    }

    public void supportRequestCreateTicket(View view) {
        AppState state = AppState.instance;
        // Nothing is sent while the queue list from the shared support form is missing or empty.
        GetQueuesRequest.QueueList queues = state.getSupportForm().queues;
        if ((queues == null) || (state.getSupportForm().queues.isEmpty())) {
            showToastText(SupportRequestsActivity.this, SupportRequestsActivity.this.getString(R.string.support_requests_overview_error_loading_queues), Toast.LENGTH_LONG);
            return;
        }

        Spinner queue = findViewById(R.id.sp_support_requests_ticket_queue);
        // The queue id is looked up by the caption shown in the spinner; -1 means no match and
        // gets the same message as queues that failed to load.
        int queueId = state.getSupportForm().queues.findIdByCaption(queue.getSelectedItem().toString());
        if (queueId == -1) {
            showToastText(SupportRequestsActivity.this, SupportRequestsActivity.this.getString(R.string.support_requests_overview_error_loading_queues), Toast.LENGTH_LONG);
            return;
        }

        EditText subject = (EditText) this.findViewById(R.id.edt_support_requests_ticket_subject);
        String sSubject = subject.getText().toString().trim();

        EditText desc = (EditText) this.findViewById(R.id.edt_support_requests_content);
        String sDesc = desc.getText().toString().trim();

        EditText err = (EditText) this.findViewById(R.id.edt_support_requests_software_error);
        String sErr = err.getText().toString().trim();

        // Both mandatory checks run before returning, so an empty subject and an empty description
        // are marked together; the software error field is optional.
        boolean valid = true;
        if ("".equals(sSubject)) {
            showFieldError(this.findViewById(R.id.edt_support_requests_ticket_subject), this.getString(R.string.txt_form_error_mandatory), true);
            valid = false;
        }

        if ("".equals(sDesc)) {
            showFieldError(this.findViewById(R.id.edt_support_requests_content), this.getString(R.string.txt_form_error_mandatory), true);
            valid = false;
        }


        if (!valid) {
            return;
        }

        // The message has three blocks, each between opening and closing marker lines and every
        // line ending in a newline; an empty error field still yields the error markers with one
        // empty line between them.
        String message = "";
        message += "####CUSTOMERDATA####" + "\n";
        message += "Title: " + state.getCustomerData().getAttribute() + "\n";
        message += "First name: " + state.getCustomerData().getFirstName() + "\n";
        message += "Last name: " + state.getCustomerData().getLastName() + "\n";
        message += "Customer ID: " + state.getCustomerData().getCustomerId() + "\n";
        message += "Email: " + state.getCustomerData().getEmail() + "\n";
        message += "####END CUSTOMERDATA####" + "\n";

        message += "####DETAILED DESCRIPTION####" + "\n";
        message += sDesc + "\n";
        message += "####END DETAILED DESCRIPTION####" + "\n";

        message += "####ERRORMESSAGE####" + "\n";
        message += sErr + "\n";
        message += "####END ERRORMESSAGE####" + "\n";

        try {
            // The progress dialog only appears when executeWithListener did not throw; onResult
            // dismisses it, and an ApiFault shows a toast instead.
            state.getApiTaskManager().executeWithListener(new CreateTicketRequest(String.valueOf(queueId), sSubject, message), this);
            showProgressDialog(this.getString(R.string.support_requests_overview_creating_ticket));
        } catch (ApiFault e) {
            e.printStackTrace();
            showToastText(this, this.getString(R.string.support_requests_overview_could_not_creat_ticket) + " " + errorMessageFor(e), Toast.LENGTH_LONG);
        }
    }

}
