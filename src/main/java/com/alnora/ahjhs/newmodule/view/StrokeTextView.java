/*
 * Draws outlined text by running TextView's own drawing twice in onDraw. The first pass uses the
 * stroke colour with a round-joined stroke paint, and the second uses the saved text colours with
 * a fill paint. Changing the text colour between the passes makes TextView ask for a redraw. The
 * invalidate override drops those requests while drawingStroke is set, so drawing does not loop.
 * With a stroke width of 0 or less the view draws as a plain TextView.
 */
package com.alnora.ahjhs.newmodule.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text has an outline: the text is drawn once as a stroke in the stroke colour,
 * then filled in the normal text colour on top. Callers set setStrokeWidth(2) and
 * setStrokeColor(Color.BLACK) so names stay readable on photos.
 */
public class StrokeTextView extends TextView {

    /**
     * Pixels of outline. At 0 or below onDraw skips the stroke pass.
     */
    private int strokeWidth = 0;
    private int strokeColor = Color.BLACK;

    /** True while onDraw swaps the text colour, so the swap does not schedule another draw. */
    private boolean drawingStroke = false;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    public void invalidate() {
        // Requests are dropped only during onDraw's two passes. Outside them, invalidations go
        // through as usual.
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plain path leaves the paint style alone, so switching the width back to 0 returns to
        // a single fill pass.
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The whole ColorStateList is kept, not just the current colour, so pressed and disabled
        // colours still apply after the fill pass restores it.
        ColorStateList textColors = getTextColors();
        drawingStroke = true;
        try {
            // Outline pass.
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            // The outline is drawn first, so the fill on top covers its inner half and only the
            // outer edge stays visible.
            super.onDraw(canvas);

            // Fill pass in the normal colour.
            setTextColor(textColors);
            paint.setStyle(Paint.Style.FILL);
            // Resets the width so the shared paint is left in fill form for later measuring and
            // drawing.
            paint.setStrokeWidth(0);
            super.onDraw(canvas);
        } finally {
            // The flag is cleared even if drawing throws, so later invalidations are not dropped.
            drawingStroke = false;
        }
    }
}
