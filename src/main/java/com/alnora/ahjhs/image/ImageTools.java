/*
 * Converts dp to pixels with the system display density, rounding to the nearest pixel: 10 dp at
 * density 2.75 gives 28 px.
 */
package com.alnora.ahjhs.image;

import android.content.res.Resources;

/**
 * Unit helpers.
 */
public class ImageTools {

    /** dp to whole pixels with the screen density. */
    public static int dp2Px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
