/*
 * Builds a dialog whose only content is an indeterminate spinner, centred in a padded frame.
 */
package com.alnora.ahjhs.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A small modal spinner in the middle of the screen, shown while data loads. Tapping outside does
 * not close it; the back key does.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels with rounding, for example 48 px at density 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frameLayout);
        Window window = getWindow();
        // getWindow can return null, so the check guards the background change.
        if (window != null) {
            // A transparent window background removes the usual dialog panel, so only the spinner
            // shows over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }
}
