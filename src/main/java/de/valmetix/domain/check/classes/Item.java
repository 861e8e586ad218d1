/*
 * Holds one shop product as fromMap parses it from a server map, with the amounts kept as the
 * server's texts. The copy constructor lets a subclass such as CartItem start from an existing
 * product. The Parcel constructor and writeToParcel carry every field across component or process
 * boundaries through CREATOR. Each field appears in four places that must stay in step: the copy
 * constructor, fromMap, the Parcel constructor and writeToParcel. A field left out of one of them
 * silently keeps its default there.
 */
package de.valmetix.domain.check.classes;

import android.os.Parcel;
import android.os.Parcelable;

import app.net.FormMap;

/**
 * A product the shop offers. Amounts are texts as the server sends them ("1.234,56"). A customer
 * discount is the discounted price, its amount what it takes off; a sale fee replaces the setup
 * fee.
 */
public class Item implements Parcelable {
    /**
     * 0 stands for a missing item_id; CartItem's equals and hashCode compare on this id.
     */
    protected int itemId = 0;
    protected String name = null;
    protected String description = null;
    /**
     * Stays 1 when billing_period is missing.
     */
    protected int billingPeriod = 1;
    /**
     * Amount texts are null when the server sent none, and CartItem's totals pass a null through
     * as null.
     */
    protected String recurringRatePrice = null;
    /**
     * The discounted recurring price; the amount field below is what the discount takes off, and
     * CartItem multiplies only the amount.
     */
    protected String recurringRateCustomerDiscount = null;
    protected String recurringRateCustomerDiscountAmount = null;
    protected String setupFee = null;
    /**
     * When set, CartItem.getPrice uses it in place of setupFee.
     */
    protected String setupFeeSale = null;
    protected String setupFeeCustomerDiscount = null;
    protected String setupFeeCustomerDiscountAmount = null;
    /**
     * A percentage as text, for example "19"; CartItem.getTaxRate returns it unchanged.
     */
    protected String vat = null;

    public Item() {
    }

    /**
     * Copies field by field; the strings are shared, which is harmless because they are immutable.
     */
    public Item(Item item) {
        this.itemId = item.itemId;
        this.name = item.name;
        this.description = item.description;
        this.billingPeriod = item.billingPeriod;
        this.recurringRatePrice = item.recurringRatePrice;
        this.recurringRateCustomerDiscount = item.recurringRateCustomerDiscount;
        this.recurringRateCustomerDiscountAmount = item.recurringRateCustomerDiscountAmount;
        this.setupFee = item.setupFee;
        this.setupFeeSale = item.setupFeeSale;
        this.setupFeeCustomerDiscount = item.setupFeeCustomerDiscount;
        this.setupFeeCustomerDiscountAmount = item.setupFeeCustomerDiscountAmount;
        this.vat = item.vat;
    }

    /**
     * One entry of an item_data_list: item_id, item_name, item_description, billing_period,
     * recurring_rate_price, recurring_rate_customer_discount(_amount), setup_fee, setup_fee_sale,
     * setup_fee_customer_discount(_amount) and vat; missing amounts stay null.
     */
    public static Item fromMap(FormMap map) {
        // Starts from the field defaults, so any key the map lacks leaves its default in place.
        Item item = new Item();
        String id = map.getStringValue("item_id");
        // A non-numeric item_id throws NumberFormatException out of fromMap, and nothing here
        // catches it.
        item.setItemId(id == null ? 0 : Integer.parseInt(id));
        item.setName(map.getStringValue("item_name"));
        item.setDescription(map.getStringValue("item_description"));
        String period = map.getStringValue("billing_period");
        // Same rule for billing_period: a missing value gives 1, and a non-number throws.
        item.setBillingPeriod(period == null ? 1 : Integer.parseInt(period));
        item.setRecurringRatePrice(map.getStringValue("recurring_rate_price"));
        item.setRecurringRateCustomerDiscount(map.getStringValue("recurring_rate_customer_discount"));
        item.setRecurringRateCustomerDiscountAmount(map.getStringValue("recurring_rate_customer_discount_amount"));
        item.setSetupFee(map.getStringValue("setup_fee"));
        item.setSetupFeeSale(map.getStringValue("setup_fee_sale"));
        item.setSetupFeeCustomerDiscount(map.getStringValue("setup_fee_customer_discount"));
        item.setSetupFeeCustomerDiscountAmount(map.getStringValue("setup_fee_customer_discount_amount"));
        item.setVat(map.getStringValue("vat"));
        return item;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Months per billing period.
     */
    public int getBillingPeriod() {
        return billingPeriod;
    }

    public void setBillingPeriod(int billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public String getRecurringRatePrice() {
        return recurringRatePrice;
    }

    public void setRecurringRatePrice(String recurringRatePrice) {
        this.recurringRatePrice = recurringRatePrice;
    }

    public String getRecurringRateCustomerDiscount() {
        return recurringRateCustomerDiscount;
    }

    public void setRecurringRateCustomerDiscount(String price) {
        this.recurringRateCustomerDiscount = price;
    }

    public String getRecurringRateCustomerDiscountAmount() {
        return recurringRateCustomerDiscountAmount;
    }

    public void setRecurringRateCustomerDiscountAmount(String amount) {
        this.recurringRateCustomerDiscountAmount = amount;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(String setupFee) {
        this.setupFee = setupFee;
    }

    public String getSetupFeeSale() {
        return setupFeeSale;
    }

    public void setSetupFeeSale(String setupFeeSale) {
        this.setupFeeSale = setupFeeSale;
    }

    public String getSetupFeeCustomerDiscount() {
        return setupFeeCustomerDiscount;
    }

    public void setSetupFeeCustomerDiscount(String price) {
        this.setupFeeCustomerDiscount = price;
    }

    public String getSetupFeeCustomerDiscountAmount() {
        return setupFeeCustomerDiscountAmount;
    }

    public void setSetupFeeCustomerDiscountAmount(String amount) {
        this.setupFeeCustomerDiscountAmount = amount;
    }

    /**
     * The VAT rate in percent, e.g. "19".
     */
    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel stores values without
     * names; swapping two lines, or adding a field on one side only, shifts every later value.
     */
    protected Item(Parcel in) {
        itemId = in.readInt();
        name = in.readString();
        description = in.readString();
        billingPeriod = in.readInt();
        recurringRatePrice = in.readString();
        recurringRateCustomerDiscount = in.readString();
        recurringRateCustomerDiscountAmount = in.readString();
        setupFee = in.readString();
        setupFeeSale = in.readString();
        setupFeeCustomerDiscount = in.readString();
        setupFeeCustomerDiscountAmount = in.readString();
        vat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract for the Parcel constructor: an int, two strings, an int, then
        // eight strings.
        out.writeInt(itemId);
        out.writeString(name);
        out.writeString(description);
        out.writeInt(billingPeriod);
        out.writeString(recurringRatePrice);
        out.writeString(recurringRateCustomerDiscount);
        out.writeString(recurringRateCustomerDiscountAmount);
        out.writeString(setupFee);
        out.writeString(setupFeeSale);
        out.writeString(setupFeeCustomerDiscount);
        out.writeString(setupFeeCustomerDiscountAmount);
        out.writeString(vat);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Lets Parcel rebuild items, as Domain does through readParcelable and createTypedArrayList.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            // Returns an array of nulls, which Parcel fills in.
            return new Item[size];
        }
    };
}
