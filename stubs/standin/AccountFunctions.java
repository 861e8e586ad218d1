package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the provider's account functions: the API user the app creates at first start,
 * the customer's login check (XML-RPC, issues the customer token that is also the JSON session),
 * the JSON login and the customer's data. Known customer: TEST_EMAIL / TEST_PASSWORD.
 */
public class AccountFunctions {
    public static final String TEST_EMAIL = "kunde@example.org";
    public static final String TEST_PASSWORD = "geheim123";

    static void register(StandIn server) {
        server.customers.add(new StandIn.Customer("12345", TEST_EMAIL, TEST_PASSWORD, "Herr", "Max", "Mustermann", "de"));

        server.xmlRpc("app_domain_check.create_api_user", StandIn.OPEN, call -> {
            String login = "app" + (server.apiUsers.size() + 1);
            String password = UUID.randomUUID().toString().substring(0, 12);
            server.apiUsers.put(login, password);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("login", login);
            answer.put("password", password);
            return answer;
        });

        server.xmlRpc("app_domain_check.check_login_data", StandIn.API_USER, call -> {
            StandIn.Customer customer = checkLogin(server, call.param("customer_username"), call.param("customer_password"), "1002");
            String token = UUID.randomUUID().toString();
            server.sessions.put(token, new StandIn.Session(customer));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("customer_token", token);
            return answer;
        });

        server.json("login", StandIn.API_USER, call -> {
            checkLogin(server, call.param("email"), call.param("password"), "10006");
            return null;
        });

        server.json("get_customer_data", StandIn.CUSTOMER, call -> {
            StandIn.Customer customer = call.session.customer;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("c_id", customer.id);
            data.put("c_att", customer.attribute);
            data.put("c_fname", customer.firstName);
            data.put("c_lname", customer.lastName);
            data.put("c_email", customer.email);
            data.put("c_lang", customer.language);
            return data;
        });
    }

    /** The customer with this e-mail (or customer number) and password; else the fault code given. */
    private static StandIn.Customer checkLogin(StandIn server, String login, String password, String faultCode)
            throws StandIn.Fault {
        StandIn.Customer customer = login == null ? null : server.customerByEmail(login);
        if (customer == null || !customer.password.equals(password)) {
            throw new StandIn.Fault(faultCode, "Login data invalid");
        }
        return customer;
    }
}
