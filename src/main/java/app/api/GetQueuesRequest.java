/*
 * Loads the support queues the customer may choose from, in the server's locale, and keeps them as
 * a list sorted by numeric id. QueueList adds a lookup from caption to id and a caption list in
 * list order, which is id order once the reply is parsed.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import de.valmetix.domain.check.AppUtils;

public class GetQueuesRequest extends ApiRequestBase {

	public QueueList queues = new QueueList();

	public static class Queue implements Comparable<GetQueuesRequest.Queue> {
		public int id = -1;
		public String caption = null;

		@Override
		public int compareTo(GetQueuesRequest.Queue queue) {
			// Ascending by id: ids 7 and 3 compare as 1, so 3 sorts first.
			if(this.id == queue.id) return 0;

			return (this.id > queue.id) ? 1 : -1;
		}
	}

	public static class QueueList extends ArrayList<GetQueuesRequest.Queue> {
		/**
		 * Returns the id of the first queue whose caption equals the argument, or -1 if none
		 * matches; the argument must not be null.
		 */
		public int findIdByCaption(String caption) {
			for(int i = 0; i < this.size(); i++) {
				if(caption.equals(this.get(i).caption)) return this.get(i).id;
			}

			return -1;
		}

		public ArrayList<String> getCaptions() {
			ArrayList<String> captions = new ArrayList<String>();
			for(int i = 0; i < this.size(); i++) {
				captions.add(this.get(i).caption);
			}

			return captions;
		}
	}

	public GetQueuesRequest() {
		super("app_external.support_get_possible_queues", false);
		setParam("lang_id", AppUtils.ServerConfig.getLocaleIndex());
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void parseResponse(HashMap<String, Object> response) {
		super.parseResponse(response);

		// Cleared before the error check, so after an error reply the list is empty.
		queues = new GetQueuesRequest.QueueList();

		if(getError() != null) return;

		HashMap<String, HashMap<String, Object>> queueList = (HashMap<String, HashMap<String, Object>>) response.get("queues");

		Iterator it = queueList.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			if(e == null) continue;

			HashMap<String, Object> queueObj = (HashMap<String, Object>) e.getValue();

			GetQueuesRequest.Queue queue = new GetQueuesRequest.Queue();
			// A non-numeric key leaves id at -1, the same value findIdByCaption returns for "not
			// found".
			try { queue.id = Integer.parseInt((String)e.getKey()); } catch (NumberFormatException exception) {exception.printStackTrace();}

			if(queueObj.get("caption") != null) queue.caption = queueObj.get("caption").toString();

			queues.add(queue);
		}

		Collections.sort(queues);
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
