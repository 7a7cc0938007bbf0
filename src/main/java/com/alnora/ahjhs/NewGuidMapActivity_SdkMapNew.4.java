package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.alnora.ahjhs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.ahjhs.ForJson.SpotTypeClass;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.GaodeMapLayout;
import com.alnora.ahjhs.map.GoogleMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.map.MySupportMapFragment;
import com.alnora.ahjhs.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.model.RouteObject;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.MapGuide;
import com.alnora.ahjhs.ui.NewMapClick;
import com.google.android.gms.maps.GoogleMap;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
	RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction,
	NewMapClick.OnMapClickStateChangedListener {
	
	
    Timer timer;

	private AMap aMap;
	private GoogleMap gMap;
	private AbstractMapLayout mapLayout;
	View view;
	public RouteObject routeObjectIn = null;
	private boolean isSimulator = false;
	private boolean isFromStart = false;
	MySupportMapFragment mMySupportMapFragment = null;
	ArrayList<Spotindex> webtypeselectlist;

	
	/**
	 * Static, so the last play time carries over to a new instance of this activity.
	 */
	static long lastLocationErrorPlayTimer = 0;
	long location_error_time = 10000;
	long lastLocationTimer = 0;
	long lastWebviewLoadFinishTimer = 0;

	
	
	
	private void gpsLocationOk() {
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		mGlobalParam.setLastLocationType(2);
		if (mapLayout != null) {
			Log.v("mylocation", "gpsLocationOk");
			GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
			// A coordinate within 0.01 degrees of zero latitude or longitude counts as no fix, so
			// it returns before moving the map and before lastLocationTimer is refreshed.
			if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
				return;
			}
			mapLayout.initLatlng(coord.getLatitude(), coord.getLongitude(), coord.getAccuracy());
			MyApp.saveLog(" initLatlng  called gpsLocationOk() ", "atrace.log");
		}
		
		long timers = DateUtil.getMillis();
		// Both gaps must exceed location_error_time (10000 ms). If the last fix was 12000 ms ago
		// but the last play was 4000 ms ago, nothing happens.
		if (timers - lastLocationTimer >location_error_time && timers - lastLocationErrorPlayTimer > location_error_time ){
			if(RingPlayer.getShareRingPlayer().state() != 1) {
				lastLocationErrorPlayTimer = timers;
				// during a call or while recording, the last location time is left unchanged
				if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
					return;
				}
			}
		}

		
		// Taken from the global last location time, not from the current clock, so the 10 s check
		// above compares against when a fix actually arrived.
		lastLocationTimer = mGlobalParam.getLastTimer();

		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Back is handled in order: close the map click panel, then leave simulated playback, then
		// hide the guide and start the float window, and only then ask about exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mNewMapClick != null && mNewMapClick.isVisible()){
				mNewMapClick.hide();
			}else{
			if (forplay.getVisibility() == View.VISIBLE) {
				Log.e("routefragment", "退出模拟播报... ");
				if (mapLayout != null ){
					mapLayout.changeMarkerSatus();
				}
				changeMapMode(false);
				} else {
					if (mapLayout != null) {
						mapLayout.getLastMapParam();
					}
					RingPlayer.getShareRingPlayer().clear();
					// 弹出对话框提问
					if (mapGuide.isShow()) {
						mapGuide.hide();
						MyApp.getInstance().setGuideDialog(true);
						MyApp.getInstance().startFloatWindowService();
					} else {
						createExitDialog();
					}
				}
			}
		}
		
		// Returns false for every key, including back after it has been handled above.
		return false;
	}
	
	ImageView forplay;

	private SensorManager manager;
	private SensorListener listener = new SensorListener();

	private GuideSettingPopupwindow guideSettingPopupwindow;


	boolean IsOffline = false; // 默认为不离线模式
	

	Timer timerTask = new Timer();
	

	private void initSpotTypeData(){
		SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
		mSpotTypeClass.resetallwebckeckstatiu();
		initMarkerTypeSelected();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		// Only spot indexes with ids 0 to 99 are applied. Every entry in webtypeselectlist with a
		// matching id is checked and registered, so webtypeselectlist must be non-null by this
		// point.
		for(int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i ++){
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if((mSpotindex.getId() >= 0) && (mSpotindex.getId() <= 99)){
				for(int m = 0; m < webtypeselectlist.size(); m ++){
					if(webtypeselectlist.get(m).getId() == mSpotindex.getId()){
						webtypeselectlist.get(m).setChecked(true);
						GlobalParam.spotTypeSelected(webtypeselectlist.get(m),true);
					}
				}
				
			}
		}
		
	}
	
	/**
	 * Does nothing until mapLayout has been created by the delayed task in onResume.
	 */
	private void autoPlayChange(int id, String strFrom){
		if(mapLayout != null){
			mapLayout.autoPlayChange(id);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("HHEE", "onResume() called");
		hideProgressBar();
		Log.e("HHEE", "onResume() executed");
		
		//判断声音设置
		if(guideSettingPopupwindow != null){
			guideSettingPopupwindow.initSpeechSetting();	
			}
			
	
		Log.e("testmingming", "NewGuidMapActivity_SdkMapNew Resumed called");
		MobclickAgent.onResume(this);
		// A new Timer is made on every resume and is cancelled in onPause. It posts message 1012
		// after 100 ms and then every 1500 ms.
		TimerTask checkgps = new TimerTask() {			
			@Override
			public void run() {		
				
				sendMessage(1012);
			}
		};
		
		timer = new Timer();				
		timer.schedule(checkgps, 100, 1500);

		// The sensor manager is fetched once. The orientation listener is registered on each
		// resume and unregistered in onPause.
		if (manager == null) {
			manager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		}
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

		// Runs 400 ms after each resume but builds mapLayout only while it is null, so the map
		// layout is chosen once per activity instance.
		new Handler().postDelayed(new Runnable(){  
			
		    public void run() {    
		    	if(mapLayout == null)
	    		{
		    		boolean isGoogle = false; 
		    		if(isChina == true)
		    		{
		    			mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
		    		}else {
		    			int checknet =MyApp.checkNetworkStatus();
		    			// Network status 1 or 2 picks Google. A stored "googlemap" value of "on"
		    			// also forces Google whatever the network is.
		    			if(checknet == 1) {
		    				isGoogle =true;
		    			} else if(checknet == 2) {
		    				isGoogle= true ;
		    			}
		    			Log.v("isGoogle","1 isGoogle=" + isGoogle);
		    			SharedPreferences mPreferencedata = getSharedPreferences("first_pref", 0);
		    			String googleisOn = mPreferencedata.getString("googlemap", "off");
		    			if(googleisOn.equalsIgnoreCase("on")){
		    				isGoogle = true;
		    			} 
		    			Log.v("isGoogle","2 isGoogle=" + isGoogle);
		    			if(isGoogle)
		    			{
			    			mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMapNew.this);
			    			
			    			// mMySupportMapFragment is assigned only in the non-China branch of
			    			// checkIsChina, and this branch runs only when isChina is false.
			    			mMySupportMapFragment.mTouchView.addListener(mapLayout);
			    			// Stores "on" the first time Google is picked, so later starts outside
			    			// China take Google even when the network check would not.
			    			if(googleisOn.equalsIgnoreCase("off")){
			    	    		Log.v("isGoogle","2 isGoogle=" + isGoogle);
			    		        SharedPreferences.Editor editor = mPreferencedata.edit();
			    				editor.putString("googlemap", "on");
			    				
			    				editor.commit(); 
			    			}
			    		} else{
			    			isChina = true;
			    			mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
			    		}
		    		}
		    		
		    		GlobalParam mGlobalParam = GlobalParam.getInstance();
		    		Log.v("mylocation","NewGuidMapActivity_SdkMapNew oncreate　" + mGlobalParam.getLastLat() +" " +mGlobalParam.getLastLng() + " " + mGlobalParam.getLastAccuracy());
					
		    		if(mapLayout != null){
					 AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("Handler().postDelayed");
					 // Seeds the map position from the AMap wifi fix if one exists, before any GPS
					 // update arrives.
					 if( mAmapWifiInfo.isLocation()) {
						 Log.v("mylocation","gpsLocationOk");
						 MyApp.saveLog(" initLatlng  called gpsLocationOk() mAmapWifiInfo", "atrace.log");
						 mapLayout.initLatlng(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng() ,  mAmapWifiInfo.getAccuracy());
					 }
		    		
		    		
		    		MyApp.saveLog("NewGuidMapActivity_SdkMapNew kaishi ", "changeMarkerSatus.log");
		    		if(GlobalParam.getCurrentAppType() == 1){
		    			ITourData itData  = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		    			MyApp.saveLog("NewGuidMapActivity_SdkMapNew kaishi 1", "changeMarkerSatus.log");
		    			// A route is loaded only when the layout has none yet. Tour type 13 brings
		    			// its own line and area. Other types read a file path, and an empty path
		    			// loads nothing.
		    			if(itData != null  && mapLayout.getRouteCoordList().size() == 0 ){
		    				MyApp.saveLog("NewGuidMapActivity_SdkMapNew kaishi 2", "changeMarkerSatus.log");
		    				if(itData.getTourType() == 13){
		    					RouteDataObject routeDataObject = (RouteDataObject)itData;
		    					mapLayout.setRouteCoordList(routeDataObject.getRouteLine());
		    					mapLayout.setRoutArea(routeDataObject.getRouteArea());
		    				}else{
		    					//!加载路线模拟模拟GPS数据
		    					String strRoutePath ="";
		    					// In simulator mode the tour's own route file is used. Otherwise
		    					// the default simulator path is used.
		    					if(isSimulator == true){
		    						strRoutePath = DefinitionAdv.getDataRoutePath(itData.getId(), itData.getTourType());
		    						MyApp.saveLog("NewGuidMapActivity_SdkMapNew itData.getId()="+itData.getId(), "changeMarkerSatus.log");
		    						MyApp.saveLog("NewGuidMapActivity_SdkMapNew itData.getTourType()="+itData.getTourType(), "changeMarkerSatus.log");
		    						MyApp.saveLog("NewGuidMapActivity_SdkMapNew strRoutePath="+strRoutePath, "changeMarkerSatus.log");
		    					}else{
		    						strRoutePath = DefinitionAdv.getDefaultLocationSimulatorPath();
		    					}
		    					if(!strRoutePath.equals("")){
			    					List<GeoCoordinate> routeCoordList = TourDataTool.getRouteLine(strRoutePath);
			    					mapLayout.setRouteCoordList(routeCoordList);
			    					mapLayout.setRoutArea(TourDataTool.getRouteArea(routeCoordList));
		    					}
		    				}
		    			}
		    		}
		    		
		    		}
	    		}
		    }  
		}, 400); 
	}

	private boolean isChina;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(timer != null) {
			timer.cancel(); 
		}
		manager.unregisterListener(listener);
	}

	private NewMapClick mNewMapClick;

	/**
	 * Inflates the AMap fragment and returns true when the user is in China. Otherwise it inflates
	 * the Google fragment and returns false. Only the map for the chosen branch is assigned.
	 */
	private boolean checkIsChina() {
		isChina = GlobalParam.getInstance().checkUserIsChina(true);
		Log.e("checkIsChina", " isChina " + isChina);
		
		setContentView(R.layout.new_guidmap_new);
		LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
		
		if (isChina) {
			View layout_amap = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
			ll_replace.addView(layout_amap);
			SupportMapFragment amapSupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.amap_fragment);
			aMap = amapSupportMapFragment.getMap();
			aMap.setMapType(1);
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setScaleControlsEnabled(true);
			return true;
		}

		View layout_gmap = LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
		ll_replace.addView(layout_gmap);
		mMySupportMapFragment = ((MySupportMapFragment) (getSupportFragmentManager().findFragmentById(R.id.gmap)));
		gMap = mMySupportMapFragment.getMap();
		com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
		uiSettings.setAllGesturesEnabled(true);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		return false;
	}

	
	private File path = null;
	
	/**
	 * Auto-play is switched on right away only when GPS is open. Otherwise the user is asked
	 * through a dialog.
	 */
	private void startAutoPlay(ITourData tdTmp){
		if(GeoUtils.gpsIsOpen() == true){
			GlobalParam.setAppAutoPlay(true, false, "startGuide() 2");
			RefreshAutoPlay();
		}else{
			createSetAppAutoPlayDialog(tdTmp);
		}
	}
	
	private MapGuide mapGuide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApp.getInstance().StopAllMediaPlay("NewGuidMapActivity_SdkMapNew");
		MyApp.getInstance().clearAllNotify();
		
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsService().addListener(this);
		setEnterGuideUI(true);
		int autoType = -1;
		Bundle myBundle = this.getIntent().getExtras();
		
		if (myBundle!=null) {
			autoType = myBundle.getInt("autoType", -1);
			isSimulator = myBundle.getBoolean("issimulator", false);
			
			Log.e("NewGuidMapActivity", "bundle is not null isSimulator=" + isSimulator);
			
			// Defaults to true only when extras exist. Without extras the field keeps its initial
			// false.
			isFromStart = myBundle.getBoolean("isFromStart", true);
			Log.e("NewGuidMapActivity", "bundle is not null isFromStart="+isFromStart);
			IsOffline = myBundle.getBoolean("IsOffline", false);	//拿到模式 
			Serializable ss = myBundle.getSerializable("routeobject");
			if(ss != null){
				routeObjectIn = (RouteObject)ss;
				if(routeObjectIn != null ){
					
					int key = TourDataTool.getTourDataId(routeObjectIn.getParentType(), routeObjectIn.getParentId());
					
					GlobalParam.getInstance().lastTourLineTourID = key;
					GlobalParam.getInstance().setLastTourLineName(routeObjectIn.getName());
					TourDataTool.setLast_select_spot(routeObjectIn.getParentId(), routeObjectIn.getParentType(), "手动选择路线" + routeObjectIn.getName());
				}
			}
		}
		
		
		//如果有路线模拟数据,那么直接开启模拟模式
		if(GlobalParam.getCurrentAppType() == 1)	{
			ITourData itDataMain  = MyApp.getInstance().getMainTourData("autoCityPlayMode");
			String path = DefinitionAdv.getDataPath(itDataMain.getId(), itDataMain.getTourType());
			String strCoordPath = path +"routeapp.txt";
			Log.e("isSimulator", "isSimulator=" +isSimulator + " strCoordPath=" + strCoordPath);
			// Simulation needs both the flag and an existing routeapp.txt. If startSimulator
			// fails, real AMap and wifi location start instead.
			if((isSimulator == true) && FileUtil.fileExist(strCoordPath)){
				
				Log.e("isSimulator", "inside isFromStart=" +isFromStart);
				
				// -1 starts the simulated route from the beginning and -2 continues it. The value
				// is fixed by isFromStart alone.
				int lastRouteSize = -1;
				
				if(isFromStart == true){
					lastRouteSize = -1;
				}else{
					lastRouteSize = -2;
				}
				if(FloatWindowService.startSimulator(strCoordPath, isFromStart, lastRouteSize, "NewGuidMapActivity_SdkMapNew oncreate ")){
					MyApp.saveLog("startSimulator inside 1", "GenLocationSimulator.log");
					MyApp.lastMain = null;
					GlobalParam.getInstance().pointTagList.clear();
				}else{
					MyApp.getInstance().startGaoDeLocation();
					MyApp.startWifiLocation(this);
				}
				
			}else{
				// Without simulation, an existing routeapp.txt is still registered as the route
				// parameter.
				if(FileUtil.fileExist(strCoordPath)){
					DefinitionAdv.setRouteAppParam(strCoordPath);
				}
				if(!DefinitionAdv.getDefaultLocationSimulatorPath().equals("")){
					MyApp.lastMain = null;
					GlobalParam.getInstance().pointTagList.clear();
				}
				MyApp.getInstance().startGaoDeLocation();
				MyApp.startWifiLocation(this);
				
			}
		}else{
			MyApp.getInstance().startGaoDeLocation(); 
			MyApp.startWifiLocation(this);
		}
		
		initTransAnim();
		initTransHideAnim();
		
		initButtonTransLeftShowAnim();
		initButtonTransLeftHideAnim();
		initButtonTransRightShowAnim();
		initButtonTransRightHideAnim();
		initTopTransShowAnim();
		initTopTransHideAnim();
		
		updatePopGpsTimer();
		
		//设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		MyApp.getInstance().startFloatWindowService();
		
		GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath());
		
		initSpotTypeData();
		
		MyApp.getInstance().getTtsService().init();
		
		// checkIsChina calls setContentView, so every view lookup, including initView below, must
		// come after this call.
		isChina = checkIsChina();
		mNewMapClick = new NewMapClick(this);
		mNewMapClick.mOnMapClickStateChangedListener = this;
		lastWebviewLoadFinishTimer = DateUtil.getMillis();
		
		initAnim();
		GlobalParam.getInstance().lastTourLineTourID = -1;
		GlobalParam.getInstance().setLastTourLineName("");
		
		initView();
		if(MyApp.getInstance().withCompass() == false){
			// Without a compass, distance_handler receives message 1 every 1000 ms, starting after
			// 1000 ms.
			TimerTask localTimer = new TimerTask() {
				
				@Override
				public void run() {
					distance_handler.sendEmptyMessage(1);
				}
			};
			timerTask.schedule(localTimer, 1000, 1000);
		}
		
		GlobalParam.tourDataUpdate(1);
		
		
		
		// Defaults to 2000 and becomes 100 for tour type 2. Below 1000 the map reset timer is
		// 20000 ms, otherwise 60000 ms.
		int density = 2000;
		
		ITourData td = MyApp.getInstance().getMainTourData("newGuid onCreate");
		if(td != null){
			if(td.getTourType() == 2){
				density = 100;
			}
		}
		
		if(density < 1000){
			AbstractMapLayout.ResetMapTimer = 20000;
		}else{
			AbstractMapLayout.ResetMapTimer = 60000;	
		}
		FloatWindowService.setSpeakStatus(false, 0, "NewGuid onCreate");
		setAutoPlayStatus(autoType);
	}
	

}
