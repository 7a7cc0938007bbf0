/*
 * Reads an audio file's length from its metadata and formats a count of seconds as minutes and
 * seconds.
 */
package com.alnora.ahjhs.happytour.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * Audio helpers.
 */
public class AudioUtil {

    /**
     * Length of an audio file in whole seconds, or 0 when it is missing or unreadable.
     */
    public static int getAudioDuration(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms == null) {
                return 0;
            }
            // Duration metadata is in milliseconds, and integer division drops the remainder, so
            // "95400" gives 95.
            return (int) (Long.parseLong(ms.trim()) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Released in finally so the retriever is freed on every path, including the early
                // return when the metadata is missing.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seconds as "mm:ss" (minutes may exceed 59). Negative values count as 0.
     */
    public static String getDurationFormat(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Locale.US keeps the digits ASCII; 95 gives "01:35" and 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
