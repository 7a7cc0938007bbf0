/*
 * Acts as the application singleton for an audio tour guide. At launch it starts speech, location
 * and notification services. From the rough location fix it decides which city, scene, route or
 * spot to narrate, and it also offers shared helpers for logging, preferences, serialized user
 * data, images and activity launches. The auto*PlayMode methods read the fix from GlobalParam,
 * pick tour data through TourDataTool and FenceTool, build a VoiceDataReturn with TourGuider, and
 * start an AudioPlayAsyncTask whose callback plays local recordings through CollectionPlaySound or
 * speaks the text through TtsService. Static fields such as soMain, soMainCity, lastCity,
 * lastMain, itLastScene and bEnterMain remember what has already been announced, so each boundary
 * message plays only once until those fields change. Static helpers reach the running app through
 * getInstance(), which is null until onCreate has run initApplication.
 */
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
import com.alnora.ahjhs.service.AutoPlayLock;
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
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.happytour.utils.DefinitionAdvPara;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.service.Rectangle;
import java.util.Collections;
import com.alnora.ahjhs.trace.TracePointFilter;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.amap.api.location.AMapLocation;
import com.alnora.ahjhs.forshare.ShareClient;
import com.alnora.ahjhs.happytour.utils.ImageUtil;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.trace.DateUtil;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import android.app.ActivityManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.BaseTools;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.service.ZipUtil;
import com.alnora.ahjhs.total.model.UserObject;
import java.io.FileWriter;
import java.io.IOException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;
import com.alnora.ahjhs.image.ImageTools;
import com.alnora.ahjhs.image.NewImageUtil;
import com.alnora.ahjhs.service.ResourceUnzipRunnable;
import com.alnora.ahjhs.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloader;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.CollectReturnObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.trace.TraceCollection;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import com.alnora.ahjhs.happytour.utils.AssetsUtil;
import com.alnora.ahjhs.happytour.utils.DebugTool;
import com.alnora.ahjhs.newmodule.NewModuleAllCityActivity;
import com.alnora.ahjhs.newmodule.NewModuleCityActivity;
import com.alnora.ahjhs.newmodule.NewModuleSpotActivity;
import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.service.EvilTransform;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.tts.VoiceUnit;
import com.iflytek.cloud.SpeechUtility;
import java.io.Serializable;

/**
 * Registered as a listener on both RingPlayer and TtsService in initApplication. Start and stop
 * events from either player therefore arrive here, and they drive the play notification and the
 * end-of-play broadcasts.
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener {

    //通知栏按钮及上传进度广播
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles both actions registered in initButtonReceiver. A notification button press
         * toggles playback only when its ButtonId extra equals BUTTON_PALY_ID. An Upload_Broadcast
         * intent picks the upload notification step from Upload_Event_Type, and update events also
         * carry the percentage in Upload_Change_Event. Missing extras read as 0, which matches no
         * case, so such intents are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON)) {
                if (intent.getIntExtra(INTENT_BUTTONID_TAG, 0) == BUTTON_PALY_ID) {
                    playOrStopNotify();
                }
            } else if (action.equals(Upload_Broadcast)) {
                int eventType = intent.getIntExtra(Upload_Event_Type, 0);
                switch (eventType) {
                    case Upload_Nofity_Show:
                        showProgressNotify();
                        break;
                    case Upload_Nofity_Update: {
                        int progress = intent.getIntExtra(Upload_Change_Event, 0);
                        uploadNotifyUpdate(progress);
                        break;
                    }
                    case Upload_Nofity_Close:
                        // Cancels the upload notification; autoUploadNotifyId holds the same id
                        // that showProgressNotify and uploadNotifyUpdate post under.
                        clearNotify(autoUploadNotifyId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The action string and button id here are the values carried by the PendingIntent that
     * showButtonNotify builds as literals. The receiver matches both before it toggles playback,
     * so any change must be made in both places.
     */
    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
    public static final int BUTTON_PALY_ID = 2;
    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    public static final String Map_Object_Quit_Event = "Map_Object_Quit_Event";
    public static final int PICTURESELECT = 10000;
    public static final int PICTURESELECT_ADDCOVER = 10001;
    public static final int PICTURESELECT_CROPIMAGE = 10002;
    /**
     * Upload progress protocol: Upload_Event_Type selects show (257), update (258) or close (259),
     * and for updates Upload_Change_Event carries the percentage from 0 to 100.
     */
    public static final String Upload_Broadcast = "Upload_Broadcast";
    public static final String Upload_Change_Event = "Upload_Change_Event";
    public static final String Upload_Event_Type = "Upload_Event_Type";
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

    /**
     * Set to this instance at the start of initApplication. Before that, getInstance() returns
     * null, so the static helpers that call it must not run earlier.
     */
    private static MyApp mInstance = null;

    /**
     * Layout of the play notification. showButtonNotify creates it, and upDataSeekBar and
     * playOrStopNotify then modify it, so they assume showButtonNotify has already run.
     */
    RemoteViews mRemoteViews;
    RemoteViews mUploadRemoteViews;

    private final String user_data_name = "u";


    /**
     * withCompass caches its sensor check in these two flags: bCompassSet records that the check
     * has run, and bCompass holds its result.
     */
    public static boolean bCompassSet = false;
    public static boolean bCompass = false;

    /**
     * Search index of the main tour object, filled by initSearchBank only while it is empty.
     */
    public static List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();

    /**
     * Spot shown in the play notification. showButtonNotify sets it, and playOrStopNotify plays it
     * again when the button is pressed while idle.
     */
    public SpotPlace curSpotPlace;
    GenLocation mGenLocation;
    public static final String Guide_no_network_for_play= "Guide_no_network_for_play";
    public static final String Guide_no_network_for_data= "Guide_no_network_for_data";

    /**
     * Created by startWifiLocation and released and cleared by stopWifiLocation.
     */
    private static AmapWifiLocation mAmapWifiLocation = null;

    /**
     * Replays recorded positions when DefinitionAdv supplies a simulator path. It is created on
     * first use and reused by later starts in both startWifiLocation and startGaoDeLocation.
     */
    public static GenLocationSimulator locationSimulator = null;

    /**
     * Cached result of getDefaultSpeaker; an empty value means no speaker has been resolved yet.
     */
    private static String strSpeaker = "";


    //当前页面模式，地图全屏还是半屏
    private static boolean bFullMap = false;
    public static boolean getFullMap() {
        return bFullMap;
    }

    public static void setFullMap(boolean bFullMapFlag) {
        bFullMap = bFullMapFlag;
    }


    /**
     * Resolves the speaker lazily. While strSpeaker is still empty, it checks that the embedded
     * speaker package exists in assets and stores the name returned by
     * ZipUtil_data_custom.zipRoot. Any failure leaves the value empty, so the next call tries
     * again. Every call logs the value it returns to logtts.txt.
     */
    public static String getDefaultSpeaker(){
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
        MyApp.saveLog("getDefaultSpeaker strSpeaker=" + strSpeaker,"logtts.txt");
        return strSpeaker;
    }

    //assets 中文件存在且不为空
    public boolean isExistInAssets(String fileName) {
        // Opening a missing asset throws, and the exception is caught here. Both a missing file
        // and a file whose available() reports 0 therefore give false. The finally block closes
        // any stream that was opened.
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


    private static long iUpdateGap = 120 * 1000;

    private static double lastLat = -1d, lastLng = -1d;
    public static double moveLat = 0d, moveLng = 0d;//记录下滑动后地图中心点

    /**
     * Current auto-play queue. updatePlayList replaces it by reference, startPlay indexes into it,
     * getPlayIndex searches it, and addPlayTag appends to it without duplicating tag ids.
     */
    public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

    /**
     * Coordinates keyed by tour id; clearSpotList empties the map and getAllSpotList2 hands out
     * the live map itself.
     */
    private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();


    /**
     * 0x1212 equals 4626, the literal id under which showProgressNotify and uploadNotifyUpdate
     * post the upload notification.
     */
    private static final int autoUploadNotifyId = 0x1212;
    /**
     * Same value as the literal 1001 that showButtonNotify, upDataSeekBar, playOrStopNotify and
     * clearAllNotify use for the play notification.
     */
    private final int autoPlayNotifyId = 1001;
    private static TimerSet timerSet = null;

    /**
     * Scene state used by autoScenePlayMode: itMainScene is loaded lazily from getMainTourData,
     * and itLastScene is set after the outside-scene message is built, so that message is produced
     * once.
     */
    public static ITourData itMainScene = null;     //当前上景区对象
    public static ITourData itLastScene = null;

    /**
     * soMainCity is the city or main object the current mode resolved from the fix. lastCity
     * remembers the last city announced, so an entry message repeats only when the city changes.
     */
    public static ITourData soMainCity = null;		//当前所在城市
    public static ITourData lastCity = null;		//上次所在城市

    /**
     * Set once the fix is inside the main scene or city. autoScenePlayMode then returns 2 without
     * announcing, and getPointPlayList decides from it whether to put the main object at the head
     * of the queue.
     */
    public static boolean bEnterMain = false;


    public static String strBorderPlayCast = "borderplay";
    public static String strDownloadFinish = "downloadfinish";
    public static String strAutoLoop = "autoloop";


    /**
     * Main object for the country and route modes; lastMain marks that its general introduction
     * has already been handled.
     */
    public static ITourData soMain = null;
    public static ITourData lastMain = null;


    /**
     * Last city spot announced by autoCompPlayMode, so the same spot does not fire twice in a row.
     */
    private static ITourData itLastCitySpot = null;

    /**
     * Time of the last radius recomputation in setCityModeRadiusNew, used to limit it to one run
     * per minute.
     */
    public static long lastUpdateTime = 0;

    private static Date lastDate = null;

    /**
     * Produces the HH:mm:ss prefix used by getTimeShort and therefore by every time-stamped log
     * line.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Buffer that the no-argument saveLog appends to log.txt; quitApplication calls that method on
     * exit.
     */
    public static StringBuffer sb = new StringBuffer();
    public static String MAIN = "/baiduditutest";
    /**
     * Name of the serialized list of type_id strings that addWOQUGUO stores in the cache
     * directory.
     */
    private static String woquguo_file = "woquguo.cfg";

    /**
     * cachedThreadPool is created on the first getCachedThreadPool call, while the other pools are
     * created when the class loads. Each getter creates a new pool if its field has been set to
     * null.
     */
    private static ExecutorService cachedThreadPool = null;
    private static ExecutorService dataDownThreadPool = Executors.newFixedThreadPool(2);
    private static ExecutorService createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
    private static ExecutorService createMarkerThreadPool = Executors.newFixedThreadPool(1);

    /**
     * Plays a sequence of recorded voice units. CollectionPlaySound, CollectionStopSound and the
     * other Collection* helpers wrap this single shared instance.
     */
    private static SoundCollection collection = new SoundCollection();
    /**
     * Tour objects that createNetworkWarningDialog has already warned about, compared by tour id
     * so each object raises the warning only once.
     */
    public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();

    public ButtonBroadcastReceiver bReceiver;
    Bitmap bmpNotify;
    Vibrator mVibrator;
    Notification notify;
    Notification uploadNotify;
    /**
     * Last result of checkNetworkStatus, refreshed by getNetworkStatus: 0 none, 1 wifi, 2 mobile.
     */
    public int networkStatus = 0;
    ShakeListener mShakeListener = null;
    /**
     * Cached main object. In app type 1 the first non-null lookup stays here, while
     * getMainTourData_world and the other app types overwrite it on every call.
     */
    public ITourData mainTourData = null;
    protected final Handler mHandler = new Handler();
    /**
     * Guards startFloatWindowService so the service is started once, until stopFloatWindowService
     * clears the flag.
     */
    private boolean isStartService = false;
    /**
     * Set by startRecordingMode after it pauses playback. While true, onOnlinePlayStop skips its
     * end-of-play handling.
     */
    public boolean recordingMode = false;
    private TtsService mTtsServcie = null;
    public NotificationManager mNotificationManager = null;

    /**
     * Default handler that was installed before restartHandler. Uncaught exceptions are logged
     * first and then passed on to it.
     */
    private Thread.UncaughtExceptionHandler previousHandler = null;

    //未捕获异常写入日志
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            // This writes a line to UncaughtExceptionHandler.txt, then hands the exception to the
            // handler that was installed before this one.
            MyApp.saveLogAbsolute(MyApp.getTimeShort() + "  " + thread.getName() + "  "
                    + thread.getClass() + " thread.getStackTrace() " + thread.getStackTrace()
                    + "  ex.getStackTrace()  " + ex.getStackTrace() + "  " + ex.getMessage() + "\r\n",
                    "UncaughtExceptionHandler.txt");
            // Comparing with this keeps the handler from calling itself when the previous default
            // handler is this same object.
            if (previousHandler != null && previousHandler != this) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    };

    public boolean isInitGaodeLocation = false;
    private int currnetPlayIndex = 0;
    /**
     * Tag most recently chosen by startPlay. getPlayIndex() searches the queue for it, and
     * startRecordingMode broadcasts a stop only when it is set.
     */
    private PointTag currnetPointTag = null;
    private float percentage = 0.0f;
    /**
     * Controls the notification refresh loop. upDataSeekBar reposts mUpdateSeekBar every 200 ms,
     * and the runnable calls back into upDataSeekBar only while this is false, so setting it to
     * true ends the loop after the tick already scheduled.
     */
    public boolean mStopUiUpdate = true;
    protected final Handler nHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (!mStopUiUpdate) {
                upDataSeekBar();
            }
        }
    };
    NotificationCompat.Builder uploadBuilder;//上传进度条用到的builder。
    public List<Object> indexObjectList = null;

    //景区触发自动讲解，分为离开景区后讲解，和进入景区后讲解，两个模式
    public static int autoScenePlayMode() {
        // Returns 0 when a narration task was started. Returns 1 when media is busy, nothing can
        // be played offline, or the language mode does not match. Returns 2 when the user is
        // already inside and announced, or when no new message is due. Inside the scene, the
        // inside message is built and bEnterMain is set. Outside, the outside message is built
        // only while itLastScene is null.
        if (!isMediaPlaying()) {

            // Loads the main scene on the first call and keeps it for later calls.
            if (itMainScene == null) {
                itMainScene = MyApp.getInstance().getMainTourData("autoScenePlayMode");
            }

            // True when there is no network, no speech service and no local recording for the
            // scene. If NewGuidMapActivity_SdkMapNew.noNetworkWarning_play is false, a warning
            // broadcast is sent; otherwise the scene is only recorded as a point tag, so it is
            // treated as handled.
            if (ThreeNetWorkCondition(itMainScene)){

                saveLog(  "讯飞在线播报，但没有网络，****跳过播放 " + itMainScene.getTourName(),"Logsort.txt");

                if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
                    createNetworkWarningDialog(itMainScene);
                }else{
                    GlobalParam.getInstance().addPointTagByTourData(itMainScene, "autoScenePlayMode");
                }

            }else{
                // isWithinScene sets walk mode too, and it is set again here with the same value,
                // so walk mode follows whether the rough fix lies inside the scene.
                boolean isInScene = isWithinScene(itMainScene);
                GlobalParam.setWalkMode( isInScene );

                if (bEnterMain) {

                    return 2;
                } else {   //先播离开景区

                    {
                        VoiceDataReturn vdReturn = null;
                        if (isInScene) {
                            // Both branches build the same inside-scene message, so itLastScene
                            // does not change the result here. bEnterMain is set below either way,
                            // which means later calls return 2.
                            if (itLastScene == null) {
                                vdReturn = TourGuider.getInfoWithinSceneNew(itMainScene,OtherUtil.getLangType(itMainScene.getTtsBrief()));
                                saveLog( "autoScenePlayMode vdReturn.isTrueVoice() = "  + vdReturn.isTrueVoice() ,"logtts.txt");
                            } else {
                                vdReturn = TourGuider.getInfoWithinSceneNew(itMainScene,OtherUtil.getLangType(itMainScene.getTtsBrief()));
                                saveLog( "autoScenePlayMode vdReturn.isTrueVoice() = "  + vdReturn.isTrueVoice(),"logtts.txt");
                            }

                            bEnterMain = true;
                        } else {
                            // The outside message is built only the first time, because
                            // itLastScene is set right after it.
                            if (itLastScene == null) {
                                vdReturn = TourGuider.getInfoOutsideSceneNew(itMainScene,OtherUtil.getLangType(itMainScene.getTtsBrief()));
                                saveLog( "getInfoOutsideSceneNew vdReturn.isTrueVoice() = "  + vdReturn.isTrueVoice(),"logtts.txt");
                                itLastScene = itMainScene;
                            }
                        }

                        if (vdReturn != null) {
                            // The current auto mode must accept 1, or nothing is queued and 1 is
                            // returned. bEnterMain or itLastScene has already been set above, so
                            // that message is not retried.
                            if (TtsService.autoModeMatch(1)) {

                                // The task prepares the voice data off the main thread, and the
                                // callback picks the output. A local recording plays through
                                // CollectionPlaySound and the scene is recorded as a point tag.
                                // Otherwise a non-empty text body is spoken through TtsService.
                                // The phone vibrates first whenever data came back.
                                AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                    @Override
                                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                                        Log.e("AudioPlayAsyncTask" ,"ServerConnectionReturn ServerConnectionReturn  called");

                                        VoiceDataReturn vDataReturn = ioStatusObject.getVoiceDataReturn();
                                        ITourData itData = vDataReturn.getITourData();
                                        if (itData != null) {
                                            MyApp.getInstance().startVibrato();
                                            Log.e("AudioPlayAsyncTask" ,"audioPlayAsyncTask ServerConnectionReturn  called" + itData.getTourName());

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
     * Only app main scene type 2, a single scene, is tested; every other type gives false. A fix
     * that is not ready, or one with a zero latitude or longitude, also counts as outside. itScene
     * is cast to SceneObject, so callers must pass a scene. Walk mode is updated only when a real
     * boundary test runs.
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
                    GlobalParam.setWalkMode(isInScene );
                }
            } else {
                isInScene = false;
            }
        }
        return isInScene;
    }

    /**
     * Returns 0 when media is playing or the leaving message was started. Returns 1 when nothing
     * can play, the fix is unusable, the main object is not a city, or the mode does not match.
     * Inside the city it returns autoCompPlayMode's result. Outside, once the leaving message has
     * played, it keeps the initial 2.
     */
    public static int autoCityPlayMode() {
        int istatus = 2;

        if (isMediaPlaying()) {
            istatus = 0;
        } else {

            if (soMainCity == null) {
                soMainCity = MyApp.getInstance().getMainTourData("autoCityPlayMode");
            }
            // Play mode 3, together with no network and no local audio flag for the city, skips
            // narration entirely and returns 1 after the warning or point-tag handling.
            int iPlayMode = PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);

            if ( (iPlayMode == 3) && !MyApp.getInstance().getNetworkStatus() && !soMainCity.isAudioFlag()) {
                saveLog(  "讯飞在线播报，但没有网络，****跳过播放 " + soMainCity.getTourName(),"Logsort.txt");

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
                        // Only a CityObject, tour type 0, is tested; any other main object returns
                        // 1.
                        if (objectCompare(soMainCity, 0)) {
                            CityObject co = (CityObject) soMainCity;
                            // bEnterMain follows the city boundary on every call. Inside, the
                            // spot-level choice of autoCompPlayMode takes over.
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

                                        // lastCity is set only after the task starts. A mode
                                        // mismatch therefore leaves the leaving message pending
                                        // for the next call.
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
        // Returns 0 on the first call, when it starts the country introduction directly through
        // TtsService regardless of position. After that it returns 2 inside the country and 1
        // outside. Without a main object, or with a zero coordinate, it returns 2. The rough fix
        // is read without checking locationReady_rough.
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

                if (lat1 != 0 && lng1 != 0) {
                    GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                    if (country.inScene(coord)) {
                        iStatus = 2;
                    } else {
                        iStatus = 1;
                    }

                    if (lastMain == null) {
                        // Marks the playback as automatic before starting it, as startPlay also
                        // does.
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

	/**
	 * 路线的自动播报
	 */
	public static int autoRoutePlayMode() {
		// Returns resetTime (1) after a warning, the first route introduction, a missing route or
		// city data, or a mode mismatch. Returns 0 while media is busy or once a city entry task
		// starts. Returns 2 when no city matches the fix or nothing new is due. The first call
		// introduces the route; later calls find the route's city at the fix and handle each city
		// once.
		int toReturn = 0;
		int resetTime = 1;

		if (isMediaPlaying()) {
			MyApp.saveLog("autoRoutePlayMode isMediaPlaying", "autoTourControl.log");
		} else {
			MyApp.saveLog("autoRoutePlayMode called", "autoTourControl.log");
			if (soMain == null) {
				MyApp.saveLog("autoRoutePlayMode soMain is null", "autoTourControl.log");

				soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
			}
			if (MyApp.ThreeNetWorkCondition(soMain)) {
				MyApp.saveLog("autoRoutePlayMode ThreeNetWorkCondition(soMain inside", "autoTourControl.log");
				if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
					MyApp.createNetworkWarningDialog(soMain);
				} else {
					GlobalParam.getInstance().addPointTagByTourData(soMain, "autoCountryPlayMode1");
				}
				return resetTime;
			}
			//如果lastMain == null，则也要播放
			else if (lastMain == null) {
				final ITourData itData = soMain;
				// The introduction is queued only if GlobalParam has no tag yet for this parent
				// and name. lastMain is set in either case, so later calls go on to the city
				// logic.
				if (GlobalParam.getInstance().getPointTag(soMain.getParentId(), soMain.getTourName()) == null) {
					VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itData, OtherUtil.getLangType(itData.getTtsBrief()));
					MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
					if (!TtsService.autoModeMatch(1)) //语言模式可以匹配。
					{
						return resetTime;
					}
					final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
							VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
							ITourData itData = vdReturn.getITourData();
							if (itData != null) {
								MyApp.getInstance().startVibrato();
								if (itData.isAudioLocalExist()) {
									MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
									MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
								} else {
									String strText = vdReturn.getTextBody();
									if (!strText.equals("")) {
										MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
										MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
									}
								}
								GlobalParam.getInstance().addPointTagByTourData(itData, "autoCityPlayMode()");
							}
						}
					}

					);
					audioPlayAsyncTask.execute();
				}
				lastMain = soMain;
				MyApp.saveLog("autoRoutePlayMode 第一次 lastMain 是 null", "autoTourControl.log");
				return resetTime;
			} else {
				//判断在不在路线的包围圈内，且大概的位置要准确
				//进入一个新的地方再进行判断
				if (GlobalParam.getInstance().locationReady_rough()) //如果有地方就开始一次播报
				{
					GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();

					// A coordinate within 0.01 degrees of zero on either axis is treated as no
					// fix, and the method falls through to return 2.
					if (!(Math.abs(coord.getLatitude()) < 0.01 | Math.abs(coord.getLongitude()) < 0.01)) {
						RouteDataObject routeDataObject = (RouteDataObject) soMain;

						if (routeDataObject == null) {
							return resetTime;
						}
						// Turns on the map footprint line the first time a usable fix arrives in
						// route mode.
						if (!AbstractMapLayout.getFootLineDraw()) {
							AbstractMapLayout.setFootLineDraw(true, "autoRoutePlayMode()");
						}

						soMainCity = routeDataObject.getCurrentCity(coord);
						MyApp.saveLog("country inside 1", "autoTourControl.log");
						if (soMainCity == null) {
							MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
							return 2;
						} else {
							MyApp.saveLog("country inside 2 = " + FloatWindowService.hmap.size(), "autoTourControl.log");
							// FloatWindowService.hmap acts as the set of city ids already handled.
							// The id goes in before the data check, so a city whose data was
							// missing, or which could not play, is not handled again while the map
							// keeps its entry.
							if (!FloatWindowService.hmap.containsKey(soMainCity.getId())) {
								FloatWindowService.hmap.put(soMainCity.getId(), "");
								MyApp.saveLog("FloatWindowService.hmap.put called soMainCity.getId()=" + soMainCity.getId(), "autoTourControl.log");
								MyApp.saveLog("country is soMainCity=" + soMainCity.getTourName(), "autoTourControl.log");
								ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
								if (itData == null) {
									// A missing city object with neither wifi nor mobile data
									// sends the Guide_no_network_for_data broadcast with the city
									// name, unless noNetworkWarning_data turns that warning off.
									int ret = checkNetworkStatus();
									if (ret != 1 && ret != 2 && !NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
										Intent mIntent = new Intent("Guide_no_network_for_data");
										mIntent.putExtra("playname", soMainCity.getTourName());
										MyApp.getInstance().sendBroadcast(mIntent);
									}
									MyApp.saveLog("autoRoutePlayMode itData == null 没有拿到", "autoTourControl.log");
									return resetTime;
								} else if (MyApp.ThreeNetWorkCondition(itData)) {
									if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
										MyApp.createNetworkWarningDialog(itData);
									} else {
										GlobalParam.getInstance().addPointTagByTourData(itData, "autoCountryPlayMode2");
									}
									MyApp.saveLog("soMainCity ThreeNetWorkCondition(itData) true ", "autoTourControl.log");
									return resetTime;
								} else {
									MyApp.saveLog("autoRoutePlayMode 进入边界播报控制 ", "autoTourControl.log");
									String strText = "";
									VoiceDataReturn vdReturn = null;
									// A message is built only for the first city or when the tour
									// id differs from lastCity. setLastITData also stores the city
									// in GlobalParam.
									if (lastCity == null) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									} else if (soMainCity.getTourId() != lastCity.getTourId()) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									}

									if (vdReturn != null) {
										final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {

											@Override
											public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
												VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
												ITourData itData = vdReturn.getITourData();
												if (itData != null) {
													MyApp.getInstance().startVibrato();
													if (itData.isAudioLocalExist()) {
														MyApp.getInstance().getTtsService().chooseStartPlayInit(itData,
																1);
														MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
														GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
													} else {
														String strText = vdReturn.getTextBody();
														if (!strText.equals("")) {
															// Appends the object's brief after the body text,
															// separated by a line break, before speaking.
															strText += "\r\n " + itData.getTtsBrief();

															MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
															MyApp.getInstance().getTtsService()
																	.startTrueVoicePlayByText(itData, strText);
														}
													}
												}
											}
										}

										);
										audioPlayAsyncTask.execute();
										return toReturn;
									} else {
										MyApp.saveLog("autoRoutePlayMode 边界没有要播报的，进行景点播报把", "autoTourControl.log");
									}
								}
							}

						}

					}

				}
				toReturn = 2;
			}
		}
		return toReturn;
	}

	/*
     * 自动国家讲解模式
     */
	public static int autoCountryPlayMode() {

		// Returns 1 after a warning, missing data, no current city, or while outside the country.
		// Returns 0 when media is busy, the fix is not ready or near zero, or a city entry task
		// was started. When a known city has no new message, it returns autoCompPlayMode's result.
		// Inside the country the current city comes from FenceTool and its entry message plays
		// when the city changes; outside, the country introduction plays once.
		int toReturn = 0;


		if (!isMediaPlaying()) {
			MyApp.saveLog("autoWorldPlayMode called", "autoTourControl.log");
			if (soMain == null) {
				soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode");
			}
			if (MyApp.ThreeNetWorkCondition(soMain)) {
				if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
					MyApp.createNetworkWarningDialog(soMain);
				} else {
					GlobalParam.getInstance().addPointTagByTourData(soMain, "autoCountryPlayMode1");
				}
				return 1;
			} else {
				if (GlobalParam.getInstance().locationReady_rough()) {
					GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
					if (Math.abs(coord.getLatitude()) < 0.01 | Math.abs(coord.getLongitude()) < 0.01) {
						return toReturn;
					} else {
						CountryObject country = (CountryObject) soMain;
						if (country == null) {
							return 1;
						}
						boolean inScene = country.inScene(coord);
						if (inScene) {
							soMainCity = FenceTool.getCurrentMainObject();
							MyApp.saveLog("country is soMainCity=" + (soMainCity == null ? null : soMainCity.getTourName()), "FenceTool.log");

							if (soMainCity != null) {
								ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
								if (itData == null) {
									//网络的判断
									int ret = checkNetworkStatus();
									if (ret != 1 && ret != 2 && !NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
										Intent mIntent = new Intent("Guide_no_network_for_data");
										mIntent.putExtra("playname", soMainCity.getTourName());
										MyApp.getInstance().sendBroadcast(mIntent);
									}
									return 1;
								} else if (MyApp.ThreeNetWorkCondition(itData)) {
									if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
										MyApp.createNetworkWarningDialog(itData);
									} else {
										GlobalParam.getInstance().addPointTagByTourData(itData, "autoCountryPlayMode2");
									}
									return 1;
								} else {
									MyApp.saveLog("autoWorldPlayMode 进入边界播报控制 ", "autoTourControl.log");
									String strText = "";
									VoiceDataReturn vdReturn = null;
									if (lastCity == null) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									} else if (soMainCity.getTourId() != lastCity.getTourId() && soMainCity.getTourType() == 0) {
										// Reached only for a city whose tour id differs from
										// lastCity and whose tour type is 0; other object types
										// never replace the entry message.
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									}

									if (vdReturn != null) {
										final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {

											@Override
											public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
												VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
												ITourData itData = vdReturn.getITourData();
												if (itData != null) {
													MyApp.getInstance().startVibrato();
													if (itData.isAudioLocalExist()) {
														MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
														MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
														GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
													} else {
														//亦者把文字转化为语音
														String strText = vdReturn.getTextBody();
														if (!strText.equals("")) {
															MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
															MyApp.getInstance().getTtsService()
																	.startTrueVoicePlayByText(itData, strText);
														}
													}
												}
											}
										}

										);
										audioPlayAsyncTask.execute();
									} else {
										MyApp.saveLog("autoWorldPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
										return autoCompPlayMode();
									}
								}
							} else {
								return 1;
							}

						} else {
							//不在国家范围内时，第一次先播放它的总体介绍
							if (lastMain == null) {
								final ITourData itData = soMain;
								VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itData, OtherUtil.getLangType(itData.getTtsBrief()));
								MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " +
										vdReturn.isTrueVoice(), "logtts.txt");
								if (!TtsService.autoModeMatch(1)) //语言模式可以匹配。
								{
									return 1;
								}
								final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
											@Override
											public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
												VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
												ITourData itData = vdReturn.getITourData();
												if (itData != null) {
													MyApp.getInstance().startVibrato();
													if (itData.isAudioLocalExist()) {
														MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
														MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
														GlobalParam.getInstance().addPointTagByTourData(itData, "autoCityPlayMode()");
													} else {
														//亦者把文字转化为语音
														String strText = vdReturn.getTextBody();
														if (!strText.equals("")) {
															MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
															MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
														}
													}
												}
											}
										}

								);
								audioPlayAsyncTask.execute();
								lastMain = soMain;
							}
							return 1;
						}
					}

				}
			}

			return toReturn;
		}
		return toReturn;
	}

	public static int autoWorldPlayMode() {
		// Unlike the country mode, no country boundary is tested. The current city comes from
		// FenceTool.getCurrentMainObject on every call and overwrites soMainCity. Returns 1 for no
		// city, no data, no playable audio or a mode mismatch. Returns 0 when busy, without a
		// usable fix, or once a task starts. Otherwise it returns autoCompPlayMode's result.
		int toReturn = 0;
		if (!isMediaPlaying()) {
			MyApp.saveLog("autoWorldPlayMode called", "autoTourControl.log");
			soMainCity = FenceTool.getCurrentMainObject();
			MyApp.saveLog("autoWorldPlayMode called 1111", "autoTourControl.log");

			if (soMainCity != null) {
				MyApp.saveLog("autoWorldPlayMode called 1111" + soMainCity.getTourName(), "autoTourControl.log");

				final ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
				if (itData == null) {
					MyApp.saveLog("autoWorldPlayMode called 2222" + soMainCity.getTourName(), "autoTourControl.log");

					int ret = checkNetworkStatus();
					if (ret != 1 && ret != 2 && !NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
						Intent mIntent = new Intent("Guide_no_network_for_data");
						mIntent.putExtra("playname", soMainCity.getTourName());
						MyApp.getInstance().sendBroadcast(mIntent);
					}
					MyApp.saveLog("autoWorldPlayMode called before return 1", "autoTourControl.log");
					return 1;
				} else {
					MyApp.saveLog("autoWorldPlayMode = " + soMainCity.getTourName(), "autoTourControl.log");
					MyApp.saveLog("ThreeNetWorkCondition(itMainScene)=" + MyApp.ThreeNetWorkCondition(itData), "autoTourControl.log");

					if (MyApp.ThreeNetWorkCondition(itData)) {
						if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
							MyApp.createNetworkWarningDialog(itData);
						} else {
							GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
						}
						MyApp.saveLog("讯飞在线播报，但没有网络，****跳过播放 " + itData.getTourName(), "autoTourControl.log");
						return 1;
					} else {
						if (GlobalParam.getInstance().locationReady_rough()) {
							GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
							if (Math.abs(coord.getLatitude()) < 0.01 | Math.abs(coord.getLongitude()) < 0.01) {
								return toReturn;
							} else {
								MyApp.saveLog("autoWorldPlayMode 进入边界播报控制 ", "autoTourControl.log");
								VoiceDataReturn vdReturn = null;
								String strText = "";
								if (lastCity == null) {
									vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
									MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice() 2 = " +
											vdReturn.isTrueVoice(), "logtts.txt");
									lastCity = soMainCity;
									//把他保存下
									GlobalParam.getInstance().setLastITData(soMainCity);
								} else if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {
									vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
									lastCity = soMainCity;
									MyApp.saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
									//把他保存下
									GlobalParam.getInstance().setLastITData(soMainCity);
								}

								if (vdReturn != null) {

									// The mode check comes after lastCity and setLastITData were
									// updated, so a mismatch drops this city's message instead of
									// keeping it pending.
									if (!TtsService.autoModeMatch(1)) //语言模式可以匹配。
									{
										return 1;
									}
									final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
										@Override
										public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
											VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
											ITourData itData = vdReturn.getITourData();
											if (itData != null) {
												MyApp.getInstance().startVibrato();
												if (itData.isAudioLocalExist()) {
													MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
													MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
													GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
												} else {
													//亦者把文字转化为语音
													String strText = vdReturn.getTextBody();
													if (!strText.equals("")) {
														MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
													}
												}
											}
										}
									}

									);
									audioPlayAsyncTask.execute();
								} else {
									MyApp.saveLog("autoWorldPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
									return autoCompPlayMode();
								}
							}

						}
					}
				}

			} else {
				MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
				return 1;
			}
		}
		return toReturn;
	}

	/**
	 * Chooses what to narrate at spot level from FenceTool's fence list around the rough fix.
	 * Returns 1 without a usable fix or fence list, or when the chosen scene's data is not loaded.
	 * Returns 0 when a play was queued, for route apps (main scene type 13), or when the fallback
	 * object's data is still loading. Otherwise it returns 2.
	 */
	public static int autoCompPlayMode() {
		saveLogAbsolute("autoCompPlayMode() calling ", "autoTourControl.log");
		int iReturn = 2;
		if (GlobalParam.getInstance().locationReady_rough()) {		
			GlobalParam mGlobalParam =  GlobalParam.getInstance();
			GeoCoordinate coord = mGlobalParam.getLocationRough();
			if (Math.abs(coord.getLatitude()) < 0.01
					|| Math.abs(coord.getLongitude()) < 0.01) {			
				iReturn = 1;
			} else {
				List<ITourData> iTourDataListAround = FenceTool
						.getFenceSpotList(false);
				if (iTourDataListAround == null
						|| iTourDataListAround.size() == 0) {
					saveLogAbsolute("autoCompPlayMode() 围栏还没有好 ",
							"autoTourControl.log");
					iReturn = 1;
				} else {
					int size = iTourDataListAround.size();
					saveLog("iTourDataListAround size calling size = " + size,
							"autoTourControl.log");
					ITourData iCurrentITData = null;
					for (int i = 0; i < size; i++) {
						ITourData iTData = iTourDataListAround.get(i);
						if (iTData.getTourType() == 2) {
							if (inScene(iTData, coord)) {
								saveLog(
										"---------------> 进入景区 = "
												+ iTData.getTourName(),
										"autoTourControl.log");
								// Among several scenes that contain the fix, the one nearest the
								// user is kept.
								if (iCurrentITData == null) {
									iCurrentITData = iTData;
								} else {
									if(iTData.getToSelfDistance() < iCurrentITData.getToSelfDistance(coord.getLatitude(), coord.getLongitude())){
										iCurrentITData = iTData;
									}									
								}
							}
						} else if (iTData.getTourType() == 3 && iTData.getParentType() == 0) {	
							// A city spot, tour type 3 under a city, fires when its tag's
							// notification is 0, it differs from itLastCitySpot, and the user is
							// inside its radius. addPointTagNotification then marks the tag, so
							// each spot fires once. The loop continues, and a scene chosen above
							// can still be queued afterwards.
							PointTag mPointTag = GlobalParam.getInstance().getPointTag(iTData.getParentId(), iTData.getTourName());
							if(mPointTag != null
									&& mPointTag.getNotification() == 0
									&&   (itLastCitySpot == null ||  iTData.getTourId() != itLastCitySpot.getTourId())
									&& iTData.getToSelfDistance(coord.getLatitude(), coord.getLongitude()) < iTData.getTourRadius()) {
								saveLog(
										"i" + i + " inside spot "
												+ iTData.getTourName(),
										"radiusspot.log");
								if(mPointTag != null){
									boolean bReturn = GlobalParam.getInstance()
											.setAppAutoModePlayStatusBySpot(iTData,false);
									if(bReturn){
										iReturn = 0;
									}
								}
								itLastCitySpot = iTData;
								GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());
							}
						}
					}
					// With no scene around, the fallback is the main object. That is the world
					// object for app type 1 with main scene type 1 and for other app types,
					// nothing for route apps (type 13), and getMainTourData otherwise.
					if (iCurrentITData == null) {
						ITourData itTmp;
						if (GlobalParam.getCurrentAppType()==1) {
							if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
								itTmp = MyApp.getInstance()
										.getMainTourData_world();
							} else if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
								return 0;
							}else {
								itTmp = MyApp.getInstance()
										.getMainTourData("autoCompPlayMode");
							}
						}else {
							itTmp = MyApp.getInstance().getMainTourData_world();
						}
						// A fallback whose data is not loaded yet returns 0; loadData has already
						// queued its download.
						if (!loadData(itTmp)) {
							iReturn = 0;
						}else {
							boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(itTmp,false);
							if(bReturn){
								iReturn = 0;
							}							
						}
					} else {
						saveLog("iCurrentITData = " + iCurrentITData.getTourName(), "autoTourControl.log");
						if (!loadData(iCurrentITData)) {
							saveLog("loadData return false ", "autoTourControl.log");
							iReturn = 1;
						}else {
							boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData,true);
							if(bReturn){
								iReturn = 0;
							}	
						}
					}
				}
			}
		}
		return iReturn;
	}

	/**
	 * Returns true when the object's data can be used now. A SubObject has its data loaded through
	 * DataLoad.startDataLoad. If that fails, a full zip download is queued through
	 * DataDownloadRunnable and false is returned. Any other non-null object counts as loaded, and
	 * null gives false.
	 */
	public static boolean loadData(ITourData itTmp) {
		boolean bReturn = false;
		if (itTmp != null) {
			if (itTmp instanceof SubObject) {
				SubObject mSubObj = (SubObject) itTmp;
				if (!DataLoad.startDataLoad(mSubObj.complex_id,
						mSubObj.object_type_id, 0)) {
					saveLog(getTimeShort() + " 加载景区失败：  "
							+ mSubObj.getTourName(), "newMapLog.txt");
					appendLogContext(" DataLoad.startDataLoad called ",
					    	"radius.log");
					Log.e("FenceTool", "startDownTask  loadData "); 
					DataDownloadRunnable.startDownTask(
							mSubObj.complex_id, 
							mSubObj.object_type_id, 
							DataDownTool.data_type_all_zip);	
				}else{
					saveLog(getTimeShort() + " 加载景区成功：  "
							+ mSubObj.getTourName(), "newMapLog.txt");
					bReturn = true;
				}
			} else {
					bReturn = true;			
			}
		}
		return bReturn;
	}

	/**
	 * 设置圆圈
	 */
	public static void setCityModeRadiusNew() {
		// Recomputes the auto-play distance at most once a minute, and never for single-scene apps
		// (app type 1 with main scene type 2). Distances to fenced objects whose parent is not a
		// scene are kept when within DefinitionAdv.getRadiusKm() kilometres. If at least
		// maxSpotNum are kept, the radius becomes 1.05 times the maxSpotNum-th nearest distance,
		// in kilometres; for example 2000 m gives 1.05 × 2000 / 1000 = 2.1 before
		// formatNumberFloat. Otherwise the default radius applies.
		long lCurrTime = System.currentTimeMillis();
		long iDiff = lCurrTime - lastUpdateTime;
		saveLog("setCityModeRadiusNew() called GlobalParam.getAppAutoModePlayDist()="
				+ GlobalParam.getAppAutoModePlayDist(), "autoTourControl.log");
		if (iDiff >= 60 * 1000
				&& !(GlobalParam.getCurrentAppType() == 1
						&& GlobalParam
								.getInstance().getAppMainSceneType() == 2)) {
			saveLog("setCityModeRadiusNew() called inside",
					"autoTourControl.log");
			List<Integer> listRadius = new ArrayList<Integer>();
			saveLog("开始 进行 Radius 计算", "autoTourControl.log");
			GeoCoordinate geoCoordinate = GlobalParam.getInstance()
					.getLocationRough();
			if (Math.abs(geoCoordinate.getLatitude()) > 0.01
					&& Math.abs(geoCoordinate.getLongitude()) > 0.01) {
				double lat1 = geoCoordinate.getLatitude();
				double lng1 = geoCoordinate.getLongitude();
				if (lat1 != 0 && lng1 != 0) {
					saveLog("Radius 位置已经准备好了， 开始计算",
							"autoTourControl.log");
					// lastUpdateTime is stamped only once a valid fix is present, so missing fixes
					// do not delay the next attempt.
					lastUpdateTime = lCurrTime;
					List<ITourData> iTourDataListAround = FenceTool
							.getFenceSpotList(false);
					if (iTourDataListAround == null
							|| iTourDataListAround.size() == 0) {
						saveLog("iTourDataListAround is null or 0",
								"autoTourControl.log");
						// An empty fence list sets the default radius and returns early, after
						// lastUpdateTime has already been stamped.
						GlobalParam.setAppAutoModePlayDist(DefinitionAdv.getRadiusKm());
						Log.e("GMap", " setCityModeRadius  cityListInit() called  ");	
						return;
					} else {
						saveLog("iTourDataListAround size "
								+ iTourDataListAround.size(),
								"autoTourControl.log");
						for (int i = 0; i < iTourDataListAround.size(); i++) {
							ITourData iTData = iTourDataListAround.get(i);
							if (iTData.getParentType() != 2) {
								int iDistance = iTData.getToSelfDistance(lat1,
										lng1);
								if (iDistance <= DefinitionAdv.getRadiusKm() * 1000) {
									listRadius.add(iDistance);
									saveLog(
											"included " + iTData.getTourName()
													+ " " + listRadius.size(),
											"autoTourControl.log");
								}
							}
						}
					}
				}
				float compRadius;
				// Sorting ascending puts the maxSpotNum-th nearest distance at index maxSpotNum -
				// 1. Multiplying by 1.05 keeps that object just inside the radius.
				if (listRadius.size() >= DefinitionAdvPara.maxSpotNum) {
					Collections.sort(listRadius);
					compRadius = OtherUtil
							.formatNumberFloat(
									(float) (1.05
											* (float) (listRadius
													.get(DefinitionAdvPara.maxSpotNum - 1))
											/ 1000), 1);
				} else
					compRadius = DefinitionAdv.getRadiusKm();
				GlobalParam.setAppAutoModePlayDist(compRadius);
			}
		}
	}

	public static void clearSpotList(){
		allSpotList.clear();
	}

	public static SparseArray<GeoCoordinate> getAllSpotList2() {
		return allSpotList;
	}


	/*
	 * 得到附近景点 获取距离定位点最近的景点，定位是动态，所以用精度判定
	 * 主景
	 */
	public  static ITourData getNearbySpot(double lat, double lng) {
		// Tests the main object, and the sub objects of a city or scene, keeping those whose
		// boundary contains the point. Among them it takes the one whose centre is nearest by
		// LocalLocationService.compDist. Starting minDist at 99999.9 lets any candidate replace
		// it. The result is returned only when the distance is below 50; otherwise the method
		// returns null, as it does with no main object.
		double minDist = 99999.9;
		GeoCoordinate coord = null;
		ITourData tdReturn = null;
		double dist;
		ITourData td=getInstance().getMainTourData("getNearbySpot");
		if (td == null) {
			return null;
		}
		double ddTourLat,ddTourLng;
		coord = new GeoCoordinate(lat, lng);
		if(inScene(td,coord)){
			ddTourLat = td.getTourLat();
			ddTourLng = td.getTourLng();
			dist = LocalLocationService.compDist(lat, lng, ddTourLat, ddTourLng);
			if (dist < minDist) {
				minDist = dist;
				tdReturn = td;
			}
		}
		List<SubObject> subObjList = new ArrayList<SubObject>();
		if (objectCompare(td, 0)) {
			CityObject cityObject=(CityObject)td;
			subObjList = cityObject.subObjectList;
		} else if (objectCompare(td, 2)) {
			SceneObject sceneObj = (SceneObject) td;
			subObjList = sceneObj.subObjectList;
		}
		for(int i=0;i<subObjList.size();i++){
			if(inScene(subObjList.get(i),coord)){
				ddTourLat = subObjList.get(i).getTourLat();
				ddTourLng = subObjList.get(i).getTourLng();
				dist = LocalLocationService.compDist(lat, lng, ddTourLat, ddTourLng);
				if (dist < minDist) {
					minDist = dist;
					tdReturn = subObjList.get(i);
				}
			}
		}
		if (minDist < 50)
			return tdReturn;
		else
			return null;
	}
	
	


	/**
	 * 从区域栏返回的所有围栏中找到满足距离条件的最近的围栏，用于景点播放时判定
	 */
	public static ITourData getNearbySpotAllIncluded(double lat, double lng) {
		// Distance filtering is left to getPointNearByByDistance on FenceTool's play list, and
		// that method reads the rough fix from GlobalParam itself.
		MyApp app = MyApp.getInstance();
		List<ITourData> iTourDataList = FenceTool.getPointPlayList();
		return app.getPointNearByByDistance(iTourDataList);
	}

	/**
	 * 逐级向上收集父对象的坐标点
	 */
	public static void getParentSpotList(
			SparseArray<GeoCoordinate> spotMap,  ITourData td, float zoom) {
		// Walks up the parent chain. For each parent it adds all coordinates that parent provides,
		// removes the child's own tour id, and recurses with the parent. A parent that is a
		// SubObject is preloaded and looked up again; if preloading fails, or no parent is found,
		// the walk stops. zoom is passed only to CityObject.getAllGeoCoordinate.
		if (spotMap != null && td != null) {
			Log.e("HHEE", "getParentSpotList " + td.getTourName()
					+ " spotMap " + spotMap.size());
			int selectType = td.getParentType();
			int selectId = td.getParentId();
			ITourData parentTd = getInstance().getTourData(selectType,
					selectId);
			if (parentTd != null) {
				if (parentTd instanceof SubObject) {
					SubObject subObj = (SubObject) parentTd;
					if (subObj.PreloadData(true)) {
						parentTd = getInstance().getTourData(selectType,
								selectId);
					} else {
						return;
					}
				}
				if (objectCompare(parentTd, 2)) {
					SceneObject obj = (SceneObject) parentTd;
					obj.getAllGeoCoordinate(spotMap);
				} else if (objectCompare(parentTd,
						0)) {
					CityObject obj = (CityObject) parentTd;
					obj.getAllGeoCoordinate(spotMap,zoom);
				} else if (objectCompare(parentTd,
						1)) {
					CountryObject obj = (CountryObject) parentTd;
					obj.getAllGeoCoordinate(spotMap);
				}
				// The child is removed after the parent's points go in, since the parent's point
				// set can include the child.
				spotMap.remove(td.getTourId());
				getParentSpotList(spotMap, parentTd,zoom);
			} else {
				Log.e("HHEE", "父对象为空。。。");
			}
			
		}
	}

	/**
	 * 是否在景区内
	 */
	public static boolean inScene(ITourData tdIn) {
		// Uses GlobalParam's rough fix and delegates to inScene(td, coord). A fix that is not
		// ready, or one with a zero latitude or longitude, gives false.
		boolean bInScene = false;
		Log.d("NewModuleCityActivity", "inScene() called");

		if (GlobalParam.getInstance().locationReady_rough()) {
			Log.d("NewModuleCityActivity", "inScene() called 1");
			GlobalParam mGlobalParam =  GlobalParam.getInstance();
			double lat1 = mGlobalParam.getLocationRough().getLatitude();
			double lng1 = mGlobalParam.getLocationRough().getLongitude();
			Log.d("NewModuleCityActivity", "inScene() lat1=" + lat1);
			Log.d("NewModuleCityActivity", "inScene() lng1=" + lng1);
			if (lat1 != 0 && lng1 != 0) {
				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
				bInScene = inScene(tdIn, coord);
				Log.d("NewModuleCityActivity", "inScene() called bInScene="
						+ bInScene);
			}
		}
		return bInScene;
	}


	/**
	 * 判定当前景点是否在景区内
	 */
	public static boolean inScene(ITourData tdIn, GeoCoordinate coord) {
		// Dispatches to the boundary test of the concrete type: SubObject first, then by tour type
		// 0 city, 2 scene, 1 country and 3 spot. Any other type, or a null argument, gives false.
		boolean bInScene = false;
		if (tdIn != null && coord != null) {
			if (tdIn instanceof SubObject) {
				saveLog("inScene：SubObject " + tdIn.getTourName(),
						"FenceTool.log");
				SubObject obj = (SubObject) tdIn;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(tdIn, 0)) {
				saveLog("inScene：CityObject td=" + tdIn.getTourName(),
						"FenceTool.log");
				CityObject obj = (CityObject) tdIn;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(tdIn, 2)) {
				saveLog("inScene：SceneObject ", "FenceTool.log");
				SceneObject obj = (SceneObject) tdIn;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(tdIn, 1)) {
				saveLog("inScene: CountryObject", "FenceTool.log");
				CountryObject obj = (CountryObject) tdIn;
				bInScene = obj.inScene(coord);
			}else if(objectCompare(tdIn,
					3)){
				saveLog("inScene: CountryObject", "FenceTool.log");
				SpotPlace obj = (SpotPlace) tdIn;
				bInScene = obj.inScene(coord);
			}
		}
		return bInScene;
	}

	/**
	 * 判定当前景点是否在景区内
	 */
	public static boolean inSceneback(ITourData td, GeoCoordinate coord) {
		// Same dispatch as inScene(td, coord), but without the spot (type 3) case, which gives
		// false here.
		boolean bInScene = false;
		if (td != null && coord != null) {
			if (td instanceof SubObject) {
				saveLog("inScene：SubObject ", "FenceTool.log");
				SubObject obj = (SubObject) td;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(td, 0)) {
				saveLog("inScene：CityObject ", "FenceTool.log");
				CityObject obj = (CityObject) td;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(td, 2)) {
				saveLog("inScene：SceneObject ", "FenceTool.log");
				SceneObject obj = (SceneObject) td;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(td, 1)) {
				saveLog("inScene: CountryObject", "FenceTool.log");
				CountryObject obj = (CountryObject) td;
				bInScene = obj.inScene(coord);
			}
		}
		return bInScene;
	}

	/**
	 * Fills spotMap with the markers to draw for td at this zoom within the visible rectangle.
	 * Objects without a rectangle are added as one point. If the rectangle intersects, the zoom
	 * decides: above maxZoom the object expands into its spots and, recursively, its sub objects;
	 * below minZoom only a city keeps its marker; in between the object itself shows unless it is
	 * the last selected one.
	 */
	public static void compDisplayTourData(float zoom, Rectangle rect,
			ITourData td, SparseArray<GeoCoordinate> spotMap) {
		if (td != null) {
			ITourData tmpTd;
			// A SubObject is preloaded and replaced by the full object from the cache. If
			// preloading fails, nothing is added.
			if (td instanceof SubObject) {
				SubObject subObj = (SubObject) td;
				if (subObj.PreloadData(true)) {
					tmpTd = MyApp.getInstance().getTourData(td.getTourType(),
							td.getId());
					td = tmpTd;
				} else {
					return;
				}
			}
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();

			Rectangle rect2 = null;
			if (objectCompare(td, 0)) {
				CityObject obj = (CityObject) td;
				rect2 = obj.getRectangle();
			} else if (objectCompare(td, 2)) {
				SceneObject obj = (SceneObject) td;
				rect2 = obj.getRectangle();
			} else if (objectCompare(td, 1)) {
				CountryObject obj = (CountryObject) td;
				rect2 = obj.getRectangle();
			} else {
				spotMap.put(td.getTourId(), td.getGeoCoordinate());
				return;
			}
			if (Rectangle.Intersect(rect, rect2)) {
				Log.e("newTest2", "@@@@当前地图与景区相交 " + td.getTourName());
				if (zoom > td.getMaxZoom()) {
					Log.e("newTest2", "大于最大显示层级" + td.getTourName());
					// Above maxZoom the object keeps its own marker only when it is not the
					// selected object and not a city. A city's marker is removed just below and
					// replaced by its spots and other points.
					if ((td.getId() != selectId
							|| td.getTourType() != selectType)
							&& td.getTourType() != 0) {
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
					List<SubObject> subObjList = null;
					if (objectCompare(td, 0)) {
						CityObject obj = (CityObject) td;
						spotMap.remove(td.getTourId());
						subObjList = obj.subObjectList;
						for (int i = 0; i < obj.getSpotList().size(); i++) {
							spotMap.put(obj.getSpotList().get(i).getTourId(),
									obj.getSpotList().get(i).getGeoCoordinate());
						}
						obj.getOtherGeoCoordinate(spotMap);
					} else if (objectCompare(td, 2)) {
						SceneObject obj = (SceneObject) td;
						subObjList = obj.subObjectList;
					}
					
					GlobalParam mGlobalParam =  GlobalParam.getInstance();
					double lat1 = mGlobalParam.getLocationRough().getLatitude();
					double lng1 = mGlobalParam.getLocationRough().getLongitude();
					
					// If the user stands inside a scene, the scene's marker gives way to its spots
					// and other points even though it was added above.
					if (lat1 != 0 && lng1 != 0) {
						GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
						if (MyApp.inScene(td, coord)) {
							spotMap.remove(td.getTourId());
							if (objectCompare(td, 2)) {
								SceneObject obj = (SceneObject) td;
								subObjList = obj.subObjectList;
								List<SpotPlace> list = obj.getSpotList();
								for (int i = 0; i < list.size(); i++) {
									spotMap.put(
											list.get(i).getTourId(),
											list.get(i).getGeoCoordinate());
								}
								obj.getOtherGeoCoordinate(spotMap);
							}
						}
					}
					if (subObjList != null) {
						for (int s = 0; s < subObjList.size(); s++) {
							SubObject subObj = subObjList.get(s);
							// Sub objects found in allSpotCacheList are expanded recursively under
							// the same rules; the rest appear at their stub coordinate.
							ITourData tmpTd2 = TourDataTool.getTourDataForId(
									TourDataTool.allSpotCacheList,
									subObj.getTourId());
							if (tmpTd2 != null) {
								compDisplayTourData(zoom, rect, tmpTd2, spotMap);
							} else {
								spotMap.put(subObj.getTourId(),
										subObj.getGeoCoordinate());
							}
						}
					}

				} else if (zoom < td.getMinZoom()) {
					Log.e("newTest2", " 小于最小显示层级:" + td.getTourName());
					if (td.getTourType()==0) {
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
				} else {
					Log.e("newTest2",
							" 处于最小与最大层级之间:" + td.getTourName());
					if (td.getId() != selectId
							|| td.getTourType() != selectType) {
						Log.e("newTest2",
								" 添加地图对象:" + td.getTourName() + "  "
										+ td.getTourLat() + "  "
										+ td.getTourLng());
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
				}
			}
		}
	}

	public static void getWorldTourData(float zoom, Rectangle rect,
			SparseArray<GeoCoordinate> spotMap) {
		// Draws the object at the last known location. If the last selected object has a different
		// composite id from TourDataTool.getTourDataId, it draws that one too. Nothing is drawn
		// when the location object is missing from the cache.
		int id = TourDataTool.getLastKnownLocationId();
		int type = TourDataTool.getLastKnownLocationObjectType();
		int lastKnownLoactionType = TourDataTool.getTourDataId(type, id);
		ITourData td = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, id, type);

		if (td != null) {
			compDisplayTourData(zoom, rect, td, spotMap);
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();
			int selectTourType = TourDataTool.getTourDataId(selectType,
					selectId);
			if (lastKnownLoactionType != selectTourType) {
				td = TourDataTool.getTourDataForId(
						TourDataTool.allSpotCacheList,
						TourDataTool.getLastSelectedSpotId(),
						TourDataTool.getLastSelectedSpotType());
				if (td != null) {
					compDisplayTourData(zoom, rect, td, spotMap);
				}
			}
		}
	}

	public static void getAppSingleTourData(float zoom, Rectangle rect,
			SparseArray<GeoCoordinate> spotMap) {
		ITourData td= MyApp.getInstance().getMainTourData("getAppSingleTourData");
		if (td != null) {
			Log.e("newTest2", "getAppSingleTourData ");
			compDisplayTourData(zoom, rect, td, spotMap);
		}
	}

	public static ITourData getLastSelectTourData() {
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		ITourData selectTd = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, selectId, selectType);
		return selectTd;
	}

	public static boolean isLoadParent(int currentId, int currentType) {
		return false;
	}


  /**
   * Created lazily here as well as in initApplication. Being synchronized, concurrent first calls
   * get the same instance.
   */
  public synchronized TtsService getTtsService(){
    if(mTtsServcie == null){
    	mTtsServcie = new TtsService();
    }

    return mTtsServcie;
  }


  /**
   *  获取当前的主景点。
   *  应用类型为 1 时，主景点为空才从全局参数中的主场景 id 和类型取得；
   *  否则取最近一次定位得到的对象。
   *
   * @return 主景点，主场景 id 或类型无效时返回 null
   */
  public synchronized ITourData getMainTourData(String strFrom){

	  saveLog("getMainTourData strFrom " + strFrom , "Logsort.txt");

	  // In app type 1 the first non-null result stays cached in mainTourData, and a negative id or
	  // type returns null before any lookup. Other app types look the object up again on every
	  // call, so it follows the last known location.
	  if(GlobalParam.getCurrentAppType() == 1){

	      if(mainTourData == null)
		    {
			    int id = GlobalParam.getInstance().getAppMainSceneId();
			    int type = GlobalParam.getInstance().getAppMainSceneType();
			    saveLog("getMainTourData id " + id  + " type " + type , "Logsort.txt");
			    if(id < 0 || type < 0) {
			    	   return null;
			    }
			    mainTourData =TourDataTool.getCompleteTourDataForId(id, type);

				 if(mainTourData == null)
				 {
				 	saveLog("getMainTourData mainTourData is null " , "Logsort.txt");
				 }
			}
	  }
	  else {
	      int id = TourDataTool.getLastKnownLocationId();
	      int type = TourDataTool.getLastKnownLocationObjectType();
	     mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
	  }

	  return mainTourData;
  }


  /**
   * Always looks up the last known location object and also overwrites mainTourData. Afterwards
   * getMainTourData in app type 1 returns that object.
   */
  public synchronized ITourData getMainTourData_world(){
 
          int id = TourDataTool.getLastKnownLocationId();
          int type = TourDataTool.getLastKnownLocationObjectType();
          Log.e("FenceTool", "getMainTourData " +  id  + " type " + type);
          mainTourData = TourDataTool.getCompleteTourDataForId(id, type);

	  return mainTourData;
  }

  /**
   * 根据类型 type 和 id 得到唯一的 id；
   * 未知类型返回 -1。
   * @param type
   * @param id
   * @return id
   */
  public synchronized int getTourId(int type,int id){
     
      // Offsets keep the types apart: for id 5, type 0 gives 10005, type 2 gives 100005 and type 3
      // gives 200005. Results stay distinct only while type 0 ids are below 90000 and type 2 ids
      // below 100000.
      if(type == 0){
        return 10000+id;
      }

      if(type == 2){
          return 100000+id;
      }

      if(type == 3){
          return 200000+id;
      }
      return -1;
  }

  public synchronized ITourData getTourData(int type,int id){
	  // A negative type or id returns null without searching; otherwise the shared
	  // allSpotCacheList is searched.
	  if( type < 0 || id < 0)
	  {
		  return null;
	  }
	  
      return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
  }

  /**
   * Returns null when the object itself is not cached; otherwise returns the cached object found
   * from its parent type and id, which may also be null.
   */
  public synchronized ITourData  getParentTourData(int type,int id){
      ITourData itTmp = MyApp.getInstance().getTourData(type,id);
          int selectId = 0;
          int selectType = 0;
          ITourData tourData = null;
          if(itTmp != null) {
              selectId = itTmp.getParentId();
              selectType = itTmp.getParentType();
              tourData = MyApp.getInstance().getTourData(selectType, selectId);
          }
      return tourData;
  }


  /**
   *  先从缓存中查找城市对象，找不到时从 DataLoad 加载。
   * @param city_id
   * @return
   */
    public synchronized CityObject getCityObject(int city_id){

      ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, city_id, 0);

      if (td != null && objectCompare(td, 0)) {
          td = (CityObject) td;
      } else {
          CityObject obj = DataLoad.loadCityObject(city_id);
          td = obj;
      }
      return (CityObject) td;
  }

  public synchronized SceneObject getSceneObject(int scene_id){
      // Same cache-first lookup as getCityObject, falling back to DataLoad.loadSceneObject when
      // the cache has no scene with this id.
      ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, scene_id, 2);

      SceneObject so = null;
      if (td != null && objectCompare(td, 2))
      {
          so = (SceneObject) td;
      }
      else {
          so = DataLoad.loadSceneObject(scene_id);
      }
      return so;
  }


	/** 记录录音模式 **/
    public  synchronized  void startRecordingMode()
    {
        //声音暂停或者关闭。
        RingPlayer mRingPlayer =RingPlayer.getShareRingPlayer();

        // Pauses the ring player when its state is 1. In play mode 1 with a current tag,
        // autoPlayChange(-1) broadcasts that auto play stopped. recordingMode is set even when
        // nothing was playing.
        if(mRingPlayer.state() == 1) {
            mRingPlayer.pausePlayback();
            if(mRingPlayer.getPlayMode() == 1 ){
                if(currnetPointTag != null){
                    autoPlayChange(-1);
                }

            }

        }
        recordingMode = true;

    }

    public synchronized void stopRecordingMode()
    {
      recordingMode = false;
    }

    /**
     * Weights a distance by the angle between walking direction and target. Angles up to 90
     * degrees, or above 180 in absolute value, keep weight 1. Between those, the weight is offset
     * + (1 - offset) × |sin angle|, so straight behind gives about the offset. With offset 0.3,
     * 135 degrees gives about 0.3 + 0.7 × 0.707 ≈ 0.79 and 180 degrees about 0.3. An offset of 1
     * or more always gives 1.
     */
    public double getWeightByAngle(int iAngle,double offset){
        double weight = 1;
        int aAngle = Math.abs(iAngle);
        if(aAngle > 90 && aAngle <= 180)
        {
            double dOffSet = Math.abs(offset);
            if(dOffSet>=1)
            {
                weight = 1;
            }
            else {
                double dAngle = 3.14159 * aAngle / 180.0;
                weight = dOffSet + (1 - dOffSet) * Math.abs(Math.sin(dAngle));
            }
        }
            return weight;

    }


    /**
     * Builds a tag that puts the main object at the head of the play queue, with score 100, object
     * type 2 and distance 1. In app type 1 the main object comes from getMainTourData unless the
     * main scene type is 1; otherwise it is the world object. If GlobalParam already holds a tag
     * for that parent and name, null is returned so the object is not queued again.
     */
    private PointTag AddMainObject()
    {
        PointTag mPointTag =null;
        ITourData mainTd  = null;
        if(GlobalParam.getCurrentAppType() == 1
            && GlobalParam.getInstance().getAppMainSceneType() != 1)
        {
            mainTd = MyApp.getInstance().getMainTourData("AddMainObject");
        }
        else{
            mainTd = MyApp.getInstance().getMainTourData_world();
        }

        if (mainTd == null) {
            return null;
        }

        mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getParentId(), mainTd.getTourName());
        if (mPointTag == null) {
            mPointTag = new PointTag();
            mPointTag.setTagId(mainTd.getTourId());
            mPointTag.setPlayName(mainTd.getTourName());
            mPointTag.setTourScore(100);
            mPointTag.setObjectType(2);
            mPointTag.setDist(1);

            saveLog(mPointTag.getTagId() + " " +
                    mPointTag.getPlayName() + " " +
                    mPointTag.getDist()+ " " , "radius.log");
        }
        else{
            mPointTag = null;
        }
        return mPointTag;
    }

    /**
     * 计算当前位置可播报的点（城市、景区、景点），
     * 排序后返回。
     * @param spotList
     * @return
     */
    public ArrayList<PointTag> getPointPlayListNew(List<ITourData> spotList){

        ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();

        if (spotList != null) {
            List<ITourData> dataList = spotList;
            PointTag mPointTag = null;
            // step from getAppPlayRadius widens an object's own radius in the general distance
            // test, and it is logged with every entry.
            int step = GlobalParam.getAppPlayRadius();
            try {
                saveLog("new sort: step = " + step, "LogPT.txt");
                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
                saveLog("我的位置 = " + coord.getLatitude() + "\u3000" + coord.getLongitude(), "LogPT.txt");

                if (Math.abs(coord.getLatitude()) < .01 || Math.abs(coord.getLongitude()) < .01) {
                    return new ArrayList<PointTag>();
                }

                saveLog("getPointPlayList 开始  " + dataList.size(), "LogPT.txt");

                for (int j = 0; j < dataList.size(); j++) {
                    ITourData td = dataList.get(j);
                    // Only cities (0), scenes (2) and spots (3) are considered; other objects in
                    // the list are ignored.
                    if (td.getTourType() == 2 || td.getTourType() == 3  || td.getTourType() == 0) {

                        saveLog(j + " name= " + td.getTourName(), "LogPT.txt");

                        // In app type 1, except route apps (main scene type 13), three kinds of
                        // object are skipped: spots flagged not to play, spots inside a scene
                        // while not walking, and cities while walking.
                        if(GlobalParam.getCurrentAppType() == 1
                                && GlobalParam.getInstance().getAppMainSceneType() != 13)
                        {
                            if (td.getTourType() == 3) {
                                SpotPlace spTmp = (SpotPlace) td;
                                if (!spTmp.isPlay()) {
                                    saveLog(td.getTourName() + " 导出时设为不需要播报，跳过去", "LogPT.txt");
                                    continue;
                                }

                                if (!GlobalParam.isWalkMode() && spTmp.parentType == 2) {
                                    saveLog(td.getTourName() + " 在城市模式， 景区里面的景点，不参与计算", "LogPT.txt");
                                    continue;
                                }
                            }
                            else if(td.getTourType() == 0 && GlobalParam.isWalkMode()) {
                                continue;
                            }
                        }


                        // A radius below 1.1 counts as unset and is replaced by 50 on the data
                        // object itself, so later calls see 50 too.
                        if (td.getTourRadius() < 1.1) {
                            td.setTourRadius(50);
                        }

                        // For example, radius 50 and step 200 give 250, so a spot 240 away is
                        // taken by the general test.
                        int radius = (int) td.getTourRadius() + step;

                        int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());

                        // getToSelfDistance returns -1 when no distance is available, and such
                        // objects are skipped.
                        if (tdDist != -1) {
                            boolean bTaken = false;

                            // Walking: scenes must contain the fix, and spots must lie within
                            // their own radius. Not walking: spots scoring below 45 also need
                            // their own radius, while other objects use radius plus step. Cities
                            // are always decided by their boundary, below. A distance of exactly 0
                            // fails every radius test.
                            if (GlobalParam.isWalkMode()) {
                                if (td.getTourType() == 2) {
                                    bTaken = inScene(td, coord);
                                } else if (td.getTourType() == 3) {
                                    if (tdDist != 0 && tdDist <= td.getTourRadius()) {
                                        bTaken = true;
                                    } else {
                                        bTaken = false;
                                    }
                                }
                            }
                            else if (td.getTourScore() < 45 && td.getTourType() == 3) {
                                    if (tdDist != 0 && tdDist <= td.getTourRadius()) {
                                        bTaken = true;
                                    } else {
                                        bTaken = false;
                                    }
                                saveLog("name =  " + td.getTourName() + " score < 30的景点， 两星景点或以下， 要在到达景点后，才播报。", "LogPT.txt");

                            } else {
                                if (tdDist != 0 && tdDist <= radius) {
                                    bTaken = true;
                                } else {
                                    bTaken = false;
                                }


                                saveLog("景点 =  " + tdDist + " radius=" + radius, "LogPT.txt");
                            }

                            /**城市模式。 */
                             if(td.getTourType() == 0 ) {
                                 bTaken = inScene(td, coord);
                                 saveLog("城市 bTaken = " + bTaken, "LogPT.txt");
                             }

                            if (bTaken) {
                                // An existing tag for the same parent and name is reused with the
                                // new distance. A new tag gets the object's score and distance;
                                // scenes are set to 2 when walking, and cities to 1.
                                mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
                                if (mPointTag == null) {
                                    mPointTag = new PointTag();
                                    mPointTag.setTagId(td.getTourId());
                                    mPointTag.setPlayName(td.getTourName());
                                    mPointTag.setTourScore(td.getTourScore());
                                    mPointTag.setDist(tdDist);
                                    if (td.getTourType() == 2) {

                                        if (GlobalParam.isWalkMode()) {
                                            mPointTag.setDist(2);
                                        }
                                    } else if (td.getTourType() == 0) {
                                        mPointTag.setDist(1);
                                    }
                                    pointTagListTmp.add(mPointTag);

                                    saveLog("j=" + j  + " " +
                                            mPointTag.getTagId() + " " +
                                            mPointTag.getPlayName() + " " +
                                            mPointTag.getDist()+ " " +
                                            td.getTourRadius() + " r=" + radius +
                                            " dr=" + mPointTag.getDistanceRank(), "LogPT.txt");
                                }
                                else{
                                    mPointTag.setDist(tdDist);
                                    pointTagListTmp.add(mPointTag);

                                }

                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sorting uses PointTag's own ordering. Only the first ten entries are logged, but the
            // whole list is returned.
            Collections.sort(pointTagListTmp);
            saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");

            int icount = 10;
            if(icount > pointTagListTmp.size())
            {
                icount = pointTagListTmp.size();
            }
            for(int i = 0 ; i < icount; i++) {

                    saveLog("i=" + i + " name="
                            + pointTagListTmp.get(i).getPlayName()
                            + " Score=" + pointTagListTmp.get(i).getTourScore()
                            + " dist="  + pointTagListTmp.get(i).getDist()+ " step = " + step, "LogPT.txt");
            }

        }
        return pointTagListTmp;
    }


    /**
     * Builds the play queue from nearby scenes and playable spots, optionally headed by the main
     * object. Distance is weighted by walking direction when not walking. Objects that already
     * have a tag in GlobalParam are left out, unlike getPointPlayListNew, which reuses them. Only
     * the first five entries are logged.
     */
    public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList){

        ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();

        if (spotList != null) {
            saveLog("getPointPlayList 开始 spotList= " + spotList.size(), "LogPT.txt");

            PointTag  mPointTag;
            // In app type 1 with a main scene type other than 1, the main object leads once
            // bEnterMain is set, except when walking in a main scene of type 0. Before entering,
            // it leads only when the main scene type is 2. In every other case it leads whenever
            // the user is not walking.
            if(GlobalParam.getCurrentAppType() == 1
                    && GlobalParam.getInstance().getAppMainSceneType() != 1)
            {
                if(bEnterMain)
                {
                    if(GlobalParam.getInstance().getAppMainSceneType() != 0 || !GlobalParam.isWalkMode()){
                        PointTag  mainMPoint = AddMainObject();
                        if(mainMPoint !=null)
                        {
                            pointTagListTmp.add(mainMPoint);
                        }
                    }
                }
                else {
                    if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                        PointTag  _mainObject = AddMainObject();
                        if(_mainObject !=null)
                        {
                            pointTagListTmp.add(_mainObject);
                        }
                    }
                }
            }
            else if(!GlobalParam.isWalkMode())
            {
                    PointTag  _mainObject = AddMainObject();
                    if(_mainObject !=null)
                    {
                        pointTagListTmp.add(_mainObject);
                    }
            }



            List<ITourData> dataList = spotList;
            int step = GlobalParam.getAppPlayRadius();
            try {
                saveLog("new sort: step = " + step, "LogPT.txt");
                int iWalkingAngle = TracePointFilter.getWalkingDirection();
                saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle, "LogPT.txt");

                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
                saveLog("我的位置 = " + coord.getLatitude() + "\u3000" + coord.getLongitude(), "LogPT.txt");

                if (Math.abs(coord.getLatitude()) < .01 || Math.abs(coord.getLongitude()) < .01) {
                    return new ArrayList<PointTag>();
                }

                saveLog("getPointPlayList 开始  " + dataList.size(), "LogPT.txt");

                for (int j = 0; j < dataList.size(); j++) {
                    ITourData td = dataList.get(j);
                    if (td.getTourType() == 2 ||  td.getTourType() == 3 ) {

                        if (td.getTourType() == 3) {
                            SpotPlace spTmp = (SpotPlace)td;
                            if(!spTmp.isPlay())
                            {
                                saveLog(td.getTourName() + " 不需要播报，跳过去", "LogPT.txt");
                                continue;
                            }
                        }



                        boolean bScene = false;
                        if (td.getTourType() == 2) {
                            bScene = true;
                        }

                        if (td.getTourRadius() < 1.1) {
                            td.setTourRadius(50);
                        }

                        int radius = (int) td.getTourRadius() + step;

                        int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());

                        if (tdDist != -1) {
                            boolean bTaken = false;

                            if (GlobalParam.isWalkMode()) {
                                if (bScene) {
                                    bTaken = inScene(td, coord);
                                } else {
                                    if (tdDist != 0 && tdDist <= radius) {
                                        bTaken = true;
                                    } else {
                                        bTaken = false;
                                    }
                                }
                            }
                            else {
                                if (tdDist != 0 && tdDist <= radius) {
                                    bTaken = true;
                                } else {
                                    bTaken = false;
                                }
                            }

                            if(bTaken)

                            {
                                // 非步行模式下按与行走方向的夹角加权距离
                                if(!GlobalParam.isWalkMode()) {

                                    // directionAngleTo gives the bearing to the target, and its
                                    // difference from the walking bearing selects the weight. With
                                    // offset 0.3, a target 300 away straight behind counts as
                                    // about 1000.
                                    int iDirectAngle = LocalLocationService.directionAngleTo(td.getTourLat(), td.getTourLng(), 50);
                                    int iRelativeAngle = iDirectAngle - iWalkingAngle;
                                    double dWeight = getWeightByAngle(iRelativeAngle, 0.3);

                                    tdDist = (int) (tdDist / dWeight);
                                }

                                mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
                                if (mPointTag == null) {
                                    mPointTag = new PointTag();
                                    mPointTag.setTagId(td.getTourId());
                                    mPointTag.setPlayName(td.getTourName());
                                    mPointTag.setTourScore(td.getTourScore());
                                    if(bScene) {
                                        mPointTag.setObjectType(2);
                                    }
                                    else
                                    {
                                        mPointTag.setObjectType(1);
                                    }

                                    if(step!=0)
                                    {
                                        // distanceRank is 3 × distance / step with integer
                                        // division; for example 400 and step 200 give 6. It is
                                        // skipped when step is 0, so there is no division by zero.
                                        mPointTag.setDistanceRank(3 * tdDist/step);
                                    }

                                    // A scene that contains the fix while walking gets distance 2,
                                    // after the rank was computed from its real distance.
                                    if (GlobalParam.isWalkMode() && bScene) {
                                        tdDist = 2;
                                    }
                                    mPointTag.setDist(tdDist);

                                    pointTagListTmp.add(mPointTag);

                                    saveLog("j=" + j  + " " +
                                            mPointTag.getTagId() + " " +
                                            mPointTag.getPlayName() + " " +
                                            mPointTag.getDist()+ " " +
                                            td.getTourRadius() + " r=" + radius +
                                            " dr=" + mPointTag.getDistanceRank(), "LogPT.txt");
                                }

                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Collections.sort(pointTagListTmp);
            saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");

            int icount = 5;
            if(icount > pointTagListTmp.size())
            {
                icount = pointTagListTmp.size();
            }
            for(int i1 = 0 ; i1 < icount; i1++) {

                saveLog("i=" + i1 + " name="
                        + pointTagListTmp.get(i1).getPlayName()
                        + " Score=" + pointTagListTmp.get(i1).getTourScore()
                        + " dist="  + pointTagListTmp.get(i1).getDist()+ " step = " + step, "LogPT.txt");
            }
        }
        return pointTagListTmp;
    }


    //相较于getPointPlayList，该函数不描点，不把其录入到播放队列,只计算出最近的点。
    public   ITourData getPointNearByByDistance(List<ITourData> spotList){

        // Candidates are spots when walking; when not walking, they are scenes and spots whose
        // parent is not a scene. A candidate qualifies when its distance minus its radius is below
        // the threshold, 20 when walking and 500 otherwise. The nearest qualifying centre wins;
        // for example, walking with radius 50 and distance 60 gives 10 < 20, so it qualifies.
        // Without a usable fix the method returns null.
        ITourData tdCandidate = null;

        if (spotList != null) {
            List<ITourData> dataList = spotList;
            int radius;
            try {

                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();


                if (Math.abs(coord.getLatitude()) < .01 || Math.abs(coord.getLongitude()) < .01) {
                    return  null;
                }


                saveLog("getPointNearByByDistance 开始  " + dataList.size(), "getNearbySpotAllIncluded.log");


                int iDisThreshold;

                if(GlobalParam.isWalkMode())
                {
                    iDisThreshold = 20;
                }
                else{
                    iDisThreshold = 500;
                }

                if(!GlobalParam.isWalkMode())
                {
                }
                saveLog("getPointNearByByDistance iDisThreshold=  " + iDisThreshold , "getNearbySpotAllIncluded.txt");

                int  iDisThresholdTmp;
                int  iDisMin = 100000000;

                for (int j = 0; j < dataList.size(); j++) {

                    ITourData td = dataList.get(j);

                    boolean bfilterOk = false;
                    if (GlobalParam.isWalkMode())
                    {
                        if(td.getTourType() == 3) {
                            bfilterOk = true;
                        }
                        else{
                            bfilterOk = false;
                        }
                    }
                    else
                    {
                        if(td.getTourType() == 2) {
                            bfilterOk = true;
                        }
                        else if (td.getTourType() == 3) {
                            bfilterOk = true;
                            if (td.getParentType() == 2) {
                                bfilterOk = false;
                            }
                        }
                    }

                    if(bfilterOk)
                    {
                        if (td.getTourRadius() < 1.1) {
                            td.setTourRadius(50);
                        }
                        radius = (int) td.getTourRadius() ;
                        int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());

                        if (tdDist != -1) {
                            iDisThresholdTmp = tdDist - radius;
                            saveLog("getPointNearByByDistance  tdDist=  " + tdDist
                                            + " radius=  " + radius
                                            + " iDisThresholdTmp=  " + iDisThresholdTmp
                                    , "getNearbySpotAllIncluded.log");

                            if(iDisThresholdTmp < iDisThreshold  &&  tdDist < iDisMin) {
                                iDisMin = tdDist;
                                tdCandidate = td;

                                saveLog("getPointNearByByDistance tdCandidate.getTourName()=  " + tdCandidate.getTourName()
                                               , "getNearbySpotAllIncluded.log");
                            }
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return tdCandidate;

    }

    /*** 加入播放标签，已有相同 id 时不重复加入。***/
    public  synchronized void  addPlayTag(PointTag pt){
        // Linear scan by tag id. The loop finishes with i equal to the size only when no match was
        // found, and only then is the tag appended.
        if(pt != null ){
            int i =0;
            for(; i< pointTagList.size() ; i++) {
                PointTag mPt = pointTagList.get(i);
                if(mPt.getTagId() == pt.getTagId()){
                    break;
                }
            }

            if(i>= pointTagList.size()){
                pointTagList.add(pt);
            }
        }
    }

    /*** 用于判断有无网络。***/
    public boolean getNetworkStatus(){
        // Refreshes networkStatus as a side effect; either wifi or mobile counts as available.
        networkStatus = checkNetworkStatus(getApplicationContext());
        return networkStatus != 0;
    }

    public  void  stopShakeListener(){
        if(mShakeListener!=null)
        {
            mShakeListener.stop();
            mShakeListener.setOnShakeListener(null);
            mShakeListener = null;
        }
    }

    public void startShakeListener()
    {

    }


    public static int checkNetworkStatus() {
        return checkNetworkStatus(getInstance().getApplicationContext());
    }
	/**
	 * Puts TtsService, RingPlayer and the shared play lock into their idle states, which are the
	 * states isMediaPlaying checks.
	 */
	public static void setMediaPlayStatusOffline() {
		MyApp.getInstance().getTtsService().setState(TtsService.IDLE_STATE);
		RingPlayer.getShareRingPlayer().setState(RingPlayer.IDLE_STATE);
		GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "setMediaPlayOff()");
	}
	public synchronized void syncCurrentTag() {
	}

	public synchronized int getPlayIndex() {
		return getPlayIndex(currnetPointTag);
	}

	/**
	 * Returns the position of the tag with the same id in pointTagList, or -1 for a null tag or no
	 * match.
	 */
	public synchronized int getPlayIndex(PointTag pt) {
		int nextIndex = -1;
		int i = 0;
		if (pt != null) {
			for (i = 0; i < pointTagList.size(); i++) {
				if (pointTagList.get(i).getTagId() == pt.getTagId()) {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}

	/**
	 * Returns 1 for wifi, 2 for mobile data, 0 for no network.
	 */
	public static int checkNetworkStatus(Context context) {
		// Wifi wins over mobile, and a connecting state already counts. Any exception keeps the
		// value found before it, or 0 if nothing was found.
		int status = 0;
		if (context != null) {
			try {
				ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifi = conMan.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (wifi == NetworkInfo.State.CONNECTED
						|| wifi == NetworkInfo.State.CONNECTING)
					status = 1;

				if (status == 0) {
					NetworkInfo.State mobile = conMan.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
					if (mobile == NetworkInfo.State.CONNECTED
							|| mobile == NetworkInfo.State.CONNECTING)
						status = 2;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return status;
	}

	@Override
	public void onTerminate() {
		quitApplication();
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();
	}

	public static void startWifiLocation(Context context) {

		// Stops any running simulator first. Route apps (app type 1 with main scene type 13)
		// always get a new AmapWifiLocation. Other apps reuse one unless DefinitionAdv names a
		// simulator path, in which case the simulator replays positions instead.
		FloatWindowService.stopSimulator("startWifiLocation");
		Log.e("startWifiLocation", "startWifiLocation called");
		if (GlobalParam.getCurrentAppType() == 1
				&& GlobalParam.getInstance().getAppMainSceneType() == 13){
			Log.e("startWifiLocation", "it is routeApp");
			mAmapWifiLocation = new AmapWifiLocation(context);
			mAmapWifiLocation.startLocation(true,
					30000);
		}
		else {
			Log.e("startWifiLocation", "continue with startWifiLocation");
			String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
			saveLog("startWifiLocation strPath=" + strPath,"GenLocationSimulator.log");
			if (strPath.equals("")) {
				if (mAmapWifiLocation == null) {
					mAmapWifiLocation = new AmapWifiLocation(context);
				}
				mAmapWifiLocation.startLocation(true,
						30000);
			} else {
				saveLog("startWifiLocation 1 strPath=" + strPath,"GenLocationSimulator.log");
				if(locationSimulator == null){
					locationSimulator = DefinitionAdv.getLocationSimulator(strPath);
				}
				if (locationSimulator != null) {
					saveLog("startWifiLocation 2 strPath=" + strPath,"GenLocationSimulator.log");
					locationSimulator.startLocation(true,
							0);
				}
			}
		}
	}

	public static void stopWifiLocation() {
		if (mAmapWifiLocation != null) {
			mAmapWifiLocation.stopLocation();
			mAmapWifiLocation = null;
		}
	}
	
	public static void checkCityInfo(AMapLocation amapLocation) {
		// Only a fix with error code 0 updates the shared AmapWifiInfo. Address fields come
		// straight from the fix, while latitude and longitude go through
		// LocalLocationService.autoConvertCoord using the fix's accuracy. The stored timestamp is
		// the time this method began.
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("checkCityInfo");
		GeoCoordinate newCoord = null;
		long tmpTimerNow = System.currentTimeMillis();
		if (amapLocation.getErrorCode() == 0) {
			saveLog("checkCityInfo  　" +
					amapLocation.getLatitude()+"　" + amapLocation.getLongitude()+
					"　" + amapLocation.getAccuracy(),"gpslocationok.log");
			mAmapWifiInfo.setAddress(amapLocation.getAddress());
			mAmapWifiInfo.setCountry(amapLocation.getCountry());
			mAmapWifiInfo.setCityCode(amapLocation.getCityCode());
			mAmapWifiInfo.setCityName(amapLocation.getCity());
			mAmapWifiInfo.provinceName = amapLocation.getCountry();
			mAmapWifiInfo.setCountyCode(amapLocation.getAdCode());
			mAmapWifiInfo.setCountyName(amapLocation.getDistrict());
			mAmapWifiInfo.setLocation(true);
			mAmapWifiInfo.resetLastMap();
			newCoord = LocalLocationService.autoConvertCoord(
					amapLocation.getLatitude(),
					amapLocation.getLongitude(), (int) amapLocation
							.getAccuracy(), false);
			mAmapWifiInfo.setLng(newCoord.getLongitude());
			mAmapWifiInfo.setLat(newCoord.getLatitude());
			mAmapWifiInfo.setAccuracy((int) amapLocation
					.getAccuracy());
			mAmapWifiInfo.setLastTimer(tmpTimerNow);
			Log.e("mylocationcity", MyApp.getTimeShort() + " setCityInfo AmapWifiLocation Lat "
					+ amapLocation.getLatitude() + " Lng"
					+ amapLocation.getLongitude() + " ac:"+
					amapLocation.getAccuracy() + 
					"@@@@@@AmapWifiLocation  getCountry() " +
					amapLocation.getCountry()+"@@@@@@AmapWifiLocation  getDistrict() "+
					amapLocation.getDistrict()+"@@@@@@AmapWifiLocation  getCity() "+amapLocation.getCity()
					+"@@@@@@AmapWifiLocation  getProvince() "+ amapLocation.getProvince()
					+"@@@@@@AmapWifiLocation  getProvider() "+amapLocation.getProvider()+
					" amapLocation.getCityCode() " + amapLocation.getCityCode());
			GlobalParam.getInstance().getAmapWifiInfo("checkCityInfo1");
		}
	}
	public void initApplication() {
		// mInstance is set first because later steps and the listeners reach the app through
		// getInstance(). The current default exception handler is captured before restartHandler
		// replaces it, so crashes are logged and still passed on to it.
		mInstance = this;
		SpeechUtility.createUtility(this, "appid=" + DefinitionAdv.XunFeiAppId + ",force_login=true");
		mTtsServcie = new TtsService();
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mTtsServcie.addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		initButtonReceiver();
		initService();
		isInitGaodeLocation = false;
		mGenLocation = new GenLocation(this);
		updatedate(); 
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
	}
	public void restartApp() {
		// Writes a restart marker, starts ModeSelectActivity in a cleared new task, and then kills
		// the current process, so the app comes up again in a fresh process.
		GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
		Intent intent=new Intent(mInstance, ModeSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);

		
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 描述：获取手机IMEI来唯一标识手机.
	 * 
	 * @return String 手机的唯一标识
	 */

	public String getDeviceId_2() {

		TelephonyManager tm = (TelephonyManager) MyApp.getInstance()

		.getSystemService(Context.TELEPHONY_SERVICE);

		String id = tm.getDeviceId();

		// Falls back to the wifi MAC address when the telephony device id is null.
		if (id == null) {

			WifiManager wifi = (WifiManager) MyApp.getInstance()

			.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			id = info.getMacAddress();

		}

		return id;

	}
	
	public String getUMengId() {
		return (getResources().getString(R.string.umengstorename));
	}

	public void updatedate() {

		// Runs on a new thread. It increments the stored logintime counter and then, only when
		// some network is available, sends a JSON summary through ShareClient.SetIndex. The
		// summary holds the counter, analytics key, package, model, version and open time, with
		// the device id and times in the query string. Exceptions are caught and ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = MyApp.this
							.getSharedPreferences("apkinformation",
									Context.MODE_PRIVATE);
					int time = preferences.getInt("logintime", 0);

					// The counter is saved before the network check, so it also counts launches
					// made offline.
					time++;

					String imei = getDeviceId_2();

					String model = Build.MODEL;

					String version = "";
					try {
						version = MyApp.this
								.getPackageManager()
								.getPackageInfo(
										MyApp.this.getPackageName(),
										0).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("logintime", time);
					editor.commit();
					if(getNetworkStatus()){
						String json = "{\"logintime\":\"" + time + "\","
								+ "\"youmengsdk\":\""
								+ MyApp.this.getResources().getString(R.string.umengappkey)
								+ "\"," + "\"packagename\":\""
								+ MyApp.this.getPackageName() + "\","

								+ "\"model\":\"" + model + "\","
								+ "\"version\":\"" + version + "\","
								+ "\"opentime\":\"" + DateUtil.getdetail()
								+ "\"}";

						String setusrurl = NetWorkTools.getShareUrl() + "datewh"
								+ "?id=" + imei + "&packagename="
								+ MyApp.this.getPackageName() + "&storename="
								+ MyApp.this.getResources().getString(R.string.umengstorename)
								+ "&time=" + DateUtil.gettime() + "&detailtime="
								+ DateUtil.getdetail();

						ShareClient.SetIndex(setusrurl, json);
					}
					
				} catch (Exception e) {
				}

			}

		}).start();

	}

	public void restartGaoDeLocation() {
		mGenLocation.startLocation();
	}

	public void startGaoDeLocation() {
		// Same choice as startWifiLocation, but through GenLocation. Route apps and an empty
		// simulator path start GenLocation; otherwise the simulator replays positions.
		FloatWindowService.stopSimulator("startGaoDeLocation");
		if (GlobalParam.getCurrentAppType() == 1
				&& GlobalParam.getInstance().getAppMainSceneType() == 13) {
			mGenLocation.startLocation();
		} else {
			String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
			if (strPath.equals("")) {
				mGenLocation.startLocation();
			} else {
				if(locationSimulator == null){
					locationSimulator = DefinitionAdv.getLocationSimulator(strPath);
				}
				if (locationSimulator != null) {
					locationSimulator.startLocation(true, 0);
				}
			}
		}
	}

	public void stopGaoDeLocation() {
		mGenLocation.stopLocation();
	}

	/**
	 * Listens for the notification button and the upload broadcasts; the literals equal
	 * ACTION_BUTTON and Upload_Broadcast.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
	}

	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getInstance().getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Looks up NotificationManager once. getNotificationManager calls this first, so the manager
	 * exists before it is returned.
	 */
	private void initService() {
		if (mNotificationManager == null)
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public NotificationManager getNotificationManager() {
		initService();
		return mNotificationManager;
	}

	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * Without any network, every notification of the app is cancelled. With a network, only the
	 * play notification 1001 is removed, and the upload progress notification stays.
	 */
	public void clearAllNotify() {
		if (checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		} else {
			clearNotify(1001);
		}
	}

	/**
	 * PendingIntent with an empty Intent and request code 1, which gives the upload notification a
	 * content intent.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	public static MyApp getInstance() {
		return mInstance;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Releases what initApplication and later calls set up: cached asset bitmaps, notifications,
	 * the analytics session, TtsService and its listener, the float window service, the ring
	 * player, the shake listener and location. It ends by appending the log buffer to log.txt.
	 */
	public void quitApplication() {
		ImageUtil.clearAssetsBitmap();
		clearAllNotify();
		MobclickAgent.onKillProcess(MyApp.getInstance().getApplicationContext());
		if (mTtsServcie != null) {
			mTtsServcie.SpeechDestroy();
			mTtsServcie.removeListener(this);
			mTtsServcie = null;
		}
		stopFloatWindowService();
		RingPlayer.getShareRingPlayer().pausePlayback();
		RingPlayer.getShareRingPlayer().removeListener(this);
		stopShakeListener();
		mGenLocation.clear();
		stopWifiLocation();
		saveLog();
	}

	public void startVibrato() {
		long[] pattern = { 200, 100, 200, 100, 200 }; // OFF/ON/OFF/ON...
		// -1 as the repeat index plays the pattern once.
		mVibrator.vibrate(pattern, -1);
	}

	public void startFloatWindowService() {
		if (!isStartService) {
			isStartService = true;
			startService(new Intent(getApplicationContext(),
					FloatWindowService.class));
		}
	}

	public void stopFloatWindowService() {
		isStartService = false;
		stopService(new Intent(getApplicationContext(),
				FloatWindowService.class));
	}

	public void restartLocationService() {
	}

	@Override
	public void onStateChanged(int stateFlag) {
	}

	@Override
	public void onPauseEvent(String vpath, float votime) {

	}

	@Override
	public void onOnlinePlayStart(String path) {
		Log.e("test","MyApp onStartOnlinePlay "+path);
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
			if (getTtsService().getTourData() instanceof SpotPlace) {
				showButtonNotify((SpotPlace) getTtsService().getTourData());
			}
		}
	}

	@Override
	public void onOnlinePlayStop() {
		// During a phone call or while recording, nothing more happens here. In play mode 1 the
		// end of play is broadcast and the first-play flag is cleared. In other modes, if the clip
		// that ended was the welcome clip and auto play is on, the auto_open clip follows when its
		// file exists.
		clearAllNotify();
		if (!GlobalParam.isCallPhoneStatus && !MyApp.getInstance().recordingMode) {
			if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
				appPlayFinish();
				if (GlobalParam.isFirstPlayInfo) {
					GlobalParam.isFirstPlayInfo = false;
				}
			} else {
				String strAudio = DefinitionAdv.getResourcefolder() 
						+ File.separator + "raw/" + "welcome" + ".mp3"; 
				if(RingPlayer.getShareRingPlayer().currentPlayPath
						.equalsIgnoreCase(strAudio)){
					strAudio = DefinitionAdv.getResourcefolder() 
							+ File.separator + "raw/" + "auto_open" + ".mp3";
					// after the welcome audio, announce that auto tour is on
					boolean autoPlayOn = getAutoPlayMarker();
					if (autoPlayOn) {
						File audioFile = new File(strAudio);
						if (audioFile.exists()) {
							RingPlayer.getShareRingPlayer().onlinePlay(strAudio, 0,
									DefinitionAdv.sScenicName, 0);
						}
					}
				}
			}
		}
	}

	@Override
	public void onError(int errorCode) {

	}
	public static boolean isMediaPlaying() {
		saveLog("MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE"
                +(MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE),"autoTourControl.log");
		saveLog("RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE"
				+(RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE),"autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE"
                +(GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE),"autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE"
				+(GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE),"autoTourControl.log");
		// Busy if speech or the ring player is playing, or the play lock is playing or preparing.
		return (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
				|| RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE
				|| GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE
				|| GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE);
	}

	public synchronized void updateFloatWindow() {
	}

	/**
	 * Out-of-range indexes return false. currnetPointTag is set before the data lookup, so it
	 * changes even when nothing plays. With data and a playable source, the spot starts through
	 * TtsService and true is returned. With data but no way to play, the network warning is
	 * raised. Without data and with neither wifi nor mobile, a no-data broadcast is sent unless
	 * that warning is off.
	 */
	public synchronized boolean startPlay(int index) {
		if (index < 0 || index >= pointTagList.size())
			return false;
		saveLog("startPlay called index= " + index,"Logsort.txt");
		boolean startResult = false;
		PointTag mPointTag = pointTagList.get(index);
		saveLog("mPointTag = " + mPointTag.getPlayName() + " " + mPointTag.getDist(),"Logsort.txt");
		for(int i =0;i < pointTagList.size() ;i++){
			PointTag mPointTagTmp = pointTagList.get(i);
			saveLog(" i = " + i + " " + mPointTagTmp.getPlayName() + " " + mPointTagTmp.getDist(),"Logsort.txt");
		}
		currnetPointTag = mPointTag;
		saveLog("mPointTag.getTagId()="+mPointTag.getTagId(),"Logsort.txt");
		ITourData td = TourDataTool
				.getCompleteTourDataForId(mPointTag.getTagId());
		if (td != null) {
			if (ThreeNetWorkCondition(td)) {
				saveLog("讯飞在线播报，但没有网络，****跳过播放 "
								+ mPointTag.getPlayName(), "Logsort.txt");
				saveLog(" calling createNetworkWarningDialog ", "Logsort.txt");
				createNetworkWarningDialog(td);
				saveLog(" calling createNetworkWarningDialog finished ", "Logsort.txt");
			} else {
				NewGuidMapActivity_SdkMapNew.bIsAutoPlay = true; // 设为自动播放
				appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
				saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");

				saveLog( "开始播报："+ td.getTourName(), "Logsort.txt");
				MyApp.getInstance().getTtsService().chooseStartPlay(td, 0.0f, 1);
				saveLog("addPointTag called", "Logsort.txt");
				startResult = true;
			}
		} else {
			saveLog( "addPointTag td == null", "Logsort.txt");
			int networkStatus = MyApp.checkNetworkStatus();
			if ((networkStatus != 1)
					&& (networkStatus != 2)) {
				if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
					Intent mIntent = new Intent("Guide_no_network_for_data");
					mIntent.putExtra("playname", mPointTag.getPlayName());
					MyApp.getInstance().sendBroadcast(mIntent);
				}
			}
		}
		return startResult;
	}
	/**
	 * Returns the first tag that has no entry in GlobalParam yet and whose data exists and can be
	 * played, or -1. If none qualifies but some were skipped for lack of network, the last one
	 * skipped raises the warning, but only when its index is below maxSpotNum.
	 */
	public synchronized  int getValidPlayIndex(ArrayList<PointTag> pointPlayListIn) {
		int index=-1;
		int indexSkip=-1;
		ITourData tdSkip=null;
		for(int i = 0; i < pointPlayListIn.size(); i++){
			PointTag mPointTag = pointPlayListIn.get(i);
			saveLog("mPointTag = " + mPointTag.getPlayName() + " " + mPointTag.getDist(),"Logsort.txt");
			if(null == GlobalParam.getInstance().getPointTag(
					mPointTag.getParentId(),mPointTag.getPlayName())){
				ITourData td = TourDataTool
						.getCompleteTourDataForId(mPointTag.getTagId());
				if (td != null) {
					if (!ThreeNetWorkCondition(td)) {
						index=i; //有效索引
						break;
					} else{
						indexSkip=i;
						tdSkip=td;
					}
				}
			} 	
		}
		if((index<0) && (indexSkip>=0) && (indexSkip <DefinitionAdvPara.maxSpotNum)){
			 createNetworkWarningDialog(tdSkip);
		}
		return index;
	}
	/**
	 * Returns false for an empty list or when auto play is off in settings. Otherwise the list
	 * becomes pointTagList by reference, and when nothing is playing, the first valid entry within
	 * maxSpotNum starts.
	 */
	public boolean updatePlayList(ArrayList<PointTag> pointPlayListIn) {
		saveLogAbsolute("updatePlayList() called","autoTourControl.log");
		if (pointPlayListIn == null||pointPlayListIn.size()<1) {
			saveLog("-----》updatePlayList getAutoPlayMarker() "+ 
					getAutoPlayMarker(),"autoTourControl.log");
			return false;
		}
		if(getAutoPlayMarker() == false){//如果没开始不更新数据
			saveLog("-----》updatePlayList getAutoPlayMarker() "+ 
					getAutoPlayMarker(),"autoTourControl.log");
			return false;
		}
		boolean startResult = false;
		pointTagList = pointPlayListIn;
		MyApp.getInstance().getTtsService().getState();
		saveLog("updatePlayList() called 启动 ", "autoTourControl.log");
		if (!isMediaPlaying()) {
			saveLog("updatePlayList() called 2  TtsServcie 可以播放", "Logsort.txt");
			int index=getValidPlayIndex(pointPlayListIn);
			saveLog("updatePlayList()  index="+ index+
					" DefinitionAdvPara.maxSpotNum=" + DefinitionAdvPara.maxSpotNum
					, "Logsort.txt");
			if (index < 0 || index >= DefinitionAdvPara.maxSpotNum)
				return false;
			startResult = startPlay(index);
		}
		return startResult;
	}
	/**
	 * 显示通知栏。
	 * 
	 * @param mSpotPlace 当前播放的景区。
	 * 
	 */
	public void showButtonNotify(SpotPlace mSpotPlace){
		// Clears earlier notifications first, so only the current spot is shown. A null spot stops
		// here and leaves mStopUiUpdate unchanged.
		this.getInstance().clearAllNotify();
		curSpotPlace=mSpotPlace;
		if (curSpotPlace==null) {
			return;
		}
		mStopUiUpdate=false;
		// 构建通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getInstance());
		mRemoteViews = new RemoteViews(getInstance().getPackageName(),
				R.layout.view_custom_button_small);

		String strImagePath=curSpotPlace.getSpotIconPath();
		if (!FileUtil.fileExist(strImagePath)){
			strImagePath += ".jpg";
		}
		// If the icon path does not exist, .jpg is appended and tried. If neither exists,
		// bmpNotify keeps the bitmap of the previous notification, or null the first time.
		if (FileUtil.fileExist(strImagePath)){
			bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(strImagePath);
		}
		mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
		// 设置距离
		int dis=curSpotPlace.getToDist();
		// dis was read above, before this refresh, so the first text shows the earlier distance;
		// upDataSeekBar shows the refreshed one on its next tick.
		curSpotPlace.updateDistance();
		mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(dis,"1") );

		//设置景点名称
		mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getTourName());
		// The play button row is hidden when BaseTools reports a system version of 9 or lower.
		if (BaseTools.getSystemVersion()<=9){
			mRemoteViews.setViewVisibility(R.id.ll_custom_button,View.GONE);
		}else{
			mRemoteViews.setViewVisibility(R.id.ll_custom_button,View.VISIBLE);
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);

		}

		/* 播放/暂停  按钮 */
		Intent buttonIntent = new Intent("com.notifications.intent.action.ButtonClick");
		// ButtonId 2 equals BUTTON_PALY_ID, which the receiver checks. FLAG_UPDATE_CURRENT
		// replaces the extras of an earlier intent with request code 2.
		buttonIntent.putExtra("ButtonId", 2);
		PendingIntent intent_paly = PendingIntent.getBroadcast(this.getInstance(), 2, buttonIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

		Intent backintent=new Intent(getApplicationContext(),NewGuidMapActivity_SdkMapNew.class);
		backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 不创建新的activity,把原先的提到前台
		PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, backintent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContent(mRemoteViews)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(pendingIntent);
		// Nothing is posted here: upDataSeekBar posts the notification under id 1001 and keeps
		// refreshing it.
		notify = mBuilder.build();
		notify.flags=Notification.FLAG_ONGOING_EVENT;

		notify.contentView =mRemoteViews;
		upDataSeekBar();
	}
	/**
	 * The notification's play/stop button: stops the narration and shows the play button, or
	 * plays the notification's spot again.
	 */
	public void playOrStopNotify() {
		SpotPlace sp = curSpotPlace;
		if (isMediaPlaying()) {
			StopAllMediaPlay("playOrStopNotify");
			if (sp != null) {
				// showButtonNotify restarts the refresh loop, so mStopUiUpdate is set back to true
				// right after to stop it. The play icon is then posted once.
				showButtonNotify(sp);
				mStopUiUpdate = true;
				mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.play96);
				mNotificationManager.notify(1001, notify);
			}
		} else if (sp != null) {
			getTtsService().chooseStartPlay(sp, 0, TtsService.PLAY_MODE_AUTO);
		}
	}

	/**
	 * 更新通知栏中的播放进度和距离，并定时再次更新。
	 */
	private void upDataSeekBar(){
		// Play mode 2 shows the ring player's progress text. Any other mode shows the speech timer
		// as elapsed/total, or elapsed alone when the total is empty; for example 1:10 and 3:00
		// become 1:10/3:00.
		switch (PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey)) {
			case 2:
				mRemoteViews.setTextViewText(R.id.tv_alltime, RingPlayer.getShareRingPlayer().getPlayProgress());
				break;
			default:
				String strDuration=getInstance().getTtsService().getDisplaySumPlayTimer();
				String timer=getInstance().getTtsService().getDisplayPlayTimer();
				if (strDuration.length()>0){
					timer=timer+"/"+strDuration;
				}
				mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
				break;
		}

		if (curSpotPlace!=null){
			mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(curSpotPlace.getToDist(),"1") );
		}
		// Reposting mUpdateSeekBar every 200 ms keeps the notification refreshing until
		// mStopUiUpdate becomes true.
		nHandler.postDelayed(mUpdateSeekBar,200);
		mNotificationManager.notify(1001, notify);
	}
	private void initNotify(){
		uploadBuilder=new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())
		.setContentIntent(getDefalutIntent(0))
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setOngoing(false)
		.setSmallIcon(R.drawable.icon);
	}
	public void showProgressNotify(){
		//		进度条有两种形式，可以是带有精确的百分比进度指示器，也可以是不确定的持续的活动状态。
		//		要在通知中使用进度条，请使用通知的 setProgress(max, progress, false) 方法来设置进度条，然后将其发布到通知管理器。
		//		随着操作继续，请继续递增 progress 值，并在操作完成时更新通知。排定操作时长时，要更改进度值，请使用新的 progress 值再次调用 setProgress(max, progress, false)，然后重新发布通知。
		//		完成操作后，progress 值应该等于 max。通常的做法是将 max 设为 100，但是您可以将它设为任意值。
		//		完成操作后，应该将 progress 值设为 0（将 max 设为 0 会使进度条不可见）或者移除进度条。
		if (uploadBuilder==null)
			initNotify();
		// Starts as an indeterminate bar (max 0, indeterminate true) until the first update
		// arrives.
		uploadBuilder.setContentTitle("Upload ...").setContentText("")
		.setTicker("Start Upload...");
		uploadBuilder.setProgress(0, 0, true);
		mNotificationManager.notify(4626, uploadBuilder.build());
	}
	private void uploadNotifyUpdate(int p){
		// Shows a percentage out of 100 with matching text. It relies on showProgressNotify having
		// created uploadBuilder.
		uploadBuilder.setProgress(100, p, false);
		uploadBuilder.setContentText(p+"%");
		mNotificationManager.notify(4626, uploadBuilder.build());
	}
	/**
	 * 获取当前播放的景点
	 */
	synchronized public PointTag getPlayPointTag(){
		return currnetPointTag;
	}

	/**
	 * 广播通知自动播放切换。
	 * 
	 * @param id
	 */
	synchronized public void autoPlayChange(int id) {
		// 当app自动播放切换时， 通知景区平台
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		// Type 1006 carries the tag id in APP_AUTO_PLAY_TAG. autoPlayNextChange sends type 1011
		// and appPlayFinish type 1007 on the same action.
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
		mIntent.putExtra("APP_AUTO_PLAY_TAG", id);
		this.getInstance().sendBroadcast(mIntent);
	}

	/**
	 * 广播通知自动播放切换到下一个。
	 */
	synchronized public void autoPlayNextChange() {
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1011);
		this.getInstance().sendBroadcast(mIntent);
	}

	/**
	 * 广播通知播放结束，停止通知栏更新并清除通知。
	 */
	synchronized public void appPlayFinish() {
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1007);
		this.getInstance().sendBroadcast(mIntent);
		mStopUiUpdate=true;
		clearAllNotify();
	}

	// 获取是否自动播放配音的设置。
	public boolean getAutoPlayMarker() {
		// Auto play counts as on when the remind_radio key has never been written to the ifremind
		// preferences.
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("remind_radio", true);
	}
	public boolean getSceneAutoDialog() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("scene_auto_dialot", false);
	}
	public void setSceneAutoDialot(boolean status) {
		SharedPreferences settings = this.getInstance().getSharedPreferences("ifremind",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("scene_auto_dialot", status);
		editor.commit();
	}
	public boolean getAutoPlayMarkerCenterSwitch() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("AutoPlayMarkerCenterSwitch", false);
	}
	public void setAutoPlayMarkerCenterSwitch(boolean status) {
		SharedPreferences settings = this.getInstance().getSharedPreferences("ifremind",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("AutoPlayMarkerCenterSwitch", status);
		editor.commit();
	}
	public boolean getGuideDialog() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("guide_dialot", false);
	}
	public void setGuideDialog(boolean status) {
		SharedPreferences settings = this.getInstance().getSharedPreferences("ifremind",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("guide_dialot", status);
		editor.commit();
	}
	/**
	 * Decodes the asset and copies it into a mutable ARGB_8888 bitmap. Any failure, including a
	 * decode that returns null, is caught and gives null.
	 */
	public static Bitmap getAssetImage(String imagePath) {
		AssetManager asm=MyApp.getInstance().getAssets();
		InputStream  is=null;
		Bitmap bitmap=null;
		try {  
			is=asm.open(imagePath);
			if (is!=null)
				bitmap=BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);  
		}catch (Exception e){
		} finally {
			if (is!=null)
				try {
					is.close();
				} catch (Exception e) {

				}
		}
		return bitmap;
	}
	/**
	 * Unpacks resource.zip into the resource folder and guide.zip into the main audio folder, then
	 * puts a no-media marker into the HTML image folder. A missing resource.zip is logged and
	 * skipped.
	 */
	public static void resourceUnzip(){
		AssetManager asm=MyApp.getInstance().getAssets();
		InputStream  is=null;
		try {
			is=asm.open("resource.zip");
		}catch (Exception e){
			e.printStackTrace();
		}
		if (is!=null)
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());
		MyApp.unzipToMainFolder("guide.zip");
		DefinitionAdv.createNoMedia(DefinitionAdv.getHtmlImagePath());
	}
	public static void unzipToMainFolder(String zipName){
		AssetManager asm=MyApp.getInstance().getAssets();
		InputStream  is=null;
		try {
			is=asm.open(zipName);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (is!=null)
			ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
		if (is!=null)
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	// 获取运行时activity信息
	@SuppressWarnings("deprecation")
	public String getRunningActivityName(){
		// Uses the deprecated getRunningTasks(1) and returns the class name of the top activity in
		// the first task.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity;
	}
	/**
	 * 传入两点经纬度，计算之间角度（这里的角为正北顺时针与目标点夹角）。
	 */
	public static double azimuthAngle(double x1, double y1, double x2, double y2) {  
		// Returns degrees clockwise from the positive y axis, with x as the east axis. For
		// example, (0,0) to (1,1) gives atan(1) = 45, and (0,0) to (1,-1) gives 90 + 45 = 135.
		// Identical points give 0.
		double az = 0.0;
		double dx = x2 - x1;  
		double dy = y2 - y1;  
		if (x2 == x1) {  
			az = Math.PI / 2;  
			if (y2 == y1) {  
				az = 0.0;  
			} else if (y2 < y1) {  
				az = 3 * Math.PI / 2.0;  
			}  
		} else if (x2 > x1 && y2 > y1) {  
			az = Math.atan(dx / dy);  
		} else if (x2 > x1 && y2 < y1) {  
			az = Math.PI / 2 + Math.atan(-dy / dx);  
		} else if (x2 < x1 && y2 < y1) {  
			az = Math.PI + Math.atan(dx / dy);  
		} else if (x2 < x1 && y2 > y1) {  
			az = 3 * Math.PI / 2 + Math.atan(dy / -dx);  
		}  
		return (az * 180) / Math.PI;  
	}
	public static String getTimeShort(){
		Date currentTime = new Date();  
		String dateString = formatter.format(currentTime);  
		return dateString;
	}
	public static void appendLogContext(String content,String strLogFile){
		saveLog(getTimeShort() + "  "+DateUtil.getMillis()+" " + content+"\r\n",strLogFile);
	}
	public static void appendLogContext(String content){
		saveLog(getTimeShort() + "  "+DateUtil.getMillis()+" " + content+"\r\n");
	}
	/**
	 * Every file logger appends. The DefinitionAdv debug flag gates saveGPSLog, saveOtherLog,
	 * saveLog() and saveLog(log, file), while saveLogWithPath, saveLogAbsolute and testSaveLog
	 * write regardless of it.
	 */
	public static void saveGPSLog(String info) {
		if (!DefinitionAdv.getDebugStatus())
			return;
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder()
					+ "gps_log.txt", true);
			writer.write(getTimeShort() + "  " + info + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void saveOtherLog(String info) {
		if (!DefinitionAdv.getDebugStatus())
			return;
		Log.v("test", info);
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder()+ "other_log.txt", true);
			writer.write(getTimeShort() + "  " + info + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends the contents of sb to log.txt in the foot folder; quitApplication calls this on
	 * exit.
	 */
	public static void saveLog() {
		if (!DefinitionAdv.getDebugStatus())
			return;
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + "log.txt", true);
			writer.write(sb.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void saveLog(String log) {
		saveLog(log,"log.txt");

	}
	public static void Log(String strLogFile,String log) {
		saveLog(log, strLogFile);
	}
	/**
	 * 保存日志，同时输出到logcat和日志文件。
	 * @param log
	 * @param strLogFile
	 */
	public static void saveLog(String log,String strLogFile) {
		// Logs to logcat with the file name as tag, then appends the time-stamped line to that
		// file in the foot folder.
		if (DefinitionAdv.getDebugStatus()&&(!strLogFile.equalsIgnoreCase("")||!strLogFile.equals("autoTourControl.log"))){
			String strLog=LogWithDate(log);
			Log.e(strLogFile, strLog);
			try {
				FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + strLogFile, true);
				writer.write(strLog+"\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	/**
	 * 保存的日志手机上的绝对路径。
	 * @param log
	 * @param strLogFilePath 用绝对路径。
	 */
	public static void saveLogWithPath(String log, String strLogFilePath) {
		String strLog=LogWithDate(log);
		String fileName=strLogFilePath;
		try {
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(strLog+"\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 *保存日志时加上日期。 
	 */
	public static String LogWithDate(String log){
		// The prefix is HH:mm:ss followed by DateUtil.getMillis(), matching appendLogContext.
		return getTimeShort() + "  "+ DateUtil.getMillis()+" " + log;
	}
	/**
	 * Writes even when debug logging is off; the uncaught-exception handler and autoCompPlayMode
	 * rely on this.
	 */
	public static void saveLogAbsolute(String log,String strLogFile) {
		Log.v(strLogFile,log);
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + strLogFile, true);
			writer.write(LogWithDate(log)+"\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void testSaveLog(String log,String strLogFile) {
		Log.v("test",log);
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + strLogFile, true);
			writer.write(log+"\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSpeakStop() {
		// When speech ends outside play type 2, the end is broadcast and notifications are
		// cleared. Then, if the queue is not empty and a GPS fix came within the last 30 seconds,
		// a broadcast whose action is the package name is sent.
		if (this.getInstance().getTtsService().getCurrentPlayType()!=2){
			appPlayFinish();
			clearAllNotify();
			if (pointTagList.size()>0&&System.currentTimeMillis()-GlobalParam.getInstance().getLastGpsTimer()<30*1000){
				Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
				this.getInstance().sendBroadcast(mIntent);}
		}
	}

	@Override
	public void onSpeakStart() {

		// Shows the play notification only in TtsService play mode 1, and only when its current
		// object is a SpotPlace.
		if (this.getInstance().getTtsService().getTourData() != null){
			if(MyApp.getInstance().mTtsServcie.getPlayMode()==1){
				if (getTtsService().getTourData() instanceof SpotPlace) {
					showButtonNotify((SpotPlace) getTtsService().getTourData());
				}
			}
		}
	}

	@Override
	public void onSpeakPause() {

	}

	@Override
	public void onSpeakResumed() {

	}


	@Override
	public void onSpeakProgress(int percent) {

	}

	public static String GetMainPath() {
		// Uses MAIN under /sdcard when external storage is mounted, otherwise under /data; both
		// forms end with a slash.
		String mainPath = "/sdcard" + MAIN + "/";

		if (!Environment.getExternalStorageState()
				.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			mainPath = "/data" + MAIN + "/";
		}

		return mainPath;
	}
	/**
	 * Joins fields with |||; for example {name, phone} becomes name|||phone. The old file is
	 * deleted and the text is written in UTF-8. A null array writes an empty file.
	 */
	public static void SaveGuestInfo(String[] strInfo){
		String strPath=DefinitionAdv.getUserInfoPath();
		String strTmp="";
		if (strInfo!=null){
			for (int i = 0; i < strInfo.length; i++) {
				if (i>0)
					strTmp+="|||";
				strTmp += strInfo[i];
			}
		}
		FileUtil.delFile(strPath);

		try {
			FileUtil.createFile(strPath,
                    strTmp, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String[] ReadGuestInfo(){
		// Returns {name, contact}, each empty by default. In app type 2 a logged-in user supplies
		// the name and phone, or the email when the phone is empty. Otherwise the first two
		// |||-separated fields of the guest file are used, and a file with fewer fields leaves
		// both empty.
		String[] guestInfo={"",""};
		if (GlobalParam.getCurrentAppType()==2){
			if (MyApp.getInstance().isLogin()){
				UserObject UO=MyApp.getInstance().getUserObject();
				guestInfo[0]=UO.getUser_name();
				String strPhone=UO.getUser_phone();
				String strEmail=UO.getUser_email();
				guestInfo[1]=strPhone;
				if (strPhone.equals("")){
					guestInfo[1]=strEmail;
				}
			}else{
				String strPath=DefinitionAdv.getUserInfoPath();
				String strContent="";
				try {
					strContent = FileUtil
							.readTxt(strPath, "utf8", 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] guestInfoTmp=strContent.split("\\|\\|\\|");
				if (guestInfoTmp.length>=2){
					guestInfo[0]=guestInfoTmp[0];
					guestInfo[1]=guestInfoTmp[1];
				}

			}
		}else{
			String strPath=DefinitionAdv.getUserInfoPath();
			String strContent="";
			try {
				strContent = FileUtil
						.readTxt(strPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] guestInfoTmp=strContent.split("\\|\\|\\|");
			if (guestInfoTmp.length>=2){
				guestInfo[0]=guestInfoTmp[0];
				guestInfo[1]=guestInfoTmp[1];
			}

		}

		return guestInfo;
	}
	/**
	 * 
	 * @return 是否装有指南针
	 */
	public boolean withCompass(){
		// The orientation sensor list is checked only once, and later calls return the cached
		// flag.
		if (!bCompassSet){
			SensorManager mSensorManager= (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor>lSensorManager= mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (lSensorManager!=null&&lSensorManager.size()>0){
				bCompass=true;
			}else		
				bCompass=false;
			bCompassSet=true;
		}
		return bCompass;
	}
	public static boolean isBackground(Context context) {
		 
        // Finds this app's process by package name. Any importance other than foreground counts as
        // background, and a missing process gives false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      	if (appProcess.processName.equals(context.getPackageName())) {
                // 不在前台即视为后台
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
 		return false;
    }
	public void shiftToMyLocation(Context context) {
		// With a ready fix, the centre of the main city or scene bounding box is handed to
		// DefinitionAdv.setlocationOriginal; for example, latitudes 30.0 and 31.0 give 30.5. Other
		// object types pass 0,0, and a missing main object skips the call. A toast reports the
		// outcome either way.
		if (GlobalParam.getInstance().locationReady_rough()) {
			ITourData td =getInstance().getMainTourData("isTrueAudio");
			if (td != null) {
				double lat = 0f;
				double lng = 0f;
				if (MyApp.objectCompare(td, 0)){
					CityObject obj = ((CityObject) td);
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2f;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2f;
				}else if (MyApp.objectCompare(td, 2)) {
						SceneObject obj = ((SceneObject) td);
						lat = (obj.getMinLat() + obj.getMaxLat()) / 2f;
						lng = (obj.getMinLng() + obj.getMaxLng()) / 2f;
				}
				DefinitionAdv.setlocationOriginal(lat,lng);
			}
			Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
		}
		else
		Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();

	}
	public void getDownloadScene(){
	}
	/**
	 * 判断主界面轮播图是否开启展示。
	 */
	public boolean isMainActivityBannerShow(){
		// The banner counts as shown when the preference has never been saved.
		SharedPreferences mSharedPreferences=getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("isMainActivityBannerShow", true);
	}

	/**
     * 设置主界面轮播是否开启展示。
     * @param newValue
     */
	public void setMainActivityBannerShow(boolean newValue){
		SharedPreferences mSharedPreferences=getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
		mEdit1.putBoolean("isMainActivityBannerShow", newValue);
		mEdit1.apply();
	}
	public   boolean isTrueAudio() {
		// Returns false for single-scene apps, and for app type 1 when the main object needs no
		// audio zip download. Otherwise it returns true, including when no main object is found.
		if(GlobalParam.getCurrentAppType()==1){
			if (GlobalParam.getInstance().getAppMainSceneType()==2)
				return false;
			ITourData td = MyApp.getInstance().getMainTourData("isTrueAudio");
			if (td != null && !td.isAudioZipNeedDownload()) {
				return false;
			}
		}
		return true;
	}

	public   boolean isTrueAudio(int id, int object_type_id) {
		ITourData td = getTourData(object_type_id, id);
		return td.isAudioZipNeedDownload();
	}
	public String getResourceString(int id) {
		return getString(id);
	}
	public String getCachePath(){
		String path=getCacheDir().toString();
		if (path==null)
			path="";
		return path;
	}
	/**
	 * 判断当前网络是否可用。
	 * 
	 * @return true 代表可用，false代表不可用。
	 */
	public boolean isNetworkConnected() {
		// Reports only isAvailable of the active network, while checkNetWorkConnected below uses
		// isConnectedOrConnecting.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		boolean isconnect = false;
		if (mNetworkInfo != null)
			isconnect = mNetworkInfo.isAvailable();

		return isconnect;
	}

    public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
    }

    public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, isUseCache, false);
    }

    /***
     * 加载图片 - 根据网络地址或图片的md5值
     */
    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {
        if (any.startsWith("http://")) {
            // 是网络地址
            final String findStr = "md5=";
            int indexMd5 = any.indexOf(findStr);
            if (indexMd5 != -1) {
                String md5 = null;
                try {
                    md5 = any.substring(indexMd5 + findStr.length(), indexMd5 + findStr.length() + "003bfedad6b47c6a63ce02926c58a75c".length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            } else {// 不含md5=的网络地址
                ImageDownloader.getInstance().downloadUseUrl(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }
        } else {
            // 是md5
            if (any.length() == "003bfedad6b47c6a63ce02926c58a75c".length()) {
                ImageDownloader.getInstance().download(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }
        }
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, false);
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, boolean onlyReadLocalCache, OnImageDownloadedReturn onImageDownloadedReturn) {
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, onlyReadLocalCache);
    }

    public void saveUserObject(UserObject userObject) {

        if (userObject != null) {
            // Serializes the user to file u in the cache directory. isLogin simply tests whether
            // that file can be read back.
            saveObject(this.getCacheDir().toString(), "u", userObject);
            TraceCollection.getInstance().userLoginEvent();
        }
    }

    public UserObject getUserObject() {
        UserObject userObject = (UserObject) readObject(this.getCacheDir().toString(), "u");
        return userObject;
    }

    public boolean isLogin() {
        return getUserObject() != null;
    }

    public boolean checkNetWorkConnected() {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(this.getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            isConnected = networkInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    public void deleteUserData() {
        // Removing both files logs the user out for isLogin and drops the saved favourites.
        String filePath = this.getCacheDir().toString();
        deleteFile(filePath, "u");
        deleteFile(filePath, "collectList.o");
    }

    private void deleteFile(String filePath, String fileName) {
        File file = new File(filePath + "/" + fileName);
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public Drawable getRoundedDrawable(Bitmap bm) {
        // A corner radius of half the height turns a square bitmap into a circle; integer division
        // means a height of 97 gives 48.
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        roundDrawable.setCornerRadius(roundDrawable.getIntrinsicHeight() / 2);
        roundDrawable.setAntiAlias(true);
        return roundDrawable;
    }

    public void downloadHeadImage(int user_id, ImageView ivHead, OnImageDownloadedReturn onImageDownloadedReturn) {
        // For example, user 42 gives BASE_URL + tour/user/42/head.jpg; isUseCache is false for
        // this download.
        String tmpStr = ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg";
        tmpStr = String.format(tmpStr, user_id);
        loadMidImageUnlimted(tmpStr, ivHead, onImageDownloadedReturn, false);
    }

    /**
     * Java serialization into filePath/fileName, creating the folder at one level if needed. A
     * null path, name or object writes nothing.
     */
    public void saveObject(String filePath, String fileName, Object object) {
        if (filePath != null && fileName != null && object != null) {
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            File file = getFile(filePath, fileName);
            try {
                fileOutputStream = new FileOutputStream(file);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
                objectOutputStream.close();
                objectOutputStream = null;
                fileOutputStream.close();
                fileOutputStream = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a missing, corrupt or incompatible file; callers cast the result to the
     * type they saved.
     */
    public Object readObject(String filePath, String fileName) {
        Object object = null;
        File file = getFile(filePath, fileName);
        ObjectInputStream objectInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            objectInputStream = null;
        } catch (FileNotFoundException e) {
            Log.e("readObject", "FileNotFoundException " + filePath + "  " + fileName);
        } catch (StreamCorruptedException e) {
            Log.e("readObject", "StreamCorruptedException");
        } catch (IOException e) {
            Log.e("readObject", "IOException");
        } catch (ClassNotFoundException e) {
            Log.e("readObject", "ClassNotFoundException");
        }
        return object;
    }

    /**
     * Uses mkdir, so only the last folder level is created.
     */
    private File getFile(String filePath, String fileName) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(file.toString() + "/" + fileName);
        return file;
    }

    public void saveCollectList(Map<String, CollectReturnObject> collectList) {
        if (collectList != null) {
            saveObject(this.getCacheDir().toString(), "collectList.o", collectList);
        }
    }

    public Map<String, CollectReturnObject> getCollectList() {
        Map<String, CollectReturnObject> collectList = null;
        collectList = (HashMap<String, CollectReturnObject>) readObject(this.getCacheDir().toString(), "collectList.o");
        return collectList;
    }

    public void addCollectToCollectList(CollectReturnObject collectReturnObject) {
        Map<String, CollectReturnObject> collectList = getCollectList();
        if (collectList == null) {
            collectList = new HashMap<String, CollectReturnObject>();
        }
        // The key is type,complex_id; for example type 2 and id 15 give 2,15. A later object with
        // the same key replaces the earlier one, and the whole map is read and rewritten each
        // time.
        collectList.put(collectReturnObject.getObject_type_id() + "," + collectReturnObject.getComplex_id(), collectReturnObject);
        saveCollectList(collectList);
    }

    public void removeCollectFromCollectList(int object_type_id, int complex_id) {
        Map<String, CollectReturnObject> collectList = getCollectList();
        if (collectList != null) {
            collectList.remove(object_type_id + "," + complex_id);
            saveCollectList(collectList);
        }
    }

    public String getStorageAudioTourPathString() {
        return Environment.getExternalStorageDirectory().toString() + "/AudioTour";
    }

    public boolean isMobileNetwork() {
        boolean isMobileNetwork = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        isMobileNetwork = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return isMobileNetwork;
    }

    private List<String> getWOQUGUOList() {
        List<String> list = new ArrayList<String>();
        // Copies the stored list into a new one, so callers can add to it before saving. A missing
        // file gives an empty list.
        List<String> old = (List<String>) readObject(getCachePath(), woquguo_file);
        if (old != null && old.size() > 0) {
            list.clear();
            list.addAll(old);
        }
        old = null;
        return list;
    }

    public void addWOQUGUO(int type, int id) {
        // Stores type_id, for example 2_15 for type 2 and id 15. Nothing checks for duplicates
        // here; checkAndSubmitWOQUGUO calls checkIsWOQUGUO before it submits.
        String string = String.format("%d_%d", type, id);
        List<String> list = getWOQUGUOList();
        list.add(string);
        saveObject(getCachePath(), woquguo_file, list);
    }

    public boolean checkIsWOQUGUO(int type, int id) {
        boolean isExist = false;
        String checkStr = String.format("%d_%d", type, id);
        List<String> list = getWOQUGUOList();
        for (int i = 0; list != null && list.size() > 0 && i < list.size() && !isExist; i++) {
            String existString = list.get(i);
            if (existString.equals(checkStr)) {
                isExist = true;
            }
        }
        return isExist;
    }


    /**
     * 获取当前月份
     */
    public int getMonth() {
        // Pattern M yields the month as 1 to 12 in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("M", Locale.getDefault());
        int nowMonth = Integer.parseInt(df.format(new Date(System.currentTimeMillis())));
        return nowMonth;
    }

    public int getLastKnownLocationCityStatus() {
        // Returns -1 when no status has been saved yet.
        int last_location_status = MyApp.getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE).getInt("last_location_status", -1);
        Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + last_location_status);
        return last_location_status;
    }

    public void saveLastKnownLocationCityStatus(int status) {
        SharedPreferences settings = MyApp.getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_location_status", status);
        editor.apply();
    }

    public void initSystemParam() {
        // Starts resource unzipping on the pooled threads and InitTask in the background. It then
        // resets the stored last location and the AmapWifiInfo fix to zero, with accuracy -1, so
        // the next fix starts fresh. Finally TtsService reloads its restart configuration and play
        // mode.
        NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);

        DefinitionAdv.initTestParameter();
        DownloadService.initDataBase();
        GlobalParam.getInstance().readMzcFile();

        MyApp.getCachedThreadPool().execute(new ResourceUnzipRunnable());
        FloatWindowService.setSpeakStatus(false, 0,
                "总版和单行本，初始化设置的参数  initSystemParam()");

        new InitTask().execute(null, null, null);

        // 重置上次的定位信息
        final GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastLat(0.0);
        mGlobalParam.setLastLng(0.0);
        mGlobalParam.setLastAccuracy(-1);
        mGlobalParam.setLastTimer(0L);

        final AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("initSystemParam");
        mAmapWifiInfo.setLastTimer(0L);
        mAmapWifiInfo.setLat(0.0);
        mAmapWifiInfo.setLng(0.0);
        mAmapWifiInfo.setAccuracy(-1);

        GlobalParam.getInstance().getAppMainSceneType();
        MyApp.getInstance().getTtsService().appRestartConfig();
        MyApp.getInstance().getTtsService().changePlayMode();

    }

    /**
     * @param assetDir 正在处理的目录
     * @param dir      要放置到的目标路径
     */

    private void CopyAssets(String assetDir, String dir) {
        // Recursively copies an asset folder; names without a dot are treated as folders. Files
        // that already exist are not overwritten. A folder that cannot be listed ends that branch
        // without copying.
        String[] files;
        try {
            // 获得Assets一共有几多文件
            files = this.getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            return;
        }
        File mWorkingPath = new File(dir);
        mWorkingPath.mkdirs();

        for (int i = 0; i < files.length; i++) {
            try {
                // 获得每个文件的名字
                String fileName = files[i];
                // 根据路径判断是文件夹还是文件
                if (!fileName.contains(".")) {// 是文件夹
                    if (assetDir.length() == 0)// assetDir为根目录
                        this.CopyAssets(fileName, dir + fileName + "/");
                    else
                        this.CopyAssets(assetDir + "/" + fileName, dir + "/"
                                + fileName + "/");
                    continue;
                }
                File outFile = new File(mWorkingPath, fileName);
                if (outFile.exists())
                    continue;
                InputStream in = null;
                if (assetDir.length() != 0)
                    in = getAssets().open(assetDir + "/" + fileName);
                else
                    // 根目录下的文件不用拼接assetDir
                    in = getAssets().open(fileName);
                OutputStream out = new FileOutputStream(outFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A SubObject adds points only for tour type 100, through TourDataTool's continent lookup.
     * Scenes, cities and countries add their own points, and only cities use zoom.
     */
    public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom) {
        if (spotMap == null || td == null) {
            return;
        }

        if (td instanceof SubObject) {
            if (td.getTourType() == 100) {
                TourDataTool.getContinentAllGeoCoordinate(spotMap, td.getId());
            }
        } else if (td.getTourType() == 2) {
            SceneObject obj = (SceneObject) td;
            obj.getAllGeoCoordinate(spotMap);
        } else if (td.getTourType() == 0) {
            CityObject obj = (CityObject) td;
            obj.getAllGeoCoordinate(spotMap, zoom);
        } else if (td.getTourType() == 1) {
            CountryObject obj = (CountryObject) td;
            obj.getAllGeoCoordinate(spotMap);
        }
    }

    /**
     * A null object gives false, so callers can cast after a true result without a null check.
     */
    public static boolean objectCompare(ITourData td, int iType) {
        if (td != null && td.getTourType() == iType) {
            return true;
        } else {
            return false;
        }
    }

    public static ExecutorService getCachedThreadPool() {
        // Creates a fixed pool of five threads on first use.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newFixedThreadPool(5);
        }
        return cachedThreadPool;
    }

    public static ExecutorService getDataDownThreadPool() {
        if (dataDownThreadPool == null) {
            dataDownThreadPool = Executors.newFixedThreadPool(2);
        }
        return dataDownThreadPool;
    }

    public static ExecutorService getCreateMarkerLabelThreadPool() {
        if (createMarkerLabelThreadPool == null) {
            createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
        }
        return createMarkerLabelThreadPool;
    }

    public static ExecutorService getCreateMarkerThreadPool() {
        if (createMarkerThreadPool == null) {
            createMarkerThreadPool = Executors.newFixedThreadPool(1);
        }
        return createMarkerThreadPool;
    }

    public static void recordFunTimer(String name, long startTimer) {
        long timer = System.currentTimeMillis() - startTimer;
        MyApp.saveLog(name + " 用时：" + timer, "recordFunTimer.log");
    }

    /**
     * Skips ids already recorded locally. Otherwise it submits, and if a successful reply's JSON
     * has status 210 with non-negative complex_id and object_type_id, records that pair from the
     * reply so it is not sent again. A JSON error leaves status 0, so nothing is recorded.
     */
    public static void checkAndSubmitWOQUGUO(int now_id, final int now_type) {
        boolean isWOQUGUO = MyApp.getInstance().checkIsWOQUGUO(now_type, now_id);
        if (isWOQUGUO) {
            MyApp.saveLog("now_id=" + now_id + " now_type=" + now_type + "  已经提交过了", "mainactivity.log");
            return;
        }
        MyApp.saveLog("开始 now_id=" + now_id + " now_type=" + now_type, "mainactivity.log");
        SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                    String raw = ioStatusObject.getRaw();
                    MyApp.saveLog("raw=" + raw, "mainactivity.log");
                    int status = 0;
                    int complex_id = -1;
                    int object_type_id = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                        complex_id = jsonObject.getInt("complex_id");
                        object_type_id = jsonObject.getInt("object_type_id");
                        MyApp.saveLog("status=" + status, "mainactivity.log");
                        MyApp.saveLog("complex_id=" + complex_id, "mainactivity.log");
                        MyApp.saveLog("object_type_id=" + object_type_id, "mainactivity.log");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 210 && object_type_id >= 0 && complex_id >= 0) {// 该景点已经我去过
                        MyApp.getInstance().addWOQUGUO(object_type_id, complex_id);
                    }
                }
            }
        });
        submitWOQUGUOAsyncTask.execute();
    }

    public static void scanfile(File f) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(f));
        MyApp.getInstance().sendBroadcast(scanIntent);
    }

    public static Bitmap getAuthorBmp(Context context) {
        // Prefers the HTML image file, rounded with radius 10. Otherwise it uses the memory cache,
        // then a generated picture. The result is scaled to 48 dp square, and intermediate bitmaps
        // are recycled unless the scaled result is the same object.
        Bitmap autherBmp = null;
        String strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
        Bitmap bmpTmpTmp = ImageUtil.getBitmapFromFile(strHead);
        Bitmap bmpTmp = null;
        if (bmpTmpTmp == null) {
            ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
            bmpTmp = mImageDownLoader.getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
            if (bmpTmp == null) {
                bmpTmp = NewImageUtil.makeAuthorPic(context);
            }
        } else {
            bmpTmp = ImageUtil.toRoundBitmap(bmpTmpTmp, context, 10.0F);
            if (bmpTmpTmp != null && !bmpTmpTmp.isRecycled()) {
                bmpTmpTmp.recycle();
                bmpTmpTmp = null;
            }
        }
        try {
            // 压缩图片
            autherBmp = NewImageUtil.zoomBitmap(bmpTmp, ImageTools.dp2Px(48.0F), ImageTools.dp2Px(48.0F));
            if (bmpTmp != null && bmpTmp != autherBmp && !bmpTmp.isRecycled()) {
                bmpTmp.recycle();// 回收此「临时大图」
                bmpTmp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autherBmp;
    }

    /**
     * 获取当前景点的讲解员
     */
    public static String getCurrentAuthorIcon() {
        String strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
        return strHead;
    }

    public boolean isExistInAssets(String fileName, Context context) {
        boolean isExist = false;
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            if (in != null && in.available() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(in!=null)
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            in = null;
        }
        return isExist;
    }
	public static void CollectionPlaySound(java.util.List<VoiceUnit> mplayerList, int playmode){
    	// Stops the sequence already playing, broadcasts TrueVoicePlay, and then plays the new
    	// units in the given mode.
    	if(collection.isPlaying()){
    		collection.stopPlayback();
    	}

    	MyApp.saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(), "logtts.txt");
		Intent mIntent = new Intent("TrueVoicePlay");
		MyApp.getInstance().sendBroadcast(mIntent);

    	MyApp.saveLog("CollectionPlaySound  发出一条信息 ", "logtts.txt");
    	collection.Play(mplayerList, playmode);
	}

	public static void CollectionStopSound(String strMarker){
		MyApp.saveLog("CollectionStopSound called strMarker="+strMarker, "logtts.txt");
    	if(collection!=null && collection.isPlaying()){
			MyApp.saveLog("CollectionStopSound called ok", "logtts.txt");
    		collection.stopPlayback();		
    	}	
	}

	public static boolean CollectionPlayNext(){
		MyApp.saveLog("CollectionPlayNext called", "logtts.txt");
    	if(collection!=null){
    		return collection.playNext();  		
    	}else{
    		return false;
    	}		
	}
    public static boolean CollectionIsPlaying(){
		MyApp.saveLog("CollectionIsPlaying called", "logtts.txt");
    	if(collection!=null){
    		return collection.isPlaying();  		
    	}else{
    		return false;
    	}	    	
    }
    public static boolean canCollectionPlayNext(){
		MyApp.saveLog("canCollectionPlayNext called", "logtts.txt");
    	if(collection!=null){
    		return collection.canPlayNext();  		
    	}else{
    		return false;
    	}    	
    }


	// 结束全部片段的播放
	public static void StopAllMediaPlay(String strMarker){
		MyApp.saveLog(" StopAllMediaPlay() called "+ strMarker, "autoTourControl.log");

    	// Stops the ring player, speech and the voice collection in turn; the play lock is reset
    	// only if it was playing or preparing.
    	RingPlayer.getShareRingPlayer().stopPlayback();
    	MyApp.getInstance().getTtsService().stopSpeak();
		CollectionStopSound("StopAllMediaPlay");
		if(GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE || 
        		GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE ) {
        //查看是否播放景点，如果是，则切换播放状态
    	 	GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "GlobalParam resetPlayStatus");
    	}
	}
	public static void createNetworkWarningDialog(ITourData itData){
		// Warns once per tour id. The object is added to tourDataListWarning, and a
		// Guide_no_network_for_play broadcast carries its name and id; repeated calls are only
		// logged.
		MyApp.saveLog(" createNetworkWarningDialog called "+itData.getTourName(), "Logsort.txt");
        for(int i=0;i<tourDataListWarning.size();i++){
        	if(itData.getTourId() ==
        			tourDataListWarning.get(i).getTourId()){
        		MyApp.saveLog(" createNetworkWarningDialog 已经提醒过了 "+itData.getTourName(), "Logsort.txt");
        		return;
        	}
        }
    	tourDataListWarning.add(itData);
        //弹框显示，不是景点内的自动播放，不够流量提醒
		Intent mIntent = new Intent("Guide_no_network_for_play");
		mIntent.putExtra("playname", itData.getTourName());//播放点的名字
		mIntent.putExtra("playid", itData.getTourId());//播放点的id
		MyApp.saveLog(" calling MyApp.getInstance().sendBroadcast(mIntent) ", "Logsort.txt");
		MyApp.getInstance().sendBroadcast(mIntent);
		MyApp.saveLog(" calling MyApp.getInstance().sendBroadcast(mIntent) finished ", "Logsort.txt");
	}

	
	
	  // 获取默认中心位置
	  public GeoCoordinate getDefaultCenter() {	
		// Reads dShiftLat and dShiftLng from config_assets.txt and returns null when either is
		// missing. A value that is not a number makes parseDouble throw.
		GeoCoordinate coord=new GeoCoordinate();	  	      
	    String strLat = getValueFromConfigAssets("dShiftLat");
	    String strLng = getValueFromConfigAssets("dShiftLng");
	    if(strLat.equals("") || strLng.equals("")){
	    	coord = null;
	    }else{
	    	double lat = Double.parseDouble(strLat);
		    double lng = Double.parseDouble(strLng);
		    coord.setLatitude(lat);
	    	coord.setLongitude(lng);    	
	    }
	    return coord;
	  }
	  
	  public String getAudioMusicFlag() {
		// Defaults to yes, meaning background music is on, when the key is absent.
		String strValue =  getValueFromConfigAssets("withmusic");
		if(strValue.equals("")){
			strValue = "yes"; //默认值是 有背景音乐
		}
	    return strValue;
	  }

	  public static String getValueFromConfigAssets(String strKey){
	      // Scans key=value lines and skips lines starting with #. Keys match case-insensitively.
	      // A line must split into exactly two parts, so a=b=c and a= are ignored. Returns the
	      // first match, or an empty string.
	      String strAssetPath = "config_assets.txt" ;
	      List<String> strList = AssetsUtil.readTxtArray(strAssetPath);
	      for(int i=0;i<strList.size();i++){
	    	  String strLine = strList.get(i);
	    	  if(!strLine.startsWith("#")){
	    	      String[] strArray = strLine.split("=");
	    	      if(strArray.length==2){
	    	    	  if(strKey.equalsIgnoreCase(strArray[0])){
	    	    		  return strArray[1] ;
	    	    	  }
	    	      }
	    	  }
	      }
	      return "";
	  }

	  /**
	  *  启动实时语音播放主城市页面
	  */
	      public static void startMainTrueVoiceActivity(Activity activity,
	                                                    ITourData itData, boolean dataDownload) {
	          // Passes the download flag, and for a country (type 1) also its id as a string under
	          // countryid.
	          Intent toIntent = new Intent(activity, NewModuleAllCityActivity.class);
	          Bundle bundle = new Bundle();
	          bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN",dataDownload);
	          //usingCategory 是否是按照出发国家的时候
	          if(itData!=null){
	              boolean usingCategory = (itData.getTourType()== 1);
	              if (usingCategory) {
	                  CountryObject country = (CountryObject) itData;
	                  bundle.putString("countryid", country.getId()+"");
	              }
	          }
	          toIntent.putExtras(bundle);
	          activity.startActivity(toIntent);
	      }

    public static void startCityTrueVoiceActivity_ITourData(Activity activity,
                                                            ITourData iTourData, boolean dataDownload) {
        // Scenes (2) and spots (3) open with style 2, while cities (0) and routes (13) open with
        // style 1; other types open nothing. The id, type and name travel under object in a
        // DownloadDataPackageObject.
        if (iTourData != null) {
            Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called ");
            int iId=0;
            DownloadDataPackageObject downloadDataPackageObject =new DownloadDataPackageObject();
            Intent intent = new Intent(activity, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
            if(iTourData.getTourType()== 2){
                SceneObject sceneObject = (SceneObject) iTourData;
                iId = sceneObject.getId();
                downloadDataPackageObject.ActivityStyleType=2;
           }else if(iTourData.getTourType()== 13){
               RouteDataObject cityObjectP3 = (RouteDataObject) iTourData;
               iId = cityObjectP3.getId();
                downloadDataPackageObject.ActivityStyleType=1;
            }else if(iTourData.getTourType()== 0){
                CityObject cityObjectP3 = (CityObject) iTourData;
                iId = cityObjectP3.getId();
                downloadDataPackageObject.ActivityStyleType=1;
            }else if(iTourData.getTourType()== 3){
                SpotPlace spot = (SpotPlace)iTourData;
                iId = spot.getId();
                downloadDataPackageObject.ActivityStyleType=2;
            }else{
                return;
            }
            Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called iId="+iId);
            downloadDataPackageObject.id = iId;
            downloadDataPackageObject.type = iTourData.getTourType();
            downloadDataPackageObject.name = iTourData.getTourName();
            bundle.putSerializable("object", downloadDataPackageObject);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(Activity activity,
                                                            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject, boolean dataDownload) {
        // Same style mapping by object_type_id: 2 and 3 give style 2, 0 gives style 1, and other
        // types open nothing.
        if (cityOrCountryVoiceJSONObject != null) {
            Intent intent = new Intent(activity, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
            DownloadDataPackageObject downloadDataPackageObject =new DownloadDataPackageObject();
            int iTypeId=cityOrCountryVoiceJSONObject.object_type_id;
            if(iTypeId==2){//景点
                downloadDataPackageObject.ActivityStyleType = 2;
            }else if(iTypeId==0){//城市
                downloadDataPackageObject.ActivityStyleType = 1;
            }else if(iTypeId==3){
                downloadDataPackageObject.ActivityStyleType = 2;
            }else{
                return;
            }
            downloadDataPackageObject.id = cityOrCountryVoiceJSONObject.complex_id;
            downloadDataPackageObject.type = iTypeId;
            downloadDataPackageObject.name = cityOrCountryVoiceJSONObject.name;
            bundle.putSerializable("object", downloadDataPackageObject);
            Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type+
                    " name=" + downloadDataPackageObject.name  + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void startCityTrueVoiceActivity_with_input(Activity activity,int ActivetyType,int complex_id,int complex_type,String strName,
                                                                                     boolean dataDownload)  {
            // The caller supplies every field directly, and no type check is made.
            Intent intent = new Intent(activity, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
            DownloadDataPackageObject downloadDataPackageObject =new DownloadDataPackageObject();
            downloadDataPackageObject.ActivityStyleType = ActivetyType;
            downloadDataPackageObject.id = complex_id;
            downloadDataPackageObject.type = complex_type;
            downloadDataPackageObject.name = strName;
            bundle.putSerializable("object",downloadDataPackageObject);
            Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type+
                    " name=" + downloadDataPackageObject.name  + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

	/**
	 * 进入景点页面，定位到 position 对应的条目
	 * @param activity
	 * @param objects
     */
	public static void startSpotTrueVoiceActivity(Activity activity, List<Object> objects, int position) {

		Intent intent;
		// Starts only for a non-null list and a position of at least 0. The list goes into the
		// bundle as Serializable, so its elements must be serializable too.
		if (objects != null && position > -1) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("objects",(Serializable) objects);
			intent = new Intent(activity, NewModuleSpotActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * 判断手机网络状态
	 * @return 无网络、未安装讯飞引擎且本地没有真人语音时返回 true
	 */
	public static boolean ThreeNetWorkCondition(ITourData td) {
		// bTTSOnline is true when the speech utility is missing or its service is not installed.
		// All three conditions, no network, no service and no local audio, must hold for a true
		// result.
		int iNetwork = checkNetworkStatus(); //是否有网络
		Log.e("testclick", "-------------> a iNetwork = " + iNetwork);
		boolean bTTSOnline= false;               //判断是否安装讯飞引擎，false是已安装；bTTSOnline=true是未安装
		if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
			Log.e("testclick","-------------> 检查到迅飞已安装");
		}
		else {
			Log.e("testclick","============> 检查到迅飞没有安装");
			bTTSOnline = true;
		}
		Log.e("testclick", "-------------> bTTSOnline = " + bTTSOnline);						//bTTSOnline=true是未安装

		boolean bTrueVoice = td.isAudioLocalExist();
		Log.e("testclick", "-------------> 1 bTrueVoice = " + bTrueVoice);
		if((iNetwork == 0)
				&& bTTSOnline   //检查到科大讯飞还没有安装
				&& !bTrueVoice     //没有下载
				){
			return true;//线上无网络，线下也没有资源
		}else
		{
			return false;
		}
	}


	public static String getLocationStr(AMapLocation location) {

		// Builds a readable multi-line report, or returns null for a null fix. GPS fixes add
		// speed, bearing and satellites, other providers add address details, and failures add the
		// error code, info and detail.
		if (null == location) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// 定位完成
		if (location.getErrorCode() == 0) {
			sb.append("定位成功" + "\n");
			sb.append("定位类型: " + location.getLocationType() + "\n");
			sb.append("经    度    : " + location.getLongitude() + "\n");
			sb.append("纬    度    : " + location.getLatitude() + "\n");
			sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
			sb.append("提供者    : " + location.getProvider() + "\n");//gps wifi AMapCellLocation
			if (location.getProvider().equalsIgnoreCase(
					android.location.LocationManager.GPS_PROVIDER)) {
				// 以下信息只有GPS定位才有
				sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
				sb.append("角    度    : " + location.getBearing() + "\n");
				sb.append("星    数    : " + location.getSatellites() + "\n");
			} else {
				// 以下信息只有网络定位才有
				sb.append("国    家    : " + location.getCountry() + "\n");
				sb.append("省            : " + location.getProvince() + "\n");
				sb.append("市            : " + location.getCity() + "\n");
				sb.append("城市编码 : " + location.getCityCode() + "\n");
				sb.append("区            : " + location.getDistrict() + "\n");
				sb.append("区域 码   : " + location.getAdCode() + "\n");
				sb.append("地    址    : " + location.getAddress() + "\n");
				sb.append("兴趣点    : " + location.getPoiName() + "\n");
			}
		} else {
			// 定位失败
			sb.append("定位失败" + "\n");
			sb.append("错误码:" + location.getErrorCode() + "\n");
			sb.append("错误信息:" + location.getErrorInfo() + "\n");
			sb.append("错误描述:" + location.getLocationDetail() + "\n");
		}
		String str = sb.toString();
		return str;
	}


	public static void updateViewForWifi(AMapLocation amapLocation, String strFrom) {
		String str = getLocationStr(amapLocation);
		DebugTool.getElapseTime("---> 　updateViewForWifi wifi location ready ");
		MyApp.saveLog("updateViewForWifi ---> 　AMapLocation " + str + " strFrom=" + strFrom, "gpslocationok.log");
		MyApp.saveLog("updateViewForWifi ---> 　AMapLocation " + str + " strFrom=" + strFrom, "atrace.log");
		// Fixes within 0.01 degrees of zero on either axis are dropped before any shift or
		// broadcast.
		if (Math.abs(amapLocation.getLatitude()) < 0.01) {
			return;
		}
		if (Math.abs(amapLocation.getLongitude()) < 0.01) {
			return;
		}

		// 数据偏移量调整
		if (Math.abs(DefinitionAdv.getDShiftLat()) > 0 || Math.abs(DefinitionAdv.getDShiftLng()) > 0) {
			// Runs only when DefinitionAdv has a configured shift. The first fix calls
			// setlocationShift with its raw coordinates, and every fix while the location shift is
			// non-zero has that shift added; for example, a latitude shift of +0.5 turns 30.0 into
			// 30.5.
			if (DefinitionAdv.getLocationShiftLat() == 0 && DefinitionAdv.getLocationShiftLng() == 0) {
				DefinitionAdv.setlocationShift(amapLocation.getLatitude(), amapLocation.getLongitude());
			}
			if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0 || Math.abs(DefinitionAdv.getLocationShiftLng()) > 0) {
				double dTmp = amapLocation.getLatitude();
				amapLocation.setLatitude(dTmp + DefinitionAdv.getLocationShiftLat());
				dTmp = amapLocation.getLongitude();
				amapLocation.setLongitude(dTmp + DefinitionAdv.getLocationShiftLng());
			}
		}


		// City info, the fence refresh and the AmapWifiLocationAction broadcast then use the
		// shifted fix.
		checkCityInfo(amapLocation);

		FenceTool.startFenceDataRefresh("MyApp updateViewForWifi");
		Intent mIntent = new Intent("AmapWifiLocationAction");
		MyApp.getInstance().sendBroadcast(mIntent);
		MyApp.saveLog("updateViewForWifi 从 AmapWifiLocation 发出一条信息 ", "gpslocationok.log");
	}


	public static void updateViewForGps(AMapLocation location) {
		// Null fixes and fixes with a zero coordinate are ignored.
		if (location == null) {
			return;
		} else if (location.getLatitude() == 0 || location.getLongitude() == 0) {
			return;
		}

		String info = "updateView Amap 系统GPS　 lng " + location.getLongitude()
				+ " lat " + location.getLatitude() + " Accuracy " + location.getAccuracy() + " provider:" + location.getProvider();
		saveLog(getTimeShort() + info, "Loglocation.txt");

		double lat = location.getLatitude();
		double lng = location.getLongitude();
		int ac = (int) location.getAccuracy();
		GlobalParam mGP = GlobalParam.getInstance();
		// The first fix decides, once per GenLocation.isFirstLocation reset, whether the user is
		// inside China.
		if (!GenLocation.isFirstLocation) {
			GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
			mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
			GenLocation.isFirstLocation = true;
		}

		GeoCoordinate newCoord = new GeoCoordinate();
		// Inside China, non-simulator fixes are converted from GCJ-02 to WGS-84 by
		// EvilTransform.gcj2wgs; elsewhere the coordinates are kept as they are.
		if (mGP.isChina() && !location.getLocationDetail().equals("simulator")) {
			GeoCoordinate GeoCoord = EvilTransform.gcj2wgs(location.getLatitude(), location.getLongitude());
			newCoord.setLatitude(GeoCoord.getLatitude());
			newCoord.setLongitude(GeoCoord.getLongitude());
		} else {
			newCoord.setLatitude(location.getLatitude());
			newCoord.setLongitude(location.getLongitude());
		}
		long timer = DateUtil.getMillis();
		newCoord.setTimer(timer);
		newCoord.setAccuracy(ac);

		// Only GPS-provider fixes update the last GPS time, feed the trace filter and refresh
		// fences. A fix joins the recent coordinate list only when its accuracy is below
		// TracePointFilter.getMaxAccuracy().
		if (location.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
			newCoord.setGps(true);
			GlobalParam.getInstance().setLastGpsTimer(timer);
			if (newCoord.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
				GlobalParam.addLastCoord(newCoord);
			}
			FenceTool.startFenceDataRefresh("MyApp updateViewForGps");
			TracePointFilter.getInstance().locationPoints(newCoord);
		}
	}


	public static void initSearchBank() {
		// Loads the main object's search bank only while searchBank is empty, so later calls keep
		// the first result.
		if (searchBank.size() == 0) {
			Log.e("SearchResultObject", "searchBank.size() == 0 called");
			ITourData soMainCity = getInstance().getMainTourData("SearchActivity initSearchBank");
			searchBank = soMainCity.readSearchBank();
			for (int i = 0; i < searchBank.size(); i++) {
				SearchResultObject searchResultObject = searchBank.get(i);
				Log.e("SearchResultObject", i + " searchResultObject=" + searchResultObject.getName());
			}
		}
		Log.e("SearchResultObject", "searchBank=" + searchBank.size());
	}


	//--AsyncTask异步任务，第一个参数:传值，doInBackground 第二个参数:显示值，onProgressUpdate
	public class InitTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object[] params) {
			// Creates the auto play marker path as folders if it is missing. When range_play is
			// unset (0), it stores iTickCount × iTickValue / 2; for example 10 ticks of 30 give
			// 150. AssetsUtil then removes mismatched asset copies, and mainresourse is copied
			// from assets when the main resource folder is missing.
			String assentmaindir = "mainresourse";
			File otof = new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
			if (!otof.exists()) {
				try {
					FileUtil.createFolders(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//用户设置 片间
			SharedPreferences preferences = getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			int autoPlayTimer = preferences.getInt("range_play", 0);
			if(autoPlayTimer == 0) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("range_play", AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2);
				editor.commit();
			}
			// 处理 assets 目前检查出来不是同一个文件的情况，先删除对应Asset
			AssetsUtil.checkAssetFileCopy();
			//外部文件复制
			if (!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder())) {//文件不存在，复制
				CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
			}
			return null;
		}
	}

}
