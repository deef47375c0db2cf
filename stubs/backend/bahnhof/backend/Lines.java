/*
 * Part of the backend replacement (no part of the app): the train lines of data/lines.json, each
 * running once an hour, every day. A run's train number is the line's base plus twice the hour;
 * its id is the line key with the day and hour.
 */
package bahnhof.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Lines {

    static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    /** One run of a line at one eva id. */
    static final class Run {
        final String eva;
        final JsonObject line;
        final LocalDate day;
        final int hour;

        Run(String eva, JsonObject line, LocalDate day, int hour) {
            this.eva = eva;
            this.line = line;
            this.day = day;
            this.hour = hour;
        }

        String id() {
            return line.get("key").getAsString() + "-" + day.format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%02d", hour);
        }

        String number() {
            return String.valueOf(line.get("base").getAsInt() + 2 * hour);
        }

        String text(String key) {
            return line.has(key) ? line.get(key).getAsString() : null;
        }

        /** The planned time of the arrival ("ar") or departure ("dp"), or null when the run has none. */
        LocalDateTime planned(String movement) {
            return line.has(movement) ? day.atTime(hour, Integer.parseInt(text(movement))) : null;
        }

        /** The time the run actually leaves (or ends). */
        LocalDateTime actual(String movement) {
            LocalDateTime planned = planned(movement);
            return planned == null || !line.has("delay") ? planned : planned.plusMinutes(line.get("delay").getAsInt());
        }

        String platform() {
            return line.has("cp") ? text("cp") : text("pp");
        }
    }

    /** The runs at the eva id in the hour of the day. */
    static List<Run> runs(String eva, LocalDate day, int hour) {
        List<Run> runs = new ArrayList<>();
        JsonElement lines = Data.json("lines.json").getAsJsonObject().get(eva);
        for (int i = 0; lines != null && i < lines.getAsJsonArray().size(); i++) {
            runs.add(new Run(eva, lines.getAsJsonArray().get(i).getAsJsonObject(), day, hour));
        }
        return runs;
    }

    /** Every run of the day at the eva ids. */
    static List<Run> runs(List<String> evas, LocalDate day) {
        List<Run> runs = new ArrayList<>();
        for (String eva : evas) {
            for (int hour = 0; hour < 24; hour++) {
                runs.addAll(runs(eva, day, hour));
            }
        }
        return runs;
    }

    static LocalDate today() {
        return LocalDate.now(BERLIN);
    }
}
