/*
 * Lists DNS records grouped by domain and opens DomainSettingsDnsEditActivity for a tapped record.
 * Data arrives through setDnsRecords and setDomainSettings. dnsRecords maps each domain to an
 * object whose dns_records map holds its records, and domainSettings builds the domain spinner in
 * a restore footer. onStart attaches that footer once, tagged so later calls find it, fills the
 * spinner, and then creates the DnsRecordAdapter with the current records. onResume and
 * refreshData reveal the list once any domain has at least one record.
 */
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

public class DomainSettingsDnsFragment extends ListFragment {

    /**
     * Keyed by domain name. Each key's getObject result is used without a null check before its
     * dns_records entry is read.
     */
    private FormMap dnsRecords = null;
    /**
     * Source of the domain spinner in the restore footer; while it is null, updateRestoreFooter
     * does nothing.
     */
    private FormMap domainSettings = null;
    private DnsRecordAdapter adapter;

    @Override
    public void onResume() {
        boolean hasRecords = false;
        super.onResume();

        // Looks for at least one domain that has DNS records
        if(this.dnsRecords != null) {
            search:
            {
                // The labelled block lets break search leave at the first domain with records;
                // domains with null or empty dns_records are skipped.
                for (Map.Entry<String, Object> domain : this.dnsRecords.entrySet())
                {
                    FormMap dnsEntries = this.dnsRecords.getObject(domain.getKey()).getObject("dns_records");

                    if (dnsEntries == null || dnsEntries.size() <= 0)
                    {
                        continue;
                    }

                    hasRecords = true;
                    break search;
                }
            }
        }

        // With no records, the list keeps the state set in onActivityCreated.
        if(hasRecords)
        {
            this.setListShown(true);
            ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        super.onListItemClick(listView, view, position, id);

        if(this.dnsRecords == null)
        {
            return;
        }

        FormMap data = null;

        // Walks domains and their records in map iteration order, counting flat rows until the
        // count equals position. For example, two records under the first domain and three under
        // the second make position 3 the second record of the second domain.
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

                // The walk continues after a match, so data holds the record at that position once
                // both loops end.
                if(record == position)
                {
                    data = dnsEntries.getObject(dnsName);
                }

                record ++;
            }
        }

        // A position past the last record, such as the footer row, gives no data and opens
        // nothing.
        if(data == null)
        {
            return;
        }

        Intent intent = new Intent(this.getActivity(), DomainSettingsDnsEditActivity.class);

        Bundle extras = new Bundle();
        // The edit screen receives the whole record map as a Serializable, plus the chosen
        // record's id value under pdnsr_id.
        extras.putSerializable("domains", this.dnsRecords);
        extras.putCharSequence("pdnsr_id", data.getStringValue("id"));
        intent.putExtras(extras);

        this.startActivity(intent);
    }

    /**
     * Initial Adapter
     */
    @Override
    public void onStart() {
        // init footer
        View footer = this.getListView().findViewWithTag("domain_settings_dns_restore_footer");

        // The tag lookup stops a second onStart from adding another footer.
        if (footer == null) {
            footer = ((LayoutInflater) this.getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_domain_settings_dns_footer, null);

            footer.setOnClickListener(null);
            footer.setOnTouchListener(null);
            footer.setOnKeyListener(null);
            // updateRestoreFooter finds this view again through this tag.
            footer.setTag("domain_settings_dns_restore_footer");

            Button actionSaveChanges = footer.findViewById(R.id.btnDomainSettingsDnsRestore);

            // The restore button reports to the hosting activity only when it implements
            // View.OnClickListener.
            if(this.getActivity() instanceof View.OnClickListener)
            {
                actionSaveChanges.setOnClickListener((View.OnClickListener) this.getActivity());
            }

            this.getListView().addFooterView(footer);
        }

        // Fills the spinner once the footer is attached, before the adapter is set.
        this.updateRestoreFooter();

        this.adapter = new DnsRecordAdapter(this.getActivity());
        // Records stored earlier through setDnsRecords reach the new adapter here.
        this.adapter.setDnsRecords(this.dnsRecords);

        this.getListView().setAdapter(this.getListAdapter());

        ViewGroup.LayoutParams lp = getListView().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getListView().setLayoutParams(lp);
        super.onStart();
    }

    public void refreshData()
    {
        if(!AppState.instance.isNotifications() && this.isResumed())
        {
            boolean hasRecords = false;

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

                        hasRecords = true;
                        break search;
                    }
                }
            }

            // Shows the list the first time records are present.
            if (!this.getListView().isShown() && hasRecords)
            {
                this.setListShown(true);
                ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
            }

            // The spinner is rebuilt on every refresh, even while the list stays hidden.
            this.updateRestoreFooter();

            if (this.getListView().isShown())
            {
                // The adapter is notified only while the list is visible.
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public ListAdapter getListAdapter()
    {
        // Returns the field, so getListAdapter is null until onStart has created the adapter.
        return this.adapter;
    }

    public void setDnsRecords(FormMap dnsRecords)
    {
        this.dnsRecords = dnsRecords;
        // Before onStart has run, no adapter exists and only the field is stored.
        if(this.getListAdapter() != null && this.getListAdapter() instanceof DnsRecordAdapter)
        {
            ((DnsRecordAdapter) this.getListAdapter()).setDnsRecords(dnsRecords);
        }
    }

    public void setDomainSettings(FormMap domainSettings)
    {
        this.domainSettings = domainSettings;
    }

    public void updateRestoreFooter()
    {
        // Without domain settings there is nothing to build, and without the tagged footer there
        // is nowhere to put it.
        if(this.domainSettings == null)
        {
            return;
        }

        View footer = this.getListView().findViewWithTag("domain_settings_dns_restore_footer");

        if(footer == null)
        {
            return;
        }

        ViewGroup footerView = footer.findViewById(R.id.activity_domain_settings_dns_footer);
        // Any spinner left from an earlier call is found by its dom_id tag and removed, so only
        // one stays.
        Spinner domainSelect = footerView.findViewWithTag("dom_id");

        if(domainSelect != null)
        {
            footerView.removeView(domainSelect);
        }

        // The spinner is built by domainSettings for the dom_id field, with the margins passed to
        // UiUtils.
        View newDomainSelect = this.domainSettings.createSpinner("dom_id", footerView.getContext());
        newDomainSelect.setLayoutParams(UiUtils.createLinearMarginParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                12,
                12,
                0,
                12
        ));

        // Index 0 places the spinner first in the footer layout.
        footerView.addView(newDomainSelect, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Unlike the other list fragments, this one shows its list at once.
        this.setListShown(true);
        ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
        super.onActivityCreated(savedInstanceState);
    }
}
