package app.api;

/**
 * Asks for the state of a server's rescue system; "activate" names the switch whose progress is
 * asked for (true: switching on).
 */
public class ServerRescueModeStatusRequest extends ApiRequestBase {

    public ServerRescueModeStatusRequest(String serverId, boolean activate) {
        super("app_external.server_rescue_get_mode_status", false);

        setParam("srv_id", serverId);
        setParam("activate", activate);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
