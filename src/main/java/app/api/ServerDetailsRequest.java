/*
 * Fetches the full detail record of one server and copies the server_details map into a
 * ServerDetails object covering order, network, hardware, OS, post-install script and part data.
 * parseResponse fills a fresh ServerDetails and assigns it to details only at the very end, so
 * readers never see a half-filled object from this method. Each key is copied only when present.
 * Text fields are taken as strings, numbers and flags are parsed, and parse failures keep the
 * field's default. Parts are filtered by group and sorted by their numeric key.
 */
package app.api;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ServerDetailsRequest extends ApiRequestBase {

    public ServerDetailsRequest(String serverId) {
        super("app_external.server_get_details", false);

        setParam("srv_id",serverId);
    }

    /**
     * Starts as an empty ServerDetails with defaults and is replaced as a whole by each successful
     * parse.
     */
    public ServerDetails details = new ServerDetails();

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        ServerDetails newDetails = new ServerDetails();

        // An error returns before the assignment at the end, so details keeps whatever the
        // previous successful parse stored.
        if (getError() != null) return;

        // Every field below is read from this nested map, not from the top level of the response.
        HashMap<String, Object> details = (HashMap)response.get("server_details");

        if (details.get("order_no") != null) newDetails.orderNo = details.get("order_no").toString();

//order desc
        if (details.get("order_desc") != null) newDetails.orderDesc = details.get("order_desc").toString();
//end order desc
//service
        if (details.get("srv_id") != null) {
            newDetails.srvId = details.get("srv_id").toString();
        }
        if (details.get("srv_main_ip") != null) {
            newDetails.mainIp = details.get("srv_main_ip").toString();
        }
        if (details.get("srv_main_ipv6") != null) {
            newDetails.mainIpv6 = details.get("srv_main_ipv6").toString();
        }
        if (details.get("srv_name") != null) {
            newDetails.name = details.get("srv_name").toString();
        }
        if (details.get("srv_name_reverse") != null) {
            newDetails.nameReverse = details.get("srv_name_reverse").toString();
        }
        if (details.get("srv_netmask") != null) {
            newDetails.netmask = details.get("srv_netmask").toString();
        }
        if (details.get("srv_broadcast") != null) {
            newDetails.broadcast = details.get("srv_broadcast").toString();
        }
        if (details.get("srv_gateway") != null) {
            newDetails.gateway = details.get("srv_gateway").toString();
        }
        if (details.get("srv_status") != null) {
            try {
                // Status text is upper-cased to match the constant names, so in_rescue becomes
                // IN_RESCUE. Text matching no constant throws, is logged and leaves the default
                // UNKOWN.
                newDetails.status = ServerStatus.valueOf(details.get("srv_status").toString().toUpperCase(Locale.ROOT));
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srvord_id") != null) {
            newDetails.orderId = details.get("srvord_id").toString();
        }
        if (details.get("srv_location") != null) {
            newDetails.location = details.get("srv_location").toString();
        }
        if (details.get("srv_default_pw") != null) {
            newDetails.defaultPw = details.get("srv_default_pw").toString();
        }
        if (details.get("srv_mac") != null) {
            newDetails.mac = details.get("srv_mac").toString();
        }
        if (details.get("srv_mac2") != null) {
            newDetails.mac2 = details.get("srv_mac2").toString();
        }
//end service
//hardware
        if (details.get("srv_cpu") != null) {
            newDetails.cpu = details.get("srv_cpu").toString();
        }
        // Numeric hardware fields are parsed with Integer.parseInt; text that is not a whole
        // number is logged and leaves the field at 0.
        if (details.get("srv_hw_cpu_count") != null) {
            try {
                newDetails.hwCpuCount = Integer.parseInt(details.get("srv_hw_cpu_count").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srv_cpu_cores") != null) {
            try {
                newDetails.cpuCores = Integer.parseInt(details.get("srv_cpu_cores").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srv_hw_cpucores_logical") != null) {
            try {
                newDetails.cpuCoresLogical = Integer.parseInt(details.get("srv_hw_cpucores_logical").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srv_cpu_mhz") != null) {
            try {
                // The clock speed must be a whole number; a decimal such as 2.4 fails parsing and
                // leaves cpuMhz at 0.
                newDetails.cpuMhz = Integer.parseInt(details.get("srv_cpu_mhz").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srv_ram_type") != null) {
            newDetails.ramType = details.get("srv_ram_type").toString();
        }
        if (details.get("srv_ram_size") != null) {
            try {
                newDetails.ramSize = Integer.parseInt(details.get("srv_ram_size").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srv_hdd_type") != null) {
            newDetails.hddType = details.get("srv_hdd_type").toString();
        }
        if (details.get("srv_hdd_size") != null) {
            try {
                newDetails.hddSize = Integer.parseInt(details.get("srv_hdd_size").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (details.get("srv_hdd_count") != null) {
            try {
                newDetails.hddCount = Integer.parseInt(details.get("srv_hdd_count").toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Boolean.parseBoolean returns true only for the word true in any case, so values such as
        // 1 or yes give false.
        if (details.get("srv_64bit_support") != null) {
            newDetails.has64bitSupport = Boolean.parseBoolean(details.get("srv_64bit_support").toString());
        }
        if (details.get("srv_has_hwraid") != null) {
            newDetails.hasHwRaid = Boolean.parseBoolean(details.get("srv_has_hwraid").toString());
        }
        // A raid level that is not a number is set to -1, the same as the default when the key is
        // absent.
        if (details.get("srv_hwraid_level") != null) {
            try {
                newDetails.hwRaidLevel = Integer.parseInt(details.get("srv_hwraid_level").toString());
            } catch (NumberFormatException e) {
                newDetails.hwRaidLevel = -1;
            }
        }
        if (details.get("srv_hw_has_virtualization_support") != null) {
            newDetails.hwVirtualizationSupport = Boolean.parseBoolean(details.get("srv_hw_has_virtualization_support").toString());
        }
        if (details.get("srv_hw_is_64bit") != null) {
            newDetails.hwIs64bit = Boolean.parseBoolean(details.get("srv_hw_is_64bit").toString());
        }
//end hardware
//os
        if (details.get("srv_os_id") != null) {
            newDetails.osId = details.get("srv_os_id").toString();
        }
        if (details.get("srv_os_name") != null) {
            newDetails.osName = details.get("srv_os_name").toString();
        }
        if (details.get("srv_os_is_64bit") != null) {
            newDetails.osIs64bit = Boolean.parseBoolean(details.get("srv_os_is_64bit").toString());
        }
        if (details.get("srv_os_has_autoinstall") != null) {
            newDetails.osHasAutoinstall = Boolean.parseBoolean(details.get("srv_os_has_autoinstall").toString());
        }
        if (details.get("srv_os_license_needed") != null) {
            newDetails.osLicenseNeeded = Boolean.parseBoolean(details.get("srv_os_license_needed").toString());
        }
        if (details.get("srv_os_license_cpu_price") != null) {
            newDetails.osLicenseCpuPrice = details.get("srv_os_license_cpu_price").toString();
        }
        // Same rule as the hardware raid level: unparseable text gives -1.
        if (details.get("srv_os_raidlevel") != null) {
            try {
                newDetails.osRaidLevel = Integer.parseInt(details.get("srv_os_raidlevel").toString());
            } catch (NumberFormatException e) {
                newDetails.osRaidLevel = -1;
            }
        }
        if (details.get("srv_os_selected_lang") != null) {
            newDetails.osSelectedLang = details.get("srv_os_selected_lang").toString();
        }
        if (details.get("srv_os_is_eol") != null) {
            newDetails.osIsEol = Boolean.parseBoolean(details.get("srv_os_is_eol").toString());
        }
        if (details.get("srv_main_ipv6_gateway") != null) {
            newDetails.mainIpv6Gateway = details.get("srv_main_ipv6_gateway").toString();
        }
        // Unlike the server status, the OS status is kept as raw text and not mapped to an enum.
        if (details.get("srv_os_status") != null) {
             newDetails.osStatus = details.get("srv_os_status").toString();
        }
        if (details.get("srv_os_webpanel") != null) {
            try {
                // The URL object is built only as a format check and then discarded. Text the URL
                // constructor rejects, such as one without a protocol, is logged and osWebpanel
                // stays null.
                new URL(details.get("srv_os_webpanel").toString());
                newDetails.osWebpanel = details.get("srv_os_webpanel").toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
//end os
//osps
        if (details.get("srv_osps_selected_id") != null) {
            newDetails.osspSelectedId = details.get("srv_osps_selected_id").toString();
        }
        if (details.get("srv_osps_selected_name") != null) {
            newDetails.osspSelectedName = details.get("srv_osps_selected_name").toString();
        }
        if (details.get("srv_osps_selected_lastchange") != null) {
            try {
                long epoc = Long.parseLong(details.get("srv_osps_selected_lastchange").toString());
                // The value counts seconds while Date takes milliseconds, so 90 becomes 90000;
                // unparseable text sets the field to null.
                newDetails.osspSelectedLastChange = new Date(epoc * 1000);
            } catch (NumberFormatException e) {
                newDetails.osspSelectedLastChange = null;
            }
        }
        if (details.get("srv_rescue_mode") != null) {
            try {
                // A rescue mode that is not a number falls back to 1, which is also the default.
                newDetails.rescueMode = Integer.parseInt(details.get("srv_rescue_mode").toString());
            } catch (NumberFormatException e) {
                newDetails.rescueMode = 1;
            }
        }
//end osps

        Object partListObj = details.get("srv_part_list");
        // Parts are optional; without srv_part_list, partList stays null.
        if (partListObj != null) {
            // Entries are visited in HashMap order, which is arbitrary; the sort after the loop
            // restores index order.
            for (Map.Entry<String, Object> entry : ((HashMap<String, Object>)partListObj).entrySet()) {

                if (entry == null) continue;

                // Each entry value must itself be a map of part fields.
                HashMap<String, Object> data = (HashMap) entry.getValue();

                int index = 0;
                try {
                    // The map key gives the sort position; a non-numeric key is logged and the
                    // part gets index 0.
                    index = Integer.parseInt(entry.getKey());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Objects.toString with a null default keeps a missing id or serial as null
                // instead of the text null.
                String id = Objects.toString(data.get("part_id"), null);
                String serial = Objects.toString(data.get("part_serial"), null);
                // The group id is compared as text, so a value such as 01 does not match group 1.
                String groupId = data.get("part_partg_id").toString();

                // only part groups 1 and 2 are listed
                switch (groupId) {
                    case "1":
                    case "2":
                        break;
                    default:
                        // continue moves to the next entry, so parts of other groups are dropped
                        // before any Part is created.
                        continue;
                }

                // The list is created only when the first matching part is found, so a response
                // whose parts all belong to other groups also leaves partList null.
                if (newDetails.partList == null) newDetails.partList = new PartList();

                Part part = new Part();

                part.index = index;
                part.id = id;
                part.serial = serial;
                part.partgroupId = groupId;

                newDetails.partList.add(part);
            }
        }
        // Sorted by index ascending; skipped when no part was kept.
        if (newDetails.partList != null) Collections.sort(newDetails.partList);

        // Published in one assignment after every field has been filled.
        this.details = newDetails;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Plain holder whose defaults stand for absent data: null for text, 0 for counts, false for
     * flags, -1 for raid levels, 1 for rescue mode and UNKOWN for status.
     */
    public static class ServerDetails {

        public String orderNo = null;

        public String orderDesc = null;

        public String srvId = null;

        public String mainIp = null;
        public String mainIpv6 = null;

        public String name = null;
        public String nameReverse = null;
        public String netmask = null;

        public String broadcast = null;

        public String gateway = null;

        /**
         * Stays UNKOWN when srv_status is absent or does not match a constant.
         */
        public ServerStatus status = ServerStatus.UNKOWN;

        public String orderId = null;

        public String location = null;

        public String defaultPw = null;

        public String mac = null;
        public String mac2 = null;

        public String cpu = null;
        public int hwCpuCount = 0;
        public int cpuCoresLogical = 0;
        public int cpuCores = 0;
        public int cpuMhz = 0;

        public String ramType = null;
        public int ramSize = 0;

        public String hddType = null;
        public int hddSize = 0;
        public int hddCount = 0;

        public boolean has64bitSupport = false;

        public boolean hasHwRaid = false;
        public int hwRaidLevel = -1;
        public boolean hwVirtualizationSupport = false;
        public boolean hwIs64bit = false;

        public String osId = null;
        public String osName = null;
        public boolean osIs64bit = false;
        public boolean osHasAutoinstall = false;
        public boolean osLicenseNeeded = false;
        public String osLicenseCpuPrice = null;
        public int osRaidLevel = -1;
        public String osSelectedLang = null;
        public boolean osIsEol = false;
        public String mainIpv6Gateway = null;
        public String osStatus = null;
        public String osWebpanel = null;

        public String osspSelectedId = null;
        public String osspSelectedName = null;
        public Date osspSelectedLastChange = null;
        public int rescueMode = 1;

        /**
         * Null rather than empty when the response has no parts in the listed groups, so callers
         * must check for null.
         */
        public PartList partList = null;
    }

    /**
     * Named list type for parts; it adds nothing to ArrayList.
     */
    public static class PartList extends ArrayList<Part> { }

    /**
     * Orders by index ascending and returns only -1, 0 or 1.
     */
    public static class Part implements Comparable<Part> {

        public int index = 0;

        public String id = null;
        public String serial = null;
        public String partgroupId = null;

        @Override
        public int compareTo(Part another) {
            if (this.index == another.index) return 0;
            return this.index > another.index ? 1 : -1;
        }
    }

    /**
     * toString gives the lowercase text, while parsing goes the other way through valueOf on the
     * upper-cased text. A new constant's name must therefore match the server text in upper case.
     */
    public enum ServerStatus {
        READY {
            @Override
            public String toString() {
                return "ready";
            }
        },
        IN_RESCUE {
            @Override
            public String toString() {
                return "in_rescue";
            }
        },
        IN_PROCESS {
            @Override
            public String toString() {
                return "in_process";
            }
        },
        LOCKED {
            @Override
            public String toString() {
                return "locked";
            }
        },
        UNKOWN {
            @Override
            public String toString() {
                return "unkown";
            }
        }
    }
}
