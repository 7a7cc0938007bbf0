/*
 * Lists the children of a tour object in a grid and opens the detail screen of a tapped child. The
 * info and pictures screens also use children, to count a tour object's places and to collect
 * their thumbnails.
 */
package com.alnora.ahjhs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.total.DetailActivity;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All children (cities, scenes or spots) of a tour object in a 2-column grid; a tap opens the
 * child's DetailActivity. Extras: "id" and "type" (int). Opened by DetailActivity's "more" link
 * when the object has more than four children.
 */
public class MoreSceneOrSpotActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    /** The children of a country, city or scene (none for other objects). */
    public static List<ITourData> children(ITourData td) {
        // instanceof is false for null, so a failed lookup gives an empty list and an empty grid.
        if (td instanceof CityObject) {
            return ((CityObject) td).getAllITourData();
        } else if (td instanceof SceneObject) {
            return ((SceneObject) td).getAllITourData();
        } else if (td instanceof CountryObject) {
            return ((CountryObject) td).getAllITourData();
        }
        // Any other object gets a new empty list rather than null, so callers can take its size
        // directly.
        return new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        ITourData td = TourDataTool.getCompleteTourDataForId(getIntent().getIntExtra(EXTRA_ID, -1), getIntent().getIntExtra(EXTRA_TYPE, -1));
        if (td != null) {
            setTitle(td.getTourName());
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        SubSceneOrSpotAdapter adapter = new SubSceneOrSpotAdapter(this, children(td), recyclerView);
        // Integer.MAX_VALUE is the limit, so all children show here rather than only the first
        // four shown on the detail page.
        adapter.setMaxShow(Integer.MAX_VALUE);
        adapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object... o) {
                // The listener's first extra argument is taken as the adapter's child list, and
                // the tapped child is found in it by position.
                ITourData child = (ITourData) ((List<?>) o[0]).get(position);
                Intent intent = new Intent(MoreSceneOrSpotActivity.this, DetailActivity.class);
                // The extras use plain string keys, which have to match the keys the detail screen
                // reads.
                intent.putExtra("id", child.getId());
                intent.putExtra("type", child.getTourType());
                intent.putExtra("name", child.getTourName());
                intent.putExtra("image", child.getThumbName());
                intent.putExtra("image_type", ImageDownloaderClass.mid);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
