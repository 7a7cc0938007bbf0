/*
 * Loads the legend categories once per process. The first getInstance call reads the JSON,
 * preferring a copy in the main resource folder over the bundled asset, parses it with Gson, hands
 * the result to SpotIndexForTypeSeriable and then resets every check to its default. A parse
 * failure is only logged and leaves the category list as it was; since the instance already
 * exists, later calls never retry.
 */
package com.alnora.ahjhs.ForJson;

import android.text.TextUtils;
import android.util.Log;

import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.AssetsUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

/**
 * The spot categories of the app (the map legend): read once from the main resource folder into
 * SpotIndexForTypeSeriable.
 */
public class SpotTypeClass {

    private static final String TAG = "SpotTypeClass";

    /** File in DefinitionAdv.getMainResourcefolder() listing the categories. */
    public static final String SPOT_TYPE_FILE = "spottype.json";

    private static SpotTypeClass instance;

    private SpotTypeClass() {
    }

    /** The instance; the first call reads the categories. */
    public static synchronized SpotTypeClass getInstance() {
        if (instance == null) {
            instance = new SpotTypeClass();
            // Runs inside the synchronized getInstance, so two threads cannot both load.
            instance.load();
        }
        return instance;
    }

    /**
     * The categories (JSON array of Spotindex) from the main resource folder, else from the
     * bundled assets (mainresourse/spottype.json); then every category gets its default check.
     */
    private void load() {
        File file = new File(DefinitionAdv.getMainResourcefolder(), SPOT_TYPE_FILE);
        String json = file.isFile() ? FileUtil.readFileContext(file)
                : TextUtils.join("\n", AssetsUtil.readTxtArray("mainresourse/" + SPOT_TYPE_FILE));
        try {
            Spotindex[] list = new Gson().fromJson(json, Spotindex[].class);
            // Gson returns null for empty input, so an empty file leaves the previous categories
            // untouched.
            if (list != null) {
                SpotIndexForTypeSeriable.getInstance().setSpotIndexs(Arrays.asList(list));
                resetallwebckeckstatiu();
            }
        } catch (Exception e) {
            Log.e(TAG, "spot types unreadable: " + e);
        }
    }

    /** Resets every category to its default check state. */
    public void resetallwebckeckstatiu() {
        SpotIndexForTypeSeriable types = SpotIndexForTypeSeriable.getInstance();
        for (int i = 0; i < types.getmSpotindexSize(); i++) {
            Spotindex index = types.getSpotindex(i);
            if (index != null) {
                // Copies the JSON default (web_check == 1) into the live state, discarding any
                // toggles made since.
                index.setChecked(index.isWebCheck());
            }
        }
    }
}
