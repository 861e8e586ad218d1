/*
 * Shows the cart summary as the order step. It uses a CartSummaryAdapter list and the shared cart
 * totals footer, turned into an order form with an order button, a terms checkbox and a terms
 * link. onStart builds the footer first and then the adapter. onResume reveals the list and asks
 * the hosting BaseActivity to show the fragment when the cart in AppState.instance has items.
 * Button clicks, link clicks and checkbox changes reach the hosting activity only when it
 * implements the matching listener interface.
 */
package de.valmetix.domain.check.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.R;

import app.checkout.AppState;

import app.cart.ui.CartSummaryAdapter;

public class CheckoutFragment extends ListFragment {
    /**
     * Replaced on each onStart; null before the first one.
     */
    protected CartSummaryAdapter adapter;


    @Override
    public void onInflate(@NonNull Context context, @Nullable AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With an empty cart, the list keeps its initial hidden state.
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

        // Built after updateFooter, so the footer is already in the list when the adapter is set.
        this.adapter = new CartSummaryAdapter(this.getActivity());

        this.getListView().setAdapter(this.getAdapter());
        this.getListView().setDivider(null);
        this.getListView().setDividerHeight(0);

        ViewGroup.LayoutParams lp = getListView().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getListView().setLayoutParams(lp);

        super.onStart();
    }


    public CartSummaryAdapter getAdapter()
    {
        return this.adapter;
    }

    public void updateFooter()
    {
        View footer;
        // The footer is inflated and wired only while none is attached. Later calls find it by
        // cartFooterView and only refresh its values.
        if(this.getListView().getFooterViewsCount() < 1)
        {
            footer = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cart_total_footer, null);

            footer.setOnClickListener(null);
            footer.setOnTouchListener(null);
            footer.setOnKeyListener(null);

            Button checkoutButton = footer.findViewById(R.id.btnCartCheckout);
            // This is the same button as in the cart footer, relabelled for placing the order.
            checkoutButton.setText(R.string.txt_checkout_order_now);

            if (this.getActivity() instanceof View.OnClickListener) {
                checkoutButton.setOnClickListener((View.OnClickListener) this.getActivity());
            }
        } else {
            footer = this.getView().findViewById(R.id.cartFooterView);
        }

        TextView subTotalValue = footer.findViewById(R.id.txtCartSubTotalValue);
        TextView totalPriveOnlyVat = footer.findViewById(R.id.txtCartTotalPriceOnlyVAT);
        TextView totalPriceOnlyVatValue = footer.findViewById(R.id.txtCartTotalPriceOnlyVATValue);
        TextView totalPriceValue = footer.findViewById(R.id.txtCartTotalPriceValue);
        CheckBox acceptTermsAndConditions = footer.findViewById(R.id.cbCartTAC);
        TextView imprintLink = footer.findViewById(R.id.txtImprintLink);
        TextView tacLink = footer.findViewById(R.id.txtTACLink);

        // Values are the getter's string form plus " EUR". The order total and discount fields
        // used by the cart screen are not touched here, so they stay as the layout defines them.
        subTotalValue.setText(AppState.instance.getCart().getNetSubtotal() + " EUR");
        subTotalValue.setVisibility(View.VISIBLE);
        totalPriveOnlyVat.setText(this.getActivity().getString(R.string.txt_cart_total_price_only_VAT, AppState.instance.getCart().getMaxTaxRate()));
        totalPriveOnlyVat.setVisibility(View.VISIBLE);
        totalPriceOnlyVatValue.setText(AppState.instance.getCart().getTaxAmount() + " EUR");
        totalPriceOnlyVatValue.setVisibility(View.VISIBLE);
        totalPriceValue.setText(AppState.instance.getCart().getSubtotal() + " EUR");
        totalPriceValue.setVisibility(View.VISIBLE);
        acceptTermsAndConditions.setVisibility(View.VISIBLE);
        // The checkbox mirrors AppState.instance.isReady on every refresh, so a state changed
        // elsewhere appears after the next update.
        acceptTermsAndConditions.setChecked(AppState.instance.isReady());

        // The listener is set after setChecked. On the first build, the initial state is therefore
        // not reported to the activity. On later refreshes the listener is already attached, so a
        // changed value can be reported.
        if (this.getActivity() instanceof CompoundButton.OnCheckedChangeListener) {
            acceptTermsAndConditions.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this.getActivity());
        }

        // Of the terms block, only the terms link is shown; the imprint link stays hidden.
        imprintLink.setVisibility(View.GONE);
        tacLink.setVisibility(View.VISIBLE);

        if (this.getActivity() instanceof View.OnClickListener) {
            tacLink.setOnClickListener((View.OnClickListener) this.getActivity());
        }

        // The footer is added once only, so refreshes do not add duplicates.
        if(this.getListView().getFooterViewsCount() < 1)
        {
            this.getListView().addFooterView(footer);
        }

        // The footer stays attached but is hidden for an empty cart.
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
        // Unlike CartFragment, this fragment does not hide the list or show itself here.
        super.onActivityCreated(savedInstanceState);
    }
}
