/*
 * Submits a registration with the configured locale and any posted form values, and reads back the
 * customer token from a successful response.
 */
package app.api;

import de.valmetix.domain.check.AppUtils;
import java.util.HashMap;

public class RegisterNewRequest extends ApiRequestBase {

    public RegisterNewRequest() {
        this(null);
    }

    public RegisterNewRequest(HashMap<String, String> postData) {
        super("app_external.register_new",true);

        setParam("lang_id", String.valueOf(AppUtils.ServerConfig.getLocaleIndex()));

        // Every posted key is passed on as its own parameter, after lang_id has been set.
        if (postData != null) {
            for(String key: postData.keySet()) {
                setParam(key, postData.get(key));
            }
        }
    }

    public String customerToken = null;

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        // Cleared before the error check so a failed request never leaves an earlier token behind.
        this.customerToken = null;

        if (getError() != null) return;

        if (response.get("customer_token") != null) {
            this.customerToken = response.get("customer_token").toString();
        }

    }

    @Override
    public int getVersion() {
        return 1;
    }
}
