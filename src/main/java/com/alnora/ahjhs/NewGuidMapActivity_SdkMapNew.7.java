package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.AudioUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.GenUtil;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.image.RoundedImageView;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.runnable.ImageDownloadRunnable;
import com.alnora.ahjhs.service.TourWebAppInterface;
import com.alnora.ahjhs.total.DetailActivity;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;

import java.io.File;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener, RingPlayer.OnStateChangedListener,
		TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {
	public static boolean bIsAutoPlay = false;

	private int currentPlayId = -1;

	private Thread thread;// 录音线程
	private boolean is_top_audio_playing = false;
	int topplayedid = -1;
	protected final Handler mHandler = new Handler();
	
	RoundedImageView imgView;
	ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();


	private File path = null;
	private String strFilePath = "";// 录音保存位置

	private String tempFName = "recaudio_";
	private MediaRecorder mMediaRecorder = null;// 录语音
	
	RelativeLayout showtop_spotdisplay;
	RelativeLayout main_frame3;
	Button btn_play, ok_save, cancel_save, btn_rg_play, btn_restart;
	RatingBar ratingBar;
	TextView play_spotname, play_audiotime;
	TextView re_time;

	String totalPlayTime;
	int audioDuration;

	ITourData selectObject = null;

	Timer re_timer;// 计时器
	int record_mintag;
	boolean playing = false;// 是否点击了播放按钮
	boolean record_appear = false;// 录音窗口是否显示
	private boolean isruning = false;
	Handler handler_timeprogress = new Handler();

	int s;
	
	Dialog choiceDialog;

	boolean dialogrecord = false;
	Boolean btn_restartclickable = true;
	boolean playtoppause = false;

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * A null object is ignored. thumb_id -1 is passed along with every detail request.
	 */
	private void startSceneOrSpotPlaceShow(ITourData obj) {
		if(obj != null) {
			Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, DetailActivity.class);
			intent.putExtra("id", obj.getId());
			intent.putExtra("type", obj.getTourType());
			intent.putExtra("thumb_id", -1);
			intent.putExtra("name", obj.getTourName());
			startActivity(intent);
		}
	}

	// 重置timer
	long lastUserTouchTimer = 0;
	/**
	 * This records the time of the last user interaction in milliseconds from DateUtil.
	 */
	private void updatetimer() {
		lastUserTouchTimer = DateUtil.getMillis();
	}

	long popOpenGpsTimer = 0;
	private void updatePopGpsTimer() {
		popOpenGpsTimer = DateUtil.getMillis();
	}

	private void showLinearMenus() {
	}

	public void toplayreset(ITourData obj) {
		btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		if (obj != null) {
			play_spotname.setText(obj.getTourName());
			if (!obj.isAudioFlag()) {
				setAudioTime("00:00", "");
			} else {
				audioDuration = AudioUtil.getAudioDuration(obj.getAudioPath());
				totalPlayTime = AudioUtil.getDurationFormat(audioDuration);
				String strLabel = getResources().getString(R.string.txt_label_duration);
				setAudioTime(strLabel + totalPlayTime, "");
			}
			play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
		}
	}
	
	protected void updateSeekBar() {
		updatetimer();
		// 1 = 正在播放
		if (RingPlayer.getShareRingPlayer().state() == 1) {
			setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress(), "");

		} else {
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

		}


		// mUpdateSeekBar is posted again every 200 ms. DialogForRecord stops this with
		// removeCallbacks on the same handler.
		mHandler.postDelayed(mUpdateSeekBar, 200);
	}



	private void resetPlayWindowIcon() {
		if (selectObject != null) {
			String iconPath = selectObject.getThumbPath();
			Log.e("test", "重置景点缩略图  " + iconPath);
			Bitmap bmp = null;
			if (iconPath != null) {
				if (new File(iconPath).exists()) {
					bmp = mImageDownLoader.showCacheBitmap(iconPath);
				}
			}
			// The previous bitmap is cleared so that the last object's picture never stays on
			// screen while this one loads.
			imgView.setImageBitmap(null);
			if (bmp == null) {
				// A download starts only for thumbnail names of exactly 32 characters; any other
				// name just gets the default picture. A null name throws here.
				if (selectObject.getThumbName().length() == 32) {
					ImageDownloadRunnable.startTask(selectObject.getTourId(), selectObject.getThumbName(), iconPath);
				}
				imgView.setImageResource(R.drawable.defaultpicture);
				
			}else{
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageBitmap(bmp);
			}

			play_spotname.setText(selectObject.getTourName());

			String playText = TtsService.getSpeakText(selectObject);
			// This starts from the download flag and is narrowed below by whether the file exists.
			boolean isTrueAudio = selectObject.isAudioZipNeedDownload();

			// Local audio counts only if the zip flag is set and the file is actually on disk.
			if (isTrueAudio) {
				String strAudio = selectObject.getAudioPath();
				if (FileUtil.fileExist(strAudio)) {
					isTrueAudio = true;
				} else {
					isTrueAudio = false;
				}
			}

			if (playText == null) {
				play_audiotime.setText(getString(R.string.no_text_info));
			} else {
				// Text under 10 characters after trimming, with no local audio, is treated as
				// having no information.
				if (playText.trim().length() < 10 && !isTrueAudio) {
					play_audiotime.setText(getString(R.string.no_text_info));
				} else {
					play_audiotime.setText(getString(R.string.wait_xf_info));
				}
			}

			audioDuration = 0;
			totalPlayTime = "";

		}

	}

	private void showPlayWindowUIChange(ITourData obj) {
		if (obj != null) {
			int type = -1;//景点类别
			// The score is mapped onto the rating bar by dividing by 20, so 100 gives 5.0 and 90
			// gives 4.5.
			float fScore = (float) ((float)obj.getTourScore() / 20.0); // 好评率
			if(selectObject instanceof SpotPlace){
				SpotPlace spot = (SpotPlace)selectObject;
				type = spot.getTourDataType();
			}
			resetPlayWindowIcon();
			
			// The frame and rating are shown for types 1 to 99, and for -1, which is what every
			// non-SpotPlace object has.
			if((type>0 && type<100) || type ==-1){
				main_frame3.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(fScore);
			}else{
				main_frame3.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
			}

			updatetimer();
			
			// The tour id of the shown object is kept so that later playback can be compared
			// against it.
			topplayedid = obj.getTourId();

			if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
				TopSPotDisplayStatusChange(true);
			}

			play_spotname.setText(obj.getTourName());


			if (obj.isAudioFlag()) {
				btn_rg_play.setEnabled(true);
				btn_rg_play.setClickable(true);

				audioDuration = AudioUtil.getAudioDuration(obj.getAudioPath());
				totalPlayTime = AudioUtil.getDurationFormat(audioDuration);
				String strLabel = getResources().getString(R.string.txt_label_duration);


				setAudioTime(strLabel + totalPlayTime, "");
				play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
				
				
			} else {
				btn_rg_play.setEnabled(false);
				btn_rg_play.setClickable(false);
				setAudioTime(getResources().getString(R.string.noaudio), "");
				play_audiotime.setTextColor(getResources().getColor(R.color.huise));
				play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
			}
			
			updatetimer();
		}
	}

	/**
	 * spotId is only logged and stored in topplayedid, and the window always shows selectObject.
	 * When selectObject is null, nothing happens.
	 */
	private void showPlayWindow(int spotId, boolean isAutoPlay, boolean shownextreadyplay) {
		if (selectObject != null) {
			RefreshAutoPlay();

			// This static is shared by every instance and is set before the state check below
			// reads it.
			bIsAutoPlay = isAutoPlay;

			ITourData obj = selectObject;
			Log.e("playwindow", "showPlayWindow called isAutoPlay = " + isAutoPlay + " " +
					" " + spotId);
			int type = -1;//景点类别
			float fScore = (float) ((float)obj.getTourScore() / 20.0); // 好评率
			boolean isGoodSp = false;
			if(selectObject instanceof SpotPlace){
				SpotPlace spot = (SpotPlace)selectObject;
				type = spot.getTourDataType();
				isGoodSp = spot.getTourScore()==100.0?true: false;
			}
			resetPlayWindowIcon();
			// The frame is hidden first and shown again only for the types that qualify, so it
			// never keeps the state of a previous object.
			main_frame3.setVisibility(View.GONE);

			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(fScore);
			
			// This works like showPlayWindowUIChange, except that a SpotPlace with a score of
			// exactly 100 also shows the frame whatever its type.
			if((type>0 && type<100) || type ==-1||isGoodSp){
				main_frame3.setVisibility(View.VISIBLE);
			}
			

			TtsService tts = MyApp.getInstance().getTtsService();
			// Only a manual open pauses speech. Auto-play keeps TTS running.
			if (!isAutoPlay) {
				tts.pauseSpeak();
			}

			updatetimer();
			setAudioPlayStatus(false, "showPlayWindow 1");
			topplayedid = spotId;
			// 1 = 正在播放
			if ((bIsAutoPlay == false) && (MyApp.getInstance().getTtsService().getState() != 1)) {
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
				setAudioPlayStatus(false, "showPlayWindow 3");

			} else {
				updateSeekBar();
				autoPlayChange(currentPlayId,"showPlayWindow");
				setAudioPlayStatus(true, "showPlayWindow 2");
				btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

			}

			if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
				TopSPotDisplayStatusChange(true);
			}


			if (obj.isAudioFlag()) {
				btn_rg_play.setEnabled(true);
				btn_rg_play.setClickable(true);

				audioDuration = AudioUtil.getAudioDuration(obj.getAudioPath());
				totalPlayTime = AudioUtil.getDurationFormat(audioDuration);
				String strLabel = getResources().getString(R.string.txt_label_duration);
				setAudioTime(strLabel + totalPlayTime, "");
				play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
			}

			updatetimer();

		}
	}
	
	

	/**
	 * mBroadcastReceiver must be assigned before this call, because every action listed here is
	 * delivered to that one receiver. The app's package name is also registered as an action.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());
		myIntentFilter.addAction("ImageDownAction");
		myIntentFilter.addAction("TrueVoicePlay");
		myIntentFilter.addAction("TTSErrorAction");
		myIntentFilter.addAction("TTSErrorQuitAction");
		myIntentFilter.addAction("AmapWifiLocationAction");
		myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");
		myIntentFilter.addAction("Tour_Create_Group_Market_Icon");
		myIntentFilter.addAction("Tour_Create_Market_Label_Icon");
		myIntentFilter.addAction("ADD_SPOT_EVENT");
		myIntentFilter.addAction("MODIFY_SPOT_EVENT");
		myIntentFilter.addAction("location_lbs_ready_action");
		myIntentFilter.addAction("Map_Object_Quit_Event");
		myIntentFilter.addAction("Guide_no_network_for_play");
		myIntentFilter.addAction("Guide_no_network_for_data");
		myIntentFilter.addAction("RESET_MAP_ZOOM_FINISH");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// -------------------------------录音部分功能--------------------------------------------------------

	private void  DialogForRecord() {
		btn_restartclickable=true;
		dialogrecord=true;
		// Top audio that is playing is paused and its progress stored before recording starts, and
		// playtoppause records that it was interrupted.
		if(is_top_audio_playing){
			playtoppause=true;
		TourWebAppInterface.setPercentage(RingPlayer.getShareRingPlayer().playProgress());
		TourWebAppInterface.spotAudioPlayManual(selectObject, false, 0.0f);//false为暂停
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			setAudioPlayStatus(false, "DialogForRecord 1");
			mHandler.removeCallbacks(mUpdateSeekBar);
			}
		MyApp.getInstance().startRecordingMode();
		
		// Every take goes to the same temp file, so the parent directory is created and any
		// earlier take is deleted first.
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		File file = path.getParentFile();
		file.mkdirs();
		if (path.exists()) {
			path.delete();
		}

		choiceDialog = new Dialog(NewGuidMapActivity_SdkMapNew.this, R.style.full_screen_dialog);
		
		choiceDialog.setCanceledOnTouchOutside(true);
		choiceDialog.show();

		// ok_save and btnCancel also call choiceDialog.cancel(), so this listener runs for them as
		// well and stopRecordingMode gets posted twice.
		choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				resetall();
				playbtn_display();
				// In the cancel paths, recording mode is left 2000 ms after the dialog closes,
				// while cancel_save leaves it at once.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				
			}
		});

		// layout方式
		Window dialogWindow = choiceDialog.getWindow();

		View view = dialogWindow.getLayoutInflater().inflate(R.layout.dialogforrecord, null);
		// The inflated view is wrapped in a full-size vertical layout with bottom gravity so that
		// the panel sits at the bottom of the full-screen dialog.
		LinearLayout layout = new LinearLayout(view.getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // 宽度、高度
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.BOTTOM);
		layout.addView(view);
		dialogWindow.setContentView(layout);

		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;


		// Clearing this flag lets the dialog window interact with the input method.
		choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		re_time = (TextView) dialogWindow.findViewById(R.id.re_time);

		btn_restart = (Button) dialogWindow.findViewById(R.id.restart);
		// 按下开始录音，抬起停止录音
		btn_restart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch(action){
				
				case MotionEvent.ACTION_DOWN:
					
					// This flag pairs DOWN with UP. UP does its work only after a DOWN started a
					// take, and it is set back to true at the end of UP.
					if(btn_restartclickable == true){
						btn_restartclickable =false;
						isruning = false;
						record_mintag = 0;
						if (path.exists())
							path.delete();
						re_time.setTextColor(getResources().getColor(R.color.red));// 设置字体颜色
						re_time.setTextSize(getResources().getDimension(R.dimen.sildersizelarge));// 设置字体大小

						GenUtil.print("NewGuidMapActivity", "--->Recording started!");

						thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								record();
							}
						});

						thread.start();
						startTimer();
					}

					break;
				case MotionEvent.ACTION_UP:
					// If the finger lifts without a matching started take, this block is skipped.
					if(btn_restartclickable == false){
						re_timer.cancel();  // 停止录音计时
						// The recorder is stopped here only if isruning is already set. isruning
						// is cleared on every ACTION_DOWN before the worker starts.
						if (isruning != false) {
							if (mMediaRecorder != null) {
								try {
									mMediaRecorder.stop();
									mMediaRecorder.release();
									mMediaRecorder = null;// 重新释放
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						try {
							// This blocks the UI thread until the worker ends, which means at
							// least its one-second sleep plus record(). A very short press
							// therefore still waits out that second.
							thread.join();
						} catch (InterruptedException e) {
						}

						// Takes that are shorter than 1000 on the record_mintag counter are
						// discarded and the dialog is reset; longer ones bring up the playback and
						// save buttons.
						if (record_mintag < 1000) {
							sendMessage(1099);
							resetall();
						} else {
							playbtn_nodisplay();
						}

						btn_restartclickable =true;
					}
					break;
				default:

					break;
				}
				// Returning false leaves the touch unconsumed, so the button's own press handling
				// still runs.
				return false;
			}
		});

		btn_play = (Button) dialogWindow.findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record_appear = true;

				// Integer division drops the remainder, so 2500 is formatted as 2.
				String time = OtherUtil.FormatDuration_re(record_mintag / 1000);

				// This button toggles between pausing the shared player and playing the temp
				// recording from the start.
				if (playing == true) {
					resetTime(time);
					GenUtil.print("test", "停止播放");
					playing = false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					RingPlayer.getShareRingPlayer().pausePlayback();
				} else {
					// 开始播放语音
					s = 0;
					playing = true;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_stop);

					RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 0, getResources().getString(R.string.btn_record), 0);
					
					handler_timeprogress.post(runnableUi);// 设置进度条
					
					
				}
			}
		});
		ok_save = (Button) dialogWindow.findViewById(R.id.ok_save);

		ok_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetall();
				recordsave();
				record_appear = false;
				choiceDialog.cancel();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				dialogrecord = false;
				updatetimer();
			}
		});

		cancel_save = (Button) dialogWindow.findViewById(R.id.cancel_save);
		cancel_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetall();
				playbtn_display();
				MyApp.getInstance().stopRecordingMode();
			}
		});

		Button btnCancel = (Button) dialogWindow.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				record_appear = false;
				choiceDialog.cancel();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				dialogrecord = false;
				updatetimer();
			}
		});

		// resetall uses re_time and btn_play, which are assigned only above. Calling it before
		// DialogForRecord has run throws.
		resetall();
	}

	// 重置效果
	public void resetall() {
		playing = false;
		RingPlayer.getShareRingPlayer().pausePlayback();
		handler_timeprogress.removeCallbacks(runnableUi);// 停止进度条

		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		
		re_time.setTextColor(getResources().getColor(R.color.transparent));// 设置字体颜色
		re_time.setTextSize(getResources().getDimension(R.dimen.sildersize));// 设置字体大小

	}

	public void resetTime(String time) {
		re_time.setText("00:00" + "/" + time);
		handler_timeprogress.removeCallbacks(runnableUi);// 停止进度条
	}

	public void recordsave() {
	}

	public void fileRename(String strIn, String strOut) {
		File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		fileIn.renameTo(fileOut);
	}



}
