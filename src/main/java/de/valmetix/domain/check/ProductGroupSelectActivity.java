/*
 * Lists the user's order groups. Each resume sends a logged-out customer to the main screen;
 * otherwise it clears the groups in AppState and queues an OrdersRequest. The response is loaded
 * into AppState's order groups and the fragment refreshes from them. onPause cancels any request
 * still pending.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.valmetix.domain.check.fragments.ProductGroupSelectFragment;

import app.checkout.AppState;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.OrdersRequest;

public class ProductGroupSelectActivity extends BaseActivity {

    protected ProductGroupSelectFragment groupFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToMainOnLogout = true;
        setContentView(R.layout.activity_poduct_group_select);

        groupFragment = (ProductGroupSelectFragment) this.getSupportFragmentManager().findFragmentById(R.id.fmtProductGroupSelect);
    }

    @Override
    public void onRequestEnd(ApiRequest request)
    {
        super.onRequestEnd(request);

        if(request instanceof OrdersRequest)
        {
            // The default empty text is set first so it applies after a successful load with no
            // groups; an error replaces it with the server message.
            groupFragment.setEmptyText(getString(R.string.contract_overview_empty));

            if(request.isApiError())
            {
                groupFragment.setEmptyText(request.getMessage());
            }
            else
            {
                FormMap values = request.getResult();
                AppState.instance.getOrderGroups().loadGroups(values);
            }

            // Runs on success and on error alike.
            groupFragment.refreshGroups();
        }
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance().cancel(OrdersRequest.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!AppState.instance.getCustomerData().isLoggedIn())
        {
            openMainScreen();
            // The return skips the title and the request for logged-out customers.
            return;
        }

        View actNameView = this.findViewById(R.id.txtActivityName);
        if(actNameView != null && actNameView instanceof TextView)
        {
            ((TextView)actNameView).setText(R.string.txt_activity_name_contract);
        }

        loadProductGroups();
    }

    /**
     * The order groups are cleared before the new request so groups from an earlier load do not remain.
     * The list stays hidden until the response.
     */
    private void loadProductGroups() {
        groupFragment.setListShown(false);
        AppState.instance.getOrderGroups().clear();
        RequestManager.getInstance().enqueue(new OrdersRequest(this));
    }
}
