package com.alnora.ahjhs.total.download;

import android.content.Context;

/**
 * Downloads one file from url into dirPath/fileName and reports through the global broadcast
 * "SharedDownloader" with int extra "action": 1 progress (long "all", long "now"), 2 file complete
 * (String "name" = fileName), 3 stopped, failed or paused (String "name").
 */
public class SharedDownloader {
    private Context context;
    private String url;
    private String dirPath;
    private String fileName;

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
        // GAP fetch url into dirPath/fileName on a worker thread (resume with a Range header from a partial file), broadcasting actions 1, then 2 on success or 3 on failure
    }

    public void pauseThis() {
        // GAP stop the running transfer, keep the partial file and broadcast action 3 with "name"
    }
}
