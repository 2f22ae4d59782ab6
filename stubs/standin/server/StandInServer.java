/*
 * Stand-in server (not app code) for the outside servers the app talks to, none of which can be
 * had here: the watch platform (ASP.NET web service, payload under "d"), its MQTT broker (handed
 * on to the embedded moquette broker), the platform's voice upload and download, the
 * early-education content API, the chatbot's bind API, Google's reverse geocoding, the LiveOS
 * vote service (LiveVotes) and the video overlay's VideoOS ad service (VideoOs). It listens on
 * loopback only, keeps what it is sent in memory, and starts from the seed file
 * stubs/standin/server/seed.json.
 * Runs reach it as their HTTP proxy (http.proxyHost/http.proxyPort), so requests keep the hosts
 * the code names and are answered by path, and by host where a route names one.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    /** The seed file, relative to the project folder (the working folder of Maven and its tests). */
    public static final String DEFAULT_SEED = "stubs/standin/server/seed.json";
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    private interface Handler {
        void handle(HttpExchange ex, Matcher m, byte[] body) throws IOException;
    }

    /** One answered path (a regular expression over the lower-cased path), for one host or for any. */
    private static final class Route {
        final String host;
        final Pattern path;
        final Handler handler;

        Route(String host, String path, Handler handler) {
            this.host = host;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private final Platform platform;
    private final JsonObject content;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JsonObject> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> tulingBindings = new ConcurrentHashMap<>();
    private final LiveVotes liveVotes = new LiveVotes();
    private final Map<String, Set<String>> topics = new ConcurrentHashMap<>();
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final AtomicInteger pushIds = new AtomicInteger();
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private HttpServer http;
    private Server broker;
    private VideoOs videoOs;
    private int mqttPort;

    private StandInServer(JsonObject seed) {
        platform = new Platform(seed);
        content = Json.obj(seed, "content");
        routes.add(new Route(null, "/server/(mobileservice|robotservice)\\.asmx/(.+)", this::webMethod));
        routes.add(new Route(null, "/server/getmqttdata\\.asmx/geturl", (ex, m, b) -> {
            JsonObject url = new JsonObject();
            url.addProperty("url", LOOPBACK + ":" + mqttPort);
            JsonObject d = new JsonObject();
            d.add("d", url);
            json(ex, 200, d);
        }));
        routes.add(new Route(null, "/server/pushmessage\\.ashx", this::upload));
        routes.add(new Route(null, "/tools/shx520dow\\.ashx", (ex, m, b) -> {
            byte[] file = files.get(query(ex.getRequestURI().getRawQuery()).getOrDefault("FileName", ""));
            send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        }));
        routes.add(new Route("maps.googleapis.com", "/maps/api/geocode/json", (ex, m, b) -> { // Google's reverse geocoding
            String[] latlng = query(ex.getRequestURI().getRawQuery()).getOrDefault("latlng", "0,0").split(",");
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", platform.address(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
            JsonArray results = new JsonArray();
            results.add(result);
            JsonObject r = new JsonObject();
            r.addProperty("status", "OK");
            r.add("results", results);
            json(ex, 200, r);
        }));
        routes.add(new Route("iot-ai.tuling123.com", "/app-author/(bind|bind_status)", this::tuling));
        routes.add(new Route(null, "/(list|query|refresh_device_token)", this::educationContent));
        routes.add(new Route("liveapi.sdkvendor.example", "/api/v1/(tags|adstags)/([^/]+)/vote", (ex, m, b) -> {
            JsonObject r = liveVotes.vote(m.group(1), ex.getRequestURI().getPath().substring(m.start(2), m.end(2)), form(b));
            json(ex, r.get("status").getAsInt() == 0 ? 200 : 400, r);
        }));
        routes.add(new Route(null, "/standin/push", (ex, m, b) -> {
            JsonObject row = Json.obj(Json.parse(new String(b, StandardCharsets.UTF_8)));
            String login = Json.str(row, "LoginName", "");
            row.remove("LoginName");
            JsonObject r = new JsonObject();
            r.addProperty("published", push(login, row));
            json(ex, 200, r);
        }));
        routes.add(new Route("videoos.example", "/(api/.+|framework/.+)", this::videoOs));
        routes.add(new Route("ads-api.sdk-host.example", "/(api/server/summary|api/ad/.+)", this::videoOs));
        routes.add(new Route(null, "/standin/videoos/(showflow|hideflow)", (ex, m, b) -> {
            videoOsLive(m.group(1).equals("showflow"));
            json(ex, 200, new JsonObject());
        }));
    }

    /** Starts the stand-in from the default seed file; a port of 0 takes any free one. */
    public static StandInServer start(int httpPort, int mqttPort) throws IOException {
        return start(httpPort, mqttPort, Paths.get(System.getProperty("standin.seed", DEFAULT_SEED)));
    }

    public static StandInServer start(int httpPort, int mqttPort, Path seed) throws IOException {
        StandInServer s = new StandInServer(Json.obj(Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))));
        s.videoOs = new VideoOs(Json.obj(Json.parse(new String(Files.readAllBytes(Paths.get(VideoOs.DEFAULT_DATA)), StandardCharsets.UTF_8))));
        s.startBroker(mqttPort);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        s.http.createContext("/", s::dispatch);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        log("HTTP on " + LOOPBACK + ":" + s.httpPort() + " (use it as the HTTP proxy), MQTT on " + LOOPBACK + ":" + s.mqttPort);
        return s;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int mqttPort() {
        return mqttPort;
    }

    /** The parameters of every call of a web method (platform or account api, or the chatbot's bind / bind_status), content API method (list, query, refresh_device_token) or VideoOS path (api/config, ...) so far, oldest first. */
    public List<JsonObject> received(String api) {
        return received.getOrDefault(api, Collections.emptyList());
    }

    /** The code last mailed to the address for a registration (R_VailEmail_V2), or null. */
    public String emailCode(String email) {
        return platform.emailCode(email);
    }

    /** The text fields of every voice upload so far (with Url, the name it is stored under), oldest first. */
    public List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Whether the user's phone has subscribed on the broker (pushes published before that are not delivered). */
    public boolean subscribed(String loginName) {
        return subscribed.contains(loginName);
    }

    /** Points this JVM's plain-HTTP traffic at the stand-in (loopback itself is never proxied). */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", LOOPBACK);
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (broker != null) broker.stopServer();
        http = null;
        broker = null;
    }

    /**
     * Publishes one platform message (MG_UserMsgM fields, e.g. From, Desc, Context, MsgType,
     * AlarmType) to the user as a UserMsgPush on each topic the user's phone uses; returns how
     * many topics it went to.
     */
    public int push(String loginName, JsonObject row) {
        long now = System.currentTimeMillis();
        row = row.deepCopy();
        for (String[] kv : new String[][]{{"_id", UUID.randomUUID().toString()}, {"To", loginName},
                {"UserId", loginName}, {"CreateTime", Json.aspDate(now)}}) {
            if (!row.has(kv[0])) row.addProperty(kv[0], kv[1]);
        }
        if (!row.has("IsRead")) row.addProperty("IsRead", 0);
        JsonObject grid = new JsonObject();
        grid.addProperty("total", 1);
        JsonArray rows = new JsonArray();
        rows.add(row);
        grid.add("rows", rows);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject msg = new JsonObject();
        msg.addProperty("id", pushIds.incrementAndGet());
        msg.addProperty("from", Json.str(row, "From", ""));
        msg.addProperty("time", utc.format(new Date(now)));
        msg.addProperty("to", loginName);
        msg.addProperty("cmd", "UserMsgPush");
        msg.addProperty("type", "UserMsg");
        msg.addProperty("data", grid.toString());
        byte[] payload = msg.toString().getBytes(StandardCharsets.UTF_8);
        Set<String> to = topics.getOrDefault(loginName, Set.of());
        for (String topic : to) {
            broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "stand-in");
        }
        log("pushed to " + to + ": " + msg);
        return to.size();
    }

    /** Keeps a file that a watch sent the platform (a recording, a picture), for the download path to serve. */
    public void file(String name, byte[] content) {
        files.put(name, content);
    }

    /** The watch walks count steps (today's steps and a running step task's finished count grow). */
    public void walk(String serial, int count) {
        platform.walk(serial, count);
    }

    /** Publishes the VideoOS live message, showFlow or hideFlow of the data file's live flow, on the video's topic. */
    public void videoOsLive(boolean show) {
        byte[] payload = videoOs.live(show).toString().getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(videoOs.liveTopic()).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "stand-in");
        log("published to " + videoOs.liveTopic() + ": " + new String(payload, StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : 1883;
        StandInServer s = args.length > 2 ? start(httpPort, mqttPort, Paths.get(args[2])) : start(httpPort, mqttPort);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private void startBroker(int port) throws IOException {
        org.apache.log4j.Logger.getRootLogger().addAppender(new org.apache.log4j.varia.NullAppender()); // the broker's own log stays quiet
        if (port == 0) { // a free port, taken here: the broker's own read-back races with its binding thread
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", LOOPBACK);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        // The phone's user name is "U_<LoginName>" with the account's password; anonymous clients may publish too.
        broker.startServer(new MemoryConfig(p), List.of(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in-topics";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                String user = msg.getUsername();
                if (user != null && user.startsWith("U_")) {
                    addTopic(user.substring(2), msg.getTopicFilter());
                    subscribed.add(user.substring(2));
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                log("MQTT error " + error);
            }
        }), null, (clientId, user, password) -> user == null || (user.startsWith("U_")
                && platform.passwordMatches(user.substring(2), password == null ? null : new String(password, StandardCharsets.UTF_8))), null);
        mqttPort = port;
    }

    private void addTopic(String loginName, String topic) {
        topics.computeIfAbsent(loginName, k -> new LinkedHashSet<>()).add(topic);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = uri.getPath().toLowerCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            log(ex.getRequestMethod() + " " + host + uri.getPath() + (body.length > 0 && body.length < 2000 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if ((r.host == null || r.host.equalsIgnoreCase(host)) && m.matches()) {
                    r.handler.handle(ex, m, body);
                    return;
                }
            }
            send(ex, 404, "text/plain", ("no stand-in for " + host + uri.getPath()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("answering 500: " + e);
            JsonObject err = new JsonObject();
            err.addProperty("Message", String.valueOf(e.getMessage()));
            err.addProperty("ExceptionType", e.getClass().getName());
            json(ex, 500, err);
        } finally {
            ex.close();
        }
    }

    /** An ASMX web method: JSON body (read leniently) in, {"d": ...} out. The name is trimmed ("R_registerUser_V1 "). */
    private void webMethod(HttpExchange ex, Matcher m, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1).trim();
        JsonObject params = Json.obj(Json.parse(new String(body, StandardCharsets.UTF_8)));
        record(api, params);
        JsonObject answer = new JsonObject();
        answer.add("d", platform.call(api, params));
        if (api.equals("R_loginUser_V2") && !answer.get("d").isJsonNull()) {
            String topic = Platform.topicOf(Json.str(params, "LoginName"), Json.str(params, "Str"));
            if (topic != null) addTopic(Json.str(params, "LoginName"), topic);
        }
        json(ex, 200, answer);
    }

    /** Voice upload: a multipart form with one file part and the message's text fields. */
    private void upload(HttpExchange ex, Matcher m, byte[] body) throws IOException {
        JsonObject fields = new JsonObject();
        Object[] file = null;
        for (Map.Entry<String, Object> part : multipart(body, ex.getRequestHeaders().getFirst("Content-Type")).entrySet()) {
            if (part.getValue() instanceof String) fields.addProperty(part.getKey(), (String) part.getValue());
            else file = (Object[]) part.getValue();
        }
        String name = null;
        if (file != null) { // stored as <To>_<time><extension of the sent file name>
            String sentName = (String) file[0];
            name = Json.str(fields, "To", "file") + "_" + Json.format("yyyyMMddHHmmssSSS", System.currentTimeMillis())
                    + (sentName.contains(".") ? sentName.substring(sentName.lastIndexOf('.')) : "");
            files.put(name, (byte[]) file[1]);
        }
        JsonObject r = new JsonObject();
        r.addProperty("httpCode", name == null ? 400 : 200);
        r.addProperty("State", name == null ? "no file" : "ok");
        if (name != null) {
            fields.addProperty("Url", name);
            uploads.add(fields);
            r.addProperty("FileName", name);
            log("stored " + name + " (" + files.get(name).length + " bytes) " + fields);
        }
        json(ex, 200, r);
    }

    /** The chatbot's device binding, form fields apiKey, uid, deviceId (and name, imageUrl for bind). */
    private void tuling(HttpExchange ex, Matcher m, byte[] body) throws IOException {
        Map<String, String> f = form(body);
        String key = f.getOrDefault("apiKey", "") + "|" + f.getOrDefault("deviceId", "");
        JsonObject sent = record(m.group(1), f);
        JsonObject r = new JsonObject();
        if (f.getOrDefault("apiKey", "").isEmpty() || f.getOrDefault("deviceId", "").isEmpty()) {
            r.addProperty("code", 1);
            r.addProperty("desc", "apiKey and deviceId are required");
        } else if (m.group(1).equals("bind")) {
            tulingBindings.put(key, sent);
            r.addProperty("code", 0);
            r.addProperty("payload", 1);
            r.addProperty("desc", "bound");
        } else {
            r.addProperty("code", 0);
            r.addProperty("payload", tulingBindings.containsKey(key) ? 1 : 0);
            r.addProperty("desc", tulingBindings.containsKey(key) ? "bound" : "not bound");
        }
        json(ex, 200, r);
    }

    /** The VideoOS ad service and its summary host: query and form fields in, the data file's answer out. */
    private void videoOs(HttpExchange ex, Matcher m, byte[] body) throws IOException {
        Map<String, String> f = query(ex.getRequestURI().getRawQuery());
        f.putAll(form(body));
        record(m.group(1), f);
        JsonElement answer = videoOs.answer(m.group(1), f);
        if (answer == null) send(ex, 404, "text/plain", new byte[0]);
        else json(ex, 200, answer);
    }

    private JsonObject record(String name, Map<String, String> fields) {
        JsonObject sent = new JsonObject();
        fields.forEach(sent::addProperty);
        return record(name, sent);
    }

    /** Keeps what a call was sent, for received(name). */
    private JsonObject record(String name, JsonObject sent) {
        received.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(sent);
        return sent;
    }

    /** The early-education content API: categories (cats), contents and their chapters from the seed. */
    private void educationContent(HttpExchange ex, Matcher m, byte[] body) throws IOException {
        Map<String, String> f = query(ex.getRequestURI().getRawQuery());
        f.putAll(form(body));
        record(m.group(1), f);
        JsonObject r = new JsonObject();
        r.addProperty("retcode", 0);
        if (m.group(1).equals("refresh_device_token")) {
            long now = System.currentTimeMillis();
            JsonObject d = new JsonObject();
            d.addProperty("device_token", UUID.randomUUID().toString().replace("-", ""));
            d.addProperty("device_id", f.getOrDefault("device_id", ""));
            d.addProperty("created_at", Json.format("yyyy-MM-dd HH:mm:ss", now));
            d.addProperty("expires_at", Json.format("yyyy-MM-dd HH:mm:ss", now + 30L * 24 * 3600 * 1000));
            r.add("data", d);
            json(ex, 200, r);
            return;
        }
        int offset = parseInt(f.get("offset"), 0);
        int limit = parseInt(f.get("limit"), 50);
        boolean query = m.group(1).equals("query");
        Set<String> ids = ids(f.get(query ? "content_ids" : "cat_ids"));
        Set<String> cats = new LinkedHashSet<>(ids);
        JsonArray subCats = new JsonArray();
        for (boolean grew = !query; grew; ) { // the asked categories and all below them
            grew = false;
            for (JsonElement e : Json.arr(content, "cats")) {
                JsonObject c = e.getAsJsonObject();
                String parent = Json.str(c, "cat_parent", "0");
                if (cats.contains(parent) && cats.add(Json.str(c, "cat_id"))) grew = true;
            }
        }
        for (JsonElement e : Json.arr(content, "cats")) {
            String parent = Json.str(e.getAsJsonObject(), "cat_parent", "0");
            if (ids.isEmpty() ? "0".equals(parent) : ids.contains(parent)) subCats.add(e);
        }
        JsonArray contents = new JsonArray();
        int index = 0;
        for (JsonElement e : Json.arr(content, "contents")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            boolean match = query ? ids.contains(Json.str(c, "id"))
                    : ids.isEmpty() || !Collections.disjoint(cats, List.of(Json.str(c, "taxonomys", "").split(",")));
            if (!match || (!query && (index++ < offset || contents.size() > limit - offset))) continue; // the items offset to limit, both in: the app asks a range
            JsonArray chapters = Json.arr(c, "chapters");
            c.addProperty("chapter_count", chapters.size());
            if (query) { // a content's chapters come a page at a time, offset to limit as well
                JsonArray pageOf = new JsonArray();
                for (int i = offset; i < chapters.size() && i <= limit; i++) pageOf.add(chapters.get(i));
                c.add("chapters", pageOf);
            } else { // a list tells how many chapters (chapter_count); query gives them
                c.remove("chapters");
            }
            contents.add(c);
        }
        JsonObject info = new JsonObject();
        info.add("cats", query ? new JsonArray() : subCats);
        info.add("contents", contents);
        r.add("audioinfos", info);
        json(ex, 200, r);
    }

    private static Set<String> ids(String list) {
        Set<String> ids = new LinkedHashSet<>();
        JsonElement e = Json.parse(list);
        if (e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) if (!id.isJsonNull() && !id.getAsString().isEmpty()) ids.add(id.getAsString());
        }
        return ids;
    }

    static int parseInt(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Form fields of a url-encoded body; a JSON object body is read as the same fields. */
    private static Map<String, String> form(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) return query(text);
        Map<String, String> f = new LinkedHashMap<>();
        JsonObject o = Json.obj(Json.parse(text));
        for (String key : o.keySet()) f.put(key, Json.str(o, key, ""));
        return f;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Parts of a multipart body by name: a String, or {filename, bytes} for a file part. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // after the CRLF that ends the delimiter line
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start > body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), file.find() ? new Object[]{file.group(1), data} : new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
