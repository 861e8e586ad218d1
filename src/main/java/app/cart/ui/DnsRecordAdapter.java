/*
 * Flattens a nested map of domains and their DNS records into one list of rows, numbered across
 * all domains in the maps' iteration order. getCount sums the sizes of each domain's dns_records
 * map. getItem and getView walk the same two levels again, counting records until the running
 * index equals the requested position. Nothing is cached, so setDnsRecords takes effect on the
 * next call. Positions agree across the three methods only while the map's iteration order stays
 * the same. Domains without a dns_records entry add no rows.
 */
package app.cart.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.valmetix.domain.check.R;

import app.net.FormMap;

import java.util.Iterator;
import java.util.Map;

/**
 * Adapter responsible for handling DNS record rows
 * from FormMap item.
 *
 */
public class DnsRecordAdapter extends BaseAdapter {
	
	Context context;
	
	public DnsRecordAdapter(Context context) {
		this.context = context;
	}
				
	/**
	 * Hides the name, type, value and TTL views. The prio view is not reset here; it is shown or
	 * hidden on each filled row.
	 */
	public void hideRowViews(View convertView) {
		((TextView)convertView.findViewById(R.id.txt_domain_settings_dns_name)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txt_domain_settings_dns_type)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txt_domain_settings_dns_value)).setVisibility(View.GONE);
		((TextView)convertView.findViewById(R.id.txt_domain_settings_dns_ttl)).setVisibility(View.GONE);
	}
	
	/** Map of domains whose DNS records are listed. */
	private FormMap dnsRecords = null;
	
	/**
	 * Sets the dnsRecords FormMap holding the DNS records of each domain.
	 * It will look something like this:
	 * <pre>
	 * -> domain key
	 *      -> dns_records
	 *           -> record key
	 *                -> name
	 *                -> type
	 *                -> content
	 *                -> prio
	 *                -> ttl
	 * </pre>
	 * 
	 * @param dnsRecords
	 */
	public void setDnsRecords(FormMap dnsRecords) {
		this.dnsRecords = dnsRecords;
	}
	
	@Override
	public int getCount() {
		int i = 0;
		if(this.dnsRecords != null) {
			// Example: domain A with 2 records and domain B with 3 give a count of 5.
			Iterator<?> it = this.dnsRecords.entrySet().iterator();
			while(it.hasNext()) {
				String key = (String) ((Map.Entry<?, ?>) it.next()).getKey();
				FormMap map = this.dnsRecords.getObject(key);
				FormMap dnsRecords = map.getObject("dns_records");
				if(dnsRecords != null) {
					i += dnsRecords.size();
				}
			}
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		FormMap dnsRecord = null;
		if(this.dnsRecords != null) {
			int i = 0;
			Iterator<?> it = this.dnsRecords.entrySet().iterator();
			while(it.hasNext()) {
				String key = (String) ((Map.Entry<?, ?>) it.next()).getKey();
				FormMap map = this.dnsRecords.getObject(key);
				Object dnsObj = map.getObject("dns_records");
				if(dnsObj != null) {
					FormMap dnsRecords = (FormMap) dnsObj;
					Iterator<Map.Entry<String, Object>> iter = dnsRecords.entrySet().iterator();
					while(iter.hasNext()) {
						String dnsKey = iter.next().getKey();
						FormMap dnsObjMap = dnsRecords.getObject(dnsKey);
						// With the example above, position 3 skips A's two records (i is 0 and 1)
						// and B's first record (i is 2), then returns B's second record.
						if(i == position) {
							dnsRecord = dnsObjMap;
							return dnsRecord;
						}
						i++;
					}
				}
			}
		}
		// If no map has been set, or the position lies past the last record, the result is null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.domain_settings_dns_row, null);
		}
		
		hideRowViews(convertView);
		
		// Repeats getItem's walk, so row n shows the same record that getItem(n) returns.
		FormMap dnsRecord = null;
		if(this.dnsRecords != null) {
			int i = 0;
			Iterator<?> it = dnsRecords.entrySet().iterator();
			while(it.hasNext()) {
				String key = (String) ((Map.Entry) it.next()).getKey();
				FormMap map = this.dnsRecords.getObject(key);
				Object dnsObj = map.getObject("dns_records");
				if(dnsObj != null) {
					FormMap dnsRecords = (FormMap) dnsObj;
					Iterator<Map.Entry<String, Object>> iter = dnsRecords.entrySet().iterator();
					while(iter.hasNext()) {
						String dnsKey = iter.next().getKey();
						if(i == position) dnsRecord = dnsRecords.getObject(dnsKey);
						i++;
					}
				}
			}
		}
		
		// With no record at this position, the row keeps the hidden state set by hideRowViews.
		if(dnsRecord != null) {	
			//populate UI with values from dnsRecords map
			TextView txtDnsName = (TextView)  convertView.findViewById(R.id.txt_domain_settings_dns_name);
			txtDnsName.setText(dnsRecord.getStringValue("name"));
			txtDnsName.setVisibility(View.VISIBLE);
			TextView txtDnsType = (TextView)  convertView.findViewById(R.id.txt_domain_settings_dns_type);
			txtDnsType.setText(dnsRecord.getStringValue("type"));
			txtDnsType.setVisibility(View.VISIBLE);
			TextView txtDnsValue = (TextView) convertView.findViewById(R.id.txt_domain_settings_dns_value);
			txtDnsValue.setText(dnsRecord.getStringValue("content"));
			txtDnsValue.setVisibility(View.VISIBLE);
			TextView txtDnsPrio = (TextView) convertView.findViewById(R.id.txt_domain_settings_dns_prio);
			// Prio is shown only when it is non-empty, so prio 10 becomes "(<prio label>: 10)".
			// Otherwise its view is hidden, which also removes a value left behind by a recycled
			// row.
			if(dnsRecord.getStringValue("prio") != null && !dnsRecord.getStringValue("prio").equals("")) {
				txtDnsPrio.setText("("+context.getString(R.string.domain_settings_dns_prio) 
						+ ": "+ dnsRecord.getStringValue("prio")+")");
				txtDnsPrio.setVisibility(View.VISIBLE);
			} else txtDnsPrio.setVisibility(View.GONE);
			TextView txtDnsTtl = (TextView) convertView.findViewById(R.id.txt_domain_settings_dns_ttl);
			txtDnsTtl.setText(dnsRecord.getStringValue("ttl"));
			txtDnsTtl.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
