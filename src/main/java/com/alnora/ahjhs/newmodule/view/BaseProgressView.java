/*
 * Shared base of the drawn progress views: subclasses call storeProgress from their own setters
 * and read progress and max in onDraw to size what they draw. Because max is always kept positive,
 * the progress / max divisions in onDraw are always defined.
 */
package com.alnora.ahjhs.newmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the progress views (IOSProgressView, MaskView) share: the progress out of max, kept
 * within 0..max.
 */
public abstract class BaseProgressView extends View {

    protected float progress = 0;
    /**
     * Defaults to 100 until storeProgress is first called, so the progress fraction starts at 0 of
     * 100.
     */
    protected int max = 100;

    public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes progress out of max (100 when max is not positive), clamped to 0..max. */
    protected void storeProgress(float progress, int max) {
        // A max of 0 or below falls back to 100, and progress is then clamped against the stored
        // max: (150, 100) gives 100, (-5, 0) gives 0 of 100.
        this.max = max > 0 ? max : 100;
        if (progress < 0) {
            progress = 0;
        } else if (progress > this.max) {
            progress = this.max;
        }
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
