/*
 * Shows a station's facility status on two pager pages: the STATION page lists the station's
 * facilities after FacilityStatus.filterForElevators, and the SAVED page lists facilities read
 * through PrefUtil, with a footer, a tap-to-clear title and a global push checkbox. As a map
 * fragment it also turns the station list's entries into map markers and answers flyout queries by
 * finding the FacilityStatus behind a tapped marker. getFragmentContent builds both pages in a
 * fixed order, so facilitiesAdapter and savedAdapter exist before onResume, getDefaultLocation and
 * buildMarkers read them. updateSavedFacilities asks the server for fresh status of the saved
 * equipment numbers and writes the answers back into the stored facilities.
 */
package de.welletix.bahnhoflive.fragment.future;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.facilitystatus.FacilityEquipmentListStatusRequest;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.facilitystatus.future.FacilityFragmentPagerAdapter;
import de.welletix.bahnhoflive.facilitystatus.future.FacilityListAdapter;
import de.welletix.bahnhoflive.facilitystatus.future.FacilityPushManager;
import de.welletix.bahnhoflive.facilitystatus.future.FacilityStatusGlobalOnCheckedChangeListener;
import de.welletix.bahnhoflive.fragment.MeinBahnhofMapFragment;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.ui.MBTabPageIndicator;
import de.welletix.bahnhoflive.util.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives subscription toggles from its FacilityListAdapters and page changes from its own
 * ViewPager, and keeps both lists and the push settings in step.
 */
public class FacilityStatusFragment extends MeinBahnhofMapFragment
        implements FacilityListAdapter.FacilitySubscriptionChangedListener,
        ViewPager.OnPageChangeListener {

    /**
     * Its first state comes from FacilityPushManager; globalPushChangedListener later resyncs it
     * and installs its change listener.
     */
    private CheckBox savedGlobalPushCheckBox;

    private FacilityFragmentPagerAdapter mPagerAdapter;

    private ViewPager pager;

    private MBTabPageIndicator pageIndicator;

    /**
     * Pager positions: they match the order in which getFragmentContent adds the two pages, and
     * they are also passed to the adapters and checked by changePage.
     */
    public static final int STATION = 0;
    public static final int SAVED = 1;

    private ListView facilitiesList;
    private View footerView;

    private FacilityListAdapter facilitiesAdapter;
    private FacilityListAdapter savedAdapter;
    /**
     * Comes from the "type" argument and is only applied in onResume.
     */
    private int initialPage;
    private ListView savedList;
    private TextView savedTitle;
    private View savedDeactivateContainer;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // A missing "type" key falls back to STATION.
        initialPage = args.getInt("type", STATION);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.facilityStatus_title);
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    protected View getFragmentContent(RelativeLayout root) {

        // Inflated against root for its layout params but not attached, because the view is
        // returned to the caller instead.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.layout_facility_pager, root, false);

        mPagerAdapter = new FacilityFragmentPagerAdapter(getActivity());

        pager = content.findViewById(R.id.main_pager);
        pager.setAdapter(mPagerAdapter);

        pageIndicator = content.findViewById(R.id.main_indicator);
        // The indicator starts at STATION; the requested page is applied later in onResume.
        pageIndicator.setViewPager(pager, STATION);

        pager.addOnPageChangeListener(this);
        // Order matters: the first view becomes position 0 (STATION) and the second position 1
        // (SAVED). Swapping them would break getFacilityListAdapter and changePage.
        mPagerAdapter.addViewToList(buildOverView());
        mPagerAdapter.addViewToList(buildSavedFacilities());
        // Must follow buildSavedFacilities, since it does nothing while savedAdapter is still
        // null.
        updateSavedFacilities();

        // Both are notified after the pages are added, so the pager and the tab indicator each see
        // two pages.
        mPagerAdapter.notifyDataSetChanged();
        pageIndicator.notifyDataSetChanged();

        return content;
    }

    @Override
    public void onResume() {
        // The level picker is hidden because this map has no indoor levels (supportsIndoorMap
        // returns false).
        mapLevelPicker.setVisibility(View.GONE);

        // Runs on every resume, so coming back to the fragment returns to the page given in the
        // arguments, not the last one viewed.
        pager.setCurrentItem(initialPage);

        Log.d("TK", "INITIAL PAGE: " + initialPage);

        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both lists are redrawn on a page switch, so a change made while the other page was
        // showing appears here too.
        if (savedAdapter != null) {
            savedAdapter.notifyDataSetChanged();
        }
        if (facilitiesAdapter != null){
            facilitiesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Venue getVenueForMarker(Marker marker) {

        return null;
    }

    @Override
    public BaseAdapter getFacilityListAdapter() {

        // The map's list follows the visible page: position 0 gives the station adapter, and any
        // other position gives the saved adapter.
        return (pager.getCurrentItem() == STATION) ? facilitiesAdapter : savedAdapter;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mapfragment;
    }

    @Override
    protected LatLng getDefaultLocation() {
        return getFirstFacilityItemWithLocation();
    }

    /**
     * Only item 0 is checked. If the list is empty or the first facility has no position, the
     * station's own location is used, even if later items have positions.
     */
    private LatLng getFirstFacilityItemWithLocation() {
        // default value
        LatLng defaultLocation = activity.getStation().getLocation();

        // look for the first element and grab its location
        if (facilitiesAdapter.getCount() != 0) {
            FacilityStatus facilityStatus = facilitiesAdapter.getItem(0);
            if (facilityStatus != null && facilityStatus.getPosition() != null) {
                defaultLocation = facilityStatus.getPosition();
            }
        }

        return defaultLocation;
    }

    @Override
    protected float getDefaultZoom() {
        // showMarkers hides every marker below zoom 14, so this default of 17.9 keeps the markers
        // visible at first.
        return 17.9f;
    }

    @Override
    protected boolean buildMarkers() {

        // Only the station list's facilities become markers; saved facilities get none.
        List<MeinBahnhofMarker> facilityMarkers = new ArrayList<MeinBahnhofMarker>();

        List<MarkerBackingModel> facilityStatusList = new ArrayList<>();

        // The list is copied into a new one, so the loop does not walk the adapter's own list;
        // addAll compiles only because the adapter's elements are MarkerBackingModel subtypes.
        facilityStatusList.addAll(facilitiesAdapter.getContent());

        Iterator<MarkerBackingModel> iterator = facilityStatusList.iterator();

        while (iterator != null && iterator.hasNext()) {

            MarkerBackingModel mbm = iterator.next();

            MarkerOptions mo = mbm.getMarkerOptions();
            // The model's marker icon replaces any icon already set in its options.
            mo = mo.icon(BitmapDescriptorFactory.fromResource(mbm.getMarkerIcon()));

            // Each marker is added to the map at once, and the wrapper keeps its model so
            // findFacilityForMarker can map a tapped marker back to its facility.
            MeinBahnhofMarker m = new MeinBahnhofMarker(mMap.addMarker(mo), mbm);
            m.setHasIconBeenSet(true);
            facilityMarkers.add(m);
        }

        // The container is replaced rather than appended to, and finishMapInit runs only once all
        // markers exist.
        mapMarkersContainer = new MarkerContainer("root", facilityMarkers);
        super.finishMapInit();
        return true;
    }

    @Override
    protected void showMarkers() {

        // Every marker is hidden first and shown again only when the container's show flag is set
        // and zoom is at least 14. For example, at zoom 13.5 all markers stay hidden, and at 14.0
        // they all show.
        float zoomLevel = mMap.getCameraPosition().zoom;

        List<MeinBahnhofMarker> meinBahnhofMarkers = mapMarkersContainer.getMarkers();
        for (MeinBahnhofMarker meinBahnhofMarker : meinBahnhofMarkers) {
            meinBahnhofMarker.getMarker().setVisible(false);
            if (mapMarkersContainer.isShow()) {

                if (zoomLevel >= 14f) {
                    meinBahnhofMarker.getMarker().setVisible(true);
                }
            }
        }
    }

    @Override
    public String getPoiName(Marker marker) {
        FacilityStatus fs = findFacilityForMarker(marker);

        // The name comes from the facility's type via the static getTitle, not from the facility
        // itself; an unknown marker gives null.
        return (fs != null) ? FacilityStatus.getTitle(fs.getType()) : null;
    }

    @Override
    public String getLogoImageUrl(Marker marker) {
        return null;
    }

    @Override
    public String getDescription(Marker marker) {
        FacilityStatus fs = findFacilityForMarker(marker);

        return (fs != null) ? fs.getDescription() : null;
    }

    @Override
    public String getContent(Marker marker) {
        return null;
    }

    @Override
    public int getStateDescription(Marker marker) {
        FacilityStatus fs = findFacilityForMarker(marker);

        // An unknown marker gets the "unknown" state text rather than null.
        return (fs != null) ? fs.getStateDescription() : R.string.facilityStatus_unknown;
    }

    @Override
    public int getStateResource(Marker marker) {
        FacilityStatus fs = findFacilityForMarker(marker);

        // An unknown marker falls back to the "not available" background.
        return (fs != null) ? fs.getStateBackgroundResource() : R.drawable.venue_open_na_bg;
    }

    @Override
    public boolean supportsIndoorMap() {
        return false;
    }

    @Override
    public boolean hasFeatureMap() {
        return true;
    }

    @Override
    public int getLogoResource(Marker marker) {
        FacilityStatus fs = findFacilityForMarker(marker);

        // An unknown marker falls back to a fixed icon.
        return (fs != null) ? fs.getMarkerIcon() : R.drawable.ic_activ;
    }

    @Override
    public FacilityStatus findFacilityForMarker(Marker m) {

        // Linear search by Marker.equals. A matching marker whose model is not a FacilityStatus is
        // skipped and the search goes on; with no match the result is null.
        List<MeinBahnhofMarker> meinBahnhofMarkers = mapMarkersContainer.getMarkers();
        for (MeinBahnhofMarker meinBahnhofMarker : meinBahnhofMarkers) {
            if (m.equals(meinBahnhofMarker.getMarker())) {
                if(meinBahnhofMarker.getModel() instanceof FacilityStatus) {
                    return (FacilityStatus) meinBahnhofMarker.getModel();
                }
            }
        }
        return null;


    }

    @Override
    protected int getDefaultLevel() {
        return 0;
    }

    @Override
    public View.OnClickListener getElevatorLinkOnClickListener() {
        // The flyout link switches to the saved page first and then closes the map.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(FacilityStatusFragment.SAVED);
                closeMap();
            }
        };
    }

    private View buildOverView() {
        View overview = LayoutInflater.from(getActivity()).inflate(R.layout.layout_facility_overview, null);

        // setup list
        facilitiesList = overview.findViewById(R.id.facility_overview_list);
        // The station list holds the activity's facility status after filterForElevators, in
        // STATION mode.
        facilitiesAdapter = new FacilityListAdapter(this, getActivity(), FacilityStatus.filterForElevators(activity.getFacilityStatus()), STATION);
        facilitiesList.setAdapter(facilitiesAdapter);
        facilitiesList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // The empty view takes the list's place whenever the filtered list has no entries.
        facilitiesList.setEmptyView(overview.findViewById(R.id.facility_overview_empty));

        // set title
        ((TextView) overview.findViewById(R.id.facility_overview_title)).setText(activity.getStation().getTitle());

        return overview;
    }

    private View getFooter() {
        // Inflated against savedList for its layout params, so savedList must already be assigned;
        // buildSavedFacilities assigns it before calling here.
        View footer = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_facility_footer, savedList, false);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to the station home
                activity.switchToHome();
            }
        });

        return footer;
    }

    /**
     * Reads equipment numbers from the saved adapter's content, requests their status, and on
     * success overwrites the matching stored facilities in preferences. Stored entries the server
     * did not return keep their old values. A result that arrives after the fragment has lost its
     * activity is dropped.
     */
    private void updateSavedFacilities(){

        if (savedAdapter != null) {
            final List<FacilityStatus> facilityStatus = savedAdapter.getContent();

            final List<Integer> listOfEquipmentNumber = new ArrayList<>();

            for (FacilityStatus f : facilityStatus) {
                listOfEquipmentNumber.add(f.getEquipmentNumber());
            }

            FacilityEquipmentListStatusRequest listRequest = new FacilityEquipmentListStatusRequest();
            listRequest.requestStatus(listOfEquipmentNumber, new RestListener() {
                @Override
                public void onSuccess(Object payload) {
                    List<FacilityStatus> serverF = (List<FacilityStatus>) payload;

                    // A size mismatch is only logged; the entries that did arrive are still
                    // applied.
                    if (serverF.size() != listOfEquipmentNumber.size()) {
                        Log.e("Facility", "unexpected response for facility status, expected "+listOfEquipmentNumber.size()+" items but got " + serverF.size());
                    }

                    Activity activity = getActivity();

                    if(activity != null) {
                        // update our stored facilities with the data from the server
                        List<FacilityStatus> storedF = PrefUtil.getSavedFacilities(activity);

                        // overwrite those that the server returned
                        for (FacilityStatus fstored : storedF) {
                            for (FacilityStatus fserver : serverF) {
                                // Matching uses the equipment number. The break means only the
                                // first server entry with that number is used, so later duplicates
                                // are ignored.
                                if (fstored.getEquipmentNumber() == fserver.getEquipmentNumber()) {
                                    fstored.setDescription(fserver.getDescription());
                                    fstored.setLatitude(fserver.getLatitude());
                                    fstored.setLongitude(fserver.getLongitude());
                                    fstored.setType(fserver.getType());
                                    fstored.setState(fserver.getState());
                                    break;
                                }
                            }
                        }

                        // The whole stored list is written back, updated or not.
                        PrefUtil.storeSavedFacilities(activity, storedF);

                        if (savedAdapter != null) {
                            savedAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFail(Object reason) {
                    // On failure the stored facilities keep their old values.
                    Log.e("HM", "failed to update, " + reason);
                }
            });
        }
    }

    private View buildSavedFacilities() {

        View savedFacilities = LayoutInflater.from(activity).inflate(R.layout.layout_facility_saved_reminder, null);

        savedTitle = savedFacilities.findViewById(R.id.facility_saved_title);

        // setup list

        savedList = savedFacilities.findViewById(R.id.facility_saved_list);
        footerView = getFooter();
        // The footer is added before setAdapter, which older ListView versions require.
        savedList.addFooterView(footerView);
        // The saved list starts from the facilities stored in preferences, in SAVED mode.
        savedAdapter = new FacilityListAdapter(this, getActivity(), PrefUtil.getSavedFacilities(activity), SAVED, false);
        savedList.setAdapter(savedAdapter);
        savedList.setDividerHeight(0);
        savedList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // setup edit

        savedDeactivateContainer = savedFacilities.findViewById(R.id.facility_saved_edit);

        // tapping the title offers to remove all saved facilities

        savedTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Neutral only closes the dialog; positive clears every saved facility through
                // FacilityPushManager and then redraws the saved list.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.facility_deleteall_alert_title)
                        .setMessage(R.string.facility_deleteall_alert_text)
                        .setNeutralButton(R.string.facility_deleteall_alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                        ).setPositiveButton(R.string.facility_deleteall_alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FacilityPushManager.getInstance().removeAll(activity);
                                if (savedAdapter != null) {
                                    savedAdapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        }

                        ).setCancelable(true);

                dialog.show();
            }

        });

        savedGlobalPushCheckBox = savedFacilities.findViewById(R.id.facility_saved_deactivate);

        // Only the initial state is set here; the change listener is installed in
        // globalPushChangedListener.
        savedGlobalPushCheckBox.setChecked(FacilityPushManager.getInstance().isGlobalPushActive(activity));

        return savedFacilities;
    }

    public void changePage(int page) {
        // Any value other than STATION or SAVED is ignored, and so is a call made before
        // getFragmentContent has created the pager.
        if ((page == FacilityStatusFragment.STATION || page == FacilityStatusFragment.SAVED) && (pager != null)) {
            pager.setCurrentItem(page);
        }
    }

    @Override
    public void subscriptionDidChange(BaseAdapter adapter, FacilityStatus facilityStatus, boolean isChecked) {

        // The push status is stored first. Checking may show tutorial 0, while unchecking also
        // removes the facility from the favourites; after that only the adapter that raised the
        // change is redrawn.
        FacilityPushManager.getInstance().setPushStatus(getActivity(), facilityStatus, isChecked);
        if (isChecked) {
            activity.showTutorialIfAppropriate(0);
        }
        else {
            FacilityPushManager.getInstance().removeFavorite(getActivity(), facilityStatus);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void facilityListChangedCount(int count) {

    }

    @Override
    public void globalPushChangedListener() {
        // The listener is removed before setChecked, because setChecked would otherwise fire it
        // for this programmatic change. A fresh listener bound to savedAdapter is attached
        // afterwards.
        savedGlobalPushCheckBox.setOnCheckedChangeListener(null);
        savedGlobalPushCheckBox.setChecked(FacilityPushManager.getInstance().isGlobalPushActive(getActivity()));
        savedGlobalPushCheckBox.setOnCheckedChangeListener(getGlobalPushOnCheckedChangeListener());
    }

    private CompoundButton.OnCheckedChangeListener getGlobalPushOnCheckedChangeListener() {
        return new FacilityStatusGlobalOnCheckedChangeListener(savedAdapter);
    }

    @Override
    protected void removeAllMarkers() {

    }

    @Override
    public boolean showDetailsLinkOnFlyout() {
        return false;
    }
}
