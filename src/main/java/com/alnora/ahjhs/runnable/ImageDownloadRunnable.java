/*
 * Fetches one thumbnail per save path on the cached pool. startTask ignores empty input and adds
 * savePath to the shared running set, starting a worker only when the path was not already there.
 * The worker builds the address, downloads, and checks the file decodes as an image, deleting it
 * if not. It then frees the path and, on success, broadcasts ImageDownAction with the tour id.
 * Duplicate requests for the same path get no callback of their own, only the one broadcast.
 */
package com.alnora.ahjhs.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an object's thumbnail (by md5, or a full http address) to savePath. When the file is
 * in place it broadcasts "ImageDownAction" with extra "ImageDownActionId" = the tour id. Requests
 * for a file that is already being fetched are dropped.
 */
public class ImageDownloadRunnable implements Runnable {

    private static final String TAG = "ImageDownloadRunnable";
    /**
     * Save paths currently being fetched. Two objects sharing a path share one download.
     */
    private static final Set<String> running = new HashSet<String>();

    private final int tourId;
    private final String md5;
    private final String savePath;

    private ImageDownloadRunnable(int tourId, String md5, String savePath) {
        this.tourId = tourId;
        this.md5 = md5;
        this.savePath = savePath;
    }

    public static void startTask(int tourId, String md5, String savePath) {
        // Null or empty md5 or path means there is nothing to fetch, so no task starts.
        if (md5 == null || md5.length() == 0 || savePath == null || savePath.length() == 0) {
            return;
        }
        synchronized (running) {
            // Set.add returns false when the path is already present, which rejects the duplicate
            // in the same locked step.
            if (!running.add(savePath)) {
                return;
            }
        }
        MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(tourId, md5, savePath));
    }

    private String getUrl() {
        // A full address is used as is. Otherwise the md5 becomes a query on the image endpoint
        // with type=2.
        if (md5.startsWith("http://") || md5.startsWith("https://")) {
            return md5;
        }
        return NetWorkTools.getImageUrl() + "type=2&md5=" + md5;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            ok = download(getUrl(), new File(savePath));
        } catch (Exception e) {
            Log.e(TAG, "download " + md5, e);
        } finally {
            // The path is freed before the broadcast, so a receiver can request the same file
            // again right away.
            synchronized (running) {
                running.remove(savePath);
            }
        }
        if (ok) {
            Intent intent = new Intent("ImageDownAction");
            intent.putExtra("ImageDownActionId", tourId);
            MyApp.getInstance().sendBroadcast(intent);
        }
    }

    /** GETs url into target; true only for an HTTP 200 reply that decodes as an image. */
    private static boolean download(String url, File target) {
        if (!ConnectServerObject.download(url, target)) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the image header, enough to check the file is an image without loading its
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getAbsolutePath(), opts);
        // outWidth stays non-positive when the file cannot be decoded, for example an error page
        // saved as the image.
        if (opts.outWidth > 0) {
            return true;
        }
        // A file that does not decode is removed, so it never stays in place as a thumbnail and a
        // later request downloads it again.
        target.delete();
        return false;
    }
}
