package app.api;

/**
 * Switches a server's rescue system on ("activate" true) or off, in the rescue mode set with
 * setMode.
 */
public class ServerRescueModeRequest extends ApiRequestBase {

    public ServerRescueModeRequest(String serverId, boolean activate) {
        super("app_external.server_rescue_set_mode", false);

        setParam("srv_id", serverId);
        setParam("activate", activate);
    }

    public void setMode(int mode) {
        setParam("rescue_mode", mode);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
