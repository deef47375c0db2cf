/*
 * Holds one shared RequestQueue and one shared BahnImageLoader as static state. init must run
 * before either getter is called; until then both getters throw IllegalStateException. The image
 * loader is built on the same queue and a disk LRU image cache.
 */
package de.welletix.bahnhoflive.util.volley;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;

import de.welletix.bahnhoflive.requests.DiskLruImageCache;

public class BahnhofVolley {

    private static BahnImageLoader mImageLoader;
    private static RequestQueue mRequestQueue;
    /**
     * 10 MiB, which is 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * PNG is lossless, and Android's Bitmap.compress ignores the quality value for PNG.
     */
    private static int DISK_IMAGECACHE_QUALITY = 100;

    private BahnhofVolley() {
    }

    /**
     * The queue has to be created first because the image loader is built on it. Calling init
     * again replaces both shared objects.
     */
    public static void init(Context context) {
        mRequestQueue = BahnhofNoSSL3Volley.newRequestQueue(context);

        // The cache is given the app's package code path together with the size, format and
        // quality above.
        DiskLruImageCache diskLruImageCache = new DiskLruImageCache(context,
                context.getPackageCodePath(), DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY
        );

        mImageLoader = new BahnImageLoader(mRequestQueue, diskLruImageCache);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Returns the shared ImageLoader backed by the disk image cache.
     */
    public static BahnImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

}
