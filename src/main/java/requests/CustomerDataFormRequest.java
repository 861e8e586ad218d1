/*
 * Fetches customer data form definitions and, when the result is read, narrows it to the private
 * or corporate section chosen at construction.
 */
package requests;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestListener;

public class CustomerDataFormRequest extends ApiRequest {
  boolean corporate = false;

  public CustomerDataFormRequest(RequestListener requestListener, boolean corporate) {
    super(requestListener);

    this.put("subaction", "kc2_customer_data_get_form_data");
    this.corporate = corporate;
  }

  @Override
  public FormMap getResult() {
    FormMap result = super.getResult();
    if (this.corporate) {
      if (result.getObject("register_incomplete_corporate") != null) {
        return result.getObject("register_incomplete_corporate");
      }
    } else {
      if (result.getObject("register_incomplete_private") != null) {
        return result.getObject("register_incomplete_private");
      }
    }
    return null;
  }
}
