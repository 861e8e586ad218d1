/*
 * Sends a rescue-system process call with form_rescue_reset set to 1 or 0 from resetPassword. The
 * short constructor passes no rescue mode.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class RescueSystemRequest extends ApiRequest {
  public RescueSystemRequest(RequestListener requestListener, boolean resetPassword) {
    this(requestListener, resetPassword, null);
  }

  public RescueSystemRequest(RequestListener requestListener, boolean resetPassword, String rescueModus) {
    super(requestListener);

    this.put("subaction", "server::process::rescuesystem");
    this.put("form_rescue_reset", resetPassword ? "1" : "0");
    // With a rescue mode, form_srvord_rescuemodus is sent and form_rescue is 3. Without one,
    // form_rescue is 7 and no mode key is added.
    if (rescueModus != null) {
      this.put("form_srvord_rescuemodus", rescueModus);
      this.put("form_rescue", "3");
    } else {
      this.put("form_rescue", "7");
    }
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
