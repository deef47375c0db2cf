/*
 * Stand-in for the percent support library's PercentRelativeLayout: a RelativeLayout (no percent
 * attribute is used by the layouts).
 */
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Percent attributes have no effect here, unlike the support library.
 */
public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
