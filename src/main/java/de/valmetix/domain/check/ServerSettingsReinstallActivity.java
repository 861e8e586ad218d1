/*
 * Drives a server reinstall form: the user picks an OS image, an optional install language, an
 * optional post-install script and whether to reset the boot device, and the choice is sent as a
 * reinstall request. On resume, loadServerSettings clears the cached data and requests order
 * details and OS images at once. onRequestEnd stores each result and only builds the form once
 * both are present, then, when the post-install feature is on, requests scripts for the checked OS
 * and finishes the form when they arrive. The three awaiting flags record which of initial load,
 * OS reload or script reload is in progress. Choices are kept in the shared draft in AppState, so
 * they survive pausing and are what startReinstall sends.
 */
package de.valmetix.domain.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import app.checkout.AppState;
import app.checkout.UiUtils;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.OrderDetailsRequest;
import requests.PossibleOsImagesRequest;
import requests.ReinstallRequest;
import requests.ServerPostinstallScriptListRequest;

public class ServerSettingsReinstallActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Spinner positions map one to one onto this list; index 0 holds an empty code, which
	 * startReinstall sends as no language.
	 */
	private ArrayList<String> languageCodes;

	/**
	 * Order details, OS image list and script list from the last responses; null means not loaded
	 * yet, and onRequestEnd waits on the first two being non-null.
	 */
	private FormMap serverData = null;
	private FormMap osImageData = null;
	private FormMap postinstallScriptData = null;
	/**
	 * Language position last acted on; onItemSelected compares against it so a callback for an
	 * unchanged position does not reload the OS images.
	 */
	private int selectedLangIndex = 0;
	/**
	 * Set when a load fails and the activity finishes, so onPause does not save the half-built
	 * form into the draft.
	 */
	private boolean hasFailed = false;
	/**
	 * Only one of these three is normally set at a time: the OS and script reload flags are set
	 * only when no earlier load is still pending, so onRequestEnd finishes each load in one
	 * branch.
	 */
	private boolean awaitingInitialLoad = false;
	private boolean awaitingOsReload = false;
	private boolean awaitingScriptReload = false;
	/**
	 * Script ids aligned with the script spinner's entries, with "" at index 0 for the first
	 * entry, so position i maps to postinstallScriptIds.get(i).
	 */
	private ArrayList<String> postinstallScriptIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resetForm extra is honoured only on a fresh create; a recreated activity keeps the
		// draft it had.
		if(savedInstanceState == null) {
			Intent intent = this.getIntent();
			if(intent != null) {
				Bundle extras = intent.getExtras();
				if(extras != null) {
					if(extras.getBoolean("resetForm") == true) {
						AppState.instance.getDraft().reset();
					}
				}
			}
		}

		this.returnToMainOnLogout = true;
		// Create dropdown values for languages
		postinstallScriptIds = new ArrayList<String>();
		languageCodes = new ArrayList<String>();
		languageCodes.add("");
		languageCodes.add("de");
		languageCodes.add("en");
		languageCodes.add("ru");
		languageCodes.add("fr");
		languageCodes.add("es");

		setContentView(R.layout.activity_server_settings_reinstall);
	}

	/**
	 * Builds the label for an OS id; a blank id gives the "none" text. The name comes from the
	 * server's current OS when the id matches it (which also gives the end-of-life flag), and an
	 * entry in the OS image list overrides it and adds price and status. For example, a testing
	 * image named N with price P becomes N followed by the testing label and formatted price in
	 * brackets, plus the end-of-life suffix if flagged. Returns null when neither source knows the
	 * id.
	 */
	private String getOsDisplayName(String osId) {
		if(osId == null || osId.trim().equals("")) {
			return getString(R.string.server_settings_reinstall_os_current_none);
		}
		else {
			String osName = null;
			String osStatus = null;
			String osPrice = null;
			boolean osIsEol = false;
			if(this.serverData != null  && osId.equals(this.serverData.getString("srv_os_id"))) {
				osName = this.serverData.getString("srv_os_name");
				osIsEol = (this.serverData.getString("srv_os_is_eol").equals("1") ? true : false);
			}
			// The image list overrides the server's name because only it carries price and status.
			if(this.osImageData != null && this.osImageData.getObject("os_data_list") != null) {
				for(Map.Entry<String, Object>osDataEntry : this.osImageData.getObject("os_data_list").entrySet()) {
					String osDataKey = osDataEntry.getKey();
					FormMap osData = this.osImageData.getObject("os_data_list").getObject(osDataKey);
					if(osData.getString("os_id").equals(osId)) {
						osName = osData.getString("os_name");
						osPrice = osData.getString("os_license_cpu_price");
						osStatus = osData.getString("os_status");
						break;
					}
				}

			}
			if(osName == null) {
				return null;
			}
			if(osPrice != null) {
				osPrice = getString(R.string.server_settings_reinstall_os_price, osPrice);
				if("testing".equals(osStatus)) {
					osPrice = getString(R.string.server_settings_reinstall_os_status_testing) + ", " + osPrice;
				}
				if("unstable".equals(osStatus)) {
					osPrice = getString(R.string.server_settings_reinstall_os_status_unstable) + ", " + osPrice;
				}
			}
			if(osPrice != null) {
				osName = osName + " (" + osPrice + ")";
			}
			if(osIsEol) {
				osName = osName + " " + getString(R.string.server_settings_reinstall_os_eol);
			}
			return osName;
		}
	}

	/**
	 * Reads the language spinner live rather than the draft; with nothing selected it falls back
	 * to index 0, the empty code.
	 */
	private String getSelectedLanguage() {
		int selectedLangIndex = ((Spinner)this.findViewById(R.id.spServerSettingsReinstallLang)).getSelectedItemPosition();
		if(selectedLangIndex == AdapterView.INVALID_POSITION) {
			selectedLangIndex = 0;
		}
		return languageCodes.get(selectedLangIndex);
	}

	/**
	 * Needs serverData loaded; a missing or blank srv_os_id means the server has no OS yet, which
	 * switches several texts to the initialisation wording.
	 */
	private boolean hasOsSelected() {
		if(this.serverData.getString("srv_os_id") == null) {
			return false;
		}
		return (this.serverData.getString("srv_os_id").trim().equals("")) ? false : true;
	}

	/**
	 * Does nothing when the selected order has no srv_id. Otherwise it restores the draft language
	 * in the spinner, drops all cached data and sends order details and OS image requests in
	 * parallel; onRequestEnd builds the form once both have arrived.
	 */
	private void loadServerSettings() {
		FormMap serverData = AppState.instance.getOrderGroups().getSelectedOrderData();
		if(serverData.getString("srv_id") == null) {
			return;
		}
		Spinner langSpinner = (Spinner)this.findViewById(R.id.spServerSettingsReinstallLang);
		langSpinner.setOnItemSelectedListener(this);
		// If the draft language is not in the list, selectedLangIndex becomes -1, so the spinner's
		// next selection callback at any position reloads the OS images.
		int langIndex = languageCodes.indexOf(AppState.instance.getDraft().lang);
		this.selectedLangIndex = langIndex;
		if(langIndex >= 0) {
			langSpinner.setSelection(langIndex);
		}
		this.serverData = null;
		this.osImageData = null;
		this.postinstallScriptData = null;
		// Set before enqueueing so the responses are handled by the initial-load branch of
		// onRequestEnd.
		this.awaitingInitialLoad = true;
		RequestManager.getInstance().enqueue(new OrderDetailsRequest(this));
		// Uses the draft language, not the spinner, since the spinner selection may not have been
		// applied yet.
		RequestManager.getInstance().enqueue(new PossibleOsImagesRequest(this, AppState.instance.getDraft().lang));
		showContentLoading(true);
	}

	/**
	 * Fills the rest of the form from serverData and postinstallScriptData and hides the content
	 * and script spinners' loading views; serverData must be loaded.
	 */
	private void updateForm() {
		TextView currentOsView = (TextView)this.findViewById(R.id.txtServerSettingsReinstallCurrentOs);
		currentOsView.setText(getString(R.string.server_settings_reinstall_os_current, getOsDisplayName(serverData.getString("srv_os_id"))));

		TextView currentUsedPostinstallScriptView = (TextView)this.findViewById(R.id.txtServerSettingsReinstallCurrentPostinstallScript);
		if (this.serverData.getString("srv_osps_selected_name") != null) {
			String att = serverData.getString("srv_osps_selected_name");
			if (this.serverData.getString("srv_osps_selected_lastchange") != null) {
				att += " (";
				att += getString(R.string.server_settings_reinstall_osps_modified);
				att += ": ";
				// The stored change time is in seconds and Date wants milliseconds, so a value of
				// 60 becomes 60000.
				att += de.valmetix.domain.check.AppUtils.ServerConfig.formatDate(new Date(Long.parseLong(this.serverData.getString("srv_osps_selected_lastchange")) * 1000));
				att += ")";
			}

			currentUsedPostinstallScriptView.setText(getString(R.string.server_settings_reinstall_osps_current, att));
			currentUsedPostinstallScriptView.setVisibility(View.VISIBLE);
		} else {
			currentUsedPostinstallScriptView.setVisibility(View.GONE);
		}

		if (this.postinstallScriptData == null) {
			this.findViewById(R.id.llServerSettingsReinstallScript).setVisibility(View.GONE);
		} else {
			Spinner postinstallScript = (Spinner)this.findViewById(R.id.spServerSettingsReinstallScript);
			ArrayList<String> psslist = new ArrayList<String>();

			// Rebuilt with each script list so the ids stay aligned with the spinner entries added
			// below.
			this.postinstallScriptIds = new ArrayList<String>();
			this.postinstallScriptIds.add("");

			// With no scripts the spinner shows one hint entry, which lines up with the single ""
			// id.
			if (this.postinstallScriptData.getObject("os_postinstall_scripts").size() < 1) {
				psslist.add(getString(R.string.server_settings_reinstall_no_scripts_found));
				postinstallScript.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, psslist));
			} else {
				psslist.add(getString(R.string.server_settings_reinstall_do_not_run_a_script));
				for(Map.Entry<String, Object>psEntry : this.postinstallScriptData.getObject("os_postinstall_scripts").entrySet()) {
					String psKey = psEntry.getKey();
					FormMap ps = this.postinstallScriptData.getObject("os_postinstall_scripts").getObject(psKey);
					this.postinstallScriptIds.add(ps.getString("srv_osps_id"));
					String att = ps.getString("srv_osps_name");
					att += " (";
					att += getString(R.string.server_settings_reinstall_osps_modified);
					att += ": ";
					att += ps.getString("srv_osps_lastchange_date");
					att += ")";
					psslist.add(att);
				}

				postinstallScript.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, psslist));

				// An empty draft id means the user made no choice, so the script currently stored
				// on the server is preselected instead.
				String osps_id = AppState.instance.getDraft().ospsId;
				if ("".equals(osps_id) && this.serverData.getString("srv_osps_selected_id") != null) {
					osps_id = this.serverData.getString("srv_osps_selected_id");
				}
				int i = this.postinstallScriptIds.indexOf(osps_id);
				// A null or unknown id gives -1, leaving the spinner at its first entry.
				if(i >= 0 && i < postinstallScript.getCount()) {
					postinstallScript.setSelection(i);
				}
			}

			this.findViewById(R.id.llServerSettingsReinstallScript).setVisibility(View.VISIBLE);
		}


		CheckBox resetBootdevice = (CheckBox)this.findViewById(R.id.cbServerSettingsReinstallResetBootdevice);
		// The boot device option is shown only for a server with an OS that is not marked virtual
		// ("1"); a missing flag counts as not virtual.
		if (this.hasOsSelected() && (this.serverData.getString("srv_virtual") == null || this.serverData.getString("srv_virtual").equals("1") == false)) {
			resetBootdevice.setVisibility(View.VISIBLE);
			resetBootdevice.setChecked(AppState.instance.getDraft().resetBootdevice);
		}
		else {
			resetBootdevice.setVisibility(View.GONE);
		}

		if(this.hasOsSelected() == true) {
			this.findViewById(R.id.txtServerSettingsReinstallCurrentOs).setVisibility(View.VISIBLE);
		}
		else {
			this.findViewById(R.id.txtServerSettingsReinstallCurrentOs).setVisibility(View.GONE);
		}

		Button startReinstallButton = (Button)this.findViewById(R.id.btnServerSettingsReinstallStart);
		startReinstallButton.setText((this.hasOsSelected() == true) ? R.string.server_settings_reinstall_start : R.string.server_settings_reinstall_start_initialisation);

		this.showContentLoading(false);
		this.showScriptLoading(false);
	}

	/**
	 * With force it drops the image and script data and requests the image list for the spinner's
	 * language, marking an OS reload unless the initial load is still pending. Without force it
	 * rebuilds the radio group from osImageData, or leaves the group untouched when the list is
	 * missing or empty, and then hides the loading view.
	 */
	private void loadOsImages(boolean force) {
		if(force == true) {
			FormMap serverData = AppState.instance.getOrderGroups().getSelectedOrderData();
			if(serverData != null && serverData.getString("srv_id") != null) {
				this.osImageData = null;
				this.postinstallScriptData = null;
				if(this.awaitingInitialLoad == false) {
					this.awaitingOsReload = true;
				}
				RequestManager.getInstance().enqueue(new PossibleOsImagesRequest(this, this.getSelectedLanguage()));
				showOsImagesLoading(true);
			}
		}
		else {
			RadioGroup osImagesGroup = (RadioGroup)this.findViewById(R.id.rgServerSettingsReinstallOsImages);
			if (osImageData != null && osImageData.getObject("os_data_list") != null && osImageData.getObject("os_data_list").size() > 0) {
				osImagesGroup.removeAllViews();

				// Entries whose status is exactly "stable" go in one group; all others, including
				// unstable ones, go in the testing group.
				FormMap osStatusGroups = new FormMap();
				FormMap osStatusGroupOSs = new FormMap();
				FormMap osStatusGroupOSsTesting = new FormMap();
				for(Map.Entry<String, Object>osDataEntry : this.osImageData.getObject("os_data_list").entrySet()) {
					String osDataKey = osDataEntry.getKey();
					FormMap osData = this.osImageData.getObject("os_data_list").getObject(osDataKey);
					if (osData.getString("os_status").equals("stable")) {
						osStatusGroupOSs.put(osDataKey, osData);
					} else {
						osStatusGroupOSsTesting.put(osDataKey, osData);
					}
				}

				osStatusGroups.put("stable", osStatusGroupOSs);
				osStatusGroups.put("testing", osStatusGroupOSsTesting);
				boolean isFirstTestingOs = true;
				for (Map.Entry<String, Object> osStatusGroupEntry : osStatusGroups.entrySet()) {
					String osStatusGroupKey = osStatusGroupEntry.getKey();
					FormMap osStatusGroup = osStatusGroups.getObject(osStatusGroupKey);

					for(Map.Entry<String, Object>osDataEntry : osStatusGroup.entrySet()) {

						String osDataKey = osDataEntry.getKey();
						FormMap osData = osStatusGroup.getObject(osDataKey);
						RadioButton osImageRadioButton = new RadioButton(this);
						// The OS id is stored as a view tag under this key so selectRadioByTag and
						// getCheckedTagFor can map radios back to ids.
						osImageRadioButton.setTag(R.string.server_settings_reinstall_os_id_tag, osData.getString("os_id"));
						osImageRadioButton.setText(this.getOsDisplayName(osData.getString("os_id")));
						osImageRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						// The bold caption is inserted once, directly before the first radio of
						// the testing group.
						if (isFirstTestingOs && osStatusGroupKey.equals("testing")) {
							isFirstTestingOs = false;
							TextView captionTesting = new TextView(this);
							captionTesting.setText(this.getString(R.string.server_settings_reinstall_os_testing_caption));
							captionTesting.setTypeface(Typeface.DEFAULT_BOLD);
							RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(UiUtils.createMarginParams(
									RadioGroup.LayoutParams.MATCH_PARENT,
									RadioGroup.LayoutParams.WRAP_CONTENT,
									6, 12, 0, 12));
							captionTesting.setLayoutParams(layoutParams);

							osImagesGroup.addView(captionTesting);
						}
						osImagesGroup.addView(osImageRadioButton);
					}

				}

				// The checked OS falls back from the draft's OS id to the server's current OS to
				// the first listed image; only when the draft id matched is the draft id then
				// cleared.
				if(UiUtils.selectRadioByTag(osImagesGroup, R.string.server_settings_reinstall_os_id_tag, AppState.instance.getDraft().osId) == false) {
					if(UiUtils.selectRadioByTag(osImagesGroup, R.string.server_settings_reinstall_os_id_tag, this.serverData.getString("srv_os_id")) == false) {
						UiUtils.selectRadioByTag(osImagesGroup, R.string.server_settings_reinstall_os_id_tag, this.osImageData.getObject("os_data_list").getIndexed(0).getString("os_id"));
					}
				}
				else {
					AppState.instance.getDraft().osId = "";
				}
				// Attached after the initial selection is made, so choosing an OS from now on
				// reloads the script list.
				osImagesGroup.setOnCheckedChangeListener(this);


			}
			showOsImagesLoading(false);
		}
	}

	/**
	 * Requests the script list for the checked OS. A script reload is marked only when no initial
	 * load or OS reload is pending, since those branches also finish on the script response.
	 */
	private void loadPostinstallScripts() {
		if (this.awaitingInitialLoad == false && this.awaitingOsReload == false) {
			this.awaitingScriptReload = true;
		}
		// Cancelling earlier script requests ensures a response for a previously checked OS cannot
		// overwrite the list for the current one.
		RequestManager.getInstance().cancelAll(ServerPostinstallScriptListRequest.class);

		Spinner postinstallScript = (Spinner)this.findViewById(R.id.spServerSettingsReinstallScript);
		// Saves the current script choice into the draft before the spinner is rebuilt, so
		// updateForm can reselect it; with nothing selected the draft id becomes null, which later
		// matches no entry.
		if (this.postinstallScriptData != null && postinstallScript != null) {
			int postinstallScriptIndex  = postinstallScript.getSelectedItemPosition();
			if (postinstallScriptIndex == AdapterView.INVALID_POSITION) {
				AppState.instance.getDraft().ospsId = null;
			} else {
				AppState.instance.getDraft().ospsId = this.postinstallScriptIds.get(postinstallScriptIndex);
			}
		}

		RadioGroup osImagesGroup = (RadioGroup)this.findViewById(R.id.rgServerSettingsReinstallOsImages);
		String selectedOsId = null;
		if (osImagesGroup != null) {
			selectedOsId = (String) UiUtils.getCheckedTagFor(osImagesGroup, R.string.server_settings_reinstall_os_id_tag);
		}
		// With no OS checked nothing is requested and the script loading view is not shown.
		if (selectedOsId != null) {
			RequestManager.getInstance().enqueue(new ServerPostinstallScriptListRequest(this, selectedOsId));
			showScriptLoading(true);
		}
	}

	private void showContentLoading(boolean loading) {
		if(loading == true) {
			this.findViewById(R.id.pgbServerSettingsReinstallLoadingContent).setVisibility(View.VISIBLE);
			this.findViewById(R.id.llServerSettingsReinstallContent).setVisibility(View.GONE);
		}
		else {
			this.findViewById(R.id.pgbServerSettingsReinstallLoadingContent).setVisibility(View.GONE);
			this.findViewById(R.id.llServerSettingsReinstallContent).setVisibility(View.VISIBLE);
		}
	}

	private void showOsImagesLoading(boolean loading) {
		if(loading == true) {
			this.findViewById(R.id.rlServerSettingsReinstallLoadingOsImages).setVisibility(View.VISIBLE);
			this.findViewById(R.id.rgServerSettingsReinstallOsImages).setVisibility(View.GONE);
		}
		else {
			this.findViewById(R.id.rlServerSettingsReinstallLoadingOsImages).setVisibility(View.GONE);
			this.findViewById(R.id.rgServerSettingsReinstallOsImages).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each view is null-checked before its visibility is set.
	 */
	private void showScriptLoading(boolean loading) {
		if(loading == true) {
			if (this.findViewById(R.id.pgbServerSettingsReinstallLoadingPostinstallScript) != null) {
				this.findViewById(R.id.pgbServerSettingsReinstallLoadingPostinstallScript).setVisibility(View.VISIBLE);
			}
			if (this.findViewById(R.id.spServerSettingsReinstallScript) != null) {
				this.findViewById(R.id.spServerSettingsReinstallScript).setVisibility(View.GONE);
			}
		}
		else {
			if (this.findViewById(R.id.pgbServerSettingsReinstallLoadingPostinstallScript) != null) {
				this.findViewById(R.id.pgbServerSettingsReinstallLoadingPostinstallScript).setVisibility(View.GONE);
			}
			if (this.findViewById(R.id.spServerSettingsReinstallScript) != null) {
				this.findViewById(R.id.spServerSettingsReinstallScript).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes the current form into the shared draft. Each field is first reset to its default
	 * (empty string, or true for the boot device reset) and then overwritten from its view when
	 * that view exists and has a valid selection, so a form that never loaded leaves defaults
	 * rather than stale values. OS and script ids are only read once their data has been loaded.
	 */
	private void saveFormState() {
		AppState.instance.getDraft().lang = "";
		View langSpinnerView = this.findViewById(R.id.spServerSettingsReinstallLang);
		if(langSpinnerView != null && langSpinnerView instanceof Spinner) {
			Spinner langSpinner = (Spinner)langSpinnerView;
			int langSelected = langSpinner.getSelectedItemPosition();
			if(langSelected != AdapterView.INVALID_POSITION) {
				// The catch covers a spinner position outside languageCodes, which keeps the empty
				// default.
				try {
					String lang = this.languageCodes.get(langSelected);
					AppState.instance.getDraft().lang = lang;
				}
				catch (IndexOutOfBoundsException e) {
				}
			}
		}
		AppState.instance.getDraft().osId = "";
		View osImagesGroupView = this.findViewById(R.id.rgServerSettingsReinstallOsImages);
		if(this.osImageData != null && osImagesGroupView != null && osImagesGroupView instanceof RadioGroup) {
			RadioGroup osImagesGroup = (RadioGroup)osImagesGroupView;
			Object osId = UiUtils.getCheckedTagFor(osImagesGroup, R.string.server_settings_reinstall_os_id_tag);
			if(osId != null) {
				AppState.instance.getDraft().osId = osId.toString();
			}
		}

		AppState.instance.getDraft().ospsId = "";
		View postinstallScriptView = this.findViewById(R.id.spServerSettingsReinstallScript);
		if(this.postinstallScriptData != null && postinstallScriptView != null && postinstallScriptView instanceof Spinner) {
			Spinner postinstallScript = (Spinner)postinstallScriptView;
			int postinstallScriptSelected = postinstallScript.getSelectedItemPosition();
			if(postinstallScriptSelected != AdapterView.INVALID_POSITION) {
				try {
					String ps = this.postinstallScriptIds.get(postinstallScriptSelected);
					AppState.instance.getDraft().ospsId = ps;
					Log.w("", "G.o.getServerReinstallFormState().osps_id: " + AppState.instance.getDraft().ospsId);
				}
				catch (IndexOutOfBoundsException e) {
				}
			}
		}

		AppState.instance.getDraft().resetBootdevice = true;
		View resetBootdeviceView = this.findViewById(R.id.cbServerSettingsReinstallResetBootdevice);
		if(resetBootdeviceView != null && resetBootdeviceView instanceof CheckBox) {
			CheckBox resetBootdevice = (CheckBox)resetBootdeviceView;
			AppState.instance.getDraft().resetBootdevice = resetBootdevice.isChecked();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After a failed load the form may be incomplete, so the draft is left as it was.
		if(this.hasFailed == false) {
			this.saveFormState();
		}
	}

	@Override
	protected void onResume() {
		// The form is reloaded on every resume; without a selected order or a logged-in customer
		// the main screen is opened instead.
		super.onResume();
		FormMap currentOrder = AppState.instance.getOrderGroups().getSelectedOrderData();
		if(currentOrder != null && AppState.instance.getCustomerData().isLoggedIn() == true) {
			View txtActivityNameView = this.findViewById(R.id.txtActivityName);
			if(txtActivityNameView != null && txtActivityNameView instanceof TextView) {
				((TextView)txtActivityNameView).setText(R.string.txt_activity_name_settings_reinstall);
			}
			this.bindContractSettingsText(AppState.instance.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

			this.loadServerSettings();
		}
		else {
			this.openMainScreen();
		}
	}

	/**
	 * Saves the form first so the draft holds the current choices, which both the OS name lookup
	 * below and startReinstall read. Title and message switch to initialisation wording when the
	 * server has no OS; the note and the in-process warning are only added when it does.
	 */
	public void showReinstallConfirmDialog(View v) {
		this.saveFormState();
		FormMap currentOrder = AppState.instance.getOrderGroups().getSelectedOrderData();
		if(currentOrder == null || currentOrder.getString("srv_id") == null) {
			this.showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
		}
		String osName = "";

		this.confirmDialog = null;
		String title = this.getString(R.string.server_settings_reinstall_confirm_title);
		if(this.hasOsSelected() == false) {
			title = this.getString(R.string.server_settings_reinstall_confirm_title_initialisation);
		}

		String msgWarning = "";
		// Warn about a reinstall already in process, but not for an initialisation.
		if (this.serverData.getString("srv_status").equals("in_process") && this.hasOsSelected() == true) {
			msgWarning = this.getString(R.string.server_settings_reinstall_warning_already_install) + "\n\n";
		}
		String msgNote = "";
		if(this.hasOsSelected()) {
			msgNote = this.getString(R.string.server_settings_reinstall_confirm_msg_note) + "\n\n";
		}

		// The OS name shown in the message is looked up by the draft id in the image list; if none
		// matches, an empty name is used.
		if(this.osImageData != null && this.osImageData.getObject("os_data_list") != null) {
			for(Map.Entry<String, Object> osDataEntry : this.osImageData.getObject("os_data_list").entrySet()) {
				String osDataKey = osDataEntry.getKey();
				FormMap osData = this.osImageData.getObject("os_data_list").getObject(osDataKey);
				if(osData.getString("os_id").equals(AppState.instance.getDraft().osId)) {
					osName = osData.getString("os_name");
					break;
				}
			}
		}
		// The three values fill the message's format arguments in the order note, warning, OS
		// name.
		String msg = this.getString(R.string.server_settings_reinstall_confirm_msg, msgNote, msgWarning, osName);
		// The dialog tag is what onClick checks to start the reinstall.
		this.showConfirmDialog(title, msg, this.getString(R.string.server_settings_reinstall_confirm_ok), this.getString(R.string.server_settings_reinstall_confirm_cancel), "dialog_confirm_server_settings_reinstall");

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(this.selectedLangIndex == position) {
			return; // No need to reload if lang isn't changed.
		}
		// Any real change reloads the OS image list in the new language, which in turn clears and
		// refetches the scripts.
		this.selectedLangIndex = position;
		this.loadOsImages(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Sends the draft as a reinstall request: a blank language or script id becomes null and the
	 * boot device flag becomes "1" or "0". The content view is hidden until onRequestEnd handles
	 * the response.
	 */
	public void startReinstall() {
		FormMap currentOrder = AppState.instance.getOrderGroups().getSelectedOrderData();
		if(currentOrder == null || currentOrder.getString("srv_id") == null) {
			this.showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
			return;
		}
		RequestManager.getInstance().enqueue(new ReinstallRequest(this, AppState.instance.getDraft().osId, (AppState.instance.getDraft().lang.trim().equals("") ? null : AppState.instance.getDraft().lang), (AppState.instance.getDraft().resetBootdevice == true) ? "1" : "0", (AppState.instance.getDraft().ospsId.trim().equals("") ? null : AppState.instance.getDraft().ospsId), "1", null, null));
		this.showContentLoading(true);
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// Only the positive button of the reinstall confirmation starts the request; the base
		// class handles the dialog either way.
		if(whichButton == DialogInterface.BUTTON_POSITIVE) {
			if(this.dialogTag.equals("dialog_confirm_server_settings_reinstall")) {
				this.startReinstall();
			}
		}
		super.onClick(dialog, whichButton);
	}

	@Override
	public void onRequestEnd(ApiRequest apiRequest) {
		super.onRequestEnd(apiRequest);
		if(apiRequest instanceof OrderDetailsRequest) {
			if(apiRequest.isApiError() == false) {
				this.serverData = apiRequest.getResult();
			}
			else {
				this.showToastText(this, apiRequest.getMessage(), Toast.LENGTH_LONG);
				this.hasFailed = true;
				this.finish();
			}
		}
		if(apiRequest instanceof PossibleOsImagesRequest) {
			if(apiRequest.isApiError() == false) {
				this.osImageData = apiRequest.getResult();
			}
			else {
				this.showToastText(this, apiRequest.getMessage(), Toast.LENGTH_LONG);
				this.hasFailed = true;
				this.finish();
			}
		}
		// Returns early, so a reinstall response never runs the form-building block below.
		if(apiRequest instanceof ReinstallRequest) {
			if(apiRequest.isApiError() == false) {
				// The message starts as the initialisation text, switches to the virtual variant
				// when srv_virtual is "1", and becomes the plain success text whenever the server
				// already had an OS. The note about resetting the boot device is appended only for
				// a requested reset on a server with an OS and srv_virtual missing or "0".
				String successMsg = this.getString(R.string.server_settings_reinstall_success_initialisation);
				if(this.serverData.getString("srv_virtual") != null && this.serverData.getString("srv_virtual").equals("1") == true) {
					successMsg = this.getString(R.string.server_settings_reinstall_success_initialisation_virtual);
				}
				if (this.hasOsSelected() == true) {
					successMsg = this.getString(R.string.server_settings_reinstall_success);
				}
				if (AppState.instance.getDraft().resetBootdevice == true && this.hasOsSelected() == true && (this.serverData.getString("srv_virtual") == null || this.serverData.getString("srv_virtual").equals("0"))) {
					successMsg += "\n\n" + this.getString(R.string.server_settings_reinstall_success_reset_bootdevice);
				}
				this.messageDialog = null;
				this.showErrorDialog(this.getString(R.string.success), successMsg);
				// Reloads every piece of data so the form reflects the server after the reinstall.
				this.loadServerSettings();
			}
			else {
				this.messageDialog = null;
				this.showErrorDialog(this.getString(R.string.error), apiRequest.getMessage());
				this.showContentLoading(false);
			}
			return;
		}
		if(apiRequest instanceof ServerPostinstallScriptListRequest) {
			if(apiRequest.isApiError() == false) {
				this.postinstallScriptData = apiRequest.getResult();
			}
			else {
				this.showToastText(this, apiRequest.getMessage(), Toast.LENGTH_LONG);
				this.hasFailed = true;
				this.finish();
			}
		}

		if (this.serverData != null && this.osImageData != null) {
			if (this.awaitingInitialLoad == true) {
				// With the post-install feature off ("0") the form is built straight away without
				// any script request.
				if(this.serverData.getString("feature_postinstall_script").equals("0")) { // User has not feature
					this.loadOsImages(false);
					this.updateForm();
					this.awaitingInitialLoad = false;
				}
				else if(this.postinstallScriptData == null) { // Scripts not loaded yet
					this.loadOsImages(false);
					this.loadPostinstallScripts();
				}
				else {
					this.updateForm();
					this.awaitingInitialLoad = false;
				}
			}

			// Same three-step completion as the initial load, for a reload caused by a language
			// change.
			if (this.awaitingOsReload == true) {
				if(this.serverData.getString("feature_postinstall_script").equals("0")) { // User has not feature
					this.loadOsImages(false);
					this.updateForm();
					this.awaitingOsReload = false;
				}
				else if(this.postinstallScriptData == null) { // Scripts not loaded yet
					this.loadOsImages(false);
					this.loadPostinstallScripts();
				}
				else {
					this.updateForm();
					this.awaitingOsReload = false;
				}
			}

			// A script reload only needs the form refreshed once the new list has arrived.
			if (this.awaitingScriptReload == true && this.postinstallScriptData != null) {
				this.updateForm();
				this.awaitingScriptReload = false;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Without the post-install feature a new OS choice needs no script list.
		if(this.serverData.getString("feature_postinstall_script").equals("0")) { // User has not feature
			return;
		}
		this.loadPostinstallScripts();
	}
}
