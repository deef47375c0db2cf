/*
 * A TextView with only the attribute constructor, so it is made through layout inflation.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's regular text.
 */
public class BahnTextView extends TextView {

    public BahnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
