package de.welletix.bahnhoflive.wagenstand.models;

/**
 * A platform track of a station, filled by Gson.
 */
public class Track {
    private String name;

    public String getName() {
        return name;
    }
}
