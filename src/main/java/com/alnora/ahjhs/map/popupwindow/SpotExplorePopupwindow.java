package com.alnora.ahjhs.map.popupwindow;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.map.IMapAction;

import java.util.ArrayList;
import java.util.List;

/**
 * "Wander around": the list of explore spots near by, with an "add your own spot" button. A tap
 * on a spot closes the list and selects the spot as a tap on its marker would.
 */
public class SpotExplorePopupwindow extends PopupWindow {

    public interface OnAddSpotPressListener {
        void onAddSpotPress();
    }

    private final View anchor;
    private final ArrayAdapter<String> adapter;
    private final List<SpotPlace> spotPlaces = new ArrayList<SpotPlace>();
    private OnAddSpotPressListener onAddSpotPressListener;

    public SpotExplorePopupwindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        Context context = anchor.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageButton addSpot = new ImageButton(context);
        addSpot.setImageResource(android.R.drawable.ic_input_add);
        addSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onAddSpotPressListener != null) {
                    onAddSpotPressListener.onAddSpotPress();
                }
            }
        });
        content.addView(addSpot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                IMapAction mapAction = findMapAction(SpotExplorePopupwindow.this.anchor.getContext());
                if (position < spotPlaces.size() && mapAction != null) {
                    mapAction.markerClick(spotPlaces.get(position));
                }
            }
        });
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnAddSpotPressListener(OnAddSpotPressListener listener) {
        onAddSpotPressListener = listener;
    }

    /** The spots to list (null for none). */
    public void setExploreSpotPlaces(List<SpotPlace> list) {
        spotPlaces.clear();
        if (list != null) {
            spotPlaces.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (SpotPlace sp : spotPlaces) {
            String name = sp == null ? null : sp.getTourName();
            names.add(name == null ? "" : name);
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    /** The screen (an IMapAction) the anchor belongs to, or null. */
    private static IMapAction findMapAction(Context context) {
        while (context != null) {
            if (context instanceof IMapAction) {
                return (IMapAction) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    public void show() {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }
}
