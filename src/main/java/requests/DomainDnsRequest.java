/*
 * Requests the domain DNS view by subaction alone. No domain identifier is sent, and parsing is
 * left to ApiRequest.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class DomainDnsRequest extends ApiRequest {
  public DomainDnsRequest(RequestListener requestListener) {
    super(requestListener);
    this.put("subaction", "show_kc2_domain_dns");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
