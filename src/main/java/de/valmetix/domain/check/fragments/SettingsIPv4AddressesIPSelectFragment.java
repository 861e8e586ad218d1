/*
 * Shows selectable IP addresses from an IpSelectAdapter and opens SettingsIPv4AddressesIPEdit with
 * the tapped row's FormMap. addAddress passes new data to the adapter. refreshAddresses redraws
 * the list, shows it and posts a height update, but only while the fragment is visible.
 */
package de.valmetix.domain.check.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.cart.ui.IpSelectAdapter;
import app.checkout.BaseListFragment;
import app.net.FormMap;

import de.valmetix.domain.check.SettingsIPv4AddressesIPEdit;

/**
 * Selectable address list, built like the failover list. The adapter is set in onCreate before super.onCreate
 * runs.
 */
public class SettingsIPv4AddressesIPSelectFragment extends BaseListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position indexes the adapter directly, so the FormMap sent as "result" is the same entry
        // the tapped row displays.
        FormMap result = (FormMap)((IpSelectAdapter)getListAdapter()).getItem(position);
        Intent i = new Intent(getActivity(), SettingsIPv4AddressesIPEdit.class);
        i.putExtra("result", result);
        // Started without a request code, so the edit screen returns nothing to this fragment.
        startActivity(i);
        super.onListItemClick(l, v, position, id);
    }

    public void refreshAddresses() {
        // Does nothing unless isVisible() returns true.
        if (isVisible()) {
            ((IpSelectAdapter)getListAdapter()).notifyDataSetChanged();
            setListShown(true);
            postHeightUpdate();
        }
    }

    public void addAddress(FormMap result) {
        ((IpSelectAdapter)getListAdapter()).setData(result);
        // refreshAddresses runs after setData, so its visibility check decides whether the new
        // data appears now or waits for a later refresh.
        refreshAddresses();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpSelectAdapter mAdapter = new IpSelectAdapter(getContext());
        setListAdapter(mAdapter);
        super.onCreate(savedInstanceState);
    }
}
