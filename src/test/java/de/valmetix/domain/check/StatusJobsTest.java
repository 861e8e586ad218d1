/*
 * Tests the status feed screen and StatusMessageWorker against a StandIn server whose messages are
 * added through SupportFunctions, each dated relative to the current time. Screen tests reach
 * StatusActivity from the home row, wait until its progress indicator is gone, and then check the
 * list order, refresh, the intent an item opens and the error texts. Worker tests run the worker
 * with TestWorkerBuilder on its own executor while the main looper is idled, and read the posted
 * notifications from the shadow NotificationManager.
 */
package de.valmetix.domain.check;

import static de.valmetix.domain.check.StandInSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checkout.AppState;
import app.checkout.FeedItem;
import de.valmetix.domain.check.classes.StatusMessageWorker;
import standin.StandIn;
import standin.SupportFunctions;

/**
 * The status feed screen and the status notifications through the real classes against the
 * stand-in's RSS feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; the long literal keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private StandIn server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = StandInSupport.start();
        AppState.instance.setVisible(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void add(String project, String title, long age) {
        // `age` is subtracted from the current time, so a larger age gives an older message; the
        // body is the title in bold plus a suffix.
        SupportFunctions.addStatusMessage(server, project, title, "<b>" + title + "</b> details", new Date(System.currentTimeMillis() - age));
    }

    /** From the start: the status row of the home screen, with the feed loaded. */
    private StatusActivity status() throws InterruptedException {
        // Goes the user's way: a click on home row 2, then the intent that it started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((ListView) home.findViewById(R.id.listviewHome)).performItemClick(null, 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, next).setup().get();
        // The progress indicator turns GONE once the feed load has ended.
        idleUntil(() -> status.findViewById(R.id.progressIndicator).getVisibility() == View.GONE);
        return status;
    }

    private static String title(ListView list, int row) {
        return ((FeedItem) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void statusScreenShowsTheFeedNewestFirstRefreshesAndOpensAnItem() throws Exception {
        add("2", "Maintenance done", 3 * DAY);
        add("8", "Network outage", DAY);
        StatusActivity status = status();
        ListView list = status.findViewById(R.id.listviewStatus);
        assertEquals(2, list.getAdapter().getCount());
        // The message one day old comes before the one three days old: the list is ordered newest
        // first.
        assertEquals("Network outage|Maintenance done", title(list, 0) + "|" + title(list, 1));

        // Aged one hour, this message is the newest and moves to the top after the refresh.
        add("3", "Web servers slow", 3600 * 1000L);
        status.onRefresh();
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Web servers slow", title(list, 0));

        // After the refresh, row 2 holds the oldest message, which opens as an ACTION_VIEW intent.
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://status.hosting.example/message.php?id=2-1", open.getDataString());
    }

    @Test
    public void feedErrorsShowTheirMessageInsteadOfTheList() throws Exception {
        add("2", "Maintenance done", DAY);
        StatusActivity status = status();
        ListView list = status.findViewById(R.id.listviewStatus);
        TextView empty = status.findViewById(R.id.statusEmptyText);
        String reload = " " + app.getString(R.string.status_listview_reload_info);

        // A path with no feed behind it makes the screen show the connection error plus the reload
        // hint in place of the list.
        AppUtils.ServerConfig.setServerUrl(server.url() + "/missing");
        status.onRefresh();
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.error_could_not_connect_to_server) + reload, empty.getText().toString());

        // an answer that is no feed: the parser's message takes the place of the list
        AppUtils.ServerConfig.setServerUrl(server.url() + "/json");
        status.onRefresh();
        idleUntil(() -> !empty.getText().toString().startsWith(app.getString(R.string.error_could_not_connect_to_server)));
        assertTrue(empty.getText().toString(), empty.getText().toString().startsWith("org.xml.sax.SAXParseException")
                && empty.getText().toString().endsWith(reload));

        // Once the server is stopped, the screen reports a missing internet connection instead of
        // the connection error.
        server.stop();
        AppUtils.ServerConfig.setServerUrl(server.url());
        status.onRefresh();
        idleUntil(() -> empty.getText().toString().startsWith(app.getString(R.string.error_rest_no_internet_connection)));
        assertEquals(app.getString(R.string.error_rest_no_internet_connection) + reload, empty.getText().toString());
    }

    private ListenableWorker.Result runWorker() throws Exception {
        // startWork returns a future; the worker runs on its own single-thread executor, apart
        // from the main looper.
        Future<ListenableWorker.Result> result = TestWorkerBuilder.from(app, StatusMessageWorker.class,
                Executors.newSingleThreadExecutor()).build().startWork();
        Thread.sleep(300); // the feeds answer on the main looper: a worker that does not wait for them is done by now
        // idleUntil keeps the main looper running until the future completes.
        idleUntil(result::isDone);
        return result.get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void workerNotifiesNewItemsOfTheChosenProjectsOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Projects "server" and "email" are chosen; in the test below, project 2 is posted on
        // status_server and project 5 on status_email.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_status_notification", "server,email").apply();
        // The message 20 days old produces no notification, and project 8 is not among the chosen
        // ones, so the first run posts exactly one.
        add("2", "Old maintenance", 20 * DAY);
        add("2", "Server rack down", DAY);
        add("8", "Network outage", DAY);

        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("status_server", shown.getChannelId());
        assertEquals("Server rack down", shown.extras.getString(Notification.EXTRA_TITLE));

        // A second run posts nothing new: an item already notified is not notified again.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(1, notifications().size());

        // A message of age 0 in the e-mail project adds a notification on status_email next to the
        // earlier one.
        add("5", "Mail delayed", 0);
        runWorker();
        assertEquals("[status_email, status_server]", notifications().stream().map(Notification::getChannelId).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void workerSendsNothingWithTheSwitchOffOrWithoutPermission() throws Exception {
        add("2", "Server rack down", DAY);
        // Without the POST_NOTIFICATIONS permission the worker reports failure.
        assertEquals(ListenableWorker.Result.failure(), runWorker());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission granted but pref_notification set to false, the worker posts
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", false).apply();
        runWorker();
        assertTrue(notifications().isEmpty());
    }
}
