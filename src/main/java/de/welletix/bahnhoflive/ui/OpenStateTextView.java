/*
 * A TextView subclass that adds nothing but the constructor used when it is inflated with layout
 * attributes.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An open or closed badge.
 */
public class OpenStateTextView extends TextView {

    public OpenStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
