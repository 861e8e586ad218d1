/*
 * Displays the values of an insertion-ordered map, while getPosition takes a key and keyAt turns a
 * position back into a key. For example, entries {de=German, en=English} display German and
 * English; getPosition("en") returns 1 and keyAt(1) returns "en".
 */
package app.checkout;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

public class MapAdapter extends ArrayAdapter<String> {

    private LinkedHashMap<String, String> entries;

    public MapAdapter(Context context, int layout, LinkedHashMap<String, String> entries) {
        // The values are copied into an array here, so later changes to the map do not alter the
        // displayed list, but they do affect getPosition and keyAt.
        super(context, layout, entries.values().toArray(new String[entries.values().size()]));
        this.entries = entries;
    }

    @Override
    public int getPosition(@Nullable String item) {
        int i = 0;

        for (String key : this.entries.keySet()) {
            if (key.equals(item)) {
                return i;
            } else {
                i += 1;
            }
        }

        return -1;
    }

    public String keyAt(int index) {
        String[] keys = this.entries.keySet().toArray(new String[this.entries.keySet().size()]);

        if (index >= 0 && index < keys.length) {
            return keys[index];
        }

        return null;
    }

}
