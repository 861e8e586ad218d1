/*
 * Lists the FTP backup accounts for the server whose id comes in as srvId and is sent under the
 * plain id key.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class GetFtpAccountsRequest extends ApiRequest {
  public GetFtpAccountsRequest(RequestListener requestListener, String srvId) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_get_accounts");
    this.put("id", srvId);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
