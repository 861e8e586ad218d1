/*
 * Callback that receives a single key and value pair of strings.
 */
package app.checkout;

public interface PairCallback {
    void onPair(String key, String value);
}
