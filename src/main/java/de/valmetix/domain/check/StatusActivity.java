/*
 * Fetches a status feed over HTTP with Volley and shows the parsed entries in a list with
 * pull-to-refresh. Each resume starts a load behind a full-screen progress indicator, and a swipe
 * cancels any pending request and reloads while the swipe spinner shows. onResponse parses the
 * text with StatusFeed and hands it to the list's StatusAdapter. Parse failures and network
 * failures both end in onErrorResponse, which empties the list and writes a message into its empty
 * view. The activity itself is the response, error and refresh listener, and feedRequest holds the
 * latest request so it can be cancelled.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import de.valmetix.domain.check.classes.StatusFeed;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import app.network.StringRequest;
import app.network.Volley;

import app.cart.ui.StatusAdapter;

public class StatusActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Latest request sent, or null before the first load; onPause and onRefresh cancel it so a
     * stale response is not delivered.
     */
    StringRequest feedRequest = null;
    /**
     * Set in onCreate, which always runs before the onResume that first calls loadFeed.
     */
    RequestQueue requestQueue = null;

    /**
     * showLoading is true from onResume, which hides the whole refresh layout behind the
     * indicator; a swipe passes false because SwipeRefreshLayout already shows its own spinner.
     */
    private void loadFeed(boolean showLoading) {
        View pb = findViewById(R.id.progressIndicator);
        SwipeRefreshLayout pullToRefreshStatus = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshStatus);
        if (showLoading) {
            pb.setVisibility(View.VISIBLE);
            pullToRefreshStatus.setVisibility(View.GONE);
        } else {
            pb.setVisibility(View.GONE);
        }
        String url = "https://status.hosting.example/feed.php?project=0";
        // The activity is both success and error listener, so the result arrives in onResponse or
        // onErrorResponse.
        feedRequest = new StringRequest(url, this, this);
        this.requestQueue.add(feedRequest);
    }

    @Override
    public void onResponse(String response) {
        ListView listView = (ListView) this.findViewById(R.id.listviewStatus);
        StatusAdapter adapter = (StatusAdapter) listView.getAdapter();
        View pb = findViewById(R.id.progressIndicator);
        SwipeRefreshLayout pullToRefreshStatus = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshStatus);
        // Stopped before parsing so the swipe spinner ends whether the parse succeeds or throws.
        pullToRefreshStatus.setRefreshing(false);
        try {
            adapter.setItems(StatusFeed.parse(response));
            adapter.notifyDataSetChanged();
            pb.setVisibility(View.GONE);
            pullToRefreshStatus.setVisibility(View.VISIBLE);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            // Parse errors are wrapped in a VolleyError so they go through the same on-screen
            // error path as network failures.
            onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    public void onRefresh() {
        if (feedRequest != null) {
            feedRequest.cancel();
        }
        loadFeed(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        ListView listView = (ListView) findViewById(R.id.listviewStatus);

        SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshStatus);
        pullToRefresh.setOnRefreshListener(this);

        // Built in code and given the id statusEmptyText so onErrorResponse can find it again and
        // write the error into it.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setId(R.id.statusEmptyText);
        emptyView.setGravity(Gravity.CENTER);
        // Added over the content with the list's own layout params; setEmptyView makes the list
        // show it whenever the adapter has no items.
        addContentView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);

        StatusAdapter adapter = new StatusAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        this.requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onPause() {
        // Cancelled on pause so no callback updates the views while the activity is paused;
        // onResume starts a fresh load.
        if (feedRequest != null) {
            feedRequest.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View txtView = findViewById(R.id.txtActivityName);
        if ((txtView != null) && (txtView instanceof TextView)) {
            ((TextView) txtView).setText(R.string.txt_activity_name_status);
        }
        loadFeed(true);
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        ListView listView = (ListView) this.findViewById(R.id.listviewStatus);
        StatusAdapter adapter = (StatusAdapter) listView.getAdapter();
        SwipeRefreshLayout pullToRefreshStatus = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshStatus);
        View pb = findViewById(R.id.progressIndicator);
        Log.w(this + "::onErrorResponse", e);
        // HTTP errors (ServerError, ClientError) carry no message of their own.
        String errorMessage = e.getMessage() != null ? e.getMessage() : getString(R.string.error_could_not_connect_to_server);

        // The checks run in order and a later match overwrites the message, so a
        // NoConnectionError, which Volley derives from NetworkError, ends with the no-internet
        // text.
        if (e instanceof TimeoutError) {
            errorMessage = getString(R.string.error_rest_timeout);
        }
        if (e instanceof NetworkError || e instanceof NoConnectionError) {
            errorMessage = getString(R.string.error_rest_no_internet_connection);
        }

        pullToRefreshStatus.setRefreshing(false);
        pb.setVisibility(View.GONE);
        pullToRefreshStatus.setVisibility(View.VISIBLE);
        TextView tv = (TextView) listView.getEmptyView().findViewById(R.id.statusEmptyText);
        tv.setText(errorMessage + " " + getString(R.string.status_listview_reload_info));
        // An empty feed empties the list, which makes the empty view with the error text and
        // reload hint visible.
        adapter.setItems(new StatusFeed());
        adapter.notifyDataSetChanged();
    }
}
