/*
 * Shows the settings menu for the selected contract and runs the server and vServer reset actions
 * from it. onResume checks login and a selected order, then loadContractSettings shows a progress
 * bar and enqueues an OrderDetailsRequest. onRequestEnd stores the result on the selected item,
 * and populateSettings builds one tappable row per available action; each row's string tag is
 * mapped by onClick(View) to an activity or a check method. A reset takes two steps: a check
 * method opens a confirm dialog whose tag onClick(DialogInterface) matches, then
 * performServerReset (answer in onRequestEnd) or performVServerReset (answer in onResult) runs,
 * and success reloads the settings. The confirmDialog and progressDialog fields are shared between
 * dialog creation, the reason handlers and the result handlers.
 */
package de.valmetix.domain.check;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.api.ApiFault;
import app.api.ApiRequest;
import app.api.ResetVserverRequest;

import app.checkout.AppState;
import app.checkout.CheckItem;
import app.checkout.UiUtils;

import app.net.FormMap;
import app.net.RequestManager;

import requests.OrderDetailsRequest;
import requests.ResetRequest;

public class ContractSettingsActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * The server reset confirm dialog from showServerResetDialog; its radio group, text field and
     * positive button are read or changed by performServerReset, onFocusChange and
     * onReasonRadioClicked, each only while it is showing.
     */
    private AlertDialog confirmDialog = null;
    /**
     * Non-cancelable dialog shown while a ResetRequest is pending; onRequestEnd dismisses it when
     * that request ends.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Adds a single settings row to the table layout.
     *
     * @param layout View
     * @param text   String
     * @param enable int
     * @param tag    String
     */
    private void addSettingRow(ViewGroup layout, String text, int enable, String tag) {

        // Create a new layout.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(UiUtils.createLinearMarginParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) UiUtils.dpToPx(50),
                8,
                12,
                8,
                12));
        linearLayout.setBackgroundResource(R.drawable.background_indicator);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The tag is the only thing onClick(View) uses to decide what a tap does, so each tag
        // passed here must match a case there.
        linearLayout.setOnClickListener(this);
        linearLayout.setTag(tag);

        // Text box.
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textViewParams = UiUtils.createLinearMarginParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 10);
        // Width 0 with a weight lets the text take the row width left beside the fixed 20dp
        // indicator.
        textViewParams.weight = 75;
        textView.setLayoutParams(textViewParams);
        textView.setSingleLine();
        textView.setText(text);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Add indicators.
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams imageParams = UiUtils.createLinearMarginParams((int) UiUtils.dpToPx(20), (int) UiUtils.dpToPx(20), 0, 10, 0, 0);
        imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        imageView.setLayoutParams(imageParams);

        // 0 and any unlisted value hide the indicator. populateSettings passes 0 for plain
        // navigation rows, 1 when an action is currently possible and 2 when it is blocked.
        switch (enable) {
            default:
            case 0:
                imageView.setVisibility(View.GONE);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.state_available);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.state_transfer);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.state_error);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.state_unknown);
                break;
        }

        linearLayout.addView(textView);
        linearLayout.addView(imageView);
        layout.addView(linearLayout);
    }

    /**
     * Populate the settings layout.
     */
    private void populateSettings(ViewGroup layout, final FormMap data) {

        // true means the action is currently not possible.
        boolean server_reset_status = true;
        // These stay true when the status key is missing, so the matching rows show indicator 2.
        boolean server_resc_status = true;
        boolean server_reinstall_status = true;
        boolean vserver_reset_status = true;

        // Set status
        if (data.getStringValue("srv_status") != null) {
            // Reset and rescue are possible only in "ready" or "in_rescue". For example,
            // "in_process" sets both flags to true (indicator 2), while reinstall below stays
            // false (indicator 1).
            server_reset_status = !"ready".equals(data.getStringValue("srv_status")) && !"in_rescue".equals(data.getStringValue("srv_status"));
            server_resc_status = !"ready".equals(data.getStringValue("srv_status")) && !"in_rescue".equals(data.getStringValue("srv_status"));
            // Reinstall accepts "in_process" instead of "in_rescue", the same states
            // openServerReinstall lets through.
            server_reinstall_status = !"ready".equals(data.getStringValue("srv_status")) && !"in_process".equals(data.getStringValue("srv_status"));
        }

        // A running reboot blocks only the reset row; rescue and reinstall keep the state from the
        // status above.
        if (data.getStringValue("srv_reboot_in_process") != null && "1".equals(data.getStringValue("srv_reboot_in_process"))) {
            server_reset_status = true;
        }

        if (data.getStringValue("vsrv_status") != null) {
            vserver_reset_status = !"ready".equals(data.getStringValue("vsrv_status")) && !"in_rescue".equals(data.getStringValue("vsrv_status"));
        }

        if (data.getStringValue("vsrv_reboot_in_process") != null && "1".equals(data.getStringValue("vsrv_reboot_in_process"))) {
            vserver_reset_status = true;
        }

        // Build the list of settings.
        if (data.getObject("domains") != null) {
            // The redirect row needs pg_id "1" and a redirect feature value other than "0". The
            // DNS row below needs only a DNS feature value other than "0".
            if (data.getStringValue("pg_id") != null && "1".equals(data.getStringValue("pg_id"))) {
                if (data.getStringValue("feature_redirect") != null && !"0".equals(data.getStringValue("feature_redirect"))) {
                    addSettingRow(layout, getString(R.string.domain_settings_redirect), 0, "domain_redirect");
                }
            }
            if (data.getStringValue("feature_dns") != null && !"0".equals(data.getStringValue("feature_dns"))) {
                addSettingRow(layout, getString(R.string.domain_settings_dns), 0, "domain_dns");
            }
        }

        // Server rows appear only when the order has a srv_id. The order of the addSettingRow
        // calls is the order of the rows on screen.
        if (data.getStringValue("srv_id") != null) {
            addSettingRow(layout, getString(R.string.server_data), 0, "server_data");
            addSettingRow(layout, getString(R.string.server_settings_perform_reset), server_reset_status ? 2 : 1, "server_reset");

            // These feature flags must be exactly "1", while the domain features above accept any
            // value except "0".
            if (data.getStringValue("feature_ipv4_addresses") != null && "1".equals(data.getStringValue("feature_ipv4_addresses"))) {
                addSettingRow(layout, getString(R.string.settings_ipv4_addresses), 0, "ipv4_addresses");
            }

            addSettingRow(layout, getString(R.string.settings_server_rescue_caption), server_resc_status ? 2 : 1, "server_rescue");
            addSettingRow(layout, getString(R.string.server_settings_reinstall), server_reinstall_status ? 2 : 1, "server_reinstall");

            if (data.getStringValue("feature_traffic_graph") != null && "1".equals(data.getStringValue("feature_traffic_graph"))) {
                addSettingRow(layout, getString(R.string.server_settings_traffic_graph), 0, "server_traffic_graph");
            }

            if (data.getStringValue("feature_lms") != null && "1".equals(data.getStringValue("feature_lms"))) {
                addSettingRow(layout, getString(R.string.server_settings_lms), 0, "server_lms");
            }
        }

        if (data.getStringValue("pg_id") != null && "30".equals(data.getStringValue("pg_id"))) {
            addSettingRow(layout, getString(R.string.settings_ftpbackup_management), 0, "ftpbackup_management");
        }

        // The vServer section keys on vsrvord_id, the same key performVServerReset sends.
        if (data.getStringValue("vsrvord_id") != null) {
            addSettingRow(layout, getString(R.string.vserver_data), 0, "vserver_data");
            addSettingRow(layout, getString(R.string.vserver_settings_perform_reset), vserver_reset_status ? 2 : 1, "vserver_reset");
        }
    }

    private void handleVServerResetError(ApiRequest res) {

        // Only fault "1012" under error code 3008 gets its own message. Every other error shows
        // the generic text followed by errorMessageFor output.
        boolean showGenericError = true;
        // Called only from onResult when getError() is non-null, so the error is not null-checked
        // here.
        if (res.getError().getCode() == 3008) {

            switch (res.getFaultCode()) {

                case "1012":
                    showToastText(this, getString(R.string.vserver_settings_reset_not_possible_reboot_in_process), Toast.LENGTH_LONG);
                    showGenericError = false;
                    break;
            }
        }

        if (showGenericError) {
            showToastText(this, getString(R.string.vserver_settings_reset_error) + " " + errorMessageFor(res.getError()), Toast.LENGTH_LONG);
        }
    }

    private void loadContractSettings() {

        // The list stays hidden until onRequestEnd handles the OrderDetailsRequest.
        this.findViewById(R.id.contract_settings_progress_bar).setVisibility(View.VISIBLE);
        this.findViewById(R.id.contract_settings_scroll_container).setVisibility(View.GONE);

        // The request carries this activity, and its result arrives in onRequestEnd. This method
        // also runs after a successful reset so the indicators show the new state.
        RequestManager.getInstance().enqueue(new OrderDetailsRequest(this));
    }

    private void performVServerReset() {

        // Repeats the checks of confirmVServerReset against the current order data before sending.
        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null || data.getStringValue("vsrvord_id") == null || data.getStringValue("vsrv_status") == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
            return;
        } else {
            if (!"ready".equals(data.getStringValue("vsrv_status")) && !"in_rescue".equals(data.getStringValue("vsrv_status"))) {
                showToast(this, R.string.vserver_settings_reset_not_possible, Toast.LENGTH_LONG);
                return;
            }
            if (data.getStringValue("vsrv_reboot_in_process") != null && "1".equals(data.getStringValue("vsrv_reboot_in_process"))) {
                showToast(this, R.string.vserver_settings_reset_not_possible_reboot_in_process, Toast.LENGTH_LONG);
                return;
            }
        }

        try {
            // Success or error arrives in onResult. A thrown ApiFault is shown like an error.
            AppState.instance.getApiTaskManager().executeWithListener(new ResetVserverRequest(data.getStringValue("vsrvord_id")), this);
        } catch (ApiFault ex) {
            ex.printStackTrace();
            showToastText(this, getString(R.string.vserver_settings_reset_error) + " " + errorMessageFor(ex), Toast.LENGTH_LONG);
        }
    }

    public void performServerReset() {

        app.net.ApiRequest res;
        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        // Returns without a message here, unlike the other entry points.
        if (data == null || data.getStringValue("srv_id") == null) {
            return;
        }

        // The reason inputs are read from the confirm dialog's views, so nothing is sent unless
        // that dialog is still showing.
        if ((confirmDialog != null) && confirmDialog.isShowing()) {

            RadioGroup rgrp = confirmDialog.findViewById(R.id.server_settings_reset_reason_radio_group);
            final EditText et = confirmDialog.findViewById(R.id.server_settings_reset_reason_text);

            // The checked radio's tag is the reason code. Only code "3", the free-text reason,
            // sends the trimmed text; any other code sends null as the custom text.
            String rnr = (String) UiUtils.getCheckedTag(rgrp);
            String cus = null;

            if ("3".equals(rnr)) {
                cus = et.getText().toString().trim();
            }

            res = new ResetRequest(this, "1", rnr, cus);
            RequestManager.getInstance().enqueue(res);
            // This progress dialog cannot be cancelled and stays until onRequestEnd gets the
            // ResetRequest result.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.server_settings_reset_starting), true, false);
            // The dialog is dismissed only after its radio and text values have been read.
            confirmDialog.dismiss();
        }
    }

    /**
     * Checks if the dns settings menu point may be opened and shows a dialog or starts the next activity.
     */
    public void openDnsSettings() {

        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
            return;
        }

        // DNS settings need at least one domain on the order.
        if (data.getObject("domains") == null || data.getObject("domains").size() < 1) {
            showToast(this, R.string.domain_settings_dns_not_possible, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(this, DomainSettingsDnsActivity.class);
        startActivity(intent);
    }

    /**
     * Checks if the redirect settings menu point may be opened and shows a dialog or starts the next activity.
     */
    public void openRedirectSettings() {

        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
            return;
        }

        // Redirects need exactly one domain; zero or two domains both show the not-possible
        // message.
        if (data.getObject("domains") == null || data.getObject("domains").size() != 1) {
            showToast(this, R.string.domain_settings_redirect_not_possible, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(this, DomainSettingsRedirectActivity.class);
        startActivity(intent);
    }

    /**
     * Checks if the server rescue may be opened and shows a dialog or starts the next activity.
     */
    public void openServerRescue() {

        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null || data.getStringValue("srv_id") == null || data.getStringValue("srv_status") == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
            return;
        }

        if (!"ready".equals(data.getStringValue("srv_status")) && !"in_rescue".equals(data.getStringValue("srv_status"))) {
            showToast(this, R.string.server_settings_rescue_not_possible, Toast.LENGTH_LONG);
            return;
        }

        // Clears the shared rescue form held by AppState before the rescue screen opens.
        AppState.instance.getRescueForm().reset();
        Intent intent = new Intent(this, ServerSettingsRescue.class);
        startActivity(intent);
    }

    public void showServerResetDialog() {

        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null || data.getStringValue("srv_id") == null || data.getStringValue("srv_status") == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
            return;
        }

        if (!"ready".equals(data.getStringValue("srv_status")) && !"in_rescue".equals(data.getStringValue("srv_status"))) {
            showToast(this, R.string.server_settings_reset_not_possible, Toast.LENGTH_LONG);
            return;
        }

        if (data.getStringValue("srv_reboot_in_process") != null && "1".equals(data.getStringValue("srv_reboot_in_process"))) {
            showToast(this, R.string.server_settings_reset_not_possible_reboot_in_process, Toast.LENGTH_LONG);
            return;
        }

        // This tag must equal the case string in onClick(DialogInterface) that calls
        // performServerReset.
        this.confirmDialog = this.showCustomDialog(getString(R.string.server_settings_reset_confirm_title),
                getString(R.string.server_settings_reset_perform_now),
                getString(R.string.cancel), R.layout.dialog_server_settings_reset,
                "dialog_confirm_server_settings_reboot");

        // The confirm button starts disabled. It is enabled by onReasonRadioClicked or by focusing
        // the reason text in onFocusChange, so a reason is chosen before confirming.
        this.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        final EditText et = confirmDialog.findViewById(R.id.server_settings_reset_reason_text);
        // Focusing the free-text field counts as choosing the custom reason; see onFocusChange.
        et.setOnFocusChangeListener(this);

    }

    /**
     * Checks of server hardware may be reinstalled and shows a dialog or starts the next activity.
     */
    public void openServerReinstall() {

        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null || data.getStringValue("srv_id") == null || data.getStringValue("srv_status") == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
        } else {
            // "in_rescue" is tested first so it gets its own message; the general check below
            // would reject it as well.
            if ("in_rescue".equals(data.getStringValue("srv_status"))) {
                showToast(this, R.string.server_settings_reinstall_not_possible_rescue, Toast.LENGTH_LONG);
            } else if (!"ready".equals(data.getStringValue("srv_status")) && !"in_process".equals(data.getStringValue("srv_status"))) {
                showToast(this, R.string.server_settings_reinstall_not_possible, Toast.LENGTH_LONG);
            } else {
                Intent intent = new Intent(this, ServerSettingsReinstallActivity.class);
                intent.putExtra("resetForm", true);
                startActivity(intent);
            }
        }
    }

    public void confirmVServerReset() {

        FormMap data = AppState.instance.getOrderGroups().getSelectedOrderData();
        if (data == null || data.getStringValue("vsrvord_id") == null || data.getStringValue("vsrv_status") == null) {
            showToast(this, R.string.error_internal, Toast.LENGTH_LONG);
            return;
        }

        if (!"ready".equals(data.getStringValue("vsrv_status")) && !"in_rescue".equals(data.getStringValue("vsrv_status"))) {
            showToast(this, R.string.vserver_settings_reset_not_possible, Toast.LENGTH_LONG);
            return;
        }

        if (data.getStringValue("vsrv_reboot_in_process") != null && "1".equals(data.getStringValue("vsrv_reboot_in_process"))) {
            showToast(this, R.string.vserver_settings_reset_not_possible_reboot_in_process, Toast.LENGTH_LONG);
            return;
        }

        // The tag "vServerResetConfirm" routes the positive button to performVServerReset.
        showConfirmDialog(getString(R.string.vserver_settings_reset_confirm_title),
                getString(R.string.vserver_settings_reset_confirm_message),
                getString(R.string.vserver_settings_reset_perform_now),
                getString(R.string.cancel), "vServerResetConfirm");
    }

    @Override
    public void onResult(HashMap<String, Object> map) {

        // Only vServer reset results are handled here; results of any other request are ignored.
        Object rq = map.get("function");
        if (rq instanceof ResetVserverRequest) {

            ApiRequest res;
            res = (ResetVserverRequest) map.get("function");

            if (res.getError() == null) {
                showToastText(this, getString(R.string.vserver_settings_reset_confirm_success), Toast.LENGTH_LONG);
                this.loadContractSettings();
            } else {
                this.handleVServerResetError(res);
            }
        }
    }

    /**
     * @param rq app.net.ApiRequest
     */
    @Override
    public void onRequestEnd(app.net.ApiRequest rq) {

        // The superclass handler runs first for every request.
        super.onRequestEnd(rq);
        // Check if this has been the order details request.
        if (rq instanceof OrderDetailsRequest) {

            this.findViewById(R.id.contract_settings_progress_bar).setVisibility(View.GONE);

            // Without a selected order the progress bar is already hidden, but the list container
            // stays hidden and an error dialog is shown.
            CheckItem item = AppState.instance.getOrderGroups().getSelectedOrder();
            if (item == null) {
                this.showErrorDialog("", getString(R.string.error_internal));
                return;
            }

            if (rq.isApiError()) {
                this.showErrorDialog("", rq.getMessage());
            } else {

                FormMap data = rq.getResult();
                // The details are stored on the item before the headline is bound from that item.
                item.setContract(data);

                bindContractSettingsText(item, R.id.txtHeadline);

                // Get the layout for the table rows.
                ViewGroup layout = (ViewGroup) findViewById(R.id.contract_settings_container);
                // Rows are cleared before rebuilding, because each reload after a reset would
                // otherwise append a second set of rows.
                layout.removeAllViews();

                populateSettings(layout, data);
                this.findViewById(R.id.contract_settings_scroll_container).setVisibility(View.VISIBLE);
            }

        } else if (rq instanceof ResetRequest) {

            // Closes the dialog opened in performServerReset.
            progressDialog.dismiss();
            if (!rq.isApiError()) {
                showToastText(this, getString(R.string.server_settings_reset_confirm_success), Toast.LENGTH_LONG);
                loadContractSettings();
            } else {
                showToastText(this, getString(R.string.server_settings_reset_error), Toast.LENGTH_LONG);
            }

        }
    }

    /**
     *
     * @param dialog dialog interface
     * @param which - one of DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE
     *              or DialogInterface.BUTTON_NEUTRAL
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Check for confirmation button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the positive button is dispatched by dialog tag; the superclass onClick below
            // runs for every button.
            switch (this.dialogTag) {

                case "dialog_confirm_server_settings_reboot":
                    this.performServerReset();
                    break;

                case "vServerResetConfirm":
                    this.performVServerReset();
                    break;
            }
        }

        super.onClick(dialog, which);
    }

    @Override
    public void onClick(View view) {

        // Forward different views to different activities based on their tag.
        if (view.getTag() != null) {

            // Tags come from addSettingRow. A tag without a case, or a view without a tag, does
            // nothing here.
            String tag = view.getTag().toString();
            Intent intent;

            switch (tag) {

                case "server_data":
                    intent = new Intent(this, ServerDataActivity.class);
                    startActivity(intent);
                    break;

                case "server_reset":
                    this.showServerResetDialog();
                    break;

                case "server_traffic_graph":
                    intent = new Intent(this, ServerTrafficGraphActivity.class);
                    startActivity(intent);
                    break;

                case "server_lms":
                    intent = new Intent(this, ServerSettingsLMSActivity.class);
                    startActivity(intent);
                    break;

                case "vserver_data":
                    intent = new Intent(this, VServerDataActivity.class);
                    startActivity(intent);
                    break;

                case "vserver_reset":
                    this.confirmVServerReset();
                    break;

                case "server_rescue":
                    this.openServerRescue();
                    break;

                case "server_reinstall":
                    this.openServerReinstall();
                    break;

                case "domain_redirect":
                    this.openRedirectSettings();
                    break;

                case "domain_dns":
                    this.openDnsSettings();
                    break;
                case "ipv4_addresses":
                    intent = new Intent(this, SettingsIPv4Addresses.class);
                    startActivity(intent);
                    break;
                case "ftpbackup_management":
                    intent = new Intent(this, SettingsFTPBackupManagement.class);
                    startActivity(intent);
                    break;

            }
        }

        // Runs for every tapped view, including the rows handled above.
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.returnToMainOnLogout = true;
        this.setContentView(R.layout.activity_contract_settings);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Focusing the reason text selects radio 3 and enables confirm, matching a click on that
        // radio. Losing focus changes nothing.
        if (v.getId() == R.id.server_settings_reset_reason_text) {
            if ((this.confirmDialog != null) && this.confirmDialog.isShowing()) {
                if (hasFocus) {
                    confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    RadioButton rb = confirmDialog.findViewById(R.id.server_settings_reset_reason_radio_3);
                    rb.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onPause() {

        // Only pending order details requests are cancelled; onResume enqueues a new one through
        // loadContractSettings.
        RequestManager.getInstance().cancelAndRemoveClass(OrderDetailsRequest.class);
        super.onPause();
    }

    /**
     * Handles clicks on the radio buttons in the server reset dialog. Caution: You need to specify android:onClick
     * in the layout file for this to work.
     *
     * @param view View
     */
    public void onReasonRadioClicked(View view) {

        if (!(view instanceof RadioButton)) {
            return;
        }

        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {

            final EditText et = confirmDialog.findViewById(R.id.server_settings_reset_reason_text);
            boolean checked = ((RadioButton) view).isChecked();

            // Any reason radio enables the confirm button.
            confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

            // Choosing the free-text reason focuses the field, which also triggers onFocusChange.
            // The keyboard call is posted so it runs after the focus request has been processed.
            if ((view.getId() == R.id.server_settings_reset_reason_radio_3) && checked) {

                et.requestFocus();
                et.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, 0);
                    }
                });

            } else {

                // Any other reason removes focus from the text field and hides the keyboard, again
                // posted to the field's queue.
                et.clearFocus();
                et.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        AppState appState = AppState.instance;
        // Without a selected order or a logged-in customer, the screen returns to the main screen
        // and does not load.
        if (appState.getOrderGroups().getSelectedOrder() == null || !appState.getCustomerData().isLoggedIn()) {
            this.openMainScreen();
            return;
        }

        // Set the title.
        View v = findViewById(R.id.txtActivityName);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(R.string.txt_activity_name_settings);
        }

        // Load the contract assembly.
        this.loadContractSettings();
    }
}
