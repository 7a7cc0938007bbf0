/*
 * Loads every content root once, at start, into three maps: objects by "type_id", their data
 * folders, and media files by file name. handle then matches each request path, and Fail carries
 * the HTTP status for missing data or bad input. children and tree walk object trees through
 * subObjectList and spotList, and pack, zip, media and city all share those walks. serve is
 * synchronized, so requests run one at a time. sendZip's wait() gives up that lock while held,
 * which lets other requests through until release() calls notifyAll.
 */
package com.alnora.ahjhs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend (test class path only): a JDK HttpServer that answers the app's
 * requests from the tour data and media of src/main/content and of its own stubs/server/content
 * (same format, see README), and from what clients sent it, kept in memory: users, favourites,
 * "been there", comments, reports, usage reports; uploaded files go to target/server/uploads.
 * Paths are relative to the project folder. Run alone: see README.
 */
public class TourServer {
    private static final File[] ROOTS = {new File("src/main/content"), new File("stubs/server/content")};
    private static final Pattern HEAD = Pattern.compile("tour/user/(\\d+)/head.jpg");
    private static final Pattern ROUTE_AUDIO = Pattern.compile("audio/r/(\\d+)/audio.zip");
    private static final Gson GSON = new Gson();

    /** Tour objects by "type_id" (spots too, from their parents' spotList), folders, media by md5. */
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final Map<String, File> folders = new HashMap<>();
    private final Map<String, File> media = new HashMap<>();

    /** The path of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> usage = new CopyOnWriteArrayList<>();
    public final List<File> uploads = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Set<String>> been = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final File uploadDir = new File("target/server/uploads");
    private int commentCount;
    /** While held, a package's second half waits for release() (a slow download). */
    private boolean held;
    private HttpServer http;

    /** Port 0 takes a free one. */
    public static TourServer start(int port) throws IOException {
        TourServer s = new TourServer();
        for (File root : ROOTS) {
            for (String kind : new String[]{"audio", "thumb"}) {
                for (File f : list(new File(root, kind))) {
                    s.media.put(f.getName(), f);
                }
            }
            for (File d : list(new File(root, "data"))) {
                JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(new File(d, "index.dat").toPath()), UTF_8)).getAsJsonObject();
                s.objects.put(d.getName(), o);
                s.folders.put(d.getName(), d);
                for (JsonElement spot : array(o, "spotList")) {
                    s.objects.put("3_" + spot.getAsJsonObject().get("complex_id").getAsInt(), spot.getAsJsonObject());
                }
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    /** A server on a free port that the app will use: call it before the app's classes load (BASE_URL is read once). */
    public static TourServer startForApp() throws IOException {
        TourServer s = start(0);
        System.setProperty("ahjhs.server", s.url());
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Tour server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** One request at a time; a held package waits without blocking the others. */
    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            handle(ex);
        } catch (Fail f) {
            send(ex, f.code, f.getMessage().getBytes(UTF_8), "text/plain");
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(UTF_8), "text/plain");
        }
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        requests.add(path);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, UTF_8);
        String key = q.get("type") + "_" + q.get("id");
        Matcher m;
        if (path.equals("tour/home")) {
            reply(ex, home(Integer.parseInt(q.get("month")), "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
        } else if (path.equals("tour/package")) {
            JsonArray a = new JsonArray();
            a.add(pack(key, true));
            reply(ex, a);
        } else if (path.equals("tour/down")) {
            sendZip(ex, zip(key, "1".equals(q.get("datatype"))));
        } else if ((m = ROUTE_AUDIO.matcher(path)).matches()) {
            sendZip(ex, zip("13_" + m.group(1), false));
        } else if (path.startsWith("tour/data/3_") && !folders.containsKey(path.split("/")[2])) {
            // A spot without a folder of its own: its entry in its parent's spotList is its data file.
            reply(ex, need(objects.get(path.split("/")[2])));
        } else if (path.startsWith("tour/data/")) {
            String[] p = path.split("/");
            File f = new File(need(folders.get(p[2])), p.length > 3 ? p[3] : "");
            send(ex, 200, Files.readAllBytes(need(f.isFile() ? f : null).toPath()), "application/json");
        } else if (path.equals("image") || path.equals("audio")) {
            send(ex, 200, Files.readAllBytes(need(media.get(q.get("md5"))).toPath()), "application/octet-stream");
        } else if (path.equals("tour/comment")) {
            need(objects.get(key));
            List<JsonObject> list = comments.containsKey(key) ? comments.get(key) : Collections.<JsonObject>emptyList();
            JsonArray a = new JsonArray();
            int page = Integer.parseInt(q.get("page"));
            if (page == 1) {
                a.add(obj("been_num", beenBy(key).size()));
            }
            for (int i = list.size() - 1 - (page - 1) * 10, n = 0; i >= 0 && n < 10; i--, n++) {
                a.add(list.get(i));
            }
            reply(ex, a);
        } else if (path.equals("tour/comment/add")) {
            JsonObject u = user(q);
            need(objects.get(key));
            JsonObject c = obj("comment_id", ++commentCount, "user_id", u.get("user_id"), "user_name", u.get("user_name"),
                    "content", body, "comment_time", String.format("%tF %<tR", new Date()), "score", Integer.parseInt(q.get("score")));
            comments.computeIfAbsent(key, k -> new ArrayList<>()).add(c);
            reply(ex, c);
        } else if (path.equals("tour/been")) {
            need(objects.get(key));
            Set<String> who = beenBy(key);
            who.add(q.get("user"));
            reply(ex, obj("status", 210, "complex_id", id(key), "object_type_id", type(key), "been_num", who.size()));
        } else if (path.startsWith("tour/collect/")) {
            Set<String> fav = favourites.computeIfAbsent(user(q).get("user_phone").getAsString(), k -> new LinkedHashSet<>());
            if (path.endsWith("/list")) {
                JsonArray a = new JsonArray();
                for (String k : fav) {
                    a.add(obj("complex_id", id(k), "object_type_id", type(k)));
                }
                reply(ex, a);
            } else if (path.endsWith("/add")) {
                need(objects.get(key));
                fav.add(key);
                reply(ex, obj("complex_id", id(key), "object_type_id", type(key)));
            } else {
                fav.remove(key);
                reply(ex, obj("status", 180));
            }
        } else if (path.equals("tour/user/login")) {
            String name = q.get("name");
            if (name == null || name.isEmpty()) {
                throw new Fail(400, "no user name");
            }
            if (!users.containsKey(name)) {
                users.put(name, obj("user_id", users.size() + 1, "u_type", Integer.parseInt(q.get("u_type")), "user_name", name,
                        "user_phone", name, "user_email", "", "pw", q.get("pw")));
            }
            reply(ex, user(q));
        } else if ((m = HEAD.matcher(path)).matches()) {
            send(ex, 200, head(Integer.parseInt(m.group(1))), "image/jpeg");
        } else if (path.equals("tour/city")) {
            reply(ex, city(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))));
        } else if (path.equals("tour/upload")) {
            reply(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), raw, String.valueOf(q.get("user"))));
        } else if (path.equals("tour/report")) {
            reports.add(q.get("kind") + " " + key + " " + q.get("user") + ": " + body);
            reply(ex, obj("status", 111));
        } else if (path.equals("tour/share")) {
            JsonObject o = need(objects.get(key));
            send(ex, 200, ("<html><body><h1>" + str(o, "name") + "</h1><img src=\"/image?type=2&md5=" + str(o, "thumb_file_md5")
                    + "\"><p>" + str(o, "desc") + "</p></body></html>").getBytes(UTF_8), "text/html; charset=utf-8");
        } else if (path.equals("TourUpdate") || path.equals("datewh")) {
            usage.add(path + "?" + ex.getRequestURI().getRawQuery() + (body.isEmpty() ? "" : " " + body));
            reply(ex, obj("status", 111));
        } else {
            throw new Fail(404, "no such request: " + path);
        }
    }

    /** A package from the byte a "Range: bytes=N-" header asks for (206), else whole. */
    private void sendZip(HttpExchange ex, byte[] zip) throws Exception {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        int half = held ? Math.max(from, zip.length / 2) : zip.length;
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, zip.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(zip, from, half - from);
            out.flush();
            while (held) {
                wait();
            }
            out.write(zip, half, zip.length - half);
        }
    }

    public synchronized void hold() {
        held = true;
    }

    public synchronized void release() {
        held = false;
        notifyAll();
    }

    /**
     * Home lists: banner and recommendations by score (the banner ends with a web page of the best town, at base),
     * destinations turning with the month, routes as themes.
     */
    private JsonObject home(int month, String base) {
        if (month < 1 || month > 12) {
            throw new Fail(400, "no month " + month);
        }
        List<String> keys = new ArrayList<>(objects.keySet());
        List<String> cities = new ArrayList<>();
        keys.sort((a, b) -> Double.compare(num(objects.get(b), "score"), num(objects.get(a), "score")));
        JsonArray top = new JsonArray(), recommend = new JsonArray(), season = new JsonArray(), theme = new JsonArray(), voice = new JsonArray();
        for (String k : keys) {
            JsonObject o = objects.get(k);
            int type = type(k);
            String name = str(o, "name"), thumb = str(o, "thumb_file_md5");
            if ((type == 0 || type == 2) && top.size() < 5) {
                top.add(obj("id", "" + id(k), "type", type, "image", thumb, "desc", name + "\r\n" + str(o, "desc")));
            }
            if ((type == 2 || type == 3) && recommend.size() < 5) {
                recommend.add(obj("id", id(k), "type", type, "name", name, "thumb_file_md5", thumb));
            }
            if (type == 13) {
                theme.add(obj("name", name, "thumb_file_md5", thumb, "type", id(k)));
            }
            if ((type == 0 || type == 2) && !str(o, "audio_file_md5").isEmpty()) {
                voice.add(obj("complex_id", id(k), "object_type_id", type, "name", name, "thumb_md5", thumb));
            }
            if (type == 0) {
                cities.add(k);
            }
        }
        JsonObject best = objects.get(cities.get(0));
        top.add(obj("id", base + "tour/share?id=" + id(cities.get(0)) + "&type=0", "type", 10, "image", str(best, "thumb_file_md5"),
                "desc", str(best, "name") + "\r\n" + str(best, "desc")));
        Collections.rotate(cities, month);
        for (String k : cities) {
            season.add(obj("city_id", id(k), "name", str(objects.get(k), "name"), "thumb_file_md5", str(objects.get(k), "thumb_file_md5")));
        }
        return obj("top", top, "recommend", recommend, "season", season, "theme", theme, "voice", voice);
    }

    /** The download package of an object: data and audio sizes of it and everything below it; sub = children with data. */
    private JsonObject pack(String key, boolean withSub) {
        JsonObject o = need(objects.get(key));
        Set<String> all = tree(key);
        long data = 0, audio = 0;
        int audioNum = 0;
        for (String k : all) {
            for (File f : list(folders.get(k))) {
                data += f.length();
            }
        }
        for (File f : media(all)) {
            audio += f.length();
            audioNum += f.getParentFile().getName().equals("audio") ? 1 : 0;
        }
        JsonObject p = obj("id", id(key), "type", type(key), "name", str(o, "name"), "thumb_file_md5", str(o, "thumb_file_md5"),
                "audio_file_md5", str(o, "audio_file_md5"), "datasize", data, "audiosize", audio, "complex_num", all.size() - 1, "audio_num", audioNum);
        if (withSub) {
            JsonArray sub = new JsonArray();
            for (String k : children(key)) {
                if (folders.containsKey(k)) {
                    sub.add(pack(k, false));
                }
            }
            p.add("sub", sub);
        }
        return p;
    }

    /** Zip of the object and everything below it: data folders as "type_id/file", or media as "audio/md5", "thumb/md5". */
    private byte[] zip(String key, boolean data) throws IOException {
        need(objects.get(key));
        List<String[]> entries = new ArrayList<>();
        for (String k : tree(key)) {
            for (File f : data ? list(folders.get(k)) : new File[0]) {
                entries.add(new String[]{k + "/" + f.getName(), f.getPath()});
            }
        }
        for (File f : data ? Collections.<File>emptySet() : media(tree(key))) {
            entries.add(new String[]{f.getParentFile().getName() + "/" + f.getName(), f.getPath()});
        }
        if (entries.isEmpty()) {
            throw new Fail(404, "nothing to download for " + key);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(buf)) {
            for (String[] e : entries) {
                z.putNextEntry(new ZipEntry(e[0]));
                z.write(Files.readAllBytes(new File(e[1]).toPath()));
            }
        }
        return buf.toByteArray();
    }

    /** The city whose area holds the position, and the country listing that city; -1 for none. */
    private JsonObject city(double lat, double lng) {
        int city = -1, country = -1;
        double best = Double.MAX_VALUE;
        for (String k : objects.keySet()) {
            JsonObject o = objects.get(k);
            double d = Math.hypot((num(o, "latitude") - lat) * 110540,
                    (num(o, "longitude") - lng) * 111320 * Math.cos(Math.toRadians(lat)));
            if (type(k) == 0 && d <= num(o, "radius") && d < best) {
                best = d;
                city = id(k);
            }
        }
        for (String k : objects.keySet()) {
            if (type(k) == 1 && children(k).contains("0_" + city)) {
                country = id(k);
            }
        }
        return obj("country_id", country, "city_id", city);
    }

    /** A user's picture: a square in a colour of the user's name. */
    private byte[] head(int userId) throws IOException {
        for (JsonObject u : users.values()) {
            if (u.get("user_id").getAsInt() == userId) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 48 * 48; i++) {
                    img.setRGB(i % 48, i / 48, u.get("user_name").getAsString().hashCode() & 0xffffff);
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", buf);
                return buf.toByteArray();
            }
        }
        throw new Fail(404, "no user " + userId);
    }

    /** Keeps the file of a multipart/form-data body under uploads/user/. */
    private JsonObject upload(String contentType, byte[] raw, String user) throws IOException {
        String s = new String(raw, ISO_8859_1);
        int h = s.indexOf("filename=\"") + 10;
        if (contentType == null || !contentType.contains("boundary=") || h < 10) {
            throw new Fail(400, "not a file upload");
        }
        String name = new File(new String(s.substring(h, s.indexOf('"', h)).getBytes(ISO_8859_1), UTF_8)).getName();
        int start = s.indexOf("\r\n\r\n", h) + 4;
        int end = s.indexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9), start);
        File f = new File(new File(uploadDir, user.replaceAll("[^\\w.@-]", "_")), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Arrays.copyOfRange(raw, start, end));
        uploads.add(f);
        return obj("status", 111, "name", name, "size", f.length());
    }

    private JsonObject user(Map<String, String> q) {
        JsonObject u = users.get(q.get("name"));
        if (u == null || !u.get("pw").getAsString().equals(q.get("pw"))) {
            throw new Fail(403, "not logged in");
        }
        return u;
    }

    private Set<String> beenBy(String key) {
        return been.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private Set<String> tree(String key) {
        Set<String> seen = new LinkedHashSet<>();
        List<String> todo = new ArrayList<>(Collections.singletonList(key));
        while (!todo.isEmpty()) {
            String k = todo.remove(0);
            if (objects.containsKey(k) && seen.add(k)) {
                todo.addAll(children(k));
            }
        }
        return seen;
    }

    private List<String> children(String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array(objects.get(key), "subObjectList")) {
            list.add(e.getAsJsonObject().get("object_type_id").getAsInt() + "_" + e.getAsJsonObject().get("complex_id").getAsInt());
        }
        for (JsonElement e : array(objects.get(key), "spotList")) {
            list.add("3_" + e.getAsJsonObject().get("complex_id").getAsInt());
        }
        return list;
    }

    /** The media files named anywhere in the objects' data. */
    private Set<File> media(Set<String> keys) {
        Set<File> files = new LinkedHashSet<>();
        List<JsonElement> todo = new ArrayList<>();
        for (String k : keys) {
            todo.add(objects.get(k));
        }
        while (!todo.isEmpty()) {
            JsonElement e = todo.remove(0);
            if (e.isJsonPrimitive() && media.containsKey(e.getAsString())) {
                files.add(media.get(e.getAsString()));
            } else if (e.isJsonArray()) {
                e.getAsJsonArray().forEach(todo::add);
            } else if (e.isJsonObject()) {
                todo.addAll(e.getAsJsonObject().asMap().values());
            }
        }
        return files;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonArray array(JsonObject o, String k) {
        return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    private static int type(String key) {
        return Integer.parseInt(key.substring(0, key.indexOf('_')));
    }

    private static int id(String key) {
        return Integer.parseInt(key.substring(key.indexOf('_') + 1));
    }

    private static <T> T need(T found) {
        if (found == null) {
            throw new Fail(404, "not found");
        }
        return found;
    }

    private static File[] list(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void reply(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, GSON.toJson(e).getBytes(UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
