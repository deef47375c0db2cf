/*
 * A plain TextView that offers only the attribute constructor, so it is made through layout
 * inflation.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's bold headline text.
 */
public class BahnBoldTextView extends TextView {

    public BahnBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
