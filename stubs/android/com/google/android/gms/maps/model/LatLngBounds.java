/*
 * Stand-in for the Google Maps SDK: a rectangle between a south-west and a north-east corner; a
 * rectangle whose west edge lies east of its east edge crosses the 180th meridian.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean inLatitude = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        boolean inLongitude = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
                : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        return inLatitude && inLongitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && ((LatLngBounds) o).southwest.equals(southwest)
                && ((LatLngBounds) o).northeast.equals(northeast);
    }

    @Override
    public int hashCode() {
        return southwest.hashCode() * 31 + northeast.hashCode();
    }
}
