/*
 * Keeps one narration state shared across threads; both accessors are synchronized, so a reader
 * sees the latest state set by any player.
 */
package com.alnora.ahjhs.service;

import android.util.Log;

/**
 * Shared busy flag of the narration players (GlobalParam.playLock). The auto-narration loop only
 * starts something while the state is IDLE_STATE.
 */
public class AutoPlayLock {

    public static final int IDLE_STATE = 0;
    public static final int PLAYING_STATE = 1;
    public static final int PLAYING_PAUSED_STATE = 2;
    public static final int PLAYING_STOP_STATE = 3;
    /**
     * These values are set by callers; the class does not check that a given number is one of
     * them.
     */
    public static final int PREPARE_PLAY_STATE = 4;

    private int state = IDLE_STATE;
    private String lastOwner = "";

    public AutoPlayLock() {
    }

    public synchronized int getState() {
        return state;
    }

    /** Sets the state; who names the caller for the log. */
    public synchronized void setState(int state, String who) {
        this.state = state;
        // A null caller name is logged as empty.
        this.lastOwner = who == null ? "" : who;
        Log.d("AutoPlayLock", "state=" + state + " by " + lastOwner);
    }
}
