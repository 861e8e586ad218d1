/*
 * Renders a list of items supplied by the caller as price rows. Each row shows the name, the
 * description, the setup fee with an optional reduced fee, the recurring price with a caption that
 * depends on the billing period, and the VAT. The list given to the constructor is used directly
 * for the count and for lookups. Each row view is tagged with its item and position, so code
 * holding only the view can find out which item the row shows.
 */
package app.cart.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.Item;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {

	Context context;
	
	ArrayList<Item> items;
	
	/**
	 * Being static, one inflater is shared by every instance, and each newly constructed adapter
	 * replaces it with one from its own context.
	 */
	private static LayoutInflater inflater = null;

	public ItemListAdapter(Context context, ArrayList<Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected TextView findTextView(View view, int layoutResource) {
		return (TextView) view.findViewById(layoutResource);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_row, null);
		}

		Item item = items.get(position);

		//static text
		String itemName = item.getName();
		findTextView(convertView, R.id.txtItemName).setText(itemName);
		
		String description = item.getDescription();
		findTextView(convertView, R.id.txtDescription).setText(description);
		
		//prices
		//setup price
		String txtSetupPrice = context.getString(R.string.txt_setup_price, item.getSetupFee());
		TextView txtItemSetupPrice = findTextView(convertView, R.id.txtItemSetupPrice);
		txtItemSetupPrice.setText(txtSetupPrice);
		//setup price sale, a customer discount takes precedence
		String setupFeeDiscount = item.getSetupFeeCustomerDiscount() != null ? item.getSetupFeeCustomerDiscount() :
				item.getSetupFeeSale() != null ? item.getSetupFeeSale() : null;
		// When a reduced fee exists, it is shown in the sale colour and the regular setup price is
		// struck through. The strike-through flag is OR-ed in, so the view's other paint flags are
		// kept.
		if(setupFeeDiscount != null) {
			String txtSetupPriceSale = context.getString(R.string.txt_setup_price_sale, setupFeeDiscount);
			TextView txtItemSetupPriceSale = findTextView(convertView, R.id.txtItemSetupPriceSale);
			txtItemSetupPriceSale.setText(txtSetupPriceSale);
			txtItemSetupPriceSale.setTextColor(context.getResources().getColor(R.color.setup_price_sale_color));
			txtItemSetupPrice.setPaintFlags( txtItemSetupPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// A recycled row drops the sale price and strike-through of the item it showed before.
			findTextView(convertView, R.id.txtItemSetupPriceSale).setText("");
			txtItemSetupPrice.setPaintFlags(txtItemSetupPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		//tld monthly price text
		String txtPriceCaption = context.getString(R.string.txt_price_single_caption);
		// A period above 1 switches to the plural caption with the period filled in; 12 gives
		// txt_price_multiple_caption formatted with 12. A period of 1 or less keeps the single
		// caption.
		if(item.getBillingPeriod() > 1) {
			txtPriceCaption = context.getString(R.string.txt_price_multiple_caption, item.getBillingPeriod());
		}
		findTextView(convertView, R.id.txtItemPriceCaption).setText(txtPriceCaption);
		
		//tld monthly price
		String txtPrice = context.getString(R.string.txt_price, item.getRecurringRatePrice());
		findTextView(convertView, R.id.txtItemPrice).setText(txtPrice);
		
		String txtVat = context.getString(R.string.txt_item_vat, item.getVat());
		findTextView(convertView, R.id.txtVat).setText(txtVat);
		
		// The tags are keyed by R.id.itemObject and R.id.itemPosition, so code reading them back
		// must use the same keys.
		convertView.setTag(R.id.itemObject, item);
		convertView.setTag(R.id.itemPosition, position);
		
		return convertView;
	}
	
}
