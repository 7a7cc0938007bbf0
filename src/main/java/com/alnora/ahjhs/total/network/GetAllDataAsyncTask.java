package com.alnora.ahjhs.total.network;

import android.os.AsyncTask;
import android.view.View;

import com.alnora.ahjhs.total.fragment.MainActivityDataReturn;

/**
 * Fetches the home-page data for the given month and hands a MainActivityDataReturn to the
 * callback on the UI thread. progressView, when given, is shown while the request runs. The
 * last argument (isUseCache) is passed as false by the only caller; its meaning is not visible in
 * the code and it is kept only.
 */
public class GetAllDataAsyncTask extends AsyncTask<Void, Void, MainActivityDataReturn> {
    private int month;
    private ServerConnectionReturn2 serverConnectionReturn2;
    private View progressView;
    private boolean isUseCache;

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn2, View progressView, boolean isUseCache) {
        this.month = month;
        this.serverConnectionReturn2 = serverConnectionReturn2;
        this.progressView = progressView;
        this.isUseCache = isUseCache;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected MainActivityDataReturn doInBackground(Void... params) {
        // GAP request the home data (banner, recommendations, month destinations, themes, voice guides) for month and build the 10-slot list
        return new MainActivityDataReturn(IOStatusObject.STATUS_FAILED, null);
    }

    @Override
    protected void onPostExecute(MainActivityDataReturn result) {
        super.onPostExecute(result);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (serverConnectionReturn2 != null) {
            serverConnectionReturn2.ServerConnectionReturn2(result);
        }
    }
}
