package com.alnora.ahjhs.total.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.HotSpot;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;

import java.util.List;

/**
 * Hot children of the detail page (rv_hot_scene_or_spot, 2-column grid set by the caller): at
 * most MAX_SHOW cells; the page's "more" link covers the rest. Items are HotSpot (children of a
 * city, scene or country) or ComplexObject (extensions of a spot). A tap calls the listener with
 * (position, full item list, the cell's ImageView).
 */
public class SubSceneOrSpotAdapter extends RecyclerView.Adapter<SubSceneOrSpotAdapter.SubViewHolder> {

    public static final int MAX_SHOW = 4;

    private final Context context;
    private final List<?> list;
    private final RecyclerView recyclerView;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public SubSceneOrSpotAdapter(Context context, List<?> list, RecyclerView recyclerView) {
        this.context = context;
        this.list = list;
        this.recyclerView = recyclerView;
    }

    public void SetOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    @Override
    public SubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // GAP: grid cell layout (rounded thumbnail with the name over it); a plain
        // image-over-name cell is built in code meanwhile
        int columns = 2;
        int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int side = width / columns;

        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side * 2 / 3));

        TextView textView = new TextView(parent.getContext());
        textView.setSingleLine(true);
        cell.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new SubViewHolder(cell, imageView, textView);
    }

    @Override
    public void onBindViewHolder(final SubViewHolder holder, int position) {
        Object item = list.get(position);
        String name = "";
        String thumb = null;
        if (item instanceof HotSpot) {
            HotSpot hotSpot = (HotSpot) item;
            name = hotSpot.name;
            thumb = hotSpot.thumb_image_file_md5;
        } else if (item instanceof ComplexObject) {
            ComplexObject complexObject = (ComplexObject) item;
            name = complexObject.title;
            thumb = complexObject.thumb;
        }
        holder.tv_name.setText(name == null ? "" : name);
        holder.imageView.setTag(thumb);
        // GAP: load the thumbnail (md5 key in thumb, mid size) into holder.imageView through the
        // image downloader

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerOnClickListener != null) {
                    onRecyclerOnClickListener.onRecyclerOnClick(holder.getAdapterPosition(), list, holder.imageView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return Math.min(list.size(), MAX_SHOW);
    }

    public static class SubViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tv_name;

        public SubViewHolder(View itemView, ImageView imageView, TextView tv_name) {
            super(itemView);
            this.imageView = imageView;
            this.tv_name = tv_name;
        }
    }
}
