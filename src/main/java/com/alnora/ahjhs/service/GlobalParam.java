/*
 * Holds the app's process-wide state, mostly in static fields and partly in one serialized
 * singleton. It also supplies helpers for location freshness, automatic narration, played-item
 * tags, preference-backed settings, bundled asset configuration and map zoom math. getInstance
 * restores the singleton from the main folder and empties its tag list when the last tag was
 * stored on a different date. SaveObjectData writes the instance back after tag or history
 * changes. Location reads prefer the stored GPS fix and fall back to the network fix in
 * AmapWifiInfo for five minutes. Automatic narration runs through a recent-play history, a
 * dead-area check and an async audio task, and waits as pending while other audio plays.
 */
package com.alnora.ahjhs.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.alnora.ahjhs.ApkXFInstaller;
import com.alnora.ahjhs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.PreferencesUtils;
import com.alnora.ahjhs.data.BorderPlayObject;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.SpotTypeClass;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.forshare.ShareClient;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.AssetsUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.FileHandler;
import com.alnora.ahjhs.happytour.utils.MD5Util;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.MapUtil;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.runnable.DownImageObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.trace.SerializabelUtil;
import com.alnora.ahjhs.trace.TracePointFilter;
import com.alnora.ahjhs.tts.AudioPlayAsyncTask;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.tts.VoiceDataReturn;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * app的全局静态变量
 */


public class GlobalParam implements Serializable {

    public static final String SHOW_PERIPHERY_STATUS_TAG = "SHOW_PERIPHERY_STATUS_TAG";
    public static final String SHOW_COMMOD_STATUS_TAG = "SHOW_COMMOD_STATUS_TAG";
    public static final String AUTO_PLAY_TYPE_STATUS_TAG = "AUTO_PLAY_TYPE_STATUS_TAG";
    public static final String AUTO_PLAY_DIST_TAG = "AUTO_PLAY_DIST_TAG";//自驾自动导览距离
    /**
     * 300 * 2 * 1000 = 600000 ms, i.e. ten minutes; checkAutoPlayStatus compares the time since
     * lastTtsPlayTimer against it.
     */
    public static final long MaxAutoPlayIdleTimer = 300 * 2 * 1000;//播报空闲超时时长

    /**
     * getCurrentAppType picks single mode when main.xml sits in the asset root, and world mode
     * otherwise; the asset readers below skip their work in world mode.
     */
    public static final int App_Type_Single_Mode = 1;
    public static final int App_Type_World_Mode = 2;
    public static final int In_City_Status = 1000;
    public static final int Absent_City_Status = 1001;
    public static final int In_Scene_Status = 1002;

    /**
     * Codes sent as the "type" query value by tourDataUpdate.
     */
    public static final int Upload_Enter_Soft = 0;
    public static final int Upload_Enter_Guide = 1;
    public static final int Upload_Exit_Soft = 2;
    public static final int Upload_Open_Gps = 3;
    public static final int Upload_Analog_Guide = 4;
    public static final int Upload_Start_Analog_Guide = 5;
    public static final int Upload_Foot_List = 6;
    public static final int Upload_Foot_Info = 7;
    public static final int Upload_Foot_Share = 8;
    public static final int Upload_Enter_Correction = 9;
    public static final int Upload_Correction_Ok = 10;
    public static final int Upload_Enter_Spot_List = 11;
    public static final int Upload_Enter_Spot_Details = 12;
    public static final int Upload_Set_GPS_RETURN = 13;
    /**
     * 1000 * 30 = 30000 ms.
     */
    public static final int MaxGPSTimeOut = 1000 * 30;

    private static final long serialVersionUID = 2147454421066179107L;
    /**
     * Zero means there is no playback time to age out; checkAutoPlayStatus returns it to zero
     * after it marks media offline.
     */
    public static long lastTtsPlayTimer = 0;
    //最后播放时间点
    public static AutoPlayLock playLock = new AutoPlayLock();
    //播报锁
    private static GlobalParam instance;
    /**
     * Holds the getFootDate string from the last setLastFootDate call; the empty start value never
     * equals a date string, so isFootLineOk is false until then.
     */
    private static String strLastFootDate = "";
    //最后一次足迹的时间点
    private static ArrayList<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();
    /**
     * Values below 1 mean not yet detected, and getCurrentAppType then scans the assets;
     * setCurrentAppType can override the detected value.
     */
    private static int Current_App_Type = -1;//当前app类型
    public static boolean isCallPhoneStatus = false;
    //是否处于电话拨打状态
    public static boolean isTourLinePlayStatus = false;
    //是否处于路线规划播放状态中
    public static boolean isFirstPlayInfo = true;
    /**
     * 1000 * 60 * 5 = 300000 ms; locationReady_gps treats a GPS fix older than this as unusable.
     */
    public static final int MaxFilterTimer = 1000 * 60 * 5;
    //最大的数据过滤时间，超过这个时间过滤

    private static String TAG = "GlobalParam";
    /**
     * The empty string means not cached, so getCurrentStory rereads the "currentstorymd5"
     * preference while it stays empty.
     */
    private static String traceLineMd5_current = "";
    /**
     * Stores hashes of spot and marker names; each hash's position plus 1000 is the id that
     * getNewSpotId hands out.
     */
    private static List<String> newSpotList = new ArrayList<String>();
    /**
     * -1 means not set in this process; getAppAutoPlay reads the stored preference only while
     * isSetAutoPlay is negative.
     */
    public static int isSetPeripherySpot = -1;
    public static int isSetCommodSpot = -1;
    public static int isSetAutoPlay = -1;
    /**
     * In-memory auto-play switch; setAppAutoPlay writes it, and getAppAutoPlay replaces it with
     * the stored preference until the first set call.
     */
    private static boolean isAutoPlay = true;//距离自动导览播放状态
    /**
     * -1 means not loaded; getAppDriveAutoPlayRadius fills it from preferences, and
     * setAppDriveAutoPlayDist stores a clamped 1 to 10.
     */
    private static int appDriveAutoPlayRadius = -1;
    private static boolean bWalkMode = false;
    /**
     * The last item handed to automatic narration; setAppAutoModePlayStatusBySpot acts only when
     * the resolved item's tour id differs from this one.
     */
    private static ITourData lastITData = null;
    /**
     * An item that could not play because audio was busy; the next call for the same tour id
     * replays it, and a call for another id drops it.
     */
    private static BorderPlayObject poPending = null;
    /**
     * Recent automatic narrations; isRecentPlayed trims it to entries inside their time window and
     * appends each newly accepted item.
     */
    public static List<BorderPlayObject> playHistoryList = new ArrayList<BorderPlayObject>();
    public static ArrayList<Integer> arrayTourId = new ArrayList<Integer>();
    private static SceneObject soLastScene = null;
    private static boolean bLastEnterScene = false;
    /**
     * Position recorded by setDeadArea after a fresh narration; isValidArea refuses new narration
     * within 30 metres of it.
     */
    private static GeoCoordinate coorDead = null;
    /**
     * getAppPlayRadius multiplies this by 1000 when not in walk mode.
     */
    private static float fAppAutoModePlayDist = 0;
    /**
     * -2 means not loaded from preferences; -1 is the value returned when no map was ever saved.
     */
    private static int lastMap = -2;
    /**
     * This and the next four fields stay -1 until readSceneMain parses the "id" tag of main.xml;
     * the getters retry the parse while they are still negative.
     */
    private static int AppMainFileNumCode = -1;
    private static int AppMainAudioFileNumCode = -1;
    private static int AppMainVersionCode = -1;
    private static int AppMainSceneType = -1;
    private static int AppMainSceneId = -1;

    /**
     * 999 stays here until readSceneMainConfig parses cfg.xml; AppMainMapZoom likewise stays -1.
     */
    public static double AppMainCenterLat = 999;
    public static double AppMainCenterLng = 999;
    public static float AppMainMapZoom = -1;

    /**
     * Filled from recommend.xml by readRecommendConfig; empty strings when that file is absent or
     * in world mode.
     */
    public static String recommendAppPackageName = "";
    public static String recommendAppName = "";
    public static String recommendAppDescription = "";

    /**
     * Resolved lazily by getAppVersionCode, and getAppSearchKey turns a null search key into an
     * empty string on first use.
     */
    private static int AppVersionCode = -1;
    private static String AppSearchKey = null;


    /**
     * getMapScale(int) indexes this array as SCALE.length - zoom - 1, so zoom 18 maps to index 0
     * (20), zoom 15 to index 3 (200), and zoom 0 to index 18 (10000000).
     */
    public static final int[] SCALE = {20, 50, 100, 200, 500, 1000, 2000, 5000,
            10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
            2000000, 5000000, 10000000};
    /**
     * distArray and zoomArray are read in pairs by getMinZoom: the first distArray entry above the
     * density picks the base zoom at the same index.
     */
    static float[] distArray = {25, 50, 100, 250, 500, 1000, 2500, 5000, 10000,
            12500, 25000, 50000, 100000, 250000, 500000, 1000000, 2500000};
    static int[] zoomArray = {18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6,
            5, 4, 3, 2};


    /**
     * Filled from getMapData the first time compMinZoomByWidth finds it empty.
     */
    public static List<double[]> listArray = new ArrayList<double[]>();

    /**
     * True only when setLastFootDate has already run on the current calendar day in this process,
     * because both sides come from getFootDate.
     */
    public static boolean isFootLineOk() {
        Log.e("NewGuidMapActivity", "isFootLineOk called isFootLineOk=" + strLastFootDate);
        return getFootDate().equals(strLastFootDate);
    }

    /**
     * Stores today's getFootDate string and then saves the singleton.
     */
    public static void setLastFootDate() {
        strLastFootDate = getFootDate();
        GlobalParam.getInstance().SaveObjectData();
    }

    /**
     * Date.getYear counts from 1900 and getMonth starts at 0, so the string does not show the
     * calendar year or month directly; it is only compared for equality with other getFootDate
     * results.
     */
    public static String getFootDate() {
        Date date = new Date();
        String strDate = (date.getYear() + "-" + date.getMonth() + "-" + date.getDate());
        return strDate;
    }

    /**
     * Once playback has been idle for more than MaxAutoPlayIdleTimer since lastTtsPlayTimer, this
     * marks media play offline and clears the timer so the check fires once per idle stretch.
     */
    public static void checkAutoPlayStatus() {
        long timer = System.currentTimeMillis();
        if (lastTtsPlayTimer > 0 && timer - lastTtsPlayTimer > MaxAutoPlayIdleTimer) {
            MyApp.setMediaPlayStatusOffline();
            lastTtsPlayTimer = 0;
        }
    }

    /**
     * Stops speech when either the TTS service or the ring player reports playing, then returns
     * the auto-play lock to idle if it was preparing or playing. Pending automatic items can then
     * play on the next trigger.
     */
    public static void resetPlayStatus() {
        //如果播报在播，先停止播报
        if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE ||
                RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
            MyApp.getInstance().getTtsService().stopSpeak();
        }

        if (playLock.getState() == AutoPlayLock.PLAYING_STATE ||
                playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE) {
            playLock.setState(AutoPlayLock.IDLE_STATE, "GlobalParam resetPlayStatus");
            //解锁
        }
    }


    public static int getCurrentAppType() {

        // The type is set to world mode before the scan, so a failing asset listing leaves world
        // mode in place, and only an entry named main.xml (any case) switches to single mode.
        if (Current_App_Type < 1) {
            try {
                Current_App_Type = App_Type_World_Mode;
                String[] filelist = MyApp.getInstance().getAssets().list("");
                if (filelist != null) {
                    for (int i = 0; i < filelist.length; i++) {
                        if (filelist[i].equalsIgnoreCase("main.xml")) {
                            Current_App_Type = App_Type_Single_Mode;
                            break;
                        }//filelist[i].equalsIgnoreCase("main.xml")
                    }//for(int i=0;i<filelist.length;i++)
                }//filelist!=null
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Current_App_Type;
    }//getCurrentAppType

    /** Lets a run pick the app type (e.g. world mode) without rebuilding the assets. */
    public static void setCurrentAppType(int type) {
        Current_App_Type = type;
    }

    /**
     * Returns a stable id per distinct spotName + markerName pair for the life of this process.
     * The first new pair gets 1000, the second 1001, and a pair seen before gets its earlier id,
     * because the MD5 is looked up in newSpotList before anything is appended.
     */
    public static int getNewSpotId(String spotName, String markerName) {

        Log.e("test", "getNewSpotIdID：" + markerName + " spotName: " + spotName);

        String md5 = MD5Util.getStringMd5(spotName + markerName);

        int index = newSpotList.indexOf(md5);

        if (index == -1) {
            newSpotList.add(md5);
            index = newSpotList.size() - 1;
            Log.e("test", "生成标注分组ID：" + (index + 1000) + " md5: " + md5);
        }
        return index + 1000;
    }

    /**
     * 向服务器上报使用状态
     */
    public static void tourDataUpdate(int uploadedType) {
        // Sends nothing when MyApp reports no network (status 0); otherwise the request is built
        // and sent on a new thread so the caller does not wait on the network.
        if (MyApp.checkNetworkStatus() != 0)//判断是否有网络
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The query string is built by plain concatenation of device id, package,
                    // version, time, scene status, type, GPS flag, model, a second id and the
                    // stored play mode.
                    String url = (NetWorkTools.getDigestUrl() + "TourUpdate?");

                    url += "id=" + MyApp.getInstance().getDeviceId_2();

                    url += "&p=" + MyApp.getInstance().getPackageName();

                    try {
                        // If the package info lookup throws, the "v" parameter is left out
                        // entirely and the rest of the query is still sent.
                        url += "&v=" + MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    url += "&time=" + System.currentTimeMillis();

                    // status is 1 while LocalLocationService reports being inside a scene area,
                    // otherwise 0.
                    int status = 0;
                    if (LocalLocationService.getSceneArea()) {
                        status = 1;
                    }

                    url += "&status=" + status;

                    url += "&type=" + uploadedType;

                    if (GeoUtils.gpsIsOpen()) {
                        url += "&gps=1";
                    } else {
                        url += "&gps=0";
                    }

                    // Spaces are removed from the model name so it does not break the query
                    // string.
                    url += "&model=" + Build.MODEL.replace(" ", "");
                    url += "&umeng=" + MyApp.getInstance().getUMengId();

                    url += "&audio=" + PreferencesUtils.getInt(MyApp
                            .getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);

                    // The response from getbackdata is not used here.
                    ShareClient.getbackdata(url);

                }
            }).start();

        }
    }

    /**
     * 保存最近使用的地图
     */
    public static void setAppLastMap(int map) {
        // Writes the map choice to the "ifremind" preferences with a synchronous commit and
        // updates the cache that getAppLastMap reads.
        SharedPreferences preferences = MyApp.getInstance()
                .getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Last_Location_Map", map);
        editor.commit();
        lastMap = map;
    }

    /**
     * 设置步行状态
     */

    public static boolean isWalkMode() {
        // Walk mode picks which speech flag getPointTag and getPointTag1 check, sets the radius in
        // getAppPlayRadius, and decides when addPointTag enables in-scene speech.
        return bWalkMode;
    }

    public static void setWalkMode(boolean isWalk) {
        bWalkMode = isWalk;
    }

    /**
     * 最后播报的ITouData cache
     */
    public void setLastITData(ITourData itLast) {
        // Replaces the item that setAppAutoModePlayStatusBySpot compares against, so the next call
        // for the same tour id will not narrate it again.
        lastITData = itLast;
    }

    /**
     * 设置自动导览的状态
     *
     * @param bWalkingMode 步行true 驾车false
     */
    public boolean setAppAutoModePlayStatusBySpot(ITourData iTDataIn, boolean bWalkingMode) {
        // Returns true when narration was started or a pending item was replayed. Null input,
        // country-type data (tour type 1) and ids that TourDataTool cannot resolve return false
        // before any state changes. The walk-mode flag is set on every call that gets past those
        // checks, even when nothing is narrated.
        boolean bReturn = false;

        if (iTDataIn == null) {
            MyApp.saveLog(" setAppAutoModePlayStatusBySpot null 1 ", "autoTourControl.log");
            return bReturn;
        }//iTDataIn==null)

        //国家类型的数据直接返回
        if (iTDataIn.getTourType() == 1)
            return bReturn;

        // A SubObject is only logged here; it is replaced below by the complete record looked up
        // through its tour id.
        if (iTDataIn instanceof SubObject) {
            MyApp.saveLog(" setAppAutoModePlayStatusBySpot is a subobject ", "autoTourControl.log");
        }//iTDataIn instanceof SubObject

        ITourData iTData = TourDataTool.getCompleteTourDataForId(iTDataIn.getTourId());

        if (iTData == null) {
            MyApp.saveLog(" setAppAutoModePlayStatusBySpot null 2 ", "autoTourControl.log");
            return bReturn;
        }//iTData==null


        MyApp.saveLog(" setAppAutoModePlayStatusBySpot called " + iTData.getTourName() + " status=" + bWalkingMode, "autoTourControl.log");
        // A pending item for the same tour id is replayed as pending, which clears poPending
        // without moving the dead area. A pending item for a different id is discarded.
        if (poPending != null) {
            if (poPending.getITourData().getTourId() == iTData.getTourId()) {
                SceneTipSpeakPoNew(poPending, true);
                bReturn = true;
                MyApp.saveLog(" setAppAutoModePlayStatusBySpot bReturn = true ", "autoTourControl.log");
            } else {
                poPending = null;
            }
        }//poPending!=null

        setWalkMode(bWalkingMode);

        MyApp.saveLog(" setAppAutoModePlayStatusBySpot setWalkMode(status);", "autoTourControl.log");

        // Narration is considered only when the resolved item differs from lastITData; repeated
        // calls while staying in the same place fall through and return bReturn unchanged.
        if (lastITData == null || iTData.getTourId() != lastITData.getTourId()) {
            // Walking into a scene (tour type 2) is reported through checkAndSubmitWOQUGUO before
            // the narration checks.
            if (bWalkingMode && iTData.getTourType() == 2) {
                MyApp.saveLog("我们到了这个景区 name=" + iTData.getTourName(), "autoTourControl.log");
                MyApp.checkAndSubmitWOQUGUO(iTData.getId(), iTData.getTourType());
            }

            BorderPlayObject po = new BorderPlayObject(iTData,
                    lastITData, 1800000L);
            // lastITData moves to the new item before the history check, so even a suppressed
            // repeat will not be retried on the next call for the same id.
            lastITData = iTData;

            boolean bRecentPlayed = isRecentPlayed(po);

            if (bRecentPlayed == false) {
                MyApp.saveLog(" SceneTipSpeakPo called " + po.getITourData().getTourName(), "autoTourControl.log");
                SceneTipSpeakPoNew(po, false);
                bReturn = true;
            }//bRecentPlayed==false
        }//lastITData==null ||

        return bReturn;
    }

    /**
     * Rebuilds the history with only entries still inside their time window relative to po. It
     * returns true as soon as one of them isSame as po, leaving the list untouched. Otherwise it
     * appends po, replaces the list and saves, returning false.
     */
    private boolean isRecentPlayed(BorderPlayObject po) {
        List<BorderPlayObject> playHistoryListTmp = new ArrayList<BorderPlayObject>();

        for (int i = 0; i < playHistoryList.size(); i++) {
            BorderPlayObject poTmp = playHistoryList.get(i);


            //只检测时间窗口内部的元素
            if (playHistoryList.get(i).isInTimeWindow(po)) {
                if (poTmp.isSame(po)) {
                    return true;
                }//poTmp.isSame(po)

                playHistoryListTmp.add(poTmp);


            }//playHistoryList.get(i).isInTimeWindow(po)
            else {
                // Entries outside the time window are logged and left out of the rebuilt list,
                // which ages old narrations out.
                MyApp.saveLog(i + " > " + poTmp.print(), "radiusplay.log");
                continue;
            }

        }//for(int i=0;i<playHistoryList.size();i++)

        playHistoryListTmp.add(po);
        playHistoryList.clear();
        playHistoryList.addAll(playHistoryListTmp);

        SaveObjectData();

        return false;
    }


    /**
     * Plays one automatic narration unless the position is unusable or too close to the last dead
     * point. If TTS or the play lock is busy, the object is parked in poPending and the method
     * returns. Otherwise it fetches the speak content, starts an async audio task, and then either
     * clears the pending slot or records a new dead area.
     */
    private static void SceneTipSpeakPoNew(BorderPlayObject po, boolean bPending) {
        MyApp.saveLog("SceneTipSpeakPoNew called", "logtts.txt");
        // isValidArea is false when the rough position is near (0, 0) or within 30 metres of
        // coorDead.
        if (isValidArea() == false) {
            MyApp.saveLog("SceneTipSpeakPoNew 检查是否是刚刚播放过的区域，已经播报过东西了，就不播了", "logtts.txt");
            return;
        }
        //当前正在播放，该信息变为pending
        if (MyApp.getInstance().getTtsService().getState() == TtsService.PLAYING_STATE
                || playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE
                || playLock.getState() == AutoPlayLock.PLAYING_STATE) {
            // Only the latest blocked item is kept; a second blocked item overwrites the first in
            // poPending.
            MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
            poPending = po;
            return;
        }

        MyApp.saveLog("SceneTipSpeakPoNew called 1", "logtts.txt");
        // Speak content is built for the configured radius from DefinitionAdv, and its voice list
        // and text body feed the callback below.
        VoiceDataReturn vdReturn = po.getSpeakContent(DefinitionAdv.getRadiusKm());//用于返回播报文件列表


        MyApp.saveLog("autoScenePlayMode vdReturn.isTrueVoice() = " + vdReturn.isTrueVoice(), "logtts.txt");

        AudioPlayAsyncTask audioPlayAsyncTask =
                new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        Log.e("AudioPlayAsyncTask", "ServerConnectionReturn ServerConnectionReturn  called");
                        VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                        ITourData itData = vdReturn.getITourData();

                        if (itData != null) {
                            Log.e("AudioPlayAsyncTask", "audioPlayAsyncTask ServerConnectionReturn  called" + itData.getTourName());
                            com.alnora.ahjhs.MyApp.getInstance().startVibrato();
                            // With local audio the service is initialised for the item, the audio
                            // list plays, and a point tag is recorded. Without it, the text body
                            // is spoken, and no tag is added in this branch.
                            if (itData.isAudioLocalExist()) {
                                //本地音频存在，播放本地音频
                                com.alnora.ahjhs.MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                com.alnora.ahjhs.MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);

                                //记录播报标签
                                GlobalParam.getInstance().addPointTagByTourData(itData, "SceneTipSpeakPoNew");

                            }//itData.isAudioLocalExist()
                            else {
                                //本地音频不存在，按文本播报
                                String strText = vdReturn.getTextBody();
                                MyApp.saveLog("---------------> getTtsServcie().getState() =  " + com.alnora.ahjhs.MyApp.getInstance().getTtsService().getState(), "radius.log");

                                MyApp.saveLog("---------------> 已经有空档了，播报进入或者离开景区提示 ", "radius.log");
                                MyApp.saveLog("call startTrueVoicePlayByText from SceneTipSpeakPo", "autoWorldPlayMode.log");
                                com.alnora.ahjhs.MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
                            }//itData.isAudioLocalExist()==false

                        }//itData!=null

                    }//ServerConnectionReturn()
                });

        // The async task runs the callback later, so the pending and dead-area updates below
        // happen before any audio starts.
        audioPlayAsyncTask.execute();

        // A replayed pending item only clears the slot; a fresh narration moves the dead area to
        // the current rough position, so nearby triggers within 30 metres are skipped.
        if (bPending) {
            poPending = null;
        }//bPending
        else {
            setDeadArea();
        }//!bPending

    }

    /**
     * coorDead is non-null here because SceneTipSpeakPoNew reaches this only after isValidArea
     * returned true, and that path creates coorDead when it was null.
     */
    private static void setDeadArea() {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        coorDead.setLatitude(mGlobalParam.getLocationRough().getLatitude());
        coorDead.setLongitude(mGlobalParam.getLocationRough().getLongitude());
    }

    /**
     * The first valid position becomes the dead point and is accepted. Later positions are
     * rejected when Location.distanceBetween puts them under 30 metres from it, so 25 m returns
     * false and 40 m returns true.
     */
    private static boolean isValidArea() {
        boolean result = true;
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // getLocationRough returns (0, 0) when neither GPS nor a recent network fix exists, which
        // the check below rejects through the 0.01 degree test.
        GeoCoordinate coord = mGlobalParam.getLocationRough();
        //检查0,0的情况
        if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
            result = false;
            return result;
        }//

        double dCurrLat = coord.getLatitude();
        double dCurrLng = coord.getLongitude();

        if (coorDead == null) {
            coorDead = new GeoCoordinate(dCurrLat, dCurrLng);
            return true;
        }//

        float[] results = new float[1];
        Location.distanceBetween(dCurrLat, dCurrLng, coorDead.getLatitude(),
                coorDead.getLongitude(), results);
        float distance = results[0];
        MyApp.saveLog("isValidArea distance=" + distance + " DefinitionAdvPara.dRadiusDead=" + 30.0, "logtts.txt");
        if (distance < 30.0) {
            result = false;
        }//results[0]<30.0

        return result;
    }//isValidArea

    public static void setAppAutoModePlayDist(float dist) {
        MyApp.saveLog("setAppAutoModePlayDist dist=" + dist, "autoTourControl.log");
        fAppAutoModePlayDist = dist;
    }

    public static float getAppAutoModePlayDist() {
        return fAppAutoModePlayDist;
    }

    /**
     * Clamps to 1 through 10 before storing, so 0 is saved as 1 and 15 as 10, then updates the
     * cached copy.
     */
    public static void setAppDriveAutoPlayDist(int playDist) {

        if (playDist < 1) {
            playDist = 1;
        }

        if (playDist > 10) {
            playDist = 10;
        }

        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AUTO_PLAY_DIST_TAG, playDist);
        editor.commit();
        appDriveAutoPlayRadius = playDist;
    }//setAppDriveAutoPlayDist

    /**
     * Walking yields radius 0; otherwise the auto-mode distance is scaled by 1000 and truncated,
     * so a distance of 1.5 gives 1500.
     */
    public static int getAppPlayRadius() {
        int playRadius = 0;
        if (isWalkMode()) {
            playRadius = 0;//步行
        } else {
            playRadius = (int) (1000 * GlobalParam.getAppAutoModePlayDist());//自驾
        }

        return playRadius;
    }

    /**
     * Reads the stored value once per process, defaulting to 1 when nothing was saved.
     */
    public static int getAppDriveAutoPlayRadius() {
        if (appDriveAutoPlayRadius < 0) {
            appDriveAutoPlayRadius = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getInt(AUTO_PLAY_DIST_TAG, 1);
        }//appDriveAutoPlayRadius<0

        return appDriveAutoPlayRadius;
    }//getAppDriveAutoPlayRadius()

    public static DownImageObject createDownImageObject(String context) {
        DownImageObject mDownImageObject = null;

        if (context.startsWith("http://")) {
            String md5 = null;
            String type = null;

            // The 32 characters after "md5=" and the single character after "type=" are taken. A
            // URL too short for that substring throws inside the try, leaving md5 or type null.
            int indexOf = context.indexOf("md5=");
            if (indexOf != -1) {
                int start = indexOf + 4;
                int end = indexOf + 4 + 32;
                try {
                    md5 = context.substring(start, end);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//indexOf

            indexOf = context.indexOf("type=");
            if (indexOf != -1) {
                int start = indexOf + 5;
                int end = indexOf + 5 + 1;
                try {
                    type = context.substring(start, end);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//indexOf

            mDownImageObject = new DownImageObject();
            // If either part is missing, the whole URL is hashed and type 2 is used, so the same
            // URL always maps to the same save path.
            if (md5 == null || type == null) {
                mDownImageObject.md5 = MD5Util.getStringMd5(context);
                mDownImageObject.type = 2;
                mDownImageObject.savePath = DefinitionAdv.getImageSavePath(mDownImageObject.md5, mDownImageObject.type);
            }//md5==null
            else {
                mDownImageObject.md5 = md5;
                mDownImageObject.type = DataLoad.getIntVal(type);
                mDownImageObject.savePath = DefinitionAdv.getImageSavePath(md5, mDownImageObject.type);
                Log.e("newTest3", "md5=" + md5 + "  type=" + type + " savePath " + mDownImageObject.savePath);
            }//md5!=null
        }//context.startsWith("http://")
        else if (context.length() == 32) {
            mDownImageObject = new DownImageObject();
            mDownImageObject.downUrl = NetWorkTools.getImageUrl() + "type=2&md5=" + context;
            mDownImageObject.md5 = context;
            mDownImageObject.type = 2;
            mDownImageObject.savePath = DefinitionAdv.getImageSavePath(context, mDownImageObject.type);
        }//context.length()==32

        return mDownImageObject;
    }//createDownImageObject

    /**
     * Loads once from the "ifremind" preferences and then serves the cache, which setAppLastMap
     * keeps current.
     */
    public static int getAppLastMap() {

        if (lastMap == -2) {
            lastMap = MyApp.getInstance()
                    .getSharedPreferences("ifremind", Context.MODE_PRIVATE)
                    .getInt("Last_Location_Map", -1);
        }

        return lastMap;
    }//getAppLastMap

    /**
     * Sets isSetAutoPlay to 0 even when bSaveForever is false, so getAppAutoPlay keeps the
     * in-memory value for the rest of the process instead of rereading preferences.
     */
    public static void setAppAutoPlay(boolean status, boolean bSaveForever, String ownerName) {
        isAutoPlay = status;
        MyApp.saveLog(ownerName + " setAppAutoPlay status = " + status + " " + bSaveForever, "getAppAutoPlay.log");
        if (bSaveForever) {
            SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("SCENE_AUTO_PLAY_STATUS_TAG", status);
            editor.commit();
        }//bSaveForever

        isSetAutoPlay = 0;
    }//setAppAutoPlay

    /**
     * Until setAppAutoPlay runs, every call rereads the preference, which defaults to true when
     * never written.
     */
    public static boolean getAppAutoPlay() {
        if (isSetAutoPlay < 0) {
            isAutoPlay = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("SCENE_AUTO_PLAY_STATUS_TAG", true);
        }//isSetAutoPlay<0

        return isAutoPlay;
    }//getAppAutoPlay()

    /**
     * True once the key exists in the "ifremind" preferences, whatever value it holds.
     */
    public static boolean isAppAutoPlaySet() {
        boolean bIsSet = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).contains("SCENE_AUTO_PLAY_STATUS_TAG");
        return bIsSet;
    }//isAppAutoPlaySet

    /**
     * Each main.xml getter parses lazily, and keeps retrying while the field is still negative,
     * for example when main.xml is absent or in world mode.
     */
    public int getAppMainFileNumCode() {
        if (AppMainFileNumCode < 0) {
            readSceneMain();
        }
        return AppMainFileNumCode;
    }

    public int getAppMainAudioFileNumCode() {
        if (AppMainAudioFileNumCode < 0) {
            readSceneMain();
        }
        return AppMainAudioFileNumCode;
    }

    public int getAppMainVersionCode() {
        if (AppMainVersionCode < 0) {
            readSceneMain();
        }
        return AppMainVersionCode;
    }

    public int getAppMainSceneId() {
        if (AppMainSceneId < 0) {
            readSceneMain();
        }

        return AppMainSceneId;
    }

    /**
     * Uses both the scene type and id from main.xml and lets TourDataTool combine them into a tour
     * id.
     */
    public int getAppMainTourId() {
        if (AppMainSceneId < 0 || AppMainSceneType < 0) {
            readSceneMain();
        }
        return TourDataTool.getTourDataId(AppMainSceneType, AppMainSceneId);
    }

    /**
     * Only a SceneObject whose id equals the main.xml scene id counts, so city or spot objects
     * always return false.
     */
    public boolean isMainObject(ITourData iTData) {
        if (iTData instanceof SceneObject) {
            SceneObject soTmp = (SceneObject) iTData;
            if (soTmp.getId() == getAppMainSceneId()) {
                return true;
            }//
        }//

        return false;
    }//isMainObject

    /**
     * cfg.xml and recommend.xml are read only on the call that finds AppMainSceneType negative. If
     * another getter has already parsed main.xml successfully, this branch is skipped and the
     * centre, zoom and recommend fields keep their initial values.
     */
    public int getAppMainSceneType() {

        if (AppMainSceneType < 0) {
            readSceneMain();
            readSceneMainConfig();//中心点和缩放信息
            readRecommendConfig();
        }

        return AppMainSceneType;
    }

    /**
     * Returns the value of the first child of the first element with the tag, or "" when the
     * document is null or has no such element.
     */
    public static String getXmlTag(Document doc, String tag) {
        String info = "";
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName(tag);
            if (nodeList.getLength() > 0) {
                info = nodeList.item(0).getFirstChild().getNodeValue();
            }
        }//

        return info;
    }


    /**
     * Skipped in world mode; any failure, including a missing recommend.xml, is printed and leaves
     * the recommend fields as they were.
     */
    private void readRecommendConfig() {
        if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {
            try {
                InputStream in = MyApp.getInstance().getAssets().open("recommend.xml");
                if (in != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(in);

                    recommendAppPackageName = getXmlTag(doc, "pkg_name");

                    recommendAppName = getXmlTag(doc, "name");

                    // The description stores line breaks as "#*#", which become CRLF here.
                    recommendAppDescription = getXmlTag(doc, "description").replace("#*#", "\r\n");

                    Log.e("test", "readRecommendConfig name " + recommendAppName + " recommendAppPackageName " + recommendAppPackageName + " description " + recommendAppDescription);

                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//GlobalParam.getCurrentAppType()!=GlobalParam.App_Type_World_Mode
    }

    /**
     * Runs only in single mode and when cfg.xml exists. Lat, lng and zoom are parsed in that
     * order, so a bad value leaves it and the fields after it at their previous values.
     */
    private void readSceneMainConfig() {
        if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {
            if (AssetsUtil.isAssetFileExist("", "cfg.xml")) {
                Log.e("zzy", "readSceneMainConfig 0 ");
                try {
                    Log.e("zzy", "readSceneMainConfig 1 ");
                    InputStream in = MyApp.getInstance().getAssets().open("cfg.xml");
                    Log.e("zzy", "readSceneMainConfig 2 ");
                    if (in != null) {
                        Log.e("zzy", "readSceneMainConfig 3 ");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(in);
                        String lat = getXmlTag(doc, "center_lat");

                        String lng = getXmlTag(doc, "center_lng");

                        String zoom = getXmlTag(doc, "zoom");

                        Log.e("zzy", "readSceneMainConfig lat " + lat + " lng " + lng + " zoom " + zoom);

                        AppMainCenterLat = Double.parseDouble(lat);
                        AppMainCenterLng = Double.parseDouble(lng);
                        AppMainMapZoom = Float.parseFloat(zoom);

                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//AssetsUtil.isAssetFileExist("","cfg.xml")
        }//GlobalParam.getCurrentAppType()!=GlobalParam.App_Type_World_Mode
    }

    /**
     * Each line of the "mzc" asset is read as "key=value" with an integer key and a double value,
     * added to MapZoomCache without saving. Lines that do not split into exactly two parts are
     * skipped. A line whose number fails to parse ends the whole read, since the catch is outside
     * the loop.
     */
    public void readMzcFile() {
        try {
            InputStream in = MyApp.getInstance().getAssets().open("mzc");
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                String[] ptData = line.split("=");
                if (ptData.length == 2) {
                    int key = Integer.valueOf(ptData[0]);
                    double val = Double.valueOf(ptData[1]);
                    MapZoomCache.getInstance().addZoomNoSave(key, val);

                }
            }//while ((line = reader.readLine()) != null)
            reader.close();
            isr.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The main.xml "id" tag is split on "_". For example "2_15_3_40" gives scene type 2, scene id
     * 15, version 3 and file count 40. A fifth part sets the audio file count, and fewer than four
     * parts leave all fields at -1.
     */
    private void readSceneMain() {
        if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {
            //main.xml
            try {
                InputStream in = MyApp.getInstance().getAssets().open("main.xml");
                String info = FileHandler.parseByTagSingle(in, "id");
                String[] list = info.split("_");
                if (list.length >= 4) {
                    AppMainSceneType = Integer.parseInt(list[0]);
                    AppMainSceneId = Integer.parseInt(list[1]);
                    AppMainVersionCode = Integer.parseInt(list[2]);
                    AppMainFileNumCode = Integer.parseInt(list[3]);
                    if (list.length == 5) {
                        AppMainAudioFileNumCode = Integer.parseInt(list[4]);
                    }//list.length==5
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//GlobalParam.getCurrentAppType()!=GlobalParam.App_Type_World_Mode
    }

    /**
     * Both app modes resolve to 0 here, and the value is cached after the first call.
     */
    public static int getAppVersionCode() {
        if (AppVersionCode < 0) {
            if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {
                AppVersionCode = 0;
            } else {
                AppVersionCode = 0;
            }

        }//AppVersionCode

        return AppVersionCode;
    }

    public static String getAppSearchKey() {

        if (AppSearchKey == null) {
            AppSearchKey = "";
        }//AppSearchKey

        return AppSearchKey;
    }

    public static boolean webviewLoadFinish = false;

    /**
     * Returns a new list holding the same PointTag objects, so callers can reorder or drop entries
     * without changing pointTagList, but edits to a tag are shared.
     */
    public ArrayList<PointTag> getPointTagList() {
        ArrayList<PointTag> list = new ArrayList<PointTag>();
        for (int i = 0; i < pointTagList.size(); i++) {
            list.add(pointTagList.get(i));
        }
        return list;
    }

    /**
     * Empties the tags and saves immediately so a restart does not restore them.
     */
    public void clearPointTagList() {
        pointTagList.clear();
        SaveObjectData();
    }


    /**
     * Transient, so a deserialized instance starts with null here; getAmapWifiInfo creates a fresh
     * object on demand.
     */
    private transient AmapWifiInfo amapWifiInfo = new AmapWifiInfo();

    public ArrayList<Long> delCameraInfo = new ArrayList<Long>();

    /**
     * Writes an empty story hash to preferences and memory; getCurrentStory will then reread the
     * preference, which also holds "".
     */
    public static void clearCurrentStory() {
        SharedPreferences preferences = MyApp.getInstance()
                .getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentstorymd5", "");
        editor.commit();
        traceLineMd5_current = "";
        MyApp.saveLog(" clearCurrentStory traceLineMd5_current =  " + traceLineMd5_current, "atrace.log");
    }


    /**
     * Memory and the "currentstorymd5" preference are updated together, so the story survives a
     * restart until clearCurrentStory or a date change in getInstance.
     */
    public static void setCurrentStory(String traceLineMd5) {
        traceLineMd5_current = traceLineMd5;
        MyApp.saveLog(" setCurrentStory traceLineMd5 =  " + traceLineMd5, "atrace.log");

        SharedPreferences preferences = MyApp.getInstance()
                .getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentstorymd5", traceLineMd5_current);
        editor.commit();

    }

    /**
     * The preference is consulted only while the cached value is empty.
     */
    public static String getCurrentStory() {

        if (traceLineMd5_current.equals("")) {
            traceLineMd5_current = MyApp.getInstance()
                    .getSharedPreferences("ifremind", Context.MODE_PRIVATE)
                    .getString("currentstorymd5", "");
        }

        MyApp.saveLog(" getCurrentStory traceLineMd5_current =  " + traceLineMd5_current, "atrace.log");
        return traceLineMd5_current;
    }

    /**
     * Removes only the first tag with that id, saves, and returns true; false means no tag matched
     * and nothing was saved.
     */
    public boolean removeForId(int tourId) {

        for (int i = 0; i < pointTagList.size(); i++) {
            PointTag tmp = pointTagList.get(i);
            if (tmp.getTagId() == tourId) {
                pointTagList.remove(i);
                SaveObjectData();

                return true;
            }//tmp.getTagId()==tourId

        }//for(int i=0;i<pointTagList.size();i++)

        return false;
    }

    /**
     * The tag is created with speech status false, so addPointTag inserts it only when no tag with
     * that id exists yet and never replaces an existing one.
     */
    public void addManualSpotPlayItem(ITourData td) {

        if (td != null) {
            PointTag mPointTag = new PointTag();
            mPointTag.setTagId(td.getTourId());
            mPointTag.setPlayName(td.getTourName());
            mPointTag.setSpeechStatus(false);
            mPointTag.setDist(td.getToSelfDistance());

            GlobalParam.getInstance().addPointTag(mPointTag, "addManualSpotPlayItem");
        }//td!=null

    }//addManualSpotPlayItem

    /**
     * Stops at the first tag matching both parentId and name. It returns that tag only when speech
     * is on and the flag for the current mode is set (in-scene when walking, out-of-scene
     * otherwise), and null otherwise, without trying later matches.
     */
    public PointTag getPointTag(int parentId, String Name) {
        for (int i = 0; i < pointTagList.size(); i++) {
            PointTag pointTag = pointTagList.get(i);
            if (pointTag.getParentId() == parentId && pointTag.getPlayName().equals(Name)) {
                if (pointTagList.get(i).getSpeechStatus())//
                {
                    MyApp.saveLog("getPointTag parentId= " + parentId + " not null", "LogPT.txt");
                    MyApp.saveLog("getPointTag Name= " + Name + " not null", "LogPT.txt");
                    MyApp.saveLog("isWalkMode()= " + isWalkMode(), "LogPT.txt");

                    if (isWalkMode() && pointTagList.get(i).getInSceneSpeech()) {
                        MyApp.saveLog("pointTagList.get(i) returned ", "LogPT.txt");

                        return pointTagList.get(i);
                    }

                    if (!isWalkMode() && pointTagList.get(i).getOutSceneSpeech()) {

                        return pointTagList.get(i);
                    }

                    return null;
                }//pointTagList.get(i).getSpeechStatus()==true
                else {
                    MyApp.saveLog("getPointTag parentId= " + parentId + " null", "LogPT.txt");
                    return null;
                }
            }//parentId and name match

        }//for(int i=0;i<pointTagList.size();i++)

        return null;
    }


    /**
     * Same rules as getPointTag, but the match is by tag id.
     */
    public PointTag getPointTag1(int id) {
        for (int i = 0; i < pointTagList.size(); i++) {
            if (pointTagList.get(i).getTagId() == id) {
                if (pointTagList.get(i).getSpeechStatus())//
                {
                    MyApp.saveLog("getPointTag id= " + id + " not null", "LogPT.txt");

                    MyApp.saveLog("isWalkMode()= " + isWalkMode(), "LogPT.txt");
                    MyApp.saveLog("tag insude= " + pointTagList.get(i).toString(), "LogPT.txt");

                    if (isWalkMode() && pointTagList.get(i).getInSceneSpeech()) {
                        MyApp.saveLog("pointTagList.get(i) returned ", "LogPT.txt");

                        return pointTagList.get(i);
                    }

                    if (!isWalkMode() && pointTagList.get(i).getOutSceneSpeech()) {

                        return pointTagList.get(i);
                    }

                    return null;
                }//pointTagList.get(i).getSpeechStatus()==true
                else {
                    MyApp.saveLog("getPointTag id= " + id + " null", "LogPT.txt");
                    return null;
                }
            }//pointTagList.get(i).getTagId()==id

        }//for(int i=0;i<pointTagList.size();i++)

        return null;
    }

    /**
     * Every tag with the id gets a notification, not just the first.
     */
    public void addPointTagNotification(int id) {

        for (int i = 0; i < pointTagList.size(); i++) {
            if (pointTagList.get(i).getTagId() == id) {
                pointTagList.get(i).addNotification();
            }//id
        }//

    }

    /**
     * Maps tour type to tag object type as 2 to 2, 3 to 1 and 0 to 3; other tour types keep the
     * tag's default object type.
     */
    public void addPointTagByTourData(ITourData td, String strFrom) {
        if (td != null) {
            MyApp.saveLog("", "");
            MyApp.saveLog("addPointTagByTourData called and strFrom=" + strFrom, "logtts.txt");
            PointTag mPointTag = new PointTag();
            mPointTag.setTagId(td.getTourId());
            mPointTag.setPlayName(td.getTourName());
            mPointTag.setTourScore(td.getTourScore());

            if (td.getTourType() == 2) {
                mPointTag.setObjectType(2);
            }//td.getTourType()==2

            if (td.getTourType() == 3) {
                mPointTag.setObjectType(1);
            }//td.getTourType()==3

            if (td.getTourType() == 0) {
                mPointTag.setObjectType(3);
            }//td.getTourType()==0

            addPointTag(mPointTag, strFrom);

        }//td!=null
    }//addPointTagByTourData

    /**
     * Records a played item, newest first, without duplicating tag ids. Ids that TourDataTool
     * cannot resolve are ignored. Out-of-scene speech is always enabled, and in-scene speech is
     * enabled when walking or when the item is not a scene. A spot tagged within 1.5 times its
     * radius gets a notification at once: radius 100 m and distance 120 m is under 150 m.
     */
    public void addPointTag(PointTag tagIn, String strFrom) {
        MyApp.saveLog("1 addPointTag strFrom=" + strFrom, "LogPT.txt");
        ITourData itData = TourDataTool.getCompleteTourDataForId(tagIn.getTagId());
        MyApp.saveLog("2 addPointTag strFrom=" + strFrom, "LogPT.txt");
        if (itData == null) {

            MyApp.saveLog("itData is null", "LogPT.txt");
            return;
        }//itData


        //设置parentId
        MyApp.saveLog("addPointTag strFrom=" + strFrom, "LogPT.txt");
        // Parent id and name come from the resolved record rather than the caller, which
        // getPointTag relies on when matching by parentId and name.
        tagIn.setParentId(itData.getParentId());
        tagIn.setPlayName(itData.getTourName());

        if (tagIn != null) {
            MyApp.saveLog("addPointTag getPlayName=" + tagIn.getPlayName(), "LogPT.txt");
            MyApp.saveLog("addPointTag setParentId=" + tagIn.getParentId(), "LogPT.txt");
            tagIn.setOutSceneSpeech(true);
            if (isWalkMode()) {
                MyApp.saveLog("addPointTag isWalkMode() true set tag.setInSceneSpeech(true) ", "LogPT.txt");
                tagIn.setInSceneSpeech(true);
            } else if (itData.getTourType() != 2) {
                MyApp.saveLog("addPointTag 不是 Scene时候， set tag.setInSceneSpeech(true) ", "LogPT.txt");
                tagIn.setInSceneSpeech(true);
            }


            //如果是景点，要做系列处理
            if (itData.getTourType() == 3) {
                // Tour type 3 records are assumed to be SpotPlace here, and the distance is
                // measured from the rough position.
                SpotPlace sp = (SpotPlace) itData;
                double dRadius = sp.getTourRadius();
                double dDistance = sp.getToSelfDistance(getInstance().getLocationRough().getLatitude(), getInstance().getLocationRough().getLongitude());
                MyApp.saveLog("addPointTag 景点里面吗？  dRadius = " + dRadius, "LogPT.txt");
                MyApp.saveLog("addPointTag 景点里面吗？  dDistance = " + dDistance, "LogPT.txt");
                //如果在景点里面，或者距离景点半径1.5的距离
                if (dDistance < (dRadius * 1.5)) {
                    MyApp.saveLog("addPointTag 在景点里面或者很近叫的， 以后就不要再叫接近景点了 ", "LogPT.txt");
                    tagIn.addNotification();
                } else {
                    MyApp.saveLog("addPointTag 在景点外面叫的， 以后还要再叫 - 接近景点了 ", "LogPT.txt");
                }//dDistance<(dRadius*1.5)
            }//itData.getTourType()==3

        }//tagIn!=null

        // Only the first tag with the same id is found, since the loop breaks on the first match.
        int index = -1;
        for (int i = 0; i < pointTagList.size(); i++) {
            if (pointTagList.get(i).getTagId() == tagIn.getTagId()) {
                index = i;
                break;
            }//pointTagList.get(i).getTagId()==tagIn.getTagId()
        }//for

        MyApp.saveLog("tag= " + tagIn.toString(), "LogPT.txt");

        // An existing tag is replaced only when the new one has speech on and in-scene speech set.
        // Otherwise the old tag stays, but the timer below is still updated and the instance
        // saved.
        if (index == -1) {
            MyApp.saveLog("addPointTag add new tag= " + tagIn.getTagId(), "LogPT.txt");

            pointTagList.add(0, tagIn);
        }//index==-1
        else {
            if (tagIn.getSpeechStatus() == false) {
                MyApp.saveLog("addPointTag replace 不用做了  tag= " + tagIn.getTagId(), "LogPT.txt");
                return;
            }//tagIn.getSpeechStatus()==false

            if (tagIn.getInSceneSpeech()) {
                pointTagList.remove(index);//用新的替代之
                pointTagList.add(0, tagIn);
                MyApp.saveLog("addPointTag replace tag= " + tagIn.getTagId(), "LogPT.txt");

            }//tagIn.getInSceneSpeech()==true
        }//index!=-1
        // getInstance compares this with the current date on restore and drops the tag list when
        // they differ.
        lastPTTimer = System.currentTimeMillis();
        SaveObjectData();
    }//addPointTag

    /**
     * Default true until setIsLiveVoice is called; nothing here persists it.
     */
    private static boolean bIsLiveVoice = true;

    public static void setIsLiveVoice(boolean bIsLiveVoiceInput) {
        Log.v(TAG, " GlobalParam bIsLiveVoiceInput = " + bIsLiveVoiceInput);
        bIsLiveVoice = bIsLiveVoiceInput;
    }//

    public static boolean isLiveVoice() {
        return bIsLiveVoice;
    }//isLiveVoice

    /**
     * Synchronized so concurrent saves do not write the same file at once; failures are printed
     * and the in-memory state stays as it is.
     */
    public synchronized void SaveObjectData() {
        MyApp.saveLog("SaveObjectData pointTagList size =" + pointTagList.size(), "SaveObjectData.log");
        try {
            SerializabelUtil.SaveObject(DefinitionAdv.getMainfolder(), TAG, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 新发现的景点添加
     */
    public void addNewSpotPlace(SpotPlace sp) {
        // Ignored in world mode; in single mode the spot is added to the main tour data only when
        // that is a CityObject or SceneObject.
        if (sp != null) {
            Log.e("test", "addNewSpotPlace " + sp.getId());
            if (getCurrentAppType() != App_Type_World_Mode) {
                ITourData td = MyApp.getInstance().getMainTourData("addNewSpotPlace");
                if (td instanceof CityObject) {
                    CityObject cityObj = (CityObject) td;
                    cityObj.addOnsiteSpot(sp);
                } else if (td instanceof SceneObject) {
                    SceneObject sceneObj = (SceneObject) td;
                    sceneObj.addOnsiteSpot(sp);
                }//

            }//getCurrentAppType()!=App_Type_World_Mode
        }//sp
    }

    /**
     * 根据名称获取景点
     *
     * @param name
     * @return
     */
    public SpotPlace getSpotPlaceForName(String name) {
        // Index 0 makes getSpotPlaces return every spot of the main tour, and the name comparison
        // ignores case; the first match wins.
        ArrayList<SpotPlace> spotList = getSpotPlaces(0);
        for (int i = 0; i < spotList.size(); i++) {
            if (spotList.get(i).getTourName().equalsIgnoreCase(name)) {
                return spotList.get(i);
            }
        }
        return null;
    }

    /**
     * 根据音频路径获取景点
     *
     * @param url
     * @return
     */
    public synchronized SpotPlace getSpotPlaceForUrl(String url) {
        // Same lookup as getSpotPlaceForName, comparing each spot's audio path with the url and
        // ignoring case.
        ArrayList<SpotPlace> spotList = getSpotPlaces(0);
        for (int i = 0; i < spotList.size(); i++) {
            if (spotList.get(i).getSpotAudioPath().equalsIgnoreCase(url)) {
                return spotList.get(i);
            }
        }
        return null;
    }


    /**
     * 从onsite文件夹读取景点数据
     */

    public void readOnsiteData() {
        // Every file under the onsite folder whose name ends with the raw other-info suffix is
        // parsed by getOnsiteObject.
        String baseFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
        getFiles(baseFolder);

    }

    /**
     * listFiles returns null for a missing or unreadable folder, which ends this branch of the
     * walk; subfolders are descended depth-first.
     */
    private void getFiles(String filePath) {
        File root = new File(filePath);
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    /**
                     * 递归调用
                     */
                    getFiles(file.getAbsolutePath());
                } else {
                    if (file.getName().endsWith(DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE)) {
                        getOnsiteObject(file);
                    }

                }
            }
        }
    }

    /**
     * Parses one onsite JSON file with Gson and deletes the file when parsing throws. A known id
     * updates the cached spot's position, type and radius, and explore spots are also pushed into
     * the main tour data. Unknown or -1 ids create a new non-local spot with an id from
     * getNewSpotId. Either way the spot is registered with TourDataTool under type 8.
     */
    private void getOnsiteObject(File file) {
        if (file != null) {
            String json = FileUtil.readFileContext(file);
            Gson gson = new Gson();
            onsiteObject obj = null;
            try {
                obj = gson.fromJson(json, onsiteObject.class);
            } catch (Exception e) {
                try {
                    file.delete();
                } catch (Exception e1) {
                }
                e.printStackTrace();
            }
            if (obj != null) {
                SpotPlace mSpotPlace = null;
                boolean isExploreSpot = false;
                // The regular spot cache is searched before the explore cache, and only a hit in
                // the explore cache marks the spot as an explore spot.
                if (obj.id != -1) {
                    int i = obj.id + 200000;
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.id, 3);
                    if (td != null && td instanceof SpotPlace) {
                        mSpotPlace = (SpotPlace) td;
                    }
                    if (mSpotPlace == null) {
                        td = TourDataTool.getTourDataForId(TourDataTool.allExploreCacheList, obj.id, 3);
                        if (td != null && td instanceof SpotPlace) {
                            mSpotPlace = (SpotPlace) td;
                        }
                        if (mSpotPlace != null) {
                            isExploreSpot = true;
                        }//mSpotPlace!=null
                    }//mSpotPlace==null
                }//obj.id!=-1

                if (mSpotPlace != null) {
                    // The onsite name is the folder holding the file, which also feeds
                    // getNewSpotId for new spots.
                    mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
                    mSpotPlace.latitude = obj.lat;
                    mSpotPlace.longitude = obj.lng;
                    mSpotPlace.tour_data_type = obj.type;
                    mSpotPlace.setTourRadius(obj.radius);

                    ITourData td = MyApp.getInstance().getMainTourData("getOnsiteObject");
                    if (isExploreSpot && td != null) {

                        if (td instanceof CityObject) {
                            CityObject cityObj = (CityObject) td;
                            cityObj.exploreSpotChange(mSpotPlace);
                        } else if (td instanceof SceneObject) {
                            SceneObject sceneObj = (SceneObject) td;
                            sceneObj.exploreSpotChange(mSpotPlace);
                        }//
                    }//isExploreSpot

                    mSpotPlace.getTourId();

                } else//onsite数据
                {
                    mSpotPlace = new SpotPlace();
                    mSpotPlace.setLocalSpot(false);
                    mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
                    mSpotPlace.name = obj.name;
                    mSpotPlace.latitude = obj.lat;
                    mSpotPlace.longitude = obj.lng;
                    mSpotPlace.tour_data_type = obj.type;
                    mSpotPlace.setTourRadius(obj.radius);
                    int tmpId = GlobalParam.getNewSpotId(obj.name, mSpotPlace.getOnsiteName());
                    mSpotPlace.complex_id = tmpId;
                    addNewSpotPlace(mSpotPlace);
                }//mSpotPlace==null


                // When text is 1, the brief file in the same folder becomes the spot's context
                // text.
                if (obj.text == 1) {
                    String textPath = file.getParent() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
                    mSpotPlace.setSpotContext(FileUtil.readFileContext(new File(textPath)));

                }//text
                TourDataTool.addTourData(8, mSpotPlace);
            }//obj!=null
        }
    }//getOnsiteObject(File file)

    /***
     * 根据定位信息判断是否在中国大陆
     */
    public boolean checkInChinaForServer() {
        // Delegates to the isChina result of the network location info.
        return getInstance().getAmapWifiInfo("checkInChinaForServer()").isChina();

    }//checkInChinaForServer

    /**
     * A map type from the location service decides first: 1 means outside China, any other value
     * except -1 means inside. Without it, a Google map request where the package named below is
     * missing, or a missing main tour, answers true. Otherwise the main tour's coordinates are
     * tested, and a point outside the rectangle defers to the network location info.
     */
    public boolean checkUserIsChina(boolean bIfGoogle) {
        Log.e("checkIsChina", "checkUserIsChina called");
        boolean isChina = true;

        //读取定位服务的地图模式
        int mapType = LocalLocationService.getMapType();
        if (mapType != -1) {
            if (mapType == 1) {
                isChina = false;
            } else {
                isChina = true;
            }

            return isChina;
        }//mapType!=-1

        if (bIfGoogle) {
            if (MyApp.getInstance().checkPackage("com.google.android.apps.maps") == false) {

                Log.e("checkIsChina", "no google service and return in china");
                return true;
            }//MyApp.getInstance().checkPackage("com.google.android.apps.maps")==false
            else {
                Log.e("checkIsChina", " with google service and continue");
            }//MyApp.getInstance().checkPackage("com.google.android.apps.maps")==true

        }//bIfGoogle == true

        ITourData td = MyApp.getInstance().getMainTourData("checkUserIsChina");

        if (td == null) {
            Log.e("checkIsChina", "td==null and return in china");
            return isChina;
        }//td==null
        Log.e("checkIsChina", "td is not null and td=" + td.getTourName());
        isChina = Rectangle.IsInsideChina(new GeoCoordinate(td.getTourLat(), td.getTourLng()));

        if (isChina == false) {
            MyApp.saveLog(MyApp.getTimeShort() + "checkUserIsChina  定位不成功！ true "
                    , "Logzzy1.txt");
            isChina = getInstance().getAmapWifiInfo("checkUserIsChina").isChina();
        }//

        return isChina;

    }//checkUserIsChina

    /**
     * Returns the type of each spot type listed on the main city or scene, and an empty list when
     * no main tour data exists or it is neither.
     */
    public static List<Integer> getSpotAllTypes() {
        List<Integer> alltype = new ArrayList<Integer>();
        ITourData td = MyApp.getInstance().getMainTourData("getSpotAllTypes");
        if (td == null) {
            return alltype;
        }//

        List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
        if (td instanceof CityObject) {
            CityObject obj = (CityObject) td;
            spotTypeList = obj.getSpotTypeList();
        }//
        else if (td instanceof SceneObject) {
            SceneObject obj = (SceneObject) td;
            spotTypeList = obj.getSpotTypeList();
        }//

        for (int i = 0; i < spotTypeList.size(); i++) {
            alltype.add(spotTypeList.get(i).getSpotType());
        }
        return alltype;
    }

    /**
     * Filters the spots of the main tour, so MyApp must already have main tour data when this is
     * called.
     */
    public synchronized ArrayList<SpotPlace> getSpotPlaces(int index) {
        return getSpotPlaces(index, MyApp.getInstance().getMainTourData("getSpotPlaces").getTourId());
    }

    /**
     * Index 0 returns every spot, an index from 1 to 999 keeps spots whose tour type equals it (5
     * keeps only type 5), and 1000 or more returns all spots unfiltered. An id missing from the
     * spot cache, or one that is neither a city nor a scene, gives an empty list.
     */
    public synchronized ArrayList<SpotPlace> getSpotPlaces(int index, int tour_id) {
        ArrayList<SpotPlace> tmp = new ArrayList<SpotPlace>();

        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tour_id);

        if (td != null) {
            if (td instanceof CityObject) {
                CityObject obj = (CityObject) td;
                List<SpotPlace> dataSource = obj.getAllSpotList();
                if (index < 1000) {
                    for (int i = 0; i < dataSource.size(); i++) {
                        if (dataSource.get(i).getTourType() == index || index == 0) {
                            tmp.add(dataSource.get(i));
                        }
                    }//

                } else {
                    tmp.addAll(dataSource);
                }//
            }//
            else if (td instanceof SceneObject) {
                SceneObject obj = (SceneObject) td;
                //需要过滤的
                List<SpotPlace> dataSource = obj.getAllSpotList();
                if (index < 1000) {
                    for (int i = 0; i < dataSource.size(); i++) {
                        if (dataSource.get(i).getTourType() == index || index == 0) {
                            tmp.add(dataSource.get(i));
                        }
                    }//

                } else {

                    tmp.addAll(obj.getAllSpotList());
                }//
            }//
        }//


        return tmp;
    }

    /**
     * Prefers the last selected city or scene when MyApp can resolve it, and otherwise the
     * main.xml scene.
     */
    public synchronized List<SpotPlace> getExploreSpotPlaces() {
        int selectType = TourDataTool.getLastSelectedSpotType();
        int selectId = TourDataTool.getLastSelectedSpotId();

        ITourData selectTd = MyApp.getInstance().getTourData(selectType, selectId);

        // Passes the id first and the type second, matching the parameter order of the
        // two-argument overload.
        if (selectTd != null) {
            //选中的已经在缓存中被找到的结果
            return getExploreSpotPlaces(selectId, selectType);
        }//selectTd!=null
        else {
            return getExploreSpotPlaces(getInstance().getAppMainSceneId(), getInstance().getAppMainSceneType());
        }//selectTd==null

    }

    /**
     * Returns the explore spots of a city or scene, or an empty list for other types or unknown
     * ids.
     */
    public List<SpotPlace> getExploreSpotPlaces(int target_id, int object_type_id) {
        List<SpotPlace> tmp = new ArrayList<SpotPlace>();

        ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);

        if (td != null) {
            if (td instanceof CityObject) {
                CityObject co = (CityObject) td;
                tmp = co.getAllExploreSpotList();
            }//
            else if (td instanceof SceneObject) {
                SceneObject so = (SceneObject) td;
                tmp = so.getAllExploreSpotList();
            }//
        }//

        return tmp;
    }

    /**
     * Each spot index with an id from 0 to 99 becomes its own single-entry map from the id as a
     * string to its name, in the order of the stored index list.
     */
    public ArrayList<Map<String, String>> gettypeFileter(int index) {
        ArrayList<Map<String, String>> spotTypeFilters = new ArrayList<Map<String, String>>();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        for (int i = 0; i < mSpotIndexForTypeSeriable.mSpotIndex.size(); i++) {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.mSpotIndex.get(i);
            if (mSpotindex.getId() >= 0 && mSpotindex.getId() <= 99) {
                Map<String, String> typefilter = new HashMap<String, String>();
                typefilter.put(mSpotIndexForTypeSeriable.mSpotIndex.get(i).getId() + "", mSpotIndexForTypeSeriable.mSpotIndex.get(i).getName());
                spotTypeFilters.add(typefilter);
            }

        }
        return spotTypeFilters;
    }

    /**
     * Lazily creates the singleton under the class lock. It first restores the serialized copy
     * from the main folder. If that copy's last tag time formats to a different date than now, its
     * tag list and the current story are cleared. A read that fails or returns nothing leaves a
     * fresh instance, which is not written until SaveObjectData runs.
     */
    static public GlobalParam getInstance() {
        synchronized (GlobalParam.class) {
            if (instance == null) {
                try {
                    Object obj = SerializabelUtil.ReadObject(DefinitionAdv.getMainfolder(), TAG);
                    MyApp.saveLog("getInstance called", "atrace.log");
                    if (obj != null) {
                        instance = (GlobalParam) obj;
                        MyApp.saveLog("getInstance  instance.getCurrentStory()" + getCurrentStory(), "atrace.log");

                        if (isSameDate(instance.lastPTTimer) == false) {
                            MyApp.saveLog("getInstance  instance.clearCurrentStory() called ", "atrace.log");
                            instance.pointTagList.clear();
                            clearCurrentStory();
                        }//isSameDate(instance.lastPTTimer)==false

                    }//
                } catch (Exception ex) {
                    Log.e("initApplication", "ex = " + ex.toString());
                }
            }//
            if (instance == null) {
                instance = new GlobalParam();
            }
        }//
        return instance;
    }//getInstance


    /**
     * Keeps the newest coordinate at index 0. When the list holds more than
     * TracePointFilter.iMaxBuffer entries the last one is dropped before inserting, so it settles
     * at iMaxBuffer + 1 entries.
     */
    public static void addLastCoord(GeoCoordinate coord) {
        if (coord != null) {
            if (coordList.size() > TracePointFilter.iMaxBuffer) {
                coordList.remove(coordList.size() - 1);
            }

            coordList.add(0, coord);
            setFilterParas(coordList);
        }//coord!=null

    }//addLastCoord

    /**
     * setFilterParas uses iSetStep and iCounter to run once per 12 calls, and dCutPct picks the
     * split point in the sorted accuracy list.
     */
    private static int iSetStep = 10;
    private static int iCounter = 0;
    private static double dCutPct = 0.5;
    private static GeoCoordinate sceneSouthWestCoord = null;
    private static GeoCoordinate sceneCenterCoord = null;

    /**
     * The counter returns early while its old value is 10 or less, so the recalculation happens on
     * the 12th call and the counter restarts at 0.
     */
    private static void setFilterParas(ArrayList<GeoCoordinate> list) {
        if (iCounter++ > iSetStep) {
            iCounter = 0;
        }//iCounter>iSetStep
        else {
            return;
        }//iCounter<=iSetStep

        ArrayList<Integer> iList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            iList.add(list.get(i).getAccuracy());
        }//list.size()

        //排序
        Collections.sort(iList,new SortAccurary());

        // With 10 accuracies the split index is 5. The first 5 sorted values are averaged, and the
        // value at index 5 is passed as the first reset argument: for values 5, 8, 10, 12, 15, 20
        // that is a mean of 10 and a threshold of 20.
        int iIndex = (int) (iList.size() * dCutPct);
        if (iIndex < 0) {
            iIndex = 0;
        }//iIndex<0

        if (iIndex >= iList.size()) {
            iIndex = iList.size() - 1;
        }//iIndex>=iList.size()

        int iGapSum = 0;
        int iCount = 0;

        //均值
        for (int i = 0; i < iIndex; i++) {
            iCount++;
            iGapSum += iList.get(i);
        }//

        double dGap = (double) iGapSum / (double) iCount;

        //重置
        TracePointFilter.locationPoint_parameter_reset(iList.get(iIndex), dGap);
    }//setFilterParas

    //取得最后一次的坐标信息
    public static GeoCoordinate getLastCoord() {
        if (coordList.size() < 1) {
            return null;
        }
        return coordList.get(0);
    }//getLastCoord

    /**
     * Compares the current time and timer as strings formatted with DateUtil.dateFormatter, so the
     * granularity is whatever that formatter prints.
     */
    public static boolean isSameDate(long timer) {
        String date = DateUtil.dateFormatter.format(new Date(System.currentTimeMillis()));
        String oldDate = DateUtil.dateFormatter.format(new Date(timer));
        MyApp.saveLog("isSameDate date " + date + "  oldDate " + oldDate, "globalparam.log");
        return date.equalsIgnoreCase(oldDate);
    }

    /**
     * lastLat, lastLng and lastTimer are the GPS fix that locationReady_gps and getLocationRough
     * read, while lastUseLat and lastUseLng start at 999 until a value is set.
     */
    private double lastLat = 0;
    private double lastLng = 0;
    private long lastTimer = 0;
    private long lastGpsTimer = 0;

    private float lastMapZoom = 0;
    private double lastUseLat = 999;
    private double lastUseLng = 999;

    public synchronized double getLastLat() {
        return lastLat;
    }

    public synchronized void setLastLat(double lastLat) {
        Log.v("mylocation", "GlobalParam setLastLat called lastLat=" + lastLat);
        this.lastLat = lastLat;
    }

    public synchronized double getLastLng() {
        return lastLng;
    }

    public synchronized void setLastLng(double lastLng) {
        this.lastLng = lastLng;
    }

    public synchronized long getLastTimer() {
        return lastTimer;
    }

    public synchronized void setLastTimer(long lastTimer) {
        this.lastTimer = lastTimer;
    }

    /**
     * 通知地图改变监听，数据更新
     */
    public void changeEvent() {
        // The broadcast uses the package name as its action, so receivers must register for that
        // exact action.
        Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
        MyApp.getInstance().sendBroadcast(mIntent);
    }

    public float getLastMapZoom() {
        return lastMapZoom;
    }

    public synchronized void setLastMapZoom(float lastMapZoom) {
        this.lastMapZoom = lastMapZoom;
    }

    public double getLastUseLat() {
        return lastUseLat;
    }

    public synchronized void setLastUseLat(double lastUseLat) {
        this.lastUseLat = lastUseLat;
    }

    public double getLastUseLng() {
        return lastUseLng;
    }

    public synchronized void setLastUseLng(double lastUseLng) {
        this.lastUseLng = lastUseLng;
    }

    /**
     * Starts as the AMap satellite type; getMapCacheParam reports this value.
     */
    private int lastMapType = AMap.MAP_TYPE_SATELLITE;

    public int getLastMapType() {
        return lastMapType;
    }

    public void setLastMapType(int lastMapType) {
        this.lastMapType = lastMapType;
    }

    /**
     * Transient, so it is 0 after a restore; getLastAccuracy also forces 0 once the fix time is
     * more than 3600000 ms (one hour) old.
     */
    private transient int lastAccuracy = 0;

    public int getLastAccuracy() {

        //超过一小时精度无效
        if (System.currentTimeMillis() - lastTimer > 3600000L) {
            // Clears the stored value rather than only hiding it, so a later fix must set it
            // again.
            lastAccuracy = 0;
        }


        return lastAccuracy;
    }

    public void setLastAccuracy(int lastAccuracy) {
        this.lastAccuracy = lastAccuracy;
    }

    private int lastLocationType = 1;

    public int getLastLocationType() {
        return lastLocationType;
    }

    public void setLastLocationType(int lastLocationType) {
        this.lastLocationType = lastLocationType;
    }

    /**
     * Hand-built JSON of the last used centre, map type and zoom; with no values set it reads
     * {"lat":999.0,"lng":999.0,...,"zoom":0.0}.
     */
    public String getMapCacheParam() {
        String info = "{\"lat\":" + getLastUseLat()
                + ",\"lng\":" + getLastUseLng()
                + ",\"type\":" + getLastMapType()
                + ",\"zoom\":" + getLastMapZoom() + "}";
        return info;
    }

    public synchronized long getLastGpsTimer() {
        return lastGpsTimer;
    }

    public synchronized void setLastGpsTimer(long lastGpsTimer) {
        this.lastGpsTimer = lastGpsTimer;
    }

    /**
     * Resets every web check, collects the spot indexes returned by getSpotIndexs(true), and then
     * walks the full index list. Each entry with an id from 0 to 99 found in the collected list is
     * marked checked and stored as selected in "cheselected".
     */
    public static void initSpotTypeData() {
        com.alnora.ahjhs.ForJson.SpotTypeClass mSpotTypeClass = com.alnora.ahjhs.ForJson.SpotTypeClass.getInstance();
        mSpotTypeClass.resetallwebckeckstatiu();

        ArrayList<Spotindex> webtypeselectlist = new ArrayList<>();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        {
            ArrayList<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
            for (int i = 0; i < tmpList.size(); i++) {
                Spotindex mSpotindex = tmpList.get(i);
                webtypeselectlist.add(mSpotindex);
            }
        }

        //保存选中状态
        for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);

            if (mSpotindex.getId() >= 0 && mSpotindex.getId() <= 99) {
                for (int m = 0; m < webtypeselectlist.size(); m++) {
                    if (webtypeselectlist.get(m).getId() == mSpotindex.getId()) {
                        webtypeselectlist.get(m).setChecked(true);
                        spotTypeSelected(webtypeselectlist.get(m), true);
                    }//存在
                }//
            }

        }//
    }

    /**
     * Keeps only indexes whose id is a spot type of the main tour, and sets each one's checked
     * flag from "cheselected", where a missing key counts as checked.
     */
    public static List<Spotindex> getDisplaySpotindex() {
        List<Spotindex> list = new ArrayList<>();
        com.alnora.ahjhs.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        List<Integer> typeList = GlobalParam.getSpotAllTypes();

        for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {

            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if (typeList.contains(mSpotindex.getId())) {
                mSpotindex.setChecked(preferences.getBoolean(mSpotindex.getId() + "", true));
                list.add(mSpotindex);
            }

        }
        return list;
    }

    /**
     * 获取全部缓存展示的类型
     *
     * @return
     */
    public static List<Integer> getDisplaySpotType() {
        // Returns every index id whose "cheselected" flag is true, treating a missing key as
        // selected.
        List<Integer> typeList = new ArrayList<>();
        com.alnora.ahjhs.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);

        for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if (preferences.getBoolean(mSpotindex.getId() + "", true)) {
                typeList.add(mSpotindex.getId());
            }
        }
        return typeList;
    }

    /**
     * 获取全部选中展示的类型
     *
     * @return
     */
    public static String getSpotTypeJson() {
        // Unlike getDisplaySpotType, a missing key counts as not selected here. Ids 3 and 12 give
        // ",{"id":"3"},{"id":"12"}", and the leading comma is cut to produce
        // {"Info":[{"id":"3"},{"id":"12"}]}. Any single entry is at least 11 characters, so the
        // length test only separates empty from non-empty.
        com.alnora.ahjhs.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        String tmpjson = "";
        String info = "";
        for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if (preferences.getBoolean(mSpotindex.getId() + "", false)) {
                tmpjson = tmpjson + "," + "{\"id\":\"" + mSpotindex.getId() + "\"}";
            }//保存
        }//

        if (tmpjson.length() > 10) {
            info = tmpjson.substring(1);
        }

        return "{\"Info\":[" + info + "]}";
    }

    /**
     * Stores the flag under the index id as a string with a synchronous commit.
     */
    public static void spotTypeSelected(Spotindex mSpotindex, boolean isChecked) {

        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mSpotindex.getId() + "", isChecked);
        editor.commit();
    }

    /**
     * The marker is a folder created at path; getTourFilterMarkerStatus reports true only while it
     * is absent.
     */
    public static void createTourFilterMarker(String path) {
        Log.e("test", "****创建导游标记...");
        File tourFilterMarker = new File(path);
        if (!tourFilterMarker.exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * File.delete removes only a file or an empty folder, and a failed delete leaves the marker in
     * place.
     */
    public static void deleteTourFilterMarker(String path) {
        Log.e("test", "****删除导游标记...");
        File tourFilterMarker = new File(path);
        if (tourFilterMarker.exists()) {
            try {
                new File(path).delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static boolean getTourFilterMarkerStatus(String path) {
        File tourFilterMarker = new File(path);
        return !tourFilterMarker.exists();
    }


    /**
     * True while the "TourAutoPlayMarker.c" file is absent from the foot folder.
     */
    public static boolean getTourAutoPlayMarkerStatus() {
        File tourAutoPlayMarker = new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
        return !tourAutoPlayMarker.exists();
    }


    /**
     * Instance fields, so they are saved and restored with the singleton; setScenicAreaRecordFoots
     * saves at once, setChina does not.
     */
    private boolean isChina = false;
    private boolean isScenicAreaRecordFoots = true;

    public boolean isChina() {
        return isChina;
    }

    public void setChina(boolean isChina) {
        Log.v("locationready", "setChina　＝　" + isChina);
        this.isChina = isChina;
    }

    public boolean isScenicAreaRecordFoots1() {
        return isScenicAreaRecordFoots;
    }

    public void setScenicAreaRecordFoots(boolean isScenicAreaRecordFoots1) {
        isScenicAreaRecordFoots = isScenicAreaRecordFoots1;
        SaveObjectData();
    }

    /**
     * Linear interpolation between the scales of the two integer zooms around zoom; 15.25 gives
     * 200 - 100 * 0.25 = 175.
     */
    public static double getMapScale(float zoom) {
        int izoom = (int) zoom;
        float fzoom = zoom - izoom;

        int izoomVal = getMapScale(izoom);
        int izoomVal2 = getMapScale(izoom + 1);

        // Interpolates from the integer zoom. At 15.5, zoom 15 gives 200 and zoom 16 gives 100.
        // Their difference is 100, and 200 - 100 * 0.5 = 150.
        double val = izoomVal - (izoomVal - izoomVal2) * fzoom;
        return val;
    }

    /**
     * Zooms 0 to 18 map into SCALE; anything outside that range gives -1.
     */
    public static int getMapScale(int zoom) {
        int index = SCALE.length - zoom - 1;
        if (index >= 0 && index < SCALE.length) {
            return SCALE[index];
        }
        return -1;
    }

    /**
     * Uses the first distArray entry above density. For density 300 that is 500 at index 4 (zoom
     * 14), and 14 + (500 - 300) / 250 gives 14.8. A density of 2500000 or more returns 1.
     */
    public static float getMinZoom(int density) {
        for (int i = 0; i < distArray.length; i++) {
            if (density < distArray[i]) {
                return (float) (zoomArray[i] + (distArray[i] - density)
                        / (distArray[i] / 2));
            }
        }
        return 1f;
    }

    /**
     * Chooses a reference width and zoom by band (below 20000, below 1000000, otherwise) and
     * returns dZoom0 - log2(dWidth / dWidth0), capped at 17. A width of 9200 doubles 4600, giving
     * 14 - 1 = 13; 1150 gives 14 + 2 = 16; 500 would give about 17.2 and is capped to 17.
     */
    public static float compMinZoomByWidth(double lat, double dWidth) {

        if (listArray.size() == 0) {
            listArray = GlobalParam.getMapData();
        }

        double dWidth0 = 0;
        double dZoom0 = 0;

        if (dWidth < 20000) {
            dWidth0 = 4600;
            dZoom0 = 14;
        } else if (dWidth < 1000000) {
            dWidth0 = 258000;
            dZoom0 = 8.6555;
        } else {
            dWidth0 = 5045000;
            dZoom0 = 4.406;
        }

        double dRate = dWidth / dWidth0;

        double x = Math.log(dRate) / Math.log(2);

        System.out.println("dRate=" + dRate);

        System.out.println("x=" + x);

        float val = (float) (dZoom0 - x);
        if (val > 17f) {
            val = 17f;
        }//val>17f
        MyApp.saveLog(MyApp.getTimeShort() + " compMinZoomByWidth " + dWidth + "  val=" + val, "newMapLog.txt");

        return val;
    }

    /**
     * Builds a new list of the seven fixed pairs on each call.
     */
    public static List<double[]> getMapData() {
        List<double[]> listArray = new ArrayList<double[]>();

        listArray.add(new double[]{1013.200566, 67.394179});
        listArray.add(new double[]{1700, 38});
        listArray.add(new double[]{2070.711795, 20.297819});
        listArray.add(new double[]{2208.814166, -5.975083});
        listArray.add(new double[]{1933.133286, -30.108444});
        listArray.add(new double[]{1268.194896, -51.561216});
        listArray.add(new double[]{570.0882857, -74.787745});

        return listArray;
    }

    /**
     * Returns the whole-metre distance from the rough position to the point, or -1 when no rough
     * fix is ready or it sits at (0, 0).
     */
    public int getToDistNew(double lat, double lng) {

        if (getInstance().locationReady_rough()) {

            double mLat = getInstance().getLocationRough().getLatitude();
            double mLng = getInstance().getLocationRough().getLongitude();
            if (Math.abs(mLat) < 0.00001 && Math.abs(mLng) < 0.00001) {
                return -1;
            }
            float[] results = new float[1];
            Location.distanceBetween(mLat, mLng, lat,
                    lng, results);
            double distance = results[0];

            MyApp.saveLog("---> distance=" + distance, "getToDistNew.log");
            MyApp.saveLog("---> spot lat=" + lat + " lng=" + lng, "getToDistNew.log");
            MyApp.saveLog("---> my mLat=" + mLat + " mLng=" + mLng, "getToDistNew.log");
            return (int) distance;
        }

        return -1;
    }


    /**
     * Orders spots by tour score, highest first: when sp2 scores more, compare returns 1 and sp1
     * sorts after it. Equal scores, including two zeros, compare as 0.
     */
    public class Sort implements Comparator<SpotPlace> {

        @Override
        public int compare(SpotPlace sp1, SpotPlace sp2) {

            if (sp1.getTourScore() == 0 && sp2.getTourScore() == 0) {
                return 0;
            } else {
                double[] results1 = {sp1.getTourScore()};
                double[] results2 = {sp2.getTourScore()};
                if (results2[0] - results1[0] > 0) {
                    return 1;
                } else if (results2[0] - results1[0] < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }

        }
    }

    private String lastTourLineName = "";

    public String getLastTourLineName() {
        return lastTourLineName;
    }

    public synchronized void setLastTourLineName(String lastTourLineName) {
        this.lastTourLineName = lastTourLineName;
    }

    public int lastTourLineTourID = -1;

    private long lastCacheTimer = 0;// 上次检测缓存的时间

    public synchronized long getLastCacheTimer() {
        return lastCacheTimer;
    }

    public synchronized void setLastCacheTimer(long lastCacheTimer) {
        this.lastCacheTimer = lastCacheTimer;
    }

    private boolean AbsentCityPlayStatus = false;

    public boolean isAbsentCityPlayStatus() {
        return AbsentCityPlayStatus;
    }

    public void setAbsentCityPlayStatus(boolean absentCityPlayStatus) {
        AbsentCityPlayStatus = absentCityPlayStatus;
    }

    /**
     * Newest tags sit at index 0 because addPointTag inserts at the front; the list is an instance
     * field, so it is saved and restored.
     */
    public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
    private long lastPTTimer = 0;

    /**
     * Returns null when either coordinate is within 0.01 degrees of zero, which covers the (0, 0)
     * that getLocationRough returns without a fix.
     */
    public GeoCoordinate getLastLocation() {
        GeoCoordinate coord = null;

        coord = GlobalParam.getInstance().getLocationRough();

        //Lat过小
        if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
            return null;
        }//coord.getLatitude()<0.01||coord.getLongitude()<0.01

        return coord;
    }

    /**
     * A GPS fix that passes locationReady_gps wins, with its accuracy attached. Otherwise a
     * network fix younger than 300000 ms (five minutes) is used. Otherwise (0, 0) is returned
     * instead of null, so callers check the coordinates.
     */
    public GeoCoordinate getLocationRough() {
        GeoCoordinate coord = null;
        if (locationReady_gps()) {
            coord = new GeoCoordinate(getLastLat(), getLastLng());
            coord.setAccuracy(getLastAccuracy());
            return coord;
        }//locationReady_gps


        AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("getLocationRough()");
        long tmpTimerNow = System.currentTimeMillis();
        if ((tmpTimerNow - mAmapWifiInfo.getLastTimer()) < 300000L) {
            coord = new GeoCoordinate(mAmapWifiInfo.getLat(), mAmapWifiInfo.getLng());
            coord.setAccuracy(mAmapWifiInfo.getAccuracy());
        } else {
            coord = new GeoCoordinate(0, 0);
        }

        return coord;
    }

    /**
     * Follows the same freshness rules as getLocationRough, so true here means getLocationRough
     * returns a real fix.
     */
    public boolean locationReady_rough() {
        if (locationReady_gps()) {
            return true;
        }//

        AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("locationReady_rough");
        long tmpTimerNow = System.currentTimeMillis();
        if ((tmpTimerNow - mAmapWifiInfo.getLastTimer()) < 300000L) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Setting lastTimer to 0 makes locationReady_gps fail, and dropping the network info makes the
     * next getAmapWifiInfo start from a new object.
     */
    public void resetLocationParam() {
        lastTimer = 0;
        amapWifiInfo = null;
    }

    /**
     * A fix counts only if it is at most MaxFilterTimer old and both coordinates are at least 0.1
     * degrees from zero.
     */
    public boolean locationReady_gps() {
        //超过过滤时间未定位，视为定位不可用
        if ((System.currentTimeMillis() - lastTimer) > MaxFilterTimer) {

            return false;
        }


        if (Math.abs(lastLat) < 0.1) {
            return false;
        }//Math.abs(lastLat)<0.1

        if (Math.abs(lastLng) < 0.1) {
            return false;
        }//Math.abs(lastLng)<0.1

        return true;

    }//locationReady_gps()


    /**
     * Returns false only for a null map and true otherwise. When the map object reports the
     * position on screen, each scene of the last city that contains the rough position is
     * selected. If none contains it, the city itself is selected.
     */
    public boolean setSelectedSpotByMyLocation(Object mapobj) {

        boolean isOnScreen = false;
        boolean result = true;
        if (mapobj == null) return false;

        if (mapobj instanceof AMap) {
            AMap amap = (AMap) mapobj;
            isOnScreen = MapUtil.isOnScreen(amap);
        } else if (mapobj instanceof GoogleMap) {
            GoogleMap googleMap = (GoogleMap) mapobj;
            isOnScreen = MapUtil.isOnScreen(googleMap);
        }

        MyApp.saveLog("isOnScreen=" + isOnScreen, "onCameraChangeFinish.log");

        if (isOnScreen) {


            int lastCity = FenceTool.getLastCityId();


            if (lastCity < 0) return true;

            // TourDataTool is asked for the city by id with type 0; a missing city ends the call
            // with true.
            CityObject co = (CityObject) TourDataTool.getCompleteTourDataForId(lastCity, 0);

            if (co == null) return true;

            GeoCoordinate defCoord = getLocationRough();

            int iCount = 0;

            // Sub-objects are partial records, so each containing one is resolved to its complete
            // data, and only results of tour type 2 count.
            for (int i = 0; i < co.subObjectList.size(); i++) {
                int id = co.subObjectList.get(i).getTourId();
                if (MyApp.inScene(co.subObjectList.get(i), defCoord)) {
                    MyApp.saveLog(i + " inside scene name=" + co.subObjectList.get(i).getTourName() + " " + id, "zoom.txt");

                    //不是完整的Tourdata，需要完整的
                    ITourData tmp = TourDataTool.getCompleteTourDataForId(id);

                    if (tmp != null) {
                        if (tmp.getTourType() == 2) {
                            SceneObject sceneObj = (SceneObject) tmp;
                            if (sceneObj != null) {
                                setSelectedSpot(mapobj, sceneObj);
                                iCount++;
                            }//sceneObj!=null
                        }//tmp.getTourType()==2
                    }//tmp!=null
                }//inside scene
            }//

            // iCount is zero when no containing scene was found, which makes the city the
            // selection.
            if (iCount == 0) {
                //没有在景区里面，直接设置为城市
                setSelectedSpot(mapobj, co);
            }//

        }//isOnScreen


        return result;
    }//setSelectedSpotByMyLocation

    public void setSelectedSpot(Object mapobj, ITourData td) {

    }

    /**
     * Creates the network location holder on first use, including after deserialization or
     * resetLocationParam set it to null.
     */
    public AmapWifiInfo getAmapWifiInfo(String strFrom) {
        if (amapWifiInfo == null) {
            amapWifiInfo = new AmapWifiInfo();
        }

        MyApp.saveLog("getAmapWifiInfo called strFrom=" + strFrom, "atrace.log");
        if (amapWifiInfo != null) {
            MyApp.saveLog("getAmapWifiInfo amapWifiInfo.getLat()=" + amapWifiInfo.getLat(), "atrace.log");
        }//amapWifiInfo!=null
        return amapWifiInfo;
    }//getAmapWifiInfo

    /**
     * Null is accepted and simply causes the next getAmapWifiInfo call to create a fresh holder.
     */
    public void setAmapWifiInfo(AmapWifiInfo amapWifiInfo) {
        MyApp.saveLog("setAmapWifiInfo called", "atrace.log");
        if (amapWifiInfo != null) {
            MyApp.saveLog("setAmapWifiInfo amapWifiInfo.getLat()=" + amapWifiInfo.getLat(), "atrace.log");
        }//amapWifiInfo!=null
        this.amapWifiInfo = amapWifiInfo;
    }//setAmapWifiInfo

    /**
     * Reads one serialized object from filePath/filename; a missing file, corrupt stream, IO error
     * or unknown class all yield null.
     */
    public Object getObject(String filePath, String filename) {

        File file = new File(filePath + "/" + filename);
        Object object = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (FileNotFoundException localFileNotFoundException) {
        } catch (StreamCorruptedException localStreamCorruptedException) {
        } catch (IOException localIOException) {
        } catch (ClassNotFoundException localClassNotFoundException) {
        }
        return object;
    }


    /**
     * 把任意类型的数据通过utf-8编码写入文件
     *
     * @param context
     * @param filePath
     */
    public static void WriteFileForUtf_8(String context, String filePath) {
        // A null context is written as a single space; the file is replaced, not appended to, and
        // the writer is closed in finally even when writing fails.
        if (context == null) {
            context = " ";
        }//context

        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
            out.write(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//out

        }//finally

    }//WriteFileForUtf_8

    /**
     * Any zoom other than -1 is stored in MapZoomCache, and the zoom is then applied to the
     * matching SubObject and to the cached full record. The record is cast by tour type: 2 as
     * scene, 0 as city, 1 as country, and other types are left alone.
     */
    public static void resetTourDataMaxZoom(double zoom, int tourId) {
        //根据ID进行缩放级别的设定
        float dZoom = (float) zoom;

        MyApp.saveLog("resetTourDataMaxZoom  " + zoom + " id = " + tourId, "a_resetMaxZoom.log");

        if (zoom != -1) {
            MyApp.saveLog("resetTourDataMaxZoom  插入缓存 ", "a_resetMaxZoom.log");
            MapZoomCache.getInstance().addZoom(tourId, zoom);
        }//zoom!=-1


        SubObject subObj = TourDataTool.getSubObjectForId(tourId);
        if (subObj != null) {
            MyApp.saveLog("resetTourDataMaxZoom  SubObject resetMaxZoom ", "a_resetMaxZoom.log");
            subObj.resetMaxZoom((float) zoom);
        }//subObj!=null

        // The cached record is updated only when it is not itself a SubObject, since the
        // sub-object was already handled above.
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
        if (td != null) {
            //如果找到
            if (!(td instanceof SubObject)) {
                int tdType = td.getTourType();
                MyApp.saveLog("resetTourDataMaxZoom  getTourDataForId resetMaxZoom" + " tdType=" + tdType, "a_resetMaxZoom.log");
                if (tdType == 2) {
                    SceneObject obj = (SceneObject) td;
                    obj.resetMaxZoom(dZoom);
                }//scene
                else if (tdType == 0) {
                    CityObject obj = (CityObject) td;
                    obj.resetMaxZoom(dZoom);
                }//city
                else if (tdType == 1) {
                    CountryObject obj = (CountryObject) td;
                    obj.resetMaxZoom(dZoom);
                }//country


            }//!=SubObject
        }//td!=null


    }//resetTourDataMaxZoom

    /**
     * Appends contextInfo to path in UTF-8 and ignores null or empty text. The class-level lock
     * keeps appends from different threads through this method from interleaving.
     */
    public static synchronized void writeContextInfo(String path, String contextInfo) {
        if (contextInfo == null || contextInfo.equals("")) {

            return;
        }//contextInfo==null ||

        try {
            Log.e("XXBB", "writeContextInfo  " + contextInfo);
            FileOutputStream fos = new FileOutputStream(path, true);
            OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
            out.write(contextInfo);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
