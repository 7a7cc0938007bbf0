/*
 * The worker thread fetches the list, decodes each element, builds a map keyed "type,id" and a
 * capped list, and saves the map through MyApp. onPostExecute then hands the status and the list
 * to onFinish. The base class gets no callback, so onFinish is the only path for the result.
 */
package com.alnora.ahjhs.total.user;

import android.view.View;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.total.model.CollectReturnObject;
import com.alnora.ahjhs.total.model.DecodeJSONObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerCall;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the favourites of the user (u_type, name = phone, pw) from the server and stores them as
 * MyApp's local collect list. The callback gets status 111 and the list (List of Object) on
 * success. setSelector caps how many entries the list holds (Integer.MAX_VALUE = all).
 */
public class GetRouteLineCollectAsyncTask extends ServerCall {

    public interface OnRouteLineCollectAsyncTaskFinish {
        void onRouteLineCollectAsyncTaskFinish(int status, Object o);
    }

    private int u_type;
    private String name;
    private String pw;
    private OnRouteLineCollectAsyncTaskFinish onFinish;
    /**
     * Caps only the returned list; the map saved to MyApp holds every entry. With selector 3 and 5
     * favourites, the callback gets 3 and MyApp gets 5.
     */
    private int selector = Integer.MAX_VALUE;
    /**
     * Stays null when the request fails or the reply does not parse.
     */
    private List<Object> result;

    public GetRouteLineCollectAsyncTask(int u_type, String name, String pw, OnRouteLineCollectAsyncTaskFinish onFinish, View progressView) {
        super(null, progressView);
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.onFinish = onFinish;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }

    @Override
    protected IOStatusObject call() {
        IOStatusObject io = ConnectServerObject.getCollectList(u_type, name, pw);
        if (io.getStatus() != IOStatusObject.STATUS_SUCCESS) {
            return io;
        }
        try {
            JSONArray array = new JSONArray(io.getRaw());
            HashMap<String, CollectReturnObject> map = new HashMap<String, CollectReturnObject>();
            result = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                CollectReturnObject c = DecodeJSONObject.getCollectReturnObject(array.getJSONObject(i));
                // Entries with the same type and id overwrite each other in the map, but each one
                // still enters the list while it has room.
                map.put(c.getObject_type_id() + "," + c.getComplex_id(), c);
                if (result.size() < selector) {
                    result.add(c);
                }
            }
            // Reached only after every element has decoded, so saveCollectList is not called for a
            // malformed reply.
            MyApp.getInstance().saveCollectList(map);
        } catch (JSONException e) {
            result = null;
            // The HTTP request succeeded but the body was unusable, so the status becomes
            // STATUS_FAILED.
            io.setStatus(IOStatusObject.STATUS_FAILED);
        }
        return io;
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        // super hides progressView; its own callback is null.
        super.onPostExecute(ioStatusObject);
        if (onFinish != null) {
            onFinish.onRouteLineCollectAsyncTaskFinish(ioStatusObject.getStatus(), result);
        }
    }
}
