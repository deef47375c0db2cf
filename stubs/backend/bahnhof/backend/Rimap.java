/*
 * Part of the backend replacement (no part of the app): the station information host, with the
 * levels of a station's building by eva id.
 */
package bahnhof.backend;

import com.google.gson.JsonElement;

final class Rimap implements Backend.Host {

    @Override
    public Backend.Answer answer(Backend.Call call) {
        String prefix = "/rimap/stationinfo/";
        JsonElement info = call.path.startsWith(prefix)
                ? Data.json("rimap.json").getAsJsonObject().get(call.path.substring(prefix.length())) : null;
        return info == null ? Backend.Answer.notFound() : Backend.Answer.json(info);
    }
}
