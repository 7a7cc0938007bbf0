package com.alnora.ahjhs;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.floatwindow.ShakeListener;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.TimerSet;
import com.alnora.ahjhs.happytour.utils.ZipUtil_data_custom;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.AmapWifiLocation;
import com.alnora.ahjhs.service.GenLocation;
import com.alnora.ahjhs.service.GenLocationSimulator;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.model.SearchResultObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.tts.AudioPlayAsyncTask;
import com.alnora.ahjhs.tts.SoundCollection;
import com.alnora.ahjhs.tts.TourGuider;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.tts.VoiceDataReturn;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application object that keeps shared static state: positions, the current scene, city and
 * country, the auto-play decisions, and notifications. It listens to ring player and TTS state
 * changes.
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener {

    //通知栏按钮及上传进度广播
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles notification button clicks (ACTION_BUTTON) and upload progress events
         * (Upload_Broadcast).
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON)) {
                intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
            } else if (action.equals(Upload_Broadcast)) {
                // A missing event type defaults to 0, which matches no case, so the intent is
                // ignored.
                int eventType = intent.getIntExtra(Upload_Event_Type, 0);
                switch (eventType) {
                    case Upload_Nofity_Show:
                        showProgressNotify();
                        break;
                    case Upload_Nofity_Update: {
                        // A missing progress value defaults to 0.
                        int progress = intent.getIntExtra(Upload_Change_Event, 0);
                        uploadNotifyUpdate(progress);
                        break;
                    }
                    case Upload_Nofity_Close:
                        clearNotify(autoUploadNotifyId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
    public static final int BUTTON_PALY_ID = 2;
    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    public static final String Map_Object_Quit_Event = "Map_Object_Quit_Event";
    public static final int PICTURESELECT = 10000;
    public static final int PICTURESELECT_ADDCOVER = 10001;
    public static final int PICTURESELECT_CROPIMAGE = 10002;
    public static final String Upload_Broadcast = "Upload_Broadcast";
    public static final String Upload_Change_Event = "Upload_Change_Event";
    public static final String Upload_Event_Type = "Upload_Event_Type";
    /**
     * Show, update and close are 257, 258 and 259. Senders put one of these under
     * Upload_Event_Type in an Upload_Broadcast intent.
     */
    public static final int Upload_Nofity_Close = 259;
    public static final int Upload_Nofity_Show = 257;
    public static final int Upload_Nofity_Update = 258;
    public static final String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";
    public static final String alikeMarkerGroupImg = "img/alike";
    public static final String circleImg = "img/circle";
    public static final String collectListName = "collectList.o";
    public static final String jdImg = "img/sign_jd";
    public static final String locationImg = "img/location";
    public static final String location_lbs_ready_action = "location_lbs_ready_action";
    public static final int location_ready = 4640;
    public static final String location_ready_action = "location_ready_action";
    public static final String location_ready_name = "location_ready_name";
    public static final String markerExploreGroupImg = "img/exploreMarker";
    public static final String markerGroupImg = "img/markerGroup";

    private static MyApp mInstance = null;

    RemoteViews mRemoteViews;
    RemoteViews mUploadRemoteViews;

    private final String user_data_name = "u";


    public static boolean bCompassSet = false;
    public static boolean bCompass = false;

    public static List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();

    public SpotPlace curSpotPlace;
    GenLocation mGenLocation;
    public static final String Guide_no_network_for_play= "Guide_no_network_for_play";
    public static final String Guide_no_network_for_data= "Guide_no_network_for_data";

    private static AmapWifiLocation mAmapWifiLocation = null;

    public static GenLocationSimulator locationSimulator = null;

    private static String strSpeaker = "";


    //当前页面模式，地图全屏还是半屏
    private static boolean bFullMap = false;
    public static boolean getFullMap() {
        return bFullMap;
    }

    public static void setFullMap(boolean bFullMapFlag) {
        bFullMap = bFullMapFlag;
    }


    public static String getDefaultSpeaker(){
        // An empty string means not yet resolved. If the asset is missing or zipRoot throws, the
        // lookup runs again on every call.
        if (strSpeaker.equals("")){
            String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            try {
                if (MyApp.getInstance().isExistInAssets(strSrcFile)) {   //该发音人文件存在
                    strSpeaker = ZipUtil_data_custom.zipRoot(strSrcFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged on every call, whether the value was cached or not.
        MyApp.saveLog("getDefaultSpeaker strSpeaker=" + strSpeaker,"logtts.txt");
        return strSpeaker;
    }

    //assets 中文件存在且不为空
    public boolean isExistInAssets(String fileName) {
        // Returns false for an asset that cannot be opened and for one that reports zero available
        // bytes.
        boolean exists = false;
        InputStream in = null;
        try {
            in = getResources().getAssets().open(fileName);
            if (in != null) {
                exists = in.available() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the true and the false path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }


    /**
     * 120 * 1000 ms = 120000 ms, which is two minutes.
     */
    private static long iUpdateGap = 120 * 1000;

    /**
     * -1 marks that there is no earlier position yet.
     */
    private static double lastLat = -1d, lastLng = -1d;
    public static double moveLat = 0d, moveLng = 0d;//记录下滑动后地图中心点

    public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

    private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();


    /**
     * 0x1212 is 4626. The receiver uses this same ID to clear the upload notification on close.
     */
    private static final int autoUploadNotifyId = 0x1212;
    private final int autoPlayNotifyId = 1001;
    private static TimerSet timerSet = null;

    public static ITourData itMainScene = null;     //当前上景区对象
    public static ITourData itLastScene = null;

    public static ITourData soMainCity = null;		//当前所在城市
    public static ITourData lastCity = null;		//上次所在城市

    public static boolean bEnterMain = false;


    public static String strBorderPlayCast = "borderplay";
    public static String strDownloadFinish = "downloadfinish";
    public static String strAutoLoop = "autoloop";


    public static ITourData soMain = null;
    public static ITourData lastMain = null;


    private static ITourData itLastCitySpot = null;

    public static long lastUpdateTime = 0;

    private static Date lastDate = null;

    static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    public static StringBuffer sb = new StringBuffer();
    public static String MAIN = "/baiduditutest";
    private static String woquguo_file = "woquguo.cfg";

    private static ExecutorService cachedThreadPool = null;
    /**
     * Two threads serve data downloads. Each marker pool has a single thread, so its tasks run one
     * at a time in submission order.
     */
    private static ExecutorService dataDownThreadPool = Executors.newFixedThreadPool(2);
    private static ExecutorService createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
    private static ExecutorService createMarkerThreadPool = Executors.newFixedThreadPool(1);

    private static SoundCollection collection = new SoundCollection();
    public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();

    public ButtonBroadcastReceiver bReceiver;
    Bitmap bmpNotify;
    Vibrator mVibrator;
    Notification notify;
    Notification uploadNotify;
    public int networkStatus = 0;
    ShakeListener mShakeListener = null;
    public ITourData mainTourData = null;
    protected final Handler mHandler = new Handler();
    private boolean isStartService = false;
    public boolean recordingMode = false;
    private TtsService mTtsServcie = null;
    public NotificationManager mNotificationManager = null;

    //未捕获异常写入日志
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            // This only writes a line to UncaughtExceptionHandler.txt. The exception is neither
            // rethrown nor handed to another handler.
            MyApp.saveLogAbsolute(MyApp.getTimeShort() + "  " + thread.getName() + "  "
                    + thread.getClass() + " thread.getStackTrace() " + thread.getStackTrace()
                    + "  ex.getStackTrace()  " + ex.getStackTrace() + "  " + ex.getMessage() + "\r\n",
                    "UncaughtExceptionHandler.txt");
        }
    };

    public boolean isInitGaodeLocation = false;
    private int currnetPlayIndex = 0;
    private PointTag currnetPointTag = null;
    private float percentage = 0.0f;
    public boolean mStopUiUpdate = true;
    protected final Handler nHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            // mStopUiUpdate starts as true, so no seek bar update runs until it is cleared. A run
            // after it is set again does nothing.
            if (!mStopUiUpdate) {
                upDataSeekBar();
            }
        }
    };
    NotificationCompat.Builder uploadBuilder = null;
    public List<Object> indexObjectList = null;

    //景区触发自动讲解，分为离开景区后讲解，和进入景区后讲解，两个模式
    public static int autoScenePlayMode() {
        // Returns 0 once an async announcement has started, and 1 when it is skipped: media is
        // already playing, the ThreeNetWorkCondition branch is taken, or autoModeMatch(1) fails.
        // Returns 2 when the scene was already entered or there is nothing to announce.
        if (!isMediaPlaying()) {

            if (itMainScene == null) {
                itMainScene = MyApp.getInstance().getMainTourData("autoScenePlayMode");
            }

            if (ThreeNetWorkCondition(itMainScene)){

                saveLog(  "讯飞在线播报，但没有网络，****跳过播放 " + itMainScene.getTourName(),"Logsort.txt");

                // Same rule as in the city mode: the dialog while the flag is false, otherwise
                // only the point tag.
                if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
                    createNetworkWarningDialog(itMainScene);
                }else{
                    GlobalParam.getInstance().addPointTagByTourData(itMainScene, "autoScenePlayMode");
                }

            }else{
                boolean isInScene = isWithinScene(itMainScene);
                // Walk mode is set from containment before the bEnterMain check, so it is updated
                // even when nothing is announced.
                GlobalParam.setWalkMode( isInScene );

                // Once the scene has been entered, further calls announce nothing and return 2.
                if (bEnterMain) {

                    return 2;
                } else {   //先播离开景区

                    {
                        VoiceDataReturn vdReturn = null;
                        if (isInScene) {
                            if (itLastScene == null) {
                                vdReturn = TourGuider.getInfoWithinSceneNew(itMainScene,OtherUtil.getLangType(itMainScene.getTtsBrief()));
                                saveLog( "autoScenePlayMode vdReturn.isTrueVoice() = "  + vdReturn.isTrueVoice() ,"logtts.txt");
                            } else {
                                vdReturn = TourGuider.getInfoWithinSceneNew(itMainScene,OtherUtil.getLangType(itMainScene.getTtsBrief()));
                                saveLog( "autoScenePlayMode vdReturn.isTrueVoice() = "  + vdReturn.isTrueVoice(),"logtts.txt");
                            }

                            // This is set before the autoModeMatch check below, so when the mode
                            // does not match, the entry announcement is dropped and not tried
                            // again on later calls.
                            bEnterMain = true;
                        } else {
                            if (itLastScene == null) {
                                vdReturn = TourGuider.getInfoOutsideSceneNew(itMainScene,OtherUtil.getLangType(itMainScene.getTtsBrief()));
                                saveLog( "getInfoOutsideSceneNew vdReturn.isTrueVoice() = "  + vdReturn.isTrueVoice(),"logtts.txt");
                                // This is set before the mode check and only on the outside
                                // branch. Once it is non-null, a later call from outside the scene
                                // gets no voice data and returns 2.
                                itLastScene = itMainScene;
                            }
                        }

                        if (vdReturn != null) {
                            if (TtsService.autoModeMatch(1)) {

                                AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                    @Override
                                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                                        Log.e("AudioPlayAsyncTask" ,"ServerConnectionReturn ServerConnectionReturn  called");

                                        VoiceDataReturn vDataReturn = ioStatusObject.getVoiceDataReturn();
                                        ITourData itData = vDataReturn.getITourData();
                                        // A reply without tour data plays nothing and does not
                                        // vibrate.
                                        if (itData != null) {
                                            MyApp.getInstance().startVibrato();
                                            Log.e("AudioPlayAsyncTask" ,"audioPlayAsyncTask ServerConnectionReturn  called" + itData.getTourName());

                                            // With local audio, the collected voice files play and
                                            // a point tag is added. Otherwise the text body is
                                            // spoken, and an empty body plays nothing.
                                            if (itData.isAudioLocalExist()) {
                                                MyApp.getInstance().getTtsService().chooseStartPlayInit(MyApp.itMainScene, 1);
                                                CollectionPlaySound(vDataReturn.getTrueVoiceAll(), 1);
                                                GlobalParam.getInstance().addPointTagByTourData(itData, "autoScenePlayMode");
                                            } else {
                                                String strText = vDataReturn.getTextBody();
                                                if (!strText.equals("")) {
                                                    saveLog("call startTrueVoicePlayByText from autoScenePlayMode","autoWorldPlayMode.log");
                                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
                                                }
                                            }

                                        }
                                    }
                                });

                                audioPlayAsyncTask.execute();
                                // Returns as soon as the task is started, and playback happens in
                                // the callback.
                                return 0;
                            } else {
                                return 1;
                            }

                        } else {
                            return 2;
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * True only when the rough location is ready, non-zero and inside the given scene.
     */
    public static boolean isWithinScene(ITourData itScene) {

        boolean isInScene = false;

        int iMainSceneType = GlobalParam.getInstance().getAppMainSceneType();
        //只有一个景区
        if (iMainSceneType == 2) {
            if (GlobalParam.getInstance().locationReady_rough()) {
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLocationRough().getLatitude();
                double lng1 = mGlobalParam.getLocationRough().getLongitude();

                // Zero in either coordinate is treated as no position, so the visitor is reported
                // as outside.
                if (lat1 == 0 || lng1 == 0) {
                    isInScene = false;
                } else {
                    GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                    SceneObject soMain = (SceneObject) itScene;

                    if (soMain.inScene(coord)) {
                        isInScene = true;
                    } else {
                        isInScene = false;
                    }
                    // Walk mode follows the result only when a usable position exists. Without
                    // one, the walk mode keeps its earlier value.
                    GlobalParam.setWalkMode(isInScene );
                }
            } else {
                isInScene = false;
            }
        }
        return isInScene;
    }

    /**
     * Returns 0 when media is playing or the leaving-city message started, and 1 when it is
     * skipped or there is no usable position. Inside the city it passes on autoCompPlayMode's
     * result, and it stays 2 once the leaving message has already been given.
     */
    public static int autoCityPlayMode() {
        int istatus = 2;

        // Unlike autoScenePlayMode, media that is already playing gives 0 here, not 1.
        if (isMediaPlaying()) {
            istatus = 0;
        } else {

            if (soMainCity == null) {
                soMainCity = MyApp.getInstance().getMainTourData("autoCityPlayMode");
            }
            int iPlayMode = PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);

            // Play mode 3 with no network and no audio flag on the city skips the announcement
            // with status 1.
            if ( (iPlayMode == 3) && !MyApp.getInstance().getNetworkStatus() && !soMainCity.isAudioFlag()) {
                saveLog(  "讯飞在线播报，但没有网络，****跳过播放 " + soMainCity.getTourName(),"Logsort.txt");

                // The warning dialog is created while noNetworkWarning_play is false. Otherwise
                // only a point tag for the city is added.
                if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
                    createNetworkWarningDialog(soMainCity);
                }else{
                    GlobalParam.getInstance().addPointTagByTourData(soMainCity, "autoCityPlayMode");
                }

                istatus = 1;
            }else{
                if (GlobalParam.getInstance().locationReady_rough()) {
                    GlobalParam mGlobalParam = GlobalParam.getInstance();
                    double lat1 = mGlobalParam.getLocationRough().getLatitude();
                    double lng1 = mGlobalParam.getLocationRough().getLongitude();

                    if (lat1 == 0 || lng1 == 0) {
                        istatus = 1;
                    } else {

                        GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                        // The city is cast to CityObject only when objectCompare(soMainCity, 0)
                        // passes. Otherwise the status is 1.
                        if (objectCompare(soMainCity, 0)) {
                            CityObject co = (CityObject) soMainCity;
                            // Here bEnterMain is recomputed on every call, while autoScenePlayMode
                            // only ever sets it to true.
                            bEnterMain = co.inScene(coord);

                            if (bEnterMain) {
                                istatus = autoCompPlayMode();
                            } else {
                                //第一次 发离开城市的信息
                                if (lastCity == null) {
                                    ITourData itData = soMainCity;
                                    VoiceDataReturn vdReturn = TourGuider.getInfoOutofcity(itData,OtherUtil.getLangType(itData.getTtsBrief()));
                                    if (TtsService.autoModeMatch(1)) {

                                        AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                            @Override
                                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                                VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                                                ITourData itData = vdReturn.getITourData();
                                                if (itData != null) {
                                                    MyApp.getInstance().startVibrato();
                                                    // Same split as in the scene mode, but playback is
                                                    // initialised with the reply's own tour data.
                                                    if (itData.isAudioLocalExist()) {
                                                        MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                                        CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                                                        GlobalParam.getInstance().addPointTagByTourData(itData, "autoCityPlayMode()");
                                                    } else {
                                                        String strText = vdReturn.getTextBody();
                                                        if (!strText.equals("")) {
                                                            saveLog("call startTrueVoicePlayByText from autoCityPlayMode","autoWorldPlayMode.log");
                                                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
                                                        }
                                                    }

                                                }
                                            }
                                        });

                                        audioPlayAsyncTask.execute();

                                        // This is recorded only after the task has started, so a
                                        // mode mismatch leaves lastCity null and the leaving-city
                                        // message is tried again on the next call.
                                        lastCity = soMainCity;
                                        istatus = 0;
                                    } else {
                                        istatus = 1;
                                    }
                                }

                            }
                        } else {
                            istatus = 1;
                        }
                    }
                } else {
                    istatus = 1;
                }
            }
        }
        return istatus;
    }


    //分国家播放
    //启动后直接播放
    public static int autoCountryPlayMode1() {
        // Returns 2 with no main object, with no usable position or when inside the country, 1
        // when outside, and 0 on the first start.
        int iStatus = 2;
        if (soMain == null) {
            soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode1");
        }

        if (soMain != null) {
            CountryObject country = (CountryObject) soMain;
            if (country == null) {
                iStatus = 1;
            } else {

                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLocationRough().getLatitude();;
                double lng1 = mGlobalParam.getLocationRough().getLongitude();;

                // A zero latitude or longitude counts as no position, as in the city and scene
                // modes, and the status then stays 2.
                if (lat1 != 0 && lng1 != 0) {
                    GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                    if (country.inScene(coord)) {
                        iStatus = 2;
                    } else {
                        iStatus = 1;
                    }

                    // On the first call with a position, this starts the country guide and returns
                    // 0, whatever inScene gave. After that, lastMain is set and the inside/outside
                    // status is returned.
                    if (lastMain == null) {
                        NewGuidMapActivity_SdkMapNew.bIsAutoPlay = true;
                        getInstance().getTtsService().chooseStartPlay(soMain, 0.0f,1);
                        lastMain = soMain;
                        iStatus = 0;
                    }


                }

            }
        } else {
            iStatus = 2;
        }
        return iStatus;
    }

}
