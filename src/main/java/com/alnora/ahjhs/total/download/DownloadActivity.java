package com.alnora.ahjhs.total.download;

import android.os.Bundle;

import com.alnora.ahjhs.total.MyActivity;

/**
 * The downloads screen: queued and paused downloads (DownloadingFragment) and finished ones.
 * Extras (optional): "isFromSingleVersion" boolean, "object" DownloadDataPackageObject.
 */
public class DownloadActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP start DownloadService, show DownloadingFragment with DownloadService.getDownloadList() split by isDownload(), and forward the DOWNLOAD_ACTION_* broadcasts to it
    }
}
