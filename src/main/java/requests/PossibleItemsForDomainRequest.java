/*
 * Asks which items are possible for a domain name, using cache mode 4. display_sale_price is sent
 * as 1 or 0, and only when it is non-null.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

import de.valmetix.domain.check.classes.Domain;

public class PossibleItemsForDomainRequest extends ApiRequest {
  /**
   * Carries a Domain for callers to set and read; the constructor leaves it null.
   */
  protected Domain domain = null;

  public PossibleItemsForDomainRequest(RequestListener requestListener, String domainName, Boolean display_sale_price) {
    super(requestListener);
    this.put("subaction", "get_possible_items_for_domain");
    this.put("domain_name", domainName);
    if (display_sale_price != null) {
      this.put("display_sale_price", display_sale_price ? "1" : "0");
    }
    this.setCacheMode(4);
  }

  public Domain getDomain() {
    return this.domain;
  }

  public void setDomain(Domain domain) {
    this.domain = domain;
  }

}
