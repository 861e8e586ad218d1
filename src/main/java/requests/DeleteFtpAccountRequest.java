/*
 * Deletes one FTP backup account, identified by the id argument, which is sent under the id key
 * with the delete subaction.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class DeleteFtpAccountRequest extends ApiRequest {
  public DeleteFtpAccountRequest(RequestListener requestListener, String id) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_delete_account");
    this.put("id", id);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
