/*
 * Stand-in for the app's server at https://api.example/, which can't be reached from here. It
 * serves a data folder on 127.0.0.1: GET /App/V1/Events, /Holidays, /Promotions and /Albums answer
 * {"data": [...]} from Events.json, Holidays.json, Promotions.json and Albums.json in that folder
 * (each holding {"data": [...]}); any other path serves the file of that name from the folder,
 * such as the photos. For the three alert categories only the alerts whose "states" is empty or
 * holds one of the request's states[] abbreviations are kept. The files are read on every request,
 * so they can be changed while it runs.
 *
 * Run: java -cp CLASSES:ORG_JSON apiexample.ApiServer DATA_FOLDER PORT, where CLASSES is the
 * build's classes folder and ORG_JSON a jar with org.json (org.json:json, or the android-all jar),
 * then start the app with -Dflagapp.server=http://127.0.0.1:PORT/ .
 */
package apiexample;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    private static final List<String> CATEGORIES = Arrays.asList("Events", "Holidays", "Promotions", "Albums");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Port 0 takes any free port; read it from getAddress().getPort(), and end with stop(0). */
    public static HttpServer start(final File dataFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange, dataFolder);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", new byte[0]);
                }
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File dataFolder) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String category = path.startsWith("/App/V1/") ? path.substring("/App/V1/".length()) : "";

        if (CATEGORIES.contains(category)) {
            JSONObject body = new JSONObject(readText(new File(dataFolder, category + ".json")));
            if (!category.equals("Albums")) {
                body.put("data", filterByStates(body.getJSONArray("data"), requestedStates(exchange)));
            }
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
            return;
        }

        File file = new File(dataFolder, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    /** The values of every states[] pair in the query, e.g. "states%5B%5D=VA&states%5B%5D=PA". */
    private static Set<String> requestedStates(HttpExchange exchange) throws IOException {
        Set<String> states = new HashSet<String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && URLDecoder.decode(parts[0], "UTF-8").equals("states[]")) {
                    states.add(URLDecoder.decode(parts[1], "UTF-8"));
                }
            }
        }
        return states;
    }

    private static JSONArray filterByStates(JSONArray alerts, Set<String> states) throws Exception {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            JSONArray alertStates = alert.getJSONArray("states");
            boolean keep = alertStates.length() == 0;
            for (int j = 0; j < alertStates.length() && !keep; j++) {
                keep = states.contains(alertStates.getJSONObject(j).getString("abbr"));
            }
            if (keep) {
                kept.put(alert);
            }
        }
        return kept;
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** No-cache keeps Volley from answering a later request from its disk cache. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
