package app.checkout;

import android.content.DialogInterface;
import android.view.View;

import app.net.RequestManager;

/**
 * A generic listener class that can be used for dialog cancellation operations in most
 * places, avoiding repetition.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * What the listener calls on its host activity (the screens' base activity implements it).
     */
    public interface Host {
        void resetLoginState();
        void refreshViews();
        void onDialogCanceled();
    }

    /**
     * The mode of this listener indicating the context of the dialog for which it
     * is used as well as what should happen on cancellation.
     */
    protected int mode = 0;

    /**
     * A reference to the host activity performing dialog operations and such.
     */
    protected Host host = null;

    /**
     * The main constructor needed to set up the reference to the host activity and other
     * parameters of the cancellation listener.
     *
     * @param host A reference to the host activity performing dialog operations.
     * @param mode An integer indicating the dialog mode as well as the defined action on
     *             cancellation. Dialogs with mode 1 trigger a logout on cancellation.
     */
    public DialogCancelListener(Host host, int mode) {
        this.setHost(host);
        this.setMode(mode);
    }

    /**
     * Returns the mode of this listener indicating for which dialog context it is used
     * as well as the defined action on cancellation.
     *
     * @return An integer indicating the dialog mode.
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Triggers a logout: clears the current section, cancels running customer data and
     * login requests and resets the related application state.
     */
    protected void logout() {
        // The section is cleared before any request is cancelled.
        AppState.instance.setSection(null);

        // This cleanup runs only while the check or the customer-data request is still in flight.
        // Otherwise pair and forceUpdate keep their values.
        if (AppState.instance.getTaskManager().isCheckRunning()
                || RequestManager.getInstance().containsTag("get_customer_data")) {
            AppState.instance.getTaskManager().cancelCheck();
            RequestManager.getInstance().cancelByTag("get_customer_data");

            if (AppState.instance.getPair() != null) {
                AppState.instance.getPair().setSecond(null);
            }

            AppState.instance.setForceUpdate(false);
            AppState.instance.getTaskManager().clearCancelled();
        }

        // Login requests are cancelled in every case. The host resets and redraws only after all
        // state above has been cleared.
        RequestManager.getInstance().cancelByTag("login");
        this.host.resetLoginState();
        this.host.refreshViews();
    }

    /**
     * Sets the host activity of this listener.
     *
     * @param host A reference to the host activity performing dialog operations.
     */
    public void setHost(Host host) {
        this.host = host;
    }

    /**
     * Sets the mode of this listener indicating the context of the dialog it is used in
     * as well as the action that should be taken on cancellation.
     *
     * @param mode An integer indicating the dialog mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A method that should be called on dialog cancellation. Resets the error code and
     * triggers a logout if the mode is 1.
     *
     * @param dialog A reference to the alert dialog receiving the cancellation event.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The host hears of the cancel before the error code is cleared and before any logout. The
        // dialog argument is never read, which lets onClick pass null.
        this.host.onDialogCanceled();
        AppState.instance.setErrorCode(0);

        if (this.getMode() == 1) {
            this.logout();
        }
    }

    /**
     * A method that should be called upon click on the cancel button of a dialog. Handles
     * it like a cancellation of the dialog.
     *
     * @param view A reference to the view receiving the click event.
     */
    @Override
    public void onClick(View view) {
        // Passes null for the dialog, so onCancel must keep not using its argument.
        this.onCancel(null);
    }

}
