/*
 * Shares one key name, so every reader and writer of the play mode in PreferencesUtils uses the
 * same stored entry.
 */
package com.alnora.ahjhs;

/**
 * Holds the preference key of the narration play mode, stored through PreferencesUtils.
 * Values written by the app: 2 = recorded (real voice) audio is present and played through
 * RingPlayer (set by SplashActivity after unpacking), 3 = the iFlytek online (cloud) TTS is used
 * because no local speech service is installed (set by TtsService).
 */
public class ApkXFInstaller {

    public static final String PlayModeKey = "PlayMode";
}
