/*
 * Represents one check entry with a string id, a status string, detail text and an attached form
 * map. Items sort by the integer parsed from their id, and getStatusCode turns the textual status
 * into a small integer code.
 */
package app.checkout;

import app.net.FormMap;

public class CheckItem implements Comparable<CheckItem> {

    private String checkId = null;

    /**
     * Set only by setCheckId; stays 0 while no numeric id has been parsed, so such items compare
     * equal to one with id "0".
     */
    private int numericId = 0;

    private String status = null;

    private String detail = null;

    private boolean ignored = false;

    private boolean active = false;

    private FormMap contract = null;

    /**
     * Orders by numericId, ascending. Returning 1 or -1 from a comparison, rather than
     * subtracting, cannot overflow. For example, ids "7" and "12" give -1.
     */
    @Override
    public int compareTo(CheckItem other) {
        if (this.numericId == other.numericId) {
            return 0;
        }

        return this.numericId > other.numericId ? 1: -1;
    }

    public String getDetail() {
        return this.detail;
    }

    public FormMap getContract() {
        return this.contract;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * "1" and "ready" both give 1, "in_process" and "pending" give 0, and "locked" gives 2. A null
     * status, "process_not_possible" and any unlisted text all give -1.
     */
    public int getStatusCode() {
        if (this.getStatus() == null) {
            return -1;
        }

        int code;

        switch (this.getStatus()) {
            case "1":
                code = 1;
                break;
            case "ready":
                code = 1;
                break;
            case "in_process":
                code = 0;
                break;
            case "pending":
                code = 0;
                break;
            case "in_quarantine":
                code = 3;
                break;
            case "process_not_possible":
                code = -1;
                break;
            case "locked":
                code = 2;
                break;
            default:
                code = -1;
        }

        return code;
    }


    public boolean isActive() {
        return this.active;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getId() {
        return this.checkId;
    }

    public void setContract(FormMap contract) {
        this.contract = contract;
    }

    public void setCheckId(String id) {
        this.checkId = id;

        // A non-numeric id leaves the previous numericId in place instead of resetting it to 0.
        try {
            this.numericId = Integer.parseInt(this.checkId);
        } catch (NumberFormatException ignored) {

        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

}
