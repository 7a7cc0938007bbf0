/*
 * A lazily created singleton whose public methods turn an md5 or a URL into a download URL and a
 * save path. All of them then share one lookup order: memory cache, saved file, network. Decoded
 * bitmaps go into the memory cache under their save path, so a repeated request for the same
 * picture is answered synchronously.
 */
package com.alnora.ahjhs.total.imagedownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.runnable.DownImageObject;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.File;

/**
 * Shared loader that fetches images by md5 (or by plain URL) in the wanted size
 * (ImageDownloaderClass.small/mid/big) and reports through OnImageDownloadedReturn, possibly off
 * the UI thread. The callback sets the bitmap; the ImageView is passed back for that.
 */
public class ImageDownloader {
    private static ImageDownloader instance;

    private ImageDownloader() {
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    public void download(String md5, ImageView imageView, int sizeType, OnImageDownloadedReturn onImageDownloadedReturn) {
        // Defaults to allowing both the caches and the network.
        download(md5, imageView, sizeType, onImageDownloadedReturn, true, false);
    }

    /**
     * isUseCache: a memory/disk copy may answer; onlyReadLocalCache: never go to the network.
     */
    public void download(String md5, ImageView imageView, int sizeType, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {
        // A null md5 gives no URL, so unless the memory cache answers, the callback gets onFailed
        // at once.
        load(md5, md5 == null ? null : NetWorkTools.getImageUrl() + "type=" + sizeType + "&md5=" + md5,
                DefinitionAdv.getImageSavePath(md5, sizeType), imageView, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
    }

    /** The picture at url, saved under the name GlobalParam.createDownImageObject gives it. */
    public void downloadUseUrl(String url, ImageView imageView, int sizeType, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {
        DownImageObject o = url == null ? null : GlobalParam.createDownImageObject(url);
        // When no save object is made, both the URL and the path are null, so the request fails
        // immediately.
        load(url, o == null ? null : url, o == null ? null : o.savePath, imageView, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
    }

    /**
     * Memory, then the saved file (when isUseCache or onlyReadLocalCache), then the server (unless
     * onlyReadLocalCache); the callback runs on a worker thread except for a memory hit.
     */
    private void load(final Object name, final String url, final String path, final ImageView imageView,
            final OnImageDownloadedReturn cb, final boolean isUseCache, final boolean onlyReadLocalCache) {
        final ImageDownLoader cache = ImageDownLoader.getInstance();
        // The memory cache is keyed by save path, not by md5 or URL.
        Bitmap bmp = isUseCache ? cache.getBitmapFromMemCache(path) : null;
        // Both of these cases answer on the caller's thread without using the thread pool.
        if (bmp != null || url == null) {
            if (cb != null) {
                if (bmp != null) {
                    cb.onSuccess(bmp, name, imageView, true);
                } else {
                    cb.onFailed();
                }
            }
            return;
        }
        MyApp.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // With both flags false, an existing file is ignored and downloaded again. With
                // onlyReadLocalCache true, the file is used whatever isUseCache says.
                boolean have = file.isFile() && (isUseCache || onlyReadLocalCache);
                if (!have && !onlyReadLocalCache) {
                    have = ConnectServerObject.download(url, file);
                }
                // A failed download or an unreadable file yields null, which leads to onFailed.
                Bitmap bmp = have ? BitmapFactory.decodeFile(path) : null;
                cache.addBitmapToMemoryCache(path, bmp);
                if (cb != null) {
                    if (bmp != null) {
                        cb.onSuccess(bmp, name, imageView, false);
                    } else {
                        cb.onFailed();
                    }
                }
            }
        });
    }
}
