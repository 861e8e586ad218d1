/*
 * Builds a URL query string from an ordered parameter map. Values that are themselves QueryParams
 * are expanded with bracketed names.
 */
package app.net;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryParams extends LinkedHashMap<String, Object> {
    public QueryParams() {
    }
    public QueryParams(HashMap<String, Object> params)
    {
        for(Map.Entry<String, Object> entry : params.entrySet()) {
            this.put(entry.getKey(), params.get(entry.getKey()));
        }
    }
    public QueryParams(List<String> plist)
    {
        Iterator<String> iter = plist.iterator();
        int count = 0;

        while (iter.hasNext()) {
            String object = iter.next();
            // List items are keyed "0", "1", "2" in list order.
            this.put(String.valueOf(count), object);
            count++;
        }
    }
    /**
     * Appends each entry to currentQuery. A non-empty paramName wraps the key, so {"a":{"b":1}}
     * gives a[b]=1, and deeper levels give a[b][c]=….
     */
    private String encodeParams(String currentQuery, String paramName)
    {
        String query = currentQuery;

        if (isEmpty()) {
            return query;
        }

        for(Map.Entry<String, Object> entry : entrySet()) {
            String paramKey = entry.getKey();
            Object param = entry.getValue();

            // rewrite param name
            if (!"".equals(paramName)) {
                paramKey = paramName + "[" + paramKey + "]";
            }

            if (param instanceof QueryParams) {
                query = ((QueryParams) (param)).encodeParams(query, paramKey);
            } else {
                // Values are URL-encoded but keys are not. The order follows insertion order.
                query += ("".equals(query) ? "" : "&") + paramKey + "="
                        + URLEncoder.encode(param.toString());
            }
        }

        return query;
    }
    public String toQueryString()
    {
        return encodeParams("", "");
    }
}
