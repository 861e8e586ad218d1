package app.cart.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.Domain;
import de.valmetix.domain.check.classes.Item;

import app.checkout.AppState;
import app.checkout.DomainList;

/**
 * Rows show the Domain entries held in AppState settings. The list passed to the constructor is
 * not kept.
 */
public class DomainListAdapter extends BaseAdapter {

	/** Context of the calling activity. */
	protected Context context;
	
	/**
	 * Upper bound on the rows shown. getCount lowers it to the settings size when that is smaller
	 * and non-zero, and nothing there raises it again.
	 */
	private int limit = 5; 
	
	protected ImageView 	findButton(View view, int layoutResource) {
		return (ImageView) view.findViewById(layoutResource);
	}
	
	protected ImageView		findAvailabilityIcon(View view, int layoutResource) {
		return (ImageView) view.findViewById(layoutResource);
	}
	
	protected ProgressBar	findProgressBar(View view, int layoutResource) {
		return (ProgressBar) view.findViewById(layoutResource);
	}
	
	protected TextView		findTextView(View view, int layoutResource) {
		return (TextView) view.findViewById(layoutResource);
	}

	public DomainListAdapter(Context context, DomainList list) {
		this.context = context;
	}
	
	/**
	 * Sets all of the rows visibility back to default.
	 * 
	 * @param convertView
	 */
	public void resetRowViews(View convertView) {
		//hide domain name textView containing domain name and TLD
		 findTextView(convertView, R.id.txtDomainName).setVisibility(View.INVISIBLE);
		 // The typeface is reset too because getView bolds the row whose TLD matches the session
		 // id. Without this reset, a recycled bold row would stay bold.
		 findTextView(convertView, R.id.txtDomainName).setTypeface(Typeface.DEFAULT);
		
		//hide selected item textView
		 findTextView(convertView, R.id.txtSelectedItem).setVisibility(View.INVISIBLE);
		 // The default is italic. The error text in the not-available case reuses this field, so
		 // it is italic as well.
		 findTextView(convertView, R.id.txtSelectedItem).setTypeface(null, Typeface.ITALIC);
		
		//hide progressBar when domain check is completed
		 findProgressBar(convertView, R.id.pgbLoading).setVisibility(View.INVISIBLE);
		
		//hide check availability imageView seen when domain has a valid state
		 findAvailabilityIcon(convertView, R.id.imgAvailable).setVisibility(View.INVISIBLE);
		
		//hide select button seen when domain is available and no item has been selected
		 findButton(convertView, R.id.btnSelectForTransfer).setVisibility(View.GONE);
		 // GONE rather than INVISIBLE, so the unused buttons take no space.
		 findButton(convertView, R.id.btnSelect).setVisibility(View.GONE);
		
		//hide remove button when a package has been selected or if package details pane is showing current package
		 findButton(convertView, R.id.btnRemove).setVisibility(View.GONE);
		
	}
	
	@Override
	public int getCount() {
		AppState state = AppState.instance;
		int maxSize  = state.getDomains().size();
		// With 3 settings and a limit of 5, the limit becomes 3. With 0 settings the limit stays 5
		// and countLeadingValid alone decides.
		if(maxSize < this.limit && maxSize > 0) {
			this.limit = maxSize;
		}
		
		//never show more rows than there are leading valid entries
		int canGetAtLeast = state.getDomains().countLeadingValid();
		
		// With a limit of 5, 2 leading valid entries give 2 rows and 8 give 5 rows.
		return canGetAtLeast >= limit ? limit : canGetAtLeast;
	}

	/**
	 * Get the limit of how many Domain we think we have.
	 * 
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Set the limit of how many Domain we think we have.
	 * 
	 * @param limit
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	@Override
	public Object getItem(int position) {
		AppState state = AppState.instance;
		Log.w("", "G.o.getDomainList().get(position): " + state.getDomains().get(position));
		return  state.getDomains().get(position);
	}

	/**
	 * If the domain should be selectable - where it is otherwise allocated / set in the API.
	 * 
	 */
	@Override
	public boolean isEnabled (int position) {
		// Action 2, the not-available case in getView, makes the row unclickable.
		return !( AppState.instance.getDomains().get(position).getAction() 
				== 2);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.domain_list_row, null);
		}
		
		/*Hide elements to avoid incorrect view states. */

		resetRowViews(convertView);
		
		AppState state = AppState.instance;
		
		Domain domain = state.getDomains().get(position);
		Item item = domain.getItem();
		
		TextView txtDomainName = findTextView(convertView, R.id.txtDomainName);
		txtDomainName.setText(domain.getFullName());
		txtDomainName.setVisibility(View.VISIBLE);
		

		
		// The session id is compared with the domain's TLD, and a match is shown in bold.
		if(state.getSessionId() != null) {
			if(domain.getTld().equals(state.getSessionId())) {
				txtDomainName.setTypeface(Typeface.DEFAULT_BOLD);
			}
		}
		
		//set text for selected item
		if(item != null) {
			TextView txtSelectedItem = findTextView(convertView, R.id.txtSelectedItem) ;
			txtSelectedItem.setText(domain.getItem().getName());
			txtSelectedItem.setVisibility(View.VISIBLE);
		}
		
		//fill domain widgets with contextual data
		switch(domain.getStatus()) {
		case 5: //check complete
			ImageView imgAvailability = findAvailabilityIcon(convertView, R.id.imgAvailable);
			switch(domain.getAction()) {
			case 1: //not registered
				//if domain is available and hasn't been selected, add selection button
				if(domain.hasItems()) {
					boolean hasItem = domain.hasItem();
					// A domain that already has an item gets the remove button in place of select.
					// The domain and position are stored as tags on the button for its click
					// handler.
					int btnId = hasItem ? R.id.btnRemove : R.id.btnSelect;
					ImageView btnSelect = findButton(convertView, btnId);
					btnSelect.setVisibility(View.VISIBLE);
					btnSelect.setTag(R.id.itemObject, domain);
					btnSelect.setTag(R.id.itemPosition, position);
				}
				
				imgAvailability.setBackgroundResource(R.drawable.state_available);
				imgAvailability.setContentDescription(context
						.getString(R.string.img_state_available));
				break;
			case 2: //not available
				//show the error status text

				{
					String errorStatus = "";
					// An id other than -1 is used as a string resource id for the error text. With
					// -1 the error message is shown instead.
					if (domain.getErrorMessageId() != -1) {
						errorStatus = context.getString(domain.getErrorMessageId());
					} else {
						errorStatus = domain.getErrorMessage();
					}
					
					{
						TextView txtSelectedItem = findTextView(convertView, R.id.txtSelectedItem) ;
						txtSelectedItem.setText(errorStatus);
						txtSelectedItem.setVisibility(View.VISIBLE);
						
						imgAvailability.setBackgroundResource(R.drawable.state_error);
						imgAvailability.setContentDescription(context
								.getString(R.string.img_state_error));
					}
				}
				
				break;
			case 0: //available for transfer
				{
					if(domain.hasItems()) {
						boolean hasItem = domain.hasItem();
						int btnId = hasItem ? R.id.btnRemove : R.id.btnSelectForTransfer;
						ImageView btnSelect = findButton(convertView, btnId);
						btnSelect.setVisibility(View.VISIBLE);
						btnSelect.setTag(R.id.itemObject, domain);
						btnSelect.setTag(R.id.itemPosition, position);
					}
					
					imgAvailability.setBackgroundResource(R.drawable.state_transfer);
					imgAvailability.setContentDescription(context
							.getString(R.string.img_state_transfer));
				}
				break;
			}
			// Shown for every action under status 5, even one not matched above.
			imgAvailability.setVisibility(View.VISIBLE);
			break;
		case 3: //not fetched yet
			//show placeholder
			{
				findProgressBar(convertView, R.id.pgbLoading).setVisibility(View.VISIBLE);
			}
			break;
		}

		
		
		return convertView;
	}
}
