/*
 * Asks for the FTP backup main-account creation form, sending nothing beyond the subaction itself.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class CreateMainAccountFormRequest extends ApiRequest {
  public CreateMainAccountFormRequest(RequestListener requestListener) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_get_create_main_account_form");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
