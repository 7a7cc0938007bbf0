/*
 * Draws a download-progress overlay: a translucent dark rectangle over the part still to do, with
 * an optional percentage centred on top. setProgress stores the progress through the base class's
 * clamping and sets whether the text shows, then redraws. onDraw derives both the mask height and
 * the percentage from the same progress / max fraction.
 */
package com.alnora.ahjhs.newmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Download mask over a card image (id maskView). A dark layer covers the part that is not done
 * yet, shrinking from the bottom up as progress grows; while downloading (setProgress's third
 * argument true) the percentage is written in the middle.
 */
public class MaskView extends BaseProgressView {

    /**
     * Set only by setProgress's third argument and false until then, so a fresh mask shows no
     * text.
     */
    private boolean showPercent = false;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setStyle(Paint.Style.FILL);
        // The alpha 0x99 darkens the image under the mask but keeps it visible.
        maskPaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp, scaled by the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress     done so far, 0..max
     * @param max          the whole
     * @param isDownloading true while a download runs (the percentage is shown), false for a
     *                     static state (all done or nothing done)
     */
    public void setProgress(float progress, int max, boolean isDownloading) {
        storeProgress(progress, max);
        this.showPercent = isDownloading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Fraction not yet done: 30 of 100 leaves 0.7, so the mask covers the top 70% of the
        // height. At progress == max it is 0 and no rectangle is drawn.
        float left = 1f - progress / max;
        if (left > 0) {
            canvas.drawRect(0, 0, width, height * left, maskPaint);
        }
        if (showPercent) {
            // Truncated, not rounded: 99.6 of 100 shows 99%.
            int percent = (int) (100 * progress / max);
            // ascent is negative, so subtracting the average of descent and ascent moves the
            // baseline down until the glyphs are centred vertically.
            float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(percent + "%", width / 2f, y, textPaint);
        }
    }
}
