/*
 * Stores Volley ImageLoader bitmaps as compressed files, with one file per URL. Reading a file
 * stamps its modification time with the current time. After each write, trim adds up the folder
 * and deletes the oldest-stamped files until the total fits maxSize again. Recency therefore lives
 * only in the file system's modification times, with nothing held in memory.
 */
package de.welletix.bahnhoflive.requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache on disk, in a folder of the app's cache dir named after uniqueName. When the files
 * outgrow the given size, the least recently used ones are deleted.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    private final File directory;
    private final long maxSize;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        // Every character other than letters, digits and dots becomes "_", so "thumbs/v2" turns
        // into the single folder "thumbs_v2".
        this.directory = new File(context.getCacheDir(), uniqueName.replaceAll("[^A-Za-z0-9.]", "_"));
        this.maxSize = diskCacheSize;
        this.compressFormat = compressFormat;
        this.quality = quality;
        directory.mkdirs();
    }

    private File fileFor(String url) {
        // A negative hash still gives eight hex digits, because toHexString prints it unsigned.
        // The length is appended to the hash.
        return new File(directory, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    @Override
    public Bitmap getBitmap(String url) {
        File file = fileFor(url);
        if (!file.exists()) {
            return null;
        }
        // Touching the file on a read marks it as recent, so trim deletes it later than files that
        // go unread.
        file.setLastModified(System.currentTimeMillis());
        // The result is null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(fileFor(url))) {
            bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            // A failed write is only printed, and trim still runs.
            e.printStackTrace();
        }
        trim();
    }

    private void trim() {
        File[] files = directory.listFiles();
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // The sort puts the oldest first, and deletion stops once the total is at or below
        // maxSize. For example, with maxSize 100 and files of 40, 50 and 30 from oldest to newest,
        // the total of 120 drops to 80 after only the first file is deleted.
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
