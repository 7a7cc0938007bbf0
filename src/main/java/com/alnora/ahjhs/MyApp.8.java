package com.alnora.ahjhs;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.AssetsUtil;
import com.alnora.ahjhs.happytour.utils.DebugTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.newmodule.NewModuleAllCityActivity;
import com.alnora.ahjhs.newmodule.NewModuleCityActivity;
import com.alnora.ahjhs.newmodule.NewModuleSpotActivity;
import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.service.EvilTransform;
import com.alnora.ahjhs.service.GenLocation;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.Rectangle;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.model.SearchResultObject;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.trace.TracePointFilter;
import com.alnora.ahjhs.tts.SoundCollection;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.tts.VoiceUnit;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application implements RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener{
	public static List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();
    public static ITourData soMainCity = null;

	public static StringBuffer sb=new StringBuffer();
	private static SoundCollection collection = new SoundCollection();
	public static void CollectionPlaySound(java.util.List<VoiceUnit> mplayerList, int playmode){
    	// Any running collection playback is stopped first, and "TrueVoicePlay" is broadcast
    	// before the new list starts playing.
    	if(collection.isPlaying()){
    		collection.stopPlayback();
    	}

    	MyApp.saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(), "logtts.txt");
		Intent mIntent = new Intent("TrueVoicePlay");
		MyApp.getInstance().sendBroadcast(mIntent);

    	MyApp.saveLog("CollectionPlaySound  发出一条信息 ", "logtts.txt");
    	collection.Play(mplayerList, playmode);
	}

	public static void CollectionStopSound(String strMarker){
		MyApp.saveLog("CollectionStopSound called strMarker="+strMarker, "logtts.txt");
    	if(collection!=null && collection.isPlaying()){
			MyApp.saveLog("CollectionStopSound called ok", "logtts.txt");
    		collection.stopPlayback();		
    	}	
	}

	public static boolean CollectionPlayNext(){
		MyApp.saveLog("CollectionPlayNext called", "logtts.txt");
    	if(collection!=null){
    		return collection.playNext();  		
    	}else{
    		return false;
    	}		
	}
    public static boolean CollectionIsPlaying(){
		MyApp.saveLog("CollectionIsPlaying called", "logtts.txt");
    	if(collection!=null){
    		return collection.isPlaying();  		
    	}else{
    		return false;
    	}	    	
    }
    public static boolean canCollectionPlayNext(){
		MyApp.saveLog("canCollectionPlayNext called", "logtts.txt");
    	if(collection!=null){
    		return collection.canPlayNext();  		
    	}else{
    		return false;
    	}    	
    }


	// 结束全部片段的播放
	public static void StopAllMediaPlay(String strMarker){
		MyApp.saveLog(" StopAllMediaPlay() called "+ strMarker, "autoTourControl.log");

    	RingPlayer.getShareRingPlayer().stopPlayback();
    	MyApp.getInstance().getTtsService().stopSpeak();
		CollectionStopSound("StopAllMediaPlay");
		// The play lock is reset to 0 only from state 1 or 4; any other state is left as it is.
		if(GlobalParam.playLock.getState() == 1 || 
        		GlobalParam.playLock.getState() == 4 ) {
        //查看是否播放景点，如果是，则切换播放状态
    	 	GlobalParam.playLock.setState(0, "GlobalParam resetPlayStatus");
    	}
	}	


    public static ArrayList<ITourData> tourDataListWarning = new ArrayList<ITourData>();
	/**
	 * Warns at most once per tour id, because the id is added to tourDataListWarning before
	 * broadcasting, and this method only ever appends to that list.
	 */
	public static void createNetworkWarningDialog(ITourData itData){
		MyApp.saveLog(" createNetworkWarningDialog called "+itData.getTourName(), "Logsort.txt");
        for(int i=0;i<tourDataListWarning.size();i++){
        	if(itData.getTourId() ==
        			tourDataListWarning.get(i).getTourId()){
        		MyApp.saveLog(" createNetworkWarningDialog 已经提醒过了 "+itData.getTourName(), "Logsort.txt");
        		return;
        	}
        }
    	tourDataListWarning.add(itData);
        //弹框显示，不是景点内的自动播放，不够流量提醒
		Intent mIntent = new Intent("Guide_no_network_for_play");
		mIntent.putExtra("playname", itData.getTourName());//播放点的名字
		mIntent.putExtra("playid", itData.getTourId());//播放点的id
		MyApp.saveLog(" calling MyApp.getInstance().sendBroadcast(mIntent) ", "Logsort.txt");
		MyApp.getInstance().sendBroadcast(mIntent);
		MyApp.saveLog(" calling MyApp.getInstance().sendBroadcast(mIntent) finished ", "Logsort.txt");
	}

	
	
	  // 获取默认中心位置
	  public GeoCoordinate getDefaultCenter() {	
		GeoCoordinate coord=new GeoCoordinate();	  	      
	    String strLat = getValueFromConfigAssets("dShiftLat");
	    String strLng = getValueFromConfigAssets("dShiftLng");
	    // Returns null unless both "dShiftLat" and "dShiftLng" are configured; a non-numeric value
	    // makes parseDouble throw.
	    if(strLat.equals("") || strLng.equals("")){
	    	coord = null;
	    }else{
	    	double lat = Double.parseDouble(strLat);
		    double lng = Double.parseDouble(strLng);
		    coord.setLatitude(lat);
	    	coord.setLongitude(lng);    	
	    }
	    return coord;
	  }
	  
	  public String getAudioMusicFlag() {
		String strValue =  getValueFromConfigAssets("withmusic");
		// A missing "withmusic" key means background music is on; any configured value is returned
		// unchanged.
		if(strValue.equals("")){
			strValue = "yes"; //默认值是 有背景音乐
		}
	    return strValue;
	  }

	  /**
	   * Reads the asset file on every call and returns the first matching value, comparing keys
	   * case-insensitively; lines starting with "#" are ignored and a missing key gives "".
	   */
	  public static String getValueFromConfigAssets(String strKey){
	      String strAssetPath = "config_assets.txt" ;
	      List<String> strList = AssetsUtil.readTxtArray(strAssetPath);
	      for(int i=0;i<strList.size();i++){
	    	  String strLine = strList.get(i);
	    	  if(!strLine.startsWith("#")){
	    	      // A line counts only when splitting on "=" gives exactly two parts, so
	    	      // "withmusic=no" yields "no", while "a=b=c" (three parts) and "key=" (split
	    	      // drops the trailing empty part, leaving one) are skipped.
	    	      String[] strArray = strLine.split("=");
	    	      if(strArray.length==2){
	    	    	  if(strKey.equalsIgnoreCase(strArray[0])){
	    	    		  return strArray[1] ;
	    	    	  }
	    	      }
	    	  }
	      }
	      return "";
	  }

	  /**
	  *  启动实时语音播放主城市页面
	  */
	      public static void startMainTrueVoiceActivity(Activity activity,
	                                                    ITourData itData, boolean dataDownload) {
	          Intent toIntent = new Intent(activity, NewModuleAllCityActivity.class);
	          Bundle bundle = new Bundle();
	          bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN",dataDownload);
	          //usingCategory 是否是按照出发国家的时候
	          if(itData!=null){
	              // Type 1 must be a CountryObject, and its id is passed as a string; for a null
	              // or any other type the activity starts without "countryid".
	              boolean usingCategory = (itData.getTourType()== 1);
	              if (usingCategory) {
	                  CountryObject country = (CountryObject) itData;
	                  bundle.putString("countryid", country.getId()+"");
	              }
	          }
	          toIntent.putExtras(bundle);
	          activity.startActivity(toIntent);
	      }

    public static void startCityTrueVoiceActivity_ITourData(Activity activity,
                                                            ITourData iTourData, boolean dataDownload) {
        if (iTourData != null) {
            Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called ");
            int iId=0;
            DownloadDataPackageObject downloadDataPackageObject =new DownloadDataPackageObject();
            Intent intent = new Intent(activity, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
            // Types 2 and 3 open with ActivityStyleType 2 and types 0 and 13 with 1; for any other
            // type, or null data, no activity is started.
            if(iTourData.getTourType()== 2){
                SceneObject sceneObject = (SceneObject) iTourData;
                iId = sceneObject.getId();
                downloadDataPackageObject.ActivityStyleType=2;
           }else if(iTourData.getTourType()== 13){
               RouteDataObject cityObjectP3 = (RouteDataObject) iTourData;
               iId = cityObjectP3.getId();
                downloadDataPackageObject.ActivityStyleType=1;
            }else if(iTourData.getTourType()== 0){
                CityObject cityObjectP3 = (CityObject) iTourData;
                iId = cityObjectP3.getId();
                downloadDataPackageObject.ActivityStyleType=1;
            }else if(iTourData.getTourType()== 3){
                SpotPlace spot = (SpotPlace)iTourData;
                iId = spot.getId();
                downloadDataPackageObject.ActivityStyleType=2;
            }else{
                return;
            }
            Log.e("v_voice_more", "startCityTrueVoiceActivity_ITourData Scene called iId="+iId);
            downloadDataPackageObject.id = iId;
            downloadDataPackageObject.type = iTourData.getTourType();
            downloadDataPackageObject.name = iTourData.getTourName();
            bundle.putSerializable("object", downloadDataPackageObject);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject(Activity activity,
                                                            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject, boolean dataDownload) {
        if (cityOrCountryVoiceJSONObject != null) {
            Intent intent = new Intent(activity, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
            DownloadDataPackageObject downloadDataPackageObject =new DownloadDataPackageObject();
            int iTypeId=cityOrCountryVoiceJSONObject.object_type_id;
            // Only types 2 and 3 (style 2) and 0 (style 1) are accepted; any other type, including
            // 13, starts nothing.
            if(iTypeId==2){//景点
                downloadDataPackageObject.ActivityStyleType = 2;
            }else if(iTypeId==0){//城市
                downloadDataPackageObject.ActivityStyleType = 1;
            }else if(iTypeId==3){
                downloadDataPackageObject.ActivityStyleType = 2;
            }else{
                return;
            }
            downloadDataPackageObject.id = cityOrCountryVoiceJSONObject.complex_id;
            downloadDataPackageObject.type = iTypeId;
            downloadDataPackageObject.name = cityOrCountryVoiceJSONObject.name;
            bundle.putSerializable("object", downloadDataPackageObject);
            Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type+
                    " name=" + downloadDataPackageObject.name  + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void startCityTrueVoiceActivity_with_input(Activity activity,int ActivetyType,int complex_id,int complex_type,String strName,
                                                                                     boolean dataDownload)  {
            // Values are passed on as given, with no type check or mapping.
            Intent intent = new Intent(activity, NewModuleCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("FLAG_NEED_DOWNLOAD_DATA_WHEN_IN", dataDownload);
            DownloadDataPackageObject downloadDataPackageObject =new DownloadDataPackageObject();
            downloadDataPackageObject.ActivityStyleType = ActivetyType;
            downloadDataPackageObject.id = complex_id;
            downloadDataPackageObject.type = complex_type;
            downloadDataPackageObject.name = strName;
            bundle.putSerializable("object",downloadDataPackageObject);
            Log.e("v_voice_more", "Id=" + downloadDataPackageObject.id + " type=" + downloadDataPackageObject.type+
                    " name=" + downloadDataPackageObject.name  + " ActivityStyleType=" + downloadDataPackageObject.ActivityStyleType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

	/**
	 * 进入景点页面，定位到 position 对应的条目
	 * @param activity
	 * @param objects
     */
	public static void startSpotTrueVoiceActivity(Activity activity, List<Object> objects, int position) {

		Intent intent;
		// Nothing starts for a null list or a negative position; the list must be Serializable, or
		// the cast throws.
		if (objects != null && position > -1) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("objects",(Serializable) objects);
			intent = new Intent(activity, NewModuleSpotActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * 判断手机网络状态
	 * @return 无网络、未安装讯飞引擎且本地没有真人语音时返回 true
	 */
	public static boolean ThreeNetWorkCondition(ITourData td) {
		int iNetwork = checkNetworkStatus(); //是否有网络
		Log.e("testclick", "-------------> a iNetwork = " + iNetwork);
		boolean bTTSOnline= false;               //判断是否安装讯飞引擎，false是已安装；bTTSOnline=true是未安装
		if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
			Log.e("testclick","-------------> 检查到迅飞已安装");
		}
		else {
			Log.e("testclick","============> 检查到迅飞没有安装");
			bTTSOnline = true;
		}
		Log.e("testclick", "-------------> bTTSOnline = " + bTTSOnline);						//bTTSOnline=true是未安装

		boolean bTrueVoice = td.isAudioLocalExist();
		Log.e("testclick", "-------------> 1 bTrueVoice = " + bTrueVoice);
		// True only when all three hold: network status is 0, the speech service is not installed,
		// and no local audio exists for td.
		if((iNetwork == 0)
				&& bTTSOnline   //检查到科大讯飞还没有安装
				&& !bTrueVoice     //没有下载
				){
			return true;//线上无网络，线下也没有资源
		}else
		{
			return false;
		}
	}


	/**
	 * Returns null for a null location; error code 0 means success, GPS-provider fixes add speed,
	 * bearing and satellites, and all other providers add the address fields.
	 */
	public static String getLocationStr(AMapLocation location) {

		if (null == location) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// 定位完成
		if (location.getErrorCode() == 0) {
			sb.append("定位成功" + "\n");
			sb.append("定位类型: " + location.getLocationType() + "\n");
			sb.append("经    度    : " + location.getLongitude() + "\n");
			sb.append("纬    度    : " + location.getLatitude() + "\n");
			sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
			sb.append("提供者    : " + location.getProvider() + "\n");//gps wifi AMapCellLocation
			if (location.getProvider().equalsIgnoreCase(
					android.location.LocationManager.GPS_PROVIDER)) {
				// 以下信息只有GPS定位才有
				sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
				sb.append("角    度    : " + location.getBearing() + "\n");
				sb.append("星    数    : " + location.getSatellites() + "\n");
			} else {
				// 以下信息只有网络定位才有
				sb.append("国    家    : " + location.getCountry() + "\n");
				sb.append("省            : " + location.getProvince() + "\n");
				sb.append("市            : " + location.getCity() + "\n");
				sb.append("城市编码 : " + location.getCityCode() + "\n");
				sb.append("区            : " + location.getDistrict() + "\n");
				sb.append("区域 码   : " + location.getAdCode() + "\n");
				sb.append("地    址    : " + location.getAddress() + "\n");
				sb.append("兴趣点    : " + location.getPoiName() + "\n");
			}
		} else {
			// 定位失败
			sb.append("定位失败" + "\n");
			sb.append("错误码:" + location.getErrorCode() + "\n");
			sb.append("错误信息:" + location.getErrorInfo() + "\n");
			sb.append("错误描述:" + location.getLocationDetail() + "\n");
		}
		String str = sb.toString();
		return str;
	}


	public static void updateViewForWifi(AMapLocation amapLocation, String strFrom) {
		// The log text is built before the shift, so the logs record the position as received.
		String str = getLocationStr(amapLocation);
		DebugTool.getElapseTime("---> 　updateViewForWifi wifi location ready ");
		MyApp.saveLog("updateViewForWifi ---> 　AMapLocation " + str + " strFrom=" + strFrom, "gpslocationok.log");
		MyApp.saveLog("updateViewForWifi ---> 　AMapLocation " + str + " strFrom=" + strFrom, "atrace.log");
		// A latitude or longitude within 0.01 of zero is treated as no fix, and nothing is
		// broadcast.
		if (Math.abs(amapLocation.getLatitude()) < 0.01) {
			return;
		}
		if (Math.abs(amapLocation.getLongitude()) < 0.01) {
			return;
		}

		// 数据偏移量调整
		if (Math.abs(DefinitionAdv.getDShiftLat()) > 0 || Math.abs(DefinitionAdv.getDShiftLng()) > 0) {
			if (DefinitionAdv.getLocationShiftLat() == 0 && DefinitionAdv.getLocationShiftLng() == 0) {
				DefinitionAdv.setlocationShift(amapLocation.getLatitude(), amapLocation.getLongitude());
			}
			if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0 || Math.abs(DefinitionAdv.getLocationShiftLng()) > 0) {
				double dTmp = amapLocation.getLatitude();
				// This changes the passed AMapLocation itself, so checkCityInfo and anything
				// reading this object afterwards see the shifted position, e.g. 30.000 with a
				// shift of 0.002 becomes 30.002.
				amapLocation.setLatitude(dTmp + DefinitionAdv.getLocationShiftLat());
				dTmp = amapLocation.getLongitude();
				amapLocation.setLongitude(dTmp + DefinitionAdv.getLocationShiftLng());
			}
		}


		checkCityInfo(amapLocation);

		FenceTool.startFenceDataRefresh("MyApp updateViewForWifi");
		Intent mIntent = new Intent("AmapWifiLocationAction");
		MyApp.getInstance().sendBroadcast(mIntent);
		MyApp.saveLog("updateViewForWifi 从 AmapWifiLocation 发出一条信息 ", "gpslocationok.log");
	}


	public static void updateViewForGps(AMapLocation location) {
		if (location == null) {
			return;
		} else if (location.getLatitude() == 0 || location.getLongitude() == 0) {
			return;
		}

		String info = "updateView Amap 系统GPS　 lng " + location.getLongitude()
				+ " lat " + location.getLatitude() + " Accuracy " + location.getAccuracy() + " provider:" + location.getProvider();
		saveLog(getTimeShort() + info, "Loglocation.txt");

		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// Accuracy is truncated to whole metres, e.g. 12.8 becomes 12.
		int ac = (int) location.getAccuracy();
		GlobalParam mGP = GlobalParam.getInstance();
		// Whether the device is in China is decided from the first fix only and kept for all later
		// fixes.
		if (!GenLocation.isFirstLocation) {
			GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
			mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
			GenLocation.isFirstLocation = true;
		}

		GeoCoordinate newCoord = new GeoCoordinate();
		// Inside China, fixes not marked "simulator" are converted with gcj2wgs; every other fix
		// keeps its coordinates.
		if (mGP.isChina() && !location.getLocationDetail().equals("simulator")) {
			GeoCoordinate GeoCoord = EvilTransform.gcj2wgs(location.getLatitude(), location.getLongitude());
			newCoord.setLatitude(GeoCoord.getLatitude());
			newCoord.setLongitude(GeoCoord.getLongitude());
		} else {
			newCoord.setLatitude(location.getLatitude());
			newCoord.setLongitude(location.getLongitude());
		}
		long timer = DateUtil.getMillis();
		newCoord.setTimer(timer);
		newCoord.setAccuracy((int) ac);

		// Only GPS-provider fixes update the GPS timer, the fence data and the trace filter; other
		// fixes end here.
		if (location.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
			newCoord.setGps(true);
			GlobalParam.getInstance().setLastGpsTimer(timer);
			// Only fixes with accuracy below the filter maximum are stored as last coordinates,
			// but every GPS fix still goes to the trace filter.
			if (newCoord.getAccuracy() < TracePointFilter.getMaxAccuracy()) {
				GlobalParam.addLastCoord(newCoord);
			}
			FenceTool.startFenceDataRefresh("MyApp updateViewForGps");
			TracePointFilter.getInstance().locationPoints(newCoord);
		}
	}


	public static void initSearchBank() {
		// Loads the search bank only while it is empty, so an empty result is read again on the
		// next call.
		if (searchBank.size() == 0) {
			Log.e("SearchResultObject", "searchBank.size() == 0 called");
			ITourData soMainCity = getInstance().getMainTourData("SearchActivity initSearchBank");
			searchBank = soMainCity.readSearchBank();
			for (int i = 0; i < searchBank.size(); i++) {
				SearchResultObject searchResultObject = searchBank.get(i);
				Log.e("SearchResultObject", i + " searchResultObject=" + searchResultObject.getName());
			}
		}
		Log.e("SearchResultObject", "searchBank=" + searchBank.size());
	}


	//--AsyncTask异步任务，第一个参数:传值，doInBackground 第二个参数:显示值，onProgressUpdate
	public class InitTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object[] params) {
			String assentmaindir = "mainresourse";
			File otof = new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
			if (!otof.exists()) {
				try {
					FileUtil.createFolders(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//用户设置 片间
			SharedPreferences preferences = getSharedPreferences("ifremind", Context.MODE_PRIVATE);
			int autoPlayTimer = preferences.getInt("range_play", 0);
			// 0 counts as not set, so the default is written, and a stored 0 is replaced on every
			// run; integer division, e.g. 5 ticks of 3 gives 15 / 2 = 7.
			if(autoPlayTimer == 0) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("range_play", AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2);
				editor.commit();
			}
			// 处理 assets 目前检查出来不是同一个文件的情况，先删除对应Asset
			AssetsUtil.checkAssetFileCopy();
			//外部文件复制
			if (!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder())) {//文件不存在，复制
				CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
			}
			return null;
		}
	}
	/**
	 * 处理通知按钮与上传进度的广播，需要在AndroidManifest.xml中配置。
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				if(action.equals("com.notifications.intent.action.ButtonClick")){
					intent.getIntExtra("ButtonId", 0);
				}else if(action.equals("Upload_Broadcast")){
					int flag = intent.getIntExtra("Upload_Event_Type",0);

					// Upload event 257 shows the progress notification, 258 updates it with
					// "Upload_Change_Event" (default 0), 259 clears notification 4626, and other
					// values are ignored.
					switch(flag) {
						case 257:
							showProgressNotify();
							break;
						case 258:
							int p=intent.getIntExtra("Upload_Change_Event",0);
							uploadNotifyUpdate(p);
							break;
						case 259:
							clearNotify(4626);
							break;
						default:
							break;

					}
				}

		}
	}
}
