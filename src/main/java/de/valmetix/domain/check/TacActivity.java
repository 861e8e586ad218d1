/*
 * Shows the terms and conditions text for the current server locale, keeping the base64 text per
 * locale index in tacTexts so each locale is fetched once per activity state. onResume shows a
 * cached text at once or shows a loading page and enqueues a TermsAndConditionsRequest;
 * onRequestEnd stores the answer and displays it, or shows the API error and closes. The cache is
 * saved and restored with the instance state, and pausing cancels pending requests of that class.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.checkout.Base64Codec;
import app.net.ApiRequest;
import app.net.FormMap;
import app.net.RequestManager;
import requests.TermsAndConditionsRequest;

public class TacActivity extends BaseActivity {

    /**
     * Keyed by the server config's locale index, values still base64 encoded; saved under "tac".
     */
    HashMap<Integer, String> tacTexts = new HashMap<>();


    /**
     * Expects an entry for the current locale; onResume and onRequestEnd call it only after one is
     * present.
     */
    public void showTac() {
        int tacLocale = AppUtils.ServerConfig.getLocaleIndex();
        this.setContentView(R.layout.activity_tac);
        String base64TAC = this.tacTexts.get(tacLocale);
        TextView txtTAC = (TextView) this.findViewById(R.id.txtTAC);
        txtTAC.setText(new String(Base64Codec.decodeString(base64TAC)));
    }

    @Override
    public void onRequestEnd(ApiRequest request) {
        super.onRequestEnd(request);
        // The locale is read when the response arrives, so the text is stored under the locale
        // current at that moment.
        int tacLocale = AppUtils.ServerConfig.getLocaleIndex();
        if (request instanceof TermsAndConditionsRequest) {
            if (request.isApiError()) {
                showToastText(this, request.getMessage(), Toast.LENGTH_LONG);
                finish();
                return;
            }
            FormMap result = request.getResult();
            // Without the text field nothing is stored and the loading page stays shown.
            if (result.getStringValue("tac_text_base64") != null) {
                tacTexts.put(tacLocale, result.getStringValue("tac_text_base64"));
                showTac();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RequestManager.getInstance().cancelAndRemoveClass(TermsAndConditionsRequest.class);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before super so the restored map is in place when onResume looks up the locale.
        Object oTacTexts = savedInstanceState.getSerializable("tac");
        if ((oTacTexts != null) && (oTacTexts instanceof HashMap)) {
            tacTexts = (HashMap<Integer, String>) oTacTexts;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        View txtView = findViewById(R.id.txtActivityName);
        if ((txtView != null) && (txtView instanceof TextView)) {
            ((TextView) txtView).setText(R.string.txt_activity_name_tac);
        }
        int tacLocale = AppUtils.ServerConfig.getLocaleIndex();
        String base64TAC = this.tacTexts.get(tacLocale);
        if (base64TAC == null) {
            setContentView(R.layout.loadpage);
            RequestManager.getInstance().enqueue(new TermsAndConditionsRequest(this));
        } else {
            this.showTac();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("tac", this.tacTexts);
        super.onSaveInstanceState(outState);
    }


}
