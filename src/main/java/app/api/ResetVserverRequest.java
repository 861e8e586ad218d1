/*
 * Requests a reset of the virtual server order with the given id.
 */
package app.api;

public class ResetVserverRequest extends ApiRequestBase {

	public ResetVserverRequest(String vsrvordId) {
		super("app_external.vserver_reset", false);
		setParam("vsrvord_id", vsrvordId);
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
