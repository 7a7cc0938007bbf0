package com.alnora.ahjhs.total.user;

import android.os.AsyncTask;
import android.view.View;

import com.alnora.ahjhs.total.network.IOStatusObject;

import java.util.List;

/**
 * Fetches the favourites of the user (u_type, name = phone, pw) from the server and stores them as
 * MyApp's local collect list. The callback gets status 111 and the list (List of Object) on
 * success. setSelector limits which entries are wanted (Integer.MAX_VALUE = all).
 */
public class GetRouteLineCollectAsyncTask extends AsyncTask<Void, Void, Integer> {

    public interface OnRouteLineCollectAsyncTaskFinish {
        void onRouteLineCollectAsyncTaskFinish(int status, Object o);
    }

    private int u_type;
    private String name;
    private String pw;
    private OnRouteLineCollectAsyncTaskFinish onFinish;
    private View progressView;
    private int selector = Integer.MAX_VALUE;
    private List<Object> result;

    public GetRouteLineCollectAsyncTask(int u_type, String name, String pw, OnRouteLineCollectAsyncTaskFinish onFinish, View progressView) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.onFinish = onFinish;
        this.progressView = progressView;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // GAP request the user's favourites from the server, save them with MyApp.saveCollectList (key "type,id") and return 111 with the list in result
        result = null;
        return IOStatusObject.STATUS_FAILED;
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (onFinish != null) {
            onFinish.onRouteLineCollectAsyncTaskFinish(status == null ? IOStatusObject.STATUS_FAILED : status, result);
        }
    }
}
