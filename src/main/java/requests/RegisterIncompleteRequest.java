/*
 * Registers customer data in incomplete_corporate or incomplete_private mode, chosen by the
 * corporate flag. It also sets the request's status code to 0.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class RegisterIncompleteRequest extends ApiRequest {
  public RegisterIncompleteRequest(RequestListener requestListener, boolean corporate) {
    super(requestListener);

    this.put("subaction", "kc2_customer_data_register");
    this.put("mode", corporate ? "incomplete_corporate" : "incomplete_private");

    this.setStatusCode(0);
  }
}
