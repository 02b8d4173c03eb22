/*
 * Serves canned answers for the video data API and the suggestion service from a catalogue file on
 * a local port. It counts requests against a quota and can sleep before each answer.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video data API (/youtube/v3/search, channels, playlistItems, videos) and the
 * suggestion service (/complete/search), on 127.0.0.1. Every answer is computed from the
 * catalogue file (channels and their videos). Once the quota of requests is spent, each answer
 * is HTTP 403; a quota below zero means no limit.
 */
public class ApiServer {
    public final HttpServer server;
    public final JSONArray channels;
    /** All videos, newest first. */
    public final List<JSONObject> videos = new ArrayList<>();
    public volatile int quota = -1;
    /** How long each answer takes, in milliseconds, as a distant server's would. */
    public volatile long delay;
    public final AtomicInteger spent = new AtomicInteger();

    public ApiServer(File catalogue) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
        channels = data.getJSONArray("channels");
        JSONArray all = data.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            videos.add(all.getJSONObject(i));
        }
        videos.sort((a, b) -> b.optString("publishedAt").compareTo(a.optString("publishedAt")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The scheme and host to set as the app's api.host. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Thread.sleep(delay);
            // Unlike the real API, no key parameter is checked and only the request count triggers
            // a 403. The error body also lacks the real errors array with a reason.
            if (quota >= 0 && spent.incrementAndGet() > quota) {
                status = 403;
                body = "{\"error\": {\"code\": 403, \"message\": \"quota exceeded\"}}";
            } else {
                body = answer(exchange.getRequestURI().getPath(), params(exchange.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException | JSONException | InterruptedException e) {
            status = 400;
            body = "{\"error\": {\"code\": 400, \"message\": " + JSONObject.quote(e.toString()) + "}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        switch (path) {
            case "/complete/search":
                return suggestions(q).toString();
            case "/youtube/v3/search":
                // Without type=channel, only videos are searched, whereas the real API's search
                // returns videos, channels and playlists when no type is given.
                if ("channel".equals(p.get("type"))) {
                    return channelSearch(q, Integer.parseInt(p.getOrDefault("maxResults", "5"))).toString();
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject video : videos) {
                    if (contains(video.getString("title"), q) || contains(video.getString("description"), q)) {
                        found.add(video);
                    }
                }
                return page(found, p, true).toString();
            case "/youtube/v3/channels":
                JSONArray items = new JSONArray();
                JSONObject channel = channel("id", p.get("id"));
                if (channel != null) {
                    items.put(new JSONObject().put("contentDetails",
                            new JSONObject().put("relatedPlaylists", new JSONObject().put("uploads", channel.getString("uploads")))));
                }
                return new JSONObject().put("items", items).toString();
            case "/youtube/v3/playlistItems":
                List<JSONObject> uploads = new ArrayList<>();
                JSONObject owner = channel("uploads", p.get("playlistId"));
                for (JSONObject video : videos) {
                    if (owner != null && video.getString("channel").equals(owner.getString("id"))) {
                        uploads.add(video);
                    }
                }
                return page(uploads, p, false).toString();
            case "/youtube/v3/videos":
                JSONArray details = new JSONArray();
                for (JSONObject video : videos) {
                    // Only a single exact id matches here, while the real videos endpoint also
                    // accepts a comma-separated list of ids.
                    if (video.getString("id").equals(p.get("id"))) {
                        details.put(new JSONObject().put("contentDetails", new JSONObject().put("duration", video.getString("duration"))));
                    }
                }
                return new JSONObject().put("items", details).toString();
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    private static boolean contains(String text, String q) {
        return text.toLowerCase(Locale.ROOT).contains(q);
    }

    private JSONObject channel(String key, String value) throws JSONException {
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString(key).equals(value)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray suggestions(String q) throws JSONException {
        JSONArray titles = new JSONArray();
        List<String> all = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            all.add(channels.getJSONObject(i).getString("title"));
        }
        for (JSONObject video : videos) {
            all.add(video.getString("title"));
        }
        for (String title : all) {
            if (titles.length() < 10 && title.toLowerCase(Locale.ROOT).startsWith(q)) {
                titles.put(title);
            }
        }
        return new JSONArray().put(q).put(titles);
    }

    private JSONObject channelSearch(String q, int max) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < channels.length() && items.length() < max; i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (contains(channel.getString("title"), q)) {
                items.put(new JSONObject().put("id", new JSONObject().put("channelId", channel.getString("id")))
                        .put("snippet", new JSONObject().put("title", channel.getString("title")).put("thumbnails",
                                new JSONObject().put("default", new JSONObject().put("url", channel.getString("thumbnail"))))));
            }
        }
        return new JSONObject().put("items", items);
    }

    /** One page of the videos: maxResults from the offset that pageToken names. */
    private static JSONObject page(List<JSONObject> list, Map<String, String> p, boolean search) throws JSONException {
        int max = Integer.parseInt(p.getOrDefault("maxResults", "5"));
        // pageToken is a plain decimal offset here, while the real API issues opaque tokens. The
        // next token is from + max, for example "5" after the first five results.
        int from = Integer.parseInt(p.getOrDefault("pageToken", "0"));
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + max); i++) {
            JSONObject video = list.get(i);
            JSONObject snippet = new JSONObject().put("title", video.getString("title"))
                    .put("description", video.getString("description")).put("publishedAt", video.getString("publishedAt"))
                    .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", video.getString("thumbnail"))));
            JSONObject item = new JSONObject().put("snippet", snippet);
            if (search) {
                item.put("id", new JSONObject().put("videoId", video.getString("id")));
            } else {
                snippet.put("resourceId", new JSONObject().put("videoId", video.getString("id")));
            }
            items.put(item);
        }
        JSONObject answer = new JSONObject().put("items", items).put("pageInfo",
                new JSONObject().put("totalResults", list.size()));
        if (from + max < list.size()) {
            answer.put("nextPageToken", Integer.toString(from + max));
        }
        return answer;
    }
}
