package app.checkout;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A vertical list of check boxes, one per option; each box's tag is the option key.
 */
public class FailoverCheckList extends LinearLayout {
    public FailoverCheckList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * The keys of the checked boxes, in list order.
     */
    public ArrayList<String> getCheckedValues() {
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckBox && ((CheckBox) child).isChecked()) {
                values.add(String.valueOf(child.getTag()));
            }
        }
        return values;
    }

    /**
     * Checks exactly the boxes whose key is in values.
     */
    public void setCheckedValues(ArrayList<String> values) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckBox) {
                ((CheckBox) child).setChecked(values.contains(String.valueOf(child.getTag())));
            }
        }
    }
}
