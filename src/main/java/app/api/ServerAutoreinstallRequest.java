/*
 * Sends a request to reinstall a server with a chosen OS; the four-argument constructor passes
 * null for the boot device reset.
 */
package app.api;

public class ServerAutoreinstallRequest extends ApiRequestBase {

    public ServerAutoreinstallRequest(String serverId, String newOsId, String newOsLang, String ospsId) {
        this(serverId, newOsId, newOsLang, ospsId, null);
    }

    public ServerAutoreinstallRequest(String serverId, String newOsId, String newOsLang, String ospsId, String resetBootDevice) {
        super("app_external.server_autoreinstall", false);

        setParam("srv_id",serverId);
        setParam("srv_os_id",newOsId);
        if (newOsLang != null) setParam("srvord_os_lang",newOsLang);
        // The reset flag is always sent as true, while the language, script id and boot device
        // parameters are added only when non-null.
        setParam("srv_perform_reset","true");
        if (ospsId != null) setParam("srv_osps_id",ospsId);
        if (resetBootDevice != null) setParam("reset_bootdevice", resetBootDevice);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
