/*
 * Fetches the imprint through a get_imprint call that carries no further parameters.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ImprintRequest extends ApiRequest {
   public ImprintRequest(RequestListener requestListener) {
      super(requestListener);
      this.put("subaction", "get_imprint");
   }
}
