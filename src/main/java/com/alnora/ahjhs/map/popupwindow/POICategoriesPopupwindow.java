package com.alnora.ahjhs.map.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Filter of the point-of-interest categories (spot types) shown on the map. A change is reported
 * through OnSpotCategoriesChangedListener. The guide screen creates it but never shows it.
 */
public class POICategoriesPopupwindow extends PopupWindow {

    public interface OnSpotCategoriesChangedListener {
        void onSpotCategoriesChanged();
    }

    private final View anchor;
    private OnSpotCategoriesChangedListener onSpotCategoriesChangedListener;

    public POICategoriesPopupwindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        // GAP: one toggle per spot type (ForJson.SpotIndexForTypeSeriable), stored like the
        // screen's type filter (pref "cheselected"/<typeId>, GlobalParam.spotTypeSelected), each
        // change reported through onSpotCategoriesChanged.
        LinearLayout content = new LinearLayout(anchor.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnSpotCategoriesChangedListener(OnSpotCategoriesChangedListener listener) {
        onSpotCategoriesChangedListener = listener;
    }
}
