package com.alnora.ahjhs.total.imagedownloader;

/**
 * Blocking picture download by md5 (run it on a worker thread), and the image size codes used
 * across the app (also passed as the "image_type" extra, where -1 means none).
 */
public class ImageDownloaderClass {
    public static final int small = 1;
    public static final int mid = 2;
    public static final int big = 3;

    public ImageDownloaderClass() {
    }

    /**
     * Downloads the mid-size picture with this md5 (or finds it already saved) and returns its
     * file with status 10001.
     */
    public ImageDownloadStatus DownloadMidPicture(String md5) {
        // GAP fetch the mid-size picture for md5 from the image server, save it under the thumbnail folder and return 10001 with the file
        return new ImageDownloadStatus(ImageDownloadStatus.STATUS_FAILED, null);
    }
}
