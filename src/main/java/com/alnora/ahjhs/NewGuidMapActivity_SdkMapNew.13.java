package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.newmodule.NewModuleCityActivity;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;

/**
 * This is the map screen. It routes marker click actions, keeps the autoplay button in sync,
 * animates the footprint buttons, and shows the progress and no-network dialogs.
 */
@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity
        implements View.OnClickListener, RingPlayer.OnStateChangedListener,
        TtsService.OnTtsStateChangedListener, IMapAction,
        NewMapClick.OnMapClickStateChangedListener {
    View view;

    private ImageView btn_show_bottom_sheet;    //底下更多按鈕，展開bottom sheet
    RelativeLayout showbottom_spotdisplay;
    private AbstractMapLayout mapLayout; //地圖layout的物件
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    private PlayButtonGeneral btn_autoplay;

    /**
     * type picks the action: 2 enter, 1 play, 3 detail, 5 guide, 6 calib, 4 clear selection. A
     * null td is only logged, and the previous selection is kept.
     */
    @Override
    public void onMapClickStateChanged(ITourData td, int type) {
        MyApp.saveLog("onMapClickStateChanged called", "markerClick.log");

        if (td == null) {
            MyApp.saveLog("onMapClickStateChanged called td == null", "markerClick.log");
        }
        else {
            setSelectObject(td);

            // A SubObject selection is swapped for its parent spot from allSpotCacheList, so play,
            // guide and calib act on the parent. Enter, detail and the play network check still
            // use the clicked td. If no parent is cached, the SubObject stays selected.
            if (selectObject instanceof SubObject) {
                ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectObject.getTourId());
                if (tmpTd != null) {
                    setSelectObject(tmpTd);
                }
            }

            // 2: enter, 1: play, 3: detail, 5: guide, 6: calib, 4: clear selection
            if (type == 2) {
                MyApp.saveLog("sceneMapFull MapClickState_Enter called", "markerClick.log");
                if (td.getTourType() == 3) {
                    // This cast relies on every tour type 3 object being a SpotPlace. Any other
                    // class with that type throws ClassCastException here.
                    SpotPlace sPlace = (SpotPlace) td;
                    Intent intent = new Intent(this, NewModuleCityActivity.class);
                    Bundle bundle = new Bundle();
                    DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject();
                    downloadDataPackageObject.id = sPlace.getId();
                    downloadDataPackageObject.type = sPlace.getTourType();
                    downloadDataPackageObject.name = sPlace.getTourName();
                    downloadDataPackageObject.ActivityStyleType = 2;

                    bundle.putSerializable("object", downloadDataPackageObject);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    // The last selected spot is recorded before entering the sub map so it can be
                    // restored later.
                    TourDataTool.setLast_select_spot(td.getId(), td.getTourType(), "NewGuidMapActivity_SdkMapNew NewMapClick.MapClickState_Enter");
                    sceneMapFull(td.getTourId()); //進入子地圖full
                }
            }
            else if (type == 1) {
                MyApp.saveLog("sceneMapFull MapClickState_Play called", "markerClick.log");

                // When true, there is no network and the file is not downloaded. In that case the
                // no-audio dialog replaces playback.
                boolean bThree = MyApp.ThreeNetWorkCondition(td);
                Log.e("testclick", "-------------> dev bThree = " + bThree);
                Log.e("testclick", "-------------> dev " + "td.isAudio() = " + td.isAudioFlag());
                if (bThree) { //沒有網路而且 檔案沒有下載
                    createNoAudioDialog();
                }
                else {
                    // Navigation is prepared with the selected, possibly parent, spot before
                    // markerClick so it is ready if the guide is opened.
                    thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(), selectObject.getTourName());
                    markerClick();
                }


            }
            else if (type == 3) {
                MyApp.saveLog("MapClickState_Detail called", "markerClick.log");
                startSceneOrSpotPlaceShow(td);
            }
            else if (type == 5) {
                MyApp.saveLog("MapClickState_Guide called", "markerClick.log");
                thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(), selectObject.getTourName());
                thirdpartyNavigationUtil.show();
            }
            else if (type == 6) {
                MyApp.saveLog("MapClickState_Calib called", "markerClick.log");

                createCalibSelectDialog(selectObject);
            }
            else if (type == 4) {
                // The selection is cleared after 300 ms on record_handler instead of at once.
                // mapLayout is read when the runnable runs, not when it is posted.
                record_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapLayout.clearSelectMarker();
                    }
                }, 300);
            }
        }
    }

    private void RefreshAutoPlay() {
        MyApp.saveLog(" RefreshAutoPlay GlobalParam.getAppAutoPlay() = " + GlobalParam.getAppAutoPlay(), "getAppAutoPlay.log");

        btn_autoplay.play(GlobalParam.getAppAutoPlay());

    }

    private void setAppAutoPlay(boolean status, boolean bSetSharedPref) {
        MyApp.saveLog(" setAppAutoPlay status = " + status, "getAppAutoPlay.log");
        GlobalParam.setAppAutoPlay(status, bSetSharedPref, "NewGuidMapActivity_SdkMapNew");

        // Turning autoplay off hides the bottom sheet button and spot display. Turning it on does
        // not show them again.
        if (status == false) {  //只要是false, 就把全部禁用
            showbottom_spotdisplay.setVisibility(View.GONE);
            btn_show_bottom_sheet.setVisibility(View.INVISIBLE);
            MyApp.saveLog(" setAppAutoPlay inside ", "getAppAutoPlay.log");
        }

        // This runs after GlobalParam is updated, so the button reflects the new value.
        RefreshAutoPlay();
    }

    private Button btn_camera, btn_newstory, btn_viewstory, btn_ctrl;
    private RelativeLayout rl_btns;
    private int btn_camera_radius = 0,
            btn_recording_radius = 0,
            btn_note_radius = 0,
            btn_ctrl_radius = 0;
    private boolean isOtherButtonShow = false;


    private void initBottomButtons() {
        // All four buttons share one 80dp size, and that size is also the radius used in the
        // fly-in offsets.
        int size = dp2Px(this, 80);
        btn_camera_radius = size;
        btn_recording_radius = size;
        btn_note_radius = size;
        btn_ctrl_radius = size;


        rl_btns = (RelativeLayout) findViewById(R.id.rl_btns);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_camera.setWidth(size);
        btn_camera.setHeight(size);
        btn_newstory = (Button) findViewById(R.id.btn_newstory);
        btn_newstory.setWidth(size);
        btn_newstory.setHeight(size);
        btn_viewstory = (Button) findViewById(R.id.btn_viewstory);
        btn_viewstory.setWidth(size);
        btn_viewstory.setHeight(size);
        btn_ctrl = (Button) findViewById(R.id.btn_ctrl);
        btn_ctrl.setWidth(size);
        btn_ctrl.setHeight(size);
        btn_ctrl.setBackgroundResource(R.drawable.btn_map);
        btn_ctrl.setText(getString(R.string.txt_record_footprint));
        btn_ctrl.setOnClickListener(onclicklistener);
        btn_camera.setOnClickListener(onclicklistener);
        btn_newstory.setOnClickListener(onclicklistener);
        btn_viewstory.setOnClickListener(onclicklistener);
        // The buttons start hidden and btn_ctrl starts in its "record footprint" state.
        hideButtons();
    }

    private void showButtons() {
        AnimationSet btn_recording_animation_set = new AnimationSet(false);
        AnimationSet btn_camera_animation_set = new AnimationSet(false);
        AnimationSet btn_note_animation_set = new AnimationSet(false);

        // Each button flies in from an offset back to its layout position. For example, with
        // rl_btns 600x900 px and radius 240 px (80dp at density 3): startX = 300 - 120 = 180 and
        // startY = 900 - 120 - 240 = 540.
        int btn_recording_startX = rl_btns.getWidth() / 2 - btn_recording_radius / 2;
        int btn_recording_startY = rl_btns.getHeight() - btn_ctrl_radius / 2 - btn_recording_radius;

        btn_recording_animation_set.addAnimation(setTrans(btn_recording_startX, 0, btn_recording_startY, 0));
        btn_recording_animation_set.addAnimation(setAlpha(0, 1));

        int btn_camera_startY = rl_btns.getHeight() / 2;
        btn_camera_animation_set.addAnimation(setTrans(0, 0, btn_camera_startY, 0));
        btn_camera_animation_set.addAnimation(setAlpha(0, 1));

        int btn_note_startY = rl_btns.getHeight() - btn_ctrl_radius / 2 - btn_note_radius;
        // A negative X makes the note button start to the left, mirroring the recording button on
        // the right.
        int btn_note_startX = -(rl_btns.getWidth() / 2 - btn_note_radius / 2);
        btn_note_animation_set.addAnimation(setTrans(btn_note_startX, 0, btn_note_startY, 0));
        btn_note_animation_set.addAnimation(setAlpha(0, 1));

        btn_camera.setVisibility(View.VISIBLE);
        btn_newstory.setVisibility(View.VISIBLE);
        btn_viewstory.setVisibility(View.VISIBLE);

        // A non-empty current story enables camera and view story and turns new story into "end
        // story". Otherwise both stay visible but unclickable, with disabled backgrounds.
        boolean hasValid = !GlobalParam.getInstance().getCurrentStory().equals("");
        if (hasValid) {
            btn_camera.setClickable(true);
            btn_camera.setBackgroundResource(R.drawable.map_camera);
            btn_viewstory.setClickable(true);
            btn_viewstory.setBackgroundResource(R.drawable.map_normal);
            btn_newstory.setText(getString(R.string.txt_endstory));
        }
        else {
            btn_camera.setClickable(false);
            btn_camera.setBackgroundResource(R.drawable.map_camera_disable);
            btn_viewstory.setClickable(false);
            btn_viewstory.setBackgroundResource(R.drawable.map_disable);
            btn_newstory.setText(getString(R.string.txt_newstory));
        }

        btn_newstory.startAnimation(btn_recording_animation_set);
        btn_camera.startAnimation(btn_camera_animation_set);
        btn_viewstory.startAnimation(btn_note_animation_set);

        btn_ctrl.setText(getString(R.string.txt_close));
        isOtherButtonShow = true;
    }

    private void hideButtons() {
        AnimationSet btn_recording_animation_set = new AnimationSet(false);
        AnimationSet btn_camera_animation_set = new AnimationSet(false);
        AnimationSet btn_note_animation_set = new AnimationSet(false);


        // The hide offsets mirror the show offsets but use measured view heights for the recording
        // button. Before the first layout pass these sizes are 0, so the buttons do not move.
        int btn_recording_endX = (rl_btns.getWidth() / 2) - (btn_newstory.getHeight() / 2);
        int btn_recording_endY = rl_btns.getHeight() - btn_ctrl.getHeight() / 2 - btn_newstory.getHeight();
        btn_recording_animation_set.addAnimation(setTrans(0, btn_recording_endX, 0, btn_recording_endY));
        btn_recording_animation_set.addAnimation(setAlpha(1, 0));

        int btn_camera_endY = rl_btns.getHeight() / 2;
        btn_camera_animation_set.addAnimation(setTrans(0, 0, 0, btn_camera_endY));
        btn_camera_animation_set.addAnimation(setAlpha(1, 0));

        int btn_note_endY = rl_btns.getHeight() - btn_ctrl_radius / 2 - btn_note_radius;
        int btn_note_endX = -(rl_btns.getWidth() / 2 - btn_note_radius / 2);
        btn_note_animation_set.addAnimation(setTrans(0, btn_note_endX, 0, btn_note_endY));
        btn_note_animation_set.addAnimation(setAlpha(1, 0));

        btn_newstory.setAnimation(btn_recording_animation_set);
        btn_camera.setAnimation(btn_camera_animation_set);
        btn_viewstory.setAnimation(btn_note_animation_set);

        btn_camera.setVisibility(View.GONE);
        btn_newstory.setVisibility(View.GONE);
        btn_viewstory.setVisibility(View.GONE);

        btn_ctrl.setBackgroundResource(R.drawable.btn_map);
        btn_ctrl.setText(getString(R.string.txt_record_footprint));

        isOtherButtonShow = false;
    }

    private ProgressDialog progressDialog;

    /**
     * A single dialog is built lazily and reused, and each call only replaces the message.
     */
    private void showProgressBar(String strText) {
        if (progressDialog == null) {
            Log.e("devlog", "progressDialog createing strText=" + strText);
            progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
            // The dialog cannot be cancelled by touch. The back key finishes the whole activity
            // instead of only closing the dialog.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean bRet = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        bRet = true;
                    }

                    return bRet;
                }
            });
        }


        Log.e("devlog", "progressDialog show called 1");
        progressDialog.setMessage(strText);
        Log.e("devlog", "progressDialog show called 2");
        progressDialog.show();
        Log.e("devlog", "progressDialog show called 3");
    }

    private void hideProgressBar() {
        Log.e("devlog", "progressDialog hide called ");
        if (progressDialog != null) {
            // hide() keeps the dialog instance, so the next showProgressBar reuses it.
            progressDialog.hide();
        }
    }

    /**
     * This is static, so it is shared by the data and play dialogs and by every instance of this
     * activity. A second request for the same spot name is dropped by either dialog until a
     * different name is shown.
     */
    private static String strLastSpotName = "";
    /**
     * These flags are static, so a "no remind" choice lasts for the process lifetime. They are
     * only set to true, from the negative button with the checkbox ticked.
     */
    public static boolean noNetworkWarning_data = false; //公家不勾選 就永遠警告
    public static boolean noNetworkWarning_play = false; //公家不勾選 就永遠警告

    DialogPlus dialogPlusOpenNetworkDialog_data;

    private void createOpenNetworkDialog_data(String strSpotName) {
        // The data warning is skipped for the rest of the process once "no remind" has been
        // ticked, or when the same spot was the last one warned about.
        if (noNetworkWarning_data == true
                || strLastSpotName.equals(strSpotName)) {
            return;
        }

        strLastSpotName = strSpotName;

        // The dialog is created once and reused. Its texts and listener are set again on every
        // show.
        if (dialogPlusOpenNetworkDialog_data == null) {
            dialogPlusOpenNetworkDialog_data = new DialogPlus(this);
        }

        dialogPlusOpenNetworkDialog_data.setCanceledOnTouchOutside(false);

        MyApp.saveLog("createOpenNetworkDialog_data createSetAppAutoPlayDialog 1", "MainObject.log");

        String strTitle = getResources().getString(R.string.txt_autoplay_title);
        dialogPlusOpenNetworkDialog_data.setTitleText(strTitle);

        String strContent = getResources().getString(R.string.msg_no_network_for_spot_data);
        // The spot name is filled into the format placeholder of the string resource.
        strContent = String.format(strContent, strSpotName);
        dialogPlusOpenNetworkDialog_data.setDesc(strContent);
        dialogPlusOpenNetworkDialog_data.setPositiveButtonText(getString(R.string.txt_open_network));
        dialogPlusOpenNetworkDialog_data.setNegativeButtonText(getString(R.string.txt_no_need));
        dialogPlusOpenNetworkDialog_data.setEditTextVisible(false, "");
        dialogPlusOpenNetworkDialog_data.setClose(false);
        dialogPlusOpenNetworkDialog_data.setCheckText(getString(R.string.no_remind), false);
        dialogPlusOpenNetworkDialog_data.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                Intent intent;
                // Above API 10 this opens the general settings screen. On older releases it opens
                // the wireless settings component by class name.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                }
                else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                }
                startActivity(intent);

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    noNetworkWarning_data = true;
                }
                dialogPlus.dismiss();
            }

        });

        dialogPlusOpenNetworkDialog_data.show();
    }

    DialogPlus dialogPlusOpenNetworkDialog_play;

    private void createOpenNetworkDialog_play(String strSpotName, int iTourId) {

        MyApp.saveLog(" calling createOpenNetworkDialog_play 1", "Logsort.txt");


        // Unlike the data dialog, this checks only the last spot name and never reads
        // noNetworkWarning_play.
        if (strLastSpotName.equals(strSpotName)) {
            return;
        }

        MyApp.saveLog(" calling createOpenNetworkDialog_play 3", "Logsort.txt");
        strLastSpotName = strSpotName;


        MyApp.saveLog(" calling createOpenNetworkDialog_play 4", "Logsort.txt");
        if (dialogPlusOpenNetworkDialog_play == null) {
            dialogPlusOpenNetworkDialog_play = new DialogPlus(this);
        }


        dialogPlusOpenNetworkDialog_play.setCanceledOnTouchOutside(false);

        MyApp.saveLog(" calling createOpenNetworkDialog_play 5", "Logsort.txt");

        MyApp.saveLog("createSetAppAutoPlayDialog 1", "MainObject.log");

        String strTitle = getResources().getString(R.string.txt_autoplay_title);
        dialogPlusOpenNetworkDialog_play.setTitleText(strTitle);

        String strContent = getResources().getString(R.string.msg_no_network_for_spot_play);
        strContent = String.format(strContent, strSpotName);
        dialogPlusOpenNetworkDialog_play.setDesc(strContent);
        MyApp.saveLog(" calling createOpenNetworkDialog_play 7", "Logsort.txt");
        dialogPlusOpenNetworkDialog_play.setPositiveButtonText(getString(R.string.txt_open_network));
        dialogPlusOpenNetworkDialog_play.setNegativeButtonText(getString(R.string.txt_skip));
        dialogPlusOpenNetworkDialog_play.setEditTextVisible(false, "");
        dialogPlusOpenNetworkDialog_play.setClose(false);
        dialogPlusOpenNetworkDialog_play.setCheckText(getString(R.string.no_remind), false);
        dialogPlusOpenNetworkDialog_play.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                Intent intent;
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                }
                else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                }
                startActivity(intent);

                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                if (dialogPlus.getCheck().isChecked()) {
                    noNetworkWarning_play = true;
                }
                dialogPlus.dismiss();
            }

        });

        MyApp.saveLog(" calling createOpenNetworkDialog_play 8", "Logsort.txt");

        // The point is tagged with the full tour data before the dialog is shown, so the tag is
        // added even if the user then skips.
        ITourData itData = TourDataTool.getCompleteTourDataForId(iTourId);
        GlobalParam.getInstance().addPointTagByTourData(itData, "startTrueVoicePlay");


        dialogPlusOpenNetworkDialog_play.show();
    }

    ITourData selectObject = null;

    /**
     * null is accepted and only logged.
     */
    private void setSelectObject(ITourData it) {
        selectObject = it;
        if (selectObject == null) {

            Log.e("playwindow", "setSelectObject called is null");
        }
        else {

            Log.e("playwindow", "setSelectObject called is not null " + selectObject.getTourName());
        }
    }

    /**
     * Both trace-line calls do nothing until mapLayout exists.
     */
    public void startMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.startTraceLine();
        }
    }

    public void clearMapTraceLine() {
        if (mapLayout != null) {
            mapLayout.clearAllTraceLine();
        }
    }

}
