package standin;

import java.net.IDN;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the provider's domain functions: the DNS records of the chosen contract's domains
 * (JSON show_kc2_domain_dns, kc2_domain_dns_set, _remove, _restore) and the redirects of a domain
 * (XML-RPC app_external.domain_get_domain_order_details, domain_redirect_get_active_records,
 * _create_record, _update_record, _delete_record). Each domain of a customer's contract
 * (ContractFunctions) keeps its records, redirects and their limits in the customer's data; a new
 * domain starts with the default records and no redirects. Field errors of a DNS record come back
 * in errors.params, those of a redirect as XML-RPC faults.
 */
public class DomainFunctions {
    static final Pattern HOST = Pattern.compile("(?i)([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}\\.?");
    static final Pattern SUBDOMAIN = Pattern.compile("(?i)(\\*|[a-z0-9]([a-z0-9-]*[a-z0-9])?)(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*");
    static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    static final Pattern URL = Pattern.compile("(?i)https?://([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}(:\\d+)?(/\\S*)?");
    static final List<String> ROBOTS = List.of("index,follow", "noindex,follow", "index,nofollow", "noindex,nofollow");
    static final String[] FRAME_FIELDS = {"title", "description", "author", "keywords", "robots", "favicon"};

    public static class Domain {
        public final String id, name;
        public boolean ownNameservers = false, wildcard = false, frame = true;
        /** Redirects allowed (-1: no limit, 0: none) and the records per type. */
        public int redirectMax = 3;
        public final Map<String, Integer> max = new LinkedHashMap<>();
        public final Map<String, Map<String, String>> records = new LinkedHashMap<>();
        public final Map<String, Map<String, Object>> redirects = new LinkedHashMap<>();
        int next = 1;

        Domain(String id, String name) {
            this.id = id;
            this.name = name;
            for (String limit : "A 5 AAAA 5 CNAME 5 MX 3 TXT 5 SRV 2".split(" (?=[A-Z])")) {
                max.put(limit.split(" ")[0], Integer.valueOf(limit.split(" ")[1]));
            }
            restore();
        }

        String nextId() {
            return id + String.format("%03d", next++);
        }

        public void restore() {
            records.clear();
            record("", "NS", "ns1.standin.test", "", "0");
            record("", "NS", "ns2.standin.test", "", "0");
            record("", "A", "192.0.2.80", "", "1");
            record("www", "A", "192.0.2.80", "", "1");
            record("", "MX", "mail." + name, "10", "1");
        }

        public void record(String subdomain, String type, String content, String prio, String canEdit) {
            Map<String, String> record = new LinkedHashMap<>();
            record.put("id", nextId());
            record.put("type", type);
            record.put("can_edit", canEdit);
            set(record, subdomain, content, "86400", prio);
            records.put(record.get("id"), record);
        }

        void set(Map<String, String> record, String subdomain, String content, String ttl, String prio) {
            record.put("subdomain", subdomain);
            record.put("name", subdomain.isEmpty() ? name : subdomain + "." + name);
            record.put("content", content);
            record.put("ttl", ttl);
            record.put("prio", hasPrio(record.get("type")) ? prio : "");
        }

        int used(String type) {
            int used = 0;
            for (Map<String, String> record : records.values()) if (record.get("type").equals(type)) used++;
            return used;
        }

        int redirectsFree() {
            return redirectMax < 0 ? -1 : Math.max(0, redirectMax - redirects.size());
        }
    }

    static void register(StandIn server) {
        server.json("show_kc2_domain_dns", StandIn.CUSTOMER, call -> dns(domains(call)));

        server.json("kc2_domain_dns_restore", StandIn.CUSTOMER, call -> {
            Domain domain = dnsDomain(call, call.param("dom_id"));
            domain.restore();
            return dns(domains(call));
        });

        server.json("kc2_domain_dns_set", StandIn.CUSTOMER, call -> {
            Map<String, String> record;
            Domain domain = null;
            if (call.param("dns_record_id") != null) {
                record = editable(call);
            } else {
                domain = dnsDomain(call, call.param("dom_id"));
                record = new LinkedHashMap<>();
                record.put("type", call.param("type"));
                record.put("can_edit", "1");
            }
            String type = record.get("type"), subdomain = text(call, "subdomain"), content = text(call, "content");
            Map<String, Object> params = new LinkedHashMap<>();
            if (type == null || domain != null && !domain.max.containsKey(type)) params.put("type", "1");
            if (!subdomain.isEmpty() && !SUBDOMAIN.matcher(subdomain).matches()) params.put("subdomain", "1");
            if (!validContent(type, content)) params.put("content", "1");
            if (!number(text(call, "ttl"), 60, 604800)) params.put("ttl", "1");
            if (hasPrio(type) && !number(text(call, "prio"), 0, 65535)) params.put("prio", "1");
            if (!params.isEmpty()) throw new StandIn.Fault("10030", "Please check the marked fields", Map.of("errors", Map.of("params", params)));
            if (domain != null) {
                if (domain.used(type) >= domain.max.get(type)) throw new StandIn.Fault("10031", "No further " + type + " record possible");
                record.put("id", domain.nextId());
                domain.records.put(record.get("id"), record);
            } else {
                domain = owner(call, record);
            }
            domain.set(record, subdomain, content, text(call, "ttl"), text(call, "prio"));
            return null;
        });

        server.json("kc2_domain_dns_remove", StandIn.CUSTOMER, call -> {
            Map<String, String> record = editable(call);
            owner(call, record).records.remove(record.get("id"));
            return null;
        });

        server.xmlRpc("app_external.domain_get_domain_order_details", StandIn.CUSTOMER, call -> {
            Map<String, Object> order = null;
            for (Map<String, Object> o : ContractFunctions.contracts(call.session.customer)) {
                if (o.get("ord_no").equals(call.param("order_id")) && o.get("domains") != null) order = o;
            }
            if (order == null) throw new StandIn.Fault("1010", "Unknown order_id");
            Map<String, Object> list = new LinkedHashMap<>();
            for (Object entry : ((Map<?, ?>) order.get("domains")).values()) {
                Domain d = domain(call.session.customer, String.valueOf(((Map<?, ?>) entry).get("dom_id")));
                Map<String, Object> types = new LinkedHashMap<>();
                for (Map.Entry<String, Integer> max : d.max.entrySet()) {
                    types.put(max.getKey(), Map.of("dns_record_max", str(max.getValue()), "dns_record_used",
                            str(d.used(max.getKey())), "dns_record_free", str(max.getValue() - d.used(max.getKey()))));
                }
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("domain_id", d.id);
                details.put("domain_name", d.name);
                details.put("domain_name_idn", IDN.toASCII(d.name));
                details.put("order_status", "ready".equals(order.get("ord_status")) ? "1" : "3");
                details.put("redirect_record_wildcard", d.wildcard ? "1" : "0");
                details.put("redirect_record_used", str(d.redirects.size()));
                details.put("redirect_record_free", str(d.redirectsFree()));
                details.put("redirect_record_max", str(d.redirectMax));
                details.put("redirect_record_type", Map.of("headerredirect", "1", "frameredirect", d.frame ? "1" : "0"));
                details.put("dns_record_type", types);
                list.put(d.id, details);
            }
            return Map.of("domain_order_details", list);
        });

        server.xmlRpc("app_external.domain_redirect_get_active_records", StandIn.CUSTOMER, call -> {
            Domain domain = domain(call.session.customer, call.param("domain_id"));
            if (domain.redirects.isEmpty()) throw new StandIn.Fault("1006", "No redirect records found");
            return Map.of("redirect_records", domain.redirects);
        });

        server.xmlRpc("app_external.domain_redirect_create_record", StandIn.CUSTOMER, call -> {
            Domain domain = domain(call.session.customer, call.param("domain_id"));
            String type = String.valueOf(call.param("redirect_record_type")), subdomain = text(call, "redirect_record_subdomain");
            if (domain.redirectMax == 0) throw new StandIn.Fault("1014", "Redirects are not available for this domain");
            if (!type.equals("headerredirect") && !(type.equals("frameredirect") && domain.frame)) {
                throw new StandIn.Fault("1015", "Redirect type not available");
            }
            if (domain.redirectsFree() == 0) throw new StandIn.Fault("1016", "Maximum of redirects reached");
            if (subdomain.startsWith("*") && !domain.wildcard) throw new StandIn.Fault("1017", "No wildcard redirect possible");
            if (!subdomain.isEmpty() && !SUBDOMAIN.matcher(subdomain).matches()) wrongFormat("redirect_subdomain");
            String name = subdomain.isEmpty() ? domain.name : subdomain + "." + domain.name;
            for (Map<String, Object> r : domain.redirects.values()) {
                if (r.get("redirect_record_name").equals(IDN.toASCII(name))) throw new StandIn.Fault("1019", "Redirect exists");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("redirect_record_type", type);
            record.put("redirect_record_name", IDN.toASCII(name));
            change(call, record, "redirect_");
            String id = domain.nextId();
            domain.redirects.put(id, record);
            return Map.of("redirect_record_id", id);
        });

        server.xmlRpc("app_external.domain_redirect_update_record", StandIn.CUSTOMER, call -> {
            change(call, redirect(call), "redirect_record_");
            return Map.of("redirect_record_id", call.param("redirect_record_id"));
        });

        server.xmlRpc("app_external.domain_redirect_delete_record", StandIn.CUSTOMER, call -> {
            redirect(call);
            for (Domain d : all(call.session.customer)) d.redirects.remove(call.param("redirect_record_id"));
            return Map.of();
        });
    }

    /** The customer's domain with this id (one of a contract's domains). */
    public static Domain domain(StandIn.Customer customer, String id) throws StandIn.Fault {
        for (Map<String, Object> order : ContractFunctions.contracts(customer)) {
            if (!(order.get("domains") instanceof Map)) continue;
            for (Object entry : ((Map<?, ?>) order.get("domains")).values()) {
                Map<?, ?> d = (Map<?, ?>) entry;
                if (d.get("dom_id").equals(id)) {
                    return (Domain) customer.data.computeIfAbsent("domain_" + id, k -> new Domain(id, String.valueOf(d.get("dom_domain_full"))));
                }
            }
        }
        throw new StandIn.Fault("1010", "Unknown domain_id");
    }

    /** The domains of the contract chosen with choose_order. */
    static List<Domain> domains(StandIn.Call call) throws StandIn.Fault {
        Object entries = ContractFunctions.chosen(call).get("domains");
        if (!(entries instanceof Map)) throw new StandIn.Fault("1016", "The contract has no domains");
        List<Domain> domains = new ArrayList<>();
        for (Object entry : ((Map<?, ?>) entries).values()) {
            domains.add(domain(call.session.customer, String.valueOf(((Map<?, ?>) entry).get("dom_id"))));
        }
        return domains;
    }

    static List<Domain> all(StandIn.Customer customer) {
        List<Domain> all = new ArrayList<>();
        for (Object value : customer.data.values()) if (value instanceof Domain) all.add((Domain) value);
        return all;
    }

    /** A domain of the chosen contract whose records the customer may change here. */
    static Domain dnsDomain(StandIn.Call call, String id) throws StandIn.Fault {
        for (Domain domain : domains(call)) {
            if (!domain.id.equals(id)) continue;
            if (domain.ownNameservers) throw new StandIn.Fault("10032", domain.name + " uses its own nameservers");
            return domain;
        }
        throw new StandIn.Fault("10033", "Unknown dom_id");
    }

    static Map<String, String> editable(StandIn.Call call) throws StandIn.Fault {
        for (Domain domain : domains(call)) {
            Map<String, String> record = domain.records.get(call.param("dns_record_id"));
            if (record == null) continue;
            if (!"1".equals(record.get("can_edit")) || domain.ownNameservers) throw new StandIn.Fault("10034", "Record cannot be changed");
            return record;
        }
        throw new StandIn.Fault("10035", "Unknown dns_record_id");
    }

    static Domain owner(StandIn.Call call, Map<String, String> record) throws StandIn.Fault {
        for (Domain domain : domains(call)) if (domain.records.containsValue(record)) return domain;
        throw new StandIn.Fault("10035", "Unknown dns_record_id");
    }

    /** The show_kc2_domain_dns answer: records, the create and restore forms and own-nameserver domains. */
    static Map<String, Object> dns(List<Domain> domains) {
        Map<String, Object> list = new LinkedHashMap<>(), own = new LinkedHashMap<>();
        Map<String, Object> domainOptions = new LinkedHashMap<>(), typeOptions = new LinkedHashMap<>();
        for (Domain d : domains) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("dom_id", d.id);
            entry.put("dom_domain", d.name);
            entry.put("dns_records", new LinkedHashMap<>(d.records));
            list.put(d.id, entry);
            if (d.ownNameservers) {
                own.put(d.id, d.name);
                continue;
            }
            domainOptions.put(d.id, Map.of("caption", d.name));
            for (Map.Entry<String, Integer> max : d.max.entrySet()) {
                if (d.used(max.getKey()) < max.getValue()) typeOptions.put(max.getKey(), Map.of("caption", max.getKey()));
            }
        }
        String first = domainOptions.isEmpty() ? "" : domainOptions.keySet().iterator().next();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("dns_record_set", Map.of("dom_id", field("Domain", first, domainOptions), "type",
                field("Type", typeOptions.isEmpty() ? "" : typeOptions.keySet().iterator().next(), typeOptions)));
        answer.put("domains", list);
        answer.put("dns_record_restore", Map.of("dom_id", field("Domain", first, domainOptions)));
        if (!own.isEmpty()) answer.put("dns_domains_with_own_nameservers", own);
        return answer;
    }

    static Map<String, Object> redirect(StandIn.Call call) throws StandIn.Fault {
        for (Domain d : all(call.session.customer)) {
            Map<String, Object> record = d.redirects.get(call.param("redirect_record_id"));
            if (record != null) return record;
        }
        throw new StandIn.Fault("1018", "Unknown redirect_record_id");
    }

    /** Checks and stores the location, the status code and the frame fields the call holds. */
    static void change(StandIn.Call call, Map<String, Object> record, String prefix) throws StandIn.Fault {
        String location = text(call, "redirect_record_location"), favicon = text(call, "redirect_record_favicon");
        if (!URL.matcher(location).matches()) wrongFormat(prefix + "location");
        boolean frame = "frameredirect".equals(record.get("redirect_record_type"));
        if (frame && !favicon.isEmpty() && !URL.matcher(favicon).matches()) wrongFormat(prefix + "favicon");
        if (frame && call.params.containsKey("redirect_record_robots")
                && !ROBOTS.contains(text(call, "redirect_record_robots").replace(" ", "").toLowerCase())) {
            wrongFormat(prefix + "robots");
        }
        if (!frame && call.params.containsKey("redirect_record_status_code")
                && !List.of("301", "302").contains(text(call, "redirect_record_status_code"))) {
            wrongFormat(prefix + "status_code");
        }
        record.put("redirect_record_location", location);
        if (!frame) record.put("redirect_record_status_code", call.params.containsKey("redirect_record_status_code")
                ? text(call, "redirect_record_status_code") : record.getOrDefault("redirect_record_status_code", "302"));
        for (String key : FRAME_FIELDS) {
            if (frame && call.params.containsKey("redirect_record_" + key)) record.put("redirect_record_" + key, text(call, "redirect_record_" + key));
        }
    }

    static void wrongFormat(String parameter) throws StandIn.Fault {
        throw new StandIn.Fault("10011", "Wrong parameter format: " + parameter);
    }

    static boolean hasPrio(String type) {
        return "MX".equals(type) || "SRV".equals(type);
    }

    static boolean validContent(String type, String content) {
        switch (String.valueOf(type)) {
            case "A": return IPV4.matcher(content).matches();
            case "AAAA": return content.matches("[0-9a-fA-F:]+") && content.contains(":");
            case "CNAME": case "MX": return HOST.matcher(content).matches();
            case "SRV": return content.matches("\\d+ \\d+ \\S+") && HOST.matcher(content.split(" ")[2]).matches();
            default: return !content.isEmpty() && content.length() <= 255;
        }
    }

    static boolean number(String text, int min, int max) {
        try {
            int n = Integer.parseInt(text);
            return n >= min && n <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String text(StandIn.Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value.trim();
    }

    static String str(int n) {
        return String.valueOf(n);
    }

    static Map<String, Object> field(String caption, String value, Map<String, Object> options) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("caption", caption);
        field.put("value", value);
        field.put("options", options);
        return field;
    }
}
