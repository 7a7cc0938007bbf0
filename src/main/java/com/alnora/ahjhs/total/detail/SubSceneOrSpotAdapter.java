/*
 * Binds a mixed list of child places into grid cells, each holding a picture and an outlined name.
 * The name and thumbnail md5 are read according to the item's type. Pictures load asynchronously
 * through MyApp, and showImage uses the view tag so a recycled cell only shows the picture it was
 * last asked for. The count is capped by maxShow, while clicks pass the whole uncapped list, so a
 * listener can open any item and not just the visible ones.
 */
package com.alnora.ahjhs.total.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.HotSpot;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.newmodule.view.StrokeTextView;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;

import java.util.List;

/**
 * Hot children of the detail page (rv_hot_scene_or_spot, 2-column grid set by the caller): at
 * most MAX_SHOW cells unless setMaxShow says otherwise; the page's "more" link covers the rest.
 * Items are HotSpot (children of a city, scene or country), ComplexObject (extensions of a spot)
 * or ITourData (MoreSceneOrSpotActivity). A tap calls the listener with (position, full item
 * list, the cell's ImageView).
 */
public class SubSceneOrSpotAdapter extends RecyclerView.Adapter<SubSceneOrSpotAdapter.SubViewHolder> {

    /**
     * Default cap on visible cells; with six children, getItemCount returns 4.
     */
    public static final int MAX_SHOW = 4;

    private final Context context;
    private final List<?> list;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    /**
     * Can be changed through setMaxShow at any time. A change takes effect at the next count
     * query, for example after notifyDataSetChanged.
     */
    private int maxShow = MAX_SHOW;

    public SubSceneOrSpotAdapter(Context context, List<?> list, RecyclerView recyclerView) {
        this.context = context;
        this.list = list;
    }

    public void SetOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    public void setMaxShow(int maxShow) {
        this.maxShow = maxShow;
    }

    /**
     * Shows the picture of this md5 (mid size, local file first, else from the server) in
     * imageView, unless the view was given another md5 meanwhile.
     */
    public static void showImage(final ImageView imageView, final String md5) {
        // The tag is set before the empty check, so an empty md5 still makes any load pending for
        // the view's previous md5 be dropped.
        imageView.setTag(md5);
        if (md5 == null || md5.isEmpty()) {
            return;
        }
        MyApp.getInstance().loadMidImageUnlimted(md5, imageView, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                // The callback may run on a worker thread, so the bitmap is applied on the view's
                // UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the tag at delivery time; if the view was rebound to
                        // another md5 meanwhile, this stale picture is dropped.
                        if (md5.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public SubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_sub_scene_or_spot, parent, false));
    }

    @Override
    public void onBindViewHolder(final SubViewHolder holder, int position) {
        Object item = list.get(position);
        // An item of none of the known types keeps an empty name and a null thumb, so its cell
        // shows only the placeholder.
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
        } else if (item instanceof ITourData) {
            name = ((ITourData) item).getTourName();
            thumb = ((ITourData) item).getThumbName();
        }
        holder.tv_name.setText(name == null ? "" : name);
        // The placeholder is set first so a recycled cell does not show its previous picture while
        // the new one loads.
        holder.imageView.setImageResource(R.drawable.pic_default_2);
        showImage(holder.imageView, thumb);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerOnClickListener != null) {
                    // getAdapterPosition is read at click time, so the position stays correct even
                    // if items moved since binding.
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
        // Example: a list of 2 with maxShow 4 shows 2 cells; a list of 10 shows 4.
        return Math.min(list.size(), maxShow);
    }

    public static class SubViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public StrokeTextView tv_name;

        public SubViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
            // A black outline 3 wide keeps the name readable over any picture.
            tv_name.setStrokeWidth(3);
            tv_name.setStrokeColor(Color.BLACK);
        }
    }
}
