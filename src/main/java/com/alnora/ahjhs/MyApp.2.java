package com.alnora.ahjhs;

import android.app.Application;
import android.content.Intent;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.RouteDataObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.tts.AudioPlayAsyncTask;
import com.alnora.ahjhs.tts.TourGuider;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.tts.VoiceDataReturn;

/**
 * Application object that also drives automatic narration for route, country and world tours. The
 * static fields below hold the narration state that these modes share between calls.
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener,
		TtsService.OnTtsStateChangedListener {
	/******************************************************************
	 ********************在地讲解
	 ******************************************************************/
	public static ITourData soMainCity = null;  //当前所在的城市/主对象，还没有确定时为null
	/**
	 * City or sub-object whose introduction was last queued. Null means the next city found gets
	 * its introduction without any comparison.
	 */
	public static ITourData lastCity = null;
	/**
	 * Main tour object. Loaded lazily from getMainTourData the first time a play mode runs with it
	 * still null.
	 */
	public static ITourData soMain = null;
	/**
	 * Set once the main object's overview has been started. Null means the overview is still due.
	 */
	public static ITourData lastMain = null;
	public int networkStatus = 0;

	/**
	 * 路线的自动播报
	 */
	public static int autoRoutePlayMode() {
		// Returns 0 after starting a city announcement or while media is playing, 1 (resetTime) on
		// early exits, and 2 when the rough location or current city is not usable yet.
		int toReturn = 0;
		int resetTime = 1;

		// Nothing is announced while media is already playing.
		if (isMediaPlaying()) {
			MyApp.saveLog("autoRoutePlayMode isMediaPlaying", "autoTourControl.log");
		} else {
			MyApp.saveLog("autoRoutePlayMode called", "autoTourControl.log");
			if (soMain == null) {
				MyApp.saveLog("autoRoutePlayMode soMain is null", "autoTourControl.log");

				soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
			}
			// When this condition holds, no narration is played. A warning dialog is shown, or, if
			// that warning is switched off, a point tag is recorded for the object.
			if (MyApp.ThreeNetWorkCondition(soMain)) {
				MyApp.saveLog("autoRoutePlayMode ThreeNetWorkCondition(soMain inside", "autoTourControl.log");
				if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
					MyApp.createNetworkWarningDialog(soMain);
				} else {
					GlobalParam.getInstance().addPointTagByTourData(soMain, "autoCountryPlayMode1");
				}
				return resetTime;
			}
			//如果lastMain == null，则也要播放
			else if (lastMain == null) {
				final ITourData itData = soMain;
				// The overview is skipped if a point tag already exists for this parent id and
				// tour name.
				if (GlobalParam.getInstance().getPointTag(soMain.getParentId(), soMain.getTourName()) == null) {
					VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itData, OtherUtil.getLangType(itData.getTtsBrief()));
					MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
					// Returning here leaves lastMain null, so the overview is tried again on the
					// next call.
					if (!TtsService.autoModeMatch(1)) //语言模式可以匹配。
					{
						return resetTime;
					}
					// The callback uses the ITourData carried in the result, not the captured
					// itData. Local audio is played when it exists; otherwise the text body is
					// spoken, and an empty text plays nothing.
					final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
							VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
							ITourData itData = vdReturn.getITourData();
							if (itData != null) {
								MyApp.getInstance().startVibrato();
								if (itData.isAudioLocalExist()) {
									MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
									MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
								} else {
									String strText = vdReturn.getTextBody();
									if (!strText.equals("")) {
										MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
										MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
									}
								}
								// In this mode the tag is added after either branch, even when the
								// text was empty and nothing was spoken.
								GlobalParam.getInstance().addPointTagByTourData(itData, "autoCityPlayMode()");
							}
						}
					}

					);
					audioPlayAsyncTask.execute();
				}
				// Set even when the point tag already existed, so the overview is attempted at
				// most once until lastMain is cleared.
				lastMain = soMain;
				MyApp.saveLog("autoRoutePlayMode 第一次 lastMain 是 null", "autoTourControl.log");
				return resetTime;
			} else {
				//判断在不在路线的包围圈内，且大概的位置要准确
				//进入一个新的地方再进行判断
				if (GlobalParam.getInstance().locationReady_rough()) //如果有地方就开始一次播报
				{
					GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();

					// Both sides of the non-short-circuit | are evaluated. The step continues only
					// if both |lat| and |lon| are at least 0.01; for example, lat 0.005 with lon
					// 120 skips and returns 2.
					if (!(Math.abs(coord.getLatitude()) < 0.01 | Math.abs(coord.getLongitude()) < 0.01)) {
						// This cast expects soMain to be a RouteDataObject in this mode. A null
						// soMain passes the cast and is caught just below.
						RouteDataObject routeDataObject = (RouteDataObject) soMain;

						if (routeDataObject == null) {
							return resetTime;
						}
						if (!AbstractMapLayout.getFootLineDraw()) {
							AbstractMapLayout.setFootLineDraw(true, "autoRoutePlayMode()");
						}

						soMainCity = routeDataObject.getCurrentCity(coord);
						MyApp.saveLog("country inside 1", "autoTourControl.log");
						if (soMainCity == null) {
							MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
							return 2;
						} else {
							MyApp.saveLog("country inside 2 = " + FloatWindowService.hmap.size(), "autoTourControl.log");
							// hmap acts as a set of city ids already handled. The id is stored
							// before the tour data is loaded, so a city whose data is missing is
							// not processed again while its key remains.
							if (!FloatWindowService.hmap.containsKey(soMainCity.getId())) {
								FloatWindowService.hmap.put(soMainCity.getId(), "");
								MyApp.saveLog("FloatWindowService.hmap.put called soMainCity.getId()=" + soMainCity.getId(), "autoTourControl.log");
								MyApp.saveLog("country is soMainCity=" + soMainCity.getTourName(), "autoTourControl.log");
								ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
								if (itData == null) {
									int ret = checkNetworkStatus();
									// The no-data broadcast is sent only when checkNetworkStatus
									// returns neither 1 nor 2 and the data warning is not switched
									// off.
									if (ret != 1 && ret != 2 && !NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
										Intent mIntent = new Intent("Guide_no_network_for_data");
										mIntent.putExtra("playname", soMainCity.getTourName());
										MyApp.getInstance().sendBroadcast(mIntent);
									}
									MyApp.saveLog("autoRoutePlayMode itData == null 没有拿到", "autoTourControl.log");
									return resetTime;
								} else if (MyApp.ThreeNetWorkCondition(itData)) {
									if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
										MyApp.createNetworkWarningDialog(itData);
									} else {
										GlobalParam.getInstance().addPointTagByTourData(itData, "autoCountryPlayMode2");
									}
									MyApp.saveLog("soMainCity ThreeNetWorkCondition(itData) true ", "autoTourControl.log");
									return resetTime;
								} else {
									MyApp.saveLog("autoRoutePlayMode 进入边界播报控制 ", "autoTourControl.log");
									String strText = "";
									VoiceDataReturn vdReturn = null;
									// A city introduction is fetched only for the first city, or
									// when the tour id differs from lastCity.
									if (lastCity == null) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									} else if (soMainCity.getTourId() != lastCity.getTourId()) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									}

									if (vdReturn != null) {
										final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {

											@Override
											public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
												VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
												ITourData itData = vdReturn.getITourData();
												if (itData != null) {
													MyApp.getInstance().startVibrato();
													if (itData.isAudioLocalExist()) {
														MyApp.getInstance().getTtsService().chooseStartPlayInit(itData,
																1);
														MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
														GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
													} else {
														String strText = vdReturn.getTextBody();
														if (!strText.equals("")) {
															// Route mode appends the TTS brief to the spoken
															// text.
															strText += "\r\n " + itData.getTtsBrief();

															MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
															MyApp.getInstance().getTtsService()
																	.startTrueVoicePlayByText(itData, strText);
														}
													}
												}
											}
										}

										);
										audioPlayAsyncTask.execute();
										// Returns 0 as soon as the task has started. Every other
										// path that falls through gets 2.
										return toReturn;
									} else {
										MyApp.saveLog("autoRoutePlayMode 边界没有要播报的，进行景点播报把", "autoTourControl.log");
									}
								}
							}

						}

					}

				}
				toReturn = 2;
			}
		}
		return toReturn;
	}

	/*
     * 自动国家讲解模式
     */
	public static int autoCountryPlayMode() {

		// Returns 0 while media plays or when the coordinate is not usable. Most other exits
		// return 1, and the result of autoCompPlayMode is passed through when there is no boundary
		// announcement.
		int toReturn = 0;


		if (!isMediaPlaying()) {
			MyApp.saveLog("autoWorldPlayMode called", "autoTourControl.log");
			if (soMain == null) {
				soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode");
			}
			if (MyApp.ThreeNetWorkCondition(soMain)) {
				if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
					MyApp.createNetworkWarningDialog(soMain);
				} else {
					GlobalParam.getInstance().addPointTagByTourData(soMain, "autoCountryPlayMode1");
				}
				return 1;
			} else {
				if (GlobalParam.getInstance().locationReady_rough()) {
					GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
					if (Math.abs(coord.getLatitude()) < 0.01 | Math.abs(coord.getLongitude()) < 0.01) {
						return toReturn;
					} else {
						// This cast expects soMain to be a CountryObject in this mode. Null is
						// caught just below.
						CountryObject country = (CountryObject) soMain;
						if (country == null) {
							return 1;
						}
						// Inside the country, the current object comes from FenceTool. Outside it,
						// only the country overview is played, and only once.
						boolean inScene = country.inScene(coord);
						if (inScene) {
							soMainCity = FenceTool.getCurrentMainObject();
							MyApp.saveLog("country is soMainCity=" + (soMainCity == null ? null : soMainCity.getTourName()), "FenceTool.log");

							if (soMainCity != null) {
								ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
								if (itData == null) {
									//网络的判断
									int ret = checkNetworkStatus();
									if (ret != 1 && ret != 2 && !NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
										Intent mIntent = new Intent("Guide_no_network_for_data");
										mIntent.putExtra("playname", soMainCity.getTourName());
										MyApp.getInstance().sendBroadcast(mIntent);
									}
									return 1;
								} else if (MyApp.ThreeNetWorkCondition(itData)) {
									if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
										MyApp.createNetworkWarningDialog(itData);
									} else {
										GlobalParam.getInstance().addPointTagByTourData(itData, "autoCountryPlayMode2");
									}
									return 1;
								} else {
									MyApp.saveLog("autoWorldPlayMode 进入边界播报控制 ", "autoTourControl.log");
									String strText = "";
									VoiceDataReturn vdReturn = null;
									if (lastCity == null) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									} else if (soMainCity.getTourId() != lastCity.getTourId() && soMainCity.getTourType() == 0) {
										vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
										lastCity = soMainCity;
										MyApp.saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
										//把他保存下
										GlobalParam.getInstance().setLastITData(soMainCity);
									}

									if (vdReturn != null) {
										final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {

											@Override
											public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
												VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
												ITourData itData = vdReturn.getITourData();
												if (itData != null) {
													MyApp.getInstance().startVibrato();
													if (itData.isAudioLocalExist()) {
														MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
														MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
														GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
													} else {
														//亦者把文字转化为语音
														String strText = vdReturn.getTextBody();
														if (!strText.equals("")) {
															MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
															MyApp.getInstance().getTtsService()
																	.startTrueVoicePlayByText(itData, strText);
														}
													}
												}
											}
										}

										);
										audioPlayAsyncTask.execute();
									} else {
										MyApp.saveLog("autoWorldPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
										// With no boundary announcement to play, the ordinary
										// scene announcement is tried instead.
										return autoCompPlayMode();
									}
								}
							} else {
								return 1;
							}

						} else {
							//不在国家范围内时，第一次先播放它的总体介绍
							if (lastMain == null) {
								final ITourData itData = soMain;
								VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itData, OtherUtil.getLangType(itData.getTtsBrief()));
								MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " +
										vdReturn.isTrueVoice(), "logtts.txt");
								if (!TtsService.autoModeMatch(1)) //语言模式可以匹配。
								{
									// Returning before lastMain is set means the overview is
									// retried on the next call.
									return 1;
								}
								final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
											@Override
											public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
												VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
												ITourData itData = vdReturn.getITourData();
												if (itData != null) {
													MyApp.getInstance().startVibrato();
													if (itData.isAudioLocalExist()) {
														MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
														MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
														GlobalParam.getInstance().addPointTagByTourData(itData, "autoCityPlayMode()");
													} else {
														//亦者把文字转化为语音
														String strText = vdReturn.getTextBody();
														if (!strText.equals("")) {
															MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
															MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
														}
													}
												}
											}
										}

								);
								audioPlayAsyncTask.execute();
								lastMain = soMain;
							}
							return 1;
						}
					}

				}
			}

			return toReturn;
		}
		return toReturn;
	}

	/**
	 * Unlike the other modes, this one refreshes soMainCity from FenceTool on every call, before
	 * the network and location checks. Returns 1 when no object or data is found.
	 */
	public static int autoWorldPlayMode() {
		int toReturn = 0;
		if (!isMediaPlaying()) {
			MyApp.saveLog("autoWorldPlayMode called", "autoTourControl.log");
			soMainCity = FenceTool.getCurrentMainObject();
			MyApp.saveLog("autoWorldPlayMode called 1111", "autoTourControl.log");

			if (soMainCity != null) {
				MyApp.saveLog("autoWorldPlayMode called 1111" + soMainCity.getTourName(), "autoTourControl.log");

				final ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
				if (itData == null) {
					MyApp.saveLog("autoWorldPlayMode called 2222" + soMainCity.getTourName(), "autoTourControl.log");

					int ret = checkNetworkStatus();
					if (ret != 1 && ret != 2 && !NewGuidMapActivity_SdkMapNew.noNetworkWarning_data) {
						Intent mIntent = new Intent("Guide_no_network_for_data");
						mIntent.putExtra("playname", soMainCity.getTourName());
						MyApp.getInstance().sendBroadcast(mIntent);
					}
					MyApp.saveLog("autoWorldPlayMode called before return 1", "autoTourControl.log");
					return 1;
				} else {
					MyApp.saveLog("autoWorldPlayMode = " + soMainCity.getTourName(), "autoTourControl.log");
					MyApp.saveLog("ThreeNetWorkCondition(itMainScene)=" + MyApp.ThreeNetWorkCondition(itData), "autoTourControl.log");

					if (MyApp.ThreeNetWorkCondition(itData)) {
						if (!NewGuidMapActivity_SdkMapNew.noNetworkWarning_play) {
							MyApp.createNetworkWarningDialog(itData);
						} else {
							GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
						}
						MyApp.saveLog("讯飞在线播报，但没有网络，****跳过播放 " + itData.getTourName(), "autoTourControl.log");
						return 1;
					} else {
						// If the rough location is not ready, nothing is announced and 0 is
						// returned.
						if (GlobalParam.getInstance().locationReady_rough()) {
							GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
							if (Math.abs(coord.getLatitude()) < 0.01 | Math.abs(coord.getLongitude()) < 0.01) {
								return toReturn;
							} else {
								MyApp.saveLog("autoWorldPlayMode 进入边界播报控制 ", "autoTourControl.log");
								VoiceDataReturn vdReturn = null;
								String strText = "";
								if (lastCity == null) {
									vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
									MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice() 2 = " +
											vdReturn.isTrueVoice(), "logtts.txt");
									lastCity = soMainCity;
									//把他保存下
									GlobalParam.getInstance().setLastITData(soMainCity);
								} else if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {
									vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
									lastCity = soMainCity;
									MyApp.saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
									//把他保存下
									GlobalParam.getInstance().setLastITData(soMainCity);
								}

								if (vdReturn != null) {

									// lastCity is already updated at this point. If the language
									// mode does not match, this city's introduction is not offered
									// again until the city changes.
									if (!TtsService.autoModeMatch(1)) //语言模式可以匹配。
									{
										return 1;
									}
									final AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
										@Override
										public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
											VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
											ITourData itData = vdReturn.getITourData();
											if (itData != null) {
												MyApp.getInstance().startVibrato();
												if (itData.isAudioLocalExist()) {
													MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
													MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
													GlobalParam.getInstance().addPointTagByTourData(itData, "autoWorldPlayMode");
												} else {
													//亦者把文字转化为语音
													String strText = vdReturn.getTextBody();
													if (!strText.equals("")) {
														MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText);
													}
												}
											}
										}
									}

									);
									audioPlayAsyncTask.execute();
								} else {
									MyApp.saveLog("autoWorldPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
									return autoCompPlayMode();
								}
							}

						}
					}
				}

			} else {
				MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
				return 1;
			}
		}
		return toReturn;
	}
}
