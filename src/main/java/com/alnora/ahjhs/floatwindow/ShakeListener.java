package com.alnora.ahjhs.floatwindow;

/**
 * Shake detector that MyApp holds and stops; nothing in the app starts one.
 */
public class ShakeListener {

    /** Stops listening. */
    public void stop() {
    }
}
