/*
 * Requests the FTP backup management overview. Only the subaction is sent, and parsing stays with
 * ApiRequest.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class FtpBackupManagementRequest extends ApiRequest {
  public FtpBackupManagementRequest(RequestListener requestListener) {
    super(requestListener);

    this.put("subaction", "show_kc2_customer_ftp_backup_management");
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
