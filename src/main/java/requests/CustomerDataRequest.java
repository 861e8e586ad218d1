/*
 * Requests the customer's data. The tagged constructor builds the same request through the
 * one-argument constructor and then calls setTag.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class CustomerDataRequest extends ApiRequest {
   public CustomerDataRequest(String tag, RequestListener requestListener) {
      this(requestListener);
      setTag(tag);
   }

   public CustomerDataRequest(RequestListener requestListener) {
      super(requestListener);
      this.put("subaction", "get_customer_data");
   }
}
