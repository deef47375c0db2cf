package de.welletix.bahnhoflive;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A thing shown as a marker on a map screen.
 */
public interface MarkerBackingModel {
    /**
     * The options the map builds this thing's marker from.
     */
    MarkerOptions getMarkerOptions();

    /**
     * @return the drawable (a bitmap) of the marker
     */
    int getMarkerIcon();
}
