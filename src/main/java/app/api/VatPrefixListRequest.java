/*
 * Fetches the list of VAT prefixes with their country names in German and English and turns it
 * into a list sorted by the numeric key of each entry. parseResponse replaces vatPrefixes with a
 * new list first, so an error response leaves it empty.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VatPrefixListRequest extends ApiRequestBase {

    public VatPrefixListRequest() {
        super("app_external.get_vat_prefix_list", true);
    }

    public VatPrefixList vatPrefixes = new VatPrefixList();

    @Override
    public void parseResponse(HashMap<String, Object> response) {
        super.parseResponse(response);

        this.vatPrefixes = new VatPrefixList();

        if (getError() != null) return;

        // Entries arrive in HashMap order, which is arbitrary; the sort at the end restores key
        // order.
        HashMap<String, Object> vat_prefix_list = (HashMap)response.get("vat_prefix_list");

        for(Map.Entry<String, Object> entry : vat_prefix_list.entrySet()) {

            if (entry == null) continue;

            HashMap<String, Object> data = (HashMap)entry.getValue();

            VatPrefix item = new VatPrefix();

            try {
                // The key gives the position in the sorted list; a non-numeric key is logged and
                // leaves index at 0, so that entry sorts together with one keyed 0.
                item.index = Integer.parseInt(entry.getKey().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (data.get("vat_prefix") != null) {
                item.vatPrefix = data.get("vat_prefix").toString();
            }
            if (data.get("country_de") != null) {
                item.countryDe = data.get("country_de").toString();
            }
            if (data.get("country_en") != null) {
                item.countryEn = data.get("country_en").toString();
            }

            this.vatPrefixes.add(item);
        }

        Collections.sort(this.vatPrefixes);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    public static class VatPrefixList extends ArrayList<VatPrefix> { }

    public static class VatPrefix implements Comparable<VatPrefix> {

        public int index = 0;

        public String vatPrefix = null;
        public String countryDe = null;
        public String countryEn = null;

        /**
         * Ascending by index; equal indexes compare as 0, otherwise only -1 or 1 is returned.
         */
        @Override
        public int compareTo(VatPrefix another) {
            if (this.index == another.index) return 0;
            return this.index < another.index ? -1 : 1;
        }
    }

}
