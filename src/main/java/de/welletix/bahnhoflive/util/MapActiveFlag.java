package de.welletix.bahnhoflive.util;

/**
 * Whether a map is currently active, shared with the icon loading of its markers.
 */
public class MapActiveFlag {
    /**
     * False until setActive(true) is called.
     */
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
