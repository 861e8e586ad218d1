/*
 * Assigns failover orders to an IP address. The orders come either as a ready-made list string or
 * as a list of order IDs wrapped in QueryParams.
 */
package requests;

import java.util.List;

import app.net.ApiRequest;
import app.net.QueryParams;
import app.net.RequestListener;

public class SetFailoverOrdersRequest extends ApiRequest {
  public SetFailoverOrdersRequest(RequestListener requestListener, String id, String orderList) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ip_set_failover_orders");
    this.put("ipadd_id", id);
    this.put("ord_id_list", orderList);
  }

  // order IDs as a list
  public SetFailoverOrdersRequest(RequestListener requestListener, String id, List<String> orderIds) {
    super(requestListener);

    this.put("subaction", "kc2_customer_ip_set_failover_orders");
    this.put("ipadd_id", id);
    // A null or empty list leaves ord_id_list out entirely. The string constructor puts
    // ord_id_list without any check, even when it is null.
    if ((orderIds != null) && (orderIds.size() > 0)) {
      QueryParams ordIdList = new QueryParams(orderIds);
      this.put("ord_id_list", ordIdList);
    }
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
