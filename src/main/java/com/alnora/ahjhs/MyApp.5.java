package com.alnora.ahjhs;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.forshare.ShareClient;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.DefinitionAdvPara;
import com.alnora.ahjhs.happytour.utils.ImageUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.AmapWifiLocation;
import com.alnora.ahjhs.service.GenLocation;
import com.alnora.ahjhs.service.GenLocationSimulator;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.TtsService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Application singleton that owns text-to-speech, audio and notification wiring and the auto-tour
 * play list, and listens to both players' state.
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener,
		TtsService.OnTtsStateChangedListener {
	private static MyApp mInstance;
	public static GenLocationSimulator locationSimulator = null;
	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
	private static AmapWifiLocation mAmapWifiLocation = null;
	public ButtonBroadcastReceiver bReceiver;
	public int networkStatus = 0;
	GenLocation mGenLocation;
	Vibrator mVibrator;
	private boolean isStartService = false;
	private TtsService mTtsServcie = null;
	public NotificationManager mNotificationManager = null;
	public boolean isInitGaodeLocation = false;
	private PointTag currnetPointTag = null;
	/**
	 * Resets all three states that isMediaPlaying() checks, so after this call it reports nothing
	 * playing.
	 */
	public static void setMediaPlayStatusOffline() {
		MyApp.getInstance().getTtsService().setState(0);
		RingPlayer.getShareRingPlayer().setState(0);
		GlobalParam.playLock.setState(0, "setMediaPlayOff()");
	}
	public synchronized void syncCurrentTag() {
	}

	public synchronized int getPlayIndex() {
		return getPlayIndex(currnetPointTag);
	}

	/**
	 * Matches by tag id, not by identity; returns the first match, or -1 when pt is null or absent
	 * from pointTagList.
	 */
	public synchronized int getPlayIndex(PointTag pt) {
		int nextIndex = -1;
		int i = 0;
		if (pt != null) {
			for (i = 0; i < pointTagList.size(); i++) {
				if (pointTagList.get(i).getTagId() == pt.getTagId()) {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Upload events: 257 shows the progress notification, 258 updates it with the progress
			// extra, 259 cancels notification 4626. Other values are ignored.
			if (action.equals("com.notifications.intent.action.ButtonClick")) {
				intent.getIntExtra("ButtonId", 0);
			} else if (action.equals("Upload_Broadcast")) {
				int uploadEvent = intent.getIntExtra(
						"Upload_Event_Type", 0);
				switch (uploadEvent) {
				case 257:
					showProgressNotify();
					break;
				case 259:
					clearNotify(4626);
					break;

				case 258:
					int progress = intent
							.getIntExtra(
									"Upload_Change_Event",
									0);
					uploadNotifyUpdate(progress);
					break;
				}
			}
		}
	}

	/**
	 * Returns 1 for wifi, 2 for mobile data, 0 for no network.
	 */
	public static int checkNetworkStatus(Context context) {
		// Wifi is checked first and wins; CONNECTING counts as connected. Any exception falls
		// through to 0, same as no network.
		int status = 0;
		if (context != null) {
			try {
				ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifi = conMan.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (wifi == NetworkInfo.State.CONNECTED
						|| wifi == NetworkInfo.State.CONNECTING)
					status = 1;

				if (status == 0) {
					NetworkInfo.State mobile = conMan.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
					if (mobile == NetworkInfo.State.CONNECTED
							|| mobile == NetworkInfo.State.CONNECTING)
						status = 2;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return status;
	}

	@Override
	public void onTerminate() {
		quitApplication();
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();
	}

	public static void startWifiLocation(Context context) {

		FloatWindowService.stopSimulator("startWifiLocation");
		Log.e("startWifiLocation", "startWifiLocation called");
		// This app type and scene always use real location and skip the simulator path.
		if (GlobalParam.getCurrentAppType() == 1
				&& GlobalParam.getInstance().getAppMainSceneType() == 13){
			Log.e("startWifiLocation", "it is routeApp");
			mAmapWifiLocation = new AmapWifiLocation(context);
			mAmapWifiLocation.startLocation(true,
					30000);
		}
		else {
			Log.e("startWifiLocation", "continue with startWifiLocation");
			String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
			saveLog("startWifiLocation strPath=" + strPath,"GenLocationSimulator.log");
			// An empty simulator path means real location; otherwise the simulator is built once
			// and reused on later calls, whatever path is returned then.
			if (strPath.equals("")) {
				if (mAmapWifiLocation == null) {
					mAmapWifiLocation = new AmapWifiLocation(context);
				}
				mAmapWifiLocation.startLocation(true,
						30000);
			} else {
				saveLog("startWifiLocation 1 strPath=" + strPath,"GenLocationSimulator.log");
				if(locationSimulator == null){
					locationSimulator = DefinitionAdv.getLocationSimulator(strPath);
				}
				if (locationSimulator != null) {
					saveLog("startWifiLocation 2 strPath=" + strPath,"GenLocationSimulator.log");
					locationSimulator.startLocation(true,
							0);
				}
			}
		}
	}

	public static void stopWifiLocation() {
		if (mAmapWifiLocation != null) {
			mAmapWifiLocation.stopLocation();
			// Cleared so the next startWifiLocation() creates a fresh instance.
			mAmapWifiLocation = null;
		}
	}
	
	public static void checkCityInfo(AMapLocation amapLocation) {
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("checkCityInfo");
		GeoCoordinate newCoord = null;
		// Taken before processing so the stored timer is the moment the fix arrived.
		long tmpTimerNow = System.currentTimeMillis();
		// Only a fix with error code 0 updates the shared AmapWifiInfo; failed fixes leave the
		// previous values in place.
		if (amapLocation.getErrorCode() == 0) {
			saveLog("checkCityInfo  　" +
					amapLocation.getLatitude()+"　" + amapLocation.getLongitude()+
					"　" + amapLocation.getAccuracy(),"gpslocationok.log");
			mAmapWifiInfo.setAddress(amapLocation.getAddress());
			mAmapWifiInfo.setCountry(amapLocation.getCountry());
			mAmapWifiInfo.setCityCode(amapLocation.getCityCode());
			mAmapWifiInfo.setCityName(amapLocation.getCity());
			mAmapWifiInfo.provinceName = amapLocation.getCountry();
			mAmapWifiInfo.setCountyCode(amapLocation.getAdCode());
			mAmapWifiInfo.setCountyName(amapLocation.getDistrict());
			mAmapWifiInfo.setLocation(true);
			mAmapWifiInfo.resetLastMap();
			// The stored lat/lng are the converted coordinates, not the raw fix; accuracy is
			// truncated to int.
			newCoord = LocalLocationService.autoConvertCoord(
					amapLocation.getLatitude(),
					amapLocation.getLongitude(), (int) amapLocation
							.getAccuracy(), false);
			mAmapWifiInfo.setLng(newCoord.getLongitude());
			mAmapWifiInfo.setLat(newCoord.getLatitude());
			mAmapWifiInfo.setAccuracy((int) amapLocation
					.getAccuracy());
			mAmapWifiInfo.setLastTimer(tmpTimerNow);
			Log.e("mylocationcity", MyApp.getTimeShort() + " setCityInfo AmapWifiLocation Lat "
					+ amapLocation.getLatitude() + " Lng"
					+ amapLocation.getLongitude() + " ac:"+
					amapLocation.getAccuracy() + 
					"@@@@@@AmapWifiLocation  getCountry() " +
					amapLocation.getCountry()+"@@@@@@AmapWifiLocation  getDistrict() "+
					amapLocation.getDistrict()+"@@@@@@AmapWifiLocation  getCity() "+amapLocation.getCity()
					+"@@@@@@AmapWifiLocation  getProvince() "+ amapLocation.getProvince()
					+"@@@@@@AmapWifiLocation  getProvider() "+amapLocation.getProvider()+
					" amapLocation.getCityCode() " + amapLocation.getCityCode());
			GlobalParam.getInstance().getAmapWifiInfo("checkCityInfo1");
		}
	}
	public void initApplication() {
		// Must come first: getDeviceId_2() on the updatedate() thread and other helpers reach this
		// object through getInstance().
		mInstance = this;
		mTtsServcie = new TtsService();
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mTtsServcie.addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		initButtonReceiver();
		initService();
		isInitGaodeLocation = false;
		mGenLocation = new GenLocation(this);
		updatedate(); 
		// Installed last, once the services it may rely on exist.
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
	}
	public void restartApp() {
		// The marker is written before the process is killed, since nothing after killProcess
		// runs.
		GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
		Intent intent=new Intent(mInstance, ModeSelectActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK, which is also required when
		// starting an activity from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);

		
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 描述：获取手机IMEI来唯一标识手机.
	 * 
	 * @return String 手机的唯一标识
	 */

	public String getDeviceId_2() {

		TelephonyManager tm = (TelephonyManager) MyApp.getInstance()

		.getSystemService(Context.TELEPHONY_SERVICE);

		String id = tm.getDeviceId();

		// Falls back to the wifi MAC address when the telephony id is null.
		if (id == null) {

			WifiManager wifi = (WifiManager) MyApp.getInstance()

			.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			id = info.getMacAddress();

		}

		return id;

	}
	
	public String getUMengId() {
		return (getResources().getString(R.string.umengstorename));
	}

	public void updatedate() {

		// Runs off the main thread because it does disk and network work; every exception is
		// swallowed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = MyApp.this
							.getSharedPreferences("apkinformation",
									Context.MODE_PRIVATE);
					int time = preferences.getInt("logintime", 0);

					time++;

					String imei = getDeviceId_2();

					String model = Build.MODEL;

					String version = "";
					try {
						version = MyApp.this
								.getPackageManager()
								.getPackageInfo(
										MyApp.this.getPackageName(),
										0).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					// The launch counter is saved before the network check, so it grows on every
					// launch, online or not.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("logintime", time);
					editor.commit();
					if(getNetworkStatus()){
						String json = "{\"logintime\":\"" + time + "\","
								+ "\"youmengsdk\":\""
								+ MyApp.this.getResources().getString(R.string.umengappkey)
								+ "\"," + "\"packagename\":\""
								+ MyApp.this.getPackageName() + "\","

								+ "\"model\":\"" + model + "\","
								+ "\"version\":\"" + version + "\","
								+ "\"opentime\":\"" + DateUtil.getdetail()
								+ "\"}";

						String setusrurl = NetWorkTools.getShareUrl() + "datewh"
								+ "?id=" + imei + "&packagename="
								+ MyApp.this.getPackageName() + "&storename="
								+ MyApp.this.getResources().getString(R.string.umengstorename)
								+ "&time=" + DateUtil.gettime() + "&detailtime="
								+ DateUtil.getdetail();

						ShareClient.SetIndex(setusrurl, json);
					}
					
				} catch (Exception e) {
				}

			}

		}).start();

	}

	public void restartGaoDeLocation() {
		mGenLocation.startLocation();
	}

	public void startGaoDeLocation() {
		FloatWindowService.stopSimulator("startGaoDeLocation");
		if (GlobalParam.getCurrentAppType() == 1
				&& GlobalParam.getInstance().getAppMainSceneType() == 13) {
			mGenLocation.startLocation();
		} else {
			String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
			// Same source choice as startWifiLocation(): empty path means real location, otherwise
			// the cached simulator.
			if (strPath.equals("")) {
				mGenLocation.startLocation();
			} else {
				if(locationSimulator == null){
					locationSimulator = DefinitionAdv.getLocationSimulator(strPath);
				}
				if (locationSimulator != null) {
					locationSimulator.startLocation(true, 0);
				}
			}
		}
	}

	public void stopGaoDeLocation() {
		mGenLocation.stopLocation();
	}

	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
	}

	public boolean checkPackage(String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getInstance().getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void initService() {
		if (mNotificationManager == null)
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public NotificationManager getNotificationManager() {
		initService();
		return mNotificationManager;
	}

	public void clearNotify(int notifyId) {
		// Relies on initService() having run in initApplication(); unlike getNotificationManager()
		// it does not create the manager.
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		// With status 0 every notification is cancelled; otherwise only notification 1001.
		if (checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		} else {
			clearNotify(1001);
		}
	}

	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	public static MyApp getInstance() {
		return mInstance;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Teardown order: notifications, analytics, speech, float window, player, sensors, location,
	 * then logs.
	 */
	public void quitApplication() {
		ImageUtil.clearAssetsBitmap();
		clearAllNotify();
		MobclickAgent.onKillProcess(MyApp.getInstance().getApplicationContext());
		if (mTtsServcie != null) {
			mTtsServcie.SpeechDestroy();
			mTtsServcie.removeListener(this);
			// Nulled so a second call skips the speech teardown.
			mTtsServcie = null;
		}
		stopFloatWindowService();
		RingPlayer.getShareRingPlayer().pausePlayback();
		RingPlayer.getShareRingPlayer().removeListener(this);
		stopShakeListener();
		mGenLocation.clear();
		stopWifiLocation();
		saveLog();
	}

	public void startVibrato() {
		// Two 100 ms pulses, each after a 200 ms pause, then a final 200 ms off; -1 means the
		// pattern plays once and does not repeat.
		long[] pattern = { 200, 100, 200, 100, 200 }; // OFF/ON/OFF/ON...
		mVibrator.vibrate(pattern, -1);
	}

	public void startFloatWindowService() {
		// The flag keeps repeated calls from starting the service again; stop always resets it.
		if (!isStartService) {
			isStartService = true;
			startService(new Intent(getApplicationContext(),
					FloatWindowService.class));
		}
	}

	public void stopFloatWindowService() {
		isStartService = false;
		stopService(new Intent(getApplicationContext(),
				FloatWindowService.class));
	}

	public void restartLocationService() {
	}

	@Override
	public void onStateChanged(int stateFlag) {
	}

	@Override
	public void onPauseEvent(String vpath, float votime) {

	}

	@Override
	public void onOnlinePlayStart(String path) {
		Log.e("test","MyApp onStartOnlinePlay "+path);
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
		}
	}

	@Override
	public void onOnlinePlayStop() {
		clearAllNotify();
		// Nothing is chained while a phone call or recording is active.
		if (!GlobalParam.isCallPhoneStatus && !MyApp.getInstance().recordingMode) {
			if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
				appPlayFinish();
				if (GlobalParam.isFirstPlayInfo) {
					GlobalParam.isFirstPlayInfo = false;
				}
			} else {
				String strAudio = DefinitionAdv.getResourcefolder() 
						+ File.separator + "raw/" + "welcome" + ".mp3"; 
				// When the welcome clip has just finished and auto play is on, the auto-open clip
				// is played, but only if its file exists.
				if(RingPlayer.getShareRingPlayer().currentPlayPath
						.equalsIgnoreCase(strAudio)){
					strAudio = DefinitionAdv.getResourcefolder() 
							+ File.separator + "raw/" + "auto_open" + ".mp3";
					// after the welcome audio, announce that auto tour is on
					boolean autoPlayOn = getAutoPlayMarker();
					if (autoPlayOn) {
						File audioFile = new File(strAudio);
						if (audioFile.exists()) {
							RingPlayer.getShareRingPlayer().onlinePlay(strAudio, 0,
									DefinitionAdv.sScenicName, 0);
						}
					}
				}
			}
		}
	}

	@Override
	public void onError(int errorCode) {

	}
	public static boolean isMediaPlaying() {
		saveLog("MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE"
                +(MyApp.getInstance().getTtsService().getState() == 1),"autoTourControl.log");
		saveLog("RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE"
				+(RingPlayer.getShareRingPlayer().state() == 1),"autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE"
                +(GlobalParam.playLock.getState() == 4),"autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE"
				+(GlobalParam.playLock.getState() == 1),"autoTourControl.log");
		// Busy if speech or the ring player is in state 1, or the play lock is in state 1 or 4.
		return (MyApp.getInstance().getTtsService().getState() == 1
				|| RingPlayer.getShareRingPlayer().state() == 1
				|| GlobalParam.playLock.getState() == 4
				|| GlobalParam.playLock.getState() == 1);
	}

	public synchronized void updateFloatWindow() {
	}

	public synchronized boolean startPlay(int index) {
		// Out-of-range indexes return false before any state changes.
		if (index < 0 || index >= pointTagList.size())
			return false;
		saveLog("startPlay called index= " + index,"Logsort.txt");
		boolean startResult = false;
		PointTag mPointTag = pointTagList.get(index);
		saveLog("mPointTag = " + mPointTag.getPlayName() + " " + mPointTag.getDist(),"Logsort.txt");
		for(int i =0;i < pointTagList.size() ;i++){
			PointTag mPointTagTmp = pointTagList.get(i);
			saveLog(" i = " + i + " " + mPointTagTmp.getPlayName() + " " + mPointTagTmp.getDist(),"Logsort.txt");
		}
		// Set before the data lookup, so getPlayIndex() reports this tag even when playback does
		// not start.
		currnetPointTag = mPointTag;
		saveLog("mPointTag.getTagId()="+mPointTag.getTagId(),"Logsort.txt");
		ITourData td = TourDataTool
				.getCompleteTourDataForId(mPointTag.getTagId());
		if (td != null) {
			// When this check is true the spot is not played; a network warning dialog is shown
			// instead.
			if (ThreeNetWorkCondition(td)) {
				saveLog("讯飞在线播报，但没有网络，****跳过播放 "
								+ mPointTag.getPlayName(), "Logsort.txt");
				saveLog(" calling createNetworkWarningDialog ", "Logsort.txt");
				createNetworkWarningDialog(td);
				saveLog(" calling createNetworkWarningDialog finished ", "Logsort.txt");
			} else {
				NewGuidMapActivity_SdkMapNew.bIsAutoPlay = true; // 设为自动播放
				appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
				saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");

				saveLog( "开始播报："+ td.getTourName(), "Logsort.txt");
				MyApp.getInstance().getTtsService().chooseStartPlay(td, 0.0f, 1);
				saveLog("addPointTag called", "Logsort.txt");
				startResult = true;
			}
		} else {
			saveLog( "addPointTag td == null", "Logsort.txt");
			int networkStatus = MyApp.checkNetworkStatus();
			// The no-network broadcast is sent only when missing data coincides with no wifi or
			// mobile connection, and only while the activity's flag is unset.
			if ((networkStatus != 1)
					&& (networkStatus != 2)) {
				if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
					Intent mIntent = new Intent("Guide_no_network_for_data");
					mIntent.putExtra("playname", mPointTag.getPlayName());
					MyApp.getInstance().sendBroadcast(mIntent);
				}
			}
		}
		return startResult;
	}
	public synchronized  int getValidPlayIndex(ArrayList<PointTag> pointPlayListIn) {
		int index=-1;
		int indexSkip=-1;
		ITourData tdSkip=null;
		for(int i = 0; i < pointPlayListIn.size(); i++){
			PointTag mPointTag = pointPlayListIn.get(i);
			saveLog("mPointTag = " + mPointTag.getPlayName() + " " + mPointTag.getDist(),"Logsort.txt");
			// Tags that GlobalParam already returns for this parent id and play name are skipped.
			if(null == GlobalParam.getInstance().getPointTag(
					mPointTag.getParentId(),mPointTag.getPlayName())){
				ITourData td = TourDataTool
						.getCompleteTourDataForId(mPointTag.getTagId());
				if (td != null) {
					if (!ThreeNetWorkCondition(td)) {
						index=i; //有效索引
						break;
					} else{
						// Overwritten on each blocked tag, so the dialog refers to the last
						// blocked one.
						indexSkip=i;
						tdSkip=td;
					}
				}
			} 	
		}
		// The warning appears only when no tag is playable and the blocked one is within the first
		// maxSpotNum entries.
		if((index<0) && (indexSkip>=0) && (indexSkip <DefinitionAdvPara.maxSpotNum)){
			 createNetworkWarningDialog(tdSkip);
		}
		return index;
	}
	public boolean updatePlayList(ArrayList<PointTag> pointPlayListIn) {
		saveLogAbsolute("updatePlayList() called","autoTourControl.log");
		// An empty list or auto play switched off leaves pointTagList unchanged and returns false.
		if (pointPlayListIn == null||pointPlayListIn.size()<1) {
			saveLog("-----》updatePlayList getAutoPlayMarker() "+ 
					getAutoPlayMarker(),"autoTourControl.log");
			return false;
		}
		if(getAutoPlayMarker() == false){//如果没开始不更新数据
			saveLog("-----》updatePlayList getAutoPlayMarker() "+ 
					getAutoPlayMarker(),"autoTourControl.log");
			return false;
		}
		boolean startResult = false;
		// Replaced even while media is playing, so the next pick uses the newest list.
		pointTagList = pointPlayListIn;
		MyApp.getInstance().getTtsService().getState();
		saveLog("updatePlayList() called 启动 ", "autoTourControl.log");
		if (!isMediaPlaying()) {
			saveLog("updatePlayList() called 2  TtsServcie 可以播放", "Logsort.txt");
			int index=getValidPlayIndex(pointPlayListIn);
			saveLog("updatePlayList()  index="+ index+
					" DefinitionAdvPara.maxSpotNum=" + DefinitionAdvPara.maxSpotNum
					, "Logsort.txt");
			// Indexes at or past maxSpotNum are never played.
			if (index < 0 || index >= DefinitionAdvPara.maxSpotNum)
				return false;
			startResult = startPlay(index);
		}
		return startResult;
	}

}
