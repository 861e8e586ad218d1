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

/**
 * Reuses the cart footer layout for the order summary, adding the terms checkbox and link and
 * relabelling the checkout button.
 */
public class CheckoutFragment extends ListFragment {
    protected CartSummaryAdapter adapter;


    @Override
    public void H0(@NonNull Context context, @Nullable AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        FragmentManager fm = this.C();
        if (fm != null) {
            fm.l().n(this).g();
        }

        super.H0(context, attrs, savedInstanceState);
    }

    @Override
    public void Q0() {
        super.Q0();

        if(!AppState.instance.getCache().isEmpty())
        {
            this.U1(true);
            ((BaseActivity) this.j()).setFragmentVisible(this, true);
        }
    }

    /**
     * Initial Adapter
     */
    @Override
    public void S0() {
        // init footer
        this.updateFooter();

        this.adapter = new CartSummaryAdapter(this.j());

        this.Q1().setAdapter(this.getAdapter());
        this.Q1().setDivider(null);
        this.Q1().setDividerHeight(0);

        ViewGroup.LayoutParams lp = Q1().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.Q1().setLayoutParams(lp);

        super.S0();
    }


    public CartSummaryAdapter getAdapter()
    {
        return this.adapter;
    }

    public void updateFooter()
    {
        View footer;
        if(this.Q1().getFooterViewsCount() < 1)
        {
            // Same layout as the cart footer, so cartFooterView must be its root id for later
            // lookups.
            footer = ((LayoutInflater) this.j().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cart_total_footer, null);

            footer.setOnClickListener(null);
            footer.setOnTouchListener(null);
            footer.setOnKeyListener(null);

            Button checkoutButton = footer.findViewById(R.id.btnCartCheckout);
            // Set only when the footer is first built; later calls reuse the relabelled button.
            checkoutButton.setText(R.string.txt_checkout_order_now);

            if (this.j() instanceof View.OnClickListener) {
                checkoutButton.setOnClickListener((View.OnClickListener) this.j());
            }
        } else {
            footer = this.X().findViewById(R.id.cartFooterView);
        }

        TextView subTotalValue = footer.findViewById(R.id.txtCartSubTotalValue);
        TextView totalPriveOnlyVat = footer.findViewById(R.id.txtCartTotalPriceOnlyVAT);
        TextView totalPriceOnlyVatValue = footer.findViewById(R.id.txtCartTotalPriceOnlyVATValue);
        TextView totalPriceValue = footer.findViewById(R.id.txtCartTotalPriceValue);
        CheckBox acceptTermsAndConditions = footer.findViewById(R.id.cbCartTAC);
        TextView imprintLink = footer.findViewById(R.id.txtImprintLink);
        TextView tacLink = footer.findViewById(R.id.txtTACLink);

        subTotalValue.setText(AppState.instance.getCache().getSubTotal() + " EUR");
        subTotalValue.setVisibility(View.VISIBLE);
        totalPriveOnlyVat.setText(this.j().getString(R.string.txt_cart_total_price_only_VAT, AppState.instance.getCache().getVatRate()));
        totalPriveOnlyVat.setVisibility(View.VISIBLE);
        totalPriceOnlyVatValue.setText(AppState.instance.getCache().getVatValue() + " EUR");
        totalPriceOnlyVatValue.setVisibility(View.VISIBLE);
        totalPriceValue.setText(AppState.instance.getCache().getTotalPrice() + " EUR");
        totalPriceValue.setVisibility(View.VISIBLE);
        acceptTermsAndConditions.setVisibility(View.VISIBLE);
        // The checkbox mirrors AppState.isReady() on every refresh. On the first call no listener
        // is attached yet; on later calls the listener from the earlier call is still set and
        // fires if the state changes.
        acceptTermsAndConditions.setChecked(AppState.instance.isReady());

        // Checkbox changes and terms-link clicks reach the host activity only if it implements the
        // matching listener.
        if (this.j() instanceof CompoundButton.OnCheckedChangeListener) {
            acceptTermsAndConditions.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this.j());
        }

        imprintLink.setVisibility(View.GONE);
        tacLink.setVisibility(View.VISIBLE);

        if (this.j() instanceof View.OnClickListener) {
            tacLink.setOnClickListener((View.OnClickListener) this.j());
        }

        // Added only once, so repeated refreshes do not stack footers.
        if(this.Q1().getFooterViewsCount() < 1)
        {
            this.Q1().addFooterView(footer);
        }

        // Hidden, not removed, when the cache is empty.
        if(AppState.instance.getCache().isEmpty())
        {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void p0(@Nullable Bundle savedInstanceState)
    {
        super.p0(savedInstanceState);
    }
}
