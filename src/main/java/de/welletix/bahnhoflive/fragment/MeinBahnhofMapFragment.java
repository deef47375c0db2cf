/*
 * Puts a map above a content panel that each subclass supplies, and lets the map grow to full
 * screen and shrink back. onCreateView inflates the layout and inserts the subclass content. It
 * creates a BahnMapView only when the subclass supports an indoor or feature map, and otherwise
 * gives the whole screen to the content. onResume requests the GoogleMap asynchronously; once the
 * map has loaded, the subclass builds and shows its markers and the indoor level plan is drawn.
 * The click guard's visibility, currentLevel, mapLevelPlan and flyout form the shared state, and
 * pauseMap and destroyMap tear that state down in step with the lifecycle.
 */
package de.welletix.bahnhoflive.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Iterator;

import de.welletix.bahnhoflive.BackHandlingFragment;
import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.bahnpark.BahnparkSite;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.location.GPSLocationManager;
import de.welletix.bahnhoflive.map.BahnMapView;
import de.welletix.bahnhoflive.map.MapHelper;
import de.welletix.bahnhoflive.map.flyout.BahnparkFlyout;
import de.welletix.bahnhoflive.map.flyout.BaseFlyout;
import de.welletix.bahnhoflive.map.flyout.FacilityStatusFlyout;
import de.welletix.bahnhoflive.map.flyout.VenueFlyout;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.map.ui.MapLevelPicker;
import de.welletix.bahnhoflive.map.ui.MapPositionButton;
import de.welletix.bahnhoflive.map.ui.MapTileSourceToggleButton;
import de.welletix.bahnhoflive.model.Level;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.requests.rimap.RimapStationInfo;
import de.welletix.bahnhoflive.util.PrefUtil;

/**
 * Base class for station map screens: subclasses supply the content view, default location and
 * level, the markers and the flyout data, and this class handles layout, map lifecycle, level
 * switching and the full-screen toggle.
 */
public abstract class MeinBahnhofMapFragment extends MeinBahnhofFragment implements
        BackHandlingFragment, MapTileSourceToggleButton.MapTileSourceDelegate, MapPositionButton.MapPositionButtonDelegate {
    /**
     * Null until onMapReady delivers a map; set back to null by destroyMap.
     */
    protected GoogleMap mMap;
    protected BahnMapView mapView;
    protected View mapCloseButton;
    protected MapLevelPicker mapLevelPicker;
    private MapTileSourceToggleButton mapSourceToggleButton;
    private FrameLayout mapViewContainer;
    private FrameLayout contentContainer;
    private MapPositionButton mapPositionButton;
    protected RelativeLayout screenContainer;
    /**
     * Its visibility is the full-screen state: GONE means the map is expanded, as read by
     * isMapFullscreen.
     */
    protected View mapViewClickGuard;
    private TextView osmDisclaimer;
    private View rootView;
    /**
     * Measured once after the first layout pass and 0 until then; used as an animation endpoint
     * and for map padding.
     */
    private int heightOfContentContainer = 0;
    /**
     * Replaced on each marker click that resolves to a known model; closePoiInfo only hides it.
     */
    private BaseFlyout flyout;
    private FrameLayout mFlyoutStub;

    /**
     * Blocks a second getMapAsync while one is pending; cleared in onMapReady and in onStop.
     */
    protected boolean isMapBeingSetup = false;
    protected boolean isShowingMarkers = false;

    // 100000 means that no level is shown
    protected int currentLevel = 100000;
    /**
     * Searched on every marker click to find the clicked marker's model; pauseMap clears it
     * through MapHelper.
     */
    protected MarkerContainer mapMarkersContainer;
    /**
     * The single ground overlay for the indoor level now drawn; it is removed before any
     * replacement is added.
     */
    protected GroundOverlay mapLevelPlan;
    /**
     * Holds the result of buildMarkers after the map loads; pauseMap resets it to false.
     */
    protected boolean doneBuildingMarkers;

    protected abstract int getLayoutResource();

    /**
     * Called on every onCreateView before any map exists; after insertion the view's height is
     * forced to MATCH_PARENT.
     */
    protected abstract View getFragmentContent(RelativeLayout parentView);

    /**
     * Null means the station's own location is used for the initial camera, and finishMapInit then
     * skips its padding adjustment.
     */
    protected abstract LatLng getDefaultLocation();

    /**
     * Called once per map load, right before showMarkers.
     */
    protected abstract boolean buildMarkers();
    /**
     * Called after the markers are built, after each level picker change, and from finishMapInit.
     */
    protected abstract void showMarkers();
    /**
     * Runs in pauseMap before MapHelper removes the container's markers.
     */
    protected abstract void removeAllMarkers();
    /**
     * 100000 means no default level; any other value goes through
     * MapHelper.mapBackspinLevelsToGmaps before showIndoorLevel draws it.
     */
    protected abstract int getDefaultLevel();
    protected abstract float getDefaultZoom();

    // Flyout Methoden

    public abstract BaseAdapter getFacilityListAdapter();

    public abstract View.OnClickListener getElevatorLinkOnClickListener();

    public abstract FacilityStatus findFacilityForMarker(Marker marker);

    /**
     * Invoked at the start of each marker click; the click handler here does not use its result.
     */
    public abstract Venue getVenueForMarker(Marker marker);

    public abstract int getLogoResource(Marker marker);

    public abstract int getStateResource(Marker marker);

    public abstract int getStateDescription(Marker marker);

    public abstract String getLogoImageUrl(Marker marker);

    public abstract String getPoiName(Marker marker);

    public abstract String getContent(Marker marker);

    public abstract String getDescription(Marker marker);

    /**
     * Decides whether each flyout created on a marker click gets a details link.
     */
    public abstract boolean showDetailsLinkOnFlyout();

    /**
     * Controls the level plan overlay and the level picker, and is one of the two switches that
     * decide whether a map view is created.
     */
    public abstract boolean supportsIndoorMap();

    /**
     * Together with supportsIndoorMap, decides whether any map view is built; when both are false
     * the map area collapses.
     */
    public abstract boolean hasFeatureMap();

    @Override
    public abstract boolean isShowingActionBar();

    @Override
    public abstract String getActionBarTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView != null) {
            pauseMap();
            destroyMap();
        }

        rootView = inflater.inflate(R.layout.fragment_mapfragment, container, false);
        screenContainer = rootView.findViewById(R.id.mapFragment_container);

        View content = getFragmentContent(screenContainer);

        LatLng defaultLocation = getDefaultLocation();
        if (defaultLocation == null) { // if the fragment doesn't provide default coordinates, use the ones of the currently shown station
            defaultLocation = activity.getStation().getLocation();
        }

        mapViewContainer = rootView.findViewById(R.id.map_view_container);
        contentContainer = rootView.findViewById(R.id.content_container);
        mFlyoutStub = rootView.findViewById(R.id.flyout_stub);
        mapViewClickGuard = rootView.findViewById(R.id.mapFragment_clickguard);

        osmDisclaimer = rootView.findViewById(R.id.osm_disclaimer);
        // Html.fromHtml renders the markup stored in the string resource as styled text.
        osmDisclaimer.setText(Html.fromHtml(getString(R.string.osm_disclaimer)));
        osmDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.openstreetmap.org/copyright";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // decide if fragment that uses the map view needs to prepare the map view resources
        boolean hasMap = supportsIndoorMap() || hasFeatureMap();
        // The start zoom of 17.9 is above the threshold of 17 used by the camera listener, so the
        // indoor level plan is shown from the first camera change.
        if (hasMap) {
            mapView = new BahnMapView(activity, MapHelper.getDefaultMapOptions(defaultLocation, 17.9f));
            // Passes the level count from the last loaded station info to the map view when such
            // info exists.
            RimapStationInfo lastInfo = activity.getLastRiMapStationInfo();
            if (lastInfo != null) {
                mapView.setLevelCount(lastInfo.levelCount());
            }
            
            // Any Throwable from the map view's onCreate is printed and swallowed, so the fragment
            // still returns its view.
            try {
                mapView.onCreate(savedInstanceState);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        contentContainer.addView(content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        content.setLayoutParams(params);


        // decide if fragment that uses the map view needs to prepare the map view resources
        if (mapView != null) {
            makeMapContent(rootView);
        } else {
            // shut off the click guard
            RelativeLayout.LayoutParams mapGuardParams = (RelativeLayout.LayoutParams) mapViewClickGuard.getLayoutParams();
            mapGuardParams.height = 0;
            mapViewClickGuard.setLayoutParams(mapGuardParams);

            RelativeLayout.LayoutParams contentContainerParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            contentContainerParams.setMargins(0, 0, 0, 0);
            contentContainer.setLayoutParams(contentContainerParams);
        }

        // The height is known only after layout; the listener removes itself so it is measured
        // once.
        screenContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                heightOfContentContainer = screenContainer.getHeight();
                screenContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return rootView;
    }

    /**
     * Attaches the map view and wires the overlay controls; onCreateView calls it only when a map
     * view exists.
     */
    private void makeMapContent(final View rootView) {
        // set up map view
        mapViewContainer.addView(mapView);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mapCloseButton = rootView.findViewById(R.id.mapFragment_CloseButton);
        mapSourceToggleButton = rootView.findViewById(R.id.mapFragment_sourceToggleView);
        mapLevelPicker = rootView.findViewById(R.id.mapFragment_levelpicker);
        mapPositionButton = rootView.findViewById(R.id.mapFragment_positionSnapView);

        // Routes the buttons' callbacks to didToggleMapSource and didTriggerSnapBack.
        mapSourceToggleButton.delegate = this;
        mapPositionButton.delegate = this;


        // A plain click switches the source and updates the disclaimer without storing the
        // preference; only the delegate path stores it.
        mapSourceToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.toggleMapSource();
                displayOSMDisclaimer();
            }
        });

        // The guard covers the small map, so a tap expands the map; toggleFullscreenMap gets false
        // here and true in minimizeMap.
        mapViewClickGuard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity != null) {
                    isShowingMarkers = false;

                    MapHelper.toggleFullscreenMap(false, supportsIndoorMap(), screenContainer, getResources(), mapView, mapCloseButton, mapLevelPicker, mMap, mapViewClickGuard);

                    mapPositionButton.setVisibility(View.VISIBLE);
                    // Must run after toggleFullscreenMap, because the animation direction comes
                    // from the guard visibility that the call has just changed.
                    toggleTabContainer();
                }
            }
        });

        mapCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMap();
            }
        });

        // The picker starts with the range 0 to 1; its values are passed straight to
        // showIndoorLevel as level numbers for activity.getLevel.
        mapLevelPicker.setMaxValue(1);
        mapLevelPicker.setMinValue(0);

        mapLevelPicker.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Not forced, so picking the level already drawn does not redraw the plan; the
                // subclass still shows its markers again.
                showIndoorLevel(newVal, false);
                showMarkers();
            }
        });
    }

    public void closeMap() {
        // The flyout closes first, so minimizeMap has the last word on the position button.
        closePoiInfo();
        minimizeMap();
    }

    /**
     * Uses INVISIBLE, which keeps the controls' layout space, unlike the GONE used in closePoiInfo
     * and hideIndoorMap.
     */
    private void minimizeMap() {
        MapHelper.toggleFullscreenMap(true, supportsIndoorMap(), screenContainer, getResources(), mapView, mapCloseButton, mapLevelPicker, mMap, mapViewClickGuard);
        toggleTabContainer();
        mapPositionButton.setVisibility(View.INVISIBLE);
        mapLevelPicker.setVisibility(View.INVISIBLE);
    }

    @Override
    public void didTriggerSnapBack() {
        // Does nothing without location permission; otherwise it requests one fix and centres at
        // zoom 18, ignoring a null location or a map not yet ready.
        if (GPSLocationManager.isLocationServicesAllowed(getActivity())) {
            GPSLocationManager.getInstance(getActivity()).requestSingleLocation(getActivity(), new GPSLocationManager.GPSLocationManagerListener() {
                @Override
                public void didUpdateLocation(Location location) {
                    if (location != null && mMap != null) {
                        MapHelper.setMapViewPort(mMap, new LatLng(location.getLatitude(), location.getLongitude()), 18);
                    }
                }
            });
        }
    }

    @Override
    public void didToggleMapSource() {
        mapView.toggleMapSource();

        // The stored type is read back in onMapLoaded, so the chosen source survives the next map
        // setup.
        PrefUtil.storeMapSource(mapView.getCurrentMapType(), getActivity());
        displayOSMDisclaimer();
    }

    /**
     * Returns true only when a new async request was started, and false while one is pending, the
     * fragment is detached or no map view exists.
     */
    private boolean setUpMapIfNeeded() {
        if (!isMapBeingSetup && activity != null && mapView != null) {
            isMapBeingSetup = true;
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gmap) {

                    // If the fragment is detached by the time the callback arrives, nothing is set
                    // up and isMapBeingSetup stays true until onStop resets it.
                    if (gmap == null || activity == null) {
                        return;
                    }

                    // A previous map instance is disconnected and cleared before the new one
                    // replaces it.
                    if (mMap != null) {
                        MapHelper.disconnectMap(mMap, activity);
                        mMap.clear();
                        mMap = null;
                    }

                    mMap = gmap;
                    isMapBeingSetup = false;

                    MapHelper.setupMap(mMap, activity);

                    // Draws the plan for the picker's current value at once, before the tiles have
                    // loaded.
                    if (supportsIndoorMap()) {
                        Level levelplan = activity.getLevel(mapLevelPicker.getValue());
                        mapLevelPlan = MapHelper.addLevelPlan(mMap, levelplan);
                    }

                    // On load, the stored tile source is restored and the default level is drawn
                    // with force; then markers are built and shown and the disclaimer is updated.
                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            if (activity != null) {
                                mapView.switchMapSource(PrefUtil.getMapSource(getActivity()));
                                if (supportsIndoorMap()) {
                                    int defaultLevelNumber = getDefaultLevel();
                                    if (defaultLevelNumber != 100000) {
                                        showIndoorLevel(MapHelper.mapBackspinLevelsToGmaps(defaultLevelNumber), true);
                                    }
                                }

                                doneBuildingMarkers = buildMarkers();
                                showMarkers();

                                displayOSMDisclaimer();
                            }
                        }
                    });

                    // A tap on empty map hides any open flyout.
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng pos) {
                            closePoiInfo();
                        }
                    });

                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Scans all marker wrappers, and the last wrapper whose marker equals
                            // the clicked one supplies the model; the model's type picks the
                            // flyout class. Returning false keeps the Maps default of centring the
                            // camera and opening the info window.
                            getVenueForMarker(marker);

                            if (mapMarkersContainer != null && mapMarkersContainer.getMarkers() != null) {
                                MarkerBackingModel mi = null;
                                Iterator<MeinBahnhofMarker> it = mapMarkersContainer.getMarkers().iterator();
                                while (it.hasNext()) {
                                    MeinBahnhofMarker m = it.next();
                                    if (m.getMarker().equals(marker)) {
                                        mi = m.getModel();
                                    }
                                }
                                if (mi != null) {
                                    if (mi instanceof VenueLocation) {
                                        VenueLocation item = (VenueLocation) mi;
                                        Venue venueForLocation = item.findVenueForLocation(activity.getCurrentVenues());
                                        flyout = new VenueFlyout(venueForLocation, getActivity(), mFlyoutStub);
                                    } else if (mi instanceof FacilityStatus) {
                                        FacilityStatus facilityStatus = (FacilityStatus) mi;
                                        flyout = new FacilityStatusFlyout(facilityStatus, getActivity(), mFlyoutStub);
                                    } else if (mi instanceof BahnparkSite) {
                                        flyout = new BahnparkFlyout((BahnparkSite) mi, getActivity(), mFlyoutStub);
                                    }
                                    if (flyout != null) {
                                        flyout.setHasDetailsLink(showDetailsLinkOnFlyout());
                                        flyout.show(false);
                                    }
                                }
                            }

                            return false;
                        }
                    });

                    // Below zoom 17 the picker is hidden and currentLevel becomes 100000. On
                    // zooming back to 17.2 with picker value 1, 1 differs from 100000, so
                    // showIndoorLevel redraws the plan.
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition camPos) {
                            if (camPos.zoom < 17.0f) {
                                hideIndoorMap();
                            } else {
                                showIndoorLevel(mapLevelPicker.getValue(), false);
                            }
                        }
                    });
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Expects makeMapContent to have run. The picker gets the raw default level, or 1 when there
     * is none; with a default location, the measured height drives the map padding, which becomes
     * the disclaimer's bottom margin.
     */
    public void finishMapInit() {
        if (getDefaultLevel() != 100000) {
            mapLevelPicker.setValue(getDefaultLevel());
            currentLevel = getDefaultLevel();
        } else {
            currentLevel = 100000;
            mapLevelPicker.setValue(1);
        }

        if (getDefaultLocation() != null) {
            MapHelper.isMapViewExpanded = isMapFullscreen();
            int padding = MapHelper.adjustPadding(mMap, getActivity(), heightOfContentContainer, false, getDefaultLocation());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) osmDisclaimer.getLayoutParams();
            params.setMargins(0, 0, 0, padding);
        }

        int defaultLevelNumber = getDefaultLevel();
        showMarkers();
        if (defaultLevelNumber != 100000) {
            showIndoorLevel(MapHelper.mapBackspinLevelsToGmaps(defaultLevelNumber), true);
        }
    }

    @Override
    public void onResume() {
        Log.e("HM", "onResume " + this);
        if (mapView != null) {
            // The map view resumes before the setup request, so the async map is requested from a
            // running view.
            mapView.onResume();
        }
        setUpMapIfNeeded();

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e("HM", "onPause " + this);
        // pauseMap clears markers, overlay and map on every pause; each resume then issues a fresh
        // getMapAsync, whose callback rebuilds that state.
        pauseMap();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e("HM", "onDestroy " + this);
        destroyMap();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mapViewContainer != null) {
            mapViewContainer.removeView(mapView);
        }

        // The toggle button's null check also guards the position button, because makeMapContent
        // assigns both together.
        if (mapSourceToggleButton != null) {
            mapSourceToggleButton.delegate = null;
            mapPositionButton.delegate = null;
        }

        if (mapLevelPlan != null) {
            mapLevelPlan.remove();
            mapLevelPlan= null;
        }

        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }

        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Forwarding the bundle lets the map view restore its own state in onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        Log.e("Hm", "onStop " + this);
        // Clearing the flag lets the next onResume request a map even if a pending callback never
        // arrived.
        isMapBeingSetup = false;

        if (mapView != null) {
            mapView.onStop();
        }

        super.onStop();
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }

        super.onStart();
    }

    @Override
    public boolean onBackPressed() {
        if (flyout != null) {
            closePoiInfo();
        }

        if (isMapFullscreen()) {
            minimizeMap();
            toggleTabContainer();

            return true;
        }

        return false;
    }

    /**
     * Removes the subclass's markers first, then the container's markers, the level overlay and
     * the map contents, and finally suspends and pauses the map view.
     */
    private void pauseMap() {
        removeAllMarkers();
        MapHelper.removeMarkers(mapMarkersContainer);

        if (mapLevelPlan != null) {
            mapLevelPlan.remove();
            mapLevelPlan = null;
        }

        if (mMap != null) {
            mMap.clear();
        }

        if (mapView != null) {
            mapView.suspendMap();
            mapView.onPause();

        }

        doneBuildingMarkers = false;
    }

    /**
     * Delegates are cleared first so the buttons stop calling into this fragment; the view is
     * destroyed before the GoogleMap is cleared, and the null fields make later lifecycle
     * forwarding skip the map.
     */
    private void destroyMap() {
        if (mapSourceToggleButton != null) {
            mapSourceToggleButton.delegate = null;
        }
        if (mapPositionButton != null) {
            mapPositionButton.delegate = null;
        }

        if (mMap != null) {
            MapHelper.disconnectMap(mMap, activity);
        }

        if (mapViewContainer != null && mapView != null) {
            mapViewContainer.removeView(mapView);
        }

        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }


        if(mMap != null) {
            mMap.clear();
            mMap = null;
        }
    }

    private void closePoiInfo() {
        if (flyout != null) {
            flyout.hide(false);
        }

        // The picker is shown only when expanded and at zoom 17 or more, the same threshold the
        // camera listener uses.
        if (isMapFullscreen() && mMap != null && mMap.getCameraPosition().zoom >= 17.0f) {
            mapLevelPicker.setVisibility(View.VISIBLE);
        } else {
            mapLevelPicker.setVisibility(View.GONE);
        }
        mapSourceToggleButton.setVisibility(View.VISIBLE);
        mapPositionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads full-screen state from the click guard's visibility rather than from a separate flag.
     */
    private boolean isMapFullscreen() {
        return mapViewClickGuard.getVisibility() == View.GONE;
    }

    /**
     * Redraws only when forced or on a new level; for example, with currentLevel 1, an unforced
     * call for level 1 does nothing. The picker and the position button are made visible only in
     * full screen.
     */
    private void showIndoorLevel(int level, boolean forceDraw) {
        if (activity != null && supportsIndoorMap() && (forceDraw || level != currentLevel)) {
            currentLevel = level;

            mapLevelPicker.setValue(level);

            if (mapLevelPlan != null) {
                mapLevelPlan.remove();
                mapLevelPlan = null;
            }

            Level levelplan = activity.getLevel(level);
            mapLevelPlan = MapHelper.addLevelPlan(mMap, levelplan);

            if (isMapFullscreen()) {
                mapLevelPicker.setVisibility(View.VISIBLE);
                mapPositionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void displayOSMDisclaimer() {
        // The disclaimer is visible only for the OSM tile type, and stays invisible when no map
        // view exists.
        boolean currentMapTypeIsOSM = mapView != null && mapView.getCurrentMapType() == BahnMapView.MAP_TYPE.OSM;
        osmDisclaimer.setVisibility(!currentMapTypeIsOSM ? View.INVISIBLE : View.VISIBLE);
    }

    private void hideIndoorMap() {
        currentLevel = 100000;
        mapLevelPicker.setVisibility(View.GONE);
    }

    /**
     * Animates the content container's top margin for 400 ms. With a measured height of 1600 px
     * and a map-height dimension of 600 px, collapsing moves the margin from 1600 to 600 and
     * expanding from 600 to 1600.
     */
    private void toggleTabContainer() {
        ValueAnimator mapGrowAnimation;

        if (!isMapFullscreen()) {
            mapGrowAnimation = ValueAnimator.ofInt(heightOfContentContainer, (int) getResources().getDimension(R.dimen.station_main_mapHeight));
        } else {
            mapGrowAnimation = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.station_main_mapHeight), heightOfContentContainer);
        }

        // The static flag is set before the animation starts, so adjustPadding in onAnimationStart
        // sees the new state.
        MapHelper.isMapViewExpanded = isMapFullscreen();

        mapGrowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
                params.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
                contentContainer.setLayoutParams(params);
            }
        });

        mapGrowAnimation.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                int padding = MapHelper.adjustPadding(mMap, getActivity(), heightOfContentContainer, false, getDefaultLocation());

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) osmDisclaimer.getLayoutParams();
                params.setMargins(0, 0, 0, padding);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-centres on the default location at zoom 16 when collapsed or without a map,
                // and otherwise at the current zoom cut to an int, so 17.9 becomes 17.
                MapHelper.setMapViewPort(mMap, getDefaultLocation(), !isMapFullscreen() || mMap == null ? 16 : (int) mMap.getCameraPosition().zoom);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        mapGrowAnimation.setDuration(400);

        mapGrowAnimation.start();
    }
}
