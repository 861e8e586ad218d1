/*
 * Builds the fixed four-entry home menu. The constructor loads four localized titles once from
 * resources, and getView pairs each position with its title and a matching icon. Count, items and
 * icons all follow the same position index, so the titles array and the switch in getView have to
 * stay in the same order.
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

/**
 * Adapter for populating home menu options.
 *
 */
public class HomeMenuAdapter extends BaseAdapter {

	Context context;
	private String[] menuTitles;
	
	public HomeMenuAdapter(Context context) {
		this.context = context;
		// Array order sets the menu order and the item each position returns; getItemId is just
		// that position.
		menuTitles = new String[4];
		menuTitles[0] = context.getResources().getString(R.string.txt_activity_name_domaincheck);
		menuTitles[1] = context.getResources().getString(R.string.txt_activity_name_contract);
		menuTitles[2] = context.getResources().getString(R.string.txt_activity_name_status);
		menuTitles[3] = context.getResources().getString(R.string.txt_activity_name_support_requests);
	}
	
	public void hideExtras(View convertView) {
		//nothing at the moment
	}
	
	@Override
	public int getCount() {
		return menuTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return menuTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.home_row, null);
		}
		
		hideExtras(convertView);
		
		ImageView imgHomeMenuOptionIcon = (ImageView) convertView.findViewById(R.id.imgHomeMenuOptionIcon);
		
		// Icons are chosen by position alone; positions 0 to 3 match the four titles, and position
		// 3 is the last case, so it needs no break.
		switch(position) {
		case 0:
			imgHomeMenuOptionIcon.setBackgroundResource(R.drawable.domain_blue);
			break;
		case 1:
			imgHomeMenuOptionIcon.setBackgroundResource(R.drawable.question_mark_with_folder_blue);
			break;
		case 2:
			imgHomeMenuOptionIcon.setBackgroundResource(R.drawable.rss_icon_blue);
			break;
		case 3:
			imgHomeMenuOptionIcon.setBackgroundResource(R.drawable.phone_support);
		}
		
		imgHomeMenuOptionIcon.setVisibility(View.VISIBLE);
		
		TextView txtHomeMenuOptionName = (TextView) convertView.findViewById(R.id.txtHomeMenuOptionName);
		txtHomeMenuOptionName.setText(menuTitles[position]);
		txtHomeMenuOptionName.setVisibility(View.VISIBLE);
		
		return convertView;
	}

}
