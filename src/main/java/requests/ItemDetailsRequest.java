/*
 * Requests item details and marks the call with cache mode 4. The keys item_id,
 * item_series_model_id and display_sale_price are added only for non-null arguments.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class ItemDetailsRequest extends ApiRequest {

   public ItemDetailsRequest(RequestListener requestListener, Object item_id, String item_series_model_id, Boolean display_sale_price) {
      super(requestListener);
      this.put("subaction", "get_item_details");
      if (item_id != null) {
         this.put("item_id", item_id);
      }
      if (item_series_model_id != null) {
         this.put("item_series_model_id", item_series_model_id);
      }
      if (display_sale_price != null) {
         // The Boolean is unboxed only after the null check. True sends 1 and false sends 0.
         this.put("display_sale_price", display_sale_price ? "1" : "0");
      }
      this.setCacheMode(4);
   }
}
