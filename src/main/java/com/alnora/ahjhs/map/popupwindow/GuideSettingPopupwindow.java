/*
 * Centred settings popup that ties one checkbox to a shared preference and a multiple-choice list
 * of spot types to GlobalParam, and opens a settings activity for a result. The constructor wires
 * the controls once, and show calls initSpeechSetting each time so the controls reload the stored
 * state before the popup appears. Type switches run through POICategoriesPopupwindow.bindTypes,
 * which calls back into this popup's listener. The "more settings" button closes the popup first,
 * and the activity then receives the result under GUIDE_SETTING_REQUESTONE.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.ahjhs.AudioTourSetActivity;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;

/**
 * The guide settings of the map (popup_guide_setting): whether the background sound goes on while
 * speech plays ("ifremind" BG_AUDIO_STATUS_TAG, read by TtsService), the spot types shown on the
 * map, and "more settings", which opens AudioTourSetActivity for GUIDE_SETTING_REQUESTONE (10010).
 * The screen hears each switched spot type through setOnSpotCategoriesChangedListener and the
 * dismissal through setOnHideListener, and redraws its markers.
 */
public class GuideSettingPopupwindow extends PopupWindow {

    private final View anchor;
    private final CheckBox bgAudio;
    private final ListView types;
    private final SharedPreferences prefs;
    /**
     * Read at the time of each switch, so it may be set or replaced after the list has been bound.
     */
    private POICategoriesPopupwindow.OnSpotCategoriesChangedListener onSpotCategoriesChangedListener;

    public GuideSettingPopupwindow(View anchor, final Activity activity) {
        // The width is four fifths of the screen width, for example 864 px on a 1080 px wide
        // screen.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_guide_setting, null),
                activity.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = activity.getSharedPreferences("ifremind", 0);
        bgAudio = (CheckBox) getContentView().findViewById(R.id.cb_bg_audio);
        // The listener also fires when initSpeechSetting changes the box, which then only writes
        // back the value it just read.
        bgAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("BG_AUDIO_STATUS_TAG", isChecked).apply();
            }
        });
        types = (ListView) getContentView().findViewById(R.id.lv_types);
        getContentView().findViewById(R.id.btn_more_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the activity starts, so the popup does not stay open behind it.
                dismiss();
                activity.startActivityForResult(new Intent(activity, AudioTourSetActivity.class),
                        NewGuidMapActivity_SdkMapNew.GUIDE_SETTING_REQUESTONE);
            }
        });
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** Brings the controls in line with the stored settings. */
    public void initSpeechSetting() {
        // Defaults to unchecked when nothing is stored yet.
        bgAudio.setChecked(prefs.getBoolean("BG_AUDIO_STATUS_TAG", false));
        // Rebinds the adapter and the check states on every call, so types changed elsewhere show
        // up the next time the popup opens.
        POICategoriesPopupwindow.bindTypes(types, new Runnable() {
            @Override
            public void run() {
                if (onSpotCategoriesChangedListener != null) {
                    onSpotCategoriesChangedListener.onSpotCategoriesChanged();
                }
            }
        });
    }

    /** Told of each switched spot type, while the popup is open. */
    public void setOnSpotCategoriesChangedListener(POICategoriesPopupwindow.OnSpotCategoriesChangedListener listener) {
        onSpotCategoriesChangedListener = listener;
    }

    /** Told when the popup closes. */
    public void setOnHideListener(PopupWindow.OnDismissListener listener) {
        // Delegates to PopupWindow's own dismiss listener, so it fires on every way of closing,
        // including "more settings" and outside touches.
        setOnDismissListener(listener);
    }

    public void show() {
        // Settings are reloaded only when the popup really opens; without an attached anchor
        // nothing happens.
        if (!isShowing() && anchor.getWindowToken() != null) {
            initSpeechSetting();
            showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
        }
    }
}
