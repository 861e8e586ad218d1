/*
 * Builds Android input rows into a container from a FormMap field description, then reads values
 * back for posting, refills them, and marks fields named in a server error response. render calls
 * createFieldRow once per field, so it must run before collectValues, fillValues and showErrors,
 * which find each field's views in the container by field name through UiUtils.findViewsByTag.
 * Multi-part fields such as the VAT id and the birthday tag every part with R.id.dgi_field_index,
 * so reading and writing handle the parts in a fixed order. The nested ValidatedField groups
 * FieldPart pieces, joins their values through ValueJoiner and tests the result against a
 * ComparisonOperator.
 */
package app.checkout;

import android.content.Intent;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.net.FormMap;
import app.net.QueryParams;

import de.valmetix.domain.check.R;
import de.valmetix.domain.check.TacActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself on the spinners and check boxes it creates, so that picking a value or toggling
 * a box removes the error look that showErrors applied.
 */
public class FormBuilder implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Field descriptions keyed by field name; their iteration order sets the row order in render
	 * and decides which invalid field gets focus in showErrors.
	 */
	private FormMap fields;
	private ViewGroup container;

	public FormBuilder(FormMap aFields, ViewGroup aContainer) {
		container = aContainer;
		fields = aFields;
	}

	/**
	 * Returns a vertical row with the caption on top and a horizontal container of inputs below.
	 * The VAT id and birthday cases return early with their multi-part inputs. Otherwise a field
	 * with options becomes a spinner, one of three dependency patterns gives a check box, and
	 * anything else becomes an EditText whose input type depends on the name.
	 */
	public ViewGroup createFieldRow(String name, FormMap form) {
		LinearLayout fieldRow = new LinearLayout(container.getContext());
		fieldRow.setLayoutParams(UiUtils.createLinearMarginParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 0, 0, 0));
		fieldRow.setOrientation(LinearLayout.VERTICAL);
		fieldRow.setGravity(Gravity.TOP | Gravity.LEFT);

		TextView caption = new TextView(container.getContext());
		caption.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		caption.setText(form.getCaption(name));
		fieldRow.addView(caption);

		// For the terms field, the caption text is replaced by tac_caption plus a bracketed link
		// that opens TacActivity.
		if (name.equals("c_tac_date")) {
			String dsp = container.getContext().getString(R.string.tac_caption);
			// The +1 skips the space that is appended next, so the span begins at '['. With a
			// 10-character caption the space sits at index 10 and the span runs from index 11 to
			// the end, covering "[show]".
			final int hStart = dsp.length() + 1; // start index
			dsp += " [" + container.getContext().getString(R.string.show) + "]";
			final int hEnd = dsp.length(); // end index

			final SpannableString link = new SpannableString(dsp);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					Intent showTac = new Intent(textView.getContext(), TacActivity.class);
					textView.getContext().startActivity(showTac);
				}
			};
			link.setSpan(clickableSpan, hStart, hEnd, 0);
			// Without LinkMovementMethod, the ClickableSpan would not receive clicks.
			caption.setMovementMethod(LinkMovementMethod.getInstance());
			caption.setText(link, TextView.BufferType.SPANNABLE);
		}

		final EditText input;
		final AccountSpinner spinnerInput;

		LinearLayout fieldContainer = new LinearLayout(container.getContext());
		fieldContainer.setLayoutParams(UiUtils.createLinearMarginParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 0, 0, 0));
		fieldContainer.setOrientation(LinearLayout.HORIZONTAL);
		fieldContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		fieldRow.addView(fieldContainer);

		int type = InputType.TYPE_CLASS_TEXT;
		switch (name) {
			case "c_ustid": //Country VatId
				// Each option that has a vat_prefix gets that prefix as its caption, so the
				// spinner shows prefixes. The options map is changed in place before it is stored
				// back.
				FormMap countrySelect = form.getOptions(name);
				if (countrySelect != null) {
					for (Map.Entry<String, Object> c : countrySelect.entrySet()) {
						String vatPrefix = countrySelect.getStringAt(c.getKey(), "vat_prefix");
						if (vatPrefix != null) {
							countrySelect.putEntry(c.getKey(), "caption", vatPrefix);
						}
					}
				}
				form.setOptions(name, countrySelect);
				AccountSpinner countrySpinner = form.createSpinner(name, container.getContext());

				final EditText vatNumberEdit = form.createEditText(name, container.getContext(), InputType.TYPE_CLASS_NUMBER);
				vatNumberEdit.addTextChangedListener(new FieldTextWatcher(vatNumberEdit));

				// The part indexes put the prefix spinner first (0) and the number second (1);
				// fillValues splits a stored VAT id in the same order.
				countrySpinner.setTag(R.id.dgi_field_index, 0);
				vatNumberEdit.setTag(R.id.dgi_field_index, 1);

				fieldContainer.addView(countrySpinner);
				fieldContainer.addView(vatNumberEdit);
				return fieldRow;
			case "c_birthday":
				// All three inputs are created under the one field name, so a lookup by that name
				// returns them together.
				final EditText dayInput = form.createEditText("c_birthday", container.getContext(), InputType.TYPE_CLASS_NUMBER);
				final EditText monthInput = form.createEditText("c_birthday", container.getContext(), InputType.TYPE_CLASS_NUMBER);
				final EditText yearInput = form.createEditText("c_birthday", container.getContext(), InputType.TYPE_CLASS_NUMBER);

				yearInput.addTextChangedListener(new FieldTextWatcher(yearInput));
				monthInput.addTextChangedListener(new FieldTextWatcher(monthInput));
				dayInput.addTextChangedListener(new FieldTextWatcher(dayInput));

				// The indexes fix the order day, month, year, which collectValues reverses into a
				// dash-joined date.
				dayInput.setTag(R.id.dgi_field_index, 0);
				monthInput.setTag(R.id.dgi_field_index, 1);
				yearInput.setTag(R.id.dgi_field_index, 2);

				// Setting the same minimum and maximum fixes each width: 100 for day and month,
				// 200 for year.
				dayInput.setMinWidth(100);
				monthInput.setMinWidth(100);
				yearInput.setMinWidth(200);
				dayInput.setMaxWidth(100);
				monthInput.setMaxWidth(100);
				yearInput.setMaxWidth(200);

				TextView sep1 = new TextView(container.getContext());
				sep1.setText(".");
				TextView sep2 = new TextView(container.getContext());
				sep2.setText(".");

				fieldContainer.addView(dayInput);
				fieldContainer.addView(sep1);
				fieldContainer.addView(monthInput);
				fieldContainer.addView(sep2);
				fieldContainer.addView(yearInput);
				return fieldRow;
			// E-mail and password fields only change the EditText input type and then continue to
			// the generic input code below.
			case "c_email":
			case "c_email_confirm":
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER;
				break;
			case "c_password":
			case "c_password_confirm":
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
		}

		// Options take priority, so a field with options becomes a spinner even when it also has a
		// dependency pattern.
		if (form.getOptions(name) != null) {
			spinnerInput = form.createSpinner(name, container.getContext());
			spinnerInput.setOnItemSelectedListener(this);
			input = null;
		} else if (form.getStringAt(name, "dependency_value") != null && (form.getStringAt(name, "dependency_value").equals("^0|1$") || form.getStringAt(name, "dependency_value").equals("^1|0$") || form.getStringAt(name, "dependency_value").equals("^1$"))) {
			CheckBox checkBox = form.createCheckBox(name, container.getContext());
			checkBox.setOnCheckedChangeListener(this);
			fieldContainer.addView(checkBox);
			return fieldRow;
		} else {
			input = form.createEditText(name, container.getContext(), type);
			spinnerInput = null;
			input.addTextChangedListener(new FieldTextWatcher(input));
		}

		// Exactly one of the two is non-null here, so the row gets a single input view.
		if (spinnerInput != null)
			fieldContainer.addView(spinnerInput);
		if (input != null)
			fieldContainer.addView(input);

		return fieldRow;
	}

	/**
	 * Marks every view of each field listed under errors.params with errorMessage on EditTexts or
	 * an error drawable on spinners and check boxes. It returns without change when errors, its
	 * "errors" object or that object's "params" is missing.
	 */
	public void showErrors(FormMap errors, String fieldIdentifier, String errorMessage) {
		if (errors == null)
			return;

		FormMap invalidFields = null;
		FormMap errorsCon = errors.getObject("errors");
		if (errorsCon != null) {
			invalidFields = errorsCon.getObject("params");
		}
		if (invalidFields != null) {
			boolean first = true;
			// Iterates the form's own fields rather than the error keys, so error names without a
			// matching field are ignored, and the field order decides which field gets focus.
			for (Map.Entry<String, Object> vField : fields.entrySet()) {
				String fieldName = vField.getKey();
				if (invalidFields.get(fieldName) == null)
					continue;

				ArrayList<View> fieldViews = UiUtils.findViewsByTag(container, fieldName);
				// A field with no rendered views is skipped without using up the focus, because
				// first is cleared only after a field whose views were handled.
				if (fieldViews.size() < 1)
					continue;

				for (int i = 0; i < fieldViews.size(); i++) {
					View child = fieldViews.get(i);
					if (child instanceof EditText)
						((EditText) child).setError(errorMessage);
					if (child instanceof AccountSpinner)
						((AccountSpinner) child).setBackgroundResource(R.drawable.spinner_error);
					if (child instanceof CheckBox)
						((CheckBox) child).setButtonDrawable(R.drawable.checkbox_error);

					// only the first invalid field gets focus and the shake animation
					if (first) {
						container.setFocusable(true);
						container.setFocusableInTouchMode(true);
						container.requestFocus();
						child.setFocusableInTouchMode(true);
						child.requestFocusFromTouch();
						child.startAnimation(AnimationUtils.loadAnimation(child.getContext(), R.anim.shake));
					}
				}
				first = false;
			}
		}
	}

	/**
	 * Produces one post value per field: its views are put in part order, each read as text, the
	 * selected spinner value, or "1"/"0" for a check box, and the results are concatenated with no
	 * separator. The result is empty when the container or field map is missing.
	 */
	public QueryParams collectValues() {
		QueryParams postFields = new QueryParams();
		if (container == null)
			return postFields;
		if (fields == null)
			return postFields;

		for (Map.Entry<String, Object> entry : fields.entrySet()) {
			String fname = entry.getKey();

			ArrayList<View> fieldInputs = UiUtils.findViewsByTag(container, fname);
			if (fieldInputs.size() < 1)
				continue;
			// A part with an index is inserted at that index; a part without one is appended.
			// add(index, ...) requires the index to be no larger than the number of parts already
			// placed, so day 0, month 1, year 2 found in that order give [day, month, year].
			ArrayList<View> sortedValues = new ArrayList<>();
			for (int i = 0; i < fieldInputs.size(); i++) {
				View fieldChild = fieldInputs.get(i);
				Object fieldChildIndex = fieldChild.getTag(R.id.dgi_field_index);
				if (fieldChildIndex == null)
					sortedValues.add(fieldChild);
				else
					sortedValues.add((int) fieldChildIndex, fieldChild);
			}

			ArrayList<String> fieldValues = new ArrayList<>();
			for (int i = 0; i < sortedValues.size(); i++) {
				View child = sortedValues.get(i);
				if (child instanceof EditText)
					fieldValues.add(((EditText) child).getText().toString());
				if (child instanceof AccountSpinner)
					fieldValues.add(((AccountSpinner) child).getSelectedItemValue());
				if (child instanceof CheckBox)
					fieldValues.add(((CheckBox) child).isChecked() ? "1" : "0");
			}
			// A field whose views are none of the three handled types contributes no value.
			if (fieldValues.size() < 1)
				continue;
			String[] valueContainer = fieldValues.toArray(new String[fieldValues.size()]);
			String valueList = UiUtils.joinWith("", valueContainer);
			// The birthday is reversed and joined with dashes instead: day "07", month "03", year
			// "1990" become "1990-03-07".
			if (fname.equals("c_birthday")) {
				Collections.reverse(fieldValues);
				valueList = UiUtils.joinWith("-", fieldValues.toArray(valueContainer));
			}
			postFields.put(fname, valueList);
		}
		return postFields;
	}

	/**
	 * Stacks one row per field into a new vertical layout and appends it to the container; a
	 * second call adds a second copy of the form.
	 */
	public void render() {
		LinearLayout formContainer = new LinearLayout(container.getContext());
		formContainer.setLayoutParams(UiUtils.createLinearMarginParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
		formContainer.setOrientation(LinearLayout.VERTICAL);
		formContainer.setGravity(Gravity.TOP | Gravity.LEFT);
		for (Map.Entry<String, Object> entry : fields.entrySet()) {
			formContainer.addView(createFieldRow(entry.getKey(), fields));
		}

		container.addView(formContainer);
	}

	/**
	 * Writes stored values back into the views in part order. Non-string values and names without
	 * views are skipped. A null part, or a view whose index lies beyond the split values, is left
	 * untouched.
	 */
	public void fillValues(QueryParams values) {
		if (values == null)
			return;
		if (values.size() < 1)
			return;

		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String fname = entry.getKey();
			if (!(values.get(fname) instanceof String))
				continue;
			String fvalue = (String) values.get(fname);
			ArrayList<View> childes = UiUtils.findViewsByTag(container, fname);
			if (childes.size() < 1)
				continue;
			ArrayList<View> sortedValues = new ArrayList<>();
			for (int i = 0; i < childes.size(); i++) {
				View fieldChild = childes.get(i);
				Object fieldChildIndex = fieldChild.getTag(R.id.dgi_field_index);
				if (fieldChildIndex == null)
					sortedValues.add(fieldChild);
				else
					sortedValues.add((int) fieldChildIndex, fieldChild);
			}

			ArrayList<String> fieldValuesAll = new ArrayList<>();
			fieldValuesAll.add(fvalue);

			if (fname.equals("c_ustid")) {
				// Splits the VAT id into prefix and number: "DE123456" gives part 0 "DE" (trailing
				// digits removed) and part 1 "123456" (first two letters removed). A value without
				// trailing digits leaves part 0 null, so the spinner keeps its selection.
				fieldValuesAll = new ArrayList<>(Arrays.asList(null, null));
				Pattern vPatt = Pattern.compile("^[A-Za-z]{2}");
				Pattern nPatt = Pattern.compile("[0-9]+$");
				Matcher matchVat = vPatt.matcher(fvalue);
				Matcher matchNumber = nPatt.matcher(fvalue);
				if (matchNumber.find()) {
					fieldValuesAll.set(0, nPatt.matcher(fvalue).replaceAll(""));
				}
				if (matchVat.find()) {
					fieldValuesAll.set(1, vPatt.matcher(fvalue).replaceAll(""));
				}
			}
			// This is the reverse of collectValues and expects three dash-separated parts. For
			// example, "1990-03-07" fills day "07", month "03", year "1990"; an empty birthday
			// fills nothing.
			if (fname.equals("c_birthday")) {
				fieldValuesAll = new ArrayList<>();
				String[] bDate = UiUtils.splitString("-", fvalue);
				if (bDate.length == 3) {
					fieldValuesAll.add(0, bDate[2]);
					fieldValuesAll.add(1, bDate[1]);
					fieldValuesAll.add(2, bDate[0]);
				}
			}

			for (int i = 0; i < sortedValues.size(); i++) {
				View child = sortedValues.get(i);
				if (i >= fieldValuesAll.size())
					continue;
				if (fieldValuesAll.get(i) == null)
					continue;
				if (child instanceof EditText)
					((EditText) child).setText(fieldValuesAll.get(i));
				if (child instanceof AccountSpinner)
					((AccountSpinner) child).setSelection(fieldValuesAll.get(i));
				// A check box ends up checked only for the exact value "1".
				if (child instanceof CheckBox)
					((CheckBox) child).setChecked(fieldValuesAll.get(i).equals("1"));
			}

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Toggling a check box restores its normal drawable, removing the error look set by
	 * showErrors.
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		if (checkBox instanceof CheckBox) {
			((CheckBox) checkBox).setButtonDrawable(R.drawable.checkbox);
		}
	}

	/**
	 * Selecting an item restores the normal background of the spinner that holds the item view,
	 * undoing the error background from showErrors.
	 */
	@Override
	public void onItemSelected(final AdapterView<?> spinner, final View aView, int position, long id) {
		if (aView.getParent() instanceof Spinner) {
			((Spinner) aView.getParent()).setBackgroundResource(R.drawable.spinner);
		}
	}

	public static class ValidatedFieldList extends ArrayList<ValidatedField> {
	}

	/**
	 * Concatenates part values or labels with no separator and skips null entries, so the result
	 * is never null.
	 */
	public static class ValueJoiner {
		public String joinValues(ValidatedField field, boolean onlyEnabled) {
			Iterator<FieldPart> aEnum = field.iterator();
			String joinedStr = "";
			while (aEnum.hasNext()) {
				FieldPart fp = aEnum.next();
				// With onlyEnabled set, disabled parts count as empty: an enabled "12" and a
				// disabled "34" join to "12".
				String fpStr = onlyEnabled && !fp.isEnabled() ? "" : fp.get();
				if (fpStr != null) {
					joinedStr += fpStr;
				}
			}
			return joinedStr;
		}

		public String joinLabels(ValidatedField field) {
			Iterator<FieldPart> aEnum = field.iterator();
			String joinedStr = "";
			while (aEnum.hasNext()) {
				FieldPart fp = aEnum.next();
				if (fp.getLabel() != null) {
					joinedStr += fp.getLabel();
				}
			}
			return joinedStr;
		}
	}

	/**
	 * One input piece of a ValidatedField. The field reads the piece's value, label, validity and
	 * enabled state, and sends it reset and error calls during validation.
	 */
	public interface FieldPart {

		String get();

		String getLabel();

		boolean isValid();

		void reset();

		void setError2(String string);

		void showError(String errorMsg);

		boolean isEnabled();
	}

	/**
	 * Groups FieldPart pieces into one logical field that is validated as a whole: the joined
	 * value of its enabled parts is compared with compareValue using operator. As a focus
	 * listener, it validates when an EditText part loses focus.
	 */
	public static class ValidatedField extends ArrayList<FieldPart> implements View.OnFocusChangeListener {

		public String label = null;        // A label that describes the field (like a caption)
		public String compareValue = null;        // The value you compare to the field's value
		/**
		 * Read only for empty submitted values: when set, an empty field fails with emptyMessage
		 * instead of passing.
		 */
		public boolean negated = false;
		/**
		 * checkOperator switches on this value, so it must be non-null whenever validation reaches
		 * the operator step.
		 */
		public ComparisonOperator operator = null;        // The comparison operator to use
		public String hint = null;
		public SpannableString spannableLabel = null;
		public String prefix = "";
		/**
		 * onFocusChange validates only while this is true.
		 */
		private boolean enabled = true;
		public boolean allowEmpty;
		public ValueJoiner valueJoiner;
		public String requiredMessage = null;
		public String invalidMessage = null;
		public String emptyMessage = null;

		public ValidatedField() {
			this(false);
		}

		public ValidatedField(boolean allowEmptyArg) {
			super();
			valueJoiner = new ValueJoiner();
			allowEmpty = allowEmptyArg;
		}

		/**
		 * True for a field with no parts. Once one part fails, && short-circuits, so isValid is
		 * not called on the later parts.
		 */
		private boolean hasValidParts() {
			boolean hasValidData = true;
			for (FieldPart fp : this) {
				hasValidData = hasValidData && fp.isValid();
			}

			return hasValidData;
		}

		private boolean equalTo(String stringValue, String anotherString) {
			return stringValue.equals(anotherString);
		}

		private boolean notLessThan(String stringValue, String anotherString) {
			return !lessThan(stringValue, anotherString);
		}

		private boolean notGreaterThan(String stringValue, String anotherString) {
			return !greaterThan(stringValue, anotherString);
		}

		/**
		 * Compares the values as numbers; an unparsable side gives false. So for "abc" against
		 * "5", greater and less are both false, and EQUAL_OR_LESS_THAN and EQUAL_OR_GREATER_THAN
		 * both pass.
		 */
		private boolean greaterThan(String stringValue, String anotherString) {
			try {
				Double cFirst = Double.parseDouble(stringValue);
				Double cAnother = Double.parseDouble(anotherString);
				return (cFirst > cAnother);
			} catch (NumberFormatException e) {
				return false;
			}
		}

		private boolean lessThan(String stringValue, String anotherString) {
			try {
				Double cFirst = Double.parseDouble(stringValue);
				Double cAnother = Double.parseDouble(anotherString);
				return (cFirst < cAnother);
			} catch (NumberFormatException e) {
				return false;
			}
		}

		private boolean like(String stringValue, String anotherString) {
			// "%" ends the quoted run, matches anything, and starts a new quoted run.
			anotherString = Pattern.quote(anotherString).replace("%", "\\E.*\\Q");
			// Anchoring makes the pattern cover the whole value: "ab%" matches "abc" but not
			// "xabc".
			anotherString = "^" + anotherString + "$";
			return matchesRegex(stringValue, anotherString);
		}

		private boolean notEqualTo(String stringValue, String anotherString) {
			return !equalTo(stringValue, anotherString);
		}

		private boolean notLike(String stringValue, String anotherString) {
			return !like(stringValue, anotherString);
		}

		private boolean isNotNull(String stringValue) {
			return stringValue != null;
		}

		private boolean notRegex(String stringValue, String regex) {
			return !matchesRegex(stringValue, regex);
		}

		private boolean isNull(String stringValue) {
			return !isNotNull(stringValue);
		}

		/**
		 * Uses find, so a REGEX pattern without anchors passes when it matches anywhere: "[0-9]"
		 * accepts "a1".
		 */
		private boolean matchesRegex(String stringValue, String regex) {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(stringValue);
			return m.find();
		}

		/**
		 * Clears old errors, then stops at the first check that decides the result: empty live
		 * input, an empty submitted value, invalid parts, a disabled empty part during input, then
		 * the operator. onFocusChange passes true for onInput.
		 */
		private boolean validate(boolean onInput) {
			resetErrors();

			// nothing entered and no labels yet: nothing to check
			if (onInput && "".equals(getFullValue()) && "".equals(getJoinedLabel())) {
				return true;
			}

			// See if this field is empty
			if (!onInput && "".equals(getJoinedValue(true))) {
				if (negated) {
					for (FieldPart fp : this) {
						fp.setError2(emptyMessage);
					}
					return false;
				} else {
					return true;
				}
			}

			if (!hasValidParts()) {
				for (FieldPart fp : this) {
					fp.showError(invalidMessage);
				}
				return false;
			}

			// During input, an empty disabled part ends the check as passed before the operator is
			// applied.
			if (onInput) {
				for (FieldPart fp : this) {
					if ("".equals(fp.get()) && !fp.isEnabled()) {
						return true;
					}
				}
			}

			if (!checkOperator()) {
				for (FieldPart fp : this) {
					fp.setError2(requiredMessage);
				}
				return false;
			}
			return true;
		}

		public String getFullValue() {
			return valueJoiner.joinValues(this, false);
		}

		public String getJoinedValue(boolean onlyEnabled) {
			return valueJoiner.joinValues(this, onlyEnabled);
		}

		public String getJoinedLabel() {
			return valueJoiner.joinLabels(this);
		}

		public void resetErrors() {
			for (FieldPart fp : this) {
				fp.reset();
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Only enabled parts are compared. joinValues never returns null, so NOT_NULL always
		 * passes and NULL always fails here.
		 */
		public boolean checkOperator() {
			String joinedValue = getJoinedValue(true);
			switch (operator) {
				case EQUAL:
					return equalTo(joinedValue, compareValue);
				case NOT_EQUAL:
					return notEqualTo(joinedValue, compareValue);
				case LESS_THAN:
					return lessThan(joinedValue, compareValue);
				case GREATER_THAN:
					return greaterThan(joinedValue, compareValue);
				case EQUAL_OR_LESS_THAN:
					return notGreaterThan(joinedValue, compareValue);
				case EQUAL_OR_GREATER_THAN:
					return notLessThan(joinedValue, compareValue);
				case NOT_NULL:
					return isNotNull(joinedValue);
				case NULL:
					return isNull(joinedValue);
				case LIKE:
					return like(joinedValue, compareValue);
				case NOT_LIKE:
					return notLike(joinedValue, compareValue);
				case REGEX:
					return matchesRegex(joinedValue, compareValue);
				case NOT_REGEX:
					return notRegex(joinedValue, compareValue);
				default:
					return true;
			}
		}

		@Override
		public void onFocusChange(View textEdit, boolean hasFocus) {
			if (textEdit instanceof EditText) {
				if (!hasFocus && isEnabled()) {
					validate(true);
				}
			}
		}

		@Override
		public String toString() {
			return label;
		}

		/**
		 * Each operator's toString gives its numeric code, "1" through "12"; fromCode maps a code
		 * back by comparing it with these strings.
		 */
		public enum ComparisonOperator {
			EQUAL {
				public String toString() {
					return "1";
				}
			}
			, NOT_EQUAL {
				public String toString() {
					return "2";
				}
			}
			, LESS_THAN {
				public String toString() {
					return "3";
				}
			}
			, GREATER_THAN {
				public String toString() {
					return "4";
				}
			}
			, EQUAL_OR_LESS_THAN {
				public String toString() {
					return "5";
				}
			}
			, EQUAL_OR_GREATER_THAN {
				public String toString() {
					return "6";
				}
			}
			, NOT_NULL {
				public String toString() {
					return "7";
				}
			}
			, NULL {
				public String toString() {
					return "8";
				}
			}
			, LIKE {
				public String toString() {
					return "9";
				}
			}
			, NOT_LIKE {
				public String toString() {
					return "10";
				}
			}
			, REGEX {
				public String toString() {
					return "11";
				}
			}
			, NOT_REGEX {
				public String toString() {
					return "12";
				}
			};

			/**
			 * Scans the twelve operators in declaration order. An unknown code throws
			 * IllegalArgumentException, and a null code throws NullPointerException from
			 * Code.equals.
			 */
			public static ComparisonOperator fromCode(String Code) {
				for (ComparisonOperator op : values()) {
					if (Code.equals(op.toString())) {
						return op;
					}
				}
				throw new IllegalArgumentException("No op " + Code + " found.");
			}
		}


	}
}
