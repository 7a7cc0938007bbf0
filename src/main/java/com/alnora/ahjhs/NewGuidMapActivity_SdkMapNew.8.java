package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.map.utils.GeoUtils;
import com.alnora.ahjhs.happytour.utils.CameraUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.spotrectification.AddSpotNameTypeActivity;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.trace.TraceAction;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TracePoint;
import com.alnora.ahjhs.trace.TracePointFilter;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements
		android.view.View.OnClickListener, RingPlayer.OnStateChangedListener,
		TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {
	public static boolean isOpenGpsDlgInSceneArea = false;

	private int bottomLayoutType = 0;

	private int currentClickMarkerId = -1;

	private boolean is_top_audio_playing = false;

	ImageView btn_fullmap;
	Button btn_play;
	Button cancel_save, ok_save, btn_restart;

	ImageView Interpretation;

	private AbstractMapLayout mapLayout;
	private static int iMessageCounter = 0;

	ITourData selectObject = null;

	private File path = null;

	Timer re_timer;

	private MediaRecorder mMediaRecorder = null;
	private boolean isruning = false;
	AnimationDrawable animationDrawable_voic;
	int iTimerUnit = 100;

	private static int BOTTOM_LAYOUT_OPENGPS = 100;
	public static final int SPOT_LIST_REQUEST = 722;

	ArrayList <Spotindex> webtypeselectlist;

	public void playbtn_nodisplay() {
		btn_restart.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
	}

	public void playbtn_display() {
		btn_restart.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);

	}

	/**
	 * Each tick sends a message whose what is the tick count, every iTimerUnit ms. With 100 ms,
	 * what == 10 means about one second has passed. The TimerTask runs on the Timer thread and
	 * reaches the UI through record_handler.
	 */
	public void startTimer() {
		re_timer = new Timer();
		re_timer.schedule(new TimerTask() {
			int i = 0;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i++;
				record_handler.sendMessage(msg);

			}
		}, 0, iTimerUnit);
	}

	/**
	 * Any previous recorder is stopped and released first, so only one recorder holds the
	 * microphone. Any failure is printed and isruning is left unchanged.
	 */
	public void record() {
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;

			}

			mMediaRecorder = new MediaRecorder();
			// MediaRecorder requires this order: source, format, encoder, output file, prepare,
			// start. Reordering throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isruning = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Interpretationopen() {
		Interpretation.setImageResource(R.anim.interpretationanimal);
		Interpretation.setScaleType(ScaleType.FIT_XY);
		// The cast relies on the resource set just above being an animation drawable.
		animationDrawable_voic = (AnimationDrawable) Interpretation.getDrawable();
		animationDrawable_voic.start();
	}
	
	private void Interpretationclose() {
		Interpretation.setImageResource(R.drawable.voice_1);
		Interpretation.setScaleType(ScaleType.FIT_XY);
		// The null check covers closing before any open has started an animation.
		if(animationDrawable_voic!=null){
			animationDrawable_voic.stop();
		}
	
	}

	/**
	 * Runs under the activity lock so the trace point, the point list and the action list are
	 * updated together. A null action is ignored. With no current trace line the action is logged
	 * and dropped.
	 */
	private void addFootAction(TraceAction action) {
		synchronized (this) {

			if (action == null)
				return;

			  GlobalParam gp = GlobalParam.getInstance();
			String strCurrentStoryMd5 = GlobalParam
					.getCurrentStory();

			TraceCollection mTraceCollection = TraceCollection.getInstance();
			TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getTodayGuideTraceLineNew(
					strCurrentStoryMd5);

			if (mTraceLine == null) {
				MyApp.saveLog("NewGuidMapActivity_SdkMapNew  addFootAction() 没有当前traceline ？？？？？？？？？？？？？？", "trace.txt");
				return;
			}

			TracePoint mTracePoint = null;

			GeoCoordinate coord = GlobalParam.getLastCoord();

			// A lower accuracy value is a better fix. A new point is written only when the fix is
			// within TracePointFilter.gpsAcValueGood. Otherwise the action joins the existing last
			// point.
			if (coord != null && coord.getAccuracy() <= TracePointFilter.gpsAcValueGood) {

				// 正常写入trace信息
				mTracePoint = new TracePoint(action.getTimeStamp(),
						coord.getLatitude(),
						coord.getLongitude(),
						coord.getAccuracy(),
						0.01212);
				action.setLat(mTracePoint.getLatitude());
				action.setLng(mTracePoint.getLongitude());
				mTraceLine.savePointData(mTracePoint);
				mTraceLine.pointList.add(mTracePoint);
			} else {
				// Accuracy too low: attach the action to the last known point
				mTracePoint = mTraceLine.getNewLastTracePoint(action
						.getTimeStamp());
				// This is only reached when the line has no usable last point. The current
				// coordinate is used even if inaccurate, otherwise the last position kept in
				// GlobalParam. The filter is then reseeded with this point.
				if (mTracePoint == null) {

					if (coord != null) {
						mTracePoint = new TracePoint(action.getTimeStamp(),
								coord.getLatitude(),
								coord.getLongitude(),
								coord.getAccuracy(),
								0.01212);
					} else {

						mTracePoint = new TracePoint(action.getTimeStamp(),
								gp.getLastLat(),
								gp.getLastLng(),
								gp.getLastAccuracy(),
								0.01212);
					}
					mTraceLine.savePointData(mTracePoint);
					mTraceLine.pointList.add(mTracePoint);
					TracePointFilter.resetTPArray(mTracePoint);
				}

				// The action always takes the coordinates of the point it is attached to, never
				// those of a rejected fix.
				action.setLat(mTracePoint.getLatitude());
				action.setLng(mTracePoint.getLongitude());

			}

			// The action is attached to the point before the line is updated and saved. It is
			// stored under the point's timestamp, which in the fallback path can differ from the
			// action's own timestamp.
			mTracePoint.AddTraceAction(action);
			mTraceLine.updateAction(action);

			mTraceLine.actionList.add(action);
			mTraceLine.saveActionData(mTracePoint.getTimeStamp(), action);

			// The trace data is saved even when no map is present. Only the on-map marker is
			// skipped.
			if (mapLayout != null) {
				mapLayout.addTracePointObjectWithApp(mTracePoint);
			}

		}
	}

	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImageByCamera, 4001);
		} else {
			String strTmp = getResources().getString(
					R.string.text_sdcard_not_ready);
			Toast.makeText(getApplicationContext(), strTmp, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		android.util.Log.e("test", "requestCode = " + requestCode
				+ " resultCode = " + resultCode);
		MyApp.saveLog("requestCode = " + requestCode
				+ " resultCode = " + resultCode, "camera.log");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 102:
				// returning from the GPS settings screen
				MyApp.saveLog(" gps返回,检查GPS是否打开  " + resultCode, "camera.log");
				GlobalParam.tourDataUpdate(13);

				// The bottom panel is hidden only if it is the GPS prompt and GPS is now on.
				if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS && GeoUtils.gpsIsOpen()) {
					hideBottom();
				}
				if (GeoUtils.gpsIsOpen()== true) {
					MyApp.getInstance().restartLocationService();
					dismissInfoDialog();
				} else {
					isOpenGpsDlgInSceneArea = false;
				}
				break;
			
			// The recording is copied to the trace folder and named by its last-modified time in
			// ms. That same value becomes the action's timestamp and record timestamp, which links
			// the action to the file, e.g. 1500000000000 gives "1500000000000.amr". A failed copy
			// is ignored and the action is still added.
			case 1002:
				if(5881 == resultCode){
	                 String strRecfile = data.getStringExtra("rec_file");
	                 File fRec = new File(strRecfile);
	                 if(fRec.exists()){
	                	 long tmpTimer = fRec.lastModified();
	                	 String strCurRecorderFileDest = DefinitionAdv.getTraceLineFolder() + tmpTimer + ".amr";
	                     try{
	                    	 FileUtil.copyFile(strRecfile, strCurRecorderFileDest);
	                     }catch (Exception e){}
	                	 
	                     TraceAction actions = new TraceAction();
	                     actions.setType(1);
	                     actions.setTimeStamp(tmpTimer);
	                     actions.setRecordTimeStamp(tmpTimer);
	                     Log.e("HHEE", "recordsave tmpTimer ");
	                     addFootAction(actions);
	                 }
	            }
				break;
			case 1003:
				if (722 == resultCode) {
					int id = data.getIntExtra("id", -1);
					int type = data.getIntExtra("type", -1);
					Log.e("HHBB", "id "+id+"  type "+type);
					 SPOT_LIST_REQUEST(id, type);
				}
				break;
				
			case 1006:
				if (1007 == resultCode) {
					Bundle b = data.getExtras();
					String jsondata = b.getString("jsondata");
					int type=b.getInt("type");
					// Only the entry whose id equals the returned type is checked. Other entries
					// keep their state.
					for (int m=0;m<webtypeselectlist.size();m++) {
						if (webtypeselectlist.get(m).getId()==type) {
							webtypeselectlist.get(m).setChecked(true);
						}
					}
					changeSpotPoint(jsondata);
				}
				break;
			case 1051:
				if (1052 == resultCode) {
					TraceAction actions = (TraceAction) data
							.getSerializableExtra("action");
					boolean showed = data.getBooleanExtra("dialogshowed", false);
					// The top display changes only if the dialog was shown and top audio was
					// playing.
					if ((showed && is_top_audio_playing)) {
						TopSPotDisplayStatusChange(false);
					}

					if (actions != null) {
						addFootAction(actions);
					}
				}
				break;
			case 1999 :
				
				if (2000 == resultCode) {
					TraceAction actions = (TraceAction) data
							.getSerializableExtra("action");
					addFootAction(actions);
				}
				break;
			case 10010 :
				if(mapLayout != null) {
					mapLayout.changeMarkerSatus();
				}
				
				break;
				
			case 10022 :
				MyApp.saveLog("CAMERA_REQUEST_NATIVE called", "camera.log");
				MyApp.saveLog("CAMERA_REQUEST_NATIVE called resultCode=" + resultCode, "camera.log");
				// 0 is Activity.RESULT_CANCELED. Cancelling ends the loop and resets the speak
				// status that startCamera set to true.
				if (resultCode == 0 ) {
					FloatWindowService.setSpeakServiceStatus(false, "newGuid CameraUtil.CAMERA_REQUEST_NATIVE");
					return;
				}
				String strImgOriginal = CameraUtil.getCurrentImgPath();
				File file = new File (strImgOriginal);
				long myTimer = file.lastModified();
				// lastModified is read before the existence check. It is used only after the file
				// is known to exist.
				if (file.exists()) {
					MyApp.scanfile(file);
				} else {
					 return;
				}

                String strSaveImgPath = DefinitionAdv.getTraceLineFolder() + myTimer + ".jpg";
                MyApp.saveLog("strSaveImgPath:  " + strSaveImgPath, "camera.log");
                // The photo is copied in the background under the same timestamp naming as
                // recordings.
                ImageProcessTask task = new ImageProcessTask ();
                Object [] arrObjects = {strImgOriginal, strSaveImgPath, myTimer};
                task.execute(arrObjects);
				Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.txt_photo_success), Toast.LENGTH_SHORT).show();
				
				MyApp.saveLog("BTNCAMERA called", "camera.log");
				// The camera reopens after every saved photo, so capture repeats until the user
				// cancels.
				startCamera();
				break;

			default:
				break;
		}
	}
		/**
		 * -1 is the getIntExtra default and means the id or type was not returned. An unknown tour
		 * id does nothing.
		 */
		public void SPOT_LIST_REQUEST(int id, int type){
			
			if(id == -1 || type == -1)
				return;
			 
            int tourId = TourDataTool.getTourDataId(type, id);
            ITourData td = TourDataTool.getCompleteTourDataForId(tourId);
             if(td!=null){
							setSelectObject(td);

							if (GlobalParam.getCurrentAppType() == 2) {
								currentClickMarkerId = selectObject.getTourId();
								if(mapLayout != null) {
									mapLayout.resetMapTimer();
								}
								// For app type 2 the marker click is always delayed by 300 ms. In
								// the other branch it is delayed by 1000 ms unless
								// ThreeNetWorkCondition sends straight to the detail screen. The
								// map timer is reset before each delayed click.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										markerClick(selectObject);
										sendMessage(722);
									}
								}, 300);
							} else {

								boolean bThree = MyApp
										.ThreeNetWorkCondition(selectObject);

								if (bThree) {
									startSceneOrSpotPlaceShow(selectObject);
								} else {

									currentClickMarkerId = selectObject.getTourId();
									if(mapLayout != null) {
										mapLayout.resetMapTimer();
									}
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											markerClick();
											sendMessage(722);
										}
									}, 1000);
								}

							}
		                }

		};

		private void changeSpotPoint(String pointJson) {
			if(mapLayout != null) {
				mapLayout.changeSpotPoint(pointJson);
			}
	}

	private void startCamera() {
		CameraUtil.startCameraNative(this);
		FloatWindowService.setSpeakServiceStatus(true, "newGuid startCamera()");
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The buttons are hidden first, and every flag ends by running LaunchTask with that flag.
	 */
	private void Bottom_btn_action(int iFlag) {
		hideButtons();

		switch (iFlag) {
			case 5:
				boolean hasValid=false;
				GlobalParam.getInstance();
				// A non-empty current story means one is open, so the button offers to finish it
				// rather than start a new one.
				if(!GlobalParam.getCurrentStory().equals("")){
					hasValid =true;
				}
				Log.e("tracetest", "hasValid="+hasValid);
				if(hasValid){
					createFinishStoryDialog();
				}else{
					createNewStoryDialog();
				}
				break;
			case 1:
				handler.sendEmptyMessage(7);
				try {
					// Sleeps on the calling thread for 200 ms after queuing message 7, before
					// LaunchTask starts.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				handler.sendEmptyMessage(7);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;

		}
		LaunchTask task = new LaunchTask();
		Object[] arrObjects = { iFlag };
		task.execute(arrObjects);

	}

	private void createNewStoryDialog() {
		DialogPlus dialogPlus = new DialogPlus(this);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(getString(R.string.txt_new_story_title));
		dialogPlus.setPositiveButtonText(getString(R.string.txt_new_story_create));
		dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
		String footString = MyApp.getInstance().getString(R.string.foot_print_label);
        String tmpTitle = DateUtil.dateFormatter.format(new Date());
        // The suggested title is the footprint label followed by the formatted current date.
        dialogPlus.setEditTextVisible(true, footString + " " + tmpTitle);

		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				String strTitle = dialogPlus.getInput().getText().toString();
				// An empty title keeps the dialog open and shows a toast.
				if(strTitle.equals("")){
					Toast.makeText(NewGuidMapActivity_SdkMapNew.this,
							getResources().getString(R.string.txt_title_empty), Toast.LENGTH_LONG).show();
				}else{
					TraceLine traceline = DefinitionAdv.createTraceLineForToday(strTitle,true);
					GlobalParam.getInstance();
					GlobalParam.setCurrentStory(traceline.getTraceLineMd5());

					// The filter is reset so points from an earlier story do not affect the new
					// one.
					TracePointFilter.reset();
					 MyApp.saveLog("createNewStoryDialog startMapTraceLine 1 ", "atrace.log");
						
					if(!GlobalParam.isFootLineOk()){
						MyApp.saveLog("createNewStoryDialog startMapTraceLine 2 ", "atrace.log");
						GlobalParam.setLastFootDate();
						MyApp.saveLog("createNewStoryDialog startMapTraceLine 3", "atrace.log");
						startMapTraceLine();
						MyApp.saveLog("createNewStoryDialog startMapTraceLine 4", "atrace.log");
					}
					// iMessageCounter is static, so this note appears once per process, not once
					// per activity.
					if (iMessageCounter == 0) {
						Toast.makeText(NewGuidMapActivity_SdkMapNew.this,
								NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.txt_footstart_note_3),
								Toast.LENGTH_LONG).show();
						iMessageCounter++;
					}

					dialogPlus.dismiss();
				}
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		dialogPlus.show();
	}

	public void createFinishStoryDialog() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(getString(R.string.txt_finish_story_warning));
        dialogPlus.setPositiveButtonText(getString(R.string.btn_yes));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        dialogPlus.setEditTextVisible(false, "");

        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                GlobalParam.getInstance();
				// The current story is cleared before the map line, so later checks in
				// Bottom_btn_action offer a new story.
				GlobalParam.clearCurrentStory();

				MyApp.saveLog("createFinishStoryDialog clearMapTraceLine ", "atrace.log");
				clearMapTraceLine();
				dialogPlus.dismiss();

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

	private void addNewSpot() {
		if (isLocation()) {
			// Starting a spot resets the shared draft and empties the temp folder. A failed delete
			// is ignored.
			DefinitionAdv.spNew = new SpotPlace();
			try {
				FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent addNewSpot = new Intent(this, AddSpotNameTypeActivity.class);
			startActivity(addNewSpot);
		} else {
			locationErrorTip();
		}

	}

	private boolean isLocation() {
		GlobalParam gp = GlobalParam.getInstance();
		return gp.getLocationRough() != null;
	}

	private void locationErrorTip() {
		String strTmp = getResources().getString(R.string.text_gps_error);
		Toast toast = Toast.makeText(getApplicationContext(), strTmp,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showOrHideMapControl() {

		Log.e("amap", "showOrHideMapControl...");
		// The full-map button's visibility stands for whether the map controls are shown.
		if (btn_fullmap.getVisibility() == View.VISIBLE)
			hideMapEvent();
		else {
			showMapEvent();
		}
	}

}
