package de.valmetix.domain.check.classes;

/**
 * A product the shop offers. Amounts are texts as the server sends them ("1.234,56").
 */
public class Item {
    protected int itemId = 0;
    protected String recurringRatePrice = null;
    protected String recurringRateCustomerDiscountAmount = null;
    protected String setupFee = null;
    protected String setupFeeSale = null;
    protected String setupFeeCustomerDiscountAmount = null;
    protected String vat = null;

    public Item() {
    }

    public Item(Item item) {
        this.itemId = item.itemId;
        this.recurringRatePrice = item.recurringRatePrice;
        this.recurringRateCustomerDiscountAmount = item.recurringRateCustomerDiscountAmount;
        this.setupFee = item.setupFee;
        this.setupFeeSale = item.setupFeeSale;
        this.setupFeeCustomerDiscountAmount = item.setupFeeCustomerDiscountAmount;
        this.vat = item.vat;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getRecurringRatePrice() {
        return recurringRatePrice;
    }

    public void setRecurringRatePrice(String recurringRatePrice) {
        this.recurringRatePrice = recurringRatePrice;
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
}
