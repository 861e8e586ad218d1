/*
 * A Volley string request with a 30-second timeout and no retries. It sends an HTTP Basic
 * Authorization header only when both username and password are set.
 */
package app.net;

import java.util.HashMap;
import java.util.Map;

import app.checkout.Base64Codec;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class BasicAuthRequest extends StringRequest
{
    private String password;
    private String username;

    public BasicAuthRequest(int method, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener, String username, String password)
    {
        super(method, url, responseListener, errorListener);

        this.username = username;
        this.password = password;

        // Arguments: 30000 ms timeout, 0 retries, 0.0 backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        if (this.username == null || this.password == null) {
            return super.getHeaders();
        }

        // The returned map replaces the parent's headers, so only Authorization is sent. The text
        // "user:pass" is turned into bytes with the platform default charset.
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", "Basic " + Base64Codec.encodeToString(String.format("%s:%s", this.username, this.password).getBytes(), false));
        return map;
    }
}
