/*
 * Lists post-install scripts. The OS id and the script-type QueryParams are each sent as a filter
 * only when non-null.
 */
package requests;

import app.net.ApiRequest;
import app.net.QueryParams;
import app.net.RequestListener;

public class ServerPostinstallScriptListRequest extends ApiRequest {
  public ServerPostinstallScriptListRequest(RequestListener requestListener, String srvOsId) {
    // The short form passes null for the type filter, so at most srv_os_id is sent.
    this(requestListener, srvOsId, null);
  }

  public ServerPostinstallScriptListRequest(RequestListener requestListener, String srvOsId, QueryParams srvOspsType) {
    super(requestListener);

    this.put("subaction", "kc2_server_postinstall_script_get_list");
    if (srvOsId != null) {
      this.put("srv_os_id", srvOsId);
    }
    if (srvOspsType != null) {
      this.put("srv_osps_type", srvOspsType);
    }
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
