package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
		RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener,
		IMapAction, NewMapClick.OnMapClickStateChangedListener {
	private boolean isSimulator = false;

	/**
	 * Applies the auto-play mode: 0 turns it on, 1 turns it off, any other value lets location,
	 * network and app type decide.
	 */
	private void setAutoPlayStatus(int iAutoType){
		if(iAutoType == 0){
			//开启自动播报
			setAppAutoPlay (true, false);
		}else if(iAutoType == 1){ //  关闭自动播报
			setAppAutoPlay (false, false);
		}else{ // 由系统判断是否开启自动播报
			MyApp.saveLog("setAutoPlayStatus() called isSimulator=" + isSimulator, "autoTourControl.log");
			MyApp.saveLog("setAutoPlayStatus() called FloatWindowService.bStartSimulator=" + FloatWindowService.getStartSimulator(), "autoTourControl.log");
			if(isSimulator && GlobalParam.getCurrentAppType() == 1){// 模拟器状态下默认开启自动播报
				GlobalParam.setAppAutoPlay (true, false, "isSimulator status");
				RefreshAutoPlay();
			}else{
				// A non-empty default simulator path enables auto-play just as simulator mode
				// does.
				String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
				if(!strDefaultPath.equals("")){
					GlobalParam.setAppAutoPlay (true, false, "isSimulator status");
					RefreshAutoPlay();
				}else{
					// 判断是否网络断开，默认开启自动播报， 如果强制关闭后，就不开启
					if (MyApp.checkNetworkStatus () == 0 && !GlobalParam.isAppAutoPlaySet () && GeoUtils.gpsIsOpen()) {
						GlobalParam.setAppAutoPlay (true, false, "startGuide()");
						RefreshAutoPlay ();
					}else{
						// Auto-play is switched off first. Each branch below may turn it back on
						// through a prompt or startAutoPlay, and otherwise it stays off.
						setAppAutoPlay (false, false);

						if(GlobalParam.getCurrentAppType() == 2){
							if (GlobalParam.getInstance ().checkUserIsChina (true)) {
								// 当前选择对象所属城市与主导览对象相同时，提示开启自动播报
								ITourData tdTmp = MyApp.getInstance().getMainTourData("setAutoPlayStatus");
								int iLastType = TourDataTool.getLastSelectedSpotType ();
								int iLastId = TourDataTool.getLastSelectedSpotId ();
								if (tdTmp != null) {
									ITourData itTmp = TourDataTool.getRelatedCity (iLastId, iLastType);
									if(itTmp != null){
										Log.e("HHEE", "2 itTmp getId="+itTmp.getId()+" getTourType="+itTmp.getTourType());
										Log.e("HHEE", "2 tdTmp getId="+tdTmp.getId()+" getTourType="+tdTmp.getTourType());
										// Both id and tour type must match before the user is
										// prompted.
										if (tdTmp.getId () == itTmp.getId () && tdTmp.getTourType () == itTmp.getTourType ()) {// 当前选择对象与当前城市相同，说明已经在城市里面了,需要开启自动播报。。
											Log.e("HHEE", " 当前选择对象与当前城市相同，说明已经在城市里面了, 需要开启自动播报。。");
											TourDataTool.getCompleteTourDataForId (TourDataTool.getLastSelectedSpotId (), TourDataTool.getLastSelectedSpotType ());
											createSetAppAutoPlayDialog(itTmp);
											// Returning skips RefreshAutoPlay at the end, so the
											// prompt's result decides the state.
											return;
										}else{
											Log.e("HHEE", " 当前选择对象与当前城市不同，不需要开启自动播报。。");
										}
									}
								}
							} else { // 当前位置在所选对象所属城市范围内时，提示开启自动播报
								ITourData itTmp = TourDataTool.getRelatedCity (TourDataTool.getLastSelectedSpotId (), TourDataTool.getLastSelectedSpotType ());
								if(itTmp != null) {
									GeoCoordinate coord = GlobalParam.getInstance ().getLocationRough ();
									double dDistance = LocalLocationService.getDistance (coord.getLatitude (), coord.getLongitude(), itTmp.getTourLat (), itTmp.getTourLng ());
									// The city radius is widened by the configured margin, which
									// is given in km and scaled by 1000. For example, a radius of
									// 3000 plus a margin of 2 counts any distance under 5000 as
									// inside the city.
									if (dDistance < itTmp.getTourRadius () + DefinitionAdv.getRadiusKm () * 1000) { // 当前选择对象在城市里面了，需要开启自动播报。。
										Log.e ("HHEE", " 当前选择对象在城市里面了, 需要开启自动播报。。");
										TourDataTool.getCompleteTourDataForId (TourDataTool.getLastSelectedSpotId (), TourDataTool.getLastSelectedSpotType ());
										createSetAppAutoPlayDialog (itTmp);
										return;
									}
								}
							}
						}else{
							ITourData tdTmp = MyApp.getInstance().getMainTourData("setAutoPlayStatus()");
							if (tdTmp != null) {
								GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
								if(tdTmp.getTourType() == 2){ // 如果当前选择的对象在某个景区里面，开启自动播报
									SceneObject so = (SceneObject)tdTmp;
									if(so.inScene(coord)){
										// Unlike the city and route branches, this one does not
										// return, so RefreshAutoPlay still runs after
										// startAutoPlay.
										startAutoPlay(tdTmp);
									}
								}else if(tdTmp.getTourType() == 0){ // 如果当前选择的对象在某个城市里面，开启自动播报
									CityObject co = (CityObject)tdTmp;
									if(co.inScene(coord)){
										Log.e("HHEE", " 当前选择对象在城市里面了, 需要开启自动播报。。");
										startAutoPlay(tdTmp);
										return;
									}
								} else if (tdTmp.getTourType() == 13) { // 如果当前选择的对象在某个路线里面，开启自动播报
                                    RouteDataObject routeDataObject = (RouteDataObject) tdTmp;
                                    if (routeDataObject == null) {
                                        return;
                                    }
                                    if (routeDataObject.inScene(coord)) {
                                        startAutoPlay(tdTmp);
                                        return;
                                    }
                                }
							}
						}
						// Reached when no prompt was shown and no city or route match returned
						// early.
						RefreshAutoPlay ();
					}
				}
			}
		}
	}
}
