package com.alnora.ahjhs.tts;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

import java.io.File;

/**
 * Downloads one file (an audio clip) from url to savePath, then calls back on the UI thread with
 * status 111 and savePath set when the file is in place; any other status means it failed. The
 * progress bar, when given, shows while the download runs.
 */
public class DownloadAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /** Status of a finished download. */
    public static final int STATUS_OK = 111;
    /** Status of a failed download. */
    public static final int STATUS_FAILED = 0;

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

    /** Fetches url into savePath; true when the file is in place. */
    public static boolean downloadFile(String url, String savePath) {
        return url != null && url.length() > 0 && savePath != null && savePath.length() > 0
                && ConnectServerObject.download(url, new File(savePath));
    }
}
