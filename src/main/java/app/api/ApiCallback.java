/*
 * Callback that receives an API call's result map, with any error stored under "error".
 */
package app.api;

import java.util.HashMap;

public interface ApiCallback {
    void onResult(HashMap<String, Object> result);
}
