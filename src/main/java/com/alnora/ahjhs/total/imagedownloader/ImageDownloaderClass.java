/*
 * Provides the image size codes, plus a mid-size fetch that blocks the calling thread while it
 * checks for a saved file or downloads one.
 */
package com.alnora.ahjhs.total.imagedownloader;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.File;

/**
 * Blocking picture download by md5 (run it on a worker thread), and the image size codes used
 * across the app (also passed as the "image_type" extra, where -1 means none).
 */
public class ImageDownloaderClass {
    /**
     * These size codes go into the image URL's type parameter and into the save paths.
     */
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
        File file = new File(DefinitionAdv.getImageSavePath(md5, mid));
        // An already saved file skips the network, and a null md5 fails before any download.
        // Example: md5 "abc" with no saved file fetches type=2&md5=abc into that path.
        if (md5 != null && (file.isFile() || ConnectServerObject.download(NetWorkTools.getImageUrl() + "type=" + mid + "&md5=" + md5, file))) {
            return new ImageDownloadStatus(ImageDownloadStatus.STATUS_SUCCESS, file);
        }
        return new ImageDownloadStatus(ImageDownloadStatus.STATUS_FAILED, null);
    }
}
