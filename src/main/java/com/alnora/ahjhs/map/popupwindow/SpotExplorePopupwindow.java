/*
 * Extends the spot list popup with a visible action button that closes the popup and reports a
 * press to its listener. Rows and taps on spots work as in SpotAlikePopupwindow; only the title
 * and the button differ.
 */
package com.alnora.ahjhs.map.popupwindow;

import android.view.View;

import com.alnora.ahjhs.R;

/**
 * "Explore nearby": the explore spots (places not confirmed yet) with an "add a spot here"
 * button. A tap on a spot selects it as a tap on its marker would.
 */
public class SpotExplorePopupwindow extends SpotAlikePopupwindow {

    public interface OnAddSpotPressListener {
        void onAddSpotPress();
    }

    private OnAddSpotPressListener onAddSpotPressListener;

    public SpotExplorePopupwindow(View anchor) {
        super(anchor, R.string.txt_explore_title);
        action.setText(R.string.txt_add_spot);
        // The button's visibility is set explicitly here, so it shows only in this popup.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before reporting, so whatever the listener opens is not covered by this
                // popup.
                dismiss();
                if (onAddSpotPressListener != null) {
                    onAddSpotPressListener.onAddSpotPress();
                }
            }
        });
    }

    public void setOnAddSpotPressListener(OnAddSpotPressListener listener) {
        onAddSpotPressListener = listener;
    }
}
