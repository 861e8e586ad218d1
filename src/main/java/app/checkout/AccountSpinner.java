/*
 * A Spinner that accepts only MapAdapter adapters, so the selection can be read and set by a
 * string key rather than a position. The adapter's keyAt and getPosition map between keys and
 * positions.
 */
package app.checkout;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class AccountSpinner extends Spinner {
    public AccountSpinner(Context context, int mode) {
        super(context, mode);
    }

    public String getSelectedItemValue() {
        if (
            this.getAdapter() == null ||
            this.getSelectedItemPosition() == -1
        ) {
            return null;
        }

        MapAdapter map = (MapAdapter) this.getAdapter();

        return map.keyAt(this.getSelectedItemPosition());
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // Other adapter types are dropped without an error. This keeps getAdapter either null or a
        // MapAdapter, so the casts in the getters hold.
        if (!(adapter instanceof MapAdapter)) {
            return;
        }

        super.setAdapter(adapter);
    }

    public void setSelection(String selection) {
        if (selection == null) {
            return;
        }

        MapAdapter adapter = (MapAdapter) this.getAdapter();
        int selected = adapter.getPosition(selection);

        if (selected != -1) {
            super.setSelection(selected);
        }
    }
}
