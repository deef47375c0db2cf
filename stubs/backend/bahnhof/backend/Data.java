/*
 * Part of the backend replacement (no part of the app): the data files of stubs/backend/data,
 * read from the test classpath (folder "backend").
 */
package bahnhof.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class Data {

    final JsonArray stations = json("stations.json").getAsJsonArray();

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = Data.class.getClassLoader().getResourceAsStream("backend/" + name)) {
            return in == null ? null : Backend.readAll(in);
        }
    }

    static JsonElement json(String name) {
        try {
            return JsonParser.parseString(new String(bytes(name), StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }
}
