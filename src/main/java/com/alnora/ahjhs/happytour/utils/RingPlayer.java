/*
 * Plays one audio source at a time through a lazily created shared MediaPlayer and reports state,
 * errors, start and stop to registered listeners. Each start path (the startPlayback overloads and
 * onlinePlay) first stops and releases the current player, then builds a new one with this object
 * as its completion, error, buffering and prepared listener. Local files are prepared
 * synchronously, while http paths in onlinePlay are prepared asynchronously and started in
 * onPrepared. The start paths share mState, currentPlayPath and mSampleFile, and they also update
 * GlobalParam.playLock and MyApp notification and UI flags. On completion the player is stopped,
 * and the next step is left to MyApp.CollectionPlayNext or the TTS service's delayedPlay.
 */
package com.alnora.ahjhs.happytour.utils;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.service.GlobalParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  @Description 独立声音播放器工具类
 */
@SuppressLint("NewApi")
public class RingPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnPreparedListener {
	
	/**
	 * The single shared instance, created on the first getShareRingPlayer call.
	 */
	private static RingPlayer shareRingPlayer = null;
	public static final int NO_ERROR = 0;
	public static final int STORAGE_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	/**
	 * Error codes reach listeners through onError and state codes through onStateChanged. The two
	 * sets share numeric values, so a 3 means IN_CALL_RECORD_ERROR or PLAYING_STOP_STATE depending
	 * on which callback receives it.
	 */
	public static final int IN_CALL_RECORD_ERROR = 3;
	public static final int PLAYING_STOP_STATE = 3;
	public static final int PLAYING_PAUSED_STATE = 2;
	public static final int PLAYING_STATE = 1;
	public static final int IDLE_STATE = 0;
	/**
	 * Last state stored by setState. state() consults it only while a player exists and is not
	 * playing.
	 */
	private int mState = IDLE_STATE;
	public String[] strFilePath;
	/**
	 * Static title, overwritten by startPlayback(url, name, ...) and onlinePlay on every call.
	 */
	public static String strTitleName="";
	public interface OnStateChangedListener {
		public void onStateChanged(int state);
		public void onError(int error);
		public void onOnlinePlayStart(String mediaPath);
		public void onOnlinePlayStop();
		
		public void onPauseEvent(String mediaPath, float dPercentage);
	}

	/**
	 * Set to the wall-clock time at start, or to now minus the current position on resume, so now
	 * minus mSampleStart approximates the milliseconds played.
	 */
	private long mSampleStart = 0; // time at which the PLAYING started
	private File mSampleFile = null; // the sample file
	private MediaPlayer mPlayer = null;
	private int playMode = PLAY_MODE_MANUAL; // 播放模式, 默认为手动
	private static final String SAMPLE_PATH_KEY = "sample_path";
	public static final int PLAY_MODE_MANUAL = 0;
	public static final int PLAY_MODE_AUTO = 1;
	public static final int PLAY_MODE_OTHER = 2;
	
	public String currentPlayPath = ""; // 当前正在播放的音频文件(media player)
	private List<OnStateChangedListener> listenList = new ArrayList<OnStateChangedListener>();
	/**
	 * Offset in ms that onPrepared seeks to, applied only when greater than 0. It keeps its last
	 * value until the next onlinePlay call.
	 */
	private int iSeekPlay = 0; // 准备完成后跳转到的播放位置
	
	
	/**
	 * Creation is guarded by the class lock so two threads cannot each construct an instance.
	 */
	public static RingPlayer getShareRingPlayer(){
		synchronized (RingPlayer.class) {
			if (shareRingPlayer == null) {
				shareRingPlayer = new RingPlayer();
			}
		}
		return shareRingPlayer;
	}

	
	/*
	 * Returns true when no sample file is set.
	 */
	public boolean syncStateWithService() {
		if (mSampleFile == null) {
			return true;
		} else {
			// we play remote file
			// we need state
			return false;
		}
	}

	/*
	 * Save the sample file path into the bundle.
	 */
	public void saveState(Bundle recorderState) {
		// Requires a sample file to be set through setPlayFile or a start call, because
		// mSampleFile is dereferenced without a check.
		recorderState.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
	}
	
	/*
	 * Restore the sample file from the saved bundle.
	 */
	public void restoreState(Bundle recorderState) {
		String samplePath = recorderState.getString(SAMPLE_PATH_KEY);
		if (samplePath != null) {
			File file = new File(samplePath);
			if (file.exists()) {
				// Replaces the file and signals IDLE only when the path differs, so restoring the
				// same path twice notifies nobody.
				if (mSampleFile == null || mSampleFile.getAbsolutePath().compareTo(file.getAbsolutePath()) != 0) {
					mSampleFile = file;
					signalStateChanged(IDLE_STATE);
				}
			}
		}	
	}

	public synchronized void addListener(OnStateChangedListener listen) {
		// The contains check keeps a listener from being registered twice, so each listener gets
		// each event once.
		if (!listenList.contains(listen)) {
			listenList.add(listen);
		}
	}
	
	public synchronized void removeListener(OnStateChangedListener listen) {
		if (listenList.contains(listen)) {
			listenList.remove(listen);
		}
	}
	
	/**
	 * A null player reports IDLE even if mState says paused, and a live playing player reports
	 * PLAYING whatever mState holds. Otherwise mState is returned, for example
	 * PLAYING_PAUSED_STATE after pausePlayback.
	 */
	public synchronized int state() {
		if (mPlayer == null) {
			return IDLE_STATE;
		} else if (mPlayer.isPlaying()) {
			return PLAYING_STATE;
		}
		return mState;
	}
	
	public synchronized boolean isPlaying() {
		if (mPlayer == null) {
			return false;
		} else if (mPlayer.isPlaying()) {
			return true;
		}
		return false;		
	}
	
	/*
	 * Get the current play time.
	 */
	public int progress() {
		// Whole seconds, and only while mState is playing or paused; for example 65432 ms gives
		// 65.
		if ((mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE) && mPlayer != null) {
			return mPlayer.getCurrentPosition() / 1000;
		}
		return 0;
	}
	
	public String progressformation(){
		if ((mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE) && mPlayer != null) {
			return AudioUtil.getDurationFormat(mPlayer.getCurrentPosition() / 1000);
		}
		return "00:00";
	}
	/*
	 * Get the sample duration.
	 */
	public int Duration() {
		if (mPlayer != null) {
			return mPlayer.getDuration() / 1000;
		} else {
			return 0;
		}
	}
	
	public String getPlayProgress() {
		String str = "0:00";
		// Joins the current and total seconds, each formatted by AudioUtil, with a slash. Note
		// that the fallback "0:00" differs from the "00:00" used by progressformation.
		if ((mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE) && mPlayer != null) {
			str = AudioUtil.getDurationFormat(mPlayer.getCurrentPosition() / 1000) + "/" + AudioUtil.getDurationFormat(mPlayer.getDuration() / 1000);
		} 
		
		return str;
	}
	
	public float playProgress() {
		if (mPlayer != null) {
			// Fraction of the track played; for example 30000 ms of 120000 ms gives 0.25. Float
			// division by a zero duration yields NaN or Infinity rather than throwing.
			return ((float)mPlayer.getCurrentPosition()) / mPlayer.getDuration();
		} else {
			return 0F;
		}
	}

	/** 
	 * Get the sample file. 
	 */
	public File sampleFile() {
		return mSampleFile;
	}
	
	public boolean getSampleStatus() {
		if (mSampleFile == null) {
			return false;
		} else {
			return mSampleFile.exists();
		}
	}

	public void clear(){
		
	}
	
	/**
	 * Stops playback and resets the player state.
	 */
	public void reset() {	
		// we stop the playing first
		stop();

		// Assigns and signals IDLE directly rather than through setState, so listeners are
		// notified even if mState already equals IDLE.
		mSampleFile = null;
		mState = IDLE_STATE;
		signalStateChanged(mState);
	}

	/** 
	 * Sets the file to play.
	 */
	public synchronized void setPlayFile(String filePath) {
		currentPlayPath = filePath;
		mSampleFile = new File(filePath);
	}
	
	/*
	 * 以手动模式播放指定文件
	 */
	public synchronized void startPlayback(String url,String title,float dPercentage) {
		// Delegates with mode 0, which is PLAY_MODE_MANUAL.
		startPlayback( url, title,dPercentage, 0);
	}
	
	/*
	 * 暂停播放后,继续播放
	 */
	public synchronized void continuePlayback() {
		// Resumes at the paused position without seeking, and leaves mSampleStart unchanged.
		if (mPlayer!=null) {
			mPlayer.start();
		    setState(PLAYING_STATE);
		}
	}
	
	/** 
	 * 指定播放的文件,并指定播放模式(手动、自动或其他)
	 * @param url 文件路径
	 * @param dPercentage 从哪个位置开始播放
	 * @param mode  播放模式(手动、自动或其他)	
	 */
	public synchronized void startPlayback(String url,String name,float dPercentage, int mode) {
		setPlayMode(mode);
		strTitleName = name;
		// Resumes only when state() reports paused, which needs a live player, and the url matches
		// currentPlayPath ignoring case. Any other case rebuilds the player.
		if (state() == PLAYING_PAUSED_STATE && currentPlayPath.equalsIgnoreCase(url)) { //
			if (mPlayer != null) {
				mSampleStart = System.currentTimeMillis() - mPlayer.getCurrentPosition(); //mediaPlayer media的当前位置
				mPlayer.start();
			    setState(PLAYING_STATE);
			}
		} else {
			// stop() runs before the path is set, so its check against the TTS error audio path
			// sees the track being stopped, not the new url.
			stop();
			// Updates both currentPlayPath and mSampleFile before the new player is created.
			setPlayFile(url);
			mPlayer = new MediaPlayer();	
			
			try {
				mPlayer.setDataSource(url);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnPreparedListener(this);
				mPlayer.prepare();
				// Seeks to a fraction of the duration; for example 0.5 of 200000 ms seeks to
				// 100000 ms.
				mPlayer.seekTo((int)(mPlayer.getDuration() * dPercentage));
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			
				// Listeners get the error, the state is not set to PLAYING, and mPlayer is cleared
				// so state() reports IDLE.
				setError(INTERNAL_ERROR);
				mPlayer = null;
				return;		// !!!Note: this is returned, and the callback will not be excuted
			} catch (IOException e) {
				e.printStackTrace();
				setError(STORAGE_ACCESS_ERROR);
				mPlayer = null;
				return;		// !!!Note: this is returned, and the callback will not be excute
			}
			mSampleStart = System.currentTimeMillis();
		    // setState signals only when the state changes, and the following direct signal fires
		    // again, so listeners can receive PLAYING twice.
		    setState(PLAYING_STATE);
	            signalStateChanged(PLAYING_STATE);   
		}
	}

	/**
	 * 播放当前文件
	 * @param percentage
	 */
	public synchronized void startPlayback(float percentage) {
		// Forces auto mode and replays currentPlayPath rather than taking a new path.
		setPlayMode(PLAY_MODE_AUTO); 
		if (state() == PLAYING_PAUSED_STATE) {
			if (mPlayer != null) {
				// mSampleStart is computed from the position before the seek, and unlike the url
				// overload this resume also seeks to percentage.
				mSampleStart = System.currentTimeMillis() - mPlayer.getCurrentPosition(); //mediaPlayer media的当前位置
				mPlayer.seekTo((int)(mPlayer.getDuration() * percentage));
				mPlayer.start();
			    setState(PLAYING_STATE);
			}
		} else {
			stop(); 
			mPlayer = new MediaPlayer();	
			
			try {
				mPlayer.setDataSource(currentPlayPath);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnPreparedListener(this);
				mPlayer.prepare();
				mPlayer.seekTo((int)(mPlayer.getDuration() * percentage));
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				setError(INTERNAL_ERROR);
				mPlayer = null;
				return;		// !!!Note: this is returned, and the callback will not be excuted
			} catch (IOException e) {
				e.printStackTrace();
				setError(STORAGE_ACCESS_ERROR);
				mPlayer = null;
				return;		// !!!Note: this is returned, and the callback will not be excuted
			}

			mSampleStart = System.currentTimeMillis();
		    setState(PLAYING_STATE);
            signalStateChanged(PLAYING_STATE);
		}
	}

	
	/** 
	 * Start playing the given audio, playback begins once the player is prepared.
	 */
	public synchronized void onlinePlay(String strFilePath,int iStart,String title,int mode) {
		Log.e("test","onlinePlay url "+strFilePath);
		strTitleName = title;
		setPlayMode(mode);
		stop();

		currentPlayPath = strFilePath;
		mPlayer = new MediaPlayer();	
		try {
			mPlayer.setDataSource(strFilePath);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnPreparedListener(this);
			
			// Stored before preparing so that onPrepared, not this method, applies the start
			// offset.
			iSeekPlay = iStart;

			// A stream from the server prepares off the UI thread; onPrepared starts it.
			if (strFilePath.startsWith("http")) {
				mPlayer.prepareAsync();
			} else {
				mPlayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();			
			setError(INTERNAL_ERROR);
			Log.e("onlinePlayerror", "INTERNAL_ERROR:"+ INTERNAL_ERROR+e.toString());
			mPlayer = null;	
		} catch (Exception e) {
			e.printStackTrace();		
			setError(STORAGE_ACCESS_ERROR);
			Log.e("onlinePlayerror", "STORAGE_ACCESS_ERROR:"+e.toString());
			mPlayer = null;
		}
	}
	
	/** 
	 * Pause the playback. 
	 */
	public synchronized void pausePlayback() {
		// With no player, only mState changes; the lock and notifications are left untouched.
		if (mPlayer == null) {
			setState(IDLE_STATE);
		} else {
			mPlayer.pause();
			setState(PLAYING_PAUSED_STATE);
			// After pausing, the code clears notifications, stops UI updates and marks the global
			// play lock as paused, tagged with this caller.
			onPauseEvent();
			MyApp.getInstance().clearAllNotify();
			MyApp.getInstance().mStopUiUpdate = true;
			GlobalParam.playLock.setState(PLAYING_PAUSED_STATE, "RingPlayer pausePlayback()");
		}
	}

	public synchronized void stopPlayback() {
		if (mPlayer == null) {
			setState(IDLE_STATE);
		} else {
			mPlayer.stop();
			// Released and nulled, so state() reports IDLE from here on even though mState becomes
			// PLAYING_STOP_STATE.
			mPlayer.release();
			mPlayer = null;
            
			setState(PLAYING_STOP_STATE);
			MyApp.getInstance().clearAllNotify();
			//更新UI
			MyApp.getInstance().mStopUiUpdate = true;
			
			{//如果此时是自动或半自动播放，则不应清除锁信息
				// The lock is cleared only when MyApp.canCollectionPlayNext returns false.
				if(!MyApp.canCollectionPlayNext())
					GlobalParam.playLock.setState(PLAYING_STOP_STATE, "RingPlayer stopPlayback()");
			}
			
			// currentPlayPath still names the stopped track, so stopping the TTS error audio,
			// matched ignoring case, restarts the app.
			if (currentPlayPath.equalsIgnoreCase(DefinitionAdv.getTtsErrorAudioPath())) {
				MyApp.getInstance().restartApp();
			}
		}
	}

	/**
	 * Stops playback.
	 */
	public void stop() {
		// An unsynchronized alias; the locking happens inside stopPlayback.
		stopPlayback();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("onlinePlayerror", "onError called ");
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not called
		// for it.
		stop();
		onStopEvent();
		setError(STORAGE_ACCESS_ERROR);
		return true;
	}

	public synchronized void onStartPlayEvent()
	{
		// Records the start time in GlobalParam before notifying listeners and setting the lock.
		GlobalParam.lastTtsPlayTimer = System.currentTimeMillis();
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onOnlinePlayStart(currentPlayPath);  
			}
		}
		
		GlobalParam.playLock.setState(PLAYING_STATE, "RingPlayer onStartPlayEvent()");
	}
	
	
	public synchronized void onPauseEvent()
	{
	}
		
		public synchronized void onStopEvent()
		{
			for (int i = 0; i < listenList.size(); i++) {
				if (listenList.get(i) != null) {
					listenList.get(i).onOnlinePlayStop(); 
				}
			}	
	}
	
		@Override
	public void onCompletion(MediaPlayer mp) { 
			// Releasing first makes state() report IDLE before the next-track decision is taken.
			stop(); 
			
			// When MyApp.CollectionPlayNext returns true, this class only logs; otherwise the TTS
			// service is asked for a delayed play.
			if(MyApp.CollectionPlayNext())
			{
				MyApp.saveLog("RingPlayer stopPlayback() MyApp.CollectionPlayNext()", "autoTourControl.log");
				
			}
			else
			{
				MyApp.saveLog(MyApp.getTimeShort() + "  delayedPlay：", "2015-10-19.log");
				MyApp.getInstance().getTtsService().delayedPlay();
			}
		onStopEvent();
		//callback mediaPlayer finished event.
	}
	
	public void setState(int iState) {
		MyApp.saveLog("Ringplayer setState  state=" + iState  + " mState=" + mState, "autoTourControl.log"); 
		
		// A log entry is written for every call, but listeners are told only about a real change.
		if (iState != mState) {
			mState = iState;
			signalStateChanged(mState);
		}
	}
	
	private void signalStateChanged(int state) {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onStateChanged(state); 
			}
		}		
	}

	public void setError(int error) {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onError(error); 
			}
		}	
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	       Log.v("shitshit","onPrepared called");
	       // The lock is set to PLAYING before the guard below, even for a player that has been
	       // replaced.
	       GlobalParam.playLock.setState(PLAYING_STATE, "RingPlayer onPrepared()");
			
			// Ignores a prepared callback from a player that a later start call has already
			// replaced.
			if(mp!=null && mp==mPlayer)
			{
				if(iSeekPlay>0)
				{
					mp.seekTo(iSeekPlay);   
				}

				mp.start();
				mSampleStart = System.currentTimeMillis();
			    setState(PLAYING_STATE);
	            signalStateChanged(PLAYING_STATE);  
				onStartPlayEvent();
			}
			
		
	}
	
	/* MediaPlayer callbacks */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

}
