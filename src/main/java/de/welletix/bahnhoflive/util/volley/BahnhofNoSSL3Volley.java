/*
 * Builds and starts a Volley RequestQueue that caches responses on disk in a "volley" folder under
 * the app's cache directory. If no HTTP stack is given, BahnhofHurlStack is used, wrapped in a
 * BasicNetwork.
 */
package de.welletix.bahnhoflive.util.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class BahnhofNoSSL3Volley extends Volley {

    private static final String DEFAULT_CACHE_DIR = "volley";
    private static Context mContext;

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        mContext = context;

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        // The one-argument overload always ends up here with a null stack.
        if (stack == null) {
            stack = new BahnhofHurlStack();
        }

        Network network = new BasicNetwork(stack);

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The queue is started before it is returned, so callers can add requests at once.
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }
}
