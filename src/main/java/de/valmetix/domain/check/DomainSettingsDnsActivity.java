/*
 * Lists and restores the DNS records of the selected order's domains, drawing the list through a
 * DomainSettingsDnsFragment. onCreate attaches the fragment from the layout. onResume checks
 * login, binds the headline and calls loadDnsRecords, which hides the result-dependent controls
 * and enqueues a DomainDnsRequest. onRequestEnd keeps the result in lastData, and showDnsRecords
 * chooses the visible controls and passes domains and restore data to the fragment. The restore
 * button confirms the domain chosen in the fragment's footer spinner, and confirming queues a
 * RestoreDomainDnsRequest whose result redraws the list the same way.
 */
package de.valmetix.domain.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.valmetix.domain.check.fragments.DomainSettingsDnsFragment;

import java.util.AbstractMap;

import app.checkout.AppState;
import app.checkout.MapAdapter;

import app.net.FormMap;
import app.net.ApiRequest;
import app.net.RequestManager;

import requests.DomainDnsRequest;
import requests.RestoreDomainDnsRequest;

public class DomainSettingsDnsActivity extends BaseActivity {

    /**
     * dnsFragment contains the dnsFragment.
     */
    protected DomainSettingsDnsFragment dnsFragment = null;

    /**
     * lastData contains the last request result.
     */
    private FormMap lastData = null;

    /**
     * Loads the domain dns records.
     */
    private void loadDnsRecords() {

        // onResume returns to the main screen when this is null, so it is not null-checked here.
        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();

        // Check if there are any domains.
        if (data.getObject("domains") == null || data.getObject("domains").size() < 1) {
            // With no domains, no request is sent and the controls keep their current state.
            return;
        }

        // Every control that depends on the result is hidden first, so showDnsRecords shows only
        // what the new result allows.
        this.findViewById(R.id.pgbDomainSettingsDnsLoadingRecords).setVisibility(View.VISIBLE);

        View btnDomainSettingsNewEntry = this.findViewById(R.id.btnDomainSettingsDnsNewEntry);
        btnDomainSettingsNewEntry.setVisibility(View.GONE);

        View txtDomainSettingsEmptyMessage = this.findViewById(R.id.txtDomainSettingsDnsEmptyMsg);
        txtDomainSettingsEmptyMessage.setVisibility(View.GONE);

        View txt_domain_settings_max_reached = this.findViewById(R.id.txt_domain_settings_dns_max_reached);
        txt_domain_settings_max_reached.setVisibility(View.GONE);

        View btnDomainSettingsRestore = this.findViewById(R.id.btnDomainSettingsDnsRestore);
        btnDomainSettingsRestore.setVisibility(View.GONE);

        RequestManager.getInstance().enqueue(new DomainDnsRequest(this));
    }

    /**
     * Show the records.
     */
    private void showDnsRecords(FormMap data) {

        // The record type options of the record set decide below whether new entries can be added.
        AbstractMap type_options = data.getObject("dns_record_set").getOptions("type");

        FormMap domains = data.getObject("domains");
        FormMap dns_restore = data.getObject("dns_record_restore");
        FormMap dns_own_nameservers = data.getObject("dns_domains_with_own_nameservers");

        this.findViewById(R.id.pgbDomainSettingsDnsLoadingRecords).setVisibility(View.GONE);
        this.findViewById(R.id.btnDomainSettingsDnsRestore).setVisibility(View.VISIBLE);

        // When as many domains use their own nameservers as there are domains (for example 2 of
        // 2), nothing is editable here. A message replaces the controls, the list is hidden, and
        // the fragment gets no data.
        if ((dns_own_nameservers != null) && (dns_own_nameservers.size() >= domains.size())) {
            this.findViewById(R.id.txt_domain_settings_dns_max_reached).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnDomainSettingsDnsNewEntry).setVisibility(View.GONE);
            this.findViewById(R.id.llDomainSettingsDnsListHeader).setVisibility(View.GONE);
            final TextView tV = findViewById(R.id.txt_domain_settings_dns_max_reached);
            tV.setText(R.string.domain_settings_dns_not_possible_own_nameservers);

            // Hide the record list with a fade animation.
            this.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(this.getDnsFragment()).commit();
            return;
        }

        // Populate the table with domain dns records.
        if (type_options == null || type_options.size() <= 0) {
            this.findViewById(R.id.txt_domain_settings_dns_max_reached).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.btnDomainSettingsDnsNewEntry).setVisibility(View.VISIBLE);
        }

        // The fragment gets the domains and restore data and then redraws.
        this.getDnsFragment().setDnsRecords(domains);
        this.getDnsFragment().setDomainSettings(dns_restore);
        this.getDnsFragment().refreshData();
    }

    /**
     * getDnsFragment returns the dnsFragment.
     *
     * @return DomainSettingsDnsFragment
     */
    public DomainSettingsDnsFragment getDnsFragment() {

        return dnsFragment;
    }

    /**
     * Restore the dns records of the selected domain.
     */
    public void restoreDnsRecord() {

        // The restore domain is read from a footer row in the fragment's list, found by tag. Each
        // lookup returns quietly when that view is missing.
        if (this.getDnsFragment().getListView() == null) {
            return;
        }

        View footer = this.getDnsFragment().getListView().findViewWithTag("domain_settings_dns_restore_footer");
        if (footer == null) {
            return;
        }

        Spinner spObj = (Spinner) footer.findViewWithTag("dom_id");
        if (spObj == null) {
            return;
        }

        int position = spObj.getSelectedItemPosition();
        // The adapter key at the selected position is the domain id sent, not the text shown in
        // the spinner.
        String id = ((MapAdapter) spObj.getAdapter()).keyAt(position);
        RequestManager.getInstance().enqueue(new RestoreDomainDnsRequest(this, id));
        // Hidden again in onRequestEnd.
        showProgressDialog(getString(R.string.domain_settings_dns_restoring));
    }

    /**
     * setDnsFragment sets the fragment.
     *
     * @param dF DomainSettingsDnsFragment
     */
    public void setDnsFragment(DomainSettingsDnsFragment dF) {

        this.dnsFragment = dF;
    }

    /**
     *
     * @param res ApiRequest
     */
    @Override
    public void onRequestEnd(ApiRequest res) {

        super.onRequestEnd(res);

        if (res instanceof DomainDnsRequest) {

            // A failed load shows the message and closes the screen, while a failed restore below
            // keeps the screen open.
            if (!res.isApiError()) {
                this.lastData = res.getResult();
                this.showDnsRecords(lastData);
            } else {
                this.showToastText(this, res.getMessage(), Toast.LENGTH_LONG);
                this.finish();
            }
            return;
        }

        if (res instanceof RestoreDomainDnsRequest) {

            // The restore progress dialog is closed before success or error is handled.
            dismissProgressDialog();

            if (!res.isApiError()) {
                this.lastData = res.getResult();
                this.showDnsRecords(lastData);
                this.showToast(this, R.string.domain_settings_dns_restore_success, Toast.LENGTH_SHORT);
            } else {
                this.showToastText(this, res.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * onClick.
     *
     * @param dialog dialog interface
     * @param which  - one of DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE or
     *               DialogInterface.BUTTON_NEUTRAL
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The tag matches the one passed to showConfirmDialog in onClick(View).
            switch (this.dialogTag) {

                case "domainSettingsDnsRestore":
                    this.restoreDnsRecord();
                    break;
            }
        }
        super.onClick(dialog, which);
    }

    /**
     * onClick.
     *
     * @param view - A view that is being clicked.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnDomainSettingsDnsRestore) {
            if (this.getDnsFragment().getListView() == null) {
                return;
            }

            View footer = this.getDnsFragment().getListView().findViewWithTag("domain_settings_dns_restore_footer");
            if (footer == null) {
                return;
            }

            Spinner spObj = (Spinner) footer.findViewWithTag("dom_id");
            if (spObj == null) {
                return;
            }

            // The shown domain name only labels the message. restoreDnsRecord reads the spinner
            // again when confirmed and sends the key selected at that time.
            String domain = spObj.getSelectedItem().toString();
            String msg = "Domain: " + domain + "\n\n" + getString(R.string.domain_settings_dns_restore_message);
            this.showConfirmDialog(getString(R.string.domain_settings_dns_restore_title), msg,
                    getString(R.string.domain_settings_dns_restore_ok),
                    getString(R.string.domain_settings_dns_restore_cancel),
                    "domainSettingsDnsRestore");
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Both request types are cancelled so no result arrives while paused; onResume loads
        // again.
        RequestManager.getInstance().cancelAndRemoveClass(RestoreDomainDnsRequest.class);
        RequestManager.getInstance().cancelAndRemoveClass(DomainDnsRequest.class);
    }

    /**
     *
     * @param savedInstanceState - Bundle object that contains the most recent data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.returnToMainOnLogout = true;
        this.setContentView(R.layout.activity_domain_settings_dns);

        // Setup the fragment.
        this.setDnsFragment((DomainSettingsDnsFragment) this.getSupportFragmentManager().findFragmentById(R.id.fmtDomainSettingsDns));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {

        super.onResume();

        AppState appState = AppState.instance;
        if (appState.getOrderGroups().getSelectedOrderData() == null || !appState.getCustomerData().isLoggedIn()) {
            this.openMainScreen();
            return;
        }

        // Get the textview.
        View v = findViewById(R.id.txtActivityName);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(R.string.txt_activity_name_domain_settings_dns);
        }

        this.bindContractSettingsText(appState.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);
        // Records are reloaded on every resume.
        this.loadDnsRecords();
    }

    /**
     * Event is called when the add button is clicked.
     *
     * @param view View
     */
    public void showDomainSettingsDnsEdit(View view) {

        // Forward data to the domain settings dns edit activity.
        if (lastData == null) {
            // Does nothing until a load or restore has succeeded and filled lastData.
            return;
        }

        Intent intent = new Intent(this, DomainSettingsDnsEditActivity.class);

        Bundle bundle = new Bundle();
        // Only the record set part of the last result is passed to the edit screen, as a
        // serializable extra.
        bundle.putSerializable("dns_record_set", lastData.getObject("dns_record_set"));
        intent.putExtras(bundle);

        startActivity(intent);
    }
}
