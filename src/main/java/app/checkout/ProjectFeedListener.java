/*
 * A Volley string listener that hands each response body, as the key, to a PairCallback together
 * with the fixed value given at construction.
 */
package app.checkout;

import com.android.volley.Response;

/**
 * Class to provide callback for a given value
 */

public class ProjectFeedListener implements Response.Listener<String>
{
    private PairCallback callback;
    private String value;

    public ProjectFeedListener(PairCallback pairCallback, String value) {
        this.callback = pairCallback;
        this.value = value;
    }

    @Override
    public void onResponse(String key) {
        this.callback.onPair(key, this.value);
    }
}
