/*
 * Requests a reset of the server with the given id; the reason text and type setters add their
 * optional parameters before sending.
 */
package app.api;

public class ResetServerRequest extends ApiRequestBase {

	public ResetServerRequest(String serverId) {
		super("app_external.reset", false);
		setParam("srv_id", serverId);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	public void setReasonText(String text) {
		setParam("server_reset_reason_text", text);
	}
	public void setReasonType(String type) {
		setParam("server_reset_reason_type", type);
	}
}
