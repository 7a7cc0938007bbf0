/*
 * Holds one OnShakeListener callback, set through setOnShakeListener; a later call replaces the
 * earlier one, and null is stored as given.
 */
package com.alnora.ahjhs.floatwindow;

/**
 * Shake detector that MyApp holds and stops; nothing in the app starts one.
 */
public class ShakeListener {

    public interface OnShakeListener {
        void onShake();
    }

    private OnShakeListener onShakeListener;

    /** Stops listening. */
    public void stop() {
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }
}
