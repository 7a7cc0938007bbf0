package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.Route;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.dialog.CustomAlterDialogforcheck;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.popupwindow.AutoPlayPopupWindow;
import com.alnora.ahjhs.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.ahjhs.map.popupwindow.GuiderSpotListPopupWindow;
import com.alnora.ahjhs.map.popupwindow.SelectSpotLinePopupWindow;
import com.alnora.ahjhs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.ahjhs.map.popupwindow.TTSPlayedPopupWindow;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.spotrectification.SpotRateActivity;
import com.alnora.ahjhs.spotrectification.SpotRectificationActivity;
import com.alnora.ahjhs.total.SearchActivity;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;
import java.util.ArrayList;
import java.util.List;

/**
 * Map guide screen. Every main button is routed through onclicklistener. The HandlerLeak lint
 * warning is suppressed for the Handler fields and runnables held by this activity.
 */
@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity
        implements View.OnClickListener,
        RingPlayer.OnStateChangedListener,
        TtsService.OnTtsStateChangedListener,
        IMapAction,
        NewMapClick.OnMapClickStateChangedListener {

    private Button menu_close, btn_spot_list, btn_setting;
    private Button btn_find, btn_route;
    private Button btn_camera, btn_newstory, btn_viewstory;
    private Button btn_ctrl;
    private Button btn_truevoice;

    private PlayButtonGeneral btn_miniplayer;
    private PlayButtonGeneral btn_autoplay;
    ImageView btn_fullmap; // 显示地图全览按钮

    ImageView btn_mylocation;

    ImageView forplay;
    ImageView forplay_last;
    ImageView forplay_next;
    ImageView menu_back;

    private TTSPlayedPopupWindow ttsPlayedPopupWindow;
    private AutoPlayPopupWindow autoPlayPopupWindow;
    private GuideSettingPopupwindow guideSettingPopupwindow;
    private GuiderSpotListPopupWindow guiderSpotListPopupWindow;
    private SpotExplorePopupwindow spotExplorePopupwindow;  // 查找景点窗口
    private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
    private AbstractMapLayout mapLayout;
    private View view_hide;
    RelativeLayout showtop_spotdisplay;

    private boolean isOtherButtonShow;

    private List<Route> mRouteList = new ArrayList<>();
    ITourData selectObject = null;

    // 进度条计时
    Handler handler_timeprogress = new Handler();

    /**
     * Ticks the recording progress label and reposts itself every 100 ms without stopping. It only
     * stops when the callbacks are removed from handler_timeprogress.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
            // s counts ticks of iTimerUnit ms and stops growing at record_mintag / iTimerUnit. For
            // example, 5000 ms / 100 stops at s = 50, so the label reads 5 s of 5 s.
            if (s < (record_mintag / iTimerUnit)) {
                s++;

                String progress = OtherUtil.FormatDuration_re(s * iTimerUnit / 1000);

                re_time.setText(progress + "/" + time);
            }
            // The delay is the literal 100, not iTimerUnit. If iTimerUnit changes, the displayed
            // progress stops tracking real time unless this delay changes with it.
            handler_timeprogress.postDelayed(runnableUi, 100);
        }
    };
    /**
     * Total recording length in milliseconds, used for the "progress/total" label.
     */
    int record_mintag;
    TextView re_time;
    /**
     * Number of elapsed timer ticks; must be reset before the progress label restarts.
     */
    int s;
    /**
     * Milliseconds per tick of s.
     */
    int iTimerUnit = 100;
    Dialog fDialog = null;

    // --------------------------------------------------------------------------
    // -------------------  主按钮事件
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicks on hidden or gone views are ignored, so every case below runs only for a
            // visible button.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.view_hide: {  //缩小进行隐藏逻辑操作
                    showtop_spotdisplay.setVisibility(View.GONE);
                    Log.e("test", "缩小播放到按钮： 隐藏逻辑播报窗口");
                    hidePopWindow();

                    break;
                }
                case R.id.forplay: {

                    GlobalParam.tourDataUpdate(5);//路线 播放按钮
                    btnPlayEvent();

                    break;
                }
                case R.id.forplay_next: {
                    // TTS is paused before the route animation jumps to the next point, so the old
                    // narration does not overlap the new one.
                    MyApp.getInstance().getTtsService().pauseSpeak();
                    if (mapLayout != null) {
                        mapLayout.mMapLineAnim.jumpToNextForApp();
                    }

                    // Jumping marks the animation as running and shows the pause icon, then
                    // banBtnStatus updates the controls.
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
                case R.id.menu_back:
                    if (mapLayout != null) {
                        // The enlarged marker is restored before the map mode is switched back.
                        mapLayout.changeMarkerSatus(); // 还原点击后的变大的景点
                    }

                    changeMapMode(false);
                    MyApp.saveLog("changeMapMode menu_back changeMapMode(false) called", "analog.log");
                    break;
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

                case R.id.ll_search: {
                    Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, SearchActivity.class);
                    intent.putExtra("fromMap", true);
                    startActivityForResult(intent, 1003);

                    break;
                }
                case R.id.btn_calib_spot:
                    if (selectObject != null) {
                        Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, SpotRectificationActivity.class);
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    // The tour data update is reported even when no spot is selected.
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
                case R.id.btn_route:{  //切换路线按钮
                    if(v.getVisibility() == View.VISIBLE) {
                        //设置路线数据，把上次的路线移到第二位
                        int index = getTourLineIndex(mRouteList, lastTourLineName);
                        Log.e("routefragment", "****显示路线：" + lastTourLineName + " " + "tmp " + index);
                        if (index > 1) {
                            Route tempObj = mRouteList.get(index);
                            // Removing before inserting keeps the list size unchanged. mRouteList
                            // is reordered in place, so the change persists across clicks.
                            mRouteList.remove(index);
                            mRouteList.add(1, tempObj);

                            selectSpotLinePopupWindow.setData(mRouteList);
                            selectSpotLinePopupWindow.setSelection(1);
                        }
                        selectSpotLinePopupWindow.show();
                    }
                    break;
                }
                case R.id.btn_miniplayer: {

                    updatetimer();

                    // The player popup opens when either the TTS service or the ring player
                    // reports state 1. Otherwise the list of already played points is shown.
                    if (MyApp.getInstance().getTtsService().getState() == 1
                            || RingPlayer.getShareRingPlayer().state() == 1 ){
                        showPopWindow(); //音乐播放界面
                    } else {
                        ttsPlayedPopupWindow.setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
                        ttsPlayedPopupWindow.show();
                    }

                    break;
                }
                case R.id.menu_close:{

                    if (mapLayout != null) {
                        // Map parameters are read before the exit dialog so that the current map
                        // state is captured first.
                        mapLayout.getLastMapParam();
                    }
                    createExitDialog();
                    break;
                }
                case R.id.btn_autoplay: {
                    boolean bAutoPlay = GlobalParam.getAppAutoPlay();
                    String strText;
                    // The text offers the opposite of the current auto-play setting, so the popup
                    // button works as a toggle.
                    if (bAutoPlay) {
                        strText = getResources().getString(R.string.txt_close_autotour);
                    } else {
                        strText = getResources().getString(R.string.txt_start_autotour);
                    }

                    autoPlayPopupWindow.setButtonText(strText);
                    autoPlayPopupWindow.show();

                    break;
                }
                case R.id.btn_truevoice: {

                    // Without a network connection only a toast is shown and no screen is started.
                    if (!MyApp.getInstance().isNetworkConnected()) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                    } else {

                        int iAppType = GlobalParam.getCurrentAppType();

                        // App type 2 starts the main screen with no tour. Every other type needs a
                        // main tour, and a null tour does nothing.
                        if (iAppType == 2) {
                            Log.d("tracer", "23333:总版");
                            Log.e("tracertracer", "23333:总版");

                            MyApp.startMainTrueVoiceActivity(NewGuidMapActivity_SdkMapNew.this, null, true);

                        } else {
                            Log.e("tracertracer", "23333:单行本版");
                            ITourData tour = MyApp.getInstance().getMainTourData("btn_truevoice");
                            if (tour != null) {
                                int MainTrueVoiceType = GlobalParam.getInstance().getAppMainSceneType();

                                // Scene types 0 and 2 open the city screen, and type 1 opens the
                                // main screen. Type 13 opens the screen with explicit input only
                                // when the tour's audio data is complete, and falls back to the
                                // city screen otherwise. Any other type does nothing.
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
                case R.id.btn_setting: {

                    // The popup is created on the first click and reused after that.
                    if (guiderSpotListPopupWindow == null) {

                        guiderSpotListPopupWindow = new GuiderSpotListPopupWindow(btn_setting, NewGuidMapActivity_SdkMapNew.this);
                    }
                    guiderSpotListPopupWindow.show();
                    break;
                }
                case R.id.btn_spot_list: {

                    // The map config is saved before the settings popup opens.
                    mapLayout.saveCfgFile();
                    guideSettingPopupwindow.show();

                    break;
                }
                case R.id.btn_camera: {

                    mapLayout.getLastMapParam();
                    Bottom_btn_action(1);
                    break;
                }

                case R.id.btn_newstory: {  //新增故事

                    Bottom_btn_action(5);
                    break;
                }

                case R.id.btn_viewstory: { //浏览故事

                    Bottom_btn_action(6);
                    break;
                }
                case R.id.btn_ctrl: {

                    // The first click expands the extra buttons. While they are shown, a click
                    // runs Bottom_btn_action(4) instead.
                    if (isOtherButtonShow) {
                        Bottom_btn_action(4);
                        break;
                    }
                    showButtons();
                    break;
                }
                case R.id.btn_fullmap:
                    if (mapLayout != null) {
                        // The full-map flag is set before changePoint(100) so that the map layout
                        // sees it.
                        MyApp.setFullMap(true);
                        mapLayout.changePoint(100);
                    }
                    break;

                case R.id.btn_mylocation: {
                    Log.v("mylocation", "btn_mylocation called");
                    if (mapLayout != null) {
                        Log.e("mylocation", "initMap FULL_MAP_MY＿LOCATION called");

                        // After 200 ms, manual location is turned on, except for scene type 13,
                        // which turns it off. Then the map is moved to the location point.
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

    boolean animalopen = false;

    /**
     * These final fields have no initializer, so every constructor must assign them.
     */
    final int TOUR_LINE_MARKER;
    final int TOUR_LINE_MARKER2;
    final int TOUR_LINE_MARKER3;
    final int TOUR_LINE_MARKER4;
    final int TOUR_LINE_MARKER5;
    ArrayList<Spotindex> webtypeselectlist;
    String lastTourLineName;
    private BroadcastReceiver mBroadcastReceiver;
    boolean bSetNewSpot;
    CustomAlterDialogforcheck mInfoDialogCheck;
    android.support.v7.app.AlertDialog mGpsDialog;
    boolean gpsDialogOn;
    private boolean restartShowDialogLock;
    private int bottomLayoutType;
    int tmp;
    AnimationSet layoutTansShowAnim;
    AnimationSet layoutTansHideAnim;
    AnimationSet buttonTransLeftShowAnim;
    AnimationSet buttonTransLeftHideAnim;
    AnimationSet buttonTransRightShowAnim;
    AnimationSet buttonTransRightHideAnim;
    AnimationSet topTransShowAnim;
    AnimationSet topTransHideAnim;
    private int animationDuration;
    private int btn_camera_radius;
    private int btn_recording_radius;
    private int btn_note_radius;
    private int btn_ctrl_radius;
    DialogPlus dialogPlusOpenNetworkDialog_data;
    DialogPlus dialogPlusOpenNetworkDialog_play;
    private List<Object> listDataSource;

}
