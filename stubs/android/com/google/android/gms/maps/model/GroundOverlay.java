/* Stand-in for the Google Maps SDK: an image laid over the map until it is removed. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap map;
    private final LatLngBounds bounds;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        this.bounds = options.getBounds();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void remove() {
        map.remove(this);
    }
}
