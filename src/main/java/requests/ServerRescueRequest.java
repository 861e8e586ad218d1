/*
 * Requests the server rescue-system view by subaction alone; parsing is inherited unchanged from
 * ApiRequest.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ServerRescueRequest extends ApiRequest {
  public ServerRescueRequest(RequestListener requestListener) {
    super(requestListener);

    this.put("subaction", "show_server_rescuesystem");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
