package de.welletix.bahnhoflive.util;

import android.graphics.Paint;
import android.widget.TextView;

public class FontUtil {

    /**
     * Whether the view's text, drawn at the given size in pixels, fits the target width.
     */
    public static boolean doesTextSizeMatch(float textSizePx, TextView textView, int targetWidthPx) {
        // A copy of the view's paint, so setting the size here leaves the view's own text size
        // untouched.
        Paint paint = new Paint(textView.getPaint());
        paint.setTextSize(textSizePx);
        CharSequence text = textView.getText();
        return paint.measureText(text, 0, text.length()) <= targetWidthPx;
    }
}
