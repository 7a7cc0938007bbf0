/*
 * Shows one tour item, passed in as a serialized DownloadDataPackageObject under "object". In
 * style 1 it is a linear list of the item's sub-places; in style 2 it is a grid with a header
 * card, child cards and a bottom row of error-report links. Before listing, loadMainData loads the
 * item's full zip from disk, or downloads it first. Tapping a card's play control plays local
 * audio or fetches it through the shared RingPlayer, whose callbacks set play_md5, play_status and
 * nowPlayProgress, which the adapter reads when it redraws a row. A broadcast receiver follows
 * DownloadService and drives the download mask, menu and card states.
 */
package com.alnora.ahjhs.newmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.WebViewWindow;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.newmodule.view.IOSProgressView;
import com.alnora.ahjhs.newmodule.view.MaskView;
import com.alnora.ahjhs.newmodule.view.StrokeTextView;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.spotrectification.SpotImageErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotOtherErrorActivity;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.DownloadAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新城市模块主界面
 * <p>
 * 展示的Item为地方数据和景区数据
 * <p>
 * 包含两种样式
 * 1【NEED_DOWNLOAD_DATA_WHEN_IN=false】地方数据展示(不加入下载列表)
 * 2【NEED_DOWNLOAD_DATA_WHEN_IN=true】地方数据展示/下载(加入下载列表)
 */
public class NewModuleCityActivity extends AppCompatActivity implements RingPlayer.OnStateChangedListener {

    /**
     * menuItem and actionview hold the item being animated by showAnimate and the action view it
     * had before, so the end of the animation can put that view back.
     */
    MenuItem menuItem = null;
    View actionview = null;

    /**
     * Both menu items share this listener. A click only starts the rotation in showAnimate; the
     * actual download or navigation runs when that animation ends. Returning true marks the click
     * as handled.
     */
    private MenuItem.OnMenuItemClickListener OnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.e("onOptionsItemSelected", "onMenuItemClick called outside");
            if (item == menuItemDownload) {//下载
                Log.e("onOptionsItemSelected", "case 1");
                showAnimate(item);
            } else if (item == menuItemToNavigation) {//导览
                Log.e("onOptionsItemSelected", "case 2");
                showAnimate(item);
            }
            return true;
        }
    };

    /**
     * Built in onCreateOptionsMenu and compared by reference, because both menu items are added
     * with the same id 0.
     */
    private MenuItem menuItemToNavigation;//导览
    private Toolbar toolbar;


    //进度seekbar的最大值
    protected static int SEEK_BAR_MAX = 100;
    /**
     * Set to the current time by updatetimer on every seek-bar refresh tick.
     */
    long lastUserTouchTimer = 0;
    private MenuItem menuItemDownload;//下载


    /**
     * Either a NewModuleSpotAdapter or a NewModuleCityAdapter, chosen in loadExtendDataToList or
     * loadCityDataToList. Both wrap listDataSource itself, so rows are appended to that list and
     * then announced with notify calls. It stays null until one of those methods runs.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Shared row model of DownloadDataPackageObject and ComplexObject entries. The play-state
     * lookup searches it by audio key, and the download lookup searches it by id and type; the
     * spot adapter shows one more row than it holds.
     */
    private List<Object> listDataSource;
    /**
     * Key of the boolean extra that selects download mode, in which city cards queue their own
     * downloads instead of only opening the item.
     */
    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";
    /**
     * The item this screen shows, read from the "object" extra in onCreate; without it the
     * activity finishes at once. Its ActivityStyleType picks the layout, and loadCityDataToList
     * may change it from 1 to 2.
     */
    private DownloadDataPackageObject inObject;
    private ProgressBar progressBar;
    private Button btn_retry;
    private RecyclerView recyclerView;
    private MaskView maskView;
    /**
     * Grid width in columns. The header and bottom rows take all 3 spans and every other row takes
     * 1, so child cards sit three to a line.
     */
    private static final int spanCount = 3;
    /**
     * Copied from the extra in onCreate. When true, city cards are download targets and the
     * receiver tracks downloads in the now_* fields; when false, the receiver follows only
     * inObject through the overlay maskView.
     */
    private boolean NEED_DOWNLOAD_DATA_WHEN_IN = false;
    /**
     * play_md5 is the audio key of the row now loading or playing, or null when there is none.
     * play_status is the value pushed to that row's progress view: 0 right after a click, 2 while
     * playing and 1 when idle.
     */
    private String play_md5;
    private int play_status;
    /**
     * Gates the periodic seek-bar ticks. onOnlinePlayStart sets it, and a stop or a new play click
     * clears it.
     */
    private boolean play_refresh = false;
    /**
     * Created with the activity, so its posts run on the main thread; it carries the seek-bar
     * ticks and the delayed playback starts of 200 ms.
     */
    protected final Handler mHandler = new Handler();
    private float nowPlayProgress;
    /**
     * One tick of the progress loop. It refreshes only while play_refresh is true, and
     * updateSeekBar reposts it every 200 ms only while the player is playing, so either clearing
     * the flag or stopping playback ends the loop.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {

        @Override
        public void run() {
            if (NewModuleCityActivity.this.play_refresh) {
                NewModuleCityActivity.this.updateSeekBar();
            }
        }

    };
    /**
     * Item chosen by a tap in download mode, held until DownloadService announces that it has
     * started; the receiver then queues it and clears this field.
     */
    private DownloadDataPackageObject needDownloadWhenStyleA;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are added hidden and showMenu decides whether they appear, because the list
        // may or may not be loaded yet; loadCityDataToList calls showMenu again once its rows are
        // in place.
        menuItemDownload = menu.add(0, 0, 0, getString(R.string.menu_download));
        menuItemDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemDownload.setIcon(R.drawable.menu_download);
        menuItemDownload.setOnMenuItemClickListener(OnMenuItemClickListener);
        menuItemToNavigation = menu.add(0, 0, 0, getString(R.string.btn_guide));
        menuItemToNavigation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemToNavigation.setIcon(R.drawable.menu_map);
        menuItemToNavigation.setOnMenuItemClickListener(OnMenuItemClickListener);

        menuItemDownload.setVisible(false);
        menuItemToNavigation.setVisible(false);
        showMenu();

        return true;
    }

    /**
     * 点击的menuItem播放动画，动画结束后执行对应操作
     */
    private void showAnimate(final MenuItem item) {
        // Any earlier rotation is cleared first. The item's action view is then swapped for a
        // spinning image of its icon, and when the spin ends the old view is restored and the
        // chosen action runs. For download, network status 1 starts at once when the "downloadok"
        // preference is set and otherwise asks with a warning dialog; status 2 shows a
        // network-cost dialog; any other value shows the no-network notice.
        Log.e("onOptionsItemSelected", "case 1");
        hideAnimate();
        Log.e("onOptionsItemSelected", "case 2");
        // Kept in the field because onAnimationEnd reads menuItem, not the parameter, to restore
        // the view and choose the action.
        menuItem = item;
        Log.e("onOptionsItemSelected", "case 3");
        // Saved so onAnimationEnd can put the item's normal action view back after the temporary
        // spinning image.
        actionview = menuItem.getActionView();
        ImageView qrView = (ImageView) getLayoutInflater().inflate(
                R.layout.zzzzz, null);
        Log.e("onOptionsItemSelected", "case 4 item.getIcon().getIntrinsicWidth()=" + item.getIcon().getIntrinsicWidth());
        Log.e("onOptionsItemSelected", "case 4 " + item.getIcon().getIntrinsicHeight());

        qrView.setImageDrawable(item.getIcon());
        Log.e("onOptionsItemSelected", "case 4 qrView.getWidth()=" + qrView.getWidth());

        Log.e("onOptionsItemSelected", "case 5");
        menuItem.setActionView(qrView);
        Log.e("onOptionsItemSelected", "case 6");
        Animation rotation = AnimationUtils.loadAnimation(qrView.getContext(),
                R.anim.rotate);
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuItem.setActionView(actionview);
                if (menuItem == menuItemDownload) {//下载
                    Log.e("onOptionsItemSelected", "case 1");

                    int networkStatus = MyApp.checkNetworkStatus();
                    if (networkStatus == 1) {


                        SharedPreferences sharepre = MyApp.getInstance()
                                .getSharedPreferences("ifremind", 0);

                        // The warning dialog stores this as true when its no-remind box is
                        // checked, and later downloads then skip that dialog.
                        boolean downloadok = sharepre.getBoolean("downloadok", false);

                        if (downloadok) {
                            startDownload();
                        } else {
                            createDownloadWarningDialog();
                        }
                    } else if (networkStatus == 2) {
                        createDownloadNetworkDialog();
                    } else {
                        createDownloadNoNetworkDialog();
                    }
                } else if (menuItem == menuItemToNavigation) {//导览
                    // Records this item as the last selected spot before opening the map screen,
                    // passing autoType 1 as an extra.
                    TourDataTool.setLast_select_spot(inObject.id, inObject.type, "NewModuleCityActivity menuItemToNavigation");
                    Intent intents = new Intent(NewModuleCityActivity.this, NewGuidMapActivity_SdkMapNew.class);
                    intents.putExtra("autoType", 1);
                    startActivity(intents);
                }
            }
        });
        // Clearing, setting and then starting the animation restarts the rotation even if the view
        // already carried one.
        qrView.clearAnimation();
        qrView.setAnimation(rotation);
        rotation.start();
        Log.e("onOptionsItemSelected", "case 7");


        Log.e("onOptionsItemSelected", "case 10");
    }

    /**
     * Stops the rotation on the previously animated item and removes its temporary action view;
     * when no item has been animated yet, nothing happens.
     */
    private void hideAnimate() {
        if (menuItem != null) {
            View old = menuItem.getActionView();
            if (old != null) {
                old.clearAnimation();
                menuItem.setActionView(null);
            }
        }
    }

    /**
     * Only style 2 screens that are not of type 3 and have at least one row get menu entries.
     * Download appears only while DownloadService reports the item as not fully stored for its
     * data kind (status other than 0). Navigation appears whenever the outer conditions hold. Each
     * item is null-checked because the options menu may not be built yet.
     */
    private void showMenu() {
        if (inObject != null && inObject.ActivityStyleType == 2) {
            if (!(inObject.type == 3) && listDataSource != null && listDataSource.size() > 0) {

                if (menuItemDownload != null) {
                    int downloadStatus = DownloadService.isThisItemDownload(inObject.id, inObject.type, getDataType(inObject.type));
                    if (downloadStatus != 0) {
                        menuItemDownload.setVisible(true);
                    }
                }

                if (menuItemToNavigation != null) {
                    menuItemToNavigation.setVisible(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so this screen hears playback start and stop
        // from the shared player.
        RingPlayer.getShareRingPlayer().addListener(this);

        //注册广播接收器，监听 DownloadService(下载服务器)的消息
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered before the intent is checked; onDestroy still unregisters it
        // when the activity finishes early for lack of an item.
        intentFilter.addAction("START_SERVICE_BROADCAST_ACTION");
        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
        registerReceiver(downloadBroadcastReceiver, intentFilter);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                NEED_DOWNLOAD_DATA_WHEN_IN = bundle.getBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
                Serializable serializable = bundle.getSerializable("object");
                // Both the mode flag and the item come from the extras. A missing "object", or one
                // of another type, leaves inObject null.
                if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                    inObject = (DownloadDataPackageObject) serializable;
                }
            }
        }

        // With no item there is nothing to show, so the activity closes before inflating its
        // layout.
        if (inObject == null) {
            finish();
            return;
        }


        Log.e("zhouxi", "NEED_DOWNLOAD_DATA_WHEN_IN =" + NEED_DOWNLOAD_DATA_WHEN_IN);
        Log.e("zhouxi", "startActivity NewModuleCityActivity onCreate called ");
        setContentView(R.layout.activity_new_module_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //设置title
        String name = inObject.getName();
        toolbar.setTitle(name);
        toolbar.setTitleTextColor(Color.WHITE);
        //返回键
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        setSupportActionBar(toolbar);
        // The toolbar's back arrow simply finishes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list starts empty, and an adapter is attached only once the item's data has loaded.
        listDataSource = new ArrayList<Object>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Change animations are turned off so the frequent notifyItemChanged calls for play and
        // download progress redraw rows in place without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btn_retry = (Button) findViewById(R.id.btn_retry);
        // Retry runs the whole load again, and the spinner reappears while it works.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        getData();

    }

    /**
     * Confirm always starts the download. When the no-remind box is checked, it first stores
     * "downloadok" so the showAnimate path skips this dialog next time. Cancel only closes the
     * dialog.
     */
    private void createDownloadWarningDialog() {
        DialogPlus dialog = new DialogPlus(NewModuleCityActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(getString(R.string.txt_dialog_title));
        dialog.setDesc(getString(R.string.txt_truevoice_download_warning));
        dialog.setCheckText(getString(R.string.no_remind_except_wifi), false);
        dialog.setPositiveButtonText(getString(R.string.btn_confirm));
        dialog.setNegativeButtonText(getString(R.string.btn_cancel));
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                boolean bChecked = dialog.getCheck().isChecked();
                if (bChecked) {
                    SharedPreferences sharepre = MyApp.getInstance()
                            .getSharedPreferences("ifremind", 0);
                    SharedPreferences.Editor editor = sharepre.edit();
                    editor.putBoolean("downloadok", true);
                    editor.commit();
                }
                startDownload();
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown for network status 2. Confirming starts the download anyway, and cancelling just
     * closes the dialog.
     */
    private void createDownloadNetworkDialog() {
        DialogPlus dialog = new DialogPlus(NewModuleCityActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(getString(R.string.txt_dialog_title));
        dialog.setDesc(getString(R.string.dialogwarn_message));
        dialog.setPositiveButtonText(getString(R.string.txt_confirm_richman));
        dialog.setNegativeButtonText(getString(R.string.txt_cancel_wifionly));
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                startDownload();
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Informational only: both buttons just close it, and no download starts.
     */
    private void createDownloadNoNetworkDialog() {
        DialogPlus dialog = new DialogPlus(NewModuleCityActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(getString(R.string.txt_dialog_title));
        dialog.setDesc(getString(R.string.txt_no_network_warning));
        dialog.setPositiveButtonText(getString(R.string.btn_confirm));
        dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getData() {
        // Shows the spinner and hides retry, then loads. A style 2 item of type 3 takes the
        // media-grid path (flag 1); every other case takes the city path (flag 0).
        progressBar.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        if (inObject.ActivityStyleType == 2 && inObject.getType() == 3) {
            loadMainData(inObject.getId(), inObject.getType(), 1);
        } else {
            loadMainData(inObject.getId(), inObject.getType(), 0);
        }
    }


    /**
     * 根据inObject的id type 把景区数据加入到adapter
     */
    private void loadExtendDataToList() {
        // Builds a grid of the item's media. The item itself becomes the header at index 0,
        // followed by each ComplexObject whose media_type_id is neither 2 nor 5.
        Log.d("NewModuleCityActivity", "loadExtendDataToList() called");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and the last position is the bottom bar, and both span
                // the full row. With 4 items the adapter reports 5 positions, so positions 0 and 4
                // take 3 spans and positions 1 to 3 share one line.
                if (position == 0 || position == adapter.getItemCount() - 1) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // A new adapter replaces any earlier one and wraps the same listDataSource.
        adapter = new NewModuleSpotAdapter(listDataSource);

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        ITourData iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, inObject.getId(), inObject.getType());
        if (iTourData != null) {
            //添加语音
            List<ComplexObject> list = iTourData.getComplexList();
            for (int i = 0; i < list.size(); i++) {
                ComplexObject complexObject = list.get(i);
                if (complexObject.media_type_id != 2 && complexObject.media_type_id != 5) {
                    listDataSource.add(complexObject);
                }
            }
        }

        DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(iTourData);
        // The header is inserted at index 0 after the media items were appended, which shifts them
        // to positions 1..n, where the spot adapter expects child rows.
        listDataSource.add(0, downloadDataPackageObject);

        // Both callers are already on the UI thread (the synchronous path, or inside the download
        // callback's runOnUiThread), so this block runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 加载新城府数据或新景区数据
     */
    private void loadMainData(final int iId, final int iType, final int iFlag) {
        //尝试直接加载数据  必须全部加载 数据  和 音频
        boolean isLoadSuccess = DataLoad.startDataLoad(iId, iType, DataDownTool.data_type_all_zip);
        // A first attempt reads the all-zip data from disk, and on success the list is built at
        // once. Otherwise DataDownloadRunnable downloads the package, and the list is built on the
        // UI thread only when the load after download also succeeds; if that second load fails,
        // neither branch runs. iFlag 0 picks the city list and any other value the media grid.
        if (isLoadSuccess) {
            Log.d("NewModuleCityActivity", "isLoadSuccess success iFlag=" + iFlag);
            progressBar.setVisibility(View.GONE);
            btn_retry.setVisibility(View.GONE);
            if (iFlag == 0) {
                loadCityDataToList(iId, iType);
            } else {
                loadExtendDataToList();
            }
        } else {

            //下载数据包
            DataDownloadRunnable.startDownTask(iId, iType, DataDownTool.data_type_all_zip,
                    new DataDownloadRunnable.OnDownloadListener() {
                        @Override
                        public void onDownloadFinish(final int id, final int type) {
                            //数据下载完成  现在把必须的内容加载到内存中

                            boolean isLoadSuccess = DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
                            if (isLoadSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iFlag == 0) {
                                            loadCityDataToList(id, type);
                                        } else {
                                            loadExtendDataToList();
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        btn_retry.setVisibility(View.GONE);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onDownloadError(int id, int type) {
                            Log.d("zhouxi", "okok:下载错误事件..." + id + "  " + type);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A download error swaps the spinner for the retry button,
                                    // which calls getData again.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    btn_retry.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
        }

    }

    /**
     * 根据inObject的id type 把地方数据加入到adapter
     */
    private void loadCityDataToList(final int iTourId, final int iTourType) {
        // Picks the layout from inObject.ActivityStyleType and then fills listDataSource. A city
        // (tour type 0) in style 1 whose sub-places all lack true-voice audio is switched to style
        // 2 first, so it is shown as a grid of its spots instead of a list holding only the city.
        Log.d("NewModuleCityActivity", "loadCityDataToList called");
        Log.d("NewModuleCityActivity", "loadCityDataToList inObject.ActivityStyleType=" + inObject.ActivityStyleType);
        ITourData iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, iTourId, iTourType);
        if (iTourData != null && inObject.ActivityStyleType != 2 && iTourData.getTourType() == 0) {
            CityObject cityObject = (CityObject) iTourData;

            // Counts sub-places with at least one true-voice audio, and only a count of zero
            // triggers the switch. Example: counts 0, 0 and 1 give icount 1, and the city stays in
            // style 1.
            int icount = 0;
            for (int i = 0; i < cityObject.subObjectList.size(); i++) {
                SubObject subObject = cityObject.subObjectList.get(i);

                if (subObject.getTrueVoiceNum() > 0) {
                    icount++;
                }
            }
            if (icount == 0) {
                inObject.ActivityStyleType = 2;
            }

        }

        // Style 1 gets a vertical list with the city adapter and style 2 the span-aware grid with
        // the spot adapter; with any other style no new adapter is made.
        if (inObject.ActivityStyleType == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter = new NewModuleCityAdapter(listDataSource);

        } else if (inObject.ActivityStyleType == 2) {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    if (position == 0 || position == adapter.getItemCount() - 1) {
                        return spanCount;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);

            adapter = new NewModuleSpotAdapter(listDataSource);
        }


        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        if (iTourData != null) {
            Log.d("NewModuleCityActivity", "2 loadCityDataToList after inObject.ActivityStyleType=" + inObject.ActivityStyleType);

            int type = iTourData.getTourType();
            Log.d("NewModuleCityActivity", "loadCityDataToList called inObject.ActivityStyleType=" + inObject.ActivityStyleType);
            Log.d("NewModuleCityActivity", "loadCityDataToList type=" + type);
            List<DownloadDataPackageObject> listTmp = new ArrayList<>();
            // Style 2: the item itself is row 0, followed by one row per child with the audio
            // flag. For a city (type 0) that is every such spot; for a route (13) every such tour
            // item, built without the city name; for a scene (2) only SpotPlace children.
            if (inObject.ActivityStyleType == 2) {
                DownloadDataPackageObject downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(iTourData);
                listDataSource.add(downloadDataPackageObject);
                Log.d("NewModuleCityActivity", "inside listDataSource=" + listDataSource.size());
                if (type == 0) {//地方类型
                    List<SpotPlace> list = ((CityObject) iTourData).getAllSpotList();
                    for (int i = 0; i < list.size(); i++) {
                        SpotPlace spotPlace = list.get(i);
                        if (spotPlace.isAudioFlag()) {
                            downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(spotPlace);
                            listTmp.add(downloadDataPackageObject);
                        }
                    }
                } else if (type == 13) {//线路类型
                    List<ITourData> list = ((RouteDataObject) iTourData).getAllITourData();
                    for (int i = 0; i < list.size(); i++) {
                        ITourData itData = list.get(i);
                        if (itData.isAudioFlag()) {
                            downloadDataPackageObject = TourDataTool.getDownloadDataPackageObjectNoCityName(itData);
                            listTmp.add(downloadDataPackageObject);
                        }
                    }
                } else if (iTourData.getTourType() == 2) {//新景区类型
                    List<ITourData> list = ((SceneObject) iTourData).getAllITourData();
                    Log.d("NewModuleCityActivity", "inside list=" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        ITourData itData = list.get(i);
                        Log.d("NewModuleCityActivity", i + " inside itData.getTourName()=" + itData.getTourName() + " " + itData.isAudioFlag());
                        if (itData instanceof SpotPlace && ((SpotPlace) list.get(i)).isAudioFlag()) {
                            downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(itData);
                            listTmp.add(downloadDataPackageObject);
                            Log.d("NewModuleCityActivity", listTmp.size() + " inside itData.getTourName()=" + itData.getTourName());
                        }
                    }
                }

                for (int i = 0; i < listTmp.size(); i++) {
                    Log.d("NewModuleCityActivity", i + " score=" + listTmp.get(i).score + " complex_num=" + listTmp.get(i).complex_num);
                }

                listDataSource.addAll(listTmp);
                Log.d("NewModuleCityActivity", "inside listDataSource=" + listDataSource.size());
            } else {
                // Style 1: the city header comes first, then sub-places with more than one
                // true-voice audio. Example: sub-places with 0, 1 and 3 voices give a list of the
                // city plus the third sub-place.
                DownloadDataPackageObject downloadDataPackageObject;
                if (iTourData.getTourType() == 0) {//地方类型 添加地方列表数据
                    List<SubObject> list = ((CityObject) iTourData).subObjectList;
                    for (int i = 0; i < list.size(); i++) {
                        SubObject subObject = list.get(i);
                        if (subObject.getTrueVoiceNum() > 1) {//当地方的真人语音数量>1时 把地方加入到adapter
                            downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(subObject);
                            listTmp.add(downloadDataPackageObject);
                        }
                    }
                }
                downloadDataPackageObject = TourDataTool.getDownloadDataPackageObject(iTourData);
                listDataSource.add(downloadDataPackageObject);
                listDataSource.addAll(listTmp);
            }
            // showMenu runs after the list is filled because it reveals menu entries only when
            // listDataSource is non-empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Playback stops only when the player is in mode 0; in other modes audio keeps playing
        // after this screen closes. The listener and receiver are then released, and stopDownload
        // cancels a download this screen queued that is not yet stored.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
        RingPlayer.getShareRingPlayer().removeListener(this);
        Log.d("XXBB", "XXBB  onDestroy...");
        unregisterReceiver(downloadBroadcastReceiver);
        stopDownload();
        System.gc();
        super.onDestroy();
    }

    /**
     * Grid adapter over the shared list. Position 0 uses view type A (wide header), positions
     * 1..size-1 use type B (one-third cards), and position size is the bottom bar with the two
     * error-report links. An empty list shows nothing, not even the bottom bar.
     */
    public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_A = 0x01;
        private final int TYPE_B = 0x02;
        private final int TYPE_BOTTOM = 0x03;
        public List<Object> dataSource;

        public NewModuleSpotAdapter(List<Object> list) {
            dataSource = list;
        }

        @Override
        public int getItemCount() {
            // Example: 5 items report 6 rows, and 0 items report 0 rows.
            return dataSource.size() == 0 ? 0 : dataSource.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // A position equal to dataSource.size() is the extra bottom row, which has no backing
            // item.
            return position == 0 ? TYPE_A : (position == dataSource.size() ? TYPE_BOTTOM : TYPE_B);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only card holders are bound. The bottom bar holder has no data, and its clicks read
            // inObject directly.
            if (holder instanceof NewModuleSpotViewHolder) {
                NewModuleSpotViewHolder viewHolder = (NewModuleSpotViewHolder) holder;


                String thumb_file_md5 = null;
                String name = null;
                int type = -1;
                int id = 0;
                int complex_count = 0;
                String audio_file_md5 = null;

                // The play control is on by default. ComplexObject rows that are not audio
                // (media_type_id other than 3) show the link marker instead.
                boolean isShowPlayButton = true;
                Object object = dataSource.get(position);
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    thumb_file_md5 = downloadDataPackageObject.thumb_file_md5;
                    name = downloadDataPackageObject.name;
                    Log.e("zhouxi", "position=" + position + " name = " + name);
                    type = downloadDataPackageObject.type;
                    id = downloadDataPackageObject.id;
                    complex_count = downloadDataPackageObject.complex_num;
                    audio_file_md5 = downloadDataPackageObject.audio_file_md5;
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    thumb_file_md5 = complexObject.thumb;
                    name = complexObject.title;
                    type = complexObject.type;
                    id = complexObject.id;
                    audio_file_md5 = complexObject.source;
                    if (complexObject.media_type_id != 3) {
                        isShowPlayButton = false;
                    }
                }

                // The image view's tag records which thumbnail key it shows. A recycled holder
                // already showing the same key is left alone, with no reload and no flicker. A new
                // key clears the old picture first, so a stale image is not left visible while the
                // new one loads.
                if (thumb_file_md5 != null) {
                    final String key = thumb_file_md5;
                    boolean needAddPic = false;
                    if (viewHolder.imageView.getTag() == null) {
                        needAddPic = true;
                    } else if (!viewHolder.imageView.getTag().equals(key)) {
                        needAddPic = true;
                    }
                    if (needAddPic) {
                        viewHolder.imageView.setTag(key);
                        viewHolder.imageView.setImageDrawable(null);
                        MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object o, final ImageView iv, boolean isFromMemory) {
                                // A loaded bitmap is applied only while the tag is still its key.
                                if (key.equals(iv.getTag())) {

                                    // The tag check above ensures the view still belongs to this
                                    // key, and the bitmap is then set on the UI thread with a 200
                                    // ms fade from half to full opacity.
                                    final ImageView imageView = viewHolder.imageView;
                                    NewModuleCityActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(null);
                                            imageView.setImageBitmap(bmp);
                                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                                            alphaAnimation.setFillAfter(true);
                                            alphaAnimation.setDuration(200);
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

                Log.e("zhouxi", "name != null " + position + " name = " + name);
                // The header row uses the stroked title and other rows the plain second title; the
                // other one is hidden so a recycled holder never shows both.
                if (name != null) {//名称
                    if (position == 0) {
                        viewHolder.tv_name.setVisibility(View.VISIBLE);
                        viewHolder.tv_name2.setVisibility(View.GONE);

                        viewHolder.tv_name.setText(name);
                        Log.e("zhouxi", "tv_name called " + position + " name = " + name);
                    } else {
                        viewHolder.tv_name.setVisibility(View.GONE);
                        viewHolder.tv_name2.setVisibility(View.VISIBLE);

                        viewHolder.tv_name2.setText(name);
                        Log.e("zhouxi", "tv_name2 called " + position + " name = " + name);
                    }

                }
                // Child rows of type 3 with related media show a count that includes the item's
                // own audio, so complex_num 4 is shown as 5.
                if (position != 0 && type == 3 && complex_count > 0) {
                    viewHolder.tv_complex_num.setVisibility(View.VISIBLE);
                    String string = viewHolder.tv_complex_num.getContext().getString(R.string.include_audio_count_short);
                    viewHolder.tv_complex_num.setText(String.format(string, complex_count + 1));
                } else {
                    viewHolder.tv_complex_num.setVisibility(View.GONE);
                }


                if (isShowPlayButton) {
                    viewHolder.view_link.setVisibility(View.GONE);
                    viewHolder.progressView.setVisibility(View.VISIBLE);

                    // The progress view is reset to 0 before any state is applied, so a recycled
                    // holder never keeps another row's progress.
                    viewHolder.progressView.setProgress(0, SEEK_BAR_MAX);
                    // Only the row whose audio key matches play_md5 reflects the player: it takes
                    // play_status, and it takes the current progress only while the status is 2.
                    // Every other row is forced to status 1.
                    if (play_md5 != null && play_md5.equals(audio_file_md5)) {
                        if (play_status == 2) {
                            viewHolder.progressView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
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

                return;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types A and B inflate the same layout and differ only in how their constructors size
            // the picture; any other type returns null.
            if (viewType == TYPE_A || viewType == TYPE_B) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_spot_view_holder, parent, false);
                if (viewType == TYPE_A) {
                    return new NewModuleSpotViewHolderA(view);
                } else if (viewType == TYPE_B) {
                    return new NewModuleSpotViewHolderB(view);
                }
            } else if (viewType == TYPE_BOTTOM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_experience_two_btn, parent, false);
                return new NewModuleSpotBottomViewHolder(view);
            }
            return null;
        }


        /**
         * Base holder for header and child cards. It finds the views, strokes the titles in black
         * and wires two click targets; the subclasses only size the picture.
         */
        public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public ImageView imageView;
            public StrokeTextView tv_name;
            public StrokeTextView tv_complex_num;
            public TextView tv_name2;
            public IOSProgressView progressView;
            public View view_link;
            public View view_press;

            public NewModuleSpotViewHolder(View itemView) {
                super(itemView);

                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);

                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
                tv_name.setStrokeWidth(2);
                tv_name.setStrokeColor(Color.BLACK);

                tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
                tv_complex_num = (StrokeTextView) itemView.findViewById(R.id.tv_complex_num);
                tv_complex_num.setStrokeWidth(2);
                tv_complex_num.setStrokeColor(Color.BLACK);

                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);
                progressView.setStatus(1);


                view_link = itemView.findViewById(R.id.view_link);

                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing play first clears play_refresh so the old audio's seek-bar loop
                        // stops. It then reads the item at the holder's current layout position
                        // and hands it to clickItem.
                        if (play_refresh) {
                            play_refresh = false;

                        }
                        int pos = getLayoutPosition();
                        Log.d("XXBB", "progressView.setOnClickListener pos " + pos);
                        Object object = dataSource.get(pos);
                        clickItem(pos, object);
                    }
                });

                view_press = itemView.findViewById(R.id.view_press);
                // Tapping the picture opens content by kind. A non-audio ComplexObject opens its
                // url in WebViewWindow, and an audio one opens the spot true-voice screen on this
                // row. A DownloadDataPackageObject looks up its full tour data and opens the city
                // true-voice screen when it has related media, or the spot screen otherwise;
                // nothing happens when the lookup returns null.
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("rl_maincall", "rl_main called ");

                        int pos = getLayoutPosition();
                        Object object = dataSource.get(pos);
                        if (object instanceof ComplexObject) {
                            ComplexObject complexObject = (ComplexObject) object;
                            if (complexObject.media_type_id != 3) {//不是音频
                                // Any exception while building or starting the web intent is
                                // printed and swallowed, leaving the tap without effect.
                                try {
                                    String strTitle = complexObject.title;
                                    Bundle bundleLocal = new Bundle();
                                    bundleLocal.putString("title", strTitle);
                                    bundleLocal.putString("url", complexObject.url);
                                    Intent intent = new Intent(NewModuleCityActivity.this, WebViewWindow.class);
                                    intent.putExtras(bundleLocal);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                gotoSpotActivity(dataSource, pos);
                            }
                        } else if (object instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject dObject = (DownloadDataPackageObject) object;
                            int id = dObject.id;
                            int type = dObject.type;
                            ITourData itData = TourDataTool.getCompleteTourDataForId(id, type);
                            if (itData != null) {
                                if (itData.getComplexNum() > 0) {
                                    MyApp.startCityTrueVoiceActivity_ITourData(NewModuleCityActivity.this, itData, false);
                                } else {//跳转到景区详情
                                    gotoSpotActivity(dataSource, pos);
                                }
                            }
                        }
                    }
                });
            }

            /**
             * Before leaving, any playing audio is stopped and its row reset to idle. The whole
             * list and the position are passed on so the next screen can show the same rows. A
             * negative position, which getLayoutPosition gives for a holder not yet laid out, does
             * nothing.
             */
            private void gotoSpotActivity(List<Object> objects, int position) {
                if (objects != null && position > -1) {
                    if (play_md5 != null) {
                        RingPlayer.getShareRingPlayer().stopPlayback();
                        play_status = 1;
                        nowPlayProgress = 0f;
                        // This redraw runs before play_md5 is cleared because it finds the row to
                        // redraw by that key.
                        updateSeekBarProgressOrStatus();
                        play_md5 = null;
                    }

                    MyApp.startSpotTrueVoiceActivity(NewModuleCityActivity.this, objects, position);
                }
            }

            /**
             * Reads the full display metrics from the window manager, so the cards size themselves
             * from the screen width, not the parent's measured width.
             */
            public DisplayMetrics getDisplayMetrics() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) rl_main.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                return dm;
            }
        }

        /**
         * Header card: full screen width minus horizontal padding, and height of half the screen
         * width minus vertical padding. Example: width 1080 with 10 px padding on every side gives
         * 1060 wide and 520 high.
         */
        public class NewModuleSpotViewHolderA extends NewModuleSpotViewHolder {


            public NewModuleSpotViewHolderA(View itemView) {
                super(itemView);
                //窗口的宽度（RecyclerView的宽度）
                int witdh = getDisplayMetrics().widthPixels;

                int px = (int) (getDisplayMetrics().widthPixels / 2.0 - (rl_main.getPaddingTop() + rl_main.getPaddingBottom()));

                witdh = (int) (witdh - (rl_main.getPaddingLeft() + rl_main.getPaddingRight()));
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = px;
                params.width = witdh;
                view_press.getLayoutParams().width = witdh;
                view_press.getLayoutParams().height = px;
            }
        }

        /**
         * Child card: a third of the screen width minus horizontal padding, with the same height
         * as the header. Example: width 1080 with 10 px padding on every side gives 340 wide and
         * 520 high.
         */
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {


            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);

                //窗口的宽度（RecyclerView的宽度）
                int witdh = getDisplayMetrics().widthPixels;

                int px = (int) (getDisplayMetrics().widthPixels / 2.0 - (rl_main.getPaddingTop() + rl_main.getPaddingBottom()));
                witdh = witdh / 3;
                witdh = (int) (witdh - (rl_main.getPaddingLeft() + rl_main.getPaddingRight()));
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = px;
                params.width = witdh;
                view_press.getLayoutParams().width = witdh;
                view_press.getLayoutParams().height = px;
            }
        }

        /**
         * Bottom bar with two report links. Both pass the combined tour id from
         * TourDataTool.getTourDataId for inObject; one opens the general error screen and the
         * other the image error screen.
         */
        public class NewModuleSpotBottomViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_spot_info;
            public LinearLayout ll_spot_pic;

            public NewModuleSpotBottomViewHolder(View itemView) {
                super(itemView);

                ll_spot_info = (LinearLayout) itemView.findViewById(R.id.ll_spot_info);
                ll_spot_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("itourid", TourDataTool.getTourDataId(inObject.getType(), inObject.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(v.getContext(), SpotOtherErrorActivity.class);

                        startActivity(intent);
                    }
                });

                ll_spot_pic = (LinearLayout) itemView.findViewById(R.id.ll_spot_pic);
                ll_spot_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("itourid", TourDataTool.getTourDataId(inObject.getType(), inObject.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(v.getContext(), SpotImageErrorActivity.class);

                        startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * 播放
     *
     * @param obj DownloadDataPackageObject 或者 ComplexObject
     */
    public void clickItem(int pos, Object obj) {
        // Resets any current row to idle, then works out the audio. A DownloadDataPackageObject
        // uses its main audio; a ComplexObject is played only when its media type is 3, using the
        // complex-audio data type. A local file plays after 200 ms, and a missing one is fetched
        // with DownloadAsyncTask and played on success.
        if (obj != null) {
            if (play_md5 != null) {
                //清空
                play_status = 1;
                nowPlayProgress = 0f;
                updateSeekBarProgressOrStatus();
                play_md5 = null;
            }
            int id = 0;
            int type = 0;
            int data_type = NetWorkTools.Audio_Data_Type_Main;
            String audio_file_md5 = null;
            boolean isComplex = false;
            if (obj instanceof DownloadDataPackageObject) {
                DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) obj;
                id = downloadDataPackageObject.id;
                type = downloadDataPackageObject.type;
                audio_file_md5 = downloadDataPackageObject.audio_file_md5;
                data_type = NetWorkTools.Audio_Data_Type_Main;
                // A non-header type 3 item with related media opens a new screen of this class
                // instead of playing. Position 0 is the header, so a type 3 screen's own header
                // plays its audio rather than reopening itself.
                if (pos != 0 && downloadDataPackageObject.getType() == 3 && downloadDataPackageObject.complex_num > 0) {//有相关音频时打开新的界面
                    RingPlayer.getShareRingPlayer().stopPlayback();

                    Intent intent = new Intent(NewModuleCityActivity.this, NewModuleCityActivity.class);
                    Bundle bundle = new Bundle();
                    // Marked style 2 before sending, so the new screen's getData takes the
                    // media-grid path for this type 3 item.
                    downloadDataPackageObject.ActivityStyleType = 2;
                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    return;
                }
            } else if (obj instanceof ComplexObject) {
                isComplex = true;
                ComplexObject complexObject = (ComplexObject) obj;
                if (complexObject.media_type_id != 3) {//不是音频
                    Log.d("zhouxi", "5522233:hao a ");
                    return;
                }
                id = complexObject.id;
                type = complexObject.type;
                data_type = NetWorkTools.Audio_Data_Type_Complex;
                audio_file_md5 = complexObject.source;
            }

            // play_md5 is set and the row marked 0 before the file check, so the row shows its
            // loading state while a fetch runs.
            play_md5 = audio_file_md5;
            play_status = 0;
            updateSeekBarProgressOrStatus();
            // Main audio is stored at a path derived from id and type; complex audio is stored
            // under the shared audio folder, named by its key.
            String path = TourDataTool.getLocalAudioPath(id, type);
            if (isComplex) {
                path = getLocalComplextAudioPath(play_md5);
            }
            if (!new File(path).exists()) {
                // Only a 32-character key is used to build a download URL. A local file that is
                // missing with a key of any other length does nothing further here, and the row
                // stays in status 0; with no key nothing plays and the row is not redrawn.
                if (audio_file_md5 != null && audio_file_md5.length() == 32) {
                    String strUrl = NetWorkTools.getAudioUrl(audio_file_md5, id, type, data_type);
                    int network_flag = MyApp.checkNetworkStatus();
                    // Network status 0 means no fetch: a toast shows and the row returns to idle.
                    if (network_flag == 0) {
                        Toast.makeText(NewModuleCityActivity.this, NewModuleCityActivity.this.getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                        play_status = 1;
                        nowPlayProgress = 0f;
                        updateSeekBarProgressOrStatus();
                    } else {

                        //以下过程时间比较长 放到子线程中异步执行
                        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, path, null, new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "logtts.txt");
                                final String strPathFinal = ioStatusObject.savePath;
                                // After a successful fetch, current playback stops and the row is
                                // set to 1; the new file starts 200 ms later unless the player's
                                // current path already equals it. A failed fetch shows a server
                                // error, resets the row and clears the player's current path.
                                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                                    MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                    RingPlayer.getShareRingPlayer().stopPlayback();
                                    play_status = 1;
                                    updateSeekBarProgressOrStatus();
                                    if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal)) {
                                        final String pathIt = strPathFinal;
                                        mHandler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0, DefinitionAdv.sScenicName, 0);
                                            }
                                        }, 200);

                                    }
                                } else {

                                    Toast.makeText(NewModuleCityActivity.this, NewModuleCityActivity.this.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    play_status = 1;
                                    nowPlayProgress = 0f;
                                    updateSeekBarProgressOrStatus();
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
                updateSeekBarProgressOrStatus();
                // When the file is already the player's current path, the tap acts as a stop:
                // playback was stopped just above, and the path is cleared so a later tap starts
                // it again.
                if (!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(path)) {
                    final String pathIt = path;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0, DefinitionAdv.sScenicName, 0);
                        }
                    }, 200);

                } else {
                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                }
            }
        }
    }

    /**
     * The key is appended to the audio folder path with no separator added. Example: folder "/a/"
     * and key "k" give "/a/k".
     */
    public String getLocalComplextAudioPath(String strAudioMd5) {
        //头 + strAudioName
        return DefinitionAdv.getAudioPath() + strAudioMd5;
    }

    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Reads playback progress as a fraction and scales it to 0–100 to match SEEK_BAR_MAX, so 0.37
     * becomes 37. While playing, it sets status 2, redraws the row and reschedules itself in 200
     * ms; in any other state the loop simply stops.
     */
    protected void updateSeekBar() {
        updatetimer();
        Log.d("onlinePlayerror", "updateSeekBar called");
        if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {

            Log.d("onlinePlayerror", "updateSeekBar called 1");

            nowPlayProgress = RingPlayer.getShareRingPlayer()
                    .playProgress() * 100.0f;
            play_status = 2;
            updateSeekBarProgressOrStatus();

            mHandler.postDelayed(mUpdateSeekBar, 200);
        }

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onOnlinePlayStart(String url) {
        //播放开始
        play_refresh = true;
        // The first tick is scheduled 400 ms after playback starts, and the row is marked as
        // playing at once.
        mHandler.postDelayed(mUpdateSeekBar, 400);
        play_status = 2;
        updateSeekBarProgressOrStatus();
    }

    @Override
    public void onPauseEvent(String url, float percentage) {

    }

    @Override
    public void onOnlinePlayStop() {
        // Stops the tick loop and redraws the playing row as idle, and only then clears play_md5,
        // because the redraw finds the row by that key.
        play_refresh = false;
        play_status = 1;
        updateSeekBarProgressOrStatus();
        play_md5 = null;
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Finds the first row whose audio key equals play_md5 and redraws only that row;
     * onBindViewHolder then reads play_status and nowPlayProgress. With no current audio, or no
     * matching row, nothing is redrawn.
     */
    private void updateSeekBarProgressOrStatus() {

        if (play_md5 != null) {// 有播放任务
            int pos = -1;
            for (int i = 0; i < listDataSource.size(); i++) {
                Object object = listDataSource.get(i);
                String file_md5 = null;
                if (object instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                    file_md5 = downloadDataPackageObject.audio_file_md5;
                } else if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    file_md5 = complexObject.source;
                }
                if (play_md5.equals(file_md5)) {
                    pos = i;
                    break;
                }
            }


            if (pos > -1) {

                adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * Linear list of full-width cards, one per item with no extra rows. In download mode each card
     * also shows whether its package is stored, being fetched, or needs a tap to fetch, based on
     * DownloadService and the now_* fields set by the receiver.
     */
    class NewModuleCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public List<Object> dataSource;

        public NewModuleCityAdapter(List<Object> list) {
            dataSource = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_module_city_view_holder, parent, false);
            return new NewModuleCityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NewModuleCityViewHolder) {
                Object obj = dataSource.get(position);
                if (obj instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) obj;


                    NewModuleCityViewHolder viewHolder = (NewModuleCityViewHolder) holder;


                    String strTmp = downloadDataPackageObject.getName();
                    Log.e("zhouxi", "NewModuleCityAdapter " + position + " strTmp=" + strTmp);

                    viewHolder.tv_name.setText(downloadDataPackageObject.getName());


                    // Uses the same tag check as the spot adapter: only a new key clears and
                    // reloads the picture.
                    if (downloadDataPackageObject.thumb_file_md5 != null) {
                        final String key = downloadDataPackageObject.thumb_file_md5;
                        boolean needAddPic = false;
                        if (viewHolder.imageView.getTag() == null) {
                            needAddPic = true;
                        } else if (!viewHolder.imageView.getTag().equals(key)) {
                            needAddPic = true;
                        }
                        if (needAddPic) {

                            viewHolder.imageView.setTag(key);
                            viewHolder.imageView.setImageDrawable(null);
                            MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(final Bitmap bmp, Object o, final ImageView iv, boolean isFromMemory) {
                                    if (key.equals(iv.getTag())) {

                                        final ImageView imageView = viewHolder.imageView;
                                        NewModuleCityActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setImageBitmap(bmp);
                                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                                                alphaAnimation.setFillAfter(true);
                                                alphaAnimation.setDuration(200);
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

                    // The count shows main and related audio together, so 3 and 2 give 5.
                    int iAudio_count = downloadDataPackageObject.audio_num + downloadDataPackageObject.complex_num;
                    viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count), iAudio_count));

                    //下载
                    if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                        int dataDownloadStatus = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, getDataType(downloadDataPackageObject.type));
                        // Status 0 means stored: the mask is filled without animation and the
                        // plain count is shown.
                        if (dataDownloadStatus == 0) {//已下载成功
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            viewHolder.view_needDownload.setVisibility(View.GONE);
                            viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);
                            viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count), iAudio_count));
                            viewHolder.tv_download_type.setVisibility(View.GONE);
                        } else {
                            // A city not yet stored gets the count text that mentions data, except
                            // when the app type is 1 and its main scene id and type match this
                            // card.
                            if (downloadDataPackageObject.type == 0) {
                                //地方
                                if (GlobalParam.getCurrentAppType() == 1) {
                                    int type = GlobalParam.getInstance().getAppMainSceneType();
                                    int id = GlobalParam.getInstance().getAppMainSceneId();
                                    if (type == downloadDataPackageObject.type && id == downloadDataPackageObject.id) {
                                        viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count), iAudio_count));
                                    } else {
                                        viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count_with_data), iAudio_count));
                                    }
                                } else {
                                    viewHolder.tv_count.setText(String.format(getString(R.string.include_audio_count_with_data), iAudio_count));
                                }
                            }

                            // Only the card matching now_id and now_type shows live state. During
                            // progress the mask animates to now_progress, and for a city whose
                            // data part is not yet stored a label names the part being fetched (1
                            // data, 2 audio). After a pause the mask is filled and the label
                            // hidden. Every other unstored card shows the needs-download marker.
                            if (now_type == downloadDataPackageObject.type && now_id == downloadDataPackageObject.id) {//是正在下载的Item
                                if (now_message.equals("DOWNLOAD_ACTION_PROGRESS")) {//正在下载
                                    viewHolder.maskView.setVisibility(View.VISIBLE);
                                    viewHolder.maskView.setProgress(now_progress, SEEK_BAR_MAX, true);


                                    if (downloadDataPackageObject.type == 0) {
                                        if (DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, 1) == 0) {
                                            viewHolder.tv_download_type.setVisibility(View.GONE);
                                        } else {
                                            viewHolder.tv_download_type.setVisibility(View.VISIBLE);
                                            String name = null;
                                            if (now_downloadType == 1) {
                                                name = getString(R.string.download_data_now);
                                            } else if (now_downloadType == 2) {
                                                name = getString(R.string.download_audio_now);
                                            }
                                            viewHolder.tv_download_type.setText(name);
                                        }
                                    }
                                } else if (now_message.equals("DOWNLOAD_ACTION_PAUSE")) {

                                    viewHolder.tv_download_type.setVisibility(View.GONE);
                                    viewHolder.maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, false);

                                }
                            } else {
                                viewHolder.maskView.setVisibility(View.GONE);
                                viewHolder.tv_download_type.setVisibility(View.GONE);
                                viewHolder.view_needDownload.setVisibility(View.VISIBLE);
                                viewHolder.progressView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        viewHolder.tv_download_type.setVisibility(View.GONE);
                    }

                }
            }

        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        public class NewModuleCityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public IOSProgressView progressView;
            public StrokeTextView tv_name;
            public StrokeTextView tv_count;

            public MaskView maskView;
            public Button button;
            public TextView tv_download_type;
            public View view_needDownload;//需要下载


            public NewModuleCityViewHolder(View itemView) {
                super(itemView);
                // Card height is half the window width and the picture fills the card, so a width
                // of 1080 gives a card of 1080 by 540.
                DisplayMetrics dm = new DisplayMetrics();
                //取得窗口属性
                NewModuleCityActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                //窗口的宽度（RecyclerView的宽度）
                int windowWidth = dm.widthPixels;
                //itemView(父容器)
                itemView.getLayoutParams().width = windowWidth;
                itemView.getLayoutParams().height = (int) (windowWidth / 2.0);

                //imageview 的大小与父容器的宽高一致
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                imageView.getLayoutParams().width = itemView.getLayoutParams().width;
                imageView.getLayoutParams().height = itemView.getLayoutParams().height;

                //初始化ProgressView
                progressView = (IOSProgressView) itemView.findViewById(R.id.progressView);

                view_needDownload = itemView.findViewById(R.id.view_needDownload);
                view_needDownload.setVisibility(View.GONE);

                progressView.setVisibility(View.GONE);

                tv_download_type = (TextView) itemView.findViewById(R.id.tv_download_type);

                tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);//地方名
                tv_name.setStrokeColor(Color.BLACK);
                tv_name.setStrokeWidth(2);
                tv_count = (StrokeTextView) itemView.findViewById(R.id.tv_count);

                tv_count.setStrokeColor(Color.BLACK);
                tv_count.setStrokeWidth(2);
                maskView = (MaskView) itemView.findViewById(R.id.maskView);

                View view_press = itemView.findViewById(R.id.view_press);
                view_press.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In view mode a tap opens the item in a new screen of this class in style
                        // 2. In download mode a stored item opens the same way, and an unstored
                        // one starts downloading only when nothing is in progress (now_id and
                        // now_type both 0). Tapping a different item while one is fetching shows a
                        // wait toast, and tapping the item being fetched does nothing.
                        int pos = getLayoutPosition();
                        Object obj = dataSource.get(pos);
                        if (obj instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) obj;

                            //下载
                            if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                                int downloadOk = DownloadService.isThisItemDownload(downloadDataPackageObject.id, downloadDataPackageObject.type, getDataType(downloadDataPackageObject.type));

                                Log.e("zhouxi", "NEED_DOWNLOAD_DATA_WHEN_IN  trie called " + downloadOk);
                                if (downloadOk == 0) {

                                    downloadDataPackageObject.ActivityStyleType = 2;
                                    Intent intent = new Intent(v.getContext(), NewModuleCityActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("object", downloadDataPackageObject);
                                    intent.putExtras(bundle);
                                    v.getContext().startActivity(intent);
                                    Log.e("zhouxi", "startActivity NewModuleCityActivity called ");
                                } else if (now_id == 0 && now_type == 0) {//目前没有下载任务

                                    startDownloadWhenStyleA(downloadDataPackageObject);
                                } else if (now_id != downloadDataPackageObject.id || now_type != downloadDataPackageObject.type) {

                                    Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.wait_for_next), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                downloadDataPackageObject.ActivityStyleType = 2;
                                Intent intent = new Intent(v.getContext(), NewModuleCityActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("object", downloadDataPackageObject);
                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                });

                // An empty listener makes the card itself take clicks; only view_press acts on
                // them.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }


        /**
         * Prepares the item for queuing: zero sizes become 1 and downloadType is chosen from what
         * is missing. A city with neither part stored gets 3, one missing only audio gets 2, and
         * one missing only data gets 1; scene (2) and route (13) items get 2. The item is then
         * held until the service's start broadcast, when the receiver queues it.
         */
        private void startDownloadWhenStyleA(DownloadDataPackageObject object) {
            //开始下载
            if (object != null) {
                if (object.audiosize == 0) {
                    object.audiosize = 1;
                }
                if (object.datasize == 0) {
                    object.datasize = 1;
                }
                if (object.type == 0) {
                    int is_audio_download_successful = DownloadService.isThisItemDownload(object.id, object.type, 2);
                    int is_data_download_successful = DownloadService.isThisItemDownload(object.id, object.type, 1);
                    if (is_audio_download_successful != 0 && is_data_download_successful != 0) {
                        object.downloadType = 3;
                    } else {
                        if (is_audio_download_successful != 0) {//音频没下载
                            object.downloadType = 2;
                        } else if (is_data_download_successful != 0) {
                            object.downloadType = 1;
                        }


                    }
                } else if (object.type == 2) {
                    object.downloadType = 2;
                } else if (object.type == 13) {
                    object.downloadType = 2;
                }
                needDownloadWhenStyleA = object;
                DownloadService.startDownloadService(NewModuleCityActivity.this);
                isNeedAddToDownloadService = true;
                isDownloadStartedHere = true;
            }
        }
    }

    //通过type 获取数据类型
    private int getDataType(int type) {
        // Maps a tour type to the download kind checked with DownloadService: city 0 to 3 (data
        // and audio), scene 2 and route 13 to 2, and anything else to -1. Example: type 13 gives
        // 2.
        Log.d("zhouxi", "23333:停止下载: type" + type);
        int data_type = -1;
        if (type == 0) {
            data_type = 3;
        } else if (type == 2 || type == 13) {
            data_type = 2;
            Log.d("zhouxi", "type == ObjectTypeIdList.RouteTour called type" + type);
        }
        return data_type;
    }

    private void startDownload() {
        // Menu download in view mode. The first call adds an overlay with the mask and a close
        // button that cancels, and later calls show it again. The mask is reset to 0 and the
        // service started; the item is queued only when the service broadcasts that it has
        // started. Without network, a toast shows and nothing else changes.
        if (MyApp.getInstance().getNetworkStatus()) {
            if (maskView == null) {
                ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
                View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.view_mask_progress_view, null);
                // A null listener still marks the overlay clickable, so touches do not reach the
                // list beneath it.
                view.setOnClickListener(null);
                viewGroup.addView(view);
                maskView = (MaskView) view.findViewById(R.id.maskView);
                Button btn_x = (Button) view.findViewById(R.id.btn_x);
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopDownload();
                    }
                });

            } else {
                View view = (View) maskView.getParent();
                view.setVisibility(View.VISIBLE);
            }
            maskView.setProgress(0, SEEK_BAR_MAX, false);
            //开始下载
            DownloadService.startDownloadService(this);
            isNeedAddToDownloadService = true;
            isDownloadStartedHere = true;

        } else {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides the overlay, then cancels up to two items through DownloadService: inObject and the
     * item in now_id/now_type. Each is cancelled only when this screen queued a download, the
     * service is running and the item is not yet stored. It runs from the close button, from a
     * pause broadcast in view mode and from onDestroy.
     */
    private void stopDownload() {
        if (maskView != null) {
            ((View) maskView.getParent()).setVisibility(View.GONE);
        }
        if (inObject != null && isDownloadStartedHere) {
            int downloadStatus = DownloadService.isThisItemDownload(inObject.id, inObject.type, getDataType(inObject.type));
            if (DownloadService.isServiceStart && downloadStatus != 0) {//下载 启动中
                DownloadService.sendDeleteDownloadItemBroadcast(this, inObject.id, inObject.type);
                Log.d("zhouxi", "23333:停止下载:" + inObject.id + "," + inObject.type);
            }
        }

        if (now_id != 0 && isDownloadStartedHere) {
            int nowDownloadStatus = DownloadService.isThisItemDownload(now_id, now_type, getDataType(now_type));
            if (nowDownloadStatus != 0 && DownloadService.isServiceStart) {//下载 启动中
                DownloadService.sendDeleteDownloadItemBroadcast(this, now_id, now_type);
                Log.d("zhouxi", "23333:停止下载:" + now_id + "," + now_type);
            }
        }
    }

    /**
     * Set by startDownload and startDownloadWhenStyleA, and cleared once the receiver queues the
     * item, so each service start queues at most one item from this screen.
     */
    private boolean isNeedAddToDownloadService;//需要加入下载队列中时
    private boolean isDownloadStartedHere;//this screen queued a download: only then does leaving cancel one


    /**
     * Holds the previous progress of the same item, reset to 0 when a different item reports.
     */
    private float prev_progress;
    /**
     * The download most recently reported in download mode; zero id and type mean none, which is
     * how a tap decides it may start a new one. They are cleared after a success or pause redraws
     * the card.
     */
    private int now_id;
    private int now_type;
    private int now_downloadType;
    private float now_progress;
    private String now_message;
    //获取下载服务器的消息
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The service's start announcement is when a pending item is queued: the held tapped
            // item in download mode, or inObject with its data kind and sizes of 1 in view mode.
            if (action.equals("START_SERVICE_BROADCAST_ACTION")) {


                if (isNeedAddToDownloadService) {
                    if (NEED_DOWNLOAD_DATA_WHEN_IN) {
                        if (needDownloadWhenStyleA != null) {
                            DownloadService.sendAddDownloadBoradcast(context, needDownloadWhenStyleA);
                            Log.d("zhouxi", "23334:加入下载:" + needDownloadWhenStyleA.id + "," + needDownloadWhenStyleA.type);
                            needDownloadWhenStyleA = null;
                        }
                    } else {
                        int dataType = getDataType(inObject.type);
                        inObject.downloadType = dataType;
                        inObject.audiosize = 1;
                        inObject.datasize = 1;
                        DownloadService.sendAddDownloadBoradcast(context, inObject);
                        Log.e("zhouxi", "23333:加入下载:" + inObject.id + "," + inObject.type + "," + inObject.downloadType + "," + dataType);

                    }
                    isNeedAddToDownloadService = false;
                }

            } else if (action.equals("DOWNLOAD_ACTION_PROGRESS")) {
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("downloadType", -1);
                String name = intent.getStringExtra("name");
                long allLength = intent.getLongExtra("allLength", -1);
                long nowLength = intent.getLongExtra("nowLength", -1);
                // Percent from byte counts, so 250 of 1000 bytes gives 25.0.
                float progress = (((float) nowLength) / allLength) * 100;
                if (NEED_DOWNLOAD_DATA_WHEN_IN) {//下载

                    if (now_id == id && now_type == type) {
                        prev_progress = now_progress;
                    } else {
                        prev_progress = 0;
                    }
                    now_id = id;
                    now_type = type;
                    now_downloadType = downloadType;
                    now_progress = progress;
                    now_message = "DOWNLOAD_ACTION_PROGRESS";
                    updateAdaperWhenStyleA();

                    MyApp.saveLog("nowLength=" + nowLength + " " + allLength, "DOWNLOAD_ACTION_PROGRESS.log");
                    Log.d("zhouxi", "23333:更新进度" + nowLength + "," + allLength + "," + now_progress);
                } else {//查看

                    // In view mode only broadcasts for this screen's own item and kind move the
                    // mask; a city's kind 3 arrives as its audio part 2, then its data part 1.
                    if (id == inObject.id && type == inObject.type && (downloadType == getDataType(inObject.type) || getDataType(inObject.type) == 3)) {
                        Log.d("zhouxi", "23333:更新进度" + progress);
                        if (maskView != null) {
                            maskView.setProgress(progress, SEEK_BAR_MAX, true);
                        }
                    }
                }
            } else if (action.equals("DOWNLOAD_ACTION_SUCCESS")) {
                int _id = intent.getIntExtra("id", -1);
                int _type = intent.getIntExtra("type", -1);
                int _downloadType = intent.getIntExtra("downloadType", -1);
                if (NEED_DOWNLOAD_DATA_WHEN_IN) {//下载

                    // In download mode the finished item's card is redrawn with the success
                    // message, and then the now_* fields are cleared so a later tap can start a
                    // new download.
                    now_id = _id;
                    now_type = _type;
                    now_downloadType = _downloadType;
                    now_message = "DOWNLOAD_ACTION_SUCCESS";

                    updateAdaperWhenStyleA();

                    // The fields are cleared only after the redraw, because updateAdaperWhenStyleA
                    // finds the card by now_id and now_type.
                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0;
                    now_message = null;
                    Log.d("zhouxi", "23333:下载完成" + now_id + "," + now_type);
                } else {//查看

                    // When this screen's item finishes (a city: its last part), the mask is
                    // filled and hidden and the download menu item is removed.
                    if (_id == inObject.id && _type == inObject.type && DownloadService.isThisItemDownload(_id, _type, getDataType(_type)) == 0) {
                        Log.d("zhouxi", "23333:下载完成" + _id + "," + _type);
                        if (maskView != null) {
                            maskView.setProgress(SEEK_BAR_MAX, SEEK_BAR_MAX, true);
                            ((View) maskView.getParent()).setVisibility(View.GONE);
                        }
                        if (menuItemDownload != null) {
                            menuItemDownload.setVisible(false);
                        }
                    }
                }
            } else if (action.equals("DOWNLOAD_ACTION_PAUSE")) {
                // A pause is treated as a failure. In download mode the item is removed from the
                // service, its card redrawn once as paused, the tracking fields cleared and a
                // failure toast shown. In view mode the overlay is hidden and the download
                // cancelled when it is this screen's item.
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                if (NEED_DOWNLOAD_DATA_WHEN_IN) {//下载
                    DownloadService.sendDeleteDownloadItemBroadcast(NewModuleCityActivity.this, id, type);

                    now_id = id;
                    now_type = type;
                    now_message = "DOWNLOAD_ACTION_PAUSE";

                    updateAdaperWhenStyleA();
                    now_id = 0;
                    now_type = 0;
                    now_downloadType = 0;
                    now_progress = 0;
                    now_message = null;
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                } else {//查看

                    if (id == inObject.id && type == inObject.type) {
                        stopDownload();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }


    };

    /**
     * Only the city adapter shows download state. It redraws the first row whose id and type match
     * now_id and now_type, and does nothing when no row matches or the spot adapter is in use.
     */
    private void updateAdaperWhenStyleA() {
        if (adapter != null && adapter instanceof NewModuleCityAdapter) {
            if (listDataSource.size() > 0) {
                int pos = -1;
                for (int i = 0; i < listDataSource.size(); i++) {
                    Object object = listDataSource.get(i);
                    if (object instanceof DownloadDataPackageObject) {
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                        if (downloadDataPackageObject.id == now_id && downloadDataPackageObject.type == now_type) {
                            pos = i;
                            break;
                        }
                    }
                }
                if (pos > -1) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }
    }
}
