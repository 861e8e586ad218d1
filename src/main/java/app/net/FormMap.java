package app.net;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.checkout.AccountSpinner;
import app.checkout.FailoverCheckList;
import app.checkout.FailoverRadioList;
import app.checkout.MapAdapter;

/**
 * A parsed JSON node, in the order the server sent it: each value is a String, a nested FormMap
 * (arrays are keyed "0", "1", ...) or null. A form field is either a plain value or a map such as
 * {value, caption, options, dependency_value}.
 */
public class FormMap extends LinkedHashMap<String, Object> {

    public FormMap() {
    }

    public FormMap(Map<String, Object> map) {
        super(map);
    }

    /**
     * The value under key if it is a map, else null. A plain Map (a FormMap that went through a
     * Bundle or an Intent comes back as a HashMap) is wrapped into a FormMap and stored back.
     */
    @SuppressWarnings("unchecked")
    public FormMap getObject(String key) {
        Object value = get(key);
        if (value instanceof FormMap) return (FormMap) value;
        if (!(value instanceof Map)) return null;

        FormMap map = new FormMap((Map<String, Object>) value);
        put(key, map);
        return map;
    }

    public FormMap getMap(String key) {
        return getObject(key);
    }

    public FormMap getList(String key) {
        return getObject(key);
    }

    /**
     * The map at the given position in entry order (keys may be ids, not indices), or null.
     */
    public FormMap getIndexed(int index) {
        Iterator<String> keys = keySet().iterator();
        for (int i = 0; keys.hasNext(); i++) {
            String key = keys.next();
            if (i == index) return getObject(key);
        }
        return null;
    }

    public FormMap getMapAt(int index) {
        return getIndexed(index);
    }

    public FormMap getItem(int index) {
        return getIndexed(index);
    }

    /**
     * For a field map that holds "value", that value; otherwise the entry itself.
     */
    public Object getValueObject(String key) {
        Object value = get(key);
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("value")) {
            return ((Map<?, ?>) value).get("value");
        }
        return value;
    }

    /**
     * The field's value as text; null when it is absent or a map.
     */
    public String getStringValue(String key) {
        Object value = getValueObject(key);
        if (value == null || value instanceof Map) return null;
        return value.toString();
    }

    public String getString(String key) {
        return getStringValue(key);
    }

    public String getCaption(String key) {
        return getStringAt(key, "caption");
    }

    /**
     * The field's options: option key to caption, or to a map such as {caption, vat_prefix}.
     */
    public FormMap getOptions(String key) {
        FormMap field = getObject(key);
        return field == null ? null : field.getObject("options");
    }

    public void setOptions(String key, FormMap options) {
        getObject(key).put("options", options);
    }

    public String getStringAt(String key, String subKey) {
        FormMap field = getObject(key);
        return field == null ? null : field.getStringValue(subKey);
    }

    public void putEntry(String key, String subKey, String value) {
        getObject(key).put(subKey, value);
    }

    /**
     * The values' text, in order, with the separator between them.
     */
    public String join(String separator) {
        StringBuilder text = new StringBuilder();
        String glue = "";
        for (Object value : values()) {
            text.append(glue).append(value);
            glue = separator;
        }
        return text.toString();
    }

    // Form widgets for a field; each widget's tag is the field's key.

    public AccountSpinner createSpinner(String key, Context context) {
        return createSpinner(key, context, null);
    }

    /**
     * A spinner of the field's options (option key to caption), set to the field's value.
     */
    public AccountSpinner createSpinner(String key, Context context, AdapterView.OnItemSelectedListener listener) {
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        FormMap options = getOptions(key);
        if (options != null) {
            for (String option : options.keySet()) {
                FormMap described = options.getObject(option);
                entries.put(option, described != null ? described.getStringValue("caption") : options.getStringValue(option));
            }
        }
        return spinner(key, entries, getStringValue(key), context, listener);
    }

    /**
     * A spinner of the list's entries: each entry's valueKey to its captionKey.
     */
    public AccountSpinner createSpinner(String listKey, String valueKey, String captionKey, Context context,
                                        AdapterView.OnItemSelectedListener listener) {
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        FormMap list = getObject(listKey);
        for (int i = 0; list != null && i < list.size(); i++) {
            FormMap entry = list.getIndexed(i);
            if (entry != null) entries.put(entry.getStringValue(valueKey), entry.getStringValue(captionKey));
        }
        return spinner(listKey, entries, null, context, listener);
    }

    private static AccountSpinner spinner(String tag, LinkedHashMap<String, String> entries, String selection,
                                          Context context, AdapterView.OnItemSelectedListener listener) {
        AccountSpinner spinner = new AccountSpinner(context, Spinner.MODE_DROPDOWN);
        MapAdapter adapter = new MapAdapter(context, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
        spinner.setTag(tag);
        spinner.setOnItemSelectedListener(listener);
        return spinner;
    }

    public CheckBox createCheckBox(String key, Context context) {
        return createCheckBox(key, context, null);
    }

    /**
     * A check box, checked when the field's value is "1"; null when the form has no such field.
     */
    public CheckBox createCheckBox(String key, Context context, CompoundButton.OnCheckedChangeListener listener) {
        if (get(key) == null) return null;
        CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked("1".equals(getStringValue(key)));
        checkBox.setTag(key);
        checkBox.setOnCheckedChangeListener(listener);
        return checkBox;
    }

    /**
     * A text field holding the field's value.
     */
    public EditText createEditText(String key, Context context, int inputType) {
        EditText editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setText(getStringValue(key));
        editText.setTag(key);
        return editText;
    }

    /**
     * A radio group, one button per option (tag = option key, text = caption), the field's value
     * checked.
     */
    public FailoverRadioList createRadioGroup(String key, Context context) {
        FailoverRadioList group = new FailoverRadioList(context);
        FormMap options = getOptions(key);
        group.setTag(key);
        if (options == null) return group;
        for (String option : options.keySet()) {
            FormMap described = options.getObject(option);
            RadioButton radio = new RadioButton(context);
            radio.setId(android.view.View.generateViewId());
            radio.setText(described != null ? described.getStringValue("caption") : options.getStringValue(option));
            radio.setTag(option);
            group.addView(radio);
        }
        group.setCheckedTag(getStringValue(key));
        return group;
    }

    /**
     * A list of check boxes, one per option (tag = option key, text = caption), checked when the
     * option key is among the values of the field's value map.
     */
    public FailoverCheckList createCheckGroup(String key, Context context) {
        FailoverCheckList list = new FailoverCheckList(context);
        Object value = getValueObject(key);
        FormMap options = getOptions(key);
        list.setTag(key);
        if (options == null) return list;
        for (String option : options.keySet()) {
            FormMap described = options.getObject(option);
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(described != null ? described.getStringValue("caption") : options.getStringValue(option));
            checkBox.setTag(option);
            checkBox.setChecked(value instanceof Map && ((Map<?, ?>) value).containsValue(option));
            list.addView(checkBox);
        }
        return list;
    }
}
