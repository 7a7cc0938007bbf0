package com.alnora.ahjhs.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;

import java.io.File;

/**
 * The panel for a tapped map marker, laid over the bottom of the screen: picture, name, and
 * buttons to play, enter (the sub-map), show the detail, navigate there and report an error,
 * plus a close button. Each press is reported to mOnMapClickStateChangedListener with the shown
 * object and one of the MapClickState_* codes.
 */
public class NewMapClick {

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

    private static final int THUMB_DP = 64;

    private final Activity activity;
    private final LinearLayout panel;
    private final ImageView image;
    private final TextView name;
    private ITourData tourData = null;

    public NewMapClick(Activity activity) {
        this.activity = activity;
        Context context = activity;
        int pad = dp(8);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);
        panel.setClickable(true);
        panel.setVisibility(View.GONE);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        top.addView(image, new LinearLayout.LayoutParams(dp(THUMB_DP), dp(THUMB_DP)));
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setPadding(pad, 0, pad, 0);
        name.setOnClickListener(buttonListener(MapClickState_Detail));
        image.setOnClickListener(buttonListener(MapClickState_Detail));
        top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageButton close = iconButton(context, android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITourData td = tourData;
                hide();
                report(td, MapClickState_Close);
            }
        });
        top.addView(close);
        panel.addView(top);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        addButton(buttons, android.R.drawable.ic_media_play, MapClickState_Play);
        addButton(buttons, android.R.drawable.ic_menu_mapmode, MapClickState_Enter);
        addButton(buttons, android.R.drawable.ic_menu_info_details, MapClickState_Detail);
        addButton(buttons, android.R.drawable.ic_menu_directions, MapClickState_Guide);
        addButton(buttons, android.R.drawable.ic_menu_report_image, MapClickState_Calib);
        panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** Shows the panel for the object (null is ignored). */
    public void show(ITourData td) {
        if (td == null) {
            return;
        }
        tourData = td;
        String text = td.getTourName();
        name.setText(text == null ? "" : text);
        resetImage(td);
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE && panel.getParent() != null;
    }

    /** Reloads the picture, e.g. after its download finished, when the object is the one shown. */
    public void resetImage(ITourData td) {
        if (td == null || (tourData != null && td.getTourId() != tourData.getTourId())) {
            return;
        }
        Bitmap bmp = null;
        String path = td.getThumbPath();
        if (path != null && path.length() > 0 && new File(path).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            bmp = BitmapFactory.decodeFile(path, opts);
        }
        if (bmp != null) {
            image.setImageBitmap(bmp);
        } else {
            image.setImageResource(R.drawable.defaultpicture);
        }
    }

    private void addButton(LinearLayout row, int icon, int state) {
        ImageButton b = iconButton(row.getContext(), icon);
        b.setOnClickListener(buttonListener(state));
        row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private static ImageButton iconButton(Context context, int icon) {
        ImageButton b = new ImageButton(context);
        b.setImageResource(icon);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    private View.OnClickListener buttonListener(final int state) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(tourData, state);
            }
        };
    }

    private void report(ITourData td, int state) {
        if (mOnMapClickStateChangedListener != null) {
            mOnMapClickStateChangedListener.onMapClickStateChanged(td, state);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
