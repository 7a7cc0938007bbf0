/*
 * Reads zip archives from the app's assets in separate passes. zipCounters counts files so
 * unZipFiles2 can scale its progress, and zipRoot reports the top-level folder. unZipFiles2
 * extracts through ZipUtil.extractEntry while sending percentage messages to a Handler. Each call
 * opens a new stream through MyApp's assets, because a ZipInputStream only reads forward, and
 * closes it in a finally block. MyApp.getInstance must already return the application when these
 * are called.
 */
package com.alnora.ahjhs.happytour.utils;

import android.os.Handler;
import android.os.Message;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.service.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives bundled as assets, reporting progress to a Handler.
 */
public class ZipUtil_data_custom {

    private static ZipInputStream openAsset(String assetName) throws IOException {
        InputStream in = MyApp.getInstance().getAssets().open(assetName);
        return new ZipInputStream(in);
    }

    /**
     * Number of files (folders not counted) in the asset archive.
     */
    public static int zipCounters(String assetName) throws Exception {
        ZipInputStream zis = openAsset(assetName);
        int count = 0;
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    count++;
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
        return count;
    }

    /**
     * Name of the archive's top-level folder (the part of the first entry before "/"), or "" when
     * the archive is empty.
     */
    public static String zipRoot(String assetName) throws Exception {
        ZipInputStream zis = openAsset(assetName);
        try {
            ZipEntry entry = zis.getNextEntry();
            if (entry == null) {
                return "";
            }
            String name = entry.getName().replace('\\', '/');
            // Entries stored with backslashes or leading slashes still give the folder name.
            // "data/a.txt" gives "data", while a lone root file "a.txt" gives "a.txt" itself.
            while (name.startsWith("/")) {
                name = name.substring(1);
            }
            int index = name.indexOf('/');
            if (index > 0) {
                return name.substring(0, index);
            }
            return name;
        } finally {
            zis.close();
        }
    }

    /**
     * Unpacks the asset archive into destDir, or into its subfolder sub when sub is not empty.
     * While unpacking, posts to handler Message.what = the current percentage, moving from
     * startPct to endPct as the fileCount files are written, and Message.obj = pattern formatted
     * with that percentage. A message is posted only when the percentage changes.
     */
    public static void unZipFiles2(String destDir, String assetName, String sub, Handler handler,
                                   String pattern, int startPct, int endPct, int fileCount)
            throws Exception {
        File dest = new File(destDir);
        if (sub != null && sub.length() > 0) {
            dest = new File(dest, sub);
        }
        // Checking exists first keeps mkdirs' false result for an existing folder from counting as
        // a failure.
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create folder " + dest);
        }

        int lastPct = -1;
        int done = 0;
        // Posts startPct before reading any entry, so the starting value is shown even for an
        // empty archive.
        lastPct = postProgress(handler, pattern, startPct, lastPct);

        ZipInputStream zis = openAsset(assetName);
        byte[] buffer = new byte[8192];
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Only entries for which ZipUtil.extractEntry returns true advance the count, so
                // progress follows the files written, not all entries.
                if (ZipUtil.extractEntry(zis, entry, dest, buffer)) {
                    done++;
                    int pct = startPct;
                    if (fileCount > 0) {
                        // The long product avoids int overflow, and min caps the step when
                        // fileCount is too small. Example: 10 to 90 over 40 files, after 5 files
                        // the step is 80 * 5 / 40 = 10, so 20 percent.
                        int step = (int) ((long) (endPct - startPct) * Math.min(done, fileCount)
                                / fileCount);
                        pct = startPct + step;
                    }
                    lastPct = postProgress(handler, pattern, pct, lastPct);
                }
            }
        } finally {
            zis.close();
        }
        // A final post of endPct completes the bar when fileCount was 0 or too large. postProgress
        // skips it when endPct was already sent.
        postProgress(handler, pattern, endPct, lastPct);
    }

    private static int postProgress(Handler handler, String pattern, int pct, int lastPct) {
        // Repeated percentages are dropped, so the handler gets one message per change.
        if (handler == null || pct == lastPct) {
            return lastPct;
        }
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message msg = Message.obtain();
        msg.what = pct;
        String text = "";
        if (pattern != null) {
            try {
                // A pattern such as "%d%%" shows the number. A pattern that does not accept an
                // int, such as one using %f, falls back to the raw pattern text.
                text = String.format(pattern, pct);
            } catch (Exception e) {
                text = pattern;
            }
        }
        msg.obj = text;
        handler.sendMessage(msg);
        return pct;
    }
}
