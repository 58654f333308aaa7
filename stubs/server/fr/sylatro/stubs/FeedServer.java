/*
 * Stand-in for the club's JSON feed service, which can't be had here: a small HTTP server on this
 * machine (port 8642, where the app's kFlux* strings point) that answers each call of the app from
 * the JSON files of a data folder, stubs/data unless the system property feed.data names another.
 * Every answer is computed from the request: pages of articles older than a timestamp, one site's
 * articles, an article's detail, a season or a matchday by its id (404 for an unknown id). It also
 * serves the files of the folder's images/.
 */
package fr.sylatro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedServer {

    public static final int PORT = 8642;
    /** Articles in one page of a feed. */
    public static final int PAGE_SIZE = 5;

    private static HttpServer server;
    private static File folder;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Feed server on http://localhost:" + PORT + "/ serving " + folder);
    }

    /** Starts the server on the data folder of the setting, unless it runs already. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            start(new File(System.getProperty("feed.data", "stubs/data")));
        }
    }

    public static synchronized void start(File data) throws IOException {
        stop();
        folder = data;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", FeedServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path[0].equals("images")) {
                body = Files.readAllBytes(new File(new File(folder, "images"), new File(path[1]).getName()).toPath());
                type = "image/png";
            } else {
                Object answer = answer(path);
                if (answer == null) {
                    status = 404;
                    answer = new JSONObject().put("error", "not found");
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | JSONException | ParseException | RuntimeException e) {
            status = e instanceof IOException ? 404 : 400;
            body = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer of one call, or null for an unknown path or id. */
    private static Object answer(String[] path) throws IOException, JSONException, ParseException {
        switch (path[0]) {
            case "actus": // actus/{timestamp}
                return page("articles", read("actus.json"), null, path[1]);
            case "videos": // videos/{appId}/{timestamp}
                return page("videos", read("videos.json"), null, path[2]);
            case "sites":
                if (path[1].equals("actus")) { // sites/actus/{appId}/{siteId}/{timestamp}
                    return find(read("sites.json"), "site_id", path[3]) == null ? null
                            : page("articles", read("actus.json"), Integer.valueOf(path[3]), path[4]);
                }
                return read("sites.json"); // sites/{appId}
            case "article": { // article/{id}
                JSONObject article = find(read("actus.json"), "id", path[1]);
                return article == null ? null : new JSONObject()
                        .put("html", article.getString("html")).put("image", article.getString("image"));
            }
            case "competitions": // competitions/{appId}
                return new JSONObject().put("ligues", read("competitions.json"));
            case "saisons": { // saisons/{saisonId}/{appId}
                JSONObject saison = find(read("saisons.json"), "saison_id", path[1]);
                if (saison == null) {
                    return null;
                }
                JSONArray journees = new JSONArray();
                for (int i = 0; i < saison.getJSONArray("journees").length(); i++) {
                    JSONObject journee = saison.getJSONArray("journees").getJSONObject(i);
                    journees.put(new JSONObject().put("journee_id", journee.get("journee_id"))
                            .put("intitule", journee.get("intitule")));
                }
                return new JSONObject().put("classement", saison.getJSONArray("classement"))
                        .put("matchs", saison.getJSONArray("matchs")).put("journees", journees)
                        .put("journee", saison.getInt("journee"));
            }
            case "journees": { // journees/{journeeId}
                JSONArray saisons = read("saisons.json");
                for (int i = 0; i < saisons.length(); i++) {
                    JSONObject journee = find(saisons.getJSONObject(i).getJSONArray("journees"), "journee_id", path[1]);
                    if (journee != null) {
                        return journee.getJSONArray("matchs");
                    }
                }
                return null;
            }
            case "calendrier": // calendrier/{appId}
                return read("calendrier.json");
            default:
                return null;
        }
    }

    /**
     * The items (of one site when siteId is given) strictly older than the timestamp in seconds,
     * "0" meaning no bound, newest first, PAGE_SIZE at most.
     */
    private static JSONObject page(String key, JSONArray items, Integer siteId, String timestamp)
            throws JSONException, ParseException {
        long before = Long.parseLong(timestamp) * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<JSONObject> older = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long time = format.parse(item.getString("date")).getTime();
            if ((before == 0 || time < before) && (siteId == null || item.getInt("site_id") == siteId)) {
                item.put("time", time);
                older.add(item);
            }
        }
        older.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray page = new JSONArray();
        for (JSONObject item : older.subList(0, Math.min(PAGE_SIZE, older.size()))) {
            item.remove("time");
            item.remove("html");
            page.put(item);
        }
        return new JSONObject().put(key, page);
    }

    private static JSONObject find(JSONArray items, String key, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).get(key)).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray read(String name) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8));
    }
}
