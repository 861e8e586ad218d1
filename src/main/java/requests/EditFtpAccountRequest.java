/*
 * Saves changes to an FTP backup account. All eight fields are put under their own keys, and the
 * null ones are then pruned in a single step.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class EditFtpAccountRequest extends ApiRequest {
  /**
   * Fields the form does not show come in as null and are left out of the request.
   */
  public EditFtpAccountRequest(RequestListener requestListener, String id, String username, String password, String dir, String rsyncAccess, String sshKey, String webdavAccess, String cifsAccess) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ftp_backup_management_edit_account");
    this.put("id", id);
    this.put("username", username);
    this.put("password", password);
    this.put("dir", dir);
    this.put("rsync_access", rsyncAccess);
    this.put("ssh_key", sshKey);
    this.put("webdav_access", webdavAccess);
    this.put("cifs_access", cifsAccess);
    // This runs after every put, so any argument passed as null is stripped, id included. A put
    // added below this line would not be filtered.
    this.values().removeAll(java.util.Collections.singleton(null));
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
