package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;

import com.amap.api.maps.AMap;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.dialog.CustomAlterDialogforcheck;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.MapUtil;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TracePoint;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.google.android.gms.maps.GoogleMap;
import com.iflytek.cloud.SpeechUtility;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图View Fragment  使用sdk进行展示
 */

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
        RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener,IMapAction, NewMapClick.OnMapClickStateChangedListener {
    private static boolean bManualLocation = false;//是否手动定位

    public static boolean isEnterGuideUI = false;//系统初始化中描述该页面是否进入讲解页
    /**
     * Static, so the flag is shared by every instance and outlives the activity.
     */
    public static void setManualLocation(boolean bManualLocationIn){
        bManualLocation = bManualLocationIn;
    }
    public static boolean getManualLocation(){
        return bManualLocation;
    }
    public static boolean getEnterGuideUI() {
        return isEnterGuideUI;
    }
    public static void setEnterGuideUI(boolean status) {
        // Every change is logged to bSpeakServiceStart.log.
        MyApp.saveLog("setEnterGuideUI status=" + status, "bSpeakServiceStart.log");
        isEnterGuideUI = status;
    }

    private AbstractMapLayout mapLayout;
    /**高德地图*/
    private AMap aMap;
    /**google地图添加*/
    private GoogleMap gMap;

    private boolean currentWebBtnStatus = true;
    private int currentPlayId = -1;
    private long currentTracePointId = 0;

    ITourData selectObject = null;

    private NewMapClick mNewMapClick;

    final int TOUR_LINE_MARKER = 1010;
    final int TOUR_LINE_MARKER2 = 1011;
    final int TOUR_LINE_MARKER3 = 1012;
    final int TOUR_LINE_MARKER4 = 1013;
    final int TOUR_LINE_MARKER5 = 1014;

    /**
     * 故事线播放 web界面传递过来的参数
     */
    ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();

    /**当前故事线名字*/
    String lastTourLineName = "";

    /**
     * Single receiver for every map-page broadcast, dispatched on the action string. Intents with
     * no action are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are dropped so no view or map
            // state is touched during teardown.
            if(isFinishing())
                return;
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if(action.equals("Map_Object_Quit_Event")){
                    // The tour line is cleared in GlobalParam and locally before the map reset, so
                    // the delayed reset sees no active line.
                    GlobalParam.getInstance().lastTourLineTourID = -1;
                    GlobalParam.getInstance().setLastTourLineName("");
                    lastTourLineName = "";

                    // The reset runs 200 ms later, and mapLayout is checked again inside the
                    // runnable because it may be gone by then.
                    record_handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (mapLayout != null) {
                                        mapLayout.resetTourLineForApp(false);
                                    }
                                }
                            }, 200);
                }else if(action.equals("RESET_MAP_ZOOM_FINISH")){
                        // A missing id reads as -1 and the broadcast is then ignored.
                        int tourId = intent.getIntExtra("RESET_MAP_ZOOM_ID",-1);
                        MyApp.saveLog("sdkMap UI 收到消息。。 " + tourId, "amap.log");
                        if(tourId != -1){
                            ITourData td = TourDataTool.getTourDataCacheForId(tourId);
                            if(td != null){
                                MyApp.saveLog("sdkMap UI 获取TourData...", "amap.log");
                                double zoom;
                                // Zoom is computed on whichever map is present, preferring aMap
                                // and falling back to gMap.
                                if(aMap != null){
                                    zoom = MapUtil.getNewCompMapZoom(aMap, td);
                                }else {
                                    zoom = MapUtil.getNewCompMapZoom(gMap, td);
                                }
                                MyApp.saveLog("sdkMap UI 计算层级  " + zoom, "amap.log");
                                // These two tour ids always get a fixed zoom that replaces the
                                // computed one.
                                if(td.getTourId() == 8666) {
                                    zoom = 5.5;
                                }else if(td.getTourId() == 10001) {
                                    zoom = 9.5;
                                }
                                // The zoom is stored per tour id before sceneMapFull(tourId) is
                                // called.
                                GlobalParam.resetTourDataMaxZoom(zoom,tourId);
                                NewGuidMapActivity_SdkMapNew.this.sceneMapFull(tourId);
                            }else {
                                Log.e("XXBB", "sdkMap UI 获取TourData 异常...");
                            }
                        }
                }else if (action.equals("WEB_INTERFACE_EVNET")) {
                    // A missing type reads as 1, which no case matches, so nothing is sent.
                    final int type = intent.getIntExtra(
                            "WEBINFTERFACE_TYPE", 1);
                    // Web types are translated into handler message codes: 1001 becomes 1011, 1004
                    // becomes 1014, and 1011 becomes 2022. The others keep their number.
                    switch (type) {
                        case 1001:
                            sendMessage(1011);
                            break;
                        case 1004:
                            sendMessage(1014);
                            break;
                        case 1005:
                            // The default of true matches the initial currentWebBtnStatus, so a
                            // missing extra never counts as a change.
                            boolean status = intent.getBooleanExtra("WEB_BTN_STATUS_CHANGE_TAG",true);
                            //由于h5在界面刚进入是状态也会在初始化之后主动发出一个消息，出现次消息半段是否有变化
                            if(status != currentWebBtnStatus){
                                currentWebBtnStatus = status;
                                sendMessage(1005);
                            }
                            break;
                        case 1006:
                            // currentPlayId is updated even when the lookup fails. Message 1006 is
                            // sent only when the spot is found.
                            currentPlayId = intent.getIntExtra("APP_AUTO_PLAY_TAG",-1);
                            ITourData selectObjectTmp = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,currentPlayId);
                            if(selectObjectTmp != null){
                                setSelectObject(selectObjectTmp);
                                sendMessage(1006);
                            }
                            break;
                        case 1007:
                            sendMessage(1007);
                            break;
                        case 1009:
                            // 0 means no point, and addTracePoint does nothing for 0.
                            currentTracePointId = intent.getLongExtra(
                                    "ADD_TRACE_POINT_ID_TAG", 0);
                            sendMessage(1009);
                            break;
                        case 1011:
                            sendMessage(2022);
                            break;
                        default:
                            break;
                    }

                }else if (action.equals("location_lbs_ready_action")) {
                    GlobalParam mGlobalParam = GlobalParam.getInstance();
                    long lTimerNow = System.currentTimeMillis();
                    // The LBS fix is applied only when more than 30 s (30 * 1000 = 30000 ms of
                    // currentTimeMillis) have passed since GlobalParam's last timer.
                    if (lTimerNow - mGlobalParam.getLastTimer() > 30 * 1000) {
                        if (null == mapLayout) {
                            return;
                        }
                        AmapWifiInfo mAmapWifiInfo = GlobalParam
                                .getInstance()
                                .getAmapWifiInfo("location_lbs_ready_action");
                        // The map is moved only when the cached wifi info reports a location.
                        if(mAmapWifiInfo.isLocation()) {
                            mapLayout.initLatlng(mAmapWifiInfo.getLat(),
                                    mAmapWifiInfo.getLng(),
                                    mAmapWifiInfo.getAccuracy());
                            MyApp.saveLog(
                                    " initLatlng  called gpsLocationOk() MyApp.location_lbs_ready_action",
                                    "atrace.log");
                        }
                    }

                } else if (action.equals("Guide_no_network_for_play")) {
                    String strPlayName = intent.getStringExtra("playname");
                    int iPlayId = intent.getIntExtra("playid", -1);
                    // A missing or negative play id drops the broadcast, so no dialog opens.
                    if (iPlayId >= 0) {
                        createOpenNetworkDialog_play(strPlayName, iPlayId);
                    }
                } else if (action.equals("Guide_no_network_for_data")) {
                    String strPlayName = intent.getStringExtra("playname");
                    createOpenNetworkDialog_data(strPlayName);
                } else if (action.equals("AmapWifiLocationAction")) {

                    gpsLocationOk();
                } else if (action.equals(MyApp.getInstance().getPackageName())) {
                    gpsLocationOk();
                } else if (action.equals("TrueVoicePlay")) {
                    ITourData td = MyApp.getInstance().getTtsService()
                            .getTourData();
                    // The play button is synced to whatever the TTS service is currently reading.
                    // The pop window is hidden even when there is none.
                    if (td != null) {
                        autoPlayChange(td.getTourId(),
                                "BroadcastReceiver TtsService.TrueVoicePlay");
                    }
                    Log.e("test", "缩小播放到按钮： 隐藏逻辑播报窗口");
                    hidePopWindow();
                } else if (action.equals("TTSErrorQuitAction")) {
                    if(mapLayout != null)
                        mapLayout.getLastMapParam();
                } else if (action.equals("TTSErrorAction")) {

                    // Both TTS error actions first call getLastMapParam when the layout exists.
                    if(mapLayout != null)
                        mapLayout.getLastMapParam();

                    Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
                    // In play mode 1 the spot the TTS service held when the error came in is
                    // removed from GlobalParam.
                    if(TtsService.getPlayMode() == 1){
                        ITourData td = MyApp.getInstance().getTtsService()
                                .getTourData();
                        if (td != null)
                            if (GlobalParam.getInstance().removeForId(td.getTourId()))
                            {
                                Log.e("test", "TtsServcie错误: 自动播报失败景点删除成功 " + td.getTourName());
                                MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功 "+td.getTourName());
                            }
                    }
                    MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");

                    // Every TTSErrorAction re-creates the speech utility with force_login=true and
                    // re-initialises the TTS service on this activity.
                    SpeechUtility.createUtility(NewGuidMapActivity_SdkMapNew.this, "appid="
                            + DefinitionAdv.XunFeiAppId+",force_login=true");
                    MyApp.getInstance().getTtsService().init(NewGuidMapActivity_SdkMapNew.this);
                } else if (action.equals("ImageDownAction")) {
                    MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
                    int id = intent.getIntExtra("ImageDownActionId",-1);
                    MyApp.saveLog("id = "+id, "ImageDownAction.log");
                    if(id != -1){
                        // If the downloaded image belongs to the selected object, the play window
                        // icon and the click view are refreshed first.
                        if(selectObject != null && selectObject.getTourId() == id)
                        {
                            resetPlayWindowIcon();
                            mNewMapClick.resetImage(selectObject);
                        }
                        ITourData td = TourDataTool
                                .getTourDataForId(TourDataTool.allSpotCacheList,
                                        id);
                        // The lookup falls back to sub objects when the id is not in the spot
                        // cache.
                        if(td == null)
                            td = TourDataTool.getSubObjectForId(id);
                        if(td != null){
                            td.getIconPath();
                        }
                    }
                } else if (action.equals("Tour_Create_Spot_Market_Icon")||action.equals("Tour_Create_Group_Market_Icon") ) {
                    //景点Marker添加
                    int id = intent.getIntExtra(
                            "Tour_Create_Spot_Market_Icon_ID", -1);
                    // The spot and group icon actions share the same extra key. The refresh runs
                    // 1000 ms later and re-checks mapLayout.
                    if (id != -1) {
                        Log.e("CreateMarker", "首页@@@@创建五星推荐景点标注图片成功广播："+id);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mapLayout != null)
                                    mapLayout.refreshMarkerIcon(id);
                            }
                        }, 1000);

                    }
                } else if (action.equals("Tour_Create_Market_Label_Icon")) {//添加标签
                    int id = intent.getIntExtra(
                            "Tour_Create_Spot_Market_Icon_ID", -1);
                    if (id != -1) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mapLayout != null)
                                    mapLayout.refreshMarkerLabel(id);
                            }
                        }, 1000);
                    }
                } else if (action.equals("ADD_SPOT_EVENT")) {
                    // spNew is consumed once: it is cleared after registration, so a repeated
                    // ADD_SPOT_EVENT does nothing until a new spot is staged.
                    if(DefinitionAdv.spNew != null)
                    {
                        SpotPlace sp = DefinitionAdv.spNew;
                        String name = intent.getStringExtra("ADD_SPOT_NAME");
                        // The new id is derived from the spot's tour name and the name sent in the
                        // broadcast.
                        int id = GlobalParam.getNewSpotId(sp.getTourName(),name);
                        sp.setLocalSpot(false);
                        sp.complex_id = id;
                        sp.setOnsiteName(name);
                        GlobalParam.getInstance().addNewSpotPlace(sp);
                        // Added spots are registered in the tour data cache under type 8.
                        TourDataTool.addTourData(8,sp);
                        DefinitionAdv.spNew = null;
                        mapLayout.changeMarkerSatus();
                    }
                }else if (action.equals("MODIFY_SPOT_EVENT")) {
                    int tmpId = intent.getIntExtra("MODIFY_SPOT_ID", -1);
                    if(tmpId != -1){
                        ITourData td = TourDataTool
                                .getTourDataForId(TourDataTool.allSpotCacheList,
                                        tmpId);
                        if(td != null)
                            Log.e("allSpotCacheList", "2 tdtest = " + td.getTourLat());
                        if(td != null){
                            // Only type 3 entries are handled. Any other type is ignored.
                            if(td.getTourType() == 3){
                                SpotPlace mSpotPlace = ((SpotPlace)td);
                                if(mSpotPlace == null){
                                    td = TourDataTool.getTourDataForId(TourDataTool.allExploreCacheList,tmpId);
                                    if(td != null && (td instanceof SpotPlace)){
                                        mSpotPlace = (SpotPlace)td;
                                    }
                                    if(mSpotPlace != null){
                                        SceneObject so = MyApp.getInstance().getSceneObject(mSpotPlace.getParentId());
                                        if(so != null)
                                            so.removeExploreSpotForId(mSpotPlace.getId());
                                    }
                                }
                            }
                        }
                    }


                }
            }
        }
    };

    boolean bSetNewSpot = false;

    /**gps异常处理*/
    CustomAlterDialogforcheck mInfoDialogCheck = null;
    android.support.v7.app.AlertDialog mGpsDialog = null;
    boolean gpsDialogOn = false;
    private boolean restartShowDialogLock = false;

    private int bottomLayoutType = -1;
    int tmp = 0;
    AnimationSet layoutTansShowAnim = new AnimationSet(true);
    AnimationSet layoutTansHideAnim = new AnimationSet(true);
    AnimationSet buttonTransLeftShowAnim = new AnimationSet(true);
    AnimationSet buttonTransLeftHideAnim = new AnimationSet(true);
    AnimationSet buttonTransRightShowAnim = new AnimationSet(true);
    AnimationSet buttonTransRightHideAnim = new AnimationSet(true);
    AnimationSet topTransShowAnim = new AnimationSet(true);
    AnimationSet topTransHideAnim = new AnimationSet(true);
    private int animationDuration = 200;
    private int btn_camera_radius = 0;
    private int btn_recording_radius = 0;
    private int btn_note_radius = 0;
    private int btn_ctrl_radius = 0;

    DialogPlus dialogPlusOpenNetworkDialog_data = null;
    DialogPlus dialogPlusOpenNetworkDialog_play = null;

    private List<Object> listDataSource = new ArrayList<Object>();

    /**
     * Starts playback for selectObject, and does nothing when it is null.
     */
    private void markerClick() {

        if(selectObject != null){

            MyApp.saveLog("markerClick() called id and name " + selectObject.getTourId() + " " + selectObject.getTourName() ,"markerClick.log");
            MyApp.saveLog("markerClick() after showPlayWindow ", "markerClick.log");
            if (selectObject instanceof SpotPlace){
                MyApp.saveLog("markerClick() in SpotPlace ", "markerClick.log");
                SpotPlace sp = (SpotPlace)selectObject;
                // A SpotPlace plays only when its data type is below 100 or its score is at least
                // 100. Non-spot objects always play.
                if(sp.getTourDataType() < 100 || sp.getTourScore()>=100){
                    // Speech in state 1 is paused before the new item starts.
                    if(MyApp.getInstance().getTtsService().getState() == 1){
                        MyApp.getInstance().getTtsService().pauseSpeak();
                    }
                    // The object is queued as a manual play item and then started at offset 0.
                    GlobalParam.getInstance().addManualSpotPlayItem(selectObject);
                    MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0f, 0);
                }
            } else {
                MyApp.saveLog("markerClick() in others ", "markerClick.log");
                if(MyApp.getInstance().getTtsService().getState() == 1){
                    MyApp.getInstance().getTtsService().pauseSpeak();
                }
                GlobalParam.getInstance().addManualSpotPlayItem(selectObject);
                MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0f, 0);
            }
        }
    }

    /**
     * Adds the app trace point named by currentTracePointId. It looks up today's trace line for
     * the current story, then the point by its timer id, and draws only when the line, the point
     * and mapLayout all exist.
     */
    private void addTracePoint() {
    	if(currentTracePointId != 0){
    	String strCurrentStoryMd5 = GlobalParam.getInstance().getCurrentStory();
    	TraceLine mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
    		if(mTraceLine != null){
    			TracePoint tp = mTraceLine.getTracePointForTimerId(currentTracePointId);
    			if(tp != null && mapLayout != null)
    				mapLayout.addTracePointObjectWithApp(tp);
    		}
    	}
    }
}
