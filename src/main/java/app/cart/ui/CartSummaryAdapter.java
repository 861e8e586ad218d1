/*
 * Shows the shared AppState cart as a read-only summary, reusing the cart_list_row layout of the
 * editable cart list. getCount, getItem and getView all go through getCartItems, which returns the
 * current AppState cart, so the list reflects the cart as it is when drawn. getView resets a
 * recycled row with hideRowViews, fills product name, VAT, billing caption and the four price
 * fields, and removes the description and delete parts from the layout.
 */
package app.cart.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.AppState;
import app.checkout.Cart;
import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.CartItem;

public class CartSummaryAdapter extends BaseAdapter {

    Context context;

    public CartSummaryAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns the live cart object, not a snapshot; every adapter method reads the cart through
     * it.
     */
    public Cart getCartItems() {
        return AppState.instance.getCart();
    }

    /**
     * Puts the name, VAT, caption and four price views back to their base typeface and INVISIBLE
     * before a row is bound. The description and delete views are not touched here; getView sets
     * them GONE on each bind instead.
     */
    public void hideRowViews(View contentView) {
        TextView txtCartProductName = contentView.findViewById(R.id.txtCartProductName);
        txtCartProductName.setTypeface(Typeface.DEFAULT_BOLD);
        txtCartProductName.setVisibility(View.INVISIBLE);

        TextView txtCartPriceTitle = contentView.findViewById(R.id.txtCartPriceTitleVAT);
        txtCartPriceTitle.setTypeface(Typeface.DEFAULT);
        txtCartPriceTitle.setVisibility(View.INVISIBLE);

        TextView txtCartPriceCaption = contentView.findViewById(R.id.txtCartPriceCaption);
        txtCartPriceCaption.setTypeface(Typeface.DEFAULT);
        txtCartPriceCaption.setVisibility(View.INVISIBLE);

        TextView txtCartSetupPriceValue = contentView.findViewById(R.id.txtCartSetupPriceValue);
        txtCartSetupPriceValue.setTypeface(Typeface.DEFAULT);
        txtCartSetupPriceValue.setVisibility(View.INVISIBLE);

        TextView txtCartPriceValue = contentView.findViewById(R.id.txtCartPriceValue);
        txtCartPriceValue.setTypeface(Typeface.DEFAULT);
        txtCartPriceValue.setVisibility(View.INVISIBLE);

        TextView txtCartSetupPriceTotalValue = contentView.findViewById(R.id.txtCartSetupPriceTotalValue);
        txtCartSetupPriceTotalValue.setTypeface(Typeface.DEFAULT);
        txtCartSetupPriceTotalValue.setVisibility(View.INVISIBLE);

        TextView txtCartPriceTotalValue = contentView.findViewById(R.id.txtCartPriceTotalValue);
        txtCartPriceTotalValue.setTypeface(Typeface.DEFAULT);
        txtCartPriceTotalValue.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getCount() {
        return getCartItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getCartItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a particular cart item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = convertView;
        // A new row is inflated only when no recycled one is given.
        if (contentView == null)
            contentView = inflater.inflate(R.layout.cart_list_row, null);

        hideRowViews(contentView);
        contentView.setOnClickListener(null);
        contentView.setOnTouchListener(null);
        contentView.setOnKeyListener(null);

        final CartItem cartItem = getCartItems().get(position);

        // Empty without a domain; otherwise " (name)" or " (name [Transfer])" is appended to the
        // quantity and product name, so quantity 2 gives "2x Name (name)".
        String domainName = "";
        if (cartItem.getDomain() != null) {
            domainName = " (" + cartItem.getDomain().getDomainName();
            domainName = cartItem.getDomain().isTransfer() ? domainName + " [Transfer]" : domainName;
            domainName = domainName + ")";
        }

        TextView txtCartProductName = contentView.findViewById(R.id.txtCartProductName);
        txtCartProductName.setText(cartItem.getQuantity() + "x " + cartItem.getName() + domainName);
        txtCartProductName.setVisibility(View.VISIBLE);

        // GONE rather than INVISIBLE, so the description and delete container take no space and
        // summary rows stay compact with no edit controls.
        LinearLayout linearLayout = contentView.findViewById(R.id.llDescriptionDelete);
        linearLayout.setVisibility(View.GONE);
        TextView textView = contentView.findViewById(R.id.txtCartDescription);
        textView.setVisibility(View.GONE);

        TextView txtCartPriceTitle = contentView.findViewById(R.id.txtCartPriceTitleVAT);
        txtCartPriceTitle.setText(context.getString(R.string.txt_item_vat, cartItem.getVat()));
        txtCartPriceTitle.setVisibility(View.VISIBLE);

        TextView txtCartPriceCaption = contentView.findViewById(R.id.txtCartPriceCaption);
        // Period 1 picks the single-period caption; any other number is formatted into the
        // multiple-period one.
        if (cartItem.getBillingPeriod() == 1)
            txtCartPriceCaption.setText(context.getString(R.string.txt_cart_billing_periode_price_caption_single));
        else
            txtCartPriceCaption.setText(context.getString(R.string.txt_cart_billing_periode_price_caption_multiple, cartItem.getBillingPeriod()));
        txtCartPriceCaption.setVisibility(View.VISIBLE);

        TextView txtCartSetupPriceValue = contentView.findViewById(R.id.txtCartSetupPriceValue);

        // A non-null sale value replaces the regular setup fee, and likewise for the setup total;
        // the strings are shown as given with " EUR" appended.
        String setupFee = cartItem.getSetupFeeSale() == null ? cartItem.getSetupFee() : cartItem.getSetupFeeSale();
        txtCartSetupPriceValue.setText(setupFee + " EUR");
        txtCartSetupPriceValue.setVisibility(View.VISIBLE);

        TextView txtCartSetupPriceTotalValue = contentView.findViewById(R.id.txtCartSetupPriceTotalValue);
        String setupTotal = cartItem.getSetupSaleTotal() == null ? cartItem.getSetupTotal() : cartItem.getSetupSaleTotal();
        txtCartSetupPriceTotalValue.setText(setupTotal + " EUR");
        txtCartSetupPriceTotalValue.setVisibility(View.VISIBLE);

        TextView txtCartPriceValue = contentView.findViewById(R.id.txtCartPriceValue);
        txtCartPriceValue.setText(cartItem.getRecurringRatePrice() + " EUR");
        txtCartPriceValue.setVisibility(View.VISIBLE);

        TextView txtCartPriceTotalValue = contentView.findViewById(R.id.txtCartPriceTotalValue);
        txtCartPriceTotalValue.setText(cartItem.getRecurringTotal() + " EUR");
        txtCartPriceTotalValue.setVisibility(View.VISIBLE);

        // The delete button is hidden on every bind, so a summary row never offers removal.
        Button btnDelete = contentView.findViewById(R.id.btnCartDelete);
        btnDelete.setVisibility(View.GONE);

        return contentView;
    }
}
