/*
 * Lists cities in a two-column grid and opens a city's voice guide when one is tapped. onCreate
 * reads the optional extras and wires the adapter to the cities list. Without a country id it
 * fills the list at once. With one, loadOrFetch first tries local data and otherwise downloads the
 * country's index before calling showCities with the result. showCities refills the same list
 * instance the adapter holds, so the grid updates after notifyDataSetChanged.
 */
package com.alnora.ahjhs.newmodule;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.total.detail.SubSceneOrSpotAdapter;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;
import com.alnora.ahjhs.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Voice guides of all cities (or of one country). Extras, both optional:
 * FLAG_NEED_DOWNLOAD_DATA_WHEN_IN (boolean, download the data when an entry is opened) and
 * "countryid" (String, the country's id; without it all cities are listed).
 * Started by MyApp.startMainTrueVoiceActivity, DetailActivity (country true-voice button) and
 * MainFragment (voice card "more" in world mode).
 */
public class NewModuleAllCityActivity extends AppCompatActivity {

    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";

    public static final String EXTRA_COUNTRY_ID = "countryid";

    /**
     * Passed on unchanged to every guide opened from this list.
     */
    private boolean needDownloadDataWhenIn;

    private String countryId;

    /**
     * Shared with the adapter, so it is only cleared and refilled, never replaced.
     */
    private final List<ITourData> cities = new ArrayList<ITourData>();

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras both stay at their defaults: no download and all cities.
        if (bundle != null) {
            needDownloadDataWhenIn = bundle.getBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
            countryId = bundle.getString(EXTRA_COUNTRY_ID);
        }
        setContentView(R.layout.activity_recycler);
        setTitle(R.string.all_city_voice);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        SubSceneOrSpotAdapter adapter = new SubSceneOrSpotAdapter(this, cities, recyclerView);
        // Integer.MAX_VALUE as the limit lets every entry show.
        adapter.setMaxShow(Integer.MAX_VALUE);
        adapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object... o) {
                // The position indexes cities, which the adapter shows in the same order.
                MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(NewModuleAllCityActivity.this,
                        TourDataTool.getCityOrCountryVoiceJSONObject(cities.get(position)), needDownloadDataWhenIn);
            }
        });
        recyclerView.setAdapter(adapter);
        if (countryId == null) {
            showCities(null);
            return;
        }
        // Type 1 is the country code in CityOrCountryVoiceJSONObject.object_type_id; the id string
        // is converted through DataLoad.getIntVal.
        loadOrFetch(this, DataLoad.getIntVal(countryId), 1, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object result) {
                showCities((ITourData) result);
            }
        });
    }

    /** Hands the object to then on the UI thread: from local data, else after fetching its index from the server. */
    public static void loadOrFetch(final Activity activity, int id, int type, final ServerConnectionReturn2 then) {
        // With local data the callback runs at once on the calling thread; no download is started.
        if (DataLoad.startDataLoad(id, type, 0)) {
            then.ServerConnectionReturn2(TourDataTool.getCompleteTourDataForId(id, type));
            return;
        }
        // Only the index data is fetched; on error a toast is shown and then is never called.
        DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_index, new DataDownloadRunnable.OnDownloadListener() {
            @Override
            public void onDownloadFinish(final int id, final int type) {
                // Loads the downloaded data before the callback reads it, so
                // getCompleteTourDataForId can find the object.
                DataLoad.startDataLoad(id, type, 0);
                // The result is posted with runOnUiThread, so then always runs on the UI thread
                // even when the listener is called from another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        then.ServerConnectionReturn2(TourDataTool.getCompleteTourDataForId(id, type));
                    }
                });
            }

            @Override
            public void onDownloadError(int id, int type) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** A reference to the object (id, type) with its name and picture, for the lists. */
    public static SubObject ref(int id, int type, String name, String thumb) {
        // Only id, type, name and thumbnail are set, enough for the list rows and for opening the
        // entry.
        SubObject sub = new SubObject(id, type);
        sub.name = name;
        sub.thumb_file_md5 = thumb;
        return sub;
    }

    /** The country's cities; without a country those of the home data's voice list and the loaded ones. */
    private void showCities(ITourData country) {
        // Keyed by tour id: an id keeps its first position, and a later put only replaces the
        // object. For example, index cities 5 and 8 plus cached cities 8 and 12 give 5, 8 (the
        // cached object), 12.
        Map<Integer, ITourData> found = new LinkedHashMap<Integer, ITourData>();
        // When the result is not a CountryObject, including null, all cities are listed instead.
        if (country instanceof CountryObject) {
            setTitle(country.getTourName());
            for (ITourData td : ((CountryObject) country).getAllITourData()) {
                // Only type 0 children, the cities, are kept.
                if (td.getTourType() == 0) {
                    found.put(td.getTourId(), td);
                }
            }
        } else {
            List<Object> index = MyApp.getInstance().indexObjectList;
            // Slot 9 exists only when the list has at least ten entries; otherwise no index cities
            // are added.
            for (Object o : index != null && index.size() > 9 ? (List<?>) index.get(9) : new ArrayList<Object>()) {
                CityOrCountryVoiceJSONObject v = (CityOrCountryVoiceJSONObject) o;
                if (v.object_type_id == 0) {
                    ITourData city = ref(v.complex_id, 0, v.name, v.thumb_md5);
                    found.put(city.getTourId(), city);
                }
            }
            // Loaded cities come second, so they replace index references with the same id without
            // moving them.
            for (ITourData td : TourDataTool.allSpotCacheList.values()) {
                if (td instanceof CityObject) {
                    found.put(td.getTourId(), td);
                }
            }
        }
        cities.clear();
        cities.addAll(found.values());
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
