package app.net;

import java.util.HashMap;
import java.util.Map;

import app.checkout.Base64Encoder;

import t0.n_2;

/**
 * Sends Basic authentication when both username and password are set.
 */
public class BasicAuthRequest extends u0.h_2
{
    private String password;
    private String username;

    public BasicAuthRequest(int method, String url, n_2.b_2<String> responseListener, n_2.a_2 errorListener, String username, String password)
    {
        super(method, url, responseListener, errorListener);

        this.username = username;
        this.password = password;

        t0.e_2 retryPolicy = new t0.e_2(30000, 0, 0.0f);

        I(retryPolicy);
    }


    @Override
    public Map<String, String> n()
    {
        // If either credential is null, the superclass headers are used unchanged.
        if (this.username == null || this.password == null) {
            return super.n();
        }

        // The returned map holds only the Authorization header. The credentials are turned into
        // bytes with the platform default charset.
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", "Basic " + Base64Encoder.encode(String.format("%s:%s", new Object[]{this.username, this.password}).getBytes(), false));
        return map;
    }
}
