/*
 * Shows status feed items as list rows with a publication date, a title and an HTML description
 * rendered in a WebView. Tapping a row, or lifting a finger from a description, opens the item's
 * category string as a URI through a VIEW intent. A touch on a description only schedules message
 * 1 after 500 ms. If the WebView then starts loading a link, its client sends message 2, which
 * removes the pending message 1, so following a link does not also open the item. handleMessage
 * runs on the Handler created with this adapter as its callback.
 */
package app.cart.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.StatusFeed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.checkout.FeedItem;

public class StatusAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener, Handler.Callback {
	Context context;
	WebView webView = null;
	private StatusFeed items;
	/**
	 * Handler created without a Looper argument, so it posts to the thread that builds the
	 * adapter.
	 */
	private final Handler handler = new Handler(this);

    public StatusAdapter(Context context) {
        this.context = context;
        items = new StatusFeed();
    }
    
	public void hideRowFields(View view){
	    ((TextView)view.findViewById(R.id.txtStatusPubDate)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.txtStatusTitle)).setVisibility(View.GONE);
        ((WebView)view.findViewById(R.id.txtStatusDescription)).setVisibility(View.GONE);
	}

	public void setItems(StatusFeed items) {
		this.items = items;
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
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        if(rowView == null)
        {
            rowView = inflater.inflate(R.layout.status_row, null);
        }
        // Everything is hidden first, so a reused row cannot keep an old date when formatting
        // fails below.
        hideRowFields(rowView);
		FeedItem item = items.get(position);
		// Dates are formatted as "yyyy-MM-dd HH:mm:ss" in German locale; if getDate throws
		// ParseException, the date simply stays hidden.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		try {
			TextView pubDate = (TextView)rowView.findViewById(R.id.txtStatusPubDate);
			pubDate.setText(df.format(item.getDate()));
			pubDate.setVisibility(View.VISIBLE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView title = (TextView)rowView.findViewById(R.id.txtStatusTitle);
		title.setText(item.getTitle());
		title.setVisibility(View.VISIBLE);
		// Holds only the most recently bound WebView; the row position goes into its tag for
		// onTouch.
		webView = (WebView) rowView.findViewById(R.id.txtStatusDescription);
		webView.setVisibility(View.VISIBLE);
		webView.setTag(R.id.status_lisview_position, position);
		webView.setOnTouchListener(this);
		
		WebViewClient client = new WebViewClient() {			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Sent before the link loads, so the delayed open of the item from onTouch is
				// dropped.
				handler.sendEmptyMessage(2); //cancel pending messages
				return false;
			}
		};
		
		webView.setWebViewClient(client);
		webView.setVerticalScrollBarEnabled(false);
		// The description is wrapped as the HTML body with zero padding and margin, so it lines up
		// with the title.
		webView.loadData("<html><head></head><body style=\"padding: 0; margin: 0; font-size: 0.9rem;\">" + item.getDescription() + "</body></html>", "text/html", "utf-8");
		
		return rowView;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int pos;
		String href;
		Intent intent;
		if (msg.what == 2){
			handler.removeMessages(1);
			return true;
		}
		if (msg.what == 1){
			// The position comes from the WebView tag set in getView.
			pos = (Integer) msg.obj; //position of the touched row
			href = items.get(pos).getCategory();
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(href));
			
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String href = items.get(position).getCategory();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(href));
		context.startActivity(intent);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.txtStatusDescription) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handler.sendMessageDelayed(handler.obtainMessage(1, view.getTag(R.id.status_lisview_position)), 500);
			}
		}
		// Returns false so the WebView still gets the touch for scrolling and link clicks.
		return false;
	}

	
}
