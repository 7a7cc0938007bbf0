/*
 * Ensures the download service is running, then splits the service's current list in two. Finished
 * tours are shown by name in a simple list, and unfinished ones are handed to DownloadingFragment.
 * A broadcast receiver, registered for the activity's whole life, routes the service's progress,
 * unzip, success, pause and delete events to the fragment. Tours move to the finished list as they
 * complete.
 */
package com.alnora.ahjhs.total.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen: queued and paused downloads (DownloadingFragment) and finished ones.
 * Extras (optional): "isFromSingleVersion" boolean, "object" DownloadDataPackageObject.
 */
public class DownloadActivity extends MyActivity {
    private DownloadingFragment downloadingFragment;
    private ArrayAdapter<String> downloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadService.startDownloadService(this);
        setContentView(R.layout.activity_download);
        // Holds tour names only; while the screen is open, names are only ever added to it.
        downloaded = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_downloaded)).setAdapter(downloaded);
        List<DownloadDataBaseObject> queue = new ArrayList<DownloadDataBaseObject>();
        for (DownloadDataBaseObject o : DownloadService.getDownloadList()) {
            // isDownload is true only when every requested part is done, so a tour with any part
            // waiting or paused goes to the queue.
            if (o.isDownload()) {
                downloaded.add(o.tour_name);
            } else {
                queue.add(o);
            }
        }
        // The fragment is created before the receiver is registered, so onReceive never sees a
        // null fragment.
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setDataSet(queue);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_downloading, downloadingFragment).commit();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_UNZIP);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        filter.addAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 marks a missing extra; the fragment receives these values unchanged.
            int id = intent.getIntExtra("id", -1);
            int type = intent.getIntExtra("type", -1);
            int downloadType = intent.getIntExtra("downloadType", -1);
            if (DownloadService.DOWNLOAD_ACTION_PROGRESS.equals(action)) {
                downloadingFragment.updateItemData(id, type, downloadType, intent.getStringExtra("name"),
                        intent.getLongExtra("nowLength", 0), intent.getLongExtra("allLength", 0));
            } else if (DownloadService.DOWNLOAD_ACTION_UNZIP.equals(action)) {
                downloadingFragment.unzip(id, type, downloadType);
            } else if (DownloadService.DOWNLOAD_ACTION_SUCCESS.equals(action)) {
                // A non-null result is the tour the fragment has just finished, so its name is
                // added to the finished list once.
                DownloadDataBaseObject done = downloadingFragment.updateDownloadSuccess(id, type, downloadType);
                if (done != null) {
                    downloaded.add(done.tour_name);
                }
            } else if (DownloadService.DOWNLOAD_ACTION_PAUSE.equals(action)) {
                downloadingFragment.updateDownloadPause(id, type);
            } else {
                downloadingFragment.updateDownloadFileDelete(id, type);
            }
        }
    };
}
