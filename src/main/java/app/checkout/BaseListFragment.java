package app.checkout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.fragment.app.ListFragment;

public class BaseListFragment extends ListFragment {
    @Override
    public void S0() {
        // Runs the subclass cleanup hook before the superclass S0.
        this.onBeforeDestroy();
        super.S0();
    }

    /**
     * Sizes the view returned by Q1() to fit all adapter rows. It sums each row's measured height
     * plus one divider per row, and does nothing without an adapter.
     */
    public void updateListHeight() {
        Adapter adapter = this.P1();

        if (adapter == null) {
            return;
        }

        int width = View.MeasureSpec.makeMeasureSpec(Q1().getWidth(), View.MeasureSpec.EXACTLY);
        int height = 0;
        View view = null;

        // Passes the previous row back in as the convert view, so one view can be reused for every
        // measurement.
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, Q1());

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Exact width with unspecified height gives each row's natural height at the current
            // width.
            view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = Q1().getLayoutParams();
        params.height = height + (Q1().getDividerHeight() * (adapter.getCount() ));

        Q1().setLayoutParams(params);
    }

    /**
     * Posts the update to run later, after layout, so Q1().getWidth() is no longer 0.
     */
    public void postHeightUpdate() {
        this.Q1().post(new ObjectTask(this) {
            @Override
            protected void onRun(Object object) {
                ((BaseListFragment) object).updateListHeight();
            }
        });
    }

    protected void onBeforeDestroy() {

    }
}
