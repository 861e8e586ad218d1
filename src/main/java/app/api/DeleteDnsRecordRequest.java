/*
 * Deletes one DNS record by id; the reply is read only for error fields.
 */
package app.api;

public class DeleteDnsRecordRequest extends ApiRequestBase {

	public DeleteDnsRecordRequest(String recordId) {
		super("app_external.domain_dns_delete_record", false);
		setParam("dns_record_id", recordId);
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
