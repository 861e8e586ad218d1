/*
 * Fetches terms and conditions data by subaction alone, with no further parameters.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class TermsAndConditionsRequest extends ApiRequest {
  public TermsAndConditionsRequest(RequestListener requestListener) {
    super(requestListener);
    this.put("subaction", "kc2_terms_and_conditions_get_data");
  }
}
