/*
 * Drives a customer sign-up screen in two phases: it asks the server for the registration form
 * fields, then submits what the user typed as a registration. The form fields are requested for
 * either a private or a company customer, rendered into a container and refilled from saved input.
 * The typed values are kept in formData across pauses, rotation and a switch between customer
 * types, so a newly built form gets them back. After a successful registration the user is logged
 * out, navigated away and logged in again with the new customer id and the password just entered.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Pattern;

import app.checkout.AppState;
import app.checkout.FormBuilder;
import app.net.ApiRequest;
import app.net.FormMap;
import app.net.QueryParams;
import app.net.RequestManager;
import requests.CustomerDataFormRequest;
import requests.RegisterIncompleteRequest;

public class RegisterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * The rendered form; stays null until the first field-list request succeeds, and is replaced
	 * on every later successful load.
	 */
	FormBuilder form = null;

	/**
	 * Customer type of the form most recently requested; restored from the saved state and then
	 * overridden by the radio group in onResume if a button is checked.
	 */
	boolean isCompany = false;

	/**
	 * Values last collected from the form; used both to refill a rebuilt form and as the source of
	 * the password for the login after registration.
	 */
	QueryParams formData = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The saved values may come back either as QueryParams or as a plain HashMap, so both are
		// accepted and a HashMap is wrapped; any other type leaves formData unchanged.
		if(savedInstanceState != null) {
			isCompany = savedInstanceState.getBoolean("is_company");
			if (savedInstanceState.getSerializable("data") instanceof QueryParams) {
				formData = (QueryParams) savedInstanceState.getSerializable("data");
			}
			if (savedInstanceState.getSerializable("data") instanceof HashMap) {
				formData = new QueryParams((HashMap<String, Object>) savedInstanceState.getSerializable("data"));
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only formData, the values captured by the last collectValues call, is stored, and only
		// while a rendered form currently yields values.
		outState.putBoolean("is_company", isCompany);
		if (form != null && form.collectValues() != null) {
			outState.putSerializable("data", formData);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// formData keeps the typed values so onRequestEnd can fill them into the form when it is
		// rebuilt.
		RequestManager.getInstance().cancelAndRemoveClass(CustomerDataFormRequest.class);
		if (form != null) {
			formData = form.collectValues();
		}
	}

	@Override
	protected void onResume() {
        super.onResume();

		final View view = findViewById(R.id.txtActivityName);
		if(view != null && view instanceof TextView) {
			((TextView)view).setText(R.string.txt_activity_name_register);
		}

		final AppState state = AppState.instance;
		// A logged-in user has nothing to register, so the screen closes before any form request
		// is made.
		if(state.getCustomerData().isLoggedIn()) {
			finish();
			return;
		}

		// The restored type is the fallback; a checked radio button takes precedence.
		boolean showCompanyFields = isCompany;
		final RadioGroup rg = (RadioGroup) findViewById(R.id.register_choose_customer_rg);
		if(rg != null) {
			rg.setOnCheckedChangeListener(this);
			switch (rg.getCheckedRadioButtonId()) {
				case R.id.register_private_customer_rb:
					showCompanyFields = false;
					break;
				case R.id.register_corporate_customer_rb:
					showCompanyFields = true;
					break;
			}
		}

		loadFields(showCompanyFields);
	}

	public void loadFields(boolean companyCustomer) {
		// Pending requests are cancelled and the container is emptied so that a slower answer for
		// the other customer type cannot render a second form; the spinner stays visible until
		// onRequestEnd builds the new form.
		RequestManager.getInstance().cancelAll();
		ViewGroup vg = (ViewGroup) findViewById(R.id.ll_register_container);
		vg.removeAllViews();
		findViewById(R.id.pgbLoadingNext).setVisibility(View.VISIBLE);
		isCompany = companyCustomer;
		RequestManager.getInstance().enqueue(new CustomerDataFormRequest(this, companyCustomer));
	}

	public void registerCancel(View view) {
        RequestManager.getInstance().cancelAndRemoveClass(CustomerDataFormRequest.class);
        finish();
	}

	public void registerNew(View view) {
		// Taps are ignored until a form exists, while the fields are still loading, and while a
		// registration is already being sent, so at most one registration request is queued.
		if(form == null) {
			return;
		}
		if(RequestManager.getInstance().containsClass(CustomerDataFormRequest.class)) {
			return;
		}
		if(RequestManager.getInstance().containsClass(RegisterIncompleteRequest.class)) {
			return;
		}

		showProgressDialog(getString(R.string.register_sending));

		this.formData = form.collectValues();

		RegisterIncompleteRequest request = new RegisterIncompleteRequest(this, isCompany);

		if(formData != null) {

            // a birthday made only of dashes counts as not entered
            if (formData.get("c_birthday") != null && formData.get("c_birthday") instanceof String && Pattern.compile("^-*$").matcher((String)formData.get("c_birthday")).find()) {
                // Example: "--" is sent as "". The pattern also matches an empty value, which
                // stays empty.
                formData.put("c_birthday", "");
            }
			request.putAll(formData);
		}

		RequestManager.getInstance().enqueue(request);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id only cancels the pending field request and loads nothing new.
		RequestManager.getInstance().cancelAndRemoveClass(CustomerDataFormRequest.class);
		switch (checkedId) {
			case R.id.register_corporate_customer_rb:
				loadFields(true);
				break;
			case R.id.register_private_customer_rb:
				loadFields(false);
				break;
		}
	}

	@Override
	public void onRequestEnd(final ApiRequest request) {
		super.onRequestEnd(request);
        // A failed field request closes the screen, because there is no form to show.
        if(request instanceof CustomerDataFormRequest) {
            if (request.isApiError()) {
				showToastText(this, getString(R.string.register_get_fields_error) + " " + request.getMessage(), Toast.LENGTH_LONG);
				finish();
			} else {
				FormMap data = request.getResult();

				form = new FormBuilder(data.getObject("address"), (ViewGroup) findViewById(R.id.ll_register_container));
				form.render();

				// Refilling keeps the user's input after rotation, after resuming, or after a
				// switch between private and company fields.
				if(formData != null) {
					form.fillValues(formData);
				}

				findViewById(R.id.pgbLoadingNext).setVisibility(View.GONE);
			}
		}
        if(request instanceof RegisterIncompleteRequest) {
			if (request.isApiError()) {
				dismissProgressDialog();
				// Field errors are placed on the form; the general error dialog appears only when
				// the response carries no field-specific parameters.
				if(form != null) {
					form.showErrors(request.getResult(), request.getCode(), request.getMessage());
				}

				if (!request.hasErrorParams()) {
					showErrorDialog(getString(R.string.register_error), request.getMessage());
				}
			} else {
				// The new customer id from the response and the password from the submitted values
				// are used to log straight in.
				AppState.instance.setForceUpdate(false);
                logoutAndNavigate(AppState.instance.getSection());

				FormMap data = request.getResult();
				String custId = data.get("c_id").toString();
				String pw = formData.get("c_password").toString();

				login(custId, pw);
			}
		}
	}
}
