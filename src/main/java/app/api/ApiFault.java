package app.api;

import app.checkout.ApiException;

/**
 * Fehler der während der API-Abfrage aufgetreten ist.
 *
 */
public class ApiFault extends ApiException {

	/**
	 * Passes the numeric code and message straight to ApiException.
	 */
	public ApiFault(int code, String message) {
		super(code, message);
	}
}
