/*
 * Reads offers from JSON into simple value objects and writes them back under the same four keys.
 * Both readers keep the array's order, so a list written with toJSON can be read back with
 * fromJSONArray(String).
 */
package de.welletix.bahnhoflive.model;

import de.welletix.bahnhoflive.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A current offer of the backspin backend, shown among the news.
 */
public class VenueOffer {
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String RELATIVE_IMAGE_URL = "relativeImageUrl";
    private static final String MODIFIED_AT = "modifiedAt";

    private String name;
    private String description;
    private String relativeImageUrl;
    private String modifiedAt;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRelativeImageUrl() {
        return relativeImageUrl;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    /**
     * Entries that are no objects are skipped; a null array gives an empty list.
     */
    public static List<VenueOffer> fromJSONArray(JSONArray offers) {
        List<VenueOffer> result = new ArrayList<>();
        if (offers != null) {
            for (int i = 0; i < offers.length(); i++) {
                // optJSONObject gives null for entries that are not objects, which are then
                // skipped. For example, [{...}, "x"] yields one offer.
                JSONObject o = offers.optJSONObject(i);
                if (o != null) {
                    VenueOffer offer = new VenueOffer();
                    // Fields are read through JSONHelper, which throws no checked exception here,
                    // so every object entry yields an offer.
                    offer.name = JSONHelper.getStringFromJson(o, NAME);
                    offer.description = JSONHelper.getStringFromJson(o, DESCRIPTION);
                    offer.relativeImageUrl = JSONHelper.getStringFromJson(o, RELATIVE_IMAGE_URL);
                    offer.modifiedAt = JSONHelper.getStringFromJson(o, MODIFIED_AT);
                    result.add(offer);
                }
            }
        }
        return result;
    }

    /**
     * Null or malformed text gives an empty list.
     */
    public static List<VenueOffer> fromJSONArray(String offers) {
        try {
            // Null text skips parsing and goes to the JSONArray overload, which returns an empty
            // list for null.
            return fromJSONArray(offers == null ? null : new JSONArray(offers));
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed text also ends as an empty list, so callers of this overload never get
            // null.
            return new ArrayList<>();
        }
    }

    public static JSONArray toJSON(List<VenueOffer> offers) {
        JSONArray result = new JSONArray();
        for (VenueOffer offer : offers) {
            try {
                // org.json drops a key whose value is null, so an offer missing a field is written
                // without it.
                result.put(new JSONObject().put(NAME, offer.name).put(DESCRIPTION, offer.description)
                        .put(RELATIVE_IMAGE_URL, offer.relativeImageUrl).put(MODIFIED_AT, offer.modifiedAt));
            } catch (JSONException e) {
                // An offer whose object fails to build is left out, and the rest are still
                // written.
                e.printStackTrace();
            }
        }
        return result;
    }
}
