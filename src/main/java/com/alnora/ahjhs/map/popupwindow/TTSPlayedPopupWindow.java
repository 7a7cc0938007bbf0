/*
 * Shows the play names of a list of point tags as rows and keeps the tags in the same order. A tap
 * closes the popup and reports only the row position; the listener gets the point through
 * getPlayedPointTag.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.view.View;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.rangeaudio.PointTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of points already narrated (the play history). A tap reports the row;
 * getPlayedPointTag gives that row's point.
 */
public class TTSPlayedPopupWindow extends ListPopup {

    public interface OnPlayedItemPressListener {
        void onPlayedItemPress(int pos);
    }

    /**
     * Holds its own copy of the entries, so later changes to the caller's list do not shift the
     * rows.
     */
    private final ArrayList<PointTag> playedPointTags = new ArrayList<PointTag>();
    private OnPlayedItemPressListener onPlayedItemPressListener;

    public TTSPlayedPopupWindow(View anchor) {
        super(anchor, R.string.txt_played_title);
    }

    public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener) {
        onPlayedItemPressListener = listener;
    }

    /** The points to list, in the given order. */
    public void setPlayedPointTag(ArrayList<PointTag> list) {
        playedPointTags.clear();
        List<String> names = new ArrayList<String>();
        // A null list gives an empty popup.
        for (PointTag pt : list == null ? new ArrayList<PointTag>() : list) {
            playedPointTags.add(pt);
            names.add(pt.getPlayName());
        }
        setRows(names);
    }

    /** The point of the row, or null when there is no such row. */
    public PointTag getPlayedPointTag(int pos) {
        // For example, with three tags, position 3 or -1 gives null.
        return pos < 0 || pos >= playedPointTags.size() ? null : playedPointTags.get(pos);
    }

    @Override
    protected void onRow(int position) {
        if (onPlayedItemPressListener != null) {
            onPlayedItemPressListener.onPlayedItemPress(position);
        }
    }
}
