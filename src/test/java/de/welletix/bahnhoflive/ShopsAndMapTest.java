/*
 * Tests the "Shoppen & Schlemmen" area of Frankfurt (Main) Hbf: its category list, venue lists and
 * detail pages, and the map that goes with the venue list. openVenues gets to a category's venues
 * and returns the map once its markers are there. markerAt, pickLevel and isFullscreen then work
 * on that map and on the map controls of the activity. The tests cover fullscreen and back
 * handling, floor levels and their ground overlays, the tile source toggle, the position button
 * and the marker flyout.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bahnhof.backend.Screen;

import de.welletix.bahnhoflive.fragment.ShoppenSchlemmenCategoryFragment;
import de.welletix.bahnhoflive.fragment.ShoppenSchlemmenDetailsFragment;
import de.welletix.bahnhoflive.fragment.ShoppenSchlemmenVenuesFragment;
import de.welletix.bahnhoflive.map.BahnMapView;
import de.welletix.bahnhoflive.map.ui.MapLevelPicker;
import de.welletix.bahnhoflive.model.Venue;
import de.welletix.bahnhoflive.util.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class ShopsAndMapTest extends AppTestBase {

    /**
     * Marker positions of two venues: the café is on level 1 and the night bar on level 0, as the
     * level test shows.
     */
    private static final LatLng CAFE = new LatLng(50.10715, 8.66350);
    private static final LatLng NIGHT_BAR = new LatLng(50.10660, 8.66420);

    /** Opens the venues of the category and waits for their markers. */
    private GoogleMap openVenues(String category) {
        openFrankfurt();
        screen.tap("Shoppen & Schlemmen");
        screen.tap(category);
        screen.waitFor(() -> screen.current() instanceof ShoppenSchlemmenVenuesFragment);
        GoogleMap map = map();
        screen.waitFor(() -> !map.getMarkers().isEmpty());
        return map;
    }

    /**
     * Positions must match exactly under LatLng.equals; when none does, the AssertionError fails
     * the test.
     */
    private static Marker markerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + position);
    }

    /** Picks the level as a finger on the level picker does. */
    private void pickLevel(int level) {
        MapLevelPicker picker = findView(MapLevelPicker.class);
        int old = picker.getValue();
        // NumberPicker.setValue does not tell the value change listener, so the listener is
        // fetched through the shadow and called with the old and new value, as a swipe would.
        picker.setValue(level);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, level);
        screen.advance(500);
    }

    private boolean isFullscreen() {
        // The click guard covers the small map; the map is fullscreen once the guard is GONE.
        return app.get().findViewById(R.id.mapFragment_clickguard).getVisibility() == View.GONE;
    }

    @Test
    public void categoriesListTheirVenuesAndAVenueShowsItsDetails() {
        openFrankfurt();
        screen.tap("Shoppen & Schlemmen");
        assertTrue(screen.current() instanceof ShoppenSchlemmenCategoryFragment);
        // The header comes first and then the categories in this order.
        assertTrue(screen.text().startsWith("Shoppen & Schlemmen\nBäckereien\nGastronomie\nPresse & Buch\nShops"));

        screen.tap("Gastronomie");
        assertTrue(screen.shows("Café Gleis 1") && screen.shows("Nachtbar Südflügel"));

        screen.tap("Café Gleis 1");
        assertTrue(screen.current() instanceof ShoppenSchlemmenDetailsFragment);
        // The open-state text is looked up from the venue with id "v-cafe", so the check does not
        // depend on the time the test runs.
        Venue cafe = null;
        for (Venue venue : app.get().getCurrentVenues()) {
            if ("v-cafe".equals(venue.getId())) {
                cafe = venue;
            }
        }
        assertEquals(app.get().getString(cafe.getOpenStateDescription()),
                ((TextView) app.get().findViewById(R.id.shopschlemmDetails_open)).getText().toString());
        assertTrue(screen.shows("Über CAFÉ GLEIS 1"));
        assertTrue(screen.shows("Mo-So: 06:00-22:00"));
        // The café shows four payment icons.
        assertEquals(4, ((LinearLayout) app.get().findViewById(R.id.shopschlemmDetails_paymentIcons)).getChildCount());

        screen.tap("+49 69 123-4567");
        Intent dial = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into a tel: URI percent-encoded: "+" becomes %2B and each space %20.
        assertEquals("tel:%2B49%2069%20123-4567", dial.getDataString());
    }

    @Test
    public void aVenueWithoutNameIsListedWithTheOthers() {
        openVenues("Presse & Buch");
        // Two rows: the venue without a name is counted like the other one.
        assertEquals(2, findView(ListView.class).getAdapter().getCount());
    }

    @Test
    public void aRecreatedVenueListShowsEachVenueOnce() {
        openVenues("Gastronomie");
        int rows = findView(ListView.class).getAdapter().getCount();
        app.recreate();
        // Screen is built for one activity instance and recreate() makes a new one, so a new
        // Screen is needed.
        screen = new Screen(app.get());
        screen.waitFor(() -> screen.current() instanceof ShoppenSchlemmenVenuesFragment);
        // The rebuilt list has as many rows as before, so no venue was added twice.
        assertEquals(rows, findView(ListView.class).getAdapter().getCount());
    }

    @Test
    public void fullscreenMapAndBackLeavingFullscreenFirst() {
        openVenues("Gastronomie");
        assertFalse(isFullscreen());
        app.get().findViewById(R.id.mapFragment_clickguard).performClick();
        screen.advance(500);
        assertTrue(isFullscreen());
        assertTrue(app.get().findViewById(R.id.mapFragment_CloseButton).isShown());

        // The first back only leaves fullscreen and stays on the venue list; only the second back
        // goes up to the categories.
        screen.back();
        screen.advance(500);
        assertFalse(isFullscreen());
        assertTrue(screen.current() instanceof ShoppenSchlemmenVenuesFragment);

        screen.back();
        assertTrue(screen.current() instanceof ShoppenSchlemmenCategoryFragment);
    }

    @Test
    public void theLevelPickerShowsThatLevelsPlanAndIndoorMarkersOnlyAtZoom17() {
        GoogleMap map = openVenues("Gastronomie");
        pickLevel(0);
        // Level 0 shows its plan as a ground overlay with these bounds.
        assertEquals(new LatLngBounds(new LatLng(50.1055, 8.6610), new LatLng(50.1085, 8.6670)),
                map.getGroundOverlays().get(0).getBounds());
        assertTrue(markerAt(map, NIGHT_BAR).isVisible());
        assertFalse(markerAt(map, CAFE).isVisible());

        pickLevel(1);
        // Changing the level replaces the overlay instead of adding a second one.
        assertEquals(1, map.getGroundOverlays().size());
        assertEquals(new LatLngBounds(new LatLng(50.1045, 8.6590), new LatLng(50.1095, 8.6690)),
                map.getGroundOverlays().get(0).getBounds());
        assertTrue(markerAt(map, CAFE).isVisible());
        assertFalse(markerAt(map, NIGHT_BAR).isVisible());

        // At zoom 16, below 17, indoor markers stay hidden on any level, so even level 0's night
        // bar is hidden.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CAFE, 16));
        pickLevel(0);
        assertFalse(markerAt(map, CAFE).isVisible());
        assertFalse(markerAt(map, NIGHT_BAR).isVisible());
    }

    @Test
    public void theTileSourceToggleSwitchesToOpenStreetMapAndIsKept() {
        GoogleMap map = openVenues("Gastronomie");
        app.get().findViewById(R.id.mapFragment_sourceToggleButton).performClick();
        assertEquals(BahnMapView.MAP_TYPE.OSM, findView(BahnMapView.class).getCurrentMapType());
        // With OpenStreetMap the Google base map is set to NONE and the tiles come from one tile
        // overlay.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());
        assertTrue(app.get().findViewById(R.id.osm_disclaimer).isShown());
        // The chosen source is stored with PrefUtil, which is why the venue list opened next, with
        // a new map, starts in OSM as well.
        assertEquals(BahnMapView.MAP_TYPE.OSM, PrefUtil.getMapSource(app.get()));

        screen.back();
        screen.tap("Gastronomie");
        GoogleMap next = map();
        screen.waitFor(() -> !next.getMarkers().isEmpty());
        assertEquals(GoogleMap.MAP_TYPE_NONE, next.getMapType());
        assertEquals(BahnMapView.MAP_TYPE.OSM, findView(BahnMapView.class).getCurrentMapType());
    }

    @Test
    public void thePositionButtonSnapsTheMapToTheUser() {
        GoogleMap map = openVenues("Gastronomie");
        // Location access is granted before the tap so that the button can follow the position
        // sent next.
        screen.allowLocation();
        app.get().findViewById(R.id.mapFragment_positionButton).performClick();
        screen.locate(50.1100, 8.6700);
        assertEquals(new LatLng(50.1100, 8.6700), map.getCameraPosition().target);
        // The camera goes to the sent fix at zoom 18.
        assertEquals(18f, map.getCameraPosition().zoom, 0.001);
    }

    @Test
    public void aVenueMarkerOpensItsFlyoutWhichLeadsToTheDetails() {
        GoogleMap map = openVenues("Gastronomie");
        Marker cafe = markerAt(map, CAFE);
        map.tapMarker(cafe);
        // Tapping a marker opens its info window and the flyout with the venue's title.
        assertTrue(cafe.isInfoWindowShown());
        View flyout = app.get().findViewById(R.id.flyout_top_container);
        assertNotNull(flyout);
        assertEquals("Café Gleis 1", ((TextView) app.get().findViewById(R.id.station_poiInfo_title)).getText().toString());

        // A tap on the flyout's top part opens the venue's detail page.
        flyout.performClick();
        screen.advance(100);
        assertTrue(screen.current() instanceof ShoppenSchlemmenDetailsFragment);
        assertTrue(screen.shows("Über CAFÉ GLEIS 1"));
    }
}
