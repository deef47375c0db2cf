/* Stand-in for the Google Maps SDK: a camera move, applied to the current camera position. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition target;

    CameraUpdate(CameraPosition target) {
        this.target = target;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target.target, target.zoom, current.tilt, current.bearing);
    }
}
