/*
 * Sends the customer's login data, works without a session, and on success marks the shared
 * AppState token as valid and stores the returned token.
 */
package app.api;

import java.util.HashMap;

import app.checkout.AppState;

/**
 * Anmeldung am API-Server
 *
 */
public class LoginRequest extends ApiRequestBase {
	
	public LoginRequest(String email, String password) {
		super("app_domain_check.check_login_data", true);
		setParam("customer_username", email);
		setParam("customer_password", password);
	}

	@SuppressWarnings ({"unchecked"})
	@Override
    public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);
		
		if(getError() != null) return;

		AppState appState = AppState.instance;
		
		appState.getCustomerData().setTokenValid(true);
		// A reply without error must carry customer_token, since toString is called on it
		// directly.
		appState.getCustomerData().setToken(response.get("customer_token").toString());
	}

	@Override
	public int getVersion() {
    	return 1;
    }

}
