/*
 * Onboarding screen with a ViewPager of pages from OnboardingPagerAdapter and a circle indicator
 * tied to the same pager. It also has a close area that sends the host activity to its home
 * screen. The host's fake action bar is hidden and no title is given. The page-change callbacks
 * declared by the interface do nothing.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.adapter.OnboardingPagerAdapter;

public class OnboardingFragment extends MeinBahnhofFragment implements ViewPager.OnPageChangeListener {

    private CirclePageIndicator mViewPagerIndicator;
    private ViewPager mViewPager;
    private OnboardingPagerAdapter mPagerAdapter;

    private Button mCloseButton;

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public boolean isShowingActionBar() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding, container,false);

        // The adapter is built with the current activity, so a new one is made each time the view
        // is created.
        mPagerAdapter = new OnboardingPagerAdapter(getActivity());
        mViewPager = v.findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPagerIndicator = v.findViewById(R.id.indicator);
        mViewPagerIndicator.setViewPager(mViewPager);
        // The indicator radius is given in dp and scaled to pixels: 5 dp at density 2.0 becomes 10
        // pixels.
        final float density = getResources().getDisplayMetrics().density;
        mViewPagerIndicator.setRadius(5 * density);
        // Fixed ARGB colours for unselected dots, dot outlines and the selected dot.
        mViewPagerIndicator.setPageColor(0xFFF5F5F5);
        mViewPagerIndicator.setStrokeColor(0xFFF5F5F5);
        mViewPagerIndicator.setFillColor(0xFFFF1414);

        View closeLayout = v.findViewById(R.id.btn_onboarding_closelayout);
        // The whole close layout takes the tap, not only the button inside it; the cast requires a
        // MeinBahnhofActivity host.
        closeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                ((MeinBahnhofActivity) getActivity()).switchToHome();
            }
        });


        return v;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
