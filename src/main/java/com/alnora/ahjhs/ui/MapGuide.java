/*
 * Adds a full-screen dimmed text layer to the activity's content view when constructed, unless the
 * guide is already marked seen, and removes it again on a tap or on hide(). The overlay field is
 * the only state: it is null when nothing was added or after removal, so hide() does nothing and
 * isShow() reports false.
 */
package com.alnora.ahjhs.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;

/**
 * The first-use guide of the map screen: a dimmed layer over the map explaining it, shown until
 * the guide has been seen once (MyApp.getGuideDialog()). A tap hides it for good; while it is
 * shown, Back hides it (and the screen marks it seen and starts the float window) instead of
 * asking to leave.
 */
public class MapGuide {

    private View overlay = null;

    public MapGuide(Activity activity) {
        if (MyApp.getInstance().getGuideDialog()) {
            // Leaves overlay null, so isShow() reports false and hide() does nothing.
            return;
        }
        TextView text = new TextView(activity);
        text.setText(R.string.txt_map_guide);
        text.setTextColor(0xffffffff);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        // Padding is in pixels; the text size above is in scaled units.
        text.setPadding(48, 48, 48, 48);
        text.setBackgroundColor(0xaa000000);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                MyApp.getInstance().setGuideDialog(true);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(text);
        overlay = text;
    }

    public boolean isShow() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }
}
