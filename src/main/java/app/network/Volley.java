package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import app.request.PaymentSession;

/**
 * Factory for a PaymentSession queue backed by a disk cache and a network layer.
 */
public class Volley {

    // Creates a default instance of the queue and calls {@link PaymentSession#start()}
    public static PaymentSession newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    // Creates a default instance of the queue and calls {@link PaymentSession#start()} on it.
    public static PaymentSession newRequestQueue(Context context, HttpStack stack) {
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

        // Without a caller-supplied stack, a HurlStack is used.
        BasicNetwork network = new BasicNetwork(stack == null ? new HurlStack() : stack);

        // Instantiate the cache.
        DiskBasedCache cache = new DiskBasedCache(cacheDir);

        // Instantiate the queue
        PaymentSession queue = new PaymentSession(cache, network);
        // The queue is returned already started.
        queue.start();

        return queue;
    }
}
