/*
 * Runs a background service that drives automatic audio-tour playback and an optional replayed
 * location track. A static 3-second timer and two broadcast actions feed autoTourControlInit,
 * which uses the static speak-status flag as a busy lock: it sets the flag, runs a chain of gates
 * in autoTourControl, then hands the list work to an AutoTourTask, which usually clears the flag
 * through handler after a delay it chooses. startSimulator and stopSimulator share a static flag
 * that gates a second timer pushing simulated fixes into the app's GPS view. Static maps keep, for
 * the life of the process, which tour ids were logged and which city ids the user has been inside.
 */
package com.alnora.ahjhs.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.DefinitionAdvPara;
import com.alnora.ahjhs.happytour.utils.GenUtil;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.trace.TracePointFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started, not bound; onStartCommand can run more than once for one service, so the static timers
 * are created only while still null.
 */
public class FloatWindowService extends Service {
    private Timer timer;
    /**
     * Receives messages posted from AutoTourTask's background thread; msg.what is not a code but a
     * delay in milliseconds after which the busy flag is cleared, e.g. 5000 keeps it set five more
     * seconds.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            setSpeakStatus(false, msg.what," handler");
        }
    };
    private String TAG = "FloatWindowService";
    /**
     * lastTimer and lastHomeMode are used only by RefreshTask: the latest known timestamp in ms,
     * and whether the previous run found another app in front.
     */
    private long lastTimer = 0;
    private boolean lastHomeMode = false;

    /**
     * Busy lock for one auto-tour cycle: autoTourControlInit sets it, the cycle's exit paths
     * normally clear it, and the 60 s and 300 s checks in autoTourControlInit release it
     * otherwise; while it is true no new cycle starts.
     */
    private static boolean bSpeakServiceStatus = false;  //播报释放在进行
    /**
     * Created once per process in onStartCommand with a 3 s period.
     */
    private static Timer timerAutoTour;
    private static Handler handlerSpeak = new Handler();
    /**
     * Created on the first successful startSimulator; stopSimulator leaves it scheduled and only
     * lowers the flag that autoRouteTask checks.
     */
    private static Timer timerAutoRoute;
    /**
     * Play range, default 20, replaced in onStartCommand by "range_play" from the "ifremind"
     * preferences.
     */
    public static int    setplayRadio = 20;
    /**
     * Applies the value at once when iSetDelay is 0, otherwise posts it on handlerSpeak to run
     * after iSetDelay ms; posted runnables are not cancelled, so a delayed call applies its value
     * whenever it fires, whatever the flag holds by then.
     */
    public static void setSpeakStatus(boolean bStatus ,int iSetDelay , String strSource){
        if (bStatus) {
            if (iSetDelay == 0) {
                setSpeakServiceStatus(true, strSource);
            } else {
                handlerSpeak.postDelayed(new Runnable() {
                    public void run() {
                        setSpeakServiceStatus(true, strSource);
                    }
                }, iSetDelay);
            }
        } else {
            if (iSetDelay == 0) {
                setSpeakServiceStatus(false, strSource);
            } else {
                handlerSpeak.postDelayed(new Runnable() {
                    public void run() {
                        setSpeakServiceStatus(false, strSource);
                    }
                }, iSetDelay);
            }
        }
    }
    /**
     * Runs on timerAutoRoute's thread each simulator interval; while the simulator flag is true it
     * pushes the simulator's current fix into the GPS view, otherwise it only logs.
     */
    private static TimerTask autoRouteTask = new TimerTask() {
        @Override
        public void run() {
        	MyApp.saveLog("autoRouteTask called bStartSimulator=" +getStartSimulator() , "GenLocationSimulator.log");
            if (getStartSimulator()){
                MyApp.updateViewForGps(MyApp.locationSimulator.getCurrentLocation());
            }
        }
    };
 

    /**
     * Binding is not supported; callers start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }

    public static boolean bStartSimulator1 = false;  //自动轨迹模拟开启状态

    /**
     * Order: start the loop timer once, possibly auto-start the simulator, load the play radius,
     * then register the receiver; returns super's default start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GenUtil.print(TAG, "FloatWindowService onStartCommand");
        if (timerAutoTour == null) {
            timerAutoTour = new Timer();
            // Initial delay 0, so the first autoloop tick runs at once and then every 3000 ms at
            // fixed rate.
            timerAutoTour.scheduleAtFixedRate(autoLoopTask, 0, 3 * 1000);
        }

        // In app type 1 with scene type 13, the mode AutoTourTask treats as route roaming, the
        // simulator is not auto-started; in every other mode it starts from the beginning when the
        // default track file exists.
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13) {}else {
            String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
            if (FileUtil.fileExist(strPath)){
                startSimulator("",true,-1,"onStartCommand");
            }
        }
        SharedPreferences sp=  getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        setplayRadio = sp.getInt("range_play",20);
        registerBoradcastReceiver();
        return super.onStartCommand(intent, flags, startId);
    }
    private static boolean bStartSimulatorNew = false;
    /**
     * Time in ms when autoTourControlInit last set the busy flag; both timeouts are measured from
     * it.
     */
    public static long  lastTimerSetStatus = 0;

    /**
     * Tour ids already written by saveToFolder, each mapped to 0.0; static, so an id is written at
     * most once per process even across calls.
     */
    public static HashMap< Integer, Double > map = new HashMap();  //所有已经语音的ID

    /**
     * Returns false only when no simulator exists and none can be built from strCoordPath. On
     * success it replaces live positioning: stops the AMap and Wi-Fi location sources, starts the
     * track at iStartPoint or at the start, pushes the first fix into both the GPS and Wi-Fi
     * views, then raises the flag autoRouteTask polls.
     */
    public static boolean startSimulator(String strCoordPath,boolean isFromStart,int iStartPoint,String strFrom){

        MyApp.saveLog("-------------- startSimulator called from "+ strFrom, "GenLocationSimulator.log");
        MyApp.saveLog("startSimulator called isFromStart "+ isFromStart, "GenLocationSimulator.log");
        MyApp.saveLog("startSimulator called iStartPoint "+ iStartPoint, "GenLocationSimulator.log");

		// An existing simulator is reused, so strCoordPath has no effect after the first
		// successful build.
		if(MyApp.locationSimulator == null){
			MyApp.locationSimulator = DefinitionAdv.getLocationSimulator(strCoordPath);
		}

        boolean b = false;
        if (MyApp.locationSimulator != null) {
            MyApp.saveLog("startSimulator inside ", "GenLocationSimulator.log");

            MyApp.getInstance().stopGaoDeLocation();
            MyApp.stopWifiLocation();
            
            
                MyApp.locationSimulator.startLocation(isFromStart,iStartPoint);
            //直接设置当前位置到视图

            AMapLocation aMapLocation = MyApp.locationSimulator.getCurrentLocation();
            MyApp.updateViewForGps(aMapLocation);
            MyApp.updateViewForWifi(aMapLocation,"simulator wifi onLocationChanged");
            b = true;
            Log.e("getParameter" ,"startSimulator 初始化 timerAutoRoute "   + MyApp.locationSimulator.getInterval() * 1000);
            if (timerAutoRoute == null) {
                timerAutoRoute = new Timer();
                // getInterval() times 1000 is the period in ms, so an interval of 2 ticks every
                // 2000 ms; since the timer is made once, later calls keep the first period.
                timerAutoRoute.scheduleAtFixedRate(autoRouteTask, 0, MyApp.locationSimulator.getInterval() * 1000);
            }

            setStartSimulator(true,"startSimulator");
        } else {
            b = false;
        }
        return b;
    }
    /**
     * Only writes the flag and logs; no timer is touched.
     */
    public static void setStartSimulator(boolean bStartSimulator,String strFrom){
        MyApp.saveLog("setStartSimulator bStartSimulator=" + bStartSimulator + " from="+strFrom, "Loglocation.txt");
        bStartSimulatorNew = bStartSimulator;
    }

    public static boolean getStartSimulator(){
        return bStartSimulatorNew;
    }
    /**
     * Does nothing unless startSimulator once created timerAutoRoute; then it lowers the flag so
     * autoRouteTask stops pushing fixes, and resets the location parameters.
     */
    public static void stopSimulator(String strFrom){
        MyApp.saveLog("stopSimulator called " + strFrom, "GenLocationSimulator.log");
        if (timerAutoRoute != null) {
            setStartSimulator(false,"stopSimulator");
            MyApp.saveLog("stopSimulator called", "GenLocationSimulator.log");

            GlobalParam.getInstance().resetLocationParam();
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, hence the catch; only the
     * instance timer field is cancelled here.
     */
    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Both actions are passed to autoTourControlInit, which acts only on the action "autoloop".
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.strBorderPlayCast);
        myIntentFilter.addAction(MyApp.strDownloadFinish);

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    //第二个，用于自动播放的控制
    TimerTask autoLoopTask = new TimerTask() {
        // Each 3 s tick calls autoTourControlInit with MyApp.strAutoLoop on the timer's own thread
        // rather than the main thread.
        @Override
        public void run() {
            //定时自动播放控制
            autoTourControlInit(MyApp.strAutoLoop);
        }
    };
    /**
     * Runs on the main thread and shares autoTourControlInit, and with it the busy flag, with the
     * timer ticks.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            autoTourControlInit(action);
        }
    };

    /**
     * Entry for every tick or broadcast: when a cycle is marked busy it only checks the timeouts;
     * otherwise it marks busy, stamps lastTimerSetStatus and runs the gate chain.
     */
    private void autoTourControlInit(String action){
        MyApp.saveLog("-------------------------- =" + getSpeakServiceStatus() + " action＝"+action , "autoTourControl.log");
        // Any other action string is logged and ignored.
        if (action.equals("autoloop")) {
            if (getSpeakServiceStatus()) {
                MyApp.saveLog("进行中，返回", "autoTourControl.log");
                // Stale-lock release: after 60 s with no media playing, or after 300 s regardless.
                // Example: flag set at t=0 with audio still playing at t=90 s stays set; at t=301
                // s it is cleared even while audio plays.
                if (System.currentTimeMillis()- lastTimerSetStatus > (1 * 60 * 1000) && !MyApp.isMediaPlaying()){
                    setSpeakServiceStatus(false,"限制 60秒");
                }
                if (System.currentTimeMillis()- lastTimerSetStatus > (5 * 60 * 1000)){
                    setSpeakServiceStatus(false,"限制 300秒");
                }
            } else {
                // Delay 0, so the flag is set synchronously before autoTourControl runs.
                setSpeakStatus(true,0,"autoTourControlInit 开始 ");
                lastTimerSetStatus = System.currentTimeMillis();

                autoTourControl();
            }
        }
    }
    /**
     * Gates checked in order: GPS on, guide screen entered, auto play enabled, rough fix ready,
     * isAnalogPlay false, no phone call or recording, no media playing. The first failing gate
     * clears the busy flag at once; only when all pass is an AutoTourTask started, which then
     * takes over clearing the flag.
     */
    private void autoTourControl(){
        //gps没有打开的话，就不继续
        if (!GeoUtils.gpsIsOpen()) {
            MyApp.saveLog(" gps Is not Open ", "autoTourControl.log");
            setSpeakStatus(false, 0, "没有打开gps");
        } else {
            //如果当前不在导游UI，则退出播放
            MyApp.saveLog("NewGuidMapActivity_SdkMapNew.getEnterGuideUI()="+ NewGuidMapActivity_SdkMapNew.getEnterGuideUI() ,"autoTourControl.log");
            if (!NewGuidMapActivity_SdkMapNew.getEnterGuideUI()) {
                setSpeakStatus(false, 0,"只有进入导游UI，自动播报才继续");
            } else {
                //判断是否是手动还是自动播报
                boolean isAutoPlay = GlobalParam.getAppAutoPlay();
                MyApp.saveLog("检查是否是自动播报  isAutoPlay="+isAutoPlay ,"autoTourControl.log");
                if (!isAutoPlay) {
                    setSpeakStatus(false, 0, "检查是否是自动播报");
                } else {
                     if (!GlobalParam.getInstance().locationReady_rough()) {
                        //检查位置是否定位成功 粗略位置就可以
                        MyApp.saveLog("检查位置是否定位成功 粗略位置就可以 - 不成功", "autoTourControl.log");
                        setSpeakStatus(false, 0, "检查位置是否定位成功 粗略位置就可以 - 不成功");
                    } else if (NewGuidMapActivity_SdkMapNew.isAnalogPlay) {
                        setSpeakStatus(false, 0, "isAnalogPlay");
                    } else if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
                        setSpeakStatus(false, 0,"过滤条件， 拨打或接听电话,开启录音模式跳过");
                    } else {
                        GlobalParam.checkAutoPlayStatus();
                        //去除本身播放语音带来的影响
                        if (MyApp.isMediaPlaying()) {
                            MyApp.saveLog(" 正在进行播报，直接跳过自动播报 ", "autoTourControl.log");
                            setSpeakStatus(false, 0, " mediaPlaying");
                        } else {
                            //开启一个异步task，运行结束，再进行下一步
                            MyApp.saveLog("test3", "autoTourControl.log");
                            AutoTourTask autoTourTask = new AutoTourTask();
                            String[] strArr = new String[1];
                            // A random number as text; doInBackground only stores it in
                            // strObject0.
                            strArr[0] = "" + Math.random();
                            // Runs doInBackground off the main thread; its result is not used.
                            autoTourTask.execute(strArr);
                        }
                    }
                }
            }
        }
    }
    /**
     * Creates the log file on the first call, then appends one line per non-null item whose tour
     * id is not yet in map. Example: ids [3, 5, 3] write 3 and 5; a later call with [5, 8] writes
     * only 8.
     */
    private static void saveToFolder(List<ITourData> iTourDataList){
        if (strSavePath.equals(""))
        {
            strSavePath = DefinitionAdv.AUDIOTOUR_PATH + "selected.log";


            try {
                // Header and radius line are written once; file errors here are printed and
                // ignored, and strSavePath stays set, so later calls append to the same path.
                FileUtil.createFile(strSavePath, "以下是" + 20 + "公里内所有先关的数据\r\n", "utf-8");

                FileUtil.AppendToFile(strSavePath, " DefinitionAdvPara.defRadiusKm="+ DefinitionAdvPara.defRadiusKm, "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.e("saveToFolder" ,"strSavePath="+strSavePath);
        }
        for (int i = 0; i < iTourDataList.size(); i++) {

            ITourData itData = iTourDataList.get(i);
            if (itData != null){
                    int iKey = itData.getTourId();

                    if (!map.containsKey(itData.getTourId()))
                    {
                        map.put(iKey,0.0d);

                        // Line format: parentId_tourId_score_name_audioFlag.
                        String str = itData.getParentId() + "_" + itData.getTourId() + "_" + itData.getTourScore() + "_" + itData.getTourName() + "_" + itData.isAudioFlag() + "\n";

                        FileUtil.AppendToFile(strSavePath,str,"utf-8");
                        Log.e("saveToFolder","str="+str);

                    }




            }
        }

    }


    //获取所有的景点列表，用来进行语音播报
    private List<ITourData> getAllWithoutSubObject(List<ITourData> iTourDataListIn) {
        // Keeps input order and drops every SubObject instance, logging each dropped name.
        MyApp.saveLog("getAllWithoutSubObject iTourDataListIn.size()="+iTourDataListIn.size() , "autoTourControl.log");
        List<ITourData> iTourDataList = new ArrayList<ITourData>();
        for (int i = 0; i < iTourDataListIn.size(); i++) {
            ITourData itData = iTourDataListIn.get(i);
            //不添加subObject
            if (itData instanceof SubObject) {
                MyApp.saveLog("getAllWithoutSubObject subobject 过滤掉 " + itData.getTourName(),"autoTourControl.log");
            }
            else {
                iTourDataList.add(itData);
            }
        }

        return iTourDataList;
    }

    /**
     * City ids found by getAllValidData; static and only added to, so a city the user has once
     * been in keeps qualifying for the rest of the process.
     */
    public static HashMap< Integer, String > hmap = new HashMap();  //拥有数据的城市ID

    //根据城市列表，对景点数据列表过滤
    private List<ITourData> getAllValidData(List<ITourData> iTourDataListIn) {

        // Two passes: the first adds getId() of each type 0 item whose scene contains the rough
        // location to hmap; the second keeps type 0 items whose tour id is in hmap, items of
        // parent type 0 whose parent id is in hmap, and every item of parent type 2. Example: a
        // type 0 item with getId() 7 contains the location, so hmap={7}; a spot with parent type 0
        // and parent id 7 is kept, one with parent id 9 is dropped.
        GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();

        for (int i = 0; i < iTourDataListIn.size(); i++) {
            ITourData itData = iTourDataListIn.get(i);
            if (itData.getTourType() == 0) {

                MyApp.saveLog(i + " inside  city itData.getTourName() = "+itData.getTourName()+" itData.getTourType()=" + itData.getTourType() ,"autoTourControl.log");
                    if (MyApp.inScene(itData ,coord) && !hmap.containsKey(itData.getId())){

                        hmap.put(itData.getId(), "");
                         MyApp.saveLog("getAllValidData FloatWindowService.hmap.put called soMainCity.getId()="+itData.getId() ,"autoTourControl.log");
                }
            }

        }
        MyApp.saveLog("getAllValidData hmap.size() = "+hmap.size()  ,"autoTourControl.log") ;
        List<ITourData> iTourDataList = new ArrayList<ITourData>();
        // With hmap empty the result is empty, which makes AutoTourTask clear the flag and stop.
        if (hmap.size() > 0) {
            for (int i = 0; i < iTourDataListIn.size(); i++) {
                ITourData itData = iTourDataListIn.get(i);
                if (itData.getTourType() == 0){
                    //直接添加
                    if (hmap.containsKey(itData.getTourId())) {
                        iTourDataList.add(itData);
                    }
                }else{
                    if (itData.getParentType() == 0) {
                        if (hmap.containsKey(itData.getParentId())) {
                            iTourDataList.add(itData);
                        }
                    //景区城市的话，也需要添加
                    } else if (itData.getParentType() == 2)  {
                        iTourDataList.add(itData);
                    }
                }
            }
        }
        MyApp.saveLog("getAllValidData iTourDataList.size() = "+iTourDataList.size()  ,"autoTourControl.log");
        for (int i = 0; i < iTourDataList.size(); i++) {
            ITourData itData = iTourDataList.get(i);
            MyApp.saveLog("getAllValidData itData.getTourName() = "+itData.getTourName()  ,"autoTourControl.log");

        }
        return iTourDataList;
    }

    //是否是home状态
	public static boolean isHome(){
		// Takes the single top task and compares its top activity's package with this app's; true
		// means another app is in front. rti.get(0) needs at least one task returned.
		ActivityManager mActivityManager = (ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
	    String pkgName = MyApp.getInstance().getPackageName();
	    return !pkgName.equalsIgnoreCase(rti.get(0).topActivity.getPackageName());
    }

    /**
     * Empty until saveToFolder first runs; its emptiness marks whether the log file was created.
     */
    private static String strSavePath = "";
    /**
     * Plain set plus a log line; called from the timer thread, the main thread and posted
     * runnables without synchronization.
     */
    public static void setSpeakServiceStatus(boolean bStatus,String source){
        MyApp.saveLog("--------------- setSpeakServiceStatus  source="+source + " bStatus＝"+bStatus , "autoTourControl.log");
        bSpeakServiceStatus = bStatus;
    }
    public static boolean getSpeakServiceStatus(){
        return bSpeakServiceStatus;
    }
    //判断是否进入后台模式，从后台返回时重置定位成功计数
    class RefreshTask extends TimerTask{
		@Override
		public void run() {
            // Locking on the class object keeps runs of this task from overlapping.
            synchronized(FloatWindowService.class) {
                MyApp.getInstance().startShakeListener();
                //判断是否是全局桌面,如果是，那么ACtivity的起来,直接返回

                if (isHome()) {
                    // Remember that the app was in the background and skip the timing work until
                    // it comes back.
                    lastHomeMode = true;
                    return;
                }
                GlobalParam gp = GlobalParam.getInstance();

                // lastTimer only moves forward to GlobalParam's value; if that is then more than
                // 10 s from now in either direction it is reset to now, e.g. 20 000 ms behind
                // becomes now.
                if (lastTimer < gp.getLastTimer()) {
                    lastTimer = gp.getLastTimer();
                }
                long timer = DateUtil.getMillis();
                if (Math.abs(timer - lastTimer) > 10000) //超过10秒没有
                {
                    lastTimer = timer;
                }

                //如果从home->app模式
                if (lastHomeMode) {
                    // Coming back from the background resets TracePointFilter's success count to
                    // 0.
                    TracePointFilter.locationSuccessNum = 0;
                }
                lastHomeMode = false; //本次非返回home模式
            }

        }
	}

    ///自动播报的线程
    class AutoTourTask extends AsyncTask<Object, Object, Object> {
       String strObject0 = "";
		/**
		 * Picks a border mode for the app and scene type, returns early at a border, with stale
		 * GPS in walk mode, or with no candidates, and otherwise hands the candidate list to
		 * MyApp's play list; the early returns send a delay message so handler clears the busy
		 * flag.
		 */
		@Override
		protected Object doInBackground(Object[] arrParams) {

            strObject0 = (String)arrParams[0];
            //判断是否是播报边界，如果是边界，就不不进
            int iBorderPlay = 2;
            // iBorderPlay starts at 2, the continue value, so in app type 1 a scene type other
            // than 0, 1, 2 or 13 goes on to build the list.
            if (GlobalParam.getCurrentAppType() == 1) {

                String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();


                //判断pointag是否为空
                if (getStartSimulator() && strDefaultPath.equals("")) {
                    // While simulating with no default track path, a PointTag is made for the main
                    // tour item if none exists; in scene type 2 walk mode is on only for that add.
                    // The returned main item is dereferenced, so it must not be null here.
                    ITourData soMainObject = MyApp.getInstance().getMainTourData("autoCityPlayMode");
                    PointTag findtag = GlobalParam.getInstance().getPointTag(soMainObject.getParentId(), soMainObject.getTourName());
                    if (findtag == null) {
                            if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                                //如果是景区的话
                                GlobalParam.getInstance().setWalkMode(true);
                                GlobalParam.getInstance().addPointTagByTourData(soMainObject,"bStartSimulator case 1");
                                GlobalParam.getInstance().setWalkMode(false);
                            } else {
                                GlobalParam.getInstance().addPointTagByTourData(soMainObject,"bStartSimulator case 2");
                            }
                        }
                }
            if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                //是否是边界点
                iBorderPlay = MyApp.autoCityPlayMode();
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                iBorderPlay = MyApp.autoCountryPlayMode();
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                iBorderPlay = MyApp.autoScenePlayMode();
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
                //线路漫游
                iBorderPlay = MyApp.autoRoutePlayMode();
            }
        } else {
            iBorderPlay = MyApp.autoWorldPlayMode();
        }
            MyApp.saveLog("播报边界控制  iBorderPlay="+iBorderPlay ,"autoTourControl.log");
			// 0 clears the flag after 5000 ms, 1 after 100 ms, and both skip the list step; with 0
			// the tick at 3 s still finds the flag set, so the next cycle starts about 6 s later.
			if (iBorderPlay == 0) {
                MyApp.saveLog("播报边界而已 5000" ,"autoTourControl.log");
				Message msg = handler.obtainMessage();
				msg.what = 5000;
				handler.sendMessage(msg);
				return false;
			} else if (iBorderPlay == 1) {
                MyApp.saveLog("播报边界而已 100" ,"autoTourControl.log");
				Message msg = handler.obtainMessage();
				msg.what = 100;
				handler.sendMessage(msg);
				return false;
			} else {
                MyApp.saveLog("不是播报边界，继续" ,"autoTourControl.log");

                    long timersNow = DateUtil.getMillis();
                     // In walk mode a last GPS fix older than 30 000 ms clears the flag at once
                     // and stops.
                     if (timersNow - GlobalParam.getInstance().getLastGpsTimer()  > (1000 * 30) && GlobalParam.isWalkMode()) {

                         //在景区里面,但是gps工作不正常,自动播报不要继续
                        Message msg = handler.obtainMessage();
                         msg.what = 0;
                        handler.sendMessage(msg);
                         MyApp.saveLog("在景区里面,但是gps工作不正常,自动播报不要继续" ,"autoTourControl.log");
                        return false;
                    }
				MyApp app = MyApp.getInstance();
				List<ITourData> iTourDataList;
                MyApp.saveLog("找到符合播报条件的景点+景区列表" ,"autoTourControl.log");
                // Route roaming in app type 1 limits candidates to cities the user has been in;
                // other modes only drop SubObjects.
                if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13) {


                    //路线漫游过滤景区，对没有这个城市的景点进行播放
                    iTourDataList = getAllValidData(FenceTool.getPointPlayList());

                    MyApp.saveLog("after getAllValidData iTourDataList.size()="+iTourDataList.size() , "autoTourControl.log");

                } else {
                    iTourDataList = getAllWithoutSubObject(FenceTool.getPointPlayList());
                    MyApp.saveLog("after getAllWithoutSubObject iTourDataList_1.size()="+iTourDataList.size() , "autoTourControl.log");

                }
                 //判断列表大小
				if (iTourDataList.size() < 1) {
                    // Empty candidate list: clear the flag at once and stop.
                    MyApp.saveLog("iTourDataList!=null" ,"autoTourControl.log");
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
					return false;
				}else{
                    // Data-select-only simulator run: candidates are only written to file and no
                    // message is sent, so the busy flag stays set until the 60 s or 300 s release
                    // in autoTourControlInit.
                    if (MyApp.locationSimulator != null && MyApp.locationSimulator.bDataSelectOnly){
                        //保存所有AutoRoute的列表,用来过滤错误的景点
                            saveToFolder(iTourDataList);
                    }else{
                        // The radius is set before the candidates are turned into PointTags.
                        MyApp.setCityModeRadiusNew();
                        ArrayList<PointTag> pointPlayList = app.getPointPlayListNew(iTourDataList);

                        MyApp.saveLog("after getPointPlayListNew pointPlayList.size()="+pointPlayList.size() , "autoTourControl.log");

					int iDelay = 0;
					// When updatePlayList returns true the flag is cleared after 5000 ms instead
					// of at once, holding off the next cycle.
					if (app.updatePlayList(pointPlayList)) {
						//如果开启了播放控制，就会走过来，有不需要播放的话，立刻唤醒作为解决
                        iDelay = 5000;
					}

                    Message msg = handler.obtainMessage();
                        msg.what = iDelay;
                        handler.sendMessage(msg);
                    }


				}
			}

            // Reached after a message or the data-select path; onPostExecute ignores it.
            return true;
		}


		/**
		 * Only calls super; nothing else runs on the main thread after the task.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}
}
