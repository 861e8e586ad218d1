/*
 * Shows a title-less dialog with one full-width button per option and reports the user's actions
 * to registered CheckListeners. newInstance splits the option map into two parallel lists of keys
 * and labels in the fragment arguments; onCreateView builds one button per key, tagged with the
 * key and labelled with the matching value. A button click passes that key to each listener's
 * onCheckFailed, and dismissing the dialog calls onChecked on each listener.
 */
package app.cart.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.checkout.CheckListener;

import java.util.ArrayList;
import java.util.HashMap;

public class OptionsDialogFragment extends DialogFragment implements View.OnClickListener {

    public static OptionsDialogFragment newInstance(HashMap<String, String> options) {
        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
        Bundle args = new Bundle();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        // Both lists are filled in the same pass, so index i of keys matches index i of values;
        // HashMap iteration has no fixed order, so the buttons need not follow insertion order.
        for (String key : options.keySet()) {
            keys.add(key);
            values.add(options.get(key));
        }

        args.putStringArrayList("option_keys", keys);
        args.putStringArrayList("option_values", values);

        optionsDialogFragment.setArguments(args);
        return optionsDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Asks the window for no title bar; this must happen before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Listeners live only in this field, not in the arguments, so a fragment recreated from saved
     * state starts with none until they are added again.
     */
    ArrayList<CheckListener> checkListeners = new ArrayList<>();
    public void addListener(CheckListener checkListener) {
        this.checkListeners.add(checkListener);
    }

    @Override
    public void onClick(View view) {
        // The tag holds the option key set in onCreateView, so listeners receive the key, not the
        // label shown.
        for (CheckListener listener : this.checkListeners)
            listener.onCheckFailed(OptionsDialogFragment.this, view.getTag().toString());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        for (CheckListener listener : this.checkListeners)
            listener.onChecked(OptionsDialogFragment.this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(this.getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10 dp converted to pixels and truncated, e.g. 20 px at density 2.0, used as padding for
        // the container and for each button.
        float top = (int) (10 * this.getResources().getDisplayMetrics().density);
        float left = (int) (10 * this.getResources().getDisplayMetrics().density);
        float right = (int) (10 * this.getResources().getDisplayMetrics().density);
        float bottom = (int) (10 * this.getResources().getDisplayMetrics().density);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding((int) left, (int) top, (int) right, (int) bottom);

        ArrayList<String> keys = this.getArguments().getStringArrayList("option_keys");
        ArrayList<String> values = this.getArguments().getStringArrayList("option_values");

        int i = 0;

        top = (int) (10 * this.getResources().getDisplayMetrics().density);
        left = (int) (10 * this.getResources().getDisplayMetrics().density);
        right = (int) (10 * this.getResources().getDisplayMetrics().density);
        bottom = (int) (10 * this.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams buttonParameter = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // i walks values in step with keys, relying on the two lists from newInstance having the
        // same length and order.
        for (String key : keys) {
            Button button = new Button(this.getActivity());
            button.setText(values.get(i));
            button.setTag(key);
            button.setOnClickListener(this);
            button.setPadding((int) left, (int) top, (int) right, (int) bottom);
            button.setLayoutParams(buttonParameter);
            linearLayout.addView(button);
            i++;
        }

        return linearLayout;
    }
}
