/*
 * Lists the contracts of the currently selected order group for a logged-in customer. Each resume
 * checks the group and the login, titles the screen with the group name, empties the group and
 * hides the list, then queues an orders request. Its answer either loads the orders into the group
 * or puts the server message in the empty text, and the fragment is refreshed in both cases.
 * Leaving the screen cancels any pending order or order-choice requests.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.valmetix.domain.check.fragments.ContractSelectFragment;

import app.checkout.AppState;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.ChooseOrderRequest;
import requests.OrdersRequest;

public class ContractSelectActivity extends BaseActivity
{
    protected ContractSelectFragment contractFragment = null;

    private void loadContracts()
    {
        //clear the previous contracts
        contractFragment.setListShown(false);
        // The group is emptied before the request, so a failed load shows an empty list rather
        // than stale contracts.
        AppState.instance.getOrderGroups().getSelectedGroup().clear();

        RequestManager.getInstance().enqueue(new OrdersRequest(this));
    }

    @Override
    public void onRequestEnd(ApiRequest apiRequest)
    {
        super.onRequestEnd(apiRequest);
        if (apiRequest instanceof OrdersRequest) {
            //refill the previous empty order pane
            contractFragment.setEmptyText(getString(R.string.contract_overview_empty));
            if (apiRequest.isApiError()) {
                contractFragment.setEmptyText(apiRequest.getMessage());
            } else {
                FormMap orderFormMap = apiRequest.getResult();
                AppState.instance.getOrderGroups().getSelectedGroup().loadOrders( orderFormMap );
            }
            // Runs for both outcomes, so the list hidden in loadContracts is always refreshed once
            // the orders request ends.
            contractFragment.refreshList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        returnToMainOnLogout = true;

        setContentView(R.layout.activity_contract_select);

        // Looked up once here; loadContracts and onRequestEnd both dereference it without a null
        // check.
        contractFragment = (ContractSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fmtContractSelect);
    }

    @Override
    protected void onPause()
    {
        // Requests of both kinds still held by the request manager are cancelled and removed
        // whenever the screen leaves the foreground, and each resume queues a fresh orders
        // request.
        RequestManager.getInstance().cancelAndRemoveClass(OrdersRequest.class);
        RequestManager.getInstance().cancelAndRemoveClass(ChooseOrderRequest.class);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AppState state = AppState.instance;
        // A null contract list or a logged-out customer sends the user to the main screen, and no
        // request is made.
        if (state.getOrderGroups().getSelectedGroup() == null || !state.getCustomerData().isLoggedIn()) {
            // customer is not logged in or the contracts are null
            openMainScreen();
        } else {
            View activityName = findViewById(R.id.txtActivityName);
            if (activityName != null && activityName instanceof TextView) {
                TextView tvActivityName = (TextView) activityName;
                tvActivityName.setText(state.getOrderGroups().getSelectedGroup().getName());
            }
            // contracts exist, get their status
            loadContracts();
        }
    }
}
