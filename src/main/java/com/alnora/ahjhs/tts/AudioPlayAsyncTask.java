/*
 * Runs on an AsyncTask background thread. It copies the playlist's clip list and downloads each
 * clip that has a URL but no local file, then reports success whatever was fetched. The network
 * status is checked once, at the first missing clip. Being offline stops the scan and leaves the
 * remaining clips missing. Cancellation is checked before each clip.
 */
package com.alnora.ahjhs.tts;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a narration playlist ready before it is played: clips whose local file is missing but
 * which carry a remote address are fetched when the network is up. Then the callback runs once
 * on the UI thread with the same VoiceDataReturn (getVoiceDataReturn() is never null) and
 * status 111.
 */
public class AudioPlayAsyncTask extends AsyncTask<Void, Integer, IOStatusObject> {

    private static final String TAG = "AudioPlayAsyncTask";

    private final VoiceDataReturn voiceDataReturn;
    private final ServerConnectionReturn serverConnectionReturn;

    public AudioPlayAsyncTask(VoiceDataReturn voiceDataReturn, ServerConnectionReturn serverConnectionReturn) {
        // A null playlist becomes an empty one, so the result always carries a VoiceDataReturn.
        this.voiceDataReturn = voiceDataReturn != null ? voiceDataReturn : new VoiceDataReturn();
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        try {
            fetchMissingClips();
        } catch (Exception e) {
            // A failed fetch only leaves the clip missing; SoundCollection skips missing files.
            Log.e(TAG, "fetchMissingClips " + e);
        }
        IOStatusObject io = new IOStatusObject();
        // Always STATUS_OK, even when downloads failed or were skipped, so callers cannot tell
        // from the status which clips arrived.
        io.setStatus(DownloadAsyncTask.STATUS_OK);
        io.setVoiceDataReturn(voiceDataReturn);
        return io;
    }

    @Override
    protected void onPostExecute(IOStatusObject io) {
        super.onPostExecute(io);
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(io);
        }
    }

    private void fetchMissingClips() {
        // Iterates a copy of the list returned by getTrueVoiceAll.
        List<VoiceUnit> units = new ArrayList<VoiceUnit>(voiceDataReturn.getTrueVoiceAll());
        boolean online = false;
        boolean onlineChecked = false;
        for (VoiceUnit vu : units) {
            if (isCancelled()) {
                return;
            }
            String path = vu.getPath();
            String url = vu.getPathUrl();
            // Skips clips with no local path or no URL, and paths that already start with "http".
            if (path.length() == 0 || url.length() == 0 || path.startsWith("http")) {
                continue;
            }
            if (new File(path).exists()) {
                continue;
            }
            // Checked only when the first missing clip appears, so a playlist with every file
            // present never queries the network status.
            if (!onlineChecked) {
                online = MyApp.getInstance() != null && MyApp.getInstance().getNetworkStatus();
                onlineChecked = true;
            }
            if (!online) {
                return;
            }
            // The result is only logged; a failed download just leaves that clip missing.
            boolean ok = DownloadAsyncTask.downloadFile(url, path);
            Log.v(TAG, "fetched " + url + " -> " + path + " ok=" + ok);
        }
    }
}
