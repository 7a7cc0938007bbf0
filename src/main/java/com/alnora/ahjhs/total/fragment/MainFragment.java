/*
 * Builds a scrolling home screen of cards: a rotating cover pager, a large recommendation tile
 * with a 2x2 grid, a season or hot-spot grid, themed grids, a voice-guide grid and a
 * downloaded-destinations grid. onCreate makes the shared lists and their adapters, and
 * onCreateView puts a one-item AllAdapter into rv_main. That item's view holder looks up every
 * card view into fragment fields, and its first bind picks one of the load methods from the app
 * type and main scene type. Each load method fills the shared lists in place and then calls
 * refreshData, which notifies the adapters, resizes the grids and refreshes the download card. A
 * Timer advances the cover pager while the fragment is resumed, and the tour button leads into the
 * map activity through optional relocation or simulator dialogs.
 */
package com.alnora.ahjhs.total.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.ShowFootListV2;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.HotSpot;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.newmodule.NewModuleAllCityActivity;
import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.service.EvilTransform;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.DetailActivity;
import com.alnora.ahjhs.total.MoreActivity;
import com.alnora.ahjhs.total.download.DownloadActivity;
import com.alnora.ahjhs.total.download.DownloadDataBaseObject;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloadStatus;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.ModelCityObject;
import com.alnora.ahjhs.total.model.ModelSceneObject;
import com.alnora.ahjhs.total.model.ModelSpotObject;
import com.alnora.ahjhs.total.model.RecommendObject;
import com.alnora.ahjhs.total.model.ThemePlayObject;
import com.alnora.ahjhs.total.model.TopRecommendObject;
import com.alnora.ahjhs.total.util.WebViewActivity;
import com.alnora.ahjhs.total.widget.CustomViewPager;
import com.alnora.ahjhs.total.widget.DialogPlus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class MainFragment extends MyFragment implements View.OnClickListener{
    /**
     * Set to true by gotoTour and LaunchTask. While it is false and a default center exists, the
     * tour button shows the relocation dialog first. Being static, it keeps its value across new
     * fragment instances for as long as the class stays loaded.
     */
    private static boolean bShiftDone = false;
    private Context context;
    private RecyclerView rv_main;
    /**
     * Filled from MyApp in loadData and formatted into the season title by refreshView when the
     * app type is not 1.
     */
    private int now_month;
    private RecyclerView rv_season;
    private RecyclerView rv_theme_play, rv_recommend_scene;
    private Button btn_tour;
    private CustomViewPager vp_top;
    private CardView cv_recommend_city,cv_season,cv_theme, cv_top;
    private LinearLayout ll_vp_item;
    private RecommendAdapter recommendAdapter;
    private AllAdapter allAdapter;
    private CityAdapter cityAdapter;
    private ThemePlayAdapter themePlayAdapter;
    private TopPagerAdapter topPagerAdapter;
    /**
     * Backs recommendAdapter. Index 0 is drawn as the big tile and indices 1 to 4 fill the 2x2
     * grid, so at most five entries are shown. Entries may be RecommendObject or ITourData.
     */
    private List<Object> recommendObjectList;
    /**
     * Backs cityAdapter for the season card. It holds whatever loadData copies from the index
     * list, or HotSpot entries in country mode.
     */
    private List<Object> cityObjectList;
    private List<ThemePlayObject> themePlayObjectList;
    private List<TopRecommendObject> topRecommendObjectList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pixel size for 14dp, set in onCreateView. Grid cell text views read it when the adapters
     * create their holders, so those holders must not be created before onCreateView has run.
     */
    private int textSizePX;
    private Timer timer;
    private TextView tv_season_play;
    /**
     * Divisor for rounded-corner radii. A 300 px tall bitmap gets a radius of 300 / 50 = 6 px.
     */
    private int ratio = 50;

    private View v_theme_play_more,v_season_more,v_download_more, v_voice_more;
    private CardView cv_download, cv_voice;
    private RecyclerView rv_download, rv_voice;
    /**
     * Created in the AllViewHolder constructor and handed by reference to downloadAdapter, so the
     * clear and addAll calls in refreshDownloadDestination change what the download grid shows.
     */
    private List<DownloadDataBaseObject> downloadDataBaseObjects;
    private DownloadAdapter downloadAdapter;
    /**
     * A second CityAdapter whose source is cityOrCountryVoiceJSONObjects, so voice entries reuse
     * the circular city cell layout.
     */
    private CityAdapter voiceAdapter;
    /**
     * Both sizes are computed by measureGrid from the screen width: one third and one half of the
     * width left after the card margins.
     */
    private int smallGridWidthAndHeight;
    private int bigGridWidthAndHeight;
    private LinearLayout ll_view_trip_note;
    private LinearLayout ll_make_trip_note;
    /**
     * Host callback. It is told when refreshData finishes and when the make-trip-note row is
     * tapped.
     */
    private OnMainFragmentLoaded onMainFragmentLoaded;
    private TextView tv_download_more;

    public void setOnMainFragmentLoaded(OnMainFragmentLoaded onMainFragmentLoaded) {
        this.onMainFragmentLoaded = onMainFragmentLoaded;
    }

    /**
     * Copies the prebuilt index data from MyApp into the shared lists by fixed positions 0, 1, 2,
     * 3 and 9, then refreshes. A null index list leaves everything untouched. Any exception, such
     * as a short list or an entry of another type, is logged, and the lists filled before the
     * failure keep their new contents.
     */
    public void loadData(){
        try{
            List<Object> objects = MyApp.getInstance().indexObjectList;
            if (objects!=null){
                // Each list is cleared and refilled in place instead of being replaced, because
                // the adapters built in onCreate hold these same list instances.
                topRecommendObjectList.clear();
                topRecommendObjectList.addAll((List<TopRecommendObject>) objects.get(0));
                recommendObjectList.clear();
                recommendObjectList.addAll((List<Object>) objects.get(1));
                cityObjectList.clear();
                cityObjectList.addAll((List<Object>) objects.get(2));
                themePlayObjectList.clear();
                themePlayObjectList.addAll((List<ThemePlayObject>) objects.get(3));
                cityOrCountryVoiceJSONObjects.clear();
                cityOrCountryVoiceJSONObjects.addAll((List<Object>)objects.get(9));
                now_month = MyApp.getInstance().getMonth();
                refreshData();
            }
        }catch (Exception ex){
            Log.d("zhouxi", "23333:"+ex.getMessage());
        }

    }

    /**
     * Replaces the pager contents with one cover entry for the main tour. The image name equals
     * TopPagerAdapter.countrycover, so the pager loads that picture from the app assets instead of
     * downloading it. The id is stored as a string so getToDeailActivityIntent can parse it back.
     */
    public void loadCoverForSingleMode(ITourData itMainData) {
        if(topRecommendObjectList != null) {
            topRecommendObjectList.clear();
            TopRecommendObject topRecommendObject = new TopRecommendObject();
            topRecommendObject.id = String.valueOf(itMainData.getId());
            topRecommendObject.type = itMainData.getTourType();
            topRecommendObject.image = TopPagerAdapter.countrycover;
            topRecommendObject.desc = getString(R.string.app_title);
            topRecommendObjectList.add(topRecommendObject);
        }
    }

    /**
     * Scene mode: the main tour data is cast to SceneObject, so this path relies on the main data
     * being a scene. Its spots feed both the recommendation tile and the voice grid.
     */
    private void loadDataWhenSceneMode() {
        ITourData mainTourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenSceneMode");
        loadCoverForSingleMode(mainTourData);
        SceneObject object = (SceneObject) mainTourData;
        List<ITourData> spotList = object.getAllITourData();

        if(recommendObjectList != null) {
            recommendObjectList.clear();
            recommendObjectList.add(mainTourData);
            int iStart = 0;
            int iCountMax = 5;
            // Long spot lists skip their first six spots in the recommendation grid. With 15 spots
            // the loop starts at index 6; with 8 spots it starts at 0.
            iStart = 6;
            if(spotList.size()<11) {
                iStart = 0;
            }
            Log.e("loadDataWhenSceneMode", "recommendObjectList spotList.size() = " + spotList.size());
            for(int i = iStart; i<spotList.size(); i++) {
                ITourData itData = spotList.get(i);
                Log.e("loadDataWhenSceneMode", i+" "+itData.getTourName()+" "+itData.getComplexNum() +" "+itData.getTourScore());
                // The size check comes before the add. Starting from the main entry, at most four
                // spots are added, for five in total. With 15 spots these are indices 6 to 9.
                if(recommendObjectList.size()>=iCountMax)
                    break;
                recommendObjectList.add(itData);
            }
        }
        // The voice grid takes the first six spots with no filter, each converted by TourDataTool
        // into the voice object that CityAdapter draws.
        cityOrCountryVoiceJSONObjects.clear();
        int iStart = 0;
        int iCountMax = 6;
        Log.d("loadDataWhenSceneMode", "cityOrCountryVoiceJSONObjects ");
        for(int i = iStart; i<spotList.size(); i++) {
            ITourData itData = spotList.get(i);
            Log.d("loadDataWhenSceneMode", i+" "+itData.getTourName()+" "+itData.getComplexNum() +" "+itData.getTourScore());
            if(cityOrCountryVoiceJSONObjects.size()>=iCountMax)
                break;
            CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
            cityOrCountryVoiceJSONObjects.add(obj);
        }
        // The voice grid shows at most six cells, so the "more" link is hidden when there is
        // nothing beyond them.
        if(spotList.size()<=6){
            v_voice_more.setVisibility(View.GONE);
        }
        // With no voice entries the whole voice card is hidden. Nothing here sets it back to
        // visible.
        if(cityOrCountryVoiceJSONObjects.size()==0){
            cv_voice.setVisibility(View.GONE);
        }

        refreshData();
    }

    /**
     * City mode: reloads the complete city by the main tour id. When that lookup returns null the
     * method does nothing, and refreshData is not called.
     */
    private void loadDataWhenCityMode() {

        ITourData mainTourDataTmp = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");
        ITourData mainTourData = TourDataTool.getCompleteTourDataForId( mainTourDataTmp.getTourId());
        if(mainTourData != null) {
            loadCoverForSingleMode(mainTourData);
            CityObject object = (CityObject) mainTourData;
            // The spots are copied into a local list, so the loops below do not iterate the city
            // object's own list.
            List<ITourData> spotList = new ArrayList<>();
            spotList.addAll(object.getAllITourData());

            Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode recommendObjectList 1");
            if (recommendObjectList != null) {
                Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode recommendObjectList 2");
                recommendObjectList.clear();
            } else {
                Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode recommendObjectList is null");
                // Recreates the list if it is missing. The recommend adapter keeps its own
                // reference to the original list and does not see a new one.
                recommendObjectList = new ArrayList<>();
            }
            recommendObjectList.add(mainTourData);

            int iStart = 0;
            int iCountMax = 5;

            Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode recommendObjectList ");
            // Same five-entry cap as scene mode, but starting from the first spot: the main city
            // plus its first four spots.
            for (int i = iStart; i < spotList.size(); i++) {
                ITourData itData = spotList.get(i);
                Log.d("loadDataWhenSceneMode", i + " " + itData.getTourName() + " " + itData.getTrueVoiceNum() + " " + itData.getTourScore());
                if (recommendObjectList.size() >= iCountMax)
                    break;
                recommendObjectList.add(itData);
            }
            Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode recommendObjectList =" + recommendObjectList);

            cityOrCountryVoiceJSONObjects.clear();
            iStart = 0;
            iCountMax = 6;
            Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects ");
            for (int i = iStart; i < spotList.size(); i++) {
                ITourData itData = spotList.get(i);
                Log.d("loadDataWhenSceneMode", i + " " + itData.getTourName() + " " + itData.getTrueVoiceNum() + " " + itData.getTourScore());
                if (cityOrCountryVoiceJSONObjects.size() >= iCountMax)
                    break;

				// Type 3 entries qualify by their audio flag and other types by a positive
				// true-voice count. The six-entry cap counts only accepted entries, so the loop
				// can read well past index 6 when many spots are skipped.
				if(itData.getTourType() == 3)
				{
					if(itData.isAudioFlag()) {
						CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
						cityOrCountryVoiceJSONObjects.add(obj);

					}
				}else
				{
					if(itData.getTrueVoiceNum()>0) {
						CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
						cityOrCountryVoiceJSONObjects.add(obj);
					}
				}
            }

            Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
            // The "more" link is decided by the number of spots, not by how many passed the voice
            // filter.
            if (spotList.size() <= 6) {
                Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode v_voice_more.setVisibility(View.GONE)");
                v_voice_more.setVisibility(View.GONE);
            }
            if (cityOrCountryVoiceJSONObjects.size() == 0) {
                Log.d("loadDataWhenSceneMode", "loadDataWhenCityMode rv_voice.setVisibility(View.GONE)");
                cv_voice.setVisibility(View.GONE);
            }

            refreshData();
        }

    }

    /**
     * Country mode: fills the cover, the recommendation tile, the hot-spot grid and, if still
     * empty, the voice grid from the main CountryObject.
     */
    private void loadDataWhenCountryMode() {
        ITourData mainTourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCountryMode");
        loadCoverForSingleMode(mainTourData);
        if(recommendObjectList != null) {
            recommendObjectList.clear();
            CountryObject country = (CountryObject) mainTourData;
            int fenceRange = 200;
            List<SubObject>  itListNearBy = country.getNearbyObjects(fenceRange);
            // With no nearby object, the main country is added first and then the first type-0
            // children. now counts the main entry, so the loop stops at 5: the main entry plus
            // four cities, or fewer if the country has fewer.
            if(itListNearBy.size()<=0) {
                int now = 1;
                int count = 5;
                recommendObjectList.add(mainTourData);
                for(int i = 0; i< country.getAllITourData().size(); i++) {
                    ITourData itCity = country.getAllITourData().get(i);
                    if(itCity.getTourType() == 0) {
                        recommendObjectList.add(itCity);
                        now++;
                    }
                    if(count == now)
                        break;
                }
            }else {
                // Only the first nearby object is looked at, and only when its type is 0.
                // Otherwise, or when the city fails to load, the recommendation list stays empty
                // and the adapter shows no tiles.
                ITourData itCity = itListNearBy.get(0);
                if(itCity.getTourType() == 0) {
                    CityObject city = DataLoad.loadCityObject(itCity.getId());
                    if (city != null) {
                        List<ITourData> tTourList = city.getAllITourData();
                        // The count is the smaller of 5 and the city's tour count. With 3 city
                        // tours iCount is 3. With 0 city tours, now is already 1 at the first
                        // check, so the break never happens and every country entry is added.
                        int iCount = 5;
                        if (tTourList.size() < 5) {
                            iCount = tTourList.size();
                        }

                        int now = 0;
                        // The count comes from the city, but the entries come from the country's
                        // own list. The main country entry is not added in this branch.
                        for (int i = 0; i < country.getAllITourData().size(); i++) {
                            ITourData itTour = country.getAllITourData().get(i);
                            recommendObjectList.add(itTour);
                            now++;
                            if (now == iCount)
                                break;
                        }
                    }
                }
            }
        }

        // Every hot spot is copied into the season grid. cityAdapter displays at most six of them.
        if(cityObjectList != null) {
            cityObjectList.clear();
            CountryObject country = (CountryObject) mainTourData;
            List<HotSpot>hotList = country.hotSpotList;
            for(int i=0; i<hotList.size(); i++) {
                HotSpot itHot = hotList.get(i);
                cityObjectList.add(itHot);
            }
        }
        // Filled only when empty, so entries from an earlier call stay as they are. Cities qualify
        // by a positive true-voice count, with no cap here; the adapter shows six.
        if(cityOrCountryVoiceJSONObjects.size()==0){
            CountryObject country     = (CountryObject) mainTourData;
            List<ITourData> allCityList = country.getAllITourData();
            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList=" + allCityList.size());
            for(int i=0; i<allCityList.size(); i++) {
                ITourData itData = allCityList.get(i);
                Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData=" + itData.getTourName()+" "+ itData.getTrueVoiceNum());
                if(itData.getTrueVoiceNum()>0) {
                    CityOrCountryVoiceJSONObject obj = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                    cityOrCountryVoiceJSONObjects.add(obj);
                }
            }
            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() this.cityOrCountryVoiceJSONObjects="+this.cityOrCountryVoiceJSONObjects.size());
            if(cityOrCountryVoiceJSONObjects.size()<=6){
                v_voice_more.setVisibility(View.GONE);
            }

            if(cityOrCountryVoiceJSONObjects.size()==0){
                cv_voice.setVisibility(View.GONE);
            }
        }
        refreshData();
    }


    /**
     * Tells every adapter its list changed, resizes the grid cards, refreshes the download card
     * and notifies the host. It does nothing unless all four core lists exist. Any exception is
     * printed, and the steps after it are skipped.
     */
    private void refreshData() {
        Log.d("loadDataWhenSceneMode", " refreshData() called ");
        try {
            if(topRecommendObjectList != null
                    && recommendObjectList != null
                    && cityObjectList != null
                    && themePlayObjectList!=null) {
                Log.d("loadDataWhenSceneMode", " refreshData() called inside");
                if(cityOrCountryVoiceJSONObjects!=null) {
                    Log.d("loadDataWhenSceneMode", " refreshData() called cityOrCountryVoiceJSONObjects="+cityOrCountryVoiceJSONObjects.size());
                    voiceAdapter.notifyDataSetChanged();
                }

                cityAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();
                // themePlayAdapter is only created in onCreate when the app type is not 1, so it
                // is only notified under the same condition.
                if (GlobalParam.getCurrentAppType()!= 1) {
                    themePlayAdapter.notifyDataSetChanged();
                }

                topPagerAdapter.notifyDataSetChanged();
                refreshView();

                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 1");
                // The outer one-item list is rebound a second later on the thread that called this
                // method. The rebind does not load again, because AllAdapter's isLoaded flag is
                // already set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allAdapter.notifyDataSetChanged();
                    }
                }, 1000);

                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 2");
                refreshDownloadDestination();
                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 3");
                // This runs at the end of every successful pass, so the host hears about each
                // reload, not just the first one.
                if(onMainFragmentLoaded!=null) {
                    Log.d("loadDataWhenSceneMode", " onMainFragmentLoaded() called");
                    onMainFragmentLoaded.onMainFragmentLoaded();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * The lists are created before the adapters because each adapter keeps a reference to its
     * list. The download-progress receiver is registered on the activity here and unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topRecommendObjectList = new ArrayList<>();
        cityObjectList          = new ArrayList<>();
        recommendObjectList     = new ArrayList<>();
        themePlayObjectList     = new ArrayList<>();
        cityOrCountryVoiceJSONObjects     = new ArrayList<>();

        // Theme cards exist only when the app type is not 1. refreshData and the view holder check
        // the same condition before they touch the adapter.
        if (GlobalParam.getCurrentAppType() != 1) {
            themePlayAdapter        = new ThemePlayAdapter();
        }

        recommendAdapter        = new RecommendAdapter(recommendObjectList);
        cityAdapter             = new CityAdapter(cityObjectList);
        topPagerAdapter         = new TopPagerAdapter(topRecommendObjectList);
        voiceAdapter            = new CityAdapter(cityOrCountryVoiceJSONObjects);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");
        getActivity().registerReceiver(dataLoadBroadcastReceiver, intentFilter);
    }

    /**
     * Unregisters from the activity before the fragment is destroyed, matching the registration in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(dataLoadBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Shows only finished downloads. Nothing happens until the view holder has set cv_download.
     * With four finished items and a 338 px cell plus 150 px for 50dp, the grid gets two rows:
     * (338 + 150) * 2 = 976 px.
     */
    public void refreshDownloadDestination() {
        if (cv_download!=null) {
            List<DownloadDataBaseObject> allObjects = DownloadService.getDownloadList();
            List<DownloadDataBaseObject> isDownloadObjects = new ArrayList<>();
            for(int i=0;i<allObjects.size();i++){
                DownloadDataBaseObject downloadDataBaseObject = allObjects.get(i);
                if(downloadDataBaseObject.isDownload()){
                    isDownloadObjects.add(downloadDataBaseObject);
                }
            }
            if(isDownloadObjects.size()>0){
                cv_download.setVisibility(View.VISIBLE);
                downloadDataBaseObjects.clear();
                downloadDataBaseObjects.addAll(isDownloadObjects);
                // Three columns per row, so more than three items need a second row. The adapter
                // shows at most six, which is two rows.
                if(isDownloadObjects.size()>3){
                    rv_download.getLayoutParams().height = (smallGridWidthAndHeight + dp2Px(50)) * 2;
                }else{
                    rv_download.getLayoutParams().height = (smallGridWidthAndHeight+dp2Px(50));
                }

                // The "more" link opens the full download list only when there are more than the
                // six items the grid can show. Otherwise its listener is removed.
                if(isDownloadObjects.size() > 6) {
                    v_download_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                            v.getContext().startActivity(intent);
                        }
                    });
                    tv_download_more.setVisibility(View.VISIBLE);
                }else {
                    v_download_more.setOnClickListener(null);
                    tv_download_more.setVisibility(View.GONE);
                }
            }else {
                cv_download.setVisibility(View.GONE);
                downloadDataBaseObjects.clear();
            }
            // Notified in both branches, so an emptied list also clears the grid.
            downloadAdapter.notifyDataSetChanged();
            isDownloadObjects.clear();
            allObjects.clear();
        }
    }

    /**
     * Set by the host so that a horizontal drag on the cover pager can switch pull-to-refresh off.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Reads the context from container, so a non-null container is required. textSizePX and the
     * grid sizes are set before any cell is created, because cells are only built when rv_main
     * lays out its single item.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        textSizePX = dp2Px(14);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragment, null);
        rv_main = (RecyclerView) view.findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rv_main.setAdapter(allAdapter = new AllAdapter());
        measureGrid();
        return view;
    }

    /**
     * Callbacks to the host: one after each data refresh and one when the make-trip-note row is
     * tapped.
     */
    public interface OnMainFragmentLoaded{
        void onMainFragmentLoaded();
        void createTraceLine();
    }

    /**
     * Receives "DataDownAction" broadcasts and redraws the one download cell whose tour type and
     * id match the broadcast.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int dataDownActionId = intent.getIntExtra("DataDownActionId", -1);
            int dataDownActionType = intent.getIntExtra("DataDownActionType", -1);
            int dataDownActionDataType = intent.getIntExtra("DataDownActionDataType", -1);

            // Only broadcasts with data type 0 are handled, and only while the grid has items. The
            // first entry whose type and id both match wins.
            if (dataDownActionDataType == 0 && downloadDataBaseObjects.size()>0) {
                int position = -1;
                for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                    DownloadDataBaseObject downloadDataBaseObject = downloadDataBaseObjects.get(i);
                    if (downloadDataBaseObject.tour_type == dataDownActionType) {
                        if (downloadDataBaseObject.tour_id == dataDownActionId) {
                            position = i;
                            break;
                        }
                    }
                }

                // Only that cell is rebound, so its name, distance and thumbnail are read again
                // without redrawing the others.
                if (position >= 0) {
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    };

    /**
     * Handles the card "more" links and the tour button. Season and theme open MoreActivity with
     * codes 2 and 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.v_season_more:
                gotoMore(2);
                break;
            case R.id.v_theme_play_more:
                gotoMore(3);
                break;
            case R.id.btn_tour:
                // The relocation dialog is offered only once a default center exists and no tour
                // has been started yet.
                GeoCoordinate coord = MyApp.getInstance().getDefaultCenter();
                if( coord!=null && bShiftDone == false ) {
                    createRelocationDialog(coord);
                }else {


                    // With a default simulator path the tour starts directly. With only a route
                    // path, the user picks real or simulated play in a dialog. With neither, the
                    // tour starts directly. The direct starts show the waiting dialog.
                    ITourData soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
                    String strRoutePath = DefinitionAdv.getDataRoutePath(soMain.getId(), soMain.getTourType());

                    String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
                    MyApp.saveLog("btn_tour strRoutePath "+strRoutePath,"LogsortLogsort.txt");
                    MyApp.saveLog("btn_tour strDefaultPath "+strDefaultPath, "LogsortLogsort.txt");
                    if(!strDefaultPath.equals("")){
                        gotoTour(false, true);
                    } else if (!strRoutePath.equals("")) {
                        MyApp.saveLog("btn_tour strDefaultPath inside "+strDefaultPath, "LogsortLogsort.txt");
                        createSimulatorDialog();
                    }else {
                        gotoTour(false, true);
                    }
                }

                break;

            // When the app type is 1, the voice page is chosen by the main tour type: 0 and 2 open
            // the city voice page and 1 opens the main voice page. Other app types open the
            // all-city list.
            case R.id.v_voice_more:
                Log.d("v_voice_more", "v_voice_more called ");
                if (GlobalParam.getCurrentAppType()== 1){

                    ITourData mainTourData = MyApp.getInstance().getMainTourData("MainFrag v_voice_more");
                    int iMainType = mainTourData.getTourType();
                    if(iMainType == 0){
                        MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), mainTourData, false);
                    }else if(iMainType == 1){
                        MyApp.startMainTrueVoiceActivity(getActivity(), mainTourData, false);
                    }
                    else if(iMainType==2){
                        Log.d("v_voice_more", "v_voice_more Scene called ");
                        MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), mainTourData, false);
                    }
                }else {
                    Intent intent = new Intent(getActivity(), NewModuleAllCityActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }



    /**
     * Starts the guide map. Before that it optionally shows the waiting dialog and records which
     * spot was last selected.
     */
    private void gotoTour(boolean bSimulator, boolean bWaitDialog)
    {
        if (bWaitDialog) {
            createWaitingDialog();
        }
        // After the first start, later presses of the tour button skip the relocation dialog.
        bShiftDone = true;

        // With app type 1, the main tour's id is recorded for types 0, 1 and 2. Other types leave
        // id at -1, and nothing is recorded. Other app types record the last known location
        // instead.
        if (GlobalParam.getCurrentAppType() == 1){
            ITourData itData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
            int id = -1;
            int type = itData.getTourType();
            if(type == 1){
                CountryObject object = (CountryObject)itData;
                id = object.getId();
            }
            else if(type == 0){
                CityObject object = (CityObject)itData;
                id = object.getId();
            }
            else if(type == 2){
                SceneObject object = (SceneObject)itData;
                id = object.getId();
            }

            if(id >= 0){
                TourDataTool.setLast_select_spot(id, type, "MainFragment R.id.btn_tour 1");
            }
        }else {
            TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(),TourDataTool.getLastKnownLocationObjectType(),"MainFragment R.id.btn_tour 2");
        }

        // The two extras are added only for a simulated run, so a normal start sends a plain
        // intent.
        Intent intent1 = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
        if (bSimulator){
            intent1.putExtra("issimulator", true);
            intent1.putExtra("isFromStart", true);
        }
        getContext().startActivity(intent1);
    }

    /**
     * Runs the same steps as gotoTour on a background thread, without any dialog. The first
     * parameter is a string, and "0" turns on the simulator extras.
     */
    class LaunchTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object[] arrParams) {

            String strSimulator = (String)arrParams[0];
            bShiftDone = true;

            if (GlobalParam.getCurrentAppType() == 1){
                ITourData itData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
                int id = -1;
                int type = itData.getTourType();
                if(type == 1){
                    CountryObject object = (CountryObject)itData;
                    id = object.getId();
                }
                else if(type == 0){
                    CityObject object = (CityObject)itData;
                    id = object.getId();
                }
                else if(type == 2){
                    SceneObject object = (SceneObject)itData;
                    id = object.getId();
                }

                if(id >= 0){
                    TourDataTool.setLast_select_spot(id, type, "MainFragment R.id.btn_tour 1");
                }
            }else {
                TourDataTool.setLast_select_spot(TourDataTool.getLastKnownLocationId(),TourDataTool.getLastKnownLocationObjectType(),"MainFragment R.id.btn_tour 2");
            }

            Intent intent = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
            if(strSimulator.equals("0"))
            {
                intent.putExtra("issimulator", true);
                intent.putExtra("isFromStart", true);
            }
            getContext().startActivity(intent);

            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }


    /**
     * The relocation dialog is replaced on each call. The simulator dialog is built once and
     * reused. A new waiting dialog is built on each call.
     */
    private AlertDialog mInfoDialog;
    private DialogPlus dialogPlusSimulator = null;
    DialogPlus dialogPlusWaiting = null;

    /**
     * Any earlier relocation dialog is dismissed first. Accept converts the default center with
     * EvilTransform, stores it as the original location and starts the tour. Skip starts the tour
     * without storing anything. Neither shows the waiting dialog.
     */
    public void createRelocationDialog(final GeoCoordinate coord) {
        dismissInfoDialog();

        mInfoDialog = new AlertDialog.Builder( context, R.style.dialog_material_design)
                .setIcon(R.drawable.icon)
                .setTitle(getString(R.string.text_tips))
                .setMessage(getString(R.string.txt_movetoscenearea))
                .setPositiveButton(getString(R.string.txt_autoplay_start), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        GeoCoordinate geoCoord = EvilTransform.transform(coord.getLatitude(),  coord.getLongitude());
                        DefinitionAdv.setlocationOriginal(geoCoord.getLatitude(), geoCoord.getLongitude());

                        gotoTour(false, false);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.txt_skip), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        gotoTour(false, false);
                        dialog.dismiss();
                    }
                }).create();

        // The dialog's buttons are looked up only after show, and each is null-checked before its
        // caps setting is changed.
        mInfoDialog.show();
        Button bPositive = mInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(bPositive != null)
            bPositive.setAllCaps(false);

        bPositive = mInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(bPositive != null)
            bPositive.setAllCaps(false);
    }

    /**
     * Reuses one DialogPlus and sets its texts and listener again on each call.
     */
    public void createSimulatorDialog() {
        if(dialogPlusSimulator == null)
            dialogPlusSimulator = new DialogPlus(context);

        dialogPlusSimulator.setCanceledOnTouchOutside(false);
        dialogPlusSimulator.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlusSimulator.setDesc(getString(R.string.txt_appsimulation));
        dialogPlusSimulator.setPositiveButtonText(getString(R.string.txt_gototour));
        dialogPlusSimulator.setNegativeButtonText(getString(R.string.txt_simulator));
        dialogPlusSimulator.setEditTextVisible(false,"");
        dialogPlusSimulator.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            // Both buttons start the tour and then disable themselves and show the waiting text,
            // so a second press cannot start another tour. Positive starts a normal tour, negative
            // a simulated one.
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                gotoTour(false, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                dialogPlus.setDesc(getString(R.string.wait_for_start));
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                dialogPlus.setDesc(getString(R.string.wait_for_start));
            }
        });
        dialogPlusSimulator.show();
    }

    public void hideSimulatorDialog()
    {
        if (dialogPlusSimulator != null){
            dialogPlusSimulator.hide();
        }
    }

    /**
     * Builds a new dialog on each call. Only the newest one is kept in the field, so
     * hideWaitingDialog can reach only that one.
     */
    public void createWaitingDialog() {
        dialogPlusWaiting = new DialogPlus(context);
        dialogPlusWaiting.setCanceledOnTouchOutside(false);
        dialogPlusWaiting.setTitleText(getString(R.string.txt_dialog_title));
        dialogPlusWaiting.setDesc(getString(R.string.wait_for_start));
        dialogPlusWaiting.setClose(false);
        dialogPlusWaiting.setEditTextVisible(false,"");
        dialogPlusWaiting.show();
    }

    public void hideWaitingDialog()
    {
        if (dialogPlusWaiting != null){
            dialogPlusWaiting.hide();
        }
    }

    private void dismissInfoDialog() {
        if(mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Re-binds the pager and dots and sets each grid's height from its item count. isRefreshView
     * records whether this pass finished without an exception.
     */
    private void refreshView() {
        Log.d("loadDataWhenSceneMode", " refreshView() called inside");
        try{
            // Setting the adapter again makes the pager rebuild its pages from the views that
            // update() has just prepared.
            vp_top.setAdapter(topPagerAdapter);
            addSelector(ll_vp_item, topRecommendObjectList.size());
            settemSelect(ll_vp_item,0);

            // The recommendation area is one big square tile beside the 2x2 grid, so its height is
            // one big cell.
            ViewGroup.LayoutParams rv_recommend_scene_lp = rv_recommend_scene.getLayoutParams();
            rv_recommend_scene_lp.height = bigGridWidthAndHeight;

            if (GlobalParam.getCurrentAppType()==1){
                tv_season_play.setText(getString(R.string.recommend_city));
            }else {
                tv_season_play.setText(String.format(getString(R.string.season_play),now_month));
            }
            ViewGroup.LayoutParams rv_season_lp = rv_season.getLayoutParams();
            // Three items fit in one row of the three-column grid. Four to six items need two
            // rows, so 3 gives 338 px and 4 gives 676 px with a 338 px cell.
            if(cityObjectList.size()<=3){
                rv_season_lp.height = smallGridWidthAndHeight;
            }else{
                rv_season_lp.height = smallGridWidthAndHeight*2;
            }
            ViewGroup.LayoutParams rv_theme_play_lp = rv_theme_play.getLayoutParams();
            if(themePlayObjectList.size()<=3){
                rv_theme_play_lp.height = smallGridWidthAndHeight;
            }else{
                rv_theme_play_lp.height = smallGridWidthAndHeight*2;
            }

            if(cityOrCountryVoiceJSONObjects!=null) {
                ViewGroup.LayoutParams rv_voice_lp = rv_voice.getLayoutParams();
                if (cityOrCountryVoiceJSONObjects.size() <= 3) {
                    rv_voice_lp.height = smallGridWidthAndHeight;
                } else {
                    rv_voice_lp.height = smallGridWidthAndHeight * 2;
                }
                Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects");
            }
            isRefreshView = true;
        }catch (Exception exception){
            isRefreshView = false;
        }
        Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects 2");
    }

    /**
     * Maps any card object to id, type, name and thumbnail, and builds the DetailActivity intent
     * from them. Model cities, scenes and spots get types 0, 2 and 3; other objects carry their
     * own type. Any other object class sends id -1, type -1 and null strings.
     */
    private Intent getToDeailActivityIntent(AppCompatActivity activtiy, Object object) {

        int id = -1;
        int type = -1;
        String name = null;
        String image = null;
        int image_type = ImageDownloaderClass.mid;

        if (object instanceof ModelCityObject)
        {
            ModelCityObject cityObject = (ModelCityObject) object;
            id = cityObject.getCity_id();
            name = cityObject.getName();
            image = cityObject.getThumb_file_md5();
            type = 0;
        } else if (object instanceof ModelSceneObject)
        {
            ModelSceneObject sceneObject = (ModelSceneObject) object;
            id = sceneObject.getScene_id();
            type = 2;
            name = sceneObject.getName();
            image = sceneObject.getThumb_file_md5();
        } else if (object instanceof ModelSpotObject)
        {
            ModelSpotObject spotObject = (ModelSpotObject) object;
            id = spotObject.getComplex_id();
            type = 3;
            name = spotObject.getName();
            image = spotObject.getThumb_file_md5();
        }
        else if (object instanceof TopRecommendObject){
            TopRecommendObject topRecommendObject = (TopRecommendObject) object;
            // The pager stores ids as strings. A non-numeric id throws here, but type 10 entries,
            // whose id is a URL, open the web view instead and never reach this branch.
            id = Integer.parseInt(topRecommendObject.id);
            type = topRecommendObject.type;
            name = topRecommendObject.desc;
            image = topRecommendObject.image;
        }
        else if (object instanceof RecommendObject){
            RecommendObject recommendObject = (RecommendObject) object;
            id = recommendObject.id;
            type = recommendObject.type;
            name = recommendObject.name;
            image = recommendObject.thumb_file_md5;
        }
        else if (object instanceof ITourData){
            ITourData iTourData = (ITourData) object;
            id      = iTourData.getId();
            type    = iTourData.getTourType();
            name    = iTourData.getTourName();
            image   = iTourData.getThumbName();
        }
        else if (object instanceof HotSpot){
            HotSpot hotSpot = (HotSpot) object;
            id      = hotSpot.complex_id;
            type    = hotSpot.object_type_id;
            name    = hotSpot.name;
            image   = hotSpot.thumb_image_file_md5;
        }

        Intent intent = new Intent(activtiy, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        bundle.putString("name", name);
        bundle.putInt("image_type", image_type);
        bundle.putString("image", image);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Has no background work; it only moves the pager step onto the main thread, where
     * onPostExecute runs.
     */
    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(!isCancelled()) {
                if (topPagerAdapter != null && vp_top != null) {
                    if (topPagerAdapter.getCount() > 0) {
                        if (!vp_top.isFingerInViewPager()) {
                            // Auto-advance is skipped while a finger is on the pager and for 5000
                            // ms after the last touch.
                            if (System.currentTimeMillis() - vp_top.getLastTouchTimeMill() >= 5000) {
                                int now = vp_top.getCurrentItem();
                                // The last page wraps to the first without animation. With 3
                                // pages, item 2 goes to 0 and item 1 scrolls to 2.
                                if (now + 1 == topPagerAdapter.getCount()) {
                                    vp_top.setCurrentItem(0);
                                } else {
                                    vp_top.setCurrentItem(now + 1, true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds one 4dp unselected dot per pager page. With one page or none, the row stays in
     * place but is hidden.
     */
    private void addSelector(LinearLayout ll_vp_item, int size) {
        ll_vp_item.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2Px(4), dp2Px(4));
            layoutParams.setMargins(dp2Px(2), dp2Px(2), dp2Px(2), dp2Px(4));
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            ll_vp_item.addView(imageView);
        }
        if (size<=1){
            ll_vp_item.setVisibility(View.INVISIBLE);
        }else {
            ll_vp_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks every dot unselected and then only the dot at position as selected.
     */
    private void settemSelect(LinearLayout ll_vp_item, int position) {
        for (int i = 0; i < ll_vp_item.getChildCount(); i++) {
            ImageView childAt = (ImageView) ll_vp_item.getChildAt(i);
            childAt.setImageResource(R.drawable.ic_circle_unselect);
        }
        // getChildAt returns null when position has no dot. The call below then throws, and the
        // empty catch ignores it.
        ImageView childAt = (ImageView) ll_vp_item.getChildAt(position);
        try {
            childAt.setImageResource(R.drawable.ic_circle_selected);
        }catch (Exception e){

        }
    }

    /**
     * Runs on the Timer's thread and only launches the AsyncTask. The pager itself is changed in
     * the task's onPostExecute.
     */
    public class ChangePictureTimerTask extends TimerTask {
        @Override
        public void run() {
            ChangePictureAsyncTask changePictureAsyncTask = new ChangePictureAsyncTask();
            changePictureAsyncTask.execute();
        }
    }

    /**
     * Cancelling first keeps at most one timer running. The first step happens 5 s after start and
     * then every 5 s.
     */
    private void startChangePictureTimerTask() {
        stopChangePictureTimerTask();
        timer = new Timer();
        timer.schedule(new ChangePictureTimerTask(),5000,5000);
    }

    private void stopChangePictureTimerTask() {
        if(timer!=null){
            try {
                timer.cancel();
            }catch (Exception ex){

            }
        }
    }

    /**
     * The progress dialog is hidden when the fragment comes back, and the pager rotation restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideProgressBar();
        startChangePictureTimerTask();
    }

    /**
     * Stops the pager rotation while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopChangePictureTimerTask();
    }

    /**
     * The integer code tells MoreActivity which list to show.
     */
    private void gotoMore(int id) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("data", id);
        startActivity(intent);
    }

    private ProgressDialog progressDialog;
    /**
     * The dialog is built once and reused. Back hides it and consumes the key, so back does not
     * also leave the screen.
     */
    private void showProgressBar(String strText) {

        if (progressDialog == null){
            Log.e("zhouxi", "progressDialog createing strText="+strText);

            progressDialog = new ProgressDialog(getContext(), R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean bToBack = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.hide();
                        bToBack = true;
                    }
                    return bToBack;
                }
            });
        }
        Log.e("zhouxi", "progressDialog show called 1");
        progressDialog.setMessage(strText);
        Log.e("zhouxi", "progressDialog show called 2");
        progressDialog.show();
        Log.e("zhouxi", "progressDialog show called 3");
    }

    private void hideProgressBar() {
        Log.e("zhouxi", "progressDialog hide called ");
        if(progressDialog!=null){
            progressDialog.hide();
        }
    }

    /**
     * Holds the whole page as one row. Binding that row is what first loads the data, after its
     * view holder has found every card view.
     */
    public class AllAdapter extends RecyclerView.Adapter<AllAdapter.AllViewHolder>{
        /**
         * Set after the first bind, so the delayed rebind from refreshData does not start another
         * load.
         */
        boolean isLoaded;
        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment, parent, false);
            return new AllViewHolder(view);
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(AllViewHolder holder, int position) {

            // App type 1 loads a single country, city or scene according to the main scene type.
            // Any other app type copies the prebuilt index lists.
            if (isLoaded == false) {
                if (GlobalParam.getCurrentAppType() == 1){
                    if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                        Log.d("zhouxi", "23333:loadCountry");
                        loadDataWhenCountryMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                        Log.d("zhouxi", "23333:loadCity");
                        loadDataWhenCityMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {

                        Log.d("zhouxi", "23333:loadScene");
                        loadDataWhenSceneMode();
                    }
                } else{
                    Log.d("zhouxi", "23333:loadWorld");
                    loadData();
                }

                isLoaded = true;
                Log.d("zhouxi", "6666555545:");
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        /**
         * Finds every card view, stores it in the fragment's fields and wires up the listeners.
         * The load methods and refreshView depend on these fields, so they must run after this
         * constructor.
         */
        public class AllViewHolder extends RecyclerView.ViewHolder {
            @SuppressLint("NewApi")
            public AllViewHolder(View nestedScrollView) {
                super(nestedScrollView);

                cv_top = (CardView) nestedScrollView.findViewById(R.id.cv_top);
                ViewGroup.LayoutParams layoutParams = cv_top.getLayoutParams();
                // The cover card is half the screen width tall: 540 px on a 1080 px wide screen.
                layoutParams.height = (int) (screenWidth() / 2.0);

                ll_view_trip_note = (LinearLayout) nestedScrollView.findViewById(R.id.ll_view_trip_note);
                ll_view_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                        startActivity(intent);
                    }
                });

                ll_make_trip_note = (LinearLayout) nestedScrollView.findViewById(R.id.ll_make_trip_note);
                ll_make_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMainFragmentLoaded!=null){
                            onMainFragmentLoaded.createTraceLine();
                        }
                    }
                });


                btn_tour = (Button) nestedScrollView.findViewById(R.id.btn_tour);
                btn_tour.setOnClickListener(MainFragment.this);
                vp_top = (CustomViewPager) nestedScrollView.findViewById(R.id.vp_top);
                ll_vp_item = (LinearLayout) nestedScrollView.findViewById(R.id.ll_vp_item);

                cv_recommend_city = (CardView) nestedScrollView.findViewById(R.id.cv_recommend_city);
                rv_recommend_scene = (RecyclerView) nestedScrollView.findViewById(R.id.rv_recommend_scene);
                rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(), 2));
                rv_recommend_scene.setAdapter(recommendAdapter);

                cv_season = (CardView) nestedScrollView.findViewById(R.id.cv_season);
                tv_season_play = (TextView) nestedScrollView.findViewById(R.id.tv_season_play);
                rv_season = (RecyclerView) nestedScrollView.findViewById(R.id.rv_season);
                rv_season.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_season.setAdapter(cityAdapter);
                v_season_more = nestedScrollView.findViewById(R.id.v_season_more);
                // With app type 1 the season "more" link is not wired up, and its label is hidden.
                if (GlobalParam.getCurrentAppType() != 1) {
                    v_season_more.setOnClickListener(MainFragment.this);
                }else {
                    TextView tv_destination_more = (TextView)nestedScrollView.findViewById(R.id.tv_destination_more);
                    tv_destination_more.setVisibility(View.GONE);
                }


                cv_theme = (CardView) nestedScrollView.findViewById(R.id.cv_theme);
                rv_theme_play = (RecyclerView) nestedScrollView.findViewById(R.id.rv_theme_play);
                rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(), 3));
                if (GlobalParam.getCurrentAppType() != 1) {
                    rv_theme_play.setAdapter(themePlayAdapter);
                }else {
                    cv_theme.setVisibility(View.GONE);

                    // With app type 1 the theme card is always hidden. The season card is also
                    // hidden when the main tour is type 0 or 2.
                    if(MyApp.getInstance().mainTourData.getTourType()==0||MyApp.getInstance().mainTourData.getTourType()==2){
                        cv_season.setVisibility(View.GONE);
                    }
                }
                v_theme_play_more = nestedScrollView.findViewById(R.id.v_theme_play_more);
                v_theme_play_more.setOnClickListener(MainFragment.this);
                cv_download = (CardView) nestedScrollView.findViewById(R.id.cv_download);
                rv_download = (RecyclerView) nestedScrollView.findViewById(R.id.rv_download);
                rv_download.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // The download list is created together with its adapter. Until then,
                // refreshDownloadDestination skips its work because cv_download is still null.
                downloadDataBaseObjects = new ArrayList<>();
                downloadAdapter = new DownloadAdapter(downloadDataBaseObjects);
                rv_download.setAdapter(downloadAdapter);
                v_voice_more = nestedScrollView.findViewById(R.id.v_voice_more);
                v_voice_more.setOnClickListener(MainFragment.this);
                rv_voice = (RecyclerView) nestedScrollView.findViewById(R.id.rv_voice);
                cv_voice = (CardView) nestedScrollView.findViewById(R.id.cv_voice);
                rv_voice.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_voice.setAdapter(voiceAdapter);


                // The inner grids do not scroll on their own, so vertical drags scroll rv_main.
                // The extra calls below are limited to API 21 and up.
                rv_recommend_scene.setNestedScrollingEnabled(false);
                rv_season.setNestedScrollingEnabled(false);
                rv_theme_play.setNestedScrollingEnabled(false);

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    vp_top.setNestedScrollingEnabled(false);
                    cv_top.setNestedScrollingEnabled(false);
                    cv_recommend_city.setNestedScrollingEnabled(false);
                    cv_season.setNestedScrollingEnabled(false);
                    cv_theme.setNestedScrollingEnabled(false);
                    cv_download.setNestedScrollingEnabled(false);
                    rv_download.setNestedScrollingEnabled(false);
                    cv_voice.setNestedScrollingEnabled(false);
                    rv_voice.setNestedScrollingEnabled(false);
                }

                vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        settemSelect(ll_vp_item,position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // While the pager is being dragged, pull-to-refresh is switched off so a
                        // sideways swipe is not taken as a refresh gesture.
                        if (swipeRefreshLayout!=null){
                            if (state==ViewPager.SCROLL_STATE_DRAGGING){
                                swipeRefreshLayout.setEnabled(false);
                            }else {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    }
                });


                // For app type 2, or main scene type 1, the recommendation heading changes when
                // the stored value for the last known location id is positive.
                if (GlobalParam.getCurrentAppType() == 2) {
                    int id = DataLoad.getIntVal("" + TourDataTool.getLastKnownLocationId());
                    if (id > 0) {
                        TextView textView = (TextView) itemView.findViewById(R.id.tv_recomend_to_you);
                        textView.setText(textView.getContext().getString(R.string.now_city));
                    }
                }else if(GlobalParam.getInstance().getAppMainSceneType()== 1){
                    int id = DataLoad.getIntVal("" + TourDataTool.getLastKnownLocationId());
                    if (id > 0) {
                        TextView textView = (TextView) itemView.findViewById(R.id.tv_recomend_to_you);
                        textView.setText(textView.getContext().getString(R.string.now_city));
                    }
                }

                // itemView is the same view that was passed to the constructor, so these lookups
                // search the same layout.
                v_download_more = itemView.findViewById(R.id.v_download_more);
                tv_download_more = (TextView)itemView.findViewById(R.id.tv_download_more);
            }
        }
    }

    private boolean isRefreshView;
    /**
     * On a 1080 px screen with 32 px margins, small is (1080 - 64) / 3 = 338 px and big is (1080 -
     * 64) / 2 = 508 px, both truncated to int.
     */
    private void measureGrid() {
        float margin = getResources().getDimension(R.dimen.card_left_right_margin);
        float small = (screenWidth() - 2*margin)/3;
        float big = (screenWidth() - 2*margin)/2;
        smallGridWidthAndHeight = (int)small;
        bigGridWidthAndHeight = (int)big;
    }

    /**
     * Builds one page view per cover entry ahead of time in update(). getCount reports the number
     * of built views, not the number of entries.
     */
    public class TopPagerAdapter extends PagerAdapter {
        private List<TopRecommendObject> items;
        public static final String countrycover = "appcover.jpg";

        private List<View> views;

        public TopPagerAdapter(List<TopRecommendObject> items) {
            this.items = items;
            views = new ArrayList<>();
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are taken from the prebuilt list, so update() must have run for this position.
            // Each page then gets its text, image and click handler.
            View view = views.get(position);

            TextView topTextView = (TextView) view.findViewWithTag("top");
            TextView bottomTextView = (TextView) view.findViewWithTag("bottom");
            String desc = items.get(position).desc;
            // A description with one "\r\n" splits into a top and a bottom line. A description
            // with more than two parts leaves both text views unset.
            String[] descArray = desc.split("\r\n");
            if (descArray.length == 1) {
                topTextView.setText(desc);
            } else if (descArray.length == 2) {
                topTextView.setText(descArray[0]);
                bottomTextView.setText(descArray[1]);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                view.setTransitionName("image");
            }
            ImageView imageView = (ImageView) view.findViewWithTag("tag");
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            // The cover image named countrycover is read from the app assets. Other images load
            // through MyApp, and its callback posts the bitmap to the UI thread.
            if (items.get(position).image.equals(countrycover)) {
                try {
                    InputStream image = MyApp.getInstance().getAssets().open(countrycover);
                    Bitmap bitmap = BitmapFactory.decodeStream(image);
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                MyApp.getInstance().loadMidImageUnlimted(items.get(position).image, imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bmp);
                                    }
                                });
                            }
                        } catch (Exception exception) {

                        }
                    }

                        @Override
                        public void onFailed() {

                        }
                    });
                }

            View topView = (View) view.findViewWithTag("topView");
            topView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {

                    TopRecommendObject topRecommendObject = items.get(position);
                    // Type 10 opens the web view with the id as the URL. Types 0 to 3 open the
                    // detail page. Other types do nothing.
                    if (topRecommendObject.type == 10) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", topRecommendObject.id);
                        MainFragment.this.startActivity(intent);
                    } else if (topRecommendObject.type == 0 ||
                            topRecommendObject.type == 2 ||
                            topRecommendObject.type == 3 ||
                            topRecommendObject.type == 1) {
                        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                        Intent intent = getToDeailActivityIntent(appCompatActivity, topRecommendObject);
                        MainFragment.this.getActivity().startActivity(intent);
                    }
                }
            });
            container.addView(view);
            return view;
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        /**
         * The page views are rebuilt after the superclass notification. refreshView then sets the
         * adapter again, so the pager reads the new count.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("zhouxi", "notifyDataSetChanged" + items.size());
            update();
        }

        /**
         * With an empty list nothing is rebuilt, so the pages from the previous list are kept.
         * Each page is a cropped image, two centered white lines and a full-size overlay that
         * takes clicks.
         */
        public void update() {
            if (items.size() > 0)
            {
                views.clear();
                for (int i=0; i<items.size();i++) {

                    int match_parent = ViewGroup.LayoutParams.MATCH_PARENT;
                    int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;
                    RelativeLayout rootView = new RelativeLayout(getContext());
                    rootView.setLayoutParams(new ViewGroup.LayoutParams(match_parent,match_parent));

                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
                    rootView.addView(imageView);

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(wrap_content,wrap_content);
                    linearLayoutLayoutParams.leftMargin = dp2Px(16);
                    linearLayoutLayoutParams.rightMargin = dp2Px(16);
                    linearLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    linearLayout.setLayoutParams(linearLayoutLayoutParams);
                    linearLayout.setGravity(Gravity.CENTER);
                    rootView.addView(linearLayout);

                    TextView textViewTop = new TextView(getContext());
                    textViewTop.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));
                    textViewTop.setTag("top");
                    textViewTop.setGravity(Gravity.CENTER);
                    textViewTop.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.xunfei_activity_title));
                    linearLayout.addView(textViewTop);

                    TextView textViewBottom = new TextView(getContext());
                    textViewBottom.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));
                    textViewBottom.setTag("bottom");
                    textViewBottom.setGravity(Gravity.CENTER);
                    textViewBottom.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.text_size_small));
                    linearLayout.addView(textViewBottom);

                    View topView = new View(getContext());
                    RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(match_parent,match_parent);
                    topView.setLayoutParams(topViewLP);
                    topView.setTag("topView");
                    // The overlay gets the theme's selectable background for touch feedback. If
                    // that fails, the overlay simply has no background.
                    try {
                        int[] attrs = {android.R.attr.selectableItemBackground};
                        TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs);
                        Drawable d = a.getDrawable(0);
                        a.recycle();
                        topView.setBackgroundDrawable(d);
                    } catch (Exception exception) {

                    }
                    rootView.addView(topView);

                    views.add(rootView);
                }
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Shows up to six finished downloads, each with its thumbnail and, when a location is known,
     * its distance.
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        private List<DownloadDataBaseObject> dataSource;
        public DownloadAdapter(List<DownloadDataBaseObject> list) {
            dataSource = list;
        }

        @Override
        public int getItemCount() {
            return dataSource == null ? 0 : dataSource.size() < 6 ? dataSource.size() : 6;
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            // A recycled cell is cleared first so it does not show the previous item's distance or
            // image while loading.
            holder.textView_to.setText(null);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            DownloadDataBaseObject downloadDataBaseObject = dataSource.get(position);
            holder.textView.setText(downloadDataBaseObject.tour_name);
            ITourData itourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
            if (itourData != null) {
                GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                // A rough location is used only when both coordinates are more than 0.01 away from
                // zero, so an unset location gives no distance text.
                if (Math.abs(geoCoordinate.getLatitude())>0.01 && Math.abs(geoCoordinate.getLongitude())>0.01){
                    double nowLatitude = geoCoordinate.getLatitude();
                    double nowLongitude = geoCoordinate.getLongitude();
                    double poiLatitude = itourData.getTourLat();
                    double poiLongitude = itourData.getTourLng();
                    float[] results = new float[1];
                    // Location.distanceBetween writes the distance in meters into results[0]. It
                    // is truncated to int before formatting.
                    android.location.Location.distanceBetween(nowLatitude,nowLongitude, poiLatitude, poiLongitude, results);
                    int fDis = (int)(results[0]);

                    SpannableStringBuilder strTmp = null;
                    if(fDis > -1)
                    {
                        strTmp = new SpannableStringBuilder();
                        strTmp.append(getString(R.string.destance));
                        String string = OtherUtil.FormatDistanceNew(fDis, "1");
                        SpannableString spannableString = new SpannableString(string);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_card_title)),0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strTmp.append(spannableString);
                    }

                    holder.textView_to.setText(strTmp);
                }

                String thumb = itourData.getThumbName();
                holder.imageView.setTag(thumb);
                MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        try{
                            Bitmap bitmap = cropBitmapToSquare(bmp);
                            final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(),bitmap);
                            roundedBitmapDrawable.setCornerRadius(bitmap.getHeight()/ratio);
                            roundedBitmapDrawable.setAntiAlias(true);
                            if (getActivity()!=null){
                                Activity activity = getActivity();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageDrawable(roundedBitmapDrawable);
                                    }
                                });
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else {
                // With no local tour data, a data load is started with data type 0. The receiver
                // above redraws the cell when a matching broadcast with data type 0 arrives.
                DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
            }
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            View view = LayoutInflater.from(arg0.getContext()).inflate(R.layout.view_main_fragment_destination, arg0, false);
            ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight+dp2Px(50));
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.getLayoutParams().height = smallGridWidthAndHeight - dp2Px(8);
            imageView.getLayoutParams().width = imageView.getLayoutParams().height;
            view.setLayoutParams(rootLayoutParams);
            return new DownloadViewHolder(view);
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public TextView textView_to;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                textView_to = (TextView) itemView.findViewById(R.id.textView_to);

                // Opens the detail page with only id, type and name; no image is passed.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadDataBaseObject downloadDataBaseObject = dataSource.get(getLayoutPosition());
                        Intent intent = new Intent(v.getContext(),DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",downloadDataBaseObject.tour_id);
                        bundle.putInt("type",downloadDataBaseObject.tour_type);
                        bundle.putString("name",downloadDataBaseObject.tour_name);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Also set again in onCreate before voiceAdapter is built, so the adapter uses that new list.
     */
    private List<Object> cityOrCountryVoiceJSONObjects = new ArrayList<Object>();
    /**
     * Circular-thumbnail grid used for both the season card and the voice card, limited to six
     * cells. It draws model cities, hot spots and voice objects; other objects show only the
     * default image.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder>{
        private List<Object> source;

        public CityAdapter(List<Object> list) {
            source = list;
        }

        @Override
        public int getItemCount() {
            return source == null ? 0 : source.size()<=6 ? source.size() : 6;
        }

        @Override
        public void onBindViewHolder(CityViewHolder arg0, int arg1) {
            Object object = source.get(arg1);
            arg0.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            arg0.textView.setText(null);
            if (object != null)
            {
                String thumb = null;
                String name  = null;
                if (object instanceof ModelCityObject){
                    ModelCityObject cityObject = (ModelCityObject) object;
                    thumb = cityObject.getThumb_file_md5();
                    name = cityObject.getName();
                }else if (object instanceof HotSpot){
                    HotSpot hotSpot = (HotSpot) object;
                    thumb = hotSpot.thumb_image_file_md5;
                    name = hotSpot.name;
                }else if (object instanceof CityOrCountryVoiceJSONObject){
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) object;
                    thumb = cityOrCountryVoiceJSONObject.thumb_md5;
                    name = cityOrCountryVoiceJSONObject.name;
                }
                if (name != null){
                    arg0.textView.setText(name);
                }
                if (thumb != null){
                    final String key = thumb;
                    arg0.imageView.setTag(thumb);
                    MyApp.getInstance().loadMidImageUnlimted(thumb, arg0.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                            // The bitmap is used only if the view's tag still equals the key it
                            // was requested with, so a recycled cell does not get an image meant
                            // for its earlier item.
                            if (arg0.imageView.getTag() != null && iv.getTag() != null
                                    && key.equals(iv.getTag()) && bmp!=null){
                                Bitmap bitmap = cropBitmapToSquare(bmp);
                                final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(),bitmap);
                                // After cropping to a square, a radius of half the width gives a
                                // full circle.
                                roundedBitmapDrawable.setCornerRadius(bitmap.getWidth()/2);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            arg0.imageView.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }

        /**
         * Built in code: a small square cell with an inner square 8dp smaller holding an image at
         * 80% of it and one line of text. With a 338 px cell and 24 px for 8dp, the image is
         * (int)(314 * 0.8) = 251 px.
         */
        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            int wrap_content = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int match_parent = LinearLayout.LayoutParams.MATCH_PARENT;

            RelativeLayout mainLayout = new RelativeLayout(arg0.getContext());
            ViewGroup.LayoutParams mainLayoutLayoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight,smallGridWidthAndHeight);
            mainLayout.setLayoutParams(mainLayoutLayoutParams);

            LinearLayout rootView = new LinearLayout(arg0.getContext());
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(match_parent,match_parent);
            rootView.setLayoutParams(rootViewLayoutParams);
            rootView.setGravity(Gravity.CENTER);

            LinearLayout contentView = new LinearLayout(arg0.getContext());
            int size = smallGridWidthAndHeight - dp2Px(8);
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(size,size);
            contentView.setGravity(Gravity.CENTER);
            contentView.setLayoutParams(contentViewLayoutParams);
            contentView.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(arg0.getContext());
            int imageViewWidth = (int)(size*0.8f);
            LinearLayout.LayoutParams imageViewLayoutParams = new  LinearLayout.LayoutParams(imageViewWidth,imageViewWidth);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");

            TextView textView = new TextView(arg0.getContext());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(wrap_content,wrap_content);
            textViewLayoutParams.topMargin = dp2Px(4);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(arg0.getResources().getColor(R.color.color_card_more));
            textView.setEllipsize(TextUtils.TruncateAt.END);

            contentView.addView(imageView);
            contentView.addView(textView);
            rootView.addView(contentView);
            mainLayout.addView(rootView);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(match_parent,match_parent);
            topView.setLayoutParams(topViewLP);
            topView.setTag("topView");
            try{
                int[] attrs = {android.R.attr.selectableItemBackground};
                TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable d = a.getDrawable(0);
                a.recycle();
                topView.setBackgroundDrawable(d);
            }catch (Exception e){

            }
            mainLayout.addView(topView);

            return new CityViewHolder(mainLayout);
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;

            public CityViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewWithTag("textView");
                imageView = (ImageView) itemView.findViewWithTag("imageView");

                // Type 3 voice entries with sub-spots open the city voice page; other type 3
                // entries open the spot voice page with the whole list and this position. Other
                // voice entries open the city voice page, and non-voice entries open the detail
                // page.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = source.get(getLayoutPosition());
                        if (object!=null){

                            if (object instanceof CityOrCountryVoiceJSONObject){
                                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) object;
                                if (cityOrCountryVoiceJSONObject.object_type_id == 3){
                                    int id = cityOrCountryVoiceJSONObject.complex_id;
                                    int type = cityOrCountryVoiceJSONObject.object_type_id;
                                    ITourData itData = TourDataTool.getCompleteTourDataForId(id, type);
                                    if(itData != null
                                            && itData.getComplexNum()>0)
                                    {
                                        MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), cityOrCountryVoiceJSONObject, false);
                                    }
                                    else
                                    {
                                        MyApp.startSpotTrueVoiceActivity((AppCompatActivity) getActivity(), source, getLayoutPosition());
                                    }
                                }else{
                                    MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), cityOrCountryVoiceJSONObject, false);
                                }
                            }
                            else
                            {
                                getContext().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(), object));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Theme grid of up to six square cells with a caption band along the bottom. It reads
     * themePlayObjectList directly, not a list passed in.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder>{
        /**
         * One gradient is built on the first holder and shared by every caption band.
         */
        private Drawable textBg;

        @SuppressLint("NewApi")
        @Override
        public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight,smallGridWidthAndHeight));
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            rootView.setTag("rootView");
            if (Build.VERSION.SDK_INT>19){
                rootView.setTransitionName("main");
            }
            int size = smallGridWidthAndHeight - dp2Px(8);

            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout relativeLayout2 = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,dp2Px(24));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout2.setLayoutParams(lp);

            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(textViewLp);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");

            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            if (textBg == null)
            {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
                // size and ratio are both ints, so the division truncates before the float
                // conversion: 314 / 50 gives 6.
                float r = size/ratio;
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0,r, r, r, r});
                textBg = gradientDrawable;
            }
            relativeLayout2.setBackgroundDrawable(textBg);

            view.setTag("view");

            relativeLayout2.addView(textView);
            relativeLayout.addView(imageView);
            relativeLayout.addView(relativeLayout2);

            relativeLayout.addView(view);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(-1,-1);
            topView.setLayoutParams(topViewLP);
            topView.setTag("topView");
            try{
                int[] attrs = {android.R.attr.selectableItemBackground};
                TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable d = a.getDrawable(0);
                a.recycle();
                topView.setBackgroundDrawable(d);
            }catch (Exception e){

            }
            relativeLayout.addView(topView);

            rootView.addView(relativeLayout);

            return new ThemePlayViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final ThemePlayViewHolder holder, int position) {
            holder.image.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            ThemePlayObject themePlayObject = themePlayObjectList.get(position);
            if (themePlayObject != null) {
                holder.textView.setText(themePlayObject.name);
                // Concatenating with "" turns a null name into the text "null", so thumb itself is
                // never null.
                String thumb = "" + themePlayObject.thumb_file_md5;
                holder.image.setTag(thumb);
                MyApp.getInstance().loadMidImage(thumb, holder.image, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        if (holder.image.getTag() != null && iv.getTag() != null) {
                            if (thumb.equals(iv.getTag())) {
                                Bitmap bitmap = cropBitmapToSquare(bmp);
                                final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(),bitmap);
                                roundedBitmapDrawable.setCornerRadius(bitmap.getHeight()/ratio);
                                roundedBitmapDrawable.setAntiAlias(true);

                                if (getActivity()!=null) {
                                    Activity activity = getActivity();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            holder.image.setImageDrawable(roundedBitmapDrawable);

                                        }
                                    });
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return themePlayObjectList.size()<=6 ? themePlayObjectList.size() : 6;
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image =  (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("topView");

                // Opens MoreActivity with code 7, the theme's name as title and its type as id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemePlayObject themePlayObject = themePlayObjectList.get(getLayoutPosition());
                        if (themePlayObject != null) {
                            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                            Intent intent = new Intent(appCompatActivity, MoreActivity.class);
                            intent.putExtra("data", 7);
                            intent.putExtra("title", themePlayObject.name);
                            intent.putExtra("id", themePlayObject.type);
                            appCompatActivity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the recommendation list as two items: item 0 is one big square tile for entry 0, and
     * item 1 is a nested 2x2 grid for entries 1 to 4.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        public int TYPE_VIEW = 0;
        public int TYPE_ADAPTER = 1;
        public List<Object> recommendObjects;

        public RecommendAdapter(List<Object> recommendObjects) {
            this.recommendObjects = recommendObjects;
        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing. Otherwise there are always two items, even when only
            // entry 0 exists.
            return recommendObjects.size() == 0 ? 0 : 2;
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder arg0, int arg1) {
            // The big tile first reads the thumbnail file from disk. If the file is missing, it
            // downloads it on a new thread and decodes it on the UI thread. The bitmap is shown
            // only if the view's tag still matches.
            if (arg1 == 0){
                if (arg0.ViewType == TYPE_VIEW) {
                    Object object  = recommendObjects.get(0);
                    if (object != null) {
                        String name  = null;
                        String thumb = null;
                        arg0.textView.setText(null);
                        arg0.imageView.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());

                        if (object instanceof RecommendObject){
                            RecommendObject recommendObject = (RecommendObject) object;
                            name = recommendObject.name;
                            thumb = recommendObject.thumb_file_md5;
                        }else if (object instanceof ITourData){
                            ITourData iTourData = (ITourData) object;
                            name = iTourData.getTourName();
                            thumb = iTourData.getThumbName();
                        }
                        if (name != null) {
                            arg0.textView.setText(name);
                        }
                        if (thumb != null) {
                            arg0.imageView.setTag(thumb);

                            String icon = thumb;
                            ImageView iv_topimg = arg0.imageView;
                            if (icon == null || icon.isEmpty()){
                                return;
                            }
                            File file = new File(DefinitionAdv.getThumbPath() + File.separator + icon);
                            if (file.exists() && file.isFile()) {
                                Bitmap topBitmap = BitmapFactory.decodeFile(file.toString());
                                if (iv_topimg.getTag()!=null && iv_topimg.getTag().equals(icon)){
                                    iv_topimg.setImageBitmap(topBitmap);
                                }
                            } else {

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageDownloaderClass imageDownloaderClass = new ImageDownloaderClass();
                                        final ImageDownloadStatus imageDownloadStatus = imageDownloaderClass.DownloadMidPicture(icon);
                                        // Only this download status leads to decoding the file.
                                        // Any other status leaves the default image in place.
                                        if (imageDownloadStatus.getStatus()== 10001){
                                            if (getActivity()!=null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        File file = imageDownloadStatus.getFile();
                                                        if (file.exists() && file.isFile()) {
                                                            Bitmap topBitmap = BitmapFactory.decodeFile(file.toString());
                                                            if (iv_topimg.getTag()!=null && iv_topimg.getTag().equals(icon)){
                                                                iv_topimg.setImageBitmap(topBitmap);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                };
                                Thread thread = new Thread(runnable);
                                thread.start();
                            }
                        }
                    }
                }
            }else if(arg1 == 1){
                // A new SmallAdapter is created on each bind. It reads recommendObjects when its
                // cells are bound.
                if (arg0.ViewType == TYPE_ADAPTER) {
                    SmallAdapter smallAdapter = new SmallAdapter();
                    arg0.recyclerView.setAdapter(smallAdapter);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_VIEW : TYPE_ADAPTER;
        }

        /**
         * Both item types sit in a big-cell-sized square. Type 0 gets the tile view, and type 1
         * gets a two-column RecyclerView filling the square.
         */
        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            LinearLayout rootView = new LinearLayout(arg0.getContext());
            rootView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams rootViewLayoutParams =  new ViewGroup.LayoutParams(bigGridWidthAndHeight,bigGridWidthAndHeight);
            rootView.setLayoutParams(rootViewLayoutParams);

            int type = 0;
            if (arg1==0){
                type = TYPE_VIEW;
                rootView.addView(getContentView(bigGridWidthAndHeight, arg0.getContext()));
            }else if(arg1==1){
                type = TYPE_ADAPTER;
                RecyclerView recyclerView = new RecyclerView(arg0.getContext());
                LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight);
                recyclerView.setLayoutParams(recyclerViewLayoutParams);
                recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                recyclerView.setTag("recyclerView");
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));

                rootView.addView(recyclerView);
            }
            return new RecommendViewHolder(rootView, type, 0);
        }

        /**
         * Builds a tile: an image filling a square 8dp smaller than widthAndHeight, a 24dp caption
         * band with rounded bottom corners, and a clickable overlay. Both branches compute the
         * width the same way.
         */
        private View getContentView(int widthAndHeight, Context context) {
            int width;
            if (widthAndHeight == bigGridWidthAndHeight){
                width = bigGridWidthAndHeight - dp2Px(8);
            }else {
                width = widthAndHeight - dp2Px(8);
            }
            int match_parent = RelativeLayout.LayoutParams.MATCH_PARENT;
            int wrap_content = RelativeLayout.LayoutParams.WRAP_CONTENT;


            RelativeLayout contentView = new RelativeLayout(context);
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(width,width);
            contentView.setLayoutParams(contentViewLayoutParams);
            contentView.setTag("contentView");


            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                    match_parent, match_parent);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");
            contentView.addView(imageView);


            RelativeLayout bottomRelativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams bottomRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(match_parent,dp2Px(24));
            bottomRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomRelativeLayout.setLayoutParams(bottomRelativeLayoutLayoutParams);
            bottomRelativeLayout.setTag("bottomRelativeLayout");
            contentView.addView(bottomRelativeLayout);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
            // The int division truncates: a 484 px tile gives a radius of 9.
            float r = width/ratio;
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0,r, r, r, r});
            bottomRelativeLayout.setBackgroundDrawable(gradientDrawable);


            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(wrap_content, wrap_content);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            bottomRelativeLayout.addView(textView);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(match_parent, match_parent);
            topView.setLayoutParams(topViewLP);
            topView.setTag("topView");
            try {
                int[] attrs = {android.R.attr.selectableItemBackground};
                TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable d = a.getDrawable(0);
                a.recycle();
                topView.setBackgroundDrawable(d);
            } catch (Exception exception) {

            }
            contentView.addView(topView);
            return contentView;
        }

        /**
         * Fills the 2x2 grid with entries 1 to 4. Missing entries leave their cell invisible.
         */
        public class SmallAdapter extends RecyclerView.Adapter<RecommendViewHolder> {

            @Override
            public int getItemCount() {
                return 4;
            }

            @Override
            public void onBindViewHolder(RecommendViewHolder arg0, int arg1) {
                Object object = null;
                try{
                    // Cell arg1 shows entry arg1 + 1. An index past the end is caught and leaves
                    // object null.
                    object = recommendObjects.get(arg1+1);
                }catch (Exception ex){

                }
                if (object != null) {
                    String name = null;
                    String thumb = null;
                    if (object instanceof RecommendObject){
                        RecommendObject recommendObject = (RecommendObject) object;
                        name = recommendObject.name;
                        thumb = recommendObject.thumb_file_md5;
                    }else if (object instanceof ITourData){
                        ITourData iTourData = (ITourData) object;
                        name = iTourData.getTourName();
                        thumb = iTourData.getThumbName();
                    }

                    if (arg0.ViewType == TYPE_VIEW) {
                        arg0.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                        arg0.textView.setText(null);
                        if (name != null) {
                            arg0.textView.setText(name);
                        }
                        if (thumb != null) {
                            final String key = thumb;
                            arg0.imageView.setTag(thumb);
                            MyApp.getInstance().loadMidImageUnlimted( thumb, arg0.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {

                                    /**
                                     * 防止滑动加载到错位问题
                                     */
                                    if (arg0.imageView.getTag() != null && iv.getTag() != null) {
                                        if (key.equals(iv.getTag())) {
                                            Bitmap bitmap = cropBitmapToSquare(bmp);
                                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(),bitmap);
                                            roundedBitmapDrawable.setCornerRadius(bitmap.getWidth()/ratio);
                                            if (getActivity()!=null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        arg0.imageView.setImageDrawable(roundedBitmapDrawable);
                                                    }
                                                });
                                            }
                                        }

                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });

                        }
                    }
                } else {
                    arg0.itemView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public RecommendViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
                LinearLayout rootView = new LinearLayout(arg0.getContext());
                // Each small cell is half of the big cell, so two columns fill the big square
                // exactly.
                int width = bigGridWidthAndHeight/2;
                ViewGroup.LayoutParams rootViewLayoutParams =  new ViewGroup.LayoutParams(width,width);
                rootView.setLayoutParams(rootViewLayoutParams);
                rootView.setGravity(Gravity.CENTER);
                rootView.addView(getContentView(bigGridWidthAndHeight/2, arg0.getContext()));
                return new RecommendViewHolder(rootView, TYPE_VIEW, 1);
            }
        }


        /**
         * ViewType decides which child views are looked up. adapterType is the offset from the
         * layout position to the list index used on click.
         */
        public class RecommendViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView textView;
            public RecyclerView recyclerView;
            public int ViewType;
            public RelativeLayout contentView;
            public RelativeLayout bottomRelativeLayout;

            @SuppressLint("NewApi")
            public RecommendViewHolder(View itemView, final int ViewType, final int adapterType) {
                super(itemView);
                this.ViewType = ViewType;
                if (ViewType == TYPE_VIEW) {
                    contentView             = (RelativeLayout) itemView.findViewWithTag("contentView");
                    imageView               = (ImageView) itemView.findViewWithTag("imageView");
                    bottomRelativeLayout    = (RelativeLayout) itemView.findViewWithTag("bottomRelativeLayout");
                    textView                = (TextView) itemView.findViewWithTag("textView");

                    View topView = (View) itemView.findViewWithTag("topView");
                    topView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The big tile has offset 0 and position 0, so it opens entry 0. A
                            // small cell has offset 1, so the cell at position 2 opens entry 3,
                            // the same entry that SmallAdapter showed in it.
                            int truePosition = adapterType + getLayoutPosition();
                            Object object = recommendObjects.get(truePosition);
                            if (object != null) {
                                getActivity().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(), object));
                            }
                        }
                    });

                } else if(ViewType == TYPE_ADAPTER) {
                    // The nested grid does not scroll on its own, so drags go to the outer lists.
                    recyclerView = (RecyclerView) itemView.findViewWithTag("recyclerView");
                    if (Build.VERSION.SDK_INT >= 21){
                        recyclerView.setNestedScrollingEnabled(false);
                    }

                }
            }
        }


    }

    /**
     * Crops the largest centered square. A 400x300 bitmap is cut at x = 200 - 150 = 50 to 300x300,
     * and the second cut then uses offset 0. A 300x400 bitmap skips the first cut and is cut at y
     * = 200 - 150 = 50.
     */
    private Bitmap cropBitmapToSquare(Bitmap bmp) {
        if (bmp.getWidth() >= bmp.getHeight()) {

            bmp = Bitmap.createBitmap(
                    bmp,
                    bmp.getWidth() / 2 - bmp.getHeight() / 2,
                    0,
                    bmp.getHeight(),
                    bmp.getHeight()
            );

        }

        bmp = Bitmap.createBitmap(
                bmp,
                0,
                bmp.getHeight() / 2 - bmp.getWidth() / 2,
                bmp.getWidth(),
                bmp.getWidth()
        );

        return bmp;
    }

}
