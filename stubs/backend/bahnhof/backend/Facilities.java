/*
 * Part of the backend replacement (no part of the app): the facility status host. The elevators
 * and escalators of a station, or those with the requested equipment numbers, with their state.
 */
package bahnhof.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class Facilities implements Backend.Host {

    @Override
    public Backend.Answer answer(Backend.Call call) {
        if (!call.path.equals("/fasta/v2/facilities")) {
            return Backend.Answer.notFound();
        }
        String station = call.query.get("stationnumber");
        List<String> numbers = Arrays.asList(call.query.getOrDefault("equipmentnumbers", "").split(","));
        JsonArray result = new JsonArray();
        for (JsonElement e : Data.json("facilities.json").getAsJsonArray()) {
            JsonObject facility = e.getAsJsonObject();
            if (station != null ? facility.get("stationnumber").getAsString().equals(station)
                    : numbers.contains(facility.get("equipmentnumber").getAsString())) {
                result.add(facility);
            }
        }
        return Backend.Answer.json(result);
    }
}
