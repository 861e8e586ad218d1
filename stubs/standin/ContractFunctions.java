package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the provider's contract and server functions: the customer's contracts (JSON
 * showorders, choose_order, get_order_details), server reset, reinstall (OS images, post-install
 * scripts) and rescue system (JSON), and over XML-RPC the vServer reset and details, server
 * details, status, ping (ICMP), SSH check, traffic graph and server list. Each customer's
 * contracts are kept in data "contracts" (a list of flat maps: the get_order_details keys plus
 * ord_*, pg_name and "_" keys for the stand-in's own state); a call changes what the next one
 * reports (a reset sets the reboot flag, a reinstall the OS, the rescue system the status).
 */
public class ContractFunctions {
    /** os_id, name, status, licence price per CPU or null, languages offered. */
    static final String[][] OS_IMAGES = {
            {"11", "Debian 12", "stable", null, "de en"},
            {"12", "Ubuntu 24.04", "stable", null, "de en fr es ru"},
            {"13", "Windows Server 2022", "stable", "29,00", "de en"},
            {"14", "Fedora Rawhide", "testing", null, "en"},
    };
    /** srv_osps_id, os_id, name, last change. */
    static final String[][] SCRIPTS = {
            {"501", "11", "Docker setup", "01.05.2024"},
            {"502", "11", "LAMP stack", "12.06.2024"},
            {"503", "12", "Docker setup", "01.05.2024"},
    };
    /** Rescue modes, keyed "1", "2", "3" in the form. */
    static final String[] RESCUE_MODES = {"Linux 64 bit", "Linux 32 bit", "FreeBSD"};

    static void register(StandIn server) {
        server.json("showorders", StandIn.CUSTOMER, call -> {
            Map<String, Object> orders = new LinkedHashMap<>();
            for (Map<String, Object> order : contracts(call.session.customer)) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"ord_no", "ord_description", "ord_status"}) row.put(key, order.get(key));
                row.put("pg_id", field(order.get("pg_id"), order.get("pg_name")));
                orders.put(String.valueOf(orders.size()), row);
            }
            return Map.of("orders", orders);
        });

        server.json("choose_order", StandIn.CUSTOMER, call -> {
            if (find(call.session.customer, "ord_no", call.param("ord_no")) == null) {
                throw new StandIn.Fault("1014", "Contract unknown");
            }
            call.session.data.put("ord_no", call.param("ord_no"));
            return null;
        });

        server.json("get_order_details", StandIn.CUSTOMER, call -> {
            Map<String, Object> details = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : chosen(call).entrySet()) {
                if (!e.getKey().startsWith("_")) details.put(e.getKey(), e.getValue());
            }
            return details;
        });

        server.json("kc2_server_reset_do_reset", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = server(call);
            String reason = call.param("server_reset_reason_type");
            if (!"1".equals(call.param("send_reset_confirmation")) || reason == null
                    || ("3".equals(reason) && (call.param("server_reset_reason_text") == null
                    || call.param("server_reset_reason_text").isBlank()))) {
                throw new StandIn.Fault("1031", "Please give a reason for the reset");
            }
            if (!"ready".equals(order.get("srv_status")) && !"in_rescue".equals(order.get("srv_status"))
                    || "1".equals(order.get("srv_reboot_in_process"))) {
                throw new StandIn.Fault("1032", "Reset not possible now");
            }
            order.put("srv_reboot_in_process", "1");
            order.put("_reset_reason", reason + ":" + call.param("server_reset_reason_text"));
            return null;
        });

        server.json("kc2_server_reinstall_get_possible_os_images", StandIn.CUSTOMER, call -> {
            server(call);
            Map<String, Object> list = new LinkedHashMap<>();
            for (String[] os : OS_IMAGES) {
                if (!offers(os, call.param("os_lang"))) continue;
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("os_id", os[0]);
                image.put("os_name", os[1]);
                image.put("os_status", os[2]);
                if (os[3] != null) image.put("os_license_cpu_price", os[3]);
                list.put(String.valueOf(list.size()), image);
            }
            return Map.of("os_data_list", list);
        });

        server.json("kc2_server_postinstall_script_get_list", StandIn.CUSTOMER, call -> {
            server(call);
            Map<String, Object> list = new LinkedHashMap<>();
            for (String[] script : SCRIPTS) {
                if (!script[1].equals(call.param("srv_os_id"))) continue;
                list.put(String.valueOf(list.size()), Map.of("srv_osps_id", script[0], "srv_osps_name", script[2],
                        "srv_osps_lastchange_date", script[3]));
            }
            return Map.of("os_postinstall_scripts", list);
        });

        server.json("kc2_server_reinstall_do_reinstall", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = server(call);
            String[] os = null;
            for (String[] image : OS_IMAGES) if (image[0].equals(call.param("srv_os_id"))) os = image;
            if (!"ready".equals(order.get("srv_status")) && !"in_process".equals(order.get("srv_status"))) {
                throw new StandIn.Fault("1020", "Reinstall not possible now");
            }
            if (os == null || !offers(os, call.param("os_lang"))) throw new StandIn.Fault("1021", "Operating system not available");
            if (os[3] != null && !"1".equals(call.param("confirm_os_license_payment"))) {
                throw new StandIn.Fault("1022", "Please confirm the licence costs");
            }
            String[] script = null;
            for (String[] s : SCRIPTS) if (s[0].equals(call.param("srv_osps_id")) && s[1].equals(os[0])) script = s;
            if (call.param("srv_osps_id") != null && script == null) throw new StandIn.Fault("1023", "Script not available");
            order.put("srv_os_id", os[0]);
            order.put("srv_os_name", os[1]);
            order.put("srv_os_selected_lang", call.param("os_lang") == null ? "" : call.param("os_lang"));
            order.put("srv_os_license_needed", os[3] == null ? "0" : "1");
            order.put("srv_status", "in_process");
            order.put("_reset_bootdevice", String.valueOf(call.param("reset_bootdevice")));
            if (script == null) {
                order.remove("srv_osps_selected_id");
                order.remove("srv_osps_selected_name");
                order.remove("srv_osps_selected_lastchange");
            } else {
                order.put("srv_osps_selected_id", script[0]);
                order.put("srv_osps_selected_name", script[2]);
                order.put("srv_osps_selected_lastchange", String.valueOf(System.currentTimeMillis() / 1000));
            }
            return null;
        });

        server.json("show_server_rescuesystem", StandIn.CUSTOMER, call -> rescueForm(server(call)));

        server.json("server::process::rescuesystem", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = server(call);
            boolean inRescue = "in_rescue".equals(order.get("srv_status"));
            if ("3".equals(call.param("form_rescue"))) {
                if (inRescue) throw new StandIn.Fault("1041", "Rescue system already active");
                if (!"ready".equals(order.get("srv_status"))) throw new StandIn.Fault("1040", "Rescue system not possible now");
                int mode = index(call.param("form_srvord_rescuemodus"), RESCUE_MODES.length + 1) - 1;
                if (mode < 0) throw new StandIn.Fault("1042", "Rescue mode unknown");
                order.put("srv_status", "in_rescue");
                order.put("srv_rescue_os_name", RESCUE_MODES[mode]);
                order.put("_rescue_mode", call.param("form_srvord_rescuemodus"));
            } else if ("7".equals(call.param("form_rescue"))) {
                if (!inRescue) throw new StandIn.Fault("1043", "Rescue system not active");
                order.put("srv_status", "ready");
                order.remove("srv_rescue_os_name");
            } else {
                throw new StandIn.Fault("1044", "Action unknown");
            }
            order.put("_rescue_reset", String.valueOf(call.param("form_rescue_reset")));
            return rescueForm(order);
        });

        // XML-RPC

        server.xmlRpc("app_external.vserver_reset", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = owned(call, "vsrvord_id");
            if ("1".equals(order.get("vsrv_reboot_in_process"))) throw new StandIn.Fault("1012", "Reboot in process");
            if (!"ready".equals(order.get("vsrv_status")) && !"in_rescue".equals(order.get("vsrv_status"))) {
                throw new StandIn.Fault("1011", "Reset not possible now");
            }
            order.put("vsrv_reboot_in_process", "1");
            return Map.of();
        });

        server.xmlRpc("app_external.vserver_get_details", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = owned(call, "vsrvord_id");
            Map<String, Object> details = pick(order, "order_no", "vsrvord_id", "vsrv_", "vsrvstat_", "vsrvh_id");
            details.put("reboot_in_process", order.getOrDefault("vsrv_reboot_in_process", "0"));
            return Map.of("vserver_details", details);
        });

        server.xmlRpc("app_external.server_get_details", StandIn.CUSTOMER, call ->
                Map.of("server_details", pick(owned(call, "srv_id"), "order_no", "srv_id", "srv_main_ip", "srv_main_ipv6",
                        "srv_name", "srv_status")));

        server.xmlRpc("app_external.server_get_server_status", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = owned(call, "srv_id");
            boolean on = !"off".equals(order.get("_power"));
            int load = Integer.parseInt(String.valueOf(order.getOrDefault("_load", "20")));
            return Map.of("server_on", code(on ? 1 : 3),
                    "server_connected", code(!on ? 3 : "1".equals(order.get("srv_reboot_in_process")) ? 2 : 1),
                    "server_load", code(!on ? 0 : load < 70 ? 1 : load < 90 ? 2 : 3));
        });

        server.xmlRpc("app_external.server_check_icmp", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = owned(call, "srv_id");
            order.merge("_pings", 1, (a, b) -> (Integer) a + 1);
            return Map.of("icmp", code(reachable(order, call.param("ipv")) ? 1 : 3));
        });

        server.xmlRpc("app_external.server_check_ssh", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = owned(call, "srv_id");
            boolean open = reachable(order, call.param("ipv")) && !"in_process".equals(order.get("srv_status"))
                    && "22".equals(call.param("port"));
            return Map.of("ssh", code(open ? 1 : 3));
        });

        server.xmlRpc("app_external.server_get_traffic_graph", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = owned(call, "srv_id");
            int mode = index(call.param("graph_mode"), 4);
            if ("0".equals(order.get("_port_data"))) throw new StandIn.Fault("1003", "No switch port");
            if (!"1".equals(order.get("_port_data"))) throw new StandIn.Fault("1004", "No port data yet");
            if (mode < 0) throw new StandIn.Fault("1005", "Graph mode unknown");
            return Map.of("traffic_graph", graph(mode, "de".equals(call.param("lang"))));
        });

        server.xmlRpc("app_external.server_get_server_list", StandIn.CUSTOMER, call -> {
            Map<String, Object> list = new LinkedHashMap<>();
            for (Map<String, Object> order : contracts(call.session.customer)) {
                if (order.get("srv_id") == null) continue;
                Map<String, Object> entry = pick(order, "order_no", "srv_id", "srv_main_ip", "srv_name", "srv_status");
                list.put(String.valueOf(list.size()), entry);
            }
            return Map.of("server_list_count", String.valueOf(list.size()), "server_list", list);
        });
    }

    /** The customer's contracts; a new customer gets one of each kind. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> contracts(StandIn.Customer customer) {
        return (List<Map<String, Object>>) customer.data.computeIfAbsent("contracts", key -> {
            List<Map<String, Object>> list = new CopyOnWriteArrayList<>();
            Map<String, Object> srv = order("100201", "Root server EX-1", "ready", "2", "Dedicated servers");
            put(srv, "srv_id", "77", "srv_status", "ready", "srv_name", "ex1.example.org", "srv_name_reverse",
                    "static.77.example.net", "srv_main_ip", "203.0.113.77", "srv_netmask", "255.255.255.192",
                    "srv_broadcast", "203.0.113.127", "srv_gateway", "203.0.113.65", "srv_main_ipv6", "2001:db8::77",
                    "srv_main_ipv6_cidr", "64", "srv_main_ipv6_gateway", "fe80::1", "srv_os_id", "11",
                    "srv_os_name", "Debian 12", "srv_os_selected_lang", "en", "srv_os_is_eol", "0",
                    "srv_os_license_needed", "0", "srv_os_status", "0", "srv_os_is_64bit", "1",
                    "srv_os_has_autoinstall", "1", "srv_os_raidlevel", "1", "srv_virtual", "0",
                    "srv_os_webpanel", "https://panel.example.org/", "srv_cpu", "Intel Xeon E-2276G",
                    "srv_hw_cpu_count", "1", "srv_cpu_cores", "6", "srv_hw_cpucores_logical", "12",
                    "srv_64bit_support", "1", "srv_hw_has_virtualization_support", "1", "srv_has_hwraid", "0",
                    "srv_hwraid_level", "-1", "srv_ram_size", "65536", "srv_ram_type", "DDR4",
                    "srv_hdd_count", "2", "srv_hdd_size", "960", "srv_hdd_type", "SSD",
                    "srv_datacenter_name", "DC 7", "srv_location", "Nuremberg", "feature_ipv4_addresses", "1",
                    "feature_traffic_graph", "1", "feature_lms", "1", "feature_postinstall_script", "1",
                    "srv_rescue_with_costs", "0", "_port_data", "1");
            Map<String, Object> vsrv = order("100301", "vServer M", "ready", "3", "Virtual servers");
            put(vsrv, "vsrvord_id", "5501", "vsrv_status", "ready", "vsrv_name", "vm1.example.org",
                    "vsrv_main_ip", "198.51.100.21", "vsrv_netmask", "255.255.255.0", "vsrv_gateway", "198.51.100.1",
                    "vsrv_os_id", "12", "vsrv_os_name", "Ubuntu 24.04", "vsrv_os_lang", "en", "vsrv_os_is_64bit", "true",
                    "vsrv_os_is_eol", "false", "vsrvstat_status", "running", "vsrv_autostart_status", "1",
                    "vsrv_os_php", "8.3", "vsrvh_id", "h42");
            Map<String, Object> dom = order("100101", "Domain example.de", "ready", "1", "Domains");
            put(dom, "feature_redirect", "1", "feature_dns", "1",
                    "domains", Map.of("0", Map.of("dom_id", "55672", "dom_domain_full", "example.de")));
            list.add(srv);
            list.add(vsrv);
            list.add(dom);
            list.add(order("100501", "FTP backup 100 GB", "ready", "30", "Backup space"));
            list.add(order("100401", "Webhosting S", "ready", "40", "Webhosting"));
            return list;
        });
    }

    /** The order chosen in this session with choose_order. */
    public static Map<String, Object> chosen(StandIn.Call call) throws StandIn.Fault {
        Map<String, Object> order = find(call.session.customer, "ord_no", call.session.data.get("ord_no"));
        if (order == null) throw new StandIn.Fault("1013", "No contract chosen");
        return order;
    }

    private static Map<String, Object> server(StandIn.Call call) throws StandIn.Fault {
        Map<String, Object> order = chosen(call);
        if (order.get("srv_id") == null) throw new StandIn.Fault("1015", "The contract has no server");
        return order;
    }

    /** The customer's contract whose key holds the call's parameter of that name. */
    private static Map<String, Object> owned(StandIn.Call call, String key) throws StandIn.Fault {
        Map<String, Object> order = find(call.session.customer, key, call.param(key));
        if (order == null) throw new StandIn.Fault("1010", "Unknown " + key);
        return order;
    }

    private static Map<String, Object> find(StandIn.Customer customer, String key, Object value) {
        for (Map<String, Object> order : contracts(customer)) if (value != null && value.equals(order.get(key))) return order;
        return null;
    }

    private static Map<String, Object> order(String no, String description, String status, String group, String groupName) {
        Map<String, Object> order = Collections.synchronizedMap(new LinkedHashMap<>());
        put(order, "ord_no", no, "order_no", no, "ord_description", description, "ord_status", status, "pg_id", group,
                "pg_name", groupName);
        return order;
    }

    private static void put(Map<String, Object> map, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
    }

    /** The keys named, and those starting with a name ending in "_". */
    private static Map<String, Object> pick(Map<String, Object> order, String... keys) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : order.entrySet()) {
            for (String key : keys) {
                if (e.getKey().equals(key) || key.endsWith("_") && e.getKey().startsWith(key)) picked.put(e.getKey(), e.getValue());
            }
        }
        return picked;
    }

    private static Map<String, Object> field(Object value, Object caption) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("value", value);
        if (caption != null) field.put("caption", caption);
        return field;
    }

    private static Map<String, Object> code(int code) {
        return Map.of("code", code);
    }

    private static boolean offers(String[] os, String lang) {
        return lang == null || lang.isEmpty() || (" " + os[4] + " ").contains(" " + lang + " ");
    }

    /** The key as a number from 0 to count - 1; else -1. */
    private static int index(String key, int count) {
        try {
            int i = Integer.parseInt(key);
            return i >= 0 && i < count ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean reachable(Map<String, Object> order, String ipv) {
        return !"off".equals(order.get("_power")) && !"1".equals(order.get("srv_reboot_in_process"))
                && (!"6".equals(ipv) || order.get("srv_main_ipv6") != null);
    }

    public static Map<String, Object> rescueForm(Map<String, Object> order) {
        Map<String, Object> modes = new LinkedHashMap<>();
        for (int i = 0; i < RESCUE_MODES.length; i++) modes.put(String.valueOf(i + 1), RESCUE_MODES[i]);
        Map<String, Object> mode = field(order.getOrDefault("_rescue_mode", "1"), null);
        mode.put("options", modes);
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("form_srvord_rescuemodus", mode);
        form.put("form_rescue_reset", field("0", "Reset the root password"));
        form.put("srvord_in_rescue", field("in_rescue".equals(order.get("srv_status")) ? "1" : "0", null));
        form.put("srv_rescue_with_costs", order.get("srv_rescue_with_costs"));
        return form;
    }

    /** A PNG bar chart of one period (mode 0-3), base64-encoded: 24, 7, 31 or 12 bars. */
    private static String graph(int mode, boolean german) {
        int bars = new int[]{24, 7, 31, 12}[mode];
        BufferedImage image = new BufferedImage(bars * 10, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), 60);
        g.setColor(german ? Color.BLUE : Color.GREEN);
        for (int i = 0; i < bars; i++) {
            int h = 10 + (i * 37 + mode * 11) % 45;
            g.fillRect(i * 10 + 1, 60 - h, 8, h);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
