/*
 * Shows a fixed three-cell grid and routes a tap on each cell to the matching OnInfoClick method.
 * The labels and icons come from parallel arrays indexed by cell position. The cell constants
 * equal the positions, so LABELS, ICONS and the switch must be kept in the same order.
 */
package com.alnora.ahjhs.total.detail;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;

/**
 * Info grid of the detail page (rv_info, 3 columns set by the caller): a navigation cell, a
 * practical-information cell and a pictures cell, each an icon over its label. The caller
 * discards the new object, so the constructor attaches itself to the RecyclerView.
 */
public class ITourDataInfoAdapter extends RecyclerView.Adapter<ITourDataInfoAdapter.InfoViewHolder> {

    public interface OnInfoClick {
        /** Navigation cell: third-party navigation to the object. */
        void navi(View v);

        /** Practical information cell: CityInfoActivity. */
        void info();

        /** Pictures cell: CityPicturesActivity. */
        void image();
    }

    private static final int CELL_NAVI = 0;
    private static final int CELL_INFO = 1;
    private static final int CELL_IMAGE = 2;

    /**
     * The item count is LABELS.length, so a new cell needs a label, an icon, a constant and a
     * switch case added together.
     */
    private static final int[] LABELS = {R.string.menu_navi, R.string.txt_travel_info, R.string.txt_pictures};
    private static final int[] ICONS = {android.R.drawable.ic_menu_directions, android.R.drawable.ic_menu_info_details,
            android.R.drawable.ic_menu_gallery};

    private final OnInfoClick onInfoClick;

    public ITourDataInfoAdapter(ITourData iTourData, RecyclerView recyclerView, OnInfoClick onInfoClick) {
        this.onInfoClick = onInfoClick;
        recyclerView.setAdapter(this);
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        // 8 dp is turned into pixels: at density 2.0 the padding is 16 pixels at the top and at
        // the bottom.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new InfoViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        // The position is captured for the listener; the cells never move, so it stays correct.
        final int cell = position;
        TextView textView = (TextView) holder.itemView;
        textView.setText(LABELS[cell]);
        // The icon goes in the top slot, above the label.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[cell], 0, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the cells show but do nothing.
                if (onInfoClick == null) {
                    return;
                }
                // Each case matches a cell constant to its OnInfoClick method, and only navi gets
                // the tapped view.
                switch (cell) {
                    case CELL_NAVI:
                        onInfoClick.navi(v);
                        break;
                    case CELL_INFO:
                        onInfoClick.info();
                        break;
                    case CELL_IMAGE:
                        onInfoClick.image();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return LABELS.length;
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public InfoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
