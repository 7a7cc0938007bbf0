package com.alnora.ahjhs.total.imagedownloader;

import android.widget.ImageView;

/**
 * Shared loader that fetches images by md5 (or by plain URL) in the wanted size
 * (ImageDownloaderClass.small/mid/big) and reports through OnImageDownloadedReturn, possibly off
 * the UI thread. The callback sets the bitmap; the ImageView is passed back for that.
 */
public class ImageDownloader {
    private static ImageDownloader instance;

    private ImageDownloader() {
    }

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    public void download(String md5, ImageView imageView, int sizeType, OnImageDownloadedReturn onImageDownloadedReturn) {
        download(md5, imageView, sizeType, onImageDownloadedReturn, true, false);
    }

    /**
     * isUseCache: a memory/disk copy may answer; onlyReadLocalCache: never go to the network.
     */
    public void download(String md5, ImageView imageView, int sizeType, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {
        // GAP load the image for md5 from memory/disk cache or the image server and call onSuccess with the bitmap
        if (onImageDownloadedReturn != null) {
            onImageDownloadedReturn.onFailed();
        }
    }

    public void downloadUseUrl(String url, ImageView imageView, int sizeType, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {
        // GAP load the image at url (cache keyed by url) and call onSuccess with the bitmap
        if (onImageDownloadedReturn != null) {
            onImageDownloadedReturn.onFailed();
        }
    }
}
