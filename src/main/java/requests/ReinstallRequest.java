/*
 * Starts a server reinstall with the chosen OS id. The six other settings are each put under their
 * own key only when non-null, so callers pass null to leave one out.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ReinstallRequest extends ApiRequest {
  public ReinstallRequest(RequestListener requestListener, String newServerOsId, String newServerLanguage, String resetBootdevice, String serverPostinstallScriptId, String confirmOsLicensePayment, String partId, String wipeHdds) {
    super(requestListener);

    this.put("subaction", "kc2_server_reinstall_do_reinstall");
    // srv_os_id is the only parameter added without a null check. For example, an OS id with nulls
    // elsewhere yields just the subaction and srv_os_id.
    this.put("srv_os_id", newServerOsId);
    if (newServerLanguage != null) {
      this.put("os_lang", newServerLanguage);
    }
    if (resetBootdevice != null) {
      this.put("reset_bootdevice", resetBootdevice);
    }
    if (serverPostinstallScriptId != null) {
      this.put("srv_osps_id", serverPostinstallScriptId);
    }
    if (confirmOsLicensePayment != null) {
      this.put("confirm_os_license_payment", confirmOsLicensePayment);
    }
    if (partId != null) {
      this.put("part_id", partId);
    }
    if (wipeHdds != null) {
      this.put("wipe_hdds", wipeHdds);
    }
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
