/*
 * Keeps process-wide static "fence" lists of nearby tour data and rebuilds them from the last
 * known location. The lists are cities in range (fenceCityList), spots around them (fenceSpotList)
 * and the objects the location lies inside (fenceObjectList). startFenceDataRefresh is the entry
 * point: when FenceLock is open it queues fenceDataRefresh on a single-thread pool, which gates on
 * elapsed time, distance moved and checkFenceObject, then runs worldVersionFenceDataRefresh for
 * app type 2 or singleVersionFenceDataRefresh otherwise. newInitCityList fills fenceCityList,
 * picks the nearest containing city through setLastCityId and then calls newDataRefresh to rebuild
 * fenceSpotList. Load callbacks merge late-arriving city and scene data into the same lists, and
 * readers copy lists under their locks.
 */
package com.alnora.ahjhs.floatwindow;

import android.util.Log;
import android.util.SparseArray;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.runnable.GetLastCityInfoRunnable;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.total.MyActivity;
import com.alnora.ahjhs.total.fragment.MainActivityDataReturn;
import com.alnora.ahjhs.total.network.GetAllDataAsyncTask;
import com.alnora.ahjhs.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FenceTool {
    /**
     * Milliseconds; fenceDataRefresh runs its checks when at least this long has passed since the
     * last successful refresh, or when processLock is false.
     */
    public final static long timeout = 60000;			//围栏数据刷新的最小间隔
    /**
     * 999 is outside the valid latitude range, so before the first successful refresh, or after
     * resetFceneTool, the stored position matches no real fix.
     */
    public static double lastLat = 999;				//上次获取数据坐标的纬度
    public static double lastLng = 999;				//上次获取数据坐标的经度
    /**
     * While true, startFenceDataRefresh returns without queueing anything; setFenceLock(false)
     * must be called before any refresh can run.
     */
    private static boolean FenceLock = true;				 //围栏数据刷新功能的锁,默认锁上
    /**
     * Set only when a refresh reports success; 0 makes the time gate pass at once.
     */
    public static long lastTimer = 0;				//上次执行数据刷新的时间
    public static SparseArray<ITourData> fenceCityList = new SparseArray<>();			//所有相关城市对象列表
    public static SparseArray<ITourData> fenceSpotList = new SparseArray<>();		//所有相关景区对象列表
    /**
     * Replaced rather than modified, by newInitCityList and the city branch of
     * singleVersionFenceDataRefresh; checkFenceObject compares a fresh getCurrentContainObject
     * result against it to see whether the containing set changed.
     */
    public static SparseArray<ITourData> fenceObjectList = new SparseArray<>();		//当前位置在这些城市对象和景区中...
    /**
     * -1 means unknown; worldVersionFenceDataRefresh starts a GetLastCityInfoRunnable download
     * when both this and lastCityId are negative.
     */
    private static int lastCountryId = -1;				//上次获取的国家ID
    private static int lastCityId = -1;				//上次获取的   城市ID
    /**
     * Twice the radius, scaled by 1000; for getRadiusKm() of 5 this gives 10000. Computed once,
     * when the class loads.
     */
    private static int DefFenceRange = DefinitionAdv.getRadiusKm()*1000*2;	//默认围栏范围
    /**
     * One worker, and fenceDataRefresh is only ever queued here, so refresh passes run one at a
     * time.
     */
    private static ExecutorService initCityListThreadPool = Executors.newFixedThreadPool(1);
    /**
     * Set true around the body of fenceDataRefresh; while it is false the time gate is bypassed.
     */
    private static boolean processLock = false;		//进程处理同步锁
    /**
     * Filled by readRouteLineData_city and returned as is once non-empty; nothing here clears it.
     */
    private static List<ITourData> iTourDataListCity = new ArrayList<>();		//从活游线路里面获取的 所有的城市景点列表..


    //重置围栏数据对象
    public static void resetFceneTool() {
        // Restoring the placeholders makes the next fenceDataRefresh pass the time gate, since
        // lastTimer is 0, and measure distance from the 999 placeholder.
        synchronized (FenceTool.class) {
            lastLat = 999;
            lastLng = 999;
            lastTimer = 0;
        }
    }

    public static void setFenceLock(boolean status) {
        FenceLock = status;
    }

    public static int getFenceRange() {
        // A custom range of 0 or less falls back to DefFenceRange, e.g. 10000; a positive value
        // such as 3000 is used as is.
        int range = DefinitionAdv.getCustomFenceRange();
        if (range <= 0) {
            range = DefFenceRange;
        }
        return range;
    }

    public static int getLastCountryId() {
        return lastCountryId;
    }

    public static void setLastCountryId(int lastCountryIdIn) {
        MyApp.saveLog("lastCountryIdIn() called lastCountryIdIn="+lastCountryIdIn,"FenceTool.log");
        // A different country clears the stored position and time, so the next refresh passes the
        // time gate.
        if (lastCountryId != lastCountryIdIn) {
            resetFceneTool();
        }
        lastCountryId=lastCountryIdIn;
    }
    public static int getLastCityId() {
        return lastCityId;
    }
    //ok 设置上次的城市ID...
    public static void setLastCityId(int lastCityIdin) {
        MyApp.saveLog("setLastCityId() called lastCityIdin="+lastCityIdin,"FenceTool.log");
        if (lastCityId != lastCityIdin) {
            //先清除原来的数据...
            int key = TourDataTool.getTourDataId(0,lastCityId);
            fenceCityList.remove(key);

            lastCityId = lastCityIdin;
            // -1 clears the city without loading anything.
            if(lastCityIdin!=-1) {
                // 缓存城市数据...
                TourDataTool.setLocalIdAndType(lastCityIdin, 0);
                TourDataTool.getCompleteTourDataForId(lastCityIdin, 0);
            }
        }

    }

    public static List<ITourData> getFenceSpotList() {
        return getFenceSpotList(false);
    }

    public static List<ITourData> getFenceSpotList(boolean bWithSceneSpot) {
        // 如果是活游线 景点线
        List<ITourData> list = null;
        // App type 1 with main scene type 13 is the route-line mode: spots come from the main
        // RouteDataObject, not from the fence lists.
        if( (GlobalParam.getCurrentAppType() == 1)
                && (GlobalParam.getInstance().getAppMainSceneType() == 13)){
            list = readRouteLineData();
        }else{
            list = new ArrayList<>();
            // Values are copied under the lock, so callers get their own list and can iterate it
            // while refreshes change fenceSpotList.
            synchronized (fenceSpotList) {
                int size = fenceSpotList.size();
                MyApp.saveLog("getFenceSpotList() called size="+size,"FenceTool.log");
                for (int i = 0; i < size; i++) {

                    ITourData td = fenceSpotList.valueAt(i);
                    if (td != null) {
                        list.add(td);
                        // For SubObject entries DataLoad is started so their full data gets
                        // loaded; the entry itself is still returned.
                        if (td instanceof SubObject) {
                            DataLoad.startDataLoad(td.getId(), td.getTourType(),0);
                        }
                    }
                }
            }
        }
        return list;
    }

    public static void cityLoadFinish(CityObject cityObj) {
        if (cityObj != null) {
            MyApp.saveLog("cityLoadFinish    "+cityObj.getTourName(),"fenceDataRefresh.log");
            // Only a city already in fenceCityList is replaced; a city loaded for any other reason
            // is ignored. The new object then merges its nearby objects into fenceSpotList through
            // syncCityObject.
            ITourData td = fenceCityList.get(cityObj.getTourId());
            if (td != null) {
                synchronized (fenceCityList) {
                    fenceCityList.put(cityObj.getTourId(), cityObj);
                }
                syncCityObject(cityObj);
            }
        }
    }


    //景点加载完成时的回调
    public static void sceneLoadFinish(SceneObject obj) {
        if (obj != null) {
            MyApp.saveLog("sceneLoadFinish    "+obj.getTourName(),"fenceDataRefresh.log");
            //先看fenceSpotList 里面有没有该景区对象
            synchronized (fenceSpotList) {
            // If the scene is already a fence spot, only its nearby objects within the fence range
            // are merged in, keyed by tour id so duplicates overwrite.
            ITourData td = fenceSpotList.get(obj.getTourId());
            if (td != null) {
                MyApp.saveLog(" sceneLoadFinish fenceSpotList ok.  " + obj.getTourName(), "fenceDataRefresh.log");
                List<ITourData> list = obj.getNearbyObjectList(getFenceRange());
                for (int i = 0; i < list.size(); i++) {
                    fenceSpotList.put(list.get(i).getTourId(), list.get(i));
                }
            } else {
                //如果没有，添加该景区对象...
                int key = TourDataTool.getTourDataId(obj.parentType,obj.parentId);
                ITourData td1 =  fenceCityList.get(key);
                if (td1 != null) {
                    List<ITourData> list = obj.getNearbyObjectList(getFenceRange());
                    for (int i = 0; i < list.size(); i++) {
                        fenceSpotList.put(list.get(i).getTourId(), list.get(i));
                    }
                    SceneObject sceneObject = obj;
                    fenceSpotList.put(sceneObject.getTourId(), sceneObject);
                }
            }
            }

        }
    }

    //获取首页网络数据

    public static void downHomeData() {
        // Runs asynchronously; caching, recommendation setup and the refresh happen only in the
        // callback.
        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),
                new ServerConnectionReturn2() {
                    @Override
                    public void ServerConnectionReturn2(Object result) {
                        MainActivityDataReturn mainActivityDataReturn1 = (MainActivityDataReturn) result;
                        int status = mainActivityDataReturn1.getStatus();
                        // Any status other than STATUS_OK leaves the cache and the fence data
                        // unchanged.
                        if (status == MainActivityDataReturn.STATUS_OK) {
                            List<Object> lists = mainActivityDataReturn1.getLists();
                            // An empty list is not cached, but initRecommendData and the refresh
                            // still run.
                            if (lists.size() > 0) {
                                //cache数据
                                String path = MyApp.getInstance().getCachePath();
                                MyActivity.saveObject(lists, path, "index_data");
                            }
                            //初始化线路数据
                            TourDataTool.initRecommendData(lists);
                            // Triggered after initRecommendData, so the refresh sees the new
                            // recommendation data.
                            startFenceDataRefresh("downHomeData");

                        }
                    }
                }, null, false);
        getAllDataAsyncTask.execute();
    }

    public static List<ITourData> getPointPlayList() {
        return getFenceSpotList();
    }

    public static ExecutorService getInitCityListThreadPool() {
        // Recreates the pool if the field is null; otherwise the same single-thread pool is
        // reused.
        if (initCityListThreadPool == null) {
            initCityListThreadPool = Executors.newFixedThreadPool(1);
        }
        return initCityListThreadPool;
    }
    //数据刷新...
    public static void startFenceDataRefresh(String strFrom) {
        MyApp.saveLog(" startFenceDataRefresh called FenceLock="+FenceLock+" from="+strFrom,"fenceDataRefresh.log");
        //锁定情况下 ，不执行下面的程序
        if (FenceLock) {
            return;
        }else {
            getInitCityListThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    fenceDataRefresh();
                }
            });
        }
    }

    /**
     * True means the fence objects need rebuilding, false that nothing changed.
     */
    public static boolean checkFenceObject() {
        //如果是活游线 单行本， 那么只需要快速检测
        if ((GlobalParam.getCurrentAppType() == 1)
                && (GlobalParam.getInstance().getAppMainSceneType() == 2)){
                // Single-book scene mode (app type 1, scene type 2): at most one spot means the
                // scene has not been expanded yet, so a refresh is asked for.
                if(fenceSpotList.size() <= 1){
                    MyApp.saveLog(" checkFenceObject...  单行本景区初始化 ","fenceDataRefresh.log");
                    return true;
                }else{
                    MyApp.saveLog(" checkFenceObject...  单行本景区已经初始化 ，不用再做了"+fenceSpotList.size(),"fenceDataRefresh.log");
                    return false;
                }
        }else{
            SparseArray<ITourData> list = getCurrentContainObject();
            MyApp.saveLog(" checkFenceObject...  list.size = "+list.size()+ " fenceObjectList "+fenceObjectList.size(),"fenceDataRefresh.log");
            // Equal sizes still need a key check: for current {A, B} against stored {A, C}, B is
            // missing from the stored set and true is returned; only identical key sets give
            // false.
            if (list.size() == fenceObjectList.size()) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    ITourData td = list.valueAt(i);
                    if (fenceObjectList.get(td.getTourId()) == null) {
                        MyApp.saveLog(" checkFenceObject...  return true ","fenceDataRefresh.log");
                        return true;
                    }
                }
                MyApp.saveLog(" checkFenceObject...  return false ","fenceDataRefresh.log");
                return false;
            } else {
                MyApp.saveLog(" checkFenceObject...  return true ","fenceDataRefresh.log");
                return true;
            }
        }

    }

    //围栏数据刷新 ok
    //判断范围内 国家和 城市数据是否应该刷新
    private static void fenceDataRefresh() {

        MyApp.saveLog(" 开始准备围栏数据刷新...   fenceSpotList.size() "+fenceSpotList.size(),"fenceDataRefresh.log");
        long newTimer = System.currentTimeMillis();
        //检测重复执行时间...
        if ((newTimer - lastTimer) >= timeout || !processLock) {

            GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();

            if (coord != null) {
                // Measured from the position of the last successful refresh, or from the 999
                // placeholders before any success.
                double dist = LocalLocationService.compDist(coord.getLatitude(), coord.getLongitude(),
                        lastLat, lastLng);
                int fenceRange = getFenceRange();

                // 如果距离太近，就不做数据刷新..
                if (dist < (fenceRange/2) && !checkFenceObject()) {
                    MyApp.saveLog(" 围栏数据刷新返回   ,与上次计算围栏坐标的距离：" + dist,"fenceDataRefresh.log");
                    return;
                } else {
                    processLock = true;
                    boolean status;
                    // App type 2 is the world version, which resolves country and city from the
                    // location; every other type refreshes around the app's main tour data.
                    if( GlobalParam.getCurrentAppType() == 2 ){
                        status = worldVersionFenceDataRefresh(coord);
                    }else{
                        status = singleVersionFenceDataRefresh();
                    }
                    // Position and time are recorded only on success, so after a failed pass the
                    // gates stay open and the next call tries again.
                    if(status){
                        MyApp.saveLog(" 围栏数据生成完成： "+"城市列表数量="+fenceCityList.size()+" 所有景点列表数量 = "+fenceSpotList.size() , "fenceDataRefresh.log");
                        lastLat = coord.getLatitude();
                        lastLng = coord.getLongitude();
                        lastTimer = System.currentTimeMillis();
                    }

                    processLock = false;
                }
            }
        } else {
            MyApp.saveLog(" 围栏数据刷新返回 ... "+(newTimer - lastTimer),"fenceDataRefresh.log");
        }
    }


    //同步围栏对象
    public static void syncCityObject(CityObject obj) {
        // Merges the city's nearby objects within the fence range into fenceSpotList without
        // clearing it; entries with the same tour id are overwritten.
        if (obj != null) {
            synchronized (fenceSpotList) {
                List<ITourData> list = obj.getNearbyObjectList(getFenceRange());
                for (int i = 0; i < list.size(); i++) {
                    fenceSpotList.put(list.get(i).getTourId(), list.get(i));
                }
            }
        }
    }



    //就是获取当前的目标对象...
    public static SparseArray<ITourData> getCurrentContainObject() {
        // A new array on each call; with no last location it comes back empty.
        SparseArray<ITourData> list = new SparseArray<ITourData>();
        synchronized (fenceCityList) {
            GeoCoordinate geoCoord = GlobalParam.getInstance().getLastLocation();
            if (geoCoord != null) {
                for (int i = 0; i < fenceCityList.size(); i++) {
                    ITourData td = fenceCityList.valueAt(i);
                    if (td != null) {
                        // SubObject is tested first: such an entry counts only if the location
                        // lies inside it, while a city of type 0 adds every object its
                        // getContainObjectId reports.
                        if (td instanceof SubObject) {
                            SubObject obj = (SubObject) td;
                            if (obj.inScene(geoCoord)) {
                                list.put(obj.getTourId(), obj);
                            }
                        } else if (td.getTourType() == 0) {
                            CityObject obj = (CityObject) td;
                            List<ITourData> tmpList = obj.getContainObjectId();
                            for (int j = 0; j < tmpList.size(); j++) {
                                list.put(tmpList.get(j).getTourId(), tmpList.get(j));
                            }
                        }
                    }
                }
            }
            return list;
        }
    }


    /**
     * 新的初始化城市列表..
     */
    //ok 根据现在的国家ID 初始化城市列表...
    public static void newInitCityList() {
        // Ids below 1 mean no country is selected, and nothing is rebuilt.
        if (lastCountryId >= 1) {
            MyApp.saveLog("newInitCityList ... ", "fenceDataRefresh.log");
            int id = TourDataTool.getTourDataId(1,lastCountryId);
            //获取目标国家数据...
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,id);
            if (td != null) {
                CountryObject mCountryObject = (CountryObject) td;
                int fenceRange = getFenceRange();
                // 查询范围内的城市初始化...
                List<SubObject> subList = mCountryObject.getNearbyObjectList(fenceRange);
                SparseArray<ITourData> tmpSpotList = new SparseArray<ITourData>();
                GeoCoordinate coord = GlobalParam.getInstance().getLastLocation();
                for (int i = 0; i < subList.size(); i++) {
                    SubObject subObj = subList.get(i);
                    //新加载城市数据，在线加载需要判断
                    ITourData cityObj;
                    // 已经处于城市范围内
                    if( (coord != null) && (subObj.inScene(coord))){
                        cityObj = TourDataTool.getCompleteTourDataForId(subObj.getTourId());
                    }else {
                        //当没有位置的情况下，如果周边有离线城市数据就加载，没有就不加载...
                        cityObj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                    }
                    if (cityObj != null) {
                        MyApp.saveLog("ayncInitCityList()  城市加载成功。。 ", "fenceDataRefresh.log");
                        tmpSpotList.put(cityObj.getTourId(),cityObj);
                    }else {
                        MyApp.saveLog("ayncInitCityList()  城市加载失败，加载subobject "  , "fenceDataRefresh.log");
                        tmpSpotList.put(subObj.getTourId(),subObj);
                    }
                }
                //处理完同步...
                synchronized (fenceCityList) {
                    //清空就是之后再增加...
                    fenceCityList.clear();
                    if(coord == null){
                        //当位置没有准备好的时候...
                        MyApp.saveLog("ayncInitCityList()  位置没有准备好， 先返回空的 ","fenceDataRefresh.log");
                    }else{
                        //查询最近的城市，并且保存到last Id中...
                        //把所有在当前国家范围内的城市，全部加入列表.
                        double lat = coord.getLatitude();
                        double lng = coord.getLongitude();
                        // Starts larger than any expected distance so the first containing city
                        // wins; later ones replace it only when strictly closer, so ties keep the
                        // earlier entry.
                        int iDistance = 99999999;
                        int iDis ;
                        ITourData currentCity = null;
                        for (int i = 0; i < tmpSpotList.size(); i++) {
                            td = tmpSpotList.valueAt(i);
                            if (td != null) {
                                MyApp.saveLog("newInitCityList  城市列表  add "+td.getTourName(), "fenceDataRefresh.log");
                                fenceCityList.put(td.getTourId(),td);
                                if(MyApp.inScene(td,coord)){
                                    iDis = td.getToSelfDistance(lat,lng);
                                    if(iDis < iDistance){
                                        iDistance = iDis;
                                        currentCity = td;
                                    }
                                }
                            }
                        }
                        //如果有最近的城市在，设置上次的城市ID...
                        if(currentCity != null) {
                            // Only a city that contains the location becomes the last city; if
                            // none does, lastCityId keeps its old value.
                            setLastCityId(currentCity.getId());
                        }
                    }

                    //需要重新处理一下fenceCityList 中有什么对象
                    fenceObjectList = getCurrentContainObject();

                }
                //数据刷新...
                newDataRefresh();
            }
        }
    }
    //ok 处理单行本的情况
    public static boolean singleVersionFenceDataRefresh() {
        MyApp.saveLog(" 开始单行本   围栏数据刷新... ","fenceDataRefresh.log");

        boolean status = false;
        // With no main tour data the method returns false and nothing changes.
        ITourData td = MyApp.getInstance().getMainTourData("singleVersionFenceDataRefresh");
        if (td != null) {

            // Out of fence range nothing is rebuilt, yet status still becomes true below, so
            // fenceDataRefresh records the position and time.
            if(TourDataTool.isTourDataFenceRange(td,getFenceRange())){
                int type = td.getTourType();
                MyApp.saveLog(" 开始单行本  type="+type ,"fenceDataRefresh.log");
                // Type 1 (country) hands off to newInitCityList; type 0 (city) fences only that
                // city; type 2 (scene) fences only the scene's surroundings.
                if(type == 1 ){
                    //如果是国家的情况...
                    setLastCountryId(td.getId());
                    newInitCityList();
                }else if( type == 0){
                    setLastCityId(td.getId());
                    //单行本的城市数据加载...
                    synchronized (fenceCityList) {
                        // After the clear the list holds just this city, whose spots are then
                        // merged in.
                        fenceCityList.clear();
                        fenceCityList.append(td.getTourId(),td);
                    }
                    CityObject obj = (CityObject) td;
                    syncCityObject(obj);
                    fenceObjectList = getCurrentContainObject();
                }else if( type == 2){
                    SceneObject obj = (SceneObject)td;
                    //单行本的景区数据加载...
                    synchronized (fenceSpotList) {
                        // The scene's nearby objects replace all earlier spots; fenceCityList and
                        // fenceObjectList are left as they were.
                        fenceSpotList.clear();
                        List<ITourData> list =  obj.getNearbyObjectList(getFenceRange());
                        for (int i = 0; i < list.size(); i++) {
                            td = list.get(i);
                            if(td != null){
                                MyApp.saveLog(" 单行本景区 add ="+list.get(i).getTourName(),"fenceDataRefresh.log");
                                fenceSpotList.put(td.getTourId(), td);
                            }
                        }
                    }
                }

            }
            status = true;
        }
        return status;
    }


    //检测位置在否，并且刷新数据
    public static boolean worldVersionFenceDataRefresh(GeoCoordinate coord) {

        MyApp.saveLog(" 开始总版  围栏数据刷新... "+"lastCityId="+lastCityId+"  lastCountryId = "+lastCountryId ,"fenceDataRefresh.log");
        boolean refreshed = false;
        if(coord != null) {
            // With neither city nor country known, only the last-city download starts and false is
            // returned; the lists are filled on a later pass.
            if( (lastCityId < 0 ) && (lastCountryId < 0) ){
                GetLastCityInfoRunnable.startDownTask();
            }else {
                boolean checkCountryStatus = false;

                //看之前是否有选择过国家...
                if( lastCountryId > 0 ) {
                    int id = TourDataTool.getTourDataId(1,lastCountryId);
                    //获取目标国家数据...
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
                    if (td != null) {
                        MyApp.saveLog("加载当前国家成功 " + td.getTourName(), "fenceDataRefresh.log");
                        //判断当前是否在此国家的范围内...
                        if(MyApp.inScene(td, coord)){
                            MyApp.saveLog("国家在围栏范围内  " + td.getTourName(), "fenceDataRefresh.log");
                            checkCountryStatus = true;
                        }else{
                            //如果之前选中的国家不合适了，重新计算...
                            MyApp.saveLog("当前国家不在围栏范围内  " + td.getTourName(), "fenceDataRefresh.log");
                            // Outside the country, app type 2 restarts the last-city download;
                            // false keeps the stored position unchanged.
                            if(GlobalParam.getCurrentAppType() == 2) {
                                GetLastCityInfoRunnable.startDownTask();
                            }
                            return refreshed;
                        }
                    }
                }
                //检测之前找到的城市是不是OK
                if(lastCityId > 0){
                    //提前加载城市数据...
                    int id = TourDataTool.getTourDataId(0,lastCityId);
                    ITourData td = TourDataTool.getCompleteTourDataForId(id);
                    if(td != null){
                        //看看这个数据是否在范围
                        if (!MyApp.inScene(td,coord)) {
                            Log.e("GMap", "不在当前城市范围  cityListInit() called " + td.getTourName());
                            MyApp.saveLog(" 不在当前城市范围  " + td.getTourName(), "fenceDataRefresh.log");
                        } else {
                            // Inside the city with no country known, the city alone goes into
                            // fenceCityList and its spots are merged; false keeps the gates open
                            // for the next pass.
                            if (lastCountryId < 0) {
                                MyApp.saveLog("如果国家检查错误，先加载城市数据  " + td.getTourName(), "fenceDataRefresh.log");
                                synchronized (fenceCityList) {
                                    fenceCityList.append(td.getTourId(),td);
                                }
                                CityObject obj = (CityObject) td;
                                syncCityObject(obj);
                                return refreshed;
                            }
                        }
                    }
                }
                //上一个检测通过...
                if (checkCountryStatus) {
                    refreshed = true;
                    //再加载其它城市数据...
                    newInitCityList();

                }
            }
        }

        return refreshed;

    }
    //ok 获取当前的主体对象
    public static ITourData getCurrentMainObject(){
        // The city takes precedence over the country. startDataLoad must return true before the
        // cache is read; cities are looked up in allSpotCacheList, countries in
        // allCountryCacheList.
        if(lastCityId > 0){
            if(DataLoad.startDataLoad(lastCityId,0,0)){
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getTourDataId(0,lastCityId) );
                if(td != null){
                    return td;
                }
            }
        }else if(lastCountryId > 0){
            if(DataLoad.startDataLoad(lastCountryId,1,0)){
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allCountryCacheList,TourDataTool.getTourDataId(1,lastCountryId) );
                if(td != null){
                    return td;
                }
            }
        }
        return null;
    }

    //范围内数据刷新 ok
    public static void newDataRefresh() {
        MyApp.saveLog(" 围栏数据刷新 dataRefresh ","fenceDataRefresh.log");
        //从范围内城市列表中获取景点数据...
        synchronized (fenceSpotList) {
            // Fully rebuilt, so spots no longer near any fence city disappear; summaries and
            // loaded cities both add nearby objects within the fence range, later duplicates
            // overwriting earlier ones by tour id.
            fenceSpotList.clear();
            for (int i = 0; i < fenceCityList.size(); i++) {

                ITourData td = fenceCityList.valueAt(i);
                if (td != null) {
                    List<ITourData> list = new ArrayList<>();
                    if (td instanceof SubObject) {
                        SubObject obj = (SubObject)td;
                        list.addAll(obj.getNearbyObjectList(getFenceRange()));
                    }else if (td.getTourType() == 0) {
                        CityObject obj = (CityObject)td;
                        list.addAll(obj.getNearbyObjectList(getFenceRange()));
                    }
                    for (int j = 0; j < list.size(); j++) {
                        ITourData tmpTd = list.get(j);
                        if (tmpTd != null) {
                            MyApp.saveLog(" 围栏数据刷新 add = " + tmpTd.getTourName()+" type = "+tmpTd.getTourType() , "fenceDataRefresh.log");
                            fenceSpotList.put(tmpTd.getTourId(), tmpTd);
                        }
                    }
                }
            }
        }
    }

    //读取线路对象
    public static List<ITourData> readRouteLineData() {
        ITourData itData = MyApp.getInstance().getMainTourData("readRouteLineData");
        List<ITourData> allITourData;
        // Only a main object of type 13 is read as a RouteDataObject; otherwise a new empty list
        // is returned.
        if (itData != null && itData.getTourType() == 13) {
            RouteDataObject soMain = (RouteDataObject) itData;
            allITourData = soMain.getAllITourData();
        }else{
            allITourData = new ArrayList<>();
        }
        return allITourData;
    }
    //读取线路城市对象
    public static List<ITourData> readRouteLineData_city() {
        // The first non-empty result is kept; if the route has no type 0 entries the list stays
        // empty and the route is scanned again on each call. The shared list itself is returned,
        // so changes by callers persist.
        if(iTourDataListCity.size() > 0){
            return iTourDataListCity;
        }else {
            //从线路对象中 提取出 城市对象
            List<ITourData> iTourDataListTmp = readRouteLineData();
            for (int i = 0; i < iTourDataListTmp.size(); i++) {
                ITourData itData =  iTourDataListTmp.get(i);
                if(itData.getTourType() == 0){
                    iTourDataListCity.add(itData);
                }
            }
        }
        return iTourDataListCity;
    }

}
