/*
 * Binds each order group held in the shared AppState to a row of the contract_overview_row layout.
 * Count, item and row are read from AppState.instance on every call, so the list shows whatever
 * the groups hold when the list view asks. Item ids are simply the positions.
 */
package app.cart.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.valmetix.domain.check.R;

import app.checkout.AppState;
import app.checkout.OrderGroup;

/**
 * One row per order group, showing the group's name and its number of contracts. AppState.getOrderGroups()
 * itself serves as the list of groups.
 */
public class ContractOverviewAdapter extends BaseAdapter {
	
	Context context;
	
	public ContractOverviewAdapter(Context context) {
		this.context = context;
	}
	
	public void hideUnusedViews(View convertView) {
		((TextView)convertView.findViewById(R.id.txtProductGroupName)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txtNumberOfContracts)).setVisibility(View.GONE);
	}

	@Override
	public int getCount() {
		// Reads the live size on each call, so after the groups change the list must be told, for
		// example through notifyDataSetChanged, before it asks again.
		return AppState.instance.getOrderGroups().size();
	}

	@Override
	public Object getItem(int position) {
		return AppState.instance.getOrderGroups().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.contract_overview_row, null);
		}
		
		// A recycled row's two text views are set to GONE before this group's values are written
		// and made visible again.
		hideUnusedViews(convertView);
		
		OrderGroup group = AppState.instance.getOrderGroups().get(position);
		
		TextView txtProductGroupName = (TextView) convertView.findViewById(R.id.txtProductGroupName);
		txtProductGroupName.setText(group.getName());
		txtProductGroupName.setVisibility(View.VISIBLE);
		
		TextView txtNumberOfContracts = (TextView) convertView.findViewById(R.id.txtNumberOfContracts);
		// group.size() is the contract count, so a group of 3 shows "3". String.valueOf is needed
		// because setText with an int would be taken as a string resource id.
		txtNumberOfContracts.setText(String.valueOf(group.size()));
		txtNumberOfContracts.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
}
