/*
 * Keeps one shared start mark, so each setStartTime restarts timing for every later getElapseTime
 * call.
 */
package com.alnora.ahjhs.happytour.utils;

import android.util.Log;

/**
 * Start-up timing log: setStartTime marks the start, getElapseTime logs the milliseconds since.
 */
public class DebugTool {

    private static final String TAG = "DebugTool";
    /**
     * Set when the class loads, so getElapseTime called before any setStartTime measures from
     * class load and logs an empty startTag.
     */
    private static long startTime = System.currentTimeMillis();
    private static String startTag = "";

    public static void setStartTime(String tag) {
        startTime = System.currentTimeMillis();
        startTag = tag == null ? "" : tag;
        Log.d(TAG, "start " + startTag);
    }

    public static void getElapseTime(String tag) {
        long elapsed = System.currentTimeMillis() - startTime;
        Log.d(TAG, tag + " : " + elapsed + " ms since " + startTag);
    }
}
