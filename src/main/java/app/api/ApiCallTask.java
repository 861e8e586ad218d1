/*
 * Runs one API request as an Android AsyncTask: doInBackground adds the customer token and the API
 * user credentials to the request's parameters, calls the shared client by the request name, and
 * turns each failure into a map that holds an ApiError under "error". onPostExecute then tags the
 * result with the request, lets the request parse it and passes it to every listener. When the
 * server reports an authentication fault, the task instead starts a login request with itself as
 * listener and marks itself for resume. onResult then asks the task manager to run the request
 * again once the login has succeeded.
 */
package app.api;

import android.os.AsyncTask;

import app.checkout.AppState;
import rpc.XmlRpcException;
import rpc.ServerException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ApiCallTask extends AsyncTask<Void, Void, HashMap<String, Object>> implements ApiCallback {
    /**
     * The request whose name, parameters and parsing drive this task.
     */
    protected ApiRequest function;
    /**
     * Set while the task waits to be rerun after a re-login or a cancellation; ApiTaskManager
     * reads it to decide which finished tasks it keeps and resumes.
     */
    protected boolean resume;
    /**
     * Callbacks told of the final result; after the public constructor this is never null.
     */
    protected LinkedList<ApiCallback> listeners;

    /**
     * Codes stored in ApiError; buildError maps each one to a reason text, and any other value
     * gets the unknown-error text.
     */
    public static final int ERROR_CODE_NOT_LOGGED_IN = 3000;
    public static final int ERROR_CODE_NETWORK = 3001;
    public static final int ERROR_CODE_SOCKET_TIMEOUT = 3002;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = 3003;
    public static final int ERROR_CODE_CONNECTION_FAILED = 3004;
    public static final int ERROR_CODE_SESSION = 3005;
    public static final int ERROR_CODE_IO = 3006;
    public static final int ERROR_CODE_PROTOCOL = 3007;
    public static final int ERROR_CODE_API = 3008;
    public static final int ERROR_CODE_AUTH = 3009;
    public static final int ERROR_CODE_UNKNOWN = 3010;
    public static final int ERROR_INVALID_STATUS = 3011;

    private ApiCallTask()
    {

    }

    public ApiCallTask(ApiRequest function, LinkedList<ApiCallback> listeners)
    {
        super();
        this.function  = function;
        this.resume    = false;
        // A null list becomes an empty one, so notifyListeners can iterate without a check.
        if (listeners == null) listeners = new LinkedList<ApiCallback>();
        this.listeners = listeners;

    }

    /**
     * A fault code of -1 tells buildError to add no fault fields.
     */
    private HashMap<String, Object> errorResult(int code) {
        return buildError(code, -1, null);
    }

    /**
     * The message names the request, the reason and the code, plus the fault fields when faultCode
     * is not -1. For example, code 3008 with fault 42 and text "x" gives "... Reason: API error.
     * (Code: 3008) faultCode: 42 faultString: x", with faultCode and faultString also stored as
     * keys.
     */
    private HashMap<String, Object> buildError(int code, int faultCode, String faultString) {
        HashMap<String, Object> hmrval = new HashMap<String, Object>();
        String errmsg = "Error: Could not process api function '" + this.getFunction() + "'. Reason: ";
        switch (code) {
            case ERROR_CODE_NOT_LOGGED_IN :
                errmsg += "Not logged in.";
                break;
            case ERROR_CODE_NETWORK :
                errmsg += "Could not establish a network connection.";
                break;
            case ERROR_CODE_SOCKET_TIMEOUT :
                errmsg += "Socket timeout.";
                break;
            case ERROR_CODE_CONNECTION_TIMEOUT :
                errmsg += "Connection timeout.";
                break;
            case ERROR_CODE_CONNECTION_FAILED :
                errmsg += "Could not establish a network connection.";
                break;
            case ERROR_CODE_SESSION :
                errmsg += "Could not start session.";
                break;
            case ERROR_CODE_IO :
                errmsg += "IO error.";
                break;
            case ERROR_CODE_PROTOCOL :
                errmsg += "Client protocol error.";
                break;
            case ERROR_CODE_API :
                errmsg += "API error.";
                break;
            case ERROR_CODE_AUTH :
                errmsg += "Login invalid. Customer token expired most likely. Try to login again.";
                break;
            case ERROR_INVALID_STATUS :
                errmsg += "Status from api is invalid.";
                break;
            default :
                errmsg += "Unkown error.";
        }
        errmsg += " (Code: " + code + ")";

        if (faultCode != -1) {
            hmrval.put("faultCode", faultCode);
            hmrval.put("faultString", faultString);
            errmsg += " faultCode: " + faultCode + " faultString: " + faultString;
        }

        hmrval.put("error", new ApiError(code, errmsg));

        return hmrval;
    }

    /**
     * Calls the listeners in list order, each with the same map.
     */
    private void notifyListeners(HashMap<String, Object> result) {
        Iterator<ApiCallback> ite = this.listeners.iterator();
        while (ite.hasNext()) {
            ite.next().onResult(result);
        }
    }

    /**
     * Marks the stored token invalid, then starts a LoginRequest with the stored username and
     * password and this task as its only listener, so onResult runs when the login ends. Throws
     * ApiFault when the username, password or token is null or empty, or when the manager refuses
     * the login request; onPostExecute then delivers the auth error as usual.
     */
    private void reLogin() throws ApiFault {
        AppState appState = AppState.instance;

        appState.getCustomerData().setTokenValid(false);
        if (appState.getCustomerData() == null || appState.getCustomerData().getPassword() == null || appState.getCustomerData().getUsername() == null
                || appState.getCustomerData().getPassword().equals("") || appState.getCustomerData().getUsername().equals("")
                || appState.getCustomerData().getToken() == null || appState.getCustomerData().getToken().equals("")) {
            throw new ApiFault(0, "");
        }
        appState.getApiTaskManager().executeWithListener(new LoginRequest(appState.getCustomerData().getUsername(), appState.getCustomerData().getPassword()), this);
    }

    @Override
    protected HashMap<String, Object> doInBackground(Void... params) {
        HashMap<String, Object> hmResult     = new HashMap<String, Object>();
        HashMap<String, Object> hmParams     = new HashMap<String, Object>();

        // Add customer token, fail if not logged in
        if (!this.getFunction().worksWithoutLogin()) {
            if (!AppState.instance.getCustomerData().isLoggedIn()) {
                return errorResult(ERROR_CODE_NOT_LOGGED_IN);
            }
            hmParams.put("customer_token", AppState.instance.getCustomerData().getToken());
        }

        // The API user credentials go with every call, whether or not it needs a customer login.
        hmParams.put("login",    de.valmetix.domain.check.AppUtils.ServerConfig.getApiUser().getUser());
        hmParams.put("password", de.valmetix.domain.check.AppUtils.ServerConfig.getApiUser().getPassword());

        // Add all other params
        for (Map.Entry<String, Object> entry : this.getFunction().getParams().entrySet()) {
            // Request parameters are put last, so a request parameter with the same key replaces
            // customer_token, login or password.
            hmParams.put(entry.getKey(), entry.getValue());
        }

        // Execute function
        try {
            // The reply is cast straight to a map; a reply of another type raises
            // ClassCastException, which the generic catch below reports as an unknown error.
            hmResult = (HashMap<String, Object>) AppState.instance.getClient().call(this.getFunction().getName(), hmParams);
        } catch (XmlRpcException xe1) {
            // Transport errors arrive wrapped, so the cause is classified; when there is no cause,
            // the exception itself is used.
            Throwable cause = xe1;
            if (xe1.getCause() != null) {
                cause = xe1.getCause();
            }
            // UnknownHostException, SocketTimeoutException, ConnectException and
            // ClientProtocolException are IOException subclasses, so they must be tested before
            // the generic IOException branch.
            if (cause instanceof UnknownHostException) {
                return errorResult(ERROR_CODE_NETWORK);
            } else if (cause instanceof SocketTimeoutException) {
                return errorResult(ERROR_CODE_SOCKET_TIMEOUT);
            } else if (cause instanceof ConnectTimeoutException) {
                return errorResult(ERROR_CODE_CONNECTION_TIMEOUT);
            } else if (cause instanceof ConnectException) {
                return errorResult(ERROR_CODE_CONNECTION_FAILED);
            } else if (cause instanceof ClientProtocolException) {
                return errorResult(ERROR_CODE_PROTOCOL);
            } else if (cause instanceof IOException) {
                return errorResult(ERROR_CODE_IO);
            } else if (cause instanceof ServerException) {
                ServerException fault = (ServerException) cause;
                // Fault codes 1000 and 10000 become ERROR_CODE_AUTH, which onPostExecute answers
                // with a re-login; other server faults become ERROR_CODE_API. Both keep the fault
                // code and fault string.
                if (fault.getCode() == 1000 || fault.getCode() == 10000) {
                    return buildError(ERROR_CODE_AUTH, fault.getCode(), fault.getFaultString());
                }
                return buildError(ERROR_CODE_API, fault.getCode(), fault.getFaultString());
            } else {
                cause.printStackTrace();
            }
            return errorResult(ERROR_CODE_UNKNOWN);
        } catch (Exception xe2) {
            xe2.printStackTrace();
            return errorResult(ERROR_CODE_UNKNOWN);
        }

        // A call that succeeded still counts as failed unless the reply has a "status" whose text
        // is "100"; an Integer 100 passes, because its toString gives "100".
        if (null == hmResult.get("status") || !hmResult.get("status").toString().equals("100")) {
            return errorResult(ERROR_INVALID_STATUS);
        }

        // A task cancelled during the call returns null; AsyncTask then calls onCancelled instead
        // of onPostExecute.
        if (this.isCancelled()) return null;

        return hmResult;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);

        // The "function" key lets listeners see which request produced the result, error maps
        // included.
        result.put("function", getFunction());

        // On an auth error, parsing and listener calls are held back until the re-login result
        // reaches onResult. If reLogin throws, the error result is delivered normally below.
        if (result.get("error") != null && ((ApiError) result.get("error")).getCode() == ERROR_CODE_AUTH) {
            try {
                reLogin();
                this.setResume(true);
                return;
            } catch (ApiFault ex) {

            }
        }

        this.getFunction().parseResponse(result);
        notifyListeners(result);
    }

    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public ApiRequest getFunction() {
        return this.function;
    }

    /**
     * Receives the LoginRequest result. On success, asks the manager to resume this task with the
     * same listeners, which starts a new task for the same request. If that throws ApiFault, or if
     * the login failed, the listeners get the login result map instead.
     */
    @Override
    public void onResult(HashMap<String, Object> result) {
        if (result.get("error") == null) {
            try {
                AppState.instance.getApiTaskManager().resume(this, this.listeners);
            } catch (ApiFault ex) {
                notifyListeners(result);
            }
        } else {
            notifyListeners(result);
        }
    }
}
