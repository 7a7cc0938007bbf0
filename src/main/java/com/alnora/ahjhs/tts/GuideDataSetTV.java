package com.alnora.ahjhs.tts;

import android.location.Location;
import android.util.Log;

import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.trace.TracePointFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the resolved clip paths of one voice package; all getters read these fields and do not
 * touch the file system except through isFileExist.
 */
public class GuideDataSetTV {

	String TAG = "GuideSetTrueVoice";
	/**
	 * Last path segment of the package folder; printMe is the only reader.
	 */
	private String name = "";

	// 音频文件name
	private final String LEFT = "left";
	/**
	 * Clip file names, joined to the package folder by init; the matching str* fields hold the
	 * full paths and stay empty until init gets that far in its chain of checks.
	 */
	private final String LEFTBACK = "leftback";
	private final String LEFTFRONT = "leftfront";
	private final String RIGHT = "right";
	private final String RIGHTBACK = "rightback";
	private final String RIGHTFRONT = "rightfront";
	private final String FRONT = "front";
	private final String BACK = "back";
	private final String START = "start";
	/**
	 * Full direction clip paths, picked by getDirectPath from an angle.
	 */
	private String strLeft = "";
	private String strLeftBack = "";
	private String strLeftFront = "";
	private String strRight = "";
	private String strRightBack = "";
	private String strRightFront = "";
	private String strBack = "";
	private String strFront = "";
	/**
	 * Default greeting path from getStartDefault; getStartReading falls back to it whenever an
	 * item names no greeting or names one that is not in the map.
	 */
	private String strStart = "";
	/**
	 * Maps a greeting key to an absolute file path. A file named "start_morning" gives key
	 * "morning", and a file named exactly "start" keeps key "start". It is filled once, by the
	 * first initStartMap call.
	 */
	HashMap<String, String> startHashMap = new HashMap<String, String>();

	// 到达景点时的提示语音
	private final String txt_reach_spot_1_1 = "1_txt_reach_spot_1_1";
	/**
	 * Full path of the arrival prompt, played before the item name in getInfoEnterSpot.
	 */
	private String str_txt_reach_spot_1_1 = "";

	// 进入城市边界时的提示语音
	private final String txt_reach_city_2_1 = "2_txt_reach_city_2_1";
	private final String txt_reach_city_2_2 = "2_txt_reach_city_2_2";

	/**
	 * The _1 path is played before the item name and the _2 path after it; the same pairing holds
	 * for the out-city, in-city, reach-scene and scene-outside fields below.
	 */
	private String str_txt_reach_city_2_1 = "";
	private String str_txt_reach_city_2_2 = "";

	// 离开城市边界时的提示语音
	private final String txt_out_city_2_1 = "3_txt_out_city_2_1";
	private final String txt_out_city_2_2 = "3_txt_out_city_2_2";

	private String str_txt_out_city_2_1 = "";
	private String str_txt_out_city_2_2 = "";

	// 进入城市时的提示语音
	private final String txt_in_city_2_1 = "4_txt_in_city_2_1";
	private final String txt_in_city_2_2 = "4_txt_in_city_2_2";

	private String str_txt_in_city_2_1 = "";
	private String str_txt_in_city_2_2 = "";

	// 到达景区边界时的提示语音
	private final String txt_reach_scene_2_1 = "5_txt_reach_scene_2_1";
	private final String txt_reach_scene_2_2 = "5_txt_reach_scene_2_2";

	private String str_txt_reach_scene_2_1 = "";
	private String str_txt_reach_scene_2_2 = "";

	// 离开景区边界时的提示语音
	private final String txt_scene_outside_2_1 = "6_txt_scene_outside_2_1";
	private final String txt_scene_outside_2_2 = "6_txt_scene_outside_2_2";

	private String str_txt_scene_outside_2_1 = "";
	private String str_txt_scene_outside_2_2 = "";

	// 更多拓展项的提示语音
	private final String txt_more_extension = "txt_more_extension";

	/**
	 * Set by init without an existence check. getInfoEnterScene and getSpotSpeak check the file
	 * before adding extensions, but getExtReadingAll adds this path whatever it holds.
	 */
	private String str_txt_more_extension = "";

	/**
	 * Subfolder whose file names are integer distance thresholds; getDistancePath compares them
	 * with a distance in meters from Location.distanceBetween.
	 */
	private final String strRangeFolder = "range" + File.separator;// 本文件夹存放的是距离
	/**
	 * Distance thresholds, sorted ascending by initRange so getDistancePath can take the first one
	 * above the distance.
	 */
	private List<Integer> rangeList = new ArrayList<Integer>();
	/**
	 * Always ends with the separator, so file names can be appended directly.
	 */
	private String strPackageLocation = "";

	/**
	 * Only derives names and does no existence checks. For example, "/sdcard/pkg" gives name "pkg"
	 * and strPackageLocation "/sdcard/pkg/", and "/sdcard/pkg/" is kept as it is.
	 */
	public GuideDataSetTV(String PackageLocation) {

		File file = new File(PackageLocation);
		String strName = file.getName();
		Log.e(TAG, "GuideSetTrueVoice strName=" + strName);
		Log.e(TAG,
				"GuideSetTrueVoice file.getAbsolutePath()="
						+ file.getAbsolutePath());
		name = strName;
		if (PackageLocation.endsWith(File.separator)) {
			strPackageLocation = PackageLocation;
		} else {
			strPackageLocation = PackageLocation + File.separator;
		}

	}

	// 初始化导览语音包
	public boolean init() {

		// Checks the folder given to the constructor.
		return init(strPackageLocation);

	}

	/**
	 * Returns true only when the folder exists, a greeting clip is found, the range folder yields
	 * at least one band, and all eight direction clips and ten prompt files exist. The checks run
	 * in sequence and stop at the first missing file, so the later path fields keep their earlier
	 * values.
	 */
	public boolean init(String strPackageLocation) {

		boolean result = false;

		if (isDirExist(strPackageLocation)) {
			String strPack = strPackageLocation;
			if (!strPack.endsWith(File.separator)) {
				strPack = strPack + File.separator;
			}
			Log.e(TAG, "init strPack=" + strPack);

			// Gets the raw argument; initStartMap scans only while the map is empty, so a second
			// init call reuses the first scan.
			initStartMap(strPackageLocation);
			strStart = getStartDefault();
			// An empty default, which happens when no start* file exists, fails isFileExist and so
			// fails init.
			if (isFileExist(strStart)) {
				Log.e(TAG, "init strStart=" + strStart);
				File fileRange = new File(strPack + strRangeFolder);

				// Each file name in the range folder goes through Integer.parseInt, so a
				// non-numeric name throws NumberFormatException out of init.
				if (initRange(fileRange)) {
					// 指路语音
					strLeft = strPack + LEFT;
					if (isFileExist(strLeft)) {

						strLeftBack = strPack + LEFTBACK;
						if (isFileExist(strLeftBack)) {

							strLeftFront = strPack + LEFTFRONT;
							if (isFileExist(strLeftFront)) {

								strRight = strPack + RIGHT;
								if (isFileExist(strRight)) {

									strRightBack = strPack + RIGHTBACK;
									if (isFileExist(strRightBack)) {

										strRightFront = strPack + RIGHTFRONT;
										if (isFileExist(strRightFront)) {

											strFront = strPack + FRONT;
											if (isFileExist(strFront)) {

												strBack = strPack + BACK;
												if (isFileExist(strBack)) {

													// 提示语音
													if (isFileExist(strLeft)) {
														str_txt_reach_spot_1_1 = strPack
																+ txt_reach_spot_1_1;
														if (isFileExist(str_txt_reach_spot_1_1)) {
															str_txt_reach_city_2_1 = strPack
																	+ txt_reach_city_2_1;
															if (isFileExist(str_txt_reach_city_2_1)) {
																str_txt_reach_city_2_2 = strPack
																		+ txt_reach_city_2_2;
																if (isFileExist(str_txt_reach_city_2_2)) {
																	str_txt_out_city_2_1 = strPack
																			+ txt_out_city_2_1;
																	if (isFileExist(str_txt_out_city_2_1)) {
																		str_txt_out_city_2_2 = strPack
																				+ txt_out_city_2_2;
																		if (isFileExist(str_txt_out_city_2_2)) {
																			str_txt_in_city_2_1 = strPack
																					+ txt_in_city_2_1;
																			if (isFileExist(str_txt_in_city_2_1)) {
																				str_txt_in_city_2_2 = strPack
																						+ txt_in_city_2_2;
																				if (isFileExist(str_txt_in_city_2_2)) {
																					str_txt_reach_scene_2_1 = strPack
																							+ txt_reach_scene_2_1;
																					if (isFileExist(str_txt_reach_scene_2_1)) {
																						str_txt_reach_scene_2_2 = strPack
																								+ txt_reach_scene_2_2;
																						if (isFileExist(str_txt_reach_scene_2_2)) {
																							str_txt_scene_outside_2_1 = strPack
																									+ txt_scene_outside_2_1;
																							if (isFileExist(str_txt_scene_outside_2_1)) {
																								str_txt_scene_outside_2_2 = strPack
																										+ txt_scene_outside_2_2;
																								if (isFileExist(str_txt_scene_outside_2_2)) {

																									// This is the only point that sets result to true,
																									// and it is reached only after every file check
																									// before it has passed.
																									str_txt_more_extension = strPack
																											+ txt_more_extension;
																									result = true;
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;

	}

	// 在初始化的时候 分析文件夹里面的strat文件，存入hash，以后直接用就可以了
	private void initStartMap(String strPackageLocation) {
		Log.e("getStartReading", " initStartMap called");
		if (startHashMap.isEmpty()) {
			File fileFolder = new File(strPackageLocation);
			File[] fileList = fileFolder.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				Log.e("getStartReading",
						" initStartMap file=" + file.getAbsolutePath());
				if (file.isFile()) {
					if (file.getName().startsWith("start")) {
						String strKey = file.getName().replace("start_", "");
						startHashMap.put(strKey,
								file.getAbsolutePath());
						Log.e("getStartReading",
								i + " start =" + strKey + " "
										+ file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Prefers the entry with key "start", which comes from a file named exactly "start". Otherwise
	 * it takes the first entry in HashMap iteration order, which is unspecified. An empty map
	 * gives "".
	 */
	private String getStartDefault() {
		String str = "";
		str = startHashMap.get("start");
		if (str == null || str.equals("")) {
			Iterator<Map.Entry<String, String>> iter = startHashMap.entrySet()
					.iterator();
			if (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				str = val;

			} else {
				str = "";
			}
		}
		return str;
	}

	/**
	 * True only for an existing regular file; a directory or a path that does not exist gives
	 * false.
	 */
	private boolean isFileExist(String strPath) {
		boolean b = false;
		Log.e(TAG, "isFileExist strPath=" + strPath);
		File file = new File(strPath);
		if (file.exists() && file.isFile()) {
			b = true;
			Log.e(TAG, "isFileExist true ");
		} else {
			Log.e(TAG, "isFileExist false ");
		}
		return b;
	}

	/**
	 * True only for an existing directory; a regular file gives false.
	 */
	private boolean isDirExist(String strPath) {
		boolean b = false;
		Log.e(TAG, "isDirExist strPath=" + strPath);
		File file = new File(strPath);
		if (file.exists() && file.isDirectory()) {
			b = true;
			Log.e(TAG, "isDirExist true ");
		} else {
			Log.e(TAG, "isDirExist false ");
		}
		return b;
	}

	/**
	 * True when the folder exists and lists at least one entry. The list is cleared first so a
	 * repeated init does not duplicate bands. For example, entries "1000", "50" and "200" become
	 * [50, 200, 1000].
	 */
	private boolean initRange(File fileRange) {
		boolean result = false;
		if (fileRange.exists()) {
			File[] fileList = fileRange.listFiles();

			if (fileList.length != 0) {
				rangeList.clear();
				for (int i = 0; i < fileList.length; i++) {
					int irange = Integer.parseInt(fileList[i].getName());
					rangeList.add(irange);
					Log.e(TAG, i + " irange=" + irange);

				}
				Collections.sort(rangeList);
				for (int i = 0; i < rangeList.size(); i++) {
					Log.e(TAG,
							i + "rangeList irange="
									+ String.valueOf(rangeList.get(i)));

				}
				result = true;
			}

		}
		return result;

	}

	// 音频开头部分（景点名称）的时长
	private int getHeadTime(ITourData td) {
		int iHeadTime = 0;
		if (td == null) {
			iHeadTime = 0;
		} else {
			if (td.getAudioHead() > 0) {
				MyApp.saveLog(" getHeadTime" + td.getTourName()
						+ " gethead directly=" + td.getAudioHead(),
						"getHeadTime.log");
				iHeadTime = td.getAudioHead();
			} else {
				String strName = td.getTourName();
				int iLength = strName.length();
				// Names containing this escaped string are counted as three characters whatever
				// their real length.
				if (strName.contains("\u9f99\u817e\u82d1")) {
					iLength = 3;
				}
				boolean bChinese = OtherUtil.isChinese2(strName);
				if (!bChinese) {
					// 如果不是汉字
					iHeadTime = 100 + (iLength) * 64 + 500;
				} else {
					iHeadTime = 300 + (iLength) * 250 + 800;
				}
				MyApp.saveLog(strName + " " + td.getTourId() + " " + iHeadTime,
						"getHeadTime.log");
			}
		}

		return iHeadTime;

	}

	/**
	 * Items with complex content are handed to getSpotSpeak with auto play on. Other items get the
	 * greeting, the arrival prompt, the head of their audio and the distance band clip, in that
	 * order.
	 */
	public VoiceDataReturn getInfoEnterSpot(ITourData td, boolean isUrl) {

		VoiceDataReturn vdReturn = null;
		// 如果进入一个景点时有互动内容，按景点讲解播报
		if(td.getComplexNum()>0)
		{
			vdReturn = getSpotSpeak(td, true, isUrl) ;
		}
		else
		{
			vdReturn = new VoiceDataReturn();

			
			vdReturn.setITourData(td);
			// When isUrl is true the remote URL replaces the local path; every builder below makes
			// the same choice.
			String strTrueVoicePath = td.getAudioPath_only();
			if (isUrl == true) {
				strTrueVoicePath = td.getAudioUrl();
			}

			int iHeadTime = getHeadTime(td);

			List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
			VoiceUnit vu = new VoiceUnit();
			// strat
			String strStart = getStartReading(td);
			vu.setPath(strStart);
			listVu.add(vu);

			// 到达提示
			VoiceUnit vu1 = new VoiceUnit();
			vu1.setPath(str_txt_reach_spot_1_1);
			listVu.add(vu1);

			// 景点名称
			VoiceUnit vu2 = new VoiceUnit();
			vu2.setPath(strTrueVoicePath);
			// Type 0 with start 0 and the head time as the end plays only the spoken name. The
			// body units use type 1 with the head time as the start.
			vu2.setType(0);
			vu2.setStartTime(0);// 从头开始播
			vu2.setEndTime(iHeadTime);
			listVu.add(vu2);

			// Distance
			VoiceUnit vu3 = new VoiceUnit();
			String strDistancePath = getDistancePath(td);
			vu3.setPath(strDistancePath);
			listVu.add(vu3);

			//如果有互动内容，播放互动内容
			List<VoiceUnit> voiceList = getExtReadingAll(td);
			if (voiceList != null && voiceList.size() > 0) {
				listVu.addAll(voiceList);
			}

			vdReturn.addTrueVoiceAll(listVu);
			MyApp.saveLog("getInfoEnterSpot getTrueVoiceAll().size()="
					+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		}

		return vdReturn;
	}

	/**
	 * Entering a city boundary: greeting, prompt 2_1, the name head, then prompt 2_2. Nothing
	 * further of the item's audio follows.
	 */
	public VoiceDataReturn getInfoSceneEnterCity(ITourData td, boolean isUrl) {// 进入一个城市时
		VoiceDataReturn vdReturn = new VoiceDataReturn();

		vdReturn.setITourData(td);
		MyApp.saveLog("getInfoSceneEnterCity before call td.getAudioPath_only() ","logtts.txt");
		String strTrueVoicePath = td.getAudioPath_only();
		if (isUrl == true) {
			strTrueVoicePath = td.getAudioUrl();
		}
		MyApp.saveLog("getInfoSceneEnterCity after call td.getAudioPath_only() strTrueVoicePath="+strTrueVoicePath,"logtts.txt");
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		// strat
		String strStart = getStartReading(td);
		vu.setPath(strStart);
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_reach_city_2_1);
		listVu.add(vu1);

		// 景点名称
		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);// 从头开始播
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_reach_city_2_2);
		listVu.add(vu3);

		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getInfoSceneEnterCity getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * Leaving a city boundary: the same four units with the out-city prompts, then the audio body
	 * unless a PointTag exists.
	 */
	public VoiceDataReturn getInfoOutofcity(ITourData td, boolean isUrl) {// 离开一个城市时
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);// 设置前台显示用的节点数据
		String strTrueVoicePath = td.getAudioPath_only();
		if (isUrl == true) {
			strTrueVoicePath = td.getAudioUrl();
		}
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		// strat
		String strStart = getStartReading(td);
		vu.setPath(strStart);
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_out_city_2_1);
		listVu.add(vu1);

		// 景点名称
		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);// 从头开始播
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_out_city_2_2);
		listVu.add(vu3);

		// 没有标记时播放名称之后的描述
		td.getTourId();
		// A PointTag found for this parent id and name suppresses the body unit; without one, the
		// audio continues from the head time.
		PointTag pointTag = GlobalParam.getInstance().getPointTag(
				td.getParentId(), td.getTourName());
		if (pointTag == null) {
			VoiceUnit vu4 = new VoiceUnit();
			vu4.setPath(strTrueVoicePath);
			vu4.setType(1);
			vu4.setStartTime(iHeadTime);
			listVu.add(vu4);
			vdReturn.setITourData(td);
		}
		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getInfoOutofcity getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * Entering a city: the in-city prompts around the name head, the body when no PointTag exists,
	 * then any extension clips from getExtReadingAll appended last.
	 */
	public VoiceDataReturn getInfoInCity(ITourData td, boolean isUrl) {// 刚进入一个城市时
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);// 设置前台显示用的节点数据
		String strTrueVoicePath = td.getAudioPath_only();
		if (isUrl == true) {
			strTrueVoicePath = td.getAudioUrl();
		}
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		// strat
		String strStart = getStartReading(td);
		vu.setPath(strStart);
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_in_city_2_1);
		listVu.add(vu1);

		// 景点名称
		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);// 从头开始播
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_in_city_2_2);
		listVu.add(vu3);

		// 没有标记时播放名称之后的描述
		PointTag pointTag = GlobalParam.getInstance().getPointTag(
				td.getParentId(), td.getTourName());
		if (pointTag == null) {
			VoiceUnit vu4 = new VoiceUnit();
			vu4.setPath(strTrueVoicePath);
			vu4.setType(1);
			vu4.setStartTime(iHeadTime);
			listVu.add(vu4);
		}
		vdReturn.setITourData(td);

		//进入城市的时候 ，如果有录音。在文字后面播放
		List<VoiceUnit> voiceListExtension = getExtReadingAll(td);
		if (voiceListExtension != null && voiceListExtension.size() > 0) {
			listVu.addAll(voiceListExtension);
		}

		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getInfoInCity getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * Reaching a scene boundary. Type 2 items are cast to SceneObject and use their scene-specific
	 * audio; other types use the ordinary item audio. The iDistance argument is not read.
	 */
	public VoiceDataReturn getInfoEnterScene(ITourData td, int iDistance,
			boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);// 设置前台显示用的节点数据
		MyApp.saveLog("getInfoEnterScene 1 ", "logtts.txt");
		String strTrueVoicePath = "";
		if (td.getTourType() == 2) {
			SceneObject os = (SceneObject) td;
			strTrueVoicePath = os.getAudioPath_Scene_only();
			if (isUrl == true) {
				strTrueVoicePath = os.getSceneAudioUrl();
			}
		} else {
			strTrueVoicePath = td.getAudioPath_only();
			if (isUrl == true) {
				strTrueVoicePath = td.getAudioUrl();
			}
		}

		MyApp.saveLog("getInfoEnterScene 2 ", "logtts.txt");
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		// strat
		String strStart = getStartReading(td);
		vu.setPath(strStart);
		listVu.add(vu);

		MyApp.saveLog("getInfoEnterScene 3 ", "logtts.txt");

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_reach_scene_2_1);
		listVu.add(vu1);

		MyApp.saveLog("getInfoEnterScene 4 ", "logtts.txt");

		// 景点名称
		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);// 从头开始播
		vu2.setEndTime(iHeadTime);
		MyApp.saveLog("getInfoEnterScene 5 ", "logtts.txt");
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_reach_scene_2_2);
		listVu.add(vu3);

		MyApp.saveLog("getInfoEnterScene 6 ", "logtts.txt");

		td.getTourId();
		{
			// 没有标记时播放名称之后的描述以及拓展内容
			PointTag pointTag = GlobalParam.getInstance().getPointTag(
					td.getParentId(), td.getTourName());
			if (pointTag == null) {
				MyApp.saveLog("getInfoEnterScene 7 ", "logtts.txt");
				VoiceUnit vu4 = new VoiceUnit();
				vu4.setPath(strTrueVoicePath);
				vu4.setType(1);
				vu4.setStartTime(iHeadTime);
				listVu.add(vu4);
				vdReturn.setITourData(td);
				MyApp.saveLog("getInfoEnterScene 8 ", "logtts.txt");
				// Extension clips are added only when there is no PointTag, the more-extension
				// prompt file exists and the item has complex entries.
				if (isFileExist(str_txt_more_extension)) {
					if (td.getComplexNum() > 0) {
						listVu.addAll(getExtReadingAll(td));

					}
				}
			}
		}

		MyApp.saveLog("getInfoEnterScene 9 ", "logtts.txt");

		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getInfoEnterScene getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * Leaving a scene boundary: the scene-outside prompts around the name head, then the body when
	 * no PointTag exists.
	 */
	public VoiceDataReturn getInfoOutsideScene(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);// 设置前台显示用的节点数据
		String strTrueVoicePath = td.getAudioPath_only();
		if (isUrl == true) {
			strTrueVoicePath = td.getAudioUrl();
		}
		MyApp.saveLog("getInfoOutsideScene strTrueVoicePath="
				+ strTrueVoicePath, "logtts.txt");
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		// strat
		String strStart = getStartReading(td);
		vu.setPath(strStart);
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_scene_outside_2_1);
		listVu.add(vu1);

		// 景点名称
		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);// 从头开始播
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_scene_outside_2_2);
		listVu.add(vu3);

		// 没有标记时播放名称之后的描述
		td.getTourId();
		PointTag pointTag = GlobalParam.getInstance().getPointTag(
				td.getParentId(), td.getTourName());
		if (pointTag == null) {
			VoiceUnit vu4 = new VoiceUnit();
			vu4.setPath(strTrueVoicePath);
			vu4.setType(1);
			vu4.setStartTime(iHeadTime);
			listVu.add(vu4);
			vdReturn.setITourData(td);
		}
		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getInfoOutsideScene getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * Without a ready rough location, auto play is switched off and the result is just the whole
	 * audio played from 0. With auto play on, the result is greeting, name head, an optional
	 * direction clip, the distance clip, the body, and then extensions when allowed.
	 */
	public VoiceDataReturn getSpotSpeak(ITourData td, boolean bIsAutoPlay,
			boolean isUrl) {
		MyApp.saveLog("getDirection called and bIsAutoPlay input = "
				+ bIsAutoPlay, "logtts.txt");
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);// 设置前台显示用的节点数据
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (mGlobalParam.locationReady_rough() == false) {
			bIsAutoPlay = false;
		}
		MyApp.saveLog(
				"getDirection called and bIsAutoPlay after location check= "
						+ bIsAutoPlay, "logtts.txt");
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(),
				mGlobalParam.getLocationRough().getLongitude(),
				td.getTourLat(), td.getTourLng(), results1);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		// TrueVoice
		String strTrueVoiceUrl = td.getAudioUrl();
		String strAudioPath = td.getAudioPath_only();
		if (isUrl == true) {
			strAudioPath = td.getAudioUrl();
		}
		// A scene item in walk mode uses the scene audio path and scene URL instead of the
		// ordinary ones.
		if (td.getTourType() == 2 && GlobalParam.getInstance().isWalkMode()) {
			// 当是场景且并且是行进模式的时候。仅仅播行进模式audio
			SceneObject os = (SceneObject) td;
			strAudioPath = os.getAudioPath_Scene_only();
			strTrueVoiceUrl = os.getSceneAudioUrl();
			if (isUrl == true) {
				strAudioPath = strTrueVoiceUrl;
			}
		}
		if (bIsAutoPlay) {
			int iHeadTime = getHeadTime(td);

			// strat
			String strStart = getStartReading(td);
			vu.setPath(strStart);
			listVu.add(vu);
			MyApp.saveLog("1 path=" + vu.getPath(), "logtts.txt");

			// TrueVoiceIntro
			VoiceUnit vu1 = new VoiceUnit();
			vu1.setPath(strAudioPath);
			vu1.setStartTime(0);
			vu1.setEndTime(iHeadTime);
			vu1.setType(0);
			listVu.add(vu1);
			MyApp.saveLog("2 path=" + vu1.getPath(), "logtts.txt");

			// Direction

			int iAngleMan = TracePointFilter.getWalkingDirection();
			MyApp.saveLog("======> TourName=" + td.getTourName(),
					"angletest.log");
			TracePointFilter.getWalkingDirectionTest();
			// 纬度，经度，行走方向角
			int iAngle = TracePointFilter.getDirectionAngle(td.getTourLat(),
					td.getTourLng(), iAngleMan);
			// Only a positive angle adds a direction clip, so 0 and negative results add none.
			if (iAngle > 0) {

				VoiceUnit vu2 = new VoiceUnit();
				String strDirectPath = getDirectPath(iAngle);
				vu2.setPath(strDirectPath);
				listVu.add(vu2);
				MyApp.saveLog("3 path=" + vu2.getPath(), "logtts.txt");
			}

			// Distance

			VoiceUnit vu3 = new VoiceUnit();
			String strDistancePath = getDistancePath(td);
			vu3.setPath(strDistancePath);
			listVu.add(vu3);
			MyApp.saveLog("4 path=" + vu3.getPath(), "logtts.txt");

			// contentFromHereTrueVoice
			VoiceUnit vu5 = new VoiceUnit();
			vu5.setPath(strAudioPath);
			vu5.setStartTime(iHeadTime);// 从开头部分之后播放
			vu5.setType(1);
			listVu.add(vu5);
			MyApp.saveLog("5 path=" + vu5.getPath(), "logtts.txt");
			// Extensions also require MyApp.inScene(td) to be true and at least one complex entry.
			if (isFileExist(str_txt_more_extension)) {
				boolean bInScene = MyApp.inScene(td);
				
				MyApp.saveLog("5 bInScene="
						+ bInScene, "logtts.txt");
				if (td.getComplexNum() > 0 && bInScene) {
					listVu.addAll(getExtReadingAll(td));
				}
			}

		} else {
			// contentFromHereTrueVoice
			VoiceUnit vu1 = new VoiceUnit();
			vu1.setPath(strAudioPath);
			vu1.setStartTime(0);// 从头开始播
			vu1.setType(1);
			listVu.add(vu1);
		}

		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getSpotSpeak getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * A single type 1 unit that plays the item's whole audio from the start, with no greeting or
	 * prompts.
	 */
	public VoiceDataReturn getInfoDirect(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);// 设置前台显示用的节点数据
		String strTrueVoicePath = td.getAudioPath_only();
		if (isUrl == true) {
			strTrueVoicePath = td.getAudioUrl();
		}
		MyApp.saveLog("getInfoOutsideScene strTrueVoicePath="
				+ strTrueVoicePath, "logtts.txt");
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
		VoiceUnit vu = new VoiceUnit();
		vu.setPath(strTrueVoicePath);
		vu.setType(1);
		vu.setStartTime(0);// 从头开始播
		listVu.add(vu);
		vdReturn.setITourData(td);
		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog("getInfoOutsideScene getTrueVoiceAll().size()="
				+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * Appends the recommended complex clips. When the item has more complex entries than
	 * recommended clips, it then appends the greeting and the more-extension prompt. For example,
	 * 5 entries with 2 recommended give 4 units, while 3 entries that are all recommended give
	 * just those 3 clips. Zero entries give an empty list.
	 */
	private List<VoiceUnit> getExtReadingAll(ITourData td) {

		List<VoiceUnit> listVuExt = new ArrayList<VoiceUnit>();

		if (td.getComplexNum() > 0) {// 当有互动节点的时候
			// 播放extension
			listVuExt.addAll(getExtReading(td));

			if (td.getComplexNum() > listVuExt.size()) {
				// Start.开始介绍
				VoiceUnit vu = new VoiceUnit();
				String strStart = getStartReading(td);
				vu.setPath(strStart);
				listVuExt.add(vu);
				MyApp.saveLog("6 strStart path=" + vu.getPath(), "logtts.txt");

				VoiceUnit vu1 = new VoiceUnit();
				vu1.setPath(str_txt_more_extension);
				vu1.setStartTime(0);
				vu1.setType(1);
				listVuExt.add(vu1);
				MyApp.saveLog("7 str_txt_more_extension path="
						+ vu1.getPath(), "logtts.txt");
			} else {
				MyApp.saveLog("7 no unread complex ", "logtts.txt");
			}
		}

		return listVuExt;

	}

	/**
	 * Keeps only entries whose recommended flag is 1, in list order, setting both the local path
	 * and the URL so the player can use either.
	 */
	private List<VoiceUnit> getExtReading(ITourData td) {
		List<VoiceUnit> listVuExt = new ArrayList<VoiceUnit>();
		// 加入推荐的互动节点音频
		if (td != null && td.getComplexNum() > 0) {
			List<ComplexObject> complexList = td.getComplexList();
			for (int i = 0; i < complexList.size(); i++) {
				ComplexObject complexObject = complexList.get(i);
				if (complexObject.recommended == 1) {
					VoiceUnit vu = new VoiceUnit();
					String strAudioPath = complexObject.getComplexAudioPath();
					String strAudioUrl = complexObject.getComplexAudioUrl();

					vu.setPath(strAudioPath);
					vu.setPathUrl(strAudioUrl);
					vu.setStartTime(0);
					vu.setType(1);
					listVuExt.add(vu);
					MyApp.saveLog(
							"getExtReading added getComplexAudioUrl="
									+ complexObject.getComplexAudioUrl(),
							"logtts.txt");
				}
			}

		}

		return listVuExt;
	}

	// 根据方向角获取方位语音路径
	private String getDirectPath(int iAngleOut) {
		String strOut = "";
		MyApp.saveLog("iAngleOut=" + iAngleOut, "logtts.txt");
		if (iAngleOut < 15 || iAngleOut >= 345) {
			strOut = strFront;
		} else {
			if (iAngleOut < 75) {
				strOut = strRightFront;
			} else if (iAngleOut < 105) {
				strOut = strRight;
			} else if (iAngleOut < 165) {
				strOut = strRightBack;
			} else if (iAngleOut < 195) {
				strOut = strBack;
			} else if (iAngleOut < 255) {
				strOut = strLeftBack;
			} else if (iAngleOut < 285) {
				strOut = strLeft;
			} else if (iAngleOut < 345) {
				strOut = strLeftFront;
			}
		}
		MyApp.saveLog("strOut=" + strOut, "logtts.txt");
		return strOut;
	}

	/**
	 * Picks the smallest band strictly above the rough-location distance to the item, or the
	 * largest band when the distance exceeds them all. With bands [50, 200, 1000], 120 m gives
	 * range/200, 50 m gives range/200 and 1500 m gives range/1000. An empty band list gives "".
	 * The path is always built from the constructor's folder.
	 */
	private String getDistancePath(ITourData td) {
		float[] results = new float[1];

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		MyApp.saveLog("getDistancePath  td.getTourLat()=" + td.getTourLat(),
				"logtts.txt");
		MyApp.saveLog("getDistancePath  td.getTourLng()=" + td.getTourLng(),
				"logtts.txt");
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(),
				mGlobalParam.getLocationRough().getLongitude(),
				td.getTourLat(), td.getTourLng(), results);
		float f = results[0];
		MyApp.saveLog("getDistancePath meter f=" + f, "logtts.txt");
		MyApp.saveLog("getDistancePath meter rangeList.size()="
				+ rangeList.size(), "logtts.txt");
		String strDistancePath = "";
		int iSize = rangeList.size();
		// 取第一个大于当前距离的档位，超出则取最大档位
		for (int i = 0; i < iSize; i++) {
			if (f < rangeList.get(i)) {
				strDistancePath = strPackageLocation + strRangeFolder
						+ String.valueOf(rangeList.get(i));
				break;
			}
		}
		if (strDistancePath.equals("") && iSize > 0) {
			strDistancePath = strPackageLocation + strRangeFolder
					+ String.valueOf(rangeList.get(iSize - 1));
		}
		return strDistancePath;
	}

	// / 调试模式打印数据
	public void printMe() {
		String strMsg = "name=" + name + "\r\n txt_reach_spot_1_1="
				+ str_txt_reach_spot_1_1 + "\r\n txt_reach_city_2_1="
				+ str_txt_reach_city_2_1 + "\r\n txt_reach_city_2_2="
				+ str_txt_reach_city_2_2 + "\r\n txt_out_city_2_1="
				+ str_txt_out_city_2_1 + "\r\n txt_out_city_2_2="
				+ str_txt_out_city_2_2 + "\r\n txt_in_city_2_1="
				+ str_txt_in_city_2_1 + "\r\n txt_in_city_2_2="
				+ str_txt_in_city_2_2 + "\r\n txt_reach_scene_2_1="
				+ str_txt_reach_scene_2_1 + "\r\n txt_reach_scene_2_2="
				+ str_txt_reach_scene_2_2 + "\r\n txt_scene_outside_2_1="
				+ str_txt_scene_outside_2_1 + "\r\n txt_scene_outside_2_2="
				+ str_txt_scene_outside_2_2 + "\r\n str_txt_more_extension="
				+ str_txt_more_extension + "\r\n";
		Log.e(TAG, strMsg);
		strMsg = "strStart=" + strStart + "\r\n strLeft=" + strLeft
				+ "\r\n strLeftBack=" + strLeftBack + "\r\n strLeftFront="
				+ strLeftFront + "\r\n strRight=" + strRight
				+ "\r\n strRightBack=" + strRightBack + "\r\n strRightFront="
				+ strRightFront + "\r\n strBack=" + strBack + "\r\n strFront="
				+ strFront + "\r\n";
		Log.e(TAG, strMsg);
	}

	// 按节点参数中“播报欢迎”指定的欢迎语音，找不到则用默认start
	private String getStartReading(ITourData itDataIn) {
		String strStart;
		if (itDataIn == null) {
			strStart = this.strStart;
		} else {
			ITourData itData = itDataIn;
			if (itDataIn.getTourType() == 3) {
				itData = TourDataTool.getParentTourData(itDataIn);
				Log.e("getStartReading", "getParent");
			}
			if (itData != null) {
				Log.e("getStartReading", "itData.getTourName()=" + itData.getTourName());
				List<String> strList = itData.getParamList();
				for (int i = 0; i < strList.size(); i++) {
					String[] strArray = strList.get(i).split("_");
					Log.e("getStartReading", i + " strList.get(i)=" + strList.get(i));
					if (strArray.length == 3) {
						if (strArray[0].equals("\u64ad\u62a5\u6b22\u8fce")) {
							Log.e("getStartReading", i + " strArray[0]=" + strArray[0]);
							String strKey = strArray[2];
							Log.e("getStartReading", i + " strKey=" + strKey);
							strStart = startHashMap.get(strKey);
							if (strStart == null || strStart.equals("")) {
								strStart = this.strStart;
								Log.e("getStartReading", i + " null ");
							} else {
								Log.e("getStartReading", i + " strStartValue=" + strStart);
							}
							return strStart;
						}
					}
				}
				strStart = this.strStart;
			} else {
				strStart = this.strStart;
			}
		}
		return strStart;
	}

}
