/*
 * Part of the backend replacement (no part of the app): the train formation hosts. The formation
 * service (per station: whether a train has a formation, the formations matching a train number
 * or a platform and time window, the platforms) and the actual ("Ist") formation of one train.
 * Formations are those of today's runs of lines that have one.
 */
package bahnhof.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Formations implements Backend.Host {

    private static final Pattern SERVICE = Pattern.compile("/wagon-order/rest/v1/si/([^/]+)/(available|tracks)?");
    private static final Pattern IST = Pattern.compile("/wagenreihung/(\\d+)/(\\d{12})");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    private final StationInfo stations;

    Formations(StationInfo stations) {
        this.stations = stations;
    }

    @Override
    public Backend.Answer answer(Backend.Call call) {
        Matcher service = SERVICE.matcher(call.path);
        Matcher ist = IST.matcher(call.path);
        if (service.matches()) {
            JsonObject station = stations.station(service.group(1));
            List<Lines.Run> runs = new ArrayList<>();
            for (Lines.Run run : station == null ? new ArrayList<Lines.Run>() : Lines.runs(evas(station), Lines.today())) {
                if (run.line.has("formation") && run.planned("dp") != null) {
                    runs.add(run);
                }
            }
            if ("tracks".equals(service.group(2))) {
                TreeSet<String> platforms = new TreeSet<>();
                for (Lines.Run run : runs) {
                    platforms.add(run.text("pp"));
                }
                JsonArray tracks = new JsonArray();
                for (String platform : platforms) {
                    JsonObject track = new JsonObject();
                    track.addProperty("name", platform);
                    tracks.add(track);
                }
                return Backend.Answer.json(listOf("tracks", tracks));
            }
            JsonObject query = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
            JsonArray found = new JsonArray();
            for (Lines.Run run : runs) {
                if (matches(run, query)) {
                    found.add(formation(run));
                }
            }
            if ("available".equals(service.group(2))) {
                JsonObject record = new JsonObject();
                record.addProperty("trainRecordsAvailable", found.size() > 0);
                JsonArray records = new JsonArray();
                records.add(record);
                return Backend.Answer.json(listOf("stations", records));
            }
            return Backend.Answer.json(found);
        }
        if (ist.matches()) {
            LocalDateTime departure = LocalDateTime.parse(ist.group(2), DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
            for (Lines.Run run : Lines.runs(List.of(call.query.get("eva")), departure.toLocalDate())) {
                if (run.number().equals(ist.group(1)) && departure.equals(run.planned("dp"))
                        && run.line.has("ist") && run.line.get("ist").getAsBoolean()) {
                    return Backend.Answer.json(istFormation(run));
                }
            }
        }
        return Backend.Answer.notFound();
    }

    /** The answer form of the service: a list holding one object with the array under the key. */
    private static JsonArray listOf(String key, JsonArray array) {
        JsonObject answer = new JsonObject();
        answer.add(key, array);
        JsonArray result = new JsonArray();
        result.add(answer);
        return result;
    }

    private static List<String> evas(JsonObject station) {
        List<String> evas = new ArrayList<>();
        for (JsonElement eva : station.getAsJsonArray("eva_ids")) {
            evas.add(eva.getAsString());
        }
        return evas;
    }

    /** A train number alone, or the platform and a time window around the departure, as far as given. */
    private static boolean matches(Lines.Run run, JsonObject query) {
        if (query.has("trainNumber")) {
            return run.number().equals(query.get("trainNumber").getAsString());
        }
        if (query.has("platform") && !run.text("pp").equals(query.get("platform").getAsString())) {
            return false;
        }
        if (query.has("time")) {
            LocalDateTime asked = run.day.atTime(LocalTime.parse(query.get("time").getAsString(), HH_MM));
            long minutes = Duration.between(asked, run.planned("dp")).toMinutes();
            JsonObject offset = query.getAsJsonObject("timeOffset");
            long before = offset == null ? 0 : offset.get("before").getAsLong();
            long after = offset == null ? 0 : offset.get("after").getAsLong();
            return minutes >= -before && minutes <= after;
        }
        return true;
    }

    private static String destination(Lines.Run run) {
        String[] path = run.text("to").split("\\|");
        return path[path.length - 1];
    }

    private static JsonObject formation(Lines.Run run) {
        JsonArray waggons = new JsonArray();
        JsonArray order = run.line.getAsJsonArray("formation");
        for (int i = 0; i < order.size(); i++) {
            JsonObject waggon = new JsonObject();
            waggon.addProperty("waggonNumber", String.valueOf(i + 1));
            waggon.add("type", order.get(i).getAsJsonObject().get("type"));
            waggon.add("sections", order.get(i).getAsJsonObject().get("sections"));
            waggons.add(waggon);
        }
        JsonObject destinationObject = new JsonObject();
        destinationObject.addProperty("destinationName", destination(run));
        JsonObject subtrain = new JsonObject();
        subtrain.addProperty("trainType", run.text("c"));
        subtrain.addProperty("trainNumber", run.number());
        subtrain.add("destination", destinationObject);
        subtrain.add("waggons", waggons);
        JsonArray subtrains = new JsonArray();
        subtrains.add(subtrain);
        JsonObject formation = new JsonObject();
        formation.addProperty("platform", run.text("pp"));
        formation.addProperty("time", run.planned("dp").format(HH_MM));
        formation.add("subtrains", subtrains);
        return formation;
    }

    /** The formation as the train actually stands: at its actual platform, with its waggons in place. */
    private static JsonObject istFormation(Lines.Run run) {
        JsonArray vehicles = new JsonArray();
        JsonArray order = run.line.getAsJsonArray("formation");
        for (int i = 0; i < order.size(); i++) {
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("wagenordnungsnummer", String.valueOf(i + 1));
            vehicle.add("kategorie", order.get(i).getAsJsonObject().get("type"));
            vehicle.addProperty("fahrzeugsektor", order.get(i).getAsJsonObject().getAsJsonArray("sections").get(0).getAsString());
            vehicles.add(vehicle);
        }
        JsonObject group = new JsonObject();
        group.addProperty("verkehrlichezugnummer", run.number());
        group.addProperty("zielbetriebsstellename", destination(run));
        group.add("allFahrzeug", vehicles);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject halt = new JsonObject();
        halt.addProperty("abfahrtszeit", run.actual("dp").toString());
        halt.addProperty("gleisbezeichnung", run.platform());
        halt.addProperty("evanummer", run.eva);
        JsonObject information = new JsonObject();
        information.addProperty("zuggattung", run.text("c"));
        information.addProperty("zugnummer", run.number());
        information.add("halt", halt);
        information.add("allFahrzeuggruppe", groups);
        JsonObject data = new JsonObject();
        data.add("istformation", information);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("meta", new JsonObject());
        return answer;
    }
}
