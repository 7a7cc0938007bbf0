/*
 * Draws a round play button: a dark disc, a faint ring, and then a state drawing picked by status.
 * For STATUS_LOADING it draws a quarter arc and schedules its own next frame, so the arc turns
 * until the status changes. For STATUS_PLAYING it draws the progress arc clockwise from the top
 * plus a stop square. Any other status draws the play triangle. setStatus and setProgress only
 * store their values and request a redraw, and the size follows the view's bounds minus padding.
 */
package com.alnora.ahjhs.newmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Round play button with a progress ring, inflated from layouts (id progressView).
 * Status 0 = loading (a turning arc), 1 = idle (play triangle), 2 = playing (progress ring and a
 * stop square). Callers set the status and the progress and attach a click listener.
 */
public class IOSProgressView extends BaseProgressView {

    public static final int STATUS_LOADING = 0;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PLAYING = 2;

    /**
     * Delay between loading frames. At 30 degrees per frame, one turn takes 12 frames, about 600
     * ms.
     */
    private static final int LOADING_FRAME_MS = 50;

    private int status = STATUS_IDLE;
    /**
     * Start angle of the loading arc. It is kept in 0..330 by the modulo in onDraw and is not
     * reset when the status changes.
     */
    private int loadingAngle = 0;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Path path = new Path();

    public IOSProgressView(Context context) {
        this(context, null);
    }

    public IOSProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Translucent black fill behind the icon.
        backgroundPaint.setColor(0x66000000);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x80FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);
        // Clickable by default, so a click listener attached by callers works without XML
        // attributes.
        setClickable(true);
    }

    /**
     * Any int is stored; values other than 0 and 2 draw as idle.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the ring to progress out of max (e.g. 35 of 100). Values are clamped to 0..max.
     */
    public void setProgress(float progress, int max) {
        storeProgress(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing uses the content box, and the circle takes the shorter side, so a non-square
        // view still gets a round button centred in it.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Nothing is drawn before layout or when padding eats the whole view. In the loading state
        // this also stops the frame loop.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The stroke is 1/16 of the diameter but at least 2 px. A 160 px view gets a 10 px stroke
        // and a radius of 75, so the stroke's outer edge touches the bounds.
        float stroke = Math.max(2f, size / 16f);
        float radius = size / 2f - stroke / 2f;

        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        canvas.drawCircle(cx, cy, radius, trackPaint);

        // Icon half-size, 45% of the radius: about 33.75 px for radius 75.
        float icon = radius * 0.45f;
        if (status == STATUS_LOADING) {
            canvas.drawArc(arcRect, loadingAngle - 90, 90, false, progressPaint);
            // Advances the angle after drawing, so each frame starts 30 degrees further on.
            loadingAngle = (loadingAngle + 30) % 360;
            // Self-scheduling loop: each loading frame asks for the next one, and the loop ends
            // once a frame is drawn in another status.
            postInvalidateDelayed(LOADING_FRAME_MS);
        } else if (status == STATUS_PLAYING) {
            // Sweeps clockwise from 12 o'clock: 35 of 100 gives 126 degrees.
            canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);
            // The stop square's half-side is 70% of the icon size, so it stays inside the
            // triangle's height.
            float half = icon * 0.7f;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, iconPaint);
        } else {
            // Play triangle, nudged right so it looks centred.
            path.reset();
            // The triangle's left edge sits 0.6 × icon left of centre and its tip a full icon
            // right of centre.
            path.moveTo(cx - icon * 0.6f, cy - icon);
            path.lineTo(cx - icon * 0.6f, cy + icon);
            path.lineTo(cx + icon, cy);
            path.close();
            canvas.drawPath(path, iconPaint);
        }
    }
}
