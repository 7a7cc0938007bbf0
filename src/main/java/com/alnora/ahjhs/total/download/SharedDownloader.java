package com.alnora.ahjhs.total.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one file from url into dirPath/fileName and reports through the in-app broadcast
 * (LocalBroadcastManager) "SharedDownloader" with int extra "action": 1 progress (long "all",
 * long "now"), 2 file complete (String "name" = fileName), 3 stopped, failed or paused (String
 * "name"). The bytes go to fileName + ".part" until complete, so only whole files carry
 * fileName; a paused transfer resumes from the partial file with a Range request.
 */
public class SharedDownloader {
    private Context context;
    private String url;
    private String dirPath;
    private String fileName;
    private volatile boolean paused;
    private volatile boolean running;

    public SharedDownloader(Context context) {
        this.context = context;
    }

    /** Sets what to fetch and where to save it; startDownload begins the transfer. */
    public void download(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public void startDownload() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, "SharedDownloader " + fileName).start();
    }

    /** True from startDownload until the transfer ends, fails or is paused. */
    public boolean isRunning() {
        return running && !paused;
    }

    /**
     * Broadcasts action 3 at once; the transfer stops at its next read (closing the connection here
     * would wait for that read), writing nothing more to the partial file, which is kept.
     */
    public void pauseThis() {
        paused = true;
        send(3, 0, 0);
    }

    private void fetch() {
        File part = new File(dirPath, fileName + ".part");
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            part.getParentFile().mkdirs();
            conn = ConnectServerObject.open(url);
            if (part.length() > 0) {
                conn.setRequestProperty("Range", "bytes=" + part.length() + "-");
            }
            int code = conn.getResponseCode();
            if (paused || code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException(url + ": HTTP " + code);
            }
            long now = code == HttpURLConnection.HTTP_PARTIAL ? part.length() : 0;
            long all = now + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, now > 0);
            try {
                byte[] b = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(b)) != -1 && !paused; ) {
                    out.write(b, 0, n);
                    now += n;
                    if (now == all || System.currentTimeMillis() - sent > 200) {
                        sent = System.currentTimeMillis();
                        send(1, all, now);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            File file = new File(dirPath, fileName);
            ok = !paused && (!file.exists() || file.delete()) && part.renameTo(file);
        } catch (IOException e) {
            Log.d("SharedDownloader", url + ": " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            running = false;
        }
        if (!paused) {
            send(ok ? 2 : 3, 0, 0);
        }
    }

    private void send(int action, long all, long now) {
        Intent intent = new Intent("SharedDownloader");
        intent.putExtra("action", action);
        intent.putExtra("name", fileName);
        intent.putExtra("all", all);
        intent.putExtra("now", now);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
