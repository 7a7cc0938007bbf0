/*
 * A vertical, non-reversed LinearLayoutManager that auto-measures its rows and refuses vertical
 * scrolling.
 */
package com.alnora.ahjhs.total.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists nested inside a scrolling row: with a wrap_content
 * RecyclerView it measures every row, so the list takes its full height and the outer list does
 * the scrolling.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // Because this returns false, vertical drags are never consumed here and reach the
        // enclosing scrolling view.
        return false;
    }
}
