/*
 * Shows the detail page of one tour object (a city, country, scene or spot), chosen by the id and
 * type in the launching intent. onCreate reads the extras and builds the collapsing header and a
 * RecyclerView with one row. It then loads the object through DataLoad or asks DataDownloader for
 * it, and modifyView adds the header buttons; the row fills in once iTourData is set. The fields
 * now_id, now_type and iTourData, plus the views the row's holder copies onto the activity, are
 * shared by the comment, download, favourite and playback code. Broadcast receivers and the
 * RingPlayer and TtsService listener callbacks keep the header, download bar and play buttons in
 * step with work done elsewhere.
 */
package com.alnora.ahjhs.total;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.ahjhs.ApkXFInstaller;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.PreferencesUtils;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.HotSpot;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RefObject;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.newmodule.NewModuleAllCityActivity;
import com.alnora.ahjhs.newmodule.view.CoordinatorLinearLayout;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.AutoPlayLock;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.TourWebAppInterface;
import com.alnora.ahjhs.spotrectification.SpotImageErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotOtherErrorActivity;
import com.alnora.ahjhs.total.common.StringProcesser;
import com.alnora.ahjhs.total.common.YeecaiShareUtil;
import com.alnora.ahjhs.total.datadownloader.DataDownloader;
import com.alnora.ahjhs.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.ahjhs.total.detail.CityBriefActivity;
import com.alnora.ahjhs.total.detail.CityInfoActivity;
import com.alnora.ahjhs.total.detail.CityPicturesActivity;
import com.alnora.ahjhs.total.detail.CommentActivity;
import com.alnora.ahjhs.total.detail.DetailCommentAdapter;
import com.alnora.ahjhs.total.detail.GetCommentAsyncTask;
import com.alnora.ahjhs.total.detail.ITourDataInfoAdapter;
import com.alnora.ahjhs.total.detail.MoreSceneOrSpotActivity;
import com.alnora.ahjhs.total.detail.RefAdapter;
import com.alnora.ahjhs.total.detail.ShowPictureActivity;
import com.alnora.ahjhs.total.detail.SubSceneOrSpotAdapter;
import com.alnora.ahjhs.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.ahjhs.total.download.DownloadActivity;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.download.SelectSubDownloadActivity;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloadStatus;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloader;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.CollectReturnObject;
import com.alnora.ahjhs.total.model.CommentObject;
import com.alnora.ahjhs.total.model.DecodeJSONObject;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;
import com.alnora.ahjhs.total.model.UserObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.total.user.GetRouteLineCollectAsyncTask;
import com.alnora.ahjhs.total.user.LoginActivity;
import com.alnora.ahjhs.total.widget.ProgressHUD;
import com.alnora.ahjhs.total.widget.SyLinearLayoutManager;
import com.alnora.ahjhs.tts.TtsService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both player listener interfaces so the page can mirror playback on the shared
 * RingPlayer and the app's TtsService. It adds itself to both in initView and removes itself in
 * onDestroy, so the callbacks at the end of the class reach it only while it exists.
 */
public class DetailActivity extends MyActivity implements RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener {
    /**
     * Request codes for startActivityForResult. onActivityResult branches on the login and comment
     * codes; SelectSubDownloadActivity is started with GOTOSELECTDOWNLOADACTIVITY.
     */
    public static final int GO_TO_LOGIN_ACTIVITY = 1;
    public static final int GO_TO_COMMENT_ACTIVITY = 2;
    public static final int GOTOSELECTDOWNLOADACTIVITY = 6666;
    /**
     * Scale between RingPlayer's playProgress and pb_tts. updateSeekBar multiplies by it, so a
     * playProgress of 0.25 gives a bar value of 25. The play button later divides by 100 to get a
     * fraction back.
     */
    protected static final int SEEK_BAR_MAX = 100;

    /**
     * Tour type values compared with now_type and getTourType(). The same numbers arrive as the
     * "type" extra and are passed on to DataLoad, TourDataTool and the server tasks.
     */
    public final int TYPE_CITY = 0;
    public final int TYPE_COUNTRY = 1;
    public final int TYPE_SCENE = 2;
    public final int TYPE_SPOT = 3;

    /**
     * Set to 2 by the listen-download row and to 1 by the data-download bar just before
     * prepareDownload runs. startDownloadService forwards it to SelectSubDownloadActivity only
     * when it is not 0.
     */
    private int defaultDownType;
    private RelativeLayout rl_img;
    private ProgressBar img_progressBar;
    /**
     * Header bitmap decoded from a thumb file in initITourData. onDestroy clears iv_topimg first
     * and then recycles it.
     */
    private Bitmap topBitmap;
    private boolean listenParentDownloadStatus;
    private AppBarLayout appbarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsing_toolbar;
    private ImageView iv_topimg;
    private CoordinatorLinearLayout coordinatorLinearLayout;

    private FloatingActionButton floatingActionButton, floatingActionButton_truevoice;

    private Drawable drawable_bt_fav_checked;
    private Drawable drawable_bt_fav_unchecked;

    /**
     * Set when woxiangqu is tapped while logged out. After LoginActivity returns with a login,
     * onActivityResult reads it, clears it and finishes the add.
     */
    private boolean isNeedAddWOXIANGQUAfterLogin = false;

    /**
     * Toggled by shrinkOrExpandTextView. When true, the next call expands the introduction; when
     * false, it clips the text to six lines. It starts false, so the first call during the bind
     * clips the text.
     */
    private boolean isTextViewShrink = false;

    private TextView tv_to_text, tv_comment_more;

    private RecyclerView recyclerView;
    private DetailAdapter detailAdapter;

    //提示去下载界面
    private LinearLayout ll_to_download_view;


    //评论
    private RecyclerView rv_comments;
    /**
     * Adapter over the comments list. It is attached to rv_comments only when getCommnentList
     * first receives a non-empty page, because rv_comments exists only after the detail row is
     * bound.
     */
    private DetailCommentAdapter detailCommentAdapter;
    /**
     * Holds at most three comments, highest comment id first. The list object is shared with
     * detailCommentAdapter, so it is cleared and refilled in place, never replaced.
     */
    private List<CommentObject> comments;
    private LinearLayout ll_no_comment_login, ll_comments;
    private TextView tv_woquguo, tv_download_text;
    /**
     * Both are read from MyApp in getData. isLogin is read again when LoginActivity returns.
     * isWOQUGUO becomes true once the server answers status 210.
     */
    private boolean isLogin, isWOQUGUO;
    private View view_comment_more;
    /**
     * -1 means "not given". getData finishes the activity unless both id and type are present, and
     * getRawData does nothing while now_id is -1.
     */
    private int now_type = -1, now_id = -1, now_image_type = -1;
    /**
     * now_image and now_image_type come from the extras. initView uses them to pick which
     * downloader fills the header before the full object is loaded.
     */
    private String now_name, now_image = "-1";
    /**
     * Package chosen by checkAndShowDataDownloadButton from the server reply. prepareDownload
     * hands it to SelectSubDownloadActivity, and the listen-download row does nothing while it is
     * null.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    private ProgressBar progressBar;
    private ImageView iv_heart, iv_heart2;
    private RelativeLayout rl_download;
    private LinearLayout ll_try_to_listen_voice;
    /**
     * Found by the row holder. getCommnentList waits for it to be non-null before handling a
     * reply, then writes the been count into it.
     */
    public TextView tv_goe_to;
    private Menu menu;
    /**
     * True when TTS was already speaking as this page opened. onSpeakStart and onOnlinePlayStart
     * clear it. onDestroy stops all media only while it is false.
     */
    boolean isPlay = false;
    /**
     * Last progress in the range 0..SEEK_BAR_MAX, taken from pb_tts or onSpeakProgress.
     * resumeSpeak receives it divided by 100, while chooseStartPlay receives it unchanged.
     */
    protected int currentPlayProgress = 0;
    /**
     * True while this object's own audio plays. mUpdateSeekBar keeps polling only while it is set.
     * playStoping and onSpeakPause clear it.
     */
    private boolean playStatus = false;
    LinearLayout layout_play;
    private ProgressBar pb_tts;
    private Button btn_tts;
    private TextView play_audiotime;
    public LinearLayout ll_try_listen;
    /**
     * Main-thread handler. It runs the 200 ms seek-bar poll and retries comment replies that
     * arrive before the row is bound.
     */
    protected final Handler mHandler = new Handler();
    private MenuItem shareMenuItem;
    private MenuItem TTSMenuItem;
    private AlertDialog mInfoDialog;
    boolean playtoppause = false;

    /**
     * Second play control, found in the row. Every play-state update null-checks it before
     * changing its image, because the row may not be bound yet.
     */
    public View view_city_play_tts;

    /**
     * Shown while the object is fetched from the network and while a favourite request runs. It is
     * dismissed when the row binds a loaded object or when loading fails.
     */
    private ProgressHUD progressHUD;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    /**
     * The order of steps matters. getData must set now_id and now_type before initView builds
     * views that read them. DownloadService.initDataBase runs before getRawData, because the load
     * path can reach DownloadService.isThisItemDownload. modifyView comes last: it sets
     * isObjectLoaded and refreshes the menu and the row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("DetailActivity", "DetailActivity：onCreate");
        // Created here so onDestroy can clear its queued callbacks and messages.
        delayHandler = new DelayHandler(this);
        // Registered before any loading, so a DataDownAction broadcast for this object reaches
        // dataLoadBroadcastReceiver and runs initITourData again. Both receivers are unregistered
        // in onDestroy.
        registerBoradcastReceiver();

        nowAppMode = GlobalParam.getCurrentAppType();
        // Records whether TTS was already speaking when the page opened. onDestroy uses this to
        // leave that playback running.
        if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE) {
            isPlay = true;
        }

        getData();
        initView();
        Log.e("initITourData", "initView() callded");

        DownloadService.initDataBase();
        getRawData();
        modifyView();
    }

    /**
     * 获取传入的参数
     */
    private void getData() {
        // The -1 defaults remain if the extras are missing or an exception is swallowed, and that
        // sends control to finish() below.
        int id = -1, type = -1;
        String name = null;

        // Any failure here is swallowed. For example, when there are no extras getExtras returns
        // null and the first getInt throws. The -1 checks below then decide the outcome.
        try {
            Bundle bundle = getIntent().getExtras();
            id = bundle.getInt("id");
            type = bundle.getInt("type");
            name = bundle.getString("name");
            now_image = bundle.getString("image");
            now_image_type = bundle.getInt("image_type", -1);

            // A SpotPlace passed as "object" becomes iTourData at once, ahead of the loader. Any
            // other Serializable is ignored. initITourData later replaces it only when DataLoad
            // succeeds.
            Serializable serializable = bundle.getSerializable("object");
            if (serializable != null) {
                if (serializable instanceof SpotPlace) {
                    SpotPlace spotPlace = (SpotPlace) serializable;
                    iTourData = spotPlace;
                    Log.e("XXBB", "DetailActivity " + iTourData.getTourName());
                }
            }
        } catch (Exception e) {

        }

        // Both id and type are needed. When either is missing the activity finishes, but onCreate
        // still runs initView and getRawData, and getRawData skips loading because now_id stays
        // -1.
        if (id != -1 && type != -1) {
            now_id = id;
            now_type = type;
            now_name = name;
            Log.e("XXBB", "now_id " + now_id + " now_type " + now_type + " now_name " + now_name + " now_image_type " + now_image_type + " now_image " + now_image);

            isLogin = MyApp.getInstance().isLogin();//判断是否登陆
            // The login state and the woquguo mark are looked up once here. The mark is keyed by
            // the same type and id pair that addWOQUGUO later stores.
            isWOQUGUO = MyApp.getInstance().checkIsWOQUGUO(now_type, now_id);
        } else {
            finish();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Inflates the layout, sizes the header, wires the toolbar, the header image, both FABs
        // and the one-row RecyclerView, and registers this activity with both players. Views that
        // live inside the row are found later by the row holder, not here.
        setContentView(R.layout.activity_detail);

        progressHUD = new ProgressHUD(this);

        // Registered here and removed in onDestroy, so callbacks such as onSpeakProgress and
        // onOnlinePlayStop update this page only while it exists.
        RingPlayer.getShareRingPlayer().addListener(this);
        MyApp.getInstance().getTtsService().addListener(this);

        appbarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        ViewGroup.LayoutParams layoutParams = appbarLayout.getLayoutParams();
        // The header is 60% of the screen width. For a 1080 px wide screen, 1080 × 0.6 = 648 px,
        // and that height is given to both the app bar and rl_img.
        int imageHeight = (int) ((float) screenWidth() * 0.6);
        layoutParams.height = imageHeight;
        appbarLayout.setLayoutParams(layoutParams);

        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        ViewGroup.LayoutParams rl_img_lp = rl_img.getLayoutParams();
        rl_img_lp.height = imageHeight;
        rl_img.setLayoutParams(rl_img_lp);
        rl_img.setOnClickListener(onClickListener);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_progressBar = (ProgressBar) findViewById(R.id.img_progressBar);
        img_progressBar.setVisibility(View.GONE);

        collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title keeps the name off the header image. The name shows in
        // white only once the toolbar collapses.
        collapsing_toolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsing_toolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));

        iv_topimg = (ImageView) findViewById(R.id.iv_topimg);
        iv_topimg.setBackgroundColor(getResources().getColor(android.R.color.white));
        iv_topimg.setOnClickListener(onClickListener);
        // The image passed in the extras fills the header while the full object loads.
        // now_image_type selects either the mid-size loader or the small-image downloader; any
        // other value leaves the header blank until initITourData.
        if (now_image_type != -1 && now_image != null) {
            if (now_image_type == ImageDownloaderClass.mid) {
                MyApp.getInstance().loadMidImageUnlimted(now_image, iv_topimg, true, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                        // The download callback posts through runOnUiThread so the ImageView is
                        // only touched on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_topimg.setImageBitmap(bmp);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
            if (now_image_type == ImageDownloaderClass.small) {
                ImageDownloader.getInstance().download(now_image, iv_topimg, ImageDownloaderClass.small, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_topimg.setImageBitmap(bmp);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                    }
                }, true, true);

            }
        }

        coordinatorLinearLayout = (CoordinatorLinearLayout) findViewById(R.id.coordinatorLinearLayout);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(onClickListener);

        floatingActionButton_truevoice = (FloatingActionButton) findViewById(R.id.floatingActionButton_truevoice);
        floatingActionButton_truevoice.setOnClickListener(onClickListener);


        // The map FAB always follows the layout's show and hide events. The true-voice FAB is
        // shown again only when isShowTrueVoiceFAB finds true-voice items on the loaded object.
        coordinatorLinearLayout.setOnCoordinatorLinearLayoutShowOrHideListener(new CoordinatorLinearLayout.OnCoordinatorLinearLayoutShowOrHideListener() {
            @Override
            public void onShow() {

                if (isShowTrueVoiceFAB()) {
                    floatingActionButton_truevoice.show();

                }
                floatingActionButton.show();
            }

            @Override
            public void onHide() {


                floatingActionButton_truevoice.hide();
                floatingActionButton.hide();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter always reports one item, so the list size never changes.
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_download_text = (TextView) findViewById(R.id.tv_download_text);
        // Hidden until checkAndShowDataDownloadButton decides that a city data package should be
        // offered.
        rl_download.setVisibility(View.GONE);

        comments = new ArrayList<>();
        // The comment list starts empty. getCommnentList fills it and attaches the adapter to
        // rv_comments once the detail row has been bound.
        detailCommentAdapter = new DetailCommentAdapter(this, comments);
        detailCommentAdapter.setPress(true);
        // Tapping any listed comment opens CommentActivity, the same as the more link and the
        // write button.
        detailCommentAdapter.setOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object... o) {
                openCommentActivity();
            }
        });

        // The adapter can bind before the object is loaded. onBindViewHolder skips the
        // object-specific part while iTourData is null, and notifyDataSetChanged is called again
        // once the object is set.
        detailAdapter = new DetailAdapter();
        recyclerView.setAdapter(detailAdapter);

        // The hint overlay hides itself on any tap.
        ll_to_download_view = (LinearLayout) findViewById(R.id.ll_to_download_view);
        ll_to_download_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_to_download_view.setVisibility(View.GONE);
            }
        });

        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this);

    }

    /**
     * Stops every source of sound before this page starts its own playback: the shared RingPlayer,
     * the try-listen button state and the TTS speech.
     */
    private void tryStopOnlinePlay() {
        RingPlayer.getShareRingPlayer().stop();
        stopOnlinePlay();
        MyApp.getInstance().getTtsService().stopSpeak_TTS();
        Log.e("TryLiTryLi", "tryStopOnlinePlay() called... ");
    }

    /**
     * Marks the try-listen button as playing. onOnlinePlayStart calls this when the started URL is
     * not this object's audio path, so the next tap on ll_try_listen stops playback instead of
     * starting it.
     */
    private void startOnlinePlay() {
        Log.e("TryLi", "startOnlinePlay... ");
        isTryListenPlayed = true;
        ((View) ll_try_listen.getParent()).setBackgroundResource(R.drawable.shape_try_listen_press);
        TextView textView = (TextView) ll_try_listen.findViewById(R.id.tv_name);
        textView.setText(getString(R.string.btn_stop));
    }

    /**
     * Reverses startOnlinePlay. With isTryListenPlayed false, the next tap on ll_try_listen starts
     * playback again, and onDestroy no longer stops the RingPlayer.
     */
    private void stopOnlinePlay() {
        Log.e("TryLi", "stopOnlinePlay... ");
        isTryListenPlayed = false;
        ((View) ll_try_listen.getParent()).setBackgroundResource(R.drawable.shape_try_listen);
        TextView textView = (TextView) ll_try_listen.findViewById(R.id.tv_name);
        textView.setText(getString(R.string.try_listen));
    }

    /**
     * Sends a GET to the object's audio URL on a background thread and treats HTTP 200 as meaning
     * the audio exists. The answer is kept in isServerRealAudioExist and
     * isServerRealAudioExistChecked, so later binds reuse it instead of asking again.
     */
    class CheckServerRealAudioExistAsyncTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            if (!this.isCancelled()) {
                String url = iTourData.getAudioUrl();
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setReadTimeout(10 * 1000);
                    urlConnection.connect();
                    // Only the response code is read before the connection is closed; the body is
                    // not read.
                    int respCode = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                    if (respCode == HttpURLConnection.HTTP_OK) {
                        isServerRealAudioExist = true;
                    } else {
                        isServerRealAudioExist = false;
                    }

                    // The checked flag is set only when the request got an answer. After a
                    // malformed URL or an IO failure it stays false, so the next bind runs the
                    // probe again.
                    isServerRealAudioExistChecked = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!this.isCancelled()) {
                if (isServerRealAudioExist) {
                    ll_try_to_listen_voice.setVisibility(View.VISIBLE);
                } else {
                    ll_try_to_listen_voice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Result of the audio probe. checkAndShowDataDownloadButton also reads it and shows the listen
     * row only when the probe found the file.
     */
    private boolean isServerRealAudioExist;
    private boolean isServerRealAudioExistChecked;

    private void showTopImage() {
        List<String> imageList = null;
        String name = null;
        if (iTourData != null) {
            if (iTourData instanceof SpotPlace) {
                SpotPlace spotPlace = (SpotPlace) iTourData;
                imageList = spotPlace.getImageList();
                name = spotPlace.getTourName();
            } else if (iTourData instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) iTourData;
                imageList = sceneObject.getImages();
                name = sceneObject.getTourName();
            }
            if (imageList != null && imageList.size() > 0) {
                Intent intent = new Intent(this, ShowPictureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", name);
                bundle.putInt("position", 0);
                bundle.putSerializable("list", (Serializable) imageList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens SpotOtherErrorActivity with the object's tour id under "itourid". It is reached from
     * the ll_spot_info row.
     */
    private void shareSpotInfo(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Opens SpotImageErrorActivity with the object's tour id under "itourid". It is reached from
     * the ll_spot_pic row.
     */
    private void shareSpotPic(ITourData td) {
        Log.e("shareSpotPic", "called inside");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotImageErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the menu so that modifyView can call onPrepareOptionsMenu itself once the object is
     * loaded.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * Items are added lazily. Nothing is added until modifyView sets isObjectLoaded, and the null
     * checks on the item fields stop a second copy being added on later calls. The navigation item
     * is added only in debug status and only for scenes and cities.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e("zhouxi", "onPrepareOptionsMenu");
        if (isObjectLoaded && menu != null) {
            if (DefinitionAdv.getDebugStatus()) {
                if (TTSMenuItem == null) {
                    if (now_type == TYPE_SCENE
                            || now_type == TYPE_CITY) {
                        TTSMenuItem = menu.add(0, 1, 1, getString(R.string.menu_navi));
                        TTSMenuItem.setIcon(R.drawable.bt_contents_nav);
                        TTSMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        TTSMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
                        TTSMenuItem.setVisible(true);
                    }
                }
            }

            if (shareMenuItem == null) {
                shareMenuItem = menu.add(0, 0, 2, getString(R.string.menu_share));
                shareMenuItem.setIcon(R.drawable.menu_route_con_share);
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
                // Share stays hidden while iTourData is null. initITourData makes it visible once
                // the object loads.
                if (iTourData == null) {
                    shareMenuItem.setVisible(false);
                } else {
                    shareMenuItem.setVisible(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 菜单点击：分享
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = true;
            if (item.getItemId() == 0) {
                String strAppName = YeecaiShareUtil.getShareAppName(DetailActivity.this);
                // App type 1 shares the app's main tour object and returns false when that is
                // missing. Other app types share this page's object.
                if (GlobalParam.getCurrentAppType() == 1) {
                    ITourData soMain = MyApp.getInstance().getMainTourData("MainActivity onDialogClicked");
                    if (soMain == null) {
                        result = false;
                    } else {
                        int ID = soMain.getId();
                        int type = soMain.getTourType();
                        String strText = YeecaiShareUtil.getShareOrigin(DetailActivity.this, ID, type);
                        String strURL = YeecaiShareUtil.getShareURL(DetailActivity.this, ID, type);
                        YeecaiShareUtil.shareAll(DetailActivity.this, strAppName, strText, strURL, "");
                    }
                } else {
                    // App types other than 1 share this page's own id and type, as received in the
                    // extras.
                    int ID = now_id;
                    int type = now_type;
                    String strText = YeecaiShareUtil.getShareOrigin(DetailActivity.this, ID, type);
                    String strURL = YeecaiShareUtil.getShareURL(DetailActivity.this, ID, type);
                    YeecaiShareUtil.shareAll(DetailActivity.this, strAppName, strText, strURL, "");
                }
            } else if (item.getItemId() == 1) {
            }
            return result;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    openMsgDialog("处理成功");
                    break;
                case 1:
                    openMsgDialog("处理失败");
                    break;
                default:
                    break;
            }
        }
    };

    private void openMsgDialog(String strMsg) {
        String message = strMsg;
        AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.total_material_design_alert_dialog).setMessage(message).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        Activity activity = DetailActivity.this;
        if (activity != null) {
            alertDialog.show();
        }
    }

    /**
     * Adds the header overlay: a full-size layer over rl_img that opens the picture gallery, with
     * the woxiangqu and woquguo buttons pinned to its bottom-left corner. It then sets
     * isObjectLoaded and runs menu preparation and the row bind again.
     */
    @SuppressLint("InflateParams")
    private void modifyView() {
        if (now_name != null) {
            collapsing_toolbar.setTitle(now_name);
        }

        // Both heart drawables are loaded once. checkIsFavorite, the woquguo button and the server
        // replies all share them.
        if (drawable_bt_fav_checked == null) {
            drawable_bt_fav_checked = getResources().getDrawable(R.drawable.bt_fav_checked);
        }
        if (drawable_bt_fav_unchecked == null) {
            drawable_bt_fav_unchecked = getResources().getDrawable(R.drawable.bt_fav_unchecked);
        }

        // Added after the layout's own children, so this layer sits on top of the header image and
        // takes taps anywhere on it.
        final RelativeLayout ll_LeftBottom = new RelativeLayout(this);
        RelativeLayout.LayoutParams ll_LeftBottom_LP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_LeftBottom.setLayoutParams(ll_LeftBottom_LP);
        rl_img.addView(ll_LeftBottom);
        Log.e("DetailActivity", "modifyView called");
        ll_LeftBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iTourData != null) {
                    Log.e("DetailActivity", "gotoCityPicturesActivity 2");
                    gotoCityPicturesActivity(iTourData);
                }
            }
        });

        final LinearLayout linearLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams linearLayoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linearLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The button row sits 8 dp from the header's left and bottom edges.
        int margin = dp2Px(8);
        linearLayoutLP.leftMargin = margin;
        linearLayoutLP.bottomMargin = margin;
        linearLayout.setLayoutParams(linearLayoutLP);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ll_LeftBottom.addView(linearLayout);

        View woxiangquView = getLayoutInflater().inflate(R.layout.view_woxiangqu, null);
        LinearLayout ll_woxiangqu = (LinearLayout) woxiangquView.findViewById(R.id.ll_woxiangqu);
        linearLayout.addView(woxiangquView);
        iv_heart = (ImageView) ll_woxiangqu.findViewById(R.id.iv_heart);
        tv_to_text = (TextView) ll_woxiangqu.findViewById(R.id.tv_to_text);
        ll_woxiangqu.setOnClickListener(onClickListener);
        // Called now that iv_heart and tv_to_text exist. Before this point, checkIsFavorite
        // changes nothing and returns false.
        checkIsFavorite();

        View woquguoView = getLayoutInflater().inflate(R.layout.view_woquguoo, null);
        linearLayout.addView(woquguoView);
        LinearLayout ll_woquguo = (LinearLayout) woquguoView.findViewById(R.id.ll_woquguo);
        ll_woquguo.setOnClickListener(onClickListener);
        tv_woquguo = (TextView) ll_woquguo.findViewById(R.id.tv_woquguo);
        iv_heart2 = (ImageView) ll_woquguo.findViewById(R.id.iv_heart2);
        // The initial state comes from isWOQUGUO as read in getData. The button only ever moves to
        // checked, through checkAndSubmitWOQUGUO.
        if (isWOQUGUO) {
            tv_woquguo.setTextColor(getResources().getColor(R.color.color_favorite_text));
            iv_heart2.setImageDrawable(drawable_bt_fav_checked);
        } else {
            tv_woquguo.setTextColor(getResources().getColor(android.R.color.white));
            iv_heart2.setImageDrawable(drawable_bt_fav_unchecked);
        }

        // App mode 1 hides the whole overlay, including both buttons and the gallery tap.
        if (nowAppMode == 1) {
            ll_LeftBottom.setVisibility(View.GONE);
        }

        isObjectLoaded = true;

        // If the options panel has not been prepared yet, menu is null and onPrepareOptionsMenu
        // adds no items on this call.
        onPrepareOptionsMenu(menu);
        detailAdapter.notifyDataSetChanged();
    }

    private boolean isAudioDownloadSuccess;
    private boolean isDataDownloadSuccess;

    /**
     * Download progress receiver. registerDownloadProgressBoradCastReceiver builds it the first
     * time and reuses it afterwards; unRigisterBoradCastReceiver removes it in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver downloadServiceStartBroadcastReceiver;
    /**
     * App type read in onCreate. A value of 1 hides the header overlay in modifyView.
     */
    private int nowAppMode;

    /**
     * 加载数据
     */
    public void getRawData() {
        // Tries local data first. If DataLoad fails, the HUD is shown and, when a network is
        // available, DataDownloader is asked for the index; initITourData then runs when a
        // DataDownAction broadcast for this id and type arrives. With no network, the status-200
        // dialog is shown instead.
        if (now_id != -1) {
            boolean isLoadSuccess = DataLoad.startDataLoad(now_id, now_type, 0);
            if (isLoadSuccess) {
                initITourData();
            } else {
                progressHUD.show();
                if (MyApp.checkNetworkStatus() != 0) {
                    DataDownloader.getInstance().downloadIndex(now_id, now_type);
                } else {
                    openCannotGetDataDialog(200);
                }
            }
        }
    }

    /**
     * Status 200 is passed when loading could not start and offers ignore or settings. Status 100
     * is passed when no object was found and offers return. Each button closes the activity, and
     * the dialog cannot be cancelled, so the user must pick one.
     */
    private void openCannotGetDataDialog(int status) {
        Log.e("zhouxi", "openCannotGetDataDialog:" + status);
        String message = "";
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    DetailActivity.this.finish();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    MainActivity.gotoNetworkSetActivity(DetailActivity.this);
                    DetailActivity.this.finish();
                }
            }
        };

        if (status == 200) {
            // With a connected network the message points at the server; without one it points at
            // the network.
            if (MyApp.getInstance().isNetworkConnected()) {
                message = getString(R.string.server_connect_error);
            } else {
                message = getString(R.string.download_network_error);
            }
        } else if (status == 100) {
            message = getString(R.string.no_any_data);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.total_material_design_alert_dialog).setMessage(message).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        if (status == 200) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.neglect), onClickListener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.setting), onClickListener);
        } else if (status == 100) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_return), onClickListener);
        }


        Activity activity = DetailActivity.this;
        if (activity != null) {
            alertDialog.show();
        }
    }

    /**
     * Casts iTourData to the class that matches its tour type and checks its true-voice count. Any
     * type other than the four constants gives false, and so does a null iTourData.
     */
    private boolean isShowTrueVoiceFAB()
    {
        boolean bTrueVoice=false;

        if (iTourData!=null)
        {
            if (iTourData.getTourType() == TYPE_COUNTRY) {

                CountryObject obj=(CountryObject)iTourData;
                if (obj.getTrueVoiceNum()>0)
                {
                    bTrueVoice=true;
                }
            }
            else if (iTourData.getTourType() == TYPE_CITY) {

                CityObject obj= (CityObject )iTourData;
                if (obj.getTrueVoiceNum()>0)
                {
                    bTrueVoice=true;
                }
            }
            else if (iTourData.getTourType() == TYPE_SCENE) {


                SceneObject obj= (SceneObject )iTourData;
                if (obj.getTrueVoiceNum()>0)
                {
                    bTrueVoice=true;
                }
            }
            else if (iTourData.getTourType() == TYPE_SPOT) {


                SpotPlace obj= (SpotPlace )iTourData;
                if (obj.getTrueVoiceNum()>0)
                {
                    bTrueVoice=true;
                }
            }

        }
        return bTrueVoice;
    }

    /**
     * The object being shown. It is set from the extras, by initITourData, or replaced by the full
     * object after PreloadData succeeds. Handlers that can run before loading finishes null-check
     * it.
     */
    private ITourData iTourData;
    /**
     * For a spot whose parent is a scene, the city related to that scene, set by
     * checkHaveDownloadPackage. While it is non-null, download matching uses the spot's parent id
     * and type instead of now_id and now_type.
     */
    private ITourData cityData;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity reachable. onDestroy clears its queue.
     */
    static class DelayHandler extends Handler {

        private WeakReference<DetailActivity> weakReference;

        public DelayHandler(DetailActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity detailActivity = weakReference.get();
        }
    }
    private DelayHandler delayHandler;

    //初始化数据
    private void initITourData() {
        // Runs at load time and again on each matching DataDownAction broadcast. It reloads the
        // object from TourDataTool's cache, updates the true-voice FAB, starts the package check,
        // completes delayed-load spots and fills the header image. Finally it rebinds the row and
        // fetches the first page of comments.
        Log.e("FenceTool", "initITourData() called ");
        // DataLoad is asked again, so a call triggered by a broadcast picks up freshly downloaded
        // data. When it fails, any iTourData taken from the extras is kept.
        if (DataLoad.startDataLoad(now_id, now_type, 0)) {
            Log.e("FenceTool", "initITourData() iTourData loaded ");
            iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, now_id, now_type);
        }

        // With no object, the HUD is closed and the status-100 dialog ends the page.
        if (iTourData == null) {
            progressHUD.dismiss();
            Log.e("FenceTool", "openCannotGetDataDialog 2 ");
            openCannotGetDataDialog(100);
            Log.e("FenceTool", "initITourData is null");
        } else {
            Log.e("initITourData", "iTourData.getTourName():" + iTourData.getTourName());
            Log.e("initITourData", "iTourData.getTrueVoiceNum():" + iTourData.getTrueVoiceNum());

            boolean bTrueVoice = isShowTrueVoiceFAB();
            Log.e("initITourData","bTrueVoice:"+bTrueVoice);
            if (bTrueVoice) {

                floatingActionButton_truevoice.show();
            }
            else
            {
                Log.e("initITourData","View.GONE called");
                floatingActionButton_truevoice.hide();
            }


            // Starts the server check for an offline package. Its reply reaches
            // checkAndShowDataDownloadButton about a second later.
            checkHaveDownloadPackage();

            if(iTourData instanceof SpotPlace)
            {
                SpotPlace obj=(SpotPlace)iTourData;
                Log.e("newTest1","obj.isDelayedLoad:"+obj.isDelayedLoad);
                // A spot loaded in delayed form goes one of two ways. If its data is incomplete,
                // the full zip is requested and this method stops; the all-zip DataDownAction
                // broadcast later calls it again. If the data is complete on disk, the full
                // SpotPlace is parsed and replaces both the cache entry and iTourData.
                if(obj.isDelayedLoad)
                {
                    Log.e("newTest1","景点没有加载完整");
                    if(!obj.isDataComplete())
                    {
                        Log.e("FenceTool", "startDownTask  initITourData ");
                        DataDownloadRunnable.startDownTask(iTourData.getId(), iTourData.getTourType(),  DataDownTool.data_type_all_zip );
                        return;
                    }
                    else
                    {
                        //解析完整的景点对象
                        SpotPlace newobj= DataLoad.loadSpotPlace(obj.getId());
                        if (newobj != null)
                        {
                            TourDataTool.addTourData(8,newobj);
                            iTourData=newobj;
                        }
                    }

                }
            }


            // The header prefers a local thumb file. Otherwise a worker thread downloads the mid
            // picture and posts the result, falling back to pic_default_2 for any status other
            // than 10001.
            final String icon = iTourData.getThumbName();
            if (icon != null && !icon.isEmpty()) {
                File file = new File(DefinitionAdv.getThumbPath() + File.separator + icon);
                if (file.exists() && file.isFile()) {

                    topBitmap = BitmapFactory.decodeFile(file.toString());
                    iv_topimg.setImageBitmap(topBitmap);
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ImageDownloaderClass imageDownloaderClass = new ImageDownloaderClass();
                            // The download runs on the worker thread; only the file check and the
                            // bitmap update are posted to the UI thread.
                            final ImageDownloadStatus imageDownloadStatus = imageDownloaderClass.DownloadMidPicture(icon);
                            int status = imageDownloadStatus.getStatus();
                            if (status == 10001) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = imageDownloadStatus.getFile();
                                        if (file.exists() && file.isFile()) {

                                            topBitmap = BitmapFactory.decodeFile(file.toString());
                                            iv_topimg.setImageBitmap(topBitmap);
                                        }
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_topimg.setImageResource(R.drawable.pic_default_2);
                                    }
                                });

                            }
                        }
                    };
                    new Thread(runnable).start();
                }
            }


            // Primes third-party navigation with the object's coordinates, makes share visible,
            // rebinds the row with the loaded data, and requests the first page of comments.
            if (iTourData != null && detailAdapter != null) {
                thirdpartyNavigationUtil.initThirdpartyNavi(iTourData.getTourLat(),iTourData.getTourLng(),iTourData.getTourName());
                if (shareMenuItem != null) {
                    shareMenuItem.setVisible(true);
                }

                detailAdapter.notifyDataSetChanged();

                getCommnentList(now_id, now_type, 1);
            } else if (iTourData == null) {
                Log.e("FenceTool", "openCannotGetDataDialog 3 ");
                openCannotGetDataDialog(100);
            }
        }
    }


    /**
     * 关闭提醒框
     */
    private void dismissInfoDialog() {
        // Closes a previous info dialog first, so createNoAudioDialog never leaves two stacked.
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * 没有真人语音数据时提示
     */
    public void createNoAudioDialog() {
        // Shown from the play button when MyApp.ThreeNetWorkCondition returns true. It is not
        // shown if the activity is already finishing.
        dismissInfoDialog();
        mInfoDialog = new AlertDialog.Builder(this, R.style.dialog_material_design).setIcon(
                R.drawable.icon).setTitle(getString(R.string.txt_modify_title)).setMessage(
                getString(R.string.txt_ttsonline_error)).setPositiveButton(
                getString(R.string.btn_return),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        if (!this.isFinishing()) {
            mInfoDialog.show();
        }
    }

    /**
     * 检测语音数据是否下载完整
     *
     * @return true 数据完整 false 数据不完整
     */
    private boolean checkDataIsDownloaded() {
        // Cities, countries and scenes check their own audio. Spots check their parent's audio, so
        // for a spot iTourData must already be set.
        boolean isDataDownload;
        if (now_type == TYPE_CITY || now_type == TYPE_COUNTRY || now_type == TYPE_SCENE) {
            isDataDownload = TourDataTool.isAudioDataComplete(now_id, now_type);
        } else {
            isDataDownload = TourDataTool.isAudioDataComplete(iTourData.getParentId(), iTourData.getParentType());
        }
        return isDataDownload;
    }

    /**
     * 响应点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the header buttons, the row's buttons and both FABs, switching
            // on the view id.
            switch (v.getId()) {
                case R.id.ll_woxiangqu:
                    woxiangqu();
                    break;
                case R.id.ll_woquguo:
                    checkAndSubmitWOQUGUO();
                    break;
                case R.id.ll_city_abstract:
                    Log.e("zhouxi", "ll_city_abstract");
                    // A SubObject must finish PreloadData first; if it cannot, the tap is dropped.
                    // On success iTourData is replaced with the full object from MyApp before its
                    // description is read.
                    if(iTourData instanceof SubObject)
                    {
                        if(!((SubObject) iTourData).PreloadData(true))
                        {
                            break;
                        }
                        else
                        {
                            iTourData=MyApp.getInstance().getTourData(iTourData.getTourType(),iTourData.getId());
                        }
                    }
                    if (now_type == TYPE_CITY || now_type == TYPE_COUNTRY) {
                        if (iTourData != null) {
                            String data = iTourData.getDesc();
                            gotoCityBriefActivity(data);
                        }
                    }

                    break;
                case R.id.ll_city_info:
                    Log.e("zhouxi", "ll_city_info");
                    if (now_type == TYPE_CITY || now_type == TYPE_COUNTRY) {
                        if(iTourData!=null)
                        {
                            // Practical info opens only when the object has guide entries;
                            // otherwise a toast says there are none.
                            if (iTourData.getGuideNum() > 0) {
                                gotoCityInfoActivity();
                            } else {
                                Toast.makeText(DetailActivity.this, getString(R.string.spot_no_guide_info), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                case R.id.ll_city_food:
                    Log.e("zhouxi", "ll_city_food");
                    if (now_type == TYPE_CITY || now_type == TYPE_COUNTRY) {
                        gotoFoodActivity(now_id);
                    }

                    break;
                case R.id.ll_city_pic:
                    if (iTourData != null) {
                        Log.e("DetailActivity", "gotoCityPicturesActivity 1");
                        gotoCityPicturesActivity(iTourData);
                    }
                    break;
                case R.id.ll_spot_info:
                    if (iTourData != null) {
                        shareSpotInfo(iTourData);
                    }
                    break;
                case R.id.ll_spot_pic:
                    Log.e("shareSpotPic", "called");
                    if (iTourData != null) {
                        shareSpotPic(iTourData);
                    }
                    break;
                case R.id.ll_no_comment_login:
                case R.id.view_comment_more:
                case R.id.btn_woyaopinglun:
                    openCommentActivity();
                    break;

                // Toggles online play of the object's audio URL on the shared RingPlayer.
                // isTryListenPlayed, set through startOnlinePlay and stopOnlinePlay, decides
                // between stop and start. TTS speech is stopped first when anything is playing, so
                // two sources do not sound at once.
                case R.id.ll_try_listen:
                {
                    MyApp.saveLog("ll_try_listen called", "listen.log");
                    if (iTourData != null && iTourData.getAudioUrl()!=null) {
                        String str = iTourData.getAudioUrl();
                        MyApp.saveLog("ll_try_listen called str="+str, "listen.log");
                        if (isTryListenPlayed) {
                            RingPlayer.getShareRingPlayer().stop();
                            stopOnlinePlay();
                        } else {
                            if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                                    || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                                MyApp.getInstance().getTtsService().stopSpeak();
                            }
                            RingPlayer.getShareRingPlayer().onlinePlay(str, 0, now_name, 0);
                        }
                    }else
                    {
                        MyApp.saveLog("ll_try_listen called  itourdata null", "listen.log");
                    }
                }
                break;
                // Needs a network and a package from the server check. defaultDownType 2 goes to
                // SelectSubDownloadActivity with it.
                case R.id.ll_download_listen:
                    defaultDownType = 2;
                    if (MyApp.getInstance().checkNetWorkConnected()) {

                        if (downloadDataPackageObject != null) {
                            prepareDownload(true);
                        }
                    } else {

                        Toast.makeText(DetailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rl_download:
                    // The data bar passes defaultDownType 1. Its click is replaced by gotoDownload
                    // once a download for this object reports progress or pause.
                    defaultDownType = 1;
                    if (MyApp.getInstance().checkNetWorkConnected()) {

                        prepareDownload(true);
                    } else {

                        Toast.makeText(DetailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.floatingActionButton:
                {
                    if(iTourData!=null)
                    {
                        // Records this object as the last selected spot before the map opens with
                        // autoType 1, so the map can start from it.
                        TourDataTool.setLast_select_spot(now_id,now_type,"DetailActivity R.id.floatingActionButton");
                        Intent intent=new Intent(DetailActivity.this, NewGuidMapActivity_SdkMapNew.class);
                        intent.putExtra("autoType",1);
                        startActivity(intent);
                    }
                }
                   break;
                case R.id.floatingActionButton_truevoice:
                {
                    if(iTourData!=null)
                    {
                        Bundle bundle=new Bundle();
                        // A country opens the all-city list for its id. A spot with no complex
                        // items opens the true-voice player over all its siblings, starting at its
                        // own position. Every other case opens the city true-voice screen for this
                        // object.
                        if (iTourData.getTourType() == TYPE_COUNTRY) {

                            Intent intent=new Intent(DetailActivity.this, NewModuleAllCityActivity.class);
                            CountryObject obj=(CountryObject)iTourData;
                            bundle.putString("countryid",""+obj.getId());

                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else if (iTourData.getTourType() == TYPE_SPOT && iTourData.getComplexNum()==0) {

                            int iParentId=iTourData.getParentId();
                            int iParentType=iTourData.getParentType();
                            ITourData itParentData= TourDataTool.getCompleteTourDataForId(iParentId,iParentType);
                            if(itParentData!=null)
                            {
                                List<ITourData> itDataList;
                                // A city parent gives its children; any other parent type is cast
                                // to SceneObject.
                                if(itParentData.getTourType() == TYPE_CITY)
                                {
                                    CityObject objectTmp = (CityObject) itParentData;
                                    itDataList=objectTmp.getAllITourData();
                                }
                                else
                                {
                                    SceneObject sceneObject = (SceneObject) itParentData;
                                    itDataList=sceneObject.getAllITourData();
                                }
                                int iPosition=0;
                                List<Object> itObjectList=new ArrayList<>();
                                // Builds the sibling list as download-package objects and records
                                // where this spot sits. For example, if it is the third sibling,
                                // iPosition becomes 2. If its tour id is not found, playback
                                // starts at 0.
                                for (int i=0;i<itDataList.size();i++)
                                {
                                    if(iTourData.getTourId()==itDataList.get(i).getTourId())
                                    {
                                        iPosition=i;
                                    }
                                    DownloadDataPackageObject object= TourDataTool.getDownloadDataPackageObject(itDataList.get(i));
                                    itObjectList.add(object);
                                }
                                Log.e("openSubSceneOrSpot","iPosition ="+iPosition);
                                Log.e("openSubSceneOrSpot","itObjectList.size() ="+itObjectList.size());
                                MyApp.startSpotTrueVoiceActivity(DetailActivity.this, itObjectList, iPosition);
                            }
                        }
                        else
                        {
                            MyApp.startCityTrueVoiceActivity_ITourData(DetailActivity.this, iTourData, false);
                        }

                    }

                }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Replaces onClickListener on rl_download once a download is running or paused, so taps open
     * DownloadActivity instead of starting another download. It also hides the first-run hint.
     */
    private View.OnClickListener gotoDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            gotoDownloadActivity();
            if (ll_to_download_view.getVisibility() == View.VISIBLE) {
                ll_to_download_view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Polls every 200 ms while the RingPlayer plays this object's audio path. The fraction times
     * 100 goes to pb_tts and currentPlayProgress; for example, 0.42 becomes 42. The loop stops
     * when the player changes path or stops playing, or when playStatus is cleared.
     */
    protected void updateSeekBar() {
        if (pb_tts != null) {
            if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(iTourData.getAudioPath()) && RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                pb_tts.setProgress((int) (RingPlayer.getShareRingPlayer().playProgress() * SEEK_BAR_MAX));
                currentPlayProgress = pb_tts.getProgress();
                setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress());
                mHandler.postDelayed(mUpdateSeekBar, 200);
            }
        }
    }

    /**
     * The playStatus check lets playStoping and onSpeakPause end the poll at its next tick.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (playStatus)
                updateSeekBar();
        }
    };

    private void setAudioTime(String strDuration) {
        if (play_audiotime != null) {
            play_audiotime.setText(strDuration);
        }
    }

    /**
     * Looks up the key "type,id" in MyApp's collect list; a scene with id 15 gives "2,15". It
     * paints the heart and text to match and returns the result. Before modifyView has created the
     * heart views, it changes nothing and returns false.
     */
    private boolean checkIsFavorite() {
        boolean isFavorite = false;
        if (iv_heart != null && tv_to_text != null) {
            Map<String, CollectReturnObject> favoriteList = MyApp.getInstance().getCollectList();
            String objKey = now_type + "," + now_id;
            if (objKey != null) {
                if (favoriteList != null && favoriteList.size() > 0) {
                    CollectReturnObject collectReturnObject = favoriteList.get(objKey);
                    if (collectReturnObject != null) {
                        isFavorite = true;
                    }
                }

                if (isFavorite) {
                    iv_heart.setImageDrawable(drawable_bt_fav_checked);
                    tv_to_text.setTextColor(getResources().getColor(R.color.color_favorite_text));
                } else {
                    iv_heart.setImageDrawable(drawable_bt_fav_unchecked);
                    tv_to_text.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        }

        return isFavorite;
    }

    /**
     * 添加或取消“我想去”，未登录时先跳转登录
     */
    private void woxiangqu() {
        // When logged in, sends REMOVE if the object is already collected and ADD otherwise. When
        // logged out, it remembers the request and opens LoginActivity; onActivityResult picks it
        // up after login.
        if (isLogin) {
            boolean isFavorite = checkIsFavorite();
            final int type = now_type;
            final int id = now_id;

            int isAdd;
            if (isFavorite) {
                isAdd = AddToFavoriteOrRemoveAsyncTask.REMOVE;
            } else {
                isAdd = AddToFavoriteOrRemoveAsyncTask.ADD;
            }
            final int finalId = id;
            UserObject userObject = MyApp.getInstance().getUserObject();
            AddToFavoriteOrRemoveAsyncTask addToFavoriteOrRemoveAsyncTask = new AddToFavoriteOrRemoveAsyncTask(isAdd, id, type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {

                        // A reply with an integer status of 180 removes the entry locally and
                        // returns RESULT_OK with type and id to the caller. If getInt throws, for
                        // example because the reply has no integer status, the catch branch
                        // decodes the reply as a CollectReturnObject and adds it to the list.
                        String raw = ioStatusObject.getRaw();
                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            int status = jsonObject.getInt("status");
                            if (status == 180) {
                                MyApp.getInstance().removeCollectFromCollectList(type, finalId);
                                Intent intent = new Intent();
                                intent.putExtra("type", now_type);
                                intent.putExtra("id", now_id);
                                setResult(Activity.RESULT_OK, intent);
                            }
                        } catch (JSONException e) {
                            try {
                                JSONObject jsonObject = new JSONObject(raw);
                                CollectReturnObject collectReturnObject = DecodeJSONObject.getCollectReturnObject(jsonObject);
                                if (collectReturnObject != null) {
                                    MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                                    setResult(RESULT_CANCELED);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Repaints the heart from the updated collect list, whatever the reply
                        // was.
                        checkIsFavorite();
                    }
                }
            }, img_progressBar);
            addToFavoriteOrRemoveAsyncTask.execute();
        } else {
            isNeedAddWOXIANGQUAfterLogin = true;
            gotoLoginActivity();
        }
    }

    /**
     * 提交“我去过”标记
     */
    private void checkAndSubmitWOQUGUO() {
        // The mark can only be set, never cleared: a second tap just shows a toast. The status
        // stays 0 when the reply cannot be parsed, so only a parsed 210 marks the object, both
        // here and in MyApp.
        if (isWOQUGUO) {
            Toast.makeText(this, getString(R.string.woxiangqu_toast_second), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.woxiangqu_toast_first), Toast.LENGTH_SHORT).show();

            SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {

                        String raw = ioStatusObject.getRaw();
                        int status = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            status = jsonObject.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status == 210) {
                            isWOQUGUO = true;
                            MyApp.getInstance().addWOQUGUO(now_type, now_id);
                            tv_woquguo.setTextColor(getResources().getColor(R.color.color_favorite_text));
                            iv_heart2.setImageDrawable(drawable_bt_fav_checked);
                        }

                    }
                }
            });

            submitWOQUGUOAsyncTask.execute();
        }
    }

    /**
     * 跳转``去登陆``界面
     */
    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, GO_TO_LOGIN_ACTIVITY);
    }

    /**
     * 跳转``发表评论``界面
     */
    private void openCommentActivity() {
        // Passes type, id and name. A RESULT_OK coming back makes onActivityResult reload page 1
        // of the comments.
        Intent intent = new Intent(this, CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", now_type);
        bundle.putInt("id", now_id);
        bundle.putString("name", now_name);
        intent.putExtras(bundle);
        startActivityForResult(intent, GO_TO_COMMENT_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GO_TO_LOGIN_ACTIVITY) {
            // Login state is read again whatever the result code was, since the login screen may
            // have been left without logging in.
            isLogin = MyApp.getInstance().isLogin();
            Log.e("zhouxi", "从登陆界面回来");
            if (isLogin) {
                if (isNeedAddWOXIANGQUAfterLogin) {
                    Log.e("zhouxi4", "准备开始更新我想去");
                    isNeedAddWOXIANGQUAfterLogin = false;
                    // The heart is shown as checked before the server is asked. The collect list
                    // is fetched first; then woxiangqu adds the object unless the fetched list
                    // already holds it.
                    iv_heart.setImageDrawable(drawable_bt_fav_checked);
                    tv_to_text.setTextColor(getResources().getColor(R.color.color_favorite_text));
                    UserObject userObject = MyApp.getInstance().getUserObject();
                    int u_type = userObject.getU_type();
                    String name = userObject.getUser_phone();
                    String pw = userObject.getPw();
                    GetRouteLineCollectAsyncTask getUserCollectListAsyncTask = new GetRouteLineCollectAsyncTask(u_type, name, pw, new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
                        @Override
                        public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
                            if (status == IOStatusObject.STATUS_SUCCESS) {
                                if (o != null) {
                                    Log.e("zhouxi4", "获取到了");
                                    List<Object> objectArrayList = (List<Object>) o;
                                    if (objectArrayList.size() > 0) {
                                        Log.e("zhouxi4", "有数据");
                                    } else {
                                        Log.e("zhouxi4", "列表空");
                                    }
                                } else {
                                    Log.e("test", "列表为空");
                                }
                            } else {
                                Log.e("test", "网有问题");
                            }
                            if (!checkIsFavorite()) {
                                DetailActivity.this.woxiangqu();
                            }
                        }
                    }, null);
                    getUserCollectListAsyncTask.setSelector(Integer.MAX_VALUE);
                    getUserCollectListAsyncTask.execute();
                }
            }
        } else if (requestCode == GO_TO_COMMENT_ACTIVITY) {
            Log.e("zhouxi", "从评论界面回来");
            if (resultCode == RESULT_OK) {
                Log.e("zhouxi", "有新的评论加入");
                getCommnentList(now_id, now_type, 1);
            }
        }
    }

    /**
     * Fetches one page of comments and fills the comment block with at most the three highest
     * comment ids. Only page 1 is requested in this class.
     */
    private void getCommnentList(final int id, final int type, final int page) {
        GetCommentAsyncTask getCommentAsyncTask = new GetCommentAsyncTask(id, type, page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (tv_goe_to == null) {
                    // A quick reply can come before the first layout has bound the row that holds
                    // tv_goe_to and the comment views: the same reply is handled again a little later.
                    final ServerConnectionReturn reply = this;
                    if (!isFinishing()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reply.ServerConnectionReturn(ioStatusObject);
                            }
                        }, 200);
                    }
                    return;
                }
                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                    String raw = ioStatusObject.getRaw();

                    Log.e("zhouxi", "comments:" + raw);
                    List<CommentObject> commentObjects = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        //注意，只有在第一页的时候首项是been_num
                        if (page == 1) {
                            // The first element holds the been count and is dropped by copying the
                            // rest into a new array, so the decoder sees only comments. For
                            // example, a reply of 4 elements leaves 3 comments.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            long been = jsonObject.getLong("been_num");
                            tv_goe_to.setText(String.format(getString(R.string.been), been));

                            JSONArray jsonArray2 = new JSONArray();
                            for (int i = 1; i < jsonArray.length(); i++) {
                                jsonArray2.put(jsonArray.get(i));
                            }
                            jsonArray = jsonArray2;
                        }
                        List<CommentObject> decoded = DecodeJSONObject.decodeCommentObject(jsonArray);
                        commentObjects.addAll(decoded);
                        decoded.clear();
                    } catch (JSONException e) {
                        Log.e("zhouxi", "空");
                    }

                    // Sorted ascending by comment id and then reversed, so the highest ids come
                    // first. For example, ids 5, 9, 7 become 9, 7, 5.
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject lhs, CommentObject rhs) {
                            return Integer.valueOf(lhs.getComment_id()).compareTo(rhs.getComment_id());
                        }
                    });

                    Collections.reverse(commentObjects);

                    if (commentObjects.size() > 0) {
                        Log.e("zhouxi", "新的消息大于0");
                        comments.clear();
                        // With more than three comments, only the first three are kept and the
                        // more link is shown. For example, five comments show the top three ids.
                        if (commentObjects.size() > 3) {
                            commentObjects = commentObjects.subList(0, 3);
                            tv_comment_more.setVisibility(View.VISIBLE);
                            view_comment_more.setVisibility(View.VISIBLE);
                        } else {
                            tv_comment_more.setVisibility(View.GONE);
                            ll_no_comment_login.setVisibility(View.VISIBLE);
                        }
                        comments.addAll(commentObjects);
                        detailCommentAdapter.notifyDataSetChanged();

                        // The adapter is attached only the first time a non-empty page arrives,
                        // using rv_comments taken from the bound row.
                        if (rv_comments.getAdapter() == null) {
                            rv_comments.setAdapter(detailCommentAdapter);
                        }
                        ll_comments.setVisibility(View.VISIBLE);
                        ll_no_comment_login.setVisibility(View.GONE);
                    } else {
                        Log.e("zhouxi", "新的消息等于0");
                        ll_comments.setVisibility(View.GONE);
                        view_comment_more.setVisibility(View.GONE);
                    }
                }
            }
        });
        getCommentAsyncTask.execute();
    }

    /**
     * 跳转``城市概述``界面
     */
    private void gotoCityBriefActivity(String data) {
        // Needs a non-blank description. A city's or country's references go along as "ref" only
        // when there are any.
        if (data != null && data.trim().length() > 0) {
            List<RefObject> list = null;

            if(iTourData instanceof SubObject)
            {
                if(!((SubObject) iTourData).PreloadData(true))
                {
                    return;
                }
                else
                {
                    iTourData=MyApp.getInstance().getTourData(iTourData.getTourType(),iTourData.getId());
                }
            }



            if (iTourData instanceof CityObject) {
                CityObject cityObject = (CityObject) iTourData;
                list = cityObject.refList;
            } else if (iTourData instanceof CountryObject) {
                CountryObject countryObject = (CountryObject) iTourData;
                list = countryObject.refList;
            }
            Intent intent = new Intent(this, CityBriefActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("type", now_type);
            if (list != null&&list.size()>0) {
                Bundle bunle=new Bundle();
                bunle.putSerializable("ref", (Serializable) list);
                intent.putExtras(bunle);
            }
            startActivity(intent);
        }
    }

    /**
     * 跳转``实用信息``界面
     */
    private void gotoCityInfoActivity() {
        Intent intent = new Intent(this, CityInfoActivity.class);
        intent.putExtra("id", now_id);
        intent.putExtra("type", now_type);
        startActivity(intent);
    }

    /**
     * ``餐饮区域``（暂未开放）
     */
    private void gotoFoodActivity(int id) {
        Toast.makeText(this, "Come Soon", Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转``城市风采``界面
     */
    private void gotoCityPicturesActivity(ITourData cityObject) {
        // Opens the gallery for any tour object by id and tour type. It is used by the header
        // overlay, the pictures row and the info grid.
        Intent intent = new Intent(this, CityPicturesActivity.class);
        intent.putExtra("id", cityObject.getId());
        intent.putExtra("type", cityObject.getTourType());

        startActivity(intent);
    }

    /**
     * 跳转``更多景点``界面
     */

    public void gotoMoreSceneOrSpotActivity() {
        // Lists all children of this page's object. It is wired only when there are more than
        // four.
        Intent intent = new Intent(this, MoreSceneOrSpotActivity.class);
        intent.putExtra("id", now_id);
        intent.putExtra("type", now_type);

        startActivity(intent);

    }

    /**
     * 跳转``更多景点``界面（真人点）
     */

    public void gotoMoreSpotExtendActivity(ITourData itData) {


        // Opens the true-voice screen for the given object. It is reached from the more link when
        // a spot has more than four complex items.
        MyApp.startCityTrueVoiceActivity_ITourData(this, itData, false);


    }

    /**
     * 检测是否有下载包
     */
    private void checkHaveDownloadPackage() {
        // Works out whose package to ask the server for. A spot uses its parent, or the city
        // related to its parent scene when there is one, which is also kept in cityData. A scene
        // uses its parent, except in app type 1 when the main object is a scene, where it uses
        // itself. A city uses its own id, and countries are not checked.
        if (now_type == TYPE_CITY
                || now_type == TYPE_SCENE
                || now_type == TYPE_SPOT) {
            int type = now_type;
            int id = now_id;
            if (now_type == TYPE_SPOT) {
                id = iTourData.getParentId();
                type = iTourData.getParentType();
                if (type == TYPE_SCENE) {
                    cityData = TourDataTool.getRelatedCity(id, type);
                    if (cityData != null) {
                        type = cityData.getTourType();
                        id = cityData.getId();
                    }
                }
            } else if (now_type == TYPE_SCENE) {
                if (GlobalParam.getCurrentAppType() == 1) {
                    int tourType = MyApp.getInstance().getMainTourData("checkHaveDownloadPackage").getTourType();
                    if (tourType == TYPE_SCENE) {
                        id = iTourData.getId();
                        type = iTourData.getTourType();
                    } else {
                        id = iTourData.getParentId();
                        type = iTourData.getParentType();
                    }
                } else {
                    id = iTourData.getParentId();
                    type = iTourData.getParentType();
                }
            }

            // A decoded package is handed to checkAndShowDataDownloadButton after a one-second
            // delay. A JSON error means there is no package to offer.
            CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(type, id, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                        String raw = ioStatusObject.getRaw();
                        try {
                            JSONArray jsonArray = new JSONArray(raw);
                            final DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(jsonArray);
                            if (downloadDataPackageObject != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAndShowDataDownloadButton(downloadDataPackageObject);
                                    }
                                }, 1000);
                            }

                        } catch (JSONException e) {
                            Log.e("zhouxi", "没有下载的东西");
                        }
                    }
                }
            });
            checkHaveDownloadPackageAsyncTask.execute();
        }
    }

    /**
     * 检测并显示下载按钮
     */
    private void checkAndShowDataDownloadButton(DownloadDataPackageObject downloadDataPackageObject) {
        // First keeps the reply as downloadDataPackageObject when it applies to this page, then
        // decides which download rows to show. Cities and spots keep any non-null reply.
        if (downloadDataPackageObject != null) {
            if (now_type == TYPE_CITY) {
                this.downloadDataPackageObject = downloadDataPackageObject;
            } else if (now_type == TYPE_SCENE) {
                // For a scene, the whole package is kept when app type 1 has a scene as its main
                // object. Otherwise it is kept only when its sub list holds an entry with this
                // scene's id and type.
                boolean isSingleVersion;
                if (GlobalParam.getCurrentAppType() == 1) {
                    isSingleVersion = true;
                } else {
                    isSingleVersion = false;
                }

                boolean isSceneMain;
                if (isSingleVersion && MyApp.getInstance().getMainTourData("checkAndShowDataDownloadButton").getTourType() == TYPE_SCENE) {
                    isSceneMain = true;
                } else {
                    isSceneMain = false;
                }

                if (isSingleVersion && isSceneMain) {
                    this.downloadDataPackageObject = downloadDataPackageObject;
                } else {
                    List<DownloadDataPackageObject> downloadDataPackageObjects = downloadDataPackageObject.getSub();
                    if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
                        boolean isLoop = true;
                        int i = 0;
                        // Linear search that stops at the first match or at the end of the list.
                        while (isLoop) {
                            DownloadDataPackageObject sub = downloadDataPackageObjects.get(i);
                            if (sub.getId() == now_id && sub.getType() == now_type) {
                                sub.getAudiosize();
                                sub.getDatasize();
                                this.downloadDataPackageObject = downloadDataPackageObject;

                                isLoop = false;
                            }
                            i++;
                            if (i == downloadDataPackageObjects.size()) {
                                isLoop = false;
                            }
                        }
                    }
                }
            } else if (now_type == TYPE_SPOT) {
                if (downloadDataPackageObject != null) {
                    this.downloadDataPackageObject = downloadDataPackageObject;
                }
            }
        }
        // From here on the stored package is used, so a call with null still works on a package
        // stored earlier. onBindViewHolder makes such a call when it runs before the reply
        // arrives.
        if (this.downloadDataPackageObject != null) {
            boolean isShowDataDownload = true;

            // App type 1 can ship its own object's offline data as data.zip in assets. When that
            // file is found, the data download button stays hidden on that object's page.
            if (GlobalParam.getCurrentAppType() == 1 && now_id == GlobalParam.getInstance().getAppMainSceneId() && now_type == GlobalParam.getInstance().getAppMainSceneType()) {
                try {
                    String[] assets = getAssets().list("");
                    // An empty asset list skips the loop, so assets[0] is never read.
                    boolean isloop = assets.length > 0;
                    int i = 0;
                    while (isloop) {
                        String name = assets[i];
                        if (name.equals("data.zip")) {
                            isShowDataDownload = false;
                            isloop = false;
                        }
                        i++;
                        if (i == assets.length) {
                            isloop = false;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bar text is prepared only when DownloadService reports a nonzero state for this
            // package with download type 1. The bar itself appears only for cities, and only after
            // the row has been bound.
            if (isShowDataDownload) {
                boolean isDataDownLoading = DownloadService.isThisItemDownload(this.downloadDataPackageObject.getId(), this.downloadDataPackageObject.getType(), 1) != 0;

                isShowDataDownload = isDataDownLoading;
            }

            if (isShowDataDownload) {
                long datasize = this.downloadDataPackageObject.datasize;
                String dataString = "(" + StringProcesser.processByte(datasize) + ")";

                tv_download_text.setText(String.format("%s%s%s", getString(R.string.download), getString(R.string.offline_data), dataString));


                if (detailAdapter.isLoaded && now_type == TYPE_CITY) {
                    rl_download.setVisibility(View.VISIBLE);
                    rl_download.setOnClickListener(onClickListener);
                }


            }

            boolean isShowAudioDownload = false;
            long audioSize = 0;
            // The audio size comes from the package itself when it is this page's object.
            // Otherwise it comes from the matching sub entry: the spot's parent when cityData is
            // set, else this object.
            if (now_type == this.downloadDataPackageObject.getType() && now_id == this.downloadDataPackageObject.getId()) {
                audioSize = this.downloadDataPackageObject.getAudiosize();
            } else if (this.downloadDataPackageObject.getSub() != null && this.downloadDataPackageObject.getSub().size() > 0) {
                boolean isLoop = true;
                int i = 0;
                while (isLoop) {
                    DownloadDataPackageObject sub = this.downloadDataPackageObject.getSub().get(i);
                    int id;
                    int type;
                    if (cityData != null) {
                        id = iTourData.getParentId();
                        type = iTourData.getParentType();
                    } else {
                        id = now_id;
                        type = now_type;
                    }
                    if (sub.getId() == id && sub.getType() == type) {
                        audioSize = sub.getAudiosize();
                        isLoop = false;
                    }
                    i++;
                    if (i == this.downloadDataPackageObject.getSub().size()) {
                        isLoop = false;
                    }
                }

            }

            // The listen row needs audio above 1 MiB (1048576 bytes) that is not yet complete
            // locally, plus a successful server probe. For example, 900 KB of audio never shows
            // it.
            if (audioSize > 1048576L && !checkDataIsDownloaded()) {
                isShowAudioDownload = true;
            }

            if (isShowAudioDownload) {
                if (ll_try_to_listen_voice != null && isServerRealAudioExist) {
                    ll_try_to_listen_voice.setVisibility(View.VISIBLE);
                }
            }


        }
    }

    /**
     * On a mobile network with the remind_gprs preference on (default true), the user is asked
     * first. Download is the negative button; cancel, the positive button, only closes the dialog.
     * Otherwise the download goes ahead straight away.
     */
    private void prepareDownload(final boolean withinSub) {
        boolean bGPRS = this.getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("remind_gprs", true);
        if (MyApp.getInstance().isMobileNetwork() && bGPRS) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            startDownloadService(downloadDataPackageObject, withinSub);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            };
            final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.total_material_design_alert_dialog).setTitle(getString(R.string.warning)).setMessage(getString(R.string.mobile_network_warning)).setPositiveButton(getString(R.string.cancel), onClickListener).setNegativeButton(getString(R.string.download), onClickListener).create();
            alertDialog.show();
        } else {
            startDownloadService(downloadDataPackageObject, withinSub);
        }
    }

    /**
     * Opens SelectSubDownloadActivity with the package and the id and type to preselect: the
     * spot's parent when cityData is set, else this page. The result comes back under
     * GOTOSELECTDOWNLOADACTIVITY.
     */
    private void startDownloadService(final DownloadDataPackageObject object, boolean withinSub) {
        if (withinSub) {
            int id = now_id;
            int type = now_type;
            if (cityData != null) {
                id = iTourData.getParentId();
                type = iTourData.getParentType();
            }
            Intent intent = new Intent(DetailActivity.this, SelectSubDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("object", object);
            bundle.putInt("id", id);
            bundle.putInt("type", type);
            bundle.putBoolean("isFromWorldVersion", true);
            // 0 means no row set a type, so the extra is left out.
            if (defaultDownType != 0) {
                bundle.putInt("defaultDownType", defaultDownType);
            }
            intent.putExtras(bundle);
            DetailActivity.this.startActivityForResult(intent, GOTOSELECTDOWNLOADACTIVITY);
        }
    }

    private void registerDownloadServiceStart(final DownloadDataPackageObject downloadDataPackageObject) {

        DownloadService.startDownloadService(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_SERVICE_BROADCAST_ACTION");

        downloadServiceStartBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DetailActivity.this.unregisterReceiver(downloadServiceStartBroadcastReceiver);
                downloadDataPackageObject.downloadType = 2;

                DownloadService.sendAddDownloadBoradcast(context, downloadDataPackageObject);

                Toast.makeText(DetailActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
            }
        };

        registerReceiver(downloadServiceStartBroadcastReceiver, intentFilter);
    }

    /**
     * Listens for the download service's progress, success, pause and unzip actions and updates
     * the download bar and the listen row for this object. The receiver is built once and reused
     * on later registrations.
     */
    private void registerDownloadProgressBoradCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
        intentFilter.addAction("DOWNLOAD_ACTION_UNZIP");

        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("DOWNLOAD_ACTION_PROGRESS")) {
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        Log.e("zhouxi", "downloadBroadcastReceiver:" + id + "," + type + "," + downloadType + "DOWNLOAD_ACTION_PROGRESS");
                        long allLength = intent.getLongExtra("allLength", 0);
                        long nowLength = intent.getLongExtra("nowLength", 0);
                        // Only data downloads (type 1) of this exact object update the bar, and
                        // the bar then switches to opening DownloadActivity. For example, 30 MB of
                        // 120 MB gives 25%.
                        if (id == now_id && type == now_type && downloadType == 1) {
                            rl_download.setOnClickListener(gotoDownload);
                            String text = getString(R.string.download_now);
                            int percent = (int) ((((float) nowLength) / ((float) allLength)) * 100f);
                            try {
                                text += "(" + percent + "%)";
                            } catch (Exception e) {

                            }
                            tv_download_text.setText(text);
                        }
                    } else if (action.equals("DOWNLOAD_ACTION_SUCCESS")) {
                        try {
                            int id = intent.getIntExtra("id", -1);
                            int type = intent.getIntExtra("type", -1);
                            int downloadType = intent.getIntExtra("downloadType", -1);
                            Log.e("zhouxi", "downloadBroadcastReceiver:" + id + "," + type + "," + downloadType + "DOWNLOAD_ACTION_SUCCESS");
                            int nowId = now_id;
                            int nowType = now_type;
                            // Success is matched against the spot's parent when cityData is set;
                            // the other actions compare now_id and now_type. Audio success (type
                            // 2) hides the listen row. Data success (type 1) shows "finished" and
                            // hides the bar after two seconds.
                            if (cityData != null) {
                                nowId = iTourData.getParentId();
                                nowType = iTourData.getParentType();
                            }
                            if (id == nowId && type == nowType) {
                                if (downloadType == 2) {
                                    if (ll_try_to_listen_voice != null) {
                                        ll_try_to_listen_voice.setVisibility(View.GONE);
                                    }
                                } else if (downloadType == 1) {
                                    tv_download_text.setText(getString(R.string.finish_download));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rl_download.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                }
                            }
                        } catch (Exception e) {
                        }

                    } else if (action.equals("DOWNLOAD_ACTION_PAUSE")) {
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        Log.e("zhouxi", "downloadBroadcastReceiver:" + id + "," + type + "," + downloadType + "DOWNLOAD_ACTION_PAUSE");
                        if (id == now_id && type == now_type && downloadType == 1) {
                            tv_download_text.setText(getString(R.string.pause));
                        }
                    } else if (action.equals("DOWNLOAD_ACTION_UNZIP")) {
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        Log.e("zhouxi", "downloadBroadcastReceiver:" + id + "," + type + "," + downloadType + "DOWNLOAD_ACTION_UNZIP");
                        // The unzip text appears for download types 1 and 3.
                        if (id == now_id && type == now_type && (downloadType == 1 || downloadType == 3)) {
                            tv_download_text.setText(getString(R.string.unzip_ing));
                        }
                    }
                }
            };
        }
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 检测语音跟数据下载状态
     */
    private void checkAudioAndDataDownloadStatus() {
        // Runs on each resume. Only one row is checked, the listen row first. Status 0 from
        // isThisItemDownload hides the listen row, or marks the data bar finished and hides it
        // after two seconds. Status 2 shows "paused" and points the bar at DownloadActivity.
        if (ll_try_to_listen_voice != null && ll_try_to_listen_voice.getVisibility() == View.VISIBLE) {
            int status = DownloadService.isThisItemDownload(now_id, now_type, 2);
            if (status == 0) {
                ll_try_to_listen_voice.setVisibility(View.GONE);
            }
        } else if (rl_download != null && rl_download.getVisibility() == View.VISIBLE) {
            int status = DownloadService.isThisItemDownload(now_id, now_type, 1);
            if (status == 0) {
                tv_download_text.setText(getString(R.string.finish_download));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_download.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (status == 2) {
                rl_download.setOnClickListener(gotoDownload);
                tv_download_text.setText(getString(R.string.pause));
            }
        }
    }

    private void unRigisterBoradCastReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        // The network receiver registered here is unregistered in onPause, so the two calls must
        // stay paired.
        super.onResume();
        checkAudioAndDataDownloadStatus();
        registerDownloadProgressBoradCastReceiver();
        IntentFilter networkChangeIntentFilter = new IntentFilter();
        networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkBroadcastReceiver, networkChangeIntentFilter);
    }

    private void checkDownloadStatus() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkBroadcastReceiver);
    }

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int networkStatus = MyApp.checkNetworkStatus();
            if (networkStatus != 0) {
                if (iTourData != null) {
                    Log.e("zhouxi", "需要加载");
                }
            }
        }
    };

    /**
     * 转换到下载界面
     */
    private void gotoDownloadActivity() {
        // App types 1 and 2 open DownloadActivity; any other type does nothing.
        if (GlobalParam.getCurrentAppType() == 2) {
            Intent intent = new Intent(this, DownloadActivity.class);
            startActivity(intent);

        } else if (GlobalParam.getCurrentAppType() == 1) {
            Intent intent = new Intent(this, DownloadActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 检测并显示提示
     */
    private void checkAndShowHint() {
        final File file = new File(MyApp.getInstance().getCacheDir().toString() + "/needShowGotoDownload");
        if (!file.exists()) {
            ll_to_download_view.setVisibility(View.VISIBLE);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (GlobalParam.getCurrentAppType() != 2) {
            if (rl_download.getVisibility() != View.VISIBLE) {
                rl_download.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Runs addCollect or removeCollect with the user's credentials on a background thread and
     * passes the IOStatusObject to the callback on the main thread. The progressBar argument only
     * acts as a flag: when it is non-null, the activity's progressHUD is shown and then dismissed
     * around the call.
     */
    public class AddToFavoriteOrRemoveAsyncTask extends AsyncTask<Void, Integer, Integer> {
        public static final int ADD = 1;
        public static final int REMOVE = 2;
        private IOStatusObject ioStatusObject;
        private int isAdd, id, type_id, u_type;
        private String name, pw;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressBar progressBar;

        public AddToFavoriteOrRemoveAsyncTask(int isAdd, int id, int type_id, int u_type, String name, String pw, ServerConnectionReturn serverConnectionReturn, ProgressBar progressBar) {
            this.isAdd = isAdd;
            this.id = id;
            this.type_id = type_id;
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!this.isCancelled()) {
                if (progressBar != null) {
                    progressHUD.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!this.isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();
                if (isAdd == ADD) {
                    ioStatusObject = connectServerObject.addCollect(id, type_id, u_type, name, pw);
                } else if (isAdd == REMOVE) {
                    ioStatusObject = connectServerObject.removeCollect(id, type_id, u_type, name, pw);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!this.isCancelled()) {
                // When the reply is null, for example because isAdd was neither ADD nor REMOVE,
                // the callback is skipped and only the HUD closes.
                if (ioStatusObject != null && serverConnectionReturn != null) {
                    serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                }
                if (progressBar != null) {
                    progressHUD.dismiss();
                }
            }
        }
    }

    /**
     * 展开/收缩TextView
     */
    private void shrinkOrExpandTextView(TextView textView, Button button) {
        // Switches between the full text and a six-line, ellipsized view, and labels the button
        // with what the next tap will do.
        if (isTextViewShrink) {
            textView.setEllipsize(null);
            textView.setMaxLines(Integer.MAX_VALUE);
            button.setText(getString(R.string.hide_part));
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(6);
            button.setText(getString(R.string.show_all));
        }

        textView.requestFocus();
        isTextViewShrink = !isTextViewShrink;
    }

    /**
     * Single-item adapter whose one row holds the whole detail body. The holder copies several of
     * its views onto activity fields, so the comment, download and playback code outside the
     * adapter can reach them.
     */
    class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

        /**
         * Set after a bind with a loaded object. checkAndShowDataDownloadButton waits for it
         * before showing the city download bar.
         */
        public boolean isLoaded = false;

        public class DetailViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name, tv_name_en, tv_destance;
            public RecyclerView rv_info;
            public AppCompatRatingBar rb_score;
            public LinearLayout ll_show_comments, ll_no_comment_login, ll_comments;
            public RecyclerView rv_comments;
            public TextView tv_comment_more;
            public View view_comment_more;
            public Button btn_woyaopinglun;
            public LinearLayout ll_ref, ll_experience_share;
            public TextView tv_ref, tv_hot_scene_or_spot_title, tv_introduction;
            public RecyclerView rv_ref, rv_hot_scene_or_spot;
            public LinearLayout ll_hot_scene_or_spot, ll_scene_desc, ll_spot_info, ll_spot_pic, ll_download_listen;
            public TextView tv_spot_info, tv_spot_pic;
            public TextView tv_scene_or_spot_more;
            public View view_scene_or_spot_more;
            public Button btn_textview_ctrl;
            public LinearLayout ll_info_fragment;

            @SuppressLint("NewApi")
            public DetailViewHolder(View itemView) {
                super(itemView);

                // Finds the row's views, wires them to the activity's shared onClickListener and
                // sets the labels for now_type. Storing the comment views and tv_goe_to on the
                // activity is what lets getCommnentList update them.
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);

                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_name_en = (TextView) itemView.findViewById(R.id.tv_name_en);

                rb_score = (AppCompatRatingBar) itemView.findViewById(R.id.rb_score);
                // Score range is 0..100; the bind sets it from getTourScore.
                rb_score.setMax(100);
                rb_score.setProgress(0);

                tv_goe_to = (TextView) itemView.findViewById(R.id.tv_goe_to);

                ll_show_comments = (LinearLayout) itemView.findViewById(R.id.ll_show_comments);
                ll_no_comment_login = (LinearLayout) itemView.findViewById(R.id.ll_no_comment_login);
                DetailActivity.this.ll_no_comment_login = ll_no_comment_login;

                ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
                ll_comments.setVisibility(View.GONE);
                DetailActivity.this.ll_comments = ll_comments;

                rv_comments = (RecyclerView) itemView.findViewById(R.id.rv_comments);
                rv_comments.setNestedScrollingEnabled(false);
                rv_comments.setOnClickListener(onClickListener);
                rv_comments.setLayoutManager(new SyLinearLayoutManager(rv_comments.getContext()));
                DetailActivity.this.rv_comments = rv_comments;
                rv_comments.setNestedScrollingEnabled(false);

                tv_comment_more = (TextView) itemView.findViewById(R.id.tv_comment_more);
                tv_comment_more.setVisibility(View.GONE);
                DetailActivity.this.tv_comment_more = tv_comment_more;

                view_comment_more = itemView.findViewById(R.id.view_comment_more);
                view_comment_more.setVisibility(View.GONE);
                DetailActivity.this.view_comment_more = view_comment_more;
                view_comment_more.setOnClickListener(onClickListener);

                btn_woyaopinglun = (Button) itemView.findViewById(R.id.btn_woyaopinglun);
                btn_woyaopinglun.setOnClickListener(onClickListener);

                ll_experience_share = (LinearLayout) itemView.findViewById(R.id.ll_experience_share);
                ll_spot_info = (LinearLayout) itemView.findViewById(R.id.ll_spot_info);
                ll_spot_info.setOnClickListener(onClickListener);
                ll_spot_pic = (LinearLayout) itemView.findViewById(R.id.ll_spot_pic);
                ll_spot_pic.setOnClickListener(onClickListener);
                // The four city rows share onClickListener, and their container is visible only
                // for cities and countries.
                for (int id : new int[]{R.id.ll_city_abstract, R.id.ll_city_info, R.id.ll_city_food, R.id.ll_city_pic}) {
                    itemView.findViewById(id).setOnClickListener(onClickListener);
                }
                itemView.findViewById(R.id.ll_city_rows).setVisibility(now_type == TYPE_CITY || now_type == TYPE_COUNTRY ? View.VISIBLE : View.GONE);
                tv_spot_info = (TextView) itemView.findViewById(R.id.tv_spot_info);
                tv_spot_pic = (TextView) itemView.findViewById(R.id.tv_spot_pic);
                String strSpotInfo = "", strSpotPic = "";
                // The labels of the info and picture rows depend on now_type; an unknown type
                // leaves them empty.
                if (now_type == TYPE_SPOT) {
                    strSpotInfo = getResources().getString(R.string.spot_info);
                    strSpotPic = getResources().getString(R.string.spot_pic);

                } else if (now_type == TYPE_CITY) {
                    strSpotInfo = getResources().getString(R.string.city_calib_info);
                    strSpotPic = getResources().getString(R.string.city_calib_pic);

                } else if (now_type == TYPE_COUNTRY) {
                    strSpotInfo = getResources().getString(R.string.country_info);
                    strSpotPic = getResources().getString(R.string.country_pic);

                } else if (now_type == TYPE_SCENE) {
                    strSpotInfo = getResources().getString(R.string.scene_info);
                    strSpotPic = getResources().getString(R.string.scene_pic);
                }
                tv_spot_info.setText(strSpotInfo);
                tv_spot_pic.setText(strSpotPic);

                ll_hot_scene_or_spot = (LinearLayout) itemView.findViewById(R.id.ll_hot_scene_or_spot);
                ll_hot_scene_or_spot.setVisibility(View.GONE);
                tv_hot_scene_or_spot_title = (TextView) itemView.findViewById(R.id.tv_hot_scene_or_spot_title);
                if (now_type == TYPE_CITY) {
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_scene));
                } else if (now_type == TYPE_SCENE) {
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_spot));
                } else if (now_type == TYPE_COUNTRY) {
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_city));
                } else if (now_type == TYPE_SPOT) {
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_spot_extension));
                }

                ll_ref = (LinearLayout) itemView.findViewById(R.id.ll_ref);
                tv_ref = (TextView) itemView.findViewById(R.id.tv_ref);
                rv_ref = (RecyclerView) itemView.findViewById(R.id.rv_ref);
                rv_ref.setNestedScrollingEnabled(false);

                tv_scene_or_spot_more = (TextView) itemView.findViewById(R.id.tv_scene_or_spot_more);
                view_scene_or_spot_more = itemView.findViewById(R.id.view_scene_or_spot_more);

                rv_hot_scene_or_spot = (RecyclerView) itemView.findViewById(R.id.rv_hot_scene_or_spot);
                rv_hot_scene_or_spot.setNestedScrollingEnabled(false);
                rv_hot_scene_or_spot.setLayoutManager(new GridLayoutManager(rv_hot_scene_or_spot.getContext(), 2));

                ll_experience_share.setVisibility(View.GONE);
                // ll_main stays hidden until a bind with a loaded object makes it visible.
                ll_main.setVisibility(View.GONE);

                ll_scene_desc = (LinearLayout) itemView.findViewById(R.id.ll_scene_desc);
                tv_introduction = (TextView) itemView.findViewById(R.id.tv_introduction);
                btn_textview_ctrl = (Button) itemView.findViewById(R.id.btn_textview_ctrl);
                view_city_play_tts = itemView.findViewById(R.id.view_city_play_tts);
                tv_destance = (TextView) itemView.findViewById(R.id.tv_destance);

                //初始化播放
                layout_play = (LinearLayout) itemView.findViewById(R.id.layout_play);
                btn_tts = (Button) itemView.findViewById(R.id.btn_tts);
                pb_tts = (ProgressBar) itemView.findViewById(R.id.pb_tts);
                play_audiotime = (TextView) itemView.findViewById(R.id.play_audiotime);
                // If TTS is already speaking this object, the button starts in its pause look.
                if (MyApp.getInstance().getTtsService().getTourData() != null && iTourData != null) {
                    if (MyApp.getInstance().getTtsService().getTourData().getTourId() == iTourData.getTourId()) {
                        if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE) {
                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                        }
                    }
                }


                ll_info_fragment = (LinearLayout) itemView.findViewById(R.id.ll_info_fragment);
                rv_info = (RecyclerView) itemView.findViewById(R.id.rv_info);

                ll_try_to_listen_voice = (LinearLayout) itemView.findViewById(R.id.ll_try_to_listen_voice);
                // Hidden by default; only the bind and the download checks turn it on.
                ll_try_to_listen_voice.setVisibility(View.GONE);
                ll_try_listen = (LinearLayout) itemView.findViewById(R.id.ll_try_listen);
                ll_download_listen = (LinearLayout) itemView.findViewById(R.id.ll_download_listen);
                ll_download_listen.setOnClickListener(onClickListener);

                ll_try_listen.setOnClickListener(onClickListener);
                // Shared by btn_tts and view_city_play_tts. When ThreeNetWorkCondition holds, only
                // the no-audio dialog appears. Otherwise the play lock is set, and isAudioFlag
                // picks the TTS branch or the real-audio branch. Each branch toggles pause and
                // play for the current object and stops other sound before starting a different
                // one. Exceptions are only logged.
                View.OnClickListener ttsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                                boolean bThree = MyApp.ThreeNetWorkCondition(iTourData);
                                if (bThree) {
                                    createNoAudioDialog();
                                } else {
                                    GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "DetailActivity DetailViewHolder");
                                    if (!iTourData.isAudioFlag()) {
                                        Log.e("newTest6", "tts模式");
                                        //没有真人语音数据
                                        if ((GlobalParam.getAppVersionCode() == 1
                                                || (PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey) == 3))
                                                && MyApp.checkNetworkStatus() == 0) {
                                            Toast.makeText(DetailActivity.this, getResources().getText(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 判定当前播放和点击播放是否是同一个对象
                                            if (MyApp.getInstance().getTtsService().getTourData() != null
                                                    && MyApp.getInstance().getTtsService().getTourData().getTourId() == iTourData.getTourId()) {
                                                Log.e("newTest6", "是当前景点");
                                                if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                                                        || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                                                    //若是播放状态，则进入暂停
                                                    Log.e("newTest6", "当前景点正在播放，进入暂停");
                                                    btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
                                                    if (view_city_play_tts != null) {
                                                        view_city_play_tts.setBackgroundResource(R.drawable.play96);
                                                    }
                                                    MyApp.getInstance().getTtsService().pauseSpeak();
                                                } else {
                                                    //否则进行播放
                                                    Log.e("newTest6", "当前景点正在播放，继续播放");
                                                    btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                                    if (view_city_play_tts != null) {
                                                        view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                                    }
                                                    // resumeSpeak takes a fraction: a progress of 40
                                                    // gives 0.4.
                                                    MyApp.getInstance().getTtsService().resumeSpeak(currentPlayProgress / 100f);
                                                }

                                            } else {
                                                if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                                                        || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {

                                                    Log.e("newTest6", "则先停止，再播放");
                                                    MyApp.getInstance().getTtsService().pauseSpeak();
                                                }

                                                Log.e("newTest6", "XXXXXXX");
                                                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                                if (view_city_play_tts != null) {
                                                    view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                                }
                                                tryStopOnlinePlay();

                                                // A different object starts from
                                                // TourWebAppInterface.getPercentage() after all
                                                // other sound has been stopped.
                                                MyApp.getInstance().getTtsService().chooseStartPlay(iTourData, TourWebAppInterface.getPercentage(), 0);
                                            }
                                        }
                                    } else {

                                        Log.e("newTest6", "真人语音..");
                                        //有真人语音
                                        if (iTourData != null
                                                && RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(iTourData.getAudioPath())) {
                                            Log.e("newTest6", "1 当前景点.. 相等 " + iTourData.getAudioPath());
                                            if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                                                    || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                                                //暂停
                                                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
                                                if (view_city_play_tts != null) {
                                                    view_city_play_tts.setBackgroundResource(R.drawable.play96);
                                                }
                                                // Progress is saved on pause, so the next tap
                                                // resumes from it through chooseStartPlay.
                                                currentPlayProgress = pb_tts.getProgress();
                                                Log.e("newTest6", "先暂停");
                                                RingPlayer.getShareRingPlayer().pausePlayback();
                                            } else {
                                                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                                if (view_city_play_tts != null) {
                                                    view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                                }
                                                //播放
                                                Log.e("newTest6", "再播放");
                                                MyApp.getInstance().getTtsService().chooseStartPlay(iTourData, currentPlayProgress, 0);
                                            }
                                        } else {
                                            Log.e("newTest6", "2 当前景点.. 不相等  " + iTourData.getAudioPath());
                                            if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                                                    || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                                                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
                                                Log.e("newTest6", "当前景点正在播放，进入暂停");
                                                if (view_city_play_tts != null) {
                                                    view_city_play_tts.setBackgroundResource(R.drawable.play96);
                                                }
                                                MyApp.getInstance().getTtsService().pauseSpeak();
                                            }
                                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                            if (view_city_play_tts != null) {
                                                view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                            }

                                            tryStopOnlinePlay();
                                            Log.e("newTest6", " 播放 ");

                                            MyApp.getInstance().getTtsService().chooseStartPlay(iTourData, currentPlayProgress, 0);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    }
                };
                view_city_play_tts.setOnClickListener(ttsListener);
                btn_tts.setOnClickListener(ttsListener);

            }
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DetailViewHolder holder, int position) {
            // Runs once without the object, showing only the name and a zero score, and again
            // after each notifyDataSetChanged with it. With iTourData set, it builds the info
            // grid, decides the listen row and fills the name, score, distance, introduction,
            // references and hot items for the type. It then sets isLoaded and checks the download
            // bar again.
            String name;
            name = now_name;
            if (name != null) {
                holder.tv_name.setText(name);
            }

            int score = 0;

            holder.rb_score.setProgress(score);

            // Reset to 0 on each bind; getCommnentList writes the real count when page 1 arrives.
            tv_goe_to.setText(String.format(getString(R.string.been), 0));

            holder.ll_no_comment_login.setOnClickListener(onClickListener);

            if (iTourData != null) {

                GridLayoutManager grid = new GridLayoutManager(DetailActivity.this, 3);
                holder.rv_info.setLayoutManager(grid);

                new ITourDataInfoAdapter(iTourData, holder.rv_info, new ITourDataInfoAdapter.OnInfoClick() {
                    @Override
                    public void navi(View v) {
                        thirdpartyNavigationUtil.initThirdpartyNavi(iTourData.getTourLat(),iTourData.getTourLng(),iTourData.getTourName());
                        thirdpartyNavigationUtil.show();
                    }

                    @Override
                    public void info() {
                        gotoCityInfoActivity();
                    }

                    @Override
                    public void image() {
                        Log.e("DetailActivity", "gotoCityPicturesActivity 3");
                        gotoCityPicturesActivity(iTourData);
                    }
                });

                //如果音频数据不完整，则需要检测服务器端是否存在真实Audio
                if (iTourData.getAudioUrl() != null && !checkDataIsDownloaded()) {
                    // A scene whose scene_audio is 0 hides the row, and other scenes leave it
                    // unchanged. Other types run the HTTP probe once and reuse its stored answer
                    // on later binds.
                    if (iTourData instanceof SceneObject) {
                        SceneObject sceneObject = (SceneObject) iTourData;
                        if (sceneObject.getScene_audio() == 0) {
                            ll_try_to_listen_voice.setVisibility(View.GONE);
                        }
                    } else {
                        Log.e("zhouxi","--------------inside instanceof not SceneObject ");

                        if (!isServerRealAudioExistChecked) {
                            CheckServerRealAudioExistAsyncTask checkServerRealAudioExistAsyncTask = new CheckServerRealAudioExistAsyncTask();
                            checkServerRealAudioExistAsyncTask.execute();
                        } else {

                            if (isServerRealAudioExist) {

                                ll_try_to_listen_voice.setVisibility(View.VISIBLE);
                            } else {
                                ll_try_to_listen_voice.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    ll_try_to_listen_voice.setVisibility(View.GONE);
                }

                collapsing_toolbar.setTitle(iTourData.getTourName());
                name = iTourData.getTourName();
                holder.tv_name.setText(name);
                holder.ll_main.setVisibility(View.VISIBLE);
                progressHUD.dismiss();

                String nameEn = null;
                List<HotSpot> hotSpots = new ArrayList<HotSpot>();
                List<ITourData> iTourDatas = null;
                String note = null;
                List<RefObject> refs = null;

                int iTourDataScore = (int) iTourData.getTourScore();

                if (iTourDataScore > 0) {
                    holder.rb_score.setProgress(iTourDataScore);
                }

                Log.e("PreloadData"," DetailAdapter ");
                // If PreloadData fails, the bind stops after the name has been shown, and isLoaded
                // stays unset.
                if(iTourData instanceof SubObject)
                {
                    Log.e("PreloadData"," iTourData instanceof SubObject ");
                    SubObject subObj=(SubObject) iTourData;
                    if(!subObj.PreloadData(true))
                    {
                        return;
                    }
                    else
                    {
                        iTourData=MyApp.getInstance().getTourData(iTourData.getTourType(),iTourData.getId());
                    }
                }

                // Cities, scenes and countries supply hot items and all their children. Spots
                // supply their text and references and start another package check.
                if (TYPE_CITY == now_type) {
                    CityObject cityObject = (CityObject) iTourData;
                    nameEn = cityObject.getTourName();
                    if (cityObject.hotSpotList != null) {
                        hotSpots.addAll(cityObject.hotSpotList);
                    }
                    iTourDatas = cityObject.getAllITourData();
                    note = cityObject.getDesc().trim();
                    refs = cityObject.refList;
                    holder.ll_experience_share.setVisibility(View.VISIBLE);
                } else if (now_type == TYPE_SCENE) {
                    SceneObject sceneObject = (SceneObject) iTourData;
                    nameEn = sceneObject.getTourName();
                    if (sceneObject.hotSpotList != null) {
                        hotSpots.addAll(sceneObject.hotSpotList);
                    }
                    iTourDatas = sceneObject.getAllITourData();
                    note = sceneObject.getDesc().trim();
                    refs = sceneObject.refList;
                    holder.ll_experience_share.setVisibility(View.VISIBLE);
                } else if (now_type == TYPE_SPOT) {
                    SpotPlace spotPlace = (SpotPlace) iTourData;
                    nameEn = spotPlace.name_en;
                    int spotPlaceScore = (int) spotPlace.getTourScore();
                    holder.rb_score.setProgress(spotPlaceScore);

                    tv_goe_to.setVisibility(View.INVISIBLE);

                    note = spotPlace.getSpotContext();
                    refs = spotPlace.refList;
                    holder.ll_experience_share.setVisibility(View.VISIBLE);
                    checkHaveDownloadPackage();
                } else if (now_type == TYPE_COUNTRY) {
                    Log.e("PreloadData"," now_type == ObjectTypeIdList.COUNTRY ");
                    CountryObject countryObject = (CountryObject) iTourData;
                    nameEn = countryObject.name_en;
                    holder.rb_score.setProgress((int) countryObject.getTourScore());
                    if (countryObject.hotSpotList != null) {
                        hotSpots.addAll(countryObject.hotSpotList);
                    }
                    iTourDatas = countryObject.getAllITourData();
                    note = countryObject.getDesc().trim();
                    refs = countryObject.refList;
                    holder.ll_experience_share.setVisibility(View.VISIBLE);
                }

                // Distance is shown only when the rough location is more than 0.01 degrees from 0
                // on both axes, so a position near 0,0 is treated as unknown.
                // Location.distanceBetween writes metres into results[0].
                GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                if (Math.abs(geoCoordinate.getLatitude())> 0.01 && Math.abs(geoCoordinate.getLongitude())>0.01) {

                    double nowLatitude = geoCoordinate.getLatitude();
                    double nowLongitude = geoCoordinate.getLongitude();

                    double poiLatitude = iTourData.getTourLat();
                    double poiLongitude = iTourData.getTourLng();

                    float[] results = new float[1];
                    Location.distanceBetween(nowLatitude,nowLongitude,poiLatitude,poiLongitude,results);

                    // Truncated to whole metres, so 1234.7 m becomes 1234 before formatting.
                    int fDis =(int)( results[0]);

                    String strTmp="";

                    if (fDis > -1) {
                        strTmp = getString(R.string.destance) + OtherUtil.FormatDistanceNew(fDis, "1");

                    }
                    holder.tv_destance.setText(strTmp);
                }
                holder.tv_introduction.setText(note);
                // The first call on a fresh page clips the text to six lines, because
                // isTextViewShrink starts false.
                shrinkOrExpandTextView(holder.tv_introduction, holder.btn_textview_ctrl);
                holder.btn_textview_ctrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shrinkOrExpandTextView(holder.tv_introduction, holder.btn_textview_ctrl);
                    }
                });

                // An empty reference list gets one blank RefObject added, so the list shown is
                // never empty. With exactly one entry, blank or real, the references header is
                // hidden.
                if (refs != null && refs.size() == 0) {
                    RefObject refObject = new RefObject();
                    refs.add(refObject);
                }

                holder.ll_ref.setVisibility(View.VISIBLE);

                if (refs == null || refs.size() == 1) {
                    holder.tv_ref.setVisibility(View.GONE);
                }

                setRefs(holder.rv_ref, refs);

                // The alternate name is appended after a dash only when it is non-blank and
                // differs from the main name once both are trimmed.
                if (nameEn != null && !nameEn.trim().isEmpty() && !nameEn.trim().equals(name.trim())) {
                    holder.tv_name.append("-" + nameEn);
                }

                //城市、国家、风景区显示热门子项，景点显示热门拓展
                if (now_type == TYPE_CITY || now_type == TYPE_SCENE || now_type == TYPE_COUNTRY) {
                    // The more link is wired only when the object has more than four children;
                    // otherwise its text is hidden. For example, four children means no link.
                    if (hotSpots.size() > 0) {
                        holder.ll_hot_scene_or_spot.setVisibility(View.VISIBLE);
                        SubSceneOrSpotAdapter subSceneOrSpotAdapter = new SubSceneOrSpotAdapter(DetailActivity.this, hotSpots, holder.rv_hot_scene_or_spot);
                        subSceneOrSpotAdapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
                            @Override
                            public void onRecyclerOnClick(int position, Object... o) {
                                List<HotSpot> hotSpotList = (List<HotSpot>) o[0];
                                HotSpot hotSpot = hotSpotList.get(position);
                                ImageView imageView = (ImageView) o[1];
                                openSubSceneOrSpot(hotSpot, imageView);

                            }
                        });
                        holder.rv_hot_scene_or_spot.setAdapter(subSceneOrSpotAdapter);

                        if (iTourDatas != null) {
                            int allScenesAndSpots = iTourDatas.size();//这里要取所有的iTourData
                            if (allScenesAndSpots <= 4) {
                                holder.tv_scene_or_spot_more.setVisibility(View.GONE);
                            } else {
                                holder.view_scene_or_spot_more.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gotoMoreSceneOrSpotActivity();
                                    }
                                });
                            }
                        }


                    } else {
                        holder.ll_hot_scene_or_spot.setVisibility(View.GONE);
                    }
                } else if (now_type == TYPE_SPOT) {
                    // Spots show their complex items instead. A tap opens the true-voice player
                    // over that list at the tapped position.
                    if (iTourData.getComplexNum() > 0) {
                        List<ComplexObject> compList = iTourData.getComplexList();
                        holder.ll_hot_scene_or_spot.setVisibility(View.VISIBLE);


                        SubSceneOrSpotAdapter subSceneOrSpotAdapter = new SubSceneOrSpotAdapter(DetailActivity.this, compList, holder.rv_hot_scene_or_spot);
                        subSceneOrSpotAdapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
                            @Override
                            public void onRecyclerOnClick(int position, Object... o) {


                                List<Object> complexList = (List) o[0];

                                //这个位置要传对象集合
                                MyApp.startSpotTrueVoiceActivity(DetailActivity.this, complexList, position);

                            }
                        });
                        holder.rv_hot_scene_or_spot.setAdapter(subSceneOrSpotAdapter);

                        int allScenesAndSpots = compList.size();
                        if (allScenesAndSpots <= 4) {
                            holder.tv_scene_or_spot_more.setVisibility(View.GONE);
                        } else {
                            holder.view_scene_or_spot_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    gotoMoreSpotExtendActivity(iTourData);
                                }
                            });
                        }

                    } else {
                        holder.ll_hot_scene_or_spot.setVisibility(View.GONE);
                    }
                }
                // Marks the row as bound and runs the download check again with the stored
                // package, which covers a package reply that arrived before the bind.
                isLoaded = true;
                checkAndShowDataDownloadButton(downloadDataPackageObject);
            }

        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @SuppressLint("NewApi")
        private void setRefs(RecyclerView recyclerView, List<RefObject> list) {
            // Nested scrolling is turned off only on Lollipop and later, the level this call is
            // guarded for.
            RefAdapter refAdapter = new RefAdapter(list);
            SyLinearLayoutManager syLinearLayoutManager = new SyLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(syLinearLayoutManager);
            recyclerView.setAdapter(refAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    @SuppressLint("NewApi")
    private void openSubSceneOrSpot(Object objectIn, View view) {
        // Opens another DetailActivity for a hot item or tour object, passing the same keys that
        // getData reads, with the mid image type. A HotSpot without a thumb md5 uses its thumb
        // file id as the image name. A SpotPlace also goes in whole as "object", so the next page
        // can use it before loading.
        if (objectIn != null) {
            int id = -1;
            int type = -1;
            String name = null;
            String image = null;
            int image_type = ImageDownloaderClass.mid;

            if (objectIn instanceof ITourData) {
                ITourData td = (ITourData) objectIn;
                id = td.getId();
                type = td.getTourType();
                name = td.getTourName();
                image = td.getThumbName();
            } else if (objectIn instanceof HotSpot) {
                HotSpot hotSpot = (HotSpot) objectIn;
                id = hotSpot.complex_id;
                type = hotSpot.object_type_id;
                name = hotSpot.name;
                image = hotSpot.thumb_image_file_md5;
                if(image == null || image.isEmpty()){
                    image = "" + hotSpot.thumb_image_file_id;
                }


            }
            Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("type", type);
            bundle.putString("name", name);
            bundle.putString("image", image);
            bundle.putInt("image_type", image_type);
            if(objectIn instanceof SpotPlace)
            {
                bundle.putSerializable("object",(SpotPlace) objectIn);
            }
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Set by modifyView; onPrepareOptionsMenu adds no items until it is true.
     */
    private boolean isObjectLoaded = false;

    /**
     * Registers two receivers when the page is created: mBroadcastReceiver for the image and TTS
     * error actions, and dataLoadBroadcastReceiver for DataDownAction. Both are unregistered in
     * onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");

        registerReceiver(mBroadcastReceiver, myIntentFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");
        registerReceiver(dataLoadBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e("FenceTool","  接收广播 ：  " + action );
            // Only ImageDownAction is acted on. When its id matches this object's tour id, the
            // header shows the cached thumb, or no bitmap if the file is missing.
            if (action.equals("ImageDownAction")) {
                int id = intent.getIntExtra("ImageDownActionId", -1);
                if (iTourData != null) {
                    if (id == iTourData.getTourId()) {
                        String iconPath = iTourData.getThumbPath();
                        Log.e("test", "景点缩略图  " + iconPath);
                        Bitmap bmp = null;
                        if (iconPath != null) {
                            File file = new File(iconPath);
                            if (file.exists()) {
                                bmp = ImageDownLoader.getInstance().showCacheBitmap(iconPath);

                            }
                        }
                        iv_topimg.setVisibility(View.VISIBLE);
                        iv_topimg.setImageBitmap(bmp);
                    }
                }

            }

        }
    };

    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs initITourData again when data for exactly this id and type arrives with data
            // type 0 or the all-zip type. A broadcast with any extra missing (-1) is ignored.
            int id = intent.getIntExtra("DataDownActionId", -1);
            int type = intent.getIntExtra("DataDownActionType", -1);
            int subType = intent.getIntExtra("DataDownActionDataType", -1);
            Log.e("FenceTool","数据加载广播  id " + id + "  type "   + type );

            if (id != -1 && type != -1 && subType != -1) {

                if (id == now_id && type == now_type) {
                    Log.e("FenceTool","数据加载广播  id " + id + "  type "   + subType );
                    if (subType == 0 || subType == DataDownTool.data_type_all_zip) {
                        Log.e("FenceTool","数据加载广播  initITourData() called " );
                        initITourData();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Teardown undoes setup: receivers, queued messages, try-listen playback, player listeners
        // and finally the header bitmap.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(dataLoadBroadcastReceiver);
        delayHandler.removeCallbacksAndMessages(null);
        if (isTryListenPlayed) {
            RingPlayer.getShareRingPlayer().stop();
        }
        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsService().removeListener(this);

        // All media is stopped only if nothing was playing when the page opened and this page's
        // own audio is playing now.
        if (!isPlay && playStatus) {
            MyApp.StopAllMediaPlay("DetailActivity onDestroy()");
        }
        unRigisterBoradCastReceiver();
        // The ImageView drops the bitmap before it is recycled, so it is never asked to draw a
        // recycled bitmap.
        iv_topimg.setImageResource(0);
        if (topBitmap != null && !topBitmap.isRecycled()) {
            topBitmap.recycle();
            System.gc();
        }
        super.onDestroy();
    }

    private boolean isTryListenPlayed = false;


    private void playStoping() {
        //播放按钮复位，进度条置0，清空播放时间
        btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
        setAudioTime("");
        playStatus = false;
        pb_tts.setProgress(0);
        if (view_city_play_tts != null) {
            view_city_play_tts.setBackgroundResource(R.drawable.play96);
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onSpeakProgress(int percent) {
        try {
            if (MyApp.getInstance().getTtsService().getTourData() != null && MyApp.getInstance().getTtsService().getTourData().getTourId() == iTourData.getTourId() && MyApp.getInstance().getTtsService().IsTTSMode()) {
                setAudioTime(MyApp.getInstance().getTtsService().getDisplayPlayTimer());
                if (pb_tts != null) {
                    pb_tts.setVisibility(View.VISIBLE);
                    pb_tts.setProgress(percent);
                    currentPlayProgress = percent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeakStop() {
        try {
            // The controls are reset only while the service is in TTS mode.
            if (MyApp.getInstance().getTtsService().IsTTSMode()) {
                playStoping();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeakStart() {
        // Clearing isPlay lets onDestroy stop playback that started after the page opened. The
        // controls switch to the pause look only when the object being spoken is this one.
        try {
            isPlay = false;
            if (MyApp.getInstance().getTtsService().getTourData() != null && MyApp.getInstance().getTtsService().IsTTSMode()) {
                ITourData td = MyApp.getInstance().getTtsService().getTourData();

                if (td != null && iTourData != null) {
                    if (iTourData.getTourId() == td.getTourId()) {

                        playStatus = true;
                        btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                        if(view_city_play_tts!=null)
                        {
                            view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpeakPause() {
        try {
            // Any pause resets this page's controls, whichever object was playing, and ends the
            // seek-bar poll.
            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
            if (view_city_play_tts != null) {
                view_city_play_tts.setBackgroundResource(R.drawable.play96);
            }
            playStatus = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onOnlinePlayStart(String url) {
        try {
            isPlay = false;
            // A URL matching this object's audio path starts the 200 ms seek-bar poll and the
            // pause look. Any other URL is treated as the try-listen clip, and that button flips
            // to stop.
            if (iTourData != null && iTourData.getAudioPath().equalsIgnoreCase(url)) {
                Log.e("updateSeekBar", "onStartOnlinePlay...  start ");
                playStatus = true;
                mHandler.postDelayed(mUpdateSeekBar, 200);
                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                if(view_city_play_tts!=null)
                {
                    view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                }
            } else {
                startOnlinePlay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseEvent(String url, float percentage) {
    }

    @Override
    public void onOnlinePlayStop() {
        try {
            Log.e("TryLi", "onOnlinePlayStop ");
            // If this object has real audio and the player's current path is that audio, the main
            // controls reset; otherwise the try-listen button resets.
            if (iTourData != null && iTourData.isAudioFlag() && iTourData.getAudioPath().equalsIgnoreCase(RingPlayer.getShareRingPlayer().currentPlayPath)) {
                playStoping();
            } else {
                Log.e("TryLi", "onOnlinePlayStop 22 ");
                stopOnlinePlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int error) {
    }

}
