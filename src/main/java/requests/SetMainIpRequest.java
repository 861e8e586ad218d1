/*
 * Makes the IP identified by ipinetId the main IP, sending it under ipinet_id with the set_main_ip
 * subaction.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class SetMainIpRequest extends ApiRequest {
  public SetMainIpRequest(RequestListener requestListener, String ipinetId) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ip_set_main_ip");
    this.put("ipinet_id", ipinetId);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
