/*
 * Each step idles the main Looper before reading results, because started activities and clicks
 * post their work there. The current activity changes only when a click started an intent with a
 * component. A click that opens nothing re-shows and re-captures the same screen under the next
 * step number. show prints the view tree of the activity window, and of the latest dialog while it
 * is showing, and capture draws both into one PNG.
 */
package de.valmetix.domain.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test (surefire's default includes skip the name): does the host's part under Robolectric.
 * It starts the stand-in server (stubs/) and points the app's setting at it, starts the LAUNCHER activity of the
 * manifest, clicks the given menu items (their id names) or list rows
 * ("row:N", the N-th row of the first list on screen), follows the activities they start, prints each screen's
 * views and texts and writes a PNG of it to target/screenshots.
 *
 *   mvn -q test -Dtest=AppLauncher [-Dclicks=action_login,row:0,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started and the app is pointed at it before the launcher activity is
        // created, so its first calls reach it.
        StandInSupport.start();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's LAUNCHER activity, and start loads
        // that activity's class from the intent's component.
        Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        int step = 0;
        show(activity, "launch-" + step);
        // Without -Dclicks the property is "", which splits into one empty entry that the isEmpty
        // check skips, so only launch-0 is produced.
        for (String click : System.getProperty("clicks", "").split(",")) {
            click = click.trim();
            if (click.isEmpty()) continue;
            if (click.startsWith("row:")) {
                // The search is depth first from the decor view, so with several lists the first
                // one in tree order is used.
                AbsListView list = find(activity.getWindow().getDecorView(), AbsListView.class);
                // For "row:2", substring(4) is "2". A part that is not a number throws
                // NumberFormatException and ends the run.
                int row = Integer.parseInt(click.substring(4));
                // getChildAt counts laid-out children from the first visible one, so it matches
                // the adapter position only while the list is at its top. When no list is found
                // the click is skipped and false is printed.
                System.out.println(">>> click row " + row + " -> " + (list != null
                        && list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row))));
            } else {
                // getIdentifier gives 0 for a name that has no id resource.
                int id = context.getResources().getIdentifier(click, "id", context.getPackageName());
                System.out.println(">>> click menu item " + click + " -> " + shadowOf(activity).clickMenuItem(id));
            }
            // Runs what the click posted, including any startActivity, before the started intents
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents for the system (e.g. the notification permission request) have no component: skip them
            while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
            // Only the first intent with a component is followed.
            if (next != null) activity = start(next);
            show(activity, "launch-" + (++step));
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by its name from the component, so intents without a component must
        // be filtered out before this call.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println(">>> start " + cls.getSimpleName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets work posted by those callbacks finish before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the view itself when it already has the wanted type, otherwise the first match found
     * depth first among its children, or null.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The latest dialog may belong to an earlier screen, so it is used only while it is
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        System.out.println("=== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\" -> "
                + capture(root, top, name));
        dump(root, "  ");
        if (top != null) {
            System.out.println("=== dialog on top:");
            dump(top, "  ");
        }
    }

    /** Draws the window, and a dialog centred over it behind a dim, into target/screenshots/NAME.png. */
    private static File capture(View root, View top, String name) throws IOException {
        // The bitmap takes the decor view's laid-out size. At the configured w360dp and xhdpi (2x)
        // that is 720 px wide. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (top != null) {
            // A translucent black is drawn over the whole window before the dialog is drawn on
            // top.
            canvas.drawColor(0x99000000);
            // Centres the dialog. For a 720 px window and a 600 px dialog, the dialog starts 60 px
            // in.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screenshots", name + ".png");
        // Creates target/screenshots under the working directory when it is missing. A file with
        // the same name is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // A TextView with text prints that text. Other views print only when they have an id name,
        // but their children are walked either way.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + idName(v) + ": " + ((TextView) v).getText());
        } else if (v.getId() != View.NO_ID && !idName(v).isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + idName(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    private static String idName(View v) {
        try {
            // getResourceEntryName throws for an id that is not a resource id. That is caught here
            // and treated as no name.
            return v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
