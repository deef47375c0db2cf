/*
 * Part of the backend replacement (no part of the app): the occupancy host of parking sites, and
 * the parking sites of a station (answered for the station info host).
 */
package bahnhof.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Parking implements Backend.Host {

    private static final Pattern OCCUPANCY = Pattern.compile("/api/beta/occupancy/(\\d+)");

    /** The parking sites of the station, or null for a station without any. */
    static JsonElement sitesOf(String stationId) {
        return Data.json("parking.json").getAsJsonObject().get(stationId);
    }

    @Override
    public Backend.Answer answer(Backend.Call call) {
        Matcher m = OCCUPANCY.matcher(call.path);
        JsonElement category = m.matches() ? Data.json("occupancy.json").getAsJsonObject().get(m.group(1)) : null;
        if (category == null) {
            return Backend.Answer.notFound();
        }
        JsonObject allocation = new JsonObject();
        allocation.add("category", category);
        JsonObject answer = new JsonObject();
        // a site listed without a category answers without an allocation
        if (!category.isJsonNull()) {
            answer.add("allocation", allocation);
        }
        return Backend.Answer.json(answer);
    }
}
