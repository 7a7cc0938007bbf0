/*
 * Shows a swipeable pager of spot images, one page per item in the launching intent's "objects"
 * list, and plays each page's audio guide through the shared RingPlayer. onCreate filters that
 * list, hands it to the inner PagerAdapter and jumps to the requested page. Page changes update
 * the toolbar title and stop playback. Tapping the progress view runs playVoice, which plays a
 * local audio file or downloads it first. RingPlayer callbacks, registered only between onResume
 * and onStop, drive the progress view, and updateSeekBar re-posts itself every 200 ms while
 * playing.
 */
package com.alnora.ahjhs.newmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.newmodule.view.IOSProgressView;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.DownloadAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class NewModuleSpotActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, RingPlayer.OnStateChangedListener  {

    /**
     * The adapter holds this same list reference, and it is filtered in place in onCreate.
     * setToolbarTitle and playVoice index it by position, so it must stay in step with the pager.
     */
    private List<Object> objects; //界面数据来源
    private NewModuleSpotAdapter adapter;
    private ViewPager viewPager;
    /**
     * Index of the shown page in objects; it is read from the extras, adjusted by filtering, then
     * updated by onPageSelected.
     */
    private int position;
    private Toolbar toolbar;
    private IOSProgressView progressView;

    private PowerManager.WakeLock wakeLock;

    /**
     * Used as the maximum for progressView, matching the 0..100 percentage computed in
     * updateSeekBar.
     */
    protected static int SEEK_BAR_MAX = 100;
    long lastUserTouchTimer = 0;
    /**
     * Written as 2 while the seek-bar loop sees playback and as 1 after a download finishes or
     * fails.
     */
    private int play_status;
    /**
     * Playback position as a percentage, e.g. playProgress() of 0.37 gives 37.
     */
    private float nowPlayProgress; //播放进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only a List is accepted; the cast is unchecked, so elements may be of any type
                // and every reader dispatches with instanceof.
                Serializable serializable = bundle.getSerializable("objects");
                if (serializable != null && serializable instanceof List) {
                    objects = (List<Object>) serializable;
                }
                position = bundle.getInt("position", -1);
            }
        }

        if (objects == null || objects.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_new_module_spot);
            //只保留media_type_id为3的ComplexObject
            for (int i = objects.size() - 1; i >= 0; i--) {
                Object object = objects.get(i);
                if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;
                    if (complexObject.media_type_id != 3) {
                        objects.remove(i);
                        if (i < position) {
                            position--;
                        }
                    }
                }
            }

            // Filtering can empty the list, and the setup below would then index an empty list, so
            // it returns here.
            if (objects.size() == 0) {
                finish();
                return;
            }
            // Clamps when the selected item and everything after it were removed, e.g. position 2
            // in a list now of size 2 becomes 1.
            if (position >= objects.size()) {
                position = objects.size() - 1;
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            setToolbarTitle(position);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            // progressView must be assigned before the listener and setCurrentItem below, because
            // onPageSelected calls stopVoice, which uses it.
            progressView = (IOSProgressView) findViewById(R.id.progressView);
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice();
                }
            });
            viewPager.addOnPageChangeListener(this);
            adapter = new NewModuleSpotAdapter(objects);
            viewPager.setAdapter(adapter);
            // Jumps without animation; a change of page here may trigger onPageSelected and so
            // stopVoice.
            viewPager.setCurrentItem(position, false);
        }

    }

    /**
     * Picks the title field by item type; an item of another type gives a null title. Called on
     * every page change, it also re-applies the colour, back icon, action bar and back listener
     * each time.
     */
    private void setToolbarTitle(int pos) {
        String name = null;
        Object object = objects.get(pos);
        if (object instanceof DownloadDataPackageObject) {
            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
            name = downloadDataPackageObject.name;
        } else if (object instanceof ComplexObject) {
            ComplexObject complexObject = (ComplexObject) object;
            name = complexObject.title;
        } else if (object instanceof CityOrCountryVoiceJSONObject) {
            CityOrCountryVoiceJSONObject objTmp = (CityOrCountryVoiceJSONObject) object;
            name = objTmp.name;
        }
        toolbar.setTitle(name);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped on leaving only in play mode 0; in other modes it is left running.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        Log.e("spotdebug", "233:onPageSelected:" + pos);
        position = pos;
        setToolbarTitle(position);
        stopVoice();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onStateChanged(int state) {
        Log.e("spotdebug", "23333:hhh1");
    }

    @Override
    public void onOnlinePlayStart(String path) {
        Log.e("spotdebug", "onStartOnlinePlay ");
        progressView.setStatus(2);
        mHandler.postDelayed(mUpdateSeekBar, 200);
    }

    @Override
    public void onPauseEvent(String path, float percentage) {
        Log.e("spotdebug", "23333:hhh123");
    }

    @Override
    public void onOnlinePlayStop() {
        Log.e("spotdebug", "onOnlinePlayStop ");
        Log.e("spotdebug", "23333:hhh1234");
        // Status 1 is the same idle status that stopVoice sets.
        progressView.setStatus(1);

    }

    @Override
    public void onError(int errorType) {
        Log.e("spotdebug", "23333:hhh1");
    }

    /**
     * Builds one page per item from the shared list, each showing that item's image.
     */
    class NewModuleSpotAdapter extends PagerAdapter {

        private List<Object> dataSource;

        public NewModuleSpotAdapter(List<Object> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's View is itself the key returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The image key is looked up but has no effect here; only the page view is removed.
            Object o = dataSource.get(position);
            String imageKey = getString(o);
            if (imageKey != null) {
            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added explicitly, so the container holds the
            // view that is returned as the key.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_new_module_spot_adapter, container, false);
            container.addView(view);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Object o = dataSource.get(position);
            final String imageKey = getString(o);
            if (imageKey != null) {
                // The callback sets the bitmap only if the returned view's tag still equals this
                // view's tag, which is the key set here.
                imageView.setTag(imageKey);
                MyApp.getInstance().loadBigImage(imageKey, imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                        if (iv.getTag().equals(imageView.getTag())) {
                            // The bitmap is set through runOnUiThread so that the view is changed
                            // on the UI thread whichever thread delivers the result.
                            NewModuleSpotActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                                    alphaAnimation.setFillAfter(true);
                                    alphaAnimation.setDuration(200);
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
            Log.e("spotdebug", "2333:instantiateItem:" + position);
            return view;
        }

        /**
         * Maps each supported item type to its image key field; other types give null, so no load
         * is started.
         */
        private String getString(Object object) {
            String imageKey = null;
            if (object instanceof DownloadDataPackageObject) {
                DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                imageKey = downloadDataPackageObject.thumb_file_md5;
            } else if (object instanceof ComplexObject) {
                ComplexObject complexObject = (ComplexObject) object;
                imageKey = complexObject.thumb;
            } else if (object instanceof CityOrCountryVoiceJSONObject) {
                CityOrCountryVoiceJSONObject objTmp = (CityOrCountryVoiceJSONObject) object;
                imageKey = objTmp.thumb_md5;
            }
            return imageKey;
        }

    }

    /**
     * Stops the shared player and resets the view to 0 of 100 with idle status 1.
     */
    private void stopVoice() {
        RingPlayer.getShareRingPlayer().stopPlayback();
        progressView.setProgress(0, 100);
        progressView.setStatus(1);
    }

    /**
     * Acts as a toggle: isPlaying is read before stopVoice, so a tap during playback only stops
     * it, and a tap while idle starts this page's audio.
     */
    private void playVoice() {
        boolean isPlay = RingPlayer.getShareRingPlayer().isPlaying();
        stopVoice();
        if (!isPlay) {
            boolean isComplex = false;
            Object object = objects.get(position);
            int id;
            int type;
            int data_type;
            String audio_file_md5;

            // Each type supplies id, type, data type and audio digest. For
            // CityOrCountryVoiceJSONObject the digest comes from the tour data found by complex_id
            // and object_type_id.
            if (object instanceof ComplexObject) {
                Log.e("NewModuleSpotActivity", "ComplexObject");
                isComplex = true;
                ComplexObject complexObject = (ComplexObject) object;
                if (complexObject.media_type_id != 3) {
                    return;
                }
                id = complexObject.id;
                type = complexObject.type;
                data_type = NetWorkTools.Audio_Data_Type_Complex;
                audio_file_md5 = complexObject.source;
            } else if (object instanceof DownloadDataPackageObject) {
                Log.e("NewModuleSpotActivity", "DownloadDataPackageObject");
                DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) object;
                id = downloadDataPackageObject.id;
                type = downloadDataPackageObject.type;
                audio_file_md5 = downloadDataPackageObject.audio_file_md5;
                data_type = NetWorkTools.Audio_Data_Type_Main;
            } else if (object instanceof CityOrCountryVoiceJSONObject) {
                Log.e("NewModuleSpotActivity", "CityOrCountryVoiceJSONObject");
                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) object;
                id = cityOrCountryVoiceJSONObject.complex_id;
                type = cityOrCountryVoiceJSONObject.object_type_id;
                audio_file_md5 = TourDataTool.getDownloadDataPackageObject(TourDataTool.getCompleteTourDataForId(id, type)).audio_file_md5;
                data_type = NetWorkTools.Audio_Data_Type_Main;
            } else {
                Log.e("NewModuleSpotActivity", "else");
                return;
            }
            // The local path is keyed by id and type, except for complex items, whose path is
            // keyed by the audio digest.
            String path = TourDataTool.getLocalAudioPath(id, type);
            if (isComplex) {
                path = TourDataTool.getLocalComplextAudioPath(audio_file_md5);
            }

            File file = new File(path);
            if (!file.exists()) {
                // A download is tried only for a 32-character digest, the length of a hex MD5;
                // otherwise a missing file leads to nothing being played.
                if (audio_file_md5 != null && audio_file_md5.length() == 32) {
                    String strUrl = NetWorkTools.getAudioUrl(audio_file_md5, id, type, data_type);
                    if (MyApp.checkNetworkStatus() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();

                    } else {
                        // Downloads to the same local path, so the next tap finds the file and
                        // takes the local branch.
                        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl, path, null, new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called ioStatusObject.getStatus()=" + ioStatusObject.getStatus(), "logtts.txt");
                                String strPathFinal = ioStatusObject.savePath;
                                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                                    MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");

                                    // Playback starts only if the player is not already on the
                                    // saved path, compared case-insensitively, and after a 200 ms
                                    // delay on mHandler.
                                    RingPlayer.getShareRingPlayer().stopPlayback();
                                    NewModuleSpotActivity.this.play_status = 1;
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
                                    // On failure progress is reset and currentPlayPath is cleared,
                                    // so a later successful download is not mistaken for the path
                                    // already playing.
                                    Toast.makeText(NewModuleSpotActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    NewModuleSpotActivity.this.play_status = 1;
                                    NewModuleSpotActivity.this.nowPlayProgress = 0f;
                                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                                    MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                }
                            }
                        });
                        downloadAsyncTask.execute();
                    }
                }
            } else {
                // Status 0 is shown while the local file is queued; playback starts 200 ms later
                // through onlinePlay, which should lead to onOnlinePlayStart.
                progressView.setStatus(0);
                final String pathIt = path;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RingPlayer.getShareRingPlayer().onlinePlay(pathIt, 0, DefinitionAdv.sScenicName, 0);
                    }
                }, 200);
            }
        }
    }

    private boolean play_refresh = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed in onStop and added in onResume, so callbacks reach this screen
        // only while it is visible.
        RingPlayer.getShareRingPlayer().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RingPlayer.getShareRingPlayer().addListener(this);
    }

    private void updatetimer() {
        // Records the current time on every progress tick.
        lastUserTouchTimer = DateUtil.getMillis();
    }

    protected final Handler mHandler = new Handler();
    /**
     * The single Runnable instance is re-posted for each tick of the progress loop.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            updateSeekBar();
        }
    };

    /**
     * Each tick updates the view and posts the next one only while the player is in PLAYING_STATE;
     * any other state ends the loop.
     */
    protected void updateSeekBar() {
        updatetimer();

        Log.e("spotdebug", "updateSeekBar called RingPlayer.getShareRingPlayer().state()=" + RingPlayer.getShareRingPlayer().state());
        if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {


            // playProgress() is a fraction scaled to a percentage, e.g. 0.25 gives 25 against
            // SEEK_BAR_MAX of 100.
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100f;
            play_status = 2;
            Log.e("spotdebug", "updateSeekBar  nowPlayProgress=" + nowPlayProgress);
            progressView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
            mHandler.postDelayed(mUpdateSeekBar, 200);

        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
        super.startActivity(intent);
    }
}
