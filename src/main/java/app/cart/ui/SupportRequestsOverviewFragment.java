package app.cart.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import java.util.HashMap;

import app.api.ApiCallback;
import app.api.ApiFault;
import app.api.GetQueuesRequest;
import app.api.GetTicketsRequest;
import app.checkout.AppState;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.R;
import de.valmetix.domain.check.AppUtils.ServerConfig;

/**
 * Shows the ticket list and receives the results of both the tickets request and the queues
 * request through ApiCallback.
 */
public class SupportRequestsOverviewFragment extends ListFragment implements ApiCallback
{
    /*
     * support reqeusts adapter
     */
    private SupportRequestsAdapter adapter;

    /*
        fragments constructor
     */
    public SupportRequestsOverviewFragment()
    {
    }

    /**
     * Callback when getTickets responded with an error.
     */
    private void showLoadResult(GetTicketsRequest request, SupportRequestsFragment newTicketFragment)
    {
        // clear the ticket list
        AppState.instance.setTickets(null);

        // try to show the appropriate error
        TextView textView;

        // The shared ticket list was cleared just above, so the adapter now reports zero rows.
        textView = (TextView) getActivity()
                .findViewById(R.id.support_requests_overview_message);

        // Stays true unless a specific error case below sets its own text.
        boolean show_default = true;


        switch (request.getError().getCode()) {
            // Only error code 3008 together with fault code "1007" counts as "no tickets found".
            // Every other error gets the generic text plus the activity's error message.
            case 3008:
                // check the fault code
                switch (request.getFaultCode()) {
                    // This is a switch on a String, so a null fault code throws
                    // NullPointerException.
                    case "1007":
                        show_default = false;
                        textView.setText(getString(R.string.support_requests_no_tickets_found));
                        break;

                    default:
                }
            break;

            default:
            break;
        };

        if (show_default) {
            // default error message
            textView.setText(getString(R.string.support_requests_overview_could_not_load) + " " +
                    ((BaseActivity) getActivity()).errorMessageFor(request.getError()));
        }

        // The message is hidden only when the new ticket fragment is present and resumed.
        if (newTicketFragment == null || !newTicketFragment.isResumed()) {
            textView.setVisibility(View.VISIBLE);
        }
        else {
            textView = (TextView) getActivity()
                    .findViewById(R.id.support_requests_overview_message);

            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the tickets and, if needed, the queues.
     */
    public void loadTickets()
    {
        // show loading progress
        getActivity().findViewById(R.id.pgbSupportRequestsLoading)
                .setVisibility(View.VISIBLE);

        // hide message
        getActivity().findViewById(R.id.support_requests_overview_message).setVisibility(View.GONE);

            // get_tickets
        try {
            GetTicketsRequest getTickets;

            getTickets = new GetTicketsRequest();
            // Tickets are always requested, with no check for one already queued.
            AppState.instance.getApiTaskManager().executeWithListener(getTickets, this);

            // get_queues
            if (
                    AppState.instance.getSupportForm().queues == null ||
                    AppState.instance.getSupportForm().queues.isEmpty() ||
                    AppState.instance.getSupportForm().langId != ServerConfig.getLocaleIndex()
            ) {

                // Queues are fetched only when the cache is missing or empty, or was filled for a
                // different locale index than the current one.
                GetQueuesRequest getQueues;
                getQueues = new GetQueuesRequest();
                // Skips enqueuing when a queues request is already pending, so no second fetch is
                // started.
                if (!AppState.instance.getApiTaskManager().isRunning(getQueues)) {
                    AppState.instance.getApiTaskManager().executeWithListener(getQueues, this);
                }
            }

        } catch (ApiFault apiFault) {
            apiFault.printStackTrace();
        }
    }

    @Override
    public ListAdapter getListAdapter()
    {
        // Null until onStart has created the adapter.
        return adapter;
    }

    @Override
    public void onResume()
    {
        // Hides the list and reloads tickets every time this runs. refreshList shows the list
        // again once tickets arrive.
        super.onResume();

        setListShown(true);
        ((BaseActivity)getActivity()).showOrHideFragment(this, false);

        // show list header
        getActivity().findViewById(R.id.support_requests_overview_list_header).setVisibility(View.VISIBLE);

        // (re-)load tickets
        loadTickets();
    }

    /**
     * Clicking a row only shows a "not implemented" message.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id)
    {
        ((BaseActivity) getActivity()).showToastText(getActivity(), getString(R.string.not_implemented), 0);
    }

    @Override
    public void onStart()
    {
        // The adapter must exist before this line, because getListAdapter() returns this field.
        adapter = new SupportRequestsAdapter(getActivity());
        getListView().setAdapter(getListAdapter());

        // list fills the page height
        final ViewGroup.LayoutParams el_params = getListView().getLayoutParams();
        // Makes the list fill the page height regardless of what the layout sets.
        el_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getListView().setLayoutParams(el_params);
        super.onStart();

    }

    /**
     * Update the ui.
     */
    public void refreshList()
    {
        // Does nothing while AppState reports notifications or while isResumed() is false.
        if (!AppState.instance.isNotifications() && isResumed())
        {
            // The list is revealed only once there is at least one ticket. An empty result keeps
            // it hidden.
            if (!getListView().isShown() && AppState.instance.getTickets() != null && !AppState.instance.getTickets().isEmpty())
            {
                setListShown(true);
                ((BaseActivity) getActivity()).showOrHideFragment(this, true);
            }

            if (getListView().isShown())
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * ApiCallback methods
     */
    @Override
    public void onResult(HashMap<String, Object> map)
    {
        // find the new ticket fragment
        SupportRequestsFragment newTicketFragment = null;

        // The fragment tagged "new_ticket" is used only if it is a SupportRequestsFragment.
        // instanceof already rejects null.
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("new_ticket");

        if (currentFragment != null && currentFragment instanceof SupportRequestsFragment) {
            newTicketFragment = (SupportRequestsFragment)currentFragment;
        }

        // evaluate result map
        if (map.get("function") instanceof GetTicketsRequest) {
            GetTicketsRequest request = (GetTicketsRequest) map.get("function");

            // On success the shared list is replaced. On error showLoadResult clears it. The
            // progress bar is hidden either way.
            if (request.getError() == null) {
                AppState.instance.setTickets(request.tickets);
                refreshList();
            } else {
                // got an error
                showLoadResult(request, newTicketFragment);
            }

            // remove progress bar
            getActivity().findViewById(R.id.pgbSupportRequestsLoading).setVisibility(View.GONE);
        }

        // This is a separate check, not else-if. Each result map carries one "function", so at
        // most one branch runs.
        if (map.get("function") instanceof GetQueuesRequest) {
            GetQueuesRequest request = (GetQueuesRequest) map.get("function");

            if (request.getError() == null) {
                // The locale index is stored with the queues so that loadTickets refetches them
                // after the language changes.
                AppState.instance.getSupportForm().queues = request.queues;
                AppState.instance.getSupportForm().langId = ServerConfig.getLocaleIndex();

                // refresh the new ticket fragment (if any)
                if (newTicketFragment != null && newTicketFragment.isResumed()) {
                    // Its queue spinner is refreshed only when the new ticket fragment is present and
                    // its isResumed() is true.
                    newTicketFragment.populateQueueSpinner();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        setListShown(true);
        ((BaseActivity)getActivity()).showOrHideFragment(this, true);
        super.onActivityCreated(bundle);
    }
}
