package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class EditFtpAccountRequest extends ApiRequest {
  /**
   * Unlike the create request, all eight fields are put on every call, with no null check.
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
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
