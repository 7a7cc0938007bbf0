/*
 * Plays spoken narration for tour items, choosing among recorded audio, on-device iFlytek
 * synthesis and cloud synthesis. The choice depends on the item, the text's language, the
 * installed offline voice, whether the speech service is installed, and network access. Synthesis
 * never starts directly from a start call: startSpeak stores playText and starts TtsSound, and
 * only its onTtsSoundPlayStop callback calls startSpeakDirect. From there mTtsListener feeds
 * progress, start and stop back into the *Event methods. Those methods update mState, the shared
 * GlobalParam.playLock and every registered OnTtsStateChangedListener. After each stop, a delayed
 * task returns the lock to idle two seconds later.
 */
package com.alnora.ahjhs.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alnora.ahjhs.ApkXFInstaller;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.PreferencesUtils;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.AudioUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.service.AutoPlayLock;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with TtsSound so that the end of the TtsSound phase starts the actual synthesis
 * of playText.
 */
public class TtsService implements TtsSound.OnTtsSoundChangedListener {

	public static final String TrueVoicePlay="TrueVoicePlay";

	
	/**
	 * Broadcast by mTtsListener.onCompleted whenever synthesis ends with a non-null SpeechError.
	 */
	public static final String TTSErrorAction="TTSErrorAction";
	/**
	 * Broadcast by speakPlayError when startSpeaking returns a non-zero code.
	 */
	public static final String TTSErrorQuitAction="TTSErrorQuitAction";
	
	/**
	 * Holds "local" or "cloud"; each start path writes it before setParam reads it, and setParam
	 * may switch it to "cloud".
	 */
	private static String mEngineType = "local";

	/**
	 * Set to false by speakPlayError; nothing in this class sets it back to true.
	 */
	public static boolean ttsStatus=true;
	
	/**
	 * Static, so every instance and the static getSpeakText share one mode; written only through
	 * setPlayMode.
	 */
	private static int playMode =0; //1自动，0手动
	
	public static final int PLAY_MODE_MANUAL = 0;	//手动
	
	public static final int PLAY_MODE_AUTO = 1;	//自动
	
	/**
	 * Logged and reset to 0 by speakPlayError.
	 */
	static int errorNum=0;
	

    /**
     * Voice used for Chinese text and as the default cloud voice in setParam.
     */
    public static String voicer = "xiaoyu";
	
    /**
     * Voice chosen instead of voicer when online text is not detected as Chinese.
     */
    public static String enVoicer = "henry";
    
	/**
	 * Becomes true only when mTtsInitListener gets a non-zero init code; a successful init leaves
	 * it false.
	 */
	private boolean bInitReady = false;

	/************************* 播放中TTS状态管理 *********************************/
	/**
	 * 空闲状态
	 */
	public static final int IDLE_STATE = 0;
	
	/**
	 * 播放状态
	 */
	public static final int PLAYING_STATE = 1;
	
	/**
	 * 播放暂停状态
	 */
	public static final int PLAYING_PAUSED_STATE = 2;
	
	/**
	 * 播放停止
	 */
	public static final int PLAYING_STOP_STATE = 3;
	
	/**
	 * 播放状态
	 */
	private int mState = IDLE_STATE;
	/******************** end ****************************/

	private SpeechSynthesizer mSpeechSynthesizer = null;

	/**
	 * Created in the constructor with this as listener; startSpeak starts it, and its play-stop
	 * callback triggers synthesis.
	 */
	private TtsSound mTtsSound = null;
	
	
	/**
	 * IsTTSMode treats only value 2 as non-synthesis playback.
	 */
	private int currentPlayType=3; //1 离线播报  2 真人语音文件播报  3 在线播报
	

	/**
	 * Reads the speech service's "tts" resource JSON and returns the accent of the first entry
	 * whose "selected" is "1". For
	 * {"ret":0,"result":{"tts":[{"selected":"0","accent":"a"},{"selected":"1","accent":"mandarin"}]}}
	 * it returns "mandarin". Callers compare the result with "mandarin" to pick offline or online
	 * synthesis.
	 */
	public static String getOffLineTTSLanguageName() {
		String name = "";

		// 检查本地已经安装的语音合成资源
		String resource = SpeechUtility.getUtility().getParameter("tts");
		Log.e("yuji", "checkLocalResourceTTS resource=" + resource);

		try {
			JSONObject result = new JSONObject(resource);
			int ret = result.getInt("ret");

			// A non-zero ret returns the empty name without opening any settings screen.
			switch (ret) {
			case 0:
				JSONObject obj = result.getJSONObject("result");
				JSONArray asrArray = obj.optJSONArray("tts");

				// A missing "tts" array means no offline resource, so the engine settings are
				// opened and the name stays empty.
				if (null != asrArray) {

					Log.e("yuji", "checkLocalResourceTTS resource= "
							+ " asrArray.length() " + asrArray.length());
					for (int i = 0; i < asrArray.length(); i++) {

						String select = (String) asrArray.getJSONObject(i)
								.get("selected");

						Log.e("yuji",
								"checkLocalResourceTTS resource= " + i
										+ " select=" + select);

						// The accent is read before the selected flag is tested, so an entry
						// without "accent" throws even when it is not selected.
						String locallanguagname = (String) asrArray
								.getJSONObject(i).get("accent");
						if (select.equals("1")) {
							name = locallanguagname;
							break;
						}
					}

				} else {
					// 尚未安装离线合成资源
					SpeechUtility.getUtility().openEngineSettings("asr");
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {

			// Any parse failure, including a missing "selected" or "accent" key, lands here and
			// returns an empty name.
			SpeechUtility.getUtility().openEngineSettings("asr");
		}

		return name;
	}

	/**
	 * 初始化监听器。
	 */
	public InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {

			MyApp.saveLog("mTtsInitListener 初始化：" + code + " bInitReady="+bInitReady, "logtts.txt");

			// Only failing init codes are recorded; a zero code changes nothing.
			if (code != 0) {

				Log.e("test", "mTtsInitListener 初始化错误：" + code);

				bInitReady = true;
				
				MyApp.saveLog("mTtsInitListener 初始化：bInitReady =" + bInitReady, "logtts.txt");
				
			}

		}
	};

	/**
	 * The item being narrated; onSpeakStopEvent clears it, and setTourData never sets it to null.
	 */
	private ITourData mTourData = null;

	/**
	 * Carries the text from startSpeak to startSpeakEvent, across the TtsSound phase that runs
	 * between them.
	 */
	private String playText = "";

	public TtsService(){
		
		
		// Field initializers have already set mState to IDLE_STATE, so this call stops nothing
		// during construction.
		changePlayMode();
		
		mTtsSound = new TtsSound(this);
		
		
	}
	
	/**
	 * Unlike getSpeechSynthesizer, this only reports whether a synthesizer exists and never
	 * creates one.
	 */
	public synchronized boolean speechIsInit() {
		return mSpeechSynthesizer != null;
	}
	/**
	 * Lazily creates the synthesizer with the application context, so every caller below may
	 * trigger creation.
	 */
	public synchronized SpeechSynthesizer getSpeechSynthesizer() {

		if (mSpeechSynthesizer == null) {
			init();
		}
		return mSpeechSynthesizer;
	}

	
	/*
	 * 应用程序重启时语音引擎变量状态处理
	 */
	public void appRestartConfig(){
		
		// Resets this service, the shared RingPlayer and the global play lock to idle together, so
		// no stale playing state survives a restart.
		setState(TtsService.IDLE_STATE);
		
		RingPlayer.getShareRingPlayer().setState(RingPlayer.IDLE_STATE);
		MyApp.saveLog(MyApp.getTimeShort()+"  appRestartConfig  AutoPlayLock.IDLE_STATE"+ GlobalParam.playLock.getState(), "Logzzy1.txt");
		GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService appRestartConfig()");
	}
	/**
	 * 设置播放器状态
	 * @param stateIn
	 */
	public void setState(int stateIn) {
		
		MyApp.saveLog(" TtsService  setState ="+stateIn, "autoTourControl.log");
		
		this.mState = stateIn;
	}
	
	
	
	/**
	 * Stops output only when this service is in PLAYING_STATE; paused or idle states are left
	 * alone.
	 */
	public void changePlayMode(){
		
		if (getState() == TtsService.PLAYING_STATE){
			stopSpeak();
		}
		
	}
	
	
	/**
	 * 初始化语音合成对象。
	 */
	public void init() {

		// Does nothing if a synthesizer already exists; onEvent nulls the field first so that this
		// call recreates it.
		if (mSpeechSynthesizer == null) {
			
			mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(MyApp
					.getInstance().getApplicationContext(), mTtsInitListener);

		}

	}
	
	
	/**
	 * 初始化语音合成对象。
	 */
	public void init(Context context) {

		// A null context leaves the synthesizer unset, and a creation exception is logged instead
		// of being thrown.
		if (mSpeechSynthesizer == null) {

			if(context != null){
				try{
					mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(context,
							mTtsInitListener);
					
				}catch(Exception e){
					
					e.printStackTrace();
					
					MyApp.appendLogContext("TTS初始化错误："+e.getMessage());
				}
	
			}
			
		}

	}
	
	
	/**
	 * 销毁语音引擎
	 */
	public void SpeechDestroy(){
		
		// Stops any speech before destroying, and nulls the field so a later getSpeechSynthesizer
		// builds a new instance.
		if(mSpeechSynthesizer != null){
			mSpeechSynthesizer.stopSpeaking();
			mSpeechSynthesizer.destroy();
			mSpeechSynthesizer=null;
		}
		
	}

	/**
	 * For a SubObject it returns a fresh lookup of the complete data by tour id on every call, not
	 * the stored object.
	 */
	public ITourData getTourData() {

		if (mTourData == null) {

			MyApp.saveLog("getTourData getTourData() mTourData is null", "logtts.txt");
			Log.e("playwindow", "getTourData() mTourData is null");
		} else {
			
			
			if(mTourData instanceof SubObject){
				
				MyApp.saveLog("getTourData mTourData instanceof SubObject called", "logtts.txt");
				return TourDataTool.getCompleteTourDataForId(mTourData
						.getTourId());
			}
		}

		return mTourData;

	}

	public void setTourData(ITourData it) {
		Log.e("playwindow", "setTourData called");
		// A null argument is ignored, so this method cannot clear mTourData.
		if (it == null) {
			return;
		}
		if (mTourData == null) {
			Log.e("playwindow", "setTourData() mTourData is null");
		}

		// A SubObject is replaced by its complete data when the lookup succeeds; otherwise the
		// SubObject itself is stored.
		if(it instanceof SubObject){
			
			ITourData itData=TourDataTool.getCompleteTourDataForId(it.getTourId());
			if(itData != null){
				
				mTourData=itData;
				
				return;
				
			}
			
		}
		Log.e("playwindow", "setTourData mTourData being set it="+it.getTourName());
		mTourData = it;

	}

	// 自动景点导游选择方法
	public void chooseStartPlay(int spotId, float percentage, int playModeIn) {
		
		// Resolves the id against the cached spot list; an unknown id returns without touching the
		// play lock or state.
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotId);
		
		if (td == null) {
			
			return;
			
		}
       chooseStartPlay(td, percentage, playModeIn);
		
	}

	
	
	public void startXFofflinePlay(ITourData td){
		
		
		if(td != null){
		
			// setParam below clears all parameters and sets the local voice again, so the engine
			// choice there decides the final settings.
			getSpeechSynthesizer().setParameter("voice_name", "");
			GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService startXFofflinePlay()");
			mEngineType = "local";
			setCurrentPlayType(1);
			// setParam may turn this into a cloud session if the speech service is not installed,
			// though the play type stays 1.
			setParam();
			startSpeak(td);

		}

	}
	public void startXFonlinePlay(ITourData td){
		Log.e("test", "开始迅飞在线播报...");
		
		// Without a network, online synthesis cannot run, so the lock returns to idle and a stop
		// event is raised.
		if(MyApp.getInstance().getNetworkStatus()){
		    
			GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService startXFonlinePlay()");
			mEngineType = "cloud";
			setCurrentPlayType(3);
			setParam();
			
			String strTextBody=getSpeakText(td);
			
			if(!strTextBody.trim().equals("")){
				
		    	// The voice is chosen after setParam, because setParam always sets voicer for
		    	// cloud and would overwrite an earlier choice.
		    	if(OtherUtil.isChinese2(strTextBody)){
		    		
		    		getSpeechSynthesizer().setParameter("voice_name", voicer);
		    		
		    	    MyApp.saveLog("TTS startSpeak 发音人设为 "+voicer, "logtts.txt");
		    	}else{
		    		getSpeechSynthesizer().setParameter("voice_name", enVoicer);
		    		MyApp.saveLog("TTS startSpeak 发音人设为 "+enVoicer, "logtts.txt");
		    	}
				
			}
			
			startSpeak(td);
			
		}else{
			
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService startXFonlinePlay 2()");
			onSpeakStopEvent("startXFonlinePlay");
		}
		

	
	}
	
	/**
	 * Fetches the item's narration through AudioPlayAsyncTask and then plays it as recorded audio
	 * or as synthesized text. The auto flag passed to TourGuider.getSpotSpeak is true only in auto
	 * mode for items whose type is not 0 or 1. A type-2 item also needs walk mode off, and must
	 * not fall under app type 1 with a type-2 main tour.
	 */
	public void startTrueVoicePlay(ITourData td) {

		MyApp.saveLog("startTrueVoicePlay called", "logtts.txt");
		

		if(td != null){
			
			
			MyApp.saveLog("startTrueVoicePlay called td.getAudioPath()="+td.getAudioPath() ,"logtts.txt");
			MyApp.saveLog("startTrueVoicePlay called td.getAudioUrl()="+td.getAudioUrl() ,"logtts.txt");

			// td is non-null here, so setTourData stores it (or its complete data) and mTourData
			// below is never null.
			setTourData(td);
			
			boolean bAudoPlay= true;
			
			
			if(mTourData.getTourType() == 2 && GlobalParam.isWalkMode()){
				bAudoPlay=false;
			}

			if(GlobalParam.getCurrentAppType() == 1){
				
				if(MyApp.getInstance().getMainTourData("startTrueVoicePlay").getTourType() == 2){
					if(mTourData.getTourType() == 2){
						
						bAudoPlay=false;
						
					}
				}
			}
			
			
			if(mTourData.getTourType() == 0 ){
				bAudoPlay=false;
			}
			
			if(mTourData.getTourType() == 1 ){
				bAudoPlay=false;
			}
			
			MyApp.saveLog("startTrueVoicePlay getSpotSpeak called getPlayMode()="+getPlayMode()+ " bAudoPlay="+bAudoPlay ,"logtts.txt");
			
			if(getPlayMode() == PLAY_MODE_MANUAL){
				bAudoPlay=false;
			}
			
			// The key is always empty at this point, so the default speaker from MyApp is always
			// used.
			String strSetKey = "";
			
			MyApp.saveLog("startTrueVoicePlay getSpotSpeak called ","logtts.txt");
			
			if(strSetKey.equals("")){
				
				strSetKey=MyApp.getDefaultSpeaker();
				
			}
			
			AudioPlayAsyncTask audioPlayAsyncTask =
			new AudioPlayAsyncTask(TourGuider.getSpotSpeak(mTourData, bAudoPlay, strSetKey), new ServerConnectionReturn() {
						@Override
						public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

					    Log.e("AudioPlayAsyncTask","ServerConnectionReturn ServerConnectionReturn  called");
							  VoiceDataReturn vDataReturn = ioStatusObject.getVoiceDataReturn();
							  ITourData itData = vDataReturn.getITourData();
							  // A result without tour data marks media playback as offline and
							  // skips the point tag below.
							  if(itData==null){
								  MyApp.setMediaPlayStatusOffline();
							  }else{
							  
							      Log.e("AudioPlayAsyncTask","audioPlayAsyncTask ServerConnectionReturn  called"+itData.getTourName());
								  MyApp.getInstance().startVibrato();
								  boolean bAudioExist=itData.isAudioLocalExist();
								  Log.e("isAudioLocalExist", "isAudioLocalExist bAudioExist="+bAudioExist);
								  // When local audio exists, the recorded voice units are played
								  // with the current play mode and the play type becomes 2.
								  if(bAudioExist){
											   
									  List<VoiceUnit> mplayerList=vDataReturn.getTrueVoiceAll();
									  MyApp.saveLog("onClick 语音转写 mplayerList.size="+mplayerList.size(), "logtts.txt");
									  GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService startTrueVoicePlay()");
									  setCurrentPlayType(2);
									  MyApp.CollectionPlaySound( mplayerList,playMode);
									  
									  
								  }else{
									  
									  /*
									   * 没有离线文件的（包括离线音频、tts文本），使用迅飞进行语音播报 
									  */
									  
									  Log.e("AudioPlayAsyncTask","audioPlayAsyncTask ServerConnectionReturn  text mode");
									  
									  MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text mode", "logtts.txt");
									  String tmpText = vDataReturn.getTextBody();
									  
									  MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text tmpText="+tmpText, "logtts.txt");
									  
									  // Without local audio and without text there is nothing to
									  // play, so this returns before the point tag is recorded.
									  if(tmpText.equals("")){
										  
										  MyApp.setMediaPlayStatusOffline();  //如果文本也没有，也无法播报
										  
										  return;
									  }else{
										  
										  /*
										   * 判断语言信息 
										  */
										  boolean isChinese = OtherUtil.isChinese2(tmpText);
										  
										  
										  String strLanguage =getOffLineTTSLanguageName();
										  
										  if (SpeechUtility.getUtility() != null&& SpeechUtility.getUtility().checkServiceInstalled()) {
											// 检测安装成功
											
											    MyApp.saveLog("-------------> 检查到迅飞已安装", "logtts.txt");
											    
								    		   // Offline synthesis is used only when the text
								    		   // language matches the installed voice: Chinese text
								    		   // with a "mandarin" accent, or non-Chinese text with
								    		   // any other accent. Chinese text with a non-mandarin
								    		   // voice, or English text with "mandarin", goes
								    		   // online.
								    		   if(isChinese&& strLanguage.equalsIgnoreCase("mandarin")){
								    			   
								    			   //执行离线播报
								    			   startXFofflinePlay(itData);
								    		   }else if(!isChinese&& !strLanguage.equalsIgnoreCase("mandarin")){
								    			   
								    			   //执行离线播报
								    			   startXFofflinePlay(itData);
								    		   }else{
								    			   
								                   //执行在线播报
								    			   startXFonlinePlay(itData);
								    		   }

										} else {
											// 检测安装失败
											
											MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");
											// Without the speech service only online synthesis is
											// possible; startXFonlinePlay itself handles a missing
											// network.
											startXFonlinePlay(itData);
										}
										  

										
									  }
									  
								  }

								  
								  
								  // Every played item is recorded in GlobalParam, whether it was
								  // played as recorded audio or as text.
								  GlobalParam.getInstance().addPointTagByTourData(itData, "startTrueVoicePlay");
								  
								      
	  
							}
						}
					});

			// The callback above runs only after the asynchronous fetch completes, so this method
			// returns before playback starts.
			audioPlayAsyncTask.execute();

		}

	}
	
	
	/**
	 * Speaks arbitrary text and always forces manual mode, which also changes the text
	 * getSpeakText builds for later items.
	 */
	public void startTrueVoicePlayByText(ITourData itData,String strText) {


		setTourData(itData);
		
	    MyApp.saveLog("startTrueVoicePlayByText strText="+strText, "autoWorldPlayMode.log");
	    
	    setPlayMode(0);
	    
	    // Text is spoken if the network is up or the speech service is installed; with neither,
	    // only the lock is reset.
	    if(MyApp.getInstance().getNetworkStatus()){
	    	
	    	callSpeak(strText);
			
		}else if (SpeechUtility.getUtility() != null&& SpeechUtility.getUtility().checkServiceInstalled()) {
			
			
			callSpeak(strText);
		}
		else{
			
			MyApp.saveLog(MyApp.getTimeShort()+" startTrueVoicePlayByText 设置为0", "2015-10-19.log");
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService startTrueVoicePlayByText()");
			MyApp.saveLog(MyApp.getTimeShort()+"  讯飞在线播报，但没有网络，不会播报  AutoPlayLock.IDLE_STATE"+ GlobalParam.playLock.getState(), "Logzzy1.txt");
		}
	    
	    // setTourData ignores null, so this call leaves mTourData as set at the start of the
	    // method.
	    setTourData(null);
	    
	    
	}
	
	
	/**
	 * Picks offline or online settings for the text, then starts speech through the TtsSound
	 * phase; setTtsPara's return value is not used.
	 */
	private void callSpeak(String strText){
		
		GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService callSpeak()");
		
		mEngineType = "local";
		
		setTtsPara(strText);
		
		startSpeak(strText);

	}
	
	/**
	 * Same as callSpeak but skips TtsSound and starts synthesis at once.
	 */
	private void callSpeakNoDingDong(String strText){
		
		GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService callSpeak()");
		
		mEngineType = "local";
		
		setTtsPara(strText);
		
		startSpeakDirect(strText);
		
	}

	/**
	 * Entry point for spot playback. Requests in auto mode are dropped when app auto-play is off.
	 * Otherwise any pending delayed idle task is cancelled, current speech is paused and all media
	 * is stopped before the new item is handed to startTrueVoicePlay.
	 */
	public void chooseStartPlay(ITourData td, float percentage, int playModeIn) {
		
		if(autoModeMatch(playModeIn)){

			Log.e("TtsSound", "chooseStartPlay playModeIn 1 ="+playModeIn);
			
			// Cancelling first keeps the 2-second idle task from a previous stop from forcing the
			// lock back to idle during the new play.
			removeDelayedTask();
			
			if (mState == PLAYING_STATE)
				pauseSpeak();
	
			MyApp.StopAllMediaPlay("chooseStartPlay");
			
			setTourData(td);
			
			if (mTourData == null) {
				Log.e("playwindow", "chooseStartPlay mTourData is null");
				GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService chooseStartPlay()");
				onSpeakStopEvent("chooseStartPlay");
			} else {
				
				Log.e("playwindow", "chooseStartPlay mTourData is not null");
				setPlayMode(playModeIn);
				GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService chooseStartPlay1()");
				
				startTrueVoicePlay(mTourData);
	
			}
			
		}
		
	}
	
	
	/**
	 * Resets state for a new item the way chooseStartPlay does and marks the play type as recorded
	 * audio, but starts no playback itself.
	 */
	public void chooseStartPlayInit(ITourData tdIn,int playModeIn) {
		
		ITourData itData=null;
		
		if(tdIn instanceof SubObject){
			
			itData=TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
	
		}
		
		if(itData == null){
			
			itData=tdIn;
			
		}
		
		removeDelayedTask();
		if (mState == PLAYING_STATE)
			pauseSpeak();
		
		// Only synthesis and TtsSound are stopped here; no stop event or listener callback is
		// raised.
		stopSpeak_TTS();
		
		setTourData(itData);
		
		if (mTourData == null) {
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService chooseStartPlayInit()");
			onSpeakStopEvent("chooseStartPlayInit");
			
		} else {
			setPlayMode(playModeIn);
			GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService chooseStartPlayInit1()");
			setCurrentPlayType(2);
		}
		
	}

	/**
	 * Streams the item's audio URL through RingPlayer; a null item or URL ends with an idle lock
	 * and a stop event instead.
	 */
	public void StartOnlinePlay(ITourData td, float percentage, int playModeIn) {

		removeDelayedTask();
		if (mState == PLAYING_STATE)
			pauseSpeak();

		if(td==null){
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService StartOnlinePlay()");
			onSpeakStopEvent("StartOnlinePlay");
			return; 
		}
		setTourData(td);
		String url = td.getAudioUrl();
		if (url == null) {
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService StartOnlinePlay1()");
			onSpeakStopEvent("StartOnlinePlay1");
		} else {
			setPlayMode(playModeIn);
			GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService StartOnlinePlay2()");
			RingPlayer.getShareRingPlayer().onlinePlay(url, 0,mTourData.getTourName(),playModeIn);
		}

	}

	/**
	 * Progress comes from RingPlayer only when the stored play mode preference is 2; otherwise it
	 * is the last synthesis percent.
	 */
	public float playProgress() {
		if (PreferencesUtils.getInt(MyApp.getInstance()
				.getApplicationContext(), ApkXFInstaller.PlayModeKey) == 2){
			return RingPlayer.getShareRingPlayer().playProgress();
		}
		else {
			return percent;
		}
	}

	/**
	 * Stops RingPlayer, synthesis and TtsSound, but raises the stop event only from PLAYING_STATE,
	 * so stopping while paused notifies no listener.
	 */
	public void stopSpeak() {
		if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE)
			RingPlayer.getShareRingPlayer().stopPlayback();
		if (getSpeechSynthesizer() != null) {
			getSpeechSynthesizer().stopSpeaking();
			mTtsSound.stopTtsSound();
		}
		if (mState == PLAYING_STATE)
			onSpeakStopEvent("stopSpeak");

	}
	/**
	 * Stops synthesis without changing mState or the lock, for callers that manage state
	 * themselves.
	 */
	public void stopSpeak_TTS() {
		
		if (getSpeechSynthesizer() != null) {
			getSpeechSynthesizer().stopSpeaking();
			mTtsSound.stopTtsSound();
		}

	}
	/**
	 * The pause event fires even when nothing was playing, so state and lock always end up paused.
	 */
	public void pauseSpeak() {
		Log.e("test", "TTS pauseSpeak");
		MyApp.saveLog(MyApp.getTimeShort()+" 暂停播放：", "2015-10-19.log");
		if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE)
			RingPlayer.getShareRingPlayer().pausePlayback();
		if (getSpeechSynthesizer() != null) {
			getSpeechSynthesizer().pauseSpeaking();
		}
		onSpeakPauseEvent();
	}

	/**
	 * Raises the start event first, then resumes either RingPlayer at the given percentage or the
	 * synthesizer. If the synthesizer is not speaking, the current item restarts from the
	 * beginning in manual mode.
	 */
	public void resumeSpeak(float percentage) {
		onSpeakStartEvent();
		if (mTourData != null&& mTourData.isAudioFlag() == true) {
			
			RingPlayer.getShareRingPlayer().startPlayback(percentage);
			
			
		} else {
			// Moves the start time back by the elapsed seconds so the timers continue from where
			// the pause left them.
			resetStartTime();
			if (getSpeechSynthesizer() != null) {

		     Boolean statiu =	MyApp.getInstance().getSharedPreferences("ifremind",0).getBoolean("BG_AUDIO_STATUS_TAG",false);
		     
				if (getSpeechSynthesizer().isSpeaking()){
					
					// TtsSound is restarted only when the BG_AUDIO_STATUS_TAG preference is true.
					if(statiu){
						mTtsSound.restartTtsSound();
					}
					getSpeechSynthesizer().resumeSpeaking();
				}
				else
					chooseStartPlay(mTourData, 0, PLAY_MODE_MANUAL);
			}
		}

	}

	/**
	 * Empty text only resets the lock to idle, without a stop event; other text resets the timers
	 * and starts TtsSound, and synthesis follows in onTtsSoundPlayStop.
	 */
	public void startSpeak(String text) {

		Log.e("test", "-----> startSpeak " + text);

		DefinitionAdv.setSpeakHead("");
		playText = text;

		MyApp.appendLogContext("startSpeak "+playText);
		
		if (playText.length() < 1) {
			
			MyApp.appendLogContext("startSpeak tts 文本为空返回  ");
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService startSpeak(String)");
		} else {

			initPlayTimer();
			
			mTtsSound.startTtsSound();

		}

	}

	public void startSpeak(ITourData iTData) {

		DefinitionAdv.setSpeakHead("");

		playText = getSpeakText(iTData);
		
		MyApp.saveLog("-----> finally 开始播报  playText= " + playText, "logtts.txt");

		// Text under 10 characters after trimming counts as nothing to say: "Hello" (5 characters)
		// is rejected with an idle lock and a stop event.
		if (playText.trim().length() < 10) {

			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService startSpeak()");
			
			onSpeakStopEvent("startSpeak");
		} else {

			initPlayTimer();
			
			mTtsSound.startTtsSound();

		}

	}
	
	/**
	 * Builds the narration from the static playMode. Manual mode uses the brief; auto mode uses
	 * the scene text for type-2 items in walk mode and the brief for types 0 and 1. Any other item
	 * gets a direction line, a CRLF, then the brief. A null item yields an empty string.
	 */
	public static String getSpeakText(ITourData iTData){
	

		String playText="";
		
		if(iTData!=null){
			String strTextBody = iTData.getTtsBrief();
			
			MyApp.saveLog("-----> startSpeak " + iTData.getTourName() + " " + strTextBody, "logtts.txt");
			
			 if(playMode == PLAY_MODE_MANUAL){
				 
				 MyApp.saveLog("-----> playMode == TtsServcie.PLAY_MODE_MANUAL called ", "logtts.txt");
				 
					playText = strTextBody;
					
			 }else{
				 
				 MyApp.saveLog(" else called  iTData.getTourType()="+iTData.getTourType() +" GlobalParam.isWalkMode()="+GlobalParam.isWalkMode()  , "logtts.txt");
				 
				 if (iTData.getTourType() == 2
							&& GlobalParam.isWalkMode()) {

					 MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.Scene && GlobalParam.isWalkMode() called ", "logtts.txt");
					
					// The cast assumes every type-2 item is a SceneObject.
					SceneObject soTmp = (SceneObject) iTData;
					
					playText =  soTmp.getScene_tts();

				 }else if(iTData.getTourType() == 0){
						
						MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.City called ", "logtts.txt");
						
						playText =strTextBody;
					}
					else if(iTData.getTourType() == 1){
						
						MyApp.saveLog("iTData.getTourType() == ObjectTypeIdList.COUNTRY called ", "logtts.txt");
						
						playText =strTextBody;

					}
					 else {
						 
					 MyApp.saveLog("else 1 called ", "logtts.txt");
					 
					  playText =TourGuider.getDirection(iTData,NewGuidMapActivity_SdkMapNew.bIsAutoPlay,OtherUtil.getLangType(strTextBody))+ " \r\n" +strTextBody;
					 }
					
				}
		
		
		}
		
		return playText;
		
	}
	

	/**
	 * Handles a failed startSpeaking: it ends playback, drops the item from GlobalParam and
	 * broadcasts the quit action. It then plays the error audio file if it exists and otherwise
	 * restarts the app.
	 */
	public void speakPlayError() {

		MyApp.getInstance().clearAllNotify();
		MyApp.getInstance().mStopUiUpdate = true;
		
		onSpeakStopEvent("speakPlayError");

		mTtsSound.stopTtsSound();

		if(MyApp.getInstance().getApplicationContext()==null){
			MyApp.appendLogContext("MyApp.getInstance().getApplicationContext() is null ");
		}
		MyApp.appendLogContext("sendBroadcast called "+errorNum);
		
		if(mTourData!=null){
		
			 GlobalParam.getInstance().removeForId(mTourData.getTourId());
			 
		}
		
		Intent mIntent =new Intent(TTSErrorQuitAction);
		
		MyApp.getInstance().sendBroadcast(mIntent);
		errorNum=0;
		
    	String ttsErrorAudioPath=DefinitionAdv.getTtsErrorAudioPath();
    	
    	if (new File(ttsErrorAudioPath).exists() ){
    		  RingPlayer.getShareRingPlayer().onlinePlay(ttsErrorAudioPath,0,"",0);
    	
    	}else{
    		
    		MyApp.getInstance().restartApp();
    	}
		
          ttsStatus=false;
		
	}

	public void startSpeakEvent() {
		startSpeakDirect(playText);
	}
	
	/**
	 * A zero code marks the state as playing right away; mTtsListener.onSpeakBegin later sets it
	 * again through onSpeakStartEvent.
	 */
	public void startSpeakDirect(String strPlayText) {

		percent = 0;
		// percent is cleared before synthesis so playProgress does not report the previous item's
		// value.
		GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService startSpeakNoDingDong()");

		int code = getSpeechSynthesizer().startSpeaking(strPlayText,
				mTtsListener);

		
        MyApp.saveLog("TTS startSpeak:" + playText+" code "+code, "logtts.txt");  

			if (code == 0) {
				setState(PLAYING_STATE);
			} else {
				speakPlayError();
				
				MyApp.appendLogContext("TTS speakPlayError  code " + code);
			}
	}

	/**
	 * Last synthesis progress reported by the engine.
	 */
	int percent = 0;

	public int getPercent() {
		return percent;
	}

	/**
	 * With currentPlayTimer at 30 s, the start becomes now minus 30000 ms, so elapsed time keeps
	 * counting from 30.
	 */
	public void resetStartTime() {
		if (currentPlayTimer > 0) {
			startPlayTimer = System.currentTimeMillis() - currentPlayTimer * 1000;
		} else {
			startPlayTimer = System.currentTimeMillis();
		}
	}

	public void setStartTime(long t) {
		startPlayTimer = t;
	}

	/**
	 * Wall-clock start of the current synthesis in milliseconds; setPercent measures elapsed time
	 * from it.
	 */
	long startPlayTimer = 0;

	/**
	 * Clears all progress and timing fields; called before each new speech and again when speech
	 * actually begins.
	 */
	private void initPlayTimer() {
		playSumTimer = 0;
		currentPlayTimer = 0;
		analysisNum = 0;
		percent = 0;

	}

	/**
	 * Estimated total length in seconds, derived in setPercent.
	 */
	public int playSumTimer = 0;
	/**
	 * Elapsed speaking time in seconds.
	 */
	public int currentPlayTimer = 0;
	/**
	 * Counts re-estimates of playSumTimer and caps them through the p % 20 test in setPercent.
	 */
	public int analysisNum = 0;

	public int getPlaySumTimer() {
		return playSumTimer;
	}

	public int getCurrentPlayTimer() {
		return currentPlayTimer;
	}

	public String getDisplayPlayTimer() {
		return currentPlayTimer > 0 ? AudioUtil
				.getDurationFormat(currentPlayTimer) : "00:00";
	}

	public String getDisplaySumPlayTimer() {
		return playSumTimer > 0 ? AudioUtil.getDurationFormat(playSumTimer)
				: "00:00";
	}

	/**
	 * Values below 1 are ignored. The total is estimated as elapsed ms divided by percent, times
	 * 0.1: 12000 ms at 40% gives 12000 / 40 = 300, then 30 s. The estimate is replaced only while
	 * p % 20 exceeds analysisNum, so at most 19 updates follow the first one.
	 */
	public void setPercent(int p) {
		if (p < 1)
			return;
		percent = p;
		onSpeakProgressEvent(p);
		long num = System.currentTimeMillis() - startPlayTimer;
		if (p > 0) {

			// 按已播放时间和进度估算总时长（秒）
			int sumTimer = (int) (num / p * 0.1f);
			if (playSumTimer < 1)
				playSumTimer = sumTimer;
			int tmp = p % 20;
			if (tmp > analysisNum)
			{
				playSumTimer = sumTimer;
				analysisNum++;
			}
			currentPlayTimer = (int) (num / 1000);
		}
	}

	/**
	 * Callbacks fired by the *Event methods below, in registration order.
	 */
	public interface OnTtsStateChangedListener {

		public void onSpeakPause();

		public void onSpeakResumed();

		public void onSpeakStart();

		public void onSpeakStop();

		public void onSpeakProgress(int percent);
	}

	/**
	 * addListener keeps entries unique; loops go by index and skip null entries.
	 */
	private List<OnTtsStateChangedListener> listenList = new ArrayList<OnTtsStateChangedListener>();

	/**
	 * 合成回调监听。
	 */
	public SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			// Timing restarts when the engine actually begins, so the TtsSound phase is not
			// counted as speaking time.
			setStartTime(System.currentTimeMillis());
			initPlayTimer();
			
			onSpeakStartEvent();

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

			// Feeds engine progress into the timing estimate and on to the listeners.
			setPercent(percent);// tts当前值
		}

		@Override
		public void onCompleted(SpeechError error) {
			MyApp.getInstance().clearAllNotify();
			MyApp.getInstance().mStopUiUpdate = true;

			MyApp.saveLog(MyApp.getTimeShort()+" onCompleted "+error, "2015-10-19.log");
			// Any error is broadcast, but the stop event below runs in both cases.
			if (error != null) {
				MyApp.getInstance().sendBroadcast(new Intent(TTSErrorAction));
			}
			onSpeakStopEvent("onCompleted");

			mTtsSound.stopTtsSound();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// On event type 21001 the synthesizer is discarded and recreated through init().
			if (eventType == 21001) {

				mSpeechSynthesizer = null;
				init();
			}
		}
	};
	
	

	public void onSpeakProgressEvent(int p) {

		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakProgress(p);
			}
		}

	}

	/**
	 * Pauses TtsSound and moves both this service and the shared lock to paused before notifying
	 * listeners.
	 */
	public synchronized void onSpeakPauseEvent() {
		mTtsSound.pauseTtsSound();

		setState(PLAYING_PAUSED_STATE);
		GlobalParam.playLock.setState(AutoPlayLock.PLAYING_PAUSED_STATE, "TTSService onSpeakPauseEvent()");

		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakPause();

				MyApp.saveLog(" listenList：onSpeakPauseEvent called i" + i,
						"tttstoptest.log");
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this service.
	 */
	final Handler handler = new Handler();
	/**
	 * Removes every pending runnableRef, so a stop just before a new play cannot reset the new
	 * play to idle.
	 */
	private void removeDelayedTask(){
		
		try{
		handler.removeCallbacks(runnableRef);
		MyApp.saveLog("removeDelayedTask() @@@删除延时任务成功：", "Logzzy1.log");
		}catch(Exception e){
			
			MyApp.saveLog("removeDelayedTask() @@@删除延时任务错误："+e.getMessage(), "Logzzy1.log");
		}
		
	}
	
	/**
	 * Holds the lock in PREPARE_PLAY_STATE for 2000 ms after a stop, then runnableRef moves it to
	 * idle; setTourData(null) here leaves the data unchanged.
	 */
	public synchronized void delayedPlay(){
		
		
		GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService delayedPlay1()");
		mTtsSound.stopTtsSound();
        setTourData(null);
		
        handler.postDelayed(runnableRef,2000);
		
	}
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			
			setState(PLAYING_STOP_STATE);
			
			
			GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "TTSService runnableRef()");
			MyApp.saveLog(MyApp.getTimeShort()+"  delayedPlay  AutoPlayLock.IDLE_STATE"+ GlobalParam.playLock.getState(), "Logzzy1.txt");

		}
	};
	
	
	/**
	 * Runs in this order: stop TtsSound, mark stopped, clear the item, schedule the delayed idle,
	 * then notify listeners. Listeners therefore see mTourData already null.
	 */
	public synchronized void onSpeakStopEvent(String marker) {

		mTtsSound.stopTtsSound();
		setState(PLAYING_STOP_STATE);
		

		MyApp.saveLog(MyApp.getTimeShort()+" onSpeakStopEvent delayedPlay： from"+marker, "2015-10-19.log");

		if(mTourData != null){
			 synchronized(mTourData){
	            mTourData = null;
			 }
		}

		delayedPlay();

		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakStop();
				MyApp.saveLog(" listenList：onSpeakStop called i" + i,
						"tttstoptest.log");
			}
		}
	}

	public void setCurrentPlayType(int currentPlayType) {
		this.currentPlayType = currentPlayType;
	}

	/**
	 * Records the start time in GlobalParam and sets the shared lock to playing along with this
	 * service's state.
	 */
	public synchronized void onSpeakStartEvent() {

		setState(PLAYING_STATE);
		GlobalParam.lastTtsPlayTimer =  System.currentTimeMillis();
		GlobalParam.playLock.setState(AutoPlayLock.PLAYING_STATE, "TTSService onSpeakStartEvent()");
		
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakStart();
				MyApp.saveLog(" onSpeakStart called i" + i, "tttstoptest.log");

			}
		}

	}

	public synchronized void addListener(OnTtsStateChangedListener listen) {
		if (!listenList.contains(listen)) {
			listenList.add(listen);
		}
	}

	public synchronized void removeListener(OnTtsStateChangedListener listen) {
		if (listenList.contains(listen)) {
			listenList.remove(listen);
		}
	}

	/**
	 * Resets all engine parameters first, then applies either a cloud or a local setup. A local
	 * request without the installed speech service is turned into a cloud session, and play mode 3
	 * is stored in preferences.
	 */
	public void setParam() {
		// 清空参数
		getSpeechSynthesizer().setParameter("params", null);

		if (mEngineType == "local" && SpeechUtility.getUtility() != null) {
			// 检查语音服务是否已安装
			if (!SpeechUtility.getUtility().checkServiceInstalled()) {
				// 尚未安装语音包
				PreferencesUtils.putInt( ApkXFInstaller.PlayModeKey,3);
				mEngineType = "cloud";
			}
		}

		if (mEngineType.equals("cloud")) {
			// 设置在线合成引擎
			getSpeechSynthesizer().setParameter("engine_type",
					"cloud");
			// 设置合成发音人
			getSpeechSynthesizer().setParameter("voice_name",
					voicer);

			// 设置合成语速
			getSpeechSynthesizer().setParameter("speed", "50");
			// 设置合成音调
			getSpeechSynthesizer().setParameter("pitch", "50");
			// 设置合成音量
			getSpeechSynthesizer().setParameter("volume", "50");

			// 设置播放器音频流类型
			getSpeechSynthesizer().setParameter(
					"stream_type",
					"3");
		} else {
			// 设置本地合成引擎
			getSpeechSynthesizer().setParameter("engine_type",
					"local");
			// The local engine gets an empty voice name, so it uses its own selected voice.
			getSpeechSynthesizer().setParameter("voice_name", "");
		}

	}

	public synchronized int getState() {
		return mState;
	}

	// 播放声音结束后执行的操作
	@Override
	public void onTtsSoundPlayStop() {

		// The TtsSound phase has ended, so synthesis of the stored playText starts now.
		startSpeakEvent();

	}
	
	/**
	 * Only manual playback is stopped; auto playback continues.
	 */
	public void clearManualPlay(){
		
		if(getPlayMode() == PLAY_MODE_MANUAL){
	      stopSpeak();
		}
		
	}
	
	public static int getPlayMode(){
		Log.e("TtsSound", "getPlayMode playMode="+playMode);
		return playMode;
	}
	
	public static void setPlayMode(int playModeIn){
		Log.e("TtsSound", "setPlayMode playModeIn="+playModeIn);
		playMode = playModeIn;
	}
	
	public int getCurrentPlayType() {
		return currentPlayType;
	}
	
	
	public boolean IsTTSMode(){
		
		// Reads the play type from the service held by MyApp rather than this instance.
		if(MyApp.getInstance().getTtsService().getCurrentPlayType()==2){
			
			return false;
		}
		
		return true;
		
	}

	/**
	 * Only mode 1 is checked: it passes only when app auto-play is on; any other mode passes.
	 */
	public static boolean autoModeMatch(int playModeIn){
		
		boolean bNext=true;
		if(playModeIn ==1 ){ //判断数据参数播报类型以及当前系统播报类型是否匹配?
			
			boolean isAutoPlay =GlobalParam.getAppAutoPlay();

			MyApp.saveLog("检查是否  playmode 和 自动播报 标记吻合  isAutoPlay="+isAutoPlay+" playModeIn="+playModeIn, "autoTourControl.log");
			if(!isAutoPlay){
				
				MyApp.saveLog("标记不吻合 退出  chooseStartPlay"+isAutoPlay+" playModeIn="+playModeIn, "autoTourControl.log");
 
				bNext=false;
			}
		}
		
		return bNext;
		
	}
	
	
	/**
	 * Configures local synthesis as startXFofflinePlay does, but does not start speaking.
	 */
	private void setOfflinePlay(){
  		
		   MyApp.saveLog("setOfflinePlay() called", "logtts.txt");
		   getSpeechSynthesizer().setParameter("voice_name", "");
		   GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE, "TTSService setOfflinePlay()");
		   mEngineType = "local";
		   setCurrentPlayType(1);
		   setParam();
  		
  	}

 private void setOnlinePlay(String strText){
     MyApp.saveLog("setOnlinePlay() called", "logtts.txt");
 	
	// Without a network, neither the engine type nor any parameter is changed, so the previous
	// settings stay in force.
	if (MyApp.getInstance().getNetworkStatus()) {
		   
		   mEngineType = "cloud";
		   setCurrentPlayType(3);
		   setParam();
			
		if(!strText.trim().equals("")){
			
		if(OtherUtil.isChinese2(strText)){
			
			getSpeechSynthesizer().setParameter("voice_name", voicer);
			
		    MyApp.saveLog("TTS startSpeak 发音人设为 "+voicer, "logtts.txt");
		}else{
			getSpeechSynthesizer().setParameter("voice_name", enVoicer);
			MyApp.saveLog("TTS startSpeak 发音人设为 "+enVoicer, "logtts.txt");
		}
			
		}
		
	
	}
 }

	   /**
	    * Applies the same language and installed-service rules as the async callback in
	    * startTrueVoicePlay, but only configures the engine. It returns false only for empty text.
	    */
	   private boolean setTtsPara(String strText) {

		   
		   boolean bNext=true;
		   
			 MyApp.saveLog("audioPlayAsyncTask ServerConnectionReturn  text strText="+strText, "logtts.txt");
			  
			  if(strText.equals("")){
				  
				  bNext=false;
				  
			  }else{
					  
				  /*
				   * 判断语言信息 
				  */
				  boolean isChinese = OtherUtil.isChinese2(strText);
				  String strLanguage =getOffLineTTSLanguageName();
				  
				     MyApp.saveLog("setTtsPara ------------->  strLanguage="+strLanguage, "logtts.txt");
					 MyApp.saveLog("setTtsPara ------------->  isChinese="+isChinese, "logtts.txt");
				  
				  if (SpeechUtility.getUtility() != null&& SpeechUtility.getUtility().checkServiceInstalled()) {
						// 检测安装成功
						
						    MyApp.saveLog("setTtsPara -------------> 检查到迅飞已安装 strLanguage="+strLanguage, "logtts.txt");
						    
			    		   if(isChinese&& strLanguage.equalsIgnoreCase("mandarin")){
			    			   
			    			   //执行离线播报
			    			   setOfflinePlay();
			    		   }else if(!isChinese&& !strLanguage.equalsIgnoreCase("mandarin")){
			    			   
			    			   //执行离线播报
			    			   setOfflinePlay();
			    		   }else{
			    			   
			                   //执行在线播报
			    			   setOnlinePlay(strText);
			    		   }

						} else {
							// 检测安装失败
							
							MyApp.saveLog("============> 检查到迅飞没有安装", "logtts.txt");
							setOnlinePlay(strText);
						}
				  

					
			  }
		  
			  return bNext;
	   }

}
