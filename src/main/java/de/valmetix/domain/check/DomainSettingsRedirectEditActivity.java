package de.valmetix.domain.check;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.ApiCallTask;
import app.api.ApiFault;
import app.api.CreateRedirectRecord;
import app.api.DeleteRedirectRecord;
import app.api.GetRedirectRecords;
import app.api.UpdateRedirectRecord;

import app.checkout.AppState;

import app.net.FormMap;

/**
 * Form for creating or editing one redirect record. AppState details act as the form's backing
 * store, so typed values survive type switches, pauses and recreation; populateForm always prefers
 * them over the record or the defaults.
 */
public class DomainSettingsRedirectEditActivity extends BaseActivity
	implements AdapterView.OnItemSelectedListener {

	protected boolean editMode;
	protected int editPosition = -1;
	protected String domainId = null;
	protected GetRedirectRecords.RedirectRecord existingRedirect = null;

	/**
	 * Handle specific errors of the editing action
	 *
	 * @param updateCommand	The command that failed
	 */
	private void handleUpdateError(UpdateRedirectRecord updateCommand)
	{
		// Only error code 3008 carries an API error code that is mapped to a field below; any
		// other error goes straight to the generic message.
		boolean showToast = true;

		// Is it a parameter missing?
		if (updateCommand.getError().getCode() == ApiCallTask.ERROR_CODE_API) {
			showToast = false;
		}

		if (!showToast) {

			// API codes not handled here fall back to the generic message with the error text.
			switch (updateCommand.getFaultCode()) {

				case "10011":

					// Try to get the parameter name for showing the invalid parameters error message
					Pattern wrongFormatPattern = Pattern.compile(
						"^Wrong\\s+parameter\\s+format:\\s+(.*)$",
						Pattern.CASE_INSENSITIVE | Pattern.DOTALL
					);
					// Example: "Wrong parameter format: redirect_record_location" yields
					// "redirect_record_location". The match ignores case, and DOTALL lets the
					// captured name run across line breaks.
					Matcher matcher = wrongFormatPattern.matcher(updateCommand.getFaultString().trim());

					if (matcher.find()) {
						String parameter = "";

						try {
							parameter = matcher.group(1);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						// Trimmed and lowercased so the case labels below match whatever spacing
						// or case the server sends.
						parameter = parameter.trim().toLowerCase();

						switch (parameter) {

							// The update call reports parameters with a "redirect_record_" prefix,
							// while the create call uses "redirect_" names; the two switches are
							// not interchangeable.
							case "redirect_record_location":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_forwarding_address),
									getString(R.string.txt_form_error_invalid_url),
									true
								);

								break;

							case "redirect_record_favicon":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_favicon),
									getString(R.string.txt_form_error_invalid_url),
									true
								);

								break;

							case "redirect_record_robots":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_robots),
									getString(R.string.domain_settings_redirect_robots_invalid),
									true
								);

								break;

							default:
								showToast = true;
								break;
						}
					} else {
						showToast = true;
					}
					break;

				default:
					showToast = true;
			}
		}

		// Any errors?
		if (showToast) {
			showToastText(
				this,
				getString(R.string.domain_settings_redirect_update_error) + " " + errorMessageFor(updateCommand.getError()),
				Toast.LENGTH_LONG
			);
		}
	}

	/**
	 * Handle specific errors of the creating action
	 *
	 * @param createCommand	The command that failed
	 */
	private void handleCreateError(CreateRedirectRecord createCommand)
	{
		boolean showToast = true;

		// Is it a parameter missing?
		if (createCommand.getError().getCode() == ApiCallTask.ERROR_CODE_API) {
			showToast = false;
		}

		if (!showToast) {

			// Each known code is shown either as a dialog message or on the field it concerns; the
			// showToast fallback below covers everything else.
			switch (createCommand.getFaultCode()) {

				// Redirect is not available
				case "1014":
					showToastText(
						this,
						getString(R.string.domain_settings_redirect_create_not_available),
						Toast.LENGTH_LONG
					);

					break;

				// Type of form is not available at the moment
				case "1015":
					// The create call sends the type lowercased. This restores the spinner label's
					// capital, e.g. "frameredirect" becomes "Frameredirect". It needs a non-empty
					// type, or charAt(0) throws.
					String typeOfRedirect = createCommand.getParams().get("redirect_record_type").toString();
					typeOfRedirect = Character.toUpperCase(typeOfRedirect.charAt(0)) + typeOfRedirect.substring(1);

					showFieldError(
						findViewById(R.id.sp_domain_settings_redirect_type_of_redirect),
						getString(R.string.domain_settings_redirect_create_type_not_available, typeOfRedirect),
						true
					);

					break;

				// Maximum reached
				case "1016":
					showToastText(
						this,
						getString(R.string.domain_settings_redirect_max_reached),
						Toast.LENGTH_LONG
					);

					break;

				// No wildcard allowed
				case "1017":
					showFieldError(
						findViewById(R.id.edt_domain_settings_redirect_subdomain),
						getString(R.string.domain_settings_redirect_create_wildcard_not_available),
						true
					);

					break;

				// Redirect already created
				case "1019":
					showFieldError(
						findViewById(R.id.edt_domain_settings_redirect_subdomain),
						getString(R.string.domain_settings_redirect_create_already_exists),
						true
					);

					break;

				case "10011":

					// Try to get the parameter name for showing the invalid parameters error message
					Pattern wrongFormatPattern = Pattern.compile(
						"^Wrong\\s+parameter\\s+format:\\s+(.*)$",
						Pattern.CASE_INSENSITIVE | Pattern.DOTALL
					);
					// Same parsing as in handleUpdateError; if the message does not match, the
					// generic message is shown instead.
					Matcher matcher = wrongFormatPattern.matcher(createCommand.getFaultString().trim());

					// On a failed match the else branch below turns the generic message back on.
					if (matcher.find()) {
						String parameter = "";

						try {
							parameter = matcher.group(1);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						parameter = parameter.trim().toLowerCase();

						switch (parameter) {

							case "redirect_subdomain":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_subdomain),
									getString(R.string.domain_settings_redirect_subdomain_invalid),
									true
								);

								break;

							case "redirect_location":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_forwarding_address),
									getString(R.string.txt_form_error_invalid_url),
									true
								);

								break;

							case "redirect_favicon":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_favicon),
									getString(R.string.txt_form_error_invalid_url),
									true
								);

								break;

							case "redirect_robots":
								showFieldError(
									findViewById(R.id.edt_domain_settings_redirect_robots),
									getString(R.string.domain_settings_redirect_robots_invalid),
									true
								);

								break;

							default:
								showToast = true;
								break;
						}
					} else {
						showToast = true;
					}

					break;

				default:
					showToast = true;
			}
		}

		// Any errors?
		if (showToast) {
			showToastText(
				this,
				getString(R.string.domain_settings_redirect_create_error) + " " + errorMessageFor(createCommand.getError()),
				Toast.LENGTH_LONG
			);
		}
	}

	/**
	 * Populate the widgets of the layout with values to start editing
	 */
	private void populateForm() {

		Spinner spnType = (Spinner) findViewById(R.id.sp_domain_settings_redirect_type_of_redirect);
		Spinner spnStatus = (Spinner) findViewById(R.id.sp_domain_settings_redirect_status_code);
		ArrayAdapter statusCodeAdapter;

		// Get the redirect type
		String type;
		// While editing, the type comes from the stored record and cannot change. When creating,
		// the state value wins, and the spinner's current item is used if nothing was saved yet.
		if (editMode) {
			type = existingRedirect.type.substring(0, 1).toUpperCase() + existingRedirect.type.substring(1);
		} else {
			type = AppState.instance.getDetails().type;
			if (type == null) {
				type = spnType.getSelectedItem().toString();
			}
		}

		// Screen headline
		View txtHeadline = findViewById(R.id.txtActivityName);
		// instanceof is already false for null, so this also covers a layout without a headline.
		if (txtHeadline != null && txtHeadline instanceof TextView) {
			((TextView) txtHeadline).setText(editMode ? R.string.domain_settings_redirect_edit : R.string.domain_settings_redirect_create_new);
		}

		// Delete button - should be visible when editing a redirect
		if (editMode) {
			View vSD = findViewById(R.id.btnDomainSettingsRedirectDeleteSubdomain);
			vSD.setVisibility(View.VISIBLE);
		} else {
			View vSD = findViewById(R.id.btnDomainSettingsRedirectDeleteSubdomain);
			vSD.setVisibility(View.GONE);
		}

		// Populate form - redirect type
		if (editMode) {
			TextView txtType = (TextView)findViewById(R.id.txt_domain_settings_redirect_type_of_redirect);
			txtType.setText(type);

			View vTypeEdit = findViewById(R.id.domain_settings_redirect_type_of_redirect_edit_container);
			vTypeEdit.setVisibility(View.VISIBLE);

			View vTypeCreate = findViewById(R.id.domain_settings_redirect_type_of_redirect_create_container);
			vTypeCreate.setVisibility(View.GONE);

		} else {
			View vTypeEdit = findViewById(R.id.domain_settings_redirect_type_of_redirect_edit_container);
			vTypeEdit.setVisibility(View.GONE);

			View vTypeCreate = findViewById(R.id.domain_settings_redirect_type_of_redirect_create_container);
			vTypeCreate.setVisibility(View.VISIBLE);
		}

		// Populate form - subdomain
		if (editMode) {
			TextView txtSubdomain = (TextView) findViewById(R.id.txt_domain_settings_redirect_subdomain);

			txtSubdomain.setAutoLinkMask(Linkify.WEB_URLS);
			txtSubdomain.setMovementMethod(LinkMovementMethod.getInstance());

			txtSubdomain.setText(existingRedirect.name);

			View vSDEdit = findViewById(R.id.domain_settings_redirect_subdomain_edit_container);
			vSDEdit.setVisibility(View.VISIBLE);

			View vSDCreate = findViewById(R.id.domain_settings_redirect_subdomain_create_container);
			vSDCreate.setVisibility(View.GONE);
		} else {
			EditText edtSubdomain = (EditText) findViewById(R.id.edt_domain_settings_redirect_subdomain);
			String subdomain = AppState.instance.getDetails().subdomain;
			if (subdomain == null) {
				subdomain = "www";
			}
			edtSubdomain.setText(subdomain);

			View vSDEdit = findViewById(R.id.domain_settings_redirect_subdomain_edit_container);
			vSDEdit.setVisibility(View.GONE);

			View vSDCreate = findViewById(R.id.domain_settings_redirect_subdomain_create_container);
			vSDCreate.setVisibility(View.VISIBLE);
		}

		// Populate form - forwarding address
		EditText edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_forwarding_address);
		String tmpString = AppState.instance.getDetails().location;
		if (tmpString == null) {
			if (!editMode) {
				tmpString = "http://";
				edt.setText(tmpString);
			} else {
				tmpString = existingRedirect.location;
				edt.setText(tmpString);
			}
		} else {
			edt.setText(tmpString);
		}

		// Populate form - status code
		if ("Frameredirect".equals(type)) {
			View vSC = findViewById(R.id.domain_settings_redirect_status_code_container);
			vSC.setVisibility(View.GONE);
		}
		if ("Headerredirect".equals(type)) {
			View vSC = findViewById(R.id.domain_settings_redirect_status_code_container);
			vSC.setVisibility(View.VISIBLE);

			tmpString = AppState.instance.getDetails().statusCode;
			if (tmpString == null) {
				// Edit - from redirect record
				if (editMode) {
					tmpString = existingRedirect.statusCode;
				}

				// Create - default value
				else {
					// There is no default status code when creating; the spinner keeps its current
					// selection.
					tmpString = null;
				}
			}

			if (tmpString != null) {
				statusCodeAdapter = (ArrayAdapter) spnStatus.getAdapter();
				int spinnerPosition = statusCodeAdapter.getPosition(tmpString);
				// getPosition returns -1 when the stored code is not in the spinner's array; the
				// selection is then left alone.
				if (spinnerPosition > -1) {
					spnStatus.setSelection(spinnerPosition);
				}
			}
		}

		// Populate form - title
		if ("Frameredirect".equals(type)) {
			View vT = findViewById(R.id.domain_settings_redirect_title_container);
			vT.setVisibility(View.VISIBLE);

			edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_title);
			tmpString = AppState.instance.getDetails().title;

			if (tmpString == null) {
				// Edit - existing redirect
				if (editMode) {
					tmpString = existingRedirect.title;
				}

				// Create - default value
				else {
					// The create defaults for title, description and keywords fill the customer's
					// first and last name, joined by a space, into string resources; the author
					// default is that name alone. This needs the customer data checked as loaded
					// in onResume.
					tmpString = getString(R.string.domain_settings_redirect_title_default, AppState.instance.getCustomerData().getFirstName() + " " + AppState.instance.getCustomerData().getLastName());
				}
			}

			edt.setText(tmpString);
		}
		if ("Headerredirect".equals(type)) {
			View vT = findViewById(R.id.domain_settings_redirect_title_container);
			vT.setVisibility(View.GONE);
		}

		// Populate form - favicon
		if ("Frameredirect".equals(type)) {
			View vF = findViewById(R.id.domain_settings_redirect_favicon_container);
			vF.setVisibility(View.VISIBLE);

			edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_favicon);
			tmpString = AppState.instance.getDetails().favicon;

			if (tmpString == null) {
				// Edit - existing redirect
				if (editMode) {
					tmpString = existingRedirect.favicon;
				}

				// Create - default value
				else {
					tmpString = "http://";
				}
			}

			edt.setText(tmpString);
		}
		if ("Headerredirect".equals(type)) {
			View vF = findViewById(R.id.domain_settings_redirect_favicon_container);
			vF.setVisibility(View.GONE);
		}

		// Populate form - description
		if ("Frameredirect".equals(type)) {
			View vD = findViewById(R.id.domain_settings_redirect_description_container);
			vD.setVisibility(View.VISIBLE);

			edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_description);
			tmpString = AppState.instance.getDetails().description;

			if (tmpString == null) {
				// Edit - existing redirect
				if (editMode) {
					tmpString = existingRedirect.description;
				}

				// Create - default value
				else {
					tmpString = getString(R.string.domain_settings_redirect_description_default, AppState.instance.getCustomerData().getFirstName() + " " + AppState.instance.getCustomerData().getLastName());
				}
			}

			edt.setText(tmpString);
		}
		if ("Headerredirect".equals(type)) {
			View vD = findViewById(R.id.domain_settings_redirect_description_container);
			vD.setVisibility(View.GONE);
		}

		// Populate form - author
		if ("Frameredirect".equals(type)) {
			View vA = findViewById(R.id.domain_settings_redirect_author_container);
			vA.setVisibility(View.VISIBLE);

			edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_author);
			tmpString = AppState.instance.getDetails().author;

			if (tmpString == null) {
				// Edit - existing redirect
				if (editMode) {
					tmpString = existingRedirect.author;
				}

				// Create - default value
				else {
					tmpString = AppState.instance.getCustomerData().getFirstName() + " " + AppState.instance.getCustomerData().getLastName();
				}
			}

			edt.setText(tmpString);
		}
		if ("Headerredirect".equals(type)) {
			View vA = findViewById(R.id.domain_settings_redirect_author_container);
			vA.setVisibility(View.GONE);
		}

		// Populate form - keywords
		if ("Frameredirect".equals(type)) {
			View vK = findViewById(R.id.domain_settings_redirect_keywords_container);
			vK.setVisibility(View.VISIBLE);

			edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_keywords);
			tmpString = AppState.instance.getDetails().keywords;

			if (tmpString != null) {
				edt.setText(tmpString);
			} else {
				edt.setText(editMode ? existingRedirect.keywords : getString(R.string.domain_settings_redirect_keywords_default, AppState.instance.getCustomerData().getFirstName() + " " + AppState.instance.getCustomerData().getLastName()));
			}
		}
		if ("Headerredirect".equals(type)) {
			View vK = findViewById(R.id.domain_settings_redirect_keywords_container);
			vK.setVisibility(View.GONE);
		}

		// Populate form - robots
		if ("Frameredirect".equals(type)) {
			View vR = findViewById(R.id.domain_settings_redirect_robots_container);
			vR.setVisibility(View.VISIBLE);

			edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_robots);
			tmpString = AppState.instance.getDetails().robots;

			if (tmpString == null) {
				// Edit - existing redirect
				if (editMode) {
					tmpString = existingRedirect.robots;
				}

				// Create - default value
				else {
					// The default robots value for a new frame redirect.
					tmpString = "index, follow";
				}
			}

			edt.setText(tmpString);
		}

		if ("Headerredirect".equals(type)) {
			View vR = findViewById(R.id.domain_settings_redirect_robots_container);
			vR.setVisibility(View.GONE);
		}
	}

	/**
	 * Save edited values to the state
	 */
	private void saveFormToState() {
		Spinner spinType = (Spinner) findViewById(R.id.sp_domain_settings_redirect_type_of_redirect);
		EditText edtSubdomain = (EditText) findViewById(R.id.edt_domain_settings_redirect_subdomain);
		EditText edtAddress = (EditText) findViewById(R.id.edt_domain_settings_redirect_forwarding_address);
		Spinner spinStatusCode = (Spinner) findViewById(R.id.sp_domain_settings_redirect_status_code);
		EditText edtTitle = (EditText) findViewById(R.id.edt_domain_settings_redirect_title);
		EditText edtFavicon = (EditText) findViewById(R.id.edt_domain_settings_redirect_favicon);
		EditText edtDescription = (EditText) findViewById(R.id.edt_domain_settings_redirect_description);
		EditText edtAuthor = (EditText) findViewById(R.id.edt_domain_settings_redirect_author);
		EditText edtKeywords = (EditText) findViewById(R.id.edt_domain_settings_redirect_keywords);
		EditText edtRobots = (EditText) findViewById(R.id.edt_domain_settings_redirect_robots);

		// Every field is stored, including those hidden for the current type. From then on the
		// state is non-null, so populateForm uses these values rather than the record's.
		AppState.instance.getDetails().type = spinType.getSelectedItem().toString();
		AppState.instance.getDetails().subdomain = edtSubdomain.getText().toString();
		AppState.instance.getDetails().location = edtAddress.getText().toString();
		AppState.instance.getDetails().statusCode = spinStatusCode.getSelectedItem().toString();
		AppState.instance.getDetails().title = edtTitle.getText().toString();
		AppState.instance.getDetails().favicon = edtFavicon.getText().toString();
		AppState.instance.getDetails().description = edtDescription.getText().toString();
		AppState.instance.getDetails().author = edtAuthor.getText().toString();
		AppState.instance.getDetails().keywords = edtKeywords.getText().toString();
		AppState.instance.getDetails().robots = edtRobots.getText().toString();
	}

	/**
	 * Show a field error and set the keyboard visibility
	 * @param view		The view that is the origin of the problem
	 * @param message	The message to display
	 * @param shake		Shake the view too
	 */
	@Override
	public void showFieldError(View view, String message, boolean shake) {
		super.showFieldError(view, message, shake);

		// Request focus to the origin view that raised an error
		View formView = findViewById(R.id.layout_domain_settings_edit);
		// The form container takes focus first, then the field. The field must be focusable in
		// touch mode, or requestFocusFromTouch will not move focus to it.
		formView.requestFocusFromTouch();
		view.setFocusableInTouchMode(true);
		view.requestFocusFromTouch();
	}

	/**
	 * Triggered when the cancel button is clicked
	 *
	 * @param view	The view that triggered this method
	 */
	public void domainSettingsRedirectCancel(View view) {
		// Reset to defaults
		AppState.instance.getDetails().reset();

		// Finish activity - close fragment
		finish();
	}

	/**
	 * Triggered when the delete button is clicked
	 *
	 * @param view	The view that triggered this method
	 */
	public void domainSettingsRedirectDelete(View view) {
		// Delete the subdomain redirect record
		try {
			// The result arrives in onResult, which also dismisses the progress shown
			// here. If queuing throws, no progress is shown.
			AppState.instance.getApiTaskManager().executeWithListener(new DeleteRedirectRecord(existingRedirect.recordKey), this);
			showProgressDialog(getString(R.string.domain_settings_redirect_deleting_redirect));
		} catch (ApiFault e) {
			e.printStackTrace();
		}
	}

	/**
	 * Triggered when the save button is clicked
	 *
	 * @param view	The view that triggered this method
	 */
	public void domainSettingsRedirectSave(View view) {
		// Save form
		saveFormToState();

		String subdomain, location, title, description, robots, keywords, favicon, author;

		// Read params
		AppState.Details d = AppState.instance.getDetails();
		// trim() needs non-null strings; saveFormToState has just filled every field from the
		// widgets.
		subdomain = d.subdomain.trim();
		location = d.location.trim();
		title = d.title.trim();
		description = d.description.trim();
		author = d.author.trim();
		keywords = d.keywords.trim();
		robots = d.robots.trim();
		favicon = d.favicon.trim();

		// Validate the form
		// Location is mandatory
		if ("".equals(location) || "http://".equals(location)) {
			showFieldError(
				findViewById(R.id.edt_domain_settings_redirect_forwarding_address),
				getString(R.string.txt_form_error_mandatory),
				true
			);

			// Done
			return;
		}
		// The unchanged favicon prefill is sent as an empty value.
		if ("http://".equals(favicon)) {
			favicon = "";
		}

		// Update a redirect record
		if (editMode) {

			// Update the redirect record
			UpdateRedirectRecord updateCommand = new UpdateRedirectRecord(existingRedirect.recordKey);
			updateCommand.setLocation(location);

			// While editing, the type is taken from the record, since the type spinner is hidden
			// in edit mode.
			if ("Headerredirect".equalsIgnoreCase(existingRedirect.type)) {
				updateCommand.setStatusCode(d.statusCode);
			}
			if ("Frameredirect".equalsIgnoreCase(existingRedirect.type)) {
				updateCommand.setTitle(title);
				updateCommand.setDescription(description);
				updateCommand.setAuthor(author);
				updateCommand.setKeywords(keywords);
				updateCommand.setRobots(robots);
				updateCommand.setFavicon(favicon);
			}

			// Add to pool
			try {
				AppState.instance.getApiTaskManager().executeWithListener(updateCommand, this);
				showProgressDialog(getString(R.string.domain_settings_redirect_updating_redirect));
			} catch (ApiFault e) {
				e.printStackTrace();
			}

		}

		// Create a new redirect
		else {

			// Create a new record
			CreateRedirectRecord createCommand = new CreateRedirectRecord(d.domainId, d.type.toLowerCase(), location);
			createCommand.setSubdomain(subdomain);
			// The type checks use the spinner label's case; only the value passed to the
			// constructor is lowercased.
			if ("Headerredirect".equals(d.type)) {
				createCommand.setStatusCode(d.statusCode);
			}
			if ("Frameredirect".equals(d.type)) {
				createCommand.setTitle(title);
				createCommand.setDescription(description);
				createCommand.setAuthor(author);
				createCommand.setKeywords(keywords);
				createCommand.setRobots(robots);
				createCommand.setFavicon(favicon);
			}

			// Add record to pool of record creation
			try {
				AppState.instance.getApiTaskManager().executeWithListener(createCommand, this);
				showProgressDialog(getString(R.string.domain_settings_redirect_creating_redirect));
			} catch (ApiFault e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Triggered when an API function has finished
	 *
	 * @param data	The result data, holding the finished function under "function"
	 */
	@Override
	public void onResult(HashMap<String, Object> data) {

		// Delete redirect
		if (data.get("function") instanceof DeleteRedirectRecord) {
			// Each branch dismisses the progress dialog opened when its command was queued. The
			// command class under "function" selects the branch.
			dismissProgressDialog();

			DeleteRedirectRecord deleteCommand = (DeleteRedirectRecord)data.get("function");

			// Is there an error?
			if (null == deleteCommand.getError()) {
				showToast(
					this,
					R.string.domain_settings_redirect_delete_success,
					Toast.LENGTH_SHORT
				);

				// The state is not reset on success here, unlike the cancel action.
				finish();
			} else {
				showToastText(
					this,
					getString(R.string.domain_settings_redirect_delete_error) + " " + errorMessageFor(deleteCommand.getError()),
					Toast.LENGTH_LONG
				);
			}
		}

		// Edit redirect
		if (data.get("function") instanceof UpdateRedirectRecord) {
			dismissProgressDialog();

			UpdateRedirectRecord updateCommand = (UpdateRedirectRecord)data.get("function");

			// Is there an error?
			if (null == updateCommand.getError()) {
				showToast(
					this,
					R.string.domain_settings_redirect_update_success,
					Toast.LENGTH_SHORT
				);

				finish();
			} else {
				handleUpdateError(updateCommand);
			}
		}

		// New redirect
		if (data.get("function") instanceof CreateRedirectRecord) {
			dismissProgressDialog();

			CreateRedirectRecord createCommand = (CreateRedirectRecord)data.get("function");

			// Is there an error
			if (null == createCommand.getError()) {
				showToast(
					this,
					R.string.domain_settings_redirect_create_success,
					Toast.LENGTH_SHORT
				);

				finish();
			} else {
				handleCreateError(createCommand);
			}
		}
	}

	/**
	 * Go to URL when the URL is clicked
	 *
	 * @param view	The URL view
	 */
	public void goToURL(View view) {
		EditText edt = (EditText) findViewById(R.id.edt_domain_settings_redirect_forwarding_address);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(edt.getText().toString()));
		startActivity(browserIntent);
	}

	/**
	 * Here is where most of the initialization happens
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		returnToMainOnLogout = true;

		// Extras are read only on a fresh start. After recreation these fields keep their initial
		// values, and onResume restores them from AppState details.
		if (null == savedInstanceState) {
			Intent i = getIntent();
			if (i != null) {
				Bundle b = i.getExtras();

				if (b != null) {
					// Clears values left from a previous form before the new domain or position is
					// stored.
					AppState.instance.getDetails().reset();

					// For creating a new redirect
					if (b.getString("domain_id") != null) {
						domainId = b.getString("domain_id");
						AppState.instance.getDetails().domainId = domainId;
						editMode = false;
					}

					// Editing an existing redirect
					editPosition = b.getInt("edit_pos", -1);
					AppState.instance.getDetails().editPosition = editPosition;
					if (editPosition > -1) {
						editMode = true;

						// Get the item at position
						existingRedirect = AppState.instance.getRedirectRecords().get(editPosition);
					} else {
						editMode = false;
					}
				}
			}
		}

		setContentView(R.layout.activity_domain_settings_redirect_edit);
	}

	/**
	 * Selected item in the spinner controlling the type of redirect changed
	 *
	 * @param parent	The spinner
	 * @param view		The view clicked
	 * @param position	The position of the clicked item
	 * @param id		The id of the clicked item
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// onResume sets selectedTypeIndex before calling setSelection, so the callback that call
		// fires returns here and does not overwrite state with half-built form values.
		if (selectedTypeIndex == position) {
			return;
		}

		// Saving first stores the newly selected type in state; populateForm then reads it and
		// shows the matching fields.
		selectedTypeIndex = position;

		// Save the current values to state
		saveFormToState();

		// Now let App State take the main role
		populateForm();
	}

	/**
	 * Do nothing
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}

	/**
	 * Starts at 0 to match the spinner's default first item, so its initial selection callback is
	 * ignored.
	 */
	private int selectedTypeIndex = 0;

	@Override
	protected void onPause() {
		// Storing the form here lets onResume's populateForm bring back the user's input after the
		// activity returns or is recreated.
		super.onPause();

		// Always save current form
		saveFormToState();
	}

	/**
	 * Initial inflation of the layout. When display is changing, the layout might need to be inflated from state
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Initial values if never loaded
		if (-1 == editPosition && (null == domainId)) {
			editPosition = AppState.instance.getDetails().editPosition;
			domainId = AppState.instance.getDetails().domainId;
		}

		// Recomputed on every resume, because edit mode after recreation comes only from the
		// restored position.
		editMode = editPosition > -1;
		if (editPosition > -1) {
			// Looked up again by position; the item listener's list must still hold the same
			// order.
			existingRedirect = AppState.instance.getRedirectRecords().get(editPosition);
		}

		/* Redirect Types Spinner */
		{
			Spinner spinnerCtrl = (Spinner) findViewById(R.id.sp_domain_settings_redirect_type_of_redirect);
			int spinnerConstantsArrayID;
			ArrayAdapter arrayAdapterSpn;
			spinnerConstantsArrayID = R.array.sa_domain_settings_redirect_type;
			arrayAdapterSpn = ArrayAdapter.createFromResource(this,
				spinnerConstantsArrayID, android.R.layout.simple_spinner_item);
			arrayAdapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerCtrl.setAdapter(arrayAdapterSpn);
			spinnerCtrl.setOnItemSelectedListener(this);
			if (AppState.instance.getDetails().type != null) {
				// The type spinner is restored from state before populateForm reads it in create
				// mode.
				selectedTypeIndex = arrayAdapterSpn.getPosition(AppState.instance.getDetails().type);
				spinnerCtrl.setSelection(selectedTypeIndex);
			} else {
				selectedTypeIndex = 0;
			}
		}

		/* Redirect Status Codes Spinner */
		{
			Spinner spinnerCtrl = (Spinner) findViewById(R.id.sp_domain_settings_redirect_status_code);
			int spinnerConstantsArrayID;
			ArrayAdapter arrayAdapterSpn;
			spinnerConstantsArrayID = R.array.sa_domain_settings_redirect_status_code;
			arrayAdapterSpn = ArrayAdapter.createFromResource(this,
				spinnerConstantsArrayID, android.R.layout.simple_spinner_item);
			arrayAdapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerCtrl.setAdapter(arrayAdapterSpn);
		}

		// Insert the data, do not ask for formData and render
		if (AppState.instance.getOrderGroups().getSelectedOrderData() != null && AppState.instance.getCustomerData().isLoggedIn()) {
			FormMap formData = AppState.instance.getOrderGroups().getSelectedOrderData();

			// The domain label and form fill happen only when exactly one domain is in the form
			// data; otherwise the form stays unfilled.
			if (formData.getList("domains") != null && formData.getList("domains").size() == 1) {

				// Get domain name
				FormMap domain = formData.getList("domains").getItem(0);
				if (domain.getString("dom_domain_full") != null) {
					TextView txtDomainName = (TextView) findViewById(R.id.txt_domain_settings_redirect_domain);
					// Leading dot so the domain reads as a suffix after the subdomain field, e.g.
					// "www" then ".domain".
					txtDomainName.setText("." + domain.getString("dom_domain_full"));
				}

				populateForm();
			}
		} else {
			// Form data not available
			openMainScreen();
		}
	}

}
