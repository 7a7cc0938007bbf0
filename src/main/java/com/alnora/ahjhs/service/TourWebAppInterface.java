/*
 * Static manual play and stop calls that forward to the app's TTS service, plus one resume
 * position shared by every caller.
 */
package com.alnora.ahjhs.service;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.tts.TtsService;

/**
 * Manual play controls for a spot's narration, shared by the guide map and the detail screen.
 */
public class TourWebAppInterface {

    /** Progress (0..1) at which a stopped narration resumes. */
    private static float percentage = 0.0f;

    public static float getPercentage() {
        return percentage;
    }

    public static void setPercentage(float value) {
        percentage = value;
    }

    /**
     * play true starts the narration of td at percent (0..1) by hand; false stops it (the caller
     * keeps the progress with setPercentage to resume later).
     */
    public static void spotAudioPlayManual(ITourData td, boolean play, float percent) {
        MyApp app = MyApp.getInstance();
        // Without a running app or TTS service, the call does nothing.
        if (app == null || app.getTtsService() == null) {
            return;
        }
        if (play) {
            // A null td starts nothing, while stopping needs no td at all.
            if (td != null) {
                // percent is passed on unchecked, in manual play mode.
                app.getTtsService().chooseStartPlay(td, percent, TtsService.PLAY_MODE_MANUAL);
            }
        } else {
            app.getTtsService().stopSpeak();
        }
    }
}
