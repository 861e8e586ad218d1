/*
 * Updates one DNS record by id; setTtl and setValue add the new TTL and value to the parameters.
 */
package app.api;

public class UpdateDnsRecordRequest extends ApiRequestBase {

	public UpdateDnsRecordRequest(String recordId) {
		super("app_external.domain_dns_update_record", false);
		setParam("dns_record_id", recordId);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	public void setTtl(String ttl) {
		setParam("dns_record_ttl", ttl);
	}
	public void setValue(String value) {
		setParam("dns_record_value", value);
	}
}
