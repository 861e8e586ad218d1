/*
 * Form activity to create or edit one DNS record. onCreate takes the record set, the domains map
 * and the record id from the intent, falling back to saved instance state, then populateForm finds
 * the record inside the domains data and fills the fields. Save gathers field values through
 * saveFormState and sends a SetDomainDnsRequest; delete sends a RemoveDnsRecordRequest.
 * onRequestEnd handles both replies, closing the activity on success or showing errors. Text
 * fields are tagged with their request parameter names so server errors can be matched back to
 * views.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import app.checkout.AppState;
import app.checkout.MapAdapter;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.RemoveDnsRecordRequest;
import requests.SetDomainDnsRequest;

public class DomainSettingsDnsEditActivity extends BaseActivity {

	//Daten fuer Feldbefuellung
	private FormMap dnsRecordSet = null;
	/**
	 * Map of domain id to domain map, each possibly holding a "dns_records" map; only used to look
	 * up the record being edited and its domain name.
	 */
	private FormMap domains = null;
	/**
	 * Record id; null means a new record, which also selects the create texts for progress and
	 * success messages and leaves dns_record_id out of the save request.
	 */
	private String dnsRecordId = null;

	//Felder
	private Spinner domIdSpinner = null;
	/**
	 * Spinners are only built when dnsRecordSet is present, so they stay null otherwise and every
	 * reader checks for null.
	 */
	private Spinner typeSpinner = null;
	private EditText subdomainField = null;
	private EditText contentField = null;
	private EditText ttlField = null;
	/**
	 * Set to null when the record type needs no priority, so neither saveFormState nor the save
	 * request carries prio.
	 */
	private EditText prioField = null;

	/**
	 * Returns true when the request had no API error. Returns false when errors or errors.params
	 * is missing. Otherwise marks every view whose tag equals a key of errors.params and returns
	 * whether at least one matched, so the caller can fall back to a toast. Example: params with
	 * keys "ttl" and "foo" marks the TTL field, ignores "foo" and returns true.
	 */
	private boolean applyFieldErrors(ApiRequest req)
	{
		if (!req.isApiError())
			return true;

		if (req.getResult().getMap("errors") == null)
			return false;

		FormMap errors = req.getResult().getMap("errors");

		if (errors.getMap("params") == null)
			return false;

		FormMap params = errors.getMap("params");

		View container = findViewById(R.id.layout_domain_settings_edit);
		boolean viewFound = false;
		for (Entry<String, Object> param : params.entrySet())
		{
			View v = container.findViewWithTag(param.getKey());
			if (v != null)
			{
				// Every matched field gets the same main message of the request, not a
				// per-parameter text.
				showFieldError(v, req.getMessage(), true);
				viewFound = true;
			}
		}

		return viewFound;
	}

	@Override
	public void showFieldError(View field, String errorText, boolean shake)
	{
		super.showFieldError(field, errorText, shake);

		// The container takes focus first, then the field is made focusable in touch mode so
		// requestFocusFromTouch can actually move focus onto it.
		View container = findViewById(R.id.layout_domain_settings_edit);

		container.requestFocusFromTouch();
		field.setFocusableInTouchMode(true);
		field.requestFocusFromTouch();
	}

	//Formular mit Daten befuellen
	public void populateForm (Bundle savedInstanceState)
	{
		//finde aktuelles Set
		FormMap thisDnsRecordSet = null;
		FormMap thisDomain = null;
		// The search needs both the domains data and an id. The labelled break leaves both loops
		// at once, so on a match thisDomain and thisDnsRecordSet point at the found domain and
		// record.
		if (domains != null && dnsRecordId != null)
		{
			//loop ueber Domains
			loop0:
				for (Iterator<Entry<String, Object>> iterator0 = domains.entrySet().iterator(); iterator0.hasNext();)
				{
					Entry<String, Object> domainEntry = iterator0.next();
					final String domId = domainEntry.getKey();
					thisDomain = domains.getMap(domId);
					FormMap dnsRecords = thisDomain.getMap("dns_records");
					if (dnsRecords != null)
						//loop ueber DNS_Records einer Domain
						for (Iterator<Entry<String, Object>> iterator1 = dnsRecords.entrySet().iterator(); iterator1.hasNext();)
						{
							Entry<String, Object> recordsEntry = iterator1.next();
							thisDnsRecordSet = dnsRecords.getMap(recordsEntry.getKey());
							// Calling equals on dnsRecordId keeps a record without an "id" entry
							// from throwing.
							if (dnsRecordId.equals(thisDnsRecordSet.getString("id")))
								break loop0;
						}
				}
		}

		//Label fuer Titel setzen
		View titelLabel = findViewById(R.id.txtActivityName);
		if (titelLabel != null && titelLabel instanceof TextView)
			((TextView) titelLabel).setText((dnsRecordSet == null) ? (R.string.domain_settings_dns_edit) : (R.string.domain_settings_dns_create_new));

		//loeschen ausblenden, wenn nicht im Edit
		if (dnsRecordSet == null)
			findViewById(R.id.btnDomainSettingsDnsDelete).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.btnDomainSettingsDnsDelete).setVisibility(View.GONE);

		//Buttons ueber Recht freigeben
		boolean canEdit = true;
		// Only the exact string "1" allows editing; any other value hides Save and disables every
		// field built below.
		if (thisDnsRecordSet != null && !thisDnsRecordSet.getString("can_edit").equals("1"))
		{
			canEdit = false;
			findViewById(R.id.btnDomainSettingsDnsSave).setVisibility(View.GONE);
		}

		// Without dnsRecordSet the domain is shown as fixed text; with it a choice is offered
		// through a spinner.
		if (dnsRecordSet == null)
		{
			findViewById(R.id.domain_settings_dns_dom_id_edit_container).setVisibility(View.VISIBLE);
			findViewById(R.id.domain_settings_dns_dom_id_create_container).setVisibility(View.GONE);

			TextView txtDomDomain = (TextView) findViewById(R.id.txt_domain_settings_dns_dom_id);
			txtDomDomain.setText(thisDomain.getString("dom_domain"));
		}
		else
		{
			findViewById(R.id.domain_settings_dns_dom_id_create_container).setVisibility(View.VISIBLE);
			findViewById(R.id.domain_settings_dns_dom_id_edit_container).setVisibility(View.GONE);

			//DomainID fuer Create generieren
			domIdSpinner = dnsRecordSet.createSpinner("dom_id", this);
			ViewGroup domIdContainer = (ViewGroup) findViewById(R.id.domain_settings_dns_dom_id_create_container);
			if (domIdSpinner != null)
			{
				domIdContainer.addView(domIdSpinner);
				if (!canEdit)
					domIdSpinner.setEnabled(false);
			}
		}

		if (dnsRecordSet == null)
		{
			findViewById(R.id.domain_settings_dns_type_of_dns_edit_container).setVisibility(View.VISIBLE);
			findViewById(R.id.domain_settings_dns_type_of_dns_create_container).setVisibility(View.GONE);

			TextView txtDnsType = (TextView) findViewById(R.id.txt_domain_settings_dns_type);
			txtDnsType.setText(thisDnsRecordSet.getString("type"));
		}
		else
		{
			findViewById(R.id.domain_settings_dns_type_of_dns_create_container).setVisibility(View.VISIBLE);
			findViewById(R.id.domain_settings_dns_type_of_dns_edit_container).setVisibility(View.GONE);

			//DNS-Typ fuer Create auswaehlen
			typeSpinner = dnsRecordSet.createSpinner("type", this);
			if (typeSpinner != null)
				((ViewGroup) findViewById(R.id.domain_settings_dns_type_of_dns_create_container)).addView(typeSpinner);
			if (!canEdit && typeSpinner != null)
				typeSpinner.setEnabled(false);
		}

		subdomainField = (EditText) findViewById(R.id.edt_domain_settings_dns_subdomain);
		subdomainField.setTag("subdomain");
		if (thisDnsRecordSet != null)
			subdomainField.setText(thisDnsRecordSet.getString("subdomain"));
		if (!canEdit && subdomainField != null)
			subdomainField.setEnabled(false);

		contentField = (EditText) findViewById(R.id.edt_domain_settings_dns_value);
		contentField.setTag("content");
		if (thisDnsRecordSet != null)
			contentField.setText(thisDnsRecordSet.getString("content"));
		if (!canEdit && contentField != null)
			contentField.setEnabled(false);

		ttlField = (EditText) findViewById(R.id.edt_domain_settings_dns_ttl);
		ttlField.setTag("ttl");
		// New records default to a TTL of 86400 seconds, one day.
		if (thisDnsRecordSet == null)
			ttlField.setText("86400");
		else
			ttlField.setText(thisDnsRecordSet.getString("ttl"));
		if (!canEdit && ttlField != null)
			ttlField.setEnabled(false);

		prioField = (EditText) findViewById(R.id.edt_domain_settings_dns_prio);
		prioField.setTag("prio");
		// Priority is kept only for MX and SRV records. For other types the container is hidden
		// and the field reference cleared, e.g. an A record sends no prio. With no record found
		// the field stays visible and empty.
		if (thisDnsRecordSet != null)
			//nur Notwendig bei bestimmten Typen
			if ("MX".equals(thisDnsRecordSet.getString("type")) || "SRV".equals(thisDnsRecordSet.getString("type")))
				prioField.setText(thisDnsRecordSet.getString("prio"));
			else
			{
				findViewById(R.id.domain_settings_dns_prio_container).setVisibility(View.GONE);
				prioField = null;
			}
		if (!canEdit && prioField != null)
			prioField.setEnabled(false);

		//stelle aktuelle Inhalte wieder ueber savedInstanceState her
		restoreFormState(savedInstanceState);
	}

	//stelle Formzustand wieder her
	public void restoreFormState(Bundle state)
	{
		if (state != null)
		{
			if ((state.getString("dom_id") != null) && (domIdSpinner != null))
			{
				// Spinners are saved by adapter key, not position, so the key is mapped back to
				// its current position here.
				final int position = ((MapAdapter)domIdSpinner.getAdapter()).getPosition(state.getString("dom_id"));

				domIdSpinner.setSelection(position);
			}

			if ((state.getString("type") != null) && (typeSpinner != null))
			{
				final int position = ((MapAdapter)typeSpinner.getAdapter()).getPosition(state.getString("type"));

				typeSpinner.setSelection(position);
			}

			if ((state.getString("subdomain") != null) && (subdomainField != null))
				subdomainField.setText(state.getString("subdomain"));

			if ((state.getString("content") != null) && (contentField != null))
				contentField.setText(state.getString("content"));

			if ((state.getString("ttl") != null) && (ttlField != null))
				ttlField.setText(state.getString("ttl"));

			if ((state.getString("prio") != null) && (prioField != null))
				prioField.setText(state.getString("prio"));
		}
	}

	//Formzustand sichern
	public void saveFormState(Bundle state)
	{
		//Dropdowns benoetigen spezielle Behandlung
		if (domIdSpinner != null)
		{
			// Stores the adapter key at the selected position; this Bundle serves both instance
			// state and the save request.
			int spinnerSelection = domIdSpinner.getSelectedItemPosition();

			MapAdapter myAdapter = ((MapAdapter) domIdSpinner.getAdapter());
			state.putString("dom_id", myAdapter.keyAt(spinnerSelection));
		}

		if (typeSpinner != null)
		{
			int spinnerSelection = typeSpinner.getSelectedItemPosition();

			MapAdapter myAdapter = ((MapAdapter) typeSpinner.getAdapter());
			state.putString("type", myAdapter.keyAt(spinnerSelection));
		}

		//restliche Widgets koennen als einfacher Text gesichert werden
		if (subdomainField != null)
			state.putString("subdomain", subdomainField.getText().toString());

		if (contentField != null)
			state.putString("content", contentField.getText().toString());

		if (ttlField != null)
			state.putString("ttl", ttlField.getText().toString());

		if (prioField != null)
			state.putString("prio", prioField.getText().toString());
	}

	//Button "Abbrechen" betaetigt
	public void domainSettingsDnsCancel (View v)
	{
		//Activity verlassen
		finish();
	}

	//Button "DNS-Set loeschen" betaetigt
	public void domainSettingsDnsDelete (View v)
	{
		//loesche Set
		RequestManager.getInstance().enqueue(new RemoveDnsRecordRequest(this, dnsRecordId));
		// The progress dialog stays until onRequestEnd dismisses it for the matching request type.
		showProgressDialog(getString(R.string.domain_settings_dns_deleting_dns));
	}

	//Button "DNS-Set speichern" betaetigt
	public void domainSettingsDnsSave (View v)
	{
		//Formzustand holen
		Bundle state = new Bundle();
		// Reusing saveFormState gives the request exactly the values on screen; keys left out
		// there, like prio for types other than MX and SRV, are also left out of the request.
		saveFormState(state);
		//Speichern
		SetDomainDnsRequest req = new SetDomainDnsRequest(this);
		if (state.getString("dom_id") != null)
			req.put("dom_id", state.getString("dom_id"));
		// Present only when editing an existing record; the same null test picks the create or
		// update texts for progress and success.
		if (dnsRecordId != null)
			req.put("dns_record_id", dnsRecordId);
		if (state.getString("type") != null)
			req.put("type", state.getString("type"));
		if (state.getString("subdomain") != null)
			req.put("subdomain", state.getString("subdomain"));
		if (state.getString("content") != null)
			req.put("content", state.getString("content"));
		if (state.getString("ttl") != null)
			req.put("ttl", state.getString("ttl"));
		if (state.getString("prio") != null)
			req.put("prio", state.getString("prio"));
		RequestManager.getInstance().enqueue(req);
		showProgressDialog(getString((dnsRecordId == null) ? (R.string.domain_settings_dns_creating_dns) : (R.string.domain_settings_dns_updating_dns)));
	}

	//Antwort auswerten
	@Override
	public void onRequestEnd(ApiRequest req)
	{
		super.onRequestEnd(req);

		// Both branches dismiss the dialog and finish on success. A failed delete only shows the
		// main message; a failed save first tries to mark fields and shows the toast only when no
		// field matched.
		if (req instanceof RemoveDnsRecordRequest)
		{
			//Ladedialog entfernen
			dismissProgressDialog();

			if (!req.isApiError())
			{
				showToast(this, R.string.domain_settings_dns_delete_success, Toast.LENGTH_SHORT);

				//beende die Activity
				finish();
			}
			else
			{
				//Hauptfehler ausgeben
				showToastText(this, req.getMessage(), Toast.LENGTH_LONG);
			}
		}
		else if (req instanceof SetDomainDnsRequest)
		{
			//Ladedialog entfernen
			dismissProgressDialog();

			if (!req.isApiError())
			{
				showToast(this, (dnsRecordId == null) ? (R.string.domain_settings_dns_create_success) : (R.string.domain_settings_dns_update_success), Toast.LENGTH_SHORT);

				//beende die Activity
				finish();
			}
			else
			{
				//Feld-Fehler anwenden
				if (!applyFieldErrors(req))
					//Hauptfehler ausgeben
					showToastText(this, req.getMessage(), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Extras arrive as serialized HashMaps, so the casts are unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		returnToMainOnLogout = true;

		//Daten aus Orginal-Intent holen
		Intent newIntent = getIntent();
		// Intent extras are read first; saved state only fills values still null afterwards.
		// instanceof is false for absent extras, so missing keys leave the fields null.
		if (dnsRecordSet == null && newIntent != null && newIntent.getSerializableExtra("dns_record_set") instanceof HashMap)
			dnsRecordSet = new FormMap((HashMap<String, Object>) newIntent.getSerializableExtra("dns_record_set"));
		if (domains == null && newIntent != null && newIntent.getSerializableExtra("domains") instanceof HashMap)
			domains = new FormMap((HashMap<String, Object>) newIntent.getSerializableExtra("domains"));
		if (dnsRecordId == null && newIntent != null && newIntent.getCharSequenceExtra("pdnsr_id") instanceof CharSequence)
			dnsRecordId = newIntent.getCharSequenceExtra("pdnsr_id").toString();

		//Daten aus savedInstance
		if (dnsRecordSet == null && savedInstanceState != null && savedInstanceState.getSerializable("dns_record_set") instanceof HashMap)
			dnsRecordSet = new FormMap((HashMap<String, Object>) savedInstanceState.getSerializable("dns_record_set"));
		if (domains == null && savedInstanceState != null && savedInstanceState.getSerializable("domains") instanceof HashMap)
			domains = new FormMap((HashMap<String, Object>) savedInstanceState.getSerializable("domains"));
		if (dnsRecordId == null && savedInstanceState != null && savedInstanceState.getCharSequence("pdnsr_id") instanceof CharSequence)
			dnsRecordId = savedInstanceState.getCharSequence("pdnsr_id").toString();

		// Layout setzen
		setContentView(R.layout.activity_domain_settings_dns_edit);

		//Daten in Formular eintragen
		populateForm(savedInstanceState);
	}

	/**
	 * Diese Methode wird aufgerufen, wenn diese Activity nicht mehr im Vordergrund ist.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		RequestManager.getInstance().cancel(SetDomainDnsRequest.class);
		RequestManager.getInstance().cancel(RemoveDnsRecordRequest.class);
	}

	/**
	 * Diese Methode wird aufgerufen, wenn diese Activity im Vordergrund erscheint.
	 */
	@Override
	protected void onResume()
	{
		// Leaves for the main screen when no order is selected or the customer is logged out.
		super.onResume();
		// If customer data is not loaded, the main screen is opened instead.
		if (AppState.instance.getOrderGroups().getSelectedOrderData() == null || !AppState.instance.getCustomerData().isLoggedIn())
			openMainScreen();
	}

	//Daten fuer Orientierungsaenderung retten
	@Override
	protected void onSaveInstanceState(Bundle myState)
	{
		//Daten uebertragen
		myState.putSerializable("dns_record_set", dnsRecordSet);
		// These keys must match the ones read in onCreate; saveFormState then adds the typed field
		// values under separate keys read by restoreFormState.
		myState.putSerializable("domains", domains);
		myState.putCharSequence("pdnsr_id", dnsRecordId);
		//Formzustand sichern
		saveFormState(myState);

		//Parent aufrufen
		super.onSaveInstanceState(myState);
	}
}
