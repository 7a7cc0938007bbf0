/*
 * Holds the arrow ImageView and the distance TextView given by the two setters; adjustArrow and
 * setDistance do nothing until the matching view is set.
 */
package com.alnora.ahjhs.happytour.utils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drives the guide map's compass arrow (pointing at the selected spot) and its distance text.
 */
public class CompassTool {

    private final Activity activity;
    private ImageView arrow;
    private TextView distanceView;

    public CompassTool(Activity activity) {
        this.activity = activity;
    }

    public void setCompassArrow(ImageView arrow) {
        this.arrow = arrow;
    }

    public void setCompassDistance(TextView distanceView) {
        this.distanceView = distanceView;
    }

    /** Turns the arrow to angleDeg, clockwise from the top of the screen. */
    public void adjustArrow(int angleDeg) {
        if (arrow != null) {
            // Maps any int into 0..359: -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 +
            // 360) % 360 = 90.
            arrow.setRotation(((angleDeg % 360) + 360) % 360);
        }
    }

    /** Shows the distance in metres; a negative (unknown) distance clears the text. */
    public void setDistance(int meters) {
        setDistance("", meters);
    }

    /** Shows head followed by the distance in metres; a negative distance shows only head. */
    public void setDistance(String head, int meters) {
        if (distanceView == null) {
            return;
        }
        String text = head == null ? "" : head;
        String dist = OtherUtil.FormatDistanceNew(meters, "1");
        // The space is added only when both parts are non-empty: head "Gate" with distance text d
        // gives "Gate d", an empty head gives just d, and an empty d gives just "Gate".
        if (text.length() > 0 && dist.length() > 0) {
            text = text + " " + dist;
        } else {
            text = text + dist;
        }
        distanceView.setText(text);
    }
}
