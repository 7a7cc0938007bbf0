/*
 * Returns Build.VERSION.SDK_INT unchanged, for callers comparing against API levels.
 */
package com.alnora.ahjhs.happytour.utils;

import android.os.Build;

/**
 * Device helpers.
 */
public class BaseTools {

    /** The Android API level the app runs on. */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
