package app.network;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {

    /**
     * Receives the decoded body. Errors go to the error listener passed to the base class.
     */
    private final Response.Listener<String> listener;

    /**
     * Creates a new request with the given method.
     *
     * @param method      the request method to use
     * @param url         URL to fetch the string at
     * @param listener    Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Creates a new request with the default method GET.
     *
     * @param url         URL to fetch the string at
     * @param listener    Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers. If that name is unsupported,
            // it falls back to the platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache metadata comes from the same response headers as the decoded body.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Hands the decoded body to the listener passed at construction.
        listener.onResponse(response);
    }
}
