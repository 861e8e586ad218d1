package tasks;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.zip.DataFormatException;

import app.api.ApiCallTask;
import app.api.ApiFault;
import app.api.LoginRequest;
import app.checkout.AppState;
import app.checkout.ApiUser;
import app.checkout.ResultCallback;
import app.checkout.Retryable;
import app.checkout.Session;
import de.valmetix.domain.check.AppUtils;
import rpc.ServerException;

/**
 * The XML-RPC half of a login: app.api.LoginRequest (app_domain_check.check_login_data) checks the
 * customer's e-mail and password. On success the session keeps the customer token and the
 * credentials (the re-login and the stored session use them). The listener's onLoginResult gets
 * the answer, or the failure under "888" (a DataFormatException when the server refused the login
 * data) with its message under "889".
 */
public class CheckTask extends AsyncTask<Void, Void, HashMap<String, Object>> implements Retryable {
    protected ResultCallback listener;
    protected String email;
    protected String password;

    public CheckTask(ResultCallback listener, String email, String password) {
        this.listener = listener;
        this.email = email;
        this.password = password;
    }

    /**
     * A task runs once, so a cancelled check is restarted as a new task for the given listener.
     */
    public CheckTask(ResultCallback listener, CheckTask cancelled) {
        this(listener, cancelled.email, cancelled.password);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean canRetry() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected HashMap<String, Object> doInBackground(Void... voids) {
        LoginRequest request = new LoginRequest(email, password);
        ApiUser user = AppUtils.ServerConfig.getApiUser();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> result = new HashMap<>();
        try {
            params.put("login", user.getUser());
            params.put("password", user.getPassword());
            params.putAll(request.getParams());
            HashMap<String, Object> response = (HashMap<String, Object>) AppState.instance.getClient().call(request.getName(), params);
            if (response.get("status") == null || !response.get("status").toString().equals("100")
                    || response.get("customer_token") == null) {
                throw new ApiFault(ApiCallTask.ERROR_INVALID_STATUS, "No customer token in the answer.");
            }
            return response;
        } catch (ServerException e) {
            // Faults 1000/10000 are about the session, any other fault refuses the login data.
            boolean refused = e.getCode() != 1000 && e.getCode() != 10000;
            result.put("888", refused ? new DataFormatException(e.getFaultString()) : e);
            result.put("889", e.getFaultString());
        } catch (Exception e) {
            result.put("888", e);
            result.put("889", String.valueOf(e.getMessage()));
        }
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        if (result.get("888") == null) {
            Session customer = AppState.instance.getCustomerData();
            customer.setUsername(email);
            customer.setPassword(password);
            customer.setToken(result.get("customer_token").toString());
        }
        if (listener != null) listener.onLoginResult(result);
    }
}
