package tasks;

import android.os.AsyncTask;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiCallTask;
import app.api.ApiFault;
import app.checkout.AppState;
import app.checkout.LocalStore;
import app.checkout.MapCallback;
import app.checkout.Retryable;
import de.valmetix.domain.check.AppUtils;

/**
 * Obtains the API user when none is stored: the API server creates one
 * (app_domain_check.create_api_user, sent with the device's ident as the JSON calls send it), the
 * user is stored in LocalStore's user table for the current server mode and handed to
 * ServerConfig. The listener's onMap gets an empty map, or the failure under "888" with its
 * message under "889".
 */
public class LookupTask extends AsyncTask<Void, Void, HashMap<String, Object>> implements Retryable {
    protected MapCallback listener;

    public LookupTask(MapCallback listener) {
        this.listener = listener;
    }

    /**
     * A task runs once, so a cancelled lookup is restarted as a new task for the given listener.
     */
    public LookupTask(MapCallback listener, LookupTask cancelled) {
        this(listener);
    }

    public void setListener(MapCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean canRetry() {
        return true;
    }

    @Override
    protected HashMap<String, Object> doInBackground(Void... voids) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            AppState state = AppState.instance;
            HashMap<String, Object> params = new HashMap<>();
            params.put("ident", Settings.Secure.getString(state.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            Map<?, ?> response = (Map<?, ?>) state.getClient().call("app_domain_check.create_api_user", params);
            if (response.get("status") == null || !response.get("status").toString().equals("100")
                    || response.get("login") == null || response.get("password") == null) {
                throw new ApiFault(ApiCallTask.ERROR_INVALID_STATUS, "No API user in the answer.");
            }
            LocalStore store = state.getStore();
            store.storeUser(response.get("login").toString(), response.get("password").toString());
            AppUtils.ServerConfig.setApiUser(store.findUser());
        } catch (Exception e) {
            result.put("888", e);
            result.put("889", String.valueOf(e.getMessage()));
        }
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        if (listener != null) listener.onMap(result);
    }
}
