/*
 * Plays an ordered list of voice segments one after another. Each segment goes either to a fresh
 * MediaPlayer (type 0) or to the shared RingPlayer. Play keeps only the entries whose file exists,
 * resets index and calls startPlayNext. Playback then moves on through onCompletion/playNext, or
 * through processStop, which a 200 ms timer runs to cut a segment at its end time. When the list
 * is used up, bPlay is cleared and the global play lock goes idle 2 s later; a new Play call
 * cancels that pending step. Synchronized methods guard index, the list, mPlayer and iEndTime.
 */
package com.alnora.ahjhs.tts;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.service.AutoPlayLock;
import com.alnora.ahjhs.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only mPlayer gets this object registered as its listener; the RingPlayer path does not.
 */
public class SoundCollection implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	
	private MediaPlayer mPlayer = null;
	private RingPlayer mPlayerBody = null;
	
	/**
	 * Passed through unchanged to RingPlayer.onlinePlay.
	 */
	private int playmode = -1;
    /**
     * Set by Play and cleared by stop, by errors, and when the list runs out; startPlayNext does
     * nothing while it is false.
     */
    private boolean bPlay = false;
    /**
     * End position in ms that processStop compares with getCurrentPosition; -1 means no cut. It is
     * reset for each segment and set only in onPrepared.
     */
    private int iEndTime = -1;
	
	 private List<VoiceUnit>  currentVoiceList = new ArrayList<VoiceUnit>();
	 
	
	 private int index = 0;
	 public  SoundCollection(){

	 }
	 /**
	  * The no-argument Handler binds to the Looper of the thread that builds this object; here it
	  * only posts runnableRef with a delay.
	  */
	 Handler handler = new Handler() { 
	 private Camera.Parameters params;
		  @Override 
		  public void handleMessage(Message msg) { 
		  } 
		  }; 
		  
          private OnTtsSoundChangedListener mChangeListener = null;
	
	public void setTtsSoundChangedListener(OnTtsSoundChangedListener l) {
        mChangeListener = l;
    }
    
    public interface OnTtsSoundChangedListener {
        void onTtsSoundPlayStop();
    }
    
	/**
	 * Runs processStop on the Timer thread every 200 ms once Play has scheduled it.
	 */
	TimerTask OnAutoLoopTask = new TimerTask() {
    	@Override
    	public void run() {
    		processStop();
    	}
    }; 
    private Timer timerAutoTour;
	 public  SoundCollection(OnTtsSoundChangedListener l){
		 setTtsSoundChangedListener(l);
		 Loge("TtsSound", "TtsSound initialized");
	 }
	 
	 public synchronized void Play(List<VoiceUnit> voiceUnitArray,int playmode){
		// The timer is created only on the first call, so later Play calls reuse the same polling
		// task.
		if(timerAutoTour == null) {
			timerAutoTour = new Timer();
			timerAutoTour.scheduleAtFixedRate(OnAutoLoopTask, 0, 200);
		}
		
		bPlay = true;
		this.playmode=playmode;

		removeDelayedTask(); // 当点击播放时，会清除正在延时未来得及执行的自动播放超时任务
		GlobalParam.playLock.setState(AutoPlayLock.PLAYING_STATE, "SoundCollection Play()");
		// A new call replaces the whole queue; any earlier segments still pending are dropped.
		currentVoiceList.clear();
		Loge("TtsSound", "TtsSound Play called");
		 for(int i = 0;i < voiceUnitArray.size();i ++){
			VoiceUnit vu = voiceUnitArray.get(i);
			 Loge("TtsSound", "PlayMe called mPlayer 8-1 path=" + vu.getPath() + 
					 " startTime=" + vu.getStartTime() + " endTime=" + vu.getEndTime());
			 
			File file = new File(vu.getPath());
			
			if (file.exists()) {
				currentVoiceList.add(vu);
			}
			else {
				Loge("TtsSound", "文件 不存在 " + file.getAbsolutePath());
				
				// Fallback for a missing file swaps the "s_" and "s2_" prefixes, e.g. missing
				// "s_12.mp3" tries "s2_12.mp3". String.replace changes every occurrence in the
				// name. A name with neither prefix gives the same missing path back.
				String strFileName = file.getName();
				String strOut = "";
				if (strFileName.startsWith("s_")) {
					strFileName = strFileName.replace("s_", "s2_");
				}
				else {
					strFileName = strFileName.replace("s2_", "s_");
				}
				
				strOut = file.getParent() +File.separator+ strFileName;
				Loge("TtsSound", "试试另外一个 " + strOut);
				if (FileUtil.fileExist(strOut)) {
					Loge("TtsSound", "文件存在， 加入进来 " + strOut);
					// Rewrites the path on the caller's VoiceUnit object itself.
					vu.setPath(strOut);
					currentVoiceList.add(vu);
				}
			}
		 }
		 
		index = 0;
		// Cleared so the next RingPlayer segment fetches the shared instance again.
		mPlayerBody = null;
		startPlayNext();
	 }
	 
	 public boolean isPlaying() {
		 return bPlay;
	 }
	 
	 private void startPlayNext(){
		if(bPlay == false){
			return;
		}
		Loge("TtsSound", "startPlayNext called index=" + index + " " + currentVoiceList.size());
		
		// Also covers an empty or fully filtered list: playback ends at once and the delayed idle
		// step is scheduled.
		if (index >= currentVoiceList.size()) {
			 delayedPlay();
			 return;
		 }
		GlobalParam.playLock.setState(AutoPlayLock.PLAYING_STATE, "SoundCollection startPlayNext()");
		 String strVoicePath = currentVoiceList.get(index).getPath();
		 int iStart = currentVoiceList.get(index).getStartTime();
		 int iEnd = currentVoiceList.get(index).getEndTime();
		 int iType = currentVoiceList.get(index).getType();
		 PlayMe(strVoicePath, iStart, iEnd, iType);
	 }
	 
	 private int iStartDelay = 0;
	 private void PlayMe(String strVoicePath, int iStartIn, int iEndIn, int iType){
		 iEndTime = -1;
		 Loge("TtsSound", "PlayMe called mPlayer  strVoicePath= "+strVoicePath);
		 // A start time of -1 means play from the beginning; the value is kept for onPrepared,
		 // which runs later.
		 iStartDelay = iStartIn;
		 if(iStartDelay == -1){
			 iStartDelay = 0;
		 }
		 try {
			 Loge("TtsSound", "PlayMe iEndIn=" + iEndIn);
			 Loge("TtsSound", "PlayMe iStartIn=" + iStartIn);
			 Loge("TtsSound", "PlayMe iType=" + iType);			 
			 // Releasing first keeps at most one MediaPlayer alive and stops late callbacks from
			 // being mistaken for the current one.
			 if (mPlayer != null) {
				 mPlayer.release();
				 mPlayer = null;
			 }
			 if (iType == 0) {
				 mPlayer = new MediaPlayer();
				 mPlayer.setDataSource(strVoicePath);
				 Loge("TtsSound", "PlayMe called mPlayer 1");
				 mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				 Loge("TtsSound", "PlayMe called mPlayer 2");
				 mPlayer.setOnCompletionListener(this);
				 Loge("TtsSound", "PlayMe called mPlayer 3");
				 mPlayer.setOnErrorListener(this);
				 Loge("TtsSound", "PlayMe called mPlayer 4");
				 mPlayer.setOnBufferingUpdateListener(this);
				 Loge("TtsSound", "PlayMe called mPlayer 5");
				 mPlayer.setOnPreparedListener(this);    
				 Loge("TtsSound", "PlayMe called mPlayer 6");
				 // Start is deferred to onPrepared; processStop cuts only MediaPlayer segments,
				 // since it checks mPlayer.
				 mPlayer.prepareAsync();
			 } else {
				  if(mPlayerBody == null) {
	        		  Loge("TtsSound", "mPlayerBody == null");
	        		  mPlayerBody = RingPlayer.getShareRingPlayer();
	        	  }
	        	  Loge("TtsSound", "mPlayerBody.start() called strVoicePath="+strVoicePath);
	              mPlayerBody.onlinePlay(strVoicePath, iStartDelay, "",playmode);
			 }
		 } catch (Exception e) {
	            e.printStackTrace();
	            Loge("TtsSound", "PlayMe error="+e.toString());
	            if (mPlayer != null) {
	            	mPlayer.release();
	            }
	            mPlayer = null;
	            bPlay = false;
	            GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "SoundCollection PlayMe()");
	        }
	 }
	 
	 public synchronized void stopPlayback(){
		 bPlay = false;
		 Loge("TtsSound", "stopPlayback called");
		 GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "SoundCollection stopPlayback()");
		if(mPlayer != null){
			 Loge("TtsSound", "stopPlayback mPlayer.stop() called");
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		if((mPlayerBody != null) && (mPlayerBody.isPlaying())){
			 Loge("TtsSound", "stopPlayback mPlayerBody.stop() called");
			 mPlayerBody.stop();
			return;
		}
	 }
	 
	 /**
	  * Returning true marks the error handled, so MediaPlayer does not also call onCompletion and
	  * advance the queue.
	  */
	 @Override
	 public boolean onError(MediaPlayer mp, int what, int extra) {
	        Log.d("TtsSound", "OnError - Error code: " + what + " Extra code: " + extra);
	        stopPlayback();
	        return true;
	    }
	 
	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		 Loge("TtsSound", "onCompletion called");
		 // Ignores completion from a player that has already been replaced.
		 if (mp != mPlayer) {
			 return;
		 }
		 playNext();
	}
	
	/**
	 * Releases the current player and advances. It returns false once index passes the last entry,
	 * after which canPlayNext is false too.
	 */
	public synchronized boolean playNext() {
		Loge("TtsSound", "onCompletion called");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		index += 1;    		
		if (index >= currentVoiceList.size()) {
			delayedPlay(); // 当播放结束时，启动延时自动播放任务
			return false;
		}
		
		startPlayNext();		 
		return true;
	}
	
	public boolean canPlayNext() {
		return index < currentVoiceList.size();
	}

	/**
	 * bPlay drops at once; the lock becomes idle only after 2000 ms, unless Play removes the
	 * runnable first.
	 */
	public void delayedPlay() {
		this.bPlay = false;
		handler.postDelayed(runnableRef, 2000); // 延时2000毫秒
	}

	private Runnable runnableRef = new Runnable(){
        @Override
        public void run() {
        	GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE, "SoundCollection runnableRef()");
            MyApp.saveLog(MyApp.getTimeShort() + "  delayedPlay  AutoPlayLock.IDLE_STATE" + GlobalParam.playLock.getState(), "Logzzy1.txt");
        }
    };
	
	private void removeDelayedTask() {
	      try {
	    	  handler.removeCallbacks(runnableRef);
	    	  MyApp.saveLog("removeDelayedTask() @@@删除延时任务成功：", "Logzzy1.log");
		} catch (Exception e) {
			MyApp.saveLog("removeDelayedTask() @@@删除延时任务错误：" + e.getMessage(), "Logzzy1.log");
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		 Loge("TtsSound", "PlayMe called mPlayer 7");
		if(mp!= null){
		 Loge("TtsSound", "PlayMe called mPlayer 7-1");
		 Loge("TtsSound", "PlayMe called mPlayer 8");
		if (iStartDelay > 0) {
			 mp.seekTo(iStartDelay);
		}
		mp.setVolume(0.8f, 0.8f);
		 mp.start();
		 Loge("TtsSound", "PlayMe called mPlayer 8-1");
		int iStart = currentVoiceList.get(index).getStartTime();
		int iEnd = currentVoiceList.get(index).getEndTime();
		if (iEnd > 0) {
			iEndTime = iEnd;
		}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		
	}
	
	// 由定时器周期调用，播放位置超过结束时间时切换到下一段
	private synchronized void processStop() {
		// Only segments with a positive end time and a live MediaPlayer are checked.
		if (iEndTime > 0 && mPlayer != null) {
			int iCurrentTime = mPlayer.getCurrentPosition();
			Loge("TtsSound", " processStop() iCurrentTime" + iCurrentTime + " iEndTime" + iEndTime);
			if (iCurrentTime > iEndTime) {
				Loge("TtsSound", "processStop called");
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				// Advancing through startPlayNext means passing the last entry calls delayedPlay,
				// the same way playNext ends.
				index += 1;    		
				
				startPlayNext();		   			
			}
		}
	}
	
	/**
	 * Writes to logcat at error level and also appends the text to logtts.txt.
	 */
	private void Loge(String strTag, String content) {
		Log.e(strTag, content);
		MyApp.saveLog(content, "logtts.txt");
	}
}
