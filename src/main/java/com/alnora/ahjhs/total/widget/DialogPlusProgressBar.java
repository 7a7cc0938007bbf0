/*
 * Extends DialogPlus with a vertical block holding a horizontal progress bar and a status line.
 * The block is inserted through addExtraView, so it sits above the buttons. The bar starts hidden
 * with a maximum of 100. setProgressBar and setProgressBarValue drive it from the caller. The
 * status line is always present and stays empty until text is set.
 */
package com.alnora.ahjhs.total.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A DialogPlus with a horizontal progress bar and a status line, for long work such as unpacking.
 * The bar is hidden until setProgressBar(true, max) is called.
 */
public class DialogPlusProgressBar extends DialogPlus {
    private ProgressBar progressBar;
    private TextView tv_progress;

    public DialogPlusProgressBar(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Passing progressBarStyleHorizontal as the default style attribute gives a bar instead of
        // a spinner. Turning indeterminate off makes it show the set value.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tv_progress = new TextView(context);
        tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(context, 6);
        layout.addView(tv_progress, textParams);

        addExtraView(layout);
    }

    /** Shows or hides the bar and sets its maximum. */
    public void setProgressBar(boolean visible, int max) {
        // The maximum is set even when the bar is being hidden. Progress is shown relative to it:
        // with max 200, a value of 50 fills a quarter of the bar.
        progressBar.setMax(max);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Sets the bar's value and the status line under it. */
    public void setProgressBarValue(String text, int value) {
        progressBar.setProgress(value);
        // null clears the status line instead of showing text.
        tv_progress.setText(text == null ? "" : text);
    }
}
