/*
 * Holds a string resource id plus format arguments and turns them into text only when format is
 * given a Context.
 */
package app.checkout;

import android.content.Context;

public class FormattedString {

    protected int resourceId;

    protected Object[] formatArgs;

    public String format(Context context) {
        return context.getString(
                this.resourceId,
                this.formatArgs);
    }

    public void setFormatArgs(Object[] args) {
        this.formatArgs = args;
    }

    public void setResourceId(int resId) {
        this.resourceId = resId;
    }

}
