package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alnora.ahjhs.data.AlikeMarkerObject;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ExploreObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.MarkerGroupObject;
import com.alnora.ahjhs.data.Route;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.SharedPrefUtil;
import com.alnora.ahjhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.popupwindow.SpotAlikePopupwindow;
import com.alnora.ahjhs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Guide map screen. It reacts to TTS and ring player state, marker clicks and the foot animation
 * along tour lines, and supplies the map's start position, zoom and route.
 */
@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
        RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {

    private static int BOTTOM_LAYOUT_GET_LOCATION = 0x68;

    private AbstractMapLayout mapLayout;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;
    private boolean isOtherButtonShow ;

    private SpotAlikePopupwindow spotAlikePopupwindow;
    private SpotExplorePopupwindow spotExplorePopupwindow;
    private Button btn_find;
    public static boolean isAnalogPlay = false;
    String totalPlayTime;
    int audioDuration;
   ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    // 播放指示
   ImageView forplay, forplay_next, forplay_last;
    Button btn_rg_play;
    TextView play_audiotime;
    // 底部绘制的布局
    private LinearLayout ll_exception;
    int currentFootIndex = 0;
    private List<Route> mRouteList = new ArrayList<>();
    ITourData selectObject = null;
    private boolean is_top_audio_playing = false;
    int topplayedid = -1;
    private File path = null;
    private NewMapClick mNewMapClick;
    private PlayButtonGeneral btn_miniplayer;
    boolean animalopen = false;
    String lastTourLineName;
    private int bottomLayoutType;
    @Override
    public void onSpeakStop() {   //播放停止
        MyApp.saveLog("  Fragment onSpeakStop ...", "clearSelectMarker.txt");
                playStoping();
    }

    @Override
    public void onSpeakStart() {  //播放开始
        MyApp.saveLog("  Fragment onSpeakStart ...", "clearSelectMarker.txt");
        ITourData td = MyApp.getInstance().getTtsService().getTourData();
        if (td != null) {
            if (td != null) {
                Log.e("playwindow", "td.getTourId()=" + td.getTourId() + " " + td.getTourName());
                Log.e("playwindow", "如果正在播放的景点与当前播报的景点不同");
                MyApp.saveLog("如果正在播放的景点与当前播报的景点不同", "logtts.txt");
                // The selection follows whatever the TTS service is reading, so the play window
                // shows that tour.
                setSelectObject(td);
                showPlayWindowUIChange(selectObject);
            }
            if (MyApp.getInstance().getTtsService().getTourData() != null
                    && MyApp.getInstance().getTtsService().IsTTSMode()) {
                if (td != null) {
                    // The third-party navigation target is set from the new selection only in TTS
                    // mode.
                    thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(),
                            selectObject.getTourLng(), selectObject.getTourName());
                }
                MyApp.saveLog("正在播放的景点与当前播报的景点不同", "logtts.txt");
                //播放的景点与当前播报的景点不同需要重置
                toplayreset(td);
                setAudioPlayStatus(true, "onSpeakStart() 1");
                btn_miniplayer.play(is_top_audio_playing);
                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);
                if (td != null) {
                    autoPlayChange(td.getTourId(), "onSpeakStart()");
                }
            }
        }

    }

    @Override
    public void onSpeakPause() { //播放暂停
        MyApp.saveLog("  Fragment onSpeakPause ...", "clearSelectMarker.txt");
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioPlayStatus(false, "onSpeakPause() 1");
            // Set before play() so the mini player redraws its icon for the paused state.
            btn_miniplayer.isChangeDrawable = true;
            btn_miniplayer.play(is_top_audio_playing);
            // The foot icon returns to "play" only during analog play and only while it is
            // visible.
            if (isAnalogPlay&&forplay.getVisibility() == View.VISIBLE) {
                animalopen = false;
                forplay.setBackgroundResource(R.drawable.re_play);
            }
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent) { //播放进度
        updatetimer();
        // The time label and the cached totals change only while TTS mode plays the tour whose id
        // equals topplayedid.
        if (MyApp.getInstance().getTtsService().getTourData() != null && MyApp.getInstance().getTtsService().getTourData().getTourId() == topplayedid &&
                MyApp.getInstance().getTtsService().IsTTSMode()) {
            updatetimer();
            setAudioTime(MyApp.getInstance().getTtsService().getDisplayPlayTimer(), MyApp.getInstance().getTtsService().getDisplaySumPlayTimer());
            totalPlayTime = MyApp.getInstance().getTtsService().getDisplaySumPlayTimer();
            audioDuration = MyApp.getInstance().getTtsService().getPlaySumTimer();
        }
    }

    @Override
    public void sendMapParam(float zoom, double lat, double lng) {
        Log.e("test", "sendMapParam zoom " + zoom + " lat " + lat + " lng " + lng);
        // The zoom and centre are saved so getLastCoord and getMapZoom can restore them on the
        // next map start.
        GlobalParam gp = GlobalParam.getInstance();
        gp.setLastMapZoom(zoom);
        gp.setLastUseLat(lat);
        gp.setLastUseLng(lng);
        gp.SaveObjectData();
    }

    @Override
    public boolean btnChange(boolean status) {
        return false;
    }

    @Override
    public String getCacheParam() {
        return null;
    }

    @Override
    public boolean isShowSpot() {
        return true;
    }

    @Override
    public void RangeChange(boolean status) {

    }

    @Override
    public List<Integer> getCurrentRouteList() {
        List<Integer> route = null;
        // lastTourLineName must be non-null because isEmpty() is called on it. An empty name
        // returns null.
        if (!lastTourLineName.isEmpty()&&lastTourLineName.length()>=1){
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            Log.e("routefragment", "getCurrentRouteList index " +  index + " " + lastTourLineName);
            if(index>=0&& index< mRouteList.size()){
                route= mRouteList.get(index).getTourIdList();
            }else {
                Route routekey=null;
                ITourData lastgroup;
                if (GlobalParam.getCurrentAppType() == 2) {
                    lastgroup=MyApp.getLastSelectTourData();
                }else {
                    lastgroup=MyApp.getInstance().getMainTourData("getCurrentRouteList");
                }
                if (lastgroup!=null){
                    routekey=lastgroup.searchRouteForKey(lastTourLineName);
                }
                if (routekey!=null){
                    route=routekey.getTourIdList();
                }
            }

        }
        return route;
    }

    @Override
    public boolean isDrawTourLine() {
        return true;
    }

    @Override
    public TraceLine getTraceLine() {
        MyApp.saveLog(" map getTraceLine ..  ", "atrace.log");
        GlobalParam gp = GlobalParam.getInstance();
        String strCurrentStoryMd5= gp.getCurrentStory();
        MyApp.saveLog(" getTraceLine ..  strCurrentStoryMd5="+strCurrentStoryMd5, "atrace.log");
        // Returns today's guide trace line for the current story's MD5. It may be null, and then
        // nothing is logged.
        TraceLine traceLine=TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
         if (traceLine != null) {
             MyApp.saveLog(" getTraceLine ..  title="+traceLine.getLineTitle()+"  size "+traceLine.pointList.size(), "atrace.log");
        }
        return traceLine;
    }

    @Override
    public int getSelectSpotId() {
        return -1;
    }

    @Override
    public boolean isLineAnimate() {   //显示路线动画
        return false;
    }

    @Override
    public void markerClick(final Object obj) {
       //点击图标响应事件
        //根据obj的type做对应的操作
        if (obj == null) {
            record_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapLayout.mapFixedZoom();
                }
            }, 200);
        } else {
            // Every ITourData click updates the selection before any branch below. A SpotPlace
            // whose tour data type is 300 or more stops here, and none of the later handling runs.
            if (obj instanceof ITourData){
                setSelectObject((ITourData) obj);
                if (selectObject instanceof SpotPlace) {
                    SpotPlace sp = (SpotPlace) selectObject;
                    if (sp.getTourDataType() >= 300) {
                        return;
                    }
                }}
            if (obj instanceof SubObject) {
                SubObject subObj = (SubObject) obj;
                // A sub object not yet in the spot cache is loaded from disk when its data file
                // exists. Otherwise the full zip download is started.
                ITourData temptd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                if (temptd == null) {
                    String path = DataDownTool.getDataDownPath(subObj.complex_id, subObj.object_type_id, 0);
                    if ((new File(path)).exists()) {
                        DataLoad.startDataLoad(subObj.complex_id, subObj.object_type_id, 0);

                    } else {
                        Log.e("FenceTool", "startDownTask  newmap ");
                        DataDownloadRunnable.startDownTask(subObj.complex_id,
                                subObj.object_type_id, DataDownTool.data_type_all_zip);
                    }
                }
            }
            if (obj instanceof ExploreObject) {
                ExploreObject eo = (ExploreObject) obj;
                spotExplorePopupwindow.setExploreSpotPlaces(GlobalParam.getInstance()
                        .getExploreSpotPlaces(eo.parentType,eo.parentType));
                spotExplorePopupwindow.show();
            } else if (obj instanceof MarkerGroupObject) {  //marker组，移动屏幕范围

                    MarkerGroupObject mgo = (MarkerGroupObject) obj;
                    final double mgoLat = mgo.getTourLat();
                    final double mgoLng = mgo.getTourLng();
                    // The group's coordinate is converted before zooming. The zoom waits 900 ms,
                    // while a click on empty map waits 200 ms.
                    record_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GeoCoordinate coord = GeoCoordinate.autoConvertCoord(mgoLat, mgoLng);
                            mapLayout.mapFixedZoom(coord.getLatitude(), coord.getLongitude());
                        }
                    }, 900);
                }
            else if (obj instanceof AlikeMarkerObject) {  //alikeobject走这里
                AlikeMarkerObject eo = (AlikeMarkerObject) obj;
                // The popup is created once, anchored on btn_find, and reused. It is shown only
                // when the parent tour data is found.
                if (spotAlikePopupwindow == null) {
                    spotAlikePopupwindow = new SpotAlikePopupwindow(btn_find);
                }
                ITourData spuuu = MyApp.getInstance().getTourData(eo.getParentType(), eo.getParentId());
                if (spuuu != null) {
                    if (spuuu instanceof CityObject) {
                        CityObject spuuuu = (CityObject) spuuu;
                        spotAlikePopupwindow.setExploreSpotPlaces(spuuuu.getAllAlikeSpotList(eo));
                    } else if (spuuu instanceof SceneObject) {
                        SceneObject spuuuu = (SceneObject) spuuu;
                        spotAlikePopupwindow.setExploreSpotPlaces(spuuuu.getAllAlikeSpotList(eo));
                    }
                    spotAlikePopupwindow.show();
                }

            } else if (obj instanceof ITourData) { //ITourData

                MyApp.saveLog("ITourData called", "trace.log");
                ITourData td = (ITourData) obj;
                // A SpotPlace starts a full download with object type 3 only when its data file is
                // missing. It still opens the click panel.
                if (td instanceof SpotPlace) {
                    String path = DataDownTool.getDataDownPath(td.getId(), 3, 0);
                    if (!(new File(path)).exists()) {
                        Log.e("FenceTool", "startDownTask  newmap ");
                        DataDownloadRunnable.startDownTask(td.getId(),
                                3, DataDownTool.data_type_all_zip);
                    }
                } else {
                    // Tour type 100 is stored as the last selection and opens the full scene map
                    // instead of the click panel.
                    if (td.getTourType() == 100) {
                        TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), " ObjectTypeIdList.Continents NewGuidMapActivity_SdkMapNew ");
                        sceneMapFull(td.getTourId());
                        return;
                    }
                }
                // This shows selectObject, which was set at the top for any ITourData.
                if (mNewMapClick != null)
                    mNewMapClick.show(selectObject);
            }

        }

    }
    @Override
    public void sendMapCenter(double centerLat, double centerLng) {
    }
    @Override
    public int getInitMapType() {
        Log.e("getInitMapType", "getInitMapType called  ");
        // The result stays 100 unless a route for the last tour line is found (102), or a reboot
        // flag or recent saved position applies (101). App type 1 with main scene type 13 always
        // gets 100.
        int maptype=100;
        if ((GlobalParam.getCurrentAppType() == 1)&&
                GlobalParam.getInstance().getAppMainSceneType() == 13) {
            Log.e("getInitMapType", "getInitMapType RouteTour  ");
        }else {
            ITourData lastgroup=null;
            if (TourDataTool.getLastSelectedSpotType()==3)
            {

            }else {
                int index=getTourLineIndex(mRouteList,lastTourLineName);
                // Index 0 does not count here, while getCurrentRouteList accepts it.
                if (index>0){
                    Route routekey=null;
                    if (GlobalParam.getCurrentAppType() == 2) {
                        lastgroup= TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
                    }else {
                        lastgroup=MyApp.getInstance().getMainTourData("getInitMapType");
                    }
                    if (lastgroup!=null){
                        // A sub object is loaded from its local data first. When the load
                        // succeeds, the cached entry replaces it, so the route search runs on the
                        // loaded data.
                        if (lastgroup instanceof SubObject) {
                            SubObject obj= (SubObject) lastgroup;
                            boolean status = DataLoad.startDataLoad(obj.complex_id, obj.object_type_id, 0);
                            if (status) {
                                lastgroup = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.getId(), obj.getTourType());
                            }
                        }
                        routekey=lastgroup.searchRouteForKey(lastTourLineName);
                    }
                    if (routekey!=null){
                        maptype=102;
                        return maptype;
                    }
                }
            }
            ITourData spu=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
                SharedPrefUtil spf_reboot = new SharedPrefUtil(this, "reboot");
                String isReboot=spf_reboot.getString("reboot", "no");
                 // The reboot flag is reset to "no" once read, so only the first call after it is
                 // set returns 101.
                 if (isReboot.equalsIgnoreCase("yes")){
                     maptype=101;
                     spf_reboot.setString("reboot","no");
                }else {
                     // With no cached spot for the last selection, a saved position from the last
                     // 3 hours makes the map open there (101).
                     if (TourDataTool.getLastSelectedSpotType() != 3) {
                         if (spu != null) {
                             Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  22  。。");
                         } else {
                             if (getLastCoord() != null) {
                                 Log.e("XXBB", "getInitMapType  记录上一次地图位置，则返回。。");
                                 maptype = 101;
                             }else {
                                 Log.e("XXBB", "getInitMapType 按景区所有显示景点进行全图  33。。");
                             }
                         }
                     }
                }
        }
        return maptype;
    }
    @Override
    public GeoCoordinate getLastCoord() {
        GeoCoordinate geo=null;
        GlobalParam gp = GlobalParam.getInstance();
        double lat = gp.getLastUseLat();
        double lng = gp.getLastUseLng();
        // A latitude or longitude of 0 or 999 counts as no saved position. A saved position is
        // used only within 3 hours (3 * 3600 * 1000 = 10,800,000 ms) of the cache timer, and the
        // absolute difference also covers a clock that moved backwards.
        if (lat != 0 && lat != 999 && lng != 0 && lng != 999) {
            long diff = Math.abs(System.currentTimeMillis() - gp.getLastCacheTimer());
            long spantime = 3 * 3600 * 1000;
            if (diff < spantime) {
                geo = new GeoCoordinate(gp.getLastUseLat(), gp.getLastUseLng());
            }
        }
        return geo;
    }
    @Override
    public float getMapZoom() {
        // The saved zoom is used only when getLastCoord() accepts the saved position, so a stale
        // or unset position also falls back to zoom 19.
        float zoom=19.0f;
        GlobalParam gp = GlobalParam.getInstance();
        if (getLastCoord()!=null)
        {
            zoom= gp.getLastMapZoom();
        }
        return zoom;
    }
    @Override
    public int getTemplateType() {
        return 1;
    }

    @Override
    public void footAnimEvent(final int eventCode) {
        footAnimEvent_Action(eventCode);
    }
    //小人动画事件（路径线动画）
    public void footAnimEvent_Action(final int eventCode) {
        if (mapLayout != null) {
            // Animation events can arrive off the UI thread, so view updates are posted with
            // runOnUiThread. The whole method does nothing while mapLayout is null.
            switch (eventCode) {
                case 1:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            banBtnStatus();
                        }
                    });

                    break;
                case 2:
                    // The spot index is read now, before posting, so the posted update uses the
                    // index current at this event.
                    currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            footIndexChangeEvent();   //景点索引
                        }
                    });

                    break;
                //播放结束
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animalopen = true;
                            banBtnStatus();
                            btnPlayEvent();
                        }
                    });
                    break;
                case 4:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideMapEvent();
                        }
                    });
                    break;
                case 1999:
                    showMapEvent();
                    break;
                default:
                    break;
            }
        }
    }

    private void setAudioTime(String strTime, String strDurtion) {
        String timer = strTime;
        // The duration is appended only when non-empty, e.g. "01:20" and "03:45" give
        // "01:20/03:45". strDurtion must be non-null.
        if (strDurtion .length()>0){
            timer += "/" + strDurtion;
        }
        play_audiotime.setText(timer);
    }
    private void footIndexChangeEvent() {

        // With fewer than two foot indices, both arrows are hidden. The list is read as ascending:
        // the first entry is the lower bound and the last is the upper bound. For example, with
        // [2, 5, 8] and index 2 only "next" is enabled, and at 8 only "last" is enabled.
        if (currentFootIndexList.size() < 2) {
            forplay_last.setVisibility(View.GONE);
            forplay_next.setVisibility(View.GONE);
        } else {
            forplay_last.setVisibility(View.VISIBLE);
            forplay_next.setVisibility(View.VISIBLE);
            if (currentFootIndexList.get(0) >= currentFootIndex) {
                forplay_last.setEnabled(false);
                forplay_last.setBackgroundResource(R.drawable.re_last_disable);
            } else {
                forplay_last.setEnabled(true);
                forplay_last.setBackgroundResource(R.drawable.re_last);
            }
            if (currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
                forplay_next.setEnabled(false);
                forplay_next.setBackgroundResource(R.drawable.re_next_disable);
            } else {
                forplay_next.setEnabled(true);
                forplay_next.setBackgroundResource(R.drawable.re_next);
            }
        }
    }
    @Override
    public boolean isSnapsshot() {
        return false;
    }
    @Override
    public boolean isMarkerClick() {
        return true;
    }
    @Override
    public void mapOnClick() {
        // A tap on the map hides the extra buttons only while they are shown.
        if (isOtherButtonShow) {
            hideButtons();
        }
    }
    private void showRequestOpenGPS(int reqCode) {
        createSetGpsDialog();
    }
    /**
     * 显示定位失败提示
     */
    private void showGetLocationError(int reqCode) {
        // Earlier content is removed first so only one message occupies the bottom area.
        // bottomLayoutType records that it now holds the location error.
        if (ll_exception != null) {
            ll_exception.removeAllViews();
            bottomLayoutType = BOTTOM_LAYOUT_GET_LOCATION;
            View view = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            RelativeLayout rl_gpserror_bg = (RelativeLayout) view.findViewById(R.id.rl_gpserror_bg);
            TextView tv_gpserror = (TextView) view.findViewById(R.id.tv_gpserror);
            // reqCode is a string resource id.
            tv_gpserror.setText(getString(reqCode));
            Button btn_setgps = (Button) view.findViewById(R.id.btn_setgps);
            // The settings button is taken out of the inflated layout, so this view shows only the
            // message.
            rl_gpserror_bg.removeView(btn_setgps);
            // 设置对齐方式
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror
                    .getLayoutParams();
            // 16 dp side margins with centred text.
            lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
            tv_gpserror.setLayoutParams(lParams);
            tv_gpserror.setGravity(Gravity.CENTER);
            ll_exception.addView(view);

        }
    }
 }
