/*
 * Base for the centred list popups of the map screen. It inflates popup_list at four fifths of the
 * screen width, finds the title, list and action button, and makes itself the list's item-click
 * listener. Subclasses fill rows through setRows and override onRow; onItemClick always dismisses
 * before calling onRow. mapAction finds the screen to act on by unwrapping the anchor's context.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.map.IMapAction;

import java.util.List;

/**
 * A popup in the middle of the map screen (popup_list): a title, a list and an optional action
 * button. A tap on a row closes it and calls onRow.
 */
class ListPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    protected final View anchor;
    protected final ListView listView;
    /**
     * Its visibility and text are left to the subclasses.
     */
    protected final Button action;

    ListPopup(View anchor, int titleRes) {
        super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_list, null),
                anchor.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        ((TextView) getContentView().findViewById(R.id.tv_popup_title)).setText(titleRes);
        listView = (ListView) getContentView().findViewById(R.id.lv_popup);
        // Subclasses that install their own item-click listener or adapter bypass onItemClick and
        // onRow.
        listView.setOnItemClickListener(this);
        action = (Button) getContentView().findViewById(R.id.btn_popup_action);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** One line of text per row. */
    protected void setRows(List<String> rows) {
        // A new adapter on every call replaces the old rows entirely; it keeps the caller's list,
        // so the rows and the data behind onRow must be built in the same order.
        listView.setAdapter(new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closed first, so whatever onRow starts runs with this popup gone.
        dismiss();
        onRow(position);
    }

    /**
     * Does nothing by default, so a plain ListPopup closes on a tap and nothing more.
     */
    protected void onRow(int position) {
    }

    /** The screen (an IMapAction) the anchor belongs to, or null. */
    protected IMapAction mapAction() {
        // A view's context may be a wrapper, such as a ContextThemeWrapper, around the activity,
        // so the chain of base contexts is followed until an IMapAction is found or no further
        // wrapper remains.
        Context c = anchor.getContext();
        while (c instanceof ContextWrapper && !(c instanceof IMapAction)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof IMapAction ? (IMapAction) c : null;
    }

    public void show() {
        // Without a window token the anchor is not attached, and showAtLocation would fail.
        if (!isShowing() && anchor.getWindowToken() != null) {
            showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
        }
    }
}
