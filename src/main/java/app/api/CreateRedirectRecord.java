/*
 * Request that creates a redirect record for a domain. The constructor sets the domain, the record
 * type and the location, and the optional setters add further record fields as parameters. After
 * the call, parseResponse stores the returned record id unless the base parse recorded an error.
 */
package app.api;

import java.util.HashMap;

public class CreateRedirectRecord extends ApiRequestBase {
    /**
     * Values callers may pass as the type and to setStatusCode; this class does not use them
     * itself.
     */
    public static String headerRedirectType = "headerredirect";
    public static String redirectStatusCode = "302";

    public String recordId = null;

    public CreateRedirectRecord(String domainId, String type, String location) {
        super("app_external.domain_redirect_create_record", false);

        this.setParam("domain_id", domainId);
        this.setParam("redirect_record_type", type);
        // A missing trailing slash is appended, so "/path" is sent as "/path/"; a null location
        // throws NullPointerException.
        this.setParam("redirect_record_location", location.endsWith("/") ? location : location + "/");
    }

    public void setStatusCode(String statusCode) {
        this.setParam("redirect_record_status_code", statusCode);
    }

    public void setSubdomain(String subdomain) {
        this.setParam("redirect_record_subdomain", subdomain);
    }

    public void setTitle(String title) {
        this.setParam("redirect_record_title", title);
    }

    public void setDescription(String description) {
        this.setParam("redirect_record_description", description);
    }

    public void setAuthor(String author) {
        this.setParam("redirect_record_author", author);
    }

    public void setKeywords(String keywords) {
        this.setParam("redirect_record_keywords", keywords);
    }

    public void setRobots(String robots) {
        this.setParam("redirect_record_robots", robots);
    }

    public void setFavicon(String favicon) {
        this.setParam("redirect_record_favicon", favicon);
    }

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        if (this.getError() != null) {
            return;
        }

        // recordId stays null when the reply has no redirect_record_id.
        if (response.get("redirect_record_id") != null) {
            this.recordId = response.get("redirect_record_id").toString();
        }
    }

    /**
     * ApiTaskManager uses this value as the running limit, so only one equal create request runs
     * at a time.
     */
    @Override
    public int getVersion() {
        return 1;
    }
}
