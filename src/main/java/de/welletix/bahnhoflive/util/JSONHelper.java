package de.welletix.bahnhoflive.util;

import org.json.JSONObject;

public class JSONHelper {

    /**
     * The value under the key as text (an object or array as its JSON text), or null when the
     * key is missing or JSON null.
     */
    public static String getStringFromJson(JSONObject json, String key) {
        // isNull is also true for a missing key, so optString is reached only for present,
        // non-null values.
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
