package app.checkout;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A group of radio buttons, one per option; each button's tag is the option key.
 */
public class FailoverRadioList extends RadioGroup {
    public FailoverRadioList(Context context) {
        super(context);
    }

    /**
     * The key of the checked button, or null when none is checked.
     */
    public String getCheckedTag() {
        View checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? null : String.valueOf(checked.getTag());
    }

    /**
     * Checks the button whose key is tag; an unknown tag changes nothing.
     */
    public void setCheckedTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton && String.valueOf(child.getTag()).equals(tag)) {
                check(child.getId());
            }
        }
    }

    /**
     * Enables or disables the buttons too, which RadioGroup alone does not.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
