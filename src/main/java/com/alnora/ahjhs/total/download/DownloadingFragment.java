/*
 * Shows a download queue as one list: items still downloading come first, then paused items, with
 * a centred text shown instead when both are empty. Callers hand in the full queue through
 * setDataSet, then push events: progress and unzip calls store the tracked item's id, type and
 * byte counts in fields that the adapter reads when it rebinds that row; success, delete and pause
 * calls remove items or move them between the two lists and notify the adapter. The adapter holds
 * the same two list objects, so a row position is a progressList index, or progressList size plus
 * a pauseList index. Row buttons pause, resume or delete through DownloadService broadcasts, and a
 * delete may first ask for confirmation in a dialog whose "don't show again" choice is kept in
 * SharedPreferences.
 */
package com.alnora.ahjhs.total.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.common.StringProcesser;
import com.alnora.ahjhs.total.fragment.MyFragment;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends MyFragment {
    /**
     * Set once the views are built; later onCreateView calls return the same layout, and methods
     * that touch views or the adapter check it first.
     */
    private boolean isViewCreated = false;
    private RecyclerView recyclerView;

    /**
     * The single item whose progress is drawn, set by updateItemData or unzip and set back to -1
     * by resetValue; -1 matches no row, so no row shows live progress.
     */
    private int id = -1, type = -1;
    private long now = -1, all = -1;
    /**
     * dataType is 1 for offline data and 2 for audio, as onBindViewHolder reads it; workType is 0
     * while downloading and 1 while unzipping.
     */
    private int dataType = -1, workType = -1;
    /**
     * Passed to the adapter by reference, so any change to these lists changes what the adapter
     * shows and must be followed by a notify call.
     */
    private List<DownloadDataBaseObject> progressList = new ArrayList<>();
    private List<DownloadDataBaseObject> pauseList = new ArrayList<>();

    private DownloadingAdapter downloadingAdapter;
    private RelativeLayout relativeLayout;
    private TextView tv_no_item;

    /**
     * Counts queued items in both states.
     */
    public int size() {
        return progressList.size() + pauseList.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Container is only used for its Context; the views are built once and kept.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(textViewLP);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.waiting_download)));
            // The text view is added after the list, so it is drawn above it while both are
            // visible.
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);

            isViewCreated = true;

        }
        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so a new adapter is built over the same two lists
        // and picks up their current contents.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadingAdapter = new DownloadingAdapter(recyclerView.getContext(), progressList, pauseList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(downloadingAdapter);
        // Sets the visibility of the list and of the empty text to match the data already held.
        refreshDataSet();
    }

    /**
     * A null or empty list returns early and leaves the current lists as they are. Otherwise each
     * item goes to pauseList or progressList by isPause, keeping its input order. Before the view
     * exists only the lists change, and onViewCreated refreshes later.
     */
    public void setDataSet(List<DownloadDataBaseObject> list) {
        if (list == null || list.size() <= 0)
            return;
        progressList.clear();
        pauseList.clear();
        for (int i = 0; i < list.size(); i++) {
            DownloadDataBaseObject downloadDataBaseObject = list.get(i);
            if (downloadDataBaseObject.isPause()) {
                pauseList.add(downloadDataBaseObject);
            } else {
                progressList.add(downloadDataBaseObject);
            }
        }

        if (isViewCreated) {
            refreshDataSet();
        }
    }

    /**
     * Visibility is set only when it differs. The adapter is notified only in the non-empty
     * branch, because the list is hidden when empty.
     */
    private void refreshDataSet() {
        if (progressList.size() + pauseList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tv_no_item.getVisibility() != View.GONE) {
                tv_no_item.setVisibility(View.GONE);
            }
            if (downloadingAdapter != null)
                downloadingAdapter.notifyDataSetChanged();
        } else {
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }

            if (tv_no_item.getVisibility() != View.VISIBLE) {
                tv_no_item.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Clearing the tracked item means no row keeps drawing the old progress on a later rebind.
     */
    private void resetValue() {
        this.id = -1;
        this.now = -1;
        this.all = -1;
        this.type = -1;
        this.dataType = -1;
        this.workType = -1;
    }

    /**
     * Does nothing until the view exists. The values stay in the fields, so any later rebind of
     * the same row shows them again. Only that row is rebound; an item in neither list causes no
     * notify.
     */
    public void updateItemData(int id, int type, int downloadType, String name, long now, long all) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = downloadType;
            this.now = now;
            this.all = all;
            this.workType = 0;
            int position = getDataPosition(id, type);
            if (position != -1) {
                downloadingAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * now and all keep their last values, so the row keeps its last progress bar while its status
     * text switches to the unzip label.
     */
    public void unzip(int id, int type, int downloadType) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = downloadType;
            this.workType = 1;
            int position = getDataPosition(id, type);
            if (position != -1) {
                downloadingAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * 根据 id 和 type 找到对应的展示在页面的 item 位置
     *
     * @param id
     * @param type
     * @return ( 如果为-1 说明未找到 )(如果不为-1 说明找到，返回的值即为对应的 item 位置 )
     */
    private int getDataPosition(int id, int type) {
        // Each list is scanned to its end, so with duplicates the last match wins. pauseList is
        // searched only when progressList has no match, and its index is shifted by progressList
        // size: with 3 in progress, a match at pauseList index 1 returns 4.
        int position = -1;
        if (progressList != null) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = progressList.get(i);
                if (id == downloadDataBaseObject.tour_id
                        && type == downloadDataBaseObject.tour_type) {
                    position = i;
                }
            }
        }
        if (position == -1 && pauseList != null) {
            for (int i = 0; i < pauseList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = pauseList.get(i);
                if (id == downloadDataBaseObject.tour_id
                        && type == downloadDataBaseObject.tour_type) {
                    position = i + progressList.size();
                }
            }
        }
        return position;
    }

    /**
     * For the item matching id and type, downloadType 1 clears dataDownloadStatus and 2 clears
     * audioDownloadStatus. Then every progressList item reporting isDownload is removed and its
     * row notified. The last removed item is returned, or null; pauseList is not touched.
     */
    public DownloadDataBaseObject updateDownloadSuccess(int id, int type, int downloadType) {
        DownloadDataBaseObject wantRemoveDownloadObject = null;
        Log.e("tracer", "updateDownloadSuccess");
        if (progressList.size() > 0) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject d = progressList.get(i);
                if (d.tour_id == id && d.tour_type == type) {
                    if (downloadType == 1) {
                        d.dataDownloadStatus = 0;
                    } else if (downloadType == 2) {
                        d.audioDownloadStatus = 0;
                    }
                }
                if (d.isDownload()) {
                    Log.e("tracer", "下完了");
                    wantRemoveDownloadObject = d;
                    progressList.remove(i);
                    if (downloadingAdapter != null)
                        downloadingAdapter.notifyItemRemoved(i);
                    // refreshDataSet judges both lists, so with paused items left the list stays
                    // visible.
                    if (progressList.size() == 0 && isViewCreated) {
                        refreshDataSet();
                    }
                }
            }
        }
        // Reset whether or not anything was removed, so the finished item's progress is no longer
        // tracked.
        resetValue();
        return wantRemoveDownloadObject;
    }


    /**
     * Removes the matching item from whichever list holds it, using the combined position, then
     * rebinds everything and shows the empty text once both lists are empty.
     */
    public void updateDownloadFileDelete(int id, int tour_type) {
        int position = getDataPosition(id, tour_type);
        Log.e("tracer", "updateDownloadFileDelete" + position);
        downloadingAdapter.notifyItemRemoved(position);
        if (position != -1) {
            // A combined position below progressList size is a progressList index; a larger one
            // maps to pauseList: with 2 in progress and 3 paused, position 3 removes pauseList
            // index 1.
            if (position <= progressList.size() - 1) {
                progressList.remove(position);
            } else if (position >= progressList.size() - 1 && position <= progressList.size() + pauseList.size() - 1) {
                int pausePosition = position - progressList.size();
                Log.e("tracer", pausePosition + "pauseList");
                pauseList.remove(pausePosition);
            }
        }
        downloadingAdapter.notifyDataSetChanged();
        if (progressList.size() + pauseList.size() == 0) {
            refreshDataSet();
        }
    }

    /**
     * 更新暂停下载
     *
     * @param id
     * @param tour_type
     */
    public void updateDownloadPause(int id, int tour_type) {
        Log.e("tracer", "updateDownloadPause");
        int position = getDataPosition(id, tour_type);
        // Only items in progressList are moved; an item not found, or already in pauseList,
        // returns without changes.
        if (position < 0 || position > progressList.size() - 1) {
            return;
        }
        DownloadDataBaseObject downloadDataBaseObject = progressList.get(position);
        downloadDataBaseObject.setPause();
        progressList.remove(position);
        // The paused item goes to the end of pauseList, which is the last combined position. With
        // 3 in progress and 1 paused, pausing position 1 leaves 2 and 2, so the row moves to
        // position 3 and is rebound there with the paused look.
        pauseList.add(downloadDataBaseObject);
        downloadingAdapter.notifyItemMoved(position, progressList.size() + pauseList.size() - 1);
        downloadingAdapter.notifyItemChanged(progressList.size() + pauseList.size() - 1);
    }

    /**
     * Kept as fields so the dialog's click listener can read the checkbox and write the preference
     * after this method returns.
     */
    private SharedPreferences sharedPreferences;
    private CheckBox checkBox;

    /**
     * When the stored "hide" flag is true the item is cancelled at once with no dialog. Otherwise
     * the dialog's is_Yes label is on the negative button and is_No on the positive one. Only the
     * negative button cancels, and it saves "hide" if the box is ticked. Either button just
     * dismisses the dialog.
     */
    private void showDeleteAlertDialog(final DownloadDataBaseObject downloadListObject) {
        sharedPreferences = getContext().getSharedPreferences("download_cancel_dialog", Context.MODE_PRIVATE);
        boolean isHide = sharedPreferences.getBoolean("hide", false);
        if (isHide) {
            cancelANObject(downloadListObject);
        } else {
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            if (checkBox.isChecked()) {
                                sharedPreferences.edit().putBoolean("hide", true).apply();
                            }
                            cancelANObject(downloadListObject);
                            break;
                    }
                    dialog.dismiss();
                }
            };

            LinearLayout ll = new LinearLayout(getContext());
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox = new CheckBox(getContext());
            LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLP.leftMargin = dp2Px(20);
            checkBox.setText(getString(R.string.dont_show_again));
            checkBox.setLayoutParams(checkBoxLP);
            ll.addView(checkBox);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.total_material_design_alert_dialog)
                    .setTitle(getContext().getString(R.string.warning))
                    .setMessage(String.format(getContext().getString(R.string.delete_alert_dialog_hint), downloadListObject.tour_name))
                    .setView(ll)
                    .setPositiveButton(getString(R.string.is_No), onClickListener)
                    .setNegativeButton(getString(R.string.is_Yes), onClickListener)
                    .create();
            if (!isHide)
                alertDialog.show();
        }
    }

    /**
     * Only sends the delete broadcast; the lists are left unchanged here. A null item sends
     * nothing.
     */
    public void cancelANObject(DownloadDataBaseObject downloadListObject) {
        if (downloadListObject != null) {
            DownloadService.sendDeleteDownloadItemBroadcast(getContext(), downloadListObject.tour_id, downloadListObject.tour_type);
        }
    }


    /**
     * Toggles the item. An item being downloaded sends a pause broadcast and is marked paused in
     * place; it stays in progressList, and only updateDownloadPause moves it. A paused item is
     * sent again as a new add request, unless checkNetworkStatus returns 0, which shows a toast
     * and leaves it paused.
     */
    private void pause(DownloadDataBaseObject data) {
        if (!data.isPause()) {
            Log.e("tracer", "query:已经暂停" + data.isPause());
            DownloadService.sendPauseDownloadBroadcast(getContext(), data.tour_id, data.tour_type);
            data.setPause();
            Log.e("tracer", "query:现在呢" + data.isPause());
            downloadingAdapter.notifyDataSetChanged();
        } else {
            Log.e("tracer", "query:没有暂停");
            DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject(data.tour_name, data.tour_id, data.tour_type, data.audioDownloadLength, data.dataDownloadLength);
            // Audio adds 2 and data adds 1, so audio alone gives 2, data alone gives 1, and both
            // give 3.
            int downloadType = 0;
            if (data.isDownloadAudio) {
                downloadType = downloadType + 2;
            }
            if (data.isDownloadData) {
                downloadType = downloadType + 1;
            }
            downloadDataPackageObject.downloadType = downloadType;
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                // On resume an item found in pauseList leaves it and is appended to progressList.
                // The add broadcast is sent after the lists are updated.
                data.setRusume();
                // pausedPosition is the item's index inside pauseList, not its combined row
                // position.
                int pausedPosition = -1;
                for (int i = 0; i < pauseList.size(); i++) {
                    DownloadDataBaseObject d = pauseList.get(i);
                    if (d.tour_id == data.tour_id && d.tour_type == data.tour_type) {
                        pauseList.remove(i);
                        pausedPosition = i;
                    }
                }
                if (pausedPosition != -1) {
                    progressList.add(data);
                }
                int progressPosition = progressList.size() - 1;
                if (pausedPosition != -1) {
                    downloadingAdapter.notifyItemMoved(pausedPosition, progressPosition);
                }
                // The full rebind follows the move, so every row, including its status text,
                // matches the changed lists.
                downloadingAdapter.notifyDataSetChanged();
                DownloadService.sendAddDownloadBoradcast(getContext(), downloadDataPackageObject);
                Log.e("tracer", "query:p0");
            }
        }
    }

    /**
     * Reads the fragment's two lists directly and shows them as one sequence; the two button
     * drawables are loaded once and shared by all rows.
     */
    public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {
        private Context context;
        private List<DownloadDataBaseObject> progress;
        private List<DownloadDataBaseObject> pause;
        private Drawable btn_total_downloading_continue;
        private Drawable btn_total_downloading_pause;

        public DownloadingAdapter(Context context, List<DownloadDataBaseObject> progress, List<DownloadDataBaseObject> pause) {
            this.context = context;
            this.progress = progress;
            this.pause = pause;
            // Stable ids let RecyclerView keep a row's identity across moves and full refreshes;
            // they come from getItemId.
            setHasStableIds(true);
            btn_total_downloading_continue = context.getResources().getDrawable(R.drawable.btn_total_downloading_continue);
            btn_total_downloading_pause = context.getResources().getDrawable(R.drawable.btn_total_downloading_pause);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // Combines type and id: type 2 with id 35 gives 2000035. Two items share an id only if
            // tour_id reaches 1000000 or more. The product is computed in int before widening to
            // long.
            return downloadDataBaseObject.tour_type * 1000000 + downloadDataBaseObject.tour_id;
        }

        // Items in progress are listed first, paused items follow them.
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject downloadDataBaseObject = null;
            // A negative or too large position returns null, which onBindViewHolder skips.
            if (position < progress.size() + pause.size()) {
                if (position >= 0 && position <= progress.size() - 1) {
                    downloadDataBaseObject = progress.get(position);
                } else if (position > progress.size() - 1 && position <= progress.size() + pause.size() - 1) {
                    int truePosition = position - progress.size();
                    downloadDataBaseObject = pause.get(truePosition);
                }
            }
            return downloadDataBaseObject;
        }

        @Override
        public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downloading_fragment_item, parent, false);
            return new DownloadingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadingViewHolder holder, int position) {
            // Holders are recycled, so the bar is cleared before binding in case it held another
            // item's progress.
            holder.progressBar.setProgress(0);
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            if (downloadDataBaseObject != null) {
                int id = downloadDataBaseObject.tour_id;
                int type = downloadDataBaseObject.tour_type;
                // The name shows both lengths added, even for a part that is not selected for
                // download.
                long allLength = downloadDataBaseObject.audioDownloadLength + downloadDataBaseObject.dataDownloadLength;
                holder.tv_name.setText(downloadDataBaseObject.tour_name + "(" + StringProcesser.processByte(allLength) + ")");
                String detail = "";
                String prop = "";
                // Type 0 adds the city label and type 2 the scene label; any other type gets no
                // prefix.
                if (type == 0) {
                    prop = context.getString(R.string.city);
                } else if (type == 2) {
                    prop = context.getString(R.string.scene);
                }

                if (downloadDataBaseObject.isDownloadAudio) {
                    detail += prop + context.getString(R.string.audio_data) + ":" + StringProcesser.processByte(downloadDataBaseObject.audioDownloadLength) + "\t";
                }

                if (downloadDataBaseObject.isDownloadData) {
                    detail += prop + context.getString(R.string.offline_data) + ":" + StringProcesser.processByte(downloadDataBaseObject.dataDownloadLength);
                }
                holder.tv_data.setText(detail);

                // Only the first row, which is the head of progressList whenever that list has
                // items, shows the downloading label; other unpaused rows show the waiting label.
                if (position == 0) {
                    if (downloadDataBaseObject.isPause()) {
                        holder.tv_download_status.setText(context.getString(R.string.pause));
                    } else {
                        holder.tv_download_status.setText(context.getString(R.string.download_now));
                    }
                } else {
                    if (downloadDataBaseObject.isPause()) {
                        holder.tv_download_status.setText(context.getString(R.string.pause));
                    } else {
                        holder.tv_download_status.setText(context.getString(R.string.wait));
                    }
                }
                if (downloadDataBaseObject.isPause()) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_continue);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_pause);
                }
                // Only the tracked item gets a real progress value; every other row stays at zero.
                if (id == DownloadingFragment.this.id && type == DownloadingFragment.this.type) {
                    boolean isDownloadAudio = downloadDataBaseObject.isDownloadAudio;
                    boolean isDownloadData = downloadDataBaseObject.isDownloadData;
                    // The maximum counts only the selected parts, unlike the total in the name.
                    long all = 0;
                    if (isDownloadData) {
                        all = all + downloadDataBaseObject.dataDownloadLength;
                    }
                    if (isDownloadAudio) {
                        all = all + downloadDataBaseObject.audioDownloadLength;
                    }

                    long percent = 0;
                    // During the data phase a selected audio part counts as already done. With
                    // audio 40, data 60, both selected and now 10, the bar has max 100 and
                    // progress 50. During the audio phase now is used alone.
                    if (DownloadingFragment.this.dataType == 1) {
                        if (isDownloadAudio) {
                            percent = DownloadingFragment.this.now + downloadDataBaseObject.audioDownloadLength;
                        } else {
                            percent = DownloadingFragment.this.now;
                        }
                    } else if (DownloadingFragment.this.dataType == 2) {
                        percent = DownloadingFragment.this.now;
                    }

                    // Both values are cast to int, so byte counts must fit in an int to show
                    // correctly.
                    holder.progressBar.setMax((int) all);
                    holder.progressBar.setProgress((int) percent);

                    // While unzipping, the status text names the part being unzipped and replaces
                    // the label set above.
                    if (DownloadingFragment.this.workType == 1) {
                        String typeName = "";
                        if (DownloadingFragment.this.dataType == 2) {
                            typeName = context.getString(R.string.audio_data);
                        } else if (DownloadingFragment.this.dataType == 1) {
                            typeName = context.getString(R.string.offline_data);
                        }
                        holder.tv_download_status.setText(typeName + DownloadingFragment.this.getString(R.string.unzip_now));
                    }
                } else {

                    holder.progressBar.setProgress(0);
                }
            }


        }

        @Override
        public int getItemCount() {
            // Matches the position mapping: progress rows first, then paused rows.
            return progress.size() + pauseList.size();
        }

        public class DownloadingViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name, tv_data, tv_download_status;
            public Button btn_cancel, btn_pause;
            public ProgressBar progressBar;

            public DownloadingViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                tv_download_status = (TextView) itemView.findViewById(R.id.tv_download_status);
                btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                btn_pause = (Button) itemView.findViewById(R.id.btn_pause);

                // getLayoutPosition is read at click time, so the click acts on the item the row
                // shows then, not the one it showed when the listener was set.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteAlertDialog(getDownloadDataBaseObject(getLayoutPosition()));
                    }
                });
                btn_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pause(getDownloadDataBaseObject(getLayoutPosition()));
                    }
                });
            }
        }
    }
}
