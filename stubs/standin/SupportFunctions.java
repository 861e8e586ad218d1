package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the provider's support functions (XML-RPC): the queues a customer can send a
 * ticket to, with captions in the language of lang_id (1 = German).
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
    }
}
