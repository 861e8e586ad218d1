/*
 * Requests the customer IP overview by subaction alone; the onParsed override only defers to
 * ApiRequest.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class CustomerIpRequest extends ApiRequest {
  public CustomerIpRequest(RequestListener requestListener) {
    super(requestListener);
    this.put("subaction", "show_kc2_customer_ip");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
