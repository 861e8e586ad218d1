/*
 * Orders strings by length, ascending when built with exactly "ASC" and descending for any other
 * order value, including null. Equal lengths compare as 0, and a non-String argument throws
 * ClassCastException.
 */
package app.checkout;

import java.util.Comparator;

public class LengthComparator implements Comparator<Object> {

    private String order;

    public LengthComparator(String order) {
        this.order = order;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int len1 = ((String)o1).length();
        int len2 = ((String)o2).length();

        if (len1 == len2) {
            return 0;
        }

        if ("ASC".equals(this.order))
            return len1 > len2 ? 1 : -1;
        else
            return len1 > len2 ? -1 : 1;
    }

}
