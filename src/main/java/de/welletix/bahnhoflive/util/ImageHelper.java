package de.welletix.bahnhoflive.util;

import android.content.Context;

public class ImageHelper {

    /**
     * The width in pixels images inside texts are shown at: the screen's width.
     */
    public static int getImagewidthTarget(Context context) {
        // The full screen width, regardless of any padding or margins around the text view.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
