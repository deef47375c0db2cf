/*
 * Shows one parking site as a map centred on it with a single marker, plus a tabbed pager built
 * from BahnparkPagerAdapter. setArguments has to run before the view is built, because it supplies
 * the site and the starting page that getFragmentContent and the map callbacks read. While
 * resumed, the fragment listens on EventBus for BahnparkRefreshEvent and swaps in the station's
 * fresh copy of the site, matched by parking id. The marker-flyout hooks return fixed values such
 * as null, 0 or false, or an unknown-state string and a not-available badge.
 */
package de.welletix.bahnhoflive.bahnpark;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.BackHandlingFragment;
import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.events.BahnparkRefreshEvent;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.MeinBahnhofMapFragment;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.ui.MBTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BahnparkDetailsFragment extends MeinBahnhofMapFragment implements BackHandlingFragment {

    /**
     * Page indices for the "type" argument; OVERVIEW is used when the argument is absent.
     */
    public static final int OVERVIEW = 0;
    public static final int TARIF = 1;

    private int initialPage;
    private BahnparkSite mSite;

    private BahnparkPagerAdapter mPageAdapter;

    private ViewPager pager;
    private MBTabPageIndicator pageIndicator;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args is read directly, and "content" must hold the parcelled site, because most methods
        // here use mSite without a null check.
        this.initialPage = args.getInt("type", OVERVIEW);
        this.mSite = args.getParcelable("content");
    }

    @Override
    public String getActionBarTitle() {
        // Uses the same title fallback as the list rows: the park type name when the display name
        // is empty.
        return !TextUtils.isEmpty(mSite.getParkraumDisplayName()) ? mSite.getParkraumDisplayName() : mSite.getParkraumParkTypName();
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    protected View getFragmentContent(RelativeLayout parent) {
        View result = LayoutInflater.from(activity).inflate(R.layout.layout_bahnpark_pager, parent, false);

        pager = result.findViewById(R.id.main_pager);

        mPageAdapter = new BahnparkPagerAdapter(getActivity(), mSite);
        pager.setAdapter(mPageAdapter);

        pageIndicator = result.findViewById(R.id.main_indicator);
        // The indicator is attached at OVERVIEW, and the pager is moved to initialPage afterwards.
        pageIndicator.setViewPager(pager, OVERVIEW);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // This runs after setAdapter so that the page index exists in the adapter.
        pager.setCurrentItem(initialPage);

        return result;
    }

    @Override
    public Venue getVenueForMarker(Marker marker) {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mapfragment;
    }

    @Override
    protected LatLng getDefaultLocation() {
        return mSite.getLocation();
    }

    @Override
    protected float getDefaultZoom() {
        return 18f;
    }

    @Override
    protected int getDefaultLevel() {
        return 0;
    }

    @Override
    protected boolean buildMarkers() {

        List<MeinBahnhofMarker> markers = new ArrayList<>();
        MarkerOptions mo = mSite.getMarkerOptions();
        // The marker is added to mMap, so the map must be ready before buildMarkers runs; the icon
        // comes from the site's own marker options.
        MeinBahnhofMarker m = new MeinBahnhofMarker(this.mMap.addMarker(mo), mSite);
        m.setHasIconBeenSet(true);
        markers.add(m);

        // The container is assigned before finishMapInit, so the base class finds the single site
        // marker when it finishes setting up.
        mapMarkersContainer = new MarkerContainer("root", markers);
        super.finishMapInit();

        return true;
    }

    @Override
    protected void showMarkers() {
        if (mapMarkersContainer != null && mapMarkersContainer.getMarkers() != null && mapMarkersContainer.getMarkers().get(0) != null) {
            // Only the first marker is made visible; buildMarkers puts the site's marker there.
            MeinBahnhofMarker meinBahnhofMarker = mapMarkersContainer.getMarkers().get(0);
            if (meinBahnhofMarker != null) {
                meinBahnhofMarker.getMarker().setVisible(true);
            }
        }
    }

    @Override
    public boolean showDetailsLinkOnFlyout() {
        return false;
    }

    @Override
    protected void removeAllMarkers() {
    }

    @Override
    public String getPoiName(Marker marker) {
        // Unlike the title, this has no fallback to the park type name and can return null or
        // empty.
        return mSite != null ? mSite.getParkraumDisplayName() : null;
    }

    @Override
    public String getDescription(Marker marker) {
        return null;
    }

    @Override
    public String getContent(Marker marker) {
        return null;
    }

    @Override
    public String getLogoImageUrl(Marker marker) {
        return null;
    }

    @Override
    public int getLogoResource(Marker marker) {
        return 0;
    }

    @Override
    public int getStateDescription(Marker marker) {
        return R.string.facilityStatus_unknown;
    }

    @Override
    public int getStateResource(Marker marker) {
        return R.drawable.venue_open_na_bg;
    }

    @Override
    public View.OnClickListener getElevatorLinkOnClickListener() {
        return null;
    }

    @Override
    public BaseAdapter getFacilityListAdapter() {
        return null;
    }

    @Override
    public FacilityStatus findFacilityForMarker(Marker poi) {
        return null;
    }

    @Override
    public boolean hasFeatureMap() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The level picker is hidden on every resume; the default level is 0 and indoor maps are
        // not supported.
        mapLevelPicker.setVisibility(View.GONE);
        // Registering and unregistering are paired with onResume and onPause, so events only reach
        // the fragment while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEvent(@NonNull BahnparkRefreshEvent event) {
        super.onEvent(event);
        // The hosting activity must be a MeinBahnhofActivity, or this cast throws.
        List<BahnparkSite> sites = ((MeinBahnhofActivity) getActivity()).getStation().getBahnparkSites();
        for (BahnparkSite site : sites) {
            // The loop does not stop at the first match, so when ids are duplicated the last
            // matching site wins.
            if (site.getParkraumId() == mSite.getParkraumId()) {
                mSite = site;
                mPageAdapter.setSite(mSite);

                int currentPage = pager.getCurrentItem();
                // Setting the adapter again rebuilds the pages with the new data; setAdapter
                // returns the pager to page 0, so the saved index restores the tab the user was
                // on.
                pager.setAdapter(mPageAdapter);
                pager.setCurrentItem(currentPage);
            }
        }
    }

    @Override
    public boolean supportsIndoorMap() {
        return false;
    }

}
