package app.api;

import java.util.HashMap;

/**
 * Checks that a server answers on its SSH port, over IPv4 or, with ipv "6", over IPv6. The
 * answer's block "ssh" carries the same codes as IcmpCheckRequest.
 */
public class SshCheckRequest extends ApiRequestBase {

    public ServerStatusRequest.ServerState status = ServerStatusRequest.ServerState.UNKOWN;
    public Object ssh = null;

    public SshCheckRequest(String serverId, String port) {
        this(serverId, port, null);
    }

    public SshCheckRequest(String serverId, String port, String ipVersion) {
        super("app_external.server_check_ssh", false);

        setParam("srv_id", serverId);
        setParam("port", port);
        if (ipVersion != null) setParam("ipv", ipVersion);
    }

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.ssh = response.get("ssh");
        this.status = IcmpCheckRequest.stateOf(this.ssh);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
