package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.alnora.ahjhs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
		RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction,
		NewMapClick.OnMapClickStateChangedListener {

	PhotoWallAdapter adapter;
	private boolean isSimulator = false;

	// 控件
	RelativeLayout layout_foot;
	RelativeLayout route_layout;
	private RelativeLayout rl_btns;
	RelativeLayout showtop_spotdisplay;

	private PlayButtonGeneral btn_miniplayer;
	private Button btn_setting;
	private Button btn_find;
	private Button btn_route;
	private Button btn_spot_list;
	private LinearLayout rl_search;
	private PlayButtonGeneral btn_autoplay;
	private Button btn_truevoice;
	private AbstractMapLayout mapLayout;
	private AlertDialog dlgs;
	private NewMapClick mNewMapClick;
	private android.support.v7.app.AlertDialog mInfoDialog;

	ImageView btn_mylocation;
	Animation animHidetop;
	Animation animShowtop;
	GridView gridview;
	ImageView forplay;
	ImageView forplay_last;
	ImageView forplay_next;
	ImageView menu_back;
	ImageView btn_fullmap;
	View view;

	private BroadcastReceiver mBroadcastReceiver;

	protected final Handler mHandler = new Handler();
	private MediaRecorder mMediaRecorder = null;

	// timer
	Timer re_timer;
	Timer timer;


	NetworkStateReceiver mNetworkStateReceiver;

	/**
	 * This flag is static, so every instance shares it and it keeps its value after the activity
	 * is gone.
	 */
	public static boolean isAnalogPlay = false;


	/**
	 * 地图修改的UI 隐藏
	 */
	private void hideMapEvent() {
		Log.e("HHEE", "hideMapEvent。。。");

		// A visible route_layout means analog route playback is active; the map is full screen
		// then, so the controls stay hidden and this method changes nothing.
		if (route_layout.getVisibility() != View.VISIBLE) { // 如果路徑規劃，地圖就全屏了
			if (btn_fullmap.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_fullmap, buttonTransRightHideAnim,
						View.INVISIBLE);
			}
			if (btn_mylocation.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_mylocation, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}

			if (layout_foot.getVisibility() == View.VISIBLE) {
				setControlStatus(layout_foot, animHidetop, View.GONE);
			}

			if (btn_find.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_find, buttonTransRightHideAnim,
						View.INVISIBLE);
			}

			if (btn_setting.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_setting, buttonTransRightHideAnim,
						View.INVISIBLE);
			}

			if (btn_route.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_route, buttonTransRightHideAnim,
						View.INVISIBLE);
			}

			if (btn_setting.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_setting, buttonTransRightHideAnim,
						View.INVISIBLE);
			}


			if (btn_miniplayer.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_miniplayer, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}

			if (btn_autoplay.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_autoplay, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}

			// btn_truevoice is handled only when live voice is enabled; otherwise its state is
			// left unchanged.
			if (GlobalParam.isLiveVoice() && (btn_truevoice.getVisibility() == View.VISIBLE)) {
				setControlStatus(btn_truevoice, buttonTransLeftHideAnim,
						View.INVISIBLE);
			}
			// The spot list button stays visible and only stops taking clicks.
			btn_spot_list.setClickable(false);
		}
	}

	/**
	 * 地图修改的UI 显示
	 */
	private void showMapEvent() {
		Log.e("HHEE", "showMapEvent...");

		if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
			showtop_spotdisplay.setAnimation(null);
		}
		if(route_layout.getVisibility() != View.VISIBLE){ // 如果路徑規劃，地圖就全屏了
			if(btn_fullmap.getVisibility() != View.VISIBLE){
				setControlStatus(btn_fullmap, buttonTransRightShowAnim,
						View.VISIBLE);
			}


			if(btn_mylocation.getVisibility() != View.VISIBLE){
				setControlStatus(btn_mylocation, buttonTransLeftShowAnim,
						View.VISIBLE);
			}
			if (layout_foot.getVisibility() != View.VISIBLE) {
				setControlStatus(layout_foot, animShowtop, View.VISIBLE);
			}

			if (btn_find.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_find, buttonTransRightShowAnim,
						View.VISIBLE);
			}

			if (btn_setting.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_setting, buttonTransRightShowAnim,
						View.VISIBLE);
			}

			if (btn_route.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_route, buttonTransRightShowAnim,
						View.VISIBLE);
			}

			if (btn_miniplayer.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_miniplayer, buttonTransLeftShowAnim,
						View.VISIBLE);
			}



			if (btn_autoplay.getVisibility() != View.VISIBLE) {
				setControlStatus(btn_autoplay, buttonTransLeftShowAnim,
						View.VISIBLE);
			}

			if (GlobalParam.isLiveVoice() && (btn_truevoice.getVisibility() != View.VISIBLE)) {
				setControlStatus(btn_truevoice, buttonTransLeftShowAnim,
						View.VISIBLE);
			}
			btn_spot_list.setClickable(true);

		}
	}

	/**
	 * 控制狀態改變的函數
	 */
	private void setControlStatus(View view, Animation anim, int status) {
		// Nothing happens at all, not even the visibility change, when the view or the animation
		// is null, so the animations must be built before any call. Both INVISIBLE and GONE also
		// disable the view.
		Log.v("playwindow", "setControlStatus view=" + view
				+ " status=" + status);

		if (view != null && anim != null) {
			view.startAnimation(anim);
			view.setVisibility(status);
			if (status == View.VISIBLE) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}
	}

	/**
	 * These two fields are only reset when analog mode starts.
	 */
	ArrayList<Integer> currentFootIndexList= new ArrayList<>();
	int currentFootIndex=0;

	/**
	 * 狀態改變或者切換的函數
	 * @param analogmode
	 */
	private void changeMapMode(boolean analogmode) {
		Log.e("HHEE", "changeMapMode "+analogmode+"  isAnalogPlay "+isAnalogPlay);
		// The static flag is updated before any UI work, so other code reading it sees the
		// requested mode at once.
		isAnalogPlay = analogmode;
		MyApp.saveLog("changeMapMode called", "analog.log");
		if (analogmode == true) {
			hidePopWindow();
			MyApp.saveLog("changeMapMode  隐藏逻辑播报窗口", "analog.log");
			Log.e("test", "changeMapMode： 隐藏逻辑播报窗口");
			hidePopWindow();
			hideBottom();
			mapLayout.clearMapLineAnim();

			setControlStatus(btn_fullmap, buttonTransRightHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_mylocation, buttonTransLeftHideAnim,
					View.INVISIBLE);
			setControlStatus(rl_search, animHidetop, View.INVISIBLE);

			setControlStatus(btn_find, buttonTransRightHideAnim, View.INVISIBLE);
			setControlStatus(btn_setting, buttonTransRightHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_route, buttonTransRightHideAnim,
					View.INVISIBLE);
			setControlStatus(layout_foot, animHidetop,
					View.GONE);
			// Showing route_layout here is what turns hideMapEvent and showMapEvent into no-ops
			// for as long as analog mode lasts.
			setControlStatus(route_layout, layoutTansShowAnim, View.VISIBLE);
			setControlStatus(rl_btns, layoutTansHideAnim, View.GONE);

			setControlStatus(btn_miniplayer, buttonTransLeftHideAnim,
					View.INVISIBLE);
			setControlStatus(btn_autoplay, buttonTransLeftHideAnim,
					View.INVISIBLE);
			// In analog mode this button is hidden whatever the live voice setting, but the branch
			// below shows it again only when live voice is on.
			setControlStatus(btn_truevoice,
					buttonTransLeftHideAnim, View.INVISIBLE);

			// These playback controls bypass setControlStatus, so their enabled state is left
			// alone and only visibility and clickability change.
			forplay_last.startAnimation(layoutTansShowAnim);
			forplay_last.setVisibility(View.VISIBLE);
			forplay_last.setClickable(true);

			forplay_next.startAnimation(layoutTansShowAnim);
			forplay_next.setClickable(true);
			forplay_next.setVisibility(View.VISIBLE);

			forplay.startAnimation(layoutTansShowAnim);
			forplay.setClickable(true);
			forplay.setVisibility(View.VISIBLE);

			menu_back.startAnimation(layoutTansShowAnim);
			menu_back.setClickable(true);
			menu_back.setVisibility(View.VISIBLE);
			if (mapLayout != null) {
				mapLayout.initMaplineAnim(4);
				currentFootIndexList.clear();
				// The old list is cleared, then replaced by the map layout's point index list;
				// currentFootIndex restarts at 0 so stepping begins at the first entry.
				currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
				currentFootIndex = 0;
			}
		} else {
			MyApp.saveLog("changeMapMode  显示逻辑播报窗口", "analog.log");
			if (mapLayout != null) {
				mapLayout.isPlayRoute = false;
				mapLayout.clearMapLineAnim();
			}
			setControlStatus(btn_fullmap, buttonTransRightShowAnim,
					View.VISIBLE);
			setControlStatus(btn_mylocation, buttonTransLeftShowAnim,
					View.VISIBLE);
			setControlStatus(rl_search, animShowtop, View.VISIBLE);
			setControlStatus(btn_find, buttonTransRightShowAnim, View.VISIBLE);
			setControlStatus(btn_setting, buttonTransRightShowAnim,
					View.VISIBLE);
			setControlStatus(btn_route, buttonTransRightShowAnim, View.VISIBLE);
			setControlStatus(layout_foot, animShowtop, View.VISIBLE);
			setControlStatus(route_layout, layoutTansHideAnim, View.GONE);
			setControlStatus(btn_miniplayer, buttonTransLeftShowAnim,
					View.VISIBLE);
			setControlStatus(btn_autoplay, buttonTransLeftShowAnim,
					View.VISIBLE);

			setControlStatus(rl_btns, layoutTansShowAnim, View.VISIBLE);

			if (GlobalParam.isLiveVoice()){
				setControlStatus(btn_truevoice,buttonTransLeftShowAnim,View.VISIBLE);
			}

			forplay_last.startAnimation(layoutTansHideAnim);
			forplay_last.setVisibility(View.GONE);
			forplay_last.setClickable(false);

			forplay_next.startAnimation(layoutTansHideAnim);
			forplay_next.setClickable(false);
			forplay_next.setVisibility(View.GONE);

			forplay.startAnimation(layoutTansHideAnim);
			forplay.setClickable(false);
			forplay.setVisibility(View.GONE);

			menu_back.startAnimation(layoutTansHideAnim);
			menu_back.setClickable(false);
			menu_back.setVisibility(View.GONE);

			MyApp.saveLog("changeMapMode  显示逻辑播报窗口 A", "analog.log");
			// Resetting the icon to "play" matches the paused speech below, so the next analog
			// session starts out stopped.
			forplay.setBackgroundResource(R.drawable.re_play);
			if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
				setControlStatus(showtop_spotdisplay, animHidetop, View.GONE);
			}
			MyApp.getInstance().getTtsService().pauseSpeak();
			DefinitionAdv.setSpeakHead("");
			if (mapLayout != null) {
				mapLayout.clearSelectMarker();
			}
		}

	}


	/**
	 * 将播放状态设置ban
	 */
	private void banBtnStatus() {
		forplay_last.setEnabled(false);
		forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		forplay_next.setEnabled(false);
		forplay_next.setBackgroundResource(R.drawable.re_next_disable);
	}

	/**
	 * 播放事件
	 */
	private void btnPlayEvent() {
		// Both "last" and "next" are disabled on every toggle, whether playback starts or stops.
		banBtnStatus();

		// animalopen tracks whether the route animation is running. Stopping it also pauses speech
		// and restores the play icon; starting it switches to the pause icon.
		if (animalopen) {
			animalopen = false;
			if (mapLayout != null) {
				mapLayout.autoAnimateStop();
			}
			MyApp.getInstance().getTtsService().pauseSpeak();
			forplay.setBackgroundResource(R.drawable.re_play);
		} else {

			animalopen = true;
			if (mapLayout != null) {
				mapLayout.startLineAnimateForApp();
			}

			forplay.setBackgroundResource(R.drawable.re_pause);

		}

	}


	private void initMarkerTypeSelected() {

		webtypeselectlist.clear();
		webtypeselectlist.addAll(GlobalParam.getDisplaySpotindex());
		// The fallback runs only when no display types are stored. Ids in [200, 300) are skipped:
		// 199 and 300 are added, 200 and 299 are not. webtypeselectlist must already be non-null.
		if(webtypeselectlist.size()<1){
			SpotIndexForTypeSeriable mSpotIndexForTypeSeriable =  SpotIndexForTypeSeriable.getInstance();
			ArrayList<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
			for(int i=0;i<tmpList.size();i++){
				// 列表为空时，用 id 不在 200~299 之间的类型填充
				Spotindex mSpotindex = tmpList.get(i);
				if(mSpotindex.getId()<200 || mSpotindex.getId()>=300 ){
					webtypeselectlist.add(mSpotindex);
				}
			}
		}
	}

	ArrayList<Spotindex> webtypeselectlist;

	/**
	 * 景点类型选择对话框
	 * @param mspotindex
	 */

	private void typeselectdialog(ArrayList<Spotindex> mspotindex) {
		// Showing a dialog on a finishing activity fails for lack of a valid window, so the method
		// returns early.
		if (this.isFinishing() == true) {
			return;
		}
		final View view = LayoutInflater.from(MyApp.getInstance()).inflate(
				R.layout.web_type_select, null);

		gridview = (GridView) view.findViewById(R.id.gd_spots);
		adapter = new PhotoWallAdapter(this, gridview);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				SharedPreferences preferences = MyApp.getInstance()
						.getSharedPreferences("cheselected",
								Context.MODE_PRIVATE);

				boolean isCheckedSelected;
				// The tapped position is taken as an index into webtypeselectlist, so the adapter
				// has to list items in the same order.
				Spotindex mSpotindex = webtypeselectlist.get(position);
				// The key is the type id as text, and a missing key counts as selected, so the
				// first tap on a new type deselects it. Each tap flips the stored state.
				if (preferences.getBoolean("" + mSpotindex.getId(), true)) {

					isCheckedSelected = false;
					GlobalParam.spotTypeSelected(
							webtypeselectlist.get(position), false);
				} else {

					isCheckedSelected = true;
					GlobalParam.spotTypeSelected(
							webtypeselectlist.get(position), true);

				}
				webtypeselectlist.get(position).setChecked(
						isCheckedSelected);

				if (mapLayout != null) {
					mapLayout.spotTypeChange();
				}

				adapter.notifyDataSetChanged();
			}
		});

		// The dialog is shown before its window attributes are read and the content is added,
		// because the window is only fully set up once show() runs.
		dlgs = new AlertDialog.Builder(this).create();
		dlgs.setCanceledOnTouchOutside(true);
		dlgs.show();

		WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();

		Window dialogWindow = dlgs.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		dlgs.addContentView(view, localLayoutParams);

	}

	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dp * scale + 0.5f);
	}

	private void initAnim() {
		animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		animShowtop.setDuration(800);
		// fillAfter is false, so the view does not keep the animation's end transform; the
		// visibility set by the caller decides the final state.
		animShowtop.setFillAfter(false);

		animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		animHidetop.setDuration(800);
		animHidetop.setFillAfter(false);

	}

	AnimationSet layoutTansShowAnim;
	AnimationSet layoutTansHideAnim;

	AnimationSet buttonTransLeftShowAnim;
	AnimationSet buttonTransLeftHideAnim;

	AnimationSet buttonTransRightShowAnim;
	AnimationSet buttonTransRightHideAnim;

	boolean animalopen = false;

	private void TopSPotDisplayStatusChange(final boolean ismovein) {
		updatetimer();
		Log.v("taotao", "TopSPotDisplayStatusChange called status ="
				+ ismovein);

		if (ismovein == true) {

			showPopWindow();

		} else { // closed

			Log.e("test", "TopSPotDisplayStatusChange 2：" + " 隐藏逻辑播报窗口");
			hidePopWindow();
			// When the window closes, pending seek bar updates are removed so they stop running.
			mHandler.removeCallbacks(mUpdateSeekBar);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();

		// Stored location state is reset when the simulator was in use, either through the flag or
		// through a non-empty default simulator path. strDefaultPath must not be null.
		if (isSimulator || !strDefaultPath.equals("")) {
			MyApp.lastMain = null;
			GlobalParam.getInstance().pointTagList.clear();
			GlobalParam.getInstance().setLastLat(0.0);
			GlobalParam.getInstance().setLastLng(0.0);
			GlobalParam.getInstance().setLastAccuracy(-1);
			GlobalParam.getInstance().setLastTimer(0L);
			FloatWindowService.stopSimulator("destroy");

			AmapWifiInfo amapWifiInfo = new AmapWifiInfo();
			GlobalParam.getInstance().setAmapWifiInfo(amapWifiInfo);
		}
		NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
		btn_miniplayer.clear();
		if (mBroadcastReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// caught to let the rest of teardown run.
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (mapLayout != null) {
			mapLayout.clear();
		}


		if(mNewMapClick != null){
			// The listener is cut so map clicks arriving after destruction no longer reach this
			// activity.
			mNewMapClick.mOnMapClickStateChangedListener = null;
		}
		unregisterReceiver(mNetworkStateReceiver);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (re_timer != null) {
			re_timer.cancel();
			re_timer = null;
		}

		if (mMediaRecorder != null) {
			// stop() and release() share one try block, so the recorder is only set to null when
			// both calls succeed.
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		MyApp.getInstance().stopFloatWindowService();
		// The shared player and TTS service outlive this activity, so its listeners are removed
		// here.
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsService().removeListener(this);
		MyApp.getInstance().getTtsService().clearManualPlay();

	}

	public void createExitDialog() {
		final DialogPlus dialogPlus = new DialogPlus(NewGuidMapActivity_SdkMapNew.this);
		// Touching outside does not close this dialog; the user has to confirm or cancel.
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(getString(R.string.txt_dialog_title));
		dialogPlus.setDesc(getString(R.string.txt_exit_guide));
		dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
		dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
		dialogPlus.setEditTextVisible(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				GlobalParam.deleteTourFilterMarker(DefinitionAdv
						.getTourFilterPath());
				MyApp.saveLog("createExitDialog() setEnterGuideUI(false)",
						"bSpeakServiceStart.log");

				NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
				MyApp.getInstance().stopGaoDeLocation();
				MyApp.StopAllMediaPlay("createExitDialog()");
				btn_miniplayer.clear();
				// The dialog is dismissed before finish() so its window is not left attached to a
				// destroyed activity.
				dialogPlus.dismiss();
				NewGuidMapActivity_SdkMapNew.this.finish();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		dialogPlus.show();

	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	Timer timerTask = new Timer();
}
