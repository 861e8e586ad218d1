/*
 * Shows domain check results from AppState.instance.getDomains() in pages. More rows are revealed
 * as the user scrolls, and DomaincheckActivity is asked to load more. The adapter limit is the
 * number of rows shown. It is saved into AppState on pause, restored in initAdapter, and set back
 * to five by resetList. onActivityCreated runs initAdapter, restores the stored message and shows
 * the fragment. onResume and refreshList reveal the list once at least five leading results are
 * valid. A loading footer is attached while the adapter count differs from its limit. After a
 * resume, a toast is placed next to the row of the domain just selected.
 */
package de.valmetix.domain.check.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.DomaincheckActivity;
import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.Domain;

import app.checkout.AppState;
import app.checkout.FormattedString;

import app.net.RequestManager;

import requests.DomainCheckRequest;
import requests.PossibleItemsForDomainRequest;
import requests.PossibleTldsRequest;

import app.cart.ui.DomainListAdapter;

public class DomainListFragment extends ListFragment implements AbsListView.OnScrollListener  {

    /**
     * Created in initAdapter and replaced in resetList; its limit is the number of domains it
     * shows.
     */
    protected DomainListAdapter adapter;
    protected boolean isLoading = false;
    /**
     * Inflated in initAdapter and added or removed by onScroll as paging proceeds.
     */
    protected View loadingFooter = null;

    @Override
    public void onPause()
    {
        super.onPause();

        // Stores the shown row count through setMaxRetries, so initAdapter can restore the same
        // depth.
        AppState.instance.setMaxRetries(this.adapter.getLimit());
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean result = false;

        // Five valid leading results are enough for a first page; with fewer, the list stays
        // hidden.
        if(AppState.instance.getDomains().countLeadingValid() >= 5)
        {
            this.setListShown(result = true);
        }

        // The fragment is hidden only when there are no domains and no request of the three check
        // classes is queued, so no results can still arrive.
        if(AppState.instance.getDomains().isEmpty()
            && !RequestManager.getInstance().containsClass(PossibleItemsForDomainRequest.class)
            && !RequestManager.getInstance().containsClass(PossibleTldsRequest.class)
            && !RequestManager.getInstance().containsClass(DomainCheckRequest.class))
        {
            ((BaseActivity) this.getActivity()).showOrHideFragment(this, false);
        } else {
            ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
            result = true;
        }

        // Whenever the list was shown or results exist or are pending, the activity loads more
        // domains and rebuilds its options menu.
        if(result)
        {
            ((DomaincheckActivity) this.getActivity()).loadMoreDomains();

            ((DomaincheckActivity) this.getActivity()).refreshOptionsMenu();
        }

        // Shows a toast next to the list row of the domain that was just added
        this.getListView().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The posted code runs later, when the activity may be gone or of another type, so
                // it stops in that case.
                if(getActivity() == null || !(getActivity() instanceof DomaincheckActivity))
                {
                    return;
                }

                Domain itemDomain = ((DomaincheckActivity) getActivity()).getSelectedDomain();

                if (itemDomain != null) {
                    // Turns the domain's index in the list into a child index among the rendered
                    // rows. For example, index 12 with first visible position 10 and no header
                    // gives child 2.
                    int index = AppState.instance.getDomains().indexOf(itemDomain) - (getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount());
                    int visible = getListView().getChildCount();

                    // getChildAt returns null for an index outside the rendered rows, so a domain
                    // that is off screen gets no toast.
                    View viewItem = getListView().getChildAt(index);

                    if (viewItem != null) {
                        int[] location = new int[2];
                        viewItem.getLocationOnScreen(location);

                        // x is half the row width and is used as the toast's horizontal offset.
                        int x = viewItem.getWidth() / 2;
                        int y = viewItem.getHeight();

                        // Near the bottom, in the last two children, the toast goes above the row:
                        // a 100-pixel row gives y = -(50 + 100) = -150. Otherwise y is 50, half a
                        // row below the row's top.
                        if (index >= visible - 2) {
                            y = -(y / 2 + y);
                        } else {
                            y = (y / 2);
                        }

                        Toast toast = Toast.makeText(getActivity(), getString(R.string.txt_cart_domain_added_to_cart, itemDomain.getFullName()), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, x, location[1] + y);
                        toast.show();
                    }

                    ((DomaincheckActivity) getActivity()).setSelectedDomain(null);

                    ((DomaincheckActivity) getActivity()).refreshOptionsMenu();
                }
            }
        });
    }

    /**
     * On selected list item
     *
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        DomaincheckActivity parent = (DomaincheckActivity) this.getActivity();
        // The clicked position indexes the shared domain list in AppState directly.
        Domain domain = AppState.instance.getDomains().get(position);

        if(domain.hasItem())
        {
            parent.openItemSelection(AppState.instance.getDomains().get(position));
        } else {
            parent.openItemSelection(domain);
        }
    }

    public void refreshList()
    {
        // Updates are dropped while notifications are on or the fragment is not resumed.
        if(!AppState.instance.isNotifications() && this.isResumed())
        {
            boolean result = false;

            // The list and fragment are shown on the first refresh that finds five valid leading
            // results; after that, only the adapter is notified.
            if (!this.getListView().isShown() && AppState.instance.getDomains().countLeadingValid() >= 5) {
                this.setListShown(result = true);
            }

            if (result)
            {
                ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Shows five more entries once the end of the visible part is reached
        boolean loadMore = firstVisibleItem + visibleItemCount >= this.adapter.getLimit();
        // The next limit is five more rows, capped at the domain count. For example, with 20 rows
        // shown and 22 domains, the limit becomes 22.
        int limit = this.adapter.getLimit() + 5;

        if (limit > AppState.instance.getDomains().size()) {
            limit = AppState.instance.getDomains().size();
        }

        if (loadMore)
        {
            // The limit grows only when the new value exceeds the item count the list reports, so
            // scrolling at the end with no new domains changes nothing.
            if (limit > totalItemCount)
            {
                this.adapter.setLimit(limit);
                this.adapter.notifyDataSetChanged();

                ((DomaincheckActivity) this.getActivity()).loadMoreDomains();
            }

            // The loading footer is removed when getCount equals getLimit and put back otherwise,
            // so it appears at most once. The removal is posted: onScroll also runs inside the
            // list's layout pass, which would drop the relayout that the removal asks for.
            if (this.adapter.getCount() == this.adapter.getLimit() && this.getListView().getFooterViewsCount() > 0)
            {
                final ListView listView = this.getListView();
                final View footer = this.loadingFooter;
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.removeFooterView(footer);
                    }
                });
            }

            // The loading footer is attached again whenever count and limit differ and no footer
            // is present.
            if (this.adapter.getCount() != this.adapter.getLimit() && this.getListView().getFooterViewsCount() < 1)
            {
                this.getListView().addFooterView(this.loadingFooter);
            }
        }
    }

    public void setSearchResult(FormattedString message)
    {
        // Stored in AppState so that onActivityCreated can show the message again after
        // recreation.
        AppState.instance.setMessage(message);
        ((DomaincheckActivity) this.getActivity()).showInfoMessage(message);
    }

    public int getVisibleCount()
    {
        // This is the adapter limit, not the number of rows on screen.
        return this.adapter.getLimit();
    }

    public void initAdapter()
    {
        // A new footer view is inflated on each call, but it is attached only if the list has no
        // footer yet.
        this.loadingFooter = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_loading_footer, null);

        if(this.getListView().getFooterViewsCount() < 1) {
            this.getListView().addFooterView(this.loadingFooter);
        }

        this.adapter = new DomainListAdapter(this.getActivity(), AppState.instance.getDomains());
        // Restores the limit that onPause saved through setMaxRetries.
        this.adapter.setLimit(AppState.instance.getMaxRetries());

        this.getListView().setAdapter(this.adapter);
        // Paging is driven by this fragment's onScroll.
        this.getListView().setOnScrollListener(this);
        // Hidden until onResume or refreshList finds enough valid results.
        this.setListShown(false);
    }

    public void resetList()
    {
        // The old adapter is invalidated before it is dropped, and the session id held in AppState
        // is cleared.
        this.adapter.notifyDataSetInvalidated();

        AppState.instance.setSessionId(null);
        this.setListAdapter(null);

        // The new adapter reads the same shared domain list, starting again from a small limit.
        this.adapter = new DomainListAdapter(this.getActivity(), AppState.instance.getDomains());
        // Five matches the first-page threshold used in onResume and refreshList.
        this.adapter.setLimit(5);

        this.getListView().setAdapter(this.adapter);

        this.adapter.notifyDataSetChanged();
        this.setListShown(false);

        // edtDomain belongs to the activity layout; its focus and the soft keyboard are dropped,
        // and the info message is cleared.
        EditText domainField = this.getActivity().findViewById(R.id.edtDomain);
        domainField.clearFocus();
        ((BaseActivity) this.getActivity()).hideSoftKeyboard(domainField);

        ((DomaincheckActivity) this.getActivity()).showInfoMessage(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initAdapter runs after super, once the list view exists.
        this.initAdapter();
        this.setSearchResult(AppState.instance.getMessage());
        ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);

        // Makes the activity's fmtDomainList container visible.
        this.getActivity().findViewById(R.id.fmtDomainList).setVisibility(View.VISIBLE);
    }
}
