package com.alnora.ahjhs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Audio guide settings screen. The auto-play range ("ifremind" preference "range_play", metres,
 * read by FloatWindowService) is chosen on a scale of iTickCount steps of iTickValue each; its
 * default is the middle of the scale, iTickCount * iTickValue / 2 (written by MyApp's InitTask),
 * which gives the 20 m that FloatWindowService also falls back to.
 */
public class AudioTourSetActivity extends AppCompatActivity {

    /** Number of steps on the auto-play range scale. */
    public static int iTickCount = 8;

    /** Metres per step on the auto-play range scale. */
    public static int iTickValue = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: settings UI (auto-play range on the iTickCount x iTickValue scale saved to
        // "ifremind"/"range_play", play mode, background audio) is not written yet
    }
}
