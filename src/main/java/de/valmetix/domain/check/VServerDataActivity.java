/*
 * Loads the vserver details for the selected order and lays them out as titled detail tables in
 * one container. onResume checks for a login and a selected order, then loadServerData clears the
 * container, shows the progress bar and sends a GetVserverDetailsRequest with the order's
 * "vsrvord_id" through the shared API task manager. onResult fills four ResultMaps (configuration,
 * status, software, hardware) from the returned details and passes each to DetailTableBuilder.
 * Missing text values become a not-available string, while flags and the install status become
 * CheckState entries with a label. A request error shows a toast and closes the screen.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import app.api.ApiRequest;
import app.api.ApiFault;
import app.api.GetVserverDetailsRequest;
import app.checkout.AppState;
import app.checkout.CheckResult;
import app.checkout.DetailTableBuilder;
import app.checkout.ResultMap;
import app.checkout.UrlHolder;
import app.net.FormMap;

/**
 * Shows the details of the vserver order held in the selected order data, as four tables.
 */
public class VServerDataActivity extends BaseActivity {

    /**
     * Shows the load error with the request's error text appended, then closes the activity.
     */
    private void showLoadError(ApiRequest req) {
        showToastText(this, this.getString(R.string.vserver_data_error_load) + " " + errorMessageFor(req.getError()), Toast.LENGTH_LONG);
        finish();
    }

    private void loadServerData() {
        AppState state = AppState.instance;
        FormMap orderData = state.getOrderGroups().getSelectedOrderData();
        // Without a vserver order id no request is sent and the views are left untouched.
        if (orderData.getStringValue("vsrvord_id") == null) {
            return;
        }

        // The container is emptied before each request so a repeated resume rebuilds the tables
        // instead of adding a second set; onResult hides the bar again.
        findViewById(R.id.pgbVServerDataLoading).setVisibility(View.VISIBLE);
        ((ViewGroup) findViewById(R.id.llVServerDataMainContainer)).removeAllViews();
        try {
            // The activity is the listener, so the details come back through onResult; on ApiFault
            // only the stack trace is printed.
            state.getApiTaskManager().executeWithListener(new GetVserverDetailsRequest(orderData.getStringValue("vsrvord_id")), this);
        } catch (ApiFault e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResult(HashMap<String, Object> result) {
        // Other results skip the tables but still reach the progress-bar hide at the end.
        if (result.get("function") instanceof GetVserverDetailsRequest) {
            GetVserverDetailsRequest response = (GetVserverDetailsRequest) result.get("function");
            // Returns before the bar is hidden, since showLoadError finishes the activity.
            if (response.getError() != null) {
                showLoadError(response);
                return;
            }
            // One map per table, each titled from a string resource.
            ResultMap configurationRM = new ResultMap(this.getString(R.string.vserver_data_configuration_title));
            ResultMap statusRM = new ResultMap(this.getString(R.string.vserver_data_status_title));
            ResultMap softwareRM = new ResultMap(this.getString(R.string.vserver_data_software_title));
            ResultMap hardwareRM = new ResultMap(this.getString(R.string.vserver_data_hardware_title));


            // Configuration data
            configurationRM.putText(this.getString(R.string.vserver_data_server_name),
                    (response.details.name == null) || ("".equals(response.details.name.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.name);

            // Same rule as the server name: null or whitespace-only becomes the not-available
            // text, so a name of "  " shows as not available.
            configurationRM.putText(this.getString(R.string.vserver_data_server_name_default),
                    (response.details.reverseName == null) || ("".equals(response.details.reverseName.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.reverseName);

            configurationRM.putText(this.getString(R.string.vserver_data_main_ip),
                    (response.details.mainIp == null) || ("".equals(response.details.mainIp.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.mainIp);

            configurationRM.putText(this.getString(R.string.vserver_data_netmask),
                    (response.details.netmask == null) || ("".equals(response.details.netmask.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.netmask);

            configurationRM.putText(this.getString(R.string.vserver_data_broadcast),
                    (response.details.broadcast == null) || ("".equals(response.details.broadcast.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.broadcast);

            configurationRM.putText(this.getString(R.string.vserver_data_gateway),
                    (response.details.gateway == null) || ("".equals(response.details.gateway.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.gateway);

            configurationRM.putText(this.getString(R.string.vserver_data_main_ipv6),
                    (response.details.mainIpv6 == null) || ("".equals(response.details.mainIpv6.trim())) ?
                            this.getString(R.string.server_data_server_na) : response.details.mainIpv6);

            configurationRM.putText(this.getString(R.string.vserver_data_gateway_ipv6),
                    (response.details.mainIpv6Gateway == null) || ("".equals(response.details.mainIpv6Gateway.trim())) ?
                            this.getString(R.string.server_data_server_na) : response.details.mainIpv6Gateway);


            // Service status
            statusRM.putText(this.getString(R.string.vserver_data_status),
                    response.details.monitorStatus == null ?
                            this.getString(R.string.vserver_data_server_na) : response.details.monitorStatus);

            // Monitor status and last check fall back only on null; an empty string is shown as
            // is.
            statusRM.putText(this.getString(R.string.vserver_data_status_last_check),
                    response.details.lastCheck == null ?
                            this.getString(R.string.vserver_data_server_na) : response.details.lastCheck);

            // Null shows plain not-available text; exactly "1" is active (TRUE); any other value,
            // such as "0", is inactive (FALSE).
            if (response.details.autostartStatus == null) {
                statusRM.putText(this.getString(R.string.vserver_data_autostart_status),
                        this.getString(R.string.vserver_data_server_na));
            } else if ("1".equals(response.details.autostartStatus)) {
                statusRM.putState(this.getString(R.string.vserver_data_autostart_status),
                        CheckResult.CheckState.TRUE, this.getString(R.string.vserver_data_autostart_status_active));
            } else {
                statusRM.putState(this.getString(R.string.vserver_data_autostart_status),
                        CheckResult.CheckState.FALSE, this.getString(R.string.vserver_data_autostart_status_inactive));
            }


            // Software
            if ((response.details.osId == null)
                    || (response.details.osName == null)
                    || ("".equals(response.details.osName.trim()))) {
                // An OS counts as selected only with a non-null osId and a non-blank osName;
                // otherwise the row shows IN_PROCESS with an empty label.
                softwareRM.putState(this.getString(R.string.vserver_data_selected_os), CheckResult.CheckState.IN_PROCESS, "");
            } else {
                softwareRM.putText(this.getString(R.string.vserver_data_selected_os), response.details.osName);
            }

            // A blank or missing language shows the default-language text.
            softwareRM.putText((response.details.osLang == null) || ("".equals(response.details.osLang.trim())) ?
                            this.getString(R.string.vserver_data_os_lang) : this.getString(R.string.vserver_data_os_lang),
                    (response.details.osLang == null) || ("".equals(response.details.osLang.trim())) ?
                            this.getString(R.string.server_data_os_lang_default) : response.details.osLang);

            // TRUE for 64-bit support, FALSE otherwise, with no label text.
            softwareRM.putState(this.getString(R.string.vserver_data_os_64bit_support),
                    response.details.osIs64Bit ? CheckResult.CheckState.TRUE : CheckResult.CheckState.FALSE,
                    "");

            // An end-of-life OS shows FALSE with "no longer supported", otherwise TRUE with
            // "supported".
            if (response.details.osIsEol) {
                softwareRM.putState(this.getString(R.string.vserver_data_os_support_status),
                        CheckResult.CheckState.FALSE, this.getString(R.string.vserver_data_os_support_status_no_longer_supported));
            } else {
                softwareRM.putState(this.getString(R.string.vserver_data_os_support_status),
                        CheckResult.CheckState.TRUE, this.getString(R.string.vserver_data_os_support_status_supported));
            }

            softwareRM.putText(this.getString(R.string.vserver_data_apache_version),
                    (response.details.apache == null) || ("".equals(response.details.apache.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.apache);

            softwareRM.putText(this.getString(R.string.vserver_data_php_version),
                    (response.details.php == null) || ("".equals(response.details.php.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.php);

            softwareRM.putText(this.getString(R.string.vserver_data_mysql_version),
                    (response.details.mysql == null) || ("".equals(response.details.mysql.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.mysql);

            // Null status shows IN_PROCESS "not installed"; READY and IN_RESCUE show TRUE
            // "installed"; IN_PROCESS shows IN_PROCESS with an empty label; any other value shows
            // IN_PROCESS "not installed".
            if (response.details.status == null) {
                softwareRM.putState(this.getString(R.string.server_data_install_status),
                        CheckResult.CheckState.IN_PROCESS, this.getString(R.string.server_data_install_status_not_installed));
            } else {
                switch (response.details.status) {
                    case READY:
                    case IN_RESCUE:
                        softwareRM.putState(this.getString(R.string.server_data_install_status),
                                CheckResult.CheckState.TRUE, this.getString(R.string.vserver_data_install_status_installed));
                        break;
                    case IN_PROCESS:
                        softwareRM.putState(this.getString(R.string.vserver_data_install_status),
                                CheckResult.CheckState.IN_PROCESS, "");
                        break;
                    default:
                        softwareRM.putState(this.getString(R.string.vserver_data_install_status),
                                CheckResult.CheckState.IN_PROCESS, this.getString(R.string.vserver_data_install_status_not_installed));
                        break;
                }
            }

            // Read from the same status: only IN_RESCUE gives TRUE, and a null status compares
            // unequal and gives FALSE.
            if (response.details.status == GetVserverDetailsRequest.VserverStatus.IN_RESCUE) {
                softwareRM.putState(this.getString(R.string.vserver_data_rescue_mode),
                        CheckResult.CheckState.TRUE, this.getString(R.string.vserver_data_rescue_mode_activated));
            } else {
                softwareRM.putState(this.getString(R.string.vserver_data_rescue_mode),
                        CheckResult.CheckState.FALSE, this.getString(R.string.vserver_data_rescue_mode_deactivated));
            }

            // The webpanel row is added only when the value parses as a URL; a malformed value
            // only prints the stack trace and the row is left out.
            if (response.details.webpanelUrl != null) {
                try {
                    URL wpUrl = new URL(response.details.webpanelUrl);
                    softwareRM.putSource(this.getString(R.string.vserver_data_webpanel), new UrlHolder(wpUrl));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Hardware
            hardwareRM.putText(this.getString(R.string.vserver_data_hostnode_id),
                    (response.details.hostId == null) || ("".equals(response.details.hostId.trim())) ?
                            this.getString(R.string.vserver_data_server_na) : response.details.hostId
            );


            // Every build call gets the same container, in the order configuration, status,
            // software, hardware.
            DetailTableBuilder.build(configurationRM,
                    this,
                    (LinearLayout) this.findViewById(R.id.llVServerDataMainContainer));

            DetailTableBuilder.build(statusRM,
                    this,
                    (LinearLayout) this.findViewById(R.id.llVServerDataMainContainer));

            DetailTableBuilder.build(softwareRM,
                    this,
                    (LinearLayout) this.findViewById(R.id.llVServerDataMainContainer));

            DetailTableBuilder.build(hardwareRM,
                    this,
                    (LinearLayout) this.findViewById(R.id.llVServerDataMainContainer));

        }
        // Reached for every result except a details request that carried an error.
        findViewById(R.id.pgbVServerDataLoading).setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToMainOnLogout = true;
        setContentView(R.layout.activity_vserver_data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState state = AppState.instance;
        // Both the selected order data and a login are needed. Otherwise the user is sent to the login
        // screen.
        if ((state.getOrderGroups().getSelectedOrderData() == null) ||
                (!state.getCustomerData().isLoggedIn())) {
            this.openMainScreen();
            return;
        }
        View txtView = findViewById(R.id.txtActivityName);
        if ((txtView != null) && (txtView instanceof TextView)) {
            ((TextView) txtView).setText(R.string.txt_activity_name_vserver_data);
        }
        // Called on every resume, so coming back to the screen fetches the details again.
        this.loadServerData();
    }
}
