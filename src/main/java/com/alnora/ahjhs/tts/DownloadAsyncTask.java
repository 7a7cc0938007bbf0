package com.alnora.ahjhs.tts;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (an audio clip) from url to savePath, then calls back on the UI thread with
 * status 111 and savePath set when the file is in place; any other status means it failed. The
 * progress bar, when given, shows while the download runs.
 */
public class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "DownloadAsyncTask";

    /** Status of a finished download. */
    public static final int STATUS_OK = 111;
    /** Status of a failed download. */
    public static final int STATUS_FAILED = 0;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String url;
    private final String savePath;
    private final ProgressBar progressBar;
    private final ServerConnectionReturn serverConnectionReturn;

    public DownloadAsyncTask(String url, String savePath, ProgressBar progressBar,
            ServerConnectionReturn serverConnectionReturn) {
        this.url = url;
        this.savePath = savePath;
        this.progressBar = progressBar;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return downloadFile(url, savePath) ? STATUS_OK : STATUS_FAILED;
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (serverConnectionReturn != null) {
            IOStatusObject io = new IOStatusObject();
            io.setStatus(status == null ? STATUS_FAILED : status);
            io.savePath = savePath;
            serverConnectionReturn.ServerConnectionReturn(io);
        }
    }

    /**
     * Fetches url into savePath through a temporary file beside it, so a broken download never
     * leaves a partial file under the final name. Returns true when the file is in place.
     */
    public static boolean downloadFile(String url, String savePath) {
        if (url == null || url.length() == 0 || savePath == null || savePath.length() == 0) {
            return false;
        }
        File target = new File(savePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
            return false;
        }
        File temp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + " http " + code);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists() && !target.delete()) {
                Log.e(TAG, "cannot replace " + target);
                temp.delete();
                return false;
            }
            if (!temp.renameTo(target)) {
                Log.e(TAG, "cannot rename " + temp + " to " + target);
                temp.delete();
                return false;
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
