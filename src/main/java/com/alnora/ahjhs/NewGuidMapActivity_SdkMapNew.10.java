package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.happytour.utils.SharedPrefUtil;
import com.alnora.ahjhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.spotrectification.SpotImageErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotLocationErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotOtherErrorActivity;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;
import java.util.List;

@SuppressLint({"HandlerLeak"})
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener, RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {
    private PlayButtonGeneral btn_miniplayer;
    Button btn_play;
    Button btn_rg_play;
    private ImageView btn_show_bottom_sheet;
    Dialog choiceDialog;
    boolean gpsDialogOn;
    private AbstractMapLayout mapLayout;
    private android.support.v7.app.AlertDialog mQuitDialog;
    private float nowPlayProgress;
    private String play_md5;
    private int play_status;
    TextView re_time;
    int record_mintag;
    private boolean restartShowDialogLock;
    private ITourData selectedTd;
    RelativeLayout showbottom_spotdisplay;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    View view;
    ITourData selectObject = null;
    private boolean is_top_audio_playing = false;
    private boolean play_refresh = false;
    protected final Handler mHandler = new Handler();
    boolean playing = false;
    boolean record_appear = false;
    Handler handler_timeprogress = new Handler();
    private List<Object> listDataSource;
    private TextView tv_title_info;
    private TextView tv_spot_info;
    private TextView tv_spot_pic;
    private TextView tv_spot_location;
    private LinearLayout ll_spot_info;
    private LinearLayout ll_spot_pic;
    private LinearLayout ll_spot_location;

    private void createSetAppAutoPlayDialog(ITourData iTData) {
        MyApp.saveLog("createSetAppAutoPlayDialog ", "MainObject.log");
        // A stored choice skips the prompt. If autoplay is on while GPS is off, the GPS prompt is
        // opened, and RefreshAutoPlay still runs right away without waiting for the user's answer.
        if (GlobalParam.isAppAutoPlaySet()) {
            MyApp.saveLog("GlobalParam.isAppAutoPlaySet()) is true", "MainObject.log");
            boolean bAuto = GlobalParam.getAppAutoPlay();
            MyApp.saveLog("createSetAppAutoPlayDialog bAuto=" + bAuto, "MainObject.log");
            if (bAuto && !GeoUtils.gpsIsOpen()) {
                MyApp.saveLog("calling createSetGpsDialog() ", "MainObject.log");
                createSetGpsDialog();
            }
            RefreshAutoPlay();
        } else {
            String strBody = getResources().getString(R.string.txt_autoplay_note);
            if (iTData != null) {
                // The tour name is put into the note only when tour data is given; otherwise the
                // string is shown unformatted.
                strBody = String.format(strBody, new Object[]{iTData.getTourName()});
            }
            final DialogPlus dialogPlus = new DialogPlus(this);
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(getString(R.string.txt_autoplay_title));
            dialogPlus.setDesc(strBody);
            dialogPlus.setCheckText(getString(R.string.no_remind), false);
            dialogPlus.setPositiveButtonText(getString(R.string.txt_autoplay_start));
            dialogPlus.setNegativeButtonText(getString(R.string.txt_autoplay_cancel));
            dialogPlus.setEditTextVisible(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    // The second argument is the state of the "no remind" box, which starts
                    // unchecked.
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(true, dialogPlus.getCheck().isChecked());
                    // Accepting with GPS off opens the GPS prompt, which turns autoplay off again
                    // until the user agrees to open location settings.
                    if (!GeoUtils.gpsIsOpen()) {
                        NewGuidMapActivity_SdkMapNew.this.createSetGpsDialog();
                    }
                    dialogPlus.dismiss();
                }

                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(false, dialogPlus.getCheck().isChecked());
                    dialogPlus.dismiss();
                }
            });
            dialogPlus.show();
        }
    }

    public void createSetGpsDialog() {
        // gpsDialogOn keeps a second GPS prompt from stacking on an open one. Both buttons clear
        // it.
        if (!this.gpsDialogOn) {
            // Autoplay stays off while the prompt is open. Only the positive button turns it back
            // on.
            setAppAutoPlay(false, false);
            final DialogPlus dialogPlus = new DialogPlus(this);
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(getString(R.string.txt_modify_title));
            dialogPlus.setDesc(getString(R.string.txt_open_gps_text));
            dialogPlus.setPositiveButtonText(getString(R.string.txt_turn_gps_on));
            dialogPlus.setNegativeButtonText(getString(R.string.txt_turn_gps_off));
            dialogPlus.setEditTextVisible(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(true, false);
                    // Location settings are opened for a result with request code 102.
                    NewGuidMapActivity_SdkMapNew.this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 102);
                    GlobalParam.tourDataUpdate(3);
                    dialogPlus.dismiss();
                    NewGuidMapActivity_SdkMapNew.this.gpsDialogOn = false;
                }

                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    NewGuidMapActivity_SdkMapNew.this.setAppAutoPlay(false, false);
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.text_click_play_off), 1).show();
                    dialogPlus.dismiss();
                    NewGuidMapActivity_SdkMapNew.this.gpsDialogOn = false;
                }
            });
            dialogPlus.show();
            this.gpsDialogOn = true;
        }
    }

    public void createNoAudioDialog() {
        final DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getString(R.string.txt_ttsonline_error));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_return));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextVisible(false, "");
        dialogPlus.setClose(false);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }

            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    private void createRestartDialog(String strMsg) {
        // At most one restart prompt can be pending at a time, because the lock is checked before
        // anything is dismissed or shown.
        if (!this.restartShowDialogLock) {
            if (this.mQuitDialog != null) {
                this.mQuitDialog.dismiss();
            }
            // A backgrounded activity gets no prompt. The app restarts at once, after the same
            // getLastMapParam call the dialog path makes.
            if (MyApp.isBackground(this)) {
                this.mapLayout.getLastMapParam();
                MyApp.getInstance().restartApp();
                return;
            }
            this.mQuitDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.alert_dialog_style).setIcon(R.drawable.icon).setTitle(getString(R.string.txt_modify_title)).setMessage(strMsg).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NewGuidMapActivity_SdkMapNew.this.restartApp();
                }
            }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            // Once set, this lock is cleared only by the 15-second timeout below when it restarts
            // the app. If the user presses Cancel, the lock stays set and later calls show no
            // dialog.
            this.restartShowDialogLock = true;
            this.mQuitDialog.show();
            // -1 and -2 are the dialog's positive and negative buttons. They can only be fetched
            // after show(), so this must stay below it.
            Button bPositive = this.mQuitDialog.getButton(-1);
            if (bPositive != null) {
                bPositive.setAllCaps(false);
            }
            Button bNegative = this.mQuitDialog.getButton(-2);
            if (bNegative != null) {
                bNegative.setAllCaps(false);
            }
            // Restart on its own if the dialog is still open after 15 seconds
            this.mHandler.postDelayed(new Runnable() {
                public void run() {
                    // The restart happens only if the user has not answered yet. Either button
                    // dismisses the dialog, which turns this check false.
                    if (NewGuidMapActivity_SdkMapNew.this.mQuitDialog.isShowing()) {
                        NewGuidMapActivity_SdkMapNew.this.restartShowDialogLock = false;
                        NewGuidMapActivity_SdkMapNew.this.restartApp();
                    }
                }
            }, 15000);
        }
    }

    private void restartApp() {
        this.mapLayout.getLastMapParam();
        // The "reboot" flag is written before the restart so it is already stored when the app
        // comes back up.
        new SharedPrefUtil(this, "reboot").setString("reboot", "yes");
        MyApp.getInstance().restartApp();
    }

    private void createCalibSelectDialog(ITourData td) {
        if (td != null) {
            // Stored in a field because the three click listeners read the spot when clicked, not
            // when built.
            this.selectedTd = td;
            this.choiceDialog = new AlertDialog.Builder(this).create();
            this.choiceDialog.show();
            Window localWindow = this.choiceDialog.getWindow();
            // The custom layout replaces the default AlertDialog content after the first show().
            localWindow.setContentView(R.layout.view_share_experience);
            // 131072 is FLAG_ALT_FOCUSABLE_IM. Clearing it lets views in this dialog take soft
            // keyboard input.
            this.choiceDialog.getWindow().clearFlags(131072);
            this.ll_spot_info = (LinearLayout) localWindow.findViewById(R.id.ll_spot_info);
            this.ll_spot_info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NewGuidMapActivity_SdkMapNew.this.selectedTd != null) {
                        NewGuidMapActivity_SdkMapNew.this.shareSpotInfo(NewGuidMapActivity_SdkMapNew.this.selectedTd);
                        NewGuidMapActivity_SdkMapNew.this.choiceDialog.dismiss();
                    }
                }
            });
            this.ll_spot_pic = (LinearLayout) localWindow.findViewById(R.id.ll_spot_pic);
            this.ll_spot_pic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NewGuidMapActivity_SdkMapNew.this.selectedTd != null) {
                        NewGuidMapActivity_SdkMapNew.this.shareSpotPic(NewGuidMapActivity_SdkMapNew.this.selectedTd);
                        NewGuidMapActivity_SdkMapNew.this.choiceDialog.dismiss();
                    }
                }
            });
            this.ll_spot_location = (LinearLayout) localWindow.findViewById(R.id.ll_spot_location);
            this.ll_spot_location.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NewGuidMapActivity_SdkMapNew.this.selectedTd != null) {
                        NewGuidMapActivity_SdkMapNew.this.shareSpotLocaition(NewGuidMapActivity_SdkMapNew.this.selectedTd);
                        NewGuidMapActivity_SdkMapNew.this.choiceDialog.dismiss();
                    }
                }
            });
            this.tv_title_info = (TextView) localWindow.findViewById(R.id.tv_title_info);
            String strTitle = String.format(getResources().getString(R.string.share_experience_dialog), td.getTourName());
            this.tv_title_info.setText(strTitle);
            this.tv_spot_info = (TextView) localWindow.findViewById(R.id.tv_spot_info);
            this.tv_spot_pic = (TextView) localWindow.findViewById(R.id.tv_spot_pic);
            this.tv_spot_location = (TextView) localWindow.findViewById(R.id.tv_spot_location);
            String strSpotInfo = "";
            String strSpotPic = "";
            String strSpotLocation = "";
            // Types 2 and 3 label all three options. Types 0 and 1 leave the location label empty,
            // and any other type leaves all three labels empty.
            int now_type = this.selectedTd.getTourType();
            if (now_type == 3) {
                strSpotInfo = getResources().getString(R.string.spot_info);
                strSpotPic = getResources().getString(R.string.spot_pic);
                strSpotLocation = getResources().getString(R.string.spot_location);
            } else if (now_type == 0) {
                strSpotInfo = getResources().getString(R.string.city_calib_info);
                strSpotPic = getResources().getString(R.string.city_calib_pic);
            } else if (now_type == 1) {
                strSpotInfo = getResources().getString(R.string.country_info);
                strSpotPic = getResources().getString(R.string.country_pic);
            } else if (now_type == 2) {
                strSpotInfo = getResources().getString(R.string.scene_info);
                strSpotPic = getResources().getString(R.string.scene_pic);
                strSpotLocation = getResources().getString(R.string.scene_location);
            }
            this.tv_spot_info.setText(strSpotInfo);
            this.tv_spot_pic.setText(strSpotPic);
            this.tv_spot_location.setText(strSpotLocation);
            this.choiceDialog.show();
        }
    }

    private void shareSpotInfo(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // All three entries pass the tour id under "itourid", and only the target activity
        // differs.
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotPic(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotImageErrorActivity.class);
        startActivity(intent);
    }

    private void shareSpotLocaition(ITourData td) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("itourid", td.getTourId());
        intent.putExtras(bundle);
        intent.setClass(this, SpotLocationErrorActivity.class);
        startActivity(intent);
    }

    private void sendMessage(int id) {
        // obtainMessage takes a Message from the shared pool instead of allocating a new one.
        Message msg = this.handler.obtainMessage();
        msg.what = id;
        this.handler.sendMessage(msg);
    }

    public void onStateChanged(int state) {
        MyApp.saveLog("  Fragment onStateChanged = " + state, "clearSelectMarker.txt");
    }

    public void onPauseEvent(String url, float seekPrograss) {
    }

    public void onOnlinePlayStart(String url) {
        Log.v("onStartOnlinePlay", "1 \u5bfc\u6e38onStartOnlinePlay " + url);
        Log.v("onStartOnlinePlay", "2 \u5bfc\u6e38RingPlayer.getShareRingPlayer().currentPlayPath " + RingPlayer.getShareRingPlayer().currentPlayPath);
        ITourData tdIn = MyApp.getInstance().getTtsService().getTourData();
        // The service's tour data is used only for its id; the full record is looked up again. If
        // that lookup returns null, the event is dropped.
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if (td != null) {
            int iWhoIsPlay = TourDataTool.whoIsPlay(url, td);
            Log.v("onStartOnlinePlay", "3 \u5bfc\u6e38onStartOnlinePlay url=" + url);
            boolean bExtPlay = false;
            // A negative result means the URL belongs to neither audio of this spot, so the event
            // is ignored. Results 2 and 3 are extended audio, and the remaining values are the
            // spot's main audio.
            if (iWhoIsPlay >= 0) {
                if (iWhoIsPlay == 2 || iWhoIsPlay == 3) {
                    bExtPlay = true;
                }
                Log.v("onStartOnlinePlay", "4 \u5bfc\u6e38onStartOnlinePlay bExtPlay=" + bExtPlay);
                // The bottom seek bar is reset to status 1 at progress 0 before branching, so both
                // branches start from zero.
                this.play_status = 1;
                this.nowPlayProgress = 0.0f;
                updateSeekBarProgressOrStatus_bottom();
                if (bExtPlay) {
                    this.is_top_audio_playing = false;
                    // Extended audio is tracked by md5 and finishes with play_status 2. It returns
                    // early and never touches the main play window, the selection or the list.
                    this.play_md5 = TourDataTool.getExtMd5(url, td);
                    MyApp.saveLog("new play_md5=" + this.play_md5, "updateSeekBarProgressOrStatus_bottom.log");
                    this.play_refresh = true;
                    // The first seek-bar refresh is scheduled 400 ms after play starts.
                    this.mHandler.postDelayed(this.mUpdateSeekBar, 400);
                    this.play_status = 2;
                    return;
                }
                this.play_refresh = false;
                this.is_top_audio_playing = true;
                MyApp.saveLog("  Fragment onStartOnlinePlay ..." + url, "clearSelectMarker.txt");
                updatetimer();
                Log.e("playwindow", "onStartOnlinePlay called");
                if (td != null) {
                    if (this.selectObject != null) {
                        Log.e("playwindow", "selectObject.getTourId()=" + this.selectObject.getTourId() + " " + this.selectObject.getTourName());
                    }
                    Log.e("playwindow", "td.getTourId()=" + td.getTourId() + " " + td.getTourName());
                    Log.e("playwindow", "如果正在播放的景点与当前播报的景点不同");
                    MyApp.saveLog("如果正在播放的景点与当前播报的景点不同", "logtts.txt");
                    // The playing spot becomes the selection before the window is updated, because
                    // showPlayWindowUIChange reads selectObject.
                    setSelectObject(td);
                    showPlayWindowUIChange(this.selectObject);
                }
                // 8 is GONE and 4 is INVISIBLE, so the sheet button keeps its layout space.
                this.showbottom_spotdisplay.setVisibility(8);
                this.btn_show_bottom_sheet.setVisibility(4);
                // The list is always emptied, but it is refilled only for spots whose complex
                // count is above zero.
                this.listDataSource.clear();
                if (this.selectObject != null) {
                    if (this.selectObject.getComplexNum() > 0) {
                        Log.e("playwindow", "showPopWindow showbottom_spotdisplay.setVisibility(view.VISIBLE)");
                        Log.e("playwindow", "showPopWindow selectObject.getComplexNum()=" + this.selectObject.getComplexNum());
                        loadExtendDataToList();
                    } else {
                        Log.e("playwindow", "showPopWindow showbottom_spotdisplay.setVisibility(view.GONE)");
                    }
                    toplayreset(td);
                    setAudioPlayStatus(true, "onStartOnlinePlay 1");
                    this.mHandler.postDelayed(this.mUpdateSeekBar, 400);
                    this.btn_miniplayer.play(this.is_top_audio_playing);
                    this.btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);
                    // Third-party navigation is re-aimed at the spot now playing, using that
                    // spot's coordinates.
                    this.thirdpartyNavigationUtil.initThirdpartyNavi(this.selectObject.getTourLat(), this.selectObject.getTourLng(), this.selectObject.getTourName());
                }
            }
        }
    }

    private void playStoping() {
        Log.e("onOnlinePlayStop", "playStoping() called is_top_audio_playing=" + this.is_top_audio_playing);
        Log.e("onStartOnlinePlay", "***playStoping ");
        updatetimer();
        if (!(this.selectObject == null || this.mapLayout == null)) {
            this.mapLayout.audioStop(this.selectObject.getTourId());
        }
        // The top display is changed only when the audio that stopped was the main spot audio.
        if (this.is_top_audio_playing) {
            TopSPotDisplayStatusChange(false);
        }
        Log.e("test", "record_appear " + this.record_appear + " playing " + this.playing);
        // record_mintag is in milliseconds and is divided down to whole seconds. For example,
        // 65000 gives 65 seconds for the total time label.
        if (this.record_appear && this.playing) {
            this.playing = false;
            String time = OtherUtil.FormatDuration_re(this.record_mintag / 1000);
            this.re_time.setText("00:00/" + time);
            this.handler_timeprogress.removeCallbacks(this.runnableUi);
            this.btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioTime(time, "");
        }
        setAudioPlayStatus(false, "playStoping");
        this.btn_miniplayer.isChangeDrawable = true;
        this.btn_miniplayer.play(this.is_top_audio_playing);
    }

    public void onOnlinePlayStop() {
        // Every stop resets the bottom seek bar, whatever branch follows.
        this.play_status = 1;
        this.nowPlayProgress = 0.0f;
        updateSeekBarProgressOrStatus_bottom();
        MyApp.saveLog("***onOnlinePlayStop called", "onOnlinePlayStop.log");
        // While a collection plays, a stop only resets the play window, and the per-spot stop
        // handling is skipped.
        if (MyApp.CollectionIsPlaying()) {
            MyApp.saveLog("***toplayreset called", "onOnlinePlayStop.log");
            toplayreset(this.selectObject);
        } else {
            MyApp.saveLog("***onOnlinePlayStop... called 1", "onOnlinePlayStop.log");
            if (this.selectObject != null) {
                String strAudioPath = this.selectObject.getAudioPath();
                // In walk mode a SceneObject uses its scene audio path. Here the path is only
                // logged, next to the player's current path.
                if ((this.selectObject instanceof SceneObject) && GlobalParam.isWalkMode()) {
                    strAudioPath = ((SceneObject) this.selectObject).getAudioPath_Scene();
                }
                MyApp.saveLog("strAudioPath=" + strAudioPath, "onOnlinePlayStop.log");
                MyApp.saveLog(RingPlayer.getShareRingPlayer().currentPlayPath, "onOnlinePlayStop.log");
            }
            // Stop handling in the UI runs only when a spot is selected.
            if (this.selectObject != null) {
                MyApp.saveLog("playStoping() called", "onOnlinePlayStop.log");
                playStoping();
            }
        }
    }

    public void onError(int error) {
    }
}
