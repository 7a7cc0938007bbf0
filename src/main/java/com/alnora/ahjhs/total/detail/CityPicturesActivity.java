/*
 * Collects the picture names of a tour object and its children into one ordered list and shows
 * them as a grid of fixed-height cells. A tap passes that same list whole to ShowPictureActivity,
 * so that screen can page from the tapped picture through the rest.
 */
package com.alnora.ahjhs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picture gallery of a tour object: its thumbnail, its pictures and the thumbnails of the places
 * in it, in a 3-column grid; a tap opens ShowPictureActivity at that picture. Extras: "id" and
 * "type" (int). Opened from DetailActivity's header image and its info grid.
 */
public class CityPicturesActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    /** Picture md5s of the object, without repeats. */
    static List<String> pictures(ITourData td) {
        Set<String> set = new LinkedHashSet<>();
        set.add(td.getThumbName());
        if (td instanceof SpotPlace) {
            set.addAll(((SpotPlace) td).getImageList());
        } else if (td instanceof SceneObject) {
            set.addAll(((SceneObject) td).getImages());
        } else if (td instanceof CityObject) {
            set.addAll(((CityObject) td).images);
        }
        for (ITourData child : MoreSceneOrSpotActivity.children(td)) {
            set.add(child.getThumbName());
        }
        // Empty names are dropped, so no grid cell is made for an object without a picture.
        set.remove("");
        // Copied into an ArrayList so the adapter can index it and the intent can carry it as
        // Serializable.
        return new ArrayList<>(set);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        final ITourData td = TourDataTool.getCompleteTourDataForId(getIntent().getIntExtra(EXTRA_ID, -1), getIntent().getIntExtra(EXTRA_TYPE, -1));
        // A failed lookup gives an empty grid and keeps the default title.
        final List<String> list = td == null ? new ArrayList<String>() : pictures(td);
        if (td != null) {
            setTitle(td.getTourName());
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Each cell is a third of the screen width tall, so on a 1080-pixel-wide screen the cells
        // are 360 pixels high and fill the width of their column.
        final int side = getResources().getDisplayMetrics().widthPixels / 3;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(2, 2, 2, 2);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.itemView;
                // The placeholder is set first, so a recycled cell does not keep the previous
                // picture until showImage puts in the new one.
                imageView.setImageResource(R.drawable.pic_default_2);
                SubSceneOrSpotAdapter.showImage(imageView, list.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CityPicturesActivity.this, ShowPictureActivity.class);
                        intent.putExtra(ShowPictureActivity.EXTRA_TITLE, td.getTourName());
                        // getAdapterPosition is read at tap time, so the position is current even
                        // if the cell was bound earlier.
                        intent.putExtra(ShowPictureActivity.EXTRA_POSITION, holder.getAdapterPosition());
                        intent.putExtra(ShowPictureActivity.EXTRA_LIST, (Serializable) list);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });
    }
}
