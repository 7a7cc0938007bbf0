package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.Route;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.image.RoundedImageView;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.ahjhs.map.popupwindow.POICategoriesPopupwindow;
import com.alnora.ahjhs.map.popupwindow.SelectSpotLinePopupWindow;
import com.alnora.ahjhs.runnable.RouteCheckRunnable;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;
import com.alnora.ahjhs.ui.PlayButtonGeneral;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity
		implements View.OnClickListener, RingPlayer.OnStateChangedListener,
		TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {

	private static int BOTTOM_LAYOUT_LOCATION_SUCCESS = 101;
	public static boolean isAnalogPlay = false;
	private POICategoriesPopupwindow poiCategoriesPopupwindow;
	private PlayButtonGeneral btn_autoplay;
	private Button btn_truevoice;
	private Button btn_setting;
	private Button btn_find;
	private Button btn_route;
	private Button btn_spot_list;
	private ImageView btn_show_bottom_sheet;
	private AbstractMapLayout mapLayout;
	private GuideSettingPopupwindow guideSettingPopupwindow;
	private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
	private List<Route> mRouteList = new ArrayList<Route>();
	private SelectSpotLinePopupWindow.OnSpotRouteSelectedListener onSpotRouteSelectedListener;
	ITourData selectObject = null;
	private boolean is_top_audio_playing = false;
	Button btn_rg_play;
	RoundedImageView imgView;
	RelativeLayout showbottom_spotdisplay;
	RelativeLayout showtop_spotdisplay;
	String lastTourLineName;
	private LinearLayout ll_exception;
	int tmp;
	private int animationDuration;
	
	/**
	 * Replaces any bottom view with the location-success view. bottomLayoutType records which view
	 * is showing.
	 */
	private void showGetLocationSuccess(int stringId) {
		if (ll_exception != null) {
			ll_exception.removeAllViews();
			bottomLayoutType = BOTTOM_LAYOUT_LOCATION_SUCCESS;
			View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpssuccess, null);
			RelativeLayout layout = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);
			TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
			tv_gpserror.setText(getString(stringId));
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
			lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
			tv_gpserror.setLayoutParams(lParams);
			tv_gpserror.setGravity(Gravity.CENTER);
			ll_exception.addView(mainView);
		}
	}

	private void hideBottom() {
		if (ll_exception != null) {
			try{
			ll_exception.removeAllViews();
			// -1 marks that no bottom view is shown.
			bottomLayoutType = -1;
			}catch (Exception e){
			}
		}
	}

	AnimationSet layoutTansShowAnim;
	AnimationSet layoutTansHideAnim;

	/**
	 * The AnimationSet field must already exist before this runs, because the step is added to it
	 * rather than to a new set. The same holds for the other init methods below. Offsets are in
	 * pixels, so this slides up from 500 px below over 1.5 s.
	 */
	private void initTransAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 0, 500, 0);
		translate.setDuration(1500);
		layoutTansShowAnim.addAnimation(translate);
	}

	private void initTransHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 500);
		translate.setDuration(1500);
		layoutTansHideAnim.addAnimation(translate);
	}

	AnimationSet buttonTransLeftShowAnim;
	AnimationSet buttonTransLeftHideAnim;

	private void initButtonTransLeftShowAnim() {
		TranslateAnimation translate = new TranslateAnimation(-500, 0, 0, 0);
		translate.setDuration(1200);
		buttonTransLeftShowAnim.addAnimation(translate);
	}

	private void initButtonTransLeftHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, -500, 0, 0);
		translate.setDuration(1200);
		buttonTransLeftHideAnim.addAnimation(translate);
	}

	AnimationSet buttonTransRightShowAnim;
	AnimationSet buttonTransRightHideAnim;

	private void initButtonTransRightShowAnim() {
		TranslateAnimation translate = new TranslateAnimation(500, 0, 0, 0);
		translate.setDuration(1200);
		buttonTransRightShowAnim.addAnimation(translate);
	}

	private void initButtonTransRightHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 400, 0, 0);
		translate.setDuration(700);
		buttonTransRightHideAnim.addAnimation(translate);
	}

	// 角色显示名动画
	AnimationSet topTransShowAnim;
	AnimationSet topTransHideAnim;

	private void initTopTransShowAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 500, 0, 0);
		translate.setDuration(1200);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 100);
		alphaAnimation.setDuration(1200);
		topTransShowAnim.addAnimation(translate);
		topTransShowAnim.addAnimation(alphaAnimation);
	}

	private void initTopTransHideAnim() {
		TranslateAnimation translate = new TranslateAnimation(0, 500, 0, 0);
		translate.setDuration(1200);
		AlphaAnimation alphaAnimation = new AlphaAnimation(100, 0);
		alphaAnimation.setDuration(1200);
		topTransHideAnim.addAnimation(translate);
		topTransShowAnim.addAnimation(alphaAnimation);
	}

	Animation animShowtop;
	Animation animHidetop;
	private int bottomLayoutType;

	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}

	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate minCoord,
			GeoCoordinate maxCoord) {
		refreshMapRouteLine();
	}

	/**
	 * Matches case-insensitively against lastTourLineName. Returns -1 for a null list or no match.
	 */
	private int getTourLineIndex(List<Route> list, String name) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equalsIgnoreCase(lastTourLineName)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the route list shown in the route popup. Index 0 is always a placeholder entry
	 * meaning "no route line", so real routes start at index 1. When the map has no routes, the
	 * route button is hidden and the popup data is left as it was.
	 */
	private void refreshMapRouteLine() {
		List<Route> tmpRouteList = new ArrayList<Route>();
		ITourData td = MyApp.getLastSelectTourData();
		if (td != null){
			tmpRouteList.addAll(td.getRouteList());
		}
		if (tmpRouteList.size() < 1) {
			if (btn_route.getVisibility() == View.VISIBLE) {
				setControlStatus(btn_route, buttonTransRightHideAnim, View.INVISIBLE);
			}
		} else {
			if (btn_route.getVisibility() != View.VISIBLE && !isAnalogPlay) {
			}

			Route tmpRoute = new Route();
			tmpRoute.setName(getString(R.string.txt_no_route_line));
			tmpRouteList.add(0, tmpRoute);

			boolean isChange = false;

			if (tmpRouteList.size() == mRouteList.size()) {
				for (int i = 0; i < tmpRouteList.size(); i++) {
					boolean isExists = false;
					for (int j = 0; j < mRouteList.size(); j++) {
						if (mRouteList.get(j).getName()
								.equalsIgnoreCase(tmpRouteList.get(i).getName())) {
							isExists = true;
							break;
						}
					}

					if (!isExists) {
						isChange = true;
						break;
					}
				}
			} else {
				isChange = true;
			}

			// The popup is refreshed only when the set of names differs, matched
			// case-insensitively. Since this runs after every camera move, an unchanged list keeps
			// the popup and the current selection as they are.
			if (isChange) {
				// If the selected route is missing from the new list but was in the old one, it is
				// put back at index 1 so the selection survives. The index > 0 test keeps the
				// placeholder from being added twice.
				if (getTourLineIndex(tmpRouteList, lastTourLineName) == -1) {
					int index = getTourLineIndex(mRouteList, lastTourLineName);
					if (index > 0) {
						Route route = mRouteList.get(index);
						tmpRouteList.add(1, route);
					}
				}

				// The tour line on the map is reset only when the list is first filled, that is,
				// when it held no entries before.
				boolean isResetRourLine = false;
				if (mRouteList.size() < 1){
					isResetRourLine = true;
				}
				mRouteList.clear();
				mRouteList.addAll(tmpRouteList);

				// Falls back to the placeholder at 0 when the saved name is not found in the new
				// list.
				int lastTourLine = 0;
				int tmp = getTourLineIndex(mRouteList, lastTourLineName);
				if (tmp > 0){
					lastTourLine = tmp;
				}
				selectSpotLinePopupWindow.setData(mRouteList);
				selectSpotLinePopupWindow.setSelection(lastTourLine);

				if (isResetRourLine){
					if(mapLayout != null){
						mapLayout.resetTourLineForApp(false);
					}
				}
			}
		}
	}

	/**
	 * Offsets are absolute pixels. Duration comes from animationDuration, so it must be set before
	 * this is called.
	 */
	private TranslateAnimation setTrans(float startX, float stopX,
			float startY, float stopY) {
		TranslateAnimation transIn = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, startX,
				TranslateAnimation.ABSOLUTE, stopX,
				TranslateAnimation.ABSOLUTE, startY,
				TranslateAnimation.ABSOLUTE, stopY);
		transIn.setDuration(animationDuration);
		return transIn;
	}

	private AlphaAnimation setAlpha(float fromAlpha, float toAlpha) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(animationDuration);
		return alphaAnimation;
	}

	
	/**
	 * 初始化地图右侧按钮
	 */
	private void initRightButton() {

		btn_find = (Button) findViewById(R.id.btn_find);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_route = (Button) findViewById(R.id.btn_route);
		btn_truevoice = (Button) findViewById(R.id.btn_truevoice);
		btn_truevoice.setOnClickListener(onclicklistener);
		btn_autoplay = (PlayButtonGeneral) findViewById(R.id.btn_autoplay);
		List<Drawable> drawableList = new ArrayList<Drawable>();
		Drawable drawable1 = getResources().getDrawable(
				R.drawable.btn_autovoiceon);
		Drawable drawable2 = getResources().getDrawable(
				R.drawable.btn_autovoiceon_1);
		Drawable drawable3 = getResources().getDrawable(
				R.drawable.btn_autovoiceon_2);
		Drawable drawable4 = getResources().getDrawable(
				R.drawable.btn_autovoiceon_3);
		drawableList.add(drawable1);
		drawableList.add(drawable2);
		drawableList.add(drawable3);
		drawableList.add(drawable4);
		btn_autoplay.init(drawableList,
				R.drawable.btn_autovoiceoff,
				500);
		btn_autoplay.isChangeDrawable = true;
		selectSpotLinePopupWindow = new SelectSpotLinePopupWindow(btn_route);
		onSpotRouteSelectedListener = new SelectSpotLinePopupWindow.OnSpotRouteSelectedListener() {
			@Override
			public void onSpotRouteSelectAndPreview(int position) {
				spotRoute(true, position);
			}

			@Override
			public void onSpotRouteSelect(int position) {
				spotRoute(false, position);
			}

			private void spotRoute(boolean isPreView, int position) {
				setSpotRoute(isPreView, position);
			}
		};
		selectSpotLinePopupWindow
				.setOnSpotRouteSelectedListener(onSpotRouteSelectedListener);
		btn_route.setOnClickListener(onclicklistener);
		btn_setting.setOnClickListener(onclicklistener);
		btn_autoplay.setOnClickListener(onclicklistener);
		btn_truevoice.setOnClickListener(onclicklistener);
		poiCategoriesPopupwindow = new POICategoriesPopupwindow(btn_setting);

		poiCategoriesPopupwindow
				.setOnSpotCategoriesChangedListener(new POICategoriesPopupwindow.OnSpotCategoriesChangedListener() {
					@Override
					public void onSpotCategoriesChanged() {
						if (mapLayout != null) {
							mapLayout.spotTypeChange();
						}
					}
				});
		btn_find.setOnClickListener(onclicklistener);
		guideSettingPopupwindow = new GuideSettingPopupwindow(btn_spot_list,
				this);
		// On dismiss, the auto-play state and map markers are refreshed to pick up any setting
		// changes.
		guideSettingPopupwindow.setOnHideListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.e("hidelist", "ddddd");
				RefreshAutoPlay();
				if (mapLayout != null) {
					mapLayout.changeMarkerSatus();
				}
			}
		});
		guideSettingPopupwindow.initSpeechSetting();
	}

	// 设置路线
	private void setSpotRoute(boolean isPreView, int position) {
		Log.e("routefragment","isPreView " +  isPreView + " position " + position );
		if(position != -1 && position < mRouteList.size()){
		if (position != getTourLineIndex(mRouteList, lastTourLineName)) {
			Route route = mRouteList.get(position);
			lastTourLineName = route.getName();
			RouteCheckRunnable.startTask(route.getId(), route.getName(),
					route.getTourIdList());
			GlobalParam.getInstance().lastTourLineTourID = route.getId();
			GlobalParam.getInstance().setLastTourLineName(route.getName());
			GlobalParam.getInstance().SaveObjectData();
			if (mapLayout != null) {
				mapLayout.resetTourLineForApp(false);
			}
		}

		// Previewing the placeholder at index 0 only shows a toast. Any other route gets a camera
		// move and its line drawn. A plain select clears isPlayRoute instead.
		if (isPreView) {
			if(getTourLineIndex(mRouteList, lastTourLineName) == 0){
				Toast.makeText(this,
						getResources().getString(R.string.txt_route_line_pop),
						Toast.LENGTH_SHORT).show();
			}else{
				GlobalParam.tourDataUpdate(4);
				if (mapLayout != null) {
					mapLayout.isPlayRoute = true;
					mapLayout.chnageRouteLineCamera();
					mapLayout.drawRouteLine();
				}
				changeMapMode(true);
			}
		} else {
			mapLayout.isPlayRoute = false;
		}
		}
	}

	/****** top button *****/
	private void showPopWindow() {
		MyApp.saveLog("ShowPopWindow() start","initAnim.log");
		Log.v("devtag", "showPopWindow called ");
		Log.e("playwindow", "showPopWindow called ");
		if (selectObject == null) {
			Log.e("playwindow", "showPopWindow called selected object is null");
		}
		if (MyApp.getInstance().getTtsService().getTourData() == null) {
			Log.e("playwindow",
					"showPopWindow called getTtsServcie().getTourData() object is null");
		}

		// While the top spot display is shown, the right-hand buttons are hidden. Auto-play stays
		// visible only when app auto-play is on.
		setControlStatus(showtop_spotdisplay, animShowtop, View.VISIBLE);
		setControlStatus(btn_find, animShowtop, View.GONE);
		setControlStatus(btn_setting, animShowtop, View.GONE);
		setControlStatus(btn_route, animShowtop, View.GONE);
		setControlStatus(btn_spot_list, animShowtop, View.GONE);
		setControlStatus(btn_truevoice, animShowtop, View.GONE);
		if (GlobalParam.getAppAutoPlay()) {
			setControlStatus(btn_autoplay, animShowtop, View.VISIBLE);
		} else {
			setControlStatus(btn_autoplay, animShowtop, View.GONE);
		}
		// Set directly after the animated call, so the setting button ends up invisible whatever
		// setControlStatus did.
		btn_setting.setVisibility(View.INVISIBLE);
		setControlStatus(btn_rg_play, animShowtop, View.VISIBLE);
		// 展示角色图片
		setControlStatus(imgView, animShowtop, View.VISIBLE);
		Log.e("playwindow", "showPopWindow ended ");
	}

	private void hidePopWindow() {
		MyApp.saveLog("hidePopWindow() start","initAnim.log");
		Log.v("devtag", "hidePopWindow called ");
		Log.e("playwindow", "hidePopWindow called ");

		// Restores the right-hand buttons. The live-voice button returns only when live voice is
		// enabled.
		setControlStatus(showtop_spotdisplay, animHidetop, View.GONE);
		setControlStatus(btn_find, animShowtop, View.VISIBLE);
		setControlStatus(btn_setting, animShowtop, View.VISIBLE);
		setControlStatus(btn_route, animShowtop, View.VISIBLE);
		setControlStatus(btn_spot_list, animShowtop, View.VISIBLE);
		setControlStatus(btn_autoplay, animShowtop, View.VISIBLE);
		if (GlobalParam.isLiveVoice()) {
			setControlStatus(btn_truevoice, animShowtop, View.VISIBLE);
		} else {
			setControlStatus(btn_truevoice, animShowtop, View.GONE);
		}
		btn_setting.setVisibility(View.VISIBLE);
		setControlStatus(btn_rg_play, animHidetop, View.GONE);
		setControlStatus(imgView, animHidetop, View.GONE);
		DefinitionAdv.setSpeakHead("");
		Log.e("playwindow", "hidePopWindow ended ");
		// Clicking the toggle collapses the bottom sheet if it is open, so it does not stay up
		// after the top display closes.
		if (showbottom_spotdisplay.getVisibility() == View.VISIBLE) {
			btn_show_bottom_sheet.performClick();
		}
	}

	private void setAudioPlayStatus(boolean bPlay, String strMarker) {
		MyApp.saveLog("setAudioPlayStatus strMarker=" + strMarker + " bPlay = " + bPlay,"logtts1.txt");
		is_top_audio_playing = bPlay;
	}

	@Override
	public void sceneMapFull(final int tourId) {
		if (tourId == GlobalParam.getInstance().lastTourLineTourID){
			lastTourLineName = GlobalParam.getInstance().getLastTourLineName();
		}else{
			lastTourLineName = "";
		}

		// The camera move waits 200 ms and runs on record_handler instead of immediately.
		record_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mapLayout.clearSelectMarker();
				mapLayout.changeAllSpotCamera(tourId);
			}
		}, 200);
	}

	@Override
	public boolean isShowMarkerLabel() {
		return true;
	}

	private int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 15 dp at density 1.5 gives 22.5 +
		// 0.5 = 23 px.
		return (int) (dp * scale + 0.5f);
	}
}
