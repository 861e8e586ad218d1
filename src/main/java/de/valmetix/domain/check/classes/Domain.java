package de.valmetix.domain.check.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import app.checkout.LengthComparator;
import app.net.FormMap;

/**
 * A domain name the user checks or orders: second-level name and TLD, the check status and the
 * item chosen for it.
 *
 * Status: 0 new, 1 items requested, 2 items known, 3 availability requested, 5 done.
 * Action: 0 taken (transfer), 1 free, 2 not available or error (errorMessage holds the message).
 */
public class Domain implements Parcelable {
    protected String sld = null;
    protected String tld = null;
    protected int status = 0;
    protected int action = 2;
    protected int errorMessageId = -1;
    protected String errorMessage = null;
    protected Item item = null;
    protected ArrayList<Item> items = null;

    public Domain() {
    }

    /**
     * The typed text without blanks, scheme, "www." and path, in lower case; "" when nothing is
     * left, null when it holds characters a domain name cannot have.
     */
    public static String normalize(String typed) {
        if (typed == null) return null;
        String name = typed.trim().toLowerCase(Locale.ROOT).replaceFirst("^[a-z]+://", "");
        if (name.startsWith("www.")) name = name.substring(4);
        int slash = name.indexOf('/');
        if (slash >= 0) name = name.substring(0, slash);
        return name.matches("[\\p{L}\\p{N}.-]*") ? name : null;
    }

    /**
     * Splits the typed text into sld and tld: the longest of the possible TLDs (tlds.*.tld) the
     * name ends with, else the part after the first dot; tld is null when the name has no dot.
     */
    public static Domain fromMap(String typed, FormMap tlds) {
        Domain domain = new Domain();
        String name = normalize(typed);
        if (name == null) return domain;

        ArrayList<String> names = new ArrayList<String>();
        if (tlds != null) {
            for (Map.Entry<String, Object> entry : tlds.entrySet()) {
                String tld = tlds.getObject(entry.getKey()).getStringValue("tld");
                if (tld != null) names.add(tld);
            }
        }
        Collections.sort(names, new LengthComparator("DESC"));
        for (String tld : names) {
            if (name.endsWith("." + tld) && name.length() > tld.length() + 1) {
                domain.setSld(name.substring(0, name.length() - tld.length() - 1));
                domain.setTld(tld);
                return domain;
            }
        }
        int dot = name.indexOf('.');
        domain.setSld(dot < 0 ? name : name.substring(0, dot));
        domain.setTld(dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1));
        return domain;
    }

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

    public String getDomainName() {
        return getFullName();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isTransfer() {
        return action == 0;
    }

    /**
     * A string resource id for the error text, or -1 when errorMessage holds it.
     */
    public int getErrorMessageId() {
        return errorMessageId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public boolean hasItem() {
        return item != null;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    protected Domain(Parcel in) {
        sld = in.readString();
        tld = in.readString();
        status = in.readInt();
        action = in.readInt();
        errorMessageId = in.readInt();
        errorMessage = in.readString();
        item = in.readParcelable(Item.class.getClassLoader());
        items = in.createTypedArrayList(Item.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sld);
        out.writeString(tld);
        out.writeInt(status);
        out.writeInt(action);
        out.writeInt(errorMessageId);
        out.writeString(errorMessage);
        out.writeParcelable(item, flags);
        out.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Domain> CREATOR = new Creator<Domain>() {
        @Override
        public Domain createFromParcel(Parcel in) {
            return new Domain(in);
        }

        @Override
        public Domain[] newArray(int size) {
            return new Domain[size];
        }
    };
}
