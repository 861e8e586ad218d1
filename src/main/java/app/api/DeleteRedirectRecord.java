/*
 * Request that deletes one redirect record by id; one equal request may run at a time.
 */
package app.api;

public class DeleteRedirectRecord extends ApiRequestBase {

    public DeleteRedirectRecord(String recordId) {
        super("app_external.domain_redirect_delete_record", false);

        this.setParam("redirect_record_id", recordId);
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
