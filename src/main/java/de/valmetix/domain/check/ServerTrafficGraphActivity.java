/*
 * Shows traffic graph images for the selected server in four periods, each with its own image view
 * and progress bar, named day, week, month and year. A spinner picks the period: positions 1 to 4
 * map to modes 0 to 3, and any other position, such as 0, loads all four. loadGraphs sends one
 * TrafficGraphRequest per needed mode through the ApiTaskManager with this activity as listener.
 * onResult places each bitmap and ends its progress bar, or passes failures to onGraphError. The
 * spinner choice is kept in AppState's graph mode between visits, stored as position minus one.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.api.ApiFault;
import app.api.ApiRequest;
import app.api.TrafficGraphRequest;

import app.checkout.AppState;

import app.net.FormMap;

public class ServerTrafficGraphActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Spinner position last acted on. onItemSelected ignores callbacks for this same position,
     * which is how programmatic selections avoid a second load.
     */
    private int selectedPosition = 1;
    /**
     * Once set, onPause leaves the stored graph mode untouched for this instance.
     */
    private boolean graphErrorShown = false;

    private void onGraphError(ApiRequest e) {
        // Stops the other pending requests, so only the first failing graph reports.
        AppState.instance.getApiTaskManager().cancelAllTasks(false);
        this.graphErrorShown = true;
        findViewById(R.id.llServerTrafficGraphImgContent).setVisibility(View.GONE);
        // Fault codes "1003" and "1004" keep the screen open with an inline message. Any other
        // fault, or an error without a fault code (no connection), shows a toast and closes the screen.
        switch (String.valueOf(e.getFaultCode())) {
            case "1003":
            case "1004":
                TextView errMsg = (TextView)findViewById(R.id.txtServerTrafficGraphErrorMsg);
                errMsg.setVisibility(View.VISIBLE);
                errMsg.setText(R.string.server_traffic_graph_no_portdata);
                break;
            default:
                showToastText(this, getString(R.string.server_traffic_graph_error_load) + " " + errorMessageFor(e.getError()), Toast.LENGTH_LONG);
                finish();
        }
    }

    private void hideGraphImages() {
        // Hide both image view and progress bar.
        findViewById(R.id.ivServerTrafficGraphImageDay).setVisibility(View.GONE);
        findViewById(R.id.pgbServerTrafficGraphLoadingDay).setVisibility(View.GONE);

        findViewById(R.id.ivServerTrafficGraphImageWeek).setVisibility(View.GONE);
        findViewById(R.id.pgbServerTrafficGraphLoadingWeek).setVisibility(View.GONE);

        findViewById(R.id.ivServerTrafficGraphImageMonth).setVisibility(View.GONE);
        findViewById(R.id.pgbServerTrafficGraphLoadingMonth).setVisibility(View.GONE);

        findViewById(R.id.ivServerTrafficGraphImageYear).setVisibility(View.GONE);
        findViewById(R.id.pgbServerTrafficGraphLoadingYear).setVisibility(View.GONE);
    }

    private void loadGraphs() {
        final AppState state = AppState.instance;

        FormMap settings = state.getOrderGroups().getSelectedOrderData();
        // Without a server id, nothing is loaded and the views stay as they were.
        if ((settings.getStringValue("srv_id") == null)) { return; }

        ((TextView)findViewById(R.id.txtServerTrafficGraphErrorMsg)).setVisibility(View.GONE);
        findViewById(R.id.llServerTrafficGraphImgContent).setVisibility(View.VISIBLE);

        Spinner trGrModeSpin = (Spinner)findViewById(R.id.spServerTrafficGraphMode);
        // onResume has already stored the position in selectedPosition, so the first selection
        // callback returns early instead of loading twice.
        trGrModeSpin.setOnItemSelectedListener(this);

        // Every image and progress bar is hidden first, and only the requested periods get a
        // progress bar. For example, position 2 gives gm 1, so only the week bar appears.
        hideGraphImages();

        int gm = trGrModeSpin.getSelectedItemPosition() - 1;
        // Locale index 1 asks for German graphs; any other index asks for English.
        String gl = AppUtils.ServerConfig.getLocaleIndex() == 1 ? "de" : "en";

        try {
            if ((gm < 4)&&(gm >= 0)) {
                AppState.instance.getApiTaskManager().executeWithListener(new TrafficGraphRequest(settings.getStringValue("srv_id"), gm, gl), this);
                setGraphLoading(true, gm);
            } else {
                for (int i = 0; i < 4; ++i) {
                    AppState.instance.getApiTaskManager().executeWithListener(new TrafficGraphRequest(settings.getStringValue("srv_id"), i, gl), this);
                    setGraphLoading(true, i);
                }
            }
        } catch (ApiFault e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches one period between its progress bar and its image. Modes outside 0 to 3 change
     * nothing.
     */
    private void setGraphLoading(boolean loading, int
            mode) {
        switch(mode) {
            case 0:
                findViewById(R.id.ivServerTrafficGraphImageDay).setVisibility((loading) ? View.GONE : View.VISIBLE);
                findViewById(R.id.pgbServerTrafficGraphLoadingDay).setVisibility((loading) ? View.VISIBLE : View.GONE);
                break;
            case 1:
                findViewById(R.id.ivServerTrafficGraphImageWeek).setVisibility((loading) ? View.GONE : View.VISIBLE);
                findViewById(R.id.pgbServerTrafficGraphLoadingWeek).setVisibility((loading) ? View.VISIBLE : View.GONE);
                break;
            case 2:
                findViewById(R.id.ivServerTrafficGraphImageMonth).setVisibility((loading) ? View.GONE : View.VISIBLE);
                findViewById(R.id.pgbServerTrafficGraphLoadingMonth).setVisibility((loading) ? View.VISIBLE : View.GONE);
                break;
            case 3:
                findViewById(R.id.ivServerTrafficGraphImageYear).setVisibility((loading) ? View.GONE : View.VISIBLE);
                findViewById(R.id.pgbServerTrafficGraphLoadingYear).setVisibility((loading) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void saveGraphMode() {
        try {
            Spinner trGrModeSpin = ((Spinner)findViewById(R.id.spServerTrafficGraphMode));
            // -(1 - position) equals position - 1, the inverse of onResume's +1. For example,
            // position 3 is stored as 2, the month mode. Any exception is ignored, so a missing
            // spinner cannot break onPause.
            AppState.instance.getGraphMode().value = -(1 -trGrModeSpin.getSelectedItemPosition());
        } catch (Exception e) { }

    }

    @Override
    public void onResult(HashMap<String, Object> data) {
        // The finished request comes back under the "function" key. Its graph_mode parameter tells
        // which image view the bitmap belongs to.
        if(data.get("function") instanceof TrafficGraphRequest) {
            TrafficGraphRequest res = (TrafficGraphRequest)data.get("function");

            if (res.getError() == null) {
                int reqMode = Integer.valueOf(res.getParams().get("graph_mode").toString());

                ImageView iv = null;
                switch (reqMode) {
                    case 0: iv = (ImageView)findViewById(R.id.ivServerTrafficGraphImageDay); break;
                    case 1: iv = (ImageView)findViewById(R.id.ivServerTrafficGraphImageWeek); break;
                    case 2: iv = (ImageView)findViewById(R.id.ivServerTrafficGraphImageMonth); break;
                    case 3: iv = (ImageView)findViewById(R.id.ivServerTrafficGraphImageYear); break;
                }

                if ((iv != null) && (res.bitmap != null)) { iv.setImageBitmap(res.bitmap); }

                // The image is made visible even if no bitmap arrived, and the progress bar is
                // hidden either way.
                setGraphLoading(false, reqMode);
            } else {
                onGraphError(res);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToMainOnLogout = true;
        setContentView(R.layout.activity_server_traffic_graph);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Repeated or programmatic selections of the current position do not reload.
        if (this.selectedPosition == position) { return; }

        this.selectedPosition = position;
        loadGraphs();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    protected void onPause() {
        super.onPause();
        // After a graph error, the mode stored in AppState is left as it was.
        if (!this.graphErrorShown) { saveGraphMode(); }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final AppState state = AppState.instance;

        if ((state.getOrderGroups().getSelectedOrderData() != null) && (state.getCustomerData().isLoggedIn())) {
            View activityNameView = findViewById(R.id.txtActivityName);
            if ((activityNameView != null) && activityNameView instanceof TextView) {
                ((TextView)activityNameView).setText(R.string.txt_activity_name_traffic_graph);
            }

            bindContractSettingsText(state.getOrderGroups().getSelectedOrder(), R.id.txtHeadline);

            // A stored mode of 2 gives position 3, so loadGraphs then requests only mode 2.
            Spinner trGrModeSpin = (Spinner)findViewById(R.id.spServerTrafficGraphMode);
            // The assignment also updates selectedPosition, which turns the resulting selection
            // callback into a no-op.
            trGrModeSpin.setSelection((this.selectedPosition = state.getGraphMode().value + 1));

            loadGraphs();
        } else {
            openMainScreen();
            return;
        }
    }
}
