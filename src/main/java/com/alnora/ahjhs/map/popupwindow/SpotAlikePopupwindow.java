/*
 * Holds a list of SpotPlace objects and shows their tour names as rows, one per place in the same
 * order. A tap goes through ListPopup's handling to onRow, which looks up the place by position
 * and passes it to the screen's markerClick. The package-private constructor lets a subclass reuse
 * this behaviour with another title.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.view.View;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.map.IMapAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The spots behind an "alike" marker (several similar places, e.g. toilets). A tap on a spot
 * selects it as a tap on its marker would.
 */
public class SpotAlikePopupwindow extends ListPopup {

    /**
     * Protected, so subclasses share the same rows and tap handling.
     */
    protected final List<SpotPlace> spotPlaces = new ArrayList<SpotPlace>();

    public SpotAlikePopupwindow(View anchor) {
        this(anchor, R.string.txt_alike_title);
    }

    SpotAlikePopupwindow(View anchor, int titleRes) {
        super(anchor, titleRes);
    }

    /** The spots to list (null for none). */
    public void setExploreSpotPlaces(List<SpotPlace> list) {
        spotPlaces.clear();
        List<String> names = new ArrayList<String>();
        // Places and names are added in one loop, so a row position always indexes its place; null
        // gives an empty list.
        for (SpotPlace sp : list == null ? new ArrayList<SpotPlace>() : list) {
            spotPlaces.add(sp);
            names.add(sp.getTourName());
        }
        setRows(names);
    }

    @Override
    protected void onRow(int position) {
        // Runs after the popup has closed; with no IMapAction screen, nothing happens.
        IMapAction screen = mapAction();
        if (screen != null) {
            screen.markerClick(spotPlaces.get(position));
        }
    }
}
