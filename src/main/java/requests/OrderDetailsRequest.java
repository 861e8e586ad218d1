/*
 * Requests order details by subaction alone; no order identifier is put into this request.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class OrderDetailsRequest extends ApiRequest {
   public OrderDetailsRequest(RequestListener requestListener) {
      super(requestListener);
      this.put("subaction", "get_order_details");
   }
}
