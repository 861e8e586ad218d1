/*
 * Submits the order by putting the whole cart QueryParams object under the cart key of a
 * process_order call.
 */
package requests;

import app.net.ApiRequest;
import app.net.QueryParams;
import app.net.RequestListener;

public class ProcessOrderRequest extends ApiRequest {
   public ProcessOrderRequest(RequestListener requestListener, QueryParams cart) {
      super(requestListener);
      this.put("subaction", "process_order");
      this.put("cart", cart);
   }
}
