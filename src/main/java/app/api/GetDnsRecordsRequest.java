/*
 * Fetches the active DNS records of a domain and turns the reply's map of records, keyed by record
 * id, into DnsRecord objects sorted by record type. parseResponse first lets the base class pick
 * up the error fields, then replaces the list, so callers should read records only after the reply
 * has been parsed.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GetDnsRecordsRequest extends ApiRequestBase {

	public DnsRecordList records = new DnsRecordList();

	public static class DnsRecord implements Comparable<DnsRecord> {
		public String id = null;
		public int numericId = 0;
		public String ttl = null;
		public String prio = null;
		public String name = null;
		public String content = null;
		public String type = null;

		@Override
		public int compareTo(DnsRecord record) {
			// Orders by type text alone; both types must be non-null, and records of equal type
			// keep the map's iteration order because the list sort is stable.
			return this.type.compareTo(record.type);
		}
	}

	public static class DnsRecordList extends ArrayList<DnsRecord> {
	}

	public GetDnsRecordsRequest(String domainId) {
		super("app_external.domain_dns_get_active_records", false);
		setParam("domain_id", domainId);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);

		// Reset before the error check, so an error reply leaves an empty list rather than the
		// previous result.
		records = new GetDnsRecordsRequest.DnsRecordList();

		if(getError() != null) return;

		HashMap<String, HashMap<String, Object>> recordList = (HashMap<String, HashMap<String, Object>>) response.get("dns_records");

		Iterator it = recordList.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			if(e == null) continue;

			HashMap<String, Object> recordObj = (HashMap<String, Object>) e.getValue();

			GetDnsRecordsRequest.DnsRecord record = new GetDnsRecordsRequest.DnsRecord();
			record.id = (String)e.getKey();
			try {
				// A key that is not a plain integer leaves numericId at 0, while id still holds
				// the raw key.
				record.numericId = Integer.parseInt(record.id);
			} catch (NumberFormatException exception) {}

			if(recordObj.get("dns_record_ttl") != null) record.ttl = recordObj.get("dns_record_ttl").toString();
			if(recordObj.get("dns_record_prio") != null) record.prio = recordObj.get("dns_record_prio").toString();
			if(recordObj.get("dns_record_name") != null) record.name = recordObj.get("dns_record_name").toString();
			if(recordObj.get("dns_record_content") != null) record.content = recordObj.get("dns_record_content").toString();
			if(recordObj.get("dns_record_type") != null) record.type = recordObj.get("dns_record_type").toString();

			records.add(record);
		}

		Collections.sort(records);
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
