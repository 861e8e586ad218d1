/*
 * Submits a new FTP backup co-account. After the subaction, id, username, password and dir are
 * each put under a key of the same name.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class CreateCoAccountRequest extends ApiRequest {
  public CreateCoAccountRequest(RequestListener requestListener, String id, String username, String password, String dir) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_create_co_account");
    this.put("id", id);
    this.put("username", username);
    this.put("password", password);
    this.put("dir", dir);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
