// Stand-in for the app's server (the real backend is unavailable), written for this project:
// a small in-memory HTTP/WebSocket server on MockWebServer that answers the app's API, an OSS-style
// object store and the chat socket. Every answer is computed from the state kept here.
package com.quarera.majiabao.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer {

    private static final String BUCKET = "majiabao";
    private static final List<String> SEEDED = Arrays.asList("1001", "1002", "1003", "1004", "1005");
    private static final String[] PROFILE_FIELDS = {"uid", "nickname", "avatar", "page_cover", "sex", "birthday",
            "age", "text_signature", "city", "hobby", "profession"};
    // endpoints that need a signed-in user (paths lower-cased)
    private static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList(
            "api/user.info/getinfo", "api/user.info/update", "api/user.info/setsex",
            "api/user.attention/lists", "api/user.attention/fans", "api/user.attention/add",
            "api/user.attention/del", "api/user.album/lists", "api/home.citywide/lists",
            "api/third.moments/lists", "api/third.moments/love", "api/third.moments/cancellove",
            "api/third.moments/delmoments", "api/user.report/add", "api/user.feedback/add",
            "api/user.account/logout", "api/user.account/cancellation"));
    // MockWebServer logs every request at INFO; kept quiet (held here so the setting stays)
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private String baseUrl;

    // State, guarded by "this" (config is a synchronized map tests may change)
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> uid
    private final Map<String, List<JsonObject>> albums = new HashMap<>();
    private final Map<String, List<String>> cates = new HashMap<>();
    private final List<Moment> momentList = new ArrayList<>(); // oldest first
    private final List<JsonObject> banners = new ArrayList<>();
    private final List<JsonObject> floatings = new ArrayList<>();
    private final List<JsonObject> reportList = new ArrayList<>();
    private final List<String> feedbackList = new ArrayList<>();
    private final Map<String, byte[]> objectStore = new LinkedHashMap<>();
    private final List<String> clickList = new ArrayList<>();
    private final Map<String, String> configMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> messageList = new ArrayList<>();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private int nextUid = 1006;
    private int nextPhotoId = 1;

    private static class Moment {
        String id, uid, content, videoUrl;
        final Set<String> lovers = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>(); // {uid, content}
    }

    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---- public API ----

    public static StubServer start(int port) throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        StubServer s = new StubServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.handle(request);
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.baseUrl = "http://127.0.0.1:" + s.server.getPort() + "/";
        s.seed();
        return s;
    }

    public String baseUrl() { return baseUrl; }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already down
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // Read access for tests: copies, except config() which tests may change
    public synchronized JsonObject user(String uid) { return users.containsKey(uid) ? profile(uid) : null; }
    public synchronized Set<String> follows(String uid) { return new LinkedHashSet<>(followsOf(uid)); }

    public synchronized List<JsonObject> moments() {
        List<JsonObject> out = new ArrayList<>();
        for (Moment m : newestFirst()) out.add(momentJson(m, null));
        return out;
    }

    public synchronized List<JsonObject> reports() { return new ArrayList<>(reportList); }
    public synchronized List<String> feedbacks() { return new ArrayList<>(feedbackList); }
    public synchronized Map<String, byte[]> objects() { return new LinkedHashMap<>(objectStore); }
    public synchronized List<String> clicks() { return new ArrayList<>(clickList); }
    public Map<String, String> config() { return configMap; }

    public synchronized String tokenOf(String uid) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(uid)) return e.getKey();
        }
        return null;
    }

    public synchronized List<JsonObject> messages() { return new ArrayList<>(messageList); }

    // ---- seed data ----

    private synchronized void seed() {
        addUser("1001", "小鹿", "2", "1998-5-20", "喜欢看海", "杭州", "旅行", "设计师");
        addUser("1002", "阿泽", "1", "1995-8-3", "", "上海", "摄影", "程序员");
        addUser("1003", "木子", "2", "2000-1-15", "慢慢来", "杭州", "音乐", "学生");
        addUser("1004", "大熊", "1", "1992-11-2", "", "北京", "运动", "销售");
        addUser("1005", "七七", "2", "1999-3-7", "今天也要开心", "成都", "美食", "教师");
        for (String uid : SEEDED) {
            users.get(uid).addProperty("avatar", seedImage("avatar_" + uid));
            users.get(uid).addProperty("page_cover", seedImage("cover_" + uid));
        }
        devices.put("seed-device", "1001");
        followsOf("1001").addAll(Arrays.asList("1002", "1003"));
        followsOf("1004").add("1001");
        followsOf("1005").add("1001");
        for (int i = 1; i <= 5; i++) addPhoto("1001", "photo_1001_" + i);
        for (int i = 1; i <= 2; i++) addPhoto("1002", "photo_1002_" + i);
        cates.put("1", Arrays.asList("1002", "1003", "1004"));
        cates.put("2", Arrays.asList("1004", "1005"));

        addMoment("m1", "1001", "今天的海边很美").lovers.addAll(Arrays.asList("1002", "1003"));
        Moment m2 = addMoment("m2", "1002", "新拍的街景");
        m2.lovers.add("1001");
        m2.comments.add(obj("uid", "1001", "content", "拍得真好"));
        m2.comments.add(obj("uid", "1003", "content", "这是哪里呀"));
        addMoment("m3", "1003", "周末练琴");

        banners.add(obj("id", "b1", "image_url", seedImage("banner_b1"), "link", "https://example.org/b1"));
        banners.add(obj("id", "b2", "image_url", seedImage("banner_b2"), "link", ""));
        floatings.add(obj("id", "f1", "image_url", seedImage("floating_f1"), "link", "https://example.org/f1"));

        configMap.put("home_game_url", "0");
        configMap.put("webImBackUpDomain", baseUrl.substring(0, baseUrl.length() - 1));
        configMap.put("professions_data", "[\"学生\",\"程序员\",\"设计师\",\"教师\",\"医生\",\"销售\"]");
        configMap.put("hobby_data", "[\"音乐\",\"电影\",\"旅行\",\"摄影\",\"美食\",\"运动\"]");
    }

    // Stores the tiny PNG as OSS object majiabao/seed/<name>.png and returns its URL
    private String seedImage(String name) {
        String key = BUCKET + "/seed/" + name + ".png";
        objectStore.put(key, PNG);
        return baseUrl + key;
    }

    private void addUser(String uid, String nickname, String sex, String birthday,
                         String signature, String city, String hobby, String profession) {
        users.put(uid, obj("uid", uid, "nickname", nickname, "avatar", "", "page_cover", "", "sex", sex,
                "birthday", birthday, "age", ageOf(birthday), "text_signature", signature,
                "city", city, "hobby", hobby, "profession", profession));
    }

    private void addPhoto(String uid, String name) {
        String id = String.valueOf(nextPhotoId++);
        albums.computeIfAbsent(uid, k -> new ArrayList<>()).add(obj("id", id, "image_url", seedImage(name)));
    }

    private Moment addMoment(String id, String uid, String content) {
        Moment m = new Moment();
        m.id = id;
        m.uid = uid;
        m.content = content;
        m.videoUrl = baseUrl + BUCKET + "/seed/" + id + ".mp4";
        momentList.add(m);
        return m;
    }

    // ---- dispatch ----

    private MockResponse handle(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        // "//api/x" and "/api/x" name the same path
        String path = String.join("/", url.pathSegments()).replaceFirst("^/+", "");
        String lower = path.toLowerCase(Locale.ROOT);
        String method = req.getMethod();
        if (lower.startsWith("api/")) {
            return api(lower, params(req, url));
        }
        if (lower.equals("socket") && "GET".equals(method)) {
            String uid = uidOf(url.queryParameter("token"));
            if (uid == null) return new MockResponse().setResponseCode(401).setBody("unauthorized");
            return new MockResponse().withWebSocketUpgrade(new ChatSocket(uid));
        }
        if (lower.startsWith("protocol/") && "GET".equals(method)) {
            return protocolPage(path.substring("protocol/".length()), url.queryParameter("appName"));
        }
        if (path.indexOf('/') > 0) {
            return oss(method, path, req);
        }
        return new MockResponse().setResponseCode(404).setBody("not found");
    }

    // Query parameters plus the form body
    private static Map<String, String> params(RecordedRequest req, HttpUrl url) {
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) p.put(name, url.queryParameter(name));
        for (String pair : req.getBody().clone().readUtf8().split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private synchronized MockResponse api(String path, Map<String, String> p) {
        try {
            return json("0", "ok", route(path, p));
        } catch (ApiError e) {
            return json(e.code, e.getMessage(), null);
        }
    }

    private static ApiError fail(String msg) {
        return new ApiError("1", msg);
    }

    private JsonElement route(String path, Map<String, String> p) throws ApiError {
        String me = uidOf(p.get("token"));
        if (me == null && USER_PATHS.contains(path)) throw new ApiError("700", "请先登录");
        String toUid = p.getOrDefault("to_uid", "");
        String momentId = p.getOrDefault("moments_id", "");
        String content = p.getOrDefault("content", "");
        switch (path) {
            case "api/user.login/login": return login(p.getOrDefault("device_id", "").trim());
            case "api/home.config/getconfig": return configJson();
            case "api/home.novice/getbanners": return page(bannerRows(banners), p);
            case "api/home.novice/getfloatings": return page(bannerRows(floatings), p);
            case "api/home.novice/clickpage": return clickPage(p.getOrDefault("type", ""), p.getOrDefault("id", ""));
            case "api/user.info/getinfo": return profile(existing(toUid.isEmpty() ? me : toUid));
            case "api/user.info/update": return update(me, p);
            case "api/user.info/setsex":
                String sex = p.getOrDefault("sex", "");
                if (!sex.equals("1") && !sex.equals("2")) throw fail("性别不正确");
                users.get(me).addProperty("sex", sex);
                return null;
            case "api/user.attention/lists": return page(attentionRows(followsOf(me)), p);
            case "api/user.attention/fans": return page(attentionRows(fansOf(me)), p);
            case "api/user.attention/add":
                existing(toUid);
                if (toUid.equals(me)) throw fail("不能关注自己");
                if (!followsOf(me).add(toUid)) throw fail("已关注");
                return null;
            case "api/user.attention/del":
                if (!followsOf(me).remove(toUid)) throw fail("未关注");
                return null;
            case "api/user.album/lists": return page(albumRows(existing(toUid.isEmpty() ? me : toUid)), p);
            case "api/home.citywide/lists": return page(citywideRows(me, p.getOrDefault("cate", "")), p);
            case "api/third.moments/lists": return page(momentRows(me, toUid), p);
            case "api/third.moments/love":
                if (!moment(momentId).lovers.add(me)) throw fail("已点赞");
                return obj("love_count", String.valueOf(moment(momentId).lovers.size()));
            case "api/third.moments/cancellove":
                if (!moment(momentId).lovers.remove(me)) throw fail("未点赞");
                return obj("love_count", String.valueOf(moment(momentId).lovers.size()));
            case "api/third.moments/delmoments":
                if (!moment(momentId).uid.equals(me)) throw fail("无权删除");
                momentList.remove(moment(momentId));
                return null;
            case "api/user.report/add":
                reportList.add(obj("from_uid", me, "to_uid", existing(toUid), "content", content));
                return null;
            case "api/user.feedback/add":
                if (content.trim().isEmpty()) throw fail("内容不能为空");
                feedbackList.add(content);
                return null;
            case "api/user.account/logout":
                tokens.values().removeIf(me::equals);
                return null;
            case "api/user.account/cancellation":
                cancel(me);
                return null;
            default:
                throw new ApiError("404", "接口不存在");
        }
    }

    // ---- endpoints ----

    private JsonElement login(String device) throws ApiError {
        if (device.isEmpty()) throw fail("设备号不能为空");
        String uid = devices.get(device);
        if (uid == null || !users.containsKey(uid)) {
            uid = String.valueOf(nextUid++);
            addUser(uid, "用户" + uid, "2", "", "", "", "", "");
            devices.put(device, uid);
        }
        tokens.values().removeIf(uid::equals); // one live token per user
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return obj("uid", uid, "token", token);
    }

    // The config map; values that start with "[" (professions_data, hobby_data) are JSON arrays and sent as such
    private JsonElement configJson() {
        JsonObject d = new JsonObject();
        synchronized (configMap) {
            for (Map.Entry<String, String> e : configMap.entrySet()) {
                String v = e.getValue() == null ? "" : e.getValue();
                d.add(e.getKey(), v.startsWith("[") ? JsonParser.parseString(v) : new JsonPrimitive(v));
            }
        }
        return d;
    }

    private JsonElement update(String me, Map<String, String> p) throws ApiError {
        JsonObject u = users.get(me);
        if (p.containsKey("nickname") && p.get("nickname").trim().isEmpty()) throw fail("昵称不能为空");
        if (p.containsKey("birthday")) {
            String age = ageOf(p.get("birthday"));
            if (age.isEmpty()) throw fail("生日格式不正确");
            u.addProperty("age", age);
        }
        for (String f : new String[]{"nickname", "text_signature", "birthday", "profession", "hobby",
                "avatar", "page_cover", "city"}) {
            if (p.containsKey(f)) u.addProperty(f, p.get(f).trim());
        }
        return null;
    }

    private JsonElement clickPage(String type, String id) throws ApiError {
        List<JsonObject> from = type.equals("0") ? banners : type.equals("1") ? floatings : Collections.emptyList();
        for (JsonObject b : from) {
            if (str(b, "id").equals(id)) {
                clickList.add(type + ":" + id);
                return obj("image_url", str(b, "link"));
            }
        }
        throw fail("广告不存在");
    }

    private void cancel(String me) {
        users.remove(me);
        follows.remove(me);
        for (Set<String> s : follows.values()) s.remove(me);
        albums.remove(me);
        momentList.removeIf(m -> m.uid.equals(me));
        for (Moment m : momentList) {
            m.lovers.remove(me);
            m.comments.removeIf(c -> str(c, "uid").equals(me));
        }
        devices.values().removeIf(me::equals);
        tokens.values().removeIf(me::equals);
    }

    // ---- rows ----

    private JsonArray attentionRows(Iterable<String> uids) {
        JsonArray rows = new JsonArray();
        for (String uid : uids) {
            JsonObject u = users.get(uid);
            if (u == null) continue;
            JsonObject r = pick(u, "uid", "nickname", "avatar", "text_signature");
            r.addProperty("id", uid);
            rows.add(r);
        }
        return rows;
    }

    private JsonArray albumRows(String uid) {
        JsonArray rows = new JsonArray();
        for (JsonObject photo : albums.getOrDefault(uid, Collections.emptyList())) rows.add(photo.deepCopy());
        return rows;
    }

    private JsonArray citywideRows(String me, String cate) throws ApiError {
        List<String> uids = cates.get(cate);
        if (uids == null) throw fail("分类不存在");
        JsonArray rows = new JsonArray();
        for (String uid : uids) {
            if (!users.containsKey(uid) || uid.equals(me)) continue;
            JsonObject r = pick(users.get(uid), "uid", "nickname", "avatar", "sex", "age", "city");
            r.addProperty("is_attention", followsOf(me).contains(uid) ? "1" : "2");
            rows.add(r);
        }
        return rows;
    }

    private static JsonArray bannerRows(List<JsonObject> from) {
        JsonArray rows = new JsonArray();
        for (JsonObject b : from) rows.add(pick(b, "id", "image_url"));
        return rows;
    }

    private JsonArray momentRows(String me, String author) {
        JsonArray rows = new JsonArray();
        for (Moment m : newestFirst()) {
            if (author.isEmpty() || author.equals(m.uid)) rows.add(momentJson(m, me));
        }
        return rows;
    }

    // A moment as the list shows it to "me" (null: nobody); author fields are the author's current ones
    private JsonObject momentJson(Moment m, String me) {
        JsonObject o = pick(users.getOrDefault(m.uid, new JsonObject()), "nickname", "avatar", "sex", "age");
        o.addProperty("id", m.id);
        o.addProperty("uid", m.uid);
        o.addProperty("content", m.content);
        o.addProperty("video_url", m.videoUrl);
        o.addProperty("love_count", String.valueOf(m.lovers.size()));
        o.addProperty("comment_num", String.valueOf(m.comments.size()));
        o.addProperty("is_love", me != null && m.lovers.contains(me) ? "1" : "0");
        JsonArray comments = new JsonArray();
        for (JsonObject c : m.comments) {
            JsonObject u = users.getOrDefault(str(c, "uid"), new JsonObject());
            comments.add(obj("nickname", str(u, "nickname"), "avatar", str(u, "avatar"), "content", str(c, "content")));
        }
        o.add("comment", comments);
        return o;
    }

    // One page of rows: _request_id = page index from 0, _rows = page size (default 20)
    private static JsonObject page(JsonArray rows, Map<String, String> p) {
        int index = Math.max(0, intOf(p.get("_request_id"), 0));
        int size = Math.max(1, intOf(p.get("_rows"), 20));
        JsonArray list = new JsonArray();
        for (int i = index * size; i < rows.size() && i < (index + 1) * size; i++) list.add(rows.get(i));
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    // ---- state helpers ----

    private synchronized String uidOf(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid != null && users.containsKey(uid) ? uid : null;
    }

    private String existing(String uid) throws ApiError {
        if (uid == null || !users.containsKey(uid)) throw fail("用户不存在");
        return uid;
    }

    private Moment moment(String id) throws ApiError {
        for (Moment m : momentList) {
            if (m.id.equals(id)) return m;
        }
        throw fail("动态不存在");
    }

    private List<Moment> newestFirst() {
        List<Moment> list = new ArrayList<>(momentList);
        Collections.reverse(list);
        return list;
    }

    private Set<String> followsOf(String uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private List<String> fansOf(String uid) {
        List<String> fans = new ArrayList<>();
        for (String other : users.keySet()) {
            if (followsOf(other).contains(uid)) fans.add(other);
        }
        return fans;
    }

    // The profile as getInfo gives it
    private JsonObject profile(String uid) {
        JsonObject u = pick(users.get(uid), PROFILE_FIELDS);
        int following = 0;
        for (String f : followsOf(uid)) {
            if (users.containsKey(f)) following++;
        }
        u.addProperty("attention_count", String.valueOf(following));
        u.addProperty("fans_count", String.valueOf(fansOf(uid).size()));
        return u;
    }

    // ---- small JSON / text helpers ----

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) o.addProperty(f, str(from, f));
        return o;
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // "1998-5-20" -> current year minus birth year, "" if not such a date
    private static String ageOf(String birthday) {
        String[] parts = birthday == null ? new String[0] : birthday.trim().split("-");
        if (parts.length != 3) return "";
        int year = intOf(parts[0], -1);
        int month = intOf(parts[1], -1);
        int day = intOf(parts[2], -1);
        if (year < 1900 || month < 1 || month > 12 || day < 1 || day > 31) return "";
        return String.valueOf(Year.now().getValue() - year);
    }

    private static MockResponse json(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data); // null is written as "data":null
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    private static MockResponse protocolPage(String name, String appName) {
        String n = html(name);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n + "</title></head><body>"
                + "<h1>" + n + "</h1><p>" + html(appName == null ? "" : appName) + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(page);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- OSS object store: /<bucket>/<key>, stored as "<bucket>/<key>" ----

    private MockResponse oss(String method, String path, RecordedRequest req) {
        // No signature or credential header is checked before storing, and the reply has no ETag
        // header, unlike OSS PutObject, which returns one.
        if (method.equals("PUT")) {
            byte[] body = req.getBody().clone().readByteArray();
            synchronized (this) {
                objectStore.put(path, body);
            }
            return new MockResponse(); // empty body
        }
        // Every method other than PUT reads here, so a DELETE returns the stored bytes and keeps
        // them, unlike OSS, where DELETE removes the object.
        byte[] data;
        synchronized (this) {
            data = objectStore.get(path);
        }
        if (data == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setBody(new Buffer().write(data));
    }

    // A 1x1 PNG, built here so the seed images are real pictures
    private static final byte[] PNG = buildPng();

    private static byte[] buildPng() {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xF4A460);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- chat over WebSocket ----

    private class ChatSocket extends WebSocketListener {
        private final String uid;

        ChatSocket(String uid) {
            this.uid = uid;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (StubServer.this) {
                sockets.computeIfAbsent(uid, k -> new ArrayList<>()).add(ws);
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            chat(uid, text);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            drop(ws);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            drop(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            drop(ws);
        }

        private void drop(WebSocket ws) {
            synchronized (StubServer.this) {
                sockets.getOrDefault(uid, new ArrayList<>()).remove(ws);
            }
        }
    }

    // A frame {"to_uid","content"} from "from"
    private synchronized void chat(String from, String text) {
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return; // not a chat frame
        }
        String to = str(in, "to_uid");
        String content = str(in, "content");
        if (to.isEmpty()) return;
        deliver(from, to, content);
    }

    // Stores a message and sends it to the receiver's sockets and back to the sender's
    private void deliver(String from, String to, String content) {
        JsonObject msg = obj("from_uid", from, "from_nickname", str(users.get(from), "nickname"), "to_uid", to,
                "content", content);
        messageList.add(msg);
        String text = msg.toString();
        for (WebSocket ws : socketsOf(to)) ws.send(text);
        if (!from.equals(to)) {
            for (WebSocket ws : socketsOf(from)) ws.send(text);
        }
    }

    private List<WebSocket> socketsOf(String uid) {
        return new ArrayList<>(sockets.getOrDefault(uid, Collections.emptyList()));
    }
}
