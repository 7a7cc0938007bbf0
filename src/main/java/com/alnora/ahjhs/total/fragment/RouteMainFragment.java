/*
 * Shows the main menu for a route tour as a row of image buttons, each scaled to a quarter of the
 * screen width while keeping its bitmap's aspect ratio. All the data comes from the main tour held
 * by the MyApp singleton, which is cast to RouteDataObject. The audio button shows one of two
 * icons depending on whether the tour's audio data is complete; onViewCreated, setUserVisibleHint
 * and onResume each re-check this. Clicks open other activities, and the tour and simulator
 * buttons both end in gotoTour, which records the selected route and opens the guide map with two
 * boolean extras.
 */
package com.alnora.ahjhs.total.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.ShowFootListV2;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.total.QAActivity;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.tts.AudioPlayAsyncTask;
import com.alnora.ahjhs.tts.TourGuider;
import com.alnora.ahjhs.tts.VoiceDataReturn;

import java.util.List;

public class RouteMainFragment extends MyFragment implements View.OnClickListener {
    /**
     * Image buttons found in onCreateView; they stay null until the view exists, which the
     * visibility and resume checks rely on.
     */
    private ImageView iv_cover, iv_audiodown, iv_qaalone, iv_autotour, iv_youji, iv_simulator;
    /**
     * Bitmaps loaded in onViewCreated, used both to set the images and to read intrinsic sizes for
     * the height calculation.
     */
    BitmapDrawable drawable_youji = null, drawable_audiolist = null, drawable_offlinedownload = null, drawable_autotour = null, drawable_simulator = null, drawable_qaalone = null;
    /**
     * Cached result of the audio-completeness check; onClick and the refresh callbacks recompute
     * it before each use.
     */
    boolean bAudioCompleted = false;
    private static boolean bShiftDone = false;
    private AlertDialog mInfoDialog;

    private List<ITourData> spotList = null;

    public RouteMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("RouteMainFragment", "onCreateView1");
        View view = inflater.inflate(R.layout.view_route_main_fragment, container, false);
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        iv_youji = (ImageView) view.findViewById(R.id.iv_youji);
        iv_youji.setOnClickListener(this);
        iv_audiodown = (ImageView) view.findViewById(R.id.iv_audiodown);
        iv_audiodown.setOnClickListener(this);
        iv_qaalone = (ImageView) view.findViewById(R.id.iv_qaalone);
        iv_qaalone.setOnClickListener(this);
        iv_autotour = (ImageView) view.findViewById(R.id.iv_autotour);
        iv_autotour.setOnClickListener(this);
        iv_simulator = (ImageView) view.findViewById(R.id.iv_simulator);
        iv_simulator.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("RouteMainFragment", "onCreateView2");
        // Assumes the main tour data is a RouteDataObject; the cast fails for any other ITourData
        // type.
        ITourData soMain = MyApp.getInstance().getMainTourData("RouteMainFragment");
        RouteDataObject route = (RouteDataObject) soMain;
        bAudioCompleted = TourDataTool.isAudioDataCompleteByTourId(route.getTourId());

        drawable_youji = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.youji);
        drawable_offlinedownload = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.offlinedownload);
        drawable_audiolist = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.audiolist);
        drawable_autotour = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.autotour);
        drawable_simulator = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.simulator);
        drawable_qaalone = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.qaalone);

        iv_youji.setImageDrawable(drawable_youji);
        // A complete audio set shows the list icon; otherwise the offline-download icon is shown
        // until a later refresh finds the data complete.
        if (bAudioCompleted) {
            iv_audiodown.setImageDrawable(drawable_audiolist);
        } else {
            iv_audiodown.setImageDrawable(drawable_offlinedownload);
        }
        iv_autotour.setImageDrawable(drawable_autotour);
        iv_simulator.setImageDrawable(drawable_simulator);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each button gets a quarter of the screen width; e.g. 1080 px gives 270, and a 300x200
        // bitmap (ratio 1.5) then gets a height of 180 px.
        float width = (float) displayMetrics.widthPixels / 4;
        setHeight(iv_youji, (int) ((float) width / measureWidthHeightRatio(drawable_youji)));
        setHeight(iv_audiodown, (int) ((float) width / measureWidthHeightRatio(drawable_audiolist)));
        setHeight(iv_autotour, (int) ((float) width / measureWidthHeightRatio(drawable_autotour)));
        setHeight(iv_simulator, (int) ((float) width / measureWidthHeightRatio(drawable_autotour)));

        // Horizontal offset that centres the Q&A bitmap in a quarter-width slot: with a slot of
        // 270 and an intrinsic width of 150, the X position is (270 - 150) / 2 = 60.
        int iQaalone = (int) (width - drawable_qaalone.getIntrinsicWidth()) / 2;
        iv_qaalone.setX(iQaalone);
    }

    // 依序播放 spotList 中各景點的語音，播完一個後接著播下一個
    private void loadAudio(final int index) {
        // Stops when the list is null or the index passes the last element; each next call starts
        // only from the previous task's callback, so clips never overlap.
        if (spotList != null && index < spotList.size()) {
            ITourData itData = spotList.get(index);
            // The language for speech is derived from the spot's own brief text, so one list can
            // mix languages.
            VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itData, OtherUtil.getLangType(itData.getTtsBrief()));
            AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    MyApp.saveLog("loadAudio   " + index, "Logsort1.txt");
                    loadAudio(index + 1);
                }
            });
            audioPlayAsyncTask.execute();
        }
    }

    /**
     * Width divided by height of the bitmap's intrinsic size, returning 0 for a null drawable.
     */
    private float measureWidthHeightRatio(Drawable drawable) {
        return (drawable != null) ? (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : 0;
    }

    /**
     * Changes the existing layout params object in place without asking for a new layout; it is
     * called from onViewCreated, before the first layout pass reads the height.
     */
    private void setHeight(View view, int height) {
        if (view != null) {
            ViewGroup.LayoutParams LP = view.getLayoutParams();
            LP.height = height;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all five buttons, and the view id selects the action.
        switch (v.getId()) {
            case R.id.iv_qaalone:
                Intent intent = new Intent(getActivity(), QAActivity.class);
                startActivity(intent);
                Log.e("RouteMainFragment", "iv_qaalone called");
                break;
            case R.id.iv_audiodown:
                ITourData mainTourData = MyApp.getInstance().getMainTourData("");
                int iMainType = mainTourData.getTourType();
                // Re-checked on every click so the choice below reflects audio downloaded since
                // the view was created.
                bAudioCompleted = TourDataTool.isAudioDataCompleteByTourId(mainTourData.getTourId());
                // Complete audio opens the voice activity with mode 2 and the tour's ids and name;
                // otherwise the whole tour object is passed with the flag set to true.
                if (bAudioCompleted) {
                    MyApp.startCityTrueVoiceActivity_with_input(getActivity(), 2, mainTourData.getId(), iMainType, mainTourData.getTourName(), false);
                } else {
                    MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), mainTourData, true);
                }
                Log.e("RouteMainFragment", "iv_truevoice called");
                break;
            case R.id.iv_youji:
                Intent intent1 = new Intent(getActivity(), ShowFootListV2.class);
                startActivity(intent1);
                Log.e("RouteMainFragment", "iv_youji called");
                break;
            case R.id.iv_simulator:
                createRelocationDialog();
                Log.e("RouteMainFragment", "iv_autotour called");
                break;
            case R.id.iv_autotour:
                gotoTour(false, false);
                Log.e("RouteMainFragment", "iv_autotour called");
                break;
        }
    }

    /**
     * AlertDialog form of the simulator choice; it is kept in mInfoDialog so dismissInfoDialog can
     * close it before another is built.
     */
    public void createRelocationDialog1() {
        String strFromCity = "";
        String strToCity = "";
        ITourData soMain = MyApp.getInstance().getMainTourData("RouteMainFragment");
        RouteDataObject route = (RouteDataObject) soMain;
        // Either city name stays empty when the route or that end of it is missing, and the button
        // label is then formatted with an empty name.
        if (route != null) {
            ITourData itData = route.itCityStart;
            if (itData != null) {
                strFromCity = itData.getTourName();
            }
            itData = route.itCityEnd;
            if (itData != null) {
                strToCity = itData.getTourName();
            }
        }
        dismissInfoDialog();
        String strTextBody = getString(R.string.txt_movetoappsimulation);
        String strTextButton = getString(R.string.txt_trysimulation);
        // One format string gives both labels, filled with the start city for the positive button
        // and the end city for the negative one.
        String strTextOk = String.format(strTextButton, strFromCity);
        String strTextCancel = String.format(strTextButton, strToCity);
        mInfoDialog = new AlertDialog.Builder(getContext(), R.style.dialog_material_design).setIcon(R.drawable.icon).setTitle(getString(R.string.text_tips)).setMessage(strTextBody).setPositiveButton(strTextOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The positive button simulates from the route start (isFromStart true); the
                // negative one uses the other end (false).
                gotoTour(true, true);
                dialog.dismiss();
            }
        }).setNegativeButton(strTextCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                gotoTour(true, false);
                dialog.dismiss();
            }
        }).create();
        mInfoDialog.show();
        // Buttons are read after show(), when the dialog has created them; turning off all-caps
        // keeps the city names in their own letter case.
        Button bPositive = mInfoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (bPositive != null) {
            bPositive.setAllCaps(false);
        }
        bPositive = mInfoDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (bPositive != null) {
            bPositive.setAllCaps(false);
        }
    }

    /**
     * DialogPlus form of the same choice, reached from the simulator button; it cannot be closed
     * by tapping outside and is not stored in mInfoDialog, so dismissInfoDialog does not affect
     * it.
     */
    public void createRelocationDialog() {
        String strFromCity = "";
        String strToCity = "";
        ITourData soMain = MyApp.getInstance().getMainTourData("RouteMainFragment");
        RouteDataObject route = (RouteDataObject) soMain;
        if (route != null) {
            ITourData itData = route.itCityStart;
            if (itData != null) {
                strFromCity = itData.getTourName();
            }
            itData = route.itCityEnd;
            if (itData != null) {
                strToCity = itData.getTourName();
            }
        }
        dismissInfoDialog();
        String strTextBody = getString(R.string.txt_movetoappsimulation);
        String strTextButton = getString(R.string.txt_trysimulation);
        String strTextOk = String.format(strTextButton, strFromCity);
        String strTextCancel = String.format(strTextButton, strToCity);

        DialogPlus dialogPlus = new DialogPlus(getActivity());
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(strTextBody);
        dialogPlus.setPositiveButtonText(strTextOk);
        dialogPlus.setNegativeButtonText(strTextCancel);
        dialogPlus.setEditTextVisible(false, "");
        dialogPlus.setClose(true);
        // Positive starts the simulation from the start city, negative from the end city; each
        // handler closes the dialog after starting the activity.
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, true);
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, false);
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Closes the last AlertDialog if one was made; the reference is kept, so calling this again
     * only dismisses the same dialog again.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Starts the guide map for the main tour; isSimulator and isFromStart pass straight through as
     * the "issimulator" and "isFromStart" extras.
     */
    private void gotoTour(boolean isSimulator, boolean isFromStart) {
        ITourData itData = MyApp.getInstance().getMainTourData("RouteMainFrag gotoTour");
        int id = -1;
        int type = itData.getTourType();
        // Only when the tour type equals 13 is the data cast to RouteDataObject and its id read;
        // for any other type the id stays -1 and no last-selected spot is saved.
        if (type == 13) {
            RouteDataObject object = (RouteDataObject) itData;
            id = object.getId();
        }
        if(id >= 0) {
            TourDataTool.setLast_select_spot(id, type, "RouteMainFragment gotoTour");
        }
        Intent intent = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
        intent.putExtra("issimulator", isSimulator);
        intent.putExtra("isFromStart", isFromStart);
        getContext().startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("routefragment", "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            ITourData soMain = MyApp.getInstance().getMainTourData("RouteMainFragment");
            if (soMain != null && iv_audiodown != null) {
                RouteDataObject route = (RouteDataObject) soMain;
                bAudioCompleted = TourDataTool.isAudioDataCompleteByTourId(route.getTourId());
                // The icon only moves to the list form and never back, since audio data is only
                // expected to become complete.
                if (bAudioCompleted) {
                    iv_audiodown.setImageDrawable(drawable_audiolist);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ITourData soMain = MyApp.getInstance().getMainTourData("RouteMainFragment");
        if (soMain != null && iv_audiodown != null) {
            RouteDataObject route = (RouteDataObject) soMain;
            bAudioCompleted = TourDataTool.isAudioDataCompleteByTourId(route.getTourId());
            if (bAudioCompleted) {
                iv_audiodown.setImageDrawable(drawable_audiolist);
            }
        }
    }
}
