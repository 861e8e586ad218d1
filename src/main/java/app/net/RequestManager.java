package app.net;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.api.ApiCallback;
import app.api.ApiFault;
import app.api.LoginRequest;
import app.checkout.AppState;
import app.checkout.ApiUser;
import app.checkout.Session;
import app.network.Volley;
import de.valmetix.domain.check.AppUtils;

/**
 * Sends the JSON requests and keeps them until they end. enqueue() lists the manager as a
 * listener of the request (ApiRequest tells it first), builds the URL with the session id (the
 * customer token the login check issued) and sends it as a GET with the API user's Basic
 * credentials; the Volley request's tag is the ApiRequest itself.
 */
public class RequestManager implements RequestListener {
    /**
     * A request that timed out or found no connection is sent this many more times.
     */
    private static final int MAX_RETRIES = 2;

    private static RequestManager instance = null;

    private final ApiRequestQueue queue = new ApiRequestQueue();

    /**
     * Requests whose listeners release() took away; they stay in the queue after they end, so
     * register() can hand their results on.
     */
    private final ApiRequestQueue released = new ApiRequestQueue();

    private Context context = null;

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void enqueue(ApiRequest request) {
        if (!request.isListening(this)) {
            request.addListener(this);
        }
        if (!contains(queue, request)) {
            queue.add(request);
        }
        request.finished = false;
        request.setStartMillis(System.currentTimeMillis());
        request.setLoading(true);
        send(request);
    }

    private void send(ApiRequest request) {
        Context ctx = context != null ? context : AppState.instance.getAppContext();
        AppState state = AppState.instance;
        if (state.getRequestQueue() == null) {
            state.setRequestQueue(Volley.newRequestQueue(ctx.getApplicationContext()));
        }
        ApiUser user = AppUtils.ServerConfig.getApiUser();
        String token = state.getCustomerData().getToken();
        BasicAuthRequest httpRequest = new BasicAuthRequest(Request.Method.GET,
                request.buildUrl(ctx, token == null ? "" : token), request, request,
                user == null ? null : user.getUser(), user == null ? null : user.getPassword());
        httpRequest.setShouldCache(false);
        httpRequest.setTag(request);
        state.getRequestQueue().add(httpRequest);
    }

    /**
     * Called through ApiRequest.cancel(): the Volley request is cancelled too.
     */
    @Override
    public void onRequestStart(final ApiRequest request) {
        RequestQueue volleyQueue = AppState.instance.getRequestQueue();
        if (volleyQueue != null) {
            volleyQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> httpRequest) {
                    return httpRequest.getTag() == request;
                }
            });
        }
        remove(queue, request);
        remove(released, request);
    }

    /**
     * Marks the request finished and drops it, unless its results are held for register(). Code
     * "10002" (an expired session, told to the manager alone) starts a new login check and sends
     * the request again.
     */
    @Override
    public void onRequestEnd(ApiRequest request) {
        request.finished = true;
        if ("10002".equals(request.getCode())) {
            renewSession(request);
            return;
        }
        if (!contains(released, request)) {
            remove(queue, request);
        }
    }

    private void renewSession(final ApiRequest request) {
        remove(queue, request);
        Session customer = AppState.instance.getCustomerData();
        if (request.getRetryCount() == 0 && customer.getUsername() != null && customer.getPassword() != null) {
            try {
                AppState.instance.getApiTaskManager().executeWithListener(
                        new LoginRequest(customer.getUsername(), customer.getPassword()), new ApiCallback() {
                            @Override
                            public void onResult(HashMap<String, Object> result) {
                                if (result.get("error") == null) {
                                    request.setRetryCount(1);
                                    enqueue(request);
                                } else {
                                    notifyListeners(request);
                                }
                            }
                        });
                return;
            } catch (ApiFault ignored) {
            }
        }
        notifyListeners(request);
    }

    private void notifyListeners(ApiRequest request) {
        for (RequestListener listener : new ArrayList<>(request.getListeners())) {
            if (listener != this) listener.onRequestEnd(request);
        }
    }

    /**
     * Sends a request that timed out or found no connection again, up to MAX_RETRIES times.
     *
     * @return true when the request was sent again
     */
    public boolean handleError(ApiRequest request, VolleyError error) {
        if ((error instanceof TimeoutError || error instanceof NoConnectionError)
                && request.getRetryCount() < MAX_RETRIES && contains(queue, request)) {
            request.setRetryCount(request.getRetryCount() + 1);
            send(request);
            return true;
        }
        return false;
    }

    public void cancel(Class<? extends ApiRequest> requestClass) {
        for (ApiRequest request : queue.getUnfinishedByClass(requestClass)) {
            request.cancel();
        }
    }

    public void cancelAll(Class<? extends ApiRequest> requestClass) {
        cancel(requestClass);
    }

    public void cancelAll() {
        for (ApiRequest request : queue.getUnfinished()) {
            request.cancel();
        }
    }

    /**
     * The requests leave the queue before they are cancelled, so a listener that cancels the same
     * class again from onRequestStart finds none.
     */
    public void cancelAndRemoveClass(Class<? extends ApiRequest> requestClass) {
        ApiRequestQueue requests = queue.getUnfinishedByClass(requestClass);
        queue.removeByClass(requestClass);
        for (ApiRequest request : requests) {
            request.cancel();
        }
    }

    public boolean containsClass(Class<? extends ApiRequest> requestClass) {
        return !queue.getUnfinishedByClass(requestClass).isEmpty();
    }

    public boolean containsTag(String tag) {
        return !queue.getUnfinishedByTag(tag).isEmpty();
    }

    public void cancelByTag(String tag) {
        ApiRequestQueue requests = queue.getUnfinishedByTag(tag);
        queue.removeByTag(tag);
        for (ApiRequest request : requests) {
            request.cancel();
        }
    }

    /**
     * At logout: cancels what is still running and forgets held results.
     */
    public void clearSession() {
        cancelAll();
        queue.clear();
        released.clear();
    }

    public ApiRequestQueue findByClass(Class<? extends ApiRequest> requestClass) {
        return queue.getUnfinishedByClass(requestClass);
    }

    /**
     * Gives the listener the running requests of the class back, and hands it the results that
     * ended while their listeners were released.
     */
    public void register(Class<? extends ApiRequest> requestClass, RequestListener listener) {
        for (ApiRequest request : queue.getUnfinishedByClass(requestClass)) {
            if (!request.isListening(listener)) request.addListener(listener);
            remove(released, request);
        }
        for (ApiRequest request : queue.getFinishedByClass(requestClass)) {
            remove(queue, request);
            remove(released, request);
            if (request.isCacheable() || request.isApiError()) listener.onRequestEnd(request);
        }
    }

    /**
     * Takes the listeners (all but the manager) away from the running requests of the class and
     * holds their results, or cancels them.
     */
    public void release(Class<? extends ApiRequest> requestClass, boolean detachListeners, boolean cancel) {
        for (ApiRequest request : queue.getUnfinishedByClass(requestClass)) {
            if (detachListeners) {
                request.clearListeners();
                request.addListener(this);
                if (!contains(released, request)) released.add(request);
            }
            if (cancel) request.cancel();
        }
    }

    /**
     * Requests are maps, so equals() compares parameters; these look for the same object.
     */
    private static boolean contains(List<ApiRequest> requests, ApiRequest request) {
        for (ApiRequest each : requests) {
            if (each == request) return true;
        }
        return false;
    }

    private static void remove(List<ApiRequest> requests, ApiRequest request) {
        for (Iterator<ApiRequest> iter = requests.iterator(); iter.hasNext(); ) {
            if (iter.next() == request) iter.remove();
        }
    }
}
