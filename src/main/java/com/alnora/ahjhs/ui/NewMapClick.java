/*
 * Builds the marker panel once, adds it to the activity's content view, and routes all its clicks
 * through one onClick. show() remembers the object and fills in its name and picture; resetImage()
 * can refresh the picture later, but only for that same object. onClick turns the view id into a
 * state code, hides the panel for Close, and then passes the remembered object and the code to the
 * listener. The listener field is public and may stay null, in which case a click only hides the
 * panel.
 */
package com.alnora.ahjhs.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;

import java.io.File;

/**
 * The panel for a tapped map marker (view_map_click), laid over the bottom of the screen:
 * picture, name, and buttons to play, enter (the sub-map), show the detail, navigate there and
 * report an error, plus a close button. Each press is reported to mOnMapClickStateChangedListener
 * with the shown object and one of the MapClickState_* codes; a tap on the picture or the name
 * shows the detail.
 */
public class NewMapClick implements View.OnClickListener {

    public interface OnMapClickStateChangedListener {
        void onMapClickStateChanged(ITourData td, int type);
    }

    public static final int MapClickState_Play = 1;
    public static final int MapClickState_Enter = 2;
    public static final int MapClickState_Detail = 3;
    /** The panel was closed; the selection is cleared. */
    public static final int MapClickState_Close = 4;
    public static final int MapClickState_Guide = 5;
    public static final int MapClickState_Calib = 6;

    /** Hears the panel's buttons. */
    public OnMapClickStateChangedListener mOnMapClickStateChangedListener;

    /**
     * BUTTONS and STATES are parallel: the view at index i reports STATES[i], so both arrays must
     * change together. The picture and the name both map to Detail.
     */
    private static final int[] BUTTONS = {R.id.btn_map_click_play, R.id.btn_map_click_enter, R.id.btn_map_click_detail,
            R.id.btn_map_click_close, R.id.btn_map_click_guide, R.id.btn_map_click_calib, R.id.iv_map_click_pic, R.id.tv_map_click_name};
    private static final int[] STATES = {MapClickState_Play, MapClickState_Enter, MapClickState_Detail,
            MapClickState_Close, MapClickState_Guide, MapClickState_Calib, MapClickState_Detail, MapClickState_Detail};

    private final View panel;
    private final ImageView image;
    private final TextView name;
    /**
     * Stays null until the first show(), so a click before that reports a null object.
     */
    private ITourData tourData = null;

    public NewMapClick(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated against the content view without attaching, so its layout params come from that
        // parent; the panel is added explicitly below.
        panel = LayoutInflater.from(activity).inflate(R.layout.view_map_click, content, false);
        image = (ImageView) panel.findViewById(R.id.iv_map_click_pic);
        name = (TextView) panel.findViewById(R.id.tv_map_click_name);
        for (int id : BUTTONS) {
            panel.findViewById(id).setOnClickListener(this);
        }
        content.addView(panel);
    }

    /** Shows the panel for the object (null is ignored). */
    public void show(ITourData td) {
        if (td == null) {
            return;
        }
        tourData = td;
        name.setText(td.getTourName());
        resetImage(td);
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /** Reloads the picture, e.g. after its download finished, when the object is the one shown. */
    public void resetImage(ITourData td) {
        // Skips objects other than the shown one, compared by id. Before any show() tourData is
        // null, and any object passes.
        if (td == null || (tourData != null && td.getTourId() != tourData.getTourId())) {
            return;
        }
        String path = td.getThumbPath();
        Bitmap bmp = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bmp != null) {
            image.setImageBitmap(bmp);
        } else {
            image.setImageResource(R.drawable.defaultpicture);
        }
    }

    @Override
    public void onClick(View v) {
        // A view id that is not in BUTTONS leaves state 0. Example: a tap on tv_map_click_name
        // matches index 7, so state becomes STATES[7], which is Detail (3).
        int state = 0;
        for (int i = 0; i < BUTTONS.length; i++) {
            state = BUTTONS[i] == v.getId() ? STATES[i] : state;
        }
        if (state == MapClickState_Close) {
            hide();
        }
        if (mOnMapClickStateChangedListener != null) {
            mOnMapClickStateChangedListener.onMapClickStateChanged(tourData, state);
        }
    }
}
