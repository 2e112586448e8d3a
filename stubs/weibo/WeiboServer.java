/*
 * Answers two Weibo API calls from a local JSON file of tokens and users rather than real
 * accounts: the constructor loads the file, start binds an HttpServer on loopback and routes every
 * /2/ path to serve, and serve maps access_token to its owner before dispatching. Friend pages
 * slice the uid's friends list from cursor (count defaults to 50) and give next_cursor 0 on the
 * last page. Suggestions scan the token owner's friends for screen names containing q, up to count
 * (default 10). Replies are JSON over plain HTTP, and stop needs start to have run first.
 */
package weibo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weibo open API (a server that can't be had): a small HTTP server on loopback
 * over the users of a data file (weibo-data.json beside this file). It answers the two calls of
 * WeiboApi under /2/: friendships/friends.json, a page of the user's friends from a cursor, and
 * search/suggestions/at_users.json, the token owner's friends whose name holds q. Both need an
 * access_token of the data file; errors come as HTTP 400/401/404 with {"error","error_code"}.
 */
public class WeiboServer {
    public static final int DEFAULT_PORT = 18091;

    private final JsonObject tokens;
    private final JsonObject users;
    private HttpServer server;

    public WeiboServer(File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens = data.getAsJsonObject("tokens");
        users = data.getAsJsonObject("users");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/2/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new WeiboServer(new File(args.length > 1 ? args[1] : "stubs/weibo/weibo-data.json"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("weibo api on http://127.0.0.1:" + port + "/2/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JsonElement owner = tokens.get(String.valueOf(query.get("access_token")));
        if (owner == null) {
            reply(exchange, 401, error("invalid_access_token", 21332));
        } else if (path.equals("/2/friendships/friends.json")) {
            JsonObject user = users.getAsJsonObject(String.valueOf(query.get("uid")));
            if (user == null) {
                reply(exchange, 400, error("User does not exists!", 20003));
                return;
            }
            JsonArray friends = user.has("friends") ? user.getAsJsonArray("friends") : new JsonArray();
            int cursor = Math.max(0, number(query.get("cursor"), 0));
            int end = Math.min(friends.size(), cursor + number(query.get("count"), 50));
            JsonArray page = new JsonArray();
            for (int i = cursor; i < end; i++) {
                JsonObject friend = new JsonObject();
                friend.addProperty("id", Long.parseLong(friends.get(i).getAsString()));
                friend.addProperty("screen_name", users.getAsJsonObject(friends.get(i).getAsString()).get("screen_name").getAsString());
                page.add(friend);
            }
            JsonObject result = new JsonObject();
            result.add("users", page);
            result.addProperty("next_cursor", end < friends.size() ? end : 0);
            result.addProperty("previous_cursor", cursor);
            result.addProperty("total_number", friends.size());
            reply(exchange, 200, result);
        } else if (path.equals("/2/search/suggestions/at_users.json")) {
            String q = query.get("q");
            if (q == null || q.isEmpty()) {
                reply(exchange, 400, error("miss required parameter (q)", 10016));
                return;
            }
            JsonObject user = users.getAsJsonObject(owner.getAsString());
            JsonArray found = new JsonArray();
            int count = number(query.get("count"), 10);
            for (JsonElement id : user.has("friends") ? user.getAsJsonArray("friends") : new JsonArray()) {
                String name = users.getAsJsonObject(id.getAsString()).get("screen_name").getAsString();
                if (found.size() < count && name.contains(q)) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("uid", Long.parseLong(id.getAsString()));
                    suggestion.addProperty("nickname", name);
                    found.add(suggestion);
                }
            }
            reply(exchange, 200, found);
        } else {
            reply(exchange, 404, error("Request Api not found!", 10014));
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static int number(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static JsonObject error(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        error.addProperty("error_code", code);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
