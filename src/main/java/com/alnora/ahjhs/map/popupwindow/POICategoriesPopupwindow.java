/*
 * Binds the spot types from GlobalParam.getDisplaySpotindex to a multiple-choice list and writes
 * each tap back to the type and to GlobalParam, then runs a callback. The static bindTypes is
 * shared with GuideSettingPopupwindow; show here rebinds the list on every opening and then opens
 * the popup through ListPopup.show. Because bindTypes replaces the list's item-click listener, a
 * tap switches a type without closing the popup and never reaches onRow.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter of the point-of-interest categories (spot types) shown on the map: one check per type
 * of the main tour (GlobalParam.getDisplaySpotindex), stored with GlobalParam.spotTypeSelected;
 * each change is reported through OnSpotCategoriesChangedListener. The guide screen creates it but
 * never shows it; GuideSettingPopupwindow offers the same list.
 */
public class POICategoriesPopupwindow extends ListPopup {

    public interface OnSpotCategoriesChangedListener {
        void onSpotCategoriesChanged();
    }

    /**
     * Read at tap time, so it may be set after show.
     */
    private OnSpotCategoriesChangedListener onSpotCategoriesChangedListener;

    public POICategoriesPopupwindow(View anchor) {
        super(anchor, R.string.txt_spot_types);
        // Needed for setItemChecked and isItemChecked to keep a check state per row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    public void setOnSpotCategoriesChangedListener(OnSpotCategoriesChangedListener listener) {
        onSpotCategoriesChangedListener = listener;
    }

    @Override
    public void show() {
        // Rebinding on each show reloads the check states from the types, so changes made
        // elsewhere appear.
        bindTypes(listView, new Runnable() {
            @Override
            public void run() {
                if (onSpotCategoriesChangedListener != null) {
                    onSpotCategoriesChangedListener.onSpotCategoriesChanged();
                }
            }
        });
        super.show();
    }

    /** Fills the multiple-choice list with the spot types; a tap switches one and runs changed. */
    static void bindTypes(final ListView list, final Runnable changed) {
        // This list is held by the click listener, so positions map to the types as they were at
        // bind time.
        final List<Spotindex> types = GlobalParam.getDisplaySpotindex();
        List<String> names = new ArrayList<String>();
        for (Spotindex t : types) {
            names.add(t.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // The stored state of each type sets the initial check marks, row for row.
        for (int i = 0; i < types.size(); i++) {
            list.setItemChecked(i, types.get(i).isChecked());
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time the item-click listener runs, the ListView has already toggled the
                // row, so isItemChecked gives the new state.
                types.get(position).setChecked(list.isItemChecked(position));
                GlobalParam.spotTypeSelected(types.get(position), list.isItemChecked(position));
                // Runs after both writes, so a listener that redraws markers sees the new
                // selection.
                changed.run();
            }
        });
    }
}
