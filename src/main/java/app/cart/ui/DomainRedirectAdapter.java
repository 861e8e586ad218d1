/*
 * Shows each redirect record held in AppState as a row with its subdomain name, its forwarding
 * location and a bracketed type. getCount, getItem and getView all read getRedirectRecords afresh
 * and treat a null list as empty. getView also skips filling when the entry at a position is null,
 * which leaves that row's views hidden.
 */
package app.cart.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.valmetix.domain.check.R;

import app.api.GetRedirectRecords;
import app.checkout.AppState;

/**
 * Adapter responsible for handling domain redirect rows.
 *
 */
public class DomainRedirectAdapter extends BaseAdapter {

	/**
	 * Rows come from the AppState getRedirectRecords list, read on each call. A null list means zero
	 * rows.
	 */
	Context context;

	public DomainRedirectAdapter(Context context) {
		this.context = context;
	}
	
	public void hideRedirectViews(View convertView) {
		((TextView)convertView.findViewById(R.id.txt_domain_settings_redirect_subdomain)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txt_domain_settings_redirect_forwarding_address)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txt_domain_settings_redirect_type)).setVisibility(View.GONE);
	}
	
	@Override
	public int getCount() {
		AppState state = AppState.instance;
		return state.getRedirectRecords() == null ? 0 : 
			state.getRedirectRecords().size();
	}

	@Override
	public Object getItem(int position) {
		AppState state = AppState.instance;
		return state.getRedirectRecords() == null ? null : 
			state.getRedirectRecords().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.domain_settings_redirect_row, null);
		}
		
		// All three text views are hidden first, so a row reused from another record, or one whose
		// entry is null, shows nothing stale.
		hideRedirectViews(convertView);
		
		AppState state = AppState.instance;
		
		if(state.getRedirectRecords() != null) {
			GetRedirectRecords.RedirectRecord redirectRecord = state.getRedirectRecords().get(position);
			if(redirectRecord != null) {
				
				TextView txtRedirName = (TextView) convertView.findViewById(R.id.txt_domain_settings_redirect_subdomain);
				txtRedirName.setText(redirectRecord.name);
				txtRedirName.setVisibility(View.VISIBLE);
				TextView txtRedirValue = (TextView) convertView.findViewById(R.id.txt_domain_settings_redirect_forwarding_address);
				txtRedirValue.setText(redirectRecord.location);
				txtRedirValue.setVisibility(View.VISIBLE);
				TextView txtRedirType = (TextView) convertView.findViewById(R.id.txt_domain_settings_redirect_type);
				// Upper-cases only the first character of the type, so "permanent" becomes
				// "Permanent" and is shown as "(Permanent)".
				String typeFormatted = redirectRecord.type.substring(0, 1).toUpperCase() + 
						redirectRecord.type.substring(1);
				txtRedirType.setText("("+typeFormatted+")");
				txtRedirType.setVisibility(View.VISIBLE);
				
			}
		}
		
		return convertView;
	}

}
