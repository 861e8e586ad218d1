/*
 * Request that lists the active redirect records of a domain. parseResponse resets records, then
 * builds one RedirectRecord per entry of redirect_records. It takes the numeric id from the entry
 * key, copies each field that is present, and converts the record name from ASCII to Unicode
 * domain form. Records are appended in map iteration order and are not sorted here.
 */
package app.api;

import java.net.IDN;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetRedirectRecords extends ApiRequestBase {
    /**
     * Fields stay null when the reply omits them.
     */
    public static class RedirectRecord implements Comparable<RedirectRecord> {
        public String recordKey = null;
        /**
         * Stays 0 when the key is not a whole number.
         */
        public int recordId = 0;
        public String type = null;
        public String location = null;
        public String statusCode = null;
        public String name = null;
        public String title = null;
        public String description = null;
        public String author = null;
        public String keywords = null;
        public String robots = null;
        public String favicon = null;

        @Override
        public int compareTo(RedirectRecord record) {
            // Orders by recordId from highest to lowest, so sorting ids 3 and 7 gives 7, 3.
            return (this.recordId == record.recordId) ? 0 : (this.recordId < record.recordId) ? 1 : -1;
        }
    }

    public static class RedirectRecordList extends ArrayList<RedirectRecord> {
    }

    public RedirectRecordList records = new RedirectRecordList();

    public GetRedirectRecords(String id) {
        super("app_external.domain_redirect_get_active_records", false);

        setParam("domain_id", id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        // The list is reset before the error check, so a failed call leaves an empty list rather
        // than earlier results.
        this.records = new RedirectRecordList();

        if (this.getError() != null) {
            return;
        }

        HashMap<String, Object> recordEntries = (HashMap<String, Object>) response.get("redirect_records");
        for (Map.Entry<String, Object> recordEntry : recordEntries.entrySet()) {
            if (recordEntry == null) continue;

            HashMap<String, Object> entry = (HashMap<String, Object>) recordEntry.getValue();
            RedirectRecord record = new RedirectRecord();
            record.recordKey = recordEntry.getKey();
            try {
                // A parse failure is ignored and recordId stays 0.
                record.recordId = Integer.parseInt(record.recordKey);
            } catch (NumberFormatException ex) {}

            if (entry.get("redirect_record_type") != null) {
                record.type = entry.get("redirect_record_type").toString();
            }
            if (entry.get("redirect_record_location") != null) {
                record.location = entry.get("redirect_record_location").toString();
            }
            if (entry.get("redirect_record_status_code") != null) {
                record.statusCode = entry.get("redirect_record_status_code").toString();
            }
            if (entry.get("redirect_record_name") != null) {
                // IDN.toUnicode converts ACE labels (those starting "xn--") to Unicode and leaves
                // other names unchanged.
                record.name = IDN.toUnicode(entry.get("redirect_record_name").toString());
            }
            if (entry.get("redirect_record_title") != null) {
                record.title = entry.get("redirect_record_title").toString();
            }
            if (entry.get("redirect_record_description") != null) {
                record.description = entry.get("redirect_record_description").toString();
            }
            if (entry.get("redirect_record_author") != null) {
                record.author = entry.get("redirect_record_author").toString();
            }
            if (entry.get("redirect_record_keywords") != null) {
                record.keywords = entry.get("redirect_record_keywords").toString();
            }
            if (entry.get("redirect_record_robots") != null) {
                record.robots = entry.get("redirect_record_robots").toString();
            }
            if (entry.get("redirect_record_favicon") != null) {
                record.favicon = entry.get("redirect_record_favicon").toString();
            }

            this.records.add(record);
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
