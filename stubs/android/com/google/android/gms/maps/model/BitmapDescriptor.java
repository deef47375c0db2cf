/* Stand-in for the Google Maps SDK: names the image a marker or overlay is drawn with. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(" + source + ")";
    }
}
