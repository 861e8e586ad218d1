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
 * Selectable address list, built like the failover list. The adapter is set in v0 before super.v0
 * runs.
 */
public class SettingsIPv4AddressesIPSelectFragment extends BaseListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FormMap result = (FormMap)((IpSelectAdapter)P1()).getItem(position);
        Intent i = new Intent(j(), SettingsIPv4AddressesIPEdit.class);
        // The whole entry is passed under "result" to the same editor the failover list uses;
        // started without a result.
        i.putExtra("result", result);
        startActivity(i);
        super.onListItemClick(l, v, position, id);
    }

    public void refreshAddresses() {
        // Does nothing unless n0() returns true.
        if (n0()) {
            ((IpSelectAdapter)P1()).notifyDataSetChanged();
            U1(true);
            updateListState();
        }
    }

    public void addAddress(FormMap result) {
        ((IpSelectAdapter)P1()).setData(result);
        refreshAddresses();
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        IpSelectAdapter mAdapter = new IpSelectAdapter(u());
        setListAdapter(mAdapter);
        super.v0(savedInstanceState);
    }
}
