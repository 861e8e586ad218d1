package de.valmetix.domain.check.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference that lets several entries be chosen. The chosen entry values are stored as one
 * String, joined by SEPARATOR (StatusMessageWorker reads it with getString and contains). While
 * nothing is stored, every entry counts as chosen.
 */
public class ListPreferenceMultiSelect extends ListPreference {
    public static final String SEPARATOR = ",";

    private boolean[] checked = new boolean[0];

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceMultiSelect(Context context) {
        this(context, null);
    }

    /**
     * True when value is one of the values in joined.
     */
    public static boolean contains(String value, String joined) {
        if (value == null || joined == null) return false;
        for (String part : joined.split(SEPARATOR)) {
            if (part.equals(value)) return true;
        }
        return false;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        String stored = getValue();
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = stored == null || contains(values[i].toString(), stored);
        }
        builder.setMultiChoiceItems(getEntries(), checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        builder.setPositiveButton(android.R.string.ok, this);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) return;
        CharSequence[] values = getEntryValues();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length && i < checked.length; i++) {
            if (!checked[i]) continue;
            if (joined.length() > 0) joined.append(SEPARATOR);
            joined.append(values[i]);
        }
        if (callChangeListener(joined.toString())) setValue(joined.toString());
    }
}
