/*
 * Binds each entry of the shared cart in AppState to a cart_list_row row of an editable list, with
 * a delete button per row. The adapter keeps no copy of the cart: getCount, getItem and getView
 * read AppState.instance.getCart() at call time, so a removal shows once the list is redrawn.
 * getView first resets a possibly recycled row through hideRowViews, then fills and shows each
 * field for the item at that position. The delete handler removes the item, releases its domain,
 * and walks the click context up to CartActivity to have the cart fragment refresh its data.
 */
package app.cart.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.checkout.AppState;
import de.valmetix.domain.check.CartActivity;
import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.CartItem;

public class CartItemAdapter extends BaseAdapter {

    /**
     * Used to get the layout inflater and to format the localized VAT and billing-period strings.
     */
    Context context;

    public CartItemAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Puts a row back to a neutral state: each text view gets its base typeface (bold only for the
     * product name) and becomes INVISIBLE, and the delete button becomes GONE. getView calls this
     * before binding, so a field it does not set, such as a null description, keeps no text from
     * the item a recycled row showed before.
     */
    public void hideRowViews(View contentView) {
        TextView txtCartProductName = contentView.findViewById(R.id.txtCartProductName);
        txtCartProductName.setTypeface(Typeface.DEFAULT_BOLD);
        txtCartProductName.setVisibility(View.INVISIBLE);

        TextView txtCartDescription = contentView.findViewById(R.id.txtCartDescription);
        txtCartDescription.setTypeface(Typeface.DEFAULT);
        txtCartDescription.setVisibility(View.INVISIBLE);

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

        contentView.findViewById(R.id.btnCartDelete).setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        // Reads the cart afresh on each call, so the count follows removals made by the delete
        // button.
        return AppState.instance.getCart().size();
    }

    @Override
    public Object getItem(int position) {
        return AppState.instance.getCart().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after a removal the same id can name another item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = convertView;
        // A recycled row is reused; only when none is given is a new one inflated, without
        // attaching it to the parent.
        if (contentView == null)
            contentView = inflater.inflate(R.layout.cart_list_row, null);

        hideRowViews(contentView);
        // Row-level listeners are cleared so a reused row carries no handler from an earlier bind.
        contentView.setOnClickListener(null);
        contentView.setOnTouchListener(null);
        contentView.setOnKeyListener(null);

        final CartItem cartItem = AppState.instance.getCart().get(position);

        // Empty when the item has no domain; otherwise the suffix is " (" + domain name + ")",
        // with " [Transfer]" before the closing bracket for transfers. For quantity 2 and a
        // transfer of domain d this gives "2x Name (d [Transfer])".
        String domainName = "";
        if (cartItem.getDomain() != null) {
            domainName = " (" + cartItem.getDomain().getDomainName();
            domainName = cartItem.getDomain().isTransfer() ? domainName + " [Transfer]" : domainName;
            domainName = domainName + ")";
        }

        TextView txtCartProductName = contentView.findViewById(R.id.txtCartProductName);
        txtCartProductName.setText(cartItem.getQuantity() + "x " + cartItem.getName() + domainName);
        txtCartProductName.setVisibility(View.VISIBLE);

        // The description is shown only when non-null; otherwise it stays INVISIBLE from
        // hideRowViews and still takes its layout space.
        if (cartItem.getDescription() != null) {
            TextView txtCartDescription = contentView.findViewById(R.id.txtCartDescription);
            txtCartDescription.setText(cartItem.getDescription());
            txtCartDescription.setVisibility(View.VISIBLE);
        }

        TextView txtCartPriceTitle = contentView.findViewById(R.id.txtCartPriceTitleVAT);
        txtCartPriceTitle.setText(context.getString(R.string.txt_item_vat, cartItem.getVat()));
        txtCartPriceTitle.setVisibility(View.VISIBLE);

        TextView txtCartPriceCaption = contentView.findViewById(R.id.txtCartPriceCaption);
        // A billing period of exactly 1 uses the single-period caption; any other value, for
        // example 12, is passed as the argument of the multiple-period caption.
        if (cartItem.getBillingPeriod() == 1)
            txtCartPriceCaption.setText(context.getString(R.string.txt_cart_billing_periode_price_caption_single));
        else
            txtCartPriceCaption.setText(context.getString(R.string.txt_cart_billing_periode_price_caption_multiple, cartItem.getBillingPeriod()));
        txtCartPriceCaption.setVisibility(View.VISIBLE);

        TextView txtCartSetupPriceValue = contentView.findViewById(R.id.txtCartSetupPriceValue);

        // A non-null sale setup fee wins over the regular fee, and the same rule picks the setup
        // total below. The amounts are strings shown as given, with " EUR" appended.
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

        Button btnDelete = contentView.findViewById(R.id.btnCartDelete);
        // The row position is kept in the hint for the click handler.
        btnDelete.setHint(String.valueOf(position));
        // A new listener is set on every bind and replaces the one from the row's earlier item.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is parsed back to an int and used as the cart index, so it points at
                // the item this row showed when it was last bound.
                CartItem item = AppState.instance.getCart().remove(Integer.valueOf(((Button) v).getHint().toString()).intValue());
                if (item != null) {
                    if (item.getDomain() != null) {
                        // The removed item's domain has its error message and its item cleared (it is
                        // the domain check list's entry, which then offers the item again).
                        if (item.getDomain().getErrorMessage() != null) {
                            item.getDomain().setErrorMessage(null);
                        }
                        item.getDomain().setItem(null);
                    }
                }
                // Starting from the button's context, each ContextWrapper is unwrapped through
                // getBaseContext until a CartActivity is found; its cart fragment then refreshes
                // and the search stops. If no CartActivity is met, the loop ends without a
                // refresh.
                Context context = v.getContext();
                while (context instanceof ContextWrapper) {
                    if (context instanceof CartActivity) {
                        ((CartActivity) context).getCartFragment().refreshData();
                        return;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
        });
        btnDelete.setVisibility(View.VISIBLE);

        return contentView;
    }
}
