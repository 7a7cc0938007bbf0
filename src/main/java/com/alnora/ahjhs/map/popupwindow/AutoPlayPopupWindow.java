/*
 * Shows one button as a drop-down under an anchor view and reports a press on it to a single
 * listener. The inflated content view is the button itself: setButtonText casts it to Button, and
 * the click listener sits on it. show and hide are guarded, so repeated calls do nothing while the
 * popup is already in the wanted state.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alnora.ahjhs.R;

/**
 * A one-button popup (popup_auto_play) below the auto-narration button. The caller sets the
 * button text ("turn on / off auto narration") before show(); a press is reported to the listener.
 */
public class AutoPlayPopupWindow extends PopupWindow {

    public interface OnAutoPlayPressListener {
        void onPlayedItemPress();
    }

    private final View anchor;
    private OnAutoPlayPressListener onAutoPlayPressListener;

    public AutoPlayPopupWindow(View anchor) {
        // The last argument makes the popup focusable, so it takes the back key and outside
        // touches while open.
        super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_auto_play, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        // Registered once here, while the listener is read at click time, so a listener set after
        // construction is still honoured, and a null listener turns a press into a no-op.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAutoPlayPressListener != null) {
                    onAutoPlayPressListener.onPlayedItemPress();
                }
            }
        });
        setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss a PopupWindow on older
        // platform versions; a transparent one keeps the button's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnAutoPlayPressListener(OnAutoPlayPressListener listener) {
        onAutoPlayPressListener = listener;
    }

    public void setButtonText(String text) {
        ((Button) getContentView()).setText(text);
    }

    public void show() {
        // Without a window token the anchor is not attached to a window and showAsDropDown would
        // fail, so the call is skipped instead.
        if (!isShowing() && anchor.getWindowToken() != null) {
            showAsDropDown(anchor);
        }
    }

    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }
}
