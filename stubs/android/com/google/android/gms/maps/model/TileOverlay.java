/* Stand-in for the Google Maps SDK: a layer of tiles on the map until it is removed. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
