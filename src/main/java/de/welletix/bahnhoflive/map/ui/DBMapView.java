/*
 * Hosts a Google map inside a RelativeLayout and layers station-specific controls on it:
 * floor-plan overlays, a level picker, a tile-source toggle, a position button and category-driven
 * marker visibility. Callers must set the station and activity before initializeMapContent,
 * because inflation builds the map around the station location; then onCreate is forwarded, and
 * setUpMapIfNeeded obtains the GoogleMap asynchronously. Once the map is ready, camera moves
 * switch mMapZoomState between outdoor and indoor at zoom 17, showing the level picker and
 * refreshing markers. Picker changes swap the ground overlay and re-run marker visibility, and
 * currentLevel is the shared state both paths read.
 */
package de.welletix.bahnhoflive.map.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.map.BahnMapView;
import de.welletix.bahnhoflive.map.MapHelper;
import de.welletix.bahnhoflive.map.marker.MarkerCategory;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Level;
import de.welletix.bahnhoflive.model.Station;
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.util.MapActiveFlag;

import java.util.ArrayList;

public class DBMapView
        extends RelativeLayout
        implements MapPositionButton.MapPositionButtonDelegate, MapTileSourceToggleButton.MapTileSourceDelegate {

    public enum MAP_VIEW_STATE {OPEN, CLOSED}

    /**
     * UNDEFINED serves as a sentinel in the camera listener; the listener only assigns OUTDOOR or
     * INDOOR.
     */
    public enum MAP_ZOOM_STATE {UNDEFINED, OUTDOOR, SKYHIGH, INDOOR}

    //region VARIABLES
    public Station mStation;
    public Activity mActivity;
    public Bundle mState;

    private FrameLayout mMapViewContainer;
    private BahnMapView mMapView;
    private GoogleMap mGoogleMap;

    private ImageView mMapCloseButton;
    private ImageView mMapViewClickGuard;
    private MapLevelPicker mMapLevelPicker;
    private TextView mOSMDisclaimer;

    private MapTileSourceToggleButton mMapSourceToggleButton;
    private MapPositionButton mMapPositionButton;

    /**
     * The value -1 means no plan has been drawn yet, so the first showFloorplanForLevel call with
     * a real level adds an overlay.
     */
    private int currentLevel = -1;
    /**
     * Holds the single ground overlay currently on the map; it is removed before a new one is
     * added.
     */
    private GroundOverlay mMapCurrentLevelPlan;

    private boolean mCameraFollowsUser;
    /**
     * Set while a getMapAsync request is pending, so that setUpMapIfNeeded does not start a second
     * request.
     */
    private boolean isMapBeingSetup;

    private MAP_ZOOM_STATE mMapZoomState = MAP_ZOOM_STATE.OUTDOOR;

    private boolean supportsIndoor;

    private Marker mapStationMarker;

    /**
     * Toggled by onResume, onPause and onStop, and handed to MapHelper.setIconForMarker along with
     * the marker.
     */
    private MapActiveFlag isActive;

    private LatLng currentUserPosition;

    private ArrayList<Object> mapMarkers;
    private ArrayList<Level> levels;

    private MarkerCategory rootCategories;
    private MarkerCategory facilities;
    private MarkerCategory elevators;
    //endregion

    public interface DBMapViewReadyListener {
        void mapViewInitializedAndReady(BahnMapView mapView, GoogleMap map);
    }

    public interface DBMapViewExpansionListener {
        void mapViewWillCollapse();

        void mapViewWillExpand();
    }

    /**
     * Each of the four constructors sets the same defaults. No layout is inflated here, so every
     * child view stays null until initializeMapContent runs.
     */
    public DBMapView(Context context) {
        super(context);
        mCameraFollowsUser = true;
        isMapBeingSetup = false;
        isActive = new MapActiveFlag();
    }

    public DBMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraFollowsUser = true;
        isMapBeingSetup = false;
        isActive = new MapActiveFlag();
    }

    public DBMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCameraFollowsUser = true;
        isMapBeingSetup = false;
        isActive = new MapActiveFlag();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DBMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mCameraFollowsUser = true;
        isMapBeingSetup = false;
        isActive = new MapActiveFlag();
    }

    private void inflateMapLayout() {
        // The layout is inflated without attaching it, then added explicitly, which gives this
        // view a single root child.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_view, this, false);
        this.addView(rootView);

        mMapViewContainer = rootView.findViewById(R.id.map_view_container);
        // Needs mActivity and mStation to be set already. The start zoom of 16 is below the indoor
        // threshold of 17, which matches the OUTDOOR default of mMapZoomState.
        mMapView = new BahnMapView(mActivity, MapHelper.getDefaultMapOptions(mStation.getLocation(), 16.f));
        mMapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mMapViewContainer.addView(mMapView);

        mMapCloseButton = rootView.findViewById(R.id.mapview_closebutton);
        mMapViewClickGuard = rootView.findViewById(R.id.mapview_clickguard);

        mMapLevelPicker = rootView.findViewById(R.id.mapview_levelpicker);

        mOSMDisclaimer = rootView.findViewById(R.id.osm_disclaimer);

        mMapSourceToggleButton = rootView.findViewById(R.id.mapview_sourcetoggle);
        mMapSourceToggleButton.delegate = this;

        mMapPositionButton = rootView.findViewById(R.id.mapview_position_snap_button);
        mMapPositionButton.delegate = this;

        // The picker offers only the values 0 and 1 and starts at 1. The onMapLoaded callback
        // later resets it to 1.
        mMapLevelPicker.setMaxValue(1);
        mMapLevelPicker.setMinValue(0);
        mMapLevelPicker.setValue(1);

        // Keeps the disclaimer drawn above the map view that was just added to the container.
        mOSMDisclaimer.bringToFront();
    }

    /**
     * Inflates the map layout and attaches all UI listeners.
     *
     * @return always true
     */
    public boolean initializeMapContent() {
        inflateMapLayout();
        // Must run after inflation, because the listeners are attached to views that inflation
        // looks up.
        attachEventListener();
        return true;
    }

    public void onCreate(Bundle state) {
        // Forwards the lifecycle to the map view, so initializeMapContent must already have
        // created it.
        mMapView.onCreate(state);
    }

    public void onResume() {
        mMapView.onResume();
        isActive.setActive(true);
    }

    public void onPause() {
        mMapView.onPause();
        isActive.setActive(false);
    }

    public void onStop() {
        // Only clears the active flag; nothing is forwarded to the map view on stop.
        isActive.setActive(false);
    }

    private void attachEventListener() {
        // The empty listener makes the guard clickable, so taps on it are consumed and never reach
        // the map below.
        mMapViewClickGuard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mMapLevelPicker.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
            @Override public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The overlay is swapped first, which updates currentLevel; the marker pass then
                // reads that updated value.
                showFloorplanForLevel(newVal);
                showMarkersForLevel(newVal);
            }
        });

        mMapCloseButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Only hides the three controls; the map itself stays in place.
                mMapSourceToggleButton.setVisibility(GONE);
                mMapPositionButton.setVisibility(GONE);
                mMapCloseButton.setVisibility(GONE);
            }
        });
    }

    // region  >> Getter/Setter
    public BahnMapView getMapView() {
        return this.mMapView;
    }

    public Station getStation() {
        return mStation;
    }

    public void setStation(Station mStation) {
        this.mStation = mStation;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public Bundle getState() {
        return mState;
    }

    public void setState(Bundle mState) {
        this.mState = mState;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public MarkerCategory getRootCategories() {
        return rootCategories;
    }

    public void setRootCategories(MarkerCategory rootCategories) {
        this.rootCategories = rootCategories;
    }

    public MarkerCategory getFacilities() {
        return facilities;
    }

    public void setFacilities(MarkerCategory facilities) {
        this.facilities = facilities;
    }

    public MarkerCategory getElevators() {
        return elevators;
    }

    public void setElevators(MarkerCategory elevators) {
        this.elevators = elevators;
    }

    public LatLng getCurrentUserPosition() {
        return currentUserPosition;
    }

    public void setCurrentUserPosition(LatLng currentUserPosition) {
        this.currentUserPosition = currentUserPosition;
    }
    //endregion

    // region  >> Map Delegates
    @Override public void didTriggerSnapBack() {
    }

    @Override public void didToggleMapSource() {
        mMapView.toggleMapSource();
        // The disclaimer is visible for every map type except Google Maps, and is checked after
        // the toggle so it reflects the new source.
        mOSMDisclaimer.setVisibility(this.mMapView.getCurrentMapType() == BahnMapView.MAP_TYPE.GOOGLE_MAPS ? INVISIBLE : VISIBLE);
    }
    //endregion

    public void showFloorplanForLevel(int levelNumber) {

        Log.d("FOO", String.format("levelNumber: %d  currentLevel: %d", levelNumber, currentLevel));

        // Asking for the level already shown does nothing. For example, with currentLevel -1,
        // level 1 adds a plan and sets currentLevel to 1, and a repeated call with 1 returns
        // without change.
        if (currentLevel != levelNumber) {

            if (mMapCurrentLevelPlan != null) {
                mMapCurrentLevelPlan.remove();
                mMapCurrentLevelPlan = null;
            }

            // Assumes the hosting activity is a MeinBahnhofActivity; any other activity fails this
            // cast with a ClassCastException.
            Level levelplan = ((MeinBahnhofActivity) mActivity).getLevel(levelNumber);
            // Draws the plan on mGoogleMap, so the map must already be ready.
            mMapCurrentLevelPlan = MapHelper.addLevelPlan(mGoogleMap, levelplan);
            currentLevel = levelNumber;
        }
    }

    // Map ----------------------

    public boolean setUpMapIfNeeded(final DBMapViewReadyListener mapViewReadyListener) {

        // Returns true only when this call started the async request. It returns false while a
        // request is pending or when no activity is set.
        boolean needSetup = !isMapBeingSetup && mActivity != null;

        if (needSetup) {

            isMapBeingSetup = true;

            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gmap) {

                    // The map is stored and listeners are wired only if the activity is still set
                    // when the callback arrives.
                    if (gmap != null && mActivity != null) {
                        mGoogleMap = gmap;
                        isMapBeingSetup = false;
                        MapHelper.setupMap(mGoogleMap, mActivity);
                        // The ready listener is notified before the load, click and camera
                        // listeners below are attached.
                        mapViewReadyListener.mapViewInitializedAndReady(mMapView, mGoogleMap);

                        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                            @Override
                            public void onMapLoaded() {

                                if (mActivity != null) {
                                    // After tiles load, the view is reset to outdoor, picker value
                                    // 1, with that level's floor plan drawn.
                                    mMapZoomState = MAP_ZOOM_STATE.OUTDOOR;
                                    mMapLevelPicker.setValue(1);
                                    showFloorplanForLevel(mMapLevelPicker.getValue());
                                }
                            }
                        });
                        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override public void onMapClick(LatLng pos) {
                            }
                        });
                        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Returning true consumes the marker click, so the map's default
                                // marker-click behaviour does not run.
                                return true;
                            }
                        });
                        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override public void onCameraChange(CameraPosition camPos) {

                                MAP_ZOOM_STATE oldMapZoomState = mMapZoomState;
                                MAP_ZOOM_STATE newMapZoomState = MAP_ZOOM_STATE.UNDEFINED;

                                // Below zoom 17 the map counts as outdoor, from 17 on as indoor
                                if (camPos.zoom < 17) {
                                    newMapZoomState = MAP_ZOOM_STATE.OUTDOOR;
                                }
                                else {
                                    newMapZoomState = MAP_ZOOM_STATE.INDOOR;
                                }
                                // Only a change of state continues. Zooming from 17 to 18 stays
                                // INDOOR and returns here, so the picker and markers are not
                                // touched on every camera move.
                                if ((newMapZoomState == oldMapZoomState) || (newMapZoomState == MAP_ZOOM_STATE.UNDEFINED)) return;

                                mMapZoomState = newMapZoomState;

                                if (mMapZoomState == MAP_ZOOM_STATE.INDOOR) {
                                    mMapLevelPicker.setVisibility(VISIBLE);
                                    // Entering indoor view refreshes markers against the current
                                    // level; leaving it only hides the picker.
                                    showMarkersForLevel(currentLevel);
                                }
                                else if (mMapZoomState == MAP_ZOOM_STATE.OUTDOOR) {
                                    mMapLevelPicker.setVisibility(INVISIBLE);
                                }

                            }
                        });

                    }
                }
            });

        }

        return needSetup;
    }

    public void showMarkersForLevel(int level) {

        // Does nothing until the map is ready and the category tree has been set.
        if( mGoogleMap == null || rootCategories == null )
            return;

        // Walks the whole category tree at the current camera zoom, then applies the elevator
        // rules, then replaces the station marker.
        showMarkers(rootCategories, true, 0, mGoogleMap.getCameraPosition().zoom);
        showFacilities(elevators);
        placeStationMarker(mStation);
    }

    /**
     * Recurses into subcategories before this category's own items. Every marker is hidden first
     * and then re-shown only if it passes the checks below. With show set to false, or zoom below
     * 14, every marker stays hidden. Level matching uses the currentLevel field. For example, at
     * zoom 15 with the container shown, an outdoor venue becomes visible, while an indoor venue
     * whose mapped level differs from currentLevel stays hidden.
     */
    public void showMarkers(MarkerCategory cat, boolean show, int level, float zoom) {
        if (cat == null) {
            return;
        }
        for (MarkerCategory sub : cat.getSubcategories()) {
            showMarkers(sub, show, level, zoom);
        }
        for (MarkerContainer mc : cat.getItems()) {
            for (MeinBahnhofMarker p : mc.getMarkers()) {
                if (p.getMarker() != null) {

                    p.getMarker().setVisible(false);

                    if (show) {
                        if (mc.isShow() && (zoom >= 14)) {
                            if( p.getModel() instanceof VenueLocation) {
                                VenueLocation vl = (VenueLocation) p.getModel();
                                // Outdoor venues are shown at once; indoor ones only when their
                                // level, mapped by MapHelper, equals currentLevel.
                                if( (!vl.isIndoor()) || ( currentLevel == MapHelper.mapBackspinLevelsToGmaps(vl.getLevelNumber()))) {
                                    p.getMarker().setVisible(true);
                                }

                                // The icon is requested only while the marker reports that none
                                // has been set yet, so repeated passes do not reload it.
                                if( !p.isHasIconBeenSet() ) {
                                    String url = ((VenueLocation) p.getModel()).getMarkerIconUrl();
                                    MapHelper.setIconForMarker(url, p,isActive,getResources());
                                }

                            }
                            else {
                                // Markers whose model is not a VenueLocation have no level rule
                                // and are shown whenever their container is shown.
                                p.getMarker().setVisible(true);
                            }

                            // Indoor venues and venues of type "facility" are re-checked against
                            // the level only from zoom 17; every other marker is set visible here.
                            if( (p.getModel() instanceof VenueLocation) && (((VenueLocation) p.getModel()).isIndoor() || "facility".equals(((VenueLocation) p.getModel()).getVenueType()))) {
                                if( zoom >= 17 ) {

                                    VenueLocation vl = (VenueLocation) p.getModel();
                                    if ((!vl.isIndoor()) || ( currentLevel == MapHelper.mapBackspinLevelsToGmaps(vl.getLevelNumber()))) {
                                        p.getMarker().setVisible(true);
                                    }
                                }
                            }
                            else {
                                p.getMarker().setVisible(true);
                            }

                        }
                    }
                }
            }
        }
    }

    public void showFacilities(MarkerCategory facilities) {

        // A null category or item list makes this a no-op; containers or markers that are null are
        // skipped.
        if (facilities == null || facilities.getItems() == null)
            return;

        for (MarkerContainer mc : facilities.getItems()) {
            if (mc.getMarkers() == null)
                continue;

            for (MeinBahnhofMarker m : mc.getMarkers()) {
                if (m.getMarker() == null)
                    continue;

                m.getMarker().setVisible(false);
                // Within the category, only markers backed by a FacilityStatus model end up
                // visible; all others are hidden.
                if (m.getModel() instanceof FacilityStatus)
                    m.getMarker().setVisible(true);
            }
        }
    }

    public void placeStationMarker(Station station) {

        // A null station leaves the existing station marker untouched.
        if( station == null) return;

        // The previous marker is removed first so that repeated calls keep exactly one station
        // marker on the map.
        if (mapStationMarker != null) mapStationMarker.remove();
        mapStationMarker = MapHelper.placeStationMarker(mGoogleMap, station.getLocation());
    }
}
