/*
 * Stand-in for the app's backend (the Telvodor HTTP API of Api.java and ApiClients.kt), which can't be had.
 * A small HTTP server over an in-memory store loaded from stubs/server/seed.json: what a request writes, later
 * reads return. Loopback only. Start: see README ("The stand-in API server").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StubServer {
    static final Gson GSON = new Gson();

    /** Thrown by a handler to answer with an HTTP error. */
    static final class Err extends RuntimeException {
        final int code;
        Err(int code, String message) { super(message); this.code = code; }
    }

    /** A finished answer other than 200 JSON: a status, a content type, headers and bytes. */
    static final class Res {
        final int code; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();
        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Res redirect(String location) { Res r = new Res(302, "text/plain", new byte[0]); r.headers.put("Location", location); return r; }
        static Res html(String html) { return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
    }

    /** One request: path parameters, query, form fields, JSON body, raw bytes and the signed-in user. */
    final class Req {
        HttpExchange ex; String[] p; Map<String, String> q = new HashMap<>(), form = new HashMap<>();
        JsonElement json = JsonNull.INSTANCE; byte[] raw; JsonObject me;
        String q(String k) { return q.get(k); }
        int qi(String k, int def) { String v = q.get(k); return v == null || v.isEmpty() ? def : Integer.parseInt(v); }
        long p(int i) { return Long.parseLong(p[i]); }
        JsonObject body() { return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }
        long meKey() { return n(me, "UserProfileKey"); }
    }

    interface H { Object run(Req r) throws Exception; }

    static final class Route {
        final String method; final Pattern pattern; final boolean auth; final H h;
        Route(String method, String path, boolean auth, H h) {
            this.method = method; this.auth = auth; this.h = h;
            this.pattern = Pattern.compile("/" + path.replaceAll("^/", "").replaceAll("\\{[^}]+\\}", "([^/]+)"));
        }
    }

    final JsonObject db;
    final HttpServer http;
    /** The server's address as the app's default hosts are pointed at it, and the address it hands out as the org host. */
    public final String base, orgHost;
    final List<Route> routes = new ArrayList<>();
    final Map<String, long[]> tokens = new HashMap<>();      // access token -> {user key, expiry millis}
    final Map<String, Long> refreshTokens = new HashMap<>(), codes = new HashMap<>(), webSessions = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>(), protectedDevices = new HashMap<>();
    final Map<String, Object[]> uploads = new HashMap<>();   // id -> {content type, bytes}

    public StubServer(int port, Path seed) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        int bound = http.getAddress().getPort();
        base = "http://127.0.0.1:" + bound;
        orgHost = System.getProperty("stubserver.orgHost", "http://localhost:" + bound);
        routes();
        http.createContext("/", this::handle);
    }

    /** Starts a server on the loopback port (0 = any free port) with the seed file at the given path. */
    public static StubServer start(int port, Path seed) throws IOException {
        StubServer s = new StubServer(port, seed);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        StubServer s = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Stand-in API server on " + s.base + " (org host " + s.orgHost + ")");
    }

    // region Plumbing

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            synchronized (db) { res = dispatch(ex); }
        } catch (Err e) {
            res = json(e.code, obj("Message", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, obj("Message", String.valueOf(e)));
        }
        res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");   // a later read must see what a write changed
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
    }

    private Res dispatch(HttpExchange ex) throws Exception {
        java.net.URI uri = ex.getRequestURI();   // a path starting "//" (a host url ending in "/" + "/account/...") parses as an authority
        String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath()).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Req r = new Req();
        r.ex = ex;
        parseQuery(ex.getRequestURI().getRawQuery(), r.q);
        try (InputStream in = ex.getRequestBody()) { r.raw = readAll(in); }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && r.raw.length > 0) r.json = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
        if (type.contains("x-www-form-urlencoded")) parseQuery(new String(r.raw, StandardCharsets.UTF_8), r.form);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) continue;
            r.p = new String[m.groupCount()];
            for (int i = 0; i < r.p.length; i++) r.p[i] = URLDecoder.decode(m.group(i + 1), "UTF-8");
            r.me = bearerUser(ex);
            if (route.auth && r.me == null) return json(401, obj("Message", "Authorization has been denied for this request."));
            Object out = route.h.run(r);
            if (out instanceof Res) return (Res) out;
            return json(200, out == null ? new JsonObject() : out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out));
        }
        throw new Err(pathKnown ? 405 : 404, "No endpoint " + ex.getRequestMethod() + " " + path);
    }

    private JsonObject bearerUser(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return null;
        long[] t = tokens.get(h.substring(7).trim());
        if (t == null || t[1] < System.currentTimeMillis()) return null;
        return userByKey(t[0]);
    }

    static Res json(int code, JsonElement e) { return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8)); }

    static void parseQuery(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String enc(String s) { try { return URLEncoder.encode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); } }

    void on(String method, String path, H h) { routes.add(new Route(method, path, true, h)); }

    void open(String method, String path, H h) { routes.add(new Route(method, path, false, h)); }

    // endregion

    // region Store helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    JsonArray coll(String name) { return arr(db, name); }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonArray toArr(List<? extends JsonElement> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }

    static long n(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsLong() : 0; }

    static boolean b(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean(); }

    /** The first present, non-null string value among keys, matched without regard to case. */
    static String s(JsonObject o, String... keys) {
        if (o == null) return null;
        for (String k : keys)
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(k) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        return null;
    }

    static boolean hasNum(JsonArray a, long v) { for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsLong() == v) return true; return false; }

    static void addNum(JsonArray a, long v) { if (!hasNum(a, v)) a.add(v); }

    static boolean removeIf(JsonArray a, Predicate<JsonElement> p) {
        boolean any = false;
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i))) { a.remove(i); any = true; }
        return any;
    }

    static Predicate<JsonElement> num(long v) { return e -> e.isJsonPrimitive() && e.getAsLong() == v; }

    static Predicate<JsonElement> field(String k, long v) { return e -> e.isJsonObject() && n(e.getAsJsonObject(), k) == v; }

    JsonObject find(String coll, String key, long id) {
        for (JsonObject o : objs(coll(coll))) if (n(o, key) == id) return o;
        return null;
    }

    JsonObject need(String coll, String key, long id) {
        JsonObject o = find(coll, key, id);
        if (o == null) throw new Err(404, coll + " " + id + " not found");
        return o;
    }

    long seq() { long v = n(db, "seq") + 1; db.addProperty("seq", v); return v; }

    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    static boolean matches(JsonObject o, String term, String... fields) {
        if (term == null || term.trim().isEmpty()) return true;
        String t = term.trim().toLowerCase();
        for (String f : fields) { String v = s(o, f); if (v != null && v.toLowerCase().contains(t)) return true; }
        return false;
    }

    static JsonArray page(List<? extends JsonElement> l, int skip, int count) {
        return toArr(l.subList(Math.min(skip, l.size()), count <= 0 ? l.size() : Math.min(l.size(), skip + count)));
    }

    static JsonObject paged(String key, List<? extends JsonElement> l, int skip, int count) {
        return obj(key, page(l, skip, count), "HasMoreItems", count > 0 && skip + count < l.size(), "TotalCount", l.size());
    }

    static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        o.entrySet().forEach(e -> { if (!e.getKey().startsWith("_") && !e.getKey().equals("Password")) c.add(e.getKey(), e.getValue().deepCopy()); });
        return c;
    }

    /** Copies the named keys of a request body into a stored object where the body has them. */
    static void put(JsonObject into, JsonObject from, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) into.add(k, from.get(k).deepCopy());
    }

    // endregion

    // region Views: users, inputs, comments, pathways, plans, skills, groups

    JsonObject userByKey(long key) { return find("users", "UserProfileKey", key); }

    JsonObject userByAny(String id) {
        for (JsonObject u : objs(coll("users")))
            if (id.equals(s(u, "UserProfileId")) || id.equals(String.valueOf(n(u, "UserProfileKey"))) || id.equalsIgnoreCase(s(u, "VanityUrl")) || id.equalsIgnoreCase(s(u, "Email")))
                return u;
        throw new Err(404, "user " + id + " not found");
    }

    static String name(JsonObject u) { return (str(u, "FirstName") + " " + str(u, "LastName")).trim(); }

    static String str(JsonObject o, String k) { String v = s(o, k); return v == null ? "" : v; }

    JsonObject user(JsonObject u, JsonObject me) {
        JsonObject v = copy(u);
        long key = n(u, "UserProfileKey");
        v.addProperty("Name", name(u));
        v.addProperty("FollowingCount", arr(u, "_follows").size());
        v.addProperty("FollowerCount", objs(coll("users")).stream().filter(x -> hasNum(arr(x, "_follows"), key)).count());
        if (me != null) {
            v.addProperty("UserFollows", hasNum(arr(me, "_follows"), key));
            v.addProperty("viewersCanFollow", n(me, "UserProfileKey") != key);
        }
        return v;
    }

    JsonObject userItem(JsonObject u, JsonObject me) {
        return obj("UserProfile", user(u, me), "UserFollows", hasNum(arr(me, "_follows"), n(u, "UserProfileKey")), "ViewerCanFollow", n(me, "UserProfileKey") != n(u, "UserProfileKey"));
    }

    List<JsonElement> users(List<Long> keys, JsonObject me) {
        return keys.stream().map(this::userByKey).filter(u -> u != null).map(u -> (JsonElement) user(u, me)).collect(Collectors.toList());
    }

    static List<Long> nums(JsonArray a) { List<Long> l = new ArrayList<>(); for (JsonElement e : a) if (e.isJsonPrimitive()) l.add(e.getAsLong()); return l; }

    /** A stored input, or a pathway seen as an input (pathway ids share the id space of inputs). */
    JsonObject inputById(long id) {
        JsonObject in = find("inputs", "InputId", id);
        if (in != null) return in;
        JsonObject p = find("pathways", "Id", id);
        if (p == null) throw new Err(404, "input " + id + " not found");
        return obj("InputId", id, "InputType", "Pathway", "Title", s(p, "Title"), "Summary", s(p, "Summary"), "ImageUrl", s(p, "ImageUrl"),
                "Url", base + "/pathway/" + id, "InternalUrl", "/pathway/" + id);
    }

    JsonObject entry(JsonObject me, String list, long inputId) {
        for (JsonObject e : objs(arr(me, list))) if (n(e, "InputId") == inputId) return e;
        return null;
    }

    JsonObject input(JsonObject in, JsonObject me) {
        JsonObject v = copy(in);
        long id = n(in, "InputId");
        JsonObject q = entry(me, "_queue", id), d = entry(me, "_done", id);
        v.addProperty("IsQueued", q != null);
        v.addProperty("IsCompleted", d != null);
        if (q != null) { v.addProperty("UserInputId", n(q, "Id")); v.addProperty("QueueItemId", n(q, "Id")); }
        if (d != null) v.addProperty("DateCompleted", s(d, "DateCompleted"));
        // The app writes each input's row whole (FeedStore, FeedResultHandler), so every list carries the user's suggestion id
        // (where the item is on their today list) and the item's takeaways (a page as the takeaways screen asks, TakeawaysTask).
        JsonObject t = entry(me, "_today", id);
        if (t != null) v.addProperty("UserSuggestionId", n(t, "Id"));
        v.add("Comments", thread(s(in, "InputType"), id, 10, 0, me));
        if ("Pathway".equalsIgnoreCase(s(in, "InputType"))) v.addProperty("IsEnrolled", hasNum(arr(me, "_paths"), id));
        v.addProperty("CommentCount", objs(coll("comments")).stream().filter(c -> n(c, "ContentId") == id).count());
        long creator = n(in, "CreatorKey");
        if (creator != 0 && userByKey(creator) != null) v.add("Creator", user(userByKey(creator), me));
        return v;
    }

    JsonObject input(long id, JsonObject me) { return input(inputById(id), me); }

    /** A Resource (model/Resource.kt) for an input. */
    JsonObject resource(JsonObject in, JsonObject me) {
        JsonObject v = input(in, me);
        JsonObject q = entry(me, "_queue", n(in, "InputId"));
        return obj("ResourceType", s(v, "InputType"), "ResourceId", n(v, "InputId"), "Title", s(v, "Title"), "Summary", s(v, "Summary"),
                "Url", s(v, "Url"), "InternalUrl", s(v, "InternalUrl"), "ImageUrl", s(v, "ImageUrl"), "IsCompleted", b(v, "IsCompleted"),
                "IsQueued", b(v, "IsQueued"), "IsEnrolled", b(v, "IsEnrolled"), "DurationDisplay", s(v, "DurationDisplay"),
                "QueueItemId", q == null ? null : n(q, "Id"));
    }

    /** Finds the input a request names (InputId), or stores a new one from its url, title and the rest. */
    JsonObject resolveInput(JsonObject body, JsonObject me) {
        long id = n(body, "InputId");
        if (id > 0) return inputById(id);
        String url = s(body, "Url", "MediaUrl");
        for (JsonObject in : objs(coll("inputs"))) if (url != null && url.equals(s(in, "Url"))) return in;
        JsonObject in = obj("InputId", seq(), "InputType", s(body, "InputType") == null ? "Article" : s(body, "InputType"), "Url", url,
                "Title", s(body, "Title") == null ? url : s(body, "Title"), "CreatorKey", n(me, "UserProfileKey"), "DateAdded", now());
        put(in, body, "Summary", "ImageUrl", "Author", "DurationDisplay", "ProviderName", "Source");
        coll("inputs").add(in);
        return in;
    }

    JsonObject comment(JsonObject c, JsonObject me, boolean withReplies) {
        JsonObject u = userByKey(n(c, "UserProfileKey"));
        JsonArray likes = arr(c, "Likes");
        JsonObject v = obj("Id", n(c, "Id"), "ParentId", c.has("ParentId") ? n(c, "ParentId") : null, "Comment", s(c, "Comment"),
                "UserProfileKey", n(c, "UserProfileKey"), "ProfileImage", s(u, "Picture"), "Name", name(u),
                "UserUrl", base + "/profile/" + s(u, "VanityUrl"), "DateAdded", s(c, "DateAdded"), "IsInappropriate", b(c, "IsInappropriate"),
                "IsOwner", n(c, "UserProfileKey") == n(me, "UserProfileKey"), "FavoritedByUser", hasNum(likes, n(me, "UserProfileKey")),
                "FavoritedCount", likes.size(), "Edited", b(c, "Edited"), "ShowReadMore", false);
        JsonArray mentions = new JsonArray();
        Matcher m = Pattern.compile("@\\[(\\d+)\\]").matcher(str(c, "Comment"));
        while (m.find()) { JsonObject mu = userByKey(Long.parseLong(m.group(1))); if (mu != null) mentions.add(obj("UserProfileKey", n(mu, "UserProfileKey"), "Name", name(mu), "UserProfileId", s(mu, "UserProfileId"), "VanityUrl", s(mu, "VanityUrl"))); }
        v.add("Mentions", mentions);
        if (withReplies) {
            List<JsonElement> replies = objs(coll("comments")).stream().filter(x -> n(x, "ParentId") == n(c, "Id"))
                    .map(x -> (JsonElement) comment(x, me, false)).collect(Collectors.toList());
            v.add("Replies", toArr(replies));
            v.addProperty("RemainingReplies", 0);
            v.addProperty("HasShowMoreReplies", false);
        }
        return v;
    }

    /** Comments (model/Comments.kt): the top-level comments on one content item, newest first, with their replies. */
    JsonObject thread(String type, long id, int take, int skip, JsonObject me) {
        List<JsonObject> top = objs(coll("comments")).stream()
                .filter(c -> n(c, "ContentId") == id && !c.has("ParentId") && (type == null || type.equalsIgnoreCase(s(c, "ContentType"))))
                .collect(Collectors.toList());
        java.util.Collections.reverse(top);
        List<JsonElement> feed = top.stream().map(c -> (JsonElement) comment(c, me, true)).collect(Collectors.toList());
        JsonArray pageOf = page(feed, skip, take);
        return obj("ObjectType", type, "ObjectId", id, "RemainingComments", Math.max(0, feed.size() - skip - pageOf.size()), "Feed", pageOf);
    }

    /** A notification's sender. UserProfileUrl is the vanity URL: the app keeps it as the user's VanityUrl and asks users/{it}/profile by it. */
    JsonObject person(JsonObject from) {
        return obj("UserFullName", name(from), "UserPictureUrl", s(from, "Picture"), "UserProfileUrl", s(from, "VanityUrl"),
                "UserProfileId", s(from, "UserProfileId"), "UserProfileKey", n(from, "UserProfileKey"));
    }

    void notify(long to, JsonObject from, String type, String text, JsonObject params) {
        if (to == n(from, "UserProfileKey") || userByKey(to) == null) return;
        params.add("Person", person(from));
        coll("notifications").add(obj("NotificationId", seq(), "UserProfileKey", to, "CreatedDate", now(), "NotificationType", type,
                "NotificationText", name(from) + " " + text, "Parameters", params, "ReadFlag", false));
    }

    boolean pathwayCompleted(JsonObject p, JsonObject me) {
        List<JsonObject> items = pathwayItems(p);
        return !items.isEmpty() && items.stream().filter(i -> !i.has("IsRequired") || b(i, "IsRequired")).allMatch(i -> entry(me, "_done", n(i, "InputId")) != null);
    }

    static List<JsonObject> pathwayItems(JsonObject p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject level : objs(arr(p, "Levels"))) for (JsonObject lesson : objs(arr(level, "Lessons"))) l.addAll(objs(arr(lesson, "Items")));
        return l;
    }

    JsonObject pathway(JsonObject p, JsonObject me) {
        JsonArray levels = new JsonArray();
        int ln = 0;
        for (JsonObject level : objs(arr(p, "Levels"))) {
            ln++;
            JsonArray lessons = new JsonArray();
            int sn = 0;
            for (JsonObject lesson : objs(arr(level, "Lessons"))) {
                sn++;
                JsonArray steps = new JsonArray();
                int step = 0;
                for (JsonObject item : objs(arr(lesson, "Items")))
                    steps.add(obj("Number", ++step, "LevelNumber", ln, "LessonNumber", sn, "IsRequired", !item.has("IsRequired") || b(item, "IsRequired"),
                            "Items", toArr(List.of(obj("Node", s(item, "Node"), "Reference", resource(inputById(n(item, "InputId")), me))))));
                lessons.add(obj("Number", sn, "LevelNumber", ln, "Node", s(lesson, "Node"), "Title", s(lesson, "Title"), "Description", s(lesson, "Description"), "Steps", steps));
            }
            levels.add(obj("Number", ln, "Node", s(level, "Node"), "Title", s(level, "Title"), "Description", s(level, "Description"), "Lessons", lessons));
        }
        long id = n(p, "Id");
        JsonArray groups = new JsonArray();
        for (long g : nums(arr(p, "GroupIds"))) { JsonObject grp = find("groups", "GroupId", g); if (grp != null) groups.add(groupSelectable(grp)); }
        return obj("Id", id, "Title", s(p, "Title"), "ImageUrl", s(p, "ImageUrl"), "Summary", s(p, "Summary"), "Description", s(p, "Description"),
                "Completed", pathwayCompleted(p, me), "Queued", entry(me, "_queue", id) != null,
                "Details", obj("Id", id, "TagNames", arr(p, "TagNames"), "Authors", toArr(users(nums(arr(p, "AuthorKeys")), me)),
                        "PrivacyLevel", n(p, "PrivacyLevel"), "Groups", groups, "IsEnrolled", hasNum(arr(me, "_paths"), id), "Levels", levels));
    }

    /** PathwayResponse (model/network/PathwayResponse.kt). */
    JsonObject pathwaySummary(JsonObject p, JsonObject me) {
        long id = n(p, "Id");
        return obj("Id", id, "Title", s(p, "Title"), "ImageUrl", s(p, "ImageUrl"), "IsEnrolled", hasNum(arr(me, "_paths"), id),
                "IsQueued", entry(me, "_queue", id) != null, "Description", str(p, "Description"), "AuthorProfileKeys", arr(p, "AuthorKeys"));
    }

    boolean visible(JsonObject privacyHolder, String privacyKey, JsonObject me) {
        return n(privacyHolder, privacyKey) != 3 || hasNum(arr(privacyHolder, "AuthorKeys"), n(me, "UserProfileKey"));
    }

    JsonObject target(JsonObject t, JsonObject me) {
        JsonArray sections = new JsonArray(), groups = new JsonArray();
        for (JsonObject s : objs(arr(t, "Sections"))) sections.add(section(t, s));
        for (long g : nums(arr(t, "GroupIds"))) { JsonObject grp = find("groups", "GroupId", g); if (grp != null) groups.add(groupSelectable(grp)); }
        return obj("TargetId", n(t, "TargetId"), "Ordering", n(t, "Ordering"), "Name", s(t, "Name"), "Description", s(t, "Description"),
                "PrivacyId", n(t, "PrivacyId"), "TargetType", s(t, "TargetType"), "ImageUrl", s(t, "ImageUrl"),
                "IsFollowing", hasNum(arr(me, "_targets"), n(t, "TargetId")), "AuthorKeys", arr(t, "AuthorKeys"), "TagNames", arr(t, "TagNames"),
                "Authors", toArr(users(nums(arr(t, "AuthorKeys")), me)), "Groups", groups, "SectionNodes", sections, "FeedType", s(t, "FeedType"));
    }

    static JsonObject section(JsonObject t, JsonObject s) {
        String node = s(s, "ParentNode");
        return obj("ParentNode", node, "Name", s(s, "Name"), "Description", s(s, "Description"), "ResourceType", s(s, "ResourceType") == null ? "Input" : s(s, "ResourceType"),
                "ResourceCount", objs(arr(t, "Resources")).stream().filter(r -> node.equals(s(r, "Node"))).count());
    }

    /** Reference (model/Reference.kt) for a plan's resource: an input, a pathway, a plan or a user. */
    JsonObject reference(JsonObject r, JsonObject me) {
        String type = s(r, "ReferenceType");
        long id = n(r, "ReferenceId");
        JsonObject res;
        if ("Target".equalsIgnoreCase(type)) {
            JsonObject t = need("targets", "TargetId", id);
            res = obj("ResourceType", "Target", "ResourceId", id, "Title", s(t, "Name"), "Description", s(t, "Description"), "ImageUrl", s(t, "ImageUrl"),
                    "IsFollowing", hasNum(arr(me, "_targets"), id));
        } else if ("User".equalsIgnoreCase(type)) {
            JsonObject u = user(userByKey(id), me);
            res = obj("ResourceType", "User", "ResourceId", id, "Name", s(u, "Name"), "Picture", s(u, "Picture"), "VanityUrl", s(u, "VanityUrl"),
                    "UserProfileId", s(u, "UserProfileId"), "UserProfileKey", id, "IsViewerFollowing", b(u, "UserFollows"));
        } else {
            res = resource(inputById(id), me);
        }
        return obj("ReferenceType", type, "ReferenceId", id, "Node", s(r, "Node"), "Reference", res);
    }

    JsonObject userSkill(JsonObject us) {
        JsonObject tag = find("tags", "TagId", n(us, "TagId"));
        JsonArray ratings = arr(us, "Ratings");
        return obj("Id", n(us, "Id"), "Name", s(tag, "Name"), "Title", s(tag, "Name"), "InternalUrl", "/skills/" + n(us, "TagId"), "ResourceId", n(us, "TagId"),
                "IsFocused", b(us, "IsFocused"), "IsFollowing", true, "Rating", ratings.size() == 0 ? null : ratings.get(ratings.size() - 1), "Ratings", ratings);
    }

    JsonObject findUserSkill(JsonObject me, long id) {
        for (JsonObject us : objs(arr(me, "_skills"))) if (n(us, "Id") == id || n(us, "TagId") == id) return us;
        return null;
    }

    JsonObject tagNamed(String name) {
        for (JsonObject t : objs(coll("tags"))) if (name.equalsIgnoreCase(s(t, "Name"))) return t;
        JsonObject t = obj("TagId", seq(), "Name", name);
        coll("tags").add(t);
        return t;
    }

    JsonObject group(JsonObject g, JsonObject me, int memberTake) {
        long key = n(me, "UserProfileKey");
        List<Long> members = nums(arr(g, "Members"));
        return obj("GroupId", n(g, "GroupId"), "Name", s(g, "Name"), "Description", str(g, "Description"), "MemberCount", members.size(),
                "PrivacyLevel", n(g, "PrivacyLevel"), "IsMember", members.contains(key), "IsPendingMember", hasNum(arr(g, "Pending"), key),
                "Members", toArr(users(members.subList(0, Math.min(members.size(), memberTake)), me)));
    }

    static JsonObject groupSelectable(JsonObject g) { return obj("GroupId", n(g, "GroupId"), "Name", s(g, "Name"), "UserCount", arr(g, "Members").size()); }

    boolean groupVisible(JsonObject g, JsonObject me) { return n(g, "PrivacyLevel") < 3 || hasNum(arr(g, "Members"), n(me, "UserProfileKey")); }

    void groupActivity(JsonObject g, JsonObject me, String action, String type, String text, Long inputId) {
        arr(g, "Activities").add(obj("ActivityId", seq(), "Action", action, "Type", type, "Comment", text, "UserKey", n(me, "UserProfileKey"),
                "InputId", inputId, "DateCreated", now()));
    }

    JsonObject groupFeed(JsonObject g, JsonObject me, int count, String before) {
        List<JsonObject> acts = objs(arr(g, "Activities"));
        java.util.Collections.reverse(acts);
        List<JsonObject> shown = acts.stream().filter(a -> before == null || s(a, "DateCreated").compareTo(before) < 0).limit(count).collect(Collectors.toList());
        JsonArray activities = new JsonArray(), comments = new JsonArray(), stats = new JsonArray();
        for (JsonObject a : shown) {
            long inputId = n(a, "InputId");
            JsonObject in = inputId == 0 ? null : inputById(inputId);
            activities.add(obj("ActivityId", n(a, "ActivityId"), "Action", s(a, "Action"), "Type", s(a, "Type"), "Details", obj("Comment", s(a, "Comment")),
                    "DateCreated", s(a, "DateCreated"), "FormattedDate", s(a, "DateCreated").substring(0, 10), "User", user(userByKey(n(a, "UserKey")), me),
                    "Reference", in == null ? null : resource(in, me)));
            if (in != null) {
                comments.add(thread(s(in, "InputType"), inputId, 3, 0, me));
                long done = nums(arr(g, "Members")).stream().map(this::userByKey).filter(u -> u != null && entry(u, "_done", inputId) != null).count();
                stats.add(obj("InputId", inputId, "InputType", s(in, "InputType"), "UserCount", done, "TopUserProfileKey", n(a, "UserKey")));
            }
        }
        return obj("Activities", activities, "Comments", comments, "Statistics", stats);
    }

    JsonObject opportunityResource(JsonObject o) {
        return obj("ResourceType", "Opportunity", "ResourceId", n(o, "OpportunityId"), "Title", s(o, "Title"), "Summary", s(o, "Description"),
                "LocationName", s(o, "LocationName"), "Type", o.get("Type"), "Tags", o.get("Tags"), "ApplicationStatusAsEnum", o.get("ApplicationStatusAsEnum"));
    }

    List<JsonElement> recs(JsonObject me, boolean required, String dateFilter) {
        String now = now(), soon = Instant.now().plus(7, ChronoUnit.DAYS).toString();
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject r : objs(arr(me, "_recs"))) {
            if (required != isRequired(s(r, "RecommendationType"))) continue;
            String due = s(r, "DateDue");
            if ("overdue".equalsIgnoreCase(dateFilter) && (due == null || due.compareTo(now) >= 0)) continue;
            if ("duesoon".equalsIgnoreCase(dateFilter) && (due == null || due.compareTo(now) < 0 || due.compareTo(soon) > 0)) continue;
            JsonObject v = input(n(r, "InputId"), me);
            if (dateFilter != null && !dateFilter.isEmpty() && b(v, "IsCompleted")) continue;   // overdue and due soon list open work only
            JsonObject from = userByKey(n(r, "FromKey"));
            v.addProperty("RecommendationId", n(r, "Id"));
            v.addProperty("UserSuggestionId", n(r, "Id"));   // the id the app dismisses it by (Input.userSuggestionId, InputActions.dismissRecommendation)
            v.addProperty("RecommendationType", s(r, "RecommendationType"));
            v.addProperty("DateDue", due);
            v.addProperty("Comment", s(r, "Comment"));
            v.remove("Creator");
            if (from != null) v.add("Creator", user(from, me));   // with a creator it is assigned learning, without one required (Input.kt)
            if (from != null) v.add("SuggestionDetailsCollection", obj("Name", name(from), "ProfileUrl", base + "/profile/" + s(from, "VanityUrl"), "InputId", n(r, "InputId")));
            l.add(v);
        }
        return l;
    }

    /** A due date as the app sends it ("2027-1-5", DatePickerFragment), stored as an instant so that due dates compare in time order. */
    static String dueDate(String d) {
        if (d == null || !d.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return d;
        return java.time.LocalDate.parse(d, java.time.format.DateTimeFormatter.ofPattern("y-M-d")).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toString();
    }

    /** Assigned learning: RecommendationType "RequiredLearning" (RecommendMessageActivity). */
    static boolean isRequired(String type) { return type != null && type.toLowerCase().startsWith("required"); }

    JsonObject upload(Req r, String name) {
        String ct = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] data = r.raw;
        String type = ct;
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && bm.find()) {
            String text = new String(r.raw, StandardCharsets.ISO_8859_1), boundary = "--" + bm.group(1);
            int start = text.indexOf(boundary), head = text.indexOf("\r\n\r\n", start), end = text.indexOf("\r\n" + boundary, head);
            String headers = text.substring(start, head);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers), tm = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(headers);
            if (fm.find() && !fm.group(1).isEmpty()) name = fm.group(1);
            type = tm.find() ? tm.group(1).trim() : "application/octet-stream";
            data = text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        String id = UUID.randomUUID().toString();
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(id, new Object[]{type, data});
        return obj("Name", safe, "Url", base + "/uploads/" + id + "/" + safe);
    }

    // endregion

    // region Auth

    JsonObject issueTokens(JsonObject u) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        long life = Long.getLong("stubserver.tokenSeconds", db.getAsJsonObject("org").has("TokenLifetimeSeconds") ? n(db.getAsJsonObject("org"), "TokenLifetimeSeconds") : 3600);
        tokens.put(access, new long[]{n(u, "UserProfileKey"), System.currentTimeMillis() + life * 1000});
        refreshTokens.put(refresh, n(u, "UserProfileKey"));
        return obj("access_token", access, "refresh_token", refresh, "expires_in", life, "token_type", "bearer");
    }

    JsonObject passwordUser(String email, String password) {
        for (JsonObject u : objs(coll("users")))
            if (email != null && email.trim().equalsIgnoreCase(s(u, "Email")) && password != null && password.equals(s(u, "Password"))) return u;
        return null;
    }

    Object token(Req r) {
        String grant = r.form.get("grant_type");
        JsonObject u = null;
        if ("password".equals(grant)) {
            u = passwordUser(r.form.get("username"), r.form.get("password"));
            if (u != null && b(u, "Sso")) u = null;
        } else if ("authorization_code".equals(grant)) {
            Long key = codes.remove(String.valueOf(r.form.get("code")));
            u = key == null ? null : userByKey(key);
        } else if ("refresh_token".equals(grant)) {
            Long key = refreshTokens.get(String.valueOf(r.form.get("refresh_token")));
            u = key == null ? null : userByKey(key);
        }
        if (u == null) return json(400, obj("error", "invalid_grant", "error_description", "The user name, password, code or refresh token is incorrect."));
        return issueTokens(u);
    }

    Object checkEmail(Req r) {
        String email = String.valueOf(r.form.get("email")).trim();
        JsonObject u = null;
        for (JsonObject x : objs(coll("users"))) if (email.equalsIgnoreCase(s(x, "Email"))) u = x;
        if (u == null) return json(400, obj("Message", "No account for " + email));
        JsonObject org = db.getAsJsonObject("org");
        String host = String.valueOf(r.ex.getRequestHeaders().getFirst("Host"));
        // Asked at another host than the org's (the sign-in host), the answer names the org host; the app asks again
        // there, keeps it as its org host, and sends the data API to it.
        String remote = orgHost.endsWith("//" + host) ? null : orgHost;
        boolean sso = b(u, "Sso");
        return obj("Id", sso ? s(org, "SsoId") : null, "Name", sso ? s(org, "Name") : null, "Protected", sso ? email : null, "RemoteOrgHost", remote,
                "Primary", true, "SsoOnly", sso, "AllowPasswordReset", !sso, "RestrictMobile", b(org, "RestrictMobile"));
    }

    Object loginPage(Req r, String error) {
        String ee = r.q.getOrDefault("ee", r.form.getOrDefault("email", "")), ret = r.q.getOrDefault("ReturnUrl", r.form.getOrDefault("ReturnUrl", "/"));
        // Escaped for the HTML attribute, not stripped: the ReturnUrl's query needs its '&'s back when the form is posted.
        String[][] esc = {{"&", "&amp;"}, {"\"", "&quot;"}, {"'", "&#39;"}, {"<", "&lt;"}, {">", "&gt;"}};
        for (String[] e : esc) { ee = ee.replace(e[0], e[1]); ret = ret.replace(e[0], e[1]); }
        return Res.html("<!doctype html><title>" + s(db.getAsJsonObject("org"), "Name") + " sign-in</title><h1>Sign in</h1>" + (error == null ? "" : "<p>" + error + "</p>")
                + "<form method=post action=\"/account/mobilelogin/\"><input type=hidden name=ReturnUrl value=\"" + ret + "\">"
                + "<input name=email value=\"" + ee + "\"> <input type=password name=password> <button>Sign in</button></form>");
    }

    Object loginPost(Req r) {
        JsonObject u = passwordUser(r.form.get("email"), r.form.get("password"));
        if (u == null) return loginPage(r, "Wrong email or password.");
        String sid = UUID.randomUUID().toString();
        webSessions.put(sid, n(u, "UserProfileKey"));
        String ret = r.form.getOrDefault("ReturnUrl", "/");
        Res res = Res.redirect(ret.startsWith("/") ? ret : "/");
        res.headers.put("Set-Cookie", "stubsid=" + sid + "; Path=/; HttpOnly");
        return res;
    }

    Object authorize(Req r) {
        String cookie = String.valueOf(r.ex.getRequestHeaders().getFirst("Cookie"));
        Matcher m = Pattern.compile("stubsid=([^;]+)").matcher(cookie);
        Long key = m.find() ? webSessions.get(m.group(1)) : null;
        if (key == null) return Res.redirect("/account/mobilelogin/?scope=mobile&ReturnUrl=" + enc(r.ex.getRequestURI().toString()));
        String code = UUID.randomUUID().toString(), redirect = r.q.get("redirect_uri");
        codes.put(code, key);
        if (redirect == null) throw new Err(400, "redirect_uri missing");
        return Res.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
    }

    Object forgotPassword(Req r) {
        String email = s(r.body(), "Email", "email", "UserName");
        for (JsonObject u : objs(coll("users")))
            if (email != null && email.trim().equalsIgnoreCase(s(u, "Email"))) {
                String code = UUID.randomUUID().toString().replace("-", "");
                resetCodes.put(s(u, "Email").toLowerCase(), code);
                System.out.println("Password reset link for " + s(u, "Email") + ": " + base + "/reset-password/"
                        + enc(Base64.getEncoder().encodeToString(s(u, "Email").getBytes(StandardCharsets.UTF_8))) + "/" + code);
            }
        return obj("Message", "If the address has an account, a reset link was sent.");
    }

    Object resetPassword(Req r) {
        String email = String.valueOf(r.form.get("email")).trim().toLowerCase(), code = r.form.get("code"), pw = r.form.get("password");
        if (code == null || !code.equals(resetCodes.get(email)) || pw == null || pw.length() < 6) return json(400, obj("Message", "The reset link is invalid or the password too short."));
        resetCodes.remove(email);
        for (JsonObject u : objs(coll("users"))) if (email.equalsIgnoreCase(s(u, "Email"))) u.addProperty("Password", pw);
        return obj("Message", "Password changed.");
    }

    // endregion

    private void routes() {
        JsonObject org = db.getAsJsonObject("org");

        // Auth API (ApiClients.AuthApi), and the web pages of the SSO sign-in.
        open("POST", "oauth/token", this::token);
        open("POST", "api/mobile/device/protectdeviceid", r -> obj("ProtectedDeviceId",
                protectedDevices.computeIfAbsent(String.valueOf(r.form.get("deviceId")), k -> UUID.randomUUID().toString())));
        open("POST", "api/telvodor/checkemailmobile", this::checkEmail);
        open("POST", "api/mobile/account/forgotpassword", this::forgotPassword);
        open("POST", "api/mobile/account/resetpassword", this::resetPassword);
        open("GET", "account/mobilelogin", r -> loginPage(r, null));
        open("POST", "account/mobilelogin", this::loginPost);
        open("GET", "oauth/authorize", this::authorize);
        open("GET", "uploads/{id}/{name}", r -> {
            Object[] u = uploads.get(r.p[0]);
            if (u == null) throw new Err(404, "no upload " + r.p[0]);
            return new Res(200, (String) u[0], (byte[]) u[1]);
        });
        // The upload url handed out by files/mediaUploadUrl: a storage container's url with the blob named by the upload id
        // (ThumbnailUploadCallback takes the container as the url less "/{UploadId}" and puts the blob {UploadId} in it).
        for (String m : new String[]{"PUT", "POST"})
            open(m, "blobs/{container}/{id}", r -> {
                if (!uploads.containsKey(r.p[1])) throw new Err(404, "no upload " + r.p[1]);
                byte[] had = (byte[]) uploads.get(r.p[1])[1], data = r.raw;
                // Azure Blob Storage works differently: Put Block stages each block under its
                // blockid, and Put Block List commits the blocks its body names, in that order.
                // This stub appends each block's bytes as they arrive and ignores both the blockid
                // and the list's body. On the block list it keeps the bytes as they stand and only
                // replaces the stored content type.
                if ("blocklist".equals(r.q("comp"))) data = had;   // a block-wise upload: blocks append, the block list ends it
                else if ("block".equals(r.q("comp"))) { data = java.util.Arrays.copyOf(had, had.length + r.raw.length); System.arraycopy(r.raw, 0, data, had.length, r.raw.length); }
                uploads.put(r.p[1], new Object[]{String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type")), data});
                Res created = new Res(201, "text/plain", new byte[0]);   // blob storage answers a put with 201 Created (anything else is retried)
                created.headers.put("ETag", "\"" + r.p[1] + "-" + data.length + "\"");
                created.headers.put("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)));
                return created;
            });

        // Session, analytics, device
        on("DELETE", "api/mobile/session", r -> {
            tokens.remove(r.ex.getRequestHeaders().getFirst("Authorization").substring(7).trim());
            return null;
        });
        on("POST", "api/mobile/user/identify", r -> { arr(r.me, "_events").add(obj("Identify", r.json)); return null; });
        open("POST", "api/mobile/user/track", r -> { arr(db, "events").add(obj("Track", r.json, "User", r.me == null ? null : r.meKey())); return null; });
        open("POST", "api/mobile/user/screen", r -> { arr(db, "events").add(obj("Screen", r.json, "User", r.me == null ? null : r.meKey())); return null; });
        on("POST", "api/mobile/user/push", r -> { arr(r.me, "_devices").add(r.json); return null; });
        on("POST", "api/mobile/account/contentaccesstoken", r -> {
            JsonObject t = obj("AccessToken", UUID.randomUUID().toString(), "Created", now(), "ValidUntil", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
            arr(r.me, "_contentTokens").add(t);
            return t;
        });
        open("GET", "mobile/redirect", r -> {   // the web redirect that takes a content access token (B7)
            String token = String.valueOf(r.q("token")), now = now();
            for (JsonObject u : objs(coll("users")))
                for (JsonObject t : objs(arr(u, "_contentTokens")))
                    if (token.equals(s(t, "AccessToken")) && now.compareTo(s(t, "ValidUntil")) < 0) {
                        String to = r.q.getOrDefault("redirectUri", "/");
                        return Res.redirect(to.startsWith("/") || to.startsWith(base) || to.startsWith(orgHost) ? to : "/");
                    }
            throw new Err(401, "content token invalid or expired");
        });
        on("POST", "api/mobile/report/content/problem", r -> { coll("reports").add(obj("Report", r.json, "User", r.meKey(), "Date", now())); return null; });

        // Comments
        on("GET", "api/mobile/comments", r -> thread(r.q("ContentType"), Long.parseLong(r.q("ContentId")), r.qi("Take", 10), r.qi("Skip", 0), r.me));
        H post = r -> {
            JsonObject b = r.body(), parent = r.p.length > 0 ? need("comments", "Id", r.p(0)) : null;
            JsonObject c = obj("Id", seq(), "ContentId", parent == null ? n(b, "referenceId") : n(parent, "ContentId"),
                    "ContentType", parent == null ? s(b, "itemType") : s(parent, "ContentType"), "ParentId", parent == null ? null : n(parent, "Id"),
                    "Comment", s(b, "comment"), "UserProfileKey", r.meKey(), "DateAdded", now());
            coll("comments").add(c);
            JsonObject params = obj("CommentId", String.valueOf(n(c, "Id")), "Comment", s(c, "Comment"), "InputId", n(c, "ContentId"), "InputType", s(c, "ContentType"));
            if (parent != null) notify(n(parent, "UserProfileKey"), r.me, "ReplyToComment", "replied to your comment", params.deepCopy());
            Matcher m = Pattern.compile("@\\[(\\d+)\\]").matcher(String.valueOf(s(c, "Comment")));
            while (m.find()) notify(Long.parseLong(m.group(1)), r.me, "MentionInComment", "mentioned you in a comment", params.deepCopy());
            // The app reads the answer's body as the new comment's id (ContentTask, CommentPostCallback).
            return n(c, "Id");
        };
        on("POST", "api/mobile/comments", post);
        on("POST", "api/mobile/comments/{parentid}/replies", post);
        on("PUT", "api/mobile/comments/{id}", r -> {
            JsonObject c = need("comments", "Id", r.p(0));
            if (n(c, "UserProfileKey") != r.meKey()) throw new Err(403, "not your comment");
            c.addProperty("Comment", s(r.body(), "comment"));
            c.addProperty("Edited", true);
            return comment(c, r.me, true);
        });
        on("DELETE", "api/mobile/comments/{id}", r -> {
            JsonObject c = need("comments", "Id", r.p(0));
            if (n(c, "UserProfileKey") != r.meKey()) throw new Err(403, "not your comment");
            removeIf(coll("comments"), e -> n(e.getAsJsonObject(), "Id") == r.p(0) || n(e.getAsJsonObject(), "ParentId") == r.p(0));
            return null;
        });
        on("POST", "api/mobile/comments/{id}/like", r -> {
            JsonObject c = need("comments", "Id", r.p(0));
            if (!hasNum(arr(c, "Likes"), r.meKey())) {
                addNum(arr(c, "Likes"), r.meKey());
                notify(n(c, "UserProfileKey"), r.me, "LikeComment", "liked your comment", obj("CommentId", String.valueOf(r.p(0)), "Comment", s(c, "Comment"),
                        "InputId", n(c, "ContentId"), "InputType", s(c, "ContentType")));
            }
            return comment(c, r.me, false);
        });
        on("DELETE", "api/mobile/comments/{id}/like", r -> {
            JsonObject c = need("comments", "Id", r.p(0));
            removeIf(arr(c, "Likes"), num(r.meKey()));
            return comment(c, r.me, false);
        });
        on("POST", "api/mobile/comments/inappropriate", r -> {
            JsonObject c = need("comments", "Id", n(r.body(), "commentId"));
            c.addProperty("IsInappropriate", true);
            arr(c, "_flags").add(obj("By", r.meKey(), "Comment", s(r.body(), "comment")));
            return null;
        });

        // Users, profile, following
        on("GET", "api/mobile/users/{userId}/profile", r -> {
            JsonObject u = userByAny(r.p[0]);
            // A private profile (PrivacyId 2, User.isPrivateUser) is shown to its owner only; others get 403 (UserChangeCallback).
            if (n(u, "PrivacyId") == 2 && n(u, "UserProfileKey") != r.meKey()) throw new Err(403, "This profile is private");
            return user(u, r.me);
        });
        on("GET", "api/mobile/user/profile", r -> user(r.me, r.me));
        on("POST", "api/mobile/user/profile", r -> {
            JsonObject b = r.body();
            String first = s(b, "firstName"), last = s(b, "lastName"), bio = s(b, "bio");
            if (first != null) r.me.addProperty("FirstName", first);
            if (last != null) r.me.addProperty("LastName", last);
            if (bio != null) r.me.addProperty("Bio", bio);
            return user(r.me, r.me);
        });
        on("POST", "api/mobile/user/profile/picture", r -> {
            JsonObject up = upload(r, "profile.jpg");
            r.me.addProperty("Picture", s(up, "Url"));
            return new JsonPrimitive(s(up, "Url"));   // the new picture's url as a JSON string (RequestResultCallback, PROFILE_PHOTO_RESULT)
        });
        on("GET", "api/mobile/user/initialdata", r -> obj("UserProfile", user(r.me, r.me), "UserPermissions", org.get("Permissions"), "OrgSettings", org.get("Settings")));
        on("POST", "api/mobile/user/following", r -> {
            JsonObject u = userByAny(s(r.body(), "UserId", "UserProfileId", "userId", "FollowUserId", "UserProfileKey"));
            if (!hasNum(arr(r.me, "_follows"), n(u, "UserProfileKey"))) {
                addNum(arr(r.me, "_follows"), n(u, "UserProfileKey"));
                notify(n(u, "UserProfileKey"), r.me, "NewUserFollower", "started following you", new JsonObject());
            }
            return userItem(u, r.me);
        });
        on("DELETE", "api/mobile/user/following/{userId}", r -> {
            JsonObject u = userByAny(r.p[0]);
            removeIf(arr(r.me, "_follows"), num(n(u, "UserProfileKey")));
            return userItem(u, r.me);
        });
        on("GET", "api/mobile/v2/users/{userKey}/following", r -> paged("Items",
                nums(arr(userByAny(r.p[0]), "_follows")).stream().map(this::userByKey).filter(u -> u != null).map(u -> (JsonElement) userItem(u, r.me)).collect(Collectors.toList()),
                r.qi("skip", 0), r.qi("count", 20)));
        on("GET", "api/mobile/v2/users/{userKey}/followers", r -> paged("Items",
                objs(coll("users")).stream().filter(u -> hasNum(arr(u, "_follows"), r.p(0))).map(u -> (JsonElement) userItem(u, r.me)).collect(Collectors.toList()),
                r.qi("skip", 0), r.qi("count", 20)));
        on("GET", "api/mobile/search/users", r -> paged("Items",
                objs(coll("users")).stream().filter(u -> matches(user(u, r.me), r.q("terms"), "Name", "Email", "VanityUrl", "Bio"))
                        .map(u -> (JsonElement) userItem(u, r.me)).collect(Collectors.toList()), r.qi("skip", 0), r.qi("count", 20)));
        on("GET", "api/mobile/user/recommendations/users", r -> obj("UserProfileSummaries", toArr(objs(coll("users")).stream()
                .filter(u -> n(u, "UserProfileKey") != r.meKey() && !hasNum(arr(r.me, "_follows"), n(u, "UserProfileKey")))
                .limit(r.qi("limit", 10)).map(u -> (JsonElement) user(u, r.me)).collect(Collectors.toList()))));
        on("GET", "api/mobile/orgs/{orgId}/members", r -> {
            JsonObject p = paged("Items", objs(coll("users")).stream().filter(u -> n(u, "OrgId") == r.p(0) && matches(user(u, r.me), r.q("nameFilter"), "Name", "Email"))
                    .map(u -> (JsonElement) user(u, r.me)).collect(Collectors.toList()), r.qi("skip", 0), r.qi("take", 20));
            p.remove("TotalCount");
            return p;
        });
        on("GET", "api/mobile/recommendees/{term}", r -> obj(
                "Groups", toArr(objs(coll("groups")).stream().filter(g -> groupVisible(g, r.me) && matches(g, r.p[0], "Name")).map(g -> (JsonElement) groupSelectable(g)).collect(Collectors.toList())),
                "Members", toArr(objs(coll("users")).stream().filter(u -> n(u, "UserProfileKey") != r.meKey() && matches(user(u, r.me), r.p[0], "Name", "Email"))
                        .map(u -> (JsonElement) user(u, r.me)).collect(Collectors.toList()))));

        // Notifications and push preferences
        on("GET", "api/mobile/v2/user/notifications", r -> {
            List<JsonObject> mine = objs(coll("notifications")).stream().filter(x -> n(x, "UserProfileKey") == r.meKey()).collect(Collectors.toList());
            java.util.Collections.reverse(mine);
            // Each named sender as they stand now (a seeded notification names its sender by key); one with none keeps none.
            for (JsonObject x : mine) {
                JsonObject sender = userByKey(n(x.getAsJsonObject("Parameters").getAsJsonObject("Person"), "UserProfileKey"));
                if (sender != null) x.getAsJsonObject("Parameters").add("Person", person(sender));
            }
            JsonObject p = paged("Items", mine, r.qi("skip", 0), r.qi("count", 20));
            p.remove("TotalCount");
            return p;
        });
        on("POST", "api/mobile/user/notifications/read", r -> {
            objs(coll("notifications")).stream().filter(x -> n(x, "UserProfileKey") == r.meKey()).forEach(x -> x.addProperty("ReadFlag", true));
            return null;
        });
        on("GET", "api/mobile/user/push/preferences", r -> {
            JsonArray prefs = arr(r.me, "_push");
            for (JsonElement t : arr(org, "PushNotificationTypes"))
                if (objs(prefs).stream().noneMatch(p -> n(p, "NotificationTypeId") == t.getAsLong())) prefs.add(obj("NotificationTypeId", t.getAsLong(), "IsEnabled", true));
            return prefs;
        });
        on("PUT", "api/mobile/user/push/preference", r -> {
            JsonObject b = r.body();
            removeIf(arr(r.me, "_push"), field("NotificationTypeId", n(b, "NotificationTypeId")));
            arr(r.me, "_push").add(obj("NotificationTypeId", n(b, "NotificationTypeId"), "IsEnabled", b(b, "IsEnabled")));
            return null;
        });
        on("GET", "api/mobile/user/highlevelcounts", r -> {
            List<JsonElement> req = recs(r.me, true, null);
            return obj("NotificationCount", objs(coll("notifications")).stream().filter(x -> n(x, "UserProfileKey") == r.meKey() && !b(x, "ReadFlag")).count(),
                    "RecommendedLearningTotal", req.size(),
                    "RecommendedLearningOverdue", recs(r.me, true, "overdue").size(), "RecommendedLearningDueSoon", recs(r.me, true, "duesoon").size(),
                    "RequiredLearningItemCount", req.stream().filter(x -> !b(x.getAsJsonObject(), "IsCompleted")).count());
        });

        // Interests (topics)
        on("GET", "api/mobile/user/interests", r -> arr(r.me, "_interests"));
        on("POST", "api/mobile/user/interests", r -> {
            JsonObject tag = tagNamed(s(r.body(), "Name", "TagName", "Tag", "Title", "Topic"));
            // A followed topic is also one of the user's skills (AddSkillsActivity follows skills through addInterest).
            if (findUserSkill(r.me, n(tag, "TagId")) == null)
                arr(r.me, "_skills").add(obj("Id", seq(), "TagId", n(tag, "TagId"), "IsFocused", false, "Ratings", new JsonArray()));
            for (JsonObject i : objs(arr(r.me, "_interests"))) if (n(i, "TagId") == n(tag, "TagId")) return i;
            JsonObject i = obj("UserInterestId", seq(), "TagId", n(tag, "TagId"), "Name", s(tag, "Name"), "Active", true,
                    "Position", arr(r.me, "_interests").size(), "InternalUrl", "/topics/" + n(tag, "TagId"));
            arr(r.me, "_interests").add(i);
            return i;
        });
        on("DELETE", "api/mobile/user/interests/{id}", r -> {
            for (JsonObject i : objs(arr(r.me, "_interests")))
                if (n(i, "UserInterestId") == r.p(0) || n(i, "TagId") == r.p(0)) { dropTopic(r.me, n(i, "TagId")); return null; }
            throw new Err(404, "no interest " + r.p[0]);
        });

        // Content, feeds, queue (saved), collection (completed)
        on("GET", "api/mobile/resources/pathway/{inputId}", r -> pathway(need("pathways", "Id", r.p(0)), r.me));
        on("GET", "api/mobile/resources/{inputType}/{inputId}", r -> input(r.p(1), r.me));
        on("GET", "api/mobile/user/today", r -> page(objs(arr(r.me, "_today")).stream().map(t -> (JsonElement) input(n(t, "InputId"), r.me))
                .collect(Collectors.toList()), r.qi("skip", 0), r.qi("count", 10)));
        on("DELETE", "api/mobile/user/today/{suggestionId}", r -> {
            if (!removeIf(arr(r.me, "_today"), field("Id", r.p(0)))) throw new Err(404, "no suggestion " + r.p[0]);
            return null;
        });
        on("GET", "api/mobile/user/queue", r -> {
            List<JsonObject> q = objs(arr(r.me, "_queue"));
            java.util.Collections.reverse(q);
            return page(q.stream().map(e -> (JsonElement) input(n(e, "InputId"), r.me)).collect(Collectors.toList()), r.qi("skip", 0), r.qi("count", 10));
        });
        on("POST", "api/mobile/user/queue", r -> {
            JsonObject in = resolveInput(r.body(), r.me);
            if (entry(r.me, "_queue", n(in, "InputId")) == null) arr(r.me, "_queue").add(obj("Id", seq(), "InputId", n(in, "InputId"), "DateAdded", now()));
            return input(in, r.me);
        });
        on("DELETE", "api/mobile/user/queue/{id}", r -> {
            if (!removeIf(arr(r.me, "_queue"), e -> n(e.getAsJsonObject(), "Id") == r.p(0) || n(e.getAsJsonObject(), "InputId") == r.p(0)))
                throw new Err(404, "not saved: " + r.p[0]);
            return null;
        });
        H complete = r -> {
            JsonObject in = resolveInput(r.body(), r.me);
            long id = n(in, "InputId");
            if (entry(r.me, "_done", id) == null) {
                arr(r.me, "_done").add(obj("Id", seq(), "InputId", id, "DateCompleted", now()));
                for (JsonObject rec : objs(arr(r.me, "_recs")))
                    if (n(rec, "InputId") == id) notify(n(rec, "FromKey"), r.me, isRequired(s(rec, "RecommendationType")) ? "CompletedAssignedLearning" : "CompletedRecommendation",
                            "completed " + s(in, "Title"), obj("InputId", id, "InputType", s(in, "InputType"), "Title", s(in, "Title")));
            }
            return input(in, r.me);
        };
        on("POST", "api/mobile/user/collection", complete);
        on("POST", "api/mobile/user/media", r -> complete.run(r));
        on("DELETE", "api/mobile/user/collection/{inputType}/{inputId}", r -> {
            if (!removeIf(arr(r.me, "_done"), field("InputId", r.p(1)))) throw new Err(404, "not completed: " + r.p[1]);
            return null;
        });
        on("GET", "api/mobile/users/{userKey}/collection", r -> {
            JsonObject u = userByAny(r.p[0]);
            List<JsonObject> done = objs(arr(u, "_done"));
            java.util.Collections.reverse(done);
            List<JsonElement> items = done.stream().map(d -> {
                JsonObject content = input(n(d, "InputId"), r.me);
                content.addProperty("DateCreated", s(d, "DateCompleted"));
                return (JsonElement) obj("ItemId", n(d, "InputId"), "UserItemId", n(d, "Id"), "Content", content);
            }).collect(Collectors.toList());
            JsonObject p = paged("Items", items, r.qi("skip", 0), r.qi("count", 20));
            p.remove("TotalCount");
            return p;
        });
        on("GET", "api/mobile/media/metadata", r -> {
            String url = String.valueOf(r.q("url"));
            for (JsonObject in : objs(coll("inputs"))) if (url.equals(s(in, "Url"))) return obj("Url", url, "Title", s(in, "Title"), "ImageUrl", s(in, "ImageUrl"));
            String[] parts = url.replaceAll("[?#].*$", "").replaceAll("/+$", "").split("/");
            String title = parts[parts.length - 1].replaceAll("\\.[A-Za-z0-9]+$", "").replaceAll("[-_+]", " ");
            return obj("Url", url, "Title", title.isEmpty() ? url : title);
        });
        on("POST", "api/mobile/inputs/picture", r -> obj("ImageUrl", s(upload(r, "thumbnail.jpg"), "Url")));

        // Recommendations and assigned (required) learning
        on("GET", "api/mobile/user/recommendations", r -> {
            List<JsonElement> l = recs(r.me, false, null);
            java.util.Collections.reverse(l);
            return obj("Recommendations", page(l, r.qi("skip", 0), r.qi("count", 10)), "HasMoreItems", r.qi("skip", 0) + r.qi("count", 10) < l.size());
        });
        on("GET", "api/mobile/user/required", r -> {
            List<JsonElement> l = recs(r.me, true, r.q("dateFilter"));
            return obj("Recommendations", page(l, r.qi("skip", 0), r.qi("count", 10)), "HasMoreItems", r.qi("skip", 0) + r.qi("count", 10) < l.size());
        });
        on("POST", "api/mobile/recommendations", r -> {
            JsonObject b = r.body(), in = resolveInput(b.has("Input") && b.get("Input").isJsonObject() ? b.getAsJsonObject("Input") : new JsonObject(), r.me);
            String type = s(b, "RecommendationType") == null ? "Recommendation" : s(b, "RecommendationType");
            boolean required = isRequired(type);
            String due = dueDate(s(b, "DateDue"));
            for (long key : b.has("UserKeys") && b.get("UserKeys").isJsonArray() ? nums(b.getAsJsonArray("UserKeys")) : new ArrayList<Long>()) {
                JsonObject u = userByKey(key);
                if (u == null) continue;
                arr(u, "_recs").add(obj("Id", seq(), "InputId", n(in, "InputId"), "FromKey", r.meKey(), "Comment", s(b, "Comment"), "RecommendationType", type,
                        "DateDue", due, "DateCreated", now()));
                notify(key, r.me, required ? "AssignedLearning" : "SingleRecommendation", (required ? "assigned you " : "recommended ") + s(in, "Title"),
                        obj("InputId", n(in, "InputId"), "InputType", s(in, "InputType"), "InputUrl", s(in, "Url"), "Title", s(in, "Title"), "Comment", s(b, "Comment"), "DueDate", due));
            }
            for (long g : b.has("GroupIds") && b.get("GroupIds").isJsonArray() ? nums(b.getAsJsonArray("GroupIds")) : new ArrayList<Long>())
                groupActivity(need("groups", "GroupId", g), r.me, "Recommended", "Recommendation", s(b, "Comment"), n(in, "InputId"));
            return input(in, r.me);
        });
        on("DELETE", "api/mobile/user/recommendations/{suggestionId}", r -> {
            if (!removeIf(arr(r.me, "_recs"), field("Id", r.p(0)))) throw new Err(404, "no recommendation " + r.p[0]);
            return null;
        });

        // Pathways
        H searchPathways = r -> {
            List<JsonObject> all = objs(coll("pathways")).stream().filter(p -> visible(p, "PrivacyLevel", r.me) && matches(p, r.q("searchTerm"), "Title", "Summary", "Description"))
                    .collect(Collectors.toList());
            int skip = r.qi("skip", 0), count = r.qi("count", 20);
            List<JsonElement> paths = all.stream().map(p -> (JsonElement) pathwaySummary(p, r.me)).collect(Collectors.toList());
            return obj("Paths", page(paths, skip, count), "Featured", skip > 0 ? new JsonArray() : toArr(all.stream().filter(p -> b(p, "Featured"))
                    .map(p -> (JsonElement) pathwaySummary(p, r.me)).collect(Collectors.toList())), "HasMoreItems", skip + count < paths.size());
        };
        on("GET", "api/mobile/resources/pathways", searchPathways);
        on("POST", "api/mobile/pathways/picture", r -> upload(r, "pathway.jpg"));
        on("POST", "api/mobile/pathways", r -> {
            JsonObject b = r.body(), p;
            if (n(b, "PathId") > 0) {
                p = need("pathways", "Id", n(b, "PathId"));
                if (!hasNum(arr(p, "AuthorKeys"), r.meKey())) throw new Err(403, "not an author of pathway " + n(b, "PathId"));
            } else {
                p = obj("Id", seq(), "OrganizationId", n(org, "OrgId"), "Levels", new JsonArray(), "DateCreated", now());
                coll("pathways").add(p);
            }
            p.addProperty("Title", s(b, "Name"));
            p.addProperty("Summary", s(b, "Description"));
            p.addProperty("Description", s(b, "Description"));
            if (b.has("ImageUrl")) p.add("ImageUrl", b.get("ImageUrl"));
            if (str(p, "ImageUrl").startsWith("~/")) p.addProperty("ImageUrl", base + s(p, "ImageUrl").substring(1));   // "~/uploads/..": a path on this server
            p.addProperty("PrivacyLevel", n(b, "Visibility"));
            JsonArray authors = new JsonArray();
            authors.add(arr(p, "AuthorKeys").size() > 0 ? arr(p, "AuthorKeys").get(0).getAsLong() : r.meKey());
            if (b.has("AuthorsIds") && b.get("AuthorsIds").isJsonArray()) for (long k : nums(b.getAsJsonArray("AuthorsIds"))) addNum(authors, k);
            p.add("AuthorKeys", authors);
            JsonArray tags = new JsonArray(), groups = new JsonArray();
            if (b.has("Tags") && b.get("Tags").isJsonArray()) for (JsonObject t : objs(b.getAsJsonArray("Tags"))) tags.add(s(t, "Name", "Title"));
            if (b.has("GroupIds") && b.get("GroupIds").isJsonArray()) for (JsonObject g : objs(b.getAsJsonArray("GroupIds"))) groups.add(n(g, "GroupId"));
            p.add("TagNames", tags);
            p.add("GroupIds", groups);
            JsonObject v = pathway(p, r.me);
            v.addProperty("PathwayId", n(p, "Id"));   // the app reads the saved pathway's id here (CallbackAdapter)
            return v;
        });
        on("DELETE", "api/mobile/pathways/{id}", r -> {
            JsonObject p = need("pathways", "Id", r.p(0));
            if (!hasNum(arr(p, "AuthorKeys"), r.meKey())) throw new Err(403, "not an author of pathway " + r.p[0]);
            removeIf(coll("pathways"), field("Id", r.p(0)));
            objs(coll("users")).forEach(u -> removeIf(arr(u, "_paths"), num(r.p(0))));
            return null;
        });
        on("POST", "api/mobile/pathways/{id}/items", r -> {
            JsonObject ident = r.body().has("InputIdentifier") ? r.body().getAsJsonObject("InputIdentifier") : new JsonObject();
            return addPathwayItem(r, inputById(n(ident, "InputId")));
        });
        on("POST", "api/mobile/pathways/{id}/itemsurl", r -> addPathwayItem(r, resolveInput(obj("Url", s(r.body(), "MediaUrl")), r.me)));
        on("POST", "api/mobile/pathways/{id}/nodes", r -> {
            JsonObject p = authoredPathway(r), b = r.body();
            String node = String.valueOf(s(b, "Node"));
            JsonArray into = node.equals("/") ? arr(p, "Levels") : arr(pathwayNode(p, node), "Lessons");
            JsonObject created = obj("Node", childNode(node, into), "Title", s(b, "Title"), "Description", s(b, "Description"));
            into.add(created);
            return created;
        });
        on("PUT", "api/mobile/pathways/{id}/nodes", r -> {
            JsonObject b = r.body(), node = pathwayNode(authoredPathway(r), String.valueOf(s(b, "Node")));
            put(node, b, "Title", "Description");
            return node;
        });
        on("DELETE", "api/mobile/pathways/{id}/nodes", r -> {
            JsonObject p = authoredPathway(r);
            String node = String.valueOf(s(r.body(), "Node"));
            Predicate<JsonElement> at = e -> node.equals(s(e.getAsJsonObject(), "Node"));
            boolean removed = removeIf(arr(p, "Levels"), at);
            for (JsonObject level : objs(arr(p, "Levels"))) {
                removed |= removeIf(arr(level, "Lessons"), at);
                for (JsonObject lesson : objs(arr(level, "Lessons"))) removed |= removeIf(arr(lesson, "Items"), at);
            }
            if (!removed) throw new Err(404, "no node " + node);
            return null;
        });
        on("POST", "api/mobile/user/pathways", r -> {
            long id = n(r.body(), "PathId");
            need("pathways", "Id", id);
            // ExplicitEnrollment false leaves the pathway (InputActions sends !enrolled).
            if (!r.body().has("ExplicitEnrollment") || b(r.body(), "ExplicitEnrollment")) addNum(arr(r.me, "_paths"), id);
            else removeIf(arr(r.me, "_paths"), num(id));
            return null;
        });
        on("DELETE", "api/mobile/user/pathways/{id}", r -> { removeIf(arr(r.me, "_paths"), num(r.p(0))); return null; });
        on("GET", "api/mobile/users/{userKey}/pathways", r -> {
            JsonObject u = userByAny(r.p[0]);
            JsonArray authored = new JsonArray(), enrolled = new JsonArray(), completed = new JsonArray();
            for (JsonObject p : objs(coll("pathways"))) {
                if (hasNum(arr(p, "AuthorKeys"), n(u, "UserProfileKey"))) authored.add(pathwaySummary(p, r.me));
                if (hasNum(arr(u, "_paths"), n(p, "Id"))) (pathwayCompleted(p, u) ? completed : enrolled).add(pathwaySummary(p, r.me));
            }
            return obj("AuthoredPathways", authored, "EnrolledPathways", enrolled, "CompletedPathways", completed);
        });

        // Skills
        on("GET", "api/mobile/user/skills", r -> toArr(objs(arr(r.me, "_skills")).stream().map(us -> (JsonElement) userSkill(us)).collect(Collectors.toList())));
        on("GET", "api/mobile/skills/search", r -> {
            List<JsonElement> l = objs(coll("tags")).stream().filter(t -> matches(t, r.q("term"), "Name")).map(t -> (JsonElement) obj("Id", n(t, "TagId"),
                    "Name", s(t, "Name"), "Title", s(t, "Name"), "ResourceId", n(t, "TagId"), "IsFocused", findUserSkill(r.me, n(t, "TagId")) != null && b(findUserSkill(r.me, n(t, "TagId")), "IsFocused"),
                    "IsFollowing", findUserSkill(r.me, n(t, "TagId")) != null))   // a skill the user holds (the add-skills card reads Input.isFollowing)
                    .collect(Collectors.toList());
            return obj("Items", toArr(l), "HasMoreItems", false, "Total", l.size());
        });
        on("GET", "api/mobile/orgs/skills/ratinglevels", r -> arr(org, "RatingLevels"));
        on("PUT", "api/mobile/user/skills/{id}", r -> {
            JsonObject us = userSkillOrNew(r);
            us.addProperty("IsFocused", b(r.body(), "IsFocused"));
            return userSkill(us);
        });
        on("POST", "api/mobile/user/skills/{id}/ratings", r -> {
            JsonObject us = userSkillOrNew(r), rating = r.body().deepCopy();
            rating.addProperty("UserTagRatingId", seq());
            rating.addProperty("TagId", n(us, "TagId"));
            rating.addProperty("UserProfileKey", r.meKey());
            if (!rating.has("RaterProfileKey")) rating.addProperty("RaterProfileKey", r.meKey());
            if (!rating.has("DateCompleted")) rating.addProperty("DateCompleted", now());
            if (!rating.has("Type")) rating.addProperty("Type", "Self");
            arr(us, "Ratings").add(rating);
            return userSkill(us);
        });
        on("DELETE", "api/mobile/user/skills/{id}/ratings/{ratingId}", r -> {
            JsonObject us = findUserSkill(r.me, r.p(0));
            if (us == null || !removeIf(arr(us, "Ratings"), field("UserTagRatingId", r.p(1)))) throw new Err(404, "no rating " + r.p[1]);
            return null;
        });
        on("DELETE", "api/mobile/user/skills/{tagId}", r -> {
            JsonObject us = findUserSkill(r.me, r.p(0));
            if (us == null) throw new Err(404, "no skill " + r.p[0]);
            dropTopic(r.me, n(us, "TagId"));
            return null;
        });

        // Search
        H searchResources = r -> {
            String types = r.p.length > 0 ? r.p[0] : String.valueOf(r.q("types"));
            int skip = r.qi("skip", 0), count = r.qi("count", 20);
            JsonArray out = new JsonArray();
            for (String type : types.split(",")) {
                List<JsonElement> items = objs(coll("inputs")).stream()
                        .filter(in -> (type.isEmpty() || type.equalsIgnoreCase("all") || type.equalsIgnoreCase(s(in, "InputType")) || (type + "s").equalsIgnoreCase(s(in, "InputType")) || type.equalsIgnoreCase(s(in, "InputType") + "s"))
                                && (r.q("externalResources") == null || Boolean.parseBoolean(r.q("externalResources")) || !b(in, "External"))
                                && matches(in, r.q("terms"), "Title", "Summary", "Author", "ProviderName"))
                        .map(in -> (JsonElement) obj("FeedItem", input(in, r.me))).collect(Collectors.toList());
                out.add(obj("InputType", type, "LearningItems", page(items, skip, count), "HasMoreItems", skip + count < items.size(), "TotalCount", items.size(), "Providers", new JsonArray()));
            }
            return out;
        };
        on("GET", "api/mobile/search/resources/{type}", searchResources);
        on("GET", "api/mobile/search/resources", searchResources);
        on("GET", "api/mobile/search/opportunities", r -> paged("Items", objs(coll("opportunities")).stream()
                .filter(o -> matches(o, r.q("term"), "Title", "Description", "LocationName")).collect(Collectors.toList()), r.qi("skip", 0), r.qi("count", 20)));
        on("GET", "api/mobile/resources/directories", r -> {
            JsonArray refs = new JsonArray();
            for (JsonObject t : objs(coll("targets")))
                if ("Directory".equalsIgnoreCase(s(t, "TargetType"))) refs.add(obj("ReferenceType", "Target", "ReferenceId", n(t, "TargetId"), "Node", "/", "Reference", target(t, r.me)));
            return obj("Title", s(org, "DirectoryTitle"), "Section", obj("ParentNode", "/", "Name", s(org, "DirectoryTitle"), "ResourceCount", refs.size(), "ResourceType", "Target", "TargetResources", refs));
        });

        // Groups
        on("GET", "api/mobile/resources/groups", r -> {
            JsonObject p = paged("Groups", objs(coll("groups")).stream().filter(g -> groupVisible(g, r.me) && matches(g, r.q("term"), "Name", "Description"))
                    .map(g -> (JsonElement) group(g, r.me, 5)).collect(Collectors.toList()), r.qi("skip", 0), r.qi("count", 20));
            p.remove("TotalCount");
            return p;
        });
        on("GET", "api/mobile/orgs/{orgId}/groups", r -> toArr(objs(coll("groups")).stream()
                .filter(g -> (Boolean.parseBoolean(r.q("includeAll")) || n(g, "PrivacyLevel") == 1 || (Boolean.parseBoolean(r.q("includeUsersPrivateGroups")) && hasNum(arr(g, "Members"), r.meKey())))
                        && groupVisible(g, r.me) && matches(g, r.q("term"), "Name"))
                .map(g -> (JsonElement) groupSelectable(g)).collect(Collectors.toList())));
        on("GET", "api/mobile/v2/user/groups", r -> {
            JsonObject p = paged("Groups", objs(coll("groups")).stream().filter(g -> hasNum(arr(g, "Members"), r.meKey()))
                    .map(g -> (JsonElement) group(g, r.me, r.qi("memberTake", 5))).collect(Collectors.toList()), r.qi("skip", 0), r.qi("take", 20));
            p.remove("TotalCount");
            return p;
        });
        on("GET", "api/mobile/groups/{groupId}", r -> group(need("groups", "GroupId", r.p(0)), r.me, Integer.MAX_VALUE));
        on("GET", "api/mobile/groups/{groupId}/members", r -> paged("Items", users(nums(arr(need("groups", "GroupId", r.p(0)), "Members")), r.me), 0, r.qi("count", 20)));
        H join = r -> {
            JsonObject g = need("groups", "GroupId", r.p(0)), b = r.body();
            String who = s(b, "UserId");
            JsonObject u = who == null || who.isEmpty() ? r.me : userByAny(who);
            boolean byMember = hasNum(arr(g, "Members"), r.meKey()) && u != r.me;
            if (n(g, "PrivacyLevel") != 1 || byMember) {   // 1: members ask to join (GroupCardViewHolder)
                addNum(arr(g, "Members"), n(u, "UserProfileKey"));
                removeIf(arr(g, "Pending"), num(n(u, "UserProfileKey")));
                groupActivity(g, u, "Joined", "Membership", null, null);
                if (u != r.me) notify(n(u, "UserProfileKey"), r.me, "GroupInvite", "added you to " + s(g, "Name"), obj("GroupId", n(g, "GroupId"), "GroupName", s(g, "Name"), "Title", s(g, "Name")));
            } else {
                addNum(arr(g, "Pending"), n(u, "UserProfileKey"));
            }
            return group(g, r.me, 5);
        };
        on("POST", "api/mobile/groups/{groupId}/members", join);
        on("POST", "api/mobile/groups/{groupId}/membership", join);
        on("DELETE", "api/mobile/groups/{groupId}/members", r -> {
            JsonObject g = need("groups", "GroupId", r.p(0));
            removeIf(arr(g, "Members"), num(r.meKey()));
            removeIf(arr(g, "Pending"), num(r.meKey()));
            return group(g, r.me, 5);
        });
        on("GET", "api/mobile/groups/{groupId}/feed", r -> {
            JsonObject g = need("groups", "GroupId", r.p(0));
            if (!groupVisible(g, r.me)) throw new Err(403, "not a member of group " + r.p[0]);
            return groupFeed(g, r.me, r.qi("count", 10), r.q("sinceDateUtc"));
        });
        on("POST", "api/mobile/groups/share", r -> {
            JsonObject g = need("groups", "GroupId", n(r.body(), "GroupId"));
            if (!hasNum(arr(g, "Members"), r.meKey())) throw new Err(403, "not a member of group " + n(g, "GroupId"));
            groupActivity(g, r.me, "Posted", "Post", s(r.body(), "Content"), null);
            return null;
        });

        // Opportunities
        on("GET", "api/mobile/learnerhome/opportunities", r -> {
            List<String> mine = objs(arr(r.me, "_interests")).stream().map(i -> String.valueOf(s(i, "Name")).toLowerCase()).collect(Collectors.toList());
            List<JsonObject> all = objs(coll("opportunities"));
            all.sort((a, c) -> Boolean.compare(tagged(c, mine), tagged(a, mine)));
            return paged("Items", all.stream().map(o -> (JsonElement) obj("ReferenceType", "Opportunity", "ReferenceId", n(o, "OpportunityId"), "Reference", opportunityResource(o)))
                    .collect(Collectors.toList()), 0, 10);
        });
        on("GET", "api/mobile/opportunities/{id}", r -> need("opportunities", "OpportunityId", r.p(0)));

        // Plans (targets)
        on("GET", "api/mobile/search/targets/titles", r -> toArr(objs(coll("targets")).stream().filter(t -> visible(t, "PrivacyId", r.me) && matches(t, r.q("term"), "Name"))
                .map(t -> (JsonElement) new JsonPrimitive(s(t, "Name"))).collect(Collectors.toList())));
        on("GET", "api/mobile/search/targets/resources", r -> {
            List<JsonElement> titles = new ArrayList<>();
            String section = String.valueOf(r.q("resourceSection"));
            for (JsonObject in : objs(coll("inputs")))
                if (matches(in, r.q("term"), "Title") && (section.equals("null") || section.equalsIgnoreCase("Input") || section.equalsIgnoreCase(s(in, "InputType")))) titles.add(obj("Title", s(in, "Title")));
            for (JsonObject p : objs(coll("pathways")))
                if (matches(p, r.q("term"), "Title") && (section.equals("null") || section.equalsIgnoreCase("Pathway"))) titles.add(obj("Title", s(p, "Title")));
            // The plan's tag picker searches section "Tag" (TargetTagSelectionActivity).
            for (JsonObject t : objs(coll("tags")))
                if (matches(t, r.q("term"), "Name") && (section.equals("null") || section.equalsIgnoreCase("Tag"))) titles.add(obj("Title", s(t, "Name")));
            return toArr(titles);
        });
        on("GET", "api/mobile/search/targets", r -> {
            List<JsonElement> l = objs(coll("targets")).stream().filter(t -> visible(t, "PrivacyId", r.me) && matches(t, r.q("terms"), "Name", "Description"))
                    .map(t -> (JsonElement) target(t, r.me)).collect(Collectors.toList());
            int skip = r.qi("skip", 0), count = r.qi("count", 20);
            return obj("Results", page(l, skip, count), "HasMoreItems", skip + count < l.size());
        });
        on("GET", "api/mobile/users/{userKey}/targets", r -> {
            JsonObject u = userByAny(r.p[0]);
            List<JsonElement> l = objs(coll("targets")).stream().filter(t -> (hasNum(arr(t, "AuthorKeys"), n(u, "UserProfileKey")) || hasNum(arr(u, "_targets"), n(t, "TargetId")))
                    && visible(t, "PrivacyId", r.me)).map(t -> (JsonElement) target(t, r.me)).collect(Collectors.toList());
            int count = r.qi("count", 20);
            return obj("Results", page(l, 0, count), "HasMoreItems", count < l.size());
        });
        on("GET", "api/mobile/targets/authored", r -> toArr(objs(coll("targets")).stream().filter(t -> hasNum(arr(t, "AuthorKeys"), r.meKey()))
                .map(t -> (JsonElement) target(t, r.me)).collect(Collectors.toList())));
        on("GET", "api/mobile/targets/{id}", r -> {
            JsonObject t = need("targets", "TargetId", r.p(0)), v = target(t, r.me);
            return obj("Target", v, "Sections", v.get("SectionNodes"));
        });
        on("POST", "api/mobile/targets", r -> {
            // The app posts a plan it shows here to follow it (TargetRepository.sendFollowState); it creates plans through user/targets.
            if (n(r.body(), "TargetId") > 0) {
                JsonObject followed = need("targets", "TargetId", n(r.body(), "TargetId"));
                addNum(arr(r.me, "_targets"), n(followed, "TargetId"));
                return target(followed, r.me);
            }
            JsonObject b = r.body(), t = obj("TargetId", seq(), "AuthorKeys", toArr(List.of(new JsonPrimitive(r.meKey()))), "TargetType", "Target", "PrivacyId", 1);
            put(t, b, "Name", "Description", "PrivacyId", "TargetType", "ImageUrl", "TagNames");
            JsonArray sections = new JsonArray();
            if (b.has("SectionNodes") && b.get("SectionNodes").isJsonArray()) for (JsonObject s : objs(b.getAsJsonArray("SectionNodes"))) sections.add(s);
            t.add("Sections", sections);
            coll("targets").add(t);
            return target(t, r.me);
        });
        on("PUT", "api/mobile/targets/{id}", r -> target(saveTarget(authoredTarget(r, r.p(0)), r.body(), r.meKey()), r.me));
        on("DELETE", "api/mobile/targets/{id}", r -> {
            // Unfollows (TargetRepository.sendFollowState); the app deletes plans through user/targets.
            need("targets", "TargetId", r.p(0));
            removeIf(arr(r.me, "_targets"), num(r.p(0)));
            return null;
        });
        on("POST", "api/mobile/user/targets", r -> {
            JsonObject b = r.body(), t = n(b, "TargetId") > 0 ? need("targets", "TargetId", n(b, "TargetId")) : null;
            if (t == null) {
                t = obj("TargetId", seq(), "TargetType", "Target", "Sections", new JsonArray(), "Resources", new JsonArray(), "DateCreated", now());
                saveTarget(t, b, r.meKey());
                coll("targets").add(t);
            }
            if (b(b, "AutoFollow") || n(b, "TargetId") > 0) addNum(arr(r.me, "_targets"), n(t, "TargetId"));
            JsonObject v = target(t, r.me);
            v.addProperty("Id", n(t, "TargetId"));
            return v;
        });
        on("DELETE", "api/mobile/user/targets/{id}", r -> {
            JsonObject t = need("targets", "TargetId", r.p(0));
            removeIf(arr(r.me, "_targets"), num(r.p(0)));
            if (nums(arr(t, "AuthorKeys")).equals(List.of(r.meKey()))) removeIf(coll("targets"), field("TargetId", r.p(0)));
            return null;
        });
        on("GET", "api/mobile/targets/{id}/resources", r -> {
            JsonObject t = need("targets", "TargetId", r.p(0));
            List<String> nodes = r.q("sectionNodes") == null || r.q("sectionNodes").isEmpty() ? null : List.of(r.q("sectionNodes").split(","));
            List<JsonElement> l = objs(arr(t, "Resources")).stream().filter(x -> nodes == null || nodes.contains(s(x, "Node")))
                    .map(x -> (JsonElement) reference(x, r.me)).collect(Collectors.toList());
            return page(l, 0, r.qi("take", 0));
        });
        on("POST", "api/mobile/targets/{id}/resources", r -> {
            JsonObject t = authoredTarget(r, r.p(0));
            JsonArray in = r.body().has("Resources") ? r.body().getAsJsonArray("Resources") : new JsonArray();
            for (JsonObject ref : objs(in)) addTargetResource(t, s(ref, "ReferenceType"), n(ref, "ReferenceId"), s(ref, "Node"));
            return target(t, r.me);
        });
        on("POST", "api/mobile/targets/{id}/media", r -> {
            JsonObject t = authoredTarget(r, r.p(0)), in = resolveInput(r.body(), r.me);
            addTargetResource(t, s(in, "InputType"), n(in, "InputId"), s(r.body(), "Position"));
            return target(t, r.me);
        });
        on("DELETE", "api/mobile/targets/{id}/resources/{refType}/{refId}", r -> {
            JsonObject t = authoredTarget(r, r.p(0));
            if (!removeIf(arr(t, "Resources"), e -> n(e.getAsJsonObject(), "ReferenceId") == r.p(2) && r.p[1].equalsIgnoreCase(s(e.getAsJsonObject(), "ReferenceType"))))
                throw new Err(404, "no resource " + r.p[1] + "/" + r.p[2]);
            return null;
        });

        // Media (video) upload
        on("POST", "api/mobile/files/mediaUploadUrl", r -> {
            String id = UUID.randomUUID().toString(), name = String.valueOf(s(r.body(), "FileName")).replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(id, new Object[]{"application/octet-stream", new byte[0]});
            arr(r.me, "_uploads").add(obj("UploadId", id, "Name", name));
            return obj("UploadId", id, "UploadUrl", base + "/blobs/videos/" + id);
        });
        on("POST", "api/mobile/files/mediaUrl", r -> {
            JsonObject b = r.body(), pending = null;
            for (JsonObject u : objs(arr(r.me, "_uploads"))) if (String.valueOf(s(b, "UploadId")).equals(s(u, "UploadId"))) pending = u;
            if (pending == null) throw new Err(400, "no upload " + s(b, "UploadId"));
            String url = base + "/uploads/" + s(pending, "UploadId") + "/" + s(pending, "Name");
            JsonObject in = resolveInput(obj("Url", url, "InputType", "Video", "Title", s(b, "Title"), "Summary", s(b, "Summary"), "ImageUrl", s(b, "ImageUrl")), r.me);
            if (!b.has("AddToCollection") || b(b, "AddToCollection")) arr(r.me, "_done").add(obj("Id", seq(), "InputId", n(in, "InputId"), "DateCompleted", now()));
            return obj("MediaUrl", url);
        });
    }

    static boolean tagged(JsonObject o, List<String> names) {
        JsonElement tags = o.get("Tags");
        if (tags == null || !tags.isJsonArray()) return false;
        for (JsonObject t : objs(tags.getAsJsonArray())) if (names.contains(String.valueOf(s(t, "Name")).toLowerCase())) return true;
        return false;
    }

    JsonObject authoredPathway(Req r) {
        JsonObject p = need("pathways", "Id", r.p(0));
        if (!hasNum(arr(p, "AuthorKeys"), r.meKey())) throw new Err(403, "not an author of pathway " + r.p[0]);
        return p;
    }

    /** The level or lesson of a pathway at a node path such as "/2/" or "/2/1/". */
    static JsonObject pathwayNode(JsonObject p, String node) {
        for (JsonObject level : objs(arr(p, "Levels"))) {
            if (node.equals(s(level, "Node"))) return level;
            for (JsonObject lesson : objs(arr(level, "Lessons"))) if (node.equals(s(lesson, "Node"))) return lesson;
        }
        throw new Err(404, "no node " + node);
    }

    /** The next free child node path under a parent, e.g. "/2/" + "3/". */
    static String childNode(String parent, JsonArray siblings) {
        int max = 0;
        for (JsonObject o : objs(siblings)) {
            String[] parts = String.valueOf(s(o, "Node")).split("/");
            max = Math.max(max, Integer.parseInt(parts[parts.length - 1]));
        }
        return parent + (max + 1) + "/";
    }

    Object addPathwayItem(Req r, JsonObject in) {
        JsonObject p = authoredPathway(r);
        String after = String.valueOf(s(r.body(), "AfterNode"));
        JsonObject lesson = null;
        for (JsonObject level : objs(arr(p, "Levels")))
            for (JsonObject l : objs(arr(level, "Lessons")))
                if (after.equals(s(l, "Node")) || after.equals(s(level, "Node")) || objs(arr(l, "Items")).stream().anyMatch(i -> after.equals(s(i, "Node")))) lesson = l;
        if (lesson == null) throw new Err(404, "no lesson at " + after);
        JsonObject item = obj("Node", childNode(s(lesson, "Node"), arr(lesson, "Items")), "InputId", n(in, "InputId"), "IsRequired", true);
        arr(lesson, "Items").add(item);
        return item;
    }

    JsonObject authoredTarget(Req r, long id) {
        JsonObject t = need("targets", "TargetId", id);
        if (!hasNum(arr(t, "AuthorKeys"), r.meKey())) throw new Err(403, "not an author of plan " + id);
        return t;
    }

    /** Applies a TargetAddUpdate (model/network/TargetAddUpdate.kt) to a stored plan. */
    static JsonObject saveTarget(JsonObject t, JsonObject b, long me) {
        put(t, b, "Name", "Description", "PrivacyId", "AutoPopulate");
        JsonArray authors = new JsonArray(), groups = new JsonArray();
        authors.add(arr(t, "AuthorKeys").size() > 0 ? arr(t, "AuthorKeys").get(0).getAsLong() : me);
        if (b.has("UserKeys") && b.get("UserKeys").isJsonArray()) for (long k : nums(b.getAsJsonArray("UserKeys"))) addNum(authors, k);
        if (b.has("GroupIds") && b.get("GroupIds").isJsonArray()) for (JsonObject g : objs(b.getAsJsonArray("GroupIds"))) groups.add(n(g, "GroupId"));
        t.add("AuthorKeys", authors);
        t.add("GroupIds", groups);
        if (b.has("Tags") && b.get("Tags").isJsonArray()) t.add("TagNames", b.get("Tags").deepCopy());
        return t;
    }

    static void addTargetResource(JsonObject t, String type, long id, String node) {
        String at = node == null || node.isEmpty() ? (arr(t, "Sections").size() > 0 ? s(arr(t, "Sections").get(0).getAsJsonObject(), "ParentNode") : "/1/") : node;
        if (objs(arr(t, "Sections")).stream().noneMatch(s -> at.equals(s(s, "ParentNode")))) arr(t, "Sections").add(obj("ParentNode", at, "ResourceType", type));
        if (objs(arr(t, "Resources")).stream().noneMatch(x -> n(x, "ReferenceId") == id && String.valueOf(type).equalsIgnoreCase(s(x, "ReferenceType")) && at.equals(s(x, "Node"))))
            arr(t, "Resources").add(obj("ReferenceType", type, "ReferenceId", id, "Node", at));
    }

    static void dropTopic(JsonObject me, long tagId) {
        removeIf(arr(me, "_skills"), field("TagId", tagId));
        removeIf(arr(me, "_interests"), field("TagId", tagId));
    }

    JsonObject userSkillOrNew(Req r) {
        JsonObject us = findUserSkill(r.me, r.p(0));
        if (us != null) return us;
        JsonObject b = r.body();
        JsonObject tag = find("tags", "TagId", r.p(0));
        if (tag == null && n(b, "ResourceId") > 0) tag = find("tags", "TagId", n(b, "ResourceId"));
        if (tag == null && s(b, "Name", "Title") != null) tag = tagNamed(s(b, "Name", "Title"));
        if (tag == null) throw new Err(404, "no skill " + r.p[0]);
        us = findUserSkill(r.me, n(tag, "TagId"));
        if (us == null) { us = obj("Id", seq(), "TagId", n(tag, "TagId"), "IsFocused", false, "Ratings", new JsonArray()); arr(r.me, "_skills").add(us); }
        return us;
    }
}
