/*
 * Runs the app's two API clients against a local StandIn server that is started fresh before each
 * test. JSON requests (app.net.ApiRequest) are queued through RequestManager, while the app.api
 * XML-RPC requests run through AppState's ApiTaskManager; TaskManager's lookup and login-check
 * tasks are run too. Each helper starts work whose result is delivered on the main looper, and
 * idles that looper through idleUntil until a result or end callback arrives. The test class is
 * itself the RequestListener, and onRequestEnd fills the list that send polls. All tests share
 * AppState.instance, so StandInSupport.start clears the API user and the customer session first.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.AccountFunctions.TEST_EMAIL;
import static standin.AccountFunctions.TEST_PASSWORD;

import com.android.volley.TimeoutError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiError;
import app.api.GetQueuesRequest;
import app.checkout.AppState;
import app.checkout.LocalStore;
import app.checkout.Session;
import app.net.ApiRequest;
import app.net.RequestListener;
import app.net.RequestManager;
import app.network.StringRequest;
import app.network.Volley;
import requests.CustomerDataRequest;
import requests.LoginRequest;
import standin.StandIn;
import tasks.LookupTask;

/**
 * The two API clients, the app's state and the tasks against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest implements RequestListener {
    /**
     * Replaced before each test and stopped after it; tests read its sessions and feeds, change an
     * XML-RPC handler, or stop it early so that calls fail.
     */
    private StandIn server;
    /**
     * Synchronized because onRequestEnd adds to it while send's poll streams over it. Nothing is
     * removed during a test, so send finds its own request by identity rather than by count.
     */
    private final List<ApiRequest> ended = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        // Also resets ServerConfig's API user and the customer session, so the lookup in each test
        // starts without a user.
        server = StandInSupport.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Override
    public void onRequestStart(ApiRequest request) {
    }

    /**
     * Records every ended request, successful or failed (the stopped-server case still ends), so
     * that send can stop waiting.
     */
    @Override
    public void onRequestEnd(ApiRequest request) {
        ended.add(request);
    }

    /**
     * Enqueues the JSON request and idles until this exact object has ended, then returns it so
     * its result, code or message can be read. The check uses == because one test can end several
     * requests of the same class. If the request has not ended after idleUntil's 60 seconds, the
     * unfinished request is returned as it is.
     */
    private <R extends ApiRequest> R send(R request) throws InterruptedException {
        RequestManager.getInstance().enqueue(request);
        idleUntil(() -> ended.stream().anyMatch(r -> r == request));
        return request;
    }

    /**
     * Returns only the first map the listener gets; later deliveries are ignored, as in the
     * expired-token case. The map holds either the answer or keys such as error, faultCode and
     * faultString.
     */
    private HashMap<String, Object> call(app.api.ApiRequest request) throws Exception {
        List<HashMap<String, Object>> results = new ArrayList<>();
        AppState.instance.getApiTaskManager().executeWithListener(request, results::add);
        idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * The first test shows that this task also creates the API user, stores it and sets it for
     * later calls; most tests therefore run it first.
     */
    private HashMap<String, Object> lookup() throws InterruptedException {
        List<HashMap<String, Object>> results = new ArrayList<>();
        AppState.instance.getTaskManager().startLookup(results::add).execute();
        idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * On success the task leaves the token and username on AppState's customer session. On a
     * refusal the map carries an exception under "888" and the server's message under "889".
     */
    private HashMap<String, Object> check(String email, String password) throws InterruptedException {
        List<HashMap<String, Object>> results = new ArrayList<>();
        AppState.instance.getTaskManager().startCheck(results::add, email, password).execute();
        idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * No user is stored at first; the lookup stores one equal to ServerConfig's API user, and both
     * clients then log in with it. Setting an API user with a wrong password makes the XML-RPC
     * login fail with faultCode 1001 and the JSON login with code 10001, so each later call sends
     * the user again.
     */
    @Test
    public void apiUserIsCreatedStoredAndSentWithEveryCall() throws Exception {
        LocalStore store = AppState.instance.getStore();
        assertNull(store.findUser());
        assertNull(lookup().get("888"));
        assertEquals(store.findUser().getUser(), AppUtils.ServerConfig.getApiUser().getUser());
        assertNull(call(new app.api.LoginRequest(TEST_EMAIL, TEST_PASSWORD)).get("error"));
        assertFalse(send(new LoginRequest(this, TEST_EMAIL, TEST_PASSWORD)).isApiError());

        AppUtils.ServerConfig.setApiUser(new app.checkout.ApiUser("app1", "not-the-password"));
        assertEquals(1001, call(new app.api.LoginRequest(TEST_EMAIL, TEST_PASSWORD)).get("faultCode"));
        assertEquals("10001", send(new LoginRequest(this, TEST_EMAIL, TEST_PASSWORD)).getCode());
    }

    /**
     * A good check stores a token that the server's sessions map knows. A wrong password yields a
     * DataFormatException and the text "Login data invalid".
     */
    @Test
    public void loginCheckSetsTheTokenAndRefusesAWrongPassword() throws Exception {
        lookup();
        assertNull(check(TEST_EMAIL, TEST_PASSWORD).get("888"));
        Session customer = AppState.instance.getCustomerData();
        assertTrue(server.sessions.containsKey(customer.getToken()));
        assertEquals(TEST_EMAIL, customer.getUsername());

        HashMap<String, Object> refused = check(TEST_EMAIL, "wrong");
        assertTrue(refused.get("888") instanceof DataFormatException);
        assertEquals("Login data invalid", refused.get("889"));
    }

    /**
     * A JSON login by method name, followed by get_customer_data, fills the session's names.
     * saveSession then keeps username, password and token together until clearSessions makes
     * getSession return null.
     */
    @Test
    public void jsonLoginLoadsTheCustomerAndTheSessionIsStoredUntilLogout() throws Exception {
        lookup();
        check(TEST_EMAIL, TEST_PASSWORD);
        assertFalse(send(new LoginRequest("login", this, TEST_EMAIL, TEST_PASSWORD)).isApiError());
        Session customer = AppState.instance.getCustomerData();
        customer.loadFrom(send(new CustomerDataRequest("get_customer_data", this)).getResult());
        assertEquals("Max Mustermann", customer.getFirstName() + " " + customer.getLastName());

        LocalStore store = AppState.instance.getStore();
        store.saveSession(customer);
        Session stored = store.getSession();
        assertEquals(TEST_EMAIL + " " + TEST_PASSWORD + " " + customer.getToken(),
                stored.getUsername() + " " + stored.getPassword() + " " + stored.getToken());
        store.clearSessions();
        assertNull(store.getSession());
    }

    /**
     * The token kill_session, with the session still marked valid, makes the first run of
     * GetQueuesRequest fail at the server. The task manager logs in again and repeats the call
     * once. The listener's first result is therefore already the good answer, and the session ends
     * with a token the server knows.
     */
    @Test
    public void expiredTokenLogsInAgainAndRunsTheCallOnce() throws Exception {
        lookup();
        check(TEST_EMAIL, TEST_PASSWORD);
        Session customer = AppState.instance.getCustomerData();
        customer.setTokenValid(true);
        customer.setToken("kill_session");

        GetQueuesRequest queues = new GetQueuesRequest();
        List<HashMap<String, Object>> results = new ArrayList<>();
        AppState.instance.getApiTaskManager().executeWithListener(queues, results::add);
        idleUntil(() -> !results.isEmpty());

        // the first result the listener gets is the answer of the second run, not the fault
        assertNull(results.get(0).get("error"));
        // The request object keeps the parsed queues itself; index 1 is the second queue in the
        // server's answer.
        assertEquals("Accounting", queues.queues.get(1).caption);
        assertTrue(customer.isLoggedIn() && server.sessions.containsKey(customer.getToken()));
    }

    /**
     * This is the JSON counterpart: CustomerDataRequest must renew the session and resend, ending
     * without an error and with "Max" in c_fname.
     */
    @Test
    public void expiredJsonSessionIsRenewedAndTheRequestSentAgain() throws Exception {
        lookup();
        check(TEST_EMAIL, TEST_PASSWORD);
        AppState.instance.getCustomerData().setToken("kill_session");

        CustomerDataRequest data = send(new CustomerDataRequest(this));
        assertFalse(data.isApiError());
        assertEquals("Max", data.getResult().getStringValue("c_fname"));
    }

    /**
     * Covers each error path of a JSON request. A server refusal carries the server's code and
     * message, a non-JSON body sets -30001, a Volley TimeoutError sets -20001 with the app's
     * timeout text, and an unreachable server gives -20002.
     */
    @Test
    public void jsonErrorsReachTheListenersWithCodeAndMessage() throws Exception {
        lookup();
        LoginRequest refused = send(new LoginRequest(this, TEST_EMAIL, "wrong"));
        assertTrue(refused.isApiError());
        assertEquals("10006 Login data invalid", refused.getCode() + " " + refused.getMessage());

        LoginRequest garbled = new LoginRequest(this, TEST_EMAIL, TEST_PASSWORD);
        // The body goes straight to onResponse, so no network is used and the request never passes
        // through the queue or the listener.
        garbled.onResponse("<html>");
        assertTrue(garbled.isApiError());
        assertEquals("-30001", garbled.getCode());

        LoginRequest late = new LoginRequest(this, TEST_EMAIL, TEST_PASSWORD);
        late.onErrorResponse(new TimeoutError());
        assertEquals("-20001", late.getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_rest_timeout), late.getMessage());

        // With nothing listening on the port the request still ends, so send returns and its code
        // can be read.
        server.stop();
        assertEquals("-20002", send(new LoginRequest(this, TEST_EMAIL, TEST_PASSWORD)).getCode());
    }

    /**
     * XML-RPC faults come back as ApiError codes. A refusal gives 3008 along with the server's
     * faultCode and faultString, a status other than 100 gives 3011, and an unreachable server
     * gives 3004.
     */
    @Test
    public void xmlRpcErrorsComeBackAsApiErrors() throws Exception {
        lookup();
        app.api.LoginRequest refused = new app.api.LoginRequest(TEST_EMAIL, "wrong");
        HashMap<String, Object> fault = call(refused);
        assertEquals(3008, ((ApiError) fault.get("error")).getCode());
        assertEquals("1002 Login data invalid", fault.get("faultCode") + " " + fault.get("faultString"));
        assertEquals("1002", refused.getFaultCode());

        // an answer whose status is not "100"
        server.xmlRpc("app_domain_check.check_login_data", StandIn.OPEN, call -> Map.of("status", "200"));
        // A new request object is used, and the replaced handler for check_login_data now answers
        // with status 200.
        assertEquals(3011, ((ApiError) call(new app.api.LoginRequest(TEST_EMAIL, TEST_PASSWORD)).get("error")).getCode());

        server.stop();
        assertEquals(3004, ((ApiError) call(new app.api.LoginRequest(TEST_EMAIL, TEST_PASSWORD)).get("error")).getCode());
    }

    /**
     * A fresh Volley queue sends the app's StringRequest to the status feed host. The answer must
     * contain the item put into feeds under project 2, so requests to that host end at the server
     * that ServerConfig names.
     */
    @Test
    public void statusFeedHostsReachTheServerTheSettingNames() throws Exception {
        server.feeds.put("2", List.of(Map.of("title", "Maintenance")));
        List<String> answers = new ArrayList<>();
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new StringRequest(
                "https://status.provider.example/feed.php?project=2", answers::add, error -> answers.add("error")));
        // Both the success and the error callbacks add to answers, so the wait ends either way;
        // after an error the contains check fails.
        idleUntil(() -> !answers.isEmpty());
        assertTrue(answers.get(0).contains("<item><title>Maintenance</title></item>"));
    }
}
