/*
 * Sends each request as one HttpURLConnection GET, or as a POST when there is a body, against
 * BASE_URL, and packs the outcome into an IOStatusObject; download streams a reply into a file
 * instead. Query strings are built by concatenation: numbers go in directly and text passes
 * through enc. user() appends the u_type, name and pw triple that identifies the caller.
 * addComment and report take no credentials and look up the logged-in user through MyApp. No
 * mutable state is kept between calls.
 */
package com.alnora.ahjhs.total.network;

import android.provider.Settings;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.total.model.UserObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking client of the app's server; call its request methods from a worker thread
 * (doInBackground).
 *
 * BASE_URL is the server root and always ends with "/". It is read once from the system property
 * "ahjhs.server" and defaults to a server on this machine. A request answers status 111 and the
 * reply body for HTTP 200, otherwise the HTTP code, or -1 when the server cannot be reached.
 */
public class ConnectServerObject {
    /**
     * Set once when the class loads, so changing the system property afterwards has no effect.
     */
    public static final String BASE_URL = readBaseUrl();
    private static final int TIMEOUT_MS = 15000;

    private static String readBaseUrl() {
        String url = System.getProperty("ahjhs.server", "http://127.0.0.1:8080/");
        // Blank or whitespace-only values also fall back to the default. The value is then trimmed
        // and given a trailing slash if it lacks one, so paths such as "tour/home" can be appended
        // directly.
        if (url == null || url.trim().isEmpty()) {
            url = "http://127.0.0.1:8080/";
        }
        url = url.trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    public ConnectServerObject() {
    }

    /**
     * Adds object (id, type_id) to the favourites of the user (u_type, name = phone, pw). Reply
     * body: the new favourite as a JSON object with complex_id and object_type_id.
     */
    public IOStatusObject addCollect(int id, int type_id, int u_type, String name, String pw) {
        return get("tour/collect/add?id=" + id + "&type=" + type_id + "&" + user(u_type, name, pw));
    }

    /**
     * Removes object (id, type_id) from the user's favourites. Reply body {"status":180} when
     * removed.
     */
    public IOStatusObject removeCollect(int id, int type_id, int u_type, String name, String pw) {
        return get("tour/collect/remove?id=" + id + "&type=" + type_id + "&" + user(u_type, name, pw));
    }

    /** The user's favourites: a JSON array of {complex_id, object_type_id}. */
    public static IOStatusObject getCollectList(int u_type, String name, String pw) {
        return get("tour/collect/list?" + user(u_type, name, pw));
    }

    /**
     * Logs in; the first login of a name registers it. Reply: the user (user_id, u_type,
     * user_name, user_phone, user_email, pw); HTTP 403 for a wrong password.
     */
    public static IOStatusObject login(int u_type, String name, String pw) {
        return get("tour/user/login?" + user(u_type, name, pw));
    }

    /** Posts a comment of the logged-in user on (id, type); reply: the stored comment. */
    public static IOStatusObject addComment(int id, int type, int score, String content) {
        UserObject u = MyApp.getInstance().getUserObject();
        // With nobody logged in, the comment is sent with u_type 0 and an empty name and pw.
        String who = u == null ? user(0, "", "") : user(u.getU_type(), u.getUser_phone(), u.getPw());
        // The comment text travels as the POST body, so it needs no URL encoding.
        return request(BASE_URL + "tour/comment/add?id=" + id + "&type=" + type + "&score=" + score + "&" + who,
                "text/plain; charset=utf-8", content);
    }

    /** A user's report of kind (location, image, other, rate, name ...) about (id, type). */
    public static IOStatusObject report(String kind, int id, int type, String text) {
        return request(BASE_URL + "tour/report?kind=" + enc(kind) + "&id=" + id + "&type=" + type + "&user=" + enc(currentUser()),
                "text/plain; charset=utf-8", text);
    }

    /** Who the server records: the logged-in user's phone, else this device. */
    public static String currentUser() {
        UserObject u = MyApp.getInstance().getUserObject();
        // Read even when a user is logged in; a null ANDROID_ID with nobody logged in gives
        // "guest".
        String device = Settings.Secure.getString(MyApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return u != null ? u.getUser_phone() : device != null ? "device-" + device : "guest";
    }

    private static String user(int u_type, String name, String pw) {
        return "u_type=" + u_type + "&name=" + enc(name) + "&pw=" + enc(pw);
    }

    public static String enc(String s) {
        try {
            // URLEncoder turns a space into "+", so the name "a b" goes out as "a+b"; null is sent
            // as "".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** GET of BASE_URL + path. */
    public static IOStatusObject get(String path) {
        return request(BASE_URL + path, null, null);
    }

    /** GET url, or POST body (UTF-8, contentType) when body is not null. */
    public static IOStatusObject request(String url, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (body != null) {
                // The body is encoded before it is sent, so the fixed streaming length is its byte
                // count rather than its character count; "é" counts as 2 bytes.
                byte[] data = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // getResponseCode sends the request and waits for the status; any code but 200, such
            // as 404, comes back as the status with raw null.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new IOStatusObject(code, null);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            copy(conn.getInputStream(), buf);
            return new IOStatusObject(IOStatusObject.STATUS_SUCCESS, buf.toString("UTF-8"));
        } catch (IOException e) {
            return new IOStatusObject(IOStatusObject.STATUS_FAILED, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fetches url into target through a temporary file; true when HTTP 200 and the file is in place. */
    public static boolean download(String url, File target) {
        // The thread id in the temp name stops two threads that download the same target from
        // writing the same temp file.
        File tmp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // copy closes both streams, so the temp file is complete before the old target is
            // deleted and the rename runs.
            copy(conn.getInputStream(), new FileOutputStream(tmp));
            target.delete();
            return tmp.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            // After a successful rename the temp file no longer exists and this delete does
            // nothing; otherwise it removes a partial file.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Each connect and each read waits at most 15 seconds before an IOException, which the
        // callers turn into STATUS_FAILED or false.
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] b = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1; both streams are closed in finally even
            // when a write fails, which also closes the file that download writes.
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
