/*
 * Replacements, run on this machine, for the two web services the app asks and that can't be had here:
 * - the photo search server, http://photos.example: search2.php?lat=&lon=&radius=&service= answers the
 *   photos of stubs/photos.tsv within radius metres whose service is in the bitmask (instagram 1,
 *   flickr 2, locr 4, snapr 8), and /img/ serves their placeholder images from stubs/img;
 * - the Google Places web service, https://maps.googleapis.com: place/autocomplete answers the places of
 *   stubs/places.tsv whose names hold the input, place/details the location of a reference.
 * stubs/hosts points both names at 127.0.0.1; the build makes the https key, target/places.p12.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServers {

    private static final String[] SERVICES = { "instagram", "flickr", "locr", "snapr" };
    private static final String JSON = "application/json; charset=utf-8";
    private static HttpServer photoServer;
    private static HttpsServer placesServer;

    public static synchronized void start() throws Exception {
        if (photoServer == null) {
            photoServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            photoServer.createContext("/search2.php", StubServers::searchPhotos);
            photoServer.createContext("/img/", StubServers::image);
            photoServer.start();
        }
        if (placesServer == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("target/places.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            placesServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            placesServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            placesServer.createContext("/maps/api/place/", StubServers::places);
            placesServer.start();
        }
    }

    /** Takes the photo search server down, as when it can't be reached; start() brings it back. */
    public static synchronized void stopPhotoServer() {
        photoServer.stop(0);
        photoServer = null;
    }

    private static void searchPhotos(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        double radius = Double.parseDouble(query.get("radius"));
        int service = Integer.parseInt(query.get("service"));
        JSONArray photos = new JSONArray();
        for (String[] row : rows("stubs/photos.tsv")) {
            int bit = 1 << java.util.Arrays.asList(SERVICES).indexOf(row[0]);
            double pLat = Double.parseDouble(row[1]);
            double pLon = Double.parseDouble(row[2]);
            if ((service & bit) != 0 && metres(lat, lon, pLat, pLon) <= radius) {
                String image = "http://photos.example/img/" + row[0] + ".jpg";
                photos.put(json("type", row[0], "lat", row[1], "lon", row[2], "title", row[3], "user", row[4],
                        "date", row[5], "thumbnail", image, "photo", image, "link", row[6]));
            }
        }
        send(exchange, 200, JSON, photos.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs/img", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/jpeg", Files.readAllBytes(file));
    }

    /**
     * Only the key/value fields built here are returned, and any key parameter is ignored. The
     * public Places web service refuses requests without a valid key (REQUEST_DENIED), and its
     * autocomplete and details results carry many more fields than description, reference and
     * geometry.location.
     */
    private static void places(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = json("status", "ZERO_RESULTS");
        if (path.endsWith("/autocomplete/json")) {
            JSONArray predictions = new JSONArray();
            for (String[] row : rows("stubs/places.tsv")) {
                // A place matches when its name contains the input anywhere, ignoring case. A
                // missing or empty input therefore matches every row here, whereas the public
                // service treats input as required and answers INVALID_REQUEST without it.
                if (row[1].toLowerCase().contains(query.getOrDefault("input", "").toLowerCase())) {
                    predictions.put(json("description", row[1], "reference", row[0]));
                }
            }
            // Any other path under /maps/api/place/, and a details reference with no matching row,
            // keeps the ZERO_RESULTS answer from above with HTTP 200.
            answer = json("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions);
        } else if (path.endsWith("/details/json")) {
            for (String[] row : rows("stubs/places.tsv")) {
                if (row[0].equals(query.get("reference"))) {
                    JSONObject location = json("lat", Double.parseDouble(row[2]), "lng", Double.parseDouble(row[3]));
                    answer = json("status", "OK", "result", json("geometry", json("location", location)));
                }
            }
        }
        send(exchange, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
