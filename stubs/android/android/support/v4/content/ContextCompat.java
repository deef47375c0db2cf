/*
 * Stand-in for the support library's ContextCompat: the member that 19.1.0 (the newest served)
 * lacks, handed on to the platform.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        // There is no pre-21 fallback here, unlike the library.
        return context.getDrawable(id);
    }
}
