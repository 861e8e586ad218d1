/*
 * Lists the main IP first, when present, followed by each entry of "co_ip". Each row shows
 * address, netmask, broadcast, MAC, gateway, reverse entry and failover assignments, with a lock
 * or available icon. getItem resolves a position to an entry and writes a "main_ip" flag into that
 * entry's own map. bindField reads that flag back to draw the main address in bold, so it relies
 * on getItem running first for the same entry. isFieldVisible drops columns that are empty in
 * every entry or do not fit the screen width.
 */
package app.cart.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valmetix.domain.check.R;

import java.util.ArrayList;

import app.net.FormMap;
import app.checkout.UiUtils;

public class IpSelectAdapter extends BaseAdapter {
	private FormMap data = null;
	private Context context;
	/**
	 * Width-limited columns in priority order; "address" is absent, so it always stays.
	 */
	private static final String[] fieldNames = {"gateway", "netmask", "mac", "broadcast", "reverse_entry", "failover_orders"};

	public IpSelectAdapter(Context context){
		this.context = context;
	}

	/**
	 * Checks the main IP first, then each co_ip entry. It returns true on the first non-empty
	 * String or non-empty FormMap stored under key.
	 */
	private boolean hasIpValue(String key) {
		FormMap data = this.getData();
		if (data == null)
			return false;
		if (data.getObject("main_ip") != null) {
			Object valueObject = data.getObject("main_ip").getValueObject(key);
			if ((valueObject instanceof String && !((String) valueObject).equals("")
			) || (valueObject instanceof FormMap && ((FormMap) valueObject).size() > 0))
				return true;
		}

		if (data.getObject("co_ip") != null) {
			for (int i = 0; i < data.getObject("co_ip").size(); i++) {
				Object valueObject = data.getObject("co_ip").getIndexed(i).getValueObject(key);
				if ((valueObject instanceof String && !((String) valueObject).equals("")
				) || (valueObject instanceof FormMap && ((FormMap) valueObject).size() > 0))
					return true;
			}
		}

		return false;
	}

	public FormMap getData() {
		return data;
	}

	public boolean isFieldVisible(String key){
		if (!this.hasIpValue(key))
			return false;

		// Example: a 500dp screen gives (500 - 60 - 115) / 115 = 325 / 115, truncated to 2
		// columns.
		int maxColumns = (int) ((UiUtils.getScreenWidthDp() - 60 - 115) / 115); //restrict to maximum number of fields that fit width of device
		ArrayList<String> shownFields = new ArrayList<String>();
		boolean fieldFound = false;
		for (String field: IpSelectAdapter.fieldNames){
			if (key.equals(field))
				fieldFound = true;
			if (this.hasIpValue(field))
				shownFields.add(field);
		}

		if (!fieldFound)
			return true; //show all fields whose key is not part of the restricted field list

		// Keeps only the first maxColumns populated columns in fieldNames order. For example, with
		// room for 2 and no gateway anywhere, netmask and MAC are shown and broadcast is not.
		for (int i = 0; i < shownFields.size() && i < maxColumns; i++){
			if (shownFields.get(i).equals(key))
				return true;
		}
		return false;
	}

	public void bindField(String field, FormMap ipSelectData, int layoutId, View view){
		if (field.equals("status")){
			ImageView statusImg = (ImageView) view.findViewById(layoutId);
			if (statusImg == null)
				return;
			statusImg.setVisibility(View.GONE);
			// Only "null_routed" = "1" shows the lock icon; null or any other value shows the
			// available icon.
			String status = ipSelectData.getStringValue("null_routed");
			int statusImgId;
			if (status == null || !status.equals("1"))
				statusImgId = R.drawable.state_available;
			else
				statusImgId = R.drawable.lock32x32;
			statusImg.setBackgroundResource(statusImgId);
			statusImg.setVisibility(View.VISIBLE);
			return;
		}

		TextView label = (TextView) view.findViewById(layoutId);
		if (label == null)
			return;
		label.setVisibility(View.GONE);
		// Rows are reused, so bold left over from the main IP row is cleared here.
		label.setTypeface(null, Typeface.NORMAL);
		if (this.isFieldVisible(field)){
			String displayString;
			Object valueObject = ipSelectData.getValueObject(field);
			// A null value, an empty String or an empty FormMap shows "n/a". A FormMap such as the
			// failover orders is joined with ", ", and anything else uses toString.
			if ( ! (valueObject != null && (
					!(valueObject instanceof String) || !((String) valueObject).equals("")
				) && ( !(valueObject instanceof FormMap) || ((FormMap) valueObject).size() >= 1 ))) {
				displayString = "n/a";
			} else if (valueObject instanceof FormMap){
				displayString = ((FormMap) valueObject).join(", ");
			} else
				displayString = valueObject.toString();
			label.setText(displayString);
			((ViewGroup) label.getParent()).setVisibility(View.VISIBLE);
			// Reads the flag stored by getItem: "1" for the main IP row, "0" for the others.
			if (ipSelectData.getStringValue("main_ip").equals("1"))
				label.setTypeface(null, Typeface.BOLD);
		} else {
			((ViewGroup) label.getParent()).setVisibility(View.GONE);
		}
		label.setVisibility(View.VISIBLE);
	}

	public void setData(FormMap data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		FormMap data = this.getData();
		if (data == null)
			return 0;

		// The main IP counts as one row; e.g. a main IP plus 3 co_ip entries gives 4 rows.
		int rows = 0;
		if (data.getObject("main_ip") != null)
			rows += 1;
		if (data.getObject("co_ip") != null)
			rows += data.getObject("co_ip").size();
		return rows;
	}

	@Override
	public Object getItem(int position) {
		FormMap data = this.getData();
		FormMap mainIpFlag = new FormMap();
		FormMap ipData = null;
		if (data == null)
			return null;
		String mainIpValue;
		// Positions below coIpOffset are the main IP. With a main IP, position 2 maps to co_ip
		// index 1; without one, it maps to co_ip index 2.
		int coIpOffset = data.getObject("main_ip") == null ? 0 : 1;
		if (position < coIpOffset){
			ipData = data.getObject("main_ip");
			mainIpValue = "1";
		} else {
			if (data.getObject("co_ip") == null)
				return null;
			ipData = data.getObject("co_ip").getIndexed(position - coIpOffset);
			mainIpValue = "0";
		}
		mainIpFlag.put("value", mainIpValue);
		// Stores the flag in the entry's own map as a FormMap holding "value", so the stored data
		// itself changes on each call.
		ipData.put("main_ip", mainIpFlag);
		return ipData;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        if(rowView == null)
        {
            rowView = inflater.inflate(R.layout.settings_ipv4_addresses_ip_select_row, null);
        }
		FormMap ipSelectData = (FormMap) getItem(position);

		this.bindField("address", ipSelectData, R.id.tvIPAddress, rowView);
		this.bindField("netmask", ipSelectData, R.id.tvNetmask, rowView);
		this.bindField("broadcast", ipSelectData, R.id.tvBroadcast, rowView);
		this.bindField("mac", ipSelectData, R.id.tvMacAddress, rowView);
		this.bindField("gateway", ipSelectData, R.id.tvGateway, rowView);
		this.bindField("reverse_entry", ipSelectData, R.id.tvReverseEntry, rowView);
		this.bindField("failover_orders", ipSelectData, R.id.tvFailoverAssignments, rowView);
		this.bindField("status", ipSelectData, R.id.imgStatus, rowView);

        return rowView;
	}

}
