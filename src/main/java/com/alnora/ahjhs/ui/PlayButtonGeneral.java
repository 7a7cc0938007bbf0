/*
 * Animates an ImageView by posting a Runnable on a main-thread Handler; while playing is true it
 * advances frameIndex and reposts itself every frameMs. init() resets everything and shows the
 * idle picture, and play() switches between the looping frames and the idle picture. clear() and
 * detaching stop the loop, and re-attaching restarts it if playing is still set. Only one loop
 * runs, because every start first removes pending nextFrame callbacks.
 */
package com.alnora.ahjhs.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round map button that animates while something plays: init() gives the frames, the idle
 * picture and the frame time; play(true) cycles the frames, play(false) shows the idle picture.
 * play() only redraws when the state changes, unless isChangeDrawable was set, which forces the
 * next play() to redraw.
 */
public class PlayButtonGeneral extends ImageView {

    /** Set true to make the next play() redraw even if the state is unchanged. */
    public boolean isChangeDrawable = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Drawable> frames = new ArrayList<Drawable>();
    private int idleDrawableRes = 0;
    private int frameMs = 300;
    private int frameIndex = 0;
    private boolean playing = false;
    /**
     * False until the first play() after init() or clear(), so that first call always draws, even
     * when bPlay equals the current playing value.
     */
    private boolean hasState = false;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!playing || frames.isEmpty()) {
                return;
            }
            // Wraps around: with three frames the index goes 0, 1, 2, 0.
            frameIndex = (frameIndex + 1) % frames.size();
            setImageDrawable(frames.get(frameIndex));
            mHandler.postDelayed(this, frameMs);
        }
    };

    public PlayButtonGeneral(Context context) {
        super(context);
    }

    public PlayButtonGeneral(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayButtonGeneral(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Frames shown in turn while playing, the picture when idle, and ms per frame. */
    public void init(List<Drawable> frameList, int idleDrawableRes, int frameMs) {
        // Stops a running loop before the frame list is replaced, so the old loop does not carry
        // on over the new frames.
        mHandler.removeCallbacks(nextFrame);
        frames.clear();
        if (frameList != null) {
            frames.addAll(frameList);
        }
        this.idleDrawableRes = idleDrawableRes;
        // A zero or negative frame time falls back to 300 ms.
        this.frameMs = frameMs > 0 ? frameMs : 300;
        this.frameIndex = 0;
        this.playing = false;
        this.hasState = false;
        if (idleDrawableRes != 0) {
            setImageResource(idleDrawableRes);
        }
    }

    public void play(boolean bPlay) {
        // Example: after init(), play(false) draws the idle picture because hasState is false; a
        // second play(false) then returns here.
        if (hasState && bPlay == playing && !isChangeDrawable) {
            return;
        }
        isChangeDrawable = false;
        hasState = true;
        playing = bPlay;
        mHandler.removeCallbacks(nextFrame);
        // With no frames, play(true) still sets playing but shows the idle picture.
        if (bPlay && !frames.isEmpty()) {
            frameIndex = 0;
            setImageDrawable(frames.get(0));
            mHandler.postDelayed(nextFrame, frameMs);
        } else if (idleDrawableRes != 0) {
            setImageResource(idleDrawableRes);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops the animation and lets go of the frames. */
    public void clear() {
        playing = false;
        hasState = false;
        mHandler.removeCallbacks(nextFrame);
        // The current picture is left as it is.
        frames.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing && !frames.isEmpty()) {
            mHandler.removeCallbacks(nextFrame);
            mHandler.postDelayed(nextFrame, frameMs);
        }
    }
}
