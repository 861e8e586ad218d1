package de.valmetix.domain.check.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.DomainSettingsDnsEditActivity;
import de.valmetix.domain.check.R;

import java.util.Map;

import app.checkout.AppState;
import app.checkout.UiUtils;

import app.net.FormMap;

import app.cart.ui.DnsRecordAdapter;

/**
 * Lists DNS records of all domains as one flat list, with a restore footer holding a domain
 * spinner.
 */
public class DomainSettingsDnsFragment extends ListFragment {

    private FormMap dnsRecords = null;
    private FormMap domainSettings = null;
    private DnsRecordAdapter adapter;

    @Override
    public void Q0() {
        boolean result = false;
        super.Q0();

        // Looks for at least one domain that has DNS records
        if(this.dnsRecords != null) {
            // The labelled block stops at the first domain that has a non-empty dns_records map;
            // domains without records are skipped.
            search:
            {
                for (Map.Entry<String, Object> domain : this.dnsRecords.entrySet())
                {
                    FormMap dnsEntries = this.dnsRecords.getObject(domain.getKey()).getObject("dns_records");

                    if (dnsEntries == null || dnsEntries.size() <= 0)
                    {
                        continue;
                    }

                    result = true;
                    break search;
                }
            }
        }

        if(result)
        {
            this.U1(true);
            ((BaseActivity) this.j()).setFragmentVisible(this, true);
        }
    }

    @Override
    public void R1(ListView listView, View view, int position, long id)
    {
        super.R1(listView, view, position, id);

        if(this.dnsRecords == null)
        {
            return;
        }

        FormMap data = null;

        // Positions count records across domains in the map's iteration order, so position 3 with
        // two records in the first domain is the second record of the next one.
        int record = 0;
        for(Map.Entry<String, Object> domain : this.dnsRecords.entrySet())
        {
            String domainName = domain.getKey();
            FormMap dnsEntries = this.dnsRecords.getObject(domainName).getObject("dns_records");

            if(dnsEntries == null)
            {
                continue;
            }

            for(Map.Entry<String, Object> dns : dnsEntries.entrySet())
            {
                String dnsName = dns.getKey();

                if(record == position)
                {
                    data = dnsEntries.getObject(dnsName);
                }

                record ++;
            }
        }

        if(data == null)
        {
            return;
        }

        Intent intent = new Intent(this.j(), DomainSettingsDnsEditActivity.class);

        Bundle extras = new Bundle();
        // The editor gets the whole records map plus the id of the tapped record.
        extras.putSerializable("domains", this.dnsRecords);
        extras.putCharSequence("pdnsr_id", data.getStringValue("id"));
        intent.putExtras(extras);

        this.L1(intent);
    }

    /**
     * Initial Adapter
     */
    @Override
    public void S0() {
        // init footer
        View footer = this.Q1().findViewWithTag("domain_settings_dns_restore_footer");

        if (footer == null) {
            footer = ((LayoutInflater) this.j().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_domain_settings_dns_footer, null);

            footer.setOnClickListener(null);
            footer.setOnTouchListener(null);
            footer.setOnKeyListener(null);
            footer.setTag("domain_settings_dns_restore_footer");

            Button actionSaveChanges = footer.findViewById(R.id.btnDomainSettingsDnsRestore);

            if(this.j() instanceof View.OnClickListener)
            {
                actionSaveChanges.setOnClickListener((View.OnClickListener) this.j());
            }

            this.Q1().addFooterView(footer);
        }

        // Runs before the adapter is set; it does nothing until domain settings have been
        // supplied.
        this.updateRestoreFooter();

        this.adapter = new DnsRecordAdapter(this.j());
        // Records set before this point are handed over here; later ones go through setDnsRecords.
        this.adapter.setDnsRecords(this.dnsRecords);

        this.Q1().setAdapter(this.P1());

        ViewGroup.LayoutParams lp = Q1().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.Q1().setLayoutParams(lp);
        super.S0();
    }

    public void refreshData()
    {
        if(!AppState.instance.isNotifications() && this.l0())
        {
            boolean result = false;

            if(this.dnsRecords != null) {
                search:
                {
                    for (Map.Entry<String, Object> domain : this.dnsRecords.entrySet())
                    {
                        FormMap dnsEntries = this.dnsRecords.getObject(domain.getKey()).getObject("dns_records");

                        if (dnsEntries == null || dnsEntries.size() <= 0)
                        {
                            continue;
                        }

                        result = true;
                        break search;
                    }
                }
            }

            if (!this.Q1().isShown() && result)
            {
                this.U1(true);
                ((BaseActivity) this.j()).setFragmentVisible(this, true);
            }

            // The footer is refreshed even when the fragment is not shown; only the adapter
            // notification needs it visible.
            this.updateRestoreFooter();

            if (this.Q1().isShown())
            {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public ListAdapter P1()
    {
        return this.adapter;
    }

    public void setDnsRecords(FormMap dnsRecords)
    {
        this.dnsRecords = dnsRecords;
        // Before S0 has run, no adapter exists and only the field is stored.
        if(this.P1() != null && this.P1() instanceof DnsRecordAdapter)
        {
            ((DnsRecordAdapter) this.P1()).setDnsRecords(dnsRecords);
        }
    }

    public void setDomainSettings(FormMap domainSettings)
    {
        this.domainSettings = domainSettings;
    }

    /**
     * Replaces the dom_id spinner with a fresh one at index 0, so calling it repeatedly never
     * leaves two spinners.
     */
    public void updateRestoreFooter()
    {
        if(this.domainSettings == null)
        {
            return;
        }

        View footer = this.Q1().findViewWithTag("domain_settings_dns_restore_footer");

        if(footer == null)
        {
            return;
        }

        ViewGroup footerView = footer.findViewById(R.id.activity_domain_settings_dns_footer);
        Spinner domainSelect = footerView.findViewWithTag("dom_id");

        if(domainSelect != null)
        {
            footerView.removeView(domainSelect);
        }

        View newDomainSelect = this.domainSettings.createSpinner("dom_id", footerView.getContext());
        newDomainSelect.setLayoutParams(UiUtils.createLinearMarginParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                12,
                12,
                0,
                12
        ));

        footerView.addView(newDomainSelect, 0);
    }

    @Override
    public void p0(@Nullable Bundle savedInstanceState)
    {
        this.U1(true);
        ((BaseActivity) this.j()).setFragmentVisible(this, true);
        super.p0(savedInstanceState);
    }
}
