/*
 * Reports to an options dialog whether a check succeeded or failed.
 */
package app.checkout;

import app.cart.ui.OptionsDialogFragment;

public interface CheckListener {

    void onChecked(OptionsDialogFragment dialog);

    void onCheckFailed(OptionsDialogFragment dialog, String errorMessage);
}
