/*
 * Runs the guide-map screen. It builds either an AMap or a Google Maps layout, wires the overlay
 * buttons and popup windows, and reacts to audio, location and web-page events. Most timer,
 * broadcast and callback work is turned into Handler messages or posted runnables, so view changes
 * land on the main thread. Shared state lives in a few fields: selectObject (the item in the top
 * play panel), is_top_audio_playing, play_md5 and play_status for the extended-media grid, and
 * lastTourLineName for the chosen route. onCreate must call checkIsChina before initView because
 * checkIsChina sets the content view, and the map layout itself is only created in onResume, 400
 * ms later.
 */
package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.Route;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.CompassTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.image.RoundedImageView;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.MySupportMapFragment;
import com.alnora.ahjhs.map.popupwindow.AutoPlayPopupWindow;
import com.alnora.ahjhs.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.ahjhs.map.popupwindow.GuiderSpotListPopupWindow;
import com.alnora.ahjhs.map.popupwindow.POICategoriesPopupwindow;
import com.alnora.ahjhs.map.popupwindow.SelectSpotLinePopupWindow;
import com.alnora.ahjhs.map.popupwindow.SpotAlikePopupwindow;
import com.alnora.ahjhs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.ahjhs.map.popupwindow.TTSPlayedPopupWindow;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.AutoPlayLock;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.TourWebAppInterface;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.model.RouteObject;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.MapGuide;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationSet;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.dialog.CustomAlterDialogforcheck;
import com.alnora.ahjhs.spotrectification.SpotRateActivity;
import com.alnora.ahjhs.spotrectification.SpotRectificationActivity;
import com.alnora.ahjhs.total.SearchActivity;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.map.MapUtil;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TracePoint;
import com.iflytek.cloud.SpeechUtility;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.alnora.ahjhs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.ahjhs.ForJson.SpotTypeClass;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.map.GaodeMapLayout;
import com.alnora.ahjhs.map.GoogleMapLayout;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.umeng.analytics.MobclickAgent;
import java.io.Serializable;
import java.util.TimerTask;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.service.LocalLocationService;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.alnora.ahjhs.rangeaudio.PointTag;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import com.alnora.ahjhs.happytour.utils.AudioUtil;
import com.alnora.ahjhs.happytour.utils.GenUtil;
import com.alnora.ahjhs.runnable.ImageDownloadRunnable;
import com.alnora.ahjhs.total.DetailActivity;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView.ScaleType;
import com.alnora.ahjhs.happytour.utils.CameraUtil;
import com.alnora.ahjhs.spotrectification.AddSpotNameTypeActivity;
import com.alnora.ahjhs.trace.TraceAction;
import com.alnora.ahjhs.trace.TracePointFilter;
import android.widget.AdapterView;
import com.alnora.ahjhs.happytour.utils.SharedPrefUtil;
import com.alnora.ahjhs.spotrectification.SpotImageErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotLocationErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotOtherErrorActivity;
import com.alnora.ahjhs.data.AlikeMarkerObject;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ExploreObject;
import com.alnora.ahjhs.data.MarkerGroupObject;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import android.widget.PopupWindow;
import com.alnora.ahjhs.runnable.RouteCheckRunnable;
import android.os.Build;
import com.alnora.ahjhs.newmodule.NewModuleCityActivity;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.newmodule.view.IOSProgressView;
import com.alnora.ahjhs.newmodule.view.StrokeTextView;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.tts.DownloadAsyncTask;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.alnora.ahjhs.image.NewImageUtil;
import com.alnora.ahjhs.trace.TraceDay;
import com.alnora.ahjhs.trace.TraceLineActivity;
import java.util.Comparator;

/**
 * Implements four listener roles: RingPlayer and TtsService report playback changes, IMapAction
 * lets the map layout query route, trace-line and zoom settings and report taps, and NewMapClick
 * reports the action picked in a marker popup. The player and TTS listeners are added in onCreate
 * and removed in onDestroy, and the activity itself is handed to the map layout's constructor in
 * onResume. The HandlerLeak lint warning, which concerns anonymous Handler subclasses like the
 * fields below, is suppressed for the class.
 */
@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements
        View.OnClickListener, RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener,
        IMapAction, NewMapClick.OnMapClickStateChangedListener {
    /**
     * Tick length in milliseconds for the recording timer. startTimer sends one message per tick
     * and record_handler multiplies the tick count by this value. runnableUi counts playback
     * progress in the same units but reposts itself on a fixed 100 ms delay.
     */
    int iTimerUnit = 100;

    private final static String TAG = "NewGuidMapActivity";
    /**
     * Handler message that copies GlobalParam's last location time into lastLocationTimer; the
     * web-event broadcast sends it for web type 1001. SELECT_GPS_RETURN_TAG below has the same
     * value, so both names reach that one handler case.
     */
    public final static int UNSHOWLOAD = 1011;
    public static final int SELECT_GPS_RETURN_TAG = 1011;
    public static final int WEBTEFALSE = 1014;
    /**
     * Sent by the TimerTask that onResume schedules every 1500 ms; the handler case runs the
     * restart, location, GPS-dialog and idle-panel checks on each tick.
     */
    public static final int CHECKGPS = 1012;
    public final static int RECORD_REQUEST = 1002;
    public final static int ADDSPOTMAP_REQUEST = 1006;
    public final static int ADDSPOTMAP_RETURN = 1007;
    /**
     * Result code returned under request RECORD_REQUEST; onActivityResult compares against the
     * literal 5881 and then reads the rec_file extra.
     */
    public final static int RECORD_RETURN = 5881;
    public final static int CAMERA_REQUEST2 = 4001;
    public final static int DETAIL_REQUEST = 2001;
    /**
     * Serves both as a search result code (checked under request 1003 in onActivityResult) and as
     * a handler message that highlights currentClickMarkerId on the map.
     */
    public final static int SPOT_LIST_REQUEST = 722;

    public static boolean dlgStatus = true;

    public final static int NEWSPOTMAP_REQUEST = 1003;
    public final static int NEWSPOTMAP_RETURNALL = 1004;
    public final static int NEWSPOTMAP_RETURNONLY = 1005;
    private AbstractMapLayout mapLayout;
    public final static int GETGPSJUDGE = 1066;
    /**
     * Handler message posted when a record press lasts less than 1000 ms; it only shows the
     * too-short toast.
     */
    public final static int TOOSHORT = 1099;
    public final static int NOFOOTLINE = 3000;
    public final static int NOTE_REQUESTONE = 1999;
    public final static int NOTE_REQUESTONE_ADD = 2008;
    public final static int NOTE_REQUESTONE_ADD_TITLE = 2009;
    public final static int NOTE_REQUESTONE_RETURN = 2000;
    public final static int LOADEND_LISTVIEW = 1033;
    public final static int CAMERA_REQUESTONE = 1051;
    public final static int CAMERA_REQUESTONE_RETURN = 1052;
    public final static int UPDATENEXTPLAY = 2022;
    /**
     * Flags handed to Bottom_btn_action and LaunchTask, which switch on the literal numbers: 1
     * camera, 5 new or finish story, 6 view story, 4 the control button. BTNRECORDING and BTNNOTE
     * also serve as handler messages, opening the recording dialog and the note screen.
     */
    public final static int BTNCAMERA = 1;
    public final static int BTNNOTE = 3;
    public final static int BTNRECORDING = 2;
    public final static int BTNCTRL = 4;
    public final static int BTNNEWSTORY = 5;
    public final static int BTNVIEWSTORY = 6;
    public final static int SAVE_MAP_PARAM = 3001;
    /**
     * Handler message that shows the general progress dialog; Bottom_btn_action sends it as the
     * literal 7 before the camera and story-view launches.
     */
    public final static int SHOWPROGRESS = 7;
    public final static int TOASTSETFOOTLINE = 3100;
    /**
     * Sent by LaunchTask when today's trace line for the current story is missing or has no
     * actions; the handler hides the progress dialog and shows a toast.
     */
    public final static int TOASTNOCONTENT = 3101;
    /**
     * Request code of the guide-settings screen; onActivityResult refreshes marker states whenever
     * it comes back, whatever the result code.
     */
    public final static int GUIDE_SETTING_REQUESTONE = 10010;

    /**
     * Length of the current recording in milliseconds, rewritten by record_handler on every tick.
     * ACTION_UP treats values below 1000 as too short, and runnableUi stops counting at
     * record_mintag / iTimerUnit ticks.
     */
    int record_mintag;
    int audioDuration = 0;
    /**
     * Last heading that SensorListener handed to the map. It is static, so the value outlives this
     * activity instance and a new screen starts from it.
     */
    public static float currentDegree = 0f;
    Timer re_timer;
    /**
     * Set by showPlayWindow from its isAutoPlay argument; decides whether the top panel starts in
     * the playing state with the seek loop running.
     */
    public static boolean bIsAutoPlay = false;

    /**
     * True while route simulation (analog) mode is on; only changeMapMode writes it. The CHECKGPS
     * handler skips all location and idle-panel checks while it is true, and onSpeakPause resets
     * the route play button only in this mode.
     */
    public static boolean isAnalogPlay = false;

    private final static int MIN_INTERVAL_TIME = 1000;

    /*路网图道路列表*/
    private List<Route> mRouteList = new ArrayList<Route>();

    public static boolean isEnterGuideUI = false;//系统初始化中描述该页面是否进入讲解页
    public static List<DownloadDataPackageObject> listDownloadData = new ArrayList<DownloadDataPackageObject>();

    /**
     * Route passed in the routeobject extra; onCreate uses its parent type and id to record the
     * last selected item through TourDataTool.setLast_select_spot.
     */
    public RouteObject routeObjectIn = null;
    /**
     * From the issimulator extra. With app type 1 and an existing routeapp.txt, onCreate replays
     * that file through FloatWindowService instead of starting real location, and onDestroy then
     * wipes the cached position.
     */
    private boolean isSimulator = false;
    /**
     * From the isFromStart extra, default true when extras exist; chooses -1 or -2 as the
     * lastRouteSize passed to FloatWindowService.startSimulator.
     */
    private boolean isFromStart = false;

    private PlayButtonGeneral btn_miniplayer;
    private MapGuide mapGuide;

    protected final static int SEEK_BAR_MAX = 100;
    /**
     * Progress of the playing extended-media item in percent, 0 to 100; onBindViewHolder draws it
     * only when play_status is 2.
     */
    private float nowPlayProgress;
    /**
     * Status shown on the active grid row: 0 right after a tap, 1 stopped, 2 playing with
     * progress. The value goes straight to IOSProgressView.setStatus for the row whose md5 matches
     * play_md5.
     */
    private int play_status;
    /**
     * Source md5 of the extended-media item being played. updateSeekBarProgressOrStatus_bottom
     * matches it against ComplexObject.source to find the row to redraw; null means no grid row is
     * active.
     */
    private String play_md5;

    /**
     * Fires distance_handler once a second on devices without a compass; created with the activity
     * and cancelled in onDestroy.
     */
    Timer timerTask = new Timer();
    private GuideSettingPopupwindow guideSettingPopupwindow;//导览设置Pop
    private TTSPlayedPopupWindow ttsPlayedPopupWindow;//播报记录Pop
    private GuiderSpotListPopupWindow guiderSpotListPopupWindow;

    private NewMapClick mNewMapClick;

    /**
     * Time of the last user activity on the play panel, refreshed by updatetimer. The CHECKGPS
     * handler hides the top panel when now minus this value exceeds spot_top_dissmiss and nothing
     * is preparing or playing.
     */
    long lastUserTouchTimer = 0;
    private LinearLayout ll_spot_pic, ll_spot_location, ll_spot_info, ll_new_story;
    private View view_hide;
    private TextView tv_spot_pic, tv_spot_location, tv_spot_info;
    private TextView tv_title_info;
    View view;
    private LinearLayout ll_exception, rl_search;

    /**
     * True while the story buttons around btn_ctrl are expanded; showButtons sets it, hideButtons
     * clears it, and btn_ctrl and mapOnClick read it.
     */
    private boolean isOtherButtonShow = false;

    /**
     * Only one of gMap and aMap is set, by checkIsChina: aMap inside China, gMap elsewhere. The
     * RESET_MAP_ZOOM_FINISH branch computes zoom with whichever is non-null.
     */
    private GoogleMap gMap;
    private AMap aMap;

    private boolean isChina = false;

    public static boolean isOpenGpsDlg = false;
    public static boolean isOpenGpsDlgInSceneArea = false;

    public static boolean isMove = false;

    public static boolean noNetworkWarning_data = false;
    public static boolean noNetworkWarning_play = false;
    /**
     * Column count of the extended-media grid, chosen in loadExtendDataToList. It is static and
     * read again by NewModuleSpotViewHolderB when a holder is created, so it must be set before
     * the RecyclerView creates holders.
     */
    private static int spanCount = 0;
    /**
     * How many times the story-start toast has been shown; static, so createNewStoryDialog shows
     * it once per process.
     */
    private static int iMessageCounter = 0;

    PhotoWallAdapter adapter;
    ListviewAdapter adapters;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapterExt;
    private RecyclerView recyclerView;
    ListView listview;
    ListView listviewset;
    private AutoPlayPopupWindow autoPlayPopupWindow;

    RelativeLayout bt_left;
    LinearLayout bt_center;
    LinearLayout for_daoyouyuying;
    Boolean fortopmiss;
    RelativeLayout route_layout, showtop_spotdisplay, showbottom_spotdisplay;

    TextView re_time;
    Button ok_save, cancel_save;
    Dialog choiceDialog;

    AnimationDrawable animationDrawable;
    AnimationDrawable animationDrawable_voic;
    RoundedImageView imgView;
    private EditText et_story_title;

    /**
     * Spot id sent with web event 1006; showPlayWindow passes it to the map as the auto-playing
     * item.
     */
    private int currentPlayId = -1;

    int spottype = 1;
    TextView play_spotname, play_audiotime;
    private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
    /**
     * Last button state reported by web event 1005, default true; the receiver forwards the event
     * to the handler only when the reported state differs from this.
     */
    private boolean currentWebBtnStatus = true;

    /**
     * Id of the marker to highlight; the 722 handler message selects it on the map after
     * SPOT_LIST_REQUEST has handled a search result.
     */
    private int currentClickMarkerId = -1;
    /**
     * Trace point timestamp id received with web event 1009; addTracePoint treats 0 as no point.
     */
    private long currentTracePointId = 0;
    public static String lastTitle = "";

    long judgetime = 10 * 1000;
    /**
     * Idle time in milliseconds, 7000, after which the CHECKGPS handler hides the top panel when
     * nothing is preparing or playing.
     */
    long spot_top_dissmiss = 7 * 1000;
    long location_error_time = 10 * 1000;   //定位失败切换

    ImageView forplay, forplay_next, forplay_last;
    Animation animShowtop, animHidetop;

    int childCount;
    View childone, childtwo;
    LinearLayout.LayoutParams paramone, paramtwo;

    private Button btn_truevoice;
    Button btn_play, btn_restart;
    private Button btn_camera, btn_viewstory, btn_newstory, btn_ctrl, btn_note;

    long lastLocationTimer = 0; // 上一次定位时间戳
    long lastWebviewLoadFinishTimer = 0;
    long popOpenGpsTimer = 0;

    private SpotExplorePopupwindow spotExplorePopupwindow;// 随便逛逛弹出界面
    private SpotAlikePopupwindow spotAlikePopupwindow;// 有料的点弹出界面

    RelativeLayout main_frame3;
    int recordTicks;
    /**
     * Values stored in bottomLayoutType to record which banner ll_exception holds; -1 means no
     * banner. onActivityResult only clears the banner for the open-GPS type.
     */
    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    private static int BOTTOM_LAYOUT_LOCATION_SUCCESS = 101;
    private static int BOTTOM_LAYOUT_GET_LOCATION = 104;
    /**
     * Static time of the last location-error pass in gpsLocationOk; together with
     * lastLocationTimer it limits that pass to once every location_error_time.
     */
    static long lastLocationErrorPlayTimer = 0;
    /**
     * Spot name of the last no-network dialog. Both network dialogs share it and return early when
     * asked again for the same name, so a spot triggers at most one warning in a row.
     */
    private static String strLastSpotName = "";

    private Thread thread;
    boolean IsOffline = false;

    public static int selectedlinpoint = 0;
    /**
     * Spot indexes along the animated route, fetched when route simulation starts.
     * footIndexChangeEvent compares currentFootIndex with the first and last entries to enable the
     * previous and next buttons.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;

    RelativeLayout relativelayout_menu;
    private PlayButtonGeneral btn_autoplay;

    private AlertDialog dlgs;
    private android.support.v7.app.AlertDialog mInfoDialog;
    private android.support.v7.app.AlertDialog mQuitDialog;

    GridView gridview;
    EditText not_text;
    RatingBar ratingBar;
    Button btn_rg_play;
    Button tosmall;

    private boolean buttonopen = false;

    RelativeLayout layout_foot;

    private CheckBox cBox;
    ImageView menu_back;

    TourWebAppInterface mTourWebAppInterface;
    /**
     * Item the correction-choice dialog was opened for; its three options read it when tapped.
     */
    private ITourData selectedTd;
    Timer timer;
    String totalPlayTime;
    /**
     * Raw heading from the latest sensor event; date holds when a heading was last processed, for
     * SensorListener's 100 ms throttle.
     */
    float tmpDegree = 0.0f;
    private Date date = new Date();
    /**
     * Allows one press-and-hold of the record button at a time: ACTION_DOWN only starts when it is
     * true and clears it, ACTION_UP only finishes when it is false and sets it back.
     */
    Boolean btn_restartclickable = true;

    /**
     * Receives one message per recording tick from startTimer, with the tick count in what. For
     * example what = 25 gives record_mintag = 2500 ms and a label built from 2500 / 1000 = 2
     * seconds, since the division is on ints. Other methods also use this handler just to post
     * delayed runnables on the main thread.
     */
    Handler record_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                int iTime = msg.what;
                record_mintag = iTimerUnit * iTime; // 毫秒计, 100毫秒=0.1秒


                String strMsg = OtherUtil.FormatDuration_re(iTimerUnit * iTime / 1000);
                re_time.setText(strMsg);
            }
        }
    };

    /**
     * Registered in initView for connectivity changes and unregistered in onDestroy; shows a long
     * toast whenever MyApp reports no network.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int lastStatus = MyApp.getInstance().networkStatus;
            if (!MyApp.getInstance().getNetworkStatus()) {
                Toast.makeText(NewGuidMapActivity_SdkMapNew.this.getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
            }
        }
    }

    NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Run each second by timerTask on compass-less devices; refreshes the distance text from the
     * current position to the selected item, together with the current speak head.
     */
    Handler distance_handler = new Handler() {
        public void handleMessage(Message msg) {
            if (selectObject != null) {
                double lat = selectObject.getTourLat();
                double lng = selectObject.getTourLng();
                compass.setDistance(DefinitionAdv.getSpeakHead(), GlobalParam.getInstance().getToDistNew(lat, lng));
            }
        }
    };

    /**
     * Main-thread dispatcher for message ids sent by timers, broadcasts and buttons. Every case is
     * skipped once the activity is finishing, so late timer messages do not touch the views of a
     * closing screen.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                switch (msg.what) {

                    // Shows the shared progress dialog; hideProgressBar in onResume and
                    // TOASTNOCONTENT hide it again.
                    case SHOWPROGRESS:// 显示进度条
                        showProgressBar(getResources().getString(R.string.txt_progress_general));
                        break;

                    case UNSHOWLOAD:
                        lastLocationTimer = GlobalParam.getInstance().getLastTimer();
                        break;

                    // On app type 2 with neither a last city nor a last country fence id (both
                    // -1), the loaded data counts as lost and a restart is offered.
                    // createRestartDialog's lock keeps this 1.5-second check from stacking
                    // dialogs.
                    case CHECKGPS:
                        if (GlobalParam.getCurrentAppType() == 2) {
                            if (FenceTool.getLastCityId() == -1 && FenceTool.getLastCountryId() == -1) {// 当前是空的
                                createRestartDialog(getString(R.string.msg_reload_warning));
                            }
                        }
                        // Milliseconds since the last GPS fix, used below for the 30-second
                        // walk-mode warning.
                        long timersNow = DateUtil.getMillis();
                        long locationTimer = timersNow - GlobalParam.getInstance().getLastGpsTimer();


                        if (!isAnalogPlay)
                        {
                            // Lets the map layout show its no-location state while no rough
                            // location is ready.
                            if (!GlobalParam.getInstance().locationReady_rough()) {
                                if (mapLayout != null) {
                                    mapLayout.locationException();
                                }
                            }

                            // With auto play on, a closed GPS opens createSetGpsDialog, which
                            // gpsDialogOn keeps from opening twice. With GPS open the banner is
                            // cleared first and rebuilt on each tick if a fix is still missing, so
                            // it always reflects the latest state.
                            if (GlobalParam.getAppAutoPlay()) {
                                if (!GeoUtils.gpsIsOpen()) {
                                    showRequestOpenGPS(R.string.txt_open_gps_text);
                                } else {
                                    hideBottom();
                                    // Example: a last GPS fix 31 s ago in walk mode shows the GPS
                                    // error banner; at 29 s, or outside walk mode, nothing is
                                    // shown.
                                    if (locationTimer > 30 * 1000 && GlobalParam.isWalkMode()) {
                                        showGetLocationError(R.string.txt_location_gps_error);
                                    }
                                    AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("CHECKGPS");
                                    // Both timestamps at 0 means neither a Wi-Fi/LBS nor a GPS fix
                                    // has arrived yet. This banner replaces the GPS one, because
                                    // showGetLocationError removes all views from ll_exception
                                    // first.
                                    if (mAmapWifiInfo.getLastTimer() == 0 && GlobalParam.getInstance().getLastTimer() == 0) {
                                        showGetLocationError(R.string.no_network_waiting);
                                    }
                                }
                            } else {
                                hideBottom();
                            }

                            // 顶部播报窗口显示且未在播放时，用户超时未操作则关闭该窗口
                            if (showtop_spotdisplay.getVisibility() == View.VISIBLE && GlobalParam.playLock.getState() != AutoPlayLock.PREPARE_PLAY_STATE && GlobalParam.playLock.getState() != AutoPlayLock.PLAYING_STATE) {

                                MyApp.saveLog("lastUserTouchTimer=" + lastUserTouchTimer, "hidePopWindow.log");
                                // With the 7000 ms default the panel closes on the first tick
                                // after 7 s without touches. dialogrecord keeps it open while the
                                // recording dialog is up.
                                if ((timersNow - lastUserTouchTimer) > spot_top_dissmiss) {
                                    if (!dialogrecord) {
                                        MyApp.saveLog("定时器： 隐藏逻辑播报窗口", "hidePopWindow.log");
                                        hidePopWindow();
                                        // menu_close is re-enabled only when it is visible.
                                        if (menu_close.getVisibility() == View.VISIBLE) {
                                            menu_close.setEnabled(true);
                                        }
                                        if (mapLayout != null) {
                                            mapLayout.clearSelectMarker();
                                        }

                                    }
                                }
                            }
                        }
                        break;

                    case TOOSHORT:
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.timetoshort), Toast.LENGTH_SHORT).show();
                        break;

                    // Web event 1009: draws the trace point whose id the receiver stored in
                    // currentTracePointId.
                    case 1009:
                        addTracePoint();
                        break;
                    // Posted by SPOT_LIST_REQUEST after its delay, once the marker click has been
                    // handled, so the highlight lands on the selected item.
                    case 722:
                        if (mapLayout != null) {
                            mapLayout.selectPoi(currentClickMarkerId);
                        }
                        break;
                    // Web event 1006 arrives here after the receiver set selectObject and
                    // currentPlayId; the panel opens in auto-play mode and ready-to-play state.
                    case ADDSPOTMAP_REQUEST:
                        showPlayWindow(currentPlayId, true, true);
                        break;
                    case 1901:
                        gpsLocationOk();
                        break;
                    case TOASTSETFOOTLINE:
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_footstart_note_2), Toast.LENGTH_LONG).show();
                        break;
                    // BTNRECORDING opens the recording dialog; BTNNOTE starts the note screen,
                    // whose result comes back under NOTE_REQUESTONE and becomes a footprint
                    // action.
                    case 2:
                        DialogForRecord();
                        break;
                    case 3:
                        Intent intent1 = new Intent(NewGuidMapActivity_SdkMapNew.this, NoteAddTraceAction.class);
                        NewGuidMapActivity_SdkMapNew.this.startActivityForResult(intent1, NOTE_REQUESTONE);
                        break;
                    // Expects msg.obj to be a String: progress shows the progress dialog, toast
                    // shows the empty-story message, and any other text does nothing.
                    case 4:

                        String strBody = (String) msg.obj;
                        if (strBody.equalsIgnoreCase("progress")) {
                            showProgressBar(getResources().getString(R.string.txt_progress_general));
                        } else if (strBody.equalsIgnoreCase("toast")) {
                            Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
                        }


                        break;
                    // Hides the progress dialog that Bottom_btn_action opened before telling the
                    // user there is nothing to show.
                    case TOASTNOCONTENT:

                        hideProgressBar();
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_footstart_note), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /**
     * Only set when Google Maps is used; onResume adds the Google map layout as a listener of its
     * touch view.
     */
    MySupportMapFragment mMySupportMapFragment = null;
    List<String> lon = new ArrayList<String>();
    List<String> lat = new ArrayList<String>();
    Timer timers = new Timer();
    /**
     * Set when the recording dialog paused the top audio; switchPlayStatus then resumes from the
     * percentage saved in TourWebAppInterface instead of from 0, and clears it.
     */
    boolean playtoppause = false;
    /**
     * Item shown in the top play panel, written only through setSelectObject by marker taps,
     * broadcasts, search results and playback callbacks. Most panel code returns early when it is
     * null.
     */
    ITourData selectObject = null;

    /**
     * is_top_audio_playing marks the top panel's audio as playing; play_refresh marks an
     * extended-media grid row as playing. mUpdateSeekBar checks each flag, so clearing one ends
     * that refresh loop.
     */
    private boolean is_top_audio_playing = false;
    private boolean play_refresh = false;

    /**
     * Runnable behind both progress loops. updateSeekBar re-posts it every 200 ms unconditionally,
     * so the top loop ends only when is_top_audio_playing turns false or the callbacks are
     * removed; updateSeekBar_bottom re-posts it only while RingPlayer is playing.
     */
    protected final Handler mHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (is_top_audio_playing) {
                updateSeekBar();
            }
            if (play_refresh) {
                updateSeekBar_bottom();
            }
        }
    };

    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
    /**
     * Recording output: strFilePath is the temp folder plus tempFName and path is the same file.
     * DialogForRecord and every ACTION_DOWN delete it, so each take starts from an empty file.
     */
    private File path = null;
    private String strFilePath = "";
    private String tempFName = "recaudio_";
    private MediaRecorder mMediaRecorder = null;
    /**
     * playing: the recorded clip is playing in the dialog. record_appear: the dialog's play button
     * was used. isruning: MediaRecorder.start succeeded in record. dialogrecord: the recording
     * dialog is open, which stops CHECKGPS from hiding the top panel.
     */
    boolean playing = false;
    boolean record_appear = false;
    private boolean isruning = false;
    Handler handler_timeprogress = new Handler();
    boolean dialogrecord = false;

    private RelativeLayout rl_btns;
    private Button btn_setting, btn_route, btn_spot_list, btn_thirdparty_navi, btn_find;

    private ImageView btn_show_bottom_sheet;
    ImageView btn_fullmap, btn_mylocation, Interpretation;
    TextView playradio_time, playradio_name;
    private Button menu_close;
    private ProgressDialog progressDialog;
    /**
     * Id of the item shown in the top panel; onSpeakProgress updates the time label only when the
     * TTS item has this id.
     */
    int topplayedid = -1;
    private SensorManager manager;

    private SelectSpotLinePopupWindow.OnSpotRouteSelectedListener onSpotRouteSelectedListener;
    public int playposition;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    private POICategoriesPopupwindow poiCategoriesPopupwindow;

    private CompassTool compass;

    /**
     * Orientation listener, registered in onResume and unregistered in onPause.
     */
    private SensorListener listener = new SensorListener();

    /**
     * Static manual-location flag read through getManualLocation; btn_mylocation turns it on for
     * about 800 ms while the map recenters.
     */
    private static boolean bManualLocation = false;

    /**
     * Progress display for the recorded clip. It reposts itself every 100 ms until resetall,
     * resetTime or playStoping removes it, and stops counting once recordTicks reaches the
     * recorded length.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
            // recordTicks counts ticks of iTimerUnit ms and stops growing at record_mintag / iTimerUnit. For
            // example, 5000 ms / 100 stops at recordTicks = 50, so the label reads 5 s of 5 s.
            if (recordTicks < (record_mintag / iTimerUnit)) {
                recordTicks++;

                String progress = OtherUtil.FormatDuration_re(recordTicks * iTimerUnit / 1000);

                re_time.setText(progress + "/" + time);
            }
            handler_timeprogress.postDelayed(runnableUi, 100);
        }
    };
    Dialog fDialog = null;

    // --------------------------------------------------------------------------
    // -------------------  主按钮事件
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                // Minimizes the top panel and restores the map buttons through hidePopWindow.
                case R.id.view_hide: {  //缩小进行隐藏逻辑操作
                    showtop_spotdisplay.setVisibility(View.GONE);
                    Log.e("test", "缩小播放到按钮： 隐藏逻辑播报窗口");
                    hidePopWindow();

                    break;
                }
                // Reports tourDataUpdate(5), then starts or stops the route animation through
                // btnPlayEvent.
                case R.id.forplay: {

                    GlobalParam.tourDataUpdate(5);//路线 播放按钮
                    btnPlayEvent();

                    break;
                }
                // Next and previous stop speech, move the route animation, show the pause icon and
                // disable both arrows; footAnimEvent code 2 re-enables them through
                // footIndexChangeEvent once the new spot index is known.
                case R.id.forplay_next: {
                    MyApp.getInstance().getTtsService().pauseSpeak();
                    if (mapLayout != null) {
                        mapLayout.mMapLineAnim.jumpToNextForApp();
                    }

                    animalopen = true;
                    forplay.setBackgroundResource(R.drawable.re_pause);
                    banBtnStatus();
                    break;
                }
                case R.id.forplay_last: {
                    MyApp.getInstance().getTtsService().pauseSpeak();
                    if (mapLayout != null) {
                        mapLayout.mMapLineAnim.jumpToLastForApp();
                    }

                    animalopen = true;
                    forplay.setBackgroundResource(R.drawable.re_pause);
                    banBtnStatus();
                    break;
                }
                // Leaves route simulation: shrinks the enlarged marker, then restores the normal
                // controls.
                case R.id.menu_back:
                    if (mapLayout != null) {
                        mapLayout.changeMarkerSatus(); // 还原点击后的变大的景点
                    }

                    changeMapMode(false);
                    MyApp.saveLog("changeMapMode menu_back changeMapMode(false) called", "analog.log");
                    break;
                // Draws the app route line, then opens the exploration list with GlobalParam's
                // explore places.
                case R.id.btn_find:{

                    //查找地点
                    mapLayout.drawRouteAppLine();
                    if(v.getVisibility() == View.VISIBLE){
                        List<SpotPlace> explorceSpotPlaceList = GlobalParam.getInstance().getExploreSpotPlaces();
                        spotExplorePopupwindow.setExploreSpotPlaces(explorceSpotPlaceList);
                        spotExplorePopupwindow.show();
                    }

                    break;
                }

                // Opens search from the map; a result code 722 comes back under request 1003 and
                // is handled by SPOT_LIST_REQUEST.
                case R.id.ll_search: {
                    Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, SearchActivity.class);
                    intent.putExtra("fromMap", true);
                    startActivityForResult(intent, 1003);

                    break;
                }
                // The correction and rating screens get the selected item's tour id as spotId.
                // Without a selection nothing opens, but the correction button still reports
                // tourDataUpdate(9).
                case R.id.btn_calib_spot:
                    if (selectObject != null) {
                        Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, SpotRectificationActivity.class);
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    GlobalParam.tourDataUpdate(9);
                    break;
                case R.id.btn_make_comment:
                    if (selectObject != null) {
                        Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, SpotRateActivity.class);
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                // Moves the last used route to position 1, behind the no-route entry that
                // refreshMapRouteLine keeps at 0. Example: [none, A, B, C] with last route C
                // (index 3) becomes [none, C, A, B] and the popup selects 1. At index 0 or 1, or
                // with no match (-1), the list stays as it is.
                case R.id.btn_route:{  //切换路线按钮
                    if(v.getVisibility() == View.VISIBLE) {
                        //设置路线数据，把上次的路线移到第二位
                        int index = getTourLineIndex(mRouteList, lastTourLineName);
                        Log.e("routefragment", "****显示路线：" + lastTourLineName + " " + "tmp " + index);
                        if (index > 1) {
                            Route tempObj = mRouteList.get(index);
                            mRouteList.remove(index);
                            mRouteList.add(1, tempObj);

                            selectSpotLinePopupWindow.setData(mRouteList);
                            selectSpotLinePopupWindow.setSelection(1);
                        }
                        selectSpotLinePopupWindow.show();
                    }
                    break;
                }
                // While TTS or RingPlayer is playing, reopens the top panel; otherwise lists the
                // points already announced.
                case R.id.btn_miniplayer: {

                    updatetimer();

                    if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                            || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE ){
                        showPopWindow(); //音乐播放界面
                    } else {
                        ttsPlayedPopupWindow.setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
                        ttsPlayedPopupWindow.show();
                    }

                    break;
                }
                // Saves the map view state before asking whether to leave.
                case R.id.menu_close:{

                    if (mapLayout != null) {
                        mapLayout.getLastMapParam();
                    }
                    createExitDialog();
                    break;
                }
                // The popup's button offers the opposite of the current auto-play state.
                case R.id.btn_autoplay: {
                    boolean bAutoPlay = GlobalParam.getAppAutoPlay();
                    String strText;
                    if (bAutoPlay) {
                        strText = getResources().getString(R.string.txt_close_autotour);
                    } else {
                        strText = getResources().getString(R.string.txt_start_autotour);
                    }

                    autoPlayPopupWindow.setButtonText(strText);
                    autoPlayPopupWindow.show();

                    break;
                }
                // Needs a network connection. App type 2 opens the main true-voice screen without
                // an item. Other types pick the screen by the main scene type; for type 13 the
                // screen with explicit id and name is used only when the item's audio data is
                // complete.
                case R.id.btn_truevoice: {

                    if (!MyApp.getInstance().isNetworkConnected()) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                    } else {

                        int iAppType = GlobalParam.getCurrentAppType();

                        if (iAppType == 2) {
                            Log.d("tracer", "23333:总版");
                            Log.e("tracertracer", "23333:总版");

                            MyApp.startMainTrueVoiceActivity(NewGuidMapActivity_SdkMapNew.this, null, true);

                        } else {
                            Log.e("tracertracer", "23333:单行本版");
                            ITourData tour = MyApp.getInstance().getMainTourData("btn_truevoice");
                            if (tour != null) {
                                int MainTrueVoiceType = GlobalParam.getInstance().getAppMainSceneType();

                                if (MainTrueVoiceType == 0) {
                                    MyApp.startCityTrueVoiceActivity_ITourData(NewGuidMapActivity_SdkMapNew.this, tour, true);

                                } else if (MainTrueVoiceType == 1) {

                                    MyApp.startMainTrueVoiceActivity(NewGuidMapActivity_SdkMapNew.this, tour, true);

                                } else if (MainTrueVoiceType == 13) {
                                    boolean bDateReadyFlag = TourDataTool.isAudioDataCompleteByTourId(tour.getTourId());
                                    if (bDateReadyFlag) {
                                        MyApp.startCityTrueVoiceActivity_with_input(NewGuidMapActivity_SdkMapNew.this, 2, tour.getId(), MainTrueVoiceType, tour.getTourName(), false);
                                    } else {
                                        MyApp.startCityTrueVoiceActivity_ITourData(NewGuidMapActivity_SdkMapNew.this, tour, true);
                                    }
                                } else if (MainTrueVoiceType == 2) {
                                    Log.d("tracertracer", "v_voice_more Scene called ");

                                    MyApp.startCityTrueVoiceActivity_ITourData(NewGuidMapActivity_SdkMapNew.this, tour, true);

                                }

                            }
                        }

                    }

                    break;
                }
                // The spot list popup is created on first use and reused afterwards.
                case R.id.btn_setting: {

                    if (guiderSpotListPopupWindow == null) {

                        guiderSpotListPopupWindow = new GuiderSpotListPopupWindow(btn_setting, NewGuidMapActivity_SdkMapNew.this);
                    }
                    guiderSpotListPopupWindow.show();
                    break;
                }
                // Writes the map layout's configuration file before showing guide settings, whose
                // dismiss listener refreshes the auto-play icon and markers.
                case R.id.btn_spot_list: {

                    mapLayout.saveCfgFile();
                    guideSettingPopupwindow.show();

                    break;
                }
                case R.id.btn_camera: {

                    // Saves the map state first, since the camera leaves this screen.
                    mapLayout.getLastMapParam();
                    Bottom_btn_action(1);
                    break;
                }

                case R.id.btn_newstory: {  //新增故事

                    Bottom_btn_action(5);
                    break;
                }

                // Collapses the story buttons, then opens the note screen through the handler.
                case R.id.btn_note:
                    hideButtons();
                    handler.sendEmptyMessage(BTNNOTE);
                    break;

                case R.id.btn_viewstory: { //浏览故事

                    Bottom_btn_action(6);
                    break;
                }
                // When expanded, Bottom_btn_action(4) collapses the buttons; LaunchTask has no
                // case for 4, so nothing else happens.
                case R.id.btn_ctrl: {

                    if (isOtherButtonShow) {
                        Bottom_btn_action(4);
                        break;
                    }
                    showButtons();
                    break;
                }
                // Marks full-map mode in MyApp before the layout changes its camera.
                case R.id.btn_fullmap:
                    if (mapLayout != null) {
                        MyApp.setFullMap(true);
                        mapLayout.changePoint(100);
                    }
                    break;

                // After 200 ms sets manual location (off when the main scene type is 13) and
                // recenters through changePoint; at 1000 ms the flag is cleared again, so manual
                // mode lasts about 800 ms.
                case R.id.btn_mylocation: {
                    Log.v("mylocation", "btn_mylocation called");
                    if (mapLayout != null) {
                        Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");

                        record_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if(GlobalParam.getInstance().getAppMainSceneType() == 13){
                                    setManualLocation(false);
                                }else{
                                    setManualLocation(true);
                                }

                                mapLayout.changePoint(104);

                            }
                        }, 200);

                        // 定位完成后恢复为非手动定位
                        record_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setManualLocation(false);
                            }
                        }, 1000);

                    }
                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * True while the route animation plays. forplay, the arrows and footAnimEvent code 3 set it,
     * and btnPlayEvent reads it to choose between stopping and starting.
     */
    boolean animalopen = false;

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
     * Handles the app-internal actions listed in registerBoradcastReceiver. Nothing runs once the
     * activity is finishing. Most branches update fields and hand the view work to handler
     * messages or delayed runnables.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isFinishing())
                return;
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if(action.equals("Map_Object_Quit_Event")){
                    GlobalParam.getInstance().lastTourLineTourID = -1;
                    GlobalParam.getInstance().setLastTourLineName("");
                    lastTourLineName = "";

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
                        // Computes a zoom that fits the item on the active map, replaces it with
                        // fixed values for two specific tour ids, stores it as the item's max zoom
                        // and fits all the item's spots via sceneMapFull.
                        int tourId = intent.getIntExtra("RESET_MAP_ZOOM_ID",-1);
                        MyApp.saveLog("sdkMap UI 收到消息。。 " + tourId, "amap.log");
                        if(tourId != -1){
                            ITourData td = TourDataTool.getTourDataCacheForId(tourId);
                            if(td != null){
                                MyApp.saveLog("sdkMap UI 获取TourData...", "amap.log");
                                double zoom;
                                if(aMap != null){
                                    zoom = MapUtil.getNewCompMapZoom(aMap, td);
                                }else {
                                    zoom = MapUtil.getNewCompMapZoom(gMap, td);
                                }
                                MyApp.saveLog("sdkMap UI 计算层级  " + zoom, "amap.log");
                                if(td.getTourId() == 8666) {
                                    zoom = 5.5;
                                }else if(td.getTourId() == 10001) {
                                    zoom = 9.5;
                                }
                                GlobalParam.resetTourDataMaxZoom(zoom,tourId);
                                NewGuidMapActivity_SdkMapNew.this.sceneMapFull(tourId);
                            }else {
                                Log.e("XXBB", "sdkMap UI 获取TourData 异常...");
                            }
                        }
                }else if (action.equals("WEB_INTERFACE_EVNET")) {
                    // Web page events arrive as a type code and are forwarded as handler ids: 1001
                    // to 1011, 1004 to 1014, 1009 to 1009 after storing the trace point id, 1011
                    // to 2022, and 1006 to 1006 only when the spot id exists in the spot cache.
                    final int type = intent.getIntExtra(
                            "WEBINFTERFACE_TYPE", 1);
                    switch (type) {
                        case 1001:
                            sendMessage(1011);
                            break;
                        case 1004:
                            sendMessage(1014);
                            break;
                        case 1005:
                            boolean status = intent.getBooleanExtra("WEB_BTN_STATUS_CHANGE_TAG",true);
                            //由于h5在界面刚进入是状态也会在初始化之后主动发出一个消息，出现次消息半段是否有变化
                            if(status != currentWebBtnStatus){
                                currentWebBtnStatus = status;
                                sendMessage(1005);
                            }
                            break;
                        case 1006:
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
                    // A Wi-Fi/LBS fix is pushed to the map only when the last location is more
                    // than 30 s old, so it does not override fresher GPS data.
                    GlobalParam mGlobalParam = GlobalParam.getInstance();
                    long lTimerNow = System.currentTimeMillis();
                    if (lTimerNow - mGlobalParam.getLastTimer() > 30 * 1000) {
                        if (null == mapLayout) {
                            return;
                        }
                        AmapWifiInfo mAmapWifiInfo = GlobalParam
                                .getInstance()
                                .getAmapWifiInfo("location_lbs_ready_action");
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
                    // A negative playid, including a missing extra, shows no dialog.
                    String strPlayName = intent.getStringExtra("playname");
                    int iPlayId = intent.getIntExtra("playid", -1);
                    if (iPlayId >= 0) {
                        createOpenNetworkDialog_play(strPlayName, iPlayId);
                    }
                } else if (action.equals("Guide_no_network_for_data")) {
                    String strPlayName = intent.getStringExtra("playname");
                    createOpenNetworkDialog_data(strPlayName);
                } else if (action.equals("AmapWifiLocationAction")) {

                    // Both the Wi-Fi location broadcast and the broadcast named after the package
                    // refresh the map position through gpsLocationOk.
                    gpsLocationOk();
                } else if (action.equals(MyApp.getInstance().getPackageName())) {
                    gpsLocationOk();
                } else if (action.equals("TrueVoicePlay")) {
                    // Marks the true-voice item as playing on the map and closes the top panel.
                    ITourData td = MyApp.getInstance().getTtsService()
                            .getTourData();
                    if (td != null) {
                        autoPlayChange(td.getTourId(),
                                "BroadcastReceiver TtsService.TrueVoicePlay");
                    }
                    Log.e("test", "缩小播放到按钮： 隐藏逻辑播报窗口");
                    hidePopWindow();
                } else if (action.equals("TTSErrorQuitAction")) {
                    // Only saves the map view state.
                    if(mapLayout != null)
                        mapLayout.getLastMapParam();
                } else if (action.equals("TTSErrorAction")) {

                    // After a TTS error: saves the map state, removes the failing spot from the
                    // auto-play list in play mode 1, then recreates the speech utility and
                    // reinitialises TtsService so later announcements can run.
                    if(mapLayout != null)
                        mapLayout.getLastMapParam();

                    Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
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

                    SpeechUtility.createUtility(NewGuidMapActivity_SdkMapNew.this, "appid="
                            + DefinitionAdv.XunFeiAppId+",force_login=true");
                    MyApp.getInstance().getTtsService().init(NewGuidMapActivity_SdkMapNew.this);
                } else if (action.equals("ImageDownAction")) {
                    MyApp.saveLog("ImageDownAction called", "ImageDownAction.log");
                    // -1 means no id. When the downloaded image belongs to the selected item, the
                    // panel thumbnail and the click popup image are refreshed.
                    int id = intent.getIntExtra("ImageDownActionId",-1);
                    MyApp.saveLog("id = "+id, "ImageDownAction.log");
                    if(id != -1){
                        if(selectObject != null && selectObject.getTourId() == id)
                        {
                            resetPlayWindowIcon();
                            mNewMapClick.resetImage(selectObject);
                        }
                        ITourData td = TourDataTool
                                .getTourDataForId(TourDataTool.allSpotCacheList,
                                        id);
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
                    // Marker icons and labels are refreshed 1000 ms after the icon-ready
                    // broadcast, and only once the map layout exists.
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
                    // Completes addNewSpot: the pending SpotPlace in DefinitionAdv.spNew gets the
                    // typed name and a new id, is registered with GlobalParam and TourDataTool,
                    // and the pending slot is cleared. Without a pending spot the event is
                    // ignored.
                    if(DefinitionAdv.spNew != null)
                    {
                        SpotPlace sp = DefinitionAdv.spNew;
                        String name = intent.getStringExtra("ADD_SPOT_NAME");
                        int id = GlobalParam.getNewSpotId(sp.getTourName(),name);
                        sp.setLocalSpot(false);
                        sp.complex_id = id;
                        sp.setOnsiteName(name);
                        GlobalParam.getInstance().addNewSpotPlace(sp);
                        TourDataTool.addTourData(8,sp);
                        DefinitionAdv.spNew = null;
                        mapLayout.changeMarkerSatus();
                    }
                }else if (action.equals("MODIFY_SPOT_EVENT")) {
                    // -1 means no id; the spot is looked up in allSpotCacheList.
                    int tmpId = intent.getIntExtra("MODIFY_SPOT_ID", -1);
                    if(tmpId != -1){
                        ITourData td = TourDataTool
                                .getTourDataForId(TourDataTool.allSpotCacheList,
                                        tmpId);
                        if(td != null)
                            Log.e("allSpotCacheList", "2 tdtest = " + td.getTourLat());
                        if(td != null){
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
    /**
     * True from the moment createSetGpsDialog shows until either button is pressed, so the
     * 1.5-second CHECKGPS cannot stack GPS dialogs. restartShowDialogLock plays the same role for
     * createRestartDialog.
     */
    boolean gpsDialogOn = false;
    private boolean restartShowDialogLock = false;

    /**
     * Which banner ll_exception holds: -1 for none, otherwise a BOTTOM_LAYOUT_ value. Returning
     * from GPS settings clears the banner only when it is the open-GPS one and GPS is now on.
     */
    private int bottomLayoutType = -1;
    int tmp = 0;
    /**
     * Animation sets filled by the init*Anim methods in onCreate. setControlStatus passes them to
     * views, so they must be built before any show or hide call.
     */
    AnimationSet layoutTansShowAnim = new AnimationSet(true);
    AnimationSet layoutTansHideAnim = new AnimationSet(true);
    AnimationSet buttonTransLeftShowAnim = new AnimationSet(true);
    AnimationSet buttonTransLeftHideAnim = new AnimationSet(true);
    AnimationSet buttonTransRightShowAnim = new AnimationSet(true);
    AnimationSet buttonTransRightHideAnim = new AnimationSet(true);
    AnimationSet topTransShowAnim = new AnimationSet(true);
    AnimationSet topTransHideAnim = new AnimationSet(true);
    /**
     * Duration in milliseconds of the setTrans and setAlpha animations used for the story buttons.
     */
    private int animationDuration = 200;
    /**
     * Sizes in pixels of the story buttons, 80 dp each, set by initBottomButtons; showButtons and
     * hideButtons use them to compute start and end offsets.
     */
    private int btn_camera_radius = 0;
    private int btn_recording_radius = 0;
    private int btn_note_radius = 0;
    private int btn_ctrl_radius = 0;

    /**
     * Each network dialog is created once and reused, with its text refreshed on every call.
     */
    DialogPlus dialogPlusOpenNetworkDialog_data = null;
    DialogPlus dialogPlusOpenNetworkDialog_play = null;

    /**
     * Items of the extended-media grid. NewModuleSpotAdapter keeps this same list object, so
     * clearing or adding here changes what the adapter shows after the next notify.
     */
    private List<Object> listDataSource = new ArrayList<Object>();
    /**
     * Static so other screens can read it through getManualLocation.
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
    /**
     * Static flag telling the rest of the app whether the guide screen is open; set true in
     * onCreate and false on exit and in onDestroy.
     */
    public static void setEnterGuideUI(boolean status) {
        MyApp.saveLog("setEnterGuideUI status=" + status, "bSpeakServiceStart.log");
        isEnterGuideUI = status;
    }

    /**
     * Starts announcing selectObject from the beginning. A SpotPlace is announced only when its
     * data type is below 100 or its score is at least 100; type 150 with score 80 does nothing.
     * Any running speech is paused first and the item joins the manual play list.
     */
    private void markerClick() {

        if(selectObject != null){

            MyApp.saveLog("markerClick() called id and name " + selectObject.getTourId() + " " + selectObject.getTourName() ,"markerClick.log");
            MyApp.saveLog("markerClick() after showPlayWindow ", "markerClick.log");
            if (selectObject instanceof SpotPlace){
                MyApp.saveLog("markerClick() in SpotPlace ", "markerClick.log");
                SpotPlace sp = (SpotPlace)selectObject;
                if(sp.getTourDataType() < 100 || sp.getTourScore()>=100){
                    if(MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE){
                        MyApp.getInstance().getTtsService().pauseSpeak();
                    }
                    GlobalParam.getInstance().addManualSpotPlayItem(selectObject);
                    MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0f, 0);
                }
            } else {
                MyApp.saveLog("markerClick() in others ", "markerClick.log");
                if(MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE){
                    MyApp.getInstance().getTtsService().pauseSpeak();
                }
                GlobalParam.getInstance().addManualSpotPlayItem(selectObject);
                MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0f, 0);
            }
        }
    }

    /**
     * Draws one trace point reported by the web page. currentTracePointId 0 means none; the point
     * is looked up in today's trace line for the current story, and nothing is drawn when the
     * line, point or map layout is missing.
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

	
	
	
	/**
	 * Pushes the rough location to the map and updates lastLocationTimer. Coordinates within 0.01
	 * degrees of zero on either axis count as no fix and end the method early without touching
	 * lastLocationTimer; latitude 0.004 returns here.
	 */
	private void gpsLocationOk() {
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		mGlobalParam.setLastLocationType(2);
		if (mapLayout != null) {
			Log.v("mylocation", "gpsLocationOk");
			GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
			if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
				return;
			}
			mapLayout.initLatlng(coord.getLatitude(), coord.getLongitude(), coord.getAccuracy());
			MyApp.saveLog(" initLatlng  called gpsLocationOk() ", "atrace.log");
		}
		
		long timers = DateUtil.getMillis();
		// At most once per location_error_time (10 s), counted from both the last location and the
		// last pass, and only while RingPlayer is not playing.
		if (timers - lastLocationTimer >location_error_time && timers - lastLocationErrorPlayTimer > location_error_time ){
			if(RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE) {
				lastLocationErrorPlayTimer = timers;
				// during a call or while recording, the last location time is left unchanged
				if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
					return;
				}
			}
		}

		
		lastLocationTimer = mGlobalParam.getLastTimer();

		
	}

	
	/**
	 * Back key, in order: close the marker popup; leave route simulation if its play button shows;
	 * otherwise save the map state, clear RingPlayer, and either close the guide overlay and start
	 * the float window or ask to exit. It returns false in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mNewMapClick != null && mNewMapClick.isVisible()){
				mNewMapClick.hide();
			}else{
			if (forplay.getVisibility() == View.VISIBLE) {
				Log.e("routefragment", "退出模拟播报... ");
				if (mapLayout != null ){
					mapLayout.changeMarkerSatus();
				}
				changeMapMode(false);
				} else {
					if (mapLayout != null) {
						mapLayout.getLastMapParam();
					}
					RingPlayer.getShareRingPlayer().clear();
					// 弹出对话框提问
					if (mapGuide.isShow()) {
						mapGuide.hide();
						MyApp.getInstance().setGuideDialog(true);
						MyApp.getInstance().startFloatWindowService();
					} else {
						createExitDialog();
					}
				}
			}
		}
		
		return false;
	}
	

	/**
	 * Rebuilds the spot type selection: resets the web check states, fills webtypeselectlist, then
	 * marks each type whose id lies in 0 to 99 and appears in the serialized index as checked and
	 * selected in GlobalParam.
	 */
	private void initSpotTypeData(){
		SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
		mSpotTypeClass.resetallwebckeckstatiu();
		initMarkerTypeSelected();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		for(int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i ++){
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if((mSpotindex.getId() >= 0) && (mSpotindex.getId() <= 99)){
				for(int m = 0; m < webtypeselectlist.size(); m ++){
					if(webtypeselectlist.get(m).getId() == mSpotindex.getId()){
						webtypeselectlist.get(m).setChecked(true);
						GlobalParam.spotTypeSelected(webtypeselectlist.get(m),true);
					}
				}
				
			}
		}
		
	}
	
	/**
	 * Tells the map which item is now playing; does nothing before the map layout exists.
	 */
	private void autoPlayChange(int id, String strFrom){
		if(mapLayout != null){
			mapLayout.autoPlayChange(id);
		}
		
	}
	
	/**
	 * Each resume starts a new CHECKGPS timer (first run after 100 ms, then every 1500 ms) and
	 * registers the orientation sensor; onPause cancels and unregisters both. The map layout is
	 * created once, 400 ms after the first resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("HHEE", "onResume() called");
		hideProgressBar();
		Log.e("HHEE", "onResume() executed");
		
		//判断声音设置
		if(guideSettingPopupwindow != null){
			guideSettingPopupwindow.initSpeechSetting();	
			}
			
	
		Log.e("testmingming", "NewGuidMapActivity_SdkMapNew Resumed called");
		MobclickAgent.onResume(this);
		TimerTask checkgps = new TimerTask() {			
			@Override
			public void run() {		
				
				sendMessage(1012);
			}
		};
		
		// A cancelled Timer cannot be scheduled again, so every resume creates a new one.
		timer = new Timer();				
		timer.schedule(checkgps, 100, 1500);

		if (manager == null) {
			manager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		}
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

		new Handler().postDelayed(new Runnable(){  
			
		    public void run() {    
		    	// Built only once; later resumes skip this block. China uses the Gaode layout.
		    	// Elsewhere Google is chosen when the network status is 1 or 2, when the googlemap
		    	// preference is on, or when there is no AMap.
		    	if(mapLayout == null)
	    		{
		    		boolean isGoogle = false; 
		    		if(isChina == true)
		    		{
		    			mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
		    		}else {
		    			int checknet =MyApp.checkNetworkStatus();
		    			if(checknet == 1) {
		    				isGoogle =true;
		    			} else if(checknet == 2) {
		    				isGoogle= true ;
		    			}
		    			Log.v("isGoogle","1 isGoogle=" + isGoogle);
		    			SharedPreferences mPreferencedata = getSharedPreferences("first_pref", 0);
		    			String googleisOn = mPreferencedata.getString("googlemap", "off");
		    			if(googleisOn.equalsIgnoreCase("on")){
		    				isGoogle = true;
		    			} 
		    			Log.v("isGoogle","2 isGoogle=" + isGoogle);
		    			if(isGoogle || aMap == null)
		    			{
			    			mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMapNew.this);
			    			
			    			mMySupportMapFragment.mTouchView.addListener(mapLayout);
			    			// Turns the preference on after the first Google choice, so later
			    			// starts keep Google.
			    			if(googleisOn.equalsIgnoreCase("off")){
			    	    		Log.v("isGoogle","2 isGoogle=" + isGoogle);
			    		        SharedPreferences.Editor editor = mPreferencedata.edit();
			    				editor.putString("googlemap", "on");
			    				
			    				editor.commit(); 
			    			}
			    		} else{
			    			isChina = true;
			    			mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
			    		}
		    		}
		    		
		    		GlobalParam mGlobalParam = GlobalParam.getInstance();
		    		Log.v("mylocation","NewGuidMapActivity_SdkMapNew oncreate　" + mGlobalParam.getLastLat() +" " +mGlobalParam.getLastLng() + " " + mGlobalParam.getLastAccuracy());
					
		    		if(mapLayout != null){
					 // Seeds the map with the last Wi-Fi/LBS fix when one exists.
					 AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("Handler().postDelayed");
					 if( mAmapWifiInfo.isLocation()) {
						 Log.v("mylocation","gpsLocationOk");
						 MyApp.saveLog(" initLatlng  called gpsLocationOk() mAmapWifiInfo", "atrace.log");
						 mapLayout.initLatlng(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng() ,  mAmapWifiInfo.getAccuracy());
					 }
		    		
		    		
		    		MyApp.saveLog("NewGuidMapActivity_SdkMapNew kaishi ", "changeMarkerSatus.log");
		    		// App type 1: if the layout has no route yet, a route item (tour type 13)
		    		// supplies its line and area directly. Other items read a simulator route
		    		// file, from the data folder when isSimulator, otherwise the default simulator
		    		// path; an empty path leaves the route empty.
		    		if(GlobalParam.getCurrentAppType() == 1){
		    			ITourData itData  = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		    			MyApp.saveLog("NewGuidMapActivity_SdkMapNew kaishi 1", "changeMarkerSatus.log");
		    			if(itData != null  && mapLayout.getRouteCoordList().size() == 0 ){
		    				MyApp.saveLog("NewGuidMapActivity_SdkMapNew kaishi 2", "changeMarkerSatus.log");
		    				if(itData.getTourType() == 13){
		    					RouteDataObject routeDataObject = (RouteDataObject)itData;
		    					mapLayout.setRouteCoordList(routeDataObject.getRouteLine());
		    					mapLayout.setRoutArea(routeDataObject.getRouteArea());
		    				}else{
		    					//!加载路线模拟模拟GPS数据
		    					String strRoutePath ="";
		    					if(isSimulator == true){
		    						strRoutePath = DefinitionAdv.getDataRoutePath(itData.getId(), itData.getTourType());
		    						MyApp.saveLog("NewGuidMapActivity_SdkMapNew itData.getId()="+itData.getId(), "changeMarkerSatus.log");
		    						MyApp.saveLog("NewGuidMapActivity_SdkMapNew itData.getTourType()="+itData.getTourType(), "changeMarkerSatus.log");
		    						MyApp.saveLog("NewGuidMapActivity_SdkMapNew strRoutePath="+strRoutePath, "changeMarkerSatus.log");
		    					}else{
		    						strRoutePath = DefinitionAdv.getDefaultLocationSimulatorPath();
		    					}
		    					if(!strRoutePath.equals("")){
			    					List<GeoCoordinate> routeCoordList = TourDataTool.getRouteLine(strRoutePath);
			    					mapLayout.setRouteCoordList(routeCoordList);
			    					mapLayout.setRoutArea(TourDataTool.getRouteArea(routeCoordList));
		    					}
		    				}
		    			}
		    		}
		    		
		    		}
	    		}
		    }  
		}, 400); 
	}
	
	@Override
	protected void onPause() {
		// Stops the CHECKGPS timer and the sensor while the screen is hidden; manager was set in
		// initView before the first pause.
		super.onPause();
		MobclickAgent.onPause(this);
		if(timer != null) {
			timer.cancel(); 
		}
		manager.unregisterListener(listener);
	}

	/**
	 * Sets the content view and inflates exactly one map fragment into ll_replace: AMap inside
	 * China, the Google fragment elsewhere, each with gestures on and built-in compass, location
	 * and zoom buttons off. Views are only found after this, so onCreate must call it before
	 * initView. Returns whether AMap is used.
	 */
	private boolean checkIsChina() {
		isChina = GlobalParam.getInstance().checkUserIsChina(true);
		Log.e("checkIsChina", " isChina " + isChina);
		
		setContentView(R.layout.new_guidmap_new);
		LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
		
		if (isChina) {
			View layout_amap = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
			ll_replace.addView(layout_amap);
			SupportMapFragment amapSupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.amap_fragment);
			aMap = amapSupportMapFragment.getMap();
			aMap.setMapType(1);
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setScaleControlsEnabled(true);
			return true;
		}

		View layout_gmap = LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
		ll_replace.addView(layout_gmap);
		mMySupportMapFragment = ((MySupportMapFragment) (getSupportFragmentManager().findFragmentById(R.id.gmap)));
		gMap = mMySupportMapFragment.getMap();
		com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
		uiSettings.setAllGesturesEnabled(true);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		return false;
	}
	
	/**
	 * Turns auto play on when GPS is open; otherwise the auto-play dialog asks, naming tdTmp.
	 */
	private void startAutoPlay(ITourData tdTmp){
		if(GeoUtils.gpsIsOpen() == true){
			GlobalParam.setAppAutoPlay(true, false, "startGuide() 2");
			RefreshAutoPlay();
		}else{
			createSetAppAutoPlayDialog(tdTmp);
		}
	}
	
	/**
	 * Order matters: stop media and add listeners, read extras, start location or the simulator,
	 * build animations, call checkIsChina (which sets the content view), run initView, then set
	 * the map reset timer and decide on auto play.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApp.getInstance().StopAllMediaPlay("NewGuidMapActivity_SdkMapNew");
		MyApp.getInstance().clearAllNotify();
		
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsService().addListener(this);
		setEnterGuideUI(true);
		int autoType = -1;
		Bundle myBundle = this.getIntent().getExtras();
		
		// Extras: autoType for setAutoPlayStatus, issimulator, isFromStart (default true here),
		// IsOffline, and an optional routeobject.
		if (myBundle!=null) {
			autoType = myBundle.getInt("autoType", -1);
			isSimulator = myBundle.getBoolean("issimulator", false);
			
			Log.e("NewGuidMapActivity", "bundle is not null isSimulator=" + isSimulator);
			
			isFromStart = myBundle.getBoolean("isFromStart", true);
			Log.e("NewGuidMapActivity", "bundle is not null isFromStart="+isFromStart);
			IsOffline = myBundle.getBoolean("IsOffline", false);	//拿到模式 
			Serializable ss = myBundle.getSerializable("routeobject");
			if(ss != null){
				routeObjectIn = (RouteObject)ss;
				if(routeObjectIn != null ){
					
					// Records the route's parent as the remembered tour line and as the last
					// selected item.
					int key = TourDataTool.getTourDataId(routeObjectIn.getParentType(), routeObjectIn.getParentId());
					
					GlobalParam.getInstance().lastTourLineTourID = key;
					GlobalParam.getInstance().setLastTourLineName(routeObjectIn.getName());
					TourDataTool.setLast_select_spot(routeObjectIn.getParentId(), routeObjectIn.getParentType(), "手动选择路线" + routeObjectIn.getName());
				}
			}
		}
		
		
		//如果有路线模拟数据,那么直接开启模拟模式
		if(GlobalParam.getCurrentAppType() == 1)	{
			ITourData itDataMain  = MyApp.getInstance().getMainTourData("autoCityPlayMode");
			String path = DefinitionAdv.getDataPath(itDataMain.getId(), itDataMain.getTourType());
			String strCoordPath = path +"routeapp.txt";
			Log.e("isSimulator", "isSimulator=" +isSimulator + " strCoordPath=" + strCoordPath);
			if((isSimulator == true) && FileUtil.fileExist(strCoordPath)){
				
				Log.e("isSimulator", "inside isFromStart=" +isFromStart);
				
				int lastRouteSize = -1;
				
				// lastRouteSize is -1 when starting from the beginning and -2 otherwise;
				// FloatWindowService interprets it.
				if(isFromStart == true){
					lastRouteSize = -1;
				}else{
					lastRouteSize = -2;
				}
				// On success the cached main item and announced point tags are cleared so the
				// replay starts fresh.
				if(FloatWindowService.startSimulator(strCoordPath, isFromStart, lastRouteSize, "NewGuidMapActivity_SdkMapNew oncreate ")){
					MyApp.saveLog("startSimulator inside 1", "GenLocationSimulator.log");
					MyApp.lastMain = null;
					GlobalParam.getInstance().pointTagList.clear();
				}else{
					MyApp.getInstance().startGaoDeLocation();
					MyApp.startWifiLocation(this);
				}
				
			}else{
				if(FileUtil.fileExist(strCoordPath)){
					DefinitionAdv.setRouteAppParam(strCoordPath);
				}
				if(!DefinitionAdv.getDefaultLocationSimulatorPath().equals("")){
					MyApp.lastMain = null;
					GlobalParam.getInstance().pointTagList.clear();
				}
				MyApp.getInstance().startGaoDeLocation();
				MyApp.startWifiLocation(this);
				
			}
		}else{
			MyApp.getInstance().startGaoDeLocation(); 
			MyApp.startWifiLocation(this);
		}
		
		initTransAnim();
		initTransHideAnim();
		
		initButtonTransLeftShowAnim();
		initButtonTransLeftHideAnim();
		initButtonTransRightShowAnim();
		initButtonTransRightHideAnim();
		initTopTransShowAnim();
		initTopTransHideAnim();
		
		// Starts the open-GPS prompt clock at creation.
		updatePopGpsTimer();
		
		//设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		MyApp.getInstance().startFloatWindowService();
		
		// Creates the tour filter marker file; createExitDialog deletes it again.
		GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath());
		
		initSpotTypeData();
		
		MyApp.getInstance().getTtsService().init();
		
		// Must run before anything that looks up views, because it calls setContentView.
		isChina = checkIsChina();
		mNewMapClick = new NewMapClick(this);
		mNewMapClick.mOnMapClickStateChangedListener = this;
		findViewById(R.id.btn_calib_spot).setOnClickListener(onclicklistener);
		findViewById(R.id.btn_make_comment).setOnClickListener(onclicklistener);
		lastWebviewLoadFinishTimer = DateUtil.getMillis();
		
		initAnim();
		// Clears the remembered tour line in GlobalParam, including one set from routeobject
		// above, before initView compares it with the last selected item.
		GlobalParam.getInstance().lastTourLineTourID = -1;
		GlobalParam.getInstance().setLastTourLineName("");
		
		initView();
		// Without a compass, distances are refreshed by a timer every second, starting one second
		// from now.
		if(MyApp.getInstance().withCompass() == false){
			TimerTask localTimer = new TimerTask() {
				
				@Override
				public void run() {
					distance_handler.sendEmptyMessage(1);
				}
			};
			timerTask.schedule(localTimer, 1000, 1000);
		}
		
		GlobalParam.tourDataUpdate(1);
		
		
		
		// The map reset timer depends on the main item: tour type 2 gives density 100, which is
		// below 1000, so ResetMapTimer becomes 20000. Any other item, or none, keeps 2000 and
		// 60000.
		int density = 2000;
		
		ITourData td = MyApp.getInstance().getMainTourData("newGuid onCreate");
		if(td != null){
			if(td.getTourType() == 2){
				density = 100;
			}
		}
		
		if(density < 1000){
			AbstractMapLayout.ResetMapTimer = 20000;
		}else{
			AbstractMapLayout.ResetMapTimer = 60000;	
		}
		FloatWindowService.setSpeakStatus(false, 0, "NewGuid onCreate");
		setAutoPlayStatus(autoType);
	}

	/**
	 * autoType 0 turns auto play on and 1 turns it off, neither saved to preferences. Any other
	 * value lets the code decide: a simulator or default simulator path means on; no network with
	 * GPS open and no user setting means on; otherwise it turns off and may offer the auto-play
	 * dialog when the user is inside the relevant city, scene or route.
	 */
	private void setAutoPlayStatus(int iAutoType){
		if(iAutoType == 0){
			//开启自动播报
			setAppAutoPlay (true, false);
		}else if(iAutoType == 1){ //  关闭自动播报
			setAppAutoPlay (false, false);
		}else{ // 由系统判断是否开启自动播报
			MyApp.saveLog("setAutoPlayStatus() called isSimulator=" + isSimulator, "autoTourControl.log");
			MyApp.saveLog("setAutoPlayStatus() called FloatWindowService.bStartSimulator=" + FloatWindowService.getStartSimulator(), "autoTourControl.log");
			if(isSimulator && GlobalParam.getCurrentAppType() == 1){// 模拟器状态下默认开启自动播报
				GlobalParam.setAppAutoPlay (true, false, "isSimulator status");
				RefreshAutoPlay();
			}else{
				String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
				if(!strDefaultPath.equals("")){
					GlobalParam.setAppAutoPlay (true, false, "isSimulator status");
					RefreshAutoPlay();
				}else{
					// 判断是否网络断开，默认开启自动播报， 如果强制关闭后，就不开启
					if (MyApp.checkNetworkStatus () == 0 && !GlobalParam.isAppAutoPlaySet () && GeoUtils.gpsIsOpen()) {
						GlobalParam.setAppAutoPlay (true, false, "startGuide()");
						RefreshAutoPlay ();
					}else{
						setAppAutoPlay (false, false);

						// App type 2 inside China offers the dialog when the last selected item's
						// city is the main item. Outside China it compares the distance to that
						// city with its radius plus getRadiusKm() * 1000; with radius 5000 and
						// getRadiusKm() 2, any distance under 7000 in getDistance's unit
						// qualifies.
						if(GlobalParam.getCurrentAppType() == 2){
							if (GlobalParam.getInstance ().checkUserIsChina (true)) {
								// 当前选择对象所属城市与主导览对象相同时，提示开启自动播报
								ITourData tdTmp = MyApp.getInstance().getMainTourData("setAutoPlayStatus");
								int iLastType = TourDataTool.getLastSelectedSpotType ();
								int iLastId = TourDataTool.getLastSelectedSpotId ();
								if (tdTmp != null) {
									ITourData itTmp = TourDataTool.getRelatedCity (iLastId, iLastType);
									if(itTmp != null){
										Log.e("HHEE", "2 itTmp getId="+itTmp.getId()+" getTourType="+itTmp.getTourType());
										Log.e("HHEE", "2 tdTmp getId="+tdTmp.getId()+" getTourType="+tdTmp.getTourType());
										if (tdTmp.getId () == itTmp.getId () && tdTmp.getTourType () == itTmp.getTourType ()) {// 当前选择对象与当前城市相同，说明已经在城市里面了,需要开启自动播报。。
											Log.e("HHEE", " 当前选择对象与当前城市相同，说明已经在城市里面了, 需要开启自动播报。。");
											TourDataTool.getCompleteTourDataForId (TourDataTool.getLastSelectedSpotId (), TourDataTool.getLastSelectedSpotType ());
											createSetAppAutoPlayDialog(itTmp);
											return;
										}else{
											Log.e("HHEE", " 当前选择对象与当前城市不同，不需要开启自动播报。。");
										}
									}
								}
							} else { // 当前位置在所选对象所属城市范围内时，提示开启自动播报
								ITourData itTmp = TourDataTool.getRelatedCity (TourDataTool.getLastSelectedSpotId (), TourDataTool.getLastSelectedSpotType ());
								if(itTmp != null) {
									GeoCoordinate coord = GlobalParam.getInstance ().getLocationRough ();
									double dDistance = LocalLocationService.getDistance (coord.getLatitude (), coord.getLongitude(), itTmp.getTourLat (), itTmp.getTourLng ());
									if (dDistance < itTmp.getTourRadius () + DefinitionAdv.getRadiusKm () * 1000) { // 当前选择对象在城市里面了，需要开启自动播报。。
										Log.e ("HHEE", " 当前选择对象在城市里面了, 需要开启自动播报。。");
										TourDataTool.getCompleteTourDataForId (TourDataTool.getLastSelectedSpotId (), TourDataTool.getLastSelectedSpotType ());
										createSetAppAutoPlayDialog (itTmp);
										return;
									}
								}
							}
						}else{
							// Other app types test the main item: a scene (type 2), city (type 0)
							// or route (type 13) whose area holds the rough location starts auto
							// play. The city and route branches return; the scene branch falls
							// through to RefreshAutoPlay.
							ITourData tdTmp = MyApp.getInstance().getMainTourData("setAutoPlayStatus()");
							if (tdTmp != null) {
								GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
								if(tdTmp.getTourType() == 2){ // 如果当前选择的对象在某个景区里面，开启自动播报
									SceneObject so = (SceneObject)tdTmp;
									if(so.inScene(coord)){
										startAutoPlay(tdTmp);
									}
								}else if(tdTmp.getTourType() == 0){ // 如果当前选择的对象在某个城市里面，开启自动播报
									CityObject co = (CityObject)tdTmp;
									if(co.inScene(coord)){
										Log.e("HHEE", " 当前选择对象在城市里面了, 需要开启自动播报。。");
										startAutoPlay(tdTmp);
										return;
									}
								} else if (tdTmp.getTourType() == 13) { // 如果当前选择的对象在某个路线里面，开启自动播报
                                    RouteDataObject routeDataObject = (RouteDataObject) tdTmp;
                                    if (routeDataObject == null) {
                                        return;
                                    }
                                    if (routeDataObject.inScene(coord)) {
                                        startAutoPlay(tdTmp);
                                        return;
                                    }
                                }
							}
						}
						RefreshAutoPlay ();
					}
				}
			}
		}
	}

    /**
     * Finds views and builds popups after checkIsChina has set the layout. initBottomButtons and
     * initRightButton run first because the explore popup anchors to btn_find and btn_autoplay is
     * assigned there. Also registers both broadcast receivers, which onDestroy unregisters.
     */
    private void initView() {
        btn_spot_list = (Button) findViewById(R.id.btn_spot_list);

        initBottomButtons();

        initRightButton();

        menu_close = (Button) findViewById(R.id.menu_close);
        menu_close.setOnClickListener(onclicklistener);

        // 搜索
        rl_search = (LinearLayout) findViewById(R.id.ll_search);
        rl_search.setOnClickListener(onclicklistener);
        btn_spot_list.setOnClickListener(onclicklistener);

        spotExplorePopupwindow = new SpotExplorePopupwindow(btn_find);
        spotExplorePopupwindow.setOnAddSpotPressListener(new SpotExplorePopupwindow.OnAddSpotPressListener() {
            @Override
            public void onAddSpotPress() {
                addNewSpot();
            }
        });

        menu_back = (ImageView) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(onclicklistener);

        //获取最后一个播放TourID
        int lastTourID = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId());
        //最后一个播放景点属于上次的游览路线时 沿用该路线名称
        if (lastTourID == GlobalParam.getInstance().lastTourLineTourID) {
            // The remembered route name is reused only when the last played item belongs to the
            // remembered tour line; otherwise it is cleared.
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        } else {
            lastTourLineName = "";
        }

        // 设置指南针
        compass = new CompassTool(this);
        compass.setCompassArrow((ImageView) findViewById(R.id.main_image_arrow));
        TextView tvDist = (TextView) findViewById(R.id.play_spotdistance);
        compass.setCompassDistance(tvDist);
        if (!MyApp.getInstance().withCompass()) {

            // Compass-less devices show the distance text at 16 sp.
            tvDist.setTextSize(16);
        }

        imgView = (RoundedImageView) findViewById(R.id.imgTitle);
        // Opens the detail screen only while the top panel is visible.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                   startSceneOrSpotPlaceShow(selectObject);
               }
            }
        });

        showtop_spotdisplay = (RelativeLayout) findViewById(R.id.showtop_spotdisplay);
        // A null listener still makes the view clickable, so taps on the panel are consumed
        // instead of reaching the map underneath.
        showtop_spotdisplay.setOnClickListener(null);
        btn_miniplayer = (PlayButtonGeneral) findViewById(R.id.btn_miniplayer);

        showbottom_spotdisplay = (RelativeLayout) findViewById(R.id.showbottom_spotdisplay);
        showbottom_spotdisplay.setOnClickListener(null);

        List<Drawable> drawables = new ArrayList<Drawable>();
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_play_1);
        Drawable drawable2 = getResources().getDrawable(R.drawable.icon_play_2);
        Drawable drawable3 = getResources().getDrawable(R.drawable.icon_play_3);
        Drawable drawable4 = getResources().getDrawable(R.drawable.icon_play_4);

        drawables.add(drawable1);
        drawables.add(drawable2);
        drawables.add(drawable3);
        drawables.add(drawable4);

        btn_miniplayer.init(drawables, R.drawable.btn_playhistory, 300);

        //圆形 按钮 加入 点击事件 带出已播放过的音频列表汇总
        ttsPlayedPopupWindow = new TTSPlayedPopupWindow(btn_miniplayer);


        ttsPlayedPopupWindow.setOnPlayedItemPressListener(new TTSPlayedPopupWindow.OnPlayedItemPressListener() {
            @Override
            public void onPlayedItemPress(int pos) {
                // Plays the tapped history item from the start (chooseStartPlay with mode 1); a
                // missing tag shows a toast.
                PointTag pt = ttsPlayedPopupWindow.getPlayedPointTag(pos);
                if (pt != null) {
                    ITourData itTmp = TourDataTool.getCompleteTourDataForId(pt.getTagId());

                    setSelectObject(itTmp);
                    showPlayWindow(pt.getTagId(), false, false);

                    MyApp.getInstance().getTtsService().chooseStartPlay(selectObject, 0.0F, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "Can not find related Place", Toast.LENGTH_LONG).show();
                }


            }
        });

        btn_miniplayer.setOnClickListener(onclicklistener);

        relativelayout_menu = (RelativeLayout) findViewById(R.id.relativelayout_menu);

        relativelayout_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (buttonopen) {
                            showLinearMenus();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        view_hide = (View) findViewById(R.id.view_hide);
        view_hide.setOnClickListener(onclicklistener);

        // 解说
        Interpretation = (ImageView) findViewById(R.id.Interpretation);
        tosmall = (Button) findViewById(R.id.tosmall);
        playradio_name = (TextView) findViewById(R.id.playradio_name);
        playradio_time = (TextView) findViewById(R.id.playradio_time);

        for_daoyouyuying = (LinearLayout) findViewById(R.id.for_daoyouyuying);

        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // -------按钮---------//
        btn_fullmap = (ImageView) findViewById(R.id.btn_fullmap);
        btn_mylocation = (ImageView) findViewById(R.id.btn_mylocation);

        //---------------------------自动播放器点击对话框-------------------------------
        btn_autoplay.setOnClickListener(onclicklistener);


        // btn_autoplay was assigned in initRightButton, which initView called earlier; the popup
        // anchors to it.
        autoPlayPopupWindow = new AutoPlayPopupWindow(btn_autoplay);
        autoPlayPopupWindow.setOnAutoPlayPressListener(new AutoPlayPopupWindow.OnAutoPlayPressListener() {
            @Override
            public void onPlayedItemPress() {
                Log.e("AutoPlayPopupWindow", "buttom called inside NewGuidMap");

                //关闭
                autoPlayPopupWindow.hide();

                // Turning off also stops the top audio and any other media; turning on only sets
                // the flag and the icon.
                boolean bAutoPlay = GlobalParam.getAppAutoPlay();
                //已开启自动播放时 关闭它
                if (bAutoPlay) {

                    setAppAutoPlay(false, false);

                    // 正在播放则停止
                    if (is_top_audio_playing) {
                        switchPlayStatus();
                    }

                    if (MyApp.isMediaPlaying()) {
                        MyApp.StopAllMediaPlay("autoPlayPopupWindow turn off");
                    }

                } else {

                    setAppAutoPlay(true, false);


                }
            }
        });

        RefreshAutoPlay();

        //跳转第三方导航的按钮
        btn_thirdparty_navi = (Button) findViewById(R.id.btn_thirdparty_navi);
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this, btn_thirdparty_navi);

        btn_fullmap.setOnClickListener(onclicklistener);
        btn_mylocation.setOnClickListener(onclicklistener);

        //region 行程线路
        route_layout = (RelativeLayout) findViewById(R.id.route_layout);
        layout_foot = (RelativeLayout) findViewById(R.id.layout_foot);
        //endregion

        // 中间响铃按钮
        forplay = (ImageView) findViewById(R.id.forplay);
        forplay_last = (ImageView) findViewById(R.id.forplay_last);
        forplay_next = (ImageView) findViewById(R.id.forplay_next);
        forplay.setOnClickListener(onclicklistener);
        forplay_last.setOnClickListener(onclicklistener);
        forplay_next.setOnClickListener(onclicklistener);

        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
        // 注册网络监听器
        mNetworkStateReceiver = new NetworkStateReceiver();
        // Connectivity receiver; paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
        // 注册广播 监听类别变化
        registerBoradcastReceiver();


        // tosmall collapses the guide voice bar into the animated icon; tapping the icon expands
        // the bar and stops the animation.
        tosmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Interpretation.setVisibility(View.VISIBLE);
                for_daoyouyuying.setVisibility(View.GONE);
                Interpretationopen();
            }
        });

        Interpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Interpretationclose();
                Interpretation.setVisibility(View.GONE);
                for_daoyouyuying.setVisibility(View.VISIBLE);
            }
        });

        // Starts the location clock at creation so gpsLocationOk's throttle measures from here.
        lastLocationTimer = DateUtil.getMillis();

        // 开始或者结束按钮 响应事件
        btn_rg_play = (Button) findViewById(R.id.btn_rg_play);
        btn_rg_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPlayStatus();
            }
        });

        play_spotname = (TextView) findViewById(R.id.play_spotname);
        play_spotname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSceneOrSpotPlaceShow(selectObject);
            }
        });
        bt_left = (RelativeLayout) findViewById(R.id.bt_left);
        main_frame3 = (RelativeLayout) findViewById(R.id.main_frame3);
        // Tapping the play frame acts like the play button.
        main_frame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_rg_play.performClick();
            }
        });

        //评级
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);


        play_audiotime = (TextView) findViewById(R.id.play_audiotime);
        bt_center = (LinearLayout) findViewById(R.id.bt_center);
        // Starts with the map controls hidden; footAnimEvent 1999 or showOrHideMapControl shows
        // them.
        hideMapEvent();


        mapGuide = new MapGuide(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        btn_show_bottom_sheet = (ImageView) findViewById(R.id.btn_show_bottom_sheet);
        // Hidden until loadExtendDataToList finds items for the selected item.
        btn_show_bottom_sheet.setVisibility(View.GONE);
        btn_show_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showbottom_spotdisplay
                if (showbottom_spotdisplay.getVisibility() == View.INVISIBLE) {

                    // INVISIBLE means collapsed: the open animation runs and the panel becomes
                    // VISIBLE when it ends. Otherwise the panel shrinks toward the button while
                    // fading and is set INVISIBLE at the end.
                    Animation animation = AnimationUtils.loadAnimation(showbottom_spotdisplay.getContext(), R.anim.right_popup_open);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            btn_show_bottom_sheet.setImageResource(R.drawable.re_close);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showbottom_spotdisplay.setVisibility(View.VISIBLE);


                            btn_show_bottom_sheet.setVisibility(View.VISIBLE);
                            MyApp.saveLog(" onAnimationEnd called btn_show_bottom_sheet set to visible ", "getAppAutoPlay.log");

                        }
                    });

                    showbottom_spotdisplay.clearAnimation();
                    showbottom_spotdisplay.setAnimation(animation);
                    animation.start();
                } else {
                    // shrink the panel towards the button while fading it out

                    int m_btntTmp[] = new int[2];

                    btn_show_bottom_sheet.getLocationInWindow(m_btntTmp);
                    float m_btntLft = m_btntTmp[0];
                    float m_btntTop = m_btntTmp[1];

                    showbottom_spotdisplay.getLocationInWindow(m_btntTmp);
                    float m_botLft = m_btntTmp[0];
                    float m_botTop = m_btntTmp[1];

                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setInterpolator(new LinearInterpolator());
                    animationSet.setDuration(250);

                    // Scales width and height down to the button's size, pivoting on the panel's
                    // top-right corner; a 1000-px panel and a 100-px button give an x scale of
                    // 0.1.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (float) btn_show_bottom_sheet.getWidth() / showbottom_spotdisplay.getWidth(), 1.0f, (float) btn_show_bottom_sheet.getHeight() / showbottom_spotdisplay.getHeight(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animationSet.addAnimation(scaleAnimation);

                    // Moves the panel by the window-position difference, less one button width on
                    // x; a button at x 900 with width 100 over a panel at x 0 gives 800.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, m_btntLft - m_botLft - btn_show_bottom_sheet.getWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, m_btntTop - m_botTop);
                    animationSet.addAnimation(translateAnimation);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    animationSet.addAnimation(alphaAnimation);

                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            btn_show_bottom_sheet.setImageResource(R.drawable.re_open);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            MyApp.saveLog(" onAnimationEnd 1 called btn_show_bottom_sheet set to visible ", "getAppAutoPlay.log");
                            showbottom_spotdisplay.setVisibility(View.INVISIBLE);

                            btn_show_bottom_sheet.setVisibility(View.VISIBLE);
                            showbottom_spotdisplay.clearAnimation();
                        }
                    });

                    // No fill before or after, so the view returns to its normal look before
                    // INVISIBLE hides it.
                    animationSet.setFillBefore(false);
                    animationSet.setFillAfter(false);

                    showbottom_spotdisplay.startAnimation(animationSet);
                }
            }
        });

        // disable the update animation
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Play and stop for the top panel, ignored while the panel is GONE. Starting resumes from
     * TourWebAppInterface's saved percentage when the recording dialog paused it, else from 0, and
     * starts the seek loop. Stopping pauses the audio, lets TTS continue with its delayed item,
     * shows the total duration and clears the map's playing mark.
     */
    private void switchPlayStatus() {
        if (showtop_spotdisplay.getVisibility() != View.GONE) {
            updatetimer();

            MyApp.saveLog(MyApp.getTimeShort() + " 点击播报按钮：" + is_top_audio_playing, "logtts.txt");

            if (!is_top_audio_playing) {
                MyApp.saveLog(" 没有播放： 要它播放", "logtts.txt");

                setAudioTime("00:00", "00:00");
                Log.e("TtsSound", "playtoppause " + playtoppause);
                if (playtoppause) {

                    TourWebAppInterface.spotAudioPlayManual(selectObject, true, TourWebAppInterface.getPercentage());
                    playtoppause = false;

                } else {
                    TourWebAppInterface.spotAudioPlayManual(selectObject, true, 0.0F);
                }

                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);
                setAudioPlayStatus(true, "switchPlayStatus 1");

                updateSeekBar();
                autoPlayChange(topplayedid, "switchPlayStatus");
            } else {
                MyApp.saveLog(" 正在播放： 要它停下来", "logtts.txt");

                TourWebAppInterface.spotAudioPlayManual(selectObject, false, 0.0F);

                MyApp.getInstance().getTtsService().delayedPlay();

                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);

                setAudioPlayStatus(false, "switchPlayStatus 2");
                mHandler.removeCallbacks(mUpdateSeekBar);
                String strLabel = getResources().getString(R.string.txt_label_duration);
                setAudioTime(strLabel + totalPlayTime, "");

                if (mapLayout != null) {
                    mapLayout.audioStop(-1);
                }


            }
            btn_miniplayer.isChangeDrawable = true;
            btn_miniplayer.play(is_top_audio_playing);
        }
    }

	/**
	 * Opens DetailActivity for obj with its id, tour type, name and thumb_id -1; does nothing for
	 * null.
	 */
	private void startSceneOrSpotPlaceShow(ITourData obj) {
		if(obj != null) {
			Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, DetailActivity.class);
			intent.putExtra("id", obj.getId());
			intent.putExtra("type", obj.getTourType());
			intent.putExtra("thumb_id", -1);
			intent.putExtra("name", obj.getTourName());
			startActivity(intent);
		}
	}
	/**
	 * Marks user activity for the CHECKGPS idle timeout.
	 */
	private void updatetimer() {
		lastUserTouchTimer = DateUtil.getMillis();
	}
	/**
	 * Start time of the open-GPS prompt clock; set in onCreate.
	 */
	private void updatePopGpsTimer() {
		popOpenGpsTimer = DateUtil.getMillis();
	}

	private void showLinearMenus() {
	}

	/**
	 * Puts the panel back to stopped: play icon, item name, and either 00:00 or the total duration
	 * read from the audio file.
	 */
	public void toplayreset(ITourData obj) {
		btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		if (obj != null) {
			play_spotname.setText(obj.getTourName());
			if (!obj.isAudioFlag()) {
				setAudioTime("00:00", "");
			} else {
				audioDuration = AudioUtil.getAudioDuration(obj.getAudioPath());
				totalPlayTime = AudioUtil.getDurationFormat(audioDuration);
				String strLabel = getResources().getString(R.string.txt_label_duration);
				setAudioTime(strLabel + totalPlayTime, "");
			}
			play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
		}
	}
	
	/**
	 * Called from mUpdateSeekBar and re-posts it every 200 ms. While RingPlayer plays it shows the
	 * player's progress text; otherwise it only sets the stop icon, so the loop runs until
	 * is_top_audio_playing is false or the callbacks are removed.
	 */
	protected void updateSeekBar() {
		updatetimer();
		// 1 = 正在播放
		if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
			setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress(), "");

		} else {
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

		}


		mHandler.postDelayed(mUpdateSeekBar, 200);
	}



	/**
	 * Refreshes the panel image, name and hint for selectObject. The thumbnail comes from cache
	 * when its file exists; otherwise a default image shows and, for a 32-character thumb name, a
	 * download starts whose ImageDownAction broadcast calls this method again.
	 */
	private void resetPlayWindowIcon() {
		if (selectObject != null) {
			String iconPath = selectObject.getThumbPath();
			Log.e("test", "重置景点缩略图  " + iconPath);
			Bitmap bmp = null;
			if (iconPath != null) {
				if (new File(iconPath).exists()) {
					bmp = mImageDownLoader.showCacheBitmap(iconPath);
				}
			}
			imgView.setImageBitmap(null);
			if (bmp == null) {
				if (selectObject.getThumbName().length() == 32) {
					ImageDownloadRunnable.startTask(selectObject.getTourId(), selectObject.getThumbName(), iconPath);
				}
				imgView.setImageResource(R.drawable.defaultpicture);
				
			}else{
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageBitmap(bmp);
			}

			play_spotname.setText(selectObject.getTourName());

			String playText = TtsService.getSpeakText(selectObject);
			// True audio counts only when the zip needs downloading and the audio file already
			// exists on disk.
			boolean isTrueAudio = selectObject.isAudioZipNeedDownload();

			if (isTrueAudio) {
				String strAudio = selectObject.getAudioPath();
				if (FileUtil.fileExist(strAudio)) {
					isTrueAudio = true;
				} else {
					isTrueAudio = false;
				}
			}

			if (playText == null) {
				play_audiotime.setText(getString(R.string.no_text_info));
			} else {
				// Speech text shorter than 10 characters after trimming, with no true audio,
				// counts as no content; a 6-character text without audio shows no_text_info.
				if (playText.trim().length() < 10 && !isTrueAudio) {
					play_audiotime.setText(getString(R.string.no_text_info));
				} else {
					play_audiotime.setText(getString(R.string.wait_xf_info));
				}
			}

			// Duration is unknown until playback reports it through onSpeakProgress.
			audioDuration = 0;
			totalPlayTime = "";

		}

	}

	/**
	 * Refreshes the panel for an item that started playing, without touching playback. The score
	 * is out of 100 and shown in stars: 90 / 20 = 4.5. Rating and play frame show for SpotPlace
	 * types 1 to 99 and for anything that is not a SpotPlace (type stays -1).
	 */
	private void showPlayWindowUIChange(ITourData obj) {
		if (obj != null) {
			int type = -1;//景点类别
			float fScore = (float) ((float)obj.getTourScore() / 20.0); // 好评率
			if(selectObject instanceof SpotPlace){
				SpotPlace spot = (SpotPlace)selectObject;
				type = spot.getTourDataType();
			}
			resetPlayWindowIcon();
			
			if((type>0 && type<100) || type ==-1){
				main_frame3.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(fScore);
			}else{
				main_frame3.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
			}

			updatetimer();
			
			topplayedid = obj.getTourId();

			if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
				TopSPotDisplayStatusChange(true);
			}

			play_spotname.setText(obj.getTourName());


			// Items without audio disable the play button and show the no-audio label.
			if (obj.isAudioFlag()) {
				btn_rg_play.setEnabled(true);
				btn_rg_play.setClickable(true);

				audioDuration = AudioUtil.getAudioDuration(obj.getAudioPath());
				totalPlayTime = AudioUtil.getDurationFormat(audioDuration);
				String strLabel = getResources().getString(R.string.txt_label_duration);


				setAudioTime(strLabel + totalPlayTime, "");
				play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
				
				
			} else {
				btn_rg_play.setEnabled(false);
				btn_rg_play.setClickable(false);
				setAudioTime(getResources().getString(R.string.noaudio), "");
				play_audiotime.setTextColor(getResources().getColor(R.color.huise));
				play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
			}
			
			updatetimer();
		}
	}

	/**
	 * Opens the panel for selectObject. Unlike showPlayWindowUIChange it always shows the rating,
	 * also shows the play frame for a score of exactly 100, and pauses TTS unless isAutoPlay. The
	 * panel starts in the playing state when isAutoPlay is set or TTS is already playing.
	 */
	private void showPlayWindow(int spotId, boolean isAutoPlay, boolean shownextreadyplay) {
		if (selectObject != null) {
			RefreshAutoPlay();

			bIsAutoPlay = isAutoPlay;

			ITourData obj = selectObject;
			Log.e("playwindow", "showPlayWindow called isAutoPlay = " + isAutoPlay + " " +
					" " + spotId);
			int type = -1;//景点类别
			float fScore = (float) ((float)obj.getTourScore() / 20.0); // 好评率
			boolean isGoodSp = false;
			if(selectObject instanceof SpotPlace){
				SpotPlace spot = (SpotPlace)selectObject;
				type = spot.getTourDataType();
				isGoodSp = spot.getTourScore()==100.0?true: false;
			}
			resetPlayWindowIcon();
			main_frame3.setVisibility(View.GONE);

			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(fScore);
			
			if((type>0 && type<100) || type ==-1||isGoodSp){
				main_frame3.setVisibility(View.VISIBLE);
			}
			

			TtsService tts = MyApp.getInstance().getTtsService();
			if (!isAutoPlay) {
				tts.pauseSpeak();
			}

			updatetimer();
			setAudioPlayStatus(false, "showPlayWindow 1");
			topplayedid = spotId;
			// 1 = 正在播放
			if ((bIsAutoPlay == false) && (MyApp.getInstance().getTtsService().getState() != TtsService.PLAYING_STATE)) {
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
				setAudioPlayStatus(false, "showPlayWindow 3");

			} else {
				updateSeekBar();
				autoPlayChange(currentPlayId,"showPlayWindow");
				setAudioPlayStatus(true, "showPlayWindow 2");
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

			}

			if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
				TopSPotDisplayStatusChange(true);
			}


			if (obj.isAudioFlag()) {
				btn_rg_play.setEnabled(true);
				btn_rg_play.setClickable(true);

				audioDuration = AudioUtil.getAudioDuration(obj.getAudioPath());
				totalPlayTime = AudioUtil.getDurationFormat(audioDuration);
				String strLabel = getResources().getString(R.string.txt_label_duration);
				setAudioTime(strLabel + totalPlayTime, "");
				play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
			}

			updatetimer();

		}
	}
	
	

	/**
	 * Registers the actions handled by mBroadcastReceiver; a branch there only runs for actions
	 * added here.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());
		myIntentFilter.addAction("ImageDownAction");
		myIntentFilter.addAction("TrueVoicePlay");
		myIntentFilter.addAction("TTSErrorAction");
		myIntentFilter.addAction("TTSErrorQuitAction");
		myIntentFilter.addAction("AmapWifiLocationAction");
		myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
		myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
		myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
		myIntentFilter.addAction("ADD_SPOT_EVENT");
		myIntentFilter.addAction("MODIFY_SPOT_EVENT");
		myIntentFilter.addAction("location_lbs_ready_action");
		myIntentFilter.addAction("Map_Object_Quit_Event");
		myIntentFilter.addAction("Guide_no_network_for_play");
		myIntentFilter.addAction("Guide_no_network_for_data");
		myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// -------------------------------录音部分功能--------------------------------------------------------

	private void  DialogForRecord() {
		// Opens the full-screen recording dialog. Top audio that is playing is paused first and
		// its progress saved so switchPlayStatus can resume it. Recording mode starts now; every
		// close path ends it again, most of them after 2 s.
		btn_restartclickable=true;
		dialogrecord=true;
		if(is_top_audio_playing){
			playtoppause=true;
		TourWebAppInterface.setPercentage(RingPlayer.getShareRingPlayer().playProgress());
		TourWebAppInterface.spotAudioPlayManual(selectObject, false, 0.0f);//false为暂停
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			setAudioPlayStatus(false, "DialogForRecord 1");
			mHandler.removeCallbacks(mUpdateSeekBar);
			}
		MyApp.getInstance().startRecordingMode();
		
		// One temp file per session, deleted before the dialog shows; its parent folder is created
		// if missing.
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		File file = path.getParentFile();
		file.mkdirs();
		if (path.exists()) {
			path.delete();
		}

		choiceDialog = new Dialog(NewGuidMapActivity_SdkMapNew.this, R.style.full_screen_dialog);
		
		choiceDialog.setCanceledOnTouchOutside(true);
		choiceDialog.show();

		// Cancel by tapping outside or by back resets playback, restores the record button and
		// ends recording mode 2 s later. The save and cancel buttons call cancel(), so this
		// listener runs for them too.
		choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				resetall();
				playbtn_display();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				
			}
		});

		// layout方式
		Window dialogWindow = choiceDialog.getWindow();

		// The inflated layout is wrapped in a full-size vertical LinearLayout with bottom gravity
		// so it sits at the bottom of the full-screen window.
		View view = dialogWindow.getLayoutInflater().inflate(R.layout.dialogforrecord, null);
		LinearLayout layout = new LinearLayout(view.getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // 宽度、高度
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.BOTTOM);
		layout.addView(view);
		dialogWindow.setContentView(layout);

		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;


		// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the dialog use the soft keyboard.
		choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		re_time = (TextView) dialogWindow.findViewById(R.id.re_time);

		btn_restart = (Button) dialogWindow.findViewById(R.id.restart);
		// 按下开始录音，抬起停止录音
		btn_restart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch(action){
				
				case MotionEvent.ACTION_DOWN:
					
					// Runs only when no press is active. The recorder starts on a worker after a 1
					// s sleep while the tick timer starts at once, so record_mintag counts from
					// the press itself.
					if(btn_restartclickable == true){
						btn_restartclickable =false;
						isruning = false;
						record_mintag = 0;
						if (path.exists())
							path.delete();
						re_time.setTextColor(getResources().getColor(R.color.red));// 设置字体颜色
						re_time.setTextSize(getResources().getDimension(R.dimen.sildersizelarge));// 设置字体大小

						GenUtil.print("NewGuidMapActivity", "--->Recording started!");

						thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								record();
							}
						});

						thread.start();
						startTimer();
					}

					break;
				case MotionEvent.ACTION_UP:
					if(btn_restartclickable == false){
						// Stops the tick timer, then join waits for the worker, including any rest
						// of its 1 s sleep, so isruning and mMediaRecorder are final before they
						// are checked.
						re_timer.cancel();  // 停止录音计时
						try {
							thread.join();
						} catch (InterruptedException e) {
						}

						// The worker has ended, so a recorder that it started is stopped here,
						// also after a very short press. isruning is cleared on every
						// ACTION_DOWN before the worker starts.
						if (isruning != false) {
							if (mMediaRecorder != null) {
								try {
									mMediaRecorder.stop();
									mMediaRecorder.release();
									mMediaRecorder = null;// 重新释放
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Under 1000 ms the too-short toast shows and the dialog resets; otherwise
						// play, save and discard replace the record button.
						if (record_mintag < 1000) {
							sendMessage(1099);
							resetall();
						} else {
							playbtn_nodisplay();
						}

						// Allows the next press.
						btn_restartclickable =true;
					}
					break;
				default:

					break;
				}
				return false;
			}
		});

		btn_play = (Button) dialogWindow.findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback of the recorded clip; progress restarts from tick 0 and is
				// drawn by runnableUi.
				record_appear = true;

				String time = OtherUtil.FormatDuration_re(record_mintag / 1000);

				if (playing == true) {
					resetTime(time);
					GenUtil.print("test", "停止播放");
					playing = false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					RingPlayer.getShareRingPlayer().pausePlayback();
				} else {
					// 开始播放语音
					recordTicks = 0;
					playing = true;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

					RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 0, getResources().getString(R.string.btn_record), 0);
					
					handler_timeprogress.post(runnableUi);// 设置进度条
					
					
				}
			}
		});
		ok_save = (Button) dialogWindow.findViewById(R.id.ok_save);

		ok_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saving resets, closes the dialog (which also runs the cancel listener) and ends
				// recording mode 2 s later.
				resetall();
				recordsave();
				record_appear = false;
				choiceDialog.cancel();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				dialogrecord = false;
				updatetimer();
			}
		});

		cancel_save = (Button) dialogWindow.findViewById(R.id.cancel_save);
		cancel_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the take: back to the record button, and recording mode ends at once
				// while the dialog stays open.
				resetall();
				playbtn_display();
				MyApp.getInstance().stopRecordingMode();
			}
		});

		Button btnCancel = (Button) dialogWindow.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without saving; the cancel listener resets the views.
				record_appear = false;
				choiceDialog.cancel();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				dialogrecord = false;
				updatetimer();
			}
		});

		// The dialog opens in the reset state.
		resetall();
	}

	// 重置效果
	public void resetall() {
		// Stops clip playback and the progress runnable and restores the 00:00 label, color and
		// size.
		playing = false;
		RingPlayer.getShareRingPlayer().pausePlayback();
		handler_timeprogress.removeCallbacks(runnableUi);// 停止进度条

		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		
		re_time.setTextColor(getResources().getColor(R.color.transparent));// 设置字体颜色
		re_time.setTextSize(getResources().getDimension(R.dimen.sildersize));// 设置字体大小

	}

	public void resetTime(String time) {
		// Shows 00:00 over the clip length and stops the progress runnable.
		re_time.setText("00:00" + "/" + time);
		handler_timeprogress.removeCallbacks(runnableUi);// 停止进度条
	}

	public void recordsave() {
	}

	public void fileRename(String strIn, String strOut) {
		File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		fileIn.renameTo(fileOut);
	}

	/**
	 * Shows play, save and discard after a usable take; playbtn_display switches back to the
	 * record button only.
	 */
	public void playbtn_nodisplay() {
		btn_restart.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
	}

	public void playbtn_display() {
		btn_restart.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);

	}

	public void startTimer() {
		// Ticks start at 0 with no delay, every iTimerUnit ms, on the Timer's own thread;
		// record_handler moves them to the main thread.
		re_timer = new Timer();
		re_timer.schedule(new TimerTask() {
			int i = 0;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i++;
				record_handler.sendMessage(msg);

			}
		}, 0, iTimerUnit);
	}

	public void record() {
		// Runs on the worker thread. A previous recorder is stopped and released, then the
		// microphone is recorded with default format and encoder into path. isruning turns true
		// only after start succeeds; on any exception it stays false and ACTION_UP skips the stop.
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;

			}

			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isruning = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the frame animation on the guide voice icon; Interpretationclose sets a still image
	 * and stops it.
	 */
	private void Interpretationopen() {
		Interpretation.setImageResource(R.anim.interpretationanimal);
		Interpretation.setScaleType(ScaleType.FIT_XY);
		animationDrawable_voic = (AnimationDrawable) Interpretation.getDrawable();
		animationDrawable_voic.start();
	}
	
	private void Interpretationclose() {
		Interpretation.setImageResource(R.drawable.voice_1);
		Interpretation.setScaleType(ScaleType.FIT_XY);
		if(animationDrawable_voic!=null){
			animationDrawable_voic.stop();
		}
	
	}

	private void addFootAction(TraceAction action) {
		// Synchronized because ImageProcessTask calls this from a background thread while other
		// calls come from the main thread.
		synchronized (this) {

			// A null action is ignored.
			if (action == null)
				return;

			  GlobalParam gp = GlobalParam.getInstance();
			String strCurrentStoryMd5 = GlobalParam
					.getCurrentStory();

			TraceCollection mTraceCollection = TraceCollection.getInstance();
			TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getTodayGuideTraceLineNew(
					strCurrentStoryMd5);

			// No trace line for the current story means no story is active, so the action is
			// dropped.
			if (mTraceLine == null) {
				MyApp.saveLog("NewGuidMapActivity_SdkMapNew  addFootAction() 没有当前traceline ？？？？？？？？？？？？？？", "trace.txt");
				return;
			}

			TracePoint mTracePoint = null;

			GeoCoordinate coord = GlobalParam.getLastCoord();

			// A fix at or better than the good-accuracy limit becomes a new point. Otherwise the
			// action joins the last point from getNewLastTracePoint; only if there is none is a
			// point built from the fix, or from GlobalParam's last position when there is no fix,
			// and the point filter restarts from it.
			if (coord != null && coord.getAccuracy() <= TracePointFilter.gpsAcValueGood) {

				// 正常写入trace信息
				mTracePoint = new TracePoint(action.getTimeStamp(),
						coord.getLatitude(),
						coord.getLongitude(),
						coord.getAccuracy(),
						0.01212);
				action.setLat(mTracePoint.getLatitude());
				action.setLng(mTracePoint.getLongitude());
				mTraceLine.savePointData(mTracePoint);
				mTraceLine.pointList.add(mTracePoint);
			} else {
				// Accuracy too low: attach the action to the last known point
				mTracePoint = mTraceLine.getNewLastTracePoint(action
						.getTimeStamp());
				if (mTracePoint == null) {

					if (coord != null) {
						mTracePoint = new TracePoint(action.getTimeStamp(),
								coord.getLatitude(),
								coord.getLongitude(),
								coord.getAccuracy(),
								0.01212);
					} else {

						mTracePoint = new TracePoint(action.getTimeStamp(),
								gp.getLastLat(),
								gp.getLastLng(),
								gp.getLastAccuracy(),
								0.01212);
					}
					mTraceLine.savePointData(mTracePoint);
					mTraceLine.pointList.add(mTracePoint);
					TracePointFilter.resetTPArray(mTracePoint);
				}

				action.setLat(mTracePoint.getLatitude());
				action.setLng(mTracePoint.getLongitude());

			}

			// The action is stored on the point and on the line and saved under the point's
			// timestamp; the map then draws the point.
			mTracePoint.AddTraceAction(action);
			mTraceLine.updateAction(action);

			mTraceLine.actionList.add(action);
			mTraceLine.saveActionData(mTracePoint.getTimeStamp(), action);

			if (mapLayout != null) {
				mapLayout.addTracePointObjectWithApp(mTracePoint);
			}

		}
	}

	/**
	 * Opens the system camera under request 4001 when external storage is mounted; otherwise shows
	 * a toast.
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImageByCamera, 4001);
		} else {
			String strTmp = getResources().getString(
					R.string.text_sdcard_not_ready);
			Toast.makeText(getApplicationContext(), strTmp, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		android.util.Log.e("test", "requestCode = " + requestCode
				+ " resultCode = " + resultCode);
		MyApp.saveLog("requestCode = " + requestCode
				+ " resultCode = " + resultCode, "camera.log");
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the request code; several cases also check the result code of the
		// returning screen.
		switch (requestCode) {
			case 102:
				// returning from the GPS settings screen
				MyApp.saveLog(" gps返回,检查GPS是否打开  " + resultCode, "camera.log");
				GlobalParam.tourDataUpdate(13);

				if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS && GeoUtils.gpsIsOpen()) {
					hideBottom();
				}
				// Restarts location services once GPS is on; if still off, the in-scene-area
				// prompt flag is cleared.
				if (GeoUtils.gpsIsOpen()== true) {
					MyApp.getInstance().restartLocationService();
					dismissInfoDialog();
				} else {
					isOpenGpsDlgInSceneArea = false;
				}
				break;
			
			case 1002:
				// The recording is copied into the trace folder, named by its modification time in
				// ms plus .amr. A failed copy is ignored and the action is still added.
				if(5881 == resultCode){
	                 String strRecfile = data.getStringExtra("rec_file");
	                 File fRec = new File(strRecfile);
	                 if(fRec.exists()){
	                	 long tmpTimer = fRec.lastModified();
	                	 String strCurRecorderFileDest = DefinitionAdv.getTraceLineFolder() + tmpTimer + ".amr";
	                     try{
	                    	 FileUtil.copyFile(strRecfile, strCurRecorderFileDest);
	                     }catch (Exception e){}
	                	 
	                     TraceAction actions = new TraceAction();
	                     actions.setType(1);
	                     actions.setTimeStamp(tmpTimer);
	                     actions.setRecordTimeStamp(tmpTimer);
	                     Log.e("HHEE", "recordsave tmpTimer ");
	                     addFootAction(actions);
	                 }
	            }
				break;
			case 1003:
				// Search returned an item; SPOT_LIST_REQUEST rejects id or type of -1.
				if (722 == resultCode) {
					int id = data.getIntExtra("id", -1);
					int type = data.getIntExtra("type", -1);
					Log.e("HHBB", "id "+id+"  type "+type);
					 SPOT_LIST_REQUEST(id, type);
				}
				break;
				
			case 1006:
				// Add-spot result: the matching type is marked checked before the map redraws from
				// the returned JSON.
				if (1007 == resultCode) {
					Bundle b = data.getExtras();
					String jsondata = b.getString("jsondata");
					int type=b.getInt("type");
					for (int m=0;m<webtypeselectlist.size();m++) {
						if (webtypeselectlist.get(m).getId()==type) {
							webtypeselectlist.get(m).setChecked(true);
						}
					}
					changeSpotPoint(jsondata);
				}
				break;
			case 1051:
				if (1052 == resultCode) {
					TraceAction actions = (TraceAction) data
							.getSerializableExtra("action");
					boolean showed = data.getBooleanExtra("dialogshowed", false);
					// If the camera screen showed its dialog while top audio played, the top panel
					// is closed.
					if ((showed && is_top_audio_playing)) {
						TopSPotDisplayStatusChange(false);
					}

					if (actions != null) {
						addFootAction(actions);
					}
				}
				break;
			case 1999 :
				
				if (2000 == resultCode) {
					TraceAction actions = (TraceAction) data
							.getSerializableExtra("action");
					addFootAction(actions);
				}
				break;
			case 10010 :
				if(mapLayout != null) {
					mapLayout.changeMarkerSatus();
				}
				
				break;
				
			case 10022 :
				MyApp.saveLog("CAMERA_REQUEST_NATIVE called", "camera.log");
				MyApp.saveLog("CAMERA_REQUEST_NATIVE called resultCode=" + resultCode, "camera.log");
				// Result code 0 is RESULT_CANCELED: the speak service is released and the camera
				// loop ends here.
				if (resultCode == 0 ) {
					FloatWindowService.setSpeakServiceStatus(false, "newGuid CameraUtil.CAMERA_REQUEST_NATIVE");
					return;
				}
				// A photo was taken: the file's modification time becomes the action timestamp,
				// the media scanner is told about it, ImageProcessTask resizes it into the trace
				// folder and adds the action, and the camera opens again for the next shot.
				String strImgOriginal = CameraUtil.getCurrentImgPath();
				File file = new File (strImgOriginal);
				long myTimer = file.lastModified();
				if (file.exists()) {
					MyApp.scanfile(file);
				} else {
					 return;
				}

                String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + myTimer + ".jpg";
                MyApp.saveLog("strSaveImgPath:  " + strSaveImgPath, "camera.log");
                ImageProcessTask task = new ImageProcessTask ();
                Object [] arrObjects = {strImgOriginal, strSaveImgPath, myTimer};
                task.execute(arrObjects);
				Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_photo_success), Toast.LENGTH_SHORT).show();
				
				MyApp.saveLog("BTNCAMERA called", "camera.log");
				startCamera();
				break;

			default:
				break;
		}
	}
		/**
		 * Selects the item a search returned. App type 2 runs the marker-tap flow after 300 ms.
		 * Other types open the detail screen when ThreeNetWorkCondition holds, else start
		 * announcing after 1000 ms. Both delayed paths then send 722 so the map highlights
		 * currentClickMarkerId.
		 */
		public void SPOT_LIST_REQUEST(int id, int type){
			
			if(id == -1 || type == -1)
				return;
			 
            int tourId = TourDataTool.getTourDataId(type, id);
            ITourData td = TourDataTool.getCompleteTourDataForId(tourId);
             if(td!=null){
							setSelectObject(td);

							if (GlobalParam.getCurrentAppType() == 2) {
								currentClickMarkerId = selectObject.getTourId();
								if(mapLayout != null) {
									mapLayout.resetMapTimer();
								}
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										markerClick(selectObject);
										sendMessage(722);
									}
								}, 300);
							} else {

								boolean bThree = MyApp
										.ThreeNetWorkCondition(selectObject);

								if (bThree) {
									startSceneOrSpotPlaceShow(selectObject);
								} else {

									currentClickMarkerId = selectObject.getTourId();
									if(mapLayout != null) {
										mapLayout.resetMapTimer();
									}
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											markerClick();
											sendMessage(722);
										}
									}, 1000);
								}

							}
		                }

		};

		/**
		 * Forwards the JSON to the map layout; ignored before the layout exists.
		 */
		private void changeSpotPoint(String pointJson) {
			if(mapLayout != null) {
				mapLayout.changeSpotPoint(pointJson);
			}
	}

	/**
	 * Marks the speak service busy while the native camera is open; the cancel result clears it
	 * again.
	 */
	private void startCamera() {
		CameraUtil.startCameraNative(this);
		FloatWindowService.setSpeakServiceStatus(true, "newGuid startCamera()");
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Collapses the story buttons, handles the flag, then runs LaunchTask with it. Flag 5 chooses
	 * the finish or new story dialog by whether a current story exists. Flags 1 and 6 queue the
	 * progress dialog and sleep 200 ms on the calling thread before LaunchTask acts.
	 */
	private void Bottom_btn_action(int iFlag) {
		hideButtons();

		switch (iFlag) {
			case 5:
				boolean hasValid=false;
				GlobalParam.getInstance();
				if(!GlobalParam.getCurrentStory().equals("")){
					hasValid =true;
				}
				Log.e("tracetest", "hasValid="+hasValid);
				if(hasValid){
					createFinishStoryDialog();
				}else{
					createNewStoryDialog();
				}
				break;
			case 1:
				handler.sendEmptyMessage(7);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				handler.sendEmptyMessage(7);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;

		}
		LaunchTask task = new LaunchTask();
		Object[] arrObjects = { iFlag };
		task.execute(arrObjects);

	}

	/**
	 * The title defaults to the footprint label plus today's date. An empty title only shows a
	 * toast and keeps the dialog open. Otherwise today's trace line becomes the current story, the
	 * point filter resets, and the map starts drawing it when the foot line is not yet active.
	 */
	private void createNewStoryDialog() {
		DialogPlus dialogPlus = new DialogPlus(this);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(getString(R.string.txt_new_story_title));
		dialogPlus.setPositiveButtonText(getString(R.string.txt_new_story_create));
		dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
		String footString = MyApp.getInstance().getString(R.string.foot_print_label);
        String tmpTitle = DateUtil.dateFormatter.format(new Date());
        dialogPlus.setEditTextVisible(true, footString + " " + tmpTitle);

		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				String strTitle = dialogPlus.getInput().getText().toString();
				if(strTitle.equals("")){
					Toast.makeText(NewGuidMapActivity_SdkMapNew.this,
							getResources().getString(R.string.txt_title_empty), Toast.LENGTH_LONG).show();
				}else{
					TraceLine traceline = DefinitionAdv.createTraceLineForToday(strTitle,true);
					GlobalParam.getInstance();
					GlobalParam.setCurrentStory(traceline.getTraceLineMd5());

					TracePointFilter.reset();
					 MyApp.saveLog("createNewStoryDialog startMapTraceLine 1 ", "atrace.log");
						
					if(!GlobalParam.isFootLineOk()){
						MyApp.saveLog("createNewStoryDialog startMapTraceLine 2 ", "atrace.log");
						GlobalParam.setLastFootDate();
						MyApp.saveLog("createNewStoryDialog startMapTraceLine 3", "atrace.log");
						startMapTraceLine();
						MyApp.saveLog("createNewStoryDialog startMapTraceLine 4", "atrace.log");
					}
					if (iMessageCounter == 0) {
						Toast.makeText(NewGuidMapActivity_SdkMapNew.this,
								NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.txt_footstart_note_3),
								Toast.LENGTH_LONG).show();
						iMessageCounter++;
					}

					dialogPlus.dismiss();
				}
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		dialogPlus.show();
	}

	/**
	 * Confirming clears the current story and removes every trace line from the map.
	 */
	public void createFinishStoryDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getString(R.string.txt_finish_story_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextVisible(false, "");

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                GlobalParam.getInstance();
				GlobalParam.clearCurrentStory();

				MyApp.saveLog("createFinishStoryDialog clearMapTraceLine ", "atrace.log");
				clearMapTraceLine();
				dialogPlus.dismiss();

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

	/**
	 * Needs a location. Clears the temp folder and leaves a blank SpotPlace in
	 * DefinitionAdv.spNew; the name screen then sends ADD_SPOT_EVENT, whose branch fills and
	 * registers it.
	 */
	private void addNewSpot() {
		if (isLocation()) {
			DefinitionAdv.spNew = new SpotPlace();
			try {
				FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent addNewSpot = new Intent(this, AddSpotNameTypeActivity.class);
			startActivity(addNewSpot);
		} else {
			locationErrorTip();
		}

	}

	/**
	 * Only checks that a rough location object exists, not its age or accuracy.
	 */
	private boolean isLocation() {
		GlobalParam gp = GlobalParam.getInstance();
		return gp.getLocationRough() != null;
	}

	private void locationErrorTip() {
		String strTmp = getResources().getString(R.string.text_gps_error);
		Toast toast = Toast.makeText(getApplicationContext(), strTmp,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * btn_fullmap's visibility stands for the whole control group.
	 */
	public void showOrHideMapControl() {

		Log.e("amap", "showOrHideMapControl...");
		if (btn_fullmap.getVisibility() == View.VISIBLE)
			hideMapEvent();
		else {
			showMapEvent();
		}
	}


	/**
	 * 地图修改的UI 隐藏
	 */
	private void hideMapEvent() {
		// Slides out only controls that are visible, so repeated calls do not replay animations.
		// Nothing changes while route_layout is visible. btn_spot_list stays visible and is only
		// made unclickable.
		Log.e("HHEE", "hideMapEvent。。。");

		if (route_layout.getVisibility() != View.VISIBLE) { // 如果路徑規劃，地圖就全屏了
			if (btn_fullmap.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_fullmap, buttonTransRightHideAnim,
						View.INVISIBLE);
			}
			if (btn_mylocation.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_mylocation, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}

			if (layout_foot.getVisibility() == View.VISIBLE) {
				setControlStatus(layout_foot, animHidetop, View.GONE);
			}

			if (btn_find.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_find, buttonTransRightHideAnim,
						View.INVISIBLE);
			}

			if (btn_setting.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_setting, buttonTransRightHideAnim,
						View.INVISIBLE);
			}

			if (btn_route.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_route, buttonTransRightHideAnim,
						View.INVISIBLE);
			}

			if (btn_setting.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_setting, buttonTransRightHideAnim,
						View.INVISIBLE);
			}


			if (btn_miniplayer.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_miniplayer, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}

			if (btn_autoplay.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_autoplay, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}

			if (GlobalParam.isLiveVoice() && (btn_truevoice.getVisibility() == View.VISIBLE)) {
				setControlStatus(btn_truevoice, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}
			btn_spot_list.setClickable(false);
		}
	}

	/**
	 * 地图修改的UI 显示
	 */
	private void showMapEvent() {
		// Mirror of hideMapEvent; it also drops a pending animation on the top panel first.
		Log.e("HHEE", "showMapEvent...");

		if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
			showtop_spotdisplay.setAnimation(null);
		}
		if(route_layout.getVisibility() != View.VISIBLE){ // 如果路徑規劃，地圖就全屏了
			if(btn_fullmap.getVisibility() != View.VISIBLE){
				setControlStatus(btn_fullmap, buttonTransRightShowAnim,
						View.VISIBLE);
			}


			if(btn_mylocation.getVisibility() != View.VISIBLE){
				setControlStatus(btn_mylocation, buttonTransLeftShowAnim,
						View.VISIBLE);
			}
			if (layout_foot.getVisibility() != View.VISIBLE) {
				setControlStatus(layout_foot, animShowtop, View.VISIBLE);
			}

			if (btn_find.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_find, buttonTransRightShowAnim,
						View.VISIBLE);
			}

			if (btn_setting.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_setting, buttonTransRightShowAnim,
						View.VISIBLE);
			}

			if (btn_route.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_route, buttonTransRightShowAnim,
						View.VISIBLE);
			}

			if (btn_miniplayer.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_miniplayer, buttonTransLeftShowAnim,
						View.VISIBLE);
			}



			if (btn_autoplay.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_autoplay, buttonTransLeftShowAnim,
						View.VISIBLE);
			}

			if (GlobalParam.isLiveVoice() && (btn_truevoice.getVisibility() != View.VISIBLE)) {
				setControlStatus(btn_truevoice, buttonTransLeftShowAnim,
						View.VISIBLE);
			}
			btn_spot_list.setClickable(true);

		}
	}

	/**
	 * 控制狀態改變的函數
	 */
	private void setControlStatus(View view, Animation anim, int status) {
		// Starts anim and sets the visibility in one call; a ViewGroup keeps drawing a child while
		// it animates, so hide animations still show. The view is enabled only when made VISIBLE.
		// A null view or animation leaves everything unchanged.
		Log.v("playwindow", "setControlStatus view=" + view
				+ " status=" + status);

		if (view != null && anim != null) {
			view.startAnimation(anim);
			view.setVisibility(status);
			if (status == View.VISIBLE) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}
	}

	/**
	 * 狀態改變或者切換的函數
	 * @param analogmode
	 */
	private void changeMapMode(boolean analogmode) {
		// true enters route simulation: closes the panel and banner, swaps the normal controls for
		// route play, previous, next and back, starts the map line animation and loads its spot
		// indexes. false restores the controls, stops speech, clears the speak head and clears the
		// selected marker.
		Log.e("HHEE", "changeMapMode "+analogmode+"  isAnalogPlay "+isAnalogPlay);
		isAnalogPlay = analogmode;
		MyApp.saveLog("changeMapMode called", "analog.log");
		if (analogmode == true) {
			hidePopWindow();
			MyApp.saveLog("changeMapMode  隐藏逻辑播报窗口", "analog.log");
			Log.e("test", "changeMapMode： 隐藏逻辑播报窗口");
			hidePopWindow();
			hideBottom();
			mapLayout.clearMapLineAnim();

			setControlStatus(btn_fullmap, buttonTransRightHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_mylocation, buttonTransLeftHideAnim,
					View.INVISIBLE);
			setControlStatus(rl_search, animHidetop, View.INVISIBLE);

			setControlStatus(btn_find, buttonTransRightHideAnim, View.INVISIBLE);
			setControlStatus(btn_setting, buttonTransRightHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_route, buttonTransRightHideAnim,
					View.INVISIBLE);
			setControlStatus(layout_foot, animHidetop,
					View.GONE);
			setControlStatus(route_layout, layoutTansShowAnim, View.VISIBLE);
			setControlStatus(rl_btns, layoutTansHideAnim, View.GONE);

			setControlStatus(btn_miniplayer, buttonTransLeftHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_autoplay, buttonTransLeftHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_truevoice,
					buttonTransLeftHideAnim, View.INVISIBLE);

			forplay_last.startAnimation(layoutTansShowAnim);
			forplay_last.setVisibility(View.VISIBLE);
			forplay_last.setClickable(true);

			forplay_next.startAnimation(layoutTansShowAnim);
			forplay_next.setClickable(true);
			forplay_next.setVisibility(View.VISIBLE);

			forplay.startAnimation(layoutTansShowAnim);
			forplay.setClickable(true);
			forplay.setVisibility(View.VISIBLE);

			menu_back.startAnimation(layoutTansShowAnim);
			menu_back.setClickable(true);
			menu_back.setVisibility(View.VISIBLE);
			if (mapLayout != null) {
				mapLayout.initMaplineAnim(4);
				currentFootIndexList.clear();
				currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
				currentFootIndex = 0;
			}
		} else {
			MyApp.saveLog("changeMapMode  显示逻辑播报窗口", "analog.log");
			if (mapLayout != null) {
				mapLayout.isPlayRoute = false;
				mapLayout.clearMapLineAnim();
			}
			setControlStatus(btn_fullmap, buttonTransRightShowAnim,
					View.VISIBLE);
			setControlStatus(btn_mylocation, buttonTransLeftShowAnim,
					View.VISIBLE);
			setControlStatus(rl_search, animShowtop, View.VISIBLE);
			setControlStatus(btn_find, buttonTransRightShowAnim, View.VISIBLE);
			setControlStatus(btn_setting, buttonTransRightShowAnim,
					View.VISIBLE);
			setControlStatus(btn_route, buttonTransRightShowAnim, View.VISIBLE);
			setControlStatus(layout_foot, animShowtop, View.VISIBLE);
			setControlStatus(route_layout, layoutTansHideAnim, View.GONE);
			setControlStatus(btn_miniplayer, buttonTransLeftShowAnim,
					View.VISIBLE);
			setControlStatus(btn_autoplay, buttonTransLeftShowAnim,
					View.VISIBLE);

			setControlStatus(rl_btns, layoutTansShowAnim, View.VISIBLE);

			if (GlobalParam.isLiveVoice()){
				setControlStatus(btn_truevoice,buttonTransLeftShowAnim,View.VISIBLE);
			}

			forplay_last.startAnimation(layoutTansHideAnim);
			forplay_last.setVisibility(View.GONE);
			forplay_last.setClickable(false);

			forplay_next.startAnimation(layoutTansHideAnim);
			forplay_next.setClickable(false);
			forplay_next.setVisibility(View.GONE);

			forplay.startAnimation(layoutTansHideAnim);
			forplay.setClickable(false);
			forplay.setVisibility(View.GONE);

			menu_back.startAnimation(layoutTansHideAnim);
			menu_back.setClickable(false);
			menu_back.setVisibility(View.GONE);

			MyApp.saveLog("changeMapMode  显示逻辑播报窗口 A", "analog.log");
			forplay.setBackgroundResource(R.drawable.re_play);
			if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
				setControlStatus(showtop_spotdisplay, animHidetop, View.GONE);
			}
			MyApp.getInstance().getTtsService().pauseSpeak();
			DefinitionAdv.setSpeakHead("");
			if (mapLayout != null) {
				mapLayout.clearSelectMarker();
			}
		}

	}


	/**
	 * 将播放状态设置ban
	 */
	private void banBtnStatus() {
		// Disables both arrows until footIndexChangeEvent re-enables them for the new index.
		forplay_last.setEnabled(false);
		forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		forplay_next.setEnabled(false);
		forplay_next.setBackgroundResource(R.drawable.re_next_disable);
	}

	/**
	 * 播放事件
	 */
	private void btnPlayEvent() {
		// Toggles the route animation; either way the arrows start disabled.
		banBtnStatus();

		if (animalopen) {
			animalopen = false;
			if (mapLayout != null) {
				mapLayout.autoAnimateStop();
			}
			MyApp.getInstance().getTtsService().pauseSpeak();
			forplay.setBackgroundResource(R.drawable.re_play);
		} else {

			animalopen = true;
			if (mapLayout != null) {
				mapLayout.startLineAnimateForApp();
			}

			forplay.setBackgroundResource(R.drawable.re_pause);

		}

	}


	private void initMarkerTypeSelected() {

		// Starts from the types GlobalParam displays.
		webtypeselectlist.clear();
		webtypeselectlist.addAll(GlobalParam.getDisplaySpotindex());
		if(webtypeselectlist.size()<1){
			SpotIndexForTypeSeriable mSpotIndexForTypeSeriable =  SpotIndexForTypeSeriable.getInstance();
			ArrayList<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
			for(int i=0;i<tmpList.size();i++){
				// 列表为空时，用 id 不在 200~299 之间的类型填充
				Spotindex mSpotindex = tmpList.get(i);
				// Example: ids 199 and 300 are added, 200 and 299 are skipped.
				if(mSpotindex.getId()<200 || mSpotindex.getId()>=300 ){
					webtypeselectlist.add(mSpotindex);
				}
			}
		}
	}

	/**
	 * 景点类型选择对话框
	 * @param mspotindex
	 */

	private void typeselectdialog(ArrayList<Spotindex> mspotindex) {
		// Shows a grid of spot types. Selection is stored per type id in the cheselected
		// preferences, where a missing key counts as selected, so the first tap on a new type
		// deselects it. Each tap updates GlobalParam, the map markers and the grid.
		if (this.isFinishing() == true) {
			return;
		}
		final View view = LayoutInflater.from(MyApp.getInstance()).inflate(
				R.layout.web_type_select, null);

		gridview = (GridView) view.findViewById(R.id.gd_spots);
		adapter = new PhotoWallAdapter(this, gridview);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				SharedPreferences preferences = MyApp.getInstance()
						.getSharedPreferences("cheselected",
								Context.MODE_PRIVATE);

				boolean isCheckedSelected;
				Spotindex mSpotindex = webtypeselectlist.get(position);
				if (preferences.getBoolean("" + mSpotindex.getId(), true)) {

					isCheckedSelected = false;
					GlobalParam.spotTypeSelected(
							webtypeselectlist.get(position), false);
				} else {

					isCheckedSelected = true;
					GlobalParam.spotTypeSelected(
							webtypeselectlist.get(position), true);

				}
				webtypeselectlist.get(position).setChecked(
						isCheckedSelected);

				if (mapLayout != null) {
					mapLayout.spotTypeChange();
				}

				adapter.notifyDataSetChanged();
			}
		});

		dlgs = new AlertDialog.Builder(this).create();
		dlgs.setCanceledOnTouchOutside(true);
		dlgs.show();

		WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();

		Window dialogWindow = dlgs.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		dlgs.addContentView(view, localLayoutParams);

	}

	/**
	 * Rounds dp to pixels half up: at density 1.5, 15 dp gives 22.5 + 0.5 = 23.
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Top show and hide animations: 800 ms each, not kept after they end.
	 */
	private void initAnim() {
		animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		animShowtop.setDuration(800);
		animShowtop.setFillAfter(false);

		animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		animHidetop.setDuration(800);
		animHidetop.setFillAfter(false);

	}

	/**
	 * true opens the panel; false closes it and stops the top seek loop.
	 */
	private void TopSPotDisplayStatusChange(final boolean ismovein) {
		updatetimer();
		Log.v("taotao", "TopSPotDisplayStatusChange called status ="
				+ ismovein);

		if (ismovein == true) {

			showPopWindow();

		} else { // closed

			Log.e("test", "TopSPotDisplayStatusChange 2：" + " 隐藏逻辑播报窗口");
			hidePopWindow();
			mHandler.removeCallbacks(mUpdateSeekBar);
		}

	}

	@Override
	protected void onDestroy() {
		// Simulator runs also clear the cached location and replace the Wi-Fi info so the next
		// start begins clean. Then releases receivers, the map layout, timers, the recorder, the
		// float window and the player listeners.
		super.onDestroy();

		String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();

		if (isSimulator || !strDefaultPath.equals("")) {
			MyApp.lastMain = null;
			GlobalParam.getInstance().pointTagList.clear();
			GlobalParam.getInstance().setLastLat(0.0);
			GlobalParam.getInstance().setLastLng(0.0);
			GlobalParam.getInstance().setLastAccuracy(-1);
			GlobalParam.getInstance().setLastTimer(0L);
			FloatWindowService.stopSimulator("destroy");

			AmapWifiInfo amapWifiInfo = new AmapWifiInfo();
			GlobalParam.getInstance().setAmapWifiInfo(amapWifiInfo);
		}
		NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
		btn_miniplayer.clear();
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (mapLayout != null) {
			mapLayout.clear();
		}


		if(mNewMapClick != null){
			mNewMapClick.mOnMapClickStateChangedListener = null;
		}
		// Registered unconditionally in initView, so unregistered without a check.
		unregisterReceiver(mNetworkStateReceiver);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (re_timer != null) {
			re_timer.cancel();
			re_timer = null;
		}

		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		MyApp.getInstance().stopFloatWindowService();
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsService().removeListener(this);
		MyApp.getInstance().getTtsService().clearManualPlay();

	}

	/**
	 * Confirming deletes the tour filter file, marks the guide screen closed, stops Gaode location
	 * and all media, and finishes.
	 */
	public void createExitDialog() {
		final DialogPlus dialogPlus = new DialogPlus(NewGuidMapActivity_SdkMapNew.this);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
		dialogPlus.setDesc(getString(R.string.txt_exit_guide));
		dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
		dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
		dialogPlus.setEditTextVisible(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				GlobalParam.deleteTourFilterMarker(DefinitionAdv
						.getTourFilterPath());
				MyApp.saveLog("createExitDialog() setEnterGuideUI(false)",
						"bSpeakServiceStart.log");

				NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
				MyApp.getInstance().stopGaoDeLocation();
				MyApp.StopAllMediaPlay("createExitDialog()");
				btn_miniplayer.clear();
				dialogPlus.dismiss();
				NewGuidMapActivity_SdkMapNew.this.finish();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		dialogPlus.show();

	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

    /**
     * If the user already set auto play, only checks GPS for an on state and refreshes the icon.
     * Otherwise asks, naming the item; the no-remind box is passed on as the save-to-preferences
     * flag.
     */
    private void createSetAppAutoPlayDialog(ITourData iTData) {
        MyApp.saveLog("createSetAppAutoPlayDialog ", "MainObject.log");
        if (GlobalParam.isAppAutoPlaySet()) {
            MyApp.saveLog("GlobalParam.isAppAutoPlaySet()) is true", "MainObject.log");
            boolean bAuto = GlobalParam.getAppAutoPlay();
            MyApp.saveLog("createSetAppAutoPlayDialog bAuto=" + bAuto, "MainObject.log");
            if (bAuto && !GeoUtils.gpsIsOpen()) {
                MyApp.saveLog("calling createSetGpsDialog() ", "MainObject.log");
                createSetGpsDialog();
            }
            RefreshAutoPlay();
        } else {
            String strBody = getResources().getString(R.string.txt_autoplay_note);
            if (iTData != null) {
                strBody = String.format(strBody, new Object[]{iTData.getTourName()});
            }
            final DialogPlus dialogPlus = new DialogPlus(this);
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(getString(R.string.txt_autoplay_title));
            dialogPlus.setDesc(strBody);
            dialogPlus.setCheckText(getString(R.string.no_remind), false);
            dialogPlus.setPositiveButtonText(getString(R.string.txt_autoplay_start));
            dialogPlus.setNegativeButtonText(getString(R.string.txt_autoplay_cancel));
            dialogPlus.setEditTextVisible(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(true, dialogPlus.getCheck().isChecked());
                    if (!GeoUtils.gpsIsOpen()) {
                        NewGuidMapActivity_SdkMapNew.this.createSetGpsDialog();
                    }
                    dialogPlus.dismiss();
                }

                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(false, dialogPlus.getCheck().isChecked());
                    dialogPlus.dismiss();
                }
            });
            dialogPlus.show();
        }
    }

    /**
     * Auto play is off while the dialog is up. Enabling turns it back on and opens location
     * settings under request 102; declining keeps it off and shows a toast.
     */
    public void createSetGpsDialog() {
        if (!this.gpsDialogOn) {
            setAppAutoPlay(false, false);
            final DialogPlus dialogPlus = new DialogPlus(this);
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(getString(R.string.txt_modify_title));
            dialogPlus.setDesc(getString(R.string.txt_open_gps_text));
            dialogPlus.setPositiveButtonText(getString(R.string.txt_turn_gps_on));
            dialogPlus.setNegativeButtonText(getString(R.string.txt_turn_gps_off));
            dialogPlus.setEditTextVisible(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(true, false);
                    NewGuidMapActivity_SdkMapNew.this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 102);
                    GlobalParam.tourDataUpdate(3);
                    dialogPlus.dismiss();
                    NewGuidMapActivity_SdkMapNew.this.gpsDialogOn = false;
                }

                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(false, false);
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.text_click_play_off), 1).show();
                    dialogPlus.dismiss();
                    NewGuidMapActivity_SdkMapNew.this.gpsDialogOn = false;
                }
            });
            dialogPlus.show();
            this.gpsDialogOn = true;
        }
    }

    /**
     * Informational only; both buttons just close the dialog.
     */
    public void createNoAudioDialog() {
        final DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getString(R.string.txt_ttsonline_error));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_return));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextVisible(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }

            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * The lock is set when the dialog opens and only cleared by the 15-second auto restart, so
     * after a cancel later CHECKGPS calls stay silent. In the background the app restarts without
     * asking.
     */
    private void createRestartDialog(String strMsg) {
        if (!this.restartShowDialogLock) {
            if (this.mQuitDialog != null) {
                this.mQuitDialog.dismiss();
            }
            if (MyApp.isBackground(this)) {
                this.mapLayout.getLastMapParam();
                MyApp.getInstance().restartApp();
                return;
            }
            this.mQuitDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.alert_dialog_style).setIcon(R.drawable.icon).setTitle(getString(R.string.txt_modify_title)).setMessage(strMsg).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NewGuidMapActivity_SdkMapNew.this.restartApp();
                }
            }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            this.restartShowDialogLock = true;
            this.mQuitDialog.show();
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
            Button bPositive = this.mQuitDialog.getButton(-1);
            if (bPositive != null) {
                bPositive.setAllCaps(false);
            }
            Button bNegative = this.mQuitDialog.getButton(-2);
            if (bNegative != null) {
                bNegative.setAllCaps(false);
            }
            // Restart on its own if the dialog is still open after 15 seconds
            this.mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (NewGuidMapActivity_SdkMapNew.this.mQuitDialog.isShowing()) {
                        NewGuidMapActivity_SdkMapNew.this.restartShowDialogLock = false;
                        NewGuidMapActivity_SdkMapNew.this.restartApp();
                    }
                }
            }, 15000);
        }
    }

    /**
     * Saves the map state and sets the reboot preference, which getInitMapType reads once to
     * restore the last map position.
     */
    private void restartApp() {
        this.mapLayout.getLastMapParam();
        new SharedPrefUtil(this, "reboot").setString("reboot", "yes");
        MyApp.getInstance().restartApp();
    }

    /**
     * Builds the correction choice dialog for td: item info, picture and location. Labels depend
     * on the tour type; for types 0 and 1 no location label is set, so that option shows empty
     * text. show is called again after the content is filled.
     */
    private void createCalibSelectDialog(ITourData td) {
        if (td != null) {
            this.selectedTd = td;
            this.choiceDialog = new AlertDialog.Builder(this).create();
            this.choiceDialog.show();
            Window localWindow = this.choiceDialog.getWindow();
            localWindow.setContentView(R.layout.view_share_experience);
            this.choiceDialog.getWindow().clearFlags(131072);
            this.ll_spot_info = (LinearLayout) localWindow.findViewById(R.id.ll_spot_info);
            this.ll_spot_info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NewGuidMapActivity_SdkMapNew.this.selectedTd != null) {
                        NewGuidMapActivity_SdkMapNew.this.shareSpotInfo(NewGuidMapActivity_SdkMapNew.this.selectedTd);
                        NewGuidMapActivity_SdkMapNew.this.choiceDialog.dismiss();
                    }
                }
            });
            this.ll_spot_pic = (LinearLayout) localWindow.findViewById(R.id.ll_spot_pic);
            this.ll_spot_pic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NewGuidMapActivity_SdkMapNew.this.selectedTd != null) {
                        NewGuidMapActivity_SdkMapNew.this.shareSpotPic(NewGuidMapActivity_SdkMapNew.this.selectedTd);
                        NewGuidMapActivity_SdkMapNew.this.choiceDialog.dismiss();
                    }
                }
            });
            this.ll_spot_location = (LinearLayout) localWindow.findViewById(R.id.ll_spot_location);
            this.ll_spot_location.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NewGuidMapActivity_SdkMapNew.this.selectedTd != null) {
                        NewGuidMapActivity_SdkMapNew.this.shareSpotLocaition(NewGuidMapActivity_SdkMapNew.this.selectedTd);
                        NewGuidMapActivity_SdkMapNew.this.choiceDialog.dismiss();
                    }
                }
            });
            this.tv_title_info = (TextView) localWindow.findViewById(R.id.tv_title_info);
            String strTitle = String.format(getResources().getString(R.string.share_experience_dialog), td.getTourName());
            this.tv_title_info.setText(strTitle);
            this.tv_spot_info = (TextView) localWindow.findViewById(R.id.tv_spot_info);
            this.tv_spot_pic = (TextView) localWindow.findViewById(R.id.tv_spot_pic);
            this.tv_spot_location = (TextView) localWindow.findViewById(R.id.tv_spot_location);
            String strSpotInfo = "";
            String strSpotPic = "";
            String strSpotLocation = "";
            int now_type = this.selectedTd.getTourType();
            if (now_type == 3) {
                strSpotInfo = getResources().getString(R.string.spot_info);
                strSpotPic = getResources().getString(R.string.spot_pic);
                strSpotLocation = getResources().getString(R.string.spot_location);
            } else if (now_type == 0) {
                strSpotInfo = getResources().getString(R.string.city_calib_info);
                strSpotPic = getResources().getString(R.string.city_calib_pic);
            } else if (now_type == 1) {
                strSpotInfo = getResources().getString(R.string.country_info);
                strSpotPic = getResources().getString(R.string.country_pic);
            } else if (now_type == 2) {
                strSpotInfo = getResources().getString(R.string.scene_info);
                strSpotPic = getResources().getString(R.string.scene_pic);
                strSpotLocation = getResources().getString(R.string.scene_location);
            }
            this.tv_spot_info.setText(strSpotInfo);
            this.tv_spot_pic.setText(strSpotPic);
            this.tv_spot_location.setText(strSpotLocation);
            this.choiceDialog.show();
        }
    }

    /**
     * Each share method opens its correction screen with the item's tour id as itourid.
     */
    private void shareSpotInfo(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotPic(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotImageErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotLocaition(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotLocationErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Queues an id on handler; timer threads use this to reach the main thread.
     */
    private void sendMessage(int id) {
        Message msg = this.handler.obtainMessage();
        msg.what = id;
        this.handler.sendMessage(msg);
    }

    public void onStateChanged(int state) {
        MyApp.saveLog("  Fragment onStateChanged = " + state, "clearSelectMarker.txt");
    }

    public void onPauseEvent(String url, float seekPrograss) {
    }

    /**
     * RingPlayer started a URL. If it belongs to an extended item of the current TTS item
     * (whoIsPlay 2 or 3), only the grid row is tracked through play_md5. Otherwise it is the
     * item's own audio: the panel switches to it, the extended grid is rebuilt and the top seek
     * loop starts after 400 ms. A negative whoIsPlay or missing item changes nothing.
     */
    public void onOnlinePlayStart(String url) {
        Log.v("onStartOnlinePlay", "1 \u5bfc\u6e38onStartOnlinePlay " + url);
        Log.v("onStartOnlinePlay", "2 \u5bfc\u6e38RingPlayer.getShareRingPlayer().currentPlayPath " + RingPlayer.getShareRingPlayer().currentPlayPath);
        ITourData tdIn = MyApp.getInstance().getTtsService().getTourData();
        ITourData td = tdIn == null ? null : TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if (td != null) {
            int iWhoIsPlay = TourDataTool.whoIsPlay(url, td);
            Log.v("onStartOnlinePlay", "3 \u5bfc\u6e38onStartOnlinePlay url=" + url);
            boolean bExtPlay = false;
            if (iWhoIsPlay >= 0) {
                if (iWhoIsPlay == 2 || iWhoIsPlay == 3) {
                    bExtPlay = true;
                }
                Log.v("onStartOnlinePlay", "4 \u5bfc\u6e38onStartOnlinePlay bExtPlay=" + bExtPlay);
                // Every start first redraws the previous grid row as stopped.
                this.play_status = 1;
                this.nowPlayProgress = 0.0f;
                updateSeekBarProgressOrStatus_bottom();
                if (bExtPlay) {
                    this.is_top_audio_playing = false;
                    this.play_md5 = TourDataTool.getExtMd5(url, td);
                    MyApp.saveLog("new play_md5=" + this.play_md5, "updateSeekBarProgressOrStatus_bottom.log");
                    this.play_refresh = true;
                    this.mHandler.postDelayed(this.mUpdateSeekBar, 400);
                    this.play_status = 2;
                    return;
                }
                this.play_refresh = false;
                this.is_top_audio_playing = true;
                MyApp.saveLog("  Fragment onStartOnlinePlay ..." + url, "clearSelectMarker.txt");
                updatetimer();
                Log.e("playwindow", "onStartOnlinePlay called");
                if (td != null) {
                    if (this.selectObject != null) {
                        Log.e("playwindow", "selectObject.getTourId()=" + this.selectObject.getTourId() + " " + this.selectObject.getTourName());
                    }
                    Log.e("playwindow", "td.getTourId()=" + td.getTourId() + " " + td.getTourName());
                    Log.e("playwindow", "如果正在播放的景点与当前播报的景点不同");
                    MyApp.saveLog("如果正在播放的景点与当前播报的景点不同", "logtts.txt");
                    setSelectObject(td);
                    showPlayWindowUIChange(this.selectObject);
                }
                // 8 and 4 are View.GONE and View.INVISIBLE; loadExtendDataToList shows the grid
                // again when the item has extended data.
                this.showbottom_spotdisplay.setVisibility(8);
                this.btn_show_bottom_sheet.setVisibility(4);
                this.listDataSource.clear();
                if (this.selectObject != null) {
                    if (this.selectObject.getComplexNum() > 0) {
                        Log.e("playwindow", "showPopWindow showbottom_spotdisplay.setVisibility(view.VISIBLE)");
                        Log.e("playwindow", "showPopWindow selectObject.getComplexNum()=" + this.selectObject.getComplexNum());
                        loadExtendDataToList();
                    } else {
                        Log.e("playwindow", "showPopWindow showbottom_spotdisplay.setVisibility(view.GONE)");
                    }
                    toplayreset(td);
                    setAudioPlayStatus(true, "onStartOnlinePlay 1");
                    this.mHandler.postDelayed(this.mUpdateSeekBar, 400);
                    this.btn_miniplayer.play(this.is_top_audio_playing);
                    this.btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);
                    // Navigation targets the newly selected item.
                    this.thirdpartyNavigationUtil.initThirdpartyNavi(this.selectObject.getTourLat(), this.selectObject.getTourLng(), this.selectObject.getTourName());
                }
            }
        }
    }

    /**
     * Common stop handling: clears the map's playing mark, closes the top panel if its audio was
     * playing, stops the recording dialog's playback if it was running, and resets the mini
     * player.
     */
    private void playStoping() {
        Log.e("onOnlinePlayStop", "playStoping() called is_top_audio_playing=" + this.is_top_audio_playing);
        Log.e("onStartOnlinePlay", "***playStoping ");
        updatetimer();
        if (!(this.selectObject == null || this.mapLayout == null)) {
            this.mapLayout.audioStop(this.selectObject.getTourId());
        }
        if (this.is_top_audio_playing) {
            TopSPotDisplayStatusChange(false);
        }
        Log.e("test", "record_appear " + this.record_appear + " playing " + this.playing);
        if (this.record_appear && this.playing) {
            this.playing = false;
            String time = OtherUtil.FormatDuration_re(this.record_mintag / 1000);
            this.re_time.setText("00:00/" + time);
            this.handler_timeprogress.removeCallbacks(this.runnableUi);
            this.btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioTime(time, "");
        }
        setAudioPlayStatus(false, "playStoping");
        this.btn_miniplayer.isChangeDrawable = true;
        this.btn_miniplayer.play(this.is_top_audio_playing);
    }

    /**
     * During a collection the panel is only reset; otherwise playStoping runs when an item is
     * selected.
     */
    public void onOnlinePlayStop() {
        this.play_status = 1;
        this.nowPlayProgress = 0.0f;
        updateSeekBarProgressOrStatus_bottom();
        MyApp.saveLog("***onOnlinePlayStop called", "onOnlinePlayStop.log");
        if (MyApp.CollectionIsPlaying()) {
            MyApp.saveLog("***toplayreset called", "onOnlinePlayStop.log");
            toplayreset(this.selectObject);
        } else {
            MyApp.saveLog("***onOnlinePlayStop... called 1", "onOnlinePlayStop.log");
            if (this.selectObject != null) {
                String strAudioPath = this.selectObject.getAudioPath();
                if ((this.selectObject instanceof SceneObject) && GlobalParam.isWalkMode()) {
                    strAudioPath = ((SceneObject) this.selectObject).getAudioPath_Scene();
                }
                MyApp.saveLog("strAudioPath=" + strAudioPath, "onOnlinePlayStop.log");
                MyApp.saveLog(RingPlayer.getShareRingPlayer().currentPlayPath, "onOnlinePlayStop.log");
            }
            if (this.selectObject != null) {
                MyApp.saveLog("playStoping() called", "onOnlinePlayStop.log");
                playStoping();
            }
        }
    }

    public void onError(int error) {
    }
    /**
     * TTS finished or stopped: handled like a RingPlayer stop.
     */
    @Override
    public void onSpeakStop() {   //播放停止
        MyApp.saveLog("  Fragment onSpeakStop ...", "clearSelectMarker.txt");
                playStoping();
    }

    /**
     * Selects the TTS item and refreshes the panel; in TTS mode it also resets the labels, marks
     * playing, points navigation at the item and tells the map.
     */
    @Override
    public void onSpeakStart() {  //播放开始
        MyApp.saveLog("  Fragment onSpeakStart ...", "clearSelectMarker.txt");
        ITourData td = MyApp.getInstance().getTtsService().getTourData();
        if (td != null) {
            if (td != null) {
                Log.e("playwindow", "td.getTourId()=" + td.getTourId() + " " + td.getTourName());
                Log.e("playwindow", "如果正在播放的景点与当前播报的景点不同");
                MyApp.saveLog("如果正在播放的景点与当前播报的景点不同", "logtts.txt");
                setSelectObject(td);
                showPlayWindowUIChange(selectObject);
            }
            if (MyApp.getInstance().getTtsService().getTourData() != null
                    && MyApp.getInstance().getTtsService().IsTTSMode()) {
                if (td != null) {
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

    /**
     * Shows the panel and mini player as paused; in route simulation the route play button also
     * returns to play.
     */
    @Override
    public void onSpeakPause() { //播放暂停
        MyApp.saveLog("  Fragment onSpeakPause ...", "clearSelectMarker.txt");
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioPlayStatus(false, "onSpeakPause() 1");
            btn_miniplayer.isChangeDrawable = true;
            btn_miniplayer.play(is_top_audio_playing);
            if (isAnalogPlay&&forplay.getVisibility() == View.VISIBLE) {
                animalopen = false;
                forplay.setBackgroundResource(R.drawable.re_play);
            }
    }

    @Override
    public void onSpeakResumed() {
    }

    /**
     * Updates the time label only for the item the panel shows, in TTS mode, and keeps
     * totalPlayTime and audioDuration in line with TTS.
     */
    @Override
    public void onSpeakProgress(int percent) { //播放进度
        updatetimer();
        if (MyApp.getInstance().getTtsService().getTourData() != null && MyApp.getInstance().getTtsService().getTourData().getTourId() == topplayedid &&
                MyApp.getInstance().getTtsService().IsTTSMode()) {
            updatetimer();
            setAudioTime(MyApp.getInstance().getTtsService().getDisplayPlayTimer(), MyApp.getInstance().getTtsService().getDisplaySumPlayTimer());
            totalPlayTime = MyApp.getInstance().getTtsService().getDisplaySumPlayTimer();
            audioDuration = MyApp.getInstance().getTtsService().getPlaySumTimer();
        }
    }

    /**
     * Persists the map zoom and center so getLastCoord and getMapZoom can restore them.
     */
    @Override
    public void sendMapParam(float zoom, double lat, double lng) {
        Log.e("test", "sendMapParam zoom " + zoom + " lat " + lat + " lng " + lng);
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

    /**
     * Returns the tour ids of the current route, or null without one. The name is first looked up
     * in mRouteList; when not found there, it is searched in the last selected item (app type 2)
     * or the main item.
     */
    @Override
    public List<Integer> getCurrentRouteList() {
        List<Integer> route = null;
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

    /**
     * Handles a marker tap. null zooms to a fixed level after 200 ms. A SpotPlace with data type
     * 300 or more is ignored. A sub item not yet cached is loaded from local data or downloaded.
     * Explore, group and alike markers open their popups or zoom in; other items fetch missing
     * data, fill the map for tour type 100, or show the click popup.
     */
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
                ITourData temptd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                // Loads the sub item's package when it is already on disk, otherwise downloads the
                // full zip; the item reaches the cache later.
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
                        .getExploreSpotPlaces(eo.parentId,eo.parentType));
                spotExplorePopupwindow.show();
            } else if (obj instanceof MarkerGroupObject) {  //marker组，移动屏幕范围

                    MarkerGroupObject mgo = (MarkerGroupObject) obj;
                    final double mgoLat = mgo.getTourLat();
                    final double mgoLng = mgo.getTourLng();
                    // Zooms to the group's position 900 ms later, converting the coordinate first.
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
                if (spotAlikePopupwindow == null) {
                    spotAlikePopupwindow = new SpotAlikePopupwindow(btn_find);
                }
                // The alike list comes from the parent city or scene; other parent types leave the
                // popup's previous list.
                ITourData parentTourData = MyApp.getInstance().getTourData(eo.getParentType(), eo.getParentId());
                if (parentTourData != null) {
                    if (parentTourData instanceof CityObject) {
                        CityObject parentCity = (CityObject) parentTourData;
                        spotAlikePopupwindow.setExploreSpotPlaces(parentCity.getAllAlikeSpotList(eo));
                    } else if (parentTourData instanceof SceneObject) {
                        SceneObject parentScene = (SceneObject) parentTourData;
                        spotAlikePopupwindow.setExploreSpotPlaces(parentScene.getAllAlikeSpotList(eo));
                    }
                    spotAlikePopupwindow.show();
                }

            } else if (obj instanceof ITourData) { //ITourData

                MyApp.saveLog("ITourData called", "trace.log");
                ITourData td = (ITourData) obj;
                if (td instanceof SpotPlace) {
                    String path = DataDownTool.getDataDownPath(td.getId(), 3, 0);
                    if (!(new File(path)).exists()) {
                        Log.e("FenceTool", "startDownTask  newmap ");
                        DataDownloadRunnable.startDownTask(td.getId(),
                                3, DataDownTool.data_type_all_zip);
                    }
                } else {
                    // Tour type 100 fits the whole item instead of showing the popup, and is
                    // recorded as last selected.
                    if (td.getTourType() == 100) {
                        TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), " ObjectTypeIdList.Continents NewGuidMapActivity_SdkMapNew ");
                        sceneMapFull(td.getTourId());
                        return;
                    }
                }
                if (mNewMapClick != null)
                    mNewMapClick.show(selectObject);
            }

        }

    }
    @Override
    public void sendMapCenter(double centerLat, double centerLng) {
    }
    /**
     * Initial map mode. Route apps (app type 1, scene type 13) get 100. Otherwise 102 when the
     * last selected type is not 3 and the remembered route (index above 0) is found in the last
     * item. Else 101 after a restart flag, which is cleared, or when a type other than 3 is
     * missing from the spot cache but a recent map position exists; otherwise 100.
     */
    @Override
    public int getInitMapType() {
        Log.e("getInitMapType", "getInitMapType called  ");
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
                if (index>0){
                    Route routekey=null;
                    if (GlobalParam.getCurrentAppType() == 2) {
                        lastgroup= TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType());
                    }else {
                        lastgroup=MyApp.getInstance().getMainTourData("getInitMapType");
                    }
                    if (lastgroup!=null){
                        // A sub item is loaded first so its routes can be searched by name.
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
                 if (isReboot.equalsIgnoreCase("yes")){
                     maptype=101;
                     spf_reboot.setString("reboot","no");
                }else {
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
        // 0 or 999 in either coordinate counts as no position. A cached position older than 3
        // hours (3 * 3600 * 1000 = 10,800,000 ms) is ignored; one saved 2 hours ago is returned.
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

    /**
     * Route animation events: 1 disables the arrows, 2 refreshes them for the new spot index, 3
     * ends playback, 4 hides the map controls, each posted to the UI thread; 1999 shows the
     * controls directly.
     */
    @Override
    public void footAnimEvent(final int eventCode) {
        footAnimEvent_Action(eventCode);
    }
    //小人动画事件（路径线动画）
    public void footAnimEvent_Action(final int eventCode) {
        if (mapLayout != null) {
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
                            // Setting animalopen first makes btnPlayEvent take its stop branch.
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

    /**
     * Joins time and duration with a slash: 01:05 and 03:20 give 01:05/03:20; an empty duration
     * shows the time alone.
     */
    private void setAudioTime(String strTime, String strDurtion) {
        String timer = strTime;
        if (strDurtion .length()>0){
            timer += "/" + strDurtion;
        }
        play_audiotime.setText(timer);
    }
    /**
     * With fewer than two spots both arrows are hidden. Example: indexes [2, 5, 9] and current 2
     * disable previous and enable next; current 9 disables next.
     */
    private void footIndexChangeEvent() {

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
    /**
     * A map tap collapses the story buttons.
     */
    @Override
    public void mapOnClick() {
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
        // Replaces the bottom banner with an error text; the set-GPS button is removed and the
        // text centered with 16 dp side margins.
        if (ll_exception != null) {
            ll_exception.removeAllViews();
            bottomLayoutType = BOTTOM_LAYOUT_GET_LOCATION;
            View view = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            RelativeLayout rl_gpserror_bg = (RelativeLayout) view.findViewById(R.id.rl_gpserror_bg);
            TextView tv_gpserror = (TextView) view.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(getString(reqCode));
            Button btn_setgps = (Button) view.findViewById(R.id.btn_setgps);
            rl_gpserror_bg.removeView(btn_setgps);
            // 设置对齐方式
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror
                    .getLayoutParams();
            lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
            tv_gpserror.setLayoutParams(lParams);
            tv_gpserror.setGravity(Gravity.CENTER);
            ll_exception.addView(view);

        }
    }
	
	/**
	 * Same layout handling as the error banner, with the success view.
	 */
	private void showGetLocationSuccess(int stringId) {
		if (ll_exception != null) {
			ll_exception.removeAllViews();
			bottomLayoutType = BOTTOM_LAYOUT_LOCATION_SUCCESS;
			View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpssuccess, null);
			RelativeLayout layout = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);
			TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
			tv_gpserror.setText(getString(stringId));
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
			lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
			tv_gpserror.setLayoutParams(lParams);
			tv_gpserror.setGravity(Gravity.CENTER);
			ll_exception.addView(mainView);
		}
	}

	/**
	 * Clears the banner; an exception while removing views is ignored.
	 */
	private void hideBottom() {
		if (ll_exception != null) {
			try{
			ll_exception.removeAllViews();
			bottomLayoutType = -1;
			}catch (Exception e){
			}
		}
	}

	/**
	 * Slides in from 500 px below over 1.5 s; layoutTansHideAnim is the reverse.
	 */
	private void initTransAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 0, 500, 0);
		translate.setDuration(1500);
		layoutTansShowAnim.addAnimation(translate);
	}

	private void initTransHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 500);
		translate.setDuration(1500);
		layoutTansHideAnim.addAnimation(translate);
	}

	/**
	 * Left-side buttons slide in from 500 px to the left over 1.2 s; the hide set moves them back
	 * the same way.
	 */
	private void initButtonTransLeftShowAnim() {
		TranslateAnimation translate = new TranslateAnimation(-500, 0, 0, 0);
		translate.setDuration(1200);
		buttonTransLeftShowAnim.addAnimation(translate);
	}

	private void initButtonTransLeftHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, -500, 0, 0);
		translate.setDuration(1200);
		buttonTransLeftHideAnim.addAnimation(translate);
	}

	private void initButtonTransRightShowAnim() {
		TranslateAnimation translate = new TranslateAnimation(500, 0, 0, 0);
		translate.setDuration(1200);
		buttonTransRightShowAnim.addAnimation(translate);
	}

	/**
	 * Right-side hide moves 400 px right in 0.7 s, shorter than the 500 px, 1.2 s show.
	 */
	private void initButtonTransRightHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 400, 0, 0);
		translate.setDuration(700);
		buttonTransRightHideAnim.addAnimation(translate);
	}

	private void initTopTransShowAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 500, 0, 0);
		translate.setDuration(1200);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 100);
		alphaAnimation.setDuration(1200);
		topTransShowAnim.addAnimation(translate);
		topTransShowAnim.addAnimation(alphaAnimation);
	}

	private void initTopTransHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 500, 0, 0);
		translate.setDuration(1200);
		AlphaAnimation alphaAnimation = new AlphaAnimation(100, 0);
		alphaAnimation.setDuration(1200);
		topTransHideAnim.addAnimation(translate);
		topTransShowAnim.addAnimation(alphaAnimation);
	}

	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}

	/**
	 * Each camera move re-checks which routes the last selected item offers.
	 */
	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate minCoord,
			GeoCoordinate maxCoord) {
		refreshMapRouteLine();
	}

	/**
	 * Returns the index of the first route whose name equals lastTourLineName ignoring case, or -1
	 * for a null list or no match.
	 */
	private int getTourLineIndex(List<Route> list, String name) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equalsIgnoreCase(lastTourLineName)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Rebuilds mRouteList from the last selected item's routes with a no-route entry at 0; without
	 * routes the route button hides. The list and popup are replaced when the size changes or a
	 * new name is missing: [none, A, B] against [none, A, C] changes because C is missing. A
	 * remembered route missing from the new list is kept at index 1, and the first fill also
	 * resets the map's tour line.
	 */
	private void refreshMapRouteLine() {
		List<Route> tmpRouteList = new ArrayList<Route>();
		ITourData td = MyApp.getLastSelectTourData();
		if (td != null){
			tmpRouteList.addAll(td.getRouteList());
		}
		if (tmpRouteList.size() < 1) {
			if (btn_route.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_route, buttonTransRightHideAnim, View.INVISIBLE);
			}
		} else {
			if (btn_route.getVisibility() != View.VISIBLE && !isAnalogPlay) {
			}

			Route tmpRoute = new Route();
			tmpRoute.setName(getString(R.string.txt_no_route_line));
			tmpRouteList.add(0, tmpRoute);

			boolean isChange = false;

			if (tmpRouteList.size() == mRouteList.size()) {
				for (int i = 0; i < tmpRouteList.size(); i++) {
					boolean isExists = false;
					for (int j = 0; j < mRouteList.size(); j++) {
						if (mRouteList.get(j).getName()
								.equalsIgnoreCase(tmpRouteList.get(i).getName())) {
							isExists = true;
							break;
						}
					}

					if (!isExists) {
						isChange = true;
						break;
					}
				}
			} else {
				isChange = true;
			}

			if (isChange) {
				if (getTourLineIndex(tmpRouteList, lastTourLineName) == -1) {
					int index = getTourLineIndex(mRouteList, lastTourLineName);
					if (index > 0) {
						Route route = mRouteList.get(index);
						tmpRouteList.add(1, route);
					}
				}

				boolean isResetRourLine = false;
				if (mRouteList.size() < 1){
					isResetRourLine = true;
				}
				mRouteList.clear();
				mRouteList.addAll(tmpRouteList);

				int lastTourLine = 0;
				int tmp = getTourLineIndex(mRouteList, lastTourLineName);
				if (tmp > 0){
					lastTourLine = tmp;
				}
				selectSpotLinePopupWindow.setData(mRouteList);
				selectSpotLinePopupWindow.setSelection(lastTourLine);

				if (isResetRourLine){
					if(mapLayout != null){
						mapLayout.resetTourLineForApp(false);
					}
				}
			}
		}
	}

	/**
	 * Offsets are absolute pixels; duration is animationDuration, 200 ms.
	 */
	private TranslateAnimation setTrans(float startX, float stopX,
			float startY, float stopY) {
		TranslateAnimation transIn = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, startX,
				TranslateAnimation.ABSOLUTE, stopX,
				TranslateAnimation.ABSOLUTE, startY,
				TranslateAnimation.ABSOLUTE, stopY);
		transIn.setDuration(animationDuration);
		return transIn;
	}

	private AlphaAnimation setAlpha(float fromAlpha, float toAlpha) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(animationDuration);
		return alphaAnimation;
	}

	
	/**
	 * 初始化地图右侧按钮
	 */
	private void initRightButton() {

		// Finds the right-side buttons and builds their popups. btn_spot_list must already be
		// found, since the guide-settings popup anchors to it.
		btn_find = (Button) findViewById(R.id.btn_find);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_route = (Button) findViewById(R.id.btn_route);
		btn_truevoice = (Button) findViewById(R.id.btn_truevoice);
		btn_truevoice.setOnClickListener(onclicklistener);
		btn_autoplay = (PlayButtonGeneral) findViewById(R.id.btn_autoplay);
		List<Drawable> drawableList = new ArrayList<Drawable>();
		Drawable drawable1 = getResources().getDrawable(
				R.drawable.btn_autovoiceon);
		Drawable drawable2 = getResources().getDrawable(
				R.drawable.btn_autovoiceon_1);
		Drawable drawable3 = getResources().getDrawable(
				R.drawable.btn_autovoiceon_2);
		Drawable drawable4 = getResources().getDrawable(
				R.drawable.btn_autovoiceon_3);
		drawableList.add(drawable1);
		drawableList.add(drawable2);
		drawableList.add(drawable3);
		drawableList.add(drawable4);
		btn_autoplay.init(drawableList,
				R.drawable.btn_autovoiceoff,
				500);
		btn_autoplay.isChangeDrawable = true;
		selectSpotLinePopupWindow = new SelectSpotLinePopupWindow(btn_route);
		// Both route popup callbacks go to setSpotRoute; preview additionally starts route
		// simulation.
		onSpotRouteSelectedListener = new SelectSpotLinePopupWindow.OnSpotRouteSelectedListener() {
			@Override
			public void onSpotRouteSelectAndPreview(int position) {
				spotRoute(true, position);
			}

			@Override
			public void onSpotRouteSelect(int position) {
				spotRoute(false, position);
			}

			private void spotRoute(boolean isPreView, int position) {
				setSpotRoute(isPreView, position);
			}
		};
		selectSpotLinePopupWindow
				.setOnSpotRouteSelectedListener(onSpotRouteSelectedListener);
		btn_route.setOnClickListener(onclicklistener);
		btn_setting.setOnClickListener(onclicklistener);
		btn_autoplay.setOnClickListener(onclicklistener);
		btn_truevoice.setOnClickListener(onclicklistener);
		poiCategoriesPopupwindow = new POICategoriesPopupwindow(btn_setting);

		poiCategoriesPopupwindow
				.setOnSpotCategoriesChangedListener(new POICategoriesPopupwindow.OnSpotCategoriesChangedListener() {
					@Override
					public void onSpotCategoriesChanged() {
						if (mapLayout != null) {
							mapLayout.spotTypeChange();
						}
					}
				});
		btn_find.setOnClickListener(onclicklistener);
		guideSettingPopupwindow = new GuideSettingPopupwindow(btn_spot_list,
				this);
		guideSettingPopupwindow.setOnSpotCategoriesChangedListener(new POICategoriesPopupwindow.OnSpotCategoriesChangedListener() {
			@Override
			public void onSpotCategoriesChanged() {
				mapLayout.spotTypeChange();
			}
		});
		// Closing guide settings refreshes the auto-play icon and marker states.
		guideSettingPopupwindow.setOnHideListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.e("hidelist", "ddddd");
				RefreshAutoPlay();
				if (mapLayout != null) {
					mapLayout.changeMarkerSatus();
				}
			}
		});
		guideSettingPopupwindow.initSpeechSetting();
	}

	// 设置路线
	private void setSpotRoute(boolean isPreView, int position) {
		// Ignores -1 and positions past the list. Choosing a different route stores its name and
		// id, saves them in GlobalParam, checks it with RouteCheckRunnable and redraws the map
		// line. Previewing index 0 (no route) shows a toast; other previews draw the route and
		// enter simulation. A plain selection turns route play off.
		Log.e("routefragment","isPreView " +  isPreView + " position " + position );
		if(position != -1 && position < mRouteList.size()){
		if (position != getTourLineIndex(mRouteList, lastTourLineName)) {
			Route route = mRouteList.get(position);
			lastTourLineName = route.getName();
			RouteCheckRunnable.startTask(route.getId(), route.getName(),
					route.getTourIdList());
			GlobalParam.getInstance().lastTourLineTourID = route.getId();
			GlobalParam.getInstance().setLastTourLineName(route.getName());
			GlobalParam.getInstance().SaveObjectData();
			if (mapLayout != null) {
				mapLayout.resetTourLineForApp(false);
			}
		}

		if (isPreView) {
			if(getTourLineIndex(mRouteList, lastTourLineName) == 0){
				Toast.makeText(this,
						getResources().getString(R.string.txt_route_line_pop),
						Toast.LENGTH_SHORT).show();
			}else{
				GlobalParam.tourDataUpdate(4);
				if (mapLayout != null) {
					mapLayout.isPlayRoute = true;
					mapLayout.chnageRouteLineCamera();
					mapLayout.drawRouteLine();
				}
				changeMapMode(true);
			}
		} else {
			mapLayout.isPlayRoute = false;
		}
		}
	}

	/****** top button *****/
	private void showPopWindow() {
		// Opens the top panel and hides the right-side buttons; the auto-play button stays only
		// while auto play is on.
		MyApp.saveLog("ShowPopWindow() start","initAnim.log");
		Log.v("devtag", "showPopWindow called ");
		Log.e("playwindow", "showPopWindow called ");
		if (selectObject == null) {
			Log.e("playwindow", "showPopWindow called selected object is null");
		}
		if (MyApp.getInstance().getTtsService().getTourData() == null) {
			Log.e("playwindow",
					"showPopWindow called getTtsServcie().getTourData() object is null");
		}

		setControlStatus(showtop_spotdisplay, animShowtop, View.VISIBLE);
		setControlStatus(btn_find, animShowtop, View.GONE);
		setControlStatus(btn_setting, animShowtop, View.GONE);
		setControlStatus(btn_route, animShowtop, View.GONE);
		setControlStatus(btn_spot_list, animShowtop, View.GONE);
		setControlStatus(btn_truevoice, animShowtop, View.GONE);
		if (GlobalParam.getAppAutoPlay()) {
			setControlStatus(btn_autoplay, animShowtop, View.VISIBLE);
		} else {
			setControlStatus(btn_autoplay, animShowtop, View.GONE);
		}
		btn_setting.setVisibility(View.INVISIBLE);
		setControlStatus(btn_rg_play, animShowtop, View.VISIBLE);
		// 展示角色图片
		setControlStatus(imgView, animShowtop, View.VISIBLE);
		Log.e("playwindow", "showPopWindow ended ");
	}

	private void hidePopWindow() {
		// Closes the top panel, restores the buttons, clears the speak head, and collapses the
		// bottom sheet by clicking its toggle.
		MyApp.saveLog("hidePopWindow() start","initAnim.log");
		Log.v("devtag", "hidePopWindow called ");
		Log.e("playwindow", "hidePopWindow called ");

		setControlStatus(showtop_spotdisplay, animHidetop, View.GONE);
		setControlStatus(btn_find, animShowtop, View.VISIBLE);
		setControlStatus(btn_setting, animShowtop, View.VISIBLE);
		setControlStatus(btn_route, animShowtop, View.VISIBLE);
		setControlStatus(btn_spot_list, animShowtop, View.VISIBLE);
		setControlStatus(btn_autoplay, animShowtop, View.VISIBLE);
		if (GlobalParam.isLiveVoice()) {
			setControlStatus(btn_truevoice, animShowtop, View.VISIBLE);
		} else {
			setControlStatus(btn_truevoice, animShowtop, View.GONE);
		}
		btn_setting.setVisibility(View.VISIBLE);
		setControlStatus(btn_rg_play, animHidetop, View.GONE);
		setControlStatus(imgView, animHidetop, View.GONE);
		DefinitionAdv.setSpeakHead("");
		Log.e("playwindow", "hidePopWindow ended ");
		if (showbottom_spotdisplay.getVisibility() == View.VISIBLE) {
			btn_show_bottom_sheet.performClick();
		}
	}

	/**
	 * Single writer of is_top_audio_playing; strMarker names the caller in the log.
	 */
	private void setAudioPlayStatus(boolean bPlay, String strMarker) {
		MyApp.saveLog("setAudioPlayStatus strMarker=" + strMarker + " bPlay = " + bPlay,"logtts1.txt");
		is_top_audio_playing = bPlay;
	}

	/**
	 * Restores the route name only when the item is the remembered tour line, then after 200 ms
	 * clears the selection and fits all its spots.
	 */
	@Override
	public void sceneMapFull(final int tourId) {
		if (tourId == GlobalParam.getInstance().lastTourLineTourID){
			lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
		}else{
			lastTourLineName = "";
		}

		record_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mapLayout.clearSelectMarker();
				mapLayout.changeAllSpotCamera(tourId);
			}
		}, 200);
	}

	@Override
	public boolean isShowMarkerLabel() {
		return true;
	}

	private int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

    /**
     * Action chosen in the marker popup. A SubObject is swapped for the full cached item when one
     * exists.
     */
    @Override
    public void onMapClickStateChanged(ITourData td, int type) {
        MyApp.saveLog("onMapClickStateChanged called", "markerClick.log");

        if (td == null) {
            MyApp.saveLog("onMapClickStateChanged called td == null", "markerClick.log");
        }
        else {
            setSelectObject(td);

            if (selectObject instanceof SubObject) {
                ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectObject.getTourId());
                if (tmpTd != null) {
                    setSelectObject(tmpTd);
                }
            }

            // 2: enter, 1: play, 3: detail, 5: guide, 6: calib, 4: clear selection
            if (type == 2) {
                MyApp.saveLog("sceneMapFull MapClickState_Enter called", "markerClick.log");
                // A SpotPlace (tour type 3) opens its module screen with ActivityStyleType 2;
                // other items become the last selected and fill the map.
                if (td.getTourType() == 3) {
                    SpotPlace sPlace = (SpotPlace) td;
                    Intent intent = new Intent(this, NewModuleCityActivity.class);
                    Bundle bundle = new Bundle();
                    DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
                    downloadDataPackageObject.id = sPlace.getId();
                    downloadDataPackageObject.type = sPlace.getTourType();
                    downloadDataPackageObject.name = sPlace.getTourName();
                    downloadDataPackageObject.ActivityStyleType = 2;

                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "NewGuidMapActivity_SdkMapNew NewMapClick.MapClickState_Enter");
                    sceneMapFull(td.getTourId()); //進入子地圖full
                }
            }
            else if (type == 1) {
                MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");

                // No network and no local file show the no-audio dialog; otherwise navigation is
                // prepared and announcing starts.
                boolean bThree = MyApp.ThreeNetWorkCondition(td);
                Log.e("testclick", "-------------> dev bThree = " + bThree);
                Log.e("testclick", "-------------> dev " + "td.isAudio() = " + td.isAudioFlag());
                if (bThree) { //沒有網路而且 檔案沒有下載
                    createNoAudioDialog();
                }
                else {
                    thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(), selectObject.getTourName());
                    markerClick();
                }


            }
            else if (type == 3) {
                MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
                startSceneOrSpotPlaceShow(td);
            }
            else if (type == 5) {
                MyApp.saveLog("MapClickState_Guide called", "markerClick.log");
                thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(), selectObject.getTourName());
                thirdpartyNavigationUtil.show();
            }
            else if (type == 6) {
                MyApp.saveLog("MapClickState_Calib called", "markerClick.log");

                createCalibSelectDialog(selectObject);
            }
            else if (type == 4) {
                // Clears the map selection 300 ms later.
                record_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapLayout.clearSelectMarker();
                    }
                }, 300);
            }
        }
    }

    /**
     * Syncs the auto-play button animation with GlobalParam.
     */
    private void RefreshAutoPlay() {
        MyApp.saveLog(" RefreshAutoPlay GlobalParam.getAppAutoPlay() = " + GlobalParam.getAppAutoPlay(), "getAppAutoPlay.log");

        btn_autoplay.play(GlobalParam.getAppAutoPlay());

    }

    /**
     * Writes the auto-play state, saving to preferences when asked. Turning it off also hides the
     * extended-media sheet and its toggle.
     */
    private void setAppAutoPlay(boolean status, boolean bSetSharedPref) {
        MyApp.saveLog(" setAppAutoPlay status = " + status, "getAppAutoPlay.log");
        GlobalParam.setAppAutoPlay(status, bSetSharedPref, "NewGuidMapActivity_SdkMapNew");

        if (status == false) {  //只要是false, 就把全部禁用
            showbottom_spotdisplay.setVisibility(View.GONE);
            btn_show_bottom_sheet.setVisibility(View.INVISIBLE);
            MyApp.saveLog(" setAppAutoPlay inside ", "getAppAutoPlay.log");
        }

        RefreshAutoPlay();
    }


    /**
     * Sizes the four story buttons to 80 dp and starts them collapsed.
     */
    private void initBottomButtons() {
        int size = dp2Px(this, 80);
        btn_camera_radius = size;
        btn_recording_radius = size;
        btn_note_radius = size;
        btn_ctrl_radius = size;


        rl_btns = (RelativeLayout) findViewById(R.id.rl_btns);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_camera.setWidth(size);
        btn_camera.setHeight(size);
        btn_newstory = (Button) findViewById(R.id.btn_newstory);
        btn_newstory.setWidth(size);
        btn_newstory.setHeight(size);
        btn_viewstory = (Button) findViewById(R.id.btn_viewstory);
        btn_viewstory.setWidth(size);
        btn_viewstory.setHeight(size);
        btn_ctrl = (Button) findViewById(R.id.btn_ctrl);
        btn_ctrl.setWidth(size);
        btn_ctrl.setHeight(size);
        btn_ctrl.setBackgroundResource(R.drawable.btn_map);
        btn_ctrl.setText(getString(R.string.txt_record_footprint));
        btn_ctrl.setOnClickListener(onclicklistener);
        btn_camera.setOnClickListener(onclicklistener);
        btn_newstory.setOnClickListener(onclicklistener);
        btn_viewstory.setOnClickListener(onclicklistener);
        btn_note = (Button) findViewById(R.id.btn_note);
        btn_note.setOnClickListener(onclicklistener);
        hideButtons();
    }

    /**
     * Shows the story buttons with slide-in and fade. Start offsets come from the container: width
     * 1080 with 240-px buttons starts the new-story button at 1080 / 2 - 240 / 2 = 420 px. Camera,
     * note and view-story are usable only while a current story exists, and the new-story button
     * then reads end story.
     */
    private void showButtons() {
        AnimationSet btn_recording_animation_set = new AnimationSet(false);
        AnimationSet btn_camera_animation_set = new AnimationSet(false);
        AnimationSet btn_note_animation_set = new AnimationSet(false);

        int btn_recording_startX = rl_btns.getWidth() / 2 - btn_recording_radius / 2;
        int btn_recording_startY = rl_btns.getHeight() - btn_ctrl_radius / 2 - btn_recording_radius;

        btn_recording_animation_set.addAnimation(setTrans(btn_recording_startX, 0, btn_recording_startY, 0));
        btn_recording_animation_set.addAnimation(setAlpha(0, 1));

        int btn_camera_startY = rl_btns.getHeight() / 2;
        btn_camera_animation_set.addAnimation(setTrans(0, 0, btn_camera_startY, 0));
        btn_camera_animation_set.addAnimation(setAlpha(0, 1));

        int btn_note_startY = rl_btns.getHeight() - btn_ctrl_radius / 2 - btn_note_radius;
        int btn_note_startX = -(rl_btns.getWidth() / 2 - btn_note_radius / 2);
        btn_note_animation_set.addAnimation(setTrans(btn_note_startX, 0, btn_note_startY, 0));
        btn_note_animation_set.addAnimation(setAlpha(0, 1));

        btn_camera.setVisibility(View.VISIBLE);
        btn_newstory.setVisibility(View.VISIBLE);
        btn_viewstory.setVisibility(View.VISIBLE);

        boolean hasValid = !GlobalParam.getInstance().getCurrentStory().equals("");
        btn_note.setVisibility(hasValid ? View.VISIBLE : View.GONE);
        if (hasValid) {
            btn_camera.setClickable(true);
            btn_camera.setBackgroundResource(R.drawable.map_camera);
            btn_viewstory.setClickable(true);
            btn_viewstory.setBackgroundResource(R.drawable.map_normal);
            btn_newstory.setText(getString(R.string.txt_endstory));
        }
        else {
            btn_camera.setClickable(false);
            btn_camera.setBackgroundResource(R.drawable.map_camera_disable);
            btn_viewstory.setClickable(false);
            btn_viewstory.setBackgroundResource(R.drawable.map_disable);
            btn_newstory.setText(getString(R.string.txt_newstory));
        }

        btn_newstory.startAnimation(btn_recording_animation_set);
        btn_camera.startAnimation(btn_camera_animation_set);
        btn_viewstory.startAnimation(btn_note_animation_set);

        btn_ctrl.setText(getString(R.string.txt_close));
        isOtherButtonShow = true;
    }

    /**
     * Collapses the story buttons with slide-out and fade toward btn_ctrl and restores its
     * record-footprint label.
     */
    private void hideButtons() {
        AnimationSet btn_recording_animation_set = new AnimationSet(false);
        AnimationSet btn_camera_animation_set = new AnimationSet(false);
        AnimationSet btn_note_animation_set = new AnimationSet(false);


        int btn_recording_endX = (rl_btns.getWidth() / 2) - (btn_newstory.getHeight() / 2);
        int btn_recording_endY = rl_btns.getHeight() - btn_ctrl.getHeight() / 2 - btn_newstory.getHeight();
        btn_recording_animation_set.addAnimation(setTrans(0, btn_recording_endX, 0, btn_recording_endY));
        btn_recording_animation_set.addAnimation(setAlpha(1, 0));

        int btn_camera_endY = rl_btns.getHeight() / 2;
        btn_camera_animation_set.addAnimation(setTrans(0, 0, 0, btn_camera_endY));
        btn_camera_animation_set.addAnimation(setAlpha(1, 0));

        int btn_note_endY = rl_btns.getHeight() - btn_ctrl_radius / 2 - btn_note_radius;
        int btn_note_endX = -(rl_btns.getWidth() / 2 - btn_note_radius / 2);
        btn_note_animation_set.addAnimation(setTrans(0, btn_note_endX, 0, btn_note_endY));
        btn_note_animation_set.addAnimation(setAlpha(1, 0));

        btn_newstory.setAnimation(btn_recording_animation_set);
        btn_camera.setAnimation(btn_camera_animation_set);
        btn_viewstory.setAnimation(btn_note_animation_set);

        btn_camera.setVisibility(View.GONE);
        btn_newstory.setVisibility(View.GONE);
        btn_viewstory.setVisibility(View.GONE);
        btn_note.setVisibility(View.GONE);

        btn_ctrl.setBackgroundResource(R.drawable.btn_map);
        btn_ctrl.setText(getString(R.string.txt_record_footprint));

        isOtherButtonShow = false;
    }

    /**
     * Created once and reused. It cannot be cancelled; back while it shows finishes the activity.
     */
    private void showProgressBar(String strText) {
        if (progressDialog == null) {
            Log.e("devlog", "progressDialog createing strText=" + strText);
            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean bRet = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        bRet = true;
                    }

                    return bRet;
                }
            });
        }


        Log.e("devlog", "progressDialog show called 1");
        progressDialog.setMessage(strText);
        Log.e("devlog", "progressDialog show called 2");
        progressDialog.show();
        Log.e("devlog", "progressDialog show called 3");
    }

    /**
     * hide keeps the dialog for reuse; onResume calls this on every resume.
     */
    private void hideProgressBar() {
        Log.e("devlog", "progressDialog hide called ");
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Returns early when no further data warnings were chosen, or when the last network dialog was
     * for the same spot name. The positive button opens system settings; the no-remind box counts
     * only together with the negative button.
     */
    private void createOpenNetworkDialog_data(String strSpotName) {
        if (noNetworkWarning_data == true
                || strLastSpotName.equals(strSpotName)) {
            return;
        }

        strLastSpotName = strSpotName;

        if (dialogPlusOpenNetworkDialog_data == null) {
            dialogPlusOpenNetworkDialog_data = new DialogPlus(this);
        }

        dialogPlusOpenNetworkDialog_data.setCanceledOnTouchOutside(false);

        MyApp.saveLog("createOpenNetworkDialog_data createSetAppAutoPlayDialog 1", "MainObject.log");

        String strTitle = getResources().getString(R.string.txt_autoplay_title);
        dialogPlusOpenNetworkDialog_data.setTitleText(strTitle);

        String strContent = getResources().getString(R.string.msg_no_network_for_spot_data);
        strContent = String.format(strContent, strSpotName);
        dialogPlusOpenNetworkDialog_data.setDesc(strContent);
        dialogPlusOpenNetworkDialog_data.setPositiveButtonText(getString(R.string.txt_open_network));
        dialogPlusOpenNetworkDialog_data.setNegativeButtonText(getString(R.string.txt_no_need));
        dialogPlusOpenNetworkDialog_data.setEditTextVisible(false, "");
        dialogPlusOpenNetworkDialog_data.setClose(false);
        dialogPlusOpenNetworkDialog_data.setCheckText(getString(R.string.no_remind), false);
        dialogPlusOpenNetworkDialog_data.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                Intent intent;
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                }
                else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                }
                startActivity(intent);

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    noNetworkWarning_data = true;
                }
                dialogPlus.dismiss();
            }

        });

        dialogPlusOpenNetworkDialog_data.show();
    }

    /**
     * Like the data dialog but for playback; it also records the spot as announced before showing.
     */
    private void createOpenNetworkDialog_play(String strSpotName, int iTourId) {

        MyApp.saveLog(" calling createOpenNetworkDialog_play 1", "Logsort.txt");


        if (strLastSpotName.equals(strSpotName)) {
            return;
        }

        MyApp.saveLog(" calling createOpenNetworkDialog_play 3", "Logsort.txt");
        strLastSpotName = strSpotName;


        MyApp.saveLog(" calling createOpenNetworkDialog_play 4", "Logsort.txt");
        if (dialogPlusOpenNetworkDialog_play == null) {
            dialogPlusOpenNetworkDialog_play = new DialogPlus(this);
        }


        dialogPlusOpenNetworkDialog_play.setCanceledOnTouchOutside(false);

        MyApp.saveLog(" calling createOpenNetworkDialog_play 5", "Logsort.txt");

        MyApp.saveLog("createSetAppAutoPlayDialog 1", "MainObject.log");

        String strTitle = getResources().getString(R.string.txt_autoplay_title);
        dialogPlusOpenNetworkDialog_play.setTitleText(strTitle);

        String strContent = getResources().getString(R.string.msg_no_network_for_spot_play);
        strContent = String.format(strContent, strSpotName);
        dialogPlusOpenNetworkDialog_play.setDesc(strContent);
        MyApp.saveLog(" calling createOpenNetworkDialog_play 7", "Logsort.txt");
        dialogPlusOpenNetworkDialog_play.setPositiveButtonText(getString(R.string.txt_open_network));
        dialogPlusOpenNetworkDialog_play.setNegativeButtonText(getString(R.string.txt_skip));
        dialogPlusOpenNetworkDialog_play.setEditTextVisible(false, "");
        dialogPlusOpenNetworkDialog_play.setClose(false);
        dialogPlusOpenNetworkDialog_play.setCheckText(getString(R.string.no_remind), false);
        dialogPlusOpenNetworkDialog_play.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                Intent intent;
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                }
                else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                }
                startActivity(intent);

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    noNetworkWarning_play = true;
                }
                dialogPlus.dismiss();
            }

        });

        MyApp.saveLog(" calling createOpenNetworkDialog_play 8", "Logsort.txt");

        ITourData itData = TourDataTool.getCompleteTourDataForId(iTourId);
        GlobalParam.getInstance().addPointTagByTourData(itData, "startTrueVoicePlay");


        dialogPlusOpenNetworkDialog_play.show();
    }

    /**
     * Single setter for selectObject; null is allowed.
     */
    private void setSelectObject(ITourData it) {
        selectObject = it;
        if (selectObject == null) {

            Log.e("playwindow", "setSelectObject called is null");
        }
        else {

            Log.e("playwindow", "setSelectObject called is not null " + selectObject.getTourName());
        }
    }

    /**
     * Both do nothing before the map layout exists.
     */
    public void startMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.startTraceLine();
        }
    }

    public void clearMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.clearAllTraceLine();
        }
    }
    /**
     * Fills the extended-media grid for selectObject; the adapter is created once over
     * listDataSource. Out of scene in play mode 1 nothing is added, and media types 2 and 5 are
     * skipped. Columns: 1 item gives 1, 2 gives 2, 3 gives 3, 4 gives 2, 5 or more give 3. An
     * empty result returns before the sheet shows; a missing item hides it.
     */
    private void loadExtendDataToList() {

        Log.d("NewModuleCityActivity", "loadExtendDataToList() called");


        if (adapterExt == null) {
            adapterExt = new NewGuidMapActivity_SdkMapNew.NewModuleSpotAdapter(listDataSource);
            if (adapterExt != null) {
                recyclerView.setAdapter(adapterExt);
            }
        }

        Log.d("NewModuleCityActivity", "loadExtendDataToList() selectObject.getTourName()=" + selectObject.getTourName());
        Log.d("NewModuleCityActivity", "loadExtendDataToList() 1 list.size()=" + selectObject.getComplexList().size());
        ITourData iTourData = TourDataTool.getCompleteTourDataForId(selectObject.getTourId());
        if (iTourData != null) {
            boolean bInScene = MyApp.inScene(iTourData);
            Log.d("NewModuleCityActivity", "loadExtendDataToList() bInScene=" + bInScene);
            MyApp.saveLog("loadExtendDataToList bInScene=" + bInScene, "logtts.txt");
            MyApp.getInstance().getTtsService();
            int iMode = TtsService.getPlayMode();
            if (!bInScene && iMode == 1) {
                return;
            }
            List<ComplexObject> list = iTourData.getComplexList();
            Log.d("NewModuleCityActivity", "loadExtendDataToList() list.size()=" + list.size());
            for (int i = 0; i < list.size(); i++) {
                ComplexObject complexObject = list.get(i);
                Log.d("NewModuleCityActivity", i + " complexObject.media_type_id=" + complexObject.media_type_id);
                if (complexObject.media_type_id == 2 || complexObject.media_type_id == 5) {
                    continue;
                }
                Log.e("NewModuleCityActivity", "complexObject.url = " + complexObject.url + " title=" + complexObject.title + " source=" + complexObject.source);
                listDataSource.add(complexObject);
            }
            Log.e("NewModuleCityActivity", "listDataSource.size() = " + listDataSource.size());
            if (listDataSource.size() <= 0) {
                return;
            }

            if (listDataSource.size() == 1) {
                spanCount = 1;
            } else if (listDataSource.size() == 2) {
                spanCount = 2;
            } else if (listDataSource.size() == 3) {
                spanCount = 3;
            } else if (listDataSource.size() == 4) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }


            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);
            showbottom_spotdisplay.setVisibility(View.VISIBLE);
            btn_show_bottom_sheet.setVisibility(View.VISIBLE);
            btn_show_bottom_sheet.setImageResource(R.drawable.re_close);
        }else
        {
                Log.d("NewModuleCityActivity", "iTourData is null ");
            showbottom_spotdisplay.setVisibility(View.GONE);
            btn_show_bottom_sheet.setVisibility(View.INVISIBLE);
        }
        // Redraws the grid with the new list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterExt.notifyDataSetChanged();
                Log.e("NewModuleCityActivity", "iTourData is null ");
            }
        });
    }
    /**
     * Redraws only the row whose ComplexObject source equals play_md5; without play_md5 or without
     * a match nothing is redrawn.
     */
    private void updateSeekBarProgressOrStatus_bottom() {
        if (play_md5 != null) {
            int pos = -1;
            for (int i = 0; i < listDataSource.size(); i++) {
                Object object = listDataSource.get(i);
                String file_md5 = null;
                if (object instanceof DownloadDataPackageObject) {
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    file_md5 = complexObject.source;
                }
                if (play_md5.equals(file_md5)) {
                    pos = i;
                    break;
                }
            }
            MyApp.saveLog("updateSeekBarProgressOrStatus_bottom called play_md5=" + play_md5+" pos="+pos,"updateSeekBarProgressOrStatus_bottom.log");
            if (pos > -1) {
                adapterExt.notifyItemChanged(pos);
                Log.e("zhouxi",  "尝试刷新:"+pos);
            }
        }

    }


    /**
     * Grid refresh loop: while RingPlayer plays, progress 0.37 becomes 37 and the row redraws
     * every 200 ms; once playback stops the loop ends.
     */
    protected void updateSeekBar_bottom() {
        updatetimer();
        if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            play_status = 2;
            updateSeekBarProgressOrStatus_bottom();
            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }
    /**
     * Plays a grid item. The previous row shows stopped, all media stops and the panel resets.
     * Only ComplexObject items with media type 3 play. A local file plays after 200 ms, or stops
     * if it is the current path. A missing file with a 32-character md5 is downloaded when online
     * and played on success; offline shows a toast.
     */
    public void clickItem(int pos, Object obj) {
        if (obj != null) {
            if (play_md5 != null) {
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus_bottom();
                play_md5 = null;
            }
            MyApp.StopAllMediaPlay("NewGuidMapActivity_SdkMapNew clickItem");
            toplayreset(selectObject);
            ComplexObject complexObject;
            String audio_file_md5 = null;
            boolean isComplex = false;
            int id = 0;
            int type = 0;
            int data_type = NetWorkTools.Audio_Data_Type_Main;

            if (obj instanceof ComplexObject) {
                isComplex = true;
                complexObject = (ComplexObject) obj;
                if (complexObject.media_type_id != 3) {
                    Log.d("zhouxi", "5522233:hao a ");
                    return;
                }
                id = complexObject.id;
                type = complexObject.type;
                data_type = NetWorkTools.Audio_Data_Type_Complex;
                audio_file_md5 = complexObject.source;
            }
            play_md5 = audio_file_md5;
            play_status = 0;
            updateSeekBarProgressOrStatus_bottom();

            String path = TourDataTool.getLocalAudioPath(id, type);
            if (isComplex) {
                path = TourDataTool.getLocalComplextAudioPath(play_md5);
            }
            File f = new File(path);
            if (f.exists() == false) {
                //文件不存在
                if (audio_file_md5.length() == 32) {
                    String strUrl = NetWorkTools.getAudioUrl(audio_file_md5, id, type, data_type);
                    int iNetwork = MyApp.checkNetworkStatus();
                    if (iNetwork == 0) {
                        Toast.makeText(this, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                        play_status = 1;
                        nowPlayProgress = 0;
                        updateSeekBarProgressOrStatus_bottom();
                    } else {
                        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, path, null, new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "logtts.txt");
                                String strPathFinal = ioStatusObject.savePath;
                                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                                    //如果当前在播放，先停止掉
                                    MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                    RingPlayer.getShareRingPlayer().stopPlayback();
                                    play_status = 1;
                                    updateSeekBarProgressOrStatus_bottom();
                                    if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal) == false) {
                                        final String pathIt = strPathFinal;
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0, DefinitionAdv.sScenicName, 0);
                                            }
                                        }, 200);
                                    }
                                } else {
                                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    play_status = 1;
                                    nowPlayProgress = 0;
                                    updateSeekBarProgressOrStatus_bottom();
                                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                                    MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                }

                            }
                        });
                        downloadAsyncTask.execute();

                    }
                }

            } else {
                Log.d("XXBB", "audio path " + path);
                RingPlayer.getShareRingPlayer().stopPlayback();
                play_status = 1;
                updateSeekBarProgressOrStatus_bottom();

                if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(path) == false) {
                    final String pathIt = path;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0, DefinitionAdv.sScenicName, 0);
                        }
                    }, 200);
                } else {
                    // same file clicked again: stop playback
                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                    MyApp.StopAllMediaPlay("onclick last");
                }
            }


        }

    }

    /**
     * Grid adapter over listDataSource; every row uses the same layout and holder type.
     */
    public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Object> dataSource;
        private final int TYPE_B = 2;

        public NewModuleSpotAdapter(List<Object> list) {
            dataSource = list;
            Log.e("NewModuleCityActivity", "NewModuleSpotAdapter initilized list.size()=" + list.size());
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_B;
        }

        /**
         * Binds one extended item. The thumbnail reloads only when the row's tag differs from the
         * item's thumb md5, so recycled rows keep their image. Audio items show a progress view
         * driven by play_md5, play_status and nowPlayProgress; others show a link mark. Sheet
         * height follows the rows: image 300 px plus twice a 40 px text size is 380, doubled to
         * 760 above three items.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.e("NewModuleCityActivity", "onBindViewHolder position=" + position);
            if (holder instanceof NewModuleSpotViewHolder) {
                NewModuleSpotViewHolder viewHolder = (NewModuleSpotViewHolder) holder;
                String thumb_file_md5 = null;
                String name = null;
                int id = 0;
                int type = -1;
                int complex_count = 0;

                String audio_file_md5 = null;
                boolean isShowPlayButton = true;
                Log.e("NewModuleCityActivity", "position=" + position);
                Object object = dataSource.get(position);
                if (object instanceof DownloadDataPackageObject) {
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    thumb_file_md5 = complexObject.thumb;
                    name = complexObject.title;
                    type = complexObject.type;
                    id = complexObject.id;
                    audio_file_md5 = complexObject.source;
                    Log.e("NewModuleCityActivity", "position=" + position + " name = " + name);
                    if (complexObject.media_type_id != 3) {
                        isShowPlayButton = false;
                    }

                }

                if (thumb_file_md5 != null) {

                    String key = thumb_file_md5;
                    boolean needAddPic = false;
                    if (viewHolder.imageView.getTag() == null) {
                        needAddPic = true;
                    } else if (viewHolder.imageView.getTag().equals(key) == false) {
                        needAddPic = true;
                    }
                    if (needAddPic) {
                        viewHolder.imageView.setTag(key);
                        viewHolder.imageView.setImageDrawable(null);
                        MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {

                                final ImageView imageView = viewHolder.imageView;
                                // The bitmap is applied only while the holder's tag is still the key
                                // it was loaded for. The update is posted with runOnUiThread
                                // because the callback may arrive off the UI thread.
                                if (key.equals(iv.getTag())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(null);
                                            imageView.setImageBitmap(bmp);
                                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                                            alphaAnimation.setFillAfter(true);//设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
                                            alphaAnimation.setDuration(200);//设置动画持续时间
                                            imageView.startAnimation(alphaAnimation);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }

                Log.e("zhouxi", "name != null "+position + " name = " + name);
                if (name != null) {
                    viewHolder.tv_name.setVisibility(View.GONE);
                    viewHolder.tv_name2.setVisibility(View.VISIBLE);
                    viewHolder.tv_name2.setText(name);
                    Log.e("zhouxi", "tv_name2 called "+position + " name = " + name);
                }

                if (position != 0 && type == 3 && complex_count > 0) {
                    viewHolder.tv_complex_num.setVisibility(View.VISIBLE);
                    String string = viewHolder.tv_complex_num.getContext().getString(R.string.include_audio_count_short);
                    viewHolder.tv_complex_num.setText(String.format(string, 1));
                } else {
                    viewHolder.tv_complex_num.setVisibility(View.GONE);
                }
                if (isShowPlayButton) {
                    viewHolder.view_link.setVisibility(View.GONE);
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setProgress(0, 100);
                    if (play_md5 != null && play_md5.equals(audio_file_md5)) {
                        if (play_status == 2) {
                            viewHolder.progressView.setProgress(nowPlayProgress, 100);
                        }
                        viewHolder.progressView.setStatus(play_status);
                    } else {
                        if (viewHolder.progressView.getStatus() != 1) {
                            viewHolder.progressView.setStatus(1);
                        }
                    }
                } else {
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.view_link.setVisibility(View.VISIBLE);

                }


                int spannum = 1;
                if (dataSource.size() > 3) {
                    spannum = 2;
                }
                int textHeight = (int) (viewHolder.tv_name2.getTextSize());
                int totalHeight = viewHolder.imageView.getLayoutParams().height+ (int) (2f * textHeight);
                int height=totalHeight*spannum;
                if (showbottom_spotdisplay.getLayoutParams().height != height) {
                    showbottom_spotdisplay.getLayoutParams().height = height;
                    btn_show_bottom_sheet.setVisibility(View.VISIBLE);
                }


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_B: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_spot_view_holder, parent, false);
                    NewModuleSpotViewHolderB viewHolderB = new NewModuleSpotViewHolderB(view);
                    return viewHolderB;
                }
                default: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_spot_view_holder, parent, false);
                    NewModuleSpotViewHolderB viewHolderB = new NewModuleSpotViewHolderB(view);
                    return viewHolderB;
                }
            }
        }

        //默认的ViewHold
        public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public StrokeTextView tv_name;
            public TextView tv_name2;
            public StrokeTextView tv_complex_num;
            public IOSProgressView progressView;
            public View view_link;
            public RelativeLayout rl_main;

            /**
             * Finds the row views; the stroked text views get 2-px black outlines and the progress
             * view starts stopped.
             */
            public NewModuleSpotViewHolder(View itemView) {
                super(itemView);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeWidth(2);
                tv_name.setStrokeColor(Color.BLACK);
                tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
                tv_name2.setTextColor(Color.WHITE);
                tv_complex_num = (StrokeTextView) itemView.findViewById(R.id.tv_complex_num);
                tv_complex_num.setStrokeWidth(2);
                tv_complex_num.setStrokeColor(Color.BLACK);
                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                progressView.setStatus(1);
                view_link = itemView.findViewById(R.id.view_link);
                // Tapping the progress control stops the bottom refresh and plays or stops this
                // row.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play_refresh = false;
                        int pos = getLayoutPosition();
                        Log.d("XXBB", "progressView.setOnClickListener pos " + pos);
                        clickItem(pos, dataSource.get(pos));
                    }
                });

                // Tapping a non-audio item opens its url in WebViewWindow; audio items are left to
                // the progress control.
                rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        Object object = dataSource.get(pos);
                        ComplexObject complexObject;
                        if (object instanceof ComplexObject) {
                            complexObject = (ComplexObject) object;
                            if (complexObject.media_type_id == 3) {
                                return;
                            }
                            try {
                                String ContentTitle = complexObject.title;
                                Bundle bundleLocal=new Bundle();
                                bundleLocal.putString("title",ContentTitle );
                                bundleLocal.putString("url", complexObject.url);
                                Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, WebViewWindow.class);
                                intent.putExtras(bundleLocal);//往Intent中添加一条Bundle数据
                                startActivity(intent);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }

            /**
             * Screen metrics used to size the image.
             */
            public DisplayMetrics getDisplayMetrics() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) rl_main.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                return dm;
            }
        }

        //B类型ViewHold
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {
            /**
             * Image width is the screen width divided by spanCount minus horizontal padding;
             * height is a third of the screen minus vertical padding, times 1.2. At 1080 px,
             * spanCount 2 and 10 px padding per side: width 520, height (360 - 20) * 1.2 = 408.
             */
            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);
                int witdh = getDisplayMetrics().widthPixels / spanCount - (rl_main.getPaddingLeft() + rl_main.getPaddingRight());
                int height = (int) ((getDisplayMetrics().widthPixels / 3.f - (rl_main.getPaddingTop() + rl_main.getPaddingBottom())) * 1.2f);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = witdh;
            }
        }
    }

    /**
     * Sorts spots by distance, nearest first; two zero distances compare equal.
     */
    class Sort implements Comparator<SpotPlace> {
        public int compare(SpotPlace sp1, SpotPlace sp2) {

            if (sp1.getToDist() == 0 && sp2.getToDist() == 0) {
                return 0;
            }

            float[] results1 = {sp1.getToDist()};
            float[] results2 = {sp2.getToDist()};

            if (results2[0] - results1[0] > 0) {
                return -1;
            } else if (results2[0] - results1[0] < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Runs off the main thread: writes a resized copy of the photo (passing 1200 to
     * createImageFile) to the trace folder and, if that succeeds, adds a photo action (type 0)
     * with the photo's timestamp.
     */
    class ImageProcessTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] arrParams) {
            Boolean ret = false;

            String strImgOriginal = (String) arrParams[0];
            String strSaveImgPath = (String) arrParams[1];
            long myTimer = (Long) arrParams[2];

            MyApp.saveLog("imageProcessTask strImgOriginal:  " + strImgOriginal, "camera.log");
            MyApp.saveLog("imageProcessTask strSaveImgPath:  " + strSaveImgPath, "camera.log");
            MyApp.saveLog("imageProcessTask myTimer:  " + myTimer, "camera.log");

            boolean b = NewImageUtil.createImageFile(strImgOriginal, strSaveImgPath, 1200);
            if (!b) {
                return ret;
            }
            TraceAction traceAction = new TraceAction();
            traceAction.setType(0);
            traceAction.setTimeStamp(myTimer);
            if (traceAction != null) {
                addFootAction(traceAction);
            }
            ret = true;

            return ret;
        }
    }

    /**
     * Waits 200 ms off the main thread. Flag 1 opens the camera and records the foot date; flag 6
     * opens the current story's trace line, or sends TOASTNOCONTENT when it has no actions.
     */
    class LaunchTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] arrParams) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int iFlag = (Integer) arrParams[0];
            switch (iFlag) {
                case 1:
                    startCamera();
                    GlobalParam.setLastFootDate();
                    break;
                case 6:
                    GlobalParam.getInstance();
                    String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
                    TraceDay traceDay0 = TraceCollection.getInstance().getTraceInfoForDay();
                    TraceLine traceLine0 = traceDay0.getTodayGuideTraceLineNew(strCurrentStoryMd5);
                    if (traceLine0 == null || traceLine0.actionList.size() == 0) {
                        Message msg1 = new Message();
                        msg1.what = 3101;
                        handler.sendMessage(msg1);
                        break;
                    }
                    Intent intent4 = new Intent(NewGuidMapActivity_SdkMapNew.this, TraceLineActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("type", 0);
                    bundle3.putString("linename", traceLine0.getTraceLineMd5());
                    intent4.putExtras(bundle3);
                    startActivity(intent4);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Route list with one extra last row meaning no tour line; the row for lastTourLineName is
     * highlighted, or the last row when no name matches.
     */
    public class ListviewAdapter extends BaseAdapter {
        List<Route> routeList;
        private Context context;

        public ListviewAdapter(Context context, List<Route> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        @Override
        public int getCount() {
            // One more than the routes, for the trailing no-line row.
            return routeList.size() + 1;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(context).inflate(
                        R.layout.spinner_dialog_item, null);
                holder.itemText = (TextView) arg1.findViewById(R.id.itemText);
                holder.bgcolor = (RelativeLayout) arg1
                        .findViewById(R.id.bgcolor);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            if (arg0 == routeList.size()) {
                String info = getString(R.string.no_tab_tour_line_item);
                holder.itemText.setText(info);
            } else {
                String info = routeList.get(arg0).getName();
                holder.itemText.setText(info);
            }
            holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));

            // highlight the last chosen tour line, or the trailing "no line" item if none matches
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            if ((index == arg0) || ((index == -1) && (arg0 == routeList.size()))) {
                holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
            }
            return arg1;
        }

        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;
        }
    }

    /**
     * Plain list of strings, every row drawn in the selected color.
     */
    public class ListviewAdapterforset extends BaseAdapter {
        ArrayList<String> routeList;
        private Context context;

        public ListviewAdapterforset(Context context, ArrayList<String> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        @Override
        public int getCount() {
            return routeList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            if ((arg1 == null) && (routeList.size() != 0)) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(context).inflate(
                        R.layout.spinner_dialog_item, null);
                holder.itemText = (TextView) arg1.findViewById(R.id.itemText);
                holder.bgcolor = (RelativeLayout) arg1
                        .findViewById(R.id.bgcolor);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            String info = routeList.get(arg0);
            holder.itemText.setText(info);

            holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));


            return arg1;
        }

        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;
        }
    }


    /**
     * Spot type grid. Copies webtypeselectlist at construction. Icons are set in getView from
     * cache and refreshed by showImage when scrolling stops; each icon view is tagged with its
     * path so showImage can find it.
     */
    public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private int mVisibleItemCount;
        private int mFirstVisibleItem;
        private boolean isFirstEnter = true;
        private final Context context;
        final String Pb_Marker = "pb";
        final String Tv_Marker = "tv";
        final ImageDownLoader mImageDownLoader;
        ArrayList<Spotindex> listSpot;
        private final GridView mGridView;
        AnimationDrawable animationDrawable;

        public PhotoWallAdapter(Context context, GridView mGridView) {
            this.context = context;
            this.mGridView = mGridView;
            mImageDownLoader = ImageDownLoader.getInstance();
            listSpot = new ArrayList<Spotindex>();
            listSpot.clear();
            listSpot.addAll(webtypeselectlist);
            mGridView.setOnScrollListener(this);
        }

        @Override
        public int getCount() {
            return listSpot.size();
        }

        @Override
        public Object getItem(int position) {
            return listSpot.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
                viewHolder.type_text = (TextView) convertView.findViewById(R.id.type_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Spotindex list = listSpot.get(position);
            String Icon = "";

            SharedPreferences sp = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
            // A missing preference means selected; the selected icon goes with the transparent
            // text color.
            boolean isSelecte = sp.getBoolean("" + list.getId(), true);

            if (isSelecte) {
                Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web_select();
                viewHolder.type_text.setTextColor(getResources().getColor(R.color.transparent));
            } else {
                Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web();
                viewHolder.type_text.setTextColor(getResources().getColor(R.color.huise));
            }
            // the icon path is the tag used by showImage to find this view
            viewHolder.type_icon.setTag(Icon);


            viewHolder.type_text.setText(list.getName());
            viewHolder.type_icon.setImageBitmap(null);
            File file = new File(Icon);
            if (file.exists()) {
                Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(Icon);
                if (bitmap != null) {
                    viewHolder.type_icon.setImageBitmap(bitmap);
                }
            }

            return convertView;
        }

        public final class ViewHolder {
            ImageView type_icon;
            TextView type_text;


        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 显示图片应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
            // 因此在这里为首次进入程序显示图片。
            if (isFirstEnter && visibleItemCount > 0) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
                isFirstEnter = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 仅当GridView静止时才去显示图片
            if (scrollState == SCROLL_STATE_IDLE) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        /**
         * Walks the visible positions and sets each icon from memory cache or from its file. The
         * icon view is found by its path tag.
         */
        private void showImage(int firstVisibleItem, int visibleItemCount) {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                Spotindex list = listSpot.get(i);
                String Icon = "";
                SharedPreferences   sp = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
                boolean isSelecte = sp.getBoolean("" + list.getId(), true);

                if (isSelecte) {
                    Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web_select();
                } else {
                    Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web();
                }
                final String path = Icon;
                final ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
                mImageView.setImageBitmap(null);
                Bitmap bitmap = mImageDownLoader.showCacheBitmap(path);
                if (bitmap == null) {
                    if (FileUtil.fileExist(path)) {
                        bitmap = mImageDownLoader.showCacheBitmap(path);
                    }
                    mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
                    if (mImageView != null && bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                } else {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }


    }

    /**
     * Applies the orientation heading at most every 100 ms, and only when it changed. While the
     * top panel shows, the arrow points at the selected item: bearing 30 and heading 350 give 30 -
     * 350 = -320, plus 360 = 40.
     */
    private final class SensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events after finishing, or before the map layout exists, are dropped.
            if (NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                return;
            }
            if (null == mapLayout) {
                return;
            }

            tmpDegree = event.values[0];

            int iTimeDelay = 100;
            Date dCurrDate = new Date();
            long iTimeGap = dCurrDate.getTime() - date.getTime();
            if (iTimeGap > iTimeDelay) {
                if (tmpDegree != currentDegree) {
                    currentDegree = tmpDegree;

                    if (mapLayout != null) {
                        mapLayout.setMyAngle(currentDegree);
                    }

                    if (selectObject != null) {
                        double lat = selectObject.getTourLat();
                        double lng = selectObject.getTourLng();
                        if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {


                            float[] mValues = event.values;
                            int iAngle = LocalLocationService.directionAngle(lat, lng);

                            iAngle = (int) (iAngle - mValues[0]);

                            if (iAngle < 0) {
                                iAngle += 360;
                            }
                            compass.adjustArrow(iAngle);
                            Log.v("angletest", mValues[0] + " iAngle=" + iAngle);
                            compass.setDistance(GlobalParam.getInstance().getToDistNew(lat, lng));
                        }
                    }
                }
                // The throttle restarts only when an event was processed.
                date = new Date();
            }
        }

    }


}
