/*
 * Sets an IP by ipinet_id. vmware_compatible_mac is sent as 1 when the flag is true and 0
 * otherwise.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class SetIpRequest extends ApiRequest {
  public SetIpRequest(RequestListener requestListener, String ipnetId, boolean vmwareCompatibleMac) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ip_set_coip");
    this.put("ipinet_id", ipnetId);
    this.put("vmware_compatible_mac", vmwareCompatibleMac ? "1" : "0");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
