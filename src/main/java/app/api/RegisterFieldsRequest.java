/*
 * Fetches the registration form fields for a dependency group in the configured locale and turns
 * them into FormBuilder.ValidatedField entries. The response holds parallel newline-separated
 * lists. field_list gives one label per line, and mandatory_list, op_list, caption_list and
 * value_list give values for the field at the same position.
 */
package app.api;

import app.checkout.FormBuilder;
import de.valmetix.domain.check.AppUtils;
import java.util.HashMap;

public class RegisterFieldsRequest extends ApiRequestBase {

    @Override
    public int getVersion() {
        return 1;
    }

    public RegisterFieldsRequest(String dependencyGroup) {
        super("app_external.register_get_fields", true);

        setParam("lang_id", String.valueOf(AppUtils.ServerConfig.getLocaleIndex()));
        setParam("dependency_group", dependencyGroup);
    }

    public FormBuilder.ValidatedFieldList fieldList = new FormBuilder.ValidatedFieldList();

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.fieldList = new FormBuilder.ValidatedFieldList();

        if (getError() != null) return;

        // Without a non-blank field_list string there are no fields, so the list stays empty.
        if (response.get("field_list") == null || !(response.get("field_list") instanceof String) || "".equals(((String)response.get("field_list")).trim())) return;

        String[] fieldItems = ((String)response.get("field_list")).split("\n");
        // Optional lists default to empty arrays so the length checks in the loop simply skip
        // them.
        String[] mandatoryItems = new String[0];
        String[] operatorItems = new String[0];
        String[] captionItems = new String[0];
        String[] valueItems = new String[0];

        if (response.get("mandatory_list") != null && response.get("mandatory_list") instanceof String && !"".equals(((String)response.get("mandatory_list")).trim())) mandatoryItems = ((String)response.get("mandatory_list")).split("\n");
        if (response.get("op_list") != null && response.get("op_list") instanceof String && !"".equals(((String)response.get("op_list")).trim())) operatorItems = ((String)response.get("op_list")).split("\n");
        if (response.get("caption_list") != null && response.get("caption_list") instanceof String && !"".equals(((String)response.get("caption_list")).trim())) captionItems = ((String)response.get("caption_list")).split("\n");
        if (response.get("value_list") != null && response.get("value_list") instanceof String && !"".equals(((String)response.get("value_list")).trim())) valueItems = ((String)response.get("value_list")).split("\n");

        // Lists are matched by position and may be shorter than field_list; String.split also
        // drops trailing empty lines. For field_list a\nb and mandatory_list 1, field a gets
        // negated true while b keeps its default.
        for(int fieldsIdx = 0; fieldsIdx < fieldItems.length; fieldsIdx++) {

            FormBuilder.ValidatedField field = new FormBuilder.ValidatedField();

            field.label = fieldItems[fieldsIdx];
            if (captionItems.length > fieldsIdx) field.hint = captionItems[fieldsIdx];
            // Only the exact text 1 sets negated to true; any other line at that position sets it
            // false.
            if (mandatoryItems.length > fieldsIdx) field.negated = mandatoryItems[fieldsIdx].equals("1");
            if (operatorItems.length > fieldsIdx) field.operator = FormBuilder.ValidatedField.ComparisonOperator.fromCode(operatorItems[fieldsIdx]);
            if (valueItems.length > fieldsIdx) field.compareValue = valueItems[fieldsIdx];

            this.fieldList.add(field);
        }

    }
}
