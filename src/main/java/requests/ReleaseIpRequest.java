/*
 * Releases the IP address identified by id, which is sent under the ipadd_id key. Parsing is left
 * to ApiRequest.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ReleaseIpRequest extends ApiRequest {
  public ReleaseIpRequest(RequestListener requestListener, String id) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ip_release_coip");
    this.put("ipadd_id", id);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
