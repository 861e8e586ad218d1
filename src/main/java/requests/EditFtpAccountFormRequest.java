/*
 * Fetches the edit form for one FTP backup account. As in the co-account form request, the
 * username argument travels under the id key.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class EditFtpAccountFormRequest extends ApiRequest {
  public EditFtpAccountFormRequest(RequestListener requestListener, String username) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_get_edit_account_form");
    this.put("id", username);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
