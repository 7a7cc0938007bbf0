/*
 * Supplies pixel sizes computed from the display metrics of the fragment's context.
 */
package com.alnora.ahjhs.total.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/**
 * Base of the app's support fragments, with size helpers. Before the fragment is attached the
 * system display metrics are used.
 */
public class MyFragment extends Fragment {

    private DisplayMetrics displayMetrics() {
        Context context = getContext();
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        // getContext returns null before attachment, so the system metrics supply a value instead
        // of a crash.
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * dp in pixels, rounded: dp2Px(8) on a density 2.0 screen gives 16.
     */
    public int dp2Px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * displayMetrics().density + 0.5f);
    }

    /**
     * The screen width in pixels.
     */
    public int screenWidth() {
        return displayMetrics().widthPixels;
    }
}
