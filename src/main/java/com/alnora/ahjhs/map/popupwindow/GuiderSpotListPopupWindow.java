/*
 * Builds a list of the places in the current city or scene, sorted by distance from the user, and
 * marks the ones whose id is among GlobalParam's played point tags. show collects and sorts the
 * places, builds one text row per place in the same order and opens the popup. A tap goes through
 * ListPopup.onItemClick to onRow, which uses the position as an index into the same places list
 * and hands that place to the screen's markerClick.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.app.Activity;
import android.view.View;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.GlobalParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places (scenes and spots) of the area being guided, nearest first, with their distance and
 * whether they were played. A tap selects the place as a tap on its marker would.
 */
public class GuiderSpotListPopupWindow extends ListPopup {

    /**
     * Kept in the same order as the rows, so a row position indexes the tapped place.
     */
    private final List<ITourData> places = new ArrayList<ITourData>();

    public GuiderSpotListPopupWindow(View anchor, Activity activity) {
        super(anchor, R.string.txt_spot_list_title);
    }

    @Override
    public void show() {
        ITourData area = MyApp.getLastSelectTourData();
        // Falls back to the main tour data when the last selection is neither a city nor a scene;
        // if that is neither too, the list is empty.
        if (!(area instanceof CityObject || area instanceof SceneObject)) {
            area = MyApp.getInstance().getMainTourData("GuiderSpotListPopupWindow");
        }
        places.clear();
        places.addAll(area instanceof CityObject ? ((CityObject) area).getAllITourData()
                : area instanceof SceneObject ? ((SceneObject) area).getAllITourData() : new ArrayList<ITourData>());
        final GlobalParam gp = GlobalParam.getInstance();
        Collections.sort(places, new Comparator<ITourData>() {
            @Override
            public int compare(ITourData a, ITourData b) {
                // An unknown distance (-1) sorts last.
                return Integer.compareUnsigned(gp.getToDistNew(a.getTourLat(), a.getTourLng()),
                        gp.getToDistNew(b.getTourLat(), b.getTourLng()));
            }
        });
        // The tag ids are collected once, so each row needs only a contains check.
        List<Integer> played = new ArrayList<Integer>();
        for (PointTag pt : gp.getPointTagList()) {
            played.add(pt.getTagId());
        }
        List<String> rows = new ArrayList<String>();
        for (ITourData td : places) {
            // A row reads as name, two spaces, formatted distance, then "  · " and the played mark
            // when the place's id is among the tag ids.
            rows.add(td.getTourName() + "  " + OtherUtil.FormatDistanceNew(gp.getToDistNew(td.getTourLat(), td.getTourLng()), "1")
                    + (played.contains(td.getTourId()) ? "  · " + anchor.getContext().getString(R.string.txt_played_mark) : ""));
        }
        setRows(rows);
        super.show();
    }

    @Override
    protected void onRow(int position) {
        // Runs after ListPopup has dismissed this popup; with no IMapAction screen found, the tap
        // does nothing.
        IMapAction screen = mapAction();
        if (screen != null) {
            screen.markerClick(places.get(position));
        }
    }
}
