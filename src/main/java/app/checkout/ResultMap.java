/*
 * Named map from keys to check results that keeps insertion order and wraps a text, source or
 * state in a CheckResult.
 */
package app.checkout;

import java.util.LinkedHashMap;

public class ResultMap extends LinkedHashMap<String, CheckResult> {
    private String name;

    public ResultMap(String name) {
        super();

        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * putText and putSource store a null state; only putState sets one, and it stores the error as
     * the text.
     */
    public CheckResult putText(String key, String value) {
        return super.put(key, new CheckResult(value, null));
    }

    public CheckResult putSource(String key, UrlHolder value) {
        return super.put(key, new CheckResult(value, null));
    }

    public CheckResult putState(String key, CheckResult.CheckState value, String error) {
        return super.put(key, new CheckResult(error, value));
    }
}
