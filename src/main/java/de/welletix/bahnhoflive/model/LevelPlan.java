/*
 * Reads and writes a level's floor plan as JSON: the south-west and north-east corners of the
 * covered area, plus a relative image URL. toJSON writes the same keys fromJSON reads, so a plan
 * survives a round trip.
 */
package de.welletix.bahnhoflive.model;

import de.welletix.bahnhoflive.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The floor plan of a level: the corners of the area it covers and where its image is.
 */
public class LevelPlan {
    private static final String SW_LATITUDE = "southWestLatitude";
    private static final String SW_LONGITUDE = "southWestLongitude";
    private static final String NE_LATITUDE = "northEastLatitude";
    private static final String NE_LONGITUDE = "northEastLongitude";
    private static final String RELATIVE_IMAGE_URL = "relativeImageUrl";

    private double southWestLatitude;
    private double southWestLongitude;
    private double northEastLatitude;
    private double northEastLongitude;
    private String relativeImageUrl;

    /**
     * Null, or a plan without its four corners, gives null.
     */
    public static LevelPlan fromJSON(JSONObject o) {
        if (o == null) {
            return null;
        }
        try {
            LevelPlan plan = new LevelPlan();
            // getDouble throws JSONException when a key is missing or is not a number, so a single
            // missing corner turns the whole plan into null.
            plan.southWestLatitude = o.getDouble(SW_LATITUDE);
            plan.southWestLongitude = o.getDouble(SW_LONGITUDE);
            plan.northEastLatitude = o.getDouble(NE_LATITUDE);
            plan.northEastLongitude = o.getDouble(NE_LONGITUDE);
            // The image URL is read through JSONHelper rather than getString.
            plan.relativeImageUrl = JSONHelper.getStringFromJson(o, RELATIVE_IMAGE_URL);
            return plan;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put(SW_LATITUDE, southWestLatitude);
            result.put(SW_LONGITUDE, southWestLongitude);
            result.put(NE_LATITUDE, northEastLatitude);
            result.put(NE_LONGITUDE, northEastLongitude);
            // With org.json, putting a null value removes the key, so a plan without an image URL
            // is written without that key.
            result.put(RELATIVE_IMAGE_URL, relativeImageUrl);
        } catch (JSONException e) {
            // On failure, the object built so far is still returned.
            e.printStackTrace();
        }
        return result;
    }

    public double getSouthWestLatitude() {
        return southWestLatitude;
    }

    public double getSouthWestLongitude() {
        return southWestLongitude;
    }

    public double getNorthEastLatitude() {
        return northEastLatitude;
    }

    public double getNorthEastLongitude() {
        return northEastLongitude;
    }

    public String getRelativeImageUrl() {
        return relativeImageUrl;
    }
}
