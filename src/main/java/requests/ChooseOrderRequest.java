/*
 * Builds a choose_order API call that carries the given order number under the ord_no key.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ChooseOrderRequest extends ApiRequest {
   public ChooseOrderRequest(RequestListener requestListener, String ordNo) {
      super(requestListener);
      this.put("subaction", "choose_order");
      this.put("ord_no", ordNo);
   }
}
