/*
 * Shows one list row per entry in the "accounts" collection of the FormMap passed to setData,
 * filling username, password, server and directory labels and a status icon. getView reuses or
 * inflates a row, gets the account through getItem and calls bindField once per field. For each
 * text field, bindField asks isFieldVisible, which scans every account through hasAccountValue to
 * learn whether a column has any data at all and whether it still fits the screen width. Until
 * setData is called, getCount reports zero rows.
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

public class FtpBackupAccountAdapter extends BaseAdapter {
	private FormMap data = null;
	private Context context;
	/**
	 * Width-limited columns in priority order; fields not listed here, such as "username", are
	 * never dropped for lack of width.
	 */
	private static final String[] fieldNames = {"password", "server", "dir"};

	public FtpBackupAccountAdapter(Context context){
		this.context = context;
	}

	/**
	 * True as soon as one account holds a non-empty String or a non-empty FormMap under key; a
	 * missing value or any other type counts as empty, and null data or no "accounts" gives false.
	 */
	private boolean hasAccountValue(String key) {
		FormMap data = this.getData();
		if (data == null)
			return false;
		if (data.getObject("accounts") != null) {
			for (int i = 0; i < data.getObject("accounts").size(); i++) {
				Object valueObject = data.getObject("accounts").getIndexed(i).getValueObject(key);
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
		if (!this.hasAccountValue(key))
			return false;

		// Worked example: a 600dp screen gives (600 - 60 - 130) / 130 = 410 / 130, truncated to 3
		// columns; 320dp gives 1. Below 190dp the result is 0 or less, so no listed column is
		// shown.
		int maxColumns = (int) ((UiUtils.getScreenWidthDp() - 60 - 130) / 130); //restrict to maximum number of fields that fit width of device
		ArrayList<String> shownFields = new ArrayList<>();
		boolean fieldFound = false;
		// Collects the listed columns that have data in at least one account, in fieldNames order,
		// and notes whether key is one of them.
		for (String field : FtpBackupAccountAdapter.fieldNames){
			if (key.equals(field))
				fieldFound = true;
			if (this.hasAccountValue(field))
				shownFields.add(field);
		}

		if (!fieldFound)
			return true; //show all fields whose key is not part of the restricted field list

		// A listed column shows only if it is among the first maxColumns populated ones. For
		// example, with maxColumns 1 and no password anywhere, "server" takes the slot and "dir"
		// is hidden.
		for (int i = 0; i < shownFields.size() && i < maxColumns; i++){
			if (shownFields.get(i).equals(key))
				return true;
		}
		return false;
	}

	public void setData(FormMap data) {
		this.data = data;
	}

	/**
	 * "status" becomes an icon; every other field becomes text. If the row has no view with
	 * layoutId, nothing is changed.
	 */
	public void bindField(String field, FormMap accountData, int layoutId, View view){
		if (field.equals("status")){
			ImageView statusImg = (ImageView) view.findViewById(layoutId);
			if (statusImg == null)
				return;
			statusImg.setVisibility(View.GONE);
			String status = accountData.getStringValue("status");
			if (status != null){
				int statusImgId;
				// Status code "0" maps to the error icon, "1" to available, "3" to transfer, and
				// any other value to unknown.
				switch (status){
					case "0":
						statusImgId = R.drawable.state_error;
						break;
					case "1":
						statusImgId = R.drawable.state_available;
						break;
					case "3":
						statusImgId = R.drawable.state_transfer;
						break;
					default:
						statusImgId = R.drawable.state_unknown;
						break;
				}
				statusImg.setBackgroundResource(statusImgId);
			}
			statusImg.setVisibility(View.VISIBLE);
			return;
		}

		TextView label = (TextView) view.findViewById(layoutId);
		if (label == null)
			return;
		// Visibility and typeface are reset first because getView reuses rows, which could still
		// carry another account's bold style.
		label.setVisibility(View.GONE);
		label.setTypeface(null, Typeface.NORMAL);
		if (this.isFieldVisible(field)){
			String displayString;
			Object valueObject = accountData.getValueObject(field);
			// A null value, an empty String or an empty FormMap shows "n/a". A FormMap is joined
			// with ", ", and anything else uses toString.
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
			// The account flagged "main" = "1" is drawn in bold.
			if (accountData.getStringValue("main") != null && accountData.getStringValue("main").equals("1"))
				label.setTypeface(null, Typeface.BOLD);
		} else {
			((ViewGroup) label.getParent()).setVisibility(View.GONE);
		}
		label.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		FormMap data = this.getData();
		if (data == null)
			return 0;
		int rows = 0;
		if (data.getObject("accounts") != null)
			rows += data.getObject("accounts").size();
		return rows;
	}

	@Override
	public Object getItem(int position) {
		FormMap data = this.getData();
		if (data == null)
			return null;
		FormMap accountData = null;
		// Returns null when data or "accounts" is missing.
		if (data.getObject("accounts") != null)
			accountData = data.getObject("accounts").getIndexed(position);
		return accountData;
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
            rowView = inflater.inflate(R.layout.settings_ftpbackup_management_accounts_row, null);
        }
		FormMap accountData = (FormMap) getItem(position);

		this.bindField("username", accountData, R.id.tvUsername, rowView);
		this.bindField("password", accountData, R.id.tvPassword, rowView);
		this.bindField("server", accountData, R.id.tvServer, rowView);
		this.bindField("dir", accountData, R.id.tvDir, rowView);
		this.bindField("status", accountData, R.id.imgStatus, rowView);

        return rowView;
	}

}
