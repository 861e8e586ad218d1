/*
 * Static helpers for Android UI work: selecting and reading radio buttons by tag, recursive view
 * search by tag, dp/px conversion and margin layout params, notification channels and status
 * notifications, hiding the keyboard, string splitting and joining, and price parsing and
 * formatting. The density and screen-width helpers read display metrics from AppState's attached
 * context, so attachContext must already have run with a non-null context. showStatusNotification
 * creates the item's channel first and returns false without posting when the notification
 * permission is missing. In both price helpers, mode 1 means comma decimals with dot grouping.
 */
package app.checkout;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.HashUtils;
import de.valmetix.domain.check.AppUtils;
import de.valmetix.domain.check.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class UiUtils {

    /**
     * Checks each RadioButton whose tag under key equals selected and returns true if at least one
     * matched. Because a RadioGroup keeps only one button checked, the last match wins; children
     * that are not RadioButtons are skipped.
     */
    public static boolean selectRadioByTag(RadioGroup group, int key, Object selected) {
        boolean result = false;

        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);

            if (view != null && view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;

                if (radioButton.getTag(key).equals(selected)) {
                    group.check(radioButton.getId());
                    result = true;
                }
            }
        }

        return result;
    }

    public static void createNotificationChannel(
            Context ctx, String id, CharSequence label, String description) {
        // NotificationChannel is only available on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android keeps the importance and sound of an existing channel when one with the same
            // id is created again, so these settings take effect only the first time.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, label, importance);

            if (description != null) {
                channel.setDescription(description);
            }

            // Configure the notification channel.
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setShowBadge(false);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(defaultSoundUri, audioAttributes);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Multiplies by the display density; for example, at density 2.0, 16 dp gives 32 px, and
     * pxToDp divides by the same factor.
     */
    public static float dpToPx(float dp) {
        return dp * getDensity();
    }

    /**
     * Looks up a string resource by name at runtime in the app's own package. getIdentifier
     * returns 0 for an unknown name, which is turned into an exception here instead of a failed
     * lookup later.
     */
    public static String getStringResource(String id, Context ctx) {
        int resourceId =
                ctx.getResources().getIdentifier(
                        id, "string", ctx.getApplicationInfo().packageName);

        if (resourceId == 0) {
            throw new IllegalArgumentException("No resource string found with name " + id);
        }

        return ctx.getString(resourceId);
    }

    public static float pxToDp(float px) {
        return px / getDensity();
    }

    public static boolean showStatusNotification(Context context, FeedItem item) {
        // Both the channel id and the label's resource name come from the item link: link "x"
        // gives channel "status_x" and label resource "notification_channel_status_x", which must
        // exist or getStringResource throws.
        String channelId = "status_" + item.getLink();

        createNotificationChannel(
                context,
                channelId,
                getStringResource(
                        "notification_channel_" + channelId, context),
                context.getString(R.string.notification_channel_status_description));

        // Create an explicit intent for an Activity (StatusActivity, named by its class name)
        Intent intent = new Intent().setClassName(context, "de.valmetix.domain.check.StatusActivity");
        // NEW_TASK together with CLEAR_TASK starts the status screen in a fresh task and clears
        // any activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(AppUtils.getNotificationIconResId())
                        .setContentTitle(item.getTitle())
                        .setContentText(Html.fromHtml(item.getDescription()))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        // The channel is created before this check, so a missing permission still leaves the
        // channel in place while nothing is posted.
        if (
                androidx.core.content.ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return false;
        }

        // The notification id is a hash of title, description and the current time.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Mixing the current time into the hash gives repeated identical items different ids, so a
        // new notification does not replace an earlier one.
        notificationManager.notify(
                HashUtils.sha1(
                        (item.getTitle() + item.getDescription() + System.currentTimeMillis()).getBytes()),
                builder.build());

        return true;
    }

    /**
     * Splits on a literal delimiter, not a regex, and keeps empty pieces, including a trailing
     * one. For example, splitString(",", "a,,b,") gives ["a", "", "b", ""]; input without the
     * delimiter, even an empty string, comes back as a single element.
     */
    public static String[] splitString(String delimiter, String input) {
        if (delimiter.length() < 1) return input.split("");

        ArrayList<String> list = new ArrayList<>();
        int offset;

        do {
            offset = input.indexOf(delimiter);

            if (offset != -1) {
                String item = input.substring(0, offset);
                input = input.substring(offset + delimiter.length());

                if (item.equals(delimiter)) {
                    list.add("");
                } else {
                    list.add(item);
                }

                if (input.equals("")) {
                    list.add("");
                    break;
                }
            } else {
                list.add(input);
            }
        } while (offset != -1);

        return list.toArray(new String[list.size()]);
    }

    public static void ensureInit(Context ctx) {

    }

    /**
     * Returns the default tag of the first checked RadioButton, or null when none is checked;
     * getCheckedTagFor does the same for a keyed tag.
     */
    public static Object getCheckedTag(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);

            if (view != null && view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;

                if (radioButton.isChecked()) {
                    return radioButton.getTag();
                }
            }
        }

        return null;
    }

    public static Object getCheckedTagFor(RadioGroup group, int key) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);

            if (view != null && view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;

                if (radioButton.isChecked()) {
                    return radioButton.getTag(key);
                }
            }
        }

        return null;
    }

    /**
     * Reads the density from AppState's attached context, so it needs attachContext to have run
     * with a non-null context first.
     */
    public static float getDensity() {
        return AppState.instance.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static float getScreenWidthDp() {
        return pxToDp(getScreenWidthPx());
    }

    public static float getScreenWidthPx() {
        return AppState.instance.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width and height pass through unchanged, while the margins are given in dp in top, right,
     * bottom, left order and reordered for setMargins. For example, top 8 at density 2.0 becomes
     * 16 px, and the int casts truncate fractions.
     */
    public static ViewGroup.MarginLayoutParams createMarginParams(
            int width, int height, int top, int right, int bottom, int left) {
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(width, height);
        params.setMargins(
                (int) dpToPx(left),
                (int) dpToPx(top),
                (int) dpToPx(right),
                (int) dpToPx(bottom));

        return params;
    }

    /**
     * Same conversion as createMarginParams, but builds LinearLayout params so the result can go
     * into a LinearLayout.
     */
    public static LinearLayout.LayoutParams createLinearMarginParams(
            int width, int height, int top, int right, int bottom, int left) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(width, height);
        params.setMargins(
                (int) dpToPx(left),
                (int) dpToPx(top),
                (int) dpToPx(right),
                (int) dpToPx(bottom));

        return params;
    }

    /**
     * A depth-first search in which matches inside a child come before the child itself, and root
     * itself is never tested. Only the default tag is compared, using equals against the string.
     */
    @NonNull
    public static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);

            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();

            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }

        return views;
    }

    /**
     * target is an Object checked with instanceof, so a caller can pass the result of
     * getSystemService directly; a null view or any other target does nothing.
     */
    public static void hideKeyboard(@Nullable View focusedView, Object target) {
        if (
                focusedView != null
                        && target != null
                        && target instanceof InputMethodManager) {
            ((InputMethodManager) target).hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    /**
     * For example, joinWith("-", "a", "b", "c") gives "a-b-c", and a single string comes back
     * without glue. An empty varargs array throws ArrayIndexOutOfBoundsException.
     */
    public static String joinWith(String glue, String... strings) {
        StringBuilder string = new StringBuilder();

        for (int i = 0; i < strings.length - 1; i++) {
            string.append(strings[i]).append(glue);
        }

        return string.append(strings[strings.length - 1]).toString();
    }

    /**
     * In mode 1, "1.234,56" loses its dots to give "1234,56", and the comma becomes a dot, giving
     * 1234.56. In mode 2, "1,234.56" loses its commas, giving 1234.56. Pattern.quote keeps the dot
     * literal, since replaceAll takes a regex, and unparseable text throws NumberFormatException.
     */
    public static double parsePrice(String price, int mode) {
        String cleanPrice;

        switch (mode) {
            case 2:
                cleanPrice = price.replaceAll(
                        Pattern.quote(","), "");
                break;
            case 1:
                cleanPrice = price.replaceAll(
                        Pattern.quote("."), "");
                break;
            default:
                cleanPrice = price.replaceAll(
                        Pattern.quote("."), "");
                break;
        }

        String numericPrice = mode == 1
                ? cleanPrice.replaceAll(Pattern.quote(","), "."): cleanPrice;

        return Double.parseDouble(numericPrice);
    }

    public static String formatPrice(double price, int mode) {
        // Both separators are set explicitly on top of the German symbols, so the output does not
        // depend on the device locale.
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.GERMAN);

        if (mode == 1) {
            formatSymbols.setDecimalSeparator(',');
            formatSymbols.setGroupingSeparator('.');
        } else {
            formatSymbols.setDecimalSeparator('.');
            formatSymbols.setGroupingSeparator(',');
        }

        // The pattern always prints two decimals and at least one integer digit; with grouping
        // every 3 digits, 1234.5 gives "1.234,50" in mode 1 and "1,234.50" in any other mode.
        DecimalFormat df = new DecimalFormat("#0.00", formatSymbols);

        df.setGroupingSize(3);
        df.setGroupingUsed(true);

        return String.valueOf(df.format(price));
    }

}
