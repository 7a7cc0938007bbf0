/*
 * Lets the user choose which parts of a download package to fetch: the main item's offline data
 * and audio, and the audio of each sub item. The chosen parts are then handed to DownloadService.
 * onCreate reads the package and some launch hints from the intent, drops sub items that need no
 * download, moves the clicked sub item to the front, and builds the whole screen in code.
 * DownloadAdapter draws the rows and records ticks in one map, keyed by item name plus "_1" for
 * data or "_2" for audio. Row clicks, the header select-all box and the bottom download bar all
 * read or rewrite that map, and isSelectAll and isNoAction keep the header box in step with the
 * rows. DownloadService.isThisItemDownload reports each part's state, and only a state of -1
 * offers a tick box.
 */
package com.alnora.ahjhs.total.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.MyActivity;
import com.alnora.ahjhs.total.common.StringProcesser;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the adapter's row-click callback and the header box's change listener, so
 * both paths land here and work on the same fields and the same selection map.
 */
public class SelectSubDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = "SelectSubDownloadActivity";
    public static int GOTO_SelectSubDownloadActivity = 11222;
    /**
     * Flags returned by isExistZip. Because they are 1 and 2, their sum 3 means both zips are
     * bundled and cannot be confused with either one alone.
     */
    public static int DATA_ZIP_EXIST = 1;
    public static int AUDIO_ZIP_EXIST = 2;
    private DownloadDataPackageObject downloadDataPackageObject;
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    private DownloadAdapter downloadAdapter;
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;
    /**
     * Pixel height of the bottom download bar (56dp). The show and hide animations also slide the
     * bar by this distance.
     */
    private int rl_download_height = 0;

    /**
     * Read from the intent. 1 preselects the main item's data. 2 preselects the audio of the item
     * matching now_id and now_type. -1 (absent) preselects nothing. A preselected box has its
     * click handler removed, so the user cannot untick it.
     */
    private int defaultDownType;
    /**
     * Identity of the item the screen was opened for, or -1 when the extra is absent. It decides
     * which sub is moved to the front and which audio may be preselected.
     */
    private int now_id;
    private int now_type;
    /**
     * True while the header box means "everything selectable is ticked". While it is set, rows are
     * drawn ticked even without a map entry.
     */
    private boolean isSelectAll;
    private AppCompatCheckBox checkBox;
    /**
     * Raised around programmatic setChecked calls on the header box, so onCheckedChanged skips its
     * select-all or clear-all work and only logs.
     */
    private boolean isNoAction;
    /**
     * When either flag is set, confirming the download also opens DownloadActivity before this
     * screen closes.
     */
    private boolean isFromSingleVersion;
    private boolean isFromWorldVersion;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the download service first; the rest of the screen asks DownloadService for the
        // status of each part.
        DownloadService.startDownloadService(this);
        rl_download_height = dp2Px(56);

        Intent intent = getIntent();
        // Without a DownloadDataPackageObject under "object", the else branch at the end finishes
        // the activity and no views are built.
        Serializable serializable = intent.getExtras().getSerializable("object");
        if (serializable != null && serializable instanceof DownloadDataPackageObject) {
            downloadDataPackageObject = (DownloadDataPackageObject) serializable;
            //默认的下载类型
            defaultDownType = intent.getExtras().getInt("defaultDownType", -1);
            // id and type default to -1, and either one being -1 turns off the move-to-front step
            // below.
            now_id = intent.getExtras().getInt("id", -1);
            now_type = intent.getExtras().getInt("type", -1);
            isFromSingleVersion = intent.getExtras().getBoolean("isFromSingleVersion", false);
            isFromWorldVersion = intent.getExtras().getBoolean("isFromWorldVersion", false);

            MyApp.saveLog("现在:" + now_id + "," + now_type + ",默认下载的类型:" + defaultDownType,"SelectSubDownloadActivity.log");
            Log.e(TAG, "现在:" + now_id + "," + now_type + ",默认下载的类型:" + defaultDownType);


            //移除不需要展示的数据
            List<DownloadDataPackageObject> downloadDataPackageObjects = downloadDataPackageObject.getSub();
            if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
                // Walks backwards so that removing index i does not shift entries still to be
                // checked. A sub stays only if it has audio (audiosize > 0) and its audio status
                // is not 0; downloading or waiting subs stay. For example, [A with no audio, B
                // with audio done, C with audio pending] leaves [C].
                for (int i = downloadDataPackageObjects.size() - 1; i >= 0; i--) {
                    DownloadDataPackageObject sub = downloadDataPackageObjects.get(i);
                    boolean is_need_delete = false;
                    if (sub.getAudiosize() > 0) {
                        if (DownloadService.isThisItemDownload(sub.getId(), sub.getType(), 2) == 0)
                            is_need_delete = true;
                    } else {
                        is_need_delete = true;
                    }
                    if (is_need_delete)
                        downloadDataPackageObjects.remove(i);
                }

                //把当前点击的对象放在列表的第一个
                if (now_id != -1 && now_type != -1 && now_type != 0 && downloadDataPackageObjects.size() > 0) {
                    boolean isLoop = true;
                    int i = 0;
                    while (isLoop) {
                        DownloadDataPackageObject sub = downloadDataPackageObjects.get(i);
                        if (sub.getId() == now_id && sub.getType() == now_type) {
                            downloadDataPackageObjects.remove(i);
                            downloadDataPackageObjects.add(0, sub);
                            isLoop = false;
                        }

                        i++;
                        if (i == downloadDataPackageObjects.size())
                            isLoop = false;
                    }
                }
            }

            // The layout is built in code: a vertical root holding the inflated toolbar, then a
            // column with the list above the download bar.
            LinearLayout rootView = new LinearLayout(this);
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(rootViewLayoutParams);
            rootView.setOrientation(LinearLayout.VERTICAL);

            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
            rootView.addView(toolbar);

            // A 56dp bar placed inside the toolbar holds a second title text on the left and the
            // select-all box on the right.
            RelativeLayout topView = new RelativeLayout(this);
            ViewGroup.LayoutParams topViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(56));
            topView.setLayoutParams(topViewLayoutParams);

            TextView titleText = new TextView(this);
            RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleText.setTextColor(ContextCompat.getColor(this, R.color.color_orange));
            titleText.setTextSize(20);
            titleText.setLayoutParams(titleTextLayoutParams);
            topView.addView(titleText);

            checkBox = new AppCompatCheckBox(this);
            RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkBoxLayoutParams.rightMargin = dp2Px(16);
            checkBox.setLayoutParams(checkBoxLayoutParams);
            topView.addView(checkBox);
            // The header box reports to onCheckedChanged. Code that sets it programmatically must
            // first raise isNoAction or detach this listener, otherwise the selection map is
            // rebuilt or cleared.
            checkBox.setOnCheckedChangeListener(this);

            toolbar.addView(topView);

            LinearLayout downView = new LinearLayout(this);
            LinearLayout.LayoutParams downViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            downView.setOrientation(LinearLayout.VERTICAL);
            downView.setLayoutParams(downViewLayoutParams);
            rootView.addView(downView);

            RecyclerView recyclerView = new RecyclerView(this);
            LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerViewLayoutParams.weight = 1;
            recyclerView.setLayoutParams(recyclerViewLayoutParams);
            downView.addView(recyclerView);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // Bottom bar that sends the ticked items. It spans the width, is as tall as
            // rl_download_height, and handles clicks with onDownloadClickListener.
            rl_download = new RelativeLayout(this);
            LinearLayout.LayoutParams rl_downloadLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(56));
            rl_download.setLayoutParams(rl_downloadLayoutParams);
            rl_download.setOnClickListener(onDownloadClickListener);
            downView.addView(rl_download);

            View lineView = new View(this);
            RelativeLayout.LayoutParams lineViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(1));
            lineViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lineView.setLayoutParams(lineViewLayoutParams);
            lineView.setBackgroundColor(ContextCompat.getColor(this, R.color.item_color_default));
            rl_download.addView(lineView);
            // White is set first as a fallback. The theme's selectableItemBackground drawable
            // below replaces it, and if reading that attribute throws, the exception is swallowed
            // and white stays.
            rl_download.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray ta = getTheme().obtainStyledAttributes(attrs);
                Drawable background = ta.getDrawable(0);
                ta.recycle();
                rl_download.setBackgroundDrawable(background);
            } catch (Exception ex) {
            }

            tv_download_text = new TextView(this);
            RelativeLayout.LayoutParams tv_download_textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_download_textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_download_text.setLayoutParams(tv_download_textLayoutParams);
            tv_download_text.setTextSize(18);
            rl_download.addView(tv_download_text);

            tv_download_text.setText(getResources().getString(R.string.txt_download));
            tv_download_text.setTextColor(ContextCompat.getColor(this, R.color.total_color_primary));

            setContentView(rootView);

            // The package name is shown both as the toolbar title and in the header's own
            // titleText.
            String strTitle = downloadDataPackageObject.getName();
            toolbar.setTitle(strTitle);
            titleText.setText(strTitle);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter holds this same package object, so the filtering and reordering above
            // decide which sub rows it shows and in what order.
            downloadAdapter = new DownloadAdapter(downloadDataPackageObject);
            downloadAdapter.setOnRecyclerOnClickListener(this);
            recyclerView.setAdapter(downloadAdapter);

            // Slides the bar up from one bar height below its place, over 200 ms at a constant
            // speed. When the animation ends, the bar is set visible and the animation is
            // detached.
            showDownloadButtonAnimation = new AnimationSet(true);
            TranslateAnimation mTranslate = new TranslateAnimation(0, 0, rl_download_height, 0);
            mTranslate.setDuration(200);
            mTranslate.setInterpolator(new LinearInterpolator());
            showDownloadButtonAnimation.addAnimation(mTranslate);
            showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_download.setVisibility(View.VISIBLE);
                    rl_download.clearAnimation();
                }
            });

            // Mirror of the show animation: it slides the bar down by its own height over 200 ms,
            // then sets it GONE and detaches the animation.
            hideDownloadButtonAnimation = new AnimationSet(true);
            TranslateAnimation mTranslateFalse = new TranslateAnimation(0, 0, 0, rl_download_height);
            mTranslateFalse.setDuration(200);
            mTranslateFalse.setInterpolator(new LinearInterpolator());
            hideDownloadButtonAnimation.addAnimation(mTranslateFalse);
            Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_download.setVisibility(View.GONE);
                    rl_download.clearAnimation();
                }
            };
            hideDownloadButtonAnimation.setAnimationListener(hideAnimationListener);

            // A zero-duration copy of the hide slide that shares the hide listener, so it ends by
            // setting the bar GONE with no visible motion.
            TranslateAnimation mTranslate_fake = new TranslateAnimation(0, 0, 0, rl_download_height);
            mTranslate_fake.setDuration(0);
            mTranslate_fake.setInterpolator(new LinearInterpolator());
            mTranslate_fake.setAnimationListener(hideAnimationListener);

            // The bar starts visible; the no-sub check below may hide it.
            rl_download.setVisibility(View.VISIBLE);
            // With no sub items left, the header box is fixed in the ticked state. Its listener is
            // detached first, so onCheckedChanged does not run, and isSelectAll and the map stay
            // untouched.
            if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() == 0) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
            }

            //没有子项时，若可下载的内容都已下载完成，则隐藏下载按钮
            if (downloadDataPackageObject != null && downloadDataPackageObject.getSub().size() == 0) {
                // Counts the main item's parts that exist (size above 0) and how many of those
                // have status 0. When the two counts match, the bar is hidden. For example, data
                // done and audio size 0 give allCount 1 and downloadCount 1, so the bar goes. A
                // package with neither part gives 0 and 0 and is hidden too.
                int allCount = 0;
                int downloadCount = 0;
                if (downloadDataPackageObject.audiosize > 0) {
                    allCount++;
                    int int_status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2);
                    if (int_status == 0) {
                        downloadCount++;
                    }
                }
                if (downloadDataPackageObject.datasize > 0) {
                    allCount++;
                    int int_status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                    if (int_status == 0) {
                        downloadCount++;
                    }
                }

                if (allCount == downloadCount) {
                    rl_download.setVisibility(View.GONE);
                }

                Log.e("tester", "255232232:" + allCount + "," + downloadCount);
            }
        } else finish();
    }

    /**
     * Turns the map into the list handed to the download service. The main item is queued once,
     * with downloadType 1 for data, 2 for audio or 3 for both. Each ticked sub is queued with
     * downloadType 2. An empty map only shows a toast asking for at least one ticked item.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadAdapter.getIsSelectedMap().size() > 0) {
                List<DownloadDataPackageObject> selectedList = new ArrayList<>();
                String main = downloadDataPackageObject.getName();

                // Keys are built from names exactly as the adapter builds them, so this lookup
                // must happen before any renaming below.
                boolean isAudioExist = downloadAdapter.getIsSelectedMap().containsKey(main + "_2");
                boolean isDataExist = downloadAdapter.getIsSelectedMap().containsKey(main + "_1");
                if (isAudioExist || isDataExist) {
                    if (isAudioExist && isDataExist) {
                        downloadDataPackageObject.downloadType = 3;
                    } else if (isAudioExist) {
                        downloadDataPackageObject.downloadType = 2;
                    } else if (isDataExist) {
                        downloadDataPackageObject.downloadType = 1;
                    }
                    selectedList.add(downloadDataPackageObject);
                }

                List<DownloadDataPackageObject> list = downloadDataPackageObject.getSub();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // This local shadows the field of the same name; inside the loop it refers
                        // to the sub.
                        DownloadDataPackageObject downloadDataPackageObject = list.get(i);
                        if (downloadAdapter.getIsSelectedMap().containsKey(downloadDataPackageObject.getName() + "_2")) {
                            downloadDataPackageObject.downloadType = 2;
                            // Renames the sub object held in the package's own list to "main-sub".
                            // DownloadActivity, when opened below, receives the package with these
                            // renamed subs.
                            downloadDataPackageObject.name = main + "-" + downloadDataPackageObject.name;
                            selectedList.add(downloadDataPackageObject);
                        }
                    }
                }

                // Queues the selection, reports RESULT_OK to the caller, and closes the screen on
                // every path through this branch.
                DownloadService.sendAddDownloadBoradcast(SelectSubDownloadActivity.this, selectedList);
                setResult(RESULT_OK);
                // Only isFromSingleVersion goes into the bundle, so a world-version launch reaches
                // DownloadActivity with that flag false.
                if (isFromSingleVersion||isFromWorldVersion) {
                    Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSingleVersion", isFromSingleVersion);
                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
                finish();
            } else {
                Toast.makeText(SelectSubDownloadActivity.this, "至少勾选一个项目", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        // Runs after OnItemClickListener has already toggled the clicked tag in the map. o[0] is
        // that tag, or null when the row had no object.
        Log.e(TAG, TAG + "isSelectAll:" + isSelectAll + "position:" + position);
        // Any row click while everything is selected drops out of select-all. The header box is
        // unticked with isNoAction raised, so the map is not cleared. The tag is removed again: if
        // it was in the map, the toggle already removed it; if the row only looked ticked because
        // of isSelectAll, the toggle added it. Either way, the clicked part ends up unselected.
        if (isSelectAll) {
            isNoAction = true;
            checkBox.setChecked(false);
            isNoAction = false;

            isSelectAll = false;
            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            if (o[0] != null)
                isSelectedMap.remove(o[0]);
        } else {
            // Otherwise, counts every part that could be ticked right now and compares that with
            // the map size. Equal means the user has ticked everything by hand, so the header box
            // is ticked. For example, two pending subs plus pending main data and no main audio
            // give 3, and the third tick sets it. A click that removed a tag leaves the map
            // smaller, so nothing happens.
            int allSelectCount = 0;
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                    for (int i = 0; i < downloadDataPackageObject.getSub().size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObject = this.downloadDataPackageObject.getSub().get(i);
                        int int_status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2);
                        if (int_status == -1)
                            allSelectCount++;
                    }
                }

                // In the single version the main data row is always shown as done, so only main
                // audio can count. It counts only when the assets hold data.zip without audio.zip
                // (isExistZip() == 1) and the audio has a size and is not downloaded yet;
                // with both zips present nothing is added.
                if (isSingleVersion()) {
                    int dopType = isExistZip();
                    if (dopType == (DATA_ZIP_EXIST + AUDIO_ZIP_EXIST)) {

                    } else {
                        if ((dopType == DATA_ZIP_EXIST) && downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2) == -1) {
                            allSelectCount++;
                        }
                    }
                } else {
                    // Outside the single version, main audio and main data count separately, each
                    // when its size is above 0 and its status is -1.
                    if (downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2) == -1) {
                        allSelectCount++;
                    }
                    if (downloadDataPackageObject.getDatasize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                        allSelectCount++;
                    }
                }
            }

            ArrayMap<String, Integer> isSelectedMap = downloadAdapter.getIsSelectedMap();
            // isNoAction keeps onCheckedChanged from clearing and refilling the map the user just
            // built by hand.
            if (allSelectCount == isSelectedMap.size()) {
                isNoAction = true;
                isSelectAll = true;
                checkBox.setChecked(true);
                isNoAction = false;
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made under isNoAction only log. A real tick clears the map and refills it with
        // exactly the parts onRecyclerOnClick counts as selectable, so its size comparison stays
        // consistent. A real untick clears the map and redraws.
        if (!isNoAction) {
            if (isChecked) {
                isSelectAll = true;
                downloadAdapter.getIsSelectedMap().clear();
                if (downloadDataPackageObject != null) {
                    // Follows the same single-version rule used for counting: only main audio can
                    // be added here, never main data.
                    if (isSingleVersion()) {
                        int dopType = isExistZip();
                        if (dopType == (DATA_ZIP_EXIST + AUDIO_ZIP_EXIST)) {

                        } else {
                            if ((dopType == DATA_ZIP_EXIST) && downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2) == -1) {
                                downloadAdapter.getIsSelectedMap().put(this.downloadDataPackageObject.getName() + "_2", 2);
                            }
                        }
                    } else {
                        //文件不存在，才能被选择
                        if (downloadDataPackageObject.getDatasize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1) == -1) {
                            // Main data and main audio each get their own key, "_1" and "_2", so
                            // the download bar can later combine them into type 3.
                            downloadAdapter.getIsSelectedMap().put(this.downloadDataPackageObject.getName() + "_1", 1);
                        }
                        if (downloadDataPackageObject.getAudiosize() > 0 && DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2) == -1) {
                            downloadAdapter.getIsSelectedMap().put(this.downloadDataPackageObject.getName() + "_2", 2);
                        }
                    }

                    // Every sub whose audio status is -1 is added under its "_2" key. Subs in
                    // other states stay unticked, and their rows show no box.
                    if (this.downloadDataPackageObject.getSub() != null && this.downloadDataPackageObject.getSub().size() > 0) {
                        for (DownloadDataPackageObject sub : this.downloadDataPackageObject.getSub()) {
                            if (DownloadService.isThisItemDownload(sub.getId(), sub.getType(), 2) == -1)
                                downloadAdapter.getIsSelectedMap().put(sub.getName() + "_2", 2);
                        }
                    }
                }

                // A full redraw lets each row pick up its new tick; preselected rows put their own
                // keys back while binding.
                downloadAdapter.notifyDataSetChanged();
            } else {
                isSelectAll = false;
                // cleanAll clears the map and redraws. Binding puts preselected keys back, so
                // preselected parts stay ticked after the header is unticked.
                downloadAdapter.cleanAll();
            }
            isNoAction = false;
        }
        Log.e(TAG, "isChecked:" + isChecked + ",isSelectAll" + isSelectAll);
    }

    /**
     * Scans the asset root for files named exactly data.zip and audio.zip. Returns 1 for data
     * only, 2 for audio only, 3 for both, and 0 for neither or when listing the assets throws
     * IOException.
     */
    private int isExistZip() {
        int dopType = 0;
        try {
            boolean isDataExist = false;
            boolean isAudioExist = false;
            boolean isLoop = true;
            // Only the top level of the assets is listed, so zips inside asset subfolders are not
            // seen.
            String[] strings = getAssets().list("");
            int i = 0;
            while (isLoop) {
                String fileName = strings[i];
                if (fileName.equals("data.zip")) {
                    isDataExist = true;
                }
                if (fileName.equals("audio.zip")) {
                    isAudioExist = true;
                }

                i++;

                if (i == strings.length) isLoop = false;
            }

            if (isDataExist && isAudioExist) {
                dopType = DATA_ZIP_EXIST + AUDIO_ZIP_EXIST;
            } else if (isDataExist) {
                dopType = DATA_ZIP_EXIST;
            } else if (isAudioExist) {
                dopType = AUDIO_ZIP_EXIST;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dopType;
    }

    /**
     * App type 1 on the screen of the app's own (bundled) object counts as the single version.
     * There main data is shown as done, and audio is judged against the bundled zips.
     */
    private boolean isSingleVersion() {
        return GlobalParam.getCurrentAppType() == 1 && downloadDataPackageObject.getId() == GlobalParam.getInstance().getAppMainSceneId()
                && downloadDataPackageObject.getType() == GlobalParam.getInstance().getAppMainSceneType();
    }


    /**
     * Lays out rows by position. With sub items, 0 is the data title, 1 the main item, 2 the audio
     * title, and 3 onward the subs; without them, only 0 and 1 exist. It owns isSelectedMap, the
     * one record of ticks, which binding and clicks fill and the activity reads.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DATA = 2;
        /**
         * The same object the activity holds, so filtering and renaming done there are seen here.
         */
        private DownloadDataPackageObject downloadDataPackageObject;

        private OnRecyclerOnClickListener onClickListener = null;
        /**
         * Key is the item name plus "_" plus the part (1 data, 2 audio); the value repeats the
         * part. A key's presence alone means ticked, and items with equal names share keys.
         */
        private ArrayMap<String, Integer> isSelectedMap;

        public ArrayMap<String, Integer> getIsSelectedMap() {
            return isSelectedMap;
        }

        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
            this.downloadDataPackageObject = downloadDataPackageObject;
            isSelectedMap = new ArrayMap<>();
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener listener) {
            onClickListener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                // Position 2 is a title only when sub items exist; otherwise every position after
                // 0 is a data row.
                if (position == 0 || position == 2) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_DATA;
                }
            } else {
                if (position == 0) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_DATA;
                }
            }
        }

        @Override
        public int getItemCount() {
            if (downloadDataPackageObject != null) {
                if (downloadDataPackageObject.getSub() != null && downloadDataPackageObject.getSub().size() > 0) {
                    // Sub count plus two titles plus the main row. For example, 4 subs give 7
                    // rows, and sub i sits at position i + 3.
                    return downloadDataPackageObject.getSub().size() + 1 + 1 + 1;
                } else {
                    // No subs: only the data title and the main row.
                    return 2;
                }
            } else return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // Position 0 reads as city data, or as scene data for a type 2 package. The other
                // title row, position 2, reads as spot audio.
                if (position == 0) {
                    String tag = holder.itemView.getContext().getString(R.string.download_city_data);
                    if (downloadDataPackageObject != null) {
                        if (downloadDataPackageObject.getType() == 2)
                            tag = holder.itemView.getContext().getString(R.string.download_scene_data);
                    }
                    titleViewHolder.tv_title.setText(tag);
                } else {
                    titleViewHolder.tv_title.setText(holder.itemView.getContext().getString(R.string.download_spot_audio));
                }
            } else if (holder instanceof DataViewHolder) {
                final DataViewHolder dataViewHolder = (DataViewHolder) holder;
                DownloadDataPackageObject downloadDataPackageObject = null;
                // Position 1 is the main item. Later data positions map to sub index position - 3,
                // so position 5 is sub 2.
                if (position == 1) {
                    downloadDataPackageObject = this.downloadDataPackageObject;
                } else {
                    downloadDataPackageObject = this.downloadDataPackageObject.getSub().get(position - 3);
                }

                if (downloadDataPackageObject != null) {
                    dataViewHolder.tv_data_name.setText(downloadDataPackageObject.getName());
                    if (position == 1) {
                        // A type 0 main row shows a data part and an audio part, each with its own
                        // clickable sub-row, so the row as a whole is made unclickable.
                        if (downloadDataPackageObject.getType() == 0) {
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);

                            if (downloadDataPackageObject.getDatasize() > 0) {
                                dataViewHolder.rl_data.setVisibility(View.VISIBLE);
                                // In the single version, main data reads as done regardless of its
                                // status, with no tick box and no click handler.
                                if (isSingleVersion()) {
                                    dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                    dataViewHolder.checkBox1.setVisibility(View.GONE);
                                    dataViewHolder.rl_data.setOnClickListener(null);
                                    dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                } else {
                                    // Outside the single version, data status -1 offers the tick
                                    // box. Other statuses show text: 2 is waiting, 0 is done, and
                                    // 1 is downloading or waiting depending on the wait-list
                                    // position.
                                    int status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 1);
                                    if (status == -1) {
                                        dataViewHolder.tv_data_download.setVisibility(View.GONE);
                                        dataViewHolder.checkBox1.setVisibility(View.VISIBLE);

                                        // defaultDownType 1 preselects main data and removes its
                                        // click handler, so it cannot be unticked. Its key is put
                                        // on every bind, which restores it after the map is
                                        // cleared.
                                        boolean isThisSelected = defaultDownType == 1;
                                        if (isThisSelected) {
                                            dataViewHolder.checkBox1.setChecked(true);
                                            dataViewHolder.rl_data.setOnClickListener(null);

                                            isSelectedMap.put(downloadDataPackageObject.getName() + "_1", 1);
                                        } else {
                                            dataViewHolder.checkBox1.setChecked(false);

                                            // A new listener on each bind, tied to this holder and
                                            // to part 1 (data).
                                            dataViewHolder.rl_data.setOnClickListener(new OnItemClickListener(dataViewHolder, 1));

                                            Integer integer = isSelectedMap.get(downloadDataPackageObject.getName() + "_1");
                                            // Drawn ticked if the map holds the key or select-all
                                            // is on.
                                            if (integer == null && !isSelectAll) {
                                                dataViewHolder.checkBox1.setChecked(false);
                                            } else {
                                                dataViewHolder.checkBox1.setChecked(true);
                                            }
                                        }
                                    } else {
                                        dataViewHolder.tv_data_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBox1.setVisibility(View.GONE);
                                        dataViewHolder.rl_data.setOnClickListener(null);
                                        if (status == 2) {
                                            dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));

                                        } else if (status == 0) {
                                            dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                        } else if (status == 1) {

                                            //如果是正在下载的，查看是不是在等待队列里面，在的话，显示等待，不是的话，显示正在下载
                                            int index = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                                            // Wait-list index 0 is shown as downloading now; any
                                            // other index is shown as waiting.
                                            if (index == 0) {
                                                dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                            } else {
                                                dataViewHolder.tv_data_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            }
                                        }
                                    }
                                }
                                // The label shows the data size as formatted by
                                // StringProcesser.processByte.
                                dataViewHolder.tv_data.setText(holder.itemView.getContext().getString(R.string.offline_data) + ":" + StringProcesser.processByte(Long.valueOf(downloadDataPackageObject.getDatasize())));
                            } else {
                                dataViewHolder.rl_data.setVisibility(View.GONE);
                            }

                            if (downloadDataPackageObject.getAudiosize() > 0) {
                                dataViewHolder.rl_audio.setVisibility(View.VISIBLE);

                                // In the single version, audio reads as done when audio.zip is
                                // bundled (asset flag 2 or 3) or when its status is 0. Only then
                                // is the status text shown instead of a box.
                                boolean isSingleVersion = isSingleVersion();
                                if (isSingleVersion) {
                                    int dopType = isExistZip();
                                    boolean isZipExist = false;
                                    if ((dopType == (AUDIO_ZIP_EXIST)) || (dopType == (AUDIO_ZIP_EXIST + DATA_ZIP_EXIST))) {
                                        isZipExist = true;
                                    }

                                    int status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2);
                                    if (status == 0) {
                                        isZipExist = true;
                                    }

                                    if (isZipExist) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBox2.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    } else {
                                        if (status == -1) {
                                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataViewHolder.checkBox2.setVisibility(View.VISIBLE);

                                            // Preselected only when this is the item the screen
                                            // was opened for and defaultDownType is 2; the click
                                            // handler is then removed.
                                            if (now_id == downloadDataPackageObject.getId() && now_type == downloadDataPackageObject.getType() && defaultDownType == 2) {
                                                dataViewHolder.checkBox2.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObject.getName() + "_2", 2);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBox2.setChecked(false);

                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 2));

                                                Integer integer = isSelectedMap.get(downloadDataPackageObject.getName() + "_2");
                                                if (integer == null && !isSelectAll) {
                                                    dataViewHolder.checkBox2.setChecked(false);
                                                } else {
                                                    dataViewHolder.checkBox2.setChecked(true);
                                                }
                                            }
                                        } else {

                                            // For audio that is downloading or waiting, the whole
                                            // row is made unclickable and the status is shown as
                                            // text.
                                            dataViewHolder.ll_main.setOnClickListener(null);
                                            dataViewHolder.ll_main.setClickable(false);

                                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataViewHolder.checkBox2.setVisibility(View.GONE);
                                            if (status == 1) {
                                                int index = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                                                if (index == 0) {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                                } else {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                                }
                                            } else if (status == 2) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            } else if (status == 0) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            }
                                        }
                                    }
                                } else {
                                    // Outside the single version, the shared helper binds the
                                    // audio part with the same status rules.
                                    bindAudioStatus(dataViewHolder, downloadDataPackageObject);
                                }
                                dataViewHolder.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(Long.valueOf(downloadDataPackageObject.getAudiosize())));
                            } else {
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        } else if (downloadDataPackageObject.getType() == 2) {
                            // A type 2 main item shows only its audio part; the data row is hidden
                            // whatever datasize holds.
                            dataViewHolder.rl_data.setVisibility(View.GONE);
                            if (downloadDataPackageObject.getAudiosize() > 0) {
                                boolean isSingleVersion = isSingleVersion();
                                if (isSingleVersion) {
                                    int dopType = isExistZip();
                                    boolean isZipExist = false;
                                    if ((dopType == (AUDIO_ZIP_EXIST)) || (dopType == (AUDIO_ZIP_EXIST + DATA_ZIP_EXIST))) {
                                        isZipExist = true;
                                    }

                                    int status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2);
                                    if (status == 0) {
                                        isZipExist = true;
                                    }

                                    if (isZipExist) {
                                        dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                        dataViewHolder.checkBox2.setVisibility(View.GONE);
                                        dataViewHolder.rl_audio.setOnClickListener(null);
                                        dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                    } else {
                                        if (status == -1) {
                                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                                            dataViewHolder.checkBox2.setVisibility(View.VISIBLE);

                                            if (now_id == downloadDataPackageObject.getId() && now_type == downloadDataPackageObject.getType() && defaultDownType == 2) {
                                                dataViewHolder.checkBox2.setChecked(true);
                                                isSelectedMap.put(downloadDataPackageObject.getName() + "_2", 2);
                                                dataViewHolder.rl_audio.setOnClickListener(null);
                                            } else {
                                                dataViewHolder.checkBox2.setChecked(false);

                                                dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 2));

                                                Integer integer = isSelectedMap.get(downloadDataPackageObject.getName() + "_2");
                                                if (integer == null && !isSelectAll) {
                                                    dataViewHolder.checkBox2.setChecked(false);
                                                } else {
                                                    dataViewHolder.checkBox2.setChecked(true);
                                                }
                                            }
                                        } else {
                                            // The done text is set first as a default and is
                                            // replaced below for statuses 2 and 1.
                                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                                            dataViewHolder.checkBox2.setVisibility(View.GONE);
                                            dataViewHolder.rl_audio.setOnClickListener(null);
                                            dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));

                                            if (status == 0) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                                            } else if (status == 2) {
                                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                            } else if (status == 1) {
                                                //如果是正在下载的，查看是不是在等待队列里面，在的话，显示等待，不是的话，显示正在下载
                                                int index = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                                                if (index == 0) {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                                } else {
                                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    bindAudioStatus(dataViewHolder, downloadDataPackageObject);
                                }
                                dataViewHolder.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(Long.valueOf(downloadDataPackageObject.getAudiosize())));
                            } else {
                                dataViewHolder.rl_audio.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Sub rows carry only audio. The whole row (ll_main) is the click target,
                        // unlike the main row, which uses rl_audio.
                        int status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2);
                        dataViewHolder.rl_data.setVisibility(View.GONE);
                        if (status == -1) {
                            dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                            dataViewHolder.checkBox2.setVisibility(View.VISIBLE);
                            dataViewHolder.ll_main.setClickable(true);
                            // The sub the screen was opened for, which onCreate moved to position
                            // 3, is preselected when defaultDownType is 2 and has no click
                            // handler, so it cannot be unticked.
                            if (now_id == downloadDataPackageObject.getId() && now_type == downloadDataPackageObject.getType() && defaultDownType == 2) {
                                dataViewHolder.checkBox2.setChecked(true);
                                isSelectedMap.put(downloadDataPackageObject.getName() + "_2", 2);

                                dataViewHolder.ll_main.setOnClickListener(null);
                            } else {
                                // checkBox2 is set explicitly both ways because holders are reused
                                // and may still carry another row's tick.
                                Integer integer = isSelectedMap.get(downloadDataPackageObject.getName() + "_2");
                                if (integer == null && !isSelectAll) {
                                    dataViewHolder.checkBox2.setChecked(false);
                                } else {
                                    dataViewHolder.checkBox2.setChecked(true);
                                }

                                dataViewHolder.ll_main.setOnClickListener(new OnItemClickListener(dataViewHolder, 2));
                            }
                        } else {
                            // Subs that are not pending lose their click handler and show their
                            // status as text instead of a box.
                            dataViewHolder.ll_main.setOnClickListener(null);
                            dataViewHolder.ll_main.setClickable(false);
                            dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                            dataViewHolder.checkBox2.setVisibility(View.GONE);

                            if (status == 1) {
                                int index = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                                if (index == 0) {
                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_now));
                                } else {
                                    dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                                }
                            } else if (status == 2) {
                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.download_wait_text));
                            } else if (status == 0) {
                                dataViewHolder.tv_audio_download.setText(holder.itemView.getContext().getString(R.string.txt_download_is_done));
                            }
                        }
                        // The audio size label is set for every sub, whatever its status.
                        dataViewHolder.tv_audio.setText(holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(Long.valueOf(downloadDataPackageObject.getAudiosize())));
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only ever yields TYPE_TITLE or TYPE_DATA, so one of the two branches
            // always builds the holder.
            RecyclerView.ViewHolder holder = null;
            View view = null;
            if (viewType == TYPE_TITLE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_title, parent, false);
                holder = new TitleViewHolder(view);
            } else if (viewType == TYPE_DATA) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_data, parent, false);
                holder = new DataViewHolder(view);
            }
            return holder;
        }

        /**
         * Clears every tick and redraws all rows; preselected rows put their keys back while
         * binding.
         */
        public void cleanAll() {
            isSelectedMap.clear();
            notifyDataSetChanged();
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }

        /** The main item's audio row outside the single version: its tick box, or its download status. */
        private void bindAudioStatus(DataViewHolder dataViewHolder, DownloadDataPackageObject downloadDataPackageObject) {
            // Same status mapping as the data part: -1 offers a box, 0 is done, 2 is waiting, and
            // 1 depends on the wait-list position.
            int status = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType(), 2);
            if (status == -1) {
                dataViewHolder.tv_audio_download.setVisibility(View.GONE);
                dataViewHolder.checkBox2.setVisibility(View.VISIBLE);

                //当前 的category是从这里的话，那么默认勾选这个，并且是不可以取消这个的
                if (now_id == downloadDataPackageObject.getId() && now_type == downloadDataPackageObject.getType() && defaultDownType == 2) {
                    dataViewHolder.checkBox2.setChecked(true);
                    isSelectedMap.put(downloadDataPackageObject.getName() + "_2", 2);
                    dataViewHolder.rl_audio.setOnClickListener(null);
                } else {
                    dataViewHolder.checkBox2.setChecked(false);

                    dataViewHolder.rl_audio.setOnClickListener(new OnItemClickListener(dataViewHolder, 2));

                    Integer integer = isSelectedMap.get(downloadDataPackageObject.getName() + "_2");
                    if (integer == null && !isSelectAll) {
                        dataViewHolder.checkBox2.setChecked(false);
                    } else {
                        dataViewHolder.checkBox2.setChecked(true);
                    }
                }
            } else {
                // The done text is the default; statuses 2 and 1 replace it below.
                dataViewHolder.tv_audio_download.setVisibility(View.VISIBLE);
                dataViewHolder.checkBox2.setVisibility(View.GONE);
                dataViewHolder.rl_audio.setOnClickListener(null);
                dataViewHolder.tv_audio_download.setText(dataViewHolder.itemView.getContext().getString(R.string.txt_download_is_done));
                if (status == 0) {
                    dataViewHolder.tv_audio_download.setText(dataViewHolder.itemView.getContext().getString(R.string.txt_download_is_done));
                } else if (status == 2) {
                    dataViewHolder.tv_audio_download.setText(dataViewHolder.itemView.getContext().getString(R.string.download_wait_text));
                } else if (status == 1) {
                    //如果是正在下载的，查看是不是在等待队列里面，在的话，显示等待，不是的话，显示正在下载
                    int index = DownloadService.getWaitListPosition(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                    if (index == 0) {
                        dataViewHolder.tv_audio_download.setText(dataViewHolder.itemView.getContext().getString(R.string.download_now));
                    } else {
                        dataViewHolder.tv_audio_download.setText(dataViewHolder.itemView.getContext().getString(R.string.download_wait_text));
                    }
                }
            }
        }

        /**
         * Views of one item row: the name, then a data part and an audio part. Each part has a
         * size label, a tick box, and a status text shown in place of the box when the part is not
         * pending.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_data_name;
            public RelativeLayout rl_data;
            public TextView tv_data;
            public CheckBox checkBox1;
            public TextView tv_data_download;
            public RelativeLayout rl_audio;
            public TextView tv_audio;
            public CheckBox checkBox2;
            public TextView tv_audio_download;

            public DataViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
                rl_data = (RelativeLayout) itemView.findViewById(R.id.rl_data);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                checkBox1 = (CheckBox) itemView.findViewById(R.id.checkBox1);
                tv_data_download = (TextView) itemView.findViewById(R.id.tv_data_download);
                rl_audio = (RelativeLayout) itemView.findViewById(R.id.rl_audio);
                tv_audio = (TextView) itemView.findViewById(R.id.tv_audio);
                checkBox2 = (CheckBox) itemView.findViewById(R.id.checkBox2);
                tv_audio_download = (TextView) itemView.findViewById(R.id.tv_audio_download);
            }
        }

        /**
         * Toggles one part of the row it is bound to. It reads the holder's layout position at
         * click time, maps it with the same rule as onBindViewHolder, flips the "name_part" key,
         * redraws that row, then tells the activity so the header box can follow.
         */
        class OnItemClickListener implements View.OnClickListener {
            private RecyclerView.ViewHolder viewHolder;
            private int downloadType;

            public OnItemClickListener(RecyclerView.ViewHolder viewHolder, int downloadType) {
                this.viewHolder = viewHolder;
                this.downloadType = downloadType;
            }

            @Override
            public void onClick(View v) {
                // Position 1 is the main item; any other position is taken as a sub at index pos -
                // 3.
                int pos = viewHolder.getLayoutPosition();
                DownloadDataPackageObject downloadDataPackageObject = null;
                if (pos == 1) {
                    downloadDataPackageObject = DownloadAdapter.this.downloadDataPackageObject;
                } else {
                    downloadDataPackageObject = DownloadAdapter.this.downloadDataPackageObject.getSub().get(pos - 3);
                }
                String tag = null;
                if (downloadDataPackageObject != null) {
                    tag = downloadDataPackageObject.getName() + "_" + downloadType;
                    Integer integer = isSelectedMap.get(tag);
                    // An absent key becomes ticked and a present key becomes unticked, so two
                    // clicks restore the map.
                    if (integer == null) isSelectedMap.put(tag, downloadType);
                    else isSelectedMap.remove(tag);

                    // Only this row is redrawn; with change animations off, it updates in place.
                    notifyItemChanged(pos);
                }

                // The tag passed on is null only when no object was found for the row, which
                // onRecyclerOnClick checks before removing.
                if (onClickListener != null) {
                    onClickListener.onRecyclerOnClick(pos, tag);
                }
            }
        }
    }
}
