package de.valmetix.domain.check.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.ContractSettingsActivity;
import de.valmetix.domain.check.R;

import app.checkout.AppState;
import app.checkout.CheckItem;
import app.checkout.OrderGroup;

import app.cart.ui.ContractSelectAdapter;

import app.net.ApiRequest;
import app.net.RequestListener;
import app.net.RequestManager;

import requests.ChooseOrderRequest;

/**
 * Lists the contracts of the active order group; a tap sends a ChooseOrderRequest and, on success,
 * opens ContractSettingsActivity.
 */
public class ContractSelectFragment extends ListFragment implements RequestListener, DialogInterface.OnCancelListener {

    private ContractSelectAdapter adapter;
    private ProgressDialog progressDialog = null;

    /**
     * On selected list item
     */
    @Override
    public void R1(ListView listView, View view, int position, long id) {
        super.R1(listView, view, position, id);

        OrderGroup activeOrderGroup = AppState.instance.getUpdater().getSelectedGroup();
        // Taps are ignored when there is no active group or no order at that position.
        if(activeOrderGroup == null)
        {
            return;
        }

        CheckItem selected = activeOrderGroup.selectOrderAt(position);

        if(selected == null)
        {
            return;
        }

        // Only these group ids send a request; any other id clears the selection and shows a "not
        // implemented" toast.
        switch(activeOrderGroup.getId()) {
            case "1":
            case "2":
            case "3":
            case "28":
            case "30":
                // The dialog is cancelable and uses this fragment as its cancel listener, so
                // backing out of it drops the pending request in onCancel.
                this.progressDialog = ProgressDialog.show(this.j(), null, this.V(R.string.contract_selecting, selected.getId()), true, true, this);
                RequestManager.getInstance().enqueue(new ChooseOrderRequest(this, selected.getId()));
                break;
            default:
                activeOrderGroup.deselectAll();
                ((BaseActivity) this.j()).showToast(this.j(), R.string.not_implemented, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Initial Adapter
     */
    @Override
    public void S0() {
        this.adapter = new ContractSelectAdapter(this.j());

        this.Q1().setAdapter(this.P1());

        ViewGroup.LayoutParams lp = Q1().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.Q1().setLayoutParams(lp);

        super.S0();
    }

    @Override
    public ListAdapter P1() {
        return this.adapter;
    }

    public void refreshList()
    {
        this.adapter.notifyDataSetChanged();
        this.U1(true);
    }

    @Override
    public void onRequestStart(ApiRequest request) {
        RequestManager.getInstance().cancelAndRemoveClass(ChooseOrderRequest.class);
        OrderGroup activeOrderGroup = AppState.instance.getUpdater().getSelectedGroup();

        if(activeOrderGroup != null)
        {
            activeOrderGroup.deselectAll();
        }

        this.progressDialog.dismiss();
    }

    @Override
    public void onRequestEnd(ApiRequest request) {
        // An API error shows the server message and stays here; only success opens the settings
        // screen.
        this.progressDialog.dismiss();

        if(request.isApiError())
        {
            ((BaseActivity) this.j()).showToastMessage(this.j(), request.getMessage(), Toast.LENGTH_LONG);
        } else {
            this.L1(new Intent(this.j(), ContractSettingsActivity.class));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        RequestManager.getInstance().cancelAndRemoveClass(ChooseOrderRequest.class);
    }

    @Override
    public void p0(@Nullable Bundle savedInstanceState)
    {
        this.U1(false);
        ((BaseActivity) this.j()).setFragmentVisible(this, true);
        super.p0(savedInstanceState);
    }
}
