/*
 * Logs in with an email and password. The tagged constructor builds the same request and then
 * calls setTag.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

import app.checkout.AppState;
import de.valmetix.domain.check.AppUtils;

public class LoginRequest extends ApiRequest {
   public LoginRequest(String tag, RequestListener requestListener, String email, String password) {
      this(requestListener, email, password);
      setTag(tag);
   }

   public LoginRequest(RequestListener requestListener, String email, String password) {
      super(requestListener);
      this.put("subaction", "login");
      this.put("email", email);
      this.put("password", password);
      // The app version is read through the shared AppState context and sent as api_version. It is
      // skipped when the lookup returns null.
      String versionName = AppUtils.AppInfo.getVersion(AppState.instance.getAppContext());
      if (versionName != null) {
         this.put("api_version", versionName);
      }

   }
}
