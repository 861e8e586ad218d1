/*
 * Shows the outcome of a finished order. onResume first makes sure the shared state holds a
 * pending-customer session, building one from the current customer data if none is set. It then
 * fills the headline and body from that session. Both the back key and the continue button return
 * to the main screen and reset the pending customer.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.checkout.Session;
import app.checkout.AppState;

public class ConfirmationActivity extends BaseActivity
{
    /**
     * return to the main activity
     */
    public void returnToMain(boolean exit)
    {
        // The flag passed in is stored in the shared state before leaving, and both callers here
        // pass true.
        AppState.instance.setChecking(exit);
        // Clearing the session makes the next confirmation build a fresh one from the customer
        // data.
        AppState.instance.setPendingCustomer(null);
        Intent returnToMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes this screen and any others above an existing main activity in the
        // stack.
        returnToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(returnToMain);
    }

    public void showConfirmation()
    {
        TextView headline = (TextView) findViewById(R.id.txtConfirmationTitle);
        TextView body = (TextView) findViewById(R.id.txtConfirmationBody);
        AppState state = AppState.instance;
        // Personalised text needs a session with a customer id; without one, only a generic
        // success headline is set and the body keeps its layout text.
        if (state.getPendingCustomer() != null && state.getPendingCustomer().getCustomerId() != null) {
            headline.setText(getString(R.string.txt_cart_order_confirmation_title, state.getPendingCustomer().getFirstName(), state
                    .getPendingCustomer().getLastName()));
            body.setText(getString(R.string.txt_cart_order_confirmation_body, state.getPendingCustomer().getCustomerId(), state
                    .getPendingCustomer().getEmail()));
        } else {
            headline.setText(getString(R.string.order_success));
        }
        Button continueShopping = (Button) findViewById(R.id.btnCartContinueShopping);
        continueShopping.setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not return to checkout, whose cart is empty by now; it goes to the main screen
        // just as the button does.
        returnToMain(true);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.btnCartContinueShopping:
                returnToMain(true);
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

        setContentView(R.layout.activity_confirmation);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        View activityName = findViewById(R.id.txtActivityName);
        if (activityName != null && activityName instanceof TextView) {
            TextView tvActivityName = (TextView) activityName;
            tvActivityName.setText(R.string.txt_activity_name_confirmation);
        }

        AppState state = AppState.instance;
        // A session set earlier is kept, so the confirmation shows whoever placed the order even
        // if the customer data has changed since.
        if (state.getPendingCustomer() == null) {
            state.setPendingCustomer(new Session(state.getCustomerData()));
        }

        showConfirmation();
    }
}
