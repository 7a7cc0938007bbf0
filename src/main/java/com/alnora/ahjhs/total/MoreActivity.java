/*
 * Shows one of the home page's "more" grids, chosen by the "data" extra. Season and theme lists
 * are built from MyApp.indexObjectList, where `data` itself is the index of the list, and every
 * entry becomes a tour-data reference. A single theme instead loads the route of type 13 whose id
 * is the theme's type and lists its sub-objects. show swaps the contents of `items`, which the
 * adapter reads, and open routes a tap to either another MoreActivity or DetailActivity.
 */
package com.alnora.ahjhs.total;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.newmodule.NewModuleAllCityActivity;
import com.alnora.ahjhs.total.detail.SubSceneOrSpotAdapter;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.model.ModelCityObject;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;
import com.alnora.ahjhs.total.model.ThemePlayObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" lists of the home page. Extras: "data" (int: 2 = month/season destinations, 3 = theme
 * list, 7 = one theme, then also "title" (String) and "id" (int, the theme's type)).
 * The lists come from the home data (MyApp.indexObjectList); a theme's type is the id of the tour
 * route that holds its places.
 */
public class MoreActivity extends AppCompatActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ID = "id";

    public static final int DATA_SEASON = 2;
    public static final int DATA_THEME_LIST = 3;
    public static final int DATA_THEME = 7;

    private int data = -1;
    private String title;
    private int id = -1;

    /**
     * Backing list shared with the adapter; it is only changed inside show, which then notifies
     * the adapter.
     */
    private final List<ITourData> items = new ArrayList<ITourData>();

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getIntExtra(EXTRA_DATA, -1);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        id = getIntent().getIntExtra(EXTRA_ID, -1);
        setContentView(R.layout.activity_recycler);
        // A passed title wins; otherwise a season list shows the month in its title, and every
        // other case uses the theme title.
        setTitle(title != null ? title : data == DATA_SEASON ? getString(R.string.season_play, MyApp.getInstance().getMonth()) : getString(R.string.theme_play));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        SubSceneOrSpotAdapter adapter = new SubSceneOrSpotAdapter(this, items, recyclerView);
        // The grid is not capped, so every item in the list is shown.
        adapter.setMaxShow(Integer.MAX_VALUE);
        adapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object... o) {
                open(items.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        List<Object> index = MyApp.getInstance().indexObjectList;
        if (data == DATA_THEME) {
            // Route type 13 with the theme's type as id; any result that is not a RouteDataObject
            // shows an empty grid.
            NewModuleAllCityActivity.loadOrFetch(this, id, 13, new ServerConnectionReturn2() {
                @Override
                public void ServerConnectionReturn2(Object route) {
                    show(route instanceof RouteDataObject ? ((RouteDataObject) route).subObjectList : null);
                }
            });
        } else if ((data == DATA_SEASON || data == DATA_THEME_LIST) && index != null && index.size() > data) {
            List<ITourData> list = new ArrayList<ITourData>();
            for (Object o : (List<?>) index.get(data)) {
                // Cities become references of type 0; every other entry is cast to ThemePlayObject
                // and becomes a type 13 route reference keyed by the theme's type.
                if (o instanceof ModelCityObject) {
                    ModelCityObject city = (ModelCityObject) o;
                    list.add(NewModuleAllCityActivity.ref(city.getCity_id(), 0, city.getName(), city.getThumb_file_md5()));
                } else {
                    ThemePlayObject theme = (ThemePlayObject) o;
                    list.add(NewModuleAllCityActivity.ref(theme.type, 13, theme.name, theme.thumb_file_md5));
                }
            }
            show(list);
        }
    }

    private void show(List<? extends ITourData> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** A theme opens its places, a place its detail screen. */
    private void open(ITourData item) {
        Intent intent;
        if (data == DATA_THEME_LIST) {
            // A theme's id here is its route id, which the new screen receives as EXTRA_ID for
            // DATA_THEME.
            intent = new Intent(this, MoreActivity.class).putExtra(EXTRA_DATA, DATA_THEME).putExtra(EXTRA_TITLE, item.getTourName()).putExtra(EXTRA_ID, item.getId());
        } else {
            // Places open their detail screen with id, type, name and thumbnail, asking for the
            // mid image size.
            intent = new Intent(this, DetailActivity.class).putExtra("id", item.getId()).putExtra("type", item.getTourType())
                    .putExtra("name", item.getTourName()).putExtra("image", item.getThumbName()).putExtra("image_type", ImageDownloaderClass.mid);
        }
        startActivity(intent);
    }
}
