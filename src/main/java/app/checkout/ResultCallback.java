package app.checkout;

import java.util.HashMap;

/**
 * An interface defining how to communicate results with a caller.
 */
public interface ResultCallback {

    /**
     * The method that provides the result to the caller.
     *
     * @param result A map containing all the result parameters.
     */
    void onLoginResult(HashMap<String, Object> result);

}
