package com.alnora.ahjhs.ForJson;

import android.util.Log;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
            instance.load();
        }
        return instance;
    }

    private void load() {
        List<Spotindex> list = readSpotTypes(new File(DefinitionAdv.getMainResourcefolder(), SPOT_TYPE_FILE));
        if (!list.isEmpty()) {
            SpotIndexForTypeSeriable.getInstance().setSpotIndexs(list);
        }
    }

    /** The categories in the file; empty when it is missing or unreadable. */
    private List<Spotindex> readSpotTypes(File file) {
        List<Spotindex> list = new ArrayList<Spotindex>();
        if (!file.isFile()) {
            Log.v(TAG, "no spot type file " + file);
            return list;
        }
        // GAP parse the spot-type list (id, name, spot_icon_web, spot_icon_web_select,
        // web_check per category; format decided with the tour data) into Spotindex entries.
        return list;
    }

    /** Resets every category to its default check state. */
    public void resetallwebckeckstatiu() {
        SpotIndexForTypeSeriable types = SpotIndexForTypeSeriable.getInstance();
        for (int i = 0; i < types.getmSpotindexSize(); i++) {
            Spotindex index = types.getSpotindex(i);
            if (index != null) {
                index.setChecked(index.isWebCheck());
            }
        }
    }
}
