/*
 * Restores a domain's DNS settings. The domain is chosen by domId, which is sent under the dom_id
 * key.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class RestoreDomainDnsRequest extends ApiRequest {
  public RestoreDomainDnsRequest(RequestListener requestListener, String domId) {
    super(requestListener);

    this.put("subaction", "kc2_domain_dns_restore");
    this.put("dom_id", domId);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
