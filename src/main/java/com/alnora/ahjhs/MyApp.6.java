package com.alnora.ahjhs;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.BaseTools;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.ZipUtil;
import com.alnora.ahjhs.total.model.UserObject;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.TtsService;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 专门记录整个应用的信息。
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener{
	public static boolean bCompassSet=false;//是否设定指南针
	public static boolean bCompass=false; //是否有指南针
	public static ArrayList<PointTag> pointTagList=new ArrayList<PointTag>();//全局播放链表
	public NotificationManager mNotificationManager = null;
	/**
	 * 描述：建立控件RemoteViews，注意，自定义通知栏中的内容为RemoteViews，而不是Fragment或Activity或View。
	 */
	RemoteViews mRemoteViews;
	Notification notify;
	Bitmap bmpNotify;//===<< 声明一个bitmap对象，用来显示图片。
	public SpotPlace curSpotPlace;
	private PointTag currnetPointTag = null;
	/**
	 * 显示通知栏。
	 * 
	 * @param mSpotPlace 当前播放的景区。
	 * 
	 */
	public void showButtonNotify(SpotPlace mSpotPlace){
		// Notifications are cleared before the null check, so a null place removes the
		// notification and shows nothing new.
		this.getInstance().clearAllNotify();
		curSpotPlace=mSpotPlace;
		if (curSpotPlace==null) {
			return;
		}
		mStopUiUpdate=false;
		// 构建通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getInstance());
		mRemoteViews = new RemoteViews(getInstance().getPackageName(),
				R.layout.view_custom_button_small);

		String strImagePath=curSpotPlace.getSpotIconPath();
		// Icon fallback: the stored path is tried as is, then with ".jpg" appended. If neither
		// exists, bmpNotify keeps the bitmap from the previous call.
		if (!FileUtil.fileExist(strImagePath)){
			strImagePath += ".jpg";
		}
		if (FileUtil.fileExist(strImagePath)){
			bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(strImagePath);
		}
		mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
		// 设置距离
		int dis=curSpotPlace.getToDist();
		curSpotPlace.updateDistance();
		mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(dis,"1") );

		//设置景点名称
		mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getTourName());
		if (BaseTools.getSystemVersion()<=9){
			mRemoteViews.setViewVisibility(R.id.ll_custom_button,View.GONE);
		}else{
			mRemoteViews.setViewVisibility(R.id.ll_custom_button,View.VISIBLE);
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);

		}

		/* 播放/暂停  按钮 */
		Intent buttonIntent = new Intent("com.notifications.intent.action.ButtonClick");
		// The extra and request code 2 pair with FLAG_UPDATE_CURRENT, so repeated calls replace
		// the extras of the same PendingIntent rather than creating a new one.
		buttonIntent.putExtra("ButtonId", 2);
		PendingIntent intent_paly = PendingIntent.getBroadcast(this.getInstance(), 2, buttonIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

		Intent backintent=new Intent(getApplicationContext(),NewGuidMapActivity_SdkMapNew.class);
		backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 不创建新的activity,把原先的提到前台
		PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, backintent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContent(mRemoteViews)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(pendingIntent);
		notify = mBuilder.build();
		// Assigning flags replaces any flags the builder set, leaving only the ongoing flag.
		notify.flags=Notification.FLAG_ONGOING_EVENT;

		notify.contentView =mRemoteViews;
		upDataSeekBar();
	}
	/**
	 * 更新通知栏中的播放进度和距离，并定时再次更新。
	 */
	private void upDataSeekBar(){
		// Play mode 2 shows the RingPlayer progress; every other mode shows the TTS timer.
		switch (PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey)) {
			case 2:
				mRemoteViews.setTextViewText(R.id.tv_alltime, RingPlayer.getShareRingPlayer().getPlayProgress());
				break;
			default:
				String strDuration=getInstance().getTtsService().getDisplaySumPlayTimer();
				String timer=getInstance().getTtsService().getDisplayPlayTimer();
				// The total is appended only when known, e.g. "01:20/03:00"; otherwise just
				// "01:20".
				if (strDuration.length()>0){
					timer=timer+"/"+strDuration;
				}
				mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
				break;
		}

		if (curSpotPlace!=null){
			mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(curSpotPlace.getToDist(),"1") );
		}
		// Schedules mUpdateSeekBar 200 ms later and republishes under id 1001, which replaces the
		// same notification on each refresh.
		nHandler.postDelayed(mUpdateSeekBar,200);
		mNotificationManager.notify(1001, notify);
	}
	/**
	 * 异步更新播放进度条。
	 */
	protected final Handler nHandler;
	protected final Runnable mUpdateSeekBar;
	NotificationCompat.Builder uploadBuilder;//上传进度条用到的builder。
	private void initNotify(){
		uploadBuilder=new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())
		.setContentIntent(getDefalutIntent(0))
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setOngoing(false)
		.setSmallIcon(R.drawable.icon);
	}
	public void showProgressNotify(){
		//		进度条有两种形式，可以是带有精确的百分比进度指示器，也可以是不确定的持续的活动状态。
		//		要在通知中使用进度条，请使用通知的 setProgress(max, progress, false) 方法来设置进度条，然后将其发布到通知管理器。
		//		随着操作继续，请继续递增 progress 值，并在操作完成时更新通知。排定操作时长时，要更改进度值，请使用新的 progress 值再次调用 setProgress(max, progress, false)，然后重新发布通知。
		//		完成操作后，progress 值应该等于 max。通常的做法是将 max 设为 100，但是您可以将它设为任意值。
		//		完成操作后，应该将 progress 值设为 0（将 max 设为 0 会使进度条不可见）或者移除进度条。
		if (uploadBuilder==null)
			initNotify();
		uploadBuilder.setContentTitle("Upload ...").setContentText("")
		.setTicker("Start Upload...");
		// max=0 with indeterminate=true shows a running bar with no percentage. Id 4626 is shared
		// with uploadNotifyUpdate, so updates replace this notification.
		uploadBuilder.setProgress(0, 0, true);
		mNotificationManager.notify(4626, uploadBuilder.build());
	}
	/**
	 * Relies on showProgressNotify having created uploadBuilder first. p is a percentage out of
	 * 100, e.g. 42 shows "42%".
	 */
	private void uploadNotifyUpdate(int p){
		uploadBuilder.setProgress(100, p, false);
		uploadBuilder.setContentText(p+"%");
		mNotificationManager.notify(4626, uploadBuilder.build());
	}
	/**
	 * 获取当前播放的景点
	 */
	synchronized public PointTag getPlayPointTag(){
		return currnetPointTag;
	}

	/**
	 * 广播通知自动播放切换。
	 * 
	 * @param id
	 */
	synchronized public void autoPlayChange(int id) {
		// 当app自动播放切换时， 通知景区平台
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
		mIntent.putExtra("APP_AUTO_PLAY_TAG", id);
		this.getInstance().sendBroadcast(mIntent);
	}

	/**
	 * 广播通知自动播放切换到下一个。
	 */
	synchronized public void autoPlayNextChange() {
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1011);
		this.getInstance().sendBroadcast(mIntent);
	}

	/**
	 * 广播通知播放结束，停止通知栏更新并清除通知。
	 */
	synchronized public void appPlayFinish() {
		Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1007);
		this.getInstance().sendBroadcast(mIntent);
		mStopUiUpdate=true;
		clearAllNotify();
	}
	public boolean mStopUiUpdate;

	// 获取是否自动播放配音的设置。
	public boolean getAutoPlayMarker() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		// These keys (including the "dialot" spellings) are what is stored on the device, so
		// renaming one drops saved values back to the default. Only remind_radio defaults to true.
		return settings.getBoolean("remind_radio", true);
	}
	public boolean getSceneAutoDialog() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("scene_auto_dialot", false);
	}
	public void setSceneAutoDialot(boolean status) {
		SharedPreferences settings = this.getInstance().getSharedPreferences("ifremind",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("scene_auto_dialot", status);
		editor.commit();
	}
	public boolean getAutoPlayMarkerCenterSwitch() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("AutoPlayMarkerCenterSwitch", false);
	}
	public void setAutoPlayMarkerCenterSwitch(boolean status) {
		SharedPreferences settings = this.getInstance().getSharedPreferences("ifremind",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("AutoPlayMarkerCenterSwitch", status);
		editor.commit();
	}
	public boolean getGuideDialog() {
		SharedPreferences settings = (SharedPreferences) this.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		return settings.getBoolean("guide_dialot", false);
	}
	public void setGuideDialog(boolean status) {
		SharedPreferences settings = this.getInstance().getSharedPreferences("ifremind",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("guide_dialot", status);
		editor.commit();
	}
	public static Bitmap getAssetImage(String imagePath) {
		AssetManager asm=MyApp.getInstance().getAssets();
		InputStream  is=null;
		Bitmap bitmap=null;
		try {  
			is=asm.open(imagePath);
			if (is!=null)
				bitmap=BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);  
		}catch (Exception e){
		} finally {
			if (is!=null)
				try {
					is.close();
				} catch (Exception e) {

				}
		}
		return bitmap;
	}
	public static void resourceUnzip(){
		AssetManager asm=MyApp.getInstance().getAssets();
		InputStream  is=null;
		try {
			is=asm.open("resource.zip");
		}catch (Exception e){
			e.printStackTrace();
		}
		// Order: resource.zip goes to the resource folder, then guide.zip to the main folder, then
		// the .nomedia marker is created. A missing asset only skips its own unzip.
		if (is!=null)
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());
		MyApp.unzipToMainFolder("guide.zip");
		DefinitionAdv.createNoMedia(DefinitionAdv.getHtmlImagePath());
	}
	public static void unzipToMainFolder(String zipName){
		AssetManager asm=MyApp.getInstance().getAssets();
		InputStream  is=null;
		try {
			is=asm.open(zipName);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (is!=null)
			ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
		if (is!=null)
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	// 获取运行时activity信息
	@SuppressWarnings("deprecation")
	public String getRunningActivityName(){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; an empty list would throw IndexOutOfBoundsException.
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity;
	}
	/**
	 * 传入两点经纬度，计算之间角度（这里的角为正北顺时针与目标点夹角）。
	 */
	public static double azimuthAngle(double x1, double y1, double x2, double y2) {  
		double az = 0.0;
		double dx = x2 - x1;  
		double dy = y2 - y1;  
		// Equal x is handled first because dx/dy or dy/dx would otherwise divide by zero;
		// identical points return 0°.
		if (x2 == x1) {  
			az = Math.PI / 2;  
			if (y2 == y1) {  
				az = 0.0;  
			} else if (y2 < y1) {  
				az = 3 * Math.PI / 2.0;  
			}  
		} else if (x2 > x1 && y2 > y1) {  
			az = Math.atan(dx / dy);  
		} else if (x2 > x1 && y2 < y1) {  
			az = Math.PI / 2 + Math.atan(-dy / dx);  
		} else if (x2 < x1 && y2 < y1) {  
			az = Math.PI + Math.atan(dx / dy);  
		} else if (x2 < x1 && y2 > y1) {  
			az = 3 * Math.PI / 2 + Math.atan(dy / -dx);  
		}  
		// Worked example, y taken as the north axis: (0,0)→(1,1) gives atan(1)=45°, and
		// (0,0)→(1,-1) gives 90°+45°=135°. If only y2==y1 with x2!=x1, no branch matches and az
		// stays 0, so the result is 0°.
		return (az * 180) / Math.PI;  
	}  


	public static StringBuffer sb = new StringBuffer();
	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	public static String getTimeShort(){
		Date currentTime = new Date();  
		// Gives time of day only, e.g. "14:05:09"; log lines add DateUtil.getMillis() after it.
		String dateString = formatter.format(currentTime);  
		return dateString;
	}
	public static void appendLogContext(String content,String strLogFile){
		saveLog(getTimeShort() + "  "+DateUtil.getMillis()+" " + content+"\r\n",strLogFile);
	}
	public static void appendLogContext(String content){
		saveLog(getTimeShort() + "  "+DateUtil.getMillis()+" " + content+"\r\n");
	}
	public static void saveGPSLog(String info) {
		if (!DefinitionAdv.getDebugStatus())
			return;
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder()
					+ "gps_log.txt", true);
			writer.write(getTimeShort() + "  " + info + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void saveOtherLog(String info) {
		if (!DefinitionAdv.getDebugStatus())
			return;
		Log.v("test", info);
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder()+ "other_log.txt", true);
			writer.write(getTimeShort() + "  " + info + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void saveLog() {
		if (!DefinitionAdv.getDebugStatus())
			return;
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + "log.txt", true);
			writer.write(sb.toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void saveLog(String log) {
		saveLog(log,"log.txt");

	}
	public static void Log(String strLogFile,String log) {
		saveLog(log, strLogFile);
	}
	/**
	 * 保存日志，同时输出到logcat和日志文件。
	 * @param log
	 * @param strLogFile
	 */
	public static void saveLog(String log,String strLogFile) {
		if (DefinitionAdv.getDebugStatus()&&(!strLogFile.equalsIgnoreCase("")||!strLogFile.equals("autoTourControl.log"))){
			String strLog=LogWithDate(log);
			// The file name doubles as the logcat tag, at error level.
			Log.e(strLogFile, strLog);
			try {
				FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + strLogFile, true);
				writer.write(strLog+"\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	/**
	 * 保存的日志手机上的绝对路径。
	 * @param log
	 * @param strLogFilePath 用绝对路径。
	 */
	public static void saveLogWithPath(String log, String strLogFilePath) {
		// Unlike saveLog, this writes whatever the debug status is and takes a full path, not a
		// name under the foot folder.
		String strLog=LogWithDate(log);
		String fileName=strLogFilePath;
		try {
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(strLog+"\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 *保存日志时加上日期。 
	 */
	public static String LogWithDate(String log){
		return getTimeShort() + "  "+ DateUtil.getMillis()+" " + log;
	}
	/**
	 * Writes even when debug status is off.
	 */
	public static void saveLogAbsolute(String log,String strLogFile) {
		Log.v(strLogFile,log);
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + strLogFile, true);
			writer.write(LogWithDate(log)+"\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the text as given, with no time prefix, whatever the debug status.
	 */
	public static void testSaveLog(String log,String strLogFile) {
		Log.v("test",log);
		try {
			FileWriter writer = new FileWriter(DefinitionAdv.getFootfolder() + strLogFile, true);
			writer.write(log+"\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSpeakStop() {
		// Play type 2 never finishes the session here. In every other case, after finishing, the
		// broadcast (action = package name) is sent only if the play list is non-empty and the
		// last GPS fix is under 30 s (30*1000 ms) old.
		if (this.getInstance().getTtsService().getCurrentPlayType()!=2){
			appPlayFinish();
			clearAllNotify();
			// 30*1000 is milliseconds, to match System.currentTimeMillis().
			if (pointTagList.size()>0&&System.currentTimeMillis()-GlobalParam.getInstance().getLastGpsTimer()<30*1000){
				Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
				this.getInstance().sendBroadcast(mIntent);}
		}
	}

	@Override
	public void onSpeakStart() {

		if (this.getInstance().getTtsService().getTourData() != null){
			if(MyApp.getInstance().mTtsServcie.getPlayMode()==1){
			}
		}
	}

	@Override
	public void onSpeakPause() {

	}

	@Override
	public void onSpeakResumed() {

	}


	@Override
	public void onSpeakProgress(int percent) {

	}

	public static String GetMainPath() {
		// With external storage mounted the result is "/sdcard/baiduditutest/", otherwise
		// "/data/baiduditutest/". MAIN is read at call time.
		String bookFolderTMP = "/sdcard" + MAIN + "/";

		if (!Environment.getExternalStorageState()
				.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			bookFolderTMP = "/data" + MAIN + "/";
		}

		return bookFolderTMP;
	}

	public static String MAIN = "/baiduditutest";
	public static void SaveGuestInfo(String[] strInfo){
		String strPath=DefinitionAdv.getUserInfoPath();
		String strTmp="";
		if (strInfo!=null){
			// Fields are joined with "|||", e.g. {"Li","139"} becomes "Li|||139". A null array
			// writes an empty file.
			for (int i = 0; i < strInfo.length; i++) {
				if (i>0)
					strTmp+="|||";
				strTmp += strInfo[i];
			}
		}
		// The old file is deleted first, so the new content replaces it rather than being
		// appended.
		FileUtil.delFile(strPath);

		try {
			FileUtil.createFile(strPath,
                    strTmp, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String[] ReadGuestInfo(){
		String[] guestInfo={"",""};
		if (GlobalParam.getCurrentAppType()==2){
			if (MyApp.getInstance().isLogin()){
				UserObject UO=MyApp.getInstance().getUserObject();
				guestInfo[0]=UO.getUser_name();
				String strPhone=UO.getUser_phone();
				String strEmail=UO.getUser_email();
				guestInfo[1]=strPhone;
				// An empty phone falls back to the email for the second entry.
				if (strPhone.equals("")){
					guestInfo[1]=strEmail;
				}
			}else{
				String strPath=DefinitionAdv.getUserInfoPath();
				String strContent="";
				try {
					strContent = FileUtil
							.readTxt(strPath, "utf8", 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// "|" is a regex metacharacter, hence the escapes. Fewer than two fields leaves
				// both entries as "". A field that itself contains "|||" shifts the split.
				String[] guestInfoTmp=strContent.split("\\|\\|\\|");
				if (guestInfoTmp.length>=2){
					guestInfo[0]=guestInfoTmp[0];
					guestInfo[1]=guestInfoTmp[1];
				}

			}
		}else{
			String strPath=DefinitionAdv.getUserInfoPath();
			String strContent="";
			try {
				strContent = FileUtil
						.readTxt(strPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] guestInfoTmp=strContent.split("\\|\\|\\|");
			if (guestInfoTmp.length>=2){
				guestInfo[0]=guestInfoTmp[0];
				guestInfo[1]=guestInfoTmp[1];
			}

		}

		return guestInfo;
	}
	/**
	 * 
	 * @return 是否装有指南针
	 */
	public boolean withCompass(){
		// The sensor lookup runs once; the result is cached in the static flags for the rest of
		// the process.
		if (!bCompassSet){
			SensorManager mSensorManager= (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor>lSensorManager= mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (lSensorManager!=null&&lSensorManager.size()>0){
				bCompass=true;
			}else		
				bCompass=false;
			bCompassSet=true;
		}
		return bCompass;
	}
	public static boolean isBackground(Context context) {
		 
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      	if (appProcess.processName.equals(context.getPackageName())) {
                // 不在前台即视为后台
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
 		// A process not found in the list counts as foreground.
 		return false;
    }
	public void shiftToMyLocation(Context context) {
		if (GlobalParam.getInstance().locationReady_rough()) {
			ITourData td =getInstance().getMainTourData("isTrueAudio");
			if (td != null) {
				double lat = 0f;
				double lng = 0f;
				if (MyApp.objectCompare(td, 0)){
					CityObject obj = ((CityObject) td);
					// The target is the centre of the bounding box, e.g. minLat 30 and maxLat 32
					// give 31. Other object types leave 0,0.
					lat = (double) (obj.getMinLat() + obj.getMaxLat()) / 2f;
					lng = (double) (obj.getMinLng() + obj.getMaxLng()) / 2f;
				}else if (MyApp.objectCompare(td, 2)) {
						SceneObject obj = ((SceneObject) td);
						lat = (double) (obj.getMinLat() + obj.getMaxLat()) / 2f;
						lng = (double) (obj.getMinLng() + obj.getMaxLng()) / 2f;
				}
				DefinitionAdv.setlocationOriginal(lat,lng);
			}
			// The success toast is shown whenever the rough location is ready, even if no tour
			// data was found.
			Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
		}
		else
		Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();

	}
	public void getDownloadScene(){
	}
	/**
	 * 判断主界面轮播图是否开启展示。
	 */
	public boolean isMainActivityBannerShow(){
		SharedPreferences mSharedPreferences=getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("isMainActivityBannerShow", true);
	}

	/**
     * 设置主界面轮播是否开启展示。
     * @param newValue
     */
	public void setMainActivityBannerShow(boolean newValue){
		SharedPreferences mSharedPreferences=getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
		mEdit1.putBoolean("isMainActivityBannerShow", newValue);
		// apply writes asynchronously, unlike the commit calls above.
		mEdit1.apply();
	}
	public   boolean isTrueAudio() {
		// Only app type 1 can return false; every other type always reports true.
		if(GlobalParam.getCurrentAppType()==1){
			if (GlobalParam.getInstance().getAppMainSceneType()==2)
				return false;
			ITourData td = MyApp.getInstance().getMainTourData("isTrueAudio");
			if (td != null && !td.isAudioZipNeedDownload()) {
				return false;
			}
		}
		return true;
	}

	public   boolean isTrueAudio(int id, int object_type_id) {
		ITourData td = getTourData(object_type_id, id);
		return td.isAudioZipNeedDownload();
	}
	public String getResourceString(int id) {
		return getString(id);
	}
	public String getCachePath(){
		String path=getCacheDir().toString();
		if (path==null)
			path="";
		return path;
	}
	/**
	 * 判断当前网络是否可用。
	 * 
	 * @return true 代表可用，false代表不可用。
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which is reported as not connected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		boolean isconnect = false;
		if (mNetworkInfo != null)
			isconnect = mNetworkInfo.isAvailable();

		return isconnect;
	}
}
