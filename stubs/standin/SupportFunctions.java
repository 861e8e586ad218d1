package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the provider's support functions (XML-RPC): the queues a customer can send a
 * ticket to, with captions in the language of lang_id (1 = German), the customer's tickets (kept
 * with the customer, newest change first, fault 1007 when there are none) and new tickets; and the
 * status messages the RSS feeds serve (addStatusMessage).
 */
public class SupportFunctions {
    private static final String[][] QUEUES = {
            {"1", "Technik", "Technical support"}, {"2", "Buchhaltung", "Accounting"}, {"3", "Vertrieb", "Sales"}};

    static void register(StandIn server) {
        server.xmlRpc("app_external.support_get_possible_queues", StandIn.CUSTOMER, call -> {
            int language = "1".equals(call.param("lang_id")) ? 1 : 2;
            Map<String, Object> queues = new LinkedHashMap<>();
            for (String[] queue : QUEUES) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("caption", queue[language]);
                queues.put(queue[0], entry);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("queues", queues);
            return answer;
        });

        server.xmlRpc("app_external.support_get_customer_ticket_data", StandIn.CUSTOMER, call -> {
            List<Map<String, Object>> tickets = tickets(call.session.customer);
            String status = call.param("ticket_status");
            int limit = call.params.get("ticket_limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("ticket_limit"));
            Map<String, Object> found = new LinkedHashMap<>();
            synchronized (tickets) {
                for (int i = tickets.size() - 1; i >= 0 && found.size() < limit; i--) {
                    Map<String, Object> ticket = new LinkedHashMap<>(tickets.get(i));
                    if (status != null && !"0".equals(status) && !status.equals(ticket.get("status_id"))) continue;
                    found.put((String) ticket.remove("id"), ticket);
                }
            }
            if (found.isEmpty()) throw new StandIn.Fault("1007", "No tickets found");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("tickets", found);
            return answer;
        });

        server.xmlRpc("app_external.support_create_ticket", StandIn.CUSTOMER, call -> {
            String[] queue = null;
            for (String[] q : QUEUES) if (q[0].equals(call.param("ticket_queue"))) queue = q;
            if (queue == null) throw new StandIn.Fault("1008", "Unknown queue");
            if (empty(call.param("ticket_subject")) || empty(call.param("ticket_content"))) {
                throw new StandIn.Fault("10011", "Wrong parameter format: ticket_subject|ticket_content");
            }
            List<Map<String, Object>> tickets = tickets(call.session.customer);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            Map<String, Object> ticket = new LinkedHashMap<>();
            synchronized (tickets) {
                ticket.put("id", String.valueOf(100001 + tickets.size()));
                ticket.put("queue_id", queue[0]);
                ticket.put("queue", queue["1".equals(call.param("lang_id")) ? 1 : 2]);
                ticket.put("status_id", "1");
                ticket.put("status_message", "new");
                ticket.put("created", now);
                ticket.put("changed", now);
                ticket.put("subject", call.param("ticket_subject"));
                ticket.put("content", call.param("ticket_content"));
                tickets.add(ticket);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ticketnumber", ticket.get("id"));
            return answer;
        });
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> tickets(StandIn.Customer customer) {
        return (List<Map<String, Object>>) customer.data.computeIfAbsent("tickets", k -> new ArrayList<Map<String, Object>>());
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Adds a status message to a feed project (e.g. "2" = dedicated servers; /feed.php?project=0
     * serves all); its guid and link are made from the project and the message's number.
     */
    public static void addStatusMessage(StandIn server, String project, String title, String description, Date date) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Map<String, String>> items = server.feeds.computeIfAbsent(project, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        String id = project + "-" + (items.size() + 1);
        Map<String, String> item = new LinkedHashMap<>();
        item.put("title", title);
        item.put("link", "https://status.hosting.example/message.php?id=" + id);
        item.put("description", description);
        item.put("pubDate", rfc822.format(date));
        item.put("guid", id);
        items.add(0, item);
    }
}
