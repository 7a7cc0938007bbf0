package com.alnora.ahjhs.total.network;

import android.os.AsyncTask;

/**
 * One blocking server request (call(), e.g. a ConnectServerObject method) run off the UI thread;
 * its answer goes to the callback on the UI thread.
 */
public abstract class ServerCall extends AsyncTask<Void, Void, IOStatusObject> {

    private final ServerConnectionReturn serverConnectionReturn;

    public ServerCall(ServerConnectionReturn serverConnectionReturn) {
        this.serverConnectionReturn = serverConnectionReturn;
    }

    protected abstract IOStatusObject call();

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        return call();
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
