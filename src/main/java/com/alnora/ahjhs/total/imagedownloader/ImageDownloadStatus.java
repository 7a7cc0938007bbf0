/*
 * Immutable pair of a status code and a file, built by ImageDownloaderClass.DownloadMidPicture.
 */
package com.alnora.ahjhs.total.imagedownloader;

import java.io.File;

/**
 * Outcome of a blocking picture download: status 10001 (STATUS_SUCCESS) with the saved file, or
 * another status and no file.
 */
public class ImageDownloadStatus {
    public static final int STATUS_SUCCESS = 10001;
    public static final int STATUS_FAILED = 10002;

    private int status;
    private File file;

    public ImageDownloadStatus(int status, File file) {
        this.status = status;
        // Null whenever the status is not success.
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    public File getFile() {
        return file;
    }
}
