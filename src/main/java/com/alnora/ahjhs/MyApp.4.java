package com.alnora.ahjhs;
import android.app.Application;
import android.util.Log;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.ShakeListener;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.trace.TracePointFilter;
import com.alnora.ahjhs.tts.TtsService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends Application implements  RingPlayer.OnStateChangedListener,TtsService.OnTtsStateChangedListener{


	public static ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
	public  static boolean  bEnterMain = false;
	public   int  networkStatus = 0;


	ShakeListener mShakeListener = null;

	public  ITourData  mainTourData = null;

  public  boolean     recordingMode = false;

	private TtsService mTtsServcie = null;
  private PointTag   currnetPointTag = null;


  public synchronized TtsService getTtsService(){
    // Synchronized so that concurrent callers share one lazily created TtsService.
    if(mTtsServcie == null){
    	mTtsServcie = new TtsService();
    }

    return mTtsServcie;
  }


  /**
   *  获取当前的主景点。
   *  应用类型为 1 时，主景点为空才从全局参数中的主场景 id 和类型取得；
   *  否则取最近一次定位得到的对象。
   *
   * @return 主景点，主场景 id 或类型无效时返回 null
   */
  public synchronized ITourData getMainTourData(String strFrom){

	  saveLog("getMainTourData strFrom " + strFrom , "Logsort.txt");

	  // For app type 1 the main object is looked up once and then kept in mainTourData. A negative
	  // id or type returns null without storing anything, so the lookup runs again on the next
	  // call. Otherwise the object is recomputed from the last known location on every call.
	  if(GlobalParam.getCurrentAppType() == 1){

	      if(mainTourData == null)
		    {
			    int id = GlobalParam.getInstance().getAppMainSceneId();
			    int type = GlobalParam.getInstance().getAppMainSceneType();
			    saveLog("getMainTourData id " + id  + " type " + type , "Logsort.txt");
			    if(id < 0 || type < 0) {
			    	   return null;
			    }
			    mainTourData =TourDataTool.getCompleteTourDataForId(id, type);

				 if(mainTourData == null)
				 {
				 	saveLog("getMainTourData mainTourData is null " , "Logsort.txt");
				 }
			}
	  }
	  else {
	      int id = TourDataTool.getLastKnownLocationId();
	      int type = TourDataTool.getLastKnownLocationObjectType();
	     mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
	  }

	  return mainTourData;
  }


  public synchronized ITourData getMainTourData_world(){
 
          int id = TourDataTool.getLastKnownLocationId();
          int type = TourDataTool.getLastKnownLocationObjectType();
          Log.e("FenceTool", "getMainTourData " +  id  + " type " + type);
          // This overwrites mainTourData, so a later app type 1 call to getMainTourData returns
          // this object instead of looking up the main scene.
          mainTourData = TourDataTool.getCompleteTourDataForId(id, type);

	  return mainTourData;
  }

  /**
   * 根据类型 type 和 id 得到唯一的 id；
   * 未知类型返回 -1。
   * @param type
   * @param id
   * @return id
   */
  public synchronized int getTourId(int type,int id){
     
      // Offsets keep ids of different types apart: id 5 becomes 10005 for type 0, 100005 for type
      // 2 and 200005 for type 3. They stay distinct only while type 0 ids are below 90000 and type
      // 2 ids are below 100000.
      if(type == 0){
        return 10000+id;
      }

      if(type == 2){
          return 100000+id;
      }

      if(type == 3){
          return 200000+id;
      }
      return -1;
  }

  public synchronized ITourData getTourData(int type,int id){
	  // A negative type or id returns null without searching the cache.
	  if( type < 0 || id < 0)
	  {
		  return null;
	  }
	  
      return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
  }

  public synchronized ITourData  getParentTourData(int type,int id){
      ITourData itTmp = MyApp.getInstance().getTourData(id,type);
          int selectId = 0;
          int selectType = 0;
          ITourData tourData = null;
          if(itTmp != null) {
              selectId = itTmp.getParentId();
              selectType = itTmp.getParentType();
              tourData = MyApp.getInstance().getTourData(selectType, selectId);
          }
      return tourData;
  }


  /**
   *  先从缓存中查找城市对象，找不到时从 DataLoad 加载。
   * @param city_id
   * @return
   */
    public synchronized CityObject getCityObject(int city_id){

      // Falls back to DataLoad when the cache has no entry for the id or the entry fails
      // objectCompare for type 0.
      ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, city_id, 0);

      if (td != null && objectCompare(td, 0)) {
          td = (CityObject) td;
      } else {
          CityObject obj = DataLoad.loadCityObject(city_id);
          td = obj;
      }
      return (CityObject) td;
  }

  public synchronized SceneObject getSceneObject(int scene_id){
      ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, scene_id, 2);

      SceneObject so = null;
      if (td != null && objectCompare(td, 2))
      {
          so = (SceneObject) td;
      }
      else {
          so = DataLoad.loadSceneObject(scene_id);
      }
      return so;
  }


	/** 记录录音模式 **/
    public  synchronized  void startRecordingMode()
    {
        //声音暂停或者关闭。
        RingPlayer mRingPlayer =RingPlayer.getShareRingPlayer();

        // Only a player in state 1 is paused. In play mode 1 with a current tag,
        // autoPlayChange(-1) is also called. Recording mode is set even when nothing was playing.
        if(mRingPlayer.state() == 1) {
            mRingPlayer.pausePlayback();
            if(mRingPlayer.getPlayMode() == 1 ){
                if(currnetPointTag != null){
                    autoPlayChange(-1);
                }

            }

        }
        recordingMode = true;

    }

    public synchronized void stopRecordingMode()
    {
      recordingMode = false;
    }

    /**
     * Only targets behind the walking direction get a reduced weight, where the absolute angle is
     * above 90 and at most 180. Other angles, including absolute values above 180, keep weight 1.
     * The result is |offset| + (1 - |offset|) * |sin(angle)|, so it never drops below |offset|,
     * and an |offset| of 1 or more turns the reduction off. With offset 0.3, 135 degrees gives
     * about 0.3 + 0.7 * 0.707 = 0.79, and 180 degrees gives about 0.3.
     */
    public double getWeightByAngle(int iAngle,double offset){
        double weight = 1;
        int aAngle = Math.abs(iAngle);
        if(aAngle > 90 && aAngle <= 180)
        {
            double dOffSet = Math.abs(offset);
            if(dOffSet>=1)
            {
                weight = 1;
            }
            else {
                double dAngle = 3.14159 * aAngle / 180.0;
                weight = dOffSet + (1 - dOffSet) * Math.abs(Math.sin(dAngle));
            }
        }
            return weight;

    }


    private PointTag AddMainObject()
    {
        PointTag mPointTag =null;
        ITourData mainTd  = null;
        // App type 1 with a main scene type other than 1 uses the cached main object. Every other
        // case resolves it from the last known location.
        if(GlobalParam.getCurrentAppType() == 1
            && GlobalParam.getInstance().getAppMainSceneType() != 1)
        {
            mainTd = MyApp.getInstance().getMainTourData("AddMainObject");
        }
        else{
            mainTd = MyApp.getInstance().getMainTourData_world();
        }

        if (mainTd == null) {
            return null;
        }

        // A new tag is returned only when GlobalParam has none for the main object's parent and
        // name. An already registered main object yields null and is not added again.
        mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getParentId(), mainTd.getTourName());
        if (mPointTag == null) {
            mPointTag = new PointTag();
            mPointTag.setTagId(mainTd.getTourId());
            mPointTag.setPlayName(mainTd.getTourName());
            // A new main tag gets score 100, object type 2 and distance 1 regardless of the actual
            // position.
            mPointTag.setTourScore(100);
            mPointTag.setObjectType(2);
            mPointTag.setDist(1);

            saveLog(mPointTag.getTagId() + " " +
                    mPointTag.getPlayName() + " " +
                    mPointTag.getDist()+ " " , "radius.log");
        }
        else{
            mPointTag = null;
        }
        return mPointTag;
    }

    /**
     * 计算当前位置可播报的点（城市、景区、景点），
     * 排序后返回。
     * @param spotList
     * @return
     */
    public ArrayList<PointTag> getPointPlayListNew(List<ITourData> spotList){

        ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();

        if (spotList != null) {
            List<ITourData> dataList = spotList;
            PointTag mPointTag = null;
            int step = GlobalParam.getAppPlayRadius();
            try {
                saveLog("new sort: step = " + step, "LogPT.txt");
                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
                saveLog("我的位置 = " + coord.getLatitude() + "\u3000" + coord.getLongitude(), "LogPT.txt");

                // A latitude or longitude within 0.01 of zero counts as no position fix, and an
                // empty list is returned before any place is scored.
                if (Math.abs(coord.getLatitude()) < .01 || Math.abs(coord.getLongitude()) < .01) {
                    return new ArrayList<PointTag>();
                }

                saveLog("getPointPlayList 开始  " + dataList.size(), "LogPT.txt");

                for (int j = 0; j < dataList.size(); j++) {
                    ITourData td = dataList.get(j);
                    if (td.getTourType() == 2 || td.getTourType() == 3  || td.getTourType() == 0) {

                        saveLog(j + " name= " + td.getTourName(), "LogPT.txt");

                        // The play-flag and mode filters apply only for app type 1 with a main
                        // scene type other than 13. Otherwise every city, scene and spot is
                        // scored.
                        if(GlobalParam.getCurrentAppType() == 1
                                && GlobalParam.getInstance().getAppMainSceneType() != 13)
                        {
                            if (td.getTourType() == 3) {
                                // Type 3 entries are assumed to be SpotPlace. A failed cast is
                                // caught below and ends the whole loop.
                                SpotPlace spTmp = (SpotPlace) td;
                                if (!spTmp.isPlay()) {
                                    saveLog(td.getTourName() + " 导出时设为不需要播报，跳过去", "LogPT.txt");
                                    continue;
                                }

                                if (!GlobalParam.isWalkMode() && spTmp.parentType == 2) {
                                    saveLog(td.getTourName() + " 在城市模式， 景区里面的景点，不参与计算", "LogPT.txt");
                                    continue;
                                }
                            }
                            else if(td.getTourType() == 0 && GlobalParam.isWalkMode()) {
                                continue;
                            }
                        }


                        // Radii below 1.1 default to 50. The value is written back into the shared
                        // data object, so later calls also see 50.
                        if (td.getTourRadius() < 1.1) {
                            td.setTourRadius(50);
                        }

                        // The play radius is the place radius widened by the app step, for example
                        // 50 + 200 = 250.
                        int radius = (int) td.getTourRadius() + step;

                        int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());

                        // A distance of -1 skips the place. A distance of exactly 0 is never taken
                        // by the radius checks below.
                        if (tdDist != -1) {
                            boolean bTaken = false;

                            if (GlobalParam.isWalkMode()) {
                                if (td.getTourType() == 2) {
                                    bTaken = inScene(td, coord);
                                } else if (td.getTourType() == 3) {
                                    if (tdDist != 0 && tdDist <= td.getTourRadius()) {
                                        bTaken = true;
                                    } else {
                                        bTaken = false;
                                    }
                                }
                            }
                            else if (td.getTourScore() < 45 && td.getTourType() == 3) {
                                    if (tdDist != 0 && tdDist <= td.getTourRadius()) {
                                        bTaken = true;
                                    } else {
                                        bTaken = false;
                                    }
                                saveLog("name =  " + td.getTourName() + " score < 30的景点， 两星景点或以下， 要在到达景点后，才播报。", "LogPT.txt");

                            } else {
                                if (tdDist != 0 && tdDist <= radius) {
                                    bTaken = true;
                                } else {
                                    bTaken = false;
                                }


                                saveLog("景点 =  " + tdDist + " radius=" + radius, "LogPT.txt");
                            }

                            /**城市模式。 */
                             if(td.getTourType() == 0 ) {
                                 bTaken = inScene(td, coord);
                                 saveLog("城市 bTaken = " + bTaken, "LogPT.txt");
                             }

                            if (bTaken) {
                                mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
                                if (mPointTag == null) {
                                    mPointTag = new PointTag();
                                    mPointTag.setTagId(td.getTourId());
                                    mPointTag.setPlayName(td.getTourName());
                                    mPointTag.setTourScore(td.getTourScore());
                                    mPointTag.setDist(tdDist);
                                    if (td.getTourType() == 2) {

                                        if (GlobalParam.isWalkMode()) {
                                            mPointTag.setDist(2);
                                        }
                                    } else if (td.getTourType() == 0) {
                                        mPointTag.setDist(1);
                                    }
                                    pointTagListTmp.add(mPointTag);

                                    saveLog("j=" + j  + " " +
                                            mPointTag.getTagId() + " " +
                                            mPointTag.getPlayName() + " " +
                                            mPointTag.getDist()+ " " +
                                            td.getTourRadius() + " r=" + radius +
                                            " dr=" + mPointTag.getDistanceRank(), "LogPT.txt");
                                }
                                else{
                                    // The existing tag object is reused and its distance is
                                    // overwritten with this measurement, so the same object
                                    // changes across calls.
                                    mPointTag.setDist(tdDist);
                                    pointTagListTmp.add(mPointTag);

                                }

                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // This also runs after an exception ended the loop early, so a partially built list is
            // still sorted and returned.
            Collections.sort(pointTagListTmp);
            saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");

            // Only the first ten entries are logged, and the returned list is not truncated.
            int icount = 10;
            if(icount > pointTagListTmp.size())
            {
                icount = pointTagListTmp.size();
            }
            for(int i = 0 ; i < icount; i++) {

                    saveLog("i=" + i + " name="
                            + pointTagListTmp.get(i).getPlayName()
                            + " Score=" + pointTagListTmp.get(i).getTourScore()
                            + " dist="  + pointTagListTmp.get(i).getDist()+ " step = " + step, "LogPT.txt");
            }

        }
        return pointTagListTmp;
    }


    public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList){

        ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();

        if (spotList != null) {
            saveLog("getPointPlayList 开始 spotList= " + spotList.size(), "LogPT.txt");

            PointTag  mPointTag;
            if(GlobalParam.getCurrentAppType() == 1
                    && GlobalParam.getInstance().getAppMainSceneType() != 1)
            {
                // Once bEnterMain is set, the main object is added unless the main scene type is 0
                // in walk mode. Before that, only a main scene of type 2 is added.
                if(bEnterMain)
                {
                    if(GlobalParam.getInstance().getAppMainSceneType() != 0 || !GlobalParam.isWalkMode()){
                        PointTag  mainMPoint = AddMainObject();
                        if(mainMPoint !=null)
                        {
                            pointTagListTmp.add(mainMPoint);
                        }
                    }
                }
                else {
                    if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                        PointTag  _mainObject = AddMainObject();
                        if(_mainObject !=null)
                        {
                            pointTagListTmp.add(_mainObject);
                        }
                    }
                }
            }
            else if(!GlobalParam.isWalkMode())
            {
                    PointTag  _mainObject = AddMainObject();
                    if(_mainObject !=null)
                    {
                        pointTagListTmp.add(_mainObject);
                    }
            }



            List<ITourData> dataList = spotList;
            int step = GlobalParam.getAppPlayRadius();
            try {
                saveLog("new sort: step = " + step, "LogPT.txt");
                // The walking direction is read once and used for every place in this call.
                int iWalkingAngle = TracePointFilter.getWalkingDirection();
                saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle, "LogPT.txt");

                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
                saveLog("我的位置 = " + coord.getLatitude() + "\u3000" + coord.getLongitude(), "LogPT.txt");

                if (Math.abs(coord.getLatitude()) < .01 || Math.abs(coord.getLongitude()) < .01) {
                    return new ArrayList<PointTag>();
                }

                saveLog("getPointPlayList 开始  " + dataList.size(), "LogPT.txt");

                for (int j = 0; j < dataList.size(); j++) {
                    ITourData td = dataList.get(j);
                    if (td.getTourType() == 2 ||  td.getTourType() == 3 ) {

                        if (td.getTourType() == 3) {
                            SpotPlace spTmp = (SpotPlace)td;
                            if(!spTmp.isPlay())
                            {
                                saveLog(td.getTourName() + " 不需要播报，跳过去", "LogPT.txt");
                                continue;
                            }
                        }



                        boolean bScene = false;
                        if (td.getTourType() == 2) {
                            bScene = true;
                        }

                        if (td.getTourRadius() < 1.1) {
                            td.setTourRadius(50);
                        }

                        int radius = (int) td.getTourRadius() + step;

                        int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());

                        if (tdDist != -1) {
                            boolean bTaken = false;

                            if (GlobalParam.isWalkMode()) {
                                if (bScene) {
                                    bTaken = inScene(td, coord);
                                } else {
                                    if (tdDist != 0 && tdDist <= radius) {
                                        bTaken = true;
                                    } else {
                                        bTaken = false;
                                    }
                                }
                            }
                            else {
                                if (tdDist != 0 && tdDist <= radius) {
                                    bTaken = true;
                                } else {
                                    bTaken = false;
                                }
                            }

                            if(bTaken)

                            {
                                // 非步行模式下按与行走方向的夹角加权距离
                                if(!GlobalParam.isWalkMode()) {

                                    int iDirectAngle = LocalLocationService.directionAngleTo(td.getTourLat(), td.getTourLng(), 50);
                                    int iRelativeAngle = iDirectAngle - iWalkingAngle;
                                    double dWeight = getWeightByAngle(iRelativeAngle, 0.3);

                                    // Dividing by the weight inflates the distance of places
                                    // behind the direction of travel. At 180 degrees with offset
                                    // 0.3, a distance of 100 becomes 333. The weighted value also
                                    // feeds the distance rank below.
                                    tdDist = (int) (tdDist / dWeight);
                                }

                                // A tag that GlobalParam already holds for this parent and name is
                                // not added here. getPointPlayListNew instead refreshes its
                                // distance and adds it.
                                mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
                                if (mPointTag == null) {
                                    mPointTag = new PointTag();
                                    mPointTag.setTagId(td.getTourId());
                                    mPointTag.setPlayName(td.getTourName());
                                    mPointTag.setTourScore(td.getTourScore());
                                    if(bScene) {
                                        mPointTag.setObjectType(2);
                                    }
                                    else
                                    {
                                        mPointTag.setObjectType(1);
                                    }

                                    if(step!=0)
                                    {
                                        // Integer rank of the distance in thirds of the step, for
                                        // example 3 * 120 / 100 = 3. The step check avoids an
                                        // ArithmeticException from integer division by zero, and
                                        // with step 0 the rank is left unset.
                                        mPointTag.setDistanceRank(3 * tdDist/step);
                                    }

                                    // In walk mode a scene gets the fixed distance 2 in place of
                                    // its measured one, after the rank was already computed from
                                    // the real distance.
                                    if (GlobalParam.isWalkMode() && bScene) {
                                        tdDist = 2;
                                    }
                                    mPointTag.setDist(tdDist);

                                    pointTagListTmp.add(mPointTag);

                                    saveLog("j=" + j  + " " +
                                            mPointTag.getTagId() + " " +
                                            mPointTag.getPlayName() + " " +
                                            mPointTag.getDist()+ " " +
                                            td.getTourRadius() + " r=" + radius +
                                            " dr=" + mPointTag.getDistanceRank(), "LogPT.txt");
                                }

                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Collections.sort(pointTagListTmp);
            saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");

            // Only the first five entries are logged, and the returned list is not truncated.
            int icount = 5;
            if(icount > pointTagListTmp.size())
            {
                icount = pointTagListTmp.size();
            }
            for(int i1 = 0 ; i1 < icount; i1++) {

                saveLog("i=" + i1 + " name="
                        + pointTagListTmp.get(i1).getPlayName()
                        + " Score=" + pointTagListTmp.get(i1).getTourScore()
                        + " dist="  + pointTagListTmp.get(i1).getDist()+ " step = " + step, "LogPT.txt");
            }
        }
        return pointTagListTmp;
    }


    //相较于getPointPlayList，该函数不描点，不把其录入到播放队列,只计算出最近的点。
    public   ITourData getPointNearByByDistance(List<ITourData> spotList){

        ITourData tdCandidate = null;

        if (spotList != null) {
            List<ITourData> dataList = spotList;
            int radius;
            try {

                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();


                if (Math.abs(coord.getLatitude()) < .01 || Math.abs(coord.getLongitude()) < .01) {
                    return  null;
                }


                saveLog("getPointNearByByDistance 开始  " + dataList.size(), "getNearbySpotAllIncluded.log");


                // Allowed gap between the position and a place's edge: 20 in walk mode, 500
                // otherwise.
                int iDisThreshold;

                if(GlobalParam.isWalkMode())
                {
                    iDisThreshold = 20;
                }
                else{
                    iDisThreshold = 500;
                }

                if(!GlobalParam.isWalkMode())
                {
                }
                saveLog("getPointNearByByDistance iDisThreshold=  " + iDisThreshold , "getNearbySpotAllIncluded.txt");

                int  iDisThresholdTmp;
                // This start value is larger than any distance expected here, so the first
                // qualifying place is always taken.
                int  iDisMin = 100000000;

                for (int j = 0; j < dataList.size(); j++) {

                    ITourData td = dataList.get(j);

                    boolean bfilterOk = false;
                    // Walk mode considers spots only. Otherwise it considers scenes, plus spots
                    // whose parent is not a scene.
                    if (GlobalParam.isWalkMode())
                    {
                        if(td.getTourType() == 3) {
                            bfilterOk = true;
                        }
                        else{
                            bfilterOk = false;
                        }
                    }
                    else
                    {
                        if(td.getTourType() == 2) {
                            bfilterOk = true;
                        }
                        else if (td.getTourType() == 3) {
                            bfilterOk = true;
                            if (td.getParentType() == 2) {
                                bfilterOk = false;
                            }
                        }
                    }

                    if(bfilterOk)
                    {
                        if (td.getTourRadius() < 1.1) {
                            td.setTourRadius(50);
                        }
                        radius = (int) td.getTourRadius() ;
                        int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());

                        if (tdDist != -1) {
                            iDisThresholdTmp = tdDist - radius;
                            saveLog("getPointNearByByDistance  tdDist=  " + tdDist
                                            + " radius=  " + radius
                                            + " iDisThresholdTmp=  " + iDisThresholdTmp
                                    , "getNearbySpotAllIncluded.log");

                            // The gap beyond the radius must be under the threshold, but among
                            // qualifying places the smallest raw distance wins. For example,
                            // distance 530 with radius 50 gives a gap of 480, which qualifies
                            // outside walk mode.
                            if(iDisThresholdTmp < iDisThreshold  &&  tdDist < iDisMin) {
                                iDisMin = tdDist;
                                tdCandidate = td;

                                saveLog("getPointNearByByDistance tdCandidate.getTourName()=  " + tdCandidate.getTourName()
                                               , "getNearbySpotAllIncluded.log");
                            }
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return tdCandidate;

    }

    /*** 加入播放标签，已有相同 id 时不重复加入。***/
    public  synchronized void  addPlayTag(PointTag pt){
        if(pt != null ){
            int i =0;
            for(; i< pointTagList.size() ; i++) {
                PointTag mPt = pointTagList.get(i);
                if(mPt.getTagId() == pt.getTagId()){
                    break;
                }
            }

            // The loop stops at the first entry with the same tag id, so reaching the end means
            // there is no match. Tags with a duplicate id are never added.
            if(i>= pointTagList.size()){
                pointTagList.add(pt);
            }
        }
    }

    /*** 用于判断有无网络。***/
    public boolean getNetworkStatus(){
        // The raw status is also stored in networkStatus, and any nonzero value counts as
        // connected.
        networkStatus = checkNetworkStatus(getApplicationContext());
        return networkStatus != 0;
    }

    public  void  stopShakeListener(){
        if(mShakeListener!=null)
        {
            mShakeListener.stop();
            // The listener is detached before the reference is dropped. A second call finds null
            // and does nothing.
            mShakeListener.setOnShakeListener(null);
            mShakeListener = null;
        }
    }

    public void startShakeListener()
    {

    }


    public static int checkNetworkStatus() {
        return checkNetworkStatus(getInstance().getApplicationContext());
    }




}//class
