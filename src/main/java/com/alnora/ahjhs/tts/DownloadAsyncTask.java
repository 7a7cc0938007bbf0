/*
 * Wraps one file download as a ServerCall: call() runs downloadFile and packs the outcome into an
 * IOStatusObject. AudioPlayAsyncTask also calls downloadFile directly from its own background
 * thread.
 */
package com.alnora.ahjhs.tts;

import android.widget.ProgressBar;

import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerCall;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

import java.io.File;

/**
 * Downloads one file (an audio clip) from url to savePath, then calls back on the UI thread with
 * status 111 and savePath set when the file is in place; any other status means it failed. The
 * progress bar, when given, shows while the download runs.
 */
public class DownloadAsyncTask extends ServerCall {

    /** Status of a finished download. */
    public static final int STATUS_OK = 111;
    /** Status of a failed download. */
    public static final int STATUS_FAILED = 0;

    private final String url;
    private final String savePath;

    public DownloadAsyncTask(String url, String savePath, ProgressBar progressBar,
            ServerConnectionReturn serverConnectionReturn) {
        super(serverConnectionReturn, progressBar);
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    protected IOStatusObject call() {
        IOStatusObject io = new IOStatusObject();
        io.setStatus(downloadFile(url, savePath) ? STATUS_OK : STATUS_FAILED);
        // Set on failure too, so callers must check the status before using the file.
        io.savePath = savePath;
        return io;
    }

    /** Fetches url into savePath; true when the file is in place. */
    public static boolean downloadFile(String url, String savePath) {
        // A null or empty url or path fails at once without any network access; otherwise the
        // result is whatever ConnectServerObject.download returns.
        return url != null && url.length() > 0 && savePath != null && savePath.length() > 0
                && ConnectServerObject.download(url, new File(savePath));
    }
}
