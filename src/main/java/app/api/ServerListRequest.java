/*
 * Turns the server list answer into a count and a list of entries: each entry copies four text
 * fields and maps "srv_status" onto a ServerDetailsRequest.ServerStatus constant. parseResponse
 * resets both results on every call, so they reflect only the latest answer.
 */
package app.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the customer's servers: "server_list_count" and "server_list", a struct of entries
 * {order_no, srv_id, srv_main_ip, srv_name, srv_status}.
 */
public class ServerListRequest extends ApiRequestBase {

    public int count = 0;
    public ArrayList<ServerListEntry> servers = new ArrayList<ServerListEntry>();

    public ServerListRequest() {
        super("app_external.server_get_server_list", false);
    }

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        // Both results are reset before the error check, so an error answer leaves count 0 and an
        // empty list, not the previous call's data.
        this.count = 0;
        this.servers = new ArrayList<ServerListEntry>();
        if (getError() != null) return;

        try {
            if (response.get("server_list_count") != null) {
                // The count is the server's own number, not the number of parsed entries; a
                // non-numeric value is printed and count stays 0.
                this.count = Integer.parseInt(response.get("server_list_count").toString());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (!(response.get("server_list") instanceof HashMap)) return;
        // The struct's values are read in HashMap order, which need not match the server's order.
        for (Object value : ((HashMap<?, ?>) response.get("server_list")).values()) {
            // Entries that are not maps are skipped, so servers may hold fewer entries than count
            // says.
            if (!(value instanceof Map)) continue;
            Map<?, ?> data = (Map<?, ?>) value;
            ServerListEntry entry = new ServerListEntry();
            entry.orderNo = text(data.get("order_no"));
            entry.serverId = text(data.get("srv_id"));
            entry.mainIp = text(data.get("srv_main_ip"));
            entry.serverName = text(data.get("srv_name"));
            // A status text matching no constant's toString, or a missing one, leaves the entry at
            // UNKOWN.
            for (ServerDetailsRequest.ServerStatus status : ServerDetailsRequest.ServerStatus.values()) {
                if (status.toString().equals(text(data.get("srv_status")))) entry.status = status;
            }
            this.servers.add(entry);
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public int getVersion() {
        return 1;
    }

    public static class ServerListEntry {
        public String orderNo = null;
        public String serverId = null;
        public String mainIp = null;
        public String serverName = null;
        public ServerDetailsRequest.ServerStatus status = ServerDetailsRequest.ServerStatus.UNKOWN;
    }
}
