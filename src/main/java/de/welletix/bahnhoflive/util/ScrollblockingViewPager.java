/*
 * A `ViewPager` whose user paging can be switched off. While it is disabled, both touch handling
 * and interception return false, so swipes neither turn pages nor are taken from child views.
 * Paging is enabled by default. `setPagingEnabled` changes only this touch handling; no other
 * method reads the flag.
 */
package de.welletix.bahnhoflive.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollblockingViewPager extends ViewPager {

    private boolean enabledPaging = true;


    public ScrollblockingViewPager(Context context) {
        super(context);
    }

    public ScrollblockingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override //for touch events
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // Returning false leaves the event unconsumed, so it goes back to the parent views.
        if (enabledPaging) result = super.onTouchEvent(event);
        else result = false;
        return result;
    }

    @Override // for swiping events
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;

        if (enabledPaging) result = super.onInterceptTouchEvent(event);
        else result = false;
        return result;
    }

    /**
     * Enable or disable paging
     *
     * @param enable boolean
     */
    public void setPagingEnabled(boolean enable) {
        enabledPaging = enable;
    }
}
