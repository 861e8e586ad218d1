/*
 * Sets the reverse entry of one IP address. The id goes under ipadd_id and the new entry under
 * reverse_entry.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class SetReverseRequest extends ApiRequest {
  public SetReverseRequest(RequestListener requestListener, String id, String reverseEntry) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ip_set_reverse");
    this.put("ipadd_id", id);
    this.put("reverse_entry", reverseEntry);
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
