/*
 * Keeps a row of equal-width text tabs in step with a ViewPager. setViewPager must come first,
 * because the tab building and every click handler read the stored pager. It registers this view
 * as the pager's page listener, builds the tabs from the adapter and moves to the initial page.
 * From then on, selection flows from the pager to the tabs through onPageSelected, and from a
 * tapped tab back to the pager through setCurrentItem.
 */
package de.welletix.bahnhoflive.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;

/**
 * Tabs over a ViewPager, one for each page titled by the adapter; the tab of the shown page is
 * selected and tapping a tab shows its page.
 */
public class MBTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Null until setViewPager; notifyDataSetChanged cannot be called before then.
     */
    private ViewPager viewPager;

    public MBTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager, int initialPage) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
        viewPager.setCurrentItem(initialPage);
        // Reads the page back from the pager instead of using initialPage, so the marked tab
        // matches the page that is actually shown.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Builds the tabs again from the adapter's pages.
     */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first, so a rebuild after the adapter changes never leaves
        // duplicates. With no adapter the row stays empty.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setBackgroundResource(R.drawable.tab_bg);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The new tab views start unselected, so the current page is marked again.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Tab index equals page index because tabs are added in adapter order. A position past
            // the last tab selects none.
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scroll progress is not shown; only the settled page changes the tabs.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
