package de.valmetix.domain.check.classes;

/**
 * A domain name the user checks or orders: second-level name and TLD, the check status and the
 * item chosen for it.
 */
public class Domain {
    protected String sld = null;
    protected String tld = null;
    protected int status = 0;
    protected Item item = null;

    public String getSld() {
        return sld;
    }

    public void setSld(String sld) {
        this.sld = sld;
    }

    public String getTld() {
        return tld;
    }

    public void setTld(String tld) {
        this.tld = tld;
    }

    /**
     * "name.tld".
     */
    public String getFullName() {
        return sld + "." + tld;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
