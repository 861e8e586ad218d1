/*
 * Checks QueryParams encoding: keys come out in put order, a nested list becomes key[index]
 * entries, and values are form-encoded, so a space turns into + and & turns into %26.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class QueryParamsTest {

    @Test
    public void encodesInPutOrderWithNestedBracketKeysAndIndexedLists() {
        QueryParams inner = new QueryParams(Arrays.asList("a b", "x&y"));
        QueryParams params = new QueryParams();
        params.put("z", "1");
        params.put("list", inner);
        params.put("a", 2);
        assertEquals("z=1&list[0]=a+b&list[1]=x%26y&a=2", params.toQueryString());
        assertEquals("", new QueryParams().toQueryString());
        // An empty nested QueryParams adds no pair and no stray &.
        params.put("empty", new QueryParams());
        params.put("b", 3);
        assertEquals("z=1&list[0]=a+b&list[1]=x%26y&a=2&b=3", params.toQueryString());
    }
}
