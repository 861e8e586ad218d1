/*
 * Fetches up to 20 support tickets of the customer, of any status, and turns the reply's map of
 * tickets, keyed by ticket id, into Ticket objects sorted with the most recently changed first.
 * Each ticket keeps the raw date text next to the parsed Date and a copy reformatted from
 * year-first to day-first order with the two shared formats. Status ids from the reply map to
 * TicketStatus values whose toString gives back the same id.
 */
package app.api;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import de.valmetix.domain.check.AppUtils;

public class GetTicketsRequest extends ApiRequestBase {
	/**
	 * Reply dates are parsed with this year-month-day pattern and shown with the pattern below,
	 * which puts day, month and year first and keeps the time unchanged.
	 */
	public static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static DateFormat germanDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	public TicketList tickets = new GetTicketsRequest.TicketList();

	/**
	 * toString yields the numeric status id the API uses, except for UNKOWN, which has no id.
	 */
	public enum TicketStatus {
		NEW {
			@Override
			public String toString() {
				return "1";
			}
		},
		CLOSED {
			@Override
			public String toString() {
				return "2";
			}
		},
		IN_PROCESS {
			@Override
			public String toString() {
				return "3";
			}
		},
		ALL {
			@Override
			public String toString() {
				return "0";
			}
		},
		UNKOWN {
			@Override
			public String toString() {
				return "unkown";
			}
		};
	}

	public static class Ticket implements Comparable<GetTicketsRequest.Ticket> {
		public String id = null;
		public int queueId = -1;
		public String queue = null;
		public GetTicketsRequest.TicketStatus status = GetTicketsRequest.TicketStatus.UNKOWN;
		public String statusMessage = null;
		public String createdText = null;
		public String changedText = null;
		public Date created = null;
		public Date changed = null;
		public String createdFormatted = null;
		public String changedFormatted = null;
		public String subject = null;

		@Override
		public int compareTo(GetTicketsRequest.Ticket ticket) {
			// The reversed comparison puts newer change dates first; if either date is missing the
			// two tickets count as equal, so a ticket without a change date gets no position from
			// its date.
			if(this.changed != null && ticket.changed != null) {
				return ticket.changed.compareTo(this.changed);
			} else {
				return 0;
			}
		}
	}

	public static class TicketList extends ArrayList<GetTicketsRequest.Ticket> {}

	public GetTicketsRequest() {
		super("app_external.support_get_customer_ticket_data", false);
		setParam("ticket_limit", 20);
		// 0 is the id of ALL, so tickets of every status are requested.
		setParam("ticket_status", 0);
		setParam("lang_id", AppUtils.ServerConfig.getLocaleIndex());
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);

		// Replaced before the error check, so an error reply leaves an empty list.
		tickets = new GetTicketsRequest.TicketList();

		if(getError() != null) return;

		HashMap<String, HashMap<String, Object>> ticketList = (HashMap<String, HashMap<String, Object>>) response.get("tickets");

		Iterator it = ticketList.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			if(e == null) continue;

			HashMap<String, Object> ticketObj = (HashMap<String, Object>) e.getValue();

			GetTicketsRequest.Ticket ticket = new GetTicketsRequest.Ticket();
			ticket.id = (String)e.getKey();
			if(ticketObj.get("queue_id") != null) {
				try{ ticket.queueId = Integer.parseInt(ticketObj.get("queue_id").toString()); } catch (NumberFormatException exception) {exception.printStackTrace();}
			}
			if(ticketObj.get("queue") != null) ticket.queue = ticketObj.get("queue").toString();
			if(ticketObj.get("status_id") != null) {
				String statusId = ticketObj.get("status_id").toString();
				// Maps each known id to its status; any other value gives UNKOWN, which is also
				// the default when status_id is absent.
				switch (statusId) {
					case "0":
						ticket.status = GetTicketsRequest.TicketStatus.ALL;
						break;
					case "2":
						ticket.status = GetTicketsRequest.TicketStatus.CLOSED;
						break;
					case "1":
						ticket.status = GetTicketsRequest.TicketStatus.NEW;
						break;
					case "3":
						ticket.status = GetTicketsRequest.TicketStatus.IN_PROCESS;
						break;
					default:
						ticket.status = GetTicketsRequest.TicketStatus.UNKOWN;
						break;
				}
			}
			if(ticketObj.get("status_message") != null) ticket.statusMessage = ticketObj.get("status_message").toString();
			if(ticketObj.get("created") != null) {
				ticket.createdText = ticketObj.get("created").toString();
				try {
					// On a parse failure created and createdFormatted stay null, while createdText
					// still holds the raw value.
					ticket.created = isoDateFormat.parse(ticket.createdText);
					ticket.createdFormatted = germanDateFormat.format(ticket.created);
				} catch (ParseException exception) {exception.printStackTrace();}
			}
			if(ticketObj.get("changed") != null) {
				ticket.changedText = ticketObj.get("changed").toString();
				try {
					// Same for the change date; a null changed also makes compareTo treat this
					// ticket as equal to any other.
					ticket.changed = isoDateFormat.parse(ticket.changedText);
					ticket.changedFormatted = germanDateFormat.format(ticket.changed);
				} catch (ParseException exception) {exception.printStackTrace();}
			}
			if(ticketObj.get("subject") != null) ticket.subject = ticketObj.get("subject").toString();

			tickets.add(ticket);
		}

		Collections.sort(tickets);
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
