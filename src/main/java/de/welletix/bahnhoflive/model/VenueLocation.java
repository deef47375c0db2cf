/*
 * Parses, writes and looks up a venue's locations, and gives each one a map marker. fromJSON reads
 * a single object; the String overload and fromJSONArray wrap it for text. toJSON and toJSONArray
 * write the same five keys back. A location is matched to its venue by id, and getMarkerOptions
 * places a pin at its center.
 */
package de.welletix.bahnhoflive.model;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place of a venue: its position, its backspin level and whether it is indoors.
 */
public class VenueLocation implements MarkerBackingModel {
    private static final String ID = "id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LEVELNUMBER = "levelNumber";
    private static final String INDOOR = "indoor";

    private String id;
    private LatLng center;
    private int levelNumber;
    private boolean indoor;

    /**
     * A missing id or position gives null.
     */
    public static VenueLocation fromJSON(JSONObject o) {
        try {
            VenueLocation location = new VenueLocation();
            // getString and getDouble throw for a missing id, latitude or longitude, so those
            // three are required.
            location.id = o.getString(ID);
            location.center = new LatLng(o.getDouble(LATITUDE), o.getDouble(LONGITUDE));
            // Level and indoor flag are optional and default to 0 and false.
            location.levelNumber = o.optInt(LEVELNUMBER, 0);
            location.indoor = o.optBoolean(INDOOR, false);
            return location;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or malformed text gives null.
     */
    public static VenueLocation fromJSON(String json) {
        try {
            // A null string returns null without building a JSONObject.
            return json == null ? null : fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Locations that fail to parse are skipped; malformed text gives an empty list.
     */
    public static List<VenueLocation> fromJSONArray(String json) {
        List<VenueLocation> result = new ArrayList<>();
        try {
            // If the text is not a JSON array, nothing has been added yet, so the result is empty.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects, and objects fromJSON rejects, are skipped. For
                // example, [{valid location}, 5, {"id":"a"}] gives one location, since the last
                // entry has no position.
                VenueLocation location = array.optJSONObject(i) == null ? null : fromJSON(array.optJSONObject(i));
                if (location != null) {
                    result.add(location);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONArray toJSONArray(List<VenueLocation> locations) {
        JSONArray result = new JSONArray();
        if (locations != null) {
            for (VenueLocation location : locations) {
                // The list's order is kept.
                result.put(location.toJSON());
            }
        }
        return result;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put(ID, id);
            // center is written as separate latitude and longitude keys, matching what fromJSON
            // reads.
            result.put(LATITUDE, center.latitude);
            result.put(LONGITUDE, center.longitude);
            result.put(LEVELNUMBER, levelNumber);
            result.put(INDOOR, indoor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public boolean isIndoor() {
        return indoor;
    }

    /**
     * The venue this location belongs to, or null.
     */
    public Venue findVenueForLocation(List<Venue> venues) {
        if (venues != null) {
            for (Venue venue : venues) {
                if (venue.getVenueLocations() != null) {
                    for (VenueLocation location : venue.getVenueLocations()) {
                        // Locations are compared by id. The first venue in list order holding a
                        // location with the same id wins, and venues without locations are passed
                        // over.
                        if (location.id.equals(id)) {
                            return venue;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public MarkerOptions getMarkerOptions() {
        // The icon comes from getMarkerIcon, so the pin drawable is chosen in one place.
        return new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromResource(getMarkerIcon()));
    }

    @Override
    public int getMarkerIcon() {
        return R.drawable.venue_pin;
    }
}
