/*
 * Fetches one page of a tour object's comments with a GET off the main thread and delivers the
 * result to the callback on the main thread.
 */
package com.alnora.ahjhs.total.detail;

import android.os.AsyncTask;

import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;

/**
 * Reads one page (from 1) of the comments of a tour object. The callback gets status 111 and the
 * reply body on success: a JSON array; on page 1 its first element is {"been_num": N} (how many
 * users have been there), the other elements are comments.
 */
public class GetCommentAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {

    private final int id;
    private final int type;
    private final int page;
    private final ServerConnectionReturn serverConnectionReturn;

    public GetCommentAsyncTask(int id, int type, int page, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.page = page;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // For id 5, type 2 and page 3 the path is "tour/comment?id=5&type=2&page=3"; the page
        // number goes to the server unchecked.
        return ConnectServerObject.get("tour/comment?id=" + id + "&type=" + type + "&page=" + page);
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        super.onPostExecute(ioStatusObject);
        // With no callback the reply is dropped. In CommentActivity, the callback run here is what
        // starts the request for the next page.
        if (serverConnectionReturn != null) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}
