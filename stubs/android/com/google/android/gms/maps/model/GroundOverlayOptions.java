/* Stand-in for the Google Maps SDK: an image laid over a rectangle of the map. */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    private LatLngBounds bounds;
    private BitmapDescriptor image;
    private float zIndex;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public BitmapDescriptor getImage() {
        return image;
    }
}
