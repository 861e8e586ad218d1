/*
 * Shows FTP backup accounts held in a FtpBackupAccountAdapter and opens the edit screen for a
 * tapped account. addAccount passes new data to the adapter through setData and then calls
 * refreshAccounts, which redraws only while the fragment is visible. A tap sends the account's id
 * to the editor. When the host is SettingsFTPBackupManagement, it also sends the main account
 * spinner's selected value.
 */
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
 * Account list; its adapter is set in onCreate before super.onCreate runs.
 */
public class SettingsFTPBackupManagementAccountsFragment extends BaseListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item for this position is cast to FormMap. Its "id" value becomes the "id"
        // extra for the editor.
        FormMap result = (FormMap)((FtpBackupAccountAdapter)getListAdapter()).getItem(position);
        Intent i = new Intent(getActivity(), SettingsFTPBackupManagementEditAccount.class);
        i.putExtra("id", result.getStringValue("id"));
        // Only a SettingsFTPBackupManagement host can supply main_account_select. The extra is
        // left out when that activity's spinner is null.
        if (getActivity() instanceof SettingsFTPBackupManagement) {
            SettingsFTPBackupManagement a = (SettingsFTPBackupManagement)getActivity();
            if (a.getMainAccountSpinner() != null)
                i.putExtra("main_account_select", (a.getMainAccountSpinner()).getSelectedItemValue());
        }
        // The request goes through the activity, not the fragment, so the result for request code
        // 1 reaches the activity's onActivityResult and not this fragment's.
        getActivity().startActivityForResult(i, 1);
        super.onListItemClick(l, v, position, id);
    }

    public void refreshAccounts() {
        // Does nothing unless isVisible() returns true.
        if (isVisible()) {
            ((FtpBackupAccountAdapter)getListAdapter()).notifyDataSetChanged();
            setListShown(true);
            postHeightUpdate();
        }
    }

    /**
     * While the fragment is hidden, the adapter still receives the data, but the list is not
     * redrawn until refreshAccounts runs while visible.
     */
    public void addAccount(FormMap result) {
        ((FtpBackupAccountAdapter)getListAdapter()).setData(result);
        refreshAccounts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FtpBackupAccountAdapter mAccountAdapter = new FtpBackupAccountAdapter(getContext());
        setListAdapter(mAccountAdapter);
        super.onCreate(savedInstanceState);
    }
}
