/*
 * Lets the app show either the normal Google base map or OpenStreetMap tiles. The chosen source is
 * kept in a field and applied once the GoogleMap arrives asynchronously; until then, switching
 * only records the choice. Switching to OSM blanks the base map and lays a URL tile overlay over
 * it, and that overlay is removed again before any later switch.
 */
package de.welletix.bahnhoflive.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import de.welletix.bahnhoflive.RestHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * The app's map view: Google's map tiles, or OpenStreetMap's laid over an empty map.
 */
public class BahnMapView extends MapView {

    public enum MAP_TYPE {
        GOOGLE_MAPS,
        OSM
    }

    private static final String OSM_TILE_URL = "https://tile.openstreetmap.org/%d/%d/%d.png";

    /**
     * Starts as GOOGLE_MAPS, and is also the source applied when the map becomes ready.
     */
    private MAP_TYPE currentMapType = MAP_TYPE.GOOGLE_MAPS;
    private GoogleMap map;
    private TileOverlay osmTiles;
    private int levelCount;

    public BahnMapView(Context context, GoogleMapOptions options) {
        super(context, options);
        // The map arrives later; storing it and re-applying currentMapType makes a switch made
        // before the map was ready take effect here.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                switchMapSource(currentMapType);
            }
        });
    }

    /**
     * The number of levels the station has.
     */
    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public MAP_TYPE getCurrentMapType() {
        return currentMapType;
    }

    public void toggleMapSource() {
        // Flips between the two sources, e.g. OSM becomes GOOGLE_MAPS and GOOGLE_MAPS becomes OSM.
        switchMapSource(currentMapType == MAP_TYPE.GOOGLE_MAPS ? MAP_TYPE.OSM : MAP_TYPE.GOOGLE_MAPS);
    }

    public void switchMapSource(MAP_TYPE mapType) {
        currentMapType = mapType;
        if (map == null) {
            return;
        }
        // Removing the previous overlay first keeps at most one OSM layer on the map, whichever
        // source comes next.
        if (osmTiles != null) {
            osmTiles.remove();
            osmTiles = null;
        }
        if (mapType == MAP_TYPE.OSM) {
            // MAP_TYPE_NONE hides Google's own tiles so only the overlay shows.
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
            osmTiles = map.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {
                    try {
                        // Locale.ENGLISH keeps the numbers in ASCII digits. The format takes zoom,
                        // x, y in that order, e.g. zoom 15, x 17602, y 10744 gives
                        // .../15/17602/10744.png.
                        return new URL(String.format(Locale.ENGLISH, OSM_TILE_URL, zoom, x, y));
                    } catch (MalformedURLException e) {
                        // A null URL tells the tile provider there is no tile for that position.
                        return null;
                    }
                }
            }));
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Stops loading level images and forgets the tile layer, which the map drops with its other
     * objects when paused.
     */
    public void suspendMap() {
        RestHelper.getQueue().cancelAll("GO");
        // Clearing the reference keeps the next switchMapSource from calling remove on an overlay
        // the map has already dropped.
        osmTiles = null;
    }
}
