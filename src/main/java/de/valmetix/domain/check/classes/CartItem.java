package de.valmetix.domain.check.classes;

import app.checkout.UiUtils;
import app.net.QueryParams;

/**
 * An item in the cart: the item, how many of it, and the domain it is ordered for. Totals are
 * the item's amounts times the quantity, in the price format of getScale().
 */
public class CartItem extends Item {
    protected int quantity = 1;
    protected Domain domain = null;

    public CartItem(Item item) {
        super(item);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public String getDomainName() {
        return domain == null ? null : domain.getFullName();
    }

    /**
     * The price format of the amounts for UiUtils.parsePrice/formatPrice: 1, "1.234,56".
     */
    public int getScale() {
        return 1;
    }

    public String getTaxRate() {
        return getVat();
    }

    /**
     * The one-time amount: the setup fee, or its sale price when there is one; 0 without either.
     */
    public String getPrice() {
        String fee = getSetupFeeSale() != null ? getSetupFeeSale() : getSetupFee();
        return fee == null ? UiUtils.formatPrice(0, getScale()) : times(fee);
    }

    public String getRecurringTotal() {
        return times(getRecurringRatePrice());
    }

    public String getSetupTotal() {
        return times(getSetupFee());
    }

    /**
     * The sale setup fee times the quantity, null when there is no sale.
     */
    public String getSetupSaleTotal() {
        return times(getSetupFeeSale());
    }

    public String getRecurringDiscountTotal() {
        return times(getRecurringRateCustomerDiscountAmount());
    }

    public String getSetupDiscountTotal() {
        return times(getSetupFeeCustomerDiscountAmount());
    }

    /**
     * The order parameters of this item (process_order's cart).
     */
    public QueryParams toParams() {
        QueryParams params = new QueryParams();
        params.put("item_id", String.valueOf(getItemId()));
        params.put("quantity", String.valueOf(quantity));
        return params;
    }

    /**
     * Items are equal when they are the same product for the same domain name (or both have no
     * domain), so Cart.add replacing a domain's item removes that domain's entry only.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof CartItem && ((CartItem) other).getItemId() == getItemId()
                && String.valueOf(((CartItem) other).getDomainName()).equals(String.valueOf(getDomainName()));
    }

    @Override
    public int hashCode() {
        return getItemId();
    }

    private String times(String amount) {
        if (amount == null) return null;
        return UiUtils.formatPrice(UiUtils.parsePrice(amount, getScale()) * quantity, getScale());
    }
}
