/*
 * Requests the post-install scripts offered for a server and order, and turns the response into a
 * list of PostinstallScript records sorted by their numeric key. parseResponse first clears
 * scripts and scriptsCount. It then stops on an error, on a count below one or on a count that is
 * not a number; otherwise it reads each entry of the os_postinstall_scripts map.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PostinstallScriptsRequest extends ApiRequestBase {

    public PostinstallScriptsRequest(String srvId, String ordId) {
        super("app_external.server_get_os_postinstall_scripts", false);

        setParam("srv_id", srvId);
        setParam("ord_id", ordId);
    }

    public int scriptsCount = 0;
    public PostinstallScriptList scripts = new PostinstallScriptList();

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.scripts = new PostinstallScriptList();
        this.scriptsCount = 0;

        if (getError() != null) return;

        try {
            if (response.get("os_postinstall_scripts_count") != null) {
                this.scriptsCount = Integer.parseInt(response.get("os_postinstall_scripts_count").toString());
            }
            // A missing count stays 0, so the script map is read only when the response reports at
            // least one script.
            if (this.scriptsCount < 1) return; // no scripts
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        HashMap<String, Object> scriptList = (HashMap)response.get("os_postinstall_scripts");

        for(Map.Entry<String, Object> entry : scriptList.entrySet()) {

            if (entry == null) continue;

            HashMap<String, Object> data = (HashMap)entry.getValue();

            PostinstallScript item = new PostinstallScript();

            try {
                // The map key gives the sort position; a non-numeric key is logged and leaves
                // index at 0.
                item.index = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (data.get("srv_osps_id") != null) {
                item.id = data.get("srv_osps_id").toString();
            }

            if (data.get("srv_osps_name") != null) {
                item.name = data.get("srv_osps_name").toString();
            }

            if (data.get("srv_osps_lastchange") != null) {
                try {
                    // The value is in seconds and Date needs milliseconds, so 60 becomes 60000;
                    // unparseable text leaves lastChange null.
                    long epoc = Long.parseLong(data.get("srv_osps_lastchange").toString());
                    item.lastChange = new Date(epoc * 1000);
                } catch (NumberFormatException e) {
                    item.lastChange = null;
                }
            }

            this.scripts.add(item);
        }

        Collections.sort(this.scripts);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    public static class PostinstallScriptList extends ArrayList<PostinstallScript> { }

    public static class PostinstallScript implements Comparable<PostinstallScript> {

        public int index = 0;

        public String id = null;
        public String name = null;

        public Date lastChange = null;

        /**
         * Orders by index ascending and returns only -1, 0 or 1; equal indexes compare as equal.
         */
        @Override
        public int compareTo(PostinstallScript another) {
            if (this.index == another.index) return 0;
            return this.index > another.index ? 1 : -1;
        }
    }
}
