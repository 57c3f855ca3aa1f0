package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web API (http://api.example/videos/ and http://videos.example/videoapi_2020/)
 * and its thumbnail host, over the data in stubs/run/videos.tsv. It listens on a free loopback
 * port and points the JVM's HTTP proxy at itself, so the app's URLs stay as they are; it answers by
 * the file name of the path, whatever the host. What the app sends it keeps, for a run to read
 * (from another thread, so those collections are synchronized).
 */
public class StubApi {

    /** How many videos of each category get_categories.php shows. */
    static final int CATEGORY_VIDEOS = 5;
    /** The order of a category's videos. */
    private static final Comparator<Item> BY_ID = Comparator.comparingInt(item -> Integer.parseInt(item.id));

    public static class Item {
        public String id, category, ycode, name;
        int plays, likes;
        boolean gone;
    }

    public final Map<String, String> categories = new LinkedHashMap<>();
    public final List<Item> videos = new ArrayList<>();
    /** "userid/ycode" of each favourite. */
    public final Set<String> favourites = Collections.synchronizedSet(new HashSet<String>());
    /** ycodes reported through save_deleted_video.php. */
    public final Set<String> deleted = Collections.synchronizedSet(new HashSet<String>());
    /** "userid: text" of each feedback. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    /** The id given to each device id. */
    public final Map<String, Integer> users = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** While true, every API request gets HTTP 500; thumbnails are still served. */
    public volatile boolean failing;
    private final HttpServer server;

    private StubApi() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/run/videos.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.put(f[1], f[2]);
            } else if (f[0].equals("video")) {
                Item item = new Item();
                item.id = f[1];
                item.category = f[2];
                item.ycode = f[3];
                item.plays = Integer.parseInt(f[4]);
                item.likes = Integer.parseInt(f[5]);
                item.gone = f[6].equals("gone");
                item.name = f[7];
                videos.add(item);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stub with fresh data and sends the JVM's HTTP traffic to it. */
    public static StubApi start() throws IOException {
        StubApi stub = new StubApi();
        stub.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int favouriteCount(Item item) {
        int count = item.likes;
        for (String favourite : favourites) {
            if (favourite.endsWith("/" + item.ycode)) count++;
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body;
        int status = 200;
        try {
            synchronized (this) {
                body = failing && !path.endsWith(".jpg") ? null : answer(path, query);
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        if (body == null) {
            status = failing ? 500 : 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The body for a request, or null for 404. */
    private byte[] answer(String path, Map<String, String> query) throws IOException, JSONException {
        if (path.endsWith(".jpg")) {
            // /vi/<ycode>/0.jpg: an image while the video is live
            String[] parts = path.split("/");
            String ycode = parts[parts.length - 2];
            for (Item item : videos) {
                if (item.ycode.equals(ycode) && !item.gone && !deleted.contains(ycode)) {
                    // Every live video gets this one thumbnail.png, whereas a real thumbnail host
                    // serves each video its own image.
                    return Files.readAllBytes(Paths.get("stubs/run/thumbnail.png"));
                }
            }
            return null;
        }
        String userId = query.get("userid");
        JSONObject json = new JSONObject();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "save_user.php":
                Integer id = users.get(query.get("deviceid"));
                if (id == null) {
                    id = users.size() + 1;
                    users.put(query.get("deviceid"), id);
                }
                json.put("userid", id);
                break;
            case "get_most_liked.php":
                json.put("data", page(item -> true, Comparator.comparingInt(item -> -favouriteCount(item)), userId, query));
                break;
            case "get_popular.php":
                json.put("data", page(item -> true, Comparator.comparingInt(item -> -item.plays), userId, query));
                break;
            case "get_video_of_category.php":
                json.put("data", page(item -> item.category.equals(query.get("catid")), BY_ID, userId, query));
                break;
            case "get_categories.php":
                JSONArray data = new JSONArray();
                query.put("limit", String.valueOf(CATEGORY_VIDEOS));
                for (Map.Entry<String, String> category : categories.entrySet()) {
                    data.put(new JSONObject().put("id", category.getKey()).put("name", category.getValue())
                            .put("videos", page(item -> item.category.equals(category.getKey()), BY_ID, userId, query)));
                }
                json.put("data", data);
                break;
            case "set_favourite_video.php":
                String favourite = userId + "/" + query.get("ycode");
                if (!favourites.remove(favourite)) favourites.add(favourite);
                json.put("isfav", favourites.contains(favourite) ? 1 : 0);
                break;
            case "save_deleted_video.php":
                deleted.add(query.get("ytcode"));
                json.put("status", "ok");
                break;
            case "save_feedback.php":
                feedback.add(userId + ": " + query.get("feedback"));
                json.put("status", "ok");
                break;
            default:
                return null;
        }
        // A list with nothing (more) to show is answered without "data".
        if (json.has("data") && json.getJSONArray("data").length() == 0) json.remove("data");
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The videos that pass the filter and are not deleted, in order, cut by limit and offset. */
    private JSONArray page(Predicate<Item> filter, Comparator<Item> order, String userId, Map<String, String> query)
            throws JSONException {
        List<Item> list = new ArrayList<>();
        for (Item item : videos) {
            if (filter.test(item) && !deleted.contains(item.ycode)) list.add(item);
        }
        list.sort(order);
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(list.size())));
        JSONArray array = new JSONArray();
        for (Item item : list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()))) {
            array.put(new JSONObject().put("video_id", item.id).put("name", item.name).put("ycode", item.ycode)
                    .put("isfav", favourites.contains(userId + "/" + item.ycode) ? 1 : 0)
                    .put("categoryid", item.category).put("isbookmark", 0));
        }
        return array;
    }
}
