/*
 * Part of the backend replacement (no part of the app): the station info host. Station lookup by
 * name, by position (nearest first) and the default stations, each answered with the stations'
 * short form; one station's full data by its id; its parking sites; its site plan PDF.
 */
package bahnhof.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StationInfo implements Backend.Host {

    private static final String API = "/station-info/rest/api/";
    private static final String[] SHORT_FORM = {"id", "eva_ids", "title", "location"};
    private static final int NEARBY_COUNT = 10;
    private static final Pattern PARKING = Pattern.compile(API + "station/([^/]+)/parking");
    private static final Pattern PLAN = Pattern.compile("/station-info/plans/([^/]+)\\.pdf");

    private final Data data;

    StationInfo(Data data) {
        this.data = data;
    }

    @Override
    public Backend.Answer answer(Backend.Call call) throws IOException {
        if (call.path.equals(API + "stations/default")) {
            return Backend.Answer.json(shortForms(filter(s -> s.has("default") && s.get("default").getAsBoolean())));
        }
        if (call.path.equals(API + "stations") && call.query.containsKey("name")) {
            String name = normalize(call.query.get("name"));
            List<JsonObject> found = filter(s -> normalize(s.get("title").getAsString()).contains(name));
            found.sort(Comparator.comparing((JsonObject s) -> !normalize(s.get("title").getAsString()).startsWith(name))
                    .thenComparing(s -> s.get("title").getAsString()));
            return Backend.Answer.json(shortForms(found));
        }
        if (call.path.equals(API + "stations") && call.query.containsKey("lat")) {
            double lat = Double.parseDouble(call.query.get("lat"));
            double lng = Double.parseDouble(call.query.get("lng"));
            List<JsonObject> all = filter(s -> true);
            all.sort(Comparator.comparingDouble(s -> distance(s, lat, lng)));
            return Backend.Answer.json(shortForms(all.subList(0, Math.min(NEARBY_COUNT, all.size()))));
        }
        Matcher parking = PARKING.matcher(call.path);
        if (parking.matches()) {
            JsonElement sites = Parking.sitesOf(parking.group(1));
            return sites == null ? Backend.Answer.notFound() : Backend.Answer.json(sites);
        }
        Matcher plan = PLAN.matcher(call.path);
        if (plan.matches()) {
            byte[] pdf = Data.bytes("plans/" + plan.group(1) + ".pdf");
            return pdf == null ? Backend.Answer.notFound() : new Backend.Answer(200, "application/pdf", pdf);
        }
        if (call.path.startsWith(API + "stations/")) {
            JsonArray result = new JsonArray();
            JsonObject station = station(call.path.substring((API + "stations/").length()));
            if (station != null) {
                result.add(station);
            }
            return Backend.Answer.json(result);
        }
        return Backend.Answer.notFound();
    }

    JsonObject station(String id) {
        for (JsonElement s : data.stations) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> filter(java.util.function.Predicate<JsonObject> predicate) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement s : data.stations) {
            if (predicate.test(s.getAsJsonObject())) {
                result.add(s.getAsJsonObject());
            }
        }
        return result;
    }

    private static JsonArray shortForms(List<JsonObject> stations) {
        JsonArray result = new JsonArray();
        for (JsonObject s : stations) {
            JsonObject shortForm = new JsonObject();
            for (String key : SHORT_FORM) {
                shortForm.add(key, s.get(key));
            }
            result.add(shortForm);
        }
        return result;
    }

    /** Lower case without diacritics, so "munchen" finds "München". */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.GERMAN);
    }

    /** Great-circle distance in km. */
    private static double distance(JsonObject station, double lat, double lng) {
        JsonObject location = station.getAsJsonObject("location");
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(location.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(location.get("longitude").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
