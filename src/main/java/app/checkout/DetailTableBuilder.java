/*
 * Builds a view tree that shows a ResultMap as a two-column table. A vertical LinearLayout holds
 * an optional header TextView with the map's name, then a TableLayout with one row per entry. Each
 * row puts the key on the left. On the right it shows, in order, a state indicator, the result
 * text and the source URL as a tappable link. build passes fixed weights to buildWithWeights,
 * which lets the caller choose the weights and the right cell's gravity. The root layout is added
 * to the parent when one is given and is returned either way.
 */
package app.checkout;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.valmetix.domain.check.R;

import java.util.Map;

public class DetailTableBuilder {


    /**
     * @param map    the provided result
     * @param parent where to append the result tables to. May be null.
     * @return the layout that holds the result table.
     */

    public static ViewGroup build(ResultMap map, Context context, ViewGroup parent) {
        // The key column gets weight 40 and the value side 60. Values are aligned left and
        // centered vertically.
        return buildWithWeights(map, context, parent, 40, 60, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static ViewGroup buildWithWeights(ResultMap map, Context context, ViewGroup parent, float leftWeight, float rightWidth, int rightGravity) {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.createMarginParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10, 6, 10, 6)));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        String entryText = map.getName();
        // The header and the outer border appear only when the map has a name. An unnamed map gets
        // a bare table.
        if (entryText != null) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(
                    UiUtils.createMarginParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
            textView.setBackgroundResource(R.color.list_header);
            textView.setText(entryText);
            // Colors are resolved through the app-wide context held by AppState, not the context
            // passed in.
            textView.setTextColor(AppState.instance.getAppContext().getResources().getColor(R.color.black));
            textView.setPadding(
                    (int) UiUtils.dpToPx(6), (int) UiUtils.dpToPx(4),
                    (int) UiUtils.dpToPx(6), (int) UiUtils.dpToPx(4));

            rootLayout.addView(textView);
            rootLayout.setBackgroundResource(R.drawable.table_border);
        }

        // An empty map yields only the root layout, plus the header if the map is named, with no
        // table.
        if (!map.isEmpty()) {
            TableLayout tableLayout = new TableLayout(context);
            tableLayout.setLayoutParams(new TableLayout.LayoutParams(UiUtils.createMarginParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0)));

            tableLayout.setShrinkAllColumns(false);
            tableLayout.setStretchAllColumns(false);

            for (Map.Entry<String, CheckResult> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }

                String key = entry.getKey();
                CheckResult checkResult = entry.getValue();

                // Rows with nothing to show are dropped: blank or whitespace-only text, no state
                // and no source. A row with only a state still appears, showing just its
                // indicator.
                if ((checkResult.getText() == null || "".equals(checkResult.getText().trim())) && checkResult.getState() == null && checkResult.getSource() == null) {
                    continue;
                }

                TableRow row = new TableRow(context);
                row.setBackgroundResource(R.drawable.table_data_border_top);

                LinearLayout layout = new LinearLayout(context);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                layout.setOrientation(LinearLayout.HORIZONTAL);

                TextView keyView = new TextView(context);
                TableRow.LayoutParams keyViewParams = new TableRow.LayoutParams();

                // Width 0 combined with weights splits the row in proportion to leftWeight and
                // rightWidth. With the defaults of 40 and 60, the key takes 40% of the row and the
                // value side 60%.
                keyViewParams.column = 1;
                keyViewParams.weight = leftWeight;
                keyViewParams.width = 0;

                layoutParams.column = 2;
                layoutParams.weight = rightWidth;
                layoutParams.width = 0;
                keyViewParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParams.gravity = rightGravity;

                // Gravity is also set on the inner layout so that its children line up the same
                // way as the cell itself.
                layout.setGravity(rightGravity);

                keyView.setLayoutParams(keyViewParams);
                layout.setLayoutParams(layoutParams);

                keyView.setTextColor(AppState.instance.getAppContext().getResources().getColor(R.color.table_cell_text));
                keyView.setPadding(
                        (int) UiUtils.dpToPx(2), (int) UiUtils.dpToPx(2),
                        (int) UiUtils.dpToPx(2), (int) UiUtils.dpToPx(2));

                layout.setBackgroundResource(R.drawable.table_data_border_left);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                keyView.setText(key);
                // Keys stay on one line and are cut with an ellipsis at the end. Values may wrap
                // to up to 100 lines, so only the value side can make a row taller.
                keyView.setSingleLine(true);
                keyView.setMaxLines(1);
                keyView.setEllipsize(TextUtils.TruncateAt.END);

                if (checkResult.getState() != null) {
                    View view;

                    // A pending state shows a 15dp ProgressBar. Any other state shows a background
                    // drawable chosen by the switch, with state_unknown for values it does not
                    // list.
                    if (checkResult.getState().equals(CheckResult.CheckState.PENDING)) {
                        view = new ProgressBar(context);
                        view.setLayoutParams(new LinearLayout.LayoutParams((int) UiUtils.dpToPx(15), (int) UiUtils.dpToPx(15)));
                    } else {
                        view = new ImageView(context);
                        int viewResId;

                        switch (checkResult.getState()) {
                            case TRUE:
                                viewResId = R.drawable.state_available;
                                break;
                            case FALSE:
                                viewResId = R.drawable.state_error;
                                break;
                            case IN_PROCESS:
                                viewResId = R.drawable.state_transfer;
                                break;
                            case PENDING:
                                viewResId = R.id.pgbLoading;
                                break;
                            default:
                                viewResId = R.drawable.state_unknown;
                        }

                        view.setBackgroundResource(viewResId);
                    }

                    layout.addView(view);
                }

                if (checkResult.getText() != null && !"".equals(checkResult.getText().trim())) {
                    TextView valueView = new TextView(context);
                    valueView.setTextColor(AppState.instance.getAppContext().getResources().getColor(R.color.table_cell_text));
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    valueView.setText(checkResult.getText());
                    valueView.setSingleLine(false);
                    valueView.setMaxLines(100);
                    valueView.setEllipsize(null);

                    // The 2dp left gap separating text from the indicator is added only when an
                    // indicator was placed.
                    if (checkResult.getState() != null) {
                        valueView.setPadding((int) UiUtils.dpToPx(2), 0, 0, 0);
                    }

                    layout.addView(valueView);
                }

                if (checkResult.getSource() != null) {
                    TextView link = new TextView(context);
                    // Auto-linking web URLs, together with LinkMovementMethod, makes the source
                    // URL tappable.
                    link.setAutoLinkMask(Linkify.WEB_URLS);

                    link.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    link.setSingleLine(true);
                    link.setMaxLines(1);
                    link.setEllipsize(TextUtils.TruncateAt.END);

                    link.setTextColor(AppState.instance.getAppContext().getResources().getColor(R.color.table_cell_text));
                    // Requires getSource().getUrl() to be non-null whenever a source is set.
                    link.setText(checkResult.getSource().getUrl().toString());

                    layout.addView(link);
                }

                // Views are added in this order so the key cell comes before the value cell.
                row.addView(keyView);
                row.addView(layout);

                tableLayout.addView(row);
            }

            rootLayout.addView(tableLayout);
        }

        // With a null parent, the caller must attach the returned layout itself.
        if (parent != null) {
            parent.addView(rootLayout);
        }

        return rootLayout;
    }
}
