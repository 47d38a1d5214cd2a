// Stand-in for the agenda web site and the Maps Places text search, servers that can't be had
// here: one local HTTP server on 127.0.0.1 and a free port. It serves the site's pages and
// pictures from stubs/site (404 for any other path) and answers text searches from the venues of
// stubs/places.txt. Starting it points the app's settings partylist.site and partylist.maps at it.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalSite implements AutoCloseable {

    private static final Path SITE = Paths.get("stubs", "site").toAbsolutePath();
    private static final Path PLACES = Paths.get("stubs", "places.txt");

    private final HttpServer server;

    public LocalSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/maps/api/place/textsearch/json", this::textSearch);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("partylist.site", base);
        System.setProperty("partylist.maps", base);
    }

    /** The places of one kind ("venue" or "city") in the places file, by name: latitude, longitude. */
    static Map<String, double[]> places(String kind) throws IOException {
        Map<String, double[]> places = new LinkedHashMap<>();
        for (String line : Files.readAllLines(PLACES, StandardCharsets.UTF_8)) {
            String[] fields = line.split(";");
            if (fields.length == 4 && fields[0].equals(kind)) {
                places.put(fields[1], new double[]{Double.parseDouble(fields[2]), Double.parseDouble(fields[3])});
            }
        }
        return places;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = SITE.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = file.toString().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            send(exchange, 200, type, Files.readAllBytes(file));
        }
    }

    /** Answers the venues whose name the query holds, each with geometry.location lat and lng. */
    private void textSearch(HttpExchange exchange) throws IOException {
        String query = "";
        for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
            if (parameter.startsWith("query=")) {
                query = URLDecoder.decode(parameter.substring(6), StandardCharsets.UTF_8).toUpperCase();
            }
        }
        JsonArray results = new JsonArray();
        for (Map.Entry<String, double[]> venue : places("venue").entrySet()) {
            if (query.contains(venue.getKey().toUpperCase())) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", venue.getValue()[0]);
                location.addProperty("lng", venue.getValue()[1]);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("name", venue.getKey());
                result.add("geometry", geometry);
                results.add(result);
            }
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
