package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.newmodule.view.IOSProgressView;
import com.alnora.ahjhs.newmodule.view.StrokeTextView;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.tts.DownloadAsyncTask;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;

import java.io.File;
import java.util.List;

/**
 * Map screen with a bottom grid of the selected tour's items. Audio items play in place with
 * per-row progress, and other items open a web page.
 */
@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends com.alnora.ahjhs.BaseFragmentActivity implements View.OnClickListener, RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction , NewMapClick.OnMapClickStateChangedListener {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapterExt;
    private ImageView btn_show_bottom_sheet;
    private List<Object> listDataSource;
    private RecyclerView recyclerView;
    /**
     * Static, so every instance shares it. It is written by loadExtendDataToList and read by every
     * NewModuleSpotViewHolderB constructor.
     */
    private static int spanCount = 0;
    private int play_status;
    private float nowPlayProgress;
    private String play_md5;
    RelativeLayout showbottom_spotdisplay;
    View view;
    ITourData selectObject = null;
    private boolean play_refresh = false;
    /**
     * Posted runnables run on the thread that created the activity.
     */
    protected final Handler mHandler = new Handler();
    private void loadExtendDataToList() {

        Log.d("NewModuleCityActivity", "loadExtendDataToList() called");


        if (adapterExt == null) {
            // The adapter is created once and keeps a reference to listDataSource, so items added
            // below reach it through notifyDataSetChanged.
            adapterExt = new NewGuidMapActivity_SdkMapNew.NewModuleSpotAdapter(listDataSource);
            if (adapterExt != null) {
                recyclerView.setAdapter(adapterExt);
            }
        }

        // selectObject must be non-null here, because it is dereferenced before any check.
        Log.d("NewModuleCityActivity", "loadExtendDataToList() selectObject.getTourName()=" + selectObject.getTourName());
        Log.d("NewModuleCityActivity", "loadExtendDataToList() 1 list.size()=" + selectObject.getComplexList().size());
        ITourData iTourData = TourDataTool.getCompleteTourDataForId(selectObject.getTourId());
        if (iTourData != null) {
            boolean bInScene = MyApp.inScene(iTourData);
            Log.d("NewModuleCityActivity", "loadExtendDataToList() bInScene=" + bInScene);
            MyApp.saveLog("loadExtendDataToList bInScene=" + bInScene, "logtts.txt");
            MyApp.getInstance().getTtsService();
            int iMode = TtsService.getPlayMode();
            // Outside the scene with play mode 1, this returns early. The panel and the grid are
            // left as they are and no notify is posted.
            if (!bInScene && iMode == 1) {
                return;
            }
            List<ComplexObject> list = iTourData.getComplexList();
            Log.d("NewModuleCityActivity", "loadExtendDataToList() list.size()=" + list.size());
            for (int i = 0; i < list.size(); i++) {
                ComplexObject complexObject = list.get(i);
                Log.d("NewModuleCityActivity", i + " complexObject.media_type_id=" + complexObject.media_type_id);
                // Media types 2 and 5 are never listed.
                if (complexObject.media_type_id == 2 || complexObject.media_type_id == 5) {
                    continue;
                }
                Log.e("NewModuleCityActivity", "complexObject.url = " + complexObject.url + " title=" + complexObject.title + " source=" + complexObject.source);
                // Items are appended; listDataSource is not cleared in this method.
                listDataSource.add(complexObject);
            }
            Log.e("NewModuleCityActivity", "listDataSource.size() = " + listDataSource.size());
            // With no items, the early return leaves the panel visibility unchanged and posts no
            // notify.
            if (listDataSource.size() <= 0) {
                return;
            }

            // Maps the item count to a column count: 1 to 1, 2 to 2, 3 to 3, 4 to 2 (a 2x2 grid),
            // and 5 or more to 3. For example, 7 items give rows of 3, 3 and 1.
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


            // The layout manager is set after spanCount is computed, so holders created from here
            // on use the new column count.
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
        // Runs on both branches, including when iTourData is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterExt.notifyDataSetChanged();
                Log.e("NewModuleCityActivity", "iTourData is null ");
            }
        });
    }
    /**
     * Finds the first row whose ComplexObject source equals play_md5 and rebinds only that row.
     * DownloadDataPackageObject rows never match, and a null play_md5 does nothing.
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
     * Re-posts mUpdateSeekBar every 200 ms only while the player state is 1. Progress is kept on a
     * 0–100 scale to match setProgress(value, 100), so a playProgress() of 0.25 is stored as 25.
     */
    protected void updateSeekBar_bottom() {
        updatetimer();
        if (RingPlayer.getShareRingPlayer().state() == 1) {
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100;
            // Status 2 is the only status for which onBindViewHolder draws nowPlayProgress.
            play_status = 2;
            updateSeekBarProgressOrStatus_bottom();
            mHandler.postDelayed(mUpdateSeekBar, 200);
        }
    }

    private File path=null;
    public void clickItem(int pos, Object obj) {
        if (obj != null) {
            // The previous row is redrawn as status 1 with 0 progress while play_md5 still matches
            // it. Only after that is play_md5 cleared, so the old row does not keep its progress.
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
                // Only media type 3 items play audio. Other items return here, after all playback
                // has already been stopped.
                if (complexObject.media_type_id != 3) {
                    Log.d("zhouxi", "5522233:hao a ");
                    return;
                }
                id = complexObject.id;
                type = complexObject.type;
                data_type = NetWorkTools.Audio_Data_Type_Complex;
                audio_file_md5 = complexObject.source;
            }
            // play_md5 is set before the row refresh, so the clicked row picks up status 0 on
            // rebind.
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
                    // A network status of 0 shows the no-network toast and resets the row instead
                    // of downloading.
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
                                // Only status 111 plays the downloaded file. Any other status
                                // shows the server-error toast and resets the row to status 1.
                                if (ioStatusObject.getStatus() == 111) {
                                    //如果当前在播放，先停止掉
                                    MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal, "logtts.txt");
                                    RingPlayer.getShareRingPlayer().stopPlayback();
                                    play_status = 1;
                                    updateSeekBarProgressOrStatus_bottom();
                                    // If the player already holds this path, it stays stopped
                                    // rather than restarting.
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
                                    // Clearing currentPlayPath makes sure a retry after a failed
                                    // download is not taken for the same-file case, which would
                                    // stop playback instead of playing.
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

                // Clicking the file that is already current acts as a toggle. Playback stops and
                // currentPlayPath is cleared, so the next click plays it again.
                if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(path) == false) {
                    final String pathIt = path;
                    // Playing is posted 200 ms later on mHandler, so it runs after stopPlayback
                    // and the row reset above.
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
                    // The tag records which thumbnail a holder shows. It is set before the
                    // asynchronous load so that rebinding the same key skips the reload.
                    if (viewHolder.imageView.getTag() == null) {
                        needAddPic = true;
                    } else if (viewHolder.imageView.getTag().equals(key) == false) {
                        needAddPic = true;
                    }
                    if (needAddPic) {
                        viewHolder.imageView.setTag(key);
                        // Clears the recycled picture while the new thumbnail loads.
                        viewHolder.imageView.setImageDrawable(null);
                        MyApp.getInstance().loadMidImageUnlimted(key, viewHolder.imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {

                                final ImageView imageView = viewHolder.imageView;
                                // The bitmap is applied only when the tags of iv and the holder's
                                // imageView are equal. The update is posted with runOnUiThread
                                // because the callback may arrive off the UI thread.
                                if (iv.getTag().equals(imageView.getTag())) {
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
                        // Only the row whose source equals play_md5 shows play_status. Every other
                        // audio row is forced back to status 1, so recycled holders do not carry a
                        // stale state.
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

                }


                // The panel is one row high for up to 3 items and two rows high above that, even
                // when the grid has more rows. For example, a 408 px image and 40 px text give 408
                // + 80 = 488 px per row, so 5 items give 976 px.
                int spannum = 1;
                if (dataSource.size() > 3) {
                    spannum = 2;
                }
                int textHeight = (int) (viewHolder.tv_name2.getTextSize());
                int totalHeight = viewHolder.imageView.getLayoutParams().height+ (int) (2f * textHeight);
                int height=totalHeight*spannum;
                // The height is written only when it differs, so rebinding the same rows does not
                // touch the panel again.
                if (showbottom_spotdisplay.getLayoutParams().height != height) {
                    showbottom_spotdisplay.getLayoutParams().height = height;
                    btn_show_bottom_sheet.setVisibility(View.VISIBLE);
                }


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both branches inflate the same layout into NewModuleSpotViewHolderB, since
            // getItemViewType always returns TYPE_B.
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
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play_refresh = false;
                        // play_refresh is cleared before the item at the current layout position
                        // is played.
                        int pos = getLayoutPosition();
                        Log.d("XXBB", "progressView.setOnClickListener pos " + pos);
                        clickItem(pos, dataSource.get(pos));
                    }
                });

                rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Media type 3 rows ignore taps on the row and play only through
                        // progressView. Other ComplexObject rows open WebViewWindow with their
                        // title and url.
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

            public DisplayMetrics getDisplayMetrics() {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) rl_main.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                return dm;
            }
        }

        //B类型ViewHold
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {
            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);
                // Column width comes from the static spanCount, so loadExtendDataToList must set
                // it before any holder is created. For example, a 1080 px screen, spanCount 2 and
                // 20 px horizontal padding give 1080 / 2 - 20 = 520 px.
                int witdh = getDisplayMetrics().widthPixels / spanCount - (rl_main.getPaddingLeft() + rl_main.getPaddingRight());
                // Height always assumes three columns, whatever spanCount is. For example, 1080 px
                // and 20 px vertical padding give (360 - 20) * 1.2 = 408 px.
                int height = (int) ((getDisplayMetrics().widthPixels / 3.f - (rl_main.getPaddingTop() + rl_main.getPaddingBottom())) * 1.2f);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = witdh;
            }
        }
    }

}
