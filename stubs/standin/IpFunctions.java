package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the provider's IPv4 address functions (JSON) of the server contract chosen with
 * choose_order: the list with its limits and create form (show_kc2_customer_ip), creating the main
 * or an additional address, the reverse (rDNS) entry, the failover assignment of an additional
 * address to the customer's other server contracts, and releasing an additional address. Each
 * contract keeps its addresses in "_ips" (first built from its main IP; a vServer also gets one
 * additional address assigned to the customer's first dedicated server) and may set its limits in
 * "_ip_inclusive" (default 1) and "_ip_exclusive" (default 2). The failover list of a contract is
 * made of the other contracts' addresses assigned to it.
 */
public class IpFunctions {
    /** ipinet_id, caption, first three octets, netmask, gateway, broadcast, first and last host. */
    static final String[][] NETWORKS = {
            {"7", "203.0.113.64/26", "203.0.113", "255.255.255.192", "203.0.113.65", "203.0.113.127", "66", "126"},
            {"8", "192.0.2.0/24", "192.0.2", "255.255.255.0", "192.0.2.1", "192.0.2.255", "2", "254"},
    };

    private static final AtomicInteger NEXT_ID = new AtomicInteger(4000);

    static void register(StandIn server) {
        server.json("show_kc2_customer_ip", StandIn.CUSTOMER, call -> list(call.session.customer, ipOrder(call)));

        server.json("kc2_customer_ip_set_main_ip", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = ipOrder(call);
            synchronized (order) {
                if (main(ips(order)) != null) throw new StandIn.Fault("1056", "The contract already has a main IP address");
                Map<String, String> ip = create(call.session.customer, call.param("ipinet_id"), "1", "00:25:90");
                ips(order).add(0, ip);
                if (order.get("srv_id") != null) order.put("srv_main_ip", ip.get("address"));
                return new StandIn.Reply("The main IP address " + ip.get("address") + " has been created.", null);
            }
        });

        server.json("kc2_customer_ip_set_coip", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = ipOrder(call);
            synchronized (order) {
                if (main(ips(order)) == null) throw new StandIn.Fault("1060", "Please create the main IP address first");
                if (usable(order)[2] < 1) throw new StandIn.Fault("1059", "No more IP addresses can be created");
                Map<String, String> ip = create(call.session.customer, call.param("ipinet_id"), "0",
                        "1".equals(call.param("vmware_compatible_mac")) ? "00:50:56" : "02:00:5e");
                ips(order).add(ip);
                return new StandIn.Reply("The IP address " + ip.get("address") + " has been created.", null);
            }
        });

        server.json("kc2_customer_ip_set_reverse", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = ipOrder(call);
            synchronized (order) {
                Map<String, String> ip = own(order, call.param("ipadd_id"));
                String entry = call.param("reverse_entry") == null ? "" : call.param("reverse_entry").trim().toLowerCase();
                if (entry.isEmpty()) entry = defaultReverse(ip.get("address"));
                if (!entry.matches("(?=.{1,253}$)([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}")) {
                    throw new StandIn.Fault("1006", "The rDNS entry is not a valid host name");
                }
                for (Map<String, Object> other : ContractFunctions.contracts(call.session.customer)) {
                    for (Map<String, String> each : ips(other)) {
                        if (each != ip && entry.equals(each.get("reverse_entry"))) {
                            throw new StandIn.Fault("1007", "The rDNS entry is already used by " + each.get("address"));
                        }
                    }
                }
                ip.put("reverse_entry", entry);
                return null;
            }
        });

        server.json("kc2_customer_ip_set_failover_orders", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = ipOrder(call);
            synchronized (order) {
                Map<String, String> ip = own(order, call.param("ipadd_id"));
                if ("1".equals(ip.get("main"))) throw new StandIn.Fault("1052", "The main IP address cannot be a failover address");
                Map<String, Object> targets = failoverTargets(call.session.customer, order);
                List<String> chosen = new ArrayList<>();
                for (Map.Entry<String, Object> param : call.params.entrySet()) {
                    String value = String.valueOf(param.getValue());
                    if (!param.getKey().matches("ord_id_list(\\[\\d+\\])?") || value.isEmpty()) continue;
                    if (!targets.containsKey(value)) throw new StandIn.Fault("1053", "Contract " + value + " cannot take failover addresses");
                    if (!chosen.contains(value)) chosen.add(value);
                }
                ip.put("failover", String.join(",", chosen));
                return null;
            }
        });

        server.json("kc2_customer_ip_release_coip", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = ipOrder(call);
            synchronized (order) {
                Map<String, String> ip = own(order, call.param("ipadd_id"));
                if ("1".equals(ip.get("main"))) throw new StandIn.Fault("1054", "The main IP address cannot be released");
                if ("1".equals(ip.get("null_routed"))) throw new StandIn.Fault("1055", "A locked IP address cannot be released");
                ips(order).remove(ip);
                return new StandIn.Reply("The IP address " + ip.get("address") + " has been released.", null);
            }
        });
    }

    /** The chosen contract, if its IP addresses can be managed. */
    private static Map<String, Object> ipOrder(StandIn.Call call) throws StandIn.Fault {
        Map<String, Object> order = ContractFunctions.chosen(call);
        if (!"1".equals(order.get("feature_ipv4_addresses"))) {
            throw new StandIn.Fault("1050", "IP addresses cannot be managed for this contract");
        }
        return order;
    }

    /** The contract's addresses (each: id, address, netmask, broadcast, gateway, mac, reverse_entry, main, failover, null_routed). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> ips(Map<String, Object> order) {
        synchronized (order) {
            Object ips = order.get("_ips");
            if (ips == null) {
                List<Map<String, String>> list = new CopyOnWriteArrayList<>();
                String prefix = order.get("srv_id") != null ? "srv_" : "vsrv_";
                Object address = order.get(prefix + "main_ip");
                if (address != null) {
                    Map<String, String> main = entry(String.valueOf(address), "1", (String) order.get(prefix + "netmask"),
                            (String) order.get(prefix + "gateway"), (String) order.get(prefix + "broadcast"), "00:25:90");
                    if (order.get(prefix + "name_reverse") != null) main.put("reverse_entry", (String) order.get(prefix + "name_reverse"));
                    list.add(main);
                }
                order.put("_ips", list);
                ips = list;
            }
            return (List<Map<String, String>>) ips;
        }
    }

    private static Map<String, String> main(List<Map<String, String>> ips) {
        for (Map<String, String> ip : ips) if ("1".equals(ip.get("main"))) return ip;
        return null;
    }

    private static Map<String, String> own(Map<String, Object> order, String id) throws StandIn.Fault {
        for (Map<String, String> ip : ips(order)) if (ip.get("id").equals(id)) return ip;
        throw new StandIn.Fault("1051", "IP address unknown");
    }

    private static Map<String, String> entry(String address, String main, String netmask, String gateway, String broadcast,
                                             String macPrefix) {
        Map<String, String> ip = Collections.synchronizedMap(new LinkedHashMap<>());
        String[] octets = address.split("\\.");
        ip.put("id", String.valueOf(NEXT_ID.incrementAndGet()));
        ip.put("address", address);
        ip.put("netmask", netmask);
        ip.put("broadcast", broadcast);
        ip.put("gateway", gateway);
        ip.put("mac", String.format("%s:%02x:%02x:%02x", macPrefix, Integer.parseInt(octets[1]),
                Integer.parseInt(octets[2]), Integer.parseInt(octets[3])));
        ip.put("reverse_entry", defaultReverse(address));
        ip.put("main", main);
        ip.put("failover", "");
        return ip;
    }

    private static String defaultReverse(String address) {
        return address.replace('.', '-') + ".static.example.net";
    }

    /** A new address: the lowest host of the network that none of the customer's addresses uses. */
    private static Map<String, String> create(StandIn.Customer customer, String ipinetId, String main, String macPrefix)
            throws StandIn.Fault {
        for (String[] net : NETWORKS) {
            if (!net[0].equals(ipinetId)) continue;
            List<String> used = new ArrayList<>();
            for (Map<String, Object> order : ContractFunctions.contracts(customer)) {
                for (Map<String, String> ip : ips(order)) used.add(ip.get("address"));
            }
            for (int host = Integer.parseInt(net[6]); host <= Integer.parseInt(net[7]); host++) {
                String address = net[2] + "." + host;
                if (!used.contains(address)) return entry(address, main, net[3], net[4], net[5], macPrefix);
            }
            throw new StandIn.Fault("1058", "The network " + net[1] + " has no free address");
        }
        throw new StandIn.Fault("1057", "Network unknown");
    }

    /** The customer's other server contracts (key ord_no, value caption). */
    private static Map<String, Object> failoverTargets(StandIn.Customer customer, Map<String, Object> order) {
        Map<String, Object> targets = new LinkedHashMap<>();
        for (Map<String, Object> other : ContractFunctions.contracts(customer)) {
            if (other == order || other.get("srv_id") == null && other.get("vsrvord_id") == null) continue;
            targets.put((String) other.get("ord_no"), other.get("ord_description") + " (" + other.get("ord_no") + ")");
        }
        return targets;
    }

    /** Inclusive usable, exclusive, exclusive usable additional addresses. */
    private static int[] usable(Map<String, Object> order) {
        int inclusive = Integer.parseInt(String.valueOf(order.getOrDefault("_ip_inclusive", "1")));
        int exclusive = Integer.parseInt(String.valueOf(order.getOrDefault("_ip_exclusive", "2")));
        int additional = ips(order).size() - (main(ips(order)) == null ? 0 : 1);
        return new int[]{Math.max(0, inclusive - additional), exclusive,
                Math.max(0, exclusive - Math.max(0, additional - inclusive))};
    }

    private static Map<String, Object> list(StandIn.Customer customer, Map<String, Object> order) {
        seedFailover(customer);
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, Object> coIps = new LinkedHashMap<>();
        Map<String, Object> targets = failoverTargets(customer, order);
        for (Map<String, String> ip : ips(order)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"id", "address", "netmask", "broadcast", "mac", "gateway", "reverse_entry"}) {
                if (ip.get(key) != null) row.put(key, ip.get(key));
            }
            if ("1".equals(ip.get("null_routed"))) row.put("null_routed", "1");
            if ("1".equals(ip.get("main"))) {
                result.put("main_ip", row);
                continue;
            }
            if (!targets.isEmpty()) {
                Map<String, Object> assigned = new LinkedHashMap<>();
                for (String ordNo : ip.get("failover").split(",")) {
                    if (!ordNo.isEmpty()) assigned.put(String.valueOf(assigned.size()), ordNo);
                }
                row.put("failover_orders", Map.of("value", assigned, "options", targets));
            }
            coIps.put(String.valueOf(coIps.size()), row);
        }
        if (!coIps.isEmpty()) result.put("co_ip", coIps);

        Map<String, Object> failover = new LinkedHashMap<>();
        for (Map<String, Object> other : ContractFunctions.contracts(customer)) {
            for (Map<String, String> ip : other == order ? List.<Map<String, String>>of() : ips(other)) {
                if (!List.of(ip.get("failover").split(",")).contains(order.get("ord_no"))) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"id", "address", "netmask", "broadcast", "mac", "gateway"}) {
                    if (ip.get(key) != null) row.put(key, ip.get(key));
                }
                row.put("ord_id", other.get("ord_no"));
                failover.put(String.valueOf(failover.size()), row);
            }
        }
        if (!failover.isEmpty()) result.put("failover_ip", failover);

        int[] usable = usable(order);
        boolean hasMain = main(ips(order)) != null;
        result.put("ip_addresses_inclusive_usable", String.valueOf(usable[0]));
        result.put("ip_addresses_exclusive", String.valueOf(usable[1]));
        result.put("ip_addresses_exclusive_usable", String.valueOf(usable[2]));
        result.put("ip_addresses_usable", String.valueOf(hasMain ? usable[0] + usable[2] : 1));

        Map<String, Object> networks = new LinkedHashMap<>();
        for (String[] net : NETWORKS) networks.put(net[0], net[1]);
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("ipinet_id", Map.of("value", NETWORKS[0][0], "options", networks));
        if (!hasMain) {
            result.put("main_ip_create", form);
        } else if (usable[0] + usable[2] > 0) {
            form.put("vmware_compatible_mac", Map.of("value", "0", "caption", "VMware-compatible MAC address"));
            result.put("co_ip_create", form);
        }
        return result;
    }

    /** Once per customer: each vServer gets one additional address assigned to the first dedicated server. */
    private static void seedFailover(StandIn.Customer customer) {
        if (customer.data.putIfAbsent("_ip_seeded", Boolean.TRUE) != null) return;
        String target = null;
        for (Map<String, Object> order : ContractFunctions.contracts(customer)) {
            if (target == null && order.get("srv_id") != null) target = (String) order.get("ord_no");
        }
        for (Map<String, Object> order : ContractFunctions.contracts(customer)) {
            if (target == null || order.get("vsrvord_id") == null || main(ips(order)) == null) continue;
            String[] octets = main(ips(order)).get("address").split("\\.");
            Map<String, String> ip = entry(octets[0] + "." + octets[1] + "." + octets[2] + "." + (Integer.parseInt(octets[3]) + 1),
                    "0", main(ips(order)).get("netmask"), main(ips(order)).get("gateway"), main(ips(order)).get("broadcast"), "02:00:5e");
            ip.put("failover", target);
            ips(order).add(ip);
        }
    }
}
