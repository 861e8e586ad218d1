package viewmodel;

import de.valmetix.domain.check.R;

/**
 * Holds one generated resource id from R.id in a public static final field.
 */
public final class ResourceIdHolder {
    public static final int resourceId = R.id.mCartOrderList;
}
