/*
 * Turns the ticket list held in AppState into list rows. getCount and getItem treat a null list as
 * empty. getView reuses or inflates a row and first hides its five text fields. If the ticket at
 * that position is non-null, it shows and fills those fields and sets the status image to one of
 * two drawables.
 */
package app.cart.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valmetix.domain.check.R;

import app.api.GetTicketsRequest;
import app.checkout.AppState;

/**
 * Rows come from the shared list in AppState.instance.getTickets(), read again on every call
 * and never copied here. After that list is replaced, call notifyDataSetChanged.
 */
public class SupportRequestsAdapter extends BaseAdapter {
    /**
     * Used for the layout inflater in getView and for the status image's content-description
     * strings.
     */
    Context context;

    public SupportRequestsAdapter (Context context)
    {
        this.context        = context;
    }

    @Override
    public int getCount()
    {
        // A null ticket list gives 0 rows, so getView is not asked for rows before a list is set.
        return AppState.instance.getTickets() == null ? 0 : AppState.instance.getTickets().size();
    }

    @Override
    public Object getItem(int position) {
        return AppState.instance.getTickets() == null ? null : AppState.instance.getTickets().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position. After the list is replaced, the same id can point to a
        // different ticket.
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row is clickable, including a row whose ticket is null.
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        View row;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row may still show the previous ticket's values, which is why hideUnusedViews
        // runs before any field is filled.
        if (view == null) {
            row = inflater.inflate(R.layout.support_requests_overview_row, null);
        } else {
            row = view;
        }

        // Hiding first means a null ticket leaves a blank row instead of stale text.
        hideUnusedViews(row);

        if (AppState.instance.getTickets() != null) {
            // get ticket
            GetTicketsRequest.Ticket ticket = AppState.instance.getTickets().get(i);

            if (ticket != null) {
                // show id
                TextView textViewId = (TextView) row.findViewById(R.id.txt_support_requests_overview_ticket_id);
                textViewId.setText(ticket.id);
                textViewId.setVisibility(View.VISIBLE);

                // show subject
                TextView textViewSubject = (TextView) row.findViewById(R.id.txt_support_requests_overview_subject);
                textViewSubject.setText(ticket.subject);
                textViewSubject.setVisibility(View.VISIBLE);

                // show type/queue
                TextView textViewType = (TextView) row.findViewById(R.id.support_requests_overview_type_value);
                textViewType.setText(ticket.queue);
                textViewType.setVisibility(View.VISIBLE);

                // show creation date
                TextView textViewCreated = (TextView) row.findViewById(R.id.support_requests_overview_created_value);
                textViewCreated.setText(ticket.createdFormatted);
                textViewCreated.setVisibility(View.VISIBLE);

                // show changed date
                TextView textViewChanged = (TextView) row.findViewById(R.id.support_requests_overview_changed_value);
                textViewChanged.setText(ticket.changedFormatted);
                textViewChanged.setVisibility(View.VISIBLE);

                // show status img
                ImageView statusImage = (ImageView) row.findViewById(R.id.imgAvailable);
                // Only CLOSED gets the state_available drawable and its description. Every other
                // status falls through to state_transfer.
                switch (ticket.status) {
                    case CLOSED:
                        // closed
                        statusImage.setBackgroundResource(R.drawable.state_available);
                        statusImage.setContentDescription(context.getString(R.string.img_state_available));
                        break;

                    default:
                        // any other state
                        statusImage.setBackgroundResource(R.drawable.state_transfer);
                        statusImage.setContentDescription(context.getString(R.string.img_state_transfer));
                        break;
                }

            }
        }

        return row;
    }

    /**
     * The five text fields are hidden, but the status image is not, so it keeps whatever
     * background it last had.
     */
    public void hideUnusedViews(View view)
    {
        view.findViewById(R.id.txt_support_requests_overview_ticket_id)
                .setVisibility(View.GONE);
        view.findViewById(R.id.txt_support_requests_overview_subject)
                .setVisibility(View.GONE);
        view.findViewById(R.id.support_requests_overview_type_value)
                .setVisibility(View.GONE);
        view.findViewById(R.id.support_requests_overview_created_value)
                .setVisibility(View.GONE);
        view.findViewById(R.id.support_requests_overview_changed_value)
                .setVisibility(View.GONE);
    }
}
