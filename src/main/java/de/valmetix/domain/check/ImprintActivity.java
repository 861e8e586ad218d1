/*
 * Shows the imprint text for the current server locale, keeping one downloaded text per locale
 * index. The cache map survives recreation through the saved instance state. onResume shows a
 * loading layout and queues an ImprintRequest when no text is cached for the current index;
 * otherwise it shows the cached text at once. onRequestEnd stores the response under the index and
 * switches to the imprint layout.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;

import app.net.RequestManager;

import requests.ImprintRequest;

import app.net.ApiRequest;

public class ImprintActivity extends BaseActivity {

    /**
     * Keyed by AppUtils.ServerConfig.getLocaleIndex(); an index with no entry triggers a new
     * request.
     */
    HashMap<Integer, String> imprints = new HashMap<Integer, String>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        View actNameView = this.findViewById(R.id.txtActivityName);
        if(actNameView != null && actNameView instanceof TextView)
        {
            ((TextView)actNameView).setText(R.string.txt_activity_name_imprint);
        }

        int currentLocaleIndex = AppUtils.ServerConfig.getLocaleIndex();
        if(imprints.get(currentLocaleIndex) == null)
        {
            setContentView(R.layout.loadpage);
            RequestManager.getInstance().enqueue(new ImprintRequest(this));
        }
        else
        {
            showImprint();
        }
    }

    public void showImprint()
    {
        int currentLocaleIndex = AppUtils.ServerConfig.getLocaleIndex();
        setContentView(R.layout.activity_imprint);
        TextView txtImprint = (TextView) findViewById(R.id.txtImprint);
        txtImprint.setText(imprints.get(currentLocaleIndex));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending request when leaving; onResume queues it again if the text is still
        // not cached.
        RequestManager.getInstance().cancel(ImprintRequest.class);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable imprintCache = savedInstanceState.getSerializable("imprint");
        // Only a HashMap value replaces the cache; anything else leaves the current map in place.
        if(imprintCache != null && imprintCache instanceof HashMap)
        {
            imprints = (HashMap<Integer, String>) imprintCache;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("imprint", imprints);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestEnd(ApiRequest request) {
        super.onRequestEnd(request);

        // The index is read when the response arrives, not when the request was queued, so the
        // text is stored under whichever locale is current then.
        int currentLocaleIndex = AppUtils.ServerConfig.getLocaleIndex();
        if(request instanceof ImprintRequest)
        {
            if(request.isApiError())
            {
                // On failure the activity closes after the toast, since there is nothing to show.
                this.showToastText(this, request.getMessage(), Toast.LENGTH_LONG);
                this.finish();
            }
            else
            {
                AbstractMap<String, Object> result = request.getResult();

                // A response without an "imprint" value leaves the loading layout showing.
                if(result.get("imprint") != null) {
                    imprints.put(currentLocaleIndex, (String)result.get("imprint"));
                    showImprint();
                }

            }
        }
    }
}
