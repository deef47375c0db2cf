package de.welletix.bahnhoflive.wagenstand.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A platform track of a station, filled by Gson or read from the formation service.
 */
public class Track {
    /**
     * Gson fills this by field name, so renaming the field changes the JSON key it reads.
     */
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Entries without a name are left out.
     */
    public static ArrayList<Track> fromJSON(JSONArray tracks) {
        ArrayList<Track> result = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            // Entries that are not objects or lack a "name" are skipped.
            String name = tracks.optJSONObject(i) == null ? null : tracks.optJSONObject(i).optString("name", null);
            if (name != null) {
                Track track = new Track();
                track.name = name;
                result.add(track);
            }
        }
        return result;
    }
}
