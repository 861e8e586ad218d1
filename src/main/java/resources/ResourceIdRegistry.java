/*
 * Holds one generated resource id from R.id in a public static final field.
 */
package resources;

import de.valmetix.domain.check.R;

public final class ResourceIdRegistry {
    public static final int resourceId = R.id.action_moreMenuFragment_self;
}
