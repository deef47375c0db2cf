/*
 * Shows a list of ready-built views as ViewPager pages, with views appended through addViewToList
 * and counted by getCount. instantiateItem attaches the view at a position and returns that
 * position as the page key. isViewFromObject compares the key against the first two views, and
 * destroyItem detaches the view again. Page 0 gets the overview title and every other page gets
 * the saved title.
 */
package de.welletix.bahnhoflive.facilitystatus.future;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.welletix.bahnhoflive.R;

import java.util.ArrayList;
import java.util.List;

public class FacilityFragmentPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private List<View> viewsList = new ArrayList<>();

    public FacilityFragmentPagerAdapter(Context context) {
        mContext = context;
    }

    public void addViewToList(@NonNull View view){
        viewsList.add(view);
    }

    @Override
    public int getCount() {
        return viewsList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return mContext.getString(R.string.facilityStatus_overview_title);
            default:
                return mContext.getString(R.string.facilityStatus_saved_title);
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        if(object instanceof Integer) {
            // Key 0 matches the first view and key 1 the second. If the first test fails, get(1)
            // is evaluated, so at least two views must have been added.
            return ((view == viewsList.get(0)) && ((Integer) object).intValue() == 0) ||
                   ((view == viewsList.get(1)) && ((Integer) object).intValue() == 1);
        }
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(position <= viewsList.size()){
            container.removeView(viewsList.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(position <= viewsList.size()){
            container.addView(viewsList.get(position));
        }
        // The boxed position is the page key that isViewFromObject later receives.
        return position;
    }
}
