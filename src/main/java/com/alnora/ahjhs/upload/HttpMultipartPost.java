/*
 * Runs the upload as an AsyncTask. onPreExecute sends the show event, and doInBackground sums the
 * sizes of the existing files and posts each in turn through postFile. The write loop feeds
 * reportProgress, which publishes whole-percent changes that onProgressUpdate turns into update
 * events, and onPostExecute sends the close event. The byte counters and lastPercent are shared
 * across all files, so progress covers the whole batch, not each file. The file list is copied at
 * construction, so later changes to the caller's list do not affect the run.
 */
package com.alnora.ahjhs.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the user's pending files (pictures and on-site notes) as multipart/form-data, one
 * request per file. Progress goes out as "Upload_Broadcast" events (show, update with percent,
 * close) that MyApp turns into a notification. No dialog is shown, so the task may be started
 * from a worker thread.
 */
public class HttpMultipartPost extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "HttpMultipartPost";
    private static final String BOUNDARY = "----AhjhsUploadBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";

    private final Context context;
    private final List<String> filePaths;
    private String message = "";
    private long totalBytes = 0;
    private long sentBytes = 0;
    private int lastPercent = -1;

    public HttpMultipartPost(Context context, List<String> filePaths) {
        // Holds the application context when one exists, so the running task does not keep the
        // caller's Activity.
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.filePaths = filePaths == null ? new ArrayList<String>() : new ArrayList<String>(filePaths);
    }

    /** Text describing the upload (shown with the progress). */
    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    private void sendUploadEvent(int eventType, int percent) {
        Intent intent = new Intent(MyApp.Upload_Broadcast);
        intent.putExtra(MyApp.Upload_Event_Type, eventType);
        intent.putExtra(MyApp.Upload_Change_Event, percent);
        context.sendBroadcast(intent);
    }

    /** Address the files are posted to. */
    private static String getUploadUrl() {
        return ConnectServerObject.BASE_URL + "tour/upload?user=" + ConnectServerObject.enc(ConnectServerObject.currentUser());
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, message + " (" + filePaths.size() + " files)");
        sendUploadEvent(MyApp.Upload_Nofity_Show, 0);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = getUploadUrl();
        // Only existing regular files count toward totalBytes; missing paths are skipped here and
        // again in the posting loop.
        for (String path : filePaths) {
            File f = new File(path);
            if (f.isFile()) {
                totalBytes += f.length();
            }
        }
        // One failed file does not stop the rest; the result is false if any post failed.
        boolean allOk = true;
        for (String path : filePaths) {
            File f = new File(path);
            if (!f.isFile()) {
                continue;
            }
            if (!postFile(url, f)) {
                allOk = false;
            } else if (f.getParentFile().equals(new File(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH))) {
                // An uploaded picture is no longer pending; the on-site notes stay.
                f.delete();
            }
        }
        return allOk;
    }

    private boolean postFile(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = ConnectServerObject.open(url);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Chunked streaming sends the body as it is written, instead of buffering it all to
            // compute a length.
            conn.setChunkedStreamingMode(8192);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                // Body layout: the opening boundary line, the part headers, a blank line, the raw
                // file bytes, CRLF, then the closing boundary with its trailing --.
                out.writeBytes("--" + BOUNDARY + LINE_END);
                // Encoded as UTF-8 because writeBytes would keep only the low byte of each
                // character of a non-ASCII file name.
                out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream" + LINE_END);
                out.writeBytes(LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sentBytes += len;
                        reportProgress();
                    }
                } finally {
                    in.close();
                }
                out.writeBytes(LINE_END);
                out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
                out.flush();
            } finally {
                out.close();
            }
            // Reading the response code completes the request. Only 200 counts as success; any
            // other status or an exception returns false.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + code + " for " + file.getName());
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "upload " + file, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void reportProgress() {
        // A zero total means no existing file was found; returning here also avoids dividing by
        // zero.
        if (totalBytes <= 0) {
            return;
        }
        // Whole percent of the batch. Example: files of 300 and 700 bytes give totalBytes 1000, so
        // after the first file's 300 bytes percent is 30; a repeated value is not published again.
        int percent = (int) (sentBytes * 100 / totalBytes);
        if (percent != lastPercent) {
            lastPercent = percent;
            publishProgress(percent);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            sendUploadEvent(MyApp.Upload_Nofity_Update, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        Log.d(TAG, "upload finished ok=" + ok);
        // Sends 100 with the close event whether or not every file succeeded.
        sendUploadEvent(MyApp.Upload_Nofity_Close, 100);
    }
}
