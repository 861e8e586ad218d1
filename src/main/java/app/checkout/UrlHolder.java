/*
 * Wraps a URL and stores its path when constructed; a null URL throws NullPointerException.
 */
package app.checkout;

import java.net.URL;

public class UrlHolder {

    private URL url;

    private String path = null;

    public UrlHolder(URL url) {
        this.url = url;
        this.path = this.url.getPath();
    }

    public URL getUrl() {
        return this.url;
    }

}
