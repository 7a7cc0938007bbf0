/*
 * Sends one GET request in the background carrying the object id, its type and the encoded current
 * user. The resulting status object is handed to the callback on the UI thread. Like any
 * AsyncTask, each instance can be executed only once.
 */
package com.alnora.ahjhs.total.detail;

import android.os.AsyncTask;

import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

/**
 * Records "I have been there" for a tour object on the server. Works without login; used by the
 * detail page button and, automatically, by MyApp.checkAndSubmitWOQUGUO. The callback gets status
 * 111 and the reply body on success: {"status":210,"complex_id":id,"object_type_id":type} when
 * recorded.
 */
public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {

    private final int id;
    private final int type;
    private final ServerConnectionReturn serverConnectionReturn;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // The user value goes through ConnectServerObject.enc before joining the query string; id
        // and type are plain ints.
        return ConnectServerObject.get("tour/been?id=" + id + "&type=" + type + "&user="
                + ConnectServerObject.enc(ConnectServerObject.currentUser()));
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        super.onPostExecute(ioStatusObject);
        // With a null callback, the request is fire-and-forget.
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
