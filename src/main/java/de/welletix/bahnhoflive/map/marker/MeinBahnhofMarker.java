package de.welletix.bahnhoflive.map.marker;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import de.welletix.bahnhoflive.MarkerBackingModel;

/**
 * Links a map marker to the model it shows, and remembers whether its icon has been loaded.
 */
public class MeinBahnhofMarker {
    /**
     * Not final: setMarker replaces the marker, or sets it to null once it is gone from the map.
     */
    private Marker marker;
    private final MarkerBackingModel model;
    private boolean hasIconBeenSet;

    public MeinBahnhofMarker(Marker marker, MarkerBackingModel model) {
        this.marker = marker;
        this.model = model;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public MarkerBackingModel getModel() {
        return model;
    }

    public void setHasIconBeenSet(boolean hasIconBeenSet) {
        this.hasIconBeenSet = hasIconBeenSet;
    }

    /**
     * Does nothing once the marker has been removed from the map.
     */
    public void setIcon(BitmapDescriptor icon) {
        // With no marker, hasIconBeenSet stays as it was, so the icon still counts as not yet set.
        if (marker != null) {
            marker.setIcon(icon);
            hasIconBeenSet = true;
        }
    }
}
