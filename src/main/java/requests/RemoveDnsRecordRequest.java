/*
 * Removes one DNS record. Its id is sent under dns_record_id, and parsing comes unchanged from
 * ApiRequest.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class RemoveDnsRecordRequest extends ApiRequest {
  public RemoveDnsRecordRequest(RequestListener requestListener, String id) {
    super(requestListener);

    this.put("subaction", "kc2_domain_dns_remove");
    this.put("dns_record_id", id);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
