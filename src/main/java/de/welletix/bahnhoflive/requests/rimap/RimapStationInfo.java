package de.welletix.bahnhoflive.requests.rimap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the station information system knows of a station's building: its levels.
 */
public class RimapStationInfo {

    /**
     * Fill the "%s" with the station's id using String.format.
     */
    public static final String URL = "https://rimap.example/rimap/stationinfo/%s";

    private final int levelCount;

    private RimapStationInfo(int levelCount) {
        this.levelCount = levelCount;
    }

    /**
     * A station without a "levels" list counts as having none.
     */
    public static RimapStationInfo fromJSON(JSONObject info) {
        // optJSONArray also gives null when "levels" is there but is not an array, so that counts
        // as no levels too.
        JSONArray levels = info.optJSONArray("levels");
        return new RimapStationInfo(levels == null ? 0 : levels.length());
    }

    public int levelCount() {
        return levelCount;
    }
}
