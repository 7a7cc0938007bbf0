/*
 * Order of work: onPreExecute shows progressView on the UI thread, doInBackground runs call() on a
 * worker, and onPostExecute hides the view and forwards call()'s result. Subclasses that override
 * onPostExecute must call super, or the view stays visible. Like any AsyncTask, an instance can be
 * executed only once.
 */
package com.alnora.ahjhs.total.network;

import android.os.AsyncTask;
import android.view.View;

/**
 * One blocking server request (call(), e.g. a ConnectServerObject method) run off the UI thread;
 * its answer goes to the callback, when there is one, on the UI thread. progressView, when given,
 * is shown while the request runs.
 */
public abstract class ServerCall extends AsyncTask<Void, Void, IOStatusObject> {

    private final ServerConnectionReturn serverConnectionReturn;
    private final View progressView;

    public ServerCall(ServerConnectionReturn serverConnectionReturn) {
        this(serverConnectionReturn, null);
    }

    public ServerCall(ServerConnectionReturn serverConnectionReturn, View progressView) {
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressView = progressView;
    }

    protected abstract IOStatusObject call();

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // call() runs off the UI thread, so it must not touch views; whatever it returns, null
        // included, goes to onPostExecute unchanged.
        return call();
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
