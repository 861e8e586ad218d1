/*
 * Lists orders. Unlike the other requests here, it sets the action key to showorders instead of a
 * subaction.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class OrdersRequest extends ApiRequest {
  public OrdersRequest(RequestListener requestListener) {
    super(requestListener);
    this.put("action", "showorders");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
