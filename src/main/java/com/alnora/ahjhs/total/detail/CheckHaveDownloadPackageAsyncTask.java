/*
 * Runs a single GET for a tour object's download package off the main thread and hands the result
 * to the caller's callback on the main thread.
 */
package com.alnora.ahjhs.total.detail;

import android.os.AsyncTask;

import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

/**
 * Asks the server which offline download package (data and audio sizes, sub-packages) exists
 * for a tour object. Note the argument order: type before id. The callback gets status 111 and
 * the reply body (a JSON array) on success.
 */
public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {

    private final int type;
    private final int id;
    private final ServerConnectionReturn serverConnectionReturn;

    public CheckHaveDownloadPackageAsyncTask(int type, int id, ServerConnectionReturn serverConnectionReturn) {
        this.type = type;
        this.id = id;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // The query puts id first, although the constructor takes type first: type 2 with id 5
        // gives "tour/package?id=5&type=2".
        return ConnectServerObject.get("tour/package?id=" + id + "&type=" + type);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        super.onPostExecute(ioStatusObject);
        // onPostExecute runs on the main thread, so the callback can update views directly; with
        // no callback the result is dropped.
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
