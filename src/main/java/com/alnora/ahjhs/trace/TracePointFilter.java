/*
 * Filters raw location fixes before they reach the stored trace, and turns buffered fixes into a
 * walking heading and a spoken direction word. locationPoint is the entry for each fix: it updates
 * the last known position in GlobalParam, feeds good GPS fixes to a direction buffer and, from the
 * third good fix on, compares the fix with the last point of today's guide trace line. A close,
 * accurate fix is stored directly; a less accurate one goes into a rolling candidate window whose
 * average is stored instead. The windows and thresholds are static and shared by every caller,
 * while the speed list belongs to the getInstance singleton. locationPoint_parameter_reset retunes
 * the accuracy and distance thresholds.
 */
package com.alnora.ahjhs.trace;

import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GenLocation;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;

import java.util.ArrayList;

//过滤原始的超多点的location
public class TracePointFilter {
	/**
	 * Floor for speeds kept by addSpeed, and the speed given to the first point of an empty trace
	 * line.
	 */
	public static final double defCompVal = 0.01212;
	private static TracePointFilter   instance;
	
	/**
	 * Smallest distance from the last stored trace point for a fix to count as movement; below it
	 * the fix is only logged to file.
	 */
	private static int minDist = 2;
	/**
	 * Distance a fix or averaged point must lie from the reference trace point before it is
	 * stored; doubled when the reference is one point further back, and clamped to
	 * iMinDistanceGap..iMaxDistanceGap on parameter reset.
	 */
	private static int minDistFinal  = 10;
	
	/**
	 * Number of good fixes since the last reset; trace storing starts only once it reaches 3.
	 */
	public static int locationSuccessNum  = 0;
	//定位精度的好坏阈值
	public static double  gpsAcValueGood = 20;
	/**
	 * Fixes with accuracy above this neither feed the speed list nor reach the trace; tuned to
	 * 30..80 by locationPoint_parameter_reset.
	 */
	public static double  gpsAcValueBad = 60;
	
	
	/**
	 * Rolling window of recent candidate fixes, at most iMaxTPCounter long, that
	 * compAverageTPValue averages; cleared on a long time gap or when a fix is stored directly.
	 */
	private static ArrayList<TracePoint> tpTrackArray  =  new ArrayList<TracePoint>();
	private static int iMaxTPCounter  = 10;
	
	/**
	 * Cap on tpDirectionArray; the oldest point is dropped once it is full.
	 */
	private static int iMaxDirectionCounter = 20;
	public static int iMaxBuffer   = 50;
	/**
	 * Lower and upper bounds for minDistFinal, applied in locationPoint_parameter_reset.
	 */
	private static int iMinDistanceGap = 10;
	private static int iMaxDistanceGap = 100;
	
	/**
	 * Good GPS fixes, oldest first, used for heading; nothing is pruned by age on insert, so
	 * readers check each point's timestamp against the clock.
	 */
	private static ArrayList<TracePoint> tpDirectionArray  =  new ArrayList<TracePoint>();
	
	/**
	 * Passed to every directionAngle call as its minimum-distance argument.
	 */
	public static int iMinDistace =  5;   //控制角度的参数
	public static int iTimeOut=60; //方向点的超时时间（秒）
	
	//当前速率列表
	private ArrayList<Double> speedArray = new ArrayList<Double>();
	//最大速率计数数量
	private  int iMaxSpeedCounter =6;
	//最大超时时间
	private int  iMaxTimeGap =60*1000;
	
 	
	/**
	 * Creates the shared instance lazily under the class lock, so concurrent first calls get one
	 * object.
	 */
	public static TracePointFilter getInstance() {
		synchronized (TracePointFilter.class) 
		{
			if(instance==null)
			{
				instance=new TracePointFilter();
			}
			
		}
		return instance;
	}
	
	
	
	/**
	 * Worst accuracy accepted as a good fix: 100, or 60 in walk mode.
	 */
	public static int getMaxAccuracy()
	{
		int iAccurary = 100;
		if(GlobalParam.isWalkMode())
		{
			iAccurary = 60;
		}		
		
		return iAccurary;
	}

	/**
	 * Restarts trace storing; the direction buffer and speed list keep their contents.
	 */
	public static void reset()
	{
		tpTrackArray.clear();
		
		locationSuccessNum  = 0;
	}
	
	/**
	 * 
	 * @param lat
	 * @param lng
	 * @param ac 定位精度
	 * @param isGPS 是否是GPS方式
	 */
	public  void locationPoint(double lat,double lng, int ac,boolean isGPS)
	{
		// Set on every fix, good or bad.
		GenLocation.isFirstLocation = true;
		boolean statusBad = false;
		int iAccurary = getMaxAccuracy();
		
		MyApp.appendLogContext("locationPoint isGPS ="+isGPS+" ac="+ac+ " iAccurary="+iAccurary);
		
		// The fix is stamped with the current clock, not with a time from the location source.
		long tmpTimer=DateUtil.getMillis();
		TracePoint tpTmp1 = new TracePoint(tmpTimer,lat,lng,ac,0);
		
			
		// A fix is good only when it is GPS and within getMaxAccuracy; e.g. in walk mode ac=70 is
		// bad even from GPS. Only good fixes enter the direction buffer.
		if (  ac  <=  iAccurary && isGPS ) {
			this.addDirectionCandidate(tpTmp1);
		}else{
			statusBad = true;				
		}
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		if (statusBad) {
			// Outside the scene area a bad fix still becomes the last known position; inside it
			// only the accuracy is updated, so the previous good position stays in use.
			boolean bTmp = LocalLocationService.getSceneArea();
			if (!bTmp) {
				MyApp.appendLogContext("不在景区范围W内...");
				//还不在景区范围内
				mGlobalParam.setLastLat(lat);
				mGlobalParam.setLastLng(lng);
				mGlobalParam.setLastAccuracy(ac);
				mGlobalParam.setLastTimer(tmpTimer);
				if(isGPS)
				{
					mGlobalParam.setLastGpsTimer(tmpTimer);
				}
				mGlobalParam.changeEvent();
			}else {
				mGlobalParam.setLastAccuracy(ac);
				mGlobalParam.changeEvent();
			}
			
		}else {
			
			mGlobalParam.setLastLat(lat);
			mGlobalParam.setLastLng(lng);
			mGlobalParam.setLastAccuracy(ac);
			mGlobalParam.setLastTimer(tmpTimer);
			if(isGPS)
			{
				mGlobalParam.setLastGpsTimer(tmpTimer);
			}
			mGlobalParam.changeEvent();
			
			// The first two good fixes only update GlobalParam; trace work begins on the third.
			locationSuccessNum++;
			if (locationSuccessNum>=3) {
				String strCurrentStoryMd5 = GlobalParam.getInstance().getCurrentStory();
				TraceInfoForDay  traceInfos =  TraceCollection.getInstance().getTraceInfoForDay();
				TraceLine lastTraceLine =traceInfos.getTodayGuideTraceLineNew(strCurrentStoryMd5);
				// Without a guide trace line for the current story nothing is stored.
				if (lastTraceLine==null) {
					MyApp.saveLog("如果当前足迹不包含兴趣点，则返回", "TracePointFilter.log");
					return;
				}
				TracePoint   lastTracePoint = lastTraceLine.getLastPoint();
		    	if (lastTracePoint!=null) {
		    		double  dTime = Math.abs(lastTracePoint.getTimeStamp()-tmpTimer);
		    		// More than ten minutes since the last stored point, with over eight good
		    		// fixes, restarts counting: the windows and counter are cleared and this fix
		    		// is dropped, so storing resumes three good fixes later.
		    		if (dTime>600*1000&&locationSuccessNum>8) {
		    			speedArray.clear();
			    		tpTrackArray.clear();
			    		locationSuccessNum=0;
			    		return;
					}
				}
		    	//原始数据
		    	savePointData(tpTmp1);
				
		    	if (lastTracePoint==null) {
					// An empty trace line takes the fix directly, with the floor speed.
					TraceCollection.addTracePoint(tmpTimer,lat,lng, ac,defCompVal);
				}else if(lastTracePoint!=null)
			    {
			    	
			    	double mSpeed1 = calcSpeed(lastTracePoint.getTimeStamp(),
			    			lastTracePoint.getLatitude(), lastTracePoint.getLongitude(), tmpTimer, lat, lng);
			    	
			    	double dist = LocalLocationService.compDist(lastTracePoint.getLatitude(),
							lastTracePoint.getLongitude(), lat, lng);
			    	
			    	// Fixes within minDist of the last stored point are treated as standing still
			    	// and go no further.
			    	if (dist>minDist) {
			    		
				    	if (ac <= gpsAcValueBad)
				    	{
				    		addSpeed(mSpeed1);
				    	}
				    	
				    	
			    		if ( ac > gpsAcValueBad)
				    	{
			    			//精度很差，放弃采用
				    	}else{
				    		TracePoint tpTmp = new TracePoint(tmpTimer,lat,lng, ac,mSpeed1);
				    		
				    		// Distance is measured from the point before the last when it exists,
				    		// with twice the threshold; e.g. minDistFinal 10 becomes 20.
				    		TracePoint lastTracePointPlusOne = lastTraceLine.getLastPointPlusOne();
				    		TracePoint tracePoint = lastTracePoint;
				    		int minDistComp = minDistFinal;
				    		if (lastTracePointPlusOne!=null) {
				    			tracePoint = lastTracePointPlusOne;
				    			minDistComp=minDistFinal*2;
							}
				    		
				    		// A fix within gpsAcValueGood is stored as it stands; a poorer one takes
				    		// the averaged path.
				    		if(ac > gpsAcValueGood )
			    			{
				    			//取候选点的平均点
				    			TracePoint tp = this.compAverageTPValue();
				    			 
				    			// Null when the window holds fewer than iMaxTPCounter/2 points, in
				    			// which case nothing is stored this round.
				    			if (tp  != null)
				    			{
				    				double  distFinal = LocalLocationService.compDist(
				    						tracePoint.getLatitude(),
				    						tracePoint.getLongitude(), 
				    						tp.getLatitude(),
				    						tp.getLongitude());
				    				
				    				if (distFinal>minDistComp) {
				    					TraceCollection.addTracePoint(tp.getTimeStamp(),tp.getLatitude(),tp.getLongitude(), tp.getAccuracy(), tp.getSpeed());
									}
				    			}
				    			
				    			// The poorer fix still joins the window so later averages include
				    			// it.
				    			addTracePointCandidate(tpTmp);  //这些点不能用做方向判断
			    			}else {
			    				
			    				
			    				double  distFinal = LocalLocationService.compDist(
			    						tracePoint.getLatitude(),
			    						tracePoint.getLongitude(), 
			    						lat,
			    						lng);
			    				
			    				// Storing a good fix clears the window, so later averages start
			    				// only from points after it; this fix then becomes its first
			    				// entry.
			    				if (distFinal> minDistComp) {
			    					TraceCollection.addTracePoint(tmpTimer,lat,lng, ac,mSpeed1);
			    					
			    					this.tpTrackArray.clear();
								}
			    				addTracePointCandidate(tpTmp);  //这些点不能用做方向判断
			    				 
			    			}
				    	}
			    	}
			    	
			    }
					
			}
			
		
			
		}
		
	}
	
	public void locationPoints(GeoCoordinate coord)
	{
		// A null coordinate is ignored.
		if(coord == null)
			return;
		locationPoint(coord.getLatitude(), coord.getLongitude(),coord.getAccuracy(),coord.isGps());
	}
	
	
	//动态跳转是需要reset记录点的现在经纬度点
	public static void  resetTPArray(TracePoint  tp)
	{
		// The window restarts holding only the given point, which later averages and time-gap
		// checks build on.
		tpTrackArray.clear();
		tpTrackArray.add(tp);
	}
	
	
	
	/**
	 * Sets gpsAcValueBad to 1.5 times the accuracy, clamped to 30..80 (40 gives 60, 10 gives 30),
	 * and minDistFinal to the truncated distance clamped to 10..100 (12.7 gives 12, 250 gives
	 * 100).
	 */
	public static void  locationPoint_parameter_reset(
			double  dAccurary,
			double dMaxDistance
			)
	{
		double  dTmp= dAccurary*1.5;
		
		if (dTmp<30) {
			gpsAcValueBad = 30;
		}else if (dTmp>80) {
			gpsAcValueBad =80;
		}else {
			gpsAcValueBad=dTmp;
		}
		

		minDistFinal=(int) dMaxDistance;
		if(dMaxDistance < iMinDistanceGap)
		{
			minDistFinal = iMinDistanceGap;
		}else if (dMaxDistance > iMaxDistanceGap) {
			minDistFinal = iMaxDistanceGap;
		}
		
		
		iMaxTPCounter = 10;
	}

	
	
	//计算两个点之间的速度
	public double  compSpeed(double lat,
			double lng,
			double lat2,
			double lng2,
			long  timeSpace)
	
	{
		double mSpeed1 = 0.0d;
		
		//计算速率
		double dist = LocalLocationService.compDist(lat2,lng2,lat,lng);
		// Integer division drops the fraction of a second: 2500 ms counts as 2 s.
		double mTimeSpace =(double) (timeSpace/1000l);
		// A distance below 0.1 yields 0.1 whatever the time gap.
		if (dist<0.1) {
			mSpeed1=0.1;
			
		}else {
			mSpeed1 = dist / mTimeSpace;
		}
		
		
		return mSpeed1;
	}
	
	//添加一个新的速度,记录最近的速度列表
	public void addSpeed(double  speed)
	{
		// Tiny speeds are raised to the floor; e.g. 0.0 becomes 0.01212.
		if (speed < defCompVal)
		{
			speed = defCompVal;
			
		}
		
		// Keeps only the newest iMaxSpeedCounter speeds, dropping the oldest first.
		if (speedArray.size() >= iMaxSpeedCounter) {
			speedArray.remove(0);
		}
		
		speedArray.add(Double.valueOf(speed));
	}
	
	
	//将新的点加入到候选点数组中
	public  void addTracePointCandidate(TracePoint  tp)
	{
		addTrackCandidate(tp);
	}
		
	//将新的点加入到候选点数组中
	public  void addTrackCandidate(TracePoint  tp)
	{
		
		int iSize = tpTrackArray.size();
		
		if  (iSize>0)
		{
			Long  iLast = tpTrackArray.get(iSize-1).getTimeStamp();
			// A gap over iMaxTimeGap (60 s) from the newest candidate makes the window restart
			// with this point alone, so stale points never mix into an average.
			if ((tp.getTimeStamp()-iLast) >iMaxTimeGap)
			{
				tpTrackArray.clear();
				tpTrackArray.add(tp);
				return;
			}	
		}
		
		
		
		// At capacity the oldest candidate is dropped before the new one is added.
		if (tpTrackArray.size() >= iMaxTPCounter) {
			tpTrackArray.remove(0);
			
		}
		
		tpTrackArray.add(tp);
		
		
		
	}
	
	
	public  void addDirectionCandidate(TracePoint  tp)
	{
		
		
		// Drops the oldest point once the buffer holds iMaxDirectionCounter points; no age check
		// happens here.
		if (tpDirectionArray.size() >= iMaxDirectionCounter) {
			tpDirectionArray.remove(0);			
		}		
		
		tpDirectionArray.add(tp);
		
		if (tpDirectionArray.size()>0) {
		}
		
		
	}
	
	
	//获取方向的字符串
	public static  String  getDirection(
			double dLan,
			double dLong,
			String strLangType
			)
	{
		// Values below -1000, such as -2000, -4000 or -30000 from getWalkingDirection, give an
		// empty string.
		int iAngle0 = getWalkingDirection();
		
		String strOut = "";	
		
		if(iAngle0 < -1000)
		{
			strOut = "";	
		}else {	
			MyApp.appendLogContext( "iAngle final = "+iAngle0);
				
			strOut = getDirectionText(dLan,dLong,iAngle0,strLangType);	
		}
		
		return strOut;
	}

	/**
	 * Current position is the last GPS fix in walk mode and the rough location otherwise; -1000
	 * means no position, -4000 fewer than three buffered points.
	 */
	public static int getWalkingDirection()
	{
		double dCurrLat = 0;
		double dCurrLng = 0;
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		if(GlobalParam.isWalkMode())
		{
			if(mGlobalParam.locationReady_gps() == false)
				return -1000;
			 dCurrLat = mGlobalParam.getLastLat();
			 dCurrLng = mGlobalParam.getLastLng();
		}else {
			if(mGlobalParam.locationReady_rough() == false)
				return -1000;
			
			dCurrLat =  mGlobalParam.getLocationRough().getLatitude();
			dCurrLng =  mGlobalParam.getLocationRough().getLongitude();
		}
				
		
		
		
		
		int iSize = tpDirectionArray.size();
		
		if (iSize<3) {
			return -4000;
		}
		
		MyApp.appendLogContext("getDirection dLan  dLong");
		
		
		int iAngle0 = -30000;
		
		long  lTime = DateUtil.getMillis();
  
		for (int i=0;i<iSize;i++) {
			// Scans newest to oldest so the most recent point that yields an angle wins; results
			// of -1000 or lower count as no angle and the next older point is tried.
			int  j= iSize-i-1;  //reverse-----needed
			TracePoint  tpTmp = tpDirectionArray.get(j);
			MyApp.appendLogContext("jreal = "+j+"/"+ iSize+" "+tpTmp.getLatitude()+" "+tpTmp.getLongitude());
			
			// The first point older than iTimeOut seconds ends the search with -2000, even if
			// older points were never tried.
			if ((lTime-tpTmp.getTimeStamp())> iTimeOut*1000) {
				MyApp.appendLogContext("iTimeOut.............. ");
				return -2000;
			}
			iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(), tpTmp.getLongitude(), dCurrLat, dCurrLng,iMinDistace);
			MyApp.appendLogContext( " iSize = "+iSize+" iAngle0 = "+iAngle0);
			if (iAngle0>-1000) {				
				int iAngleOut=iAngle0;
				return iAngleOut;
			}
		
			
		}
		
		// When no point gives an angle, the last failed result from directionAngle is returned.
		return iAngle0;	
		
	}


	
	//测试用的行走方向计算，结果写入angletest.log
	public static  int  getWalkingDirectionTest()
	{
		// Heading experiment that logs to angletest.log: uses points under 20 s old, takes the
		// oldest as reference and logs the average angle difference and signed distance of the
		// others. Returns -10000 with fewer than three points, else the last angle computed.
		double dCurrLat = 0;
		double dCurrLng = 0;
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		if(GlobalParam.isWalkMode())
		{
			if(mGlobalParam.locationReady_gps() == false)
				return -1000;
			 dCurrLat = mGlobalParam.getLastLat();
			 dCurrLng = mGlobalParam.getLastLng();
		}else {
			if(mGlobalParam.locationReady_rough() == false)
				return -1000;
			
			dCurrLat =  mGlobalParam.getLocationRough().getLatitude();
			dCurrLng =  mGlobalParam.getLocationRough().getLongitude();
		}
		
		int iSize = tpDirectionArray.size();
		
		MyApp.appendLogContext("getWalkingDirectionTest dLan  dLong");
		
		int iAngle0 = -30000;
		
		long  lTime = DateUtil.getMillis();
  
		ArrayList<TracePoint> traceList = new ArrayList<TracePoint>();
		for (int i=0;i<iSize;i++) {
			int  j= iSize-i-1;  //reverse-----needed
			TracePoint  tpTmp = tpDirectionArray.get(j);
			MyApp.appendLogContext("jreal = "+j+"/"+ iSize+" "+tpTmp.getLatitude()+" "+tpTmp.getLongitude());
			// Stops at the first stale point, keeping only the newer ones collected so far.
			if ((lTime-tpTmp.getTimeStamp())> 20*1000) {
				MyApp.appendLogContext("iTimeOut.............. ");
				break;
			}
			
			traceList.add(tpTmp);
			
		}
		
		int  iMySize = traceList.size();
		MyApp.saveLog("======> getWalkingDirectionTest 开始 iMySize = "+iMySize, "angletest.log");
		if (iMySize<3) {
			return -10000;
		}
		// traceList is newest first, so its last entry is the oldest kept point.
		TracePoint tpTmp = traceList.get(iMySize-1);
		double [] pp = LocalLocationService.directionAngleTest(tpTmp.getLatitude(), tpTmp.getLongitude(), dCurrLat, dCurrLng,iMinDistace);
		int  iAngleFinal = (int) pp[0];	
		MyApp.saveLog("======> iAngleFinal="+iAngleFinal, "angletest.log");
		double  dSum = 0;
		int iSum = 0;
		
		int  icount = 0;
		for (int i=0;i<iMySize-1;i++) {
		
			tpTmp = traceList.get(i);
			
			pp  = LocalLocationService.directionAngleTest(tpTmp.getLatitude(), tpTmp.getLongitude(), dCurrLat, dCurrLng,iMinDistace);
			iAngle0=(int) pp[0];
			double distance  =  pp[1];
			if (iAngle0>-200) {
				int delta = iAngle0 -  iAngleFinal;
				
				icount++;
				
				iSum+=delta;
				
				// Only the sign of this value is used, so each distance is counted plus or minus
				// by the side of its angle difference; e.g. delta -15 and distance 8 add -8.
				double dAngle = delta*3.14159/180;
				
				double  ddelta = distance* Math.signum(dAngle);
				
				dSum+=ddelta;
				
				MyApp.saveLog("======> iAngle0="+iAngle0+" iAngleFinal="+iAngleFinal+ " delta="+delta+" ddelta="+ddelta, "angletest.log");
 			}	
		}
		
		if (icount>0) {
			// Integer average truncates toward zero.
			int iAvg = iSum/icount;
			double   dAvg = dSum/icount;
			MyApp.saveLog("======> iAvg="+iAvg+"dAvg="+dAvg, "angletest.log");	
		}
			
		
		MyApp.saveLog("======> getWalkingDirectionTest 结束", "angletest.log");
		
		return iAngle0;
	}
	
	public  static  double  directionParaMeter(
			double  latFrom, 
			double longFrom, 
			double  latDest, 
			double longDest,
			int iMinDistance
			)
	{
		return 0.0;
	}

	
	//获取方向的字符串，要求方向点离当前位置越来越远
	public static  String  getDirectionFuture(
			double dLan,
			double dLong,
			String strLangType
			)
	{
		// Like getDirection, but each older point must be at least as far from the current
		// position as the newer one before it; a closer point stops the search with no angle and
		// an empty result.
		double dCurrLat = 0;
		double dCurrLng = 0;
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		if(GlobalParam.isWalkMode())
		{
			if(mGlobalParam.locationReady_gps() == false)
				return "";
			 dCurrLat = mGlobalParam.getLastLat();
			 dCurrLng = mGlobalParam.getLastLng();
		}else {
			if(mGlobalParam.locationReady_rough() == false)
				return "";
			
			dCurrLat =  mGlobalParam.getLocationRough().getLatitude();
			dCurrLng =  mGlobalParam.getLocationRough().getLongitude();
		}
		
		
		
		
		int iSize = tpDirectionArray.size();
		
		MyApp.appendLogContext("getDirection dLan  dLong");
		Log.v("test", "iSize = "+iSize);
		
		int iAngle0 = -30000;
		
		long  lTime = DateUtil.getMillis();
		
 
		double  dLastDistance = -1.0;
		
		for (int i=0;i<iSize;i++) {
			
			int  j= iSize-i-1;  //reverse-----needed
			TracePoint  tpTmp = tpDirectionArray.get(j);
			
			MyApp.appendLogContext("jreal = "+j+"/"+ iSize+" "+tpTmp.getLatitude()+" "+tpTmp.getLongitude());
			
			if ((lTime-tpTmp.getTimeStamp())> iTimeOut*1000) {
				MyApp.appendLogContext("iTimeOut.............. ");
				return "";
			}
			
			
			double  dDistance = LocalLocationService.getDistance(tpTmp.getLatitude(),
					tpTmp.getLongitude(), dCurrLat, dCurrLng);
			
			// The newest point only sets the starting distance; e.g. distances 3 then 5 use the
			// second point's angle, while a following 4 would stop the search.
			if (dLastDistance<0) {
				dLastDistance=dDistance;
				continue;
			}else if (dDistance<dLastDistance) {
				iAngle0=-30000;
				break;
			}else {
				dLastDistance=dDistance;
				iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(), tpTmp.getLongitude(), dCurrLat, dCurrLng,iMinDistace);
				
				MyApp.appendLogContext( " iSize = "+iSize+" iAngle0 = "+iAngle0);
				
				if (iAngle0>-1000) {				
				
					break;
					
				}
			}
			 
			
			
		}
		
		String strOut = "";	
		
		if(iAngle0 < -1000)
		{
			strOut = "";	
		}else {	
			MyApp.appendLogContext( "iAngle final = "+iAngle0);
			
			
			strOut = getDirectionText(dLan,dLong,iAngle0,strLangType);	
		}
		
		return strOut;
	}
	
	
	/**
	 * Relative angle is the bearing from the current position to the target minus the heading,
	 * wrapped by adding 360 when negative; e.g. bearing 30 with heading 100 gives 290, picking
	 * strArray[7].
	 */
	public static  String  getDirectionText(
			double dLan,
			double dLong,
			int iAngleMan,
			String strLangType)
	{
		double dCurrLat = 0;
		double dCurrLng = 0;
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		if(GlobalParam.isWalkMode())
		{
			if(mGlobalParam.locationReady_gps() == false)
				return "";
			 dCurrLat = mGlobalParam.getLastLat();
			 dCurrLng = mGlobalParam.getLastLng();
		}else {
			if(mGlobalParam.locationReady_rough() == false)
				return "";
			
			dCurrLat =  mGlobalParam.getLocationRough().getLatitude();
			dCurrLng =  mGlobalParam.getLocationRough().getLongitude();
		}
		
		
		
		MyApp.appendLogContext("getDirectionText dLan  dLong");
		
		
		String strOut = "";	
		
		if(iAngleMan < -1000)
		{
			strOut = "";	
		}else {	
			MyApp.appendLogContext( "iAngleMan final = "+iAngleMan);
			
			int iAngle = LocalLocationService.directionAngle(dCurrLat, dCurrLng, dLan, dLong,iMinDistace);
			int iAngleOut=iAngle-iAngleMan;
			
			MyApp.appendLogContext("iAngleOut = "+iAngleOut);
			
			if (iAngleOut<0) {				
				
				iAngleOut+=360;
			}
			
			
			//按相对角度区间选择方向文字，0为正前方附近
			String []	strArray = DefinitionAdv.getStringArrayLang("strDirection", strLangType);
			if(strArray != null)
			{
				// The 30 degrees around straight ahead (345 or more, or under 15) take
				// strArray[0]; the other seven sectors map in order to entries 1 to 7, so the
				// array needs eight entries.
				if(iAngleOut >= 15 && iAngleOut < 345)
				{
					if(iAngleOut < 75)
					{
						strOut = strArray[1];
					}else if(iAngleOut < 105)
					{
						strOut = strArray[2];
					}else if(iAngleOut < 165)
					{
						strOut = strArray[3];
					}else if(iAngleOut < 195)
					{
						strOut = strArray[4];
					}else if(iAngleOut < 255)
					{
						strOut = strArray[5];
					}else if(iAngleOut < 285)
					{
						strOut = strArray[6];
					}else if(iAngleOut < 345)
					{
						strOut = strArray[7];
					}
				}else {
					strOut = strArray[0];
				}
			}
			// Called even when no text was chosen, with an empty string.
			DefinitionAdv.setSpeakHead(strOut);
			MyApp.appendLogContext("strOut = "+strOut);
			
		}
		
		return strOut;
	}
	
	/**
	 * Same relative angle as getDirectionText, as a number; -10000 means no position or a heading
	 * below -1000.
	 */
	public  static  int  getDirectionAngle(
			double dLan,
			double dLong,
			int iAngleMan
			)
	{
		double dCurrLat = 0;
		double dCurrLng = 0;
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		
		if(GlobalParam.isWalkMode())
		{
			if(mGlobalParam.locationReady_gps() == false)
				return -10000;
			 dCurrLat = mGlobalParam.getLastLat();
			 dCurrLng = mGlobalParam.getLastLng();
		}else {
			if(mGlobalParam.locationReady_rough() == false)
				return  -10000;
			
			dCurrLat =  mGlobalParam.getLocationRough().getLatitude();
			dCurrLng =  mGlobalParam.getLocationRough().getLongitude();
		}
		
		
		
		MyApp.appendLogContext("getDirectionText dLan  dLong");
		
		
		int iAngleOut = -10000;	
		
		if(iAngleMan < -1000)
		{
						
		}else {	
			MyApp.appendLogContext( "iAngleMan final = "+iAngleMan);
			
			int iAngle = LocalLocationService.directionAngle(dCurrLat, dCurrLng, dLan, dLong,iMinDistace);
			iAngleOut=iAngle-iAngleMan;
			
			MyApp.appendLogContext("iAngleOut = "+iAngleOut);
			
			if (iAngleOut<0) {				
				
				iAngleOut+=360;
			}
			
			
		}
		
		return iAngleOut;
	}


	private  TracePoint  compAverageTPValue()
	{
		
		int iAll= tpTrackArray.size();
		TracePoint  tpReturns = null;
		// Needs at least iMaxTPCounter/2 points (5 with the default); each field is averaged over
		// the window, accuracy with integer division, e.g. 30, 31, 32, 33, 34 gives 32.
		if (iAll>=(iMaxTPCounter/2)) {
			Double dLat=0d,dLong=0d;
			Long lTimer=0l;
			int iAc=0;
			double dSpeed=0;

			for (int i=0;i<iAll;i++) {
				dLat+=tpTrackArray.get(i).getLatitude();
				dLong+=tpTrackArray.get(i).getLongitude();
				
				lTimer+=tpTrackArray.get(i).getTimeStamp();
				iAc+=tpTrackArray.get(i).getAccuracy();
				dSpeed+=tpTrackArray.get(i).getSpeed();
			}
			
			lTimer=lTimer/iAll;
			dLat = dLat/iAll;
			dLong = dLong/iAll;

			tpReturns = new TracePoint(lTimer,dLat,dLong,iAc/iAll,dSpeed/iAll);
		}
				
		return tpReturns;
	}
	
	
	

	/**
	 * 将定位点追加写入足迹日志文件
	 * @param point
	 */
	public  void savePointData(TracePoint  point)
	{
		// Writes one comma-separated line per fix: timestamp, latitude, longitude, filter flag 1
		// or 0, accuracy, speed, then CRLF; null is ignored.
		if (point!=null) {
			String	fileName = DefinitionAdv.getFootfolder()+"tracelog.txt";
			String	tmp=",";
			String  filterStr = "0";
			if (point.IsFilterMode()) {
				filterStr ="1";
			}
			
			String  contextInfo = point.getTimeStamp()+tmp+
					point.getLatitude()+tmp+point.getLongitude()+tmp+filterStr+
					tmp+point.getAccuracy()+tmp+point.getSpeed()+"\r\n";
			
			TraceLine.writeContextInfo(fileName, contextInfo);
		}	
	}
	
	
	/**
	 * 计算两个（带时间戳）的点间的速度
	 * @param fromTimeStamp
	 * @param fromLat
	 * @param fromLng
	 * @param toTimeStamp
	 * @param toLat
	 * @param toLng
	 * @return
	 */
	public static double calcSpeed(long fromTimeStamp, double fromLat,
			double fromLng, long toTimeStamp, double toLat, double toLng) {
		// Example: a distance of 30 with timestamps 2000 ms apart gives 30 / 2.0 = 15 per second.
		double distance = LocalLocationService.compDist(fromLat, fromLng, toLat, toLng);
		
		// The millisecond gap keeps its fraction of a second: 1999 ms counts as 1.999 s. Equal
		// timestamps leave the speed at 0. Math.abs makes the order of the two timestamps
		// irrelevant.
		double mTimeSpace = (toTimeStamp - fromTimeStamp) / 1000.0;
		double speed = 0;
		if ( 0 != mTimeSpace) {
			
			speed = distance / Math.abs(mTimeSpace);
			
		}
		return speed;
	}
	
	
	
}
