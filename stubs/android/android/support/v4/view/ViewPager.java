/*
 * Small working replacement of the support library's ViewPager (19.1.0, the newest served, lacks
 * addOnPageChangeListener): it holds the adapter's pages as children, shows the current one, and
 * changes page on setCurrentItem or a horizontal swipe, telling its listeners.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };
    private PagerAdapter adapter;
    private int currentItem;
    private float downX;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        currentItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored in this stub: the page switches at once, and listeners get only
     * onPageSelected. The support library's ViewPager scrolls and also sends onPageScrolled and
     * onPageScrollStateChanged.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = target != currentItem;
        currentItem = target;
        showCurrent();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(target);
            }
        }
    }

    /** Removes the old pages and asks the adapter for all of its pages again. */
    private void populate() {
        if (!items.isEmpty() && adapter != null) {
            adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, i, items.get(i));
            }
            adapter.finishUpdate(this);
        }
        items.clear();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        adapter.startUpdate(this);
        // Every page is instantiated at once, unlike the library's ViewPager, which keeps only the
        // pages within the offscreen limit around the current one.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.instantiateItem(this, i));
        }
        adapter.finishUpdate(this);
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        showCurrent();
    }

    private void showCurrent() {
        Object current = currentItem < items.size() ? items.get(currentItem) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
        if (current != null) {
            adapter.setPrimaryItem(this, currentItem, current);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A swipe counts only when it ends more than a quarter of the width away. Fling
                // velocity and touch slop, which the library's ViewPager uses, play no part here.
                if (Math.abs(dx) > getWidth() / 4f) {
                    setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
                }
                return true;
            default:
                return true;
        }
    }
}
