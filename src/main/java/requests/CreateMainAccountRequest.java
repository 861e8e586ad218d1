/*
 * Creates the FTP backup main account. Only a password is sent, under the password key, alongside
 * the subaction.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class CreateMainAccountRequest extends ApiRequest {
  public CreateMainAccountRequest(RequestListener requestListener, String password) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_create_main_account");
    this.put("password", password);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
