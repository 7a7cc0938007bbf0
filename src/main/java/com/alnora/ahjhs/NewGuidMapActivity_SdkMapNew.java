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

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements
        View.OnClickListener, RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener,
        IMapAction, NewMapClick.OnMapClickStateChangedListener {
    /**
     * Length in milliseconds of one recording timer tick; record_handler multiplies msg.what by
     * it.
     */
    int iTimerUnit = 100;

    private final static String TAG = "NewGuidMapActivity";
    /**
     * Shares the value 1011 with SELECT_GPS_RETURN_TAG, so the handler switch runs the UNSHOWLOAD
     * branch for a message sent with either constant.
     */
    public final static int UNSHOWLOAD = 1011;
    public static final int SELECT_GPS_RETURN_TAG = 1011;
    public static final int WEBTEFALSE = 1014;
    public static final int CHECKGPS = 1012;
    public final static int RECORD_REQUEST = 1002;
    public final static int ADDSPOTMAP_REQUEST = 1006;
    public final static int ADDSPOTMAP_RETURN = 1007;
    public final static int RECORD_RETURN = 5881;
    public final static int CAMERA_REQUEST2 = 4001;
    public final static int DETAIL_REQUEST = 2001;
    public final static int SPOT_LIST_REQUEST = 722;

    /**
     * Static fields are shared by every instance of this activity and keep their values after it
     * closes.
     */
    public static boolean dlgStatus = true;

    public final static int NEWSPOTMAP_REQUEST = 1003;
    public final static int NEWSPOTMAP_RETURNALL = 1004;
    public final static int NEWSPOTMAP_RETURNONLY = 1005;
    private AbstractMapLayout mapLayout;
    public final static int GETGPSJUDGE = 1066;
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
    public final static int BTNCAMERA = 1;
    public final static int BTNNOTE = 3;
    public final static int BTNRECORDING = 2;
    public final static int BTNCTRL = 4;
    public final static int BTNNEWSTORY = 5;
    public final static int BTNVIEWSTORY = 6;
    public final static int SAVE_MAP_PARAM = 3001;
    public final static int SHOWPROGRESS = 7;
    public final static int TOASTSETFOOTLINE = 3100;
    public final static int TOASTNOCONTENT = 3101;
    public final static int GUIDE_SETTING_REQUESTONE = 10010;

    int record_mintag;
    int audioDuration = 0;
    /**
     * Static, so the last compass heading carries over to a new instance of this activity.
     */
    public static float currentDegree = 0f;
    Timer re_timer;
    public static boolean bIsAutoPlay = false;

    public static boolean isAnalogPlay = false;

    private final static int MIN_INTERVAL_TIME = 1000;

    /*路网图道路列表*/
    private List<Route> mRouteList = new ArrayList<Route>();

    public static boolean isEnterGuideUI = false;
    public static List<DownloadDataPackageObject> listDownloadData = new ArrayList<DownloadDataPackageObject>();

    public RouteObject routeObjectIn = null;
    private boolean isSimulator = false;
    private boolean isFromStart = false;

    private PlayButtonGeneral btn_miniplayer;
    private MapGuide mapGuide;

    protected final static int SEEK_BAR_MAX = 100;
    private float nowPlayProgress;
    private int play_status;
    private String play_md5;

    /**
     * Created together with the activity instance, not when the screen becomes visible.
     */
    Timer timerTask = new Timer();
    private GuideSettingPopupwindow guideSettingPopupwindow;//导览设置Pop
    private TTSPlayedPopupWindow ttsPlayedPopupWindow;//播报记录Pop
    private GuiderSpotListPopupWindow guiderSpotListPopupWindow;

    private NewMapClick mNewMapClick;

    long lastUserTouchTimer = 0;
    private LinearLayout ll_spot_pic, ll_spot_location, ll_spot_info, ll_new_story;
    private View view_hide;
    private TextView tv_spot_pic, tv_spot_location, tv_spot_info;
    private TextView tv_title_info;
    View view;
    private LinearLayout ll_exception, rl_search;

    private boolean isOtherButtonShow = false;

    private GoogleMap gMap;
    private AMap aMap;

    private boolean isChina = false;

    public static boolean isOpenGpsDlg = false;
    public static boolean isOpenGpsDlgInSceneArea = false;

    public static boolean isMove = false;

    public static boolean noNetworkWarning_data = false;
    public static boolean noNetworkWarning_play = false;
    private static int spanCount = 0;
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
     * -1 until a spot is chosen; it is passed unchanged to showPlayWindow.
     */
    private int currentPlayId = -1;

    int spottype = 1;
    TextView play_spotname, play_audiotime;
    private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
    private boolean currentWebBtnStatus = true;

    /**
     * -1 until a marker is clicked; the 722 message passes it unchanged to selectPoi.
     */
    private int currentClickMarkerId = -1;
    private long currentTracePointId = 0;
    public static String lastTitle = "";

    /**
     * All three periods are in milliseconds: 10 s, 7 s and 10 s.
     */
    long judgetime = 10 * 1000;
    long spot_top_dissmiss = 7 * 1000;
    long location_error_time = 10 * 1000;   //定位失败切换

    ImageView forplay, forplay_next, forplay_last;
    Animation animShowtop, animHidetop;

    int childCount;
    View childone, childtwo;
    LinearLayout.LayoutParams paramone, paramtwo;

    private Button btn_truevoice;
    Button btn_play, btn_restart;
    private Button btn_camera, btn_viewstory, btn_newstory, btn_ctrl;

    long lastLocationTimer = 0; // 上一次定位时间戳
    long lastWebviewLoadFinishTimer = 0;
    long popOpenGpsTimer = 0;

    private SpotExplorePopupwindow spotExplorePopupwindow;// 随便逛逛弹出界面
    private SpotAlikePopupwindow spotAlikePopupwindow;// 有料的点弹出界面

    RelativeLayout main_frame3;
    int s;
    /**
     * Bottom layout modes; 102 and 103 are unused among these values.
     */
    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    private static int BOTTOM_LAYOUT_LOCATION_SUCCESS = 101;
    private static int BOTTOM_LAYOUT_GET_LOCATION = 104;
    static long lastLocationErrorPlayTimer = 0;
    private static String strLastSpotName = "";

    private Thread thread;
    boolean IsOffline = false;

    public static int selectedlinpoint = 0;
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
    private ITourData selectedTd;
    Timer timer;
    String totalPlayTime;
    float tmpDegree = 0.0f;
    private Date date = new Date();
    Boolean btn_restartclickable = true;

    Handler record_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks that arrive after the activity has started finishing are dropped, so re_time
            // is not updated on a closing screen.
            if (!NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                int iTime = msg.what;
                // One tick is iTimerUnit milliseconds, so a message with what = 25 stores 2500 ms.
                record_mintag = iTimerUnit * iTime; // 毫秒计, 100毫秒=0.1秒


                // Integer division drops the remainder: 25 ticks become 2500 / 1000 = 2 whole
                // seconds before formatting, so the label moves once every 10 ticks.
                String strMsg = OtherUtil.FormatDuration_re(iTimerUnit * iTime / 1000);
                re_time.setText(strMsg);
            }
        }
    };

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

    Handler distance_handler = new Handler() {
        public void handleMessage(Message msg) {
            // No distance is shown until a spot is selected; a message sent with selectObject null
            // does nothing.
            if (selectObject != null) {
                double lat = selectObject.getTourLat();
                double lng = selectObject.getTourLng();
                compass.setDistance(DefinitionAdv.getSpeakHead(), GlobalParam.getInstance().getToDistNew(lat, lng));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is ignored once the activity is finishing, so no dialog, toast or
            // popup is opened on a closing screen.
            if (!NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                switch (msg.what) {

                    case SHOWPROGRESS:// 显示进度条
                        showProgressBar(getResources().getString(R.string.txt_progress_general));
                        break;

                    case UNSHOWLOAD:
                        lastLocationTimer = GlobalParam.getInstance().getLastTimer();
                        break;

                    case CHECKGPS:
                        // Only for app type 2, and only when the fence tool has neither a city nor
                        // a country id (both -1); the user is then asked to restart.
                        if (GlobalParam.getCurrentAppType() == 2) {
                            if (FenceTool.getLastCityId() == -1 && FenceTool.getLastCountryId() == -1) {// 当前是空的
                                createRestartDialog(getString(R.string.msg_reload_warning));
                            }
                        }
                        long timersNow = DateUtil.getMillis();
                        // Age in milliseconds of the last GPS fix, compared against the 30 s limit
                        // below.
                        long locationTimer = timersNow - GlobalParam.getInstance().getLastGpsTimer();


                        // During simulated play none of the location checks run and the top popup
                        // is never auto-hidden.
                        if (!isAnalogPlay)
                        {
                            // Shows the map's location error state while even a rough location is
                            // unavailable.
                            if (!GlobalParam.getInstance().locationReady_rough()) {
                                if (mapLayout != null) {
                                    mapLayout.locationException();
                                }
                            }

                            // The GPS prompt and location errors appear only with auto play on;
                            // otherwise the bottom bar is simply hidden.
                            if (GlobalParam.getAppAutoPlay()) {
                                if (!GeoUtils.gpsIsOpen()) {
                                    showRequestOpenGPS(R.string.txt_open_gps_text);
                                } else {
                                    hideBottom();
                                    // In walk mode a fix older than 30 000 ms counts as a GPS
                                    // failure.
                                    if (locationTimer > 30 * 1000 && GlobalParam.isWalkMode()) {
                                        showGetLocationError(R.string.txt_location_gps_error);
                                    }
                                    AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("CHECKGPS");
                                    // Both the network and the global last-location timestamps
                                    // still at zero means no location has arrived from either
                                    // source yet.
                                    if (mAmapWifiInfo.getLastTimer() == 0 && GlobalParam.getInstance().getLastTimer() == 0) {
                                        showGetLocationError(R.string.no_network_waiting);
                                    }
                                }
                            } else {
                                hideBottom();
                            }

                            // 顶部播报窗口显示且未在播放时，用户超时未操作则关闭该窗口
                            if (showtop_spotdisplay.getVisibility() == View.VISIBLE && GlobalParam.playLock.getState() != 4 && GlobalParam.playLock.getState() != 1) {

                                MyApp.saveLog("lastUserTouchTimer=" + lastUserTouchTimer, "hidePopWindow.log");
                                // The popup closes only after spot_top_dissmiss (7000 ms) with no
                                // user touch.
                                if ((timersNow - lastUserTouchTimer) > spot_top_dissmiss) {
                                    // The popup stays open while the recording dialog is showing.
                                    if (!dialogrecord) {
                                        MyApp.saveLog("定时器： 隐藏逻辑播报窗口", "hidePopWindow.log");
                                        hidePopWindow();
                                        // menu_close is re-enabled only if it is visible.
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

                    // Literal codes 1009 and 1901 have no named constant here; a sender has to
                    // post these exact numbers to reach addTracePoint or gpsLocationOk.
                    case 1009:
                        addTracePoint();
                        break;
                    case 722:
                        if (mapLayout != null) {
                            mapLayout.selectPoi(currentClickMarkerId);
                        }
                        break;
                    case ADDSPOTMAP_REQUEST:
                        showPlayWindow(currentPlayId, true, true);
                        break;
                    case 1901:
                        gpsLocationOk();
                        break;
                    case TOASTSETFOOTLINE:
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_footstart_note_2), Toast.LENGTH_LONG).show();
                        break;
                    // Cases 2, 3 and 4 use the same numbers as BTNRECORDING, BTNNOTE and BTNCTRL,
                    // and 722 matches SPOT_LIST_REQUEST, so renumbering those constants would
                    // change which branch a message takes.
                    case 2:
                        DialogForRecord();
                        break;
                    case 3:
                        Intent intent1 = new Intent(NewGuidMapActivity_SdkMapNew.this, NoteAddTraceAction.class);
                        NewGuidMapActivity_SdkMapNew.this.startActivityForResult(intent1, NOTE_REQUESTONE);
                        break;
                    case 4:

                        // msg.obj must be a non-null String here; anything else throws before the
                        // comparison. Strings other than "progress" or "toast" do nothing.
                        String strBody = (String) msg.obj;
                        if (strBody.equalsIgnoreCase("progress")) {
                            showProgressBar(getResources().getString(R.string.txt_progress_general));
                        } else if (strBody.equalsIgnoreCase("toast")) {
                            Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_msg_tripstoryempty), Toast.LENGTH_LONG).show();
                        }


                        break;
                    // The progress bar is hidden first so it does not stay over the toast.
                    case TOASTNOCONTENT:

                        hideProgressBar();
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_footstart_note), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    MySupportMapFragment mMySupportMapFragment = null;
    List<String> lon = new ArrayList<String>();
    List<String> lat = new ArrayList<String>();
    /**
     * A separate Timer from timerTask and timer; each is created and cancelled on its own.
     */
    Timer timers = new Timer();
    boolean playtoppause = false;
    ITourData selectObject = null;

    private boolean is_top_audio_playing = false;
    private boolean play_refresh = false;

    protected final Handler mHandler = new Handler();
    /**
     * This runnable runs once per post and never re-posts itself, so whoever posts it on mHandler
     * has to schedule each refresh.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            // The top and bottom bars refresh independently, each only while its own flag is set.
            if (is_top_audio_playing) {
                updateSeekBar();
            }
            if (play_refresh) {
                updateSeekBar_bottom();
            }
        }
    };

    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
    private File path = null;
    private String strFilePath = "";
    private String tempFName = "recaudio_";
    private MediaRecorder mMediaRecorder = null;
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
    int topplayedid = -1;
    private SensorManager manager;

    private SelectSpotLinePopupWindow.OnSpotRouteSelectedListener onSpotRouteSelectedListener;
    public int playposition;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    private POICategoriesPopupwindow poiCategoriesPopupwindow;

    private CompassTool compass;

    private SensorListener listener = new SensorListener();

    private static boolean bManualLocation = false;


}
