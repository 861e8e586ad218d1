/*
 * Lists OS images for a server reinstall. Each filter (os_lang, os_type, part_id) is sent only
 * when it is non-null.
 */
package requests;

import app.net.ApiRequest;
import app.net.RequestListener;

public class PossibleOsImagesRequest extends ApiRequest {
  public PossibleOsImagesRequest(RequestListener requestListener, String serverLanguage) {
    // Filters by language alone: it passes null for osType and partId, so only os_lang can be
    // added, and only if non-null.
    this(requestListener, serverLanguage, null, null);
  }

  public PossibleOsImagesRequest(RequestListener requestListener, String serverLanguage, String osType, String partId) {
    super(requestListener);

    this.put("subaction", "kc2_server_reinstall_get_possible_os_images");
    if (serverLanguage != null) {
      this.put("os_lang", serverLanguage);
    }
    if (osType != null) {
      this.put("os_type", osType);
    }
    if (partId != null) {
      this.put("part_id", partId);
    }
  }

  @Override
  protected void onParsed() {
    super.onParsed();
  }
}
