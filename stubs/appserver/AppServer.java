// Stand-in for the app's servers, which can't be had here: the sync API (recommended videos, S3
// keys, music genres, cloud config and music list, rewards config), the explore feed, the theme and
// audio pack CDN, the country lookup, the price conversion and the remote config of the ad SDK.
// It listens on 127.0.0.1 and answers from the files under its data folder (stubs/appserver/data).
// The app reaches it through the HTTP helpers' server-base setting (network.ServerBase), which turns
// https://host/path?query into <base>/host/path?query; so the first path segment names the host.
//
//   .../api_2_0.php?query=Q            data/<host>/<dir>/api_2_0/Q.json
//       query=tunes&genre=G             .../api_2_0/tunes/G.json
//       query=rewards_config&language=L .../api_2_0/rewards_config/L.json (en.json when L has none)
//   <host>/feed/*.php                   explore feed actions on the state read from feed/feed.json
//   <host>/json/                        country of the caller's address: json/<address>.json
//   .../convert?from=A&to=B&amount=N    N converted with the rates in <dir>/rates.json
//   <host>/v1/config?apiKey=K           remote config for the key: v1/config/K.json
//   .../Name.zip                        the file, or else the folder Name zipped on request
//   anything else                       the file at that path
// A path with no exact match takes the one that differs only in case (the code names the pack
// CDN's folders both as On_Demand and on_demand). Unknown things answer 404, missing parameters 400.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the data folder over HTTP on loopback. Each request is logged, its query is decoded, and
 * its first path segment is taken as the host; serve then picks a handler by the last name or the
 * path. Feed actions change an in-memory copy of each host's feed.json that is never written back,
 * and getFeed reads that same copy under the same lock.
 */
public class AppServer {
    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONObject> feeds = new LinkedHashMap<>();
    private HttpServer server;

    public AppServer(File root) {
        this.root = root;
    }

    /** The data kept in the source tree (run from the project folder). */
    public AppServer() {
        this(new File("stubs/appserver/data"));
    }

    /** Starts on a free loopback port. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    // Any exception thrown by a handler turns into a 500 whose body is the
                    // exception text.
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The value for the server-base setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request served so far, as "host/path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The explore feed's current state for a host (as changed by the feed actions). */
    public synchronized JSONObject getFeed(String host) throws IOException, JSONException {
        return feed(host);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // The log keeps the raw path and query, still encoded and without the leading slash.
        requests.add(rawPath.substring(1) + (rawQuery != null ? "?" + rawQuery : ""));
        Map<String, String> params = parseQuery(rawQuery);
        String path = URLDecoder.decode(rawPath, "UTF-8");
        // This check runs after decoding, so an encoded %2E%2E is caught too; any path holding two
        // dots, even inside a file name, gets 400.
        if (path.contains("..")) {
            send(exchange, 400, "text/plain", bytes("bad path"));
            return;
        }
        String[] parts = path.substring(1).split("/", 2);
        String host = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        // For example, "/cdn/packs/On_Demand/a.zip" gives host "cdn", dir "packs/On_Demand/" and
        // name "a.zip".
        String dir = rest.lastIndexOf('/') >= 0 ? rest.substring(0, rest.lastIndexOf('/') + 1) : "";
        String name = rest.substring(dir.length());

        if (name.equals("api_2_0.php")) {
            api(exchange, host, dir, params);
        } else if (dir.equals("feed/") && name.endsWith(".php")) {
            feedAction(exchange, host, name, params);
        } else if (rest.equals("json/") || rest.equals("json")) {
            country(exchange, host, exchange.getRemoteAddress().getAddress().getHostAddress());
        } else if (name.equals("convert")) {
            convert(exchange, host, dir, params);
        } else if (rest.equals("v1/config")) {
            if (!params.containsKey("apiKey")) {
                send(exchange, 400, "application/json", bytes("{\"error\":\"apiKey missing\"}"));
                return;
            }
            sendFile(exchange, new File(root, host + "/v1/config/" + params.get("apiKey") + ".json"));
        } else if (name.endsWith(".zip")) {
            zip(exchange, new File(root, host + "/" + rest));
        } else {
            sendFile(exchange, new File(root, host + "/" + rest));
        }
    }

    private void api(HttpExchange exchange, String host, String dir, Map<String, String> params) throws IOException {
        String query = params.get("query");
        if (query == null) {
            send(exchange, 400, "application/json", bytes("{\"error\":\"query missing\"}"));
            return;
        }
        File base = new File(root, host + "/" + dir + "api_2_0");
        if (query.equals("tunes")) {
            String genre = params.get("genre");
            if (genre == null || genre.isEmpty()) {
                send(exchange, 400, "application/json", bytes("{\"error\":\"genre missing\"}"));
                return;
            }
            sendFile(exchange, new File(base, "tunes/" + genre + ".json"));
        } else if (query.equals("rewards_config")) {
            String language = params.get("language");
            File file = new File(base, "rewards_config/" + language + ".json");
            // The file is built before the null check, so a missing language names "null.json",
            // but en.json is swapped in either way.
            if (language == null || !file.isFile()) {
                file = new File(base, "rewards_config/en.json");
            }
            sendFile(exchange, file);
        } else {
            sendFile(exchange, new File(base, query + ".json"));
        }
    }

    private synchronized JSONObject feed(String host) throws IOException, JSONException {
        JSONObject feed = feeds.get(host);
        if (feed == null) {
            File file = new File(root, host + "/feed/feed.json");
            // With no feed.json the host starts with empty lists, so every action on it answers
            // 404.
            feed = file.isFile() ? new JSONObject(read(file)) : new JSONObject().put("videos", new JSONArray()).put("users", new JSONArray());
            feeds.put(host, feed);
        }
        return feed;
    }

    private synchronized void feedAction(HttpExchange exchange, String host, String name, Map<String, String> params) throws Exception {
        JSONObject feed = feed(host);
        JSONObject result = new JSONObject();
        switch (name) {
            case "getdeletevideo.php": {
                int index = find(feed.getJSONArray("videos"), "mediaid", params.get("mediaid"));
                if (index < 0) {
                    break;
                }
                feed.getJSONArray("videos").remove(index);
                result.put("status", "deleted").put("mediaid", params.get("mediaid"));
                send(exchange, 200, "application/json", bytes(result.toString()));
                return;
            }
            case "getFlagfromNative.php": {
                int index = find(feed.getJSONArray("videos"), "mediaid", params.get("mediaId"));
                if (index < 0 || params.get("flag") == null) {
                    break;
                }
                JSONObject video = feed.getJSONArray("videos").getJSONObject(index);
                video.put("flag", Integer.parseInt(params.get("flag")));
                send(exchange, 200, "application/json", bytes(result.put("status", "flagged").put("video", video).toString()));
                return;
            }
            case "changeuserdp.php": {
                int index = find(feed.getJSONArray("users"), "userid", params.get("userid"));
                if (index < 0 || params.get("userdpurl") == null) {
                    break;
                }
                JSONObject user = feed.getJSONArray("users").getJSONObject(index);
                user.put("dp", params.get("userdpurl"));
                send(exchange, 200, "application/json", bytes(result.put("status", "updated").put("user", user).toString()));
                return;
            }
            case "updateUserDpName.php": {
                int index = find(feed.getJSONArray("users"), "userid", params.get("_loggedInUser"));
                if (index < 0 || params.get("name") == null) {
                    break;
                }
                JSONObject user = feed.getJSONArray("users").getJSONObject(index);
                user.put("name", params.get("name"));
                if (params.get("thumbLink") != null) {
                    user.put("dp", params.get("thumbLink"));
                }
                send(exchange, 200, "application/json", bytes(result.put("status", "updated").put("user", user).toString()));
                return;
            }
            default:
                break;
        }
        send(exchange, 404, "application/json", bytes("{\"status\":\"not found\"}"));
    }

    private static int find(JSONArray items, String key, String value) throws JSONException {
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(key))) {
                return i;
            }
        }
        return -1;
    }

    private void country(HttpExchange exchange, String host, String address) throws IOException, JSONException {
        File file = new File(root, host + "/json/" + address + ".json");
        if (file.isFile()) {
            sendFile(exchange, file);
            return;
        }
        JSONObject fail = new JSONObject().put("status", "fail").put("message", "reserved range").put("query", address);
        send(exchange, 200, "application/json", bytes(fail.toString()));
    }

    private void convert(HttpExchange exchange, String host, String dir, Map<String, String> params) throws Exception {
        File file = new File(root, host + "/" + dir + "rates.json");
        String from = params.get("from");
        String to = params.get("to");
        String amount = params.get("amount");
        if (!file.isFile() || from == null || to == null) {
            // A missing rates.json gives 404; a missing from or to gives 400.
            send(exchange, file.isFile() ? 400 : 404, "application/json", bytes("{\"error\":\"cannot convert\"}"));
            return;
        }
        JSONObject rates = new JSONObject(read(file)).getJSONObject("rates");
        from = from.toUpperCase(Locale.US);
        to = to.toUpperCase(Locale.US);
        if (!rates.has(from) || !rates.has(to)) {
            send(exchange, 404, "application/json", bytes("{\"error\":\"unknown currency\"}"));
            return;
        }
        double value = amount != null ? Double.parseDouble(amount) : 1;
        // The rates share one base, so with USD 1 and EUR 0.9, from=usd&to=eur&amount=10 gives
        // rate 0.9 and result 9.0.
        double rate = rates.getDouble(to) / rates.getDouble(from);
        JSONObject result = new JSONObject().put("from", from).put("to", to).put("amount", value)
                .put("rate", rate).put("result", value * rate);
        send(exchange, 200, "application/json", bytes(result.toString()));
    }

    private void zip(HttpExchange exchange, File file) throws IOException {
        file = locate(file);
        if (file.isFile()) {
            sendFile(exchange, file);
            return;
        }
        File folder = locate(new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - 4)));
        if (!folder.isDirectory()) {
            send(exchange, 404, "text/plain", bytes("not found"));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Entry names start with the folder's own name, and each level is written in sorted
            // order.
            addToZip(zip, folder, folder.getName() + "/");
        }
        send(exchange, 200, "application/zip", out.toByteArray());
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** The file at the path, or else one whose path differs from it only in case. */
    private File locate(File file) {
        List<File> found = matches(file);
        // An exact path wins when it exists; otherwise the first case-insensitive match is used.
        return file.exists() || found.isEmpty() ? file : found.get(0);
    }

    /** The files under the data folder whose paths equal the given one but for case. */
    private List<File> matches(File file) {
        List<File> found = new ArrayList<>();
        // The recursion climbs up to root and comes back down, keeping at each level every child
        // whose name matches the wanted one, ignoring case.
        if (file.equals(root)) {
            found.add(root);
        } else if (file.getParentFile() != null) {
            for (File parent : matches(file.getParentFile())) {
                String[] names = parent.list();
                for (String name : names != null ? names : new String[0]) {
                    if (name.equalsIgnoreCase(file.getName())) {
                        found.add(new File(parent, name));
                    }
                }
            }
        }
        return found;
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        file = locate(file);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", bytes("not found"));
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json"
                : file.getName().endsWith(".zip") ? "application/zip" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // A length of -1 tells HttpServer there is no body; HEAD gets the same status and no body.
        exchange.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            // A key with no "=" maps to an empty string, and a repeated key keeps its last value.
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            params.put(key, value);
        }
        return params;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
