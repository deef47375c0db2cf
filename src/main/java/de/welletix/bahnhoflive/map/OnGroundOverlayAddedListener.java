/*
 * Single-method callback that is handed a GroundOverlay to act on.
 */
package de.welletix.bahnhoflive.map;

import com.google.android.gms.maps.model.GroundOverlay;

public interface OnGroundOverlayAddedListener {
    void onGroundOverlayAdded(GroundOverlay groundOverlay);
}
