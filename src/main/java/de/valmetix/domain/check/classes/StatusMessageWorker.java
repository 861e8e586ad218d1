/*
 * Background job that fetches status feeds for each project category the user has enabled and
 * raises a notification for status entries it has not shown before. doWork builds one request per
 * enabled category, registers each category in feedsByProject with a null value, and then blocks
 * on pendingFeeds while the requests run. Each answer reaches onPair or onErrorResponse, and both
 * count the latch down. onPair also parses the feed and stores its recent entries under its
 * category. When the last category gets its entries, persistNewEntries compares them with the
 * history file, notifies up to five new ones and writes the notified ones back to that file.
 */
package de.valmetix.domain.check.classes;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.checkout.AppState;
import app.checkout.ProjectFeedListener;
import app.checkout.PairCallback;
import app.checkout.UiUtils;
import app.checkout.FeedItem;

import app.network.StringRequest;
import app.network.Volley;

public class StatusMessageWorker extends Worker implements PairCallback, Response.ErrorListener {

    /**
     * Keys are the categories requested in this run, and a null value means that category's feed
     * has not been stored yet. handleFeed persists only when every value is non-null. So a failed
     * request, a feed that does not parse, or an item whose date fails leaves its value null, and
     * no notification is raised in that run.
     */
    HashMap<String, StatusFeed> feedsByProject;
    /** Counts the requests that have not answered yet; doWork waits for it. */
    private CountDownLatch pendingFeeds;

    public StatusMessageWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Without the notification permission nothing could be shown, so the work reports failure
        // before any request is made.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            return Result.failure();

        // The request queue lives in the shared app state and is created on first use, so later
        // runs reuse the same queue.
        if (AppState.instance.getRequestQueue() == null)
            AppState.instance.setRequestQueue(Volley.newRequestQueue(getApplicationContext()));

        RequestQueue requestQueue = AppState.instance.getRequestQueue();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Null means the multi-select was never saved; each category check below then treats every
        // category as enabled.
        String enabledFeeds = preferences.getString("pref_status_notification", null);
        // The settings' notification switch (on by default): off fetches and notifies nothing.
        if (!preferences.getBoolean("pref_notification", true))
            return Result.success();

        feedsByProject = new HashMap<>();

        StringRequest stringRequest0 = null;
        // Each block below follows the same pattern. It builds the request for one category, with
        // this worker as error listener and a ProjectFeedListener carrying the category name back
        // to onPair, and registers the category as pending with a null value.
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("server", enabledFeeds)) {
            stringRequest0 = new StringRequest("https://status.provider.example/feed.php?project=2",
                    new ProjectFeedListener(this, "server"), this);
            feedsByProject.put("server", null);
        }

        StringRequest stringRequest1 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("vserver", enabledFeeds)) {
            stringRequest1 = new StringRequest("https://status.provider.example/feed.php?project=1",
                    new ProjectFeedListener(this, "vserver"), this);
            feedsByProject.put("vserver", null);
        }

        StringRequest stringRequest2 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("shared_hosting", enabledFeeds)) {
            stringRequest2 = new StringRequest("https://status.provider.example/feed.php?project=3",
                    new ProjectFeedListener(this, "shared_hosting"), this);
            feedsByProject.put("shared_hosting", null);
        }

        StringRequest stringRequest3 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("email", enabledFeeds)) {
            stringRequest3 = new StringRequest("https://status.provider.example/feed.php?project=5",
                    new ProjectFeedListener(this, "email"), this);
            feedsByProject.put("email", null);
        }

        StringRequest stringRequest4 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("domain", enabledFeeds)) {
            stringRequest4 = new StringRequest("https://status.provider.example/feed.php?project=4",
                    new ProjectFeedListener(this, "domain"), this);
            feedsByProject.put("domain", null);
        }

        StringRequest stringRequest5 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("storage", enabledFeeds)) {
            stringRequest5 = new StringRequest("https://status.provider.example/feed.php?project=6",
                    new ProjectFeedListener(this, "storage"), this);
            feedsByProject.put("storage", null);
        }

        StringRequest stringRequest6 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("datacenter", enabledFeeds)) {
            stringRequest6 = new StringRequest("https://status.provider.example/feed.php?project=9",
                    new ProjectFeedListener(this, "datacenter"), this);
            feedsByProject.put("datacenter", null);
        }

        StringRequest stringRequest7 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("network", enabledFeeds)) {
            stringRequest7 = new StringRequest("https://status.provider.example/feed.php?project=8",
                    new ProjectFeedListener(this, "network"), this);
            feedsByProject.put("network", null);
        }

        StringRequest stringRequest8 = null;
        if (enabledFeeds == null || ListPreferenceMultiSelect.contains("service_and_support", enabledFeeds)) {
            stringRequest8 = new StringRequest("https://status.provider.example/feed.php?project=10",
                    new ProjectFeedListener(this, "service_and_support"), this);
            feedsByProject.put("service_and_support", null);
        }

        // The latch is sized from the map before any request is queued, so no answer can arrive
        // before it exists. With no category enabled the count is zero and await returns at once.
        pendingFeeds = new CountDownLatch(feedsByProject.size());
        if (stringRequest0 != null) requestQueue.add(stringRequest0);
        if (stringRequest1 != null) requestQueue.add(stringRequest1);
        if (stringRequest2 != null) requestQueue.add(stringRequest2);
        if (stringRequest3 != null) requestQueue.add(stringRequest3);
        if (stringRequest4 != null) requestQueue.add(stringRequest4);
        if (stringRequest5 != null) requestQueue.add(stringRequest5);
        if (stringRequest6 != null) requestQueue.add(stringRequest6);
        if (stringRequest7 != null) requestQueue.add(stringRequest7);
        if (stringRequest8 != null) requestQueue.add(stringRequest8);

        // Their results are handled in onPair (on the main thread); the work ends once all answered.
        try {
            // The timeout's outcome is not checked: after 60 seconds the work still returns
            // success, and requests that have not answered may still call back later.
            pendingFeeds.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return Result.failure();
        }
        return Result.success();
    }

    private void persistNewEntries() {
        // get entries from storage
        StatusFeed entriesFromStorage = null;
        // Separates a file that could not be read from one that was read but held null; only the
        // first case starts a fresh history.
        boolean fileNotFound = false;
        InputStream instr = null;
        ObjectInputStream ois = null;
        try {
            instr = this.getApplicationContext().openFileInput("rssfeed_status.ser");
            ois = new ObjectInputStream(instr);
            entriesFromStorage = (StatusFeed) ois.readObject();
        } catch (FileNotFoundException e) {
            // this is expected the first time
            fileNotFound = true;
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
            // an unreadable history (corrupt, or of an older class) is started anew like a missing one
            fileNotFound = true;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (instr != null) {
                try {
                    instr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing or unreadable file starts an empty history, which is written back once an entry
        // was notified.
        if (entriesFromStorage == null) {
            // readObject returned null without an exception, so the stored file is left as it is
            // and nothing is notified.
            if (!fileNotFound)
                return;
            entriesFromStorage = new StatusFeed();
        }

        // collect downloaded entries
        StatusFeed entriesFromCloud = new StatusFeed();
        // Entries of all categories are merged into one list so that the five-notification limit
        // applies across categories rather than per category.
        for (Map.Entry<String, StatusFeed> entry : feedsByProject.entrySet()) {
            if (entry.getValue() == null) continue; // not downloaded
            for (FeedItem item : entry.getValue()) {
                entriesFromCloud.add(item);
            }
        }
        // Sorting before the limit decides which items are picked when more than five are new: the
        // first five in the comparator's order.
        Collections.sort(entriesFromCloud, new StatusFeed.DateComparator());

        // A maximum of five notifications should be sent for all projects combined.
        StatusFeed newEntries = new StatusFeed();
        for (FeedItem item : entriesFromCloud) {
            boolean isNew = true;
            for (FeedItem stored : entriesFromStorage) {
                // Newness is decided by FeedItem.equals, scanning the whole stored history for
                // each downloaded item.
                if (item.equals(stored)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                newEntries.add(item);
                if (newEntries.size() >= 5) break;
            }
        }

        // notifications
        boolean changedEntriesFromStorage = false;
        for (FeedItem item : newEntries) {
            // An item enters the history only when showing its notification succeeded, so an item
            // that could not be shown is offered again on a later run.
            if (UiUtils.showStatusNotification(getApplicationContext(), item)) {
                entriesFromStorage.add(item);
                changedEntriesFromStorage = true;
            }
        }

        // persist entries to storage
        OutputStream outstr = null;
        ObjectOutputStream oos = null;
        // The file is rewritten only when something was notified, and the whole history object is
        // written, replacing the previous file content.
        if (changedEntriesFromStorage) {
            try {
                outstr = getApplicationContext().openFileOutput("rssfeed_status.ser", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(outstr);
                oos.writeObject(entriesFromStorage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outstr != null){
                    try {
                        outstr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that answers arriving close together update feedsByProject and run the
     * persistence step one at a time. The countdown sits in finally, so a runtime exception while
     * handling a feed still releases the waiting doWork.
     */
    @Override
    public synchronized void onPair(String xml, String project) {
        try {
            handleFeed(xml, project);
        } finally {
            pendingFeeds.countDown();
        }
    }

    private void handleFeed(String xml, String project) {
        StatusFeed feed = null;
        try {
            feed = StatusFeed.parse(xml);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        // A feed that fails to parse leaves its category null in feedsByProject, so this run ends
        // without persisting or notifying.
        if (feed == null)
            return;

        // keep only the entries of the last 14 days
        StatusFeed entries = new StatusFeed();
        long historyDays = 14;
        DateFormat localizedDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.GERMANY);
        Date today = new Date();
        String todayFormatted = localizedDateFormat.format(today);
        // 14 × 24 × 3600 × 1000 = 1,209,600,000 ms before now. Because historyDays is a long, the
        // product is computed in long arithmetic. Items dated at or after that instant are kept.
        long historyStart = today.getTime() - historyDays * 24 * 3600 * 1000;
        for (FeedItem item : feed) {
            Date date;
            try {
                date = item.getDate();
            } catch (ParseException e) {
                e.printStackTrace();
                // One unparsable date abandons the whole feed, not just that item, so its category
                // also stays null.
                return;
            }
            long timestamp = date.getTime();
            // The link is overwritten with the category name, so each kept item records its
            // category before it is merged with the other categories' items.
            item.setLink(project);
            if (timestamp >= historyStart)
                entries.add(item);
        }

        // wait until all items have been downloaded
        feedsByProject.put(project, entries);
        // Storing a list, even an empty one, marks this category as done. Because onPair runs one
        // call at a time, only the callback that stores the last missing category finds no null
        // left, so persistNewEntries runs at most once per run.
        for (Map.Entry<String, StatusFeed> entry : feedsByProject.entrySet()) {
            if (entry.getValue() == null) return; // not downloaded
        }

        // persist
        persistNewEntries(); // here, the HashMap feedsByProject is implicitly passed
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // The failed category keeps its null value, so this countdown only frees doWork, and no
        // persistence happens in this run.
        pendingFeeds.countDown();
    }
}
