package com.alnora.ahjhs.map.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.ahjhs.data.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooser of the tour route. Row 0 is "no route line". Tapping a row's name chooses that route,
 * its "preview" button chooses it and previews it; either closes the popup. The selected row is
 * highlighted.
 */
public class SelectSpotLinePopupWindow extends PopupWindow {

    public interface OnSpotRouteSelectedListener {
        void onSpotRouteSelectAndPreview(int pos);

        void onSpotRouteSelect(int pos);
    }

    private static final int SELECTED_COLOR = Color.rgb(0xdd, 0xee, 0xff);

    private final View anchor;
    private final List<Route> routes = new ArrayList<Route>();
    private final RouteAdapter adapter = new RouteAdapter();
    private int selection = 0;
    private OnSpotRouteSelectedListener onSpotRouteSelectedListener;

    public SelectSpotLinePopupWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        Context context = anchor.getContext();
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener) {
        onSpotRouteSelectedListener = listener;
    }

    public void setData(List<Route> list) {
        routes.clear();
        if (list != null) {
            routes.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** Highlights the row of the route in use. */
    public void setSelection(int pos) {
        selection = pos;
        adapter.notifyDataSetChanged();
    }

    public void show() {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }

    private void choose(int pos, boolean preview) {
        selection = pos;
        dismiss();
        if (onSpotRouteSelectedListener == null) {
            return;
        }
        if (preview) {
            onSpotRouteSelectedListener.onSpotRouteSelectAndPreview(pos);
        } else {
            onSpotRouteSelectedListener.onSpotRouteSelect(pos);
        }
    }

    private class RouteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Object getItem(int position) {
            return routes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setBackgroundColor(position == selection ? SELECTED_COLOR : Color.TRANSPARENT);

            TextView name = new TextView(context);
            String text = routes.get(position) == null ? "" : routes.get(position).getName();
            name.setText(text == null ? "" : text);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position, false);
                }
            });
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // Row 0 ("no route line") has nothing to preview.
            if (position > 0) {
                ImageButton preview = new ImageButton(context);
                preview.setImageResource(android.R.drawable.ic_menu_view);
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(position, true);
                    }
                });
                row.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return row;
        }
    }
}
