/*
 * Request that loads one domain order and flattens the nested reply into a DomainOrderDetails
 * object. parseResponse takes the first entry of domain_order_details, copies its ids and names,
 * maps the numeric order status to OrderStatus, and parses the redirect record counts and allowed
 * types. It then builds one DnsRecord per DNS record type and sorts them so that A, AAAA and MX
 * come first. The details field is replaced only when parsing reaches the end, so on an error or
 * an empty order map the previous details stay.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GetDomainOrderDetails extends ApiRequestBase {
    /**
     * Each constant prints as its lower-case text; for example, IN_PROCESS prints "in_process".
     */
    public enum OrderStatus {
        READY("ready"),
        IN_PROCESS("in_process"),
        TRANSFER_IN_PROCESS("transfer_in_process"),
        WAITING("waiting"),
        UNKNOWN("unknown");

        private String mValue;

        OrderStatus(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Limits for one DNS record type: name is the type key from the reply, and each count stays 0
     * when it is missing or not numeric.
     */
    public static class DnsRecord implements Comparable<DnsRecord> {
        public String name = null;
        public int used = 0;
        public int free = 0;
        public int max = 0;

        /**
         * Built on the first compare, separately for each instance.
         */
        private LinkedList<String> preferenceOrder = null;

        @Override
        public String toString() {
            return this.name;
        }

        /**
         * Orders by name: A, AAAA and MX come first in that order, and other names follow
         * alphabetically. A null name compares equal to anything. For example, "MX" against
         * "CNAME" gives -1, and "TXT" against "CNAME" gives a positive value from
         * String.compareTo.
         */
        @Override
        public int compareTo(DnsRecord record) {
            String a = this.toString();
            String b = record.toString();

            if (a == null || b == null || a.equals(b)) {
                return 0;
            }

            if (this.preferenceOrder == null) {
                this.preferenceOrder = new LinkedList<>();
                this.preferenceOrder.add("A");
                this.preferenceOrder.add("AAAA");
                this.preferenceOrder.add("MX");
            }

            if (this.preferenceOrder.contains(a) && this.preferenceOrder.contains(b)) {
                return this.preferenceOrder.indexOf(a) < this.preferenceOrder.indexOf(b) ? -1 : 1;
            } else if (this.preferenceOrder.contains(a) && !this.preferenceOrder.contains(b)) {
                return -1;
            } else if (!this.preferenceOrder.contains(a) && this.preferenceOrder.contains(b)) {
                return 1;
            } else if (!this.preferenceOrder.contains(a) && !this.preferenceOrder.contains(b)) {
                return a.compareTo(b);
            }

            return 0;
        }
    }

    public static class DomainOrderDetails {
        public String domainKey = null;
        public String domainId = null;
        public String domainName = null;
        public String domainNameIdn = null;
        /**
         * Stays UNKNOWN until a status is parsed.
         */
        public OrderStatus orderStatus = OrderStatus.UNKNOWN;

        /**
         * Maps each type name to whether the reply marked it "1"; stays null when the reply lists
         * no types.
         */
        public HashMap<String, Boolean> redirectRecordTypes = null;
        public boolean redirectRecordWildcard = false;
        public int redirectRecordUsed = 0;
        public int redirectRecordFree = 0;
        public int redirectRecordMax = 0;

        public ArrayList<DnsRecord> dnsRecords = null;
    }

    /**
     * Holds an empty object until a parse completes.
     */
    public DomainOrderDetails details = new DomainOrderDetails();

    public GetDomainOrderDetails(String domainOrderId) {
        super("app_external.domain_get_domain_order_details", false);
        this.setParam("order_id", domainOrderId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        DomainOrderDetails details = new DomainOrderDetails();

        if (this.getError() != null) {
            return;
        }

        HashMap<String, Object> domainOrderDetails = (HashMap<String, Object>) response.get("domain_order_details");
        // An empty order map returns early and leaves the previous details unchanged.
        if (domainOrderDetails.size() < 1) {
            return;
        }

        // Only the first key is used; if there are several orders, which key comes first depends
        // on HashMap iteration order.
        details.domainKey = domainOrderDetails.keySet().toArray()[0].toString();
        HashMap<String, Object> domainDetails = (HashMap<String, Object>) domainOrderDetails.get(details.domainKey);

        if (domainDetails.get("domain_id") != null) {
            details.domainId = domainDetails.get("domain_id").toString();
        }
        if (domainDetails.get("domain_name") != null) {
            details.domainName = domainDetails.get("domain_name").toString();
        }
        if (domainDetails.get("domain_name_idn") != null) {
            details.domainNameIdn = domainDetails.get("domain_name_idn").toString();
        }
        if (domainDetails.get("order_status") != null) {
            String orderStatus = domainDetails.get("order_status").toString();

            // Status "1", "3", "11" and "12" map to READY, IN_PROCESS, TRANSFER_IN_PROCESS and
            // WAITING; any other text gives UNKNOWN.
            switch (orderStatus) {
                case "1":
                    details.orderStatus = OrderStatus.READY;
                    break;
                case "3":
                    details.orderStatus = OrderStatus.IN_PROCESS;
                    break;
                case "11":
                    details.orderStatus = OrderStatus.TRANSFER_IN_PROCESS;
                    break;
                case "12":
                    details.orderStatus = OrderStatus.WAITING;
                    break;
                default:
                    details.orderStatus = OrderStatus.UNKNOWN;
            }
        }
        if (domainDetails.get("redirect_record_wildcard") != null) {
            // Only the text "1" counts as true, so an Integer 1 or the string "1" is true, while
            // "true" is false.
            details.redirectRecordWildcard = "1".equals(domainDetails.get("redirect_record_wildcard").toString());
        }
        if (domainDetails.get("redirect_record_used") != null) {
            try {
                // When parsing fails, a stack trace is printed and the field keeps 0; the same
                // holds for the other counts.
                details.redirectRecordUsed = Integer.parseInt(domainDetails.get("redirect_record_used").toString());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        if (domainDetails.get("redirect_record_free") != null) {
            try {
                details.redirectRecordFree = Integer.parseInt(domainDetails.get("redirect_record_free").toString());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        if (domainDetails.get("redirect_record_max") != null) {
            try {
                details.redirectRecordMax = Integer.parseInt(domainDetails.get("redirect_record_max").toString());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        HashMap<String, Object> redirectRecordTypes = (HashMap<String, Object>) domainDetails.get("redirect_record_type");
        if (redirectRecordTypes != null) {
            for (Map.Entry<String, Object> redirectRecordType : redirectRecordTypes.entrySet()) {
                if (redirectRecordType == null) continue;
                if (details.redirectRecordTypes == null) {
                    details.redirectRecordTypes = new HashMap<>();
                }
                // A type counts as allowed only when its value text is "1".
                details.redirectRecordTypes.put(redirectRecordType.getKey(), "1".equals(redirectRecordType.getValue().toString()));
            }
        }

        details.dnsRecords = new ArrayList<>();
        HashMap<String, Object> dnsRecords = (HashMap<String, Object>) domainDetails.get("dns_record_type");
        // Each entry's key becomes the record name, and its value map supplies max, used and free.
        for (Map.Entry<String, Object> dnsRecordType : dnsRecords.entrySet()) {
            if (dnsRecordType == null) continue;

            HashMap<String, Object> data = (HashMap<String, Object>) dnsRecordType.getValue();
            DnsRecord dnsRecord = new DnsRecord();
            dnsRecord.name = dnsRecordType.getKey().toString();

            if (data.get("dns_record_max") != null) {
                try {
                    dnsRecord.max = Integer.parseInt(data.get("dns_record_max").toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            if (data.get("dns_record_used") != null) {
                try {
                    dnsRecord.used = Integer.parseInt(data.get("dns_record_used").toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            if (data.get("dns_record_free") != null) {
                try {
                    dnsRecord.free = Integer.parseInt(data.get("dns_record_free").toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            details.dnsRecords.add(dnsRecord);
        }
        // Sorting uses DnsRecord.compareTo, so the keys MX, TXT and A end up as A, MX, TXT.
        Collections.sort(details.dnsRecords);

        // Assigned last, so a return or exception before this point leaves the details from the
        // earlier parse.
        this.details = details;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
