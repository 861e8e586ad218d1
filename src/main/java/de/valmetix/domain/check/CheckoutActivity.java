/*
 * Each time checkout is resumed, it shows a loading page and asks the API for the full details of
 * every item in the cart. When that answer arrives, the matching cart entries in the app-wide
 * state are overwritten with the fetched fields, and the checkout layout, its summary fragment and
 * two bottom links are put in place. Pressing the checkout button does nothing while the request
 * manager still holds an order request. Otherwise it asks the user to log in, or, once the terms
 * box is ticked, sends the cart as a nested map in an order request. A successful order empties
 * the shared cart and opens the confirmation screen, while an error shows a dialog with the server
 * message.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import de.valmetix.domain.check.classes.Item;
import de.valmetix.domain.check.fragments.CheckoutFragment;

import java.util.Map;

import app.checkout.AppState;

import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;

import requests.ItemDetailsRequest;
import requests.ProcessOrderRequest;

public class CheckoutActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Null until the first item-details answer inflates the checkout layout; onResume uses it to
     * remove the summary of an earlier visit.
     */
    protected CheckoutFragment checkoutFragment = null;

    protected void checkOutOrder()
    {
        CheckBox cbTac = (CheckBox) findViewById(R.id.cbCartTAC);
        // The order is only queued when the terms box is ticked; otherwise a short toast asks for
        // it and nothing is sent.
        if (cbTac.isChecked()) {
            String dialogTitle = getResources().getString(R.string.txt_dialog_process_order_title);
            // The dialog stays open until onRequestEnd receives the order request and dismisses
            // it.
            showProgressDialog(dialogTitle);
            ProcessOrderRequest por = new ProcessOrderRequest(this, AppState.instance.getCart().toNestedMap());
            RequestManager.getInstance().enqueue(por);
        } else {
            showToast(this, R.string.error_tac_not_accepted, Toast.LENGTH_SHORT);
        }
    }

    public void setCheckoutFragment(CheckoutFragment checkoutFragment)
    {
        this.checkoutFragment = checkoutFragment;
    }

    /**
     * Handles the end of both request kinds this screen queues, telling them apart by class, after
     * the base handler has run.
     */
    @Override
    public void onRequestEnd(ApiRequest apiRequest)
    {
        super.onRequestEnd(apiRequest);
        if (apiRequest instanceof ItemDetailsRequest) {
            // A failed detail lookup shows the server message and closes the screen, because only
            // the loading page is shown at that point.
            if (apiRequest.isApiError()) {
                showToastText(this, apiRequest.getMessage(), Toast.LENGTH_LONG);
                finish();
            } else {
                FormMap result = apiRequest.getResult();
                Object itemDataList = result.get("item_data_list");
                // A missing or non-map list leaves the loading page on screen and the cart
                // untouched.
                if (!(itemDataList instanceof FormMap)) {
                    return;
                }
                FormMap itemDataListMap = (FormMap) itemDataList;
                // Keys are ignored; only values that are themselves maps are parsed into items.
                for (Map.Entry<String, Object> entry : itemDataListMap.entrySet()) {
                    Object obj = entry.getValue();
                    if (!(obj instanceof FormMap)) {
                        continue;
                    }
                    Item item = Item.fromMap((FormMap) obj);
                    // Every cart entry whose id equals the fetched id is updated in place, so
                    // duplicate entries all receive the fetched values, and a fetched item with no
                    // matching entry is dropped.
                    for (int i = 0; i < AppState.instance.getCart().size(); i++) {
                        if (AppState.instance.getCart().get(i).getItemId() == item.getItemId()) {
                            AppState.instance.getCart().get(i).setBillingPeriod(item.getBillingPeriod());
                            AppState.instance.getCart().get(i).setDescription(item.getDescription());
                            AppState.instance.getCart().get(i).setItemId(item.getItemId());
                            AppState.instance.getCart().get(i).setName(item.getName());
                            AppState.instance.getCart().get(i).setRecurringRatePrice(item.getRecurringRatePrice());
                            AppState.instance.getCart().get(i).setRecurringRateCustomerDiscount(item.getRecurringRateCustomerDiscount());
                            AppState.instance.getCart().get(i).setRecurringRateCustomerDiscountAmount(item.getRecurringRateCustomerDiscountAmount());
                            AppState.instance.getCart().get(i).setSetupFee(item.getSetupFee());
                            AppState.instance.getCart().get(i).setSetupFeeSale(item.getSetupFeeSale());
                            AppState.instance.getCart().get(i).setSetupFeeCustomerDiscount(item.getSetupFeeCustomerDiscount());
                            AppState.instance.getCart().get(i).setSetupFeeCustomerDiscountAmount(item.getSetupFeeCustomerDiscountAmount());
                            AppState.instance.getCart().get(i).setVat(item.getVat());
                        }
                    }
                }

                // Inflating here, after the update loop, creates the summary fragment only once
                // the cart entries hold the fetched values.
                setContentView(R.layout.activity_checkout);
                setCheckoutFragment((CheckoutFragment) getSupportFragmentManager().findFragmentById(R.id.fmtCheckout));

                TextView tosLink = (TextView) findViewById(R.id.txtTACLinkBottom);
                tosLink.setVisibility(View.VISIBLE);
                // This activity is the click listener; these links fall to the default branch of
                // onClick and so to the base class.
                tosLink.setOnClickListener(this);

                TextView impressLink = (TextView) findViewById(R.id.txtImprintLinkBottom);
                impressLink.setVisibility(View.VISIBLE);
                impressLink.setOnClickListener(this);
            }
        } else if (apiRequest instanceof ProcessOrderRequest) {
            // The dialog opened in checkOutOrder is dismissed whether or not the order succeeded.
            dismissProgressDialog();
            if (apiRequest.isApiError()) {
                String dialogTitle = getResources().getString(R.string.txt_dialog_process_order_title_finished_with_error);
                showErrorDialog(dialogTitle, apiRequest.getMessage());
            } else {
                //forget cache
                AppState.instance.getCart().clear();

                // The cart is already empty at this point, so returning to this screen makes
                // onResume finish it at once.
                startActivity(new Intent(this, ConfirmationActivity.class));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        // Mirrors the box into the shared state flag; checkOutOrder reads the checkbox itself, not
        // this flag.
        AppState.instance.setReady(checked);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.btnCartCheckout:
                // A second tap while an order request is still held by the request manager is
                // ignored, so the same cart is not ordered twice.
                if (RequestManager.getInstance().containsClass(ProcessOrderRequest.class)) {
                    return;
                }
                if (AppState.instance.getCustomerData().isLoggedIn()) {
                    checkOutOrder();
                } else {
                    showLoginDialog();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The title view is optional in the layout and is only set when it exists and is a
        // TextView.
        View activityName = findViewById(R.id.txtActivityName);
        if (activityName != null && activityName instanceof TextView) {
            TextView tvActivityName = (TextView) activityName;
            tvActivityName.setText(R.string.txt_activity_name_checkout);
        }

        AppState state = AppState.instance;
        // An empty cart leaves checkout immediately, with no transition animation.
        if (state.getCart().isEmpty()) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // cart is not empty, ensure we have full item information from the API
        // The summary of an earlier resume goes first: its layout is inflated again below.
        if (checkoutFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(checkoutFragment).commitNow();
        }
        // The loading page stays up until the item-details answer arrives and onRequestEnd
        // inflates the real layout.
        setContentView(R.layout.loadpage);
        ApiRequest idr = new ItemDetailsRequest(this, state.getCart().getCartItems(), null, true);
        // The in-memory cache is turned off for this request, so each resume asks for the details
        // again.
        idr.disableMemoryCache();
        RequestManager.getInstance().enqueue(idr);
    }
}
