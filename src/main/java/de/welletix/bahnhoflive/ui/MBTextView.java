/*
 * A TextView subclass that adds only a code-side constructor taking a context.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class MBTextView extends TextView {

    public MBTextView(Context context) {
        super(context);
    }
}
