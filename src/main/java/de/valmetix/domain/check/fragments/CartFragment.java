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

/**
 * Shows the cart rows and a totals footer read from AppState's cache; when the cache empties while
 * shown, the host activity is finished.
 */
public class CartFragment extends ListFragment {

    protected CartItemAdapter adapter;

    @Override
    public void Q0() {
        super.Q0();

        // Only shown when the cache holds something, so an empty cart leaves the fragment as it
        // was.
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

        this.adapter = new CartItemAdapter(this.j());

        this.Q1().setAdapter(this.getAdapter());
        this.Q1().setDivider(null);
        this.Q1().setDividerHeight(0);

        ViewGroup.LayoutParams lp = Q1().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.Q1().setLayoutParams(lp);

        super.S0();
    }


    public void refreshData()
    {
        // Work is skipped while notifications are on or l0() is false, so calls made then are
        // dropped, not queued.
        Log.w(this + "::dataSetChanged", "hier");
        if(!AppState.instance.isNotifications() && this.l0())
        {
            // Reveals the fragment only when it is hidden and the cache has items.
            if(!this.Q1().isShown() && !AppState.instance.getCache().isEmpty())
            {
                this.U1(true);
                ((BaseActivity) this.j()).setFragmentVisible(this, true);
            }

            if(this.Q1().isShown())
            {
                this.getAdapter().notifyDataSetChanged();
                this.updateFooter();
                // Emptying the cart while it is shown closes the host activity.
                if (AppState.instance.getCache().isEmpty()) {
                    this.j().finish();
                }
            }
        }
    }

    public CartItemAdapter getAdapter()
    {
        return this.adapter;
    }

    /**
     * Builds the footer on the first call and rewrites its values on later calls; safe to call
     * repeatedly.
     */
    public void updateFooter()
    {
        View footer;
        if(this.Q1().getFooterViewsCount() < 1)
        {
            // The cart_total_footer root must have the id cartFooterView, or the lookup in the
            // else branch returns null on later calls.
            footer = ((LayoutInflater) this.j().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cart_total_footer, null);

            footer.setOnClickListener(null);
            footer.setOnTouchListener(null);
            footer.setOnKeyListener(null);

            Button checkoutButton = (Button) footer.findViewById(R.id.btnCartCheckout);

            // Checkout clicks reach the host activity only if it implements View.OnClickListener;
            // otherwise the button has no listener.
            if(this.j() instanceof View.OnClickListener) {
                checkoutButton.setOnClickListener((View.OnClickListener) this.j());
            }
        } else {
            footer = this.X().findViewById(R.id.cartFooterView);
        }

        TextView totalOrderValue = footer.findViewById(R.id.txtCartTotalOrderValue);
        TextView grandTotalGranted = footer.findViewById(R.id.txtCartTotalGrantedDiscountsValue);
        TextView subTotalValue = footer.findViewById(R.id.txtCartSubTotalValue);
        TextView totalPriveOnlyVat = footer.findViewById(R.id.txtCartTotalPriceOnlyVAT);
        TextView totalPriceOnlyVatValue = footer.findViewById(R.id.txtCartTotalPriceOnlyVATValue);
        TextView totalPriceValue = footer.findViewById(R.id.txtCartTotalPriceValue);
        LinearLayout imprintTac = footer.findViewById(R.id.llTacImprint);

        totalOrderValue.setText(AppState.instance.getCache().getTotalOrderValue() + " EUR");
        totalOrderValue.setVisibility(View.VISIBLE);
        grandTotalGranted.setText(AppState.instance.getCache().getGrantedDiscounts() + " EUR");
        grandTotalGranted.setVisibility(View.VISIBLE);
        subTotalValue.setText(AppState.instance.getCache().getSubTotal() + " EUR");
        subTotalValue.setVisibility(View.VISIBLE);

        totalPriveOnlyVat.setText(this.j().getString(R.string.txt_cart_total_price_only_VAT, AppState.instance.getCache().getVatRate()));
        totalPriveOnlyVat.setVisibility(View.VISIBLE);
        totalPriceOnlyVatValue.setText(AppState.instance.getCache().getVatValue() + " EUR");
        totalPriceOnlyVatValue.setVisibility(View.VISIBLE);
        totalPriceValue.setText(AppState.instance.getCache().getTotalPrice() + " EUR");
        totalPriceValue.setVisibility(View.VISIBLE);
        imprintTac.setVisibility(View.GONE);

        // Added at most once; on later calls the existing footer was only updated.
        if(this.Q1().getFooterViewsCount() < 1)
        {
            this.Q1().addFooterView(footer);
        }

        // The footer stays attached but hidden while the cache is empty.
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
        this.U1(false);
        ((BaseActivity) this.j()).setFragmentVisible(this, true);
        super.p0(savedInstanceState);
    }
}
