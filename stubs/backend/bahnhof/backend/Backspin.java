/*
 * Part of the backend replacement (no part of the app): the backspin host. The levels, venue
 * categories and offers of all stations, each with the time it was last modified (the newest
 * "modifiedAt" among them); the venues of one station's root venue; images by their relative URL.
 */
package bahnhof.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backspin implements Backend.Host {

    private static final String BASE = "/backspin-backend";
    private static final Pattern LIST = Pattern.compile(BASE + "/rest/v1/(levels|venuecategories|venueoffers)/(lastmodified)?");
    private static final Pattern VENUES = Pattern.compile(BASE + "/rest/v1/rootvenues/([^/]+)/venues/");
    private static final Pattern IMAGE = Pattern.compile(BASE + "(/images/[^/]+)/[a-z]+");

    /** The number of times each list was served in full, so a test can tell when the app's cache was used. */
    static final AtomicInteger LISTS_SERVED = new AtomicInteger();

    @Override
    public Backend.Answer answer(Backend.Call call) throws IOException {
        Matcher m = LIST.matcher(call.path);
        if (m.matches()) {
            JsonArray list = Data.json("backspin/" + m.group(1) + ".json").getAsJsonArray();
            if (m.group(2) != null) {
                return new Backend.Answer(200, "text/plain; charset=utf-8", lastModified(list).getBytes(StandardCharsets.UTF_8));
            }
            LISTS_SERVED.incrementAndGet();
            return Backend.Answer.json(list);
        }
        m = VENUES.matcher(call.path);
        if (m.matches()) {
            JsonElement venues = Data.json("backspin/venues.json").getAsJsonObject().get(m.group(1));
            return venues == null ? Backend.Answer.notFound() : Backend.Answer.json(venues);
        }
        m = IMAGE.matcher(call.path);
        if (m.matches()) {
            byte[] image = Data.bytes("backspin" + m.group(1) + ".png");
            return image == null ? Backend.Answer.notFound() : new Backend.Answer(200, "image/png", image);
        }
        return Backend.Answer.notFound();
    }

    private static String lastModified(JsonArray list) {
        String newest = null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String modifiedAt = o.get("modifiedAt").getAsString();
            if (newest == null || OffsetDateTime.parse(modifiedAt).isAfter(OffsetDateTime.parse(newest))) {
                newest = modifiedAt;
            }
        }
        return newest;
    }
}
