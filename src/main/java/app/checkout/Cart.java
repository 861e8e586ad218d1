package app.checkout;

import app.net.QueryParams;
import de.valmetix.domain.check.classes.CartItem;
import de.valmetix.domain.check.classes.Domain;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of cart items whose add() replaces the item for the same domain full name, and whose
 * amounts are parsed and formatted with UiUtils at the scale of the first item.
 */
public class Cart extends ArrayList<CartItem> {

    /**
     * Adds a {@link CartItem} to this cart. An existing item for the same domain
     * is replaced by the new one; otherwise the quantity of an equal item is
     * updated, or the new item is appended.
     *
     * @param item The {@link CartItem} to add to the list of ordered items
     * @return whether the {@code item} was added
     */
    @Override
    public boolean add(CartItem item) {
        CartItem foundItem = null;

        // is there an existing cart item for the domain the item refers to?
        foundItem = findByDomain(item.getDomain());
        // Domains are matched by full name, not by equals(), so a new item for the same name
        // replaces the old one.
        if (foundItem != null) {
            // if there is one, replace the existing item with the new one
            CartItem removedItem = removeItem(foundItem);
            // If no equal item could be removed, control falls through to the final append, and
            // both items stay in the cart.
            if (removedItem != null) {
                // This re-enters add() with the domain entry gone. Each pass removes one item for
                // that name, so the recursion ends once none is left.
                add(item);
                return true;
            }
        } else {
            // if there is none (existing item with same domain),
            // is there an existing item equal to the new one?
            foundItem = findItem(item);
            if (foundItem != null) {
                // if either item has no associated domain,
                // just increase the quantity
                if (item.getDomain() == null || foundItem.getDomain() == null) {
                    // The new item is merged into the existing one and is not stored itself.
                    foundItem.setQuantity(foundItem.getQuantity() + item.getQuantity());

                    return true;
                } else {
                    // Equal items that each carry a domain are kept as separate entries.
                    return super.add(item);
                }
            }
        }

        // if no existing item found, append it to the list
        return super.add(item);
    }

    /**
     * A null domain adds nothing and returns false. Otherwise the domain goes through addDomains
     * as a one-element list.
     */
    public boolean addDomain(Domain domain) {
        if (domain == null)
            return false;

        DomainList domains = new DomainList();
        domains.add(domain);

        return addDomains(domains);
    }

    /**
     * <p>
     * Adds all {@link Domain} objects wrapped in {@link CartItem}s to this cart.
     * Either a new {@code CartItem} is appended to existing ones, or
     * the quantity of the searched CartItem is updated
     * (if an equal entity is found in this cart).
     *
     * @param domains List of {@link Domain} objects to populate cart items with.
     * @return whether the {@code domains} were added (true) or not (false)
     */
    public boolean addDomains(DomainList domains) {
        if (domains == null)
            return false;

        if (domains.isEmpty())
            return false;

        CartItem item = null;
        for (int i = 0; i < domains.size(); i++) {
            // The item is built from the domain's own item and then tied to the domain, so add()
            // can replace an existing entry with the same full name.
            item = new CartItem(domains.get(i).getItem());
            item.setDomain(domains.get(i));
            add(item);
        }

        // Returns true for any non-empty list, whatever add() returned for each item.
        return true;
    }

    /**
     * Empties the cart.
     */
    public void clearItems() {
        // Items are removed one at a time through the iterator.
        Iterator<CartItem> it = iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /**
     * Searches in the cart for a {@link CartItem} equal to the given one.
     *
     * @param item A possible {@link CartItem}
     * @return The CartItem object found in the cart or null if not found.
     */
    public CartItem findItem(CartItem item) {
        if (item == null)
            return null;

        for (int i = 0; i < size(); i++) {
            // The given item's equals() decides the match, and the first match in cart order wins.
            if (item.equals(get(i)))
                return get(i);
        }

        return null;
    }

    /**
     * Searches in the cart for a {@link CartItem} with
     * an associated {@link Domain} matching the
     * given one.
     *
     * @param domain Domain to search cart for.
     * @return The CartItem object found in the cart or null if not found.
     */
    public CartItem findByDomain(Domain domain) {
        // Items without a domain are skipped, and a null domain finds nothing.
        if (domain == null)
            return null;

        for (int i = 0; i < size(); i++) {
            if (get(i).getDomain() == null)
                continue;

            if (get(i).getDomain().getFullName().equals(domain.getFullName()))
                return get(i);
        }

        return null;
    }

    /**
     * Returns a list of all domain names in this cart.
     *
     * @return List of domain names.
     */
    public ArrayList<String> getDomainNames() {
        ArrayList<String> domainNames = new ArrayList<>();
        Iterator<CartItem> it = iterator();
        while (it.hasNext()) {
            // String.valueOf turns a null name into "null". Order and duplicates follow the cart.
            domainNames.add(String.valueOf(it.next().getDomainName()));
        }

        return domainNames;
    }

    /**
     * The item ids of the cart as a list parameter: {"0": id0, "1": id1, ...}.
     */
    public QueryParams getCartItems() {
        QueryParams ids = new QueryParams();
        for (int i = 0; i < size(); i++) {
            ids.put(String.valueOf(i), String.valueOf(get(i).getItemId()));
        }
        return ids;
    }

    /**
     * Brings the cart in line with a domain of the check list: its item is added (or replaces the
     * domain's old one), or, without an item, the domain's entry leaves the cart.
     */
    public void syncDomain(Domain domain) {
        if (domain.hasItem()) {
            addDomain(domain);
        } else {
            removeByDomain(domain);
        }
    }

    public QueryParams toParamMap() {
        return new QueryParams(getDomainNames());
    }

    /**
     * All amounts use the first item's scale. An empty cart uses 1.
     */
    public int getScale() {
        if (size() > 0) {
            return get(0).getScale();
        }

        return 1;
    }

    /**
     * Groups the parameters of all {@link CartItem}s by the item's
     * domain name. Within each group the items are numbered from 1.
     *
     * @return The nested structure containing cart items keyed by domain name,
     *  or null if the cart is empty.
     */
    public QueryParams toNestedMap() {
        // Items are grouped by domain name and numbered per group. For a.de, b.de, a.de the result
        // is {a.de: {1, 2}, b.de: {1}}.
        if (isEmpty()) return null;

        QueryParams nested = new QueryParams();
        for (int i = 0; i < size(); i++) {
            String tld = String.valueOf(get(i).getDomainName());
            AbstractMap tldItems = (QueryParams)nested.get(tld);
            if (tldItems == null) {
                tldItems = new QueryParams();
                tldItems.put(String.valueOf(1), get(i).toParams());
            } else {

                // The next number is the group's size plus one, so keys stay consecutive from 1.
                tldItems.put(String.valueOf(1 + tldItems.size()), get(i).toParams());
            }
            // Putting an existing group again stores the same object, which does no harm.
            nested.put(tld, tldItems);
        }

        return nested;
    }

    public String getMaxTaxRate() {
        // Starting at 0 means negative rates are ignored and an empty cart yields "0".
        double maxTaxRate = 0;

        double tmpRate = 0;
        for (int i = 0; i < size(); i++) {
            tmpRate = UiUtils.parsePrice(get(i).getTaxRate(), getScale());
            if (tmpRate > maxTaxRate) {
                maxTaxRate = tmpRate;
            }
        }

        // intValue truncates, so a parsed maximum of 19.6 becomes "19".
        return String.valueOf(Double.valueOf(maxTaxRate).intValue());
    }

    /**
     * Removes an existing {@link CartItem}
     * (if an equal entity is found in this cart).
     *
     * @param item the {@link CartItem} to remove
     * @return the removed {@code item} or null if not removed
     */
    public CartItem removeItem(CartItem item) {
        CartItem existingItem;
        for (int i = 0; i < size(); i++) {
            existingItem = get(i);
            // item must not be null. Only the first equal item is removed.
            if (item.equals(existingItem)) {
                return super.remove(i);
            }
        }

        return null;
    }

    /**
     * Removes an existing {@link CartItem} identified by its {@link CartItem#getDomain()}
     * value from this cart.
     *
     * @param domain the {@link Domain} identifying a single item
     * @return the removed CartItem object or null
     */
    public CartItem removeByDomain(Domain domain) {
        // Unlike findByDomain, this method has no null check, so domain must not be null.
        for (int i = 0; i < size(); i++) {
            if (get(i).getDomain() == null)
                continue;

            if (get(i).getDomain().getFullName().equals(domain.getFullName()))
                return super.remove(i);
        }

        return null;
    }

    public String getTotal() {
        double cartTotal = 0;
        String domainTotalStr;

        for (int i = 0; i < size(); i++) {
            // The setup total is used only when the recurring total is null. Price 10.00 with
            // setup 5.00 adds 15.00.
            domainTotalStr = (get(i).getRecurringTotal() == null) ? get(i).getSetupTotal() :
                    get(i).getRecurringTotal();
            cartTotal += UiUtils.parsePrice(get(i).getPrice(), getScale()) + UiUtils.parsePrice(domainTotalStr, getScale());
        }

        return UiUtils.formatPrice(cartTotal, getScale());
    }

    public String getSubtotal() {
        // The total less the granted discounts (getDiscountTotal is negative).
        return UiUtils.formatPrice(UiUtils.parsePrice(getTotal(), getScale()) + UiUtils.parsePrice(getDiscountTotal(), getScale()), getScale());
    }

    public String getDiscountTotal() {
        double total = 0;
        // Discounts are summed as negatives, and null amounts are skipped. Discounts of 2.00 and
        // 1.00 give -3.00.
        for (int i = 0; i < size(); i++) {
            if (get(i).getRecurringDiscountTotal() != null) {
                total -= UiUtils.parsePrice(get(i).getRecurringDiscountTotal(), getScale());
            }
            if (get(i).getSetupDiscountTotal() != null) {
                total -= UiUtils.parsePrice(get(i).getSetupDiscountTotal(), getScale());
            }
        }

        return UiUtils.formatPrice(total, getScale());
    }

    public String getNetTotal() {
        // The gross amount is divided by 1 + rate/100 using the highest rate in the cart. 119.00
        // at "19" gives 100.00.
        return UiUtils.formatPrice(UiUtils.parsePrice(getTotal(), getScale()) / (UiUtils.parsePrice(getMaxTaxRate(), getScale()) / 100 + 1), getScale());
    }

    public String getNetSubtotal() {
        return UiUtils.formatPrice(UiUtils.parsePrice(getSubtotal(), getScale()) / (UiUtils.parsePrice(getMaxTaxRate(), getScale()) / 100 + 1), getScale());
    }

    public String getTaxAmount() {
        // The tax is the subtotal minus the net subtotal. 119.00 at a rate of 19 gives 19.00.
        return UiUtils.formatPrice(UiUtils.parsePrice(getSubtotal(), getScale()) - UiUtils.parsePrice(getNetSubtotal(), getScale()), getScale());
    }

    public String getNetDiscount() {
        return UiUtils.formatPrice(UiUtils.parsePrice(getDiscountTotal(), getScale()) / (UiUtils.parsePrice(getMaxTaxRate(), getScale()) / 100 + 1), getScale());
    }
}
