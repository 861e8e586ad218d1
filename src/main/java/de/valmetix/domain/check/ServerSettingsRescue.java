/*
 * Shows the selected server's rescue-mode status and lets the user turn rescue mode on or off.
 * Each time the activity resumes with a selected order and a logged-in customer, it hides the
 * content behind a spinner and enqueues a ServerRescueRequest. onRequestEnd stores the result in
 * settings and rebuilds the form, which holds a radio group of modes, an optional reset checkbox,
 * the status text and the button caption. The rescue button copies the on-screen choices into
 * AppState's rescue form and enqueues a RescueSystemRequest, and that response rebuilds the form
 * again. onPause saves the choices and onResume's reload restores them, so they survive leaving
 * the screen.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.checkout.AppState;
import app.checkout.FailoverRadioList;

import app.net.FormMap;
import app.net.RequestManager;
import app.net.ApiRequest;

import requests.RescueSystemRequest;
import requests.ServerRescueRequest;

public class ServerSettingsRescue extends BaseActivity {

    /**
     * Latest server result for this screen: null until the first ServerRescueRequest succeeds, and
     * set back to null when it fails. rescue reads it without a check, so it must be set before
     * the button is used.
     */
    private FormMap settings = null;

    /**
     * Builds fresh controls from settings and swaps them into the two layout slots. The slots are
     * emptied first, so a repeat call after a RescueSystemRequest replaces the controls instead of
     * adding a second set. The new views get fixed ids, which is how saveRescueState,
     * restoreRescueState and the enable step below find them. The checkbox is optional: when
     * createCheckBox returns null, its slot stays empty.
     */
    private void populateRescueForm() {
        FailoverRadioList rescueModes = this.settings.createRadioGroup("form_srvord_rescuemodus", this);
        View rescueResetCheckbox = this.settings.createCheckBox("form_rescue_reset", this);

        ViewGroup rescueModesSlot = (ViewGroup)ServerSettingsRescue.this.findViewById(R.id.form_srvord_rescuemodus);
        ViewGroup rescueResetSlot = (ViewGroup)ServerSettingsRescue.this.findViewById(R.id.form_rescue_reset);

        rescueModesSlot.removeAllViews();
        rescueResetSlot.removeAllViews();

        rescueModes.setId(R.id.form_srvord_rescuemodus_radio);
        rescueModesSlot.addView(rescueModes);

        if (rescueResetCheckbox != null) {
            rescueResetCheckbox.setId(R.id.form_rescue_reset_checkbox);
            rescueResetSlot.addView(rescueResetCheckbox);
        }

        // Set the status text as well as the activation button text.
        TextView statusCaption = (TextView)ServerSettingsRescue.this.findViewById(R.id.txtServerSettingsRescueStatus);
        TextView activateCaption = (Button)ServerSettingsRescue.this.findViewById(R.id.btnServerSettingsRescueActivate);

        String inRescueStatusValue = this.settings.getStringValue("srvord_in_rescue");
        String inRescueStatusCaption = this.settings.getCaption("srvord_in_rescue");

        // Any value other than "0" counts as in rescue, so "1" gives true while "0" or a missing
        // value gives false. rescue applies the same test when choosing between activating and
        // deactivating.
        final boolean inRescueStatus = (inRescueStatusValue == null) ? false : !inRescueStatusValue.equals("0");
        final String statusInactiveCaption = getString(R.string.server_settings_rescue_status_inactive);
        final String statusActiveCaption = getString(R.string.server_settings_rescue_status_active);
        String activateButtonCaption = getString(R.string.server_settings_rescue_activate);

        // A caption supplied by the server wins, and the local active or inactive text is only a
        // fallback.
        if (inRescueStatusCaption == null) { inRescueStatusCaption = inRescueStatus ? statusActiveCaption : statusInactiveCaption; }

        // The mode choice is locked while in rescue, because deactivation sends no mode.
        rescueModes.setEnabled(!inRescueStatus);

        if (inRescueStatus) {
            activateButtonCaption = getString(R.string.server_settings_rescue_deactivate);

            statusCaption.setTextColor(getResources().getColor(R.color.red));
        } else {
            // The cost-bearing caption is used only when the flag is exactly "1"; any other value
            // keeps the plain activate text.
            if (this.settings.getStringValue("srv_rescue_with_costs").equals("1")) {
                activateButtonCaption = getString(R.string.server_settings_rescue_activate_with_costs);
            }

            statusCaption.setTextColor(getResources().getColor(R.color.black));

            RadioGroup rescueModesCtl = (RadioGroup)ServerSettingsRescue.this.findViewById(R.id.form_srvord_rescuemodus_radio);
            rescueModesCtl.setEnabled(true);
        }

        statusCaption.setText(inRescueStatusCaption);
        activateCaption.setText(activateButtonCaption);
        // Restoring runs last, so the saved choices override the defaults of the controls just
        // built.
        this.restoreRescueState();
    }

    /**
     * Swaps the content for a spinner and starts the load. onRequestEnd swaps it back on
     * success.
     */
    private void showLoading() {
        // Enable the loading UI and disable the actual settings UI.
        findViewById(R.id.pgbServerSettingsRescueLoadingContent).setVisibility(View.VISIBLE);
        findViewById(R.id.llServerSettingsRescueContainer).setVisibility(View.GONE);

        // The response comes back in onRequestEnd. On an error the activity closes instead of
        // showing the content again.
        RequestManager.getInstance().enqueue(new ServerRescueRequest(this));
    }

    //  Restore the rescue state helper functions
    //
    // -------------------------------------------------------------------------
    private void restoreRescueState() {
        final AppState state = AppState.instance;
        // The status check below reads the selected order from AppState, not this.settings.
        final FormMap orderData = state.getOrderGroups().getSelectedOrderData();

        final FailoverRadioList rescueModes = (FailoverRadioList) findViewById(R.id.form_srvord_rescuemodus_radio);
        // Null when populateRescueForm added no checkbox, hence the check before use.
        final CheckBox resetServerOnActivation = (CheckBox)findViewById(R.id.form_rescue_reset_checkbox);

        // Restore the saved state
        if (resetServerOnActivation != null) { resetServerOnActivation.setChecked(state.getRescueForm().resetServer); }

        // The saved mode is applied only when the order's srv_status is not "in_rescue". While in
        // rescue, the group keeps the selection createRadioGroup gave it.
        if (!"in_rescue".equals(orderData.getStringValue("srv_status"))) { rescueModes.setCheckedTag(state.getRescueForm().rescueMode); }
    }

    /**
     * Stores the on-screen choices in the rescue form. The null checks cover a pause before the
     * form has been built.
     */
    private void saveRescueState() {
        final FailoverRadioList rescueModes = (FailoverRadioList) findViewById(R.id.form_srvord_rescuemodus_radio);
        final CheckBox resetServerOnActivation = (CheckBox)findViewById(R.id.form_rescue_reset_checkbox);

        // Save the rescue form
        if (rescueModes != null) { AppState.instance.getRescueForm().rescueMode = rescueModes.getCheckedTag(); }

        if (resetServerOnActivation != null) { AppState.instance.getRescueForm().resetServer = resetServerOnActivation.isChecked(); }
    }

    //  Called whenever a service request receives a response.
    //
    // -------------------------------------------------------------------------
    @Override
    public void onRequestEnd(final ApiRequest request) {
        super.onRequestEnd(request);

        // Received a request for rescue settings
        if (request instanceof ServerRescueRequest) {
            // A successful load adopts the result and reveals the content. A failed load shows the
            // message, clears settings and closes the screen, so the form is never shown without
            // data.
            if (!request.isApiError()) {
                this.settings = request.getResult();
                populateRescueForm();

                // Enable the settings UI and disable the loading UI.
                ServerSettingsRescue.this.findViewById(R.id.pgbServerSettingsRescueLoadingContent).setVisibility(View.GONE);
                ServerSettingsRescue.this.findViewById(R.id.llServerSettingsRescueContainer).setVisibility(View.VISIBLE);
            } else {
                showToastText(this, request.getMessage(), Toast.LENGTH_LONG);
                this.settings = null;
                finish();
            }
        }

        // Received a request to switch the rescue-system.
        if (request instanceof RescueSystemRequest) {
            // A successful switch returns fresh settings, so the status, caption and lock state
            // are redrawn. The progress dialog opened by rescue is dismissed whether or not the
            // switch succeeded.
            if (!request.isApiError()) {
                this.settings = request.getResult();
                populateRescueForm();
            } else {
                showToastText(this, request.getMessage(), Toast.LENGTH_LONG);
            }

            dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        returnToMainOnLogout = true;
        setContentView(R.layout.activity_server_settings_rescue);
    }

    //  Called when this activity is send to the background.
    //
    // -------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // A pending load is cancelled outright, but a running switch is not. This activity only
        // stops listening to the switch, and onResume adds the listener back so its result can
        // still arrive.
        RequestManager.getInstance().cancelAndRemoveClass(ServerRescueRequest.class);
        RequestManager.getInstance().findByClass(RescueSystemRequest.class).removeListenerFromAll(this);

        // The choices are stored before the controls go away, and restoreRescueState reapplies
        // them after the next load.
        saveRescueState();
        super.onPause();
    }

    //  Called when this activity is brought to the foreground / (again).
    //
    // -------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        RequestManager.getInstance().findByClass(RescueSystemRequest.class).addListenerToAll(this);

        final AppState state = AppState.instance;

        // Both a selected order and a login are required, otherwise the user is sent to the main
        // screen. Every resume reloads the settings from the server.
        if ((state.getOrderGroups().getSelectedOrderData() != null) && (state.getCustomerData().isLoggedIn())) {
            View activityNameView = findViewById(R.id.txtActivityName);
            if ((activityNameView != null) && activityNameView instanceof TextView) {
                ((TextView)activityNameView).setText(R.string.txt_activity_name_settings_rescue);
            }

            bindContractSettingsText(state.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

            showLoading();
        } else {
            openMainScreen();
            return;
        }
    }

    public void rescue(View v) {
        // Saving first makes rescueForm hold what is on screen right now, since the request is
        // built from it rather than from the views.
        saveRescueState();
        final AppState.RescueForm rescueForm = AppState.instance.getRescueForm();

        lastErrorView = null;

        int messageRes = -1;

        // Same rule as the status: "0" or a missing value is not in rescue. Activation sends the
        // reset flag and the mode, and deactivation sends only the reset flag.
        if (settings.getStringValue("srvord_in_rescue") == null || settings.getStringValue("srvord_in_rescue").equals("0")) {
            RequestManager.getInstance().enqueue(new RescueSystemRequest(this, rescueForm.resetServer, rescueForm.rescueMode));
            messageRes = R.string.server_settings_rescue_activating;
        } else {
            RequestManager.getInstance().enqueue(new RescueSystemRequest(this, rescueForm.resetServer));
            messageRes = R.string.server_settings_rescue_deactivating;
        }

        // Shows "activating" or "deactivating", and onRequestEnd dismisses the dialog when the
        // RescueSystemRequest ends.
        showProgressDialog(getString(messageRes));
    }

}
