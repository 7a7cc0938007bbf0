package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.CompassTool;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.ahjhs.image.RoundedImageView;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.popupwindow.AutoPlayPopupWindow;
import com.alnora.ahjhs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.ahjhs.map.popupwindow.TTSPlayedPopupWindow;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.TourWebAppInterface;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.MapGuide;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;
import java.util.ArrayList;
import java.util.List;

/**
 * Map guide screen with the spot header, mini player, auto-play toggle and a fold-away bottom
 * panel. Its Handler is created on the main thread, so posted runnables run on the UI thread.
 */
@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener, RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {

    /**
     * Sdk Map
     */
    private AbstractMapLayout mapLayout;

    private Button btn_spot_list;

    private Button btn_find;

    /**
     * 搜索
     */
    private LinearLayout rl_search;

    /**
     * 自动播放器
     */
    private PlayButtonGeneral btn_autoplay;

    /**
     * 第三方导航
     */
    private Button btn_thirdparty_navi;

    /**
     * 自动播放器
     */
    private AutoPlayPopupWindow autoPlayPopupWindow;

    // 右下角按钮
    /**
     * 全图模式
     */
    ImageView btn_fullmap;

    ImageView btn_mylocation;

    /**
     * 参观路线模块
     */
    private MapGuide mapGuide;

    /**
     * 抬头显示区域 图片ID
     */
    RoundedImageView imgView;

    /**
     * 中间界面 跟随播放图片
     */
    ImageView forplay;

    /**
     * 中间界面 上一个图片
     */
    ImageView forplay_last;

    /**
     * 中间界面 下一个图片
     */
    ImageView forplay_next;

    /**
     * 抬头显示区域 播放 结束 按钮
     */
    Button btn_rg_play;

    /**
     * 距离 方向 抬头
     */
    private CompassTool compass;

    private SensorManager manager;

    RelativeLayout route_layout;
    RelativeLayout layout_foot;
    //解说布局
    RelativeLayout main_frame3;
    //抬头布局
    RelativeLayout bt_left;
    //抬头 景点名称
    TextView play_spotname;
    // 进度时间、 总时间
    TextView play_audiotime;

    RatingBar ratingBar;

    private Button menu_close;

    private SpotExplorePopupwindow spotExplorePopupwindow;

    private RecyclerView recyclerView;

    private ImageView btn_show_bottom_sheet;

    RelativeLayout relativelayout_menu;
    RelativeLayout showtop_spotdisplay;
    RelativeLayout showbottom_spotdisplay;
    private PlayButtonGeneral btn_miniplayer;
    private View view_hide;

    ImageView Interpretation;
    Button tosmall;
    TextView playradio_name;
    TextView playradio_time;
    LinearLayout for_daoyouyuying;
    LinearLayout bt_center;
    /**
     * 退出 返回
     */
    ImageView menu_back;
    /**
     * 网络状态变化
     */
    NetworkStateReceiver mNetworkStateReceiver;
    /**
     * 异常提示
     */
    private LinearLayout ll_exception;
    //NewMap 已经知会播放过的景点
    private TTSPlayedPopupWindow ttsPlayedPopupWindow;
    //跳转第三方导航
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    String totalPlayTime;
    /**
     * True while the linear menu is open. While it is, the first touch-down on relativelayout_menu
     * is consumed.
     */
    private boolean buttonopen = false;
    long lastLocationTimer = 0L;
    boolean playtoppause = false;
    /**
     * Stays null until a spot is chosen. Click handlers pass it on as is.
     */
    ITourData selectObject = null;
    private boolean is_top_audio_playing = false;
    int topplayedid = -1;
    /**
     * Bound to the Looper of the thread building the activity, so callbacks such as mUpdateSeekBar
     * touch views on the UI thread.
     */
    protected final Handler mHandler = new Handler();
    String lastTourLineName;

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int lastStatus = MyApp.getInstance().networkStatus;
            if (!MyApp.getInstance().getNetworkStatus()) {
                Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();

            }
        }
    }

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

        // Anchored on btn_find, which must already hold its view when this line runs.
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
            lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
        } else {
            lastTourLineName = "";
        }

        // 设置指南针
        compass = new CompassTool(this);
        compass.setCompassArrow((ImageView) findViewById(R.id.main_image_arrow));
        TextView tvDist = (TextView) findViewById(R.id.play_spotdistance);
        compass.setCompassDistance(tvDist);
        // Without a compass the arrow has nothing to show, so the distance text is enlarged to 16
        // sp.
        if (!MyApp.getInstance().withCompass()) {

            tvDist.setTextSize(16);
        }

        imgView = (RoundedImageView) findViewById(R.id.imgTitle);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The field is read at click time, so assigning showtop_spotdisplay further down is
               // fine. Taps do nothing while the header is hidden.
               if(showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                   startSceneOrSpotPlaceShow(selectObject);
               }
            }
        });

        showtop_spotdisplay = (RelativeLayout) findViewById(R.id.showtop_spotdisplay);
        showtop_spotdisplay.setOnClickListener(null);
        btn_miniplayer = (PlayButtonGeneral) findViewById(R.id.btn_miniplayer);

        showbottom_spotdisplay = (RelativeLayout) findViewById(R.id.showbottom_spotdisplay);
        showbottom_spotdisplay.setOnClickListener(null);

        // Frame order matters: icon_play_1 to icon_play_4 are passed in this sequence.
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
                // The tag can be null when the list entry no longer resolves. The user then gets a
                // toast instead of playback.
                PointTag pt = ttsPlayedPopupWindow.getPlayedPointTag(pos);
                if (pt != null) {
                    ITourData itTmp = TourDataTool.getCompleteTourDataForId(pt.getTagId());

                    // selectObject must be set before chooseStartPlay, which receives the field.
                    // 0.0F starts from the beginning.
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

                // Only ACTION_DOWN is checked. Returning true while the menu is open stops the
                // touch from reaching views underneath, and false lets it pass through.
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


        autoPlayPopupWindow = new AutoPlayPopupWindow(btn_autoplay);
        autoPlayPopupWindow.setOnAutoPlayPressListener(new AutoPlayPopupWindow.OnAutoPlayPressListener() {
            @Override
            public void onPlayedItemPress() {
                Log.e("AutoPlayPopupWindow", "buttom called inside NewGuidMap");

                //关闭
                autoPlayPopupWindow.hide();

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

        // Brings the auto-play button in line with the stored setting once its listener is wired.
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
        // Every registerReceiver needs a matching unregisterReceiver before the activity goes
        // away, or Android reports a leaked receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
        // 注册广播 监听类别变化
        registerBoradcastReceiver();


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
        // The whole commentary frame acts as the play/stop button.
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
        hideMapEvent();


        mapGuide = new MapGuide(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        btn_show_bottom_sheet = (ImageView) findViewById(R.id.btn_show_bottom_sheet);
        // The panel toggle starts hidden.
        btn_show_bottom_sheet.setVisibility(View.GONE);
        btn_show_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showbottom_spotdisplay
                if (showbottom_spotdisplay.getVisibility() == View.INVISIBLE) {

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
                            // The panel is made VISIBLE only when the open animation ends.
                            showbottom_spotdisplay.setVisibility(View.VISIBLE);


                            btn_show_bottom_sheet.setVisibility(View.VISIBLE);
                            MyApp.saveLog(" onAnimationEnd called btn_show_bottom_sheet set to visible ", "getAppAutoPlay.log");

                        }
                    });

                    // Clears any leftover shrink animation before the open animation is attached.
                    showbottom_spotdisplay.clearAnimation();
                    showbottom_spotdisplay.setAnimation(animation);
                    animation.start();
                } else {
                    // shrink the panel towards the button while fading it out

                    int m_btntTmp[] = new int[2];

                    // The array is reused. The button position is read first, then overwritten by
                    // the panel position, so the two reads must stay in this order.
                    btn_show_bottom_sheet.getLocationInWindow(m_btntTmp);
                    float m_btntLft = m_btntTmp[0];
                    float m_btntTop = m_btntTmp[1];

                    showbottom_spotdisplay.getLocationInWindow(m_btntTmp);
                    float m_botLft = m_btntTmp[0];
                    float m_botTop = m_btntTmp[1];

                    // true shares the linear interpolator with every child. The 250 ms duration
                    // applies to scale, move and fade alike.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setInterpolator(new LinearInterpolator());
                    animationSet.setDuration(250);

                    // Pivot is the panel's top-right corner (1.0, 0.0 relative to self), so it
                    // shrinks toward its right edge.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, btn_show_bottom_sheet.getWidth() / showbottom_spotdisplay.getWidth(), 1.0f, btn_show_bottom_sheet.getHeight() / showbottom_spotdisplay.getHeight(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animationSet.addAnimation(scaleAnimation);

                    // Both positions are window coordinates. Example: button at (600, 100), 48 px
                    // wide, panel at (200, 300) gives a move of 600-200-48 = 352 px right and
                    // 100-300 = -200 px up.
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
                            // Without fill-after the view snaps back to full size once the
                            // animation ends. Setting INVISIBLE here hides it before that shows,
                            // and the next tap then takes the open branch.
                            showbottom_spotdisplay.setVisibility(View.INVISIBLE);

                            btn_show_bottom_sheet.setVisibility(View.VISIBLE);
                            showbottom_spotdisplay.clearAnimation();
                        }
                    });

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
     * Toggles header audio. It does nothing while the header is GONE, and the branch is chosen by
     * is_top_audio_playing.
     */
    private void switchPlayStatus() {
        if (showtop_spotdisplay.getVisibility() != View.GONE) {
            updatetimer();

            MyApp.saveLog(MyApp.getTimeShort() + " 点击播报按钮：" + is_top_audio_playing, "logtts.txt");

            if (!is_top_audio_playing) {
                MyApp.saveLog(" 没有播放： 要它播放", "logtts.txt");

                setAudioTime("00:00", "00:00");
                Log.e("TtsSound", "playtoppause " + playtoppause);
                // After a pause, playback resumes at the stored percentage, then the flag is
                // cleared so the next start begins at 0.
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

                // 0.0F is passed only because the call requires it. With false it stops the spot
                // audio.
                TourWebAppInterface.spotAudioPlayManual(selectObject, false, 0.0F);

                // After a manual stop, the TTS service is asked for its delayed play.
                MyApp.getInstance().getTtsService().delayedPlay();

                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);

                setAudioPlayStatus(false, "switchPlayStatus 2");
                // Stops progress updates, then shows the total duration in place of elapsed/total.
                mHandler.removeCallbacks(mUpdateSeekBar);
                String strLabel = getResources().getString(R.string.txt_label_duration);
                setAudioTime(strLabel + totalPlayTime, "");

                // mapLayout may still be null at this point, hence the check.
                if (mapLayout != null) {
                    mapLayout.audioStop(-1);
                }


            }
            // Runs after setAudioPlayStatus, so the mini player reflects the new
            // is_top_audio_playing value.
            btn_miniplayer.isChangeDrawable = true;
            btn_miniplayer.play(is_top_audio_playing);
        }
    }
}
