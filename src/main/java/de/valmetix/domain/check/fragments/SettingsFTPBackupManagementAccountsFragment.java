package de.valmetix.domain.check.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.cart.ui.FtpBackupAccountAdapter;
import app.checkout.BaseListFragment;
import app.net.FormMap;

import de.valmetix.domain.check.SettingsFTPBackupManagement;
import de.valmetix.domain.check.SettingsFTPBackupManagementEditAccount;

/**
 * Account list; its adapter is set in v0 before super.v0 runs.
 */
public class SettingsFTPBackupManagementAccountsFragment extends BaseListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items must be FormMap, or this cast throws ClassCastException.
        FormMap result = (FormMap)((FtpBackupAccountAdapter)P1()).getItem(position);
        Intent i = new Intent(j(), SettingsFTPBackupManagementEditAccount.class);
        // Only the account's "id" value is passed, not the whole entry.
        i.putExtra("id", result.getStringValue("id"));
        // "main_account_select" is added only when the host is SettingsFTPBackupManagement and its
        // spinner is non-null; otherwise the extra is absent.
        if (j() instanceof SettingsFTPBackupManagement) {
            SettingsFTPBackupManagement a = (SettingsFTPBackupManagement)j();
            if (a.getMainAccountSpinner() != null)
                i.putExtra("main_account_select", (a.getMainAccountSpinner()).getSelectedItemValue());
        }
        // Started on the activity with request code 1, so the result goes to the activity's
        // onActivityResult, not to this fragment.
        j().startActivityForResult(i, 1);
        super.onListItemClick(l, v, position, id);
    }

    public void refreshAccounts() {
        // Does nothing unless n0() returns true.
        if (n0()) {
            ((FtpBackupAccountAdapter)P1()).notifyDataSetChanged();
            U1(true);
            updateListState();
        }
    }

    public void addAccount(FormMap result) {
        ((FtpBackupAccountAdapter)P1()).setData(result);
        refreshAccounts();
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        FtpBackupAccountAdapter mAccountAdapter = new FtpBackupAccountAdapter(u());
        setListAdapter(mAccountAdapter);
        super.v0(savedInstanceState);
    }
}
