/*
 * Lists the orders of the selected order group in AppState.instance and, when one is tapped,
 * starts a ChooseOrderRequest behind a cancellable progress dialog. For the group ids in the
 * switch, the request is queued through RequestManager with this fragment as its RequestListener.
 * onRequestEnd then either shows the API message or opens ContractSettingsActivity. Cancelling the
 * dialog cancels and removes queued ChooseOrderRequests. Any other group clears its selection and
 * shows a not-implemented toast.
 */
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

public class ContractSelectFragment extends ListFragment implements RequestListener, DialogInterface.OnCancelListener {

    /**
     * Created in onStart and returned by the overridden getListAdapter, so the ListFragment works
     * with this field.
     */
    private ContractSelectAdapter adapter;
    /**
     * Set when a list click starts a request; the request callbacks dismiss it, so it must exist
     * before they run.
     */
    private ProgressDialog progressDialog = null;

    /**
     * On selected list item
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        OrderGroup activeOrderGroup = AppState.instance.getOrderGroups().getSelectedGroup();
        // With no selected group there is nothing to pick from, and the click is ignored.
        if(activeOrderGroup == null)
        {
            return;
        }

        // A null result from selectOrderAt ends the click without a request.
        CheckItem selected = activeOrderGroup.selectOrderAt(position);

        if(selected == null)
        {
            return;
        }

        // Only these group ids, compared as strings, lead to a server request.
        switch(activeOrderGroup.getId()) {
            case "1":
            case "2":
            case "3":
            case "28":
            case "30":
                // The dialog is created before enqueue, so the callbacks find it set. It is
                // indeterminate and cancellable, uses this fragment as its cancel listener, and
                // its text is formatted with the selected id.
                this.progressDialog = ProgressDialog.show(this.getActivity(), null, this.getString(R.string.contract_selecting, selected.getId()), true, true, this);
                RequestManager.getInstance().enqueue(new ChooseOrderRequest(this, selected.getId()));
                break;
            default:
                // The selection is undone so the list does not keep an order that was never
                // requested.
                activeOrderGroup.deselectAll();
                ((BaseActivity) this.getActivity()).showToast(this.getActivity(), R.string.not_implemented, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Initial Adapter
     */
    @Override
    public void onStart() {
        this.adapter = new ContractSelectAdapter(this.getActivity());

        // getListAdapter is overridden, so this passes the adapter just created.
        this.getListView().setAdapter(this.getListAdapter());

        ViewGroup.LayoutParams lp = getListView().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getListView().setLayoutParams(lp);

        super.onStart();
    }

    @Override
    public ListAdapter getListAdapter() {
        return this.adapter;
    }

    public void refreshList()
    {
        // Reveals the list that onActivityCreated hid.
        this.adapter.notifyDataSetChanged();
        this.setListShown(true);
    }

    @Override
    public void onRequestStart(ApiRequest request) {
        // When a request starts, queued ChooseOrderRequests are cancelled and removed, the group
        // selection is cleared, and the dialog is dismissed.
        RequestManager.getInstance().cancelAndRemoveClass(ChooseOrderRequest.class);
        OrderGroup activeOrderGroup = AppState.instance.getOrderGroups().getSelectedGroup();

        if(activeOrderGroup != null)
        {
            activeOrderGroup.deselectAll();
        }

        this.progressDialog.dismiss();
    }

    @Override
    public void onRequestEnd(ApiRequest request) {
        this.progressDialog.dismiss();

        // An API error keeps the user on the list and shows the server message as a long toast;
        // success moves on to the settings screen.
        if(request.isApiError())
        {
            ((BaseActivity) this.getActivity()).showToastText(this.getActivity(), request.getMessage(), Toast.LENGTH_LONG);
        } else {
            this.startActivity(new Intent(this.getActivity(), ContractSettingsActivity.class));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Backing out of the dialog drops any ChooseOrderRequest still held by RequestManager.
        RequestManager.getInstance().cancelAndRemoveClass(ChooseOrderRequest.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The list stays hidden until refreshList shows it.
        this.setListShown(false);
        ((BaseActivity) this.getActivity()).showOrHideFragment(this, true);
        super.onActivityCreated(savedInstanceState);
    }
}
