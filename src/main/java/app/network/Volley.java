package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import de.valmetix.domain.check.AppUtils;

/**
 * Factory for a RequestQueue backed by a disk cache and a network layer.
 */
public class Volley {

    // Creates a default instance of the queue and calls {@link RequestQueue#start()}
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    // Creates a default instance of the queue and calls {@link RequestQueue#start()} on it.
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // The disk cache lives in a "volley" subfolder of the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), "volley");
        String userAgent;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The user agent is built but never used.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Without a caller-supplied stack, a HurlStack is used. Its URL rewriter sends requests to
        // the server that ServerConfig's setting names, if one is set.
        BasicNetwork network = new BasicNetwork(stack == null ? new HurlStack(AppUtils.ServerConfig::rewriteUrl) : stack);

        // Instantiate the cache.
        DiskBasedCache cache = new DiskBasedCache(cacheDir);

        // Instantiate the queue
        RequestQueue queue = new RequestQueue(cache, network);
        // The queue is returned already started.
        queue.start();

        return queue;
    }
}
