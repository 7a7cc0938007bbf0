/*
 * Writes debug log lines, putting the tag "GenUtil" or the text "null" in place of null arguments.
 */
package com.alnora.ahjhs.happytour.utils;

import android.util.Log;

/**
 * General helpers.
 */
public class GenUtil {

    /** Debug log line. */
    public static void print(String tag, String msg) {
        Log.d(tag == null ? "GenUtil" : tag, msg == null ? "null" : msg);
    }
}
