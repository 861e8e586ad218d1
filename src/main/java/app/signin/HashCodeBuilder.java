/*
 * Builds a hash code step by step: hash starts at 1, and each step computes hash*31 plus the
 * value's hash. Null counts as 0, and int overflow wraps.
 */
package app.signin;

public class HashCodeBuilder
{
    private static int PRIME = 31;
    private int hash;

    public HashCodeBuilder()
    {
        this.hash = 1;
    }

    public HashCodeBuilder append(Object obj)
    {
        int objHash = 0;
        if (obj != null) {
            objHash = obj.hashCode();
        }
        // Example: append("a") gives 1*31+97 = 128.
        this.hash = this.hash * PRIME + objHash;
        return this;
    }

    public int toHashCode()
    {
        return this.hash;
    }

    public final HashCodeBuilder appendBoolean(boolean value)
    {
        // true adds 1 and false adds 0. After the append("a") example, true gives 128*31+1 = 3969.
        this.hash = PRIME * this.hash + (value ? 1 : 0);
        return this;
    }
}
