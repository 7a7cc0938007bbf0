package com.alnora.ahjhs.map.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * A one-button popup beside the auto-narration button. The caller sets the button text
 * ("start auto tour" / "close auto tour") before show(); a press is reported to the listener.
 */
public class AutoPlayPopupWindow extends PopupWindow {

    public interface OnAutoPlayPressListener {
        void onPlayedItemPress();
    }

    private final View anchor;
    private final Button button;
    private OnAutoPlayPressListener onAutoPlayPressListener;

    public AutoPlayPopupWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        Context context = anchor.getContext();
        button = new Button(context);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAutoPlayPressListener != null) {
                    onAutoPlayPressListener.onPlayedItemPress();
                }
            }
        });
        setContentView(button);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnAutoPlayPressListener(OnAutoPlayPressListener listener) {
        onAutoPlayPressListener = listener;
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void show() {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        showAsDropDown(anchor);
    }

    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }
}
