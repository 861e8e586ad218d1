/*
 * The hash starts at 1, and each append multiplies by 31 and adds the value's hash. null and false
 * add 0 and true adds 1, so "a" (97) gives 31 + 97 = 128.
 */
package app.signin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashCodeBuilderTest {
    @Test
    public void multipliesBy31AndAddsEachHash() {
        assertEquals(128, new HashCodeBuilder().append("a").toHashCode());
        assertEquals(31 * 31, new HashCodeBuilder().append(null).appendBoolean(false).toHashCode());
        assertEquals(31 * 128 + 1, new HashCodeBuilder().append("a").appendBoolean(true).toHashCode());
    }
}
