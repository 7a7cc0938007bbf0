package com.alnora.ahjhs.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The guide overlay of the map screen. While it is shown, Back hides it (and the screen then
 * starts the float window) instead of asking to leave.
 */
public class MapGuide {

    private final Activity activity;
    private View overlay = null;

    public MapGuide(Activity activity) {
        this.activity = activity;
        // GAP: the overlay itself (when it is shown and what it explains) is not described by
        // the callers; until then it is never shown.
    }

    public boolean isShow() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (overlay == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
    }
}
