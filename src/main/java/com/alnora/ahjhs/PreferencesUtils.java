/*
 * Wraps reads and writes of int values in one private SharedPreferences file, so all callers share
 * it by name. Writes use commit, which blocks until the value is saved and returns whether that
 * succeeded.
 */
package com.alnora.ahjhs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small int store in the app's own SharedPreferences file. An unset key reads as -1.
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "com.alnora.ahjhs.preferences";

    /**
     * With the two-argument getInt, a stored -1 cannot be told apart from a missing key.
     */
    public static final int DEFAULT_INT = -1;

    private PreferencesUtils() {
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Same as putInt(Context, String, int), using the application context.
     */
    public static boolean putInt(String key, int value) {
        // For callers without a Context at hand.
        return putInt(MyApp.getInstance().getApplicationContext(), key, value);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, DEFAULT_INT);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }
}
