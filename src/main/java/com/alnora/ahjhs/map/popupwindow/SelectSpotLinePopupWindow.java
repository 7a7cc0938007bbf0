/*
 * Lists routes with a custom adapter that builds item_route rows, each with a name and a preview
 * button. Taps are handled on those child views rather than through ListPopup's row handling: both
 * call choose, which records the row, closes the popup and reports the position to the listener,
 * with or without preview. setData and setSelection each refresh the adapter, so the list and the
 * highlight follow the stored data.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooser of the tour route (item_route rows). Row 0 is "no route line" (previewing it only asks
 * for a route). A tap on a row's name chooses that route, its eye chooses it and previews it;
 * either closes the popup. The selected row is highlighted.
 */
public class SelectSpotLinePopupWindow extends ListPopup {

    public interface OnSpotRouteSelectedListener {
        void onSpotRouteSelectAndPreview(int pos);

        void onSpotRouteSelect(int pos);
    }

    /**
     * Row positions are indexes into this list; the listener is given positions, not Route
     * objects.
     */
    private final List<Route> routes = new ArrayList<Route>();
    private final RouteAdapter adapter = new RouteAdapter();
    /**
     * Highlights row 0 until setSelection or a tap changes it.
     */
    private int selection = 0;
    private OnSpotRouteSelectedListener onSpotRouteSelectedListener;

    public SelectSpotLinePopupWindow(View anchor) {
        super(anchor, R.string.txt_routes_title);
        // Replaces the list's adapter, so ListPopup.setRows is not used here.
        listView.setAdapter(adapter);
    }

    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener) {
        onSpotRouteSelectedListener = listener;
    }

    public void setData(List<Route> list) {
        routes.clear();
        // A null list empties the popup instead of failing.
        routes.addAll(list == null ? new ArrayList<Route>() : list);
        adapter.notifyDataSetChanged();
    }

    /** Highlights the row of the route in use. */
    public void setSelection(int pos) {
        selection = pos;
        adapter.notifyDataSetChanged();
    }

    /** Chooses the route of the row; preview also shows it. */
    private void choose(int pos, boolean preview) {
        // Stored before closing, so the chosen row is highlighted the next time the popup opens.
        selection = pos;
        dismiss();
        // Exactly one callback is made: preview wins, and with no listener nothing is reported.
        if (onSpotRouteSelectedListener != null && preview) {
            onSpotRouteSelectedListener.onSpotRouteSelectAndPreview(pos);
        } else if (onSpotRouteSelectedListener != null) {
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
        public View getView(final int position, View row, ViewGroup parent) {
            // A recycled row may have shown another position, so the background, name and both
            // listeners are set again on every bind.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route, parent, false);
            }
            // The selected row gets spinner_color; every other row gets spinner_colorpress.
            row.setBackgroundResource(position == selection ? R.color.spinner_color : R.color.spinner_colorpress);
            TextView name = (TextView) row.findViewById(R.id.tv_route_name);
            name.setText(routes.get(position).getName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures this bind's position, so it reports the row as
                    // currently shown.
                    choose(position, false);
                }
            });
            row.findViewById(R.id.btn_route_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position, true);
                }
            });
            return row;
        }
    }
}
