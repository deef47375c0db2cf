/*
 * Static helpers for a station map built on Google Maps: they move the camera, add station and
 * venue markers, overlay floor-plan images, animate the map between its collapsed and full-screen
 * heights, and find or remove markers held in a tree of marker categories, containers and
 * subcategories. The static isMapViewExpanded flag is shared state that adjustPadding reads to
 * choose the bottom padding. setupMap initializes the map SDK and installs location and info
 * window support, and disconnectMap undoes that setup. Marker lookup and removal walk categories,
 * their containers and their subcategories recursively.
 */
package de.welletix.bahnhoflive.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.map.marker.MarkerCategory;
import de.welletix.bahnhoflive.map.marker.MarkerContainer;
import de.welletix.bahnhoflive.map.marker.MeinBahnhofMarker;
import de.welletix.bahnhoflive.model.Level;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.model.VenueLocation;
import de.welletix.bahnhoflive.util.MapActiveFlag;
import de.welletix.bahnhoflive.util.volley.BahnImageLoader;
import de.welletix.bahnhoflive.util.volley.BahnhofVolley;

import java.util.List;
import java.util.Locale;

public class MapHelper {

    /**
     * Format pattern for floor-plan image file names; getFilenameForLevel fills the %d, so 1 gives
     * "level1.png".
     */
    public static final String levelFile = "level%d.png";

    /**
     * Static, so one value is shared by every caller; adjustPadding reads it to choose between
     * collapsed and expanded padding.
     */
    public static boolean isMapViewExpanded = false;

    public MapHelper() {

    }

    /**
     * Animates the camera over 400 ms to loc at the given zoom; does nothing when either the
     * location or the map is null.
     */
    public static void setMapViewPort(GoogleMap map, LatLng loc, int defaultZoomLevel) {
        if (loc != null && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, defaultZoomLevel), 400, null);
        }
    }

    /**
     * Sets the map's bottom padding and returns it. When collapsed, the result is
     * bottomPaddingCollapsed minus the collapsed map height dimension, which is negative when the
     * first is smaller. When expanded, it is 63 dp converted to pixels if removePadding is true,
     * otherwise 0. It returns 0 and touches nothing when map is null.
     */
    public static int adjustPadding(GoogleMap map, Context context, int bottomPaddingCollapsed, boolean removePadding, LatLng croppedMapCenterLocatLng) {
        int result = 0;

        if (map != null) {
            if (!isMapViewExpanded)
                result = bottomPaddingCollapsed - (int) context.getResources().getDimension(R.dimen.station_main_mapHeight);
            else if (isMapViewExpanded) {
                // add padding for floorlevel button etc?
                if (removePadding == true)
                    result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, context.getResources().getDisplayMetrics());
                else
                    result = 0;
            }

            // Only the bottom edge is padded. Padding moves the visible center, so the camera is
            // moved back afterwards at the current zoom truncated to an int.
            map.setPadding(0, 0, 0, result);

            // re-set map-center and zoom
            setMapViewPort(map, croppedMapCenterLocatLng, (int)map.getCameraPosition().zoom);
        }

        return result;
    }

    /**
     * Adds a station pin centered on the location, because the anchor is 0.5/0.5, instead of
     * pointing with its bottom edge. Returns null without touching the map when the location is
     * null; map must be non-null otherwise.
     */
    public static Marker placeStationMarker(GoogleMap map, LatLng markerLocation) {
        if (markerLocation == null)
            return null;

        MarkerOptions markerOptions =
                new MarkerOptions()
                        .position(markerLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dbmappinicon))
                        .anchor(0.5f, 0.5f);

        return map.addMarker(markerOptions);
    }

    /**
     * Searches in two passes: first the direct containers of every given category, then each
     * category's subcategories recursively. A top-level match therefore wins over a nested one.
     * Matching uses Marker.equals against each wrapped marker. Null categories, item lists and
     * marker lists are skipped. Returns null for a null marker or when nothing matches.
     */
    public static MarkerBackingModel findItemForMarker(Marker marker, MarkerCategory... categories) {
        if (marker == null) {
            return null;
        }

        // jump directly to the container (non-subcategory)
        for (MarkerCategory cat : categories) {
            if(cat != null && cat.getItems() != null) {
                for (MarkerContainer container : cat.getItems()) {
                    if (container.getMarkers() != null) {
                        for (MeinBahnhofMarker bahnhofMarker : container.getMarkers()) {
                            if (marker.equals(bahnhofMarker.getMarker()))
                                return bahnhofMarker.getModel();
                        }
                    }
                }
            }
        }

        // only subcategories left?
        for (MarkerCategory cat : categories) {
            if (cat != null && cat.getSubcategories() != null) {
                for (MarkerCategory subCat : cat.getSubcategories()) {
                    // Recurses with one subcategory as the varargs array, repeating both passes
                    // one level down.
                    MarkerBackingModel item = findItemForMarker(marker, subCat);
                    if (item != null)
                        return item;
                }
            }
        }
        return null;
    }

    /**
     * Same equality match as the container pass above, but for one container. cont must be
     * non-null, and marker must be non-null whenever the container holds markers.
     */
    public static MarkerBackingModel findItemForMarker(Marker marker, MarkerContainer cont) {
        if (cont.getMarkers() != null) {
            for (MeinBahnhofMarker bahnhofMarker : cont.getMarkers()) {
                if (marker.equals(bahnhofMarker.getMarker()))
                    return bahnhofMarker.getModel();
            }
        }
        return null;
    }

    /**
     * Maps a shopping category name to its pin drawable by exact, case-sensitive comparison.
     * Unknown or null names return 0, which callers treat as no icon.
     */
    public static int getMarkerIconResourceForEinkaufsBahnhof(String category) {
        int markerIconResource = 0;

        if ("Gesundheit & Pflege".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_gesundheitundpflegepin;
        else if ("Dienstleistungen".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_dienstleistungenpin;
        else if ("Presse & Buch".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_presseundbuchpin;
        else if ("Shops".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_shopspin;
        else if ("Bäckereien".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_baeckereipin;
        else if ("Lebensmittel".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_lebensmittelpin;
        else if ("Info & Services".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_infoundservicepin;
        else if ("Gastronomie".equals(category))
            markerIconResource = R.drawable.einkaufsbahnhof_gastronomiepin;

        return markerIconResource;
    }


    /**
     * Adds a map marker for one venue location and records it, wrapped with that location, in
     * venueMarkers. The icon starts from the location's own options. The activity's category icon
     * replaces it when that resource is non-zero, and the service-store icon replaces it last when
     * the logo path contains the service-store part, so that rule overrides the category icon. A
     * null location adds nothing.
     */
    public static void addEinkaufsBahnhofMarker(MeinBahnhofActivity act, Venue venue, VenueLocation venueLocation, List<MeinBahnhofMarker> venueMarkers, GoogleMap map) {
        if (venueLocation == null)
            return;

        int markerIconResource = act.getMarkerIconResourceForVenueCategory(venue.getCategories());

        MarkerOptions mo = venueLocation.getMarkerOptions();
        if (markerIconResource != 0) {
            mo = mo.icon(BitmapDescriptorFactory.fromResource(markerIconResource));
        }

        // service stores get their own icon
        if (venue.getRelativeLogoUrl() != null && venue.getRelativeLogoUrl().contains("/appbundle/ServiceStoreIcon")) {
            mo = mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_servicestore));
        }

        Marker m = map.addMarker(mo);

        venueMarkers.add(new MeinBahnhofMarker(m, venueLocation));

    }

    /**
     * Maps a level number to the two levels the floor-plan assets cover. 2, 3, 4 and -1 become 0,
     * and 1 stays 1. Any other value, including 0, returns 9999. Example: 3 gives 0, and 5 gives
     * 9999.
     */
    public static int mapBackspinLevelsToGmaps(int backspinLevel) {
        int levelOut = 9999;
        switch (backspinLevel) {
            case 2:
            case 3:
            case 4:
            case -1:
                levelOut = 0;
                break;
            case 1:
                levelOut = 1;
                break;
        }
        return levelOut;
    }

    /**
     * Initializes the Maps SDK before the map is configured. Without fine-location permission it
     * requests it with request code 2 and leaves my-location off during this call. The info window
     * adapter is installed in both cases.
     */
    public static void setupMap(final GoogleMap map, final Activity activityContext) {
        MapsInitializer.initialize(activityContext);

        if (ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activityContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        } else
            map.setMyLocationEnabled(true);

        map.setInfoWindowAdapter(new MapWindowAdapter(activityContext));
    }

    /**
     * Turns off the location layer and indoor maps only while permission is granted, since
     * setMyLocationEnabled requires it. The info window adapter is cleared in every case.
     */
    public static void disconnectMap(GoogleMap map, Activity activityContext) {
        if (ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
            map.setIndoorEnabled(false);
        }
        map.setInfoWindowAdapter(null);
    }

    /**
     * Runs a 350 ms animator between the collapsed map height and the root view's height.
     * close=true runs from full height to collapsed. The click guard is shown when closing and
     * hidden when opening. The level picker is hidden on close.
     */
    public static void toggleFullscreenMap(final boolean close, final boolean isBreakout, final View root, final Resources res, MapView mapView, final View mapCloseButton, final View mapLevelPicker, GoogleMap map, View mapViewClickGuard) {
        int start = (close) ? root.getHeight() : res.getDimensionPixelSize(R.dimen.station_main_mapHeight);
        int end = (close) ? res.getDimensionPixelSize(R.dimen.station_main_mapHeight) : root.getHeight();

        ValueAnimator mapGrowAnimation = ValueAnimator.ofInt(start, end);
        mapGrowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });

        mapGrowAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Done at animation start, so the button disappears before the map shrinks and
                // appears as it starts growing.
                mapCloseButton.setVisibility((close) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        mapGrowAnimation.setDuration(350);
        mapGrowAnimation.start();

        mapViewClickGuard.setVisibility((close) ? View.VISIBLE : View.GONE);

        // A missing map or map view leaves no guard, whatever the close flag says.
        if (map == null) {
            mapViewClickGuard.setVisibility(View.GONE);
        } else if (mapView == null) {
            mapViewClickGuard.setVisibility(View.GONE);
        }

        if (close) {
            if (mapLevelPicker != null)
                mapLevelPicker.setVisibility(View.GONE);
        } else {
            // Opening never hides the picker. It shows it only in breakout mode at zoom 17 or
            // more, and otherwise leaves its visibility as it was.
            if (mapLevelPicker != null && isBreakout && map != null && map.getCameraPosition().zoom >= 17) {
                mapLevelPicker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Raises each non-null view in its parent's drawing order, in argument order, so the last view
     * ends on top. A null array is ignored.
     */
    public static void bringToFront(View... views) {
        if(views == null)
            return;
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].bringToFront();
            }
        }
    }

    /**
     * The initial camera uses the given center and zoom with tilt 0 and bearing 0.
     */
    public static GoogleMapOptions getDefaultMapOptions(LatLng centerOfMapPosition, float initialStationZoomLevel) {
        // Map options with compass and zoom controls disabled.
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.camera(new CameraPosition(centerOfMapPosition, initialStationZoomLevel, 0, 0)).compassEnabled(false)
                .zoomControlsEnabled(false);
        return mapOptions;
    }

    /**
     * Adds a level's floor-plan image as a ground overlay stretched over the level's bounds at
     * z-index 2. The image file depends only on the level number: 1 uses level1.png and anything
     * else uses level0.png. The plan object is only checked for null. Returns null when map,
     * level, plan, image or bounds is missing, or when adding throws a NullPointerException, which
     * is printed.
     */
    public static GroundOverlay addLevelPlan(GoogleMap map, Level level) {
        if (map == null || level == null)
            return null;

        if (level.getLevelPlan() == null)
            return null;

        // hack:
        int mappedLevel = (level.getLevelNumber() == 1) ? 1 : 0; // switch between 1 and 0 according to our asset file names
        String levelFilename = getFilenameForLevel(mappedLevel);
        // fromFile loads the named image from the app's internal storage.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromFile(levelFilename);

        LatLngBounds bounds = level.getBounds();
        if (bd != null && bounds != null) {
            try {
                return map.addGroundOverlay(
                        new GroundOverlayOptions()
                                .positionFromBounds(bounds)
                                .image(bd)
                                .zIndex(2)
                );
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("SameParameterValue")
    public static String getFilenameForLevel(int intenalLevelNumber) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, levelFile, intenalLevelNumber);
    }

    /**
     * Clears subcategories recursively first, then the category's own containers; null categories
     * and lists are skipped.
     */
    public static void removeMarkers(MarkerCategory category) {
        if (category != null) {
            if (category.getSubcategories() != null) {
                for (MarkerCategory subCat : category.getSubcategories()) {
                    removeMarkers(subCat);
                }
            }
            if (category.getItems() != null) {
                for (MarkerContainer item : category.getItems()) {
                    removeMarkers(item);
                }
            }
        }
    }

    /**
     * Removes each placed marker from the map, then clears the wrapper's marker reference and icon
     * flag. Wrappers without a marker are skipped. An exception on one marker is printed and the
     * loop continues with the next.
     */
    public static void removeMarkers(MarkerContainer container) {
        if (container != null && container.getMarkers() != null) {
            for (MeinBahnhofMarker m : container.getMarkers()) {
                if (m.getMarker() != null) {
                    try {
                        m.getMarker().remove();
                        m.setMarker(null);
                        m.setHasIconBeenSet(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a PNG icon request for the category, with its largest side equal to the marker size
     * dimension in pixels. The image loader delivers the result to a listener built for marker m
     * and the active flag.
     */
    public static void setIconForMarker(String iconCategory, MeinBahnhofMarker m, MapActiveFlag isActive, Resources applicationContextResources) {
        int size = applicationContextResources.getDimensionPixelSize(R.dimen.map_markerSize);

        String markerUrl = String.format(Locale.GERMAN, "%s%s/de?type=png&largestDimensionInPixel=%d", "https://markers.example/backend", iconCategory, size);

        BahnhofVolley.getImageLoader().get(markerUrl, BahnImageLoader.getMarkerListener(m, isActive));
    }

}
