/*
 * Sends a domain_check call for the given name with cache mode 4. It also carries a Domain object
 * that callers set and read, which the constructor leaves null.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

import de.valmetix.domain.check.classes.Domain;

public class DomainCheckRequest extends ApiRequest {
  protected Domain domain = null;

  public DomainCheckRequest(RequestListener requestListener, String domainName) {
    super(requestListener);
    this.put("subaction", "domain_check");
    this.put("domain_name", domainName);
    this.setCacheMode(4);
  }

  public Domain getDomain() {
    return this.domain;
  }

  public void setDomain(Domain domain) {
    this.domain = domain;
  }
}
