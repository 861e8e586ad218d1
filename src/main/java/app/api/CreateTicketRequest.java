/*
 * Opens a support ticket in a queue with subject and text, tagged with the server's locale index,
 * and keeps the ticket number from a successful reply.
 */
package app.api;

import java.util.HashMap;

import de.valmetix.domain.check.AppUtils;

public class CreateTicketRequest extends ApiRequestBase {
	public String ticketNumber = null;

	public CreateTicketRequest(String queue,  String subject, String content) {
		super("app_external.support_create_ticket", false);
		setParam("ticket_queue", queue);
		setParam("ticket_subject", subject);
		setParam("ticket_content", content);
		setParam("lang_id", AppUtils.ServerConfig.getLocaleIndex());
	}


	@Override
	public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);

		if(getError() != null) return;

		// The number stays null on an error reply or when the reply has no "ticketnumber" entry.
		if(response.get("ticketnumber") != null) {
			ticketNumber = response.get("ticketnumber").toString();
		}
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
