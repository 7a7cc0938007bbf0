package com.alnora.ahjhs.map.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/** The list of the spots of the area being guided, opened from the map's list button. */
public class GuiderSpotListPopupWindow extends PopupWindow {

    private final View anchor;
    private final Activity activity;
    private final ArrayAdapter<String> adapter;

    public GuiderSpotListPopupWindow(View anchor, Activity activity) {
        super(anchor.getContext());
        this.anchor = anchor;
        this.activity = activity;
        ListView listView = new ListView(anchor.getContext());
        adapter = new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(anchor.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        setHeight(anchor.getResources().getDisplayMetrics().heightPixels * 3 / 5);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show() {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        // GAP: fill the list with the spots of the area being guided (names, distance, played
        // state) and select / play a spot on tap.
        showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }
}
