/*
 * Shows the shared cart in AppState.instance as a list with a totals footer, and asks the hosting
 * BaseActivity to show this fragment once the cart has items. onActivityCreated hides the list
 * first. onStart builds the footer and then the CartItemAdapter. onResume and refreshData reveal
 * the list when the cart is not empty. refreshData redraws rows and footer after cart changes and
 * finishes the activity once the cart is empty. The footer is inflated once and found again by id
 * on later updates, so its values are rewritten in place.
 */
package de.valmetix.domain.check.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.R;

import app.checkout.AppState;

import app.cart.ui.CartItemAdapter;

public class CartFragment extends ListFragment {

    /**
     * Created anew in each onStart and null before the first one, so getAdapter and refreshData
     * depend on onStart having run.
     */
    protected CartItemAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // Only a non-empty cart reveals the list; an empty cart leaves it in the hidden state set
        // in onActivityCreated.
        if(!AppState.instance.getCart().isEmpty())
        {
            this.setListShown(true);
            ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
        }
    }

    /**
     * Initial Adapter
     */
    @Override
    public void onStart() {
        // init footer
        this.updateFooter();

        // updateFooter has already run above, so the footer is attached to the ListView before the
        // adapter is set.
        this.adapter = new CartItemAdapter(this.getActivity());

        this.getListView().setAdapter(this.getAdapter());
        // A null divider with zero height removes the separators between cart rows.
        this.getListView().setDivider(null);
        this.getListView().setDividerHeight(0);

        ViewGroup.LayoutParams lp = getListView().getLayoutParams();
        // Makes the list fill its parent, whatever height the layout gave it.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getListView().setLayoutParams(lp);

        super.onStart();
    }


    public void refreshData()
    {
        // Work is skipped while notifications are on or isResumed() is false, so calls made then are
        // dropped, not queued.
        Log.w(this + "::dataSetChanged", "hier");
        if(!AppState.instance.isNotifications() && this.isResumed())
        {
            // Reveals the list the first time cart data is present after the fragment started
            // hidden.
            if(!this.getListView().isShown() && !AppState.instance.getCart().isEmpty())
            {
                this.setListShown(true);
                ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
            }

            // This is checked again rather than written as an else, because the block above may
            // just have shown the list, and then rows and footer are refreshed in the same call.
            if(this.getListView().isShown())
            {
                this.getAdapter().notifyDataSetChanged();
                this.updateFooter();
                if (AppState.instance.getCart().isEmpty()) {
                    // An emptied cart ends the hosting activity instead of leaving an empty list
                    // on screen.
                    this.getActivity().finish();
                }
            }
        }
    }

    public CartItemAdapter getAdapter()
    {
        return this.adapter;
    }

    public void updateFooter()
    {
        View footer;
        // A footer count below one means no footer exists yet, so one is inflated. Later calls
        // reuse the attached footer, found by the cartFooterView id in the fragment's view.
        if(this.getListView().getFooterViewsCount() < 1)
        {
            footer = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cart_total_footer, null);

            // With these cleared, the footer itself has no click handling; only the checkout
            // button gets a handler below.
            footer.setOnClickListener(null);
            footer.setOnTouchListener(null);
            footer.setOnKeyListener(null);

            Button checkoutButton = (Button) footer.findViewById(R.id.btnCartCheckout);

            // Checkout clicks reach the hosting activity only when it implements
            // View.OnClickListener; otherwise the button has no handler.
            if(this.getActivity() instanceof View.OnClickListener) {
                checkoutButton.setOnClickListener((View.OnClickListener) this.getActivity());
            }
        } else {
            footer = this.getView().findViewById(R.id.cartFooterView);
        }

        TextView totalOrderValue = footer.findViewById(R.id.txtCartTotalOrderValue);
        TextView grandTotalGranted = footer.findViewById(R.id.txtCartTotalGrantedDiscountsValue);
        TextView subTotalValue = footer.findViewById(R.id.txtCartSubTotalValue);
        TextView totalPriveOnlyVat = footer.findViewById(R.id.txtCartTotalPriceOnlyVAT);
        TextView totalPriceOnlyVatValue = footer.findViewById(R.id.txtCartTotalPriceOnlyVATValue);
        TextView totalPriceValue = footer.findViewById(R.id.txtCartTotalPriceValue);
        LinearLayout imprintTac = footer.findViewById(R.id.llTacImprint);

        // Each value is the getter's string form followed by " EUR"; for example, a total that
        // prints as 12.50 shows as "12.50 EUR".
        totalOrderValue.setText(AppState.instance.getCart().getTotal() + " EUR");
        totalOrderValue.setVisibility(View.VISIBLE);
        grandTotalGranted.setText(AppState.instance.getCart().getDiscountTotal() + " EUR");
        grandTotalGranted.setVisibility(View.VISIBLE);
        subTotalValue.setText(AppState.instance.getCart().getNetSubtotal() + " EUR");
        subTotalValue.setVisibility(View.VISIBLE);

        // The label resource is formatted with getMaxTaxRate as its argument.
        totalPriveOnlyVat.setText(this.getActivity().getString(R.string.txt_cart_total_price_only_VAT, AppState.instance.getCart().getMaxTaxRate()));
        totalPriveOnlyVat.setVisibility(View.VISIBLE);
        totalPriceOnlyVatValue.setText(AppState.instance.getCart().getTaxAmount() + " EUR");
        totalPriceOnlyVatValue.setVisibility(View.VISIBLE);
        totalPriceValue.setText(AppState.instance.getCart().getSubtotal() + " EUR");
        totalPriceValue.setVisibility(View.VISIBLE);
        // The imprint and terms block of the shared footer layout is hidden on the cart screen;
        // CheckoutFragment shows parts of it.
        imprintTac.setVisibility(View.GONE);

        // The footer is added only when it is first built, so repeated updates never stack
        // footers.
        if(this.getListView().getFooterViewsCount() < 1)
        {
            this.getListView().addFooterView(footer);
        }

        // The footer stays attached but is hidden while the cart is empty.
        if(AppState.instance.getCart().isEmpty())
        {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The list starts hidden, in the ListFragment progress state, until a non-empty cart is
        // found; the fragment itself is shown at once.
        this.setListShown(false);
        ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
        super.onActivityCreated(savedInstanceState);
    }
}
