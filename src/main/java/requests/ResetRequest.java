/*
 * Triggers a server reset. The confirmation flag, reason type and reason text are optional, and
 * each is added under its own key only when non-null.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ResetRequest extends ApiRequest {
  public ResetRequest(RequestListener requestListener, String sendResetConfirmation, String serverResetReasonType, String serverResetReasonText) {
    super(requestListener);

    this.put("subaction", "kc2_server_reset_do_reset");
    // Passing null for all three arguments sends only the subaction.
    if (sendResetConfirmation != null) {
      this.put("send_reset_confirmation", sendResetConfirmation);
    }
    if (serverResetReasonType != null) {
      this.put("server_reset_reason_type", serverResetReasonType);
    }
    if (serverResetReasonText != null) {
      this.put("server_reset_reason_text", serverResetReasonText);
    }
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
