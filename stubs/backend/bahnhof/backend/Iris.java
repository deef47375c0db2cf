/*
 * Part of the backend replacement (no part of the app): the timetable host in the IRIS form.
 * "plan/EVA/yyMMdd/HH" gives the runs of that hour with their planned times, platforms and paths;
 * "fchg/EVA" the changes of today's and tomorrow's runs (delay, changed platform, cancellation,
 * message codes).
 */
package bahnhof.backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Iris implements Backend.Host {

    private static final Pattern PLAN = Pattern.compile("/iris-tts/timetable/plan/(\\d+)/(\\d{6})/(\\d{2})");
    private static final Pattern CHANGES = Pattern.compile("/iris-tts/timetable/fchg/(\\d+)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyMMddHHmm");

    @Override
    public Backend.Answer answer(Backend.Call call) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><timetable>");
        Matcher plan = PLAN.matcher(call.path);
        Matcher changes = CHANGES.matcher(call.path);
        if (plan.matches()) {
            LocalDate day = LocalDate.parse(plan.group(2), DateTimeFormatter.ofPattern("yyMMdd"));
            for (Lines.Run run : Lines.runs(plan.group(1), day, Integer.parseInt(plan.group(3)))) {
                xml.append("<s id=\"").append(run.id()).append("\"><tl")
                        .append(run.text("c") == null ? "" : " c=\"" + run.text("c") + "\"")
                        .append(" n=\"").append(run.number()).append("\"/>");
                planned(xml, run, "ar", "from");
                planned(xml, run, "dp", "to");
                xml.append("</s>");
            }
        } else if (changes.matches()) {
            for (LocalDate day = Lines.today(); !day.isAfter(Lines.today().plusDays(1)); day = day.plusDays(1)) {
                for (int hour = 0; hour < 24; hour++) {
                    for (Lines.Run run : Lines.runs(changes.group(1), day, hour)) {
                        xml.append("<s id=\"").append(run.id()).append("\">");
                        changed(xml, run, "ar");
                        changed(xml, run, "dp");
                        xml.append("</s>");
                    }
                }
            }
        } else {
            return Backend.Answer.notFound();
        }
        xml.append("</timetable>");
        return new Backend.Answer(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void planned(StringBuilder xml, Lines.Run run, String movement, String path) {
        LocalDateTime time = run.planned(movement);
        if (time != null) {
            xml.append('<').append(movement).append(" pt=\"").append(time.format(TIME)).append("\" pp=\"").append(run.text("pp"))
                    .append("\" ppth=\"").append(run.text(path)).append('"');
            if (run.text("l") != null) {
                xml.append(" l=\"").append(run.text("l")).append('"');
            }
            xml.append("/>");
        }
    }

    private static void changed(StringBuilder xml, Lines.Run run, String movement) {
        if (run.planned(movement) == null) {
            return;
        }
        xml.append('<').append(movement).append(" ct=\"").append(run.actual(movement).format(TIME)).append('"');
        if (run.text("cp") != null) {
            xml.append(" cp=\"").append(run.text("cp")).append('"');
        }
        if (run.line.has("cancelled")) {
            xml.append(" cs=\"c\"");
        }
        xml.append('>');
        if (run.line.has("messages")) {
            for (JsonElement code : run.line.getAsJsonArray("messages")) {
                xml.append("<m t=\"d\" c=\"").append(code.getAsString()).append("\"/>");
            }
        }
        xml.append("</").append(movement).append('>');
    }
}
