/*
 * The backend replacement (no part of the app): one HTTP server on 127.0.0.1 at a free port that
 * serves every host the app calls from the data files in stubs/backend/data. The app's
 * BahnhofHurlStack sends https://HOST/PATH?Q to ${backend.url}/HOST/PATH?Q, so the first path
 * segment names the host the app meant.
 */
package bahnhof.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Backend {

    /** One request as the app sent it, the host segment taken off the path. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;

        Call(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(JsonElement json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer notFound() {
            return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Host {
        Answer answer(Call call) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Host> hosts = new HashMap<>();

    private Backend() throws IOException {
        Data data = new Data();
        StationInfo stationInfo = new StationInfo(data);
        hosts.put("stationinfo.example", stationInfo);
        hosts.put("iris.example", new Iris());
        Formations formations = new Formations(stationInfo);
        hosts.put("ws.favendo.de", formations);
        hosts.put("istformation.example", formations);
        hosts.put("backend.example", new Backspin());
        hosts.put("facilities.example", new Facilities());
        hosts.put("opendata.dbbahnpark.info", new Parking());
        hosts.put("rimap.example", new Rimap());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server and points the app at it through the system property backend.url. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        System.setProperty("backend.url", backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many times the backspin lists (levels, venue categories, offers) were served in full. */
    public int backspinListsServed() {
        return Backspin.LISTS_SERVED.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        int slash = rawPath.indexOf('/', 1);
        String hostName = slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash);
        String path = slash < 0 ? "/" : URLDecoder.decode(rawPath.substring(slash), "UTF-8");
        Host host = hosts.get(hostName);
        Answer answer;
        try (InputStream in = exchange.getRequestBody()) {
            Call call = new Call(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), readAll(in));
            answer = host == null ? Answer.notFound() : host.answer(call);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
