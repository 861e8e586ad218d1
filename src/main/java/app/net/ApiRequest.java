/*
 * Holds the query parameters of one API call (as the map it extends), its listeners and its
 * outcome. buildUrl makes the request URL from those parameters. onResponse or onErrorResponse
 * then fills in code, message and a nested FormMap result, and calls finishListeners.
 * finishListeners always notifies RequestManager listeners first, and notifies the others only for
 * cacheable requests or API errors.
 */
package app.net;

import android.content.Context;
import android.provider.Settings;

import de.valmetix.domain.check.R;
import de.valmetix.domain.check.AppUtils.AppInfo;
import de.valmetix.domain.check.AppUtils.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.checkout.AppState;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ApiRequest extends QueryParams implements Response.Listener<String>, Response.ErrorListener
{
    /**
     * Returned live by getListeners. Duplicates are allowed, so a listener added twice is notified
     * twice.
     */
    protected ArrayList<RequestListener> listeners;
    protected HashMap<String, Object> params;
    protected String message;
    protected String code;
    /**
     * Parsed "result" of the response. JSON arrays become maps keyed "0", "1", and so on. It is
     * null after an error or a failed parse.
     */
    protected FormMap result;
    /**
     * Set only in finishListeners. It is true whenever code is not "100", and that includes a null
     * code.
     */
    protected boolean apiError;
    /**
     * Set by cancel and cleared by resetCounters. ApiRequestQueue filters requests on this flag.
     */
    protected boolean finished;
    protected boolean loading;
    protected String tag;
    protected int retryCount;
    protected Integer statusCode;
    protected long startMillis;
    protected long durationMillis;
    protected boolean cacheable;
    protected boolean useLocalCache;
    protected int cacheMode;
    /**
     * Each element is tried as an array, then as an object, then as its string form, and null is
     * stored if it cannot be read. Example: [[1],{"a":2},"x<br>y"] gives
     * {"0":{"0":"1"},"1":{"a":"2"},"2":"x\ny"}. Scalars at any depth end up as strings.
     */
    private FormMap arrayToMap(org.json.JSONArray array)
    {
        FormMap map;
        FormMap child;
        String text;
        map = new FormMap();
        for (int index = 0; index < array.length(); ++index) {

            try {
                child = arrayToMap(array.getJSONArray(index));
                map.put(String.valueOf(index), child);
            } catch (org.json.JSONException exception3) {

                try {
                    child = objectToMap(array.getJSONObject(index));
                    map.put(String.valueOf(index), child);
                } catch (org.json.JSONException exception2) {

                    try {
                        text = stripLineBreaks(array.get(index).toString());
                        map.put(String.valueOf(index), text);
                    } catch (org.json.JSONException exception1) {
                        map.put(String.valueOf(index), null);
                    }
                }
            }
        }
        return map;
    }
    /**
     * Uses the same three-step order as arrayToMap, keyed by the object's own keys. A JSON null
     * becomes the string "null" through its toString.
     */
    private FormMap objectToMap(org.json.JSONObject object)
    {
        FormMap map = new FormMap();

        // key will be got from JSON object
        Iterator<String> iter = object.keys();
        while (iter.hasNext())
        {
            String key = iter.next();

            String text;

            // use key to get value from JSON object
            try {
                Object obj;
                obj = arrayToMap(object.getJSONArray(key));
                map.put(key, obj);
            } catch (org.json.JSONException exception3) {

                try {
                    Object obj = objectToMap(object.getJSONObject(key));
                    map.put(key, obj);
                } catch (org.json.JSONException exception2) {
                    try {
                        text = stripLineBreaks(object.get(key).toString());
                        map.put(key, text);
                    } catch (org.json.JSONException exception) {
                        map.put(key, null);
                    }
                }
            }
        }

        return map;
    }
    /**
     * Replaces "<br>" and "<br/>" with a newline rather than removing them. "<br />" and
     * upper-case tags stay as they are, and null passes through.
     */
    private String stripLineBreaks(String string) {

        if (string == null)
            return null;

        // strip line breaks
        return string.replaceAll("<br/?>", "\n");
    }
    private void finishListeners()
    {
        RequestListener listener;

        // Loading ends before any callback runs, so listeners see isLoading() as false.
        setLoading(false);

        // Any code other than "100" counts as an API error, including null and the negative local
        // codes set below.
        apiError = !"100".equals(getCode());

        ArrayList<RequestListener> listeners;


        /**
         * copy listeners into new list
         */
        listeners = new ArrayList<RequestListener>();

        // Callbacks run over this copy, so a listener can add or remove listeners on this request
        // without a ConcurrentModificationException.
        Iterator<RequestListener> iter = this.listeners.iterator();
        while (iter.hasNext()) {
            listener = iter.next();
            listeners.add(listener);
        }


        /**
         * notify request manager
         */
        iter = listeners.iterator();
        // RequestManager listeners are notified first, whatever the code.
        while (iter.hasNext())
        {
            listener = iter.next();
            if (listener instanceof RequestManager) {
                listener.onRequestEnd(this);
            }
        }


        /**
         * notify remaining listeners
         */
        iter = listeners.iterator();

        // Other listeners are skipped on code "10002". Otherwise they are notified only if the
        // request is cacheable or an API error. Example: cacheable false with code "100" notifies
        // RequestManager only.
        while (iter.hasNext())
        {
            listener = iter.next();


            /**
             * already notified request manager
             */
            if (listener instanceof RequestManager)
            {
                continue;
            }


            /**
             * code 10002 notifies no further listeners
             */
            if ("10002".equals(this.code))
            {
                continue;
            }


            /**
             * only notify for cacheable requests or api errors
             */
            if (this.isCacheable() || this.isApiError()) {
                // notify according listener
                listener.onRequestEnd(this);
            }
        }
    }
    /**
     * Called by onResponse only when result was parsed, and before any listener runs.
     */
    protected void onParsed()
    {
    }
    /**
     * Replaces the list, so a list taken earlier from getListeners is no longer the one that gets
     * notified.
     */
    public void clearListeners()
    {
        this.listeners = new ArrayList<RequestListener>();
    }
    /**
     * Removes only the first equal entry. Null returns false.
     */
    public boolean removeListener(RequestListener requestListener)
    {
        if (requestListener == null) {
            return false;
        }

        return listeners.remove(requestListener);
    }
    /**
     * Leaves code, message and result from the last response untouched.
     */
    public void resetCounters()
    {
        this.durationMillis = 0;
        this.startMillis    = 0;

        this.retryCount     = 0;
        this.finished       = false;
        this.loading        = false;
    }
    public void setCacheMode(int cacheMode)
    {
        this.cacheMode = cacheMode;
    }
    public void disableMemoryCache()
    {
        // The request is itself the parameter map, so this pair shows up in toQueryString and
        // therefore in buildUrl.
        put("mcache_disable", "1");
    }
    public void setLoading(boolean pLoading)
    {
        this.loading = pLoading;
    }
    public void setCacheable(boolean cacheable)
    {
        this.cacheable = cacheable;
    }
    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }
    public void setStatusCode(Integer statusCode)
    {
        this.statusCode = statusCode;
    }
    public void setUseLocalCache(boolean pUseLocalCache)
    {
        this.useLocalCache = pUseLocalCache;
    }
    public void setStartMillis(long startMillis)
    {
        this.startMillis = startMillis;
    }
    public void setTag(String pTag)
    {
        this.tag = pTag;
    }
    public ApiRequest()
    {
        this.listeners  = new ArrayList<RequestListener>();
        this.params     = new HashMap<String, Object>();

        this.message    = null;
        this.code       = null;
        this.result     = null;
        this.apiError   = false;

        this.finished   = false;
        this.loading    = false;

        this.tag        = null;

        this.retryCount = 0;
        this.statusCode = null;

        this.startMillis    = 0;
        this.durationMillis = 0;

        // New requests start cacheable and using the local cache, with cacheMode 1.
        this.cacheable      = true;
        this.useLocalCache  = true;
        this.cacheMode      = 1;
    }
    public ApiRequest(RequestListener requestListener)
    {
        this();
        // A null listener is ignored by addListener.
        addListener(requestListener);
    }
    public boolean addListener(RequestListener paramRequestListener)
    {
        if (paramRequestListener == null) {
            return false;
        }

        return listeners.add(paramRequestListener);
    }
    public void addListeners(ArrayList<RequestListener> paramArrayList)
    {
        for (RequestListener listener : paramArrayList) {
            addListener(listener);
        }
    }
    public synchronized void cancel() {
        // reset object
        resetCounters();
        // After resetCounters, loading is false and finished is true. ApiRequestQueue's
        // getUnfinished and getLoading filters therefore drop this request.
        finished = true;

        for (RequestListener requestListener : getListeners()) {
            requestListener.onRequestStart(this);
        }
    }
    public int getCacheMode() {
        return this.cacheMode;
    }
    public String getCode() {
        return this.code;
    }
    public ArrayList<RequestListener> getListeners() {
        return this.listeners;
    }
    public String getMessage() {
        return this.message;
    }
    /**
     * Example: with base B, session S, parameters a=1 and locale index 2, the result is
     * B?method=json&sess_id=S&a=1&lang_id=2&referrer=…&ident=<device ANDROID_ID>. With no
     * parameters, the "&" before them is left out.
     */
    public String buildUrl(Context context, String sessionId)
    {
        String urlString = "";

        urlString = AppInfo.getKcUrl(context) + "?method=json";

        urlString += "&sess_id=" + sessionId;

        String queryString = toQueryString();

        if (!"".equals(queryString)) {
            urlString += "&" + queryString;
        }

        urlString += "&lang_id=" + ServerConfig.getLocaleIndex();

        // application name
        String app_name = "com.example.app";
        urlString += "&referrer=" + app_name;

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        urlString += "&ident=" + android_id;

        return urlString;
    }
    public FormMap getResult() {
        return this.result;
    }
    public int getRetryCount() {
        return this.retryCount;
    }
    public Integer getStatusCode() {
        return this.statusCode;
    }
    public String getTag() {
        return this.tag;
    }
    public boolean isFinished() {
        return this.finished;
    }
    public boolean isApiError() {
        return this.apiError;
    }
    /**
     * Returns true only when result holds "errors" and that holds "params". A missing result or
     * either missing level returns false.
     */
    public boolean hasErrorParams() {
        if (getResult() == null) {
            return false;
        } else if (getResult().getObject("errors") == null) {
            return false;
        } else if (getResult().getObject("errors").getObject("params") == null) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public String toString()
    {
        String string = "";

        if (getTag() != null) {
            string = "[tag=" + getTag() + "]";
        }

        if (durationMillis != 0)
            string = string + "[requestMillis=" + durationMillis + "]";


        // Example: tag t and 120 ms give ClassName[tag=t][requestMillis=120](a=1). Each bracket
        // part is left out when its value is null or 0.
        return getClass().getSimpleName() + string + "(" + toQueryString() + ")";
    }
    public boolean isLoading() {
        return this.loading;
    }
    public boolean isCacheable() {
        return cacheable;
    }

    // request callback methods
    @Override
    public void onErrorResponse(VolleyError exception)
    {
        // Elapsed time since the value given to setStartMillis.
        this.durationMillis = System.currentTimeMillis() - this.startMillis;

        this.message    = null;
        this.code       = null;
        this.result     = null;

        this.message = exception.getMessage();
        // This is the default for any Volley error. The checks below overwrite it, and ServerError
        // keeps the exception's own message.
        this.code    = "-20000";

        // react on timeouts
        if (exception instanceof TimeoutError)
        {
            this.code    = "-20001";

            this.message = AppState.instance.getAppContext().getString(R.string.error_rest_timeout);
        }

        // react on network errors
        if (exception instanceof com.android.volley.NetworkError ||
                exception instanceof NoConnectionError) {
            this.code = "-20002";
            this.message = AppState.instance.getAppContext().getString(R.string.error_rest_no_internet_connection);
        }

        if (exception instanceof com.android.volley.AuthFailureError) {
        }

        if (exception instanceof ServerError) {
            this.code = "-20003";
        }

        if (exception instanceof com.android.volley.ClientError) {
        }

        // check if request got re-enqueued
        if (RequestManager.getInstance().handleError(this, exception)) {
            return;
        }

        // notify listeners
        finishListeners();
    }
    public boolean isUseLocalCache() {
        return this.useLocalCache;
    }
    public boolean isListening(RequestListener requestListener) {
        return getListeners().contains(requestListener);
    }

    @Override
    public void onResponse(String response) {

        org.json.JSONObject json = null;

        this.durationMillis = System.currentTimeMillis() - this.startMillis;

        // Only result is cleared here. A response without "code" keeps the earlier code, which is
        // null on a fresh request and so counts as an API error.
        this.result = null;
        try {
            json = new org.json.JSONObject(response);
        }
        catch (org.json.JSONException exception)
        {
            this.message = exception.getMessage();
            // For an unparsable body, result stays null, onParsed is skipped and listeners are
            // still notified.
            this.code    = "-30001";
        }

        if (json != null) {

            try {
                this.message = json.getString("message");
                this.message = stripLineBreaks(this.message);
            }
            catch (org.json.JSONException exception) {}

            try {
                this.code = json.getString("code");
            }
            catch (org.json.JSONException exception) {}

            // result may be an array
            try {
                // "result" is tried as an array first, then as an object. If it is neither
                // (missing or a scalar), code becomes -30002 even when the server sent "100".
                this.result = arrayToMap(json.getJSONArray("result"));
            } catch (org.json.JSONException arrayexception)
            {
                // so maybe it is a json object
                try {
                    this.result = objectToMap(json.getJSONObject("result"));
                }
                catch (org.json.JSONException exception) {
                    // parser error, set default values
                    this.code = "-30002";
                    this.message = exception.getMessage();
                }

            }
        }

        if (this.result != null) {
            onParsed();
        }

        finishListeners();
    }
}
