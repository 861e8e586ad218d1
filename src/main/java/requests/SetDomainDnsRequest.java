/*
 * Sets domain DNS with only the subaction; the constructor puts no records to set.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class SetDomainDnsRequest extends ApiRequest {
  public SetDomainDnsRequest(RequestListener requestListener) {
    super(requestListener);
    this.put("subaction", "kc2_domain_dns_set");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
