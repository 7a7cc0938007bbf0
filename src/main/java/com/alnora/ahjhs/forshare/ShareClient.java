package com.alnora.ahjhs.forshare;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for reports to the server; run them off the main thread.
 */
public class ShareClient {

    private static final String TAG = "ShareClient";
    private static final int TIMEOUT_MS = 15000;

    /**
     * GET url; the reply body as UTF-8 text, or "" on any failure.
     */
    public static String getbackdata(String url) {
        return request(url, null);
    }

    /**
     * POSTs json (UTF-8, application/json) to url; the reply body, or "" on any failure.
     */
    public static String SetIndex(String url, String json) {
        return request(url, json == null ? "" : json);
    }

    private static String request(String url, String body) {
        if (url == null || url.length() == 0) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    buf.write(buffer, 0, len);
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "HTTP " + code + " for " + url);
                    return "";
                }
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "request " + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
