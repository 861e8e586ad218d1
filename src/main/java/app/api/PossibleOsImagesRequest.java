/*
 * Requests the OS images available for one server and turns the response into a sorted list of
 * OsImage records. The constructor sets the server id and, when given, a language. parseResponse
 * replaces osImages with a fresh list and stops there if getError reports an error. Otherwise it
 * builds one OsImage per entry of the os_images_asoc_array map and sorts the list by status order,
 * then by name, so stable images come first.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PossibleOsImagesRequest extends ApiRequestBase {

    public PossibleOsImagesRequest(String serverId, String osLang) {
        super("app_external.server_get_possible_os_images", false);

        setParam("srv_id", serverId);
        if (osLang != null) setParam("osfl_lang", osLang);
    }

    /**
     * Filled by parseResponse and replaced by a new empty list on every parse, so an error
     * response leaves it empty rather than holding older results.
     */
    public OsImageList osImages = new OsImageList();

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.osImages = new OsImageList();

        if (getError() != null) return;

        HashMap<String, Object> os_images_asoc_array = (HashMap)response.get("os_images_asoc_array");

        for(Map.Entry<String, Object> entry : os_images_asoc_array.entrySet()) {

            if (entry == null) continue;

            HashMap<String, Object> data = (HashMap) entry.getValue();

            OsImage item = new OsImage();

            // The map key serves as the id unless the entry carries its own os_id, which then
            // takes precedence.
            item.osId = entry.getKey();
            if (data.get("os_id") != null) item.osId = data.get("os_id").toString();

            if (data.get("os_name") != null) {
                item.osName = data.get("os_name").toString();
            }
            if (data.get("srv_os_license_cpu_price") != null) {
                item.licenseCpuPrice = data.get("srv_os_license_cpu_price").toString();
            }
            if (data.get("os_raidlevel") != null) {
                item.raidLevel = data.get("os_raidlevel").toString();
            }
            if (data.get("os_is_64bit") != null) {
                // Only the exact text 1 counts as 64-bit; any other value, including the word
                // true, leaves the flag false.
                item.is64bit = data.get("os_is_64bit").toString().equals("1");
            }
            // When os_status is absent the status stays null, which compareTo ranks like the first
            // constant.
            if (data.get("os_status") != null) {
                try {
                    // The text is upper-cased to match the constant names. Unknown text gives
                    // UNKOWN.
                    item.status = OsStatus.valueOf(data.get("os_status").toString().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    item.status = OsStatus.UNKOWN;
                }
            }

            this.osImages.add(item);
        }

        Collections.sort(this.osImages);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Constants are declared in the order OsImage.compareTo sorts by. toString gives lowercase
     * text, while parsing relies on the upper-case constant names.
     */
    public enum OsStatus {
        STABLE {
            @Override
            public String toString() {
                return "stable";
            }
        },
        TESTING {
            @Override
            public String toString() {
                return "testing";
            }
        },
        UNSTABLE {
            @Override
            public String toString() {
                return "unstable";
            }
        },
        UNKOWN {
            @Override
            public String toString() {
                return "unkown";
            }
        }
    }

    public static class OsImageList extends ArrayList<OsImage> { }

    public static class OsImage implements Comparable<OsImage> {

        public String osId = null;

        public boolean is64bit = false;

        public String raidLevel = null;

        public String osName = null;

        public OsStatus status = null;

        public String licenseCpuPrice = null;

        /**
         * Ranks by the declaration order of OsStatus (STABLE 0, TESTING 1, UNSTABLE 2, UNKOWN 3).
         * A TESTING image against a STABLE one gives 1 > 0, so it sorts after. A null status keeps
         * code 0 and ranks with STABLE. Equal ranks fall back to the lowercased names, and if
         * either name is null the two count as equal.
         */
        @Override
        public int compareTo(OsImage another) {

            int thisStatusCode = 0;
            int anotherStatusCode = 0;

            OsStatus[] statusValues = OsStatus.values();

            for(int i=0; i<statusValues.length; i++) {
                if (this.status != null && statusValues[i].equals(this.status)) thisStatusCode = i;
                if (another.status != null && statusValues[i].equals(another.status)) anotherStatusCode = i;
            }

            if (thisStatusCode != anotherStatusCode) {
                return thisStatusCode > anotherStatusCode ? 1 : -1;
            }

            if (this.osName == null || another.osName == null) {
                return 0;
            }

            return this.osName.toLowerCase().compareTo(another.osName.toLowerCase());
        }
    }
}
