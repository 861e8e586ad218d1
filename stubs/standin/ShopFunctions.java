package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the provider's shop functions (JSON): the TLDs it sells, the products (items) per
 * TLD with their prices, the availability of a domain name, item details and placing an order.
 * A domain is taken while it is in REGISTERED; an order stores its lines with the customer
 * (data "orders") and registers its domains, which no later order may contain (ORDERED). Customers listed in DISCOUNTS get that percentage
 * off the recurring rate in get_item_details.
 */
public class ShopFunctions {
    /** id, tld, name, billing period (months), setup fee, sale setup fee or null, recurring rate. */
    private static final String[][] ITEMS = {
            {"101", "de", "Domain .de", "12", "0,00", null, "9,00"},
            {"102", "com", "Domain .com", "12", "5,00", null, "12,00"},
            {"103", "net", "Domain .net", "12", "5,00", null, "14,00"},
            {"104", "org", "Domain .org", "12", "5,00", null, "14,00"},
            {"105", "eu", "Domain .eu", "12", "10,00", "2,00", "8,00"},
            {"106", "info", "Domain .info", "12", "5,00", null, "16,00"},
            {"201", "de", "Webhosting S with .de", "1", "9,90", null, "4,99"},
    };
    /** Sold TLDs; "shop" has no items yet. */
    private static final String[] TLDS = {"de", "com", "net", "org", "eu", "info", "shop"};
    private static final String VAT = "19";

    public static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();
    public static final Set<String> ORDERED = ConcurrentHashMap.newKeySet();
    public static final Map<String, Integer> DISCOUNTS = new ConcurrentHashMap<>();

    static void register(StandIn server) {
        REGISTERED.clear();
        REGISTERED.add("example.de");
        REGISTERED.add("example.com");
        ORDERED.clear();
        DISCOUNTS.clear();

        server.json("get_possible_tlds", StandIn.API_USER, call -> {
            Map<String, Object> tlds = new LinkedHashMap<>();
            for (String tld : TLDS) {
                if (call.param("item_id") != null && !tld.equals(tldOf(call.param("item_id")))) continue;
                tlds.put(String.valueOf(tlds.size()), Map.of("tld", tld));
            }
            return Map.of("tlds", tlds);
        });

        server.json("get_possible_items_for_domain", StandIn.API_USER, call -> {
            String tld = split(call.param("domain_name"))[1];
            Map<String, Object> items = new LinkedHashMap<>();
            for (String[] item : ITEMS) {
                if (item[1].equals(tld)) items.put(item[0], item(item, "1".equals(call.param("display_sale_price")), 0));
            }
            return Map.of("item_data_list", items);
        });

        server.json("domain_check", StandIn.API_USER, call -> {
            String[] name = split(call.param("domain_name"));
            return Map.of("is_available", REGISTERED.contains(name[0] + "." + name[1]) ? "0" : "1");
        });

        server.json("get_item_details", StandIn.API_USER, call -> {
            int discount = call.session == null ? 0 : DISCOUNTS.getOrDefault(call.session.customer.id, 0);
            Map<String, Object> items = new LinkedHashMap<>();
            for (Map.Entry<String, Object> param : call.params.entrySet()) {
                if (!param.getKey().startsWith("item_id[")) continue;
                items.put(String.valueOf(items.size()), item(find(param.getValue().toString()),
                        "1".equals(call.param("display_sale_price")), discount));
            }
            return Map.of("item_data_list", items);
        });

        server.json("process_order", StandIn.CUSTOMER, call -> {
            // cart[<domain>][<n>][item_id|quantity]
            Map<String, Map<String, String>> lines = new LinkedHashMap<>();
            for (Map.Entry<String, Object> param : call.params.entrySet()) {
                String[] key = param.getKey().split("[\\[\\]]+");
                if (key.length != 4 || !key[0].equals("cart")) continue;
                lines.computeIfAbsent(key[1] + "#" + key[2], k -> new LinkedHashMap<>()).put(key[3], param.getValue().toString());
            }
            if (lines.isEmpty()) throw new StandIn.Fault("10020", "The cart is empty");
            List<Map<String, String>> order = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> line : lines.entrySet()) {
                String domain = line.getKey().substring(0, line.getKey().indexOf('#'));
                String[] item = find(line.getValue().get("item_id"));
                if (ORDERED.contains(domain)) throw new StandIn.Fault("10024", domain + " has already been ordered");
                if (!item[1].equals(split(domain)[1])) {
                    throw new StandIn.Fault("10022", item[2] + " cannot be ordered for " + domain);
                }
                Map<String, String> entry = new LinkedHashMap<>(line.getValue());
                entry.put("domain", domain);
                entry.put("transfer", REGISTERED.contains(domain) ? "1" : "0");
                order.add(entry);
            }
            for (Map<String, String> entry : order) {
                REGISTERED.add(entry.get("domain"));
                ORDERED.add(entry.get("domain"));
            }
            @SuppressWarnings("unchecked")
            List<List<Map<String, String>>> orders = (List<List<Map<String, String>>>)
                    call.session.customer.data.computeIfAbsent("orders", k -> new ArrayList<>());
            orders.add(order);
            return null;
        });
    }

    /** Splits "name.tld" at its first dot; a name that no domain can have is refused. */
    private static String[] split(String domain) throws StandIn.Fault {
        int dot = domain == null ? -1 : domain.indexOf('.');
        String name = dot < 0 ? "" : domain.substring(0, dot);
        if (!name.matches("[\\p{L}\\p{N}]([\\p{L}\\p{N}-]{0,61}[\\p{L}\\p{N}])?")) {
            throw new StandIn.Fault("10021", "The domain name " + domain + " is not valid");
        }
        return new String[]{name, domain.substring(dot + 1)};
    }

    private static String tldOf(String itemId) throws StandIn.Fault {
        return find(itemId)[1];
    }

    private static String[] find(String itemId) throws StandIn.Fault {
        for (String[] item : ITEMS) {
            if (item[0].equals(itemId)) return item;
        }
        throw new StandIn.Fault("10023", "Unknown item " + itemId);
    }

    private static Map<String, Object> item(String[] item, boolean sale, int discountPercent) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("item_id", item[0]);
        map.put("item_name", item[2]);
        map.put("item_description", "Registration or transfer, billed every " + item[3] + " month(s)");
        map.put("billing_period", item[3]);
        map.put("setup_fee", item[4]);
        if (sale && item[5] != null) map.put("setup_fee_sale", item[5]);
        map.put("recurring_rate_price", item[6]);
        if (discountPercent > 0) {
            double rate = Double.parseDouble(item[6].replace(',', '.'));
            double amount = Math.round(rate * discountPercent) / 100.0;
            map.put("recurring_rate_customer_discount", String.format(java.util.Locale.ROOT, "%.2f", rate - amount).replace('.', ','));
            map.put("recurring_rate_customer_discount_amount", String.format(java.util.Locale.ROOT, "%.2f", amount).replace('.', ','));
        }
        map.put("vat", VAT);
        return map;
    }
}
