/*
 * A one-shot chime in front of speech. Each startTtsSound cancels the previous run. It then either
 * plays the start clip with MediaPlayer, or posts notifyStop to the main looper when the clip is
 * missing or fails. Both paths end in finishSound. Its checks of bPending and bPaused let the
 * listener fire at most once per start, and never while paused. mPlayer and the flags are read and
 * written without locks.
 */
package com.alnora.ahjhs.tts;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

import java.io.File;

/**
 * The short sound played before each spoken text. startTtsSound() plays it and, when it has
 * ended (or at once when there is no sound), calls the listener's onTtsSoundPlayStop() exactly
 * once; that call is what starts the speech in TtsService. stopTtsSound() ends everything without
 * calling the listener. pauseTtsSound() / restartTtsSound() hold and continue a sound (or a
 * pending call) that has not finished yet.
 */
public class TtsSound {

    private static final String TAG = "TtsSound";

    public interface OnTtsSoundChangedListener {
        void onTtsSoundPlayStop();
    }

    private final OnTtsSoundChangedListener mListener;
    /**
     * Bound to the main looper, so a posted notifyStop, and through it the listener, runs on the
     * main thread whichever thread called startTtsSound.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer = null;
    // True from startTtsSound until the listener has been called or the sound was stopped.
    private boolean bPending = false;
    private boolean bPaused = false;

    private final Runnable notifyStop = new Runnable() {
        @Override
        public void run() {
            finishSound();
        }
    };

    public TtsSound(OnTtsSoundChangedListener l) {
        mListener = l;
    }

    public void startTtsSound() {
        // Clears any previous player and pending call first, so an older sound cannot trigger the
        // listener for this start.
        stopTtsSound();
        bPending = true;
        bPaused = false;
        String path = getSoundPath();
        if (path != null && new File(path).exists()) {
            try {
                MediaPlayer player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(path);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The identity check ignores callbacks from a player that has already been
                        // replaced or released.
                        if (mp == mPlayer) {
                            finishSound();
                        }
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e(TAG, "sound error " + what + "/" + extra);
                        if (mp == mPlayer) {
                            finishSound();
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call onCompletion.
                        return true;
                    }
                });
                // prepare() blocks until the clip is ready. mPlayer is assigned only after it
                // succeeds.
                player.prepare();
                mPlayer = player;
                player.start();
                return;
            } catch (Exception e) {
                Log.e(TAG, "cannot play " + path + ": " + e);
                releasePlayer();
            }
        }
        // No sound to play: the speech starts right away, from the main thread.
        mHandler.post(notifyStop);
    }

    /** Stops the sound and drops the pending call; the listener is not told. */
    public void stopTtsSound() {
        bPending = false;
        bPaused = false;
        mHandler.removeCallbacks(notifyStop);
        releasePlayer();
    }

    public void pauseTtsSound() {
        // Does nothing when nothing is pending or it is already paused, so repeated pauses are
        // harmless.
        if (!bPending || bPaused) {
            return;
        }
        bPaused = true;
        // Removing the posted callback keeps a no-sound start pending until restartTtsSound posts
        // it again.
        mHandler.removeCallbacks(notifyStop);
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause " + e);
            }
        }
    }

    public void restartTtsSound() {
        if (!bPending || !bPaused) {
            return;
        }
        bPaused = false;
        if (mPlayer != null) {
            try {
                // Resumes the paused player, whose completion then calls finishSound as usual.
                mPlayer.start();
                return;
            } catch (IllegalStateException e) {
                Log.e(TAG, "restart " + e);
                releasePlayer();
            }
        }
        // With no player, whether there was no sound or it just failed to resume, this re-posts
        // the notification that the pause removed.
        mHandler.post(notifyStop);
    }

    private void finishSound() {
        // Releases first, so a finished or failed player is freed even when the listener will not
        // be called.
        releasePlayer();
        // Ignores a late notification arriving after stopTtsSound or while paused.
        if (!bPending || bPaused) {
            return;
        }
        // Cleared before the callback, so a startTtsSound called from inside the listener begins a
        // fresh pending run.
        bPending = false;
        if (mListener != null) {
            mListener.onTtsSoundPlayStop();
        }
    }

    private void releasePlayer() {
        // The field is cleared before release, so this player's callbacks no longer match mPlayer.
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.e(TAG, "release " + e);
            }
        }
    }

    /** The sound: the start clip of the default speaker package (the chime its playlists open with). */
    private String getSoundPath() {
        // A file named "start", with no extension, in the default speaker's folder.
        return new File(DefinitionAdv.getAudioPath(), MyApp.getDefaultSpeaker() + "/start").getPath();
    }
}
