package com.alnora.ahjhs.map.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.ahjhs.rangeaudio.PointTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of points already narrated (the play history). A tap closes the popup and reports
 * the row; getPlayedPointTag gives that row's point.
 */
public class TTSPlayedPopupWindow extends PopupWindow {

    public interface OnPlayedItemPressListener {
        void onPlayedItemPress(int pos);
    }

    private final View anchor;
    private final ArrayAdapter<String> adapter;
    private final ArrayList<PointTag> playedPointTags = new ArrayList<PointTag>();
    private OnPlayedItemPressListener onPlayedItemPressListener;

    public TTSPlayedPopupWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        Context context = anchor.getContext();
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onPlayedItemPressListener != null) {
                    onPlayedItemPressListener.onPlayedItemPress(position);
                }
            }
        });
        setContentView(listView);
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener) {
        onPlayedItemPressListener = listener;
    }

    /** The points to list, in the given order. */
    public void setPlayedPointTag(ArrayList<PointTag> list) {
        playedPointTags.clear();
        if (list != null) {
            playedPointTags.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (PointTag pt : playedPointTags) {
            String name = pt == null ? null : pt.getPlayName();
            names.add(name == null ? "" : name);
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    /** The point of the row, or null when there is no such row. */
    public PointTag getPlayedPointTag(int pos) {
        if (pos < 0 || pos >= playedPointTags.size()) {
            return null;
        }
        return playedPointTags.get(pos);
    }

    public void show() {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }
}
