package app.api;

import java.util.HashMap;

/**
 * Pings a server (ICMP), over IPv4 or, with ipv "6", over IPv6. The answer's block "icmp" carries
 * a code: 1 ok, 2 warning, 3 error, anything else unknown.
 */
public class IcmpCheckRequest extends ApiRequestBase {

    public ServerStatusRequest.ServerState status = ServerStatusRequest.ServerState.UNKOWN;
    public Object icmp = null;

    public IcmpCheckRequest(String serverId) {
        this(serverId, null);
    }

    public IcmpCheckRequest(String serverId, String ipVersion) {
        super("app_external.server_check_icmp", false);

        setParam("srv_id", serverId);
        if (ipVersion != null) setParam("ipv", ipVersion);
    }

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.icmp = response.get("icmp");
        this.status = stateOf(this.icmp);
    }

    /**
     * The state for a block {code}: 1 ok, 2 warning, 3 error; anything else, or no block, unknown.
     */
    static ServerStatusRequest.ServerState stateOf(Object block) {
        Object code = block instanceof HashMap ? ((HashMap<?, ?>) block).get("code") : null;
        switch (String.valueOf(code)) {
            case "1": return ServerStatusRequest.ServerState.OK;
            case "2": return ServerStatusRequest.ServerState.WARNING;
            case "3": return ServerStatusRequest.ServerState.ERROR;
            default: return ServerStatusRequest.ServerState.UNKOWN;
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
