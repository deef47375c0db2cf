/*
 * Supplies a three-page onboarding pager. Each page is inflated from one item layout and filled
 * with a headline, a description and a screenshot chosen by position, using a tablet variant of
 * the picture when the display's shortest side is wider than 600 dp. The pager calls
 * instantiateItem to create and attach a page and destroyItem to detach it. It matches a page to
 * its view through isViewFromObject, which relies on the page object being the inflated root view
 * itself.
 */
package de.welletix.bahnhoflive.adapter;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;

public class OnboardingPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;


    public OnboardingPagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root, so this cast assumes that root is a
        // PercentRelativeLayout. Comparing by identity is enough because the page object and its
        // view are the same instance.
        return view == ((PercentRelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so the view can be added explicitly below. The page count of
        // 3 keeps position between 0 and 2, so one of the three branches always fills the page.
        View itemView = mLayoutInflater.inflate(R.layout.item_onboarding, container, false);

        ImageView imageView = itemView.findViewById(R.id.visual_image);
        TextView headline_label = itemView.findViewById(R.id.headline_label);
        TextView description_label = itemView.findViewById(R.id.description_label);

        Boolean isTablet = isTablet();

        if (position == 0) {
            headline_label.setText(mContext.getString(R.string.tutorial_headline_01));
            description_label.setText(mContext.getString(R.string.tutorial_copy_01));
            if (isTablet) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pad_screen_01));
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_01));
            }

        } else if (position == 1) {
            headline_label.setText(R.string.tutorial_headline_02);
            description_label.setText(mContext.getString(R.string.tutorial_copy_02));
            if (isTablet) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pad_screen_02));
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_02));
            }
        } else if (position == 2) {
            headline_label.setText(mContext.getString(R.string.tutorial_headline_03));
            description_label.setText(mContext.getString(R.string.tutorial_copy_03));
            if (isTablet) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pad_screen_03));
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screen_03));
            }
        }

        // The pager expects this method to add the view to the container; destroyItem later
        // removes the same instance.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Converts the default display's pixel size to dp and compares the shorter side with 600. For
     * example, 1200x1920 px at density 2.0 gives 600x960 dp, which is not above 600, so it counts
     * as a phone. 1600x2560 px at 2.0 gives 800 dp and counts as a tablet. Using the shorter side
     * gives the same answer in portrait and landscape.
     */
    private boolean isTablet() {
        boolean isPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        float scaleFactor = metrics.density;
        float widthDp = width / scaleFactor;
        float heightDp = height / scaleFactor;

        float smallestWidth = Math.min(widthDp, heightDp);

        if (smallestWidth > 600) {
            isPad = true;
        }

        return isPad;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((PercentRelativeLayout) object);
    }

}
