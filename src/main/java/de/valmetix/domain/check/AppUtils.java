package de.valmetix.domain.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's configuration: server mode, the XML-RPC ("API") and JSON ("KC") URLs, the API user,
 * the language index, version, icons and date format.
 */
public class AppUtils {
    // The provider's servers, for the live system and the test system (hidden preference
    // "use_system").
    private static final String API_URL_LIVE = "https://api.hosting.example/xmlrpc";
    private static final String API_URL_TEST = "https://api-test.hosting.example/xmlrpc";
    private static final String KC_URL_LIVE = "https://kc.hosting.example/json";
    private static final String KC_URL_TEST = "https://kc-test.hosting.example/json";

    /**
     * "test" when the hidden preference "use_system" is set, else "live". The stored API user
     * belongs to one mode.
     */
    public static String getServerMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_system", false) ? "test" : "live";
    }

    public static int getLogoResId() {
        return R.drawable.logo;
    }

    public static int getNotificationIconResId() {
        return R.drawable.notification_icon;
    }

    public static class ServerConfig {
        /**
         * The setting that points the app at another server: a base URL such as
         * "http://127.0.0.1:8080" that takes the place of the scheme and host of every URL the app
         * calls (API, KC and the status feeds). Null keeps the provider's hosts. Tests and the
         * start command set it.
         */
        private static String serverUrl = null;

        /**
         * The API user (LocalStore's user table): login and password of every XML-RPC call and the
         * Basic credentials of every JSON call.
         */
        private static app.checkout.ApiUser apiUser = null;

        public static void setServerUrl(String url) {
            serverUrl = url;
        }

        public static String rewriteUrl(String url) {
            if (serverUrl == null || url == null) return url;
            return url.replaceFirst("^[a-z]+://[^/]+", serverUrl);
        }

        public static String getApiUrl(Context context) {
            return rewriteUrl("test".equals(getServerMode(context)) ? API_URL_TEST : API_URL_LIVE);
        }

        /**
         * 1 for German, 2 for any other language (lang_id of the API calls).
         */
        public static int getLocaleIndex() {
            return "de".equals(Locale.getDefault().getLanguage()) ? 1 : 2;
        }

        public static app.checkout.ApiUser getApiUser() {
            return apiUser;
        }

        public static void setApiUser(app.checkout.ApiUser user) {
            apiUser = user;
        }

        public static String formatDate(Date date) {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
        }
    }

    public static class AppInfo {
        /**
         * The app's versionName, or null when it cannot be read.
         */
        public static String getVersion(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /**
         * The JSON API's URL, without a query string.
         */
        public static String getKcUrl(Context context) {
            return ServerConfig.rewriteUrl("test".equals(getServerMode(context)) ? KC_URL_TEST : KC_URL_LIVE);
        }
    }
}
