package app.checkout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.fragment.app.ListFragment;

public class BaseListFragment extends ListFragment {
    @Override
    public void onStart() {
        // Runs the subclass hook before the superclass onStart.
        this.onBeforeStart();
        super.onStart();
    }

    /**
     * Sizes the view returned by getListView() to fit all adapter rows. It sums each row's measured height
     * plus one divider per row, and does nothing without an adapter.
     */
    public void updateListHeight() {
        Adapter adapter = this.getListAdapter();

        if (adapter == null) {
            return;
        }

        int width = View.MeasureSpec.makeMeasureSpec(getListView().getWidth(), View.MeasureSpec.EXACTLY);
        int height = 0;
        View view = null;

        // Passes the previous row back in as the convert view, so one view can be reused for every
        // measurement.
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, getListView());

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Exact width with unspecified height gives each row's natural height at the current
            // width.
            view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = getListView().getLayoutParams();
        params.height = height + (getListView().getDividerHeight() * (adapter.getCount() ));

        getListView().setLayoutParams(params);
    }

    /**
     * Posts the update to run later, after layout, so getListView().getWidth() is no longer 0.
     */
    public void postHeightUpdate() {
        this.getListView().post(new ObjectTask(this) {
            @Override
            protected void onRun(Object object) {
                ((BaseListFragment) object).updateListHeight();
            }
        });
    }

    protected void onBeforeStart() {

    }
}
