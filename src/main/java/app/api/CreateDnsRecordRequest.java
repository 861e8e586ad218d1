/*
 * Builds the call that creates one DNS record for a domain from type, value and TTL, and after a
 * successful reply exposes the new record's id.
 */
package app.api;

import java.util.HashMap;

public class CreateDnsRecordRequest extends ApiRequestBase {
	public String dnsRecordId = null;

	public CreateDnsRecordRequest(String domainId, String type, String content, String ttl) {
		super("app_external.domain_dns_create_record", false);
		setParam("domain_id", domainId);
		setParam("dns_record_type", type);
		setParam("dns_record_value", content);
		setParam("dns_record_ttl", ttl);
	}

	@Override
	public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);

		if(getError() != null) return;

		// Stays null when the reply reports an error or carries no id.
		if(response.get("dns_record_id") != null) dnsRecordId = response.get("dns_record_id").toString();
	}

	@Override
	public int getVersion() {
		return 1;
	}

	/**
	 * Optional subdomain parameter; add it before the request is sent.
	 */
	public void setSubdomain(String subdomain) {
		setParam("dns_record_subdomain", subdomain);
	}
}
