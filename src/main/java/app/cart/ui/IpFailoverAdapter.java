/*
 * Shows one list row per entry in the "failover_ip" collection of the FormMap passed to setData.
 * Each row shows the address, netmask, broadcast, MAC, gateway and order id as text, plus a status
 * icon. getView gets the entry through getItem and calls bindField once per field. For each text
 * field, bindField asks isFieldVisible, which scans all entries through hasFailoverValue to hide
 * columns that are empty everywhere or do not fit the screen width.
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

import java.util.ArrayList;

import app.net.FormMap;
import app.checkout.UiUtils;

public class IpFailoverAdapter extends BaseAdapter {
	private FormMap data = null;
	private Context context;
	/**
	 * Width-limited columns in priority order; "address" is not listed, so it is never dropped for
	 * width.
	 */
	private static final String[] fieldNames = {"ord_id", "gateway", "netmask", "mac", "broadcast"};

	public IpFailoverAdapter(Context context){
		this.context = context;
	}

	/**
	 * True when at least one failover entry holds a non-empty String or a non-empty FormMap under
	 * key; null data or no "failover_ip" gives false.
	 */
	private boolean hasFailoverValue(String key) {
		FormMap data = this.getData();
		if (data == null)
			return false;
		if (data.getObject("failover_ip") != null) {
			for (int i = 0; i < data.getObject("failover_ip").size(); i++) {
				Object valueObject = data.getObject("failover_ip").getIndexed(i).getValueObject(key);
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
		if (!this.hasFailoverValue(key))
			return false;

		// With 115dp per column, a 600dp screen gives (600 - 60 - 115) / 115 = 425 / 115,
		// truncated to 3; a width under 175dp leaves no room for any listed column.
		int maxColumns = (int) ((UiUtils.getScreenWidthDp() - 60 - 115) / 115); //restrict to maximum number of fields that fit width of device
		ArrayList<String> shownFields = new ArrayList<>();
		boolean fieldFound = false;
		for (String field : IpFailoverAdapter.fieldNames) {
			if (key.equals(field))
				fieldFound = true;
			if (this.hasFailoverValue(field))
				shownFields.add(field);
		}

		if (!fieldFound)
			return true; //show all fields whose key is not part of the restricted field list

		// Only the first maxColumns columns that have data anywhere are kept. For example, with
		// room for 2 and no "ord_id" values, "gateway" and "netmask" are shown and "mac" and
		// "broadcast" are hidden.
		for (int i = 0; i < shownFields.size() && i < maxColumns; i++) {
			if (shownFields.get(i).equals(key))
				return true;
		}
		return false;
	}

	public void bindField(String field, FormMap ipFailoverData, int layoutId, View view){
		if (field.equals("status")){
			ImageView statusImg = (ImageView) view.findViewById(layoutId);
			if (statusImg == null)
				return;
			statusImg.setVisibility(View.GONE);
			// Only a "null_routed" value of exactly "1" shows the lock icon; null or any other
			// value shows the available icon.
			String status = ipFailoverData.getStringValue("null_routed");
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
		// Reset because getView reuses rows bound to other entries.
		label.setVisibility(View.GONE);
		if (this.isFieldVisible(field)){
			String displayString;
			Object valueObject = ipFailoverData.getValueObject(field);
			// A null value, an empty String or an empty FormMap shows "n/a"; any other value,
			// including a non-empty FormMap, is shown through toString.
			if ( ! (valueObject != null && (
					!(valueObject instanceof String) || !((String) valueObject).equals("")
				) && ( !(valueObject instanceof FormMap) || ((FormMap) valueObject).size() >= 1 ))) {
				displayString = "n/a";
			} else
				displayString = valueObject.toString();
			label.setText(displayString);
			((ViewGroup) label.getParent()).setVisibility(View.VISIBLE);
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
		int rows = 0;
		if (data.getObject("failover_ip") != null)
			rows += data.getObject("failover_ip").size();
		return rows;
	}

	@Override
	public Object getItem(int position) {
		FormMap data = this.getData();
		if (data == null)
			return null;
		FormMap ipData = null;
		// Returns null when data or "failover_ip" is missing.
		if (data.getObject("failover_ip") != null)
			ipData = data.getObject("failover_ip").getIndexed(position);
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
            rowView = inflater.inflate(R.layout.settings_ipv4_addresses_ip_failover_row, null);
        }
		FormMap ipData = (FormMap) getItem(position);

		this.bindField("address", ipData, R.id.tvIPAddress, rowView);
		this.bindField("netmask", ipData, R.id.tvNetmask, rowView);
		this.bindField("broadcast", ipData, R.id.tvBroadcast, rowView);
		this.bindField("mac", ipData, R.id.tvMacAddress, rowView);
		this.bindField("gateway", ipData, R.id.tvGateway, rowView);
		this.bindField("ord_id", ipData, R.id.tvContract, rowView);
		this.bindField("status", ipData, R.id.imgStatus, rowView);

        return rowView;
	}

}
