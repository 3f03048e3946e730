package com.syvemex.truspertips.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's servers, for tests and local runs: teapot (the app server, "tp/r1/..."),
 * teashop (the shop server), TeaDoctor (the doctor-visit server), HeyDoctor (doctor chat), Klaviyo
 * (analytics events) and the web and mobile web pages. None of the real servers is used.
 *
 * One JDK HTTP server on 127.0.0.1 and a free port serves them all under one root, each under a
 * path holding "musely" (the app sends its Bearer token to its configured servers' host):
 * root/musely/teapot, /musely/teashop/, /musely/teadoc/, /musely/heydoc/, /musely/klaviyo/,
 * /musely/web, /musely/m — the addresses BuildEnvironmentManager builds from the setting
 * "musely.server". Use:
 *
 *   StubServer server = new StubServer();
 *   System.setProperty("musely.server", server.start());
 *   ...
 *   server.stop();
 *
 * State is kept in memory (Store), seeded from seed.json beside this class. Logins check the
 * password and issue tokens; a missing or unknown token gets 401. Teapot answers bare JSON with
 * short keys (200, 201, 204) and errors as a status with a plain-text body; teashop answers its
 * envelope {"error","errorCode","moreInfo","data"}; TeaDoctor answers bare JSON and its login a
 * plain-text token. No reply is a top-level JSON array. Nothing here ever reports a payment as
 * paid. A request nobody serves gets 404 with a plain-text body naming it, and is printed to
 * stderr.
 */
public class StubServer {

    public static final String SEED_RESOURCE = "seed.json";
    /** The seed file in the source tree, used when the class path has no seed.json. */
    public static final String SEED_SOURCE_PATH = "stubs/server/resources/com/syvemex/truspertips/stubserver/seed.json";

    /** A seeded picture: one opaque pixel of a plain solid colour, which fills the view it is shown in. */
    private static final byte[] PNG_1X1 = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGO4ubgbAARgAgg68Se0AAAAAElFTkSuQmCC");

    /** The route groups in files of their own, asked in turn after this class's routes. */
    static final List<Routes> ROUTES = Arrays.asList(new AccountRoutes(), new TipRoutes(), new CommunityRoutes(),
            new ShopRoutes(), new OrderRoutes(), new RxRoutes(), new ENurseRoutes(), new PageRoutes(),
            new ProductRoutes());

    private static StubServer shared;

    private final String seedJson;
    private volatile Store store;
    private HttpServer server;
    private ExecutorService executor;
    private String root;

    /** A server seeded from seed.json. */
    public StubServer() {
        this(defaultSeed());
    }

    /** A server seeded from the given seed JSON text. */
    public StubServer(String seedJson) {
        this.seedJson = seedJson;
        this.store = new Store(seedJson);
    }

    /**
     * One server for the whole JVM, started on first use. SystemApi and MarketplaceApi keep the
     * address they saw when they were loaded, so tests of one run should share one server.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer();
            shared.start();
        }
        return shared;
    }

    /**
     * The seed.json text with each route group's seed file merged in: from the class path beside this class,
     * else from the source tree.
     */
    public static String defaultSeed() {
        Map<String, Object> seed = Json.parseObject(seedFile(SEED_RESOURCE));
        for (Routes routes : ROUTES) {
            if (routes.seed() != null) {
                merge(seed, Json.parseObject(seedFile(routes.seed())));
            }
        }
        return Json.write(seed);
    }

    private static String seedFile(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // fall through to the file
        }
        String path = SEED_RESOURCE.equals(name) ? System.getProperty("musely.stub.seed", SEED_SOURCE_PATH)
                : SEED_SOURCE_PATH.replace(SEED_RESOURCE, name);
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(name + " not on the class path and not at " + path, e);
        }
    }

    /** Merges a group's seed into the seed: lists are joined, objects merged, other values replaced. */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object old = into.get(entry.getKey());
            if (old instanceof List && entry.getValue() instanceof List) {
                ((List<Object>) old).addAll((List<Object>) entry.getValue());
            } else if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                into.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns the root, "http://127.0.0.1:port". */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        if (server != null) {
            return root;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        // The loopback address (127.0.0.1 unless IPv6 is preferred); never reachable from outside
        String host = server.getAddress().getAddress().getHostAddress();
        root = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
        store.setRoot(root);
        return root;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String root() {
        return root;
    }

    public Store store() {
        return store;
    }

    /** Drops all changes and tokens made since the start: the state is the seed again. */
    public synchronized void reset() {
        Store fresh = new Store(seedJson);
        fresh.setRoot(root == null ? "" : root);
        store = fresh;
    }

    /** Starts the server alone: optional arguments are the port (0 = free) and a seed file. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String seed = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)
                : defaultSeed();
        StubServer stub = new StubServer(seed);
        String root = stub.start(port);
        System.out.println("Stand-in server at " + root);
        System.out.println("Point the app at it with -Dmusely.server=" + root + " (or MUSELY_SERVER=" + root + ")");
        System.out.println("Seeded token of ann@example.com: " + stub.store().tokenFor("ann@example.com"));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- requests and replies

    /** One request: method, decoded path segments (after /musely/<server>), query, headers, body. */
    static class Request {
        String method;
        String rawPath;
        String server = "";
        List<String> path = new ArrayList<>();
        Map<String, String> query = new LinkedHashMap<>();
        String body;
        /** The body as sent (a file upload's bytes). */
        byte[] bytes;
        HttpExchange exchange;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bearer() {
            String auth = header("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                String token = auth.substring(7).trim();
                return token.isEmpty() ? null : token;
            }
            return null;
        }

        String cookie(String name) {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies == null) return null;
            for (String line : cookies) {
                for (String part : line.split(";")) {
                    String p = part.trim();
                    if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
                }
            }
            return null;
        }

        /** True when the path is exactly these segments ("*" matches any one). */
        boolean is(String method, String... segments) {
            if (!this.method.equals(method) || path.size() != segments.length) return false;
            for (int i = 0; i < segments.length; i++) {
                if (!"*".equals(segments[i]) && !segments[i].equals(path.get(i))) return false;
            }
            return true;
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : "";
        }
    }

    static class Response {
        int status;
        String contentType;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();
        /** True for the reply to a request nobody serves. */
        boolean notServed;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static Response json(int status, Object value) {
        return new Response(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Response text(int status, String value) {
        return new Response(status, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
    }

    static Response noContent() {
        return new Response(204, null, new byte[0]);
    }

    /** A teashop reply: {"error":"","errorCode":0,"moreInfo":"","data":data}. */
    static Response envelope(Object data) {
        return json(200, Json.obj("error", "", "errorCode", 0, "moreInfo", "", "data", data));
    }

    static Response envelopeError(int status, int code, String message) {
        return json(status, Json.obj("error", message, "errorCode", code, "moreInfo", "", "data", null));
    }

    private static Response notServed(Request req) {
        String line = req.method + " " + req.rawPath;
        System.err.println("[stub-server] not served: " + line);
        Response res = text(404, "The stand-in server does not serve " + line);
        res.notServed = true;
        return res;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response res;
        Request req = new Request();
        try {
            req.exchange = exchange;
            req.method = exchange.getRequestMethod().toUpperCase();
            req.rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            store.logRequest(req.method + " " + req.rawPath + (rawQuery != null ? "?" + rawQuery : ""));
            req.bytes = readAll(exchange.getRequestBody());
            req.body = new String(req.bytes, StandardCharsets.UTF_8);
            parseQuery(rawQuery, req.query);
            List<String> segments = splitPath(req.rawPath);
            if (segments.size() >= 2 && "musely".equals(segments.get(0))) {
                req.server = segments.get(1);
                req.path = segments.subList(2, segments.size());
                res = route(req);
            } else {
                res = notServed(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = text(500, "stand-in server error: " + e);
        }
        if (Boolean.getBoolean("musely.stub.log")) {
            System.err.println("[stub-server] " + req.method + " " + req.rawPath + " -> " + res.status);
        }
        if (res.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", res.contentType);
        }
        for (Map.Entry<String, String> header : res.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        boolean empty = res.body.length == 0 || "HEAD".equals(req.method);
        exchange.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
        exchange.close();
    }

    /** Splits a raw path into decoded segments; empty segments ("//") are dropped, "+" stays "+". */
    static List<String> splitPath(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String part : rawPath.split("/")) {
            if (!part.isEmpty()) {
                segments.add(decodeSegment(part));
            }
        }
        return segments;
    }

    private static String decodeSegment(String part) {
        // Only %XX escapes are decoded in a path: '+' is a literal plus there.
        try {
            return URLDecoder.decode(part.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return part;
        }
    }

    /** Query values are form-decoded ('+' is a space); the first value of a name wins. */
    static void parseQuery(String rawQuery, Map<String, String> into) {
        if (rawQuery == null || rawQuery.isEmpty()) return;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep the raw text
            }
            if (!into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Response route(Request req) {
        switch (req.server) {
            case "teapot":
                if (req.path.size() >= 2 && "tp".equals(req.path.get(0)) && "r1".equals(req.path.get(1))) {
                    req.path = req.path.subList(2, req.path.size());
                    return teapot(req);
                }
                return notServed(req);
            case "teashop":
                return teashop(req);
            case "teadoc":
                return teadoc(req);
            case "klaviyo":
                return klaviyo(req);
            case "web":
            case "m":
                return web(req);
            default:
                return notServed(req);
        }
    }

    /** The first answer of a route group, asked under the Store's lock, or null. */
    private Response ask(Request req, java.util.function.Function<Routes, Response> call) {
        Store current = store;
        synchronized (current) {
            for (Routes routes : ROUTES) {
                Response res = call.apply(routes);
                if (res != null) return res;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- teapot

    private Response teapot(Request req) {
        // Session calls that need no token
        if (req.is("POST", "a", "s")) return login(req);
        if (req.is("POST", "a", "s", "g")) return guestLogin(req);
        if (req.is("DELETE", "a", "s", "*")) {
            store.endSession(req.seg(2));
            return noContent();
        }
        if (req.is("DELETE", "a", "s")) {
            store.endSession(req.bearer());
            return noContent();
        }
        if (req.is("GET", "a", "s", "e", "*", "ct")) {
            Map<String, Object> user = store.userByEmail(req.seg(3));
            // A free email answers an empty 200: the app reads "" as "not used"
            if (user == null) return text(200, "");
            return text(200, store.hasPassword(user) ? "p" : Json.str(user, "type", ""));
        }
        if (req.is("POST", "a", "s", "rpr")) {
            // Password reset: the body is the email as plain text.
            String email = req.body == null ? "" : req.body.trim();
            if (email.isEmpty()) return text(400, "Email is required");
            return store.userByEmail(email) == null ? text(404, "No account for this email") : noContent();
        }
        if (req.is("GET", "a", "s", "ceae")) {
            Map<String, Object> user = store.userByEmail(req.query.get("e"));
            if (user == null) return noContent();
            return store.hasPassword(user) ? text(409, "An account already exists for this email")
                    : text(499, "An account exists for this email without a password");
        }

        Response open = ask(req, routes -> routes.teapotOpen(req, store));
        if (open != null) return open;

        // Start-up data: answered without a token too; an unknown token gets 401
        String token = req.bearer();
        Long userId = store.userIdForToken(token);
        store.setViewer(userId);
        if (req.is("GET", "a", "mfe", "ca", "id")) {
            if (token != null && userId == null) return text(401, "Invalid token");
            return json(200, store.initJson(userId == null ? null : store.user(userId)));
        }

        if (userId == null) {
            if (token == null && isTeapotRoute(req)) {
                // Without a token: 401 for a route a signed-in user is served, else 404 "not served"
                Store scratch = new Store(seedJson);
                scratch.setRoot(root == null ? "" : root);
                Map<String, Object> guest = scratch.guestForDevice(null);
                Response res = teapotSignedIn(req, scratch, Json.num(guest, "id", 0), guest);
                return res.notServed ? res : text(401, "Missing token");
            }
            if (isTeapotRoute(req)) return text(401, "Invalid token");
            return notServed(req);
        }
        return teapotSignedIn(req, store, userId, store.user(userId));
    }

    /** The teapot routes of a signed-in user, answered from the given store. */
    private Response teapotSignedIn(Request req, Store store, long userId, Map<String, Object> user) {

        if (req.is("GET", "a", "vmp")) return json(200, Json.obj("ud", store.userJson(user)));
        if (req.is("GET", "a", "vmp", "bc")) return json(200, store.badgeJson(user));
        if (req.is("GET", "a", "vmp", "c")) return json(200, store.credentialsJson(user));
        if (req.is("GET", "a", "vmp", "gu")) {
            boolean stillGuest = Json.bool(user, "guest", false) && !store.hasPassword(user);
            return text(200, stillGuest ? "1" : "0");
        }
        if (req.is("POST", "a", "vmp", "au")) {
            store.addAppUsage(userId, Json.parseObject(req.body));
            return noContent();
        }
        if (req.is("GET", "a", "mf", "fil")) return text(200, store.shareUrl(user));
        if (req.is("GET", "a", "vr", "ni")) return text(200, String.valueOf(store.messageCount(user)));
        if (req.is("GET", "a", "vi", "nu")) return json(200, store.activityCountJson(user));
        if (req.is("GET", "a", "vj", "db")) return json(200, store.dashboardJson(userId));
        if (req.is("GET", "a", "vj", "ds")) return json(200, store.periodSummaryJson(userId));
        if (req.is("GET", "a", "vg", "a")) return json(200, store.groupListJson(userId, false));
        if (req.is("GET", "a", "vmp", "g")) return json(200, store.groupListJson(userId, true));
        if (req.is("GET", "a", "vtr", "th")) return json(200, store.threadListJson(req.query.get("gid"), req.query.get("ti")));
        if (req.is("GET", "a", "vtr", "sf", "th")) return json(200, store.threadListJson(null));
        if (req.is("GET", "a", "vtr", "t", "*", "th")) {
            Map<String, Object> post = store.post(number(req.seg(3)));
            return post == null ? text(404, "No such post") : json(200, store.threadJson(post, nextPage(req)));
        }
        if (req.is("GET", "a", "vu", "rm")) return json(200, store.recommendedMusesJson(userId));
        if (req.is("GET", "a", "vts")) return json(200, store.tipListJson(req.query));
        if (req.is("GET", "a", "car", "d", "*")) {
            int max = 0;
            try {
                max = Integer.parseInt(req.query.getOrDefault("n", "0"));
            } catch (NumberFormatException e) {
                // no limit
            }
            return json(200, store.deckJson(req.seg(3), max));
        }
        if (req.is("PUT", "a", "vmp", "un", "k", "*")) {
            // A PUT without a body reads the notation (the app's getNotation)
            if (req.body.isEmpty()) {
                Object value = store.notationsOf(userId).get(req.seg(4));
                return value == null ? text(404, "No such notation") : text(200, String.valueOf(value));
            }
            store.putNotation(userId, req.seg(4), req.body);
            return noContent();
        }
        if (req.is("DELETE", "a", "vmp", "un", "k", "*")) {
            store.deleteNotation(userId, req.seg(4));
            return noContent();
        }
        if (req.is("POST", "a", "mdni", "a")) {
            store.addPushToken(userId, req.body.trim());
            return noContent();
        }
        if (req.is("POST", "a", "mfe", "rtd")) {
            store.addTracking(userId, req.body);
            return noContent();
        }
        if (req.is("POST", "a", "mfe", "ar")) return noContent();
        if (req.is("GET", "a", "tr", "tq")) return json(200, store.tipQuotaJson(user));
        if (req.is("GET", "a", "vmp", "rs")) return json(200, store.rewardStatusJson(user));
        if (req.is("GET", "a", "vchn", "mc")) return json(200, store.channelsJson(userId));
        if (req.is("GET", "a", "vchn", "c", "*", "ci") || req.is("POST", "a", "vchn", "c", "*", "ci")) {
            Map<String, Object> channel = store.channel(number(req.seg(3)), userId);
            if (channel == null) return text(404, "No such channel");
            if ("POST".equals(req.method)) return json(201, store.addChannelItem(channel, userId, Json.parseObject(req.body)));
            return json(200, Json.obj("channelItemDataList", store.channelItemsJson(channel, req.query.get("a"), req.query.get("b"))));
        }
        if (req.is("GET", "a", "vth", "th", "a")) return json(200, store.themesJson("1".equals(req.query.get("ep"))));
        if (req.is("GET", "a", "vth", "th", "i", "*")) {
            Map<String, Object> theme = store.theme(number(req.seg(4)));
            return theme == null ? text(404, "No such theme") : json(200, store.themeJson(theme));
        }
        if (req.is("GET", "a", "vt", "*")) {
            Map<String, Object> tip = store.tip(number(req.seg(2)));
            return tip == null ? text(404, "No such tip") : json(200, store.tipDetailJson(tip));
        }
        if (req.is("GET", "a", "vt", "*", "rtp")) {
            Map<String, Object> tip = store.tip(number(req.seg(2)));
            return tip == null ? text(404, "No such tip") : json(200, store.relatedTipsJson(tip));
        }
        if (req.is("GET", "a", "vttt", "*") || req.is("POST", "a", "vt", "*")) {
            Map<String, Object> tip = store.tip(number(req.seg(2)));
            if (tip == null) return text(404, "No such tip");
            if ("POST".equals(req.method)) {
                return text(201, String.valueOf(store.addTipComment(tip, userId, Json.parseObject(req.body))));
            }
            return json(200, nextPage(req) ? Json.obj("td", Json.obj("_", 0)) : store.tipCommentsJson(tip));
        }
        if (req.is("GET", "a", "vts", "n", "*")) return json(200, store.namedTipsJson(nextPage(req) ? "" : req.seg(3)));
        if (req.is("GET", "a", "vts", "i", "*")) return json(200, store.tipsByIdsJson(req.seg(3)));
        if (req.is("GET", "a", "vmp", "t") || req.is("GET", "a", "vmp", "fvt")) {
            return json(200, store.userTipsJson(nextPage(req) ? -1 : userId, req.seg(2), req.query.get("fv")));
        }
        if (req.is("GET", "a", "vmp", "fo")) {
            // one page of "n", after the collection whose sort key is "a"
            List<Object> list = Json.array(Json.map(store.foldersJson(userId).get("fdl")).get("fd"));
            String after = req.query.getOrDefault("a", "");
            int from = after.isEmpty() ? 0 : list.size();
            for (int i = 0; i < list.size(); i++) {
                if (after.equals(Json.str(Json.map(list.get(i)), "sk", null))) from = i + 1;
            }
            long n = number(req.query.getOrDefault("n", "-1"));
            List<Object> page = new ArrayList<>(list.subList(from, n < 0 ? list.size() : (int) Math.min(list.size(), from + n)));
            return json(200, Json.obj("fdl", Json.obj("_", page.size(), "fd", page)));
        }
        if (req.is("GET", "a", "mf", "f")) return json(200, store.friendsJson(userId));
        if ("GET".equals(req.method) && req.path.size() >= 4 && "a".equals(req.seg(0)) && "vu".equals(req.seg(1))
                && "u".equals(req.seg(2))) {
            return otherUser(req, userId);
        }
        if (req.is("PUT", "a", "mi", "ei")) {
            store.setInterests(userId, Json.array(Json.parseObject(req.body).get("ti")));
            return noContent();
        }
        if (req.is("GET", "a", "mi", "i")) return json(200, Json.obj("ti", store.interestsOf(userId)));
        Response res = ask(req, routes -> routes.teapot(req, store, userId, user));
        return res != null ? res : notServed(req);
    }

    /** Another user's profile tp/r1/a/vu/u/{id} and its tips (/t), liked tips (/lt), collections (/fo), friends (/fr), follows (/fd, /fg). */
    private Response otherUser(Request req, long userId) {
        long id = number(req.seg(3));
        Map<String, Object> other = store.user(id);
        if (req.path.size() > 5 || other == null) return other == null ? text(404, "No such user") : notServed(req);
        switch (req.seg(4)) {
            case "": return json(200, Json.obj("ud", store.otherUserJson(userId, other)));
            case "t":
            case "lt": return json(200, store.userTipsJson(nextPage(req) ? -1 : id, req.seg(4), req.query.get("fv")));
            case "fo": return json(200, store.foldersJson(id));
            case "fr": return json(200, store.friendsJson(id));
            case "fd":
            case "fg": return json(200, store.followsJson(id, "fg".equals(req.seg(4))));
            default: return notServed(req);
        }
    }

    /** A path number, or -1 when the segment is not one. */
    private static long number(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True for a request of the page after a sort key ("a"): lists here have one page only. */
    private static boolean nextPage(Request req) {
        return !req.query.getOrDefault("a", "").isEmpty();
    }

    /** Teapot paths all sit under "a", "as" or "s"; anything else is not a teapot call. */
    private static boolean isTeapotRoute(Request req) {
        String first = req.seg(0);
        return "a".equals(first) || "as".equals(first) || "s".equals(first);
    }

    /**
     * Login {"c":{"n":name,"d":password,"t":type}}: 201 with {"l":...}; 404 bad credentials, 403
     * email not verified, 499 account exists without a password, 400 bad body.
     */
    private Response login(Request req) {
        Map<String, Object> c = Json.map(Json.parseObject(req.body).get("c"));
        String type = Json.str(c, "t", "");
        if (!"p".equals(type) && !"m".equals(type)) {
            if ("f".equals(type) || "g".equals(type)) {
                return text(404, "No account is linked to this sign-in");
            }
            return text(400, "Bad login request");
        }
        if ("m".equals(type)) return AccountRoutes.mobileLogin(store, c);
        Map<String, Object> user = store.userByEmail(Json.str(c, "n", ""));
        if (user == null) return text(404, "The email or password you entered is incorrect.");
        if (!store.hasPassword(user)) return text(499, "An account already exists for this email.");
        if (!Json.str(user, "password", "").equals(Json.str(c, "d", null))) {
            return text(404, "The email or password you entered is incorrect.");
        }
        if (!Json.bool(user, "verified", true)) return text(403, "Please verify your email address.");
        String token = store.newSession(Json.num(user, "id", 0));
        return json(201, store.loginJson(token, user));
    }

    /** Guest login ?pn=<device id>: the device's guest user, created on first use, and a new token. */
    private Response guestLogin(Request req) {
        Map<String, Object> guest = store.guestForDevice(req.query.get("pn"));
        String token = store.newSession(Json.num(guest, "id", 0));
        return json(201, store.loginJson(token, guest));
    }

    // ---------------------------------------------------------------- teashop

    private Response teashop(Request req) {
        if (req.is("POST", "user", "authenticate")) {
            Long userId = store.userIdForToken(Json.str(Json.parseObject(req.body), "token", null));
            if (userId == null) return envelopeError(401, 401, "Invalid token");
            Map<String, Object> user = store.user(userId);
            String sid = store.newShopSession(userId);
            Response res = envelope(Json.obj("userId", String.valueOf(userId), "extUserId", String.valueOf(userId),
                    "email", Json.str(user, "email", ""), "guest", Json.bool(user, "guest", false)));
            res.headers.put("Set-Cookie", "KDSESSID=" + sid + "; Path=/; HttpOnly");
            return res;
        }
        Long userId = store.userIdForToken(req.bearer());
        if (userId == null) {
            userId = store.userIdForShopSession(req.cookie("KDSESSID"));
        }
        if (userId == null) return envelopeError(401, 401, "Please sign in");
        Map<String, Object> user = store.user(userId);

        if (req.is("GET", "cart", "count")) return envelope(store.cartCount(user));
        if (req.is("GET", "shop", "my")) {
            Map<String, Object> shop = store.shopOf(user);
            return envelope(shop == null ? null : store.shopJson(shop));
        }
        if (req.is("GET", "order", "my", "stats")) return envelope(Json.num(user, "lastOrderTime", 0));
        if (req.is("GET", "membership", "status")) return envelope(store.membershipJson(user));
        if (req.is("GET", "product", "category", "list")) return envelope(store.categoriesJson().get("list"));
        if (req.is("GET", "rx", "product", "buyable")) return envelope(Json.obj("list", store.rxProductsJson()));
        if (req.is("GET", "rx", "prescription", "extUserId", "*", "latestPerProduct")) {
            // The app names the user by the TeaDoctor user id it stored (getTeaDoctorUserId).
            String ext = req.seg(3);
            if (!String.valueOf(userId).equals(ext) && !String.valueOf(store.teadocUserIdOf(userId)).equals(ext)) {
                return envelopeError(403, 403, "Not your prescriptions");
            }
            // Each a prescription as the prescription routes give it (its items carry its sku)
            List<Object> latest = RxRoutes.prescriptionsJson(store, userId);
            List<Object> all = new ArrayList<>(latest);
            // One a product: the latest created
            latest.removeIf(o -> all.stream().anyMatch(p -> p != o && Json.num(Json.map(p), "createdAt", 0) > Json.num(Json.map(o), "createdAt", 0)
                    && Json.str(Json.map(Json.map(p).get("product")), "id", "").equals(Json.str(Json.map(Json.map(o).get("product")), "id", null))));
            // A bare array: the app reads this answer as a plain list
            return envelope(latest);
        }
        if (req.is("GET", "cart")) return envelope(store.cartJson(user, req.query.get("promoCode")));
        if (req.is("POST", "cart", "item")) {
            int amount = (int) number(req.query.getOrDefault("amount", "1"));
            if (!store.addToCart(user, req.query.get("productId"), amount)) return envelopeError(404, 404, "No such product");
            return envelope(store.cartJson(user));
        }
        if (req.is("PUT", "cart", "item", "*") || req.is("DELETE", "cart", "item", "*")) {
            long quantity = "PUT".equals(req.method) ? number(req.query.getOrDefault("quantity", "")) : 0;
            if (quantity < 0 || !store.updateCartItem(user, req.seg(2), quantity)) {
                return envelopeError(404, 404, "No such cart item");
            }
            return envelope(store.cartJson(user, req.query.get("promoCode")));
        }
        if (req.is("GET", "wishlist")) return envelope(store.wishlistJson(user));
        if (req.is("GET", "shop", "list")) {
            long page = Math.max(0, number(req.query.getOrDefault("page", "0")));
            long size = number(req.query.getOrDefault("size", "20"));
            return envelope(store.shopListJson("1".equals(req.query.get("brandsOnly")), req.query.get("sort"), req.query.get("categoryIds"), (int) page, size > 0 ? (int) size : 20));
        }
        if (req.is("GET", "review", "product", "*")) return envelope(store.reviewsJson(req.seg(2), userId));
        if (req.is("GET", "address", "all")) return envelope(Json.obj("list", store.addressesJson(user)));
        if (req.is("GET", "address", "default")) {
            for (Object address : store.addressesJson(user)) {
                if (Json.bool(Json.map(address), "common", false)) return envelope(address);
            }
            return envelope(null);
        }
        if (req.is("GET", "seed", "pending", "balance")) return envelope(Json.num(user, "pendingSeeds", 0));
        if (req.is("GET", "giftcard", "balance", "detail")) {
            return envelope(Json.obj("combinedBalance", Json.dbl(user, "giftCardBalance", 0)));
        }
        if (req.is("GET", "promotion", "museCode", "prescription")) return envelope(store.museCodesJson(user));
        if (req.is("GET", "product", "multi", "*")) return envelope(Json.obj("list", store.productsJson(req.seg(2), null)));
        if (req.is("GET", "product", "*") && store.product(req.seg(1)) != null) {
            Map<String, Object> product = store.product(req.seg(1));
            if (product == null) return envelopeError(404, 404, "No such product");
            Map<String, Object> json = store.productJson(product);
            // The viewer's own review; the user of a prescription of the product may review it
            if (store.reviewsJson(req.seg(1), userId).get("myReview") != null) json.put("myReview", store.reviewsJson(req.seg(1), userId).get("myReview"));
            for (Map<String, Object> pr : store.prescriptions()) {
                if (Json.num(pr, "userId", -1) == userId && req.seg(1).equals(Json.str(pr, "productId", ""))) json.put("reviewable", true);
            }
            return envelope(json);
        }
        long shopUserId = userId;
        Response res = ask(req, routes -> routes.teashop(req, store, shopUserId, user));
        if (res == null && req.is("GET", "product", "*")) return envelopeError(404, 404, "No such product");
        return res != null ? res : notServed(req);
    }

    // ---------------------------------------------------------------- TeaDoctor

    private Response teadoc(Request req) {
        // Login with the teapot token as the body: the TeaDoctor token as plain text
        if (req.is("POST", "lo", "s", "tps")) {
            Long userId = store.userIdForToken(req.body.trim());
            if (userId == null) return text(401, "Invalid token");
            Map<String, Object> doc = store.teadocUserOf(store.user(userId));
            return text(200, store.newTeadocSession(Json.num(doc, "id", 0)));
        }
        // Login with the email in the path and the password as the body
        if (req.is("POST", "lo", "s", "p", "*")) {
            Map<String, Object> user = store.userByEmail(req.seg(3));
            if (user == null || !store.hasPassword(user)
                    || !Json.str(user, "password", "").equals(req.body.trim())) {
                return text(404, "The email or password you entered is incorrect.");
            }
            Map<String, Object> doc = store.teadocUserOf(user);
            return text(200, store.newTeadocSession(Json.num(doc, "id", 0)));
        }
        Map<String, Object> doc = store.teadocUserForToken(req.bearer());
        if (doc == null) return text(401, req.bearer() == null ? "Missing token" : "Invalid token");
        if (req.is("GET", "u", "me")) return json(200, store.teadocUserJson(doc));
        if (req.is("GET", "u", "me", "v")) {
            Map<String, Object> visits = store.visitListJson(doc, req.query.get("i"));
            List<String> codes = Arrays.asList(req.query.getOrDefault("sc", "").split(","));
            if (!req.query.getOrDefault("sc", "").isEmpty()) Json.array(visits.get("list")).removeIf(
                    o -> !codes.contains(Json.str(Json.map(Json.map(Json.map(o).get("vd")).get("sd")), "c", "")));
            return json(200, visits);
        }
        Response res = ask(req, routes -> routes.teadoc(req, store, doc));
        return res != null ? res : notServed(req);
    }

    // ---------------------------------------------------------------- Klaviyo and web pages

    private Response klaviyo(Request req) {
        if (req.is("GET", "api", "track") || req.is("GET", "api", "identify")) {
            store.addKlaviyoEvent(req.seg(1), req.query.get("data"));
            return text(200, "1");
        }
        return notServed(req);
    }

    private Response web(Request req) {
        if (!"GET".equals(req.method) && !"HEAD".equals(req.method)) return notServed(req);
        String last = req.path.isEmpty() ? "" : req.path.get(req.path.size() - 1).toLowerCase();
        if (last.endsWith(".png") || last.endsWith(".jpg") || last.endsWith(".jpeg")) {
            // an uploaded photo (POST as) as it was sent
            for (Object o : store.list("assets")) {
                Map<String, Object> asset = Json.map(o);
                if (last.equals("asset-" + Json.num(asset, "id", 0) + ".png") && asset.get("data") != null) {
                    return new Response(200, "image/jpeg", Base64.getDecoder().decode(Json.str(asset, "data", "")));
                }
            }
            return new Response(200, "image/png", PNG_1X1);
        }
        if (req.is("GET", "tracking", "*")) {
            // an order's tracking page (its trackingLink): the carrier and number that the order shipped with
            for (Object o : store.list("orders")) {
                Map<String, Object> order = Json.map(o);
                if (!req.seg(1).equals(Json.str(order, "id", "")) || order.get("logisticsOrderNo") == null) continue;
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Tracking Information</title></head><body>"
                        + "<p>Carrier: " + Json.str(order, "logisticsCompany", "").replace("<", "&lt;") + "</p><p>Tracking number: "
                        + Json.str(order, "logisticsOrderNo", "").replace("<", "&lt;") + "</p></body></html>";
                return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            return notServed(req);
        }
        if (last.endsWith(".mp4")) {
            // an uploaded video (POST as) as it was sent, or a seeded video tip's short video (6 s) at the address its tip
            // hands out (Store.tipJson: video/tip-{id}.mp4 of a video tip without media); no other .mp4 is served
            for (Object o : store.list("assets")) {
                Map<String, Object> asset = Json.map(o);
                if (last.equals("asset-" + Json.num(asset, "id", 0) + ".mp4") && asset.get("video") != null) {
                    return new Response(200, "video/mp4", Base64.getDecoder().decode(Json.str(asset, "video", "")));
                }
            }
            Map<String, Object> tip = req.path.size() == 2 && "video".equals(req.seg(0)) && last.matches("tip-\\d{1,18}\\.mp4")
                    ? store.tip(Long.parseLong(last.substring(4, last.length() - 4))) : null;
            if (tip == null || !Json.bool(tip, "video", false) || tip.get("media") instanceof List) return notServed(req);
            try (InputStream in = StubServer.class.getResourceAsStream("tip-video.mp4")) {
                return new Response(200, "video/mp4", readAll(in));
            } catch (IOException e) {
                return notServed(req);
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Musely</title></head><body>"
                + "<h1>Musely</h1><p>Stand-in page for /" + String.join("/", req.path).replace("<", "&lt;")
                + "</p></body></html>";
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
