/*
 * List of banners whose getActive returns the first banner whose time window contains the current
 * moment. Both bounds are exclusive.
 */
package app.checkout;

import java.util.ArrayList;
import java.util.Date;

public class BannerList extends ArrayList<Banner> {
    public Banner getActive() {
        Date now = new Date();

        for (Banner banner : this) {
            if (banner.getStart().before(now) && banner.getEnd().after(now)) {
                return banner;
            }
        }

        return null;
    }
}
