/*
 * Callback that receives a result as a string-keyed map of objects.
 */
package app.checkout;

import java.util.HashMap;

public interface MapCallback {
    void onMap(HashMap<String, Object> map);
}
