/*
 * Asks for the form used to create an FTP backup co-account. The username argument is sent under
 * the key id, not username.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class CreateCoAccountFormRequest extends ApiRequest {
  public CreateCoAccountFormRequest(RequestListener requestListener, String username) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_get_create_co_account_form");
    this.put("id", username);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
