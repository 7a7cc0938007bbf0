/*
 * Runs one GET of tour/home for the month, decodes the reply with Gson in the background, and
 * keeps the resulting MainActivityDataReturn in result until onPostExecute passes it to the
 * callback. Failures never throw: a failed request keeps its status, and a reply of the wrong
 * shape becomes STATUS_FAILED, both with no lists.
 */
package com.alnora.ahjhs.total.network;

import android.view.View;

import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.total.fragment.MainActivityDataReturn;
import com.alnora.ahjhs.total.model.ModelCityObject;
import com.alnora.ahjhs.total.model.RecommendObject;
import com.alnora.ahjhs.total.model.ThemePlayObject;
import com.alnora.ahjhs.total.model.TopRecommendObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the home-page data for the given month and hands a MainActivityDataReturn to the
 * callback on the UI thread. progressView, when given, is shown while the request runs. The
 * last argument (isUseCache) is passed as false by the only caller; its meaning is not visible in
 * the code and it is kept only.
 */
public class GetAllDataAsyncTask extends ServerCall {
    private int month;
    private ServerConnectionReturn2 serverConnectionReturn2;
    private boolean isUseCache;
    /**
     * Written in call() on the worker thread, then read in onPostExecute once that step has
     * finished.
     */
    private MainActivityDataReturn result;

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn2, View progressView, boolean isUseCache) {
        super(null, progressView);
        this.month = month;
        this.serverConnectionReturn2 = serverConnectionReturn2;
        this.isUseCache = isUseCache;
    }

    @Override
    protected IOStatusObject call() {
        IOStatusObject io = ConnectServerObject.get("tour/home?month=" + month);
        result = data(io);
        return io;
    }

    private static MainActivityDataReturn data(IOStatusObject io) {
        // Passes the request status on, for example 404 or -1, with no lists.
        if (io.getStatus() != IOStatusObject.STATUS_SUCCESS) {
            return new MainActivityDataReturn(io.getStatus(), null);
        }
        try {
            // Parse errors and Gson errors are RuntimeExceptions, so the catch below handles them.
            JsonObject o = JsonParser.parseString(io.getRaw()).getAsJsonObject();
            List<Object> lists = new ArrayList<Object>();
            lists.add(list(o, "top", TopRecommendObject[].class));
            lists.add(list(o, "recommend", RecommendObject[].class));
            lists.add(list(o, "season", ModelCityObject[].class));
            lists.add(list(o, "theme", ThemePlayObject[].class));
            // Pads positions 4 to 8 with empty lists so that voice lands at index 9: after the
            // four lists above the size is 4, five empty lists bring it to 9, and the add below
            // makes 10.
            while (lists.size() < 9) {
                lists.add(new ArrayList<Object>());
            }
            lists.add(list(o, "voice", CityOrCountryVoiceJSONObject[].class));
            return new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, lists);
        } catch (RuntimeException e) {
            return new MainActivityDataReturn(IOStatusObject.STATUS_FAILED, null);
        }
    }

    private static List<Object> list(JsonObject o, String key, Class<? extends Object[]> c) {
        // A missing key gives a null element; Gson turns that into null, and this method turns it
        // into an empty mutable list.
        Object[] items = new Gson().fromJson(o.get(key), c);
        return items == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(items));
    }

    @Override
    protected void onPostExecute(IOStatusObject ioStatusObject) {
        // super hides progressView and has no callback of its own, since the constructor passes
        // null.
        super.onPostExecute(ioStatusObject);
        if (serverConnectionReturn2 != null) {
            serverConnectionReturn2.ServerConnectionReturn2(result);
        }
    }
}
