/*
 * Holds a named list of map markers and whether the group is shown.
 */
package de.welletix.bahnhoflive.map.marker;

import java.util.List;

/**
 * A named group of markers shown together.
 */
public class MarkerContainer {
    private final String name;
    private final List<MeinBahnhofMarker> markers;
    /**
     * Every group starts shown.
     */
    private boolean show = true;

    public MarkerContainer(String name, List<MeinBahnhofMarker> markers) {
        this.name = name;
        this.markers = markers;
    }

    public List<MeinBahnhofMarker> getMarkers() {
        return markers;
    }

    public boolean isShow() {
        return show;
    }
}
