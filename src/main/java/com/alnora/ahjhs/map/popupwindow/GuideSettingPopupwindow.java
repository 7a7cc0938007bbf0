package com.alnora.ahjhs.map.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alnora.ahjhs.AudioTourSetActivity;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;

/**
 * The guide and speech settings of the map. Its settings button opens AudioTourSetActivity for
 * request GUIDE_SETTING_REQUESTONE (10010); the guide screen refreshes its markers on the result.
 * The screen hears the popup's dismissal through setOnHideListener.
 */
public class GuideSettingPopupwindow extends PopupWindow {

    private final View anchor;
    private final Activity activity;

    public GuideSettingPopupwindow(View anchor, Activity activity) {
        super(anchor.getContext());
        this.anchor = anchor;
        this.activity = activity;
        LinearLayout content = new LinearLayout(anchor.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        ImageButton more = new ImageButton(anchor.getContext());
        more.setImageResource(android.R.drawable.ic_menu_preferences);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                GuideSettingPopupwindow.this.activity.startActivityForResult(
                        new Intent(GuideSettingPopupwindow.this.activity, AudioTourSetActivity.class),
                        NewGuidMapActivity_SdkMapNew.GUIDE_SETTING_REQUESTONE);
            }
        });
        content.addView(more, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** Brings the speech controls in line with the stored settings. */
    public void initSpeechSetting() {
        // GAP: speech controls (speaker, play mode TTS / recorded audio, background sound) read
        // from the stored settings.
    }

    /** Told when the popup closes. */
    public void setOnHideListener(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void show() {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        initSpeechSetting();
        showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }
}
