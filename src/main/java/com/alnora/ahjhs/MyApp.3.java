package com.alnora.ahjhs;
import android.app.Application;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.DefinitionAdvPara;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.service.Rectangle;
import com.alnora.ahjhs.tts.TtsService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends Application implements RingPlayer.OnStateChangedListener,
		TtsService.OnTtsStateChangedListener {

	private static ITourData itLastCitySpot = null;

	public static long lastUpdateTime = 0;

	/**
	 * Returns 2 when no rough fix is ready. Returns 1 when the fix is near zero, no fences are
	 * loaded yet, or the entered scene's data failed to load. Returns 0 when a play status was
	 * applied, or when the main scene type is 13. In any other case it returns 2.
	 */
	public static int autoCompPlayMode() {
		saveLogAbsolute("autoCompPlayMode() calling ", "autoTourControl.log");
		int iReturn = 2;
		if (GlobalParam.getInstance().locationReady_rough()) {		
			GlobalParam mGlobalParam =  GlobalParam.getInstance();
			GeoCoordinate coord = mGlobalParam.getLocationRough();
			// A coordinate within 0.01 degrees of zero on either axis counts as no usable fix.
			if (Math.abs(coord.getLatitude()) < 0.01
					|| Math.abs(coord.getLongitude()) < 0.01) {			
				iReturn = 1;
			} else {
				List<ITourData> iTourDataListAround = FenceTool
						.getFenceSpotList(false);
				if (iTourDataListAround == null
						|| iTourDataListAround.size() == 0) {
					saveLogAbsolute("autoCompPlayMode() 围栏还没有好 ",
							"autoTourControl.log");
					iReturn = 1;
				} else {
					int size = iTourDataListAround.size();
					saveLog("iTourDataListAround size calling size = " + size,
							"autoTourControl.log");
					ITourData iCurrentITData = null;
					for (int i = 0; i < size; i++) {
						ITourData iTData = iTourDataListAround.get(i);
						// Among type 2 fences that contain the fix, the one closest to the user is
						// kept.
						if (iTData.getTourType() == 2) {
							if (inScene(iTData, coord)) {
								saveLog(
										"---------------> 进入景区 = "
												+ iTData.getTourName(),
										"autoTourControl.log");
								if (iCurrentITData == null) {
									iCurrentITData = iTData;
								} else {
									if(iTData.getToSelfDistance() < iCurrentITData.getToSelfDistance(coord.getLatitude(), coord.getLongitude())){
										iCurrentITData = iTData;
									}									
								}
							}
						} else if (iTData.getTourType() == 3 && iTData.getParentType() == 0) {	
							PointTag mPointTag = GlobalParam.getInstance().getPointTag(iTData.getParentId(), iTData.getTourName());
							if(mPointTag != null
									&& mPointTag.getNotification() == 0
									&&   (itLastCitySpot == null ||  iTData.getTourId() != itLastCitySpot.getTourId())
									&& iTData.getToSelfDistance(coord.getLatitude(), coord.getLongitude()) < iTData.getTourRadius()) {
								saveLog(
										"i" + i + " inside spot "
												+ iTData.getTourName(),
										"radiusspot.log");
								if(mPointTag != null){
									boolean bReturn = GlobalParam.getInstance()
											.setAppAutoModePlayStatusBySpot(iTData,false);
									if(bReturn){
										iReturn = 0;
									}
								}
								// Remembering the last spot and recording its notification keeps
								// the same spot from firing on the next call.
								itLastCitySpot = iTData;
								GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());
							}
						}
					}
					// When no scene contains the fix, playback falls back to the app's main tour
					// data. The choice depends on app type and main scene type.
					if (iCurrentITData == null) {
						ITourData itTmp;
						if (GlobalParam.getCurrentAppType()==1) {
							if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
								itTmp = MyApp.getInstance()
										.getMainTourData_world();
							} else if (GlobalParam.getInstance().getAppMainSceneType() == 13) {
								// Main scene type 13 returns at once, without loading or setting
								// any play status.
								return 0;
							}else {
								itTmp = MyApp.getInstance()
										.getMainTourData("autoCompPlayMode");
							}
						}else {
							itTmp = MyApp.getInstance().getMainTourData_world();
						}
						if (!loadData(itTmp)) {
							iReturn = 0;
						}else {
							boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(itTmp,false);
							if(bReturn){
								iReturn = 0;
							}							
						}
					} else {
						saveLog("iCurrentITData = " + iCurrentITData.getTourName(), "autoTourControl.log");
						if (!loadData(iCurrentITData)) {
							saveLog("loadData return false ", "autoTourControl.log");
							iReturn = 1;
						}else {
							boolean bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData,true);
							if(bReturn){
								iReturn = 0;
							}	
						}
					}
				}
			}
		}
		return iReturn;
	}

	/**
	 * Returns true at once for anything that is not a SubObject. A null argument gives false. A
	 * SubObject whose local data fails to load starts a full zip download and returns false, so a
	 * later call can succeed once the data arrives.
	 */
	public static boolean loadData(ITourData itTmp) {
		boolean bReturn = false;
		if (itTmp != null) {
			if (itTmp instanceof SubObject) {
				SubObject mSubObj = (SubObject) itTmp;
				if (!DataLoad.startDataLoad(mSubObj.complex_id,
						mSubObj.object_type_id, 0)) {
					saveLog(getTimeShort() + " 加载景区失败：  "
							+ mSubObj.getTourName(), "newMapLog.txt");
					appendLogContext(" DataLoad.startDataLoad called ",
					    	"radius.log");
					Log.e("FenceTool", "startDownTask  loadData "); 
					DataDownloadRunnable.startDownTask(
							mSubObj.complex_id, 
							mSubObj.object_type_id, 
							DataDownTool.data_type_all_zip);	
				}else{
					saveLog(getTimeShort() + " 加载景区成功：  "
							+ mSubObj.getTourName(), "newMapLog.txt");
					bReturn = true;
				}
			} else {
					bReturn = true;			
			}
		}
		return bReturn;
	}

	/**
	 * 设置圆圈
	 */
	public static void setCityModeRadiusNew() {
		// Recomputes at most once every 60 s. It is skipped entirely when app type is 1 and main
		// scene type is 2.
		long lCurrTime = System.currentTimeMillis();
		long iDiff = lCurrTime - lastUpdateTime;
		saveLog("setCityModeRadiusNew() called GlobalParam.getAppAutoModePlayDist()="
				+ GlobalParam.getAppAutoModePlayDist(), "autoTourControl.log");
		if (iDiff >= 60 * 1000
				&& !(GlobalParam.getCurrentAppType() == 1
						&& GlobalParam
								.getInstance().getAppMainSceneType() == 2)) {
			saveLog("setCityModeRadiusNew() called inside",
					"autoTourControl.log");
			List<Integer> listRadius = new ArrayList<Integer>();
			saveLog("开始 进行 Radius 计算", "autoTourControl.log");
			GeoCoordinate geoCoordinate = GlobalParam.getInstance()
					.getLocationRough();
			// Without a usable fix nothing changes, and the timer is not reset, so the next call
			// tries again.
			if (Math.abs(geoCoordinate.getLatitude()) > 0.01
					&& Math.abs(geoCoordinate.getLongitude()) > 0.01) {
				double lat1 = geoCoordinate.getLatitude();
				double lng1 = geoCoordinate.getLongitude();
				if (lat1 != 0 && lng1 != 0) {
					saveLog("Radius 位置已经准备好了， 开始计算",
							"autoTourControl.log");
					// The interval timer restarts here, before the fence list is checked, so an
					// empty list also waits 60 s.
					lastUpdateTime = lCurrTime;
					List<ITourData> iTourDataListAround = FenceTool
							.getFenceSpotList(false);
					if (iTourDataListAround == null
							|| iTourDataListAround.size() == 0) {
						saveLog("iTourDataListAround is null or 0",
								"autoTourControl.log");
						// With no fences nearby the play distance falls back to the default radius
						// in km.
						GlobalParam.setAppAutoModePlayDist(DefinitionAdv.getRadiusKm());
						Log.e("GMap", " setCityModeRadius  cityListInit() called  ");	
						return;
					} else {
						saveLog("iTourDataListAround size "
								+ iTourDataListAround.size(),
								"autoTourControl.log");
						for (int i = 0; i < iTourDataListAround.size(); i++) {
							ITourData iTData = iTourDataListAround.get(i);
							// Fences whose parent type is 2 do not count toward the radius.
							if (iTData.getParentType() != 2) {
								int iDistance = iTData.getToSelfDistance(lat1,
										lng1);
								// Distances are in metres, so the km radius is scaled by 1000 for
								// the comparison.
								if (iDistance <= DefinitionAdv.getRadiusKm() * 1000) {
									listRadius.add(iDistance);
									saveLog(
											"included " + iTData.getTourName()
													+ " " + listRadius.size(),
											"autoTourControl.log");
								}
							}
						}
					}
				}
				float compRadius;
				// With at least maxSpotNum spots inside the default radius, the radius shrinks to
				// reach only the nearest maxSpotNum of them. The distance of the maxSpotNum-th
				// nearest spot gets a 5% margin and is converted to km with one decimal. For
				// example, 2340 m gives 2.457 before formatting. With fewer spots the default
				// radius is used.
				if (listRadius.size() >= DefinitionAdvPara.maxSpotNum) {
					Collections.sort(listRadius);
					compRadius = OtherUtil
							.formatNumberFloat(
									(float) (1.05
											* (float) (listRadius
													.get(DefinitionAdvPara.maxSpotNum - 1))
											/ 1000), 1);
				} else
					compRadius = DefinitionAdv.getRadiusKm();
				GlobalParam.setAppAutoModePlayDist(compRadius);
			}
		}
	}


	/**
	 * One shared static map. getAllSpotList2 returns this same instance, so callers see and change
	 * the same entries that clearSpotList empties.
	 */
	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();

	public static void clearSpotList(){
		allSpotList.clear();
	}

	public static SparseArray<GeoCoordinate> getAllSpotList2() {
		return allSpotList;
	}


	/*
	 * 得到附近景点 获取距离定位点最近的景点，定位是动态，所以用精度判定
	 * 主景
	 */
	public  static ITourData getNearbySpot(double lat, double lng) {
		// Starting the minimum at 99999.9 lets any contained object become the first candidate.
		double minDist = 99999.9;
		GeoCoordinate coord = null;
		ITourData tdReturn = null;
		double dist;
		ITourData td=getInstance().getMainTourData("getNearbySpot");
		if (td == null) {
			return null;
		}
		double ddTourLat,ddTourLng;
		coord = new GeoCoordinate(lat, lng);
		if(inScene(td,coord)){
			ddTourLat = td.getTourLat();
			ddTourLng = td.getTourLng();
			dist = LocalLocationService.compDist(lat, lng, ddTourLat, ddTourLng);
			if (dist < minDist) {
				minDist = dist;
				tdReturn = td;
			}
		}
		// Types other than city or scene keep this empty list, so only the main object is tested.
		List<SubObject> subObjList = new ArrayList<SubObject>();
		if (objectCompare(td, 0)) {
			CityObject cityObject=(CityObject)td;
			subObjList = cityObject.subObjectList;
		} else if (objectCompare(td, 2)) {
			SceneObject sceneObj = (SceneObject) td;
			subObjList = sceneObj.subObjectList;
		}
		for(int i=0;i<subObjList.size();i++){
			if(inScene(subObjList.get(i),coord)){
				ddTourLat = subObjList.get(i).getTourLat();
				ddTourLng = subObjList.get(i).getTourLng();
				dist = LocalLocationService.compDist(lat, lng, ddTourLat, ddTourLng);
				if (dist < minDist) {
					minDist = dist;
					tdReturn = subObjList.get(i);
				}
			}
		}
		// Only an object whose centre is under 50 by compDist counts as nearby. Otherwise the
		// result is null even when the point lies inside an object.
		if (minDist < 50)
			return tdReturn;
		else
			return null;
	}
	
	


	/**
	 * 从区域栏返回的所有围栏中找到满足距离条件的最近的围栏，用于景点播放时判定
	 */
	public static ITourData getNearbySpotAllIncluded(double lat, double lng) {
		MyApp app = MyApp.getInstance();
		List<ITourData> iTourDataList = FenceTool.getPointPlayList();
		return app.getPointNearByByDistance(iTourDataList);
	}

	/**
	 * 逐级向上收集父对象的坐标点
	 */
	public static void getParentSpotList(
			SparseArray<GeoCoordinate> spotMap,  ITourData td, float zoom) {
		if (spotMap != null && td != null) {
			Log.e("HHEE", "getParentSpotList " + td.getTourName()
					+ " spotMap " + spotMap.size());
			int selectType = td.getParentType();
			int selectId = td.getParentId();
			ITourData parentTd = getInstance().getTourData(selectType,
					selectId);
			if (parentTd != null) {
				if (parentTd instanceof SubObject) {
					SubObject subObj = (SubObject) parentTd;
					// The parent is fetched again after a successful preload so its loaded data is
					// used. A failed preload ends the climb and leaves spotMap as collected so
					// far.
					if (subObj.PreloadData(true)) {
						parentTd = getInstance().getTourData(selectType,
								selectId);
					} else {
						return;
					}
				}
				if (objectCompare(parentTd, 2)) {
					SceneObject obj = (SceneObject) parentTd;
					obj.getAllGeoCoordinate(spotMap);
				} else if (objectCompare(parentTd,
						0)) {
					CityObject obj = (CityObject) parentTd;
					obj.getAllGeoCoordinate(spotMap,zoom);
				} else if (objectCompare(parentTd,
						1)) {
					CountryObject obj = (CountryObject) parentTd;
					obj.getAllGeoCoordinate(spotMap);
				}
				// The child's own id is removed so it is not drawn a second time as one of its
				// parent's points.
				spotMap.remove(td.getTourId());
				// The climb ends when no parent is found for the current type and id.
				getParentSpotList(spotMap, parentTd,zoom);
			} else {
				Log.e("HHEE", "父对象为空。。。");
			}
			
		}
	}

	/**
	 * 是否在景区内
	 */
	public static boolean inScene(ITourData tdIn) {
		// Gives false when the rough fix is not ready or either coordinate is exactly zero.
		boolean bInScene = false;
		Log.d("NewModuleCityActivity", "inScene() called");

		if (GlobalParam.getInstance().locationReady_rough()) {
			Log.d("NewModuleCityActivity", "inScene() called 1");
			GlobalParam mGlobalParam =  GlobalParam.getInstance();
			double lat1 = mGlobalParam.getLocationRough().getLatitude();
			double lng1 = mGlobalParam.getLocationRough().getLongitude();
			Log.d("NewModuleCityActivity", "inScene() lat1=" + lat1);
			Log.d("NewModuleCityActivity", "inScene() lng1=" + lng1);
			if (lat1 != 0 && lng1 != 0) {
				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
				bInScene = inScene(tdIn, coord);
				Log.d("NewModuleCityActivity", "inScene() called bInScene="
						+ bInScene);
			}
		}
		return bInScene;
	}


	/**
	 * 判定当前景点是否在景区内
	 */
	public static boolean inScene(ITourData tdIn, GeoCoordinate coord) {
		boolean bInScene = false;
		if (tdIn != null && coord != null) {
			// SubObject is tested first, before the type codes. Type codes map to the casts below:
			// 0 city, 1 country, 2 scene, 3 spot place.
			if (tdIn instanceof SubObject) {
				saveLog("inScene：SubObject " + tdIn.getTourName(),
						"FenceTool.log");
				SubObject obj = (SubObject) tdIn;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(tdIn, 0)) {
				saveLog("inScene：CityObject td=" + tdIn.getTourName(),
						"FenceTool.log");
				CityObject obj = (CityObject) tdIn;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(tdIn, 2)) {
				saveLog("inScene：SceneObject ", "FenceTool.log");
				SceneObject obj = (SceneObject) tdIn;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(tdIn, 1)) {
				saveLog("inScene: CountryObject", "FenceTool.log");
				CountryObject obj = (CountryObject) tdIn;
				bInScene = obj.inScene(coord);
			}else if(objectCompare(tdIn,
					3)){
				saveLog("inScene: CountryObject", "FenceTool.log");
				SpotPlace obj = (SpotPlace) tdIn;
				bInScene = obj.inScene(coord);
			}
		}
		return bInScene;
	}

	/**
	 * 判定当前景点是否在景区内
	 */
	public static boolean inSceneback(ITourData td, GeoCoordinate coord) {
		// Same as inScene, but with no type 3 case, so spot places always give false.
		boolean bInScene = false;
		if (td != null && coord != null) {
			if (td instanceof SubObject) {
				saveLog("inScene：SubObject ", "FenceTool.log");
				SubObject obj = (SubObject) td;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(td, 0)) {
				saveLog("inScene：CityObject ", "FenceTool.log");
				CityObject obj = (CityObject) td;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(td, 2)) {
				saveLog("inScene：SceneObject ", "FenceTool.log");
				SceneObject obj = (SceneObject) td;
				bInScene = obj.inScene(coord);
			} else if (objectCompare(td, 1)) {
				saveLog("inScene: CountryObject", "FenceTool.log");
				CountryObject obj = (CountryObject) td;
				bInScene = obj.inScene(coord);
			}
		}
		return bInScene;
	}

	/**
	 * Fills spotMap with the points to draw for td at this zoom, recursing into sub-objects. Only
	 * city, scene and country are treated as areas. Any other type is added as a single point.
	 */
	public static void compDisplayTourData(float zoom, Rectangle rect,
			ITourData td, SparseArray<GeoCoordinate> spotMap) {
		if (td != null) {
			ITourData tmpTd;
			if (td instanceof SubObject) {
				SubObject subObj = (SubObject) td;
				// A SubObject is swapped for its fully loaded object. If the preload fails,
				// nothing is added.
				if (subObj.PreloadData(true)) {
					tmpTd = MyApp.getInstance().getTourData(td.getTourType(),
							td.getId());
					td = tmpTd;
				} else {
					return;
				}
			}
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();

			Rectangle rect2 = null;
			if (objectCompare(td, 0)) {
				CityObject obj = (CityObject) td;
				rect2 = obj.getRectangle();
			} else if (objectCompare(td, 2)) {
				SceneObject obj = (SceneObject) td;
				rect2 = obj.getRectangle();
			} else if (objectCompare(td, 1)) {
				CountryObject obj = (CountryObject) td;
				rect2 = obj.getRectangle();
			} else {
				spotMap.put(td.getTourId(), td.getGeoCoordinate());
				return;
			}
			// Areas outside the visible rectangle add nothing.
			if (Rectangle.Intersect(rect, rect2)) {
				Log.e("newTest2", "@@@@当前地图与景区相交 " + td.getTourName());
				// Above the area's max zoom, the area is expanded into its contents.
				if (zoom > td.getMaxZoom()) {
					Log.e("newTest2", "大于最大显示层级" + td.getTourName());
					if (td.getId() != selectId
							&& td.getTourType() != selectType
							&& td.getTourType() != 0) {
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
					List<SubObject> subObjList = null;
					if (objectCompare(td, 0)) {
						CityObject obj = (CityObject) td;
						// A city is replaced by its spots and other points.
						spotMap.remove(td.getTourId());
						subObjList = obj.subObjectList;
						for (int i = 0; i < obj.getSpotList().size(); i++) {
							spotMap.put(((SpotPlace) obj.getSpotList().get(i)).getTourId(),
									((SpotPlace) obj.getSpotList().get(i)).getGeoCoordinate());
						}
						obj.getOtherGeoCoordinate(spotMap);
					} else if (objectCompare(td, 2)) {
						SceneObject obj = (SceneObject) td;
						subObjList = obj.subObjectList;
					}
					
					GlobalParam mGlobalParam =  GlobalParam.getInstance();
					double lat1 = mGlobalParam.getLocationRough().getLatitude();
					double lng1 = mGlobalParam.getLocationRough().getLongitude();
					
					if (lat1 != 0 && lng1 != 0) {
						GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
						// A scene is expanded into its spots only while the user's rough fix lies
						// inside it.
						if (MyApp.inScene(td, coord)) {
							spotMap.remove(td.getTourId());
							if (objectCompare(td, 2)) {
								SceneObject obj = (SceneObject) td;
								subObjList = obj.subObjectList;
								List<SpotPlace> list = obj.getSpotList();
								for (int i = 0; i < list.size(); i++) {
									spotMap.put(
											list.get(i).getTourId(),
											list.get(i).getGeoCoordinate());
								}
								obj.getOtherGeoCoordinate(spotMap);
							}
						}
					}
					// Sub-objects already in the cache are handled recursively. Others are drawn
					// as a single point.
					if (subObjList != null) {
						for (int s = 0; s < subObjList.size(); s++) {
							SubObject subObj = subObjList.get(s);
							ITourData tmpTd2 = TourDataTool.getTourDataForId(
									TourDataTool.allSpotCacheList,
									subObj.getTourId());
							if (tmpTd2 != null) {
								compDisplayTourData(zoom, rect, tmpTd2, spotMap);
							} else {
								spotMap.put(subObj.getTourId(),
										subObj.getGeoCoordinate());
							}
						}
					}

				} else if (zoom < td.getMinZoom()) {
					Log.e("newTest2", " 小于最小显示层级:" + td.getTourName());
					// Below the min zoom only type 0 objects stay visible.
					if (td.getTourType()==0) {
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
				} else {
					Log.e("newTest2",
							" 处于最小与最大层级之间:" + td.getTourName());
					// Between the two zoom levels the area is drawn as one point, unless it
					// matches the last selected id and type.
					if (td.getId() != selectId
							&& td.getTourType() != selectType) {
						Log.e("newTest2",
								" 添加地图对象:" + td.getTourName() + "  "
										+ td.getTourLat() + "  "
										+ td.getTourLng());
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
				}
			}
		}
	}

	public static void getWorldTourData(float zoom, Rectangle rect,
			SparseArray<GeoCoordinate> spotMap) {
		// Draws the object at the last known location. The last selected object is drawn as well
		// when its combined type and id key differs, so the same object is not processed twice.
		int id = TourDataTool.getLastKnownLocationId();
		int type = TourDataTool.getLastKnownLocationObjectType();
		int lastKnownLoactionType = TourDataTool.getTourDataId(type, id);
		ITourData td = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, id, type);

		if (td != null) {
			compDisplayTourData(zoom, rect, td, spotMap);
			int selectType = TourDataTool.getLastSelectedSpotType();
			int selectId = TourDataTool.getLastSelectedSpotId();
			int selectTourType = TourDataTool.getTourDataId(selectType,
					selectId);
			if (lastKnownLoactionType != selectTourType) {
				td = TourDataTool.getTourDataForId(
						TourDataTool.allSpotCacheList,
						TourDataTool.getLastSelectedSpotId(),
						TourDataTool.getLastSelectedSpotType());
				if (td != null) {
					compDisplayTourData(zoom, rect, td, spotMap);
				}
			}
		}
	}

	public static void getAppSingleTourData(float zoom, Rectangle rect,
			SparseArray<GeoCoordinate> spotMap) {
		ITourData td= MyApp.getInstance().getMainTourData("getAppSingleTourData");
		if (td != null) {
			Log.e("newTest2", "getAppSingleTourData ");
			compDisplayTourData(zoom, rect, td, spotMap);
		}
	}

	public static ITourData getLastSelectTourData() {
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		ITourData selectTd = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, selectId, selectType);
		return selectTd;
	}

	public static boolean isLoadParent(int currentId, int currentType) {
		// Always false, whatever the arguments.
		return false;
	}

}
