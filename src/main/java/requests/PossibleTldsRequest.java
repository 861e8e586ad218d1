/*
 * Lists possible top-level domains. A null item_id, as the one-argument constructor passes, sends
 * the subaction without an item filter.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class PossibleTldsRequest extends ApiRequest {
  // retrieve all tlds
  public PossibleTldsRequest(RequestListener requestListener) {
	this(requestListener, null);
  }

  // limited to the given item
  public PossibleTldsRequest(RequestListener requestListener, String item_id) {
	super(requestListener);
	this.put("subaction", "get_possible_tlds");
	if (item_id != null) {
	  this.put("item_id", item_id);
	}
  }
}
