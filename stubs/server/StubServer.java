/*
 * Stand-in for every server the app talks to (news API, push API, video API, app config, web pages,
 * ad server, video catalog). It is no copy of any of them: a small HTTPS (443) and HTTP (80) server
 * that answers from the data files under stubs/data/<host>/<path>, plus the few endpoints that
 * keep state or filter (see route). A file under <access log's folder>/override/<host>/<path> is
 * served in place of the data file (tests put other answers there, e.g. a closed service's config).
 * Each request is appended to an access log, so a test can see which tracking URLs arrived.
 *
 * Run: java stubs/server/StubServer.java <data dir> <keystore.jks> <access log> [address, 127.0.0.1 by default]
 */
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
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static Path data;
    static Path override;
    static Path accessLog;

    /** An answer: status, content type, body. */
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]).toAbsolutePath();
        accessLog = Paths.get(args[2]).toAbsolutePath();
        Files.createDirectories(accessLog.getParent());
        override = accessLog.resolveSibling("override");

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        String address = args.length > 3 ? args[3] : "127.0.0.1";
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("stub server listening on 443 and 80");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (StubServer.class) {
                Files.writeString(accessLog, method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery) + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            reply = route(host, method, path, query(rawQuery), new String(body, StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("X-BoltzMessenger-UserKey"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** The endpoints that keep state or filter; everything else is a data file. */
    static Reply route(String host, String method, String path, Map<String, String> query, String body, String userKey)
            throws IOException {
        if (host.equals("push-api.example") && path.startsWith(PUSH_API)) return push(method, path.substring(PUSH_API.length()), body, userKey);
        if ((host.equals("video-api.example") || host.equals("ntv-vcms.logica.io")) && path.startsWith("/api/v1/")) return videoApi(path, query);
        return file(host, path);
    }

    static Reply file(String host, String path) throws IOException {
        Path replaced = override.resolve(host).resolve(path.substring(1)).normalize();
        Path file = Files.isRegularFile(replaced) ? replaced : data.resolve(host).resolve(path.substring(1)).normalize();
        // an override folder in place of a file stands for "gone"
        if (Files.isDirectory(replaced) || !file.startsWith(data) && !file.startsWith(override) || !Files.isRegularFile(file)) {
            return Reply.json(404, "{\"error\":\"not found\"}");
        }
        return new Reply(200, type(file.getFileName().toString()), Files.readAllBytes(file));
    }

    static String type(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".xml")) return "application/xml; charset=utf-8";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- push API (push-api.example/bm/api/v1.1/): devices and their channel subscriptions, in memory ----

    static final String PUSH_API = "/bm/api/v1.1/";
    static final String[] PUSH_CHANNELS = {"1", "2", "3"};
    static final String[] PUSH_CHANNEL_NAMES = {"notify", "important", "normal"};
    /** user_key -> push token; user_key -> subscribed channel ids (a new device has all of them) */
    static final Map<String, String> pushTokens = new LinkedHashMap<>();
    static final Map<String, java.util.Set<String>> pushSubscribed = new LinkedHashMap<>();

    static synchronized Reply push(String method, String path, String body, String userKey) {
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (path.equals("devices") && method.equals("POST")) {
            if (!token.find() || token.group(1).isEmpty()) return Reply.json(400, "{\"reason\":\"token required\"}");
            String key = java.util.UUID.randomUUID().toString();
            pushTokens.put(key, token.group(1));
            pushSubscribed.put(key, new java.util.TreeSet<>(java.util.List.of(PUSH_CHANNELS)));
            return Reply.json(200, "{\"user_key\":\"" + key + "\"}");
        }
        if (userKey == null || !pushTokens.containsKey(userKey)) return Reply.json(401, "{\"reason\":\"unknown user_key\"}");
        if (path.equals("devices") && method.equals("PUT")) {
            if (!token.find() || token.group(1).isEmpty()) return Reply.json(400, "{\"reason\":\"token required\"}");
            pushTokens.put(userKey, token.group(1));
            return Reply.json(200, "{\"user_key\":\"" + userKey + "\"}");
        }
        if (path.equals("channels") && method.equals("GET")) {
            StringBuilder json = new StringBuilder("[");
            for (int i = 0; i < PUSH_CHANNELS.length; i++) {
                json.append(i == 0 ? "" : ",").append("{\"channel_id\":\"").append(PUSH_CHANNELS[i])
                        .append("\",\"channel_name\":\"").append(PUSH_CHANNEL_NAMES[i])
                        .append("\",\"subscribed\":").append(pushSubscribed.get(userKey).contains(PUSH_CHANNELS[i])).append("}");
            }
            return Reply.json(200, json.append("]").toString());
        }
        String channel = path.startsWith("channels/") ? path.substring("channels/".length()) : "";
        if (!java.util.List.of(PUSH_CHANNELS).contains(channel)) return Reply.json(404, "{\"reason\":\"not found\"}");
        if (method.equals("PUT")) pushSubscribed.get(userKey).add(channel);
        else if (method.equals("DELETE")) pushSubscribed.get(userKey).remove(channel);
        else return Reply.json(405, "{\"reason\":\"method not allowed\"}");
        return Reply.json(200, "{}");
    }

    // ---- video API (video-api.example, also served as ntv-vcms.logica.io): medias filtered by tags
    // and limit, newest (highest media_id) first; chapters of the media_id list in its order. Data:
    // stubs/data/video-api.example/api/v1/medias/<media_id>.json, chapters/<media_id>.json (an array).

    static Reply videoApi(String path, Map<String, String> query) throws IOException {
        Path dir = data.resolve("video-api.example/api/v1");
        boolean medias = path.equals("/api/v1/medias");
        if (!medias && !path.equals("/api/v1/chapters")) return file("video-api.example", path);
        if (!query.containsKey("app_id") || !query.containsKey("device_code")) {
            return Reply.json(400, "{\"error\":\"app_id and device_code are required\"}");
        }
        java.util.List<String> items = new java.util.ArrayList<>();
        if (medias) {
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
            java.util.List<Path> files;
            try (java.util.stream.Stream<Path> list = Files.list(dir.resolve("medias"))) {
                files = list.sorted(java.util.Comparator.comparing((Path f) -> Integer.parseInt(f.getFileName().toString().replace(".json", ""))).reversed()).toList();
            }
            java.util.regex.Pattern tags = java.util.regex.Pattern.compile("\"tags\"\\s*:\\s*\\[([^\\]]*)\\]");
            for (Path f : files) {
                String media = Files.readString(f).trim();
                java.util.regex.Matcher m = tags.matcher(media);
                if (items.size() < limit && (!query.containsKey("tags") || m.find() && m.group(1).contains("\"" + query.get("tags") + "\""))) items.add(media);
            }
        } else {
            for (String id : query.getOrDefault("media_id", "").split(",")) {
                Path f = dir.resolve("chapters").resolve(id.trim() + ".json").normalize();
                // an override of chapters/<media_id>.json stands in for the data file
                Path o = override.resolve("video-api.example/api/v1/chapters").resolve(id.trim() + ".json").normalize();
                if (o.startsWith(override) && Files.isRegularFile(o)) f = o;
                String chapters = (f.startsWith(dir) || f.startsWith(override)) && Files.isRegularFile(f) ? Files.readString(f).trim() : "[]";
                if (chapters.length() > 2) items.add(chapters.substring(1, chapters.length() - 1).trim());
            }
        }
        return Reply.json(200, "{\"" + (medias ? "medias" : "chapters") + "\":[" + String.join(",", items) + "]}");
    }
}

