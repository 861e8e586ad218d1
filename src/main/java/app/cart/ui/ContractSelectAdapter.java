/*
 * Shows one row per contract of the selected order group, with its id, detail text and a status
 * icon chosen from its status code. With no selected group, getCount reports zero rows and getItem
 * returns null. getView itself does not check for null and relies on the list asking only for
 * positions below getCount. Rows of the contract_select_row layout are reused, so the texts and
 * the row background are rewritten on each call.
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

import app.checkout.AppState;
import app.checkout.CheckItem;

/**
 * Lists the contracts of the selected group in AppState.getOrderGroups(); the count and every row read that list
 * afresh on each call.
 */
public class ContractSelectAdapter extends BaseAdapter {
	
	Context context;
	
	public ContractSelectAdapter(Context context) {
		this.context = context;
	}
	
	public void hideUnusedViews(View convertView) {
		((TextView)convertView.findViewById(R.id.txtContractId)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txtProductName)).setVisibility(View.GONE);
	}

	@Override
	public int getCount() {
		// A null selected group counts as an empty list rather than an error.
		return AppState.instance.getOrderGroups().getSelectedGroup() == null ? 0 : 
			AppState.instance.getOrderGroups().getSelectedGroup().size();
	}

	@Override
	public Object getItem(int position) {
		return AppState.instance.getOrderGroups().getSelectedGroup() == null ? null : 
			AppState.instance.getOrderGroups().getSelectedGroup().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.contract_select_row, null);
		}
		
		hideUnusedViews(convertView);
		
		// The contract is fetched again from AppState rather than through getItem, so it reads the
		// same live list as getCount.
		CheckItem item = AppState.instance.getOrderGroups().getSelectedGroup().get(position);
		
		TextView txtContractId = (TextView) convertView.findViewById(R.id.txtContractId);
		txtContractId.setText(item.getId());
		txtContractId.setVisibility(View.VISIBLE);
		
		TextView txtItemName = (TextView) convertView.findViewById(R.id.txtProductName);
		txtItemName.setText(item.getDetail());
		txtItemName.setVisibility(View.VISIBLE);
		
		ImageView imgAvailable = (ImageView) convertView.findViewById(R.id.imgAvailable);
		// Maps each status code to an icon and its accessibility description. Codes -1 and 3 give
		// the error icon, 0 the transfer icon and 1 the available icon. Code 2 shows a lock icon
		// but keeps the error description. Any other code leaves the image as the recycled row had
		// it.
		switch(item.getStatusCode()) {
		case -1: //unknown state
			imgAvailable.setBackgroundResource(R.drawable.state_error);
			imgAvailable.setContentDescription(context.getString(R.string.img_state_error));
			break;
		case 0:
			imgAvailable.setBackgroundResource(R.drawable.state_transfer);
			imgAvailable.setContentDescription(context.getString(R.string.img_state_transfer));
			break;
		case 1:
			imgAvailable.setBackgroundResource(R.drawable.state_available);
			imgAvailable.setContentDescription(context.getString(R.string.img_state_available));
			break;
		case 2:
			imgAvailable.setBackgroundResource(R.drawable.lock32x32);
			imgAvailable.setContentDescription(context.getString(R.string.img_state_error));
			break;
		case 3:
			imgAvailable.setBackgroundResource(R.drawable.state_error);
			imgAvailable.setContentDescription(context.getString(R.string.img_state_error));
			break;
		}
		
		// Status 3 also tints the whole row with the quarantine colour; a recycled row loses it.
		if(AppState.instance.getOrderGroups().getSelectedGroup().get(position).getStatusCode() == 3) {
			convertView.setBackgroundResource(R.color.quarantine);
		} else {
			convertView.setBackgroundResource(0);
		}
		
		return convertView;
	}
	
}
