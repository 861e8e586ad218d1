/*
 * An ApiRequest with a listener and no parameters put at all.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class PlainRequest extends ApiRequest {
   public PlainRequest(RequestListener requestListener) {
      super(requestListener);
   }
}
