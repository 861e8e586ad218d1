/*
 * Queries three health indicators of a server (power, connection and load) and maps each numeric
 * code in the response to a ServerState. parseResponse reads the server_on, server_connected and
 * server_load sections and updates a field only when its section and code are present.
 */
package app.api;

import java.util.HashMap;

public class ServerStatusRequest extends ApiRequestBase {

    public ServerStatusRequest(String serverId) {
        super("app_external.server_get_server_status", false);

        setParam("srv_id", serverId);
    }

    public enum ServerState {
        OK {
            @Override
            public String toString() {
                return "ok";
            }
        },
        WARNING {
            @Override
            public String toString() {
                return "warning";
            }
        },
        ERROR {
            @Override
            public String toString() {
                return "error";
            }
        },
        UNKOWN {
            @Override
            public String toString() {
                return "unkown";
            }
        }
    }

    /**
     * These fields start as UNKOWN and are not reset by parseResponse, so after an error or a
     * missing section they keep their previous values.
     */
    public ServerState serverOn = ServerState.UNKOWN;
    public ServerState serverConnected = ServerState.UNKOWN;
    public ServerState serverLoad = ServerState.UNKOWN;

    /**
     * Code 1 maps to OK, 2 to WARNING and 3 to ERROR; 0 and any other text give UNKOWN.
     */
    private ServerState stateFromCode(String code) {
        switch (code) {
            case "1":
                return ServerState.OK;
            case "2":
                return ServerState.WARNING;
            case "3":
                return ServerState.ERROR;
            case "0":
                return ServerState.UNKOWN;
        }
        return ServerState.UNKOWN;
    }

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        if (getError() != null) return;

        // Each section is expected to be a nested map whose code entry carries the state.
        HashMap<String, Object> serverOn = (HashMap)response.get("server_on");
        HashMap<String, Object> serverConnected = (HashMap)response.get("server_connected");
        HashMap<String, Object> serverLoad = (HashMap)response.get("server_load");

        if (serverOn != null && serverOn.get("code") != null) {
            this.serverOn = stateFromCode(serverOn.get("code").toString());
        }
        if (serverConnected != null && serverConnected.get("code") != null) {
            this.serverConnected = stateFromCode(serverConnected.get("code").toString());
        }
        if (serverLoad != null && serverLoad.get("code") != null) {
            this.serverLoad = stateFromCode(serverLoad.get("code").toString());
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
