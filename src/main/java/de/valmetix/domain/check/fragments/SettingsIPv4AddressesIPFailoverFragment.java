/*
 * Shows failover IP addresses from an IpFailoverAdapter and opens SettingsIPv4AddressesIPEdit for
 * a tapped row. addAddress hands new data to the adapter through setData and then calls
 * refreshAddresses. refreshAddresses notifies the adapter, shows the list and posts a height
 * update, but only while the fragment is visible.
 */
package de.valmetix.domain.check.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.cart.ui.IpFailoverAdapter;
import app.checkout.BaseListFragment;
import app.net.FormMap;

import de.valmetix.domain.check.SettingsIPv4AddressesIPEdit;

/**
 * Failover address list; the adapter is set in onCreate before super.onCreate runs.
 */
public class SettingsIPv4AddressesIPFailoverFragment extends BaseListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FormMap result = (FormMap)((IpFailoverAdapter)getListAdapter()).getItem(position);
        Intent i = new Intent(getActivity(), SettingsIPv4AddressesIPEdit.class);
        // The editor receives the whole row FormMap under "result", not just an id. Because plain
        // startActivity is used, nothing comes back to this list.
        i.putExtra("result", result);
        startActivity(i);
        super.onListItemClick(l, v, position, id);
    }

    public void refreshAddresses() {
        // Does nothing unless isVisible() returns true.
        if (isVisible()) {
            ((IpFailoverAdapter)getListAdapter()).notifyDataSetChanged();
            setListShown(true);
            postHeightUpdate();
        }
    }

    /**
     * If the fragment is not visible, the data is stored in the adapter but the list stays as it
     * was.
     */
    public void addAddress(FormMap result) {
        ((IpFailoverAdapter)getListAdapter()).setData(result);
        refreshAddresses();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpFailoverAdapter mAdapter = new IpFailoverAdapter(getContext());
        setListAdapter(mAdapter);
        super.onCreate(savedInstanceState);
    }
}
