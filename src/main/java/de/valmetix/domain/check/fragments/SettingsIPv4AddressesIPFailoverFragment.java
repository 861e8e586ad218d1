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
 * Failover address list; the adapter is set in v0 before super.v0 runs.
 */
public class SettingsIPv4AddressesIPFailoverFragment extends BaseListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FormMap result = (FormMap)((IpFailoverAdapter)P1()).getItem(position);
        Intent i = new Intent(j(), SettingsIPv4AddressesIPEdit.class);
        // The whole entry goes into the intent under "result". It opens the same editor as the
        // select list, and no result comes back.
        i.putExtra("result", result);
        startActivity(i);
        super.onListItemClick(l, v, position, id);
    }

    public void refreshAddresses() {
        // Does nothing unless n0() returns true.
        if (n0()) {
            ((IpFailoverAdapter)P1()).notifyDataSetChanged();
            U1(true);
            updateListState();
        }
    }

    public void addAddress(FormMap result) {
        ((IpFailoverAdapter)P1()).setData(result);
        refreshAddresses();
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        IpFailoverAdapter mAdapter = new IpFailoverAdapter(u());
        setListAdapter(mAdapter);
        super.v0(savedInstanceState);
    }
}
