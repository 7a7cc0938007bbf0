/*
 * Runs a started Android service that downloads tour packages one at a time, unpacks them, and
 * records each package's state in an SQLite table. Callers send add, pause and delete requests as
 * local broadcasts. The control receiver turns them into String[]{id, type, name, downloadType}
 * entries in the static waitingList. prepareDownload hands the entry at index 0 to a
 * SharedDownloader, whose events come back on the "SharedDownloader" action. A finished zip goes
 * to UnzipAsyncTask, which marks the row successful, drops the head entry and starts the next one.
 * onStartCommand must run before any request arrives, because it creates waitingList.
 */
package com.alnora.ahjhs.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.AssetsUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	/**
	 * Static so the static query helpers can use the database without a running service instance;
	 * getSQLiteDatabase opens it the first time it is needed.
	 */
	private static SQLiteDatabase sqliteDataBase;
	public static final String START_SERVICE_BROADCAST_ACTION = "START_SERVICE_BROADCAST_ACTION";
	public static final String STOP_SERVICE_BROADCAST_ACTION = "STOP_SERVICE_BROADCAST_ACTION";
	public static final String ADD_OBJECT_DOWNLOAD_ACTION = "ADD_OBJECT_DOWNLOAD_ACTION";
	public static final String PAUSE_OBJECT_ACTION = "PAUSE_OBJECT_ACTION";
	public static final String DELETE_OBJECT_ACTION = "DELETE_OBJECT_ACTION";
	public static final String DOWNLOAD_ACTION_PROGRESS = "DOWNLOAD_ACTION_PROGRESS";
	public static final String DOWNLOAD_ACTION_UNZIP = "DOWNLOAD_ACTION_UNZIP";
	public static final String DOWNLOAD_ACTION_SUCCESS = "DOWNLOAD_ACTION_SUCCESS";
	public static final String DOWNLOAD_ACTION_PAUSE = "DOWNLOAD_ACTION_PAUSE";
	public static final String DOWNLOAD_ACTION_DELETE = "DOWNLOAD_ACTION_DELETE";
	private static String TAG = "downloadService";
	/**
	 * Entries are String[]{id, type, name, downloadType}, and index 0 is always the entry being
	 * downloaded. An entry is removed only after it has been unzipped, or when it is paused or
	 * deleted.
	 */
	private static List<String[]> waitingList;
	private static List<String[]> pauseList;

	/**
	 * Values of the status column: 0 finished, 1 queued, 2 paused.
	 */
	public static final int DATABASE_STATUS_SUCCESS = 0;
	public static final int DATABASE_STATUS_WAITING = 1;
	public static final int DATABASE_STATUS_PAUSE = 2;
	/**
	 * Values of the data_type column and of an entry's downloadType. Requests may also use 3,
	 * meaning both, which is expanded into one entry of each kind.
	 */
	public static final int DOWNLOAD_TYPE_DATA = 1; // 下载数据
	public static final int DOWNLOAD_TYPE_AUDIO = 2; // 下载音频

	/**
	 * Downloader for the head entry, or null when nothing is active; at most one exists, because
	 * prepareDownload returns early while it reports running.
	 */
	private SharedDownloader sharedDownloader;
	/**
	 * File name of the last failed download and how many times in a row it failed; read and
	 * updated only in the failure branch of downloadBroadcastReceiver.
	 */
	private String failedName;
	private int failures;

	/**
	 * Set on every start command and cleared in onDestroy, so other code can check whether the
	 * queue lists have been created.
	 */
	public static boolean isServiceStart = false;

	/**
	 * Scans the queue for the first entry with this id and type and returns its index, or -1 when
	 * the list is null, empty or has no match. An item of downloadType 3 is queued audio first, so
	 * for that item this returns the audio entry's index. A result of 0 means the item is the
	 * active download.
	 */
	public static int getWaitListPosition(int id, int type){
		int position = -1;
		if(waitingList != null && waitingList.size() > 0){
			for(int i = 0 ; i < waitingList.size() ; i++){
				String[] spilt = waitingList.get(i);
				int nowId = Integer.valueOf(spilt[0]);
				int nowType = Integer.valueOf(spilt[1]);
				if(id == nowId && type == nowType){
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Only starts the service; any number of calls reaches onStartCommand without clearing the
	 * existing queue.
	 */
	public static void startDownloadService(Context context){
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ADD_OBJECT_DOWNLOAD_ACTION);
		intentFilter.addAction(PAUSE_OBJECT_ACTION);
		intentFilter.addAction(DELETE_OBJECT_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter.addAction("SharedDownloader");
		// Downloader events arrive under this action through LocalBroadcastManager, as the control
		// actions above do, so no other app can send them.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadBroadcastReceiver, downloadIntentFilter);

		IntentFilter networkChangeIntentFilter = new IntentFilter();
		networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkBroadcastReceiver,networkChangeIntentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isServiceStart = true;
		getSQLiteDatabase();

		Log.d("zhouxi", "onStartCommand");

		// The lists are created only when null, so a repeated start keeps the queued entries;
		// being static, they also outlive a destroyed instance.
		if(waitingList == null){
			waitingList = new ArrayList<>();
		}
		if(pauseList == null){
			pauseList = new ArrayList<>();
		}

		sendDownloadServiceStartBroadcast();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		sendDownloadServiceStopBroadcast();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadBroadcastReceiver);
		if(networkBroadcastReceiver!=null) {
			unregisterReceiver(networkBroadcastReceiver);
		}
		isServiceStart = false;

		super.onDestroy();
	}

	/**
	 * Reads the network state on each connectivity change and only logs it; it never touches the
	 * queue.
	 */
	private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			int network = MyApp.checkNetworkStatus();
			if(network==1){
				Log.d("zhouxi", "wifi");
			}
		}
	};

	/**
	 * Handles the add, pause and delete requests; all three read waitingList, so they depend on
	 * onStartCommand having created it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals(DownloadService.ADD_OBJECT_DOWNLOAD_ACTION)){
				List<DownloadDataPackageObject> downloadDataPackageObjects = null;
				try {
					// Missing extras or a value of the wrong type throw here; the exception is
					// swallowed and the list stays null, so the request is ignored.
					downloadDataPackageObjects = (List<DownloadDataPackageObject>) intent.getExtras().getSerializable("list");
				} catch (Exception e) {
				}

				if(downloadDataPackageObjects!=null) {
					Log.e("zhouxi","onReceive downloadDataPackageObjects="+downloadDataPackageObjects.size());
				}

				if(downloadDataPackageObjects != null && downloadDataPackageObjects.size() >0) {
					boolean startDownloadNow = false;
					// Checked before anything is added: only an empty queue lacks an active head.
					// If entries were already queued, the new ones wait until the current head
					// finishes.
					if(waitingList.size()==0){
						startDownloadNow = true;
					}

					MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called started "+waitingList.size()+" startDownloadNow="+startDownloadNow, "DataDownloadPopupWindow.log");
					MyApp.saveLog(" DownloadService downloadDataPackageObjects.size "+String.valueOf(downloadDataPackageObjects.size()), "DataDownloadPopupWindow.log");
					int i;
					for(i = 0 ; i < downloadDataPackageObjects.size() ; i++){
						DownloadDataPackageObject downloadDataPackageObject = downloadDataPackageObjects.get(i);
						long audioSize = downloadDataPackageObject.getAudiosize();
						long dataSize = downloadDataPackageObject.getDatasize();
						int id = downloadDataPackageObject.getId();
						String name = downloadDataPackageObject.getName();
						int type = downloadDataPackageObject.getType();
						int downloadType = downloadDataPackageObject.downloadType;

						MyApp.saveLog(i+" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called  "+downloadDataPackageObject.getName()+" audioSize="+audioSize+" dataSize="+dataSize, "DataDownloadPopupWindow.log");
						Log.d("zhouxi", TAG + name + "," + audioSize + "," + audioSize + "," + downloadType);
						Log.d("zhouxi", TAG + name + "," + dataSize + "," + dataSize + "," + downloadType);


						// 3: audio and data, 2: audio only, 1: data only
						if(downloadType == 3){
							// Both sizes must be positive, or the whole item is skipped, neither
							// queued nor written to the database. With audioSize 500 and dataSize
							// 0, nothing happens. The audio entry goes in first, so it downloads
							// before the data entry.
							if(audioSize > 0 && dataSize > 0) {
								waitingList.add(getObjectStringArray(id, type, name, 2));
								waitingList.add(getObjectStringArray(id, type, name, 1));
								writeStartStatusTODataBase(id, type, name, dataSize, audioSize, 3);
							}
						}else if(downloadType == 2){
							Log.d("zhouxi", "," + dataSize + "," + dataSize+","+downloadType);
							Log.d("zhouxi", audioSize + "," + audioSize);
							// Audio-only requests need a positive audio size; the data size is
							// still passed along but not stored for this type.
							if(audioSize > 0) {
								Log.d("zhouxi", "waitingList.add");
								waitingList.add(getObjectStringArray(id, type, name, 2));
								writeStartStatusTODataBase(id, type, name, dataSize, audioSize, 2);
								Log.d("zhouxi", "waitingList size = " + waitingList.size());
							}
						}else if(downloadType == 1){
							// Any downloadType other than 1, 2 or 3 falls through all branches and
							// is ignored.
							if(dataSize > 0){
								waitingList.add(getObjectStringArray(id, type, name, 1));
								writeStartStatusTODataBase(id, type, name, dataSize, audioSize, 1);
							}
						}

						Log.d("zhouxi", "1 waitingList size = " + waitingList.size());
					}

					// prepareDownload returns early anyway if a downloader is running.
					if(startDownloadNow) {
						prepareDownload();
						MyApp.saveLog(" DownloadService prepareDownload() called "+waitingList.size(), "DataDownloadPopupWindow.log");
					}else{
						MyApp.saveLog(" DownloadService prepareDownload() skiped "+waitingList.size(), "DataDownloadPopupWindow.log");
						Log.d("zhouxi","downloadService:"+"已经有在下载了");
					}
					MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called ended "+waitingList.size(), "DataDownloadPopupWindow.log");

				}

			}else if(action.equals(PAUSE_OBJECT_ACTION)){

				Log.d("zhouxi","暂停");

				// Defaults to -1 when the extra is missing; no queued id is "-1", so nothing is
				// removed, but the database update below still runs.
				int id = intent.getIntExtra("id", -1);
				int type = intent.getIntExtra("type", -1);

				// Collects every matching index, since one item can hold both an audio and a data
				// entry, usually next to each other.
				List<Integer> stopList = new ArrayList<>();
				for (int i = 0 ; i < waitingList.size() ; i++){
					String[] isThis = waitingList.get(i);
					String return_id = isThis[0];
					String return_type = isThis[1];
					if(return_id.equals(""+id) && return_type.equals(""+type)){
						stopList.add(i);
					}
				}
				// Removing from the highest index down keeps the lower indices valid. Matches at
				// [0, 1] remove 1 first, then 0.
				Collections.reverse(stopList);
				for(Integer index : stopList){
					waitingList.remove(index.intValue());
					// Index 0 is the active download, so its downloader is stopped and dropped
					// before the next head is started.
					if(index.intValue()==0){
						if(sharedDownloader != null){
							sharedDownloader.pauseThis();
						}
						sharedDownloader = null;
					}
				}

				// Marks every row of this id and type as paused and sends one pause broadcast per
				// row, even when nothing was queued.
				updatePauseStatusToDataBase(id, type);
				// A fresh download starts only if the active entry was removed; pausing a waiting
				// item leaves the running one alone.
				if(stopList.contains(0)){
					prepareDownload();
				}

			}else if(action.equals(DELETE_OBJECT_ACTION)){

				MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called started "+waitingList.size(), "DataDownloadPopupWindow.log");

				Log.d("zhouxi","删除一个");

				int id = intent.getIntExtra("id", -1);
				int type = intent.getIntExtra("type", -1);
				// Same reverse-order removal as pause: remove from the highest index, and stop the
				// downloader if index 0 is among the matches.
				List<Integer> stopList = new ArrayList<>();
				for (int i = 0 ; i < waitingList.size() ; i++){
					String[] isThis = waitingList.get(i);
					String return_id = isThis[0];
					String return_type = isThis[1];
					if(return_id.equals(""+id) && return_type.equals(""+type)){
						stopList.add(i);
					}
				}
				Collections.reverse(stopList);
				for(Integer index : stopList){
					waitingList.remove(index.intValue());
					if(index.intValue()==0){
						if(sharedDownloader != null){
							sharedDownloader.pauseThis();
						}
						sharedDownloader = null;
					}
				}

				// Deletes the item's rows and always sends the delete broadcast, even if there
				// were no rows.
				removeItemFormDataBase(id, type);
				// A cancelled item leaves none of its zips, whole or partial, in the tmp folder.
				File[] tmp = new File(getTmpPath()).listFiles();
				for (int i = 0; tmp != null && i < tmp.length; i++) {
					// The prefix includes the trailing underscore, so id 12 and type 3 match
					// "12_3_1.zip" and "12_3_2.zip", but neither "112_3_1.zip" nor "12_31_1.zip".
					if (tmp[i].getName().startsWith(id + "_" + type + "_")) {
						tmp[i].delete();
					}
				}

				// Starts the new head when the active entry was removed; a running download goes on.
				if(stopList.contains(0)){
					prepareDownload();
				}

				MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called ended "+waitingList.size(), "DataDownloadPopupWindow.log");

			}
		}
	};

	/**
	 * Starts the head entry unless a downloader is already running. The head is not removed here;
	 * UnzipAsyncTask.onPostExecute removes it after unzipping, so progress events can still read
	 * it at index 0. An empty queue just clears the downloader field.
	 */
	private void prepareDownload(){
		if(sharedDownloader != null && sharedDownloader.isRunning()){
			return;
		}
		if(waitingList.size() > 0){
			MyApp.saveLog("DownloadService prepareDownload called "+waitingList.size(), "DataDownloadPopupWindow.log");
			String[] item = waitingList.get(0);
			int id = Integer.parseInt(item[0]);
			int type = Integer.parseInt(item[1]);
			String name = item[2];
			int downloadType = Integer.parseInt(item[3]);

			MyApp.saveLog("DownloadService prepareDownload called  id="+id+" type="+type+" name="+name+" downloadType="+downloadType, "DataDownloadPopupWindow.log");

			sharedDownloader = new SharedDownloader(DownloadService.this);
			// The URL, the tmp folder and the file name are all derived from the head entry's id,
			// type and downloadType.
			String strFullURL = getFullURL(type,id,downloadType);
			String strPath = getTmpPath();
			String strFileName = getFileName(id, type, downloadType);
			Log.d("zhouxi","23333:"+strFullURL);
			Log.d("zhouxi","23333:"+strPath);
			Log.d("zhouxi","23333:"+strFileName);
			MyApp.saveLog("DownloadService prepareDownload called  strFullURL="+strFullURL+" strPath="+strPath+" strFileName="+strFileName, "DataDownloadPopupWindow.log");
			sharedDownloader.download(strFullURL, strPath, strFileName);
			sharedDownloader.startDownload();
		}else{
			Log.d("zhouxi","已经下载完了");
			sharedDownloader = null;
		}
	}


	/**
	 * Every zip downloaded by the queue lands in this folder; delete and unzip look for their
	 * files here.
	 */
	private String getTmpPath(){
		return MyApp.getInstance().getStorageAudioTourPathString() + "/tmp";
	}

	/**
	 * For example, id 12, type 3 and downloadType 2 give "12_3_2.zip". The downloader reports this
	 * name back, and the completion and failure branches parse it or compare against it.
	 */
	private String getFileName(int id , int type , int downloadType){
		return id+"_"+type+"_"+downloadType+".zip";
	}

	/**
	 * For id 12, type 3 and datatype 1 the query form yields BASE_URL +
	 * "tour/down?id=12&type=3&datatype=1". Type 13 takes a path with only the id, so datatype is
	 * not used for it.
	 */
	private String getFullURL(int type,int id,int datatype){
		String c_BackProgramApiUrl = ConnectServerObject.BASE_URL + "tour/down?id=%d&type=%d&datatype=%d";
		if(type==13){
			c_BackProgramApiUrl = ConnectServerObject.BASE_URL + "audio/r/" + id +"/audio.zip";
		}else{
			c_BackProgramApiUrl = String.format(c_BackProgramApiUrl, id,type,datatype);
			Log.d("zhouxi", c_BackProgramApiUrl);
		}

		return c_BackProgramApiUrl;
	}

	/**
	 * The int "action" extra selects the event: 1 is progress, 2 is a finished file and 3 is a
	 * stopped or failed download. A missing extra gives -1 and matches no branch.
	 */
	private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int action = intent.getIntExtra("action", -1);

			if(action == 1) {
				long all = intent.getLongExtra("all", 0);
				long now = intent.getLongExtra("now", 0);
				// Progress is credited to the head entry. An empty queue or a bad entry throws,
				// and the catch drops that single update.
				try {
					String[] arr = waitingList.get(0);
					if(arr != null) {
						int id = Integer.parseInt(arr[0]);
						int type = Integer.parseInt(arr[1]);
						String name = arr[2];
						int downloadType = Integer.parseInt(arr[3]);
						sendFileDownloadProgressBroadcast(id, type, downloadType, name, all, now);
					}
				}catch(Exception e){};

			}else if(action == 2) {//扫描和解压缩文件
				String fileName = intent.getStringExtra("name");
				Log.d("zhouxi", TAG + "下载完毕:" + fileName);

				// "12_3_2.zip" splits into ["12", "3", "2"]; only id and type are passed, and the
				// task itself looks for both zips of that pair.
				String[] file = fileName.replace(".zip","").split("_");
				int nowID = Integer.parseInt(file[0]);
				int nowType = Integer.parseInt(file[1]);

				// Unzipping runs in the background, and the head entry stays queued until the
				// task's onPostExecute runs on the main thread.
				UnzipAsyncTask unzipAsyncTask = new UnzipAsyncTask(nowID,nowType);
				unzipAsyncTask.execute();

			}else if(action == 3) {
				//暂停
				String name = intent.getStringExtra("name");

				Log.d("zhouxi", "暂停" + name);

				// With any status other than 0, the head is retried; after three failures in a row it is
				// paused and the queue goes on. With 0, the active download stops, every queued
				// id/type is marked paused, and the queue is emptied.
				if (MyApp.checkNetworkStatus() != 0) {
					// Failures are counted only when the stopped file is the current head's file;
					// otherwise the head is simply restarted.
					String[] head = waitingList.isEmpty() ? null : waitingList.get(0);
					if (head != null && name != null && name.equals(getFileName(Integer.parseInt(head[0]), Integer.parseInt(head[1]), Integer.parseInt(head[3])))) {
						// Repeated failures of "12_3_2.zip" count 1, 2, then 3, which pauses the
						// item; a failure of another name restarts the count at 1.
						failures = name.equals(failedName) ? failures + 1 : 1;
						failedName = name;
						if (failures >= 3) {
							failedName = null;
							// The pause request goes through the control receiver, which removes
							// the item's entries, marks its rows paused and starts the next head.
							// Returning here avoids restarting the failed one.
							sendPauseDownloadBroadcast(DownloadService.this, Integer.parseInt(head[0]), Integer.parseInt(head[1]));
							return;
						}
					}
					// Starts a new downloader for the same head, unless the current one still
					// reports running.
					prepareDownload();
				}else {

					// 把所有已经加上的该删除的都删除掉。waitingList
                    if (sharedDownloader != null) {
                        sharedDownloader.pauseThis();
                        sharedDownloader = null;
                    }

					// Keys are "id_type", so an item with both an audio and a data entry gets one
					// pause update rather than two.
					Map<String,String> map = new ArrayMap<>();
					for (int i = 0; i < waitingList.size(); i++) {
						String[] down = waitingList.get(i);
						int id = Integer.parseInt(down[0]);
						int type = Integer.parseInt(down[1]);
						map.put(id+"_"+type,"");
					}
					for (String key : map.keySet()){
						String[] strings = key.split("_");
						int _id = Integer.parseInt(strings[0]);
						int _type = Integer.parseInt(strings[1]);
						updatePauseStatusToDataBase(_id,_type);
					}
					// The queue is emptied, and paused items are not requeued; they must be added
					// again by a new request.
					waitingList.clear();
					map.clear();
				}
			}
		}
	};


	/**
	 * Looks for the audio and data zips of one id and type in the tmp folder and extracts each one
	 * in the background. On the main thread it then marks the found parts as successful and
	 * advances the queue. count holds how many zips were found, from 0 to 2.
	 */
	class UnzipAsyncTask extends AsyncTask<Void , Void, Void>{
		private int nowID;
		private int nowType;
		private boolean isData;
		private boolean isAudio;
		private long dataSize = 0;
		private long audioSize = 0;
		private int count;

		public UnzipAsyncTask(int nowID,int nowType){
			this.nowID = nowID;
			this.nowType = nowType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(!isCancelled()) {
				Log.d("zhouxi", TAG + "解压");
				String path = getTmpPath() + File.separator;
				List<String> files = new ArrayList<>();
				// Ends as 2 when only the audio zip exists, 1 when only the data zip exists, 3 for
				// both and 0 for neither.
				int type = 0;

				String audio = nowID + "_" + nowType + "_2";
				File audioFile = new File(path + audio+".zip");
				if(audioFile.exists()){
					files.add(audio);
					isAudio = true;
					count++;
					type = 2;
					audioSize = audioFile.length();
				}

				String data = nowID + "_" + nowType + "_1";
				File dataFile = new File(path + data+".zip");
				if(dataFile.exists()){
					files.add(data);
					isData = true;
					count++;

					if(type!=2){
						type = 1;
					}else{
						type = 3;
					}

					dataSize = dataFile.length();
				}

				// Sent before extraction starts, and also when no zip was found, in which case
				// downloadType is 0.
				sendFileUnzipBroadcast(nowID, nowType, type);

				for (int i = 0; i < files.size(); i++) {
					String name = files.get(i);
					Log.d("zhouxi", TAG + "解压:" + name);
					// The third part of the base name gives the kind: "12_3_1" is data (1) and
					// "12_3_2" is audio (2).
					int downloadType = Integer.parseInt(name.split("_")[2]);
					UnZipUtil.unZipAudioFiles(new File(getTmpPath() + File.separator + name + ".zip"), downloadType);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if(!isCancelled()) {
				if(waitingList.size()>0) {
					String[] arr = waitingList.get(0);
					// The head is touched only if it still belongs to this id and type. If it was
					// paused or deleted during the unzip, nothing is removed, but prepareDownload
					// below still runs.
					if(arr != null && arr[0].equals("" + nowID) && arr[1].equals("" + nowType)) {
						int id = nowID;
						int type = nowType;
						int downloadType = Integer.parseInt(arr[3]);

						Log.d("zhouxi", "i am here query:zipCount" + isAudio + isData);

						// With one zip, the recorded length follows the head's downloadType: the
						// audio size by default, the data size when it is 1. For example, head
						// downloadType 1 with a 2048-byte data zip stores 2048.
						if(count == 1){
							long dataSizeTmp = audioSize;
							if(downloadType == 1){
								dataSizeTmp = dataSize;
							}
							Log.d("zhouxi", "dataSizeTmp=" + dataSizeTmp);
							updateSuccessStatusTODataBase(id, type, downloadType, dataSizeTmp);
						}else if(count == 2){
							updateSuccessStatusTODataBase(id, type, 1, dataSize);
							updateSuccessStatusTODataBase(id, type, 2, audioSize);
						}

						if(isAudio){
							sendFileDownloadCompleteBroadcast(id, type, 2);
						}
						if(isData){
							sendFileDownloadCompleteBroadcast(id, type, 1);
						}
						// Only one entry is removed even when two zips were found, so the item's
						// other entry stays queued.
						waitingList.remove(0);
					}
				}
				prepareDownload();
			}

		}
	}


	/**
	 * Fields go in the order id, type, name, downloadType; the numeric ones are read back with
	 * parseInt at indexes 0, 1 and 3.
	 */
	private String[] getObjectStringArray(int id , int type , String name , int downloadType){
		String[] arr = new String[]{id+"", ""+type, name, downloadType+""};
		return arr;
	}

	/**
	 * A null or empty list sends nothing. The list must be a Serializable implementation such as
	 * ArrayList, or the cast throws ClassCastException.
	 */
	public static void sendAddDownloadBoradcast(Context context , List<DownloadDataPackageObject> downloadDataPackageObjects){
		Log.e("zhouxi","sendAddDownloadBoradcast downloadDataPackageObjects="+(downloadDataPackageObjects == null ? 0 : downloadDataPackageObjects.size()));
		if(downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
			Intent intent = new Intent();
			intent.setAction(DownloadService.ADD_OBJECT_DOWNLOAD_ACTION);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (Serializable)downloadDataPackageObjects);
			intent.putExtras(bundle);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * Wraps one object in a list, so single and batch requests take the same path.
	 */
	public static void sendAddDownloadBoradcast(Context context , DownloadDataPackageObject downloadDataPackageObject){
		if(downloadDataPackageObject != null) {
			List<DownloadDataPackageObject> list = new ArrayList<>();
			list.add(downloadDataPackageObject);
			sendAddDownloadBoradcast(context, list);
		}
	}

	/**
	 * Handled by this service's control receiver, and only while the service exists, since the
	 * receiver is registered in onCreate.
	 */
	public static void sendPauseDownloadBroadcast(Context context , int id , int type){
		Intent intent = new Intent();
		intent.setAction(DownloadService.PAUSE_OBJECT_ACTION);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendDeleteDownloadItemBroadcast(Context context , int id , int type){
		Intent intent = new Intent();
		intent.setAction(DownloadService.DELETE_OBJECT_ACTION);
		intent.putExtra("id", id);
		intent.putExtra("type",type);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Sent with the context's sendBroadcast, not LocalBroadcastManager, as are all the status
	 * broadcasts below, so listeners must register through a Context.
	 */
	private void sendDownloadServiceStartBroadcast(){
		Intent intent = new Intent();
		intent.setAction(DownloadService.START_SERVICE_BROADCAST_ACTION);
		sendBroadcast(intent);
	}

	private void sendDownloadServiceStopBroadcast(){
		Intent intent = new Intent();
		intent.setAction(DownloadService.STOP_SERVICE_BROADCAST_ACTION);
		sendBroadcast(intent);
	}

	/**
	 * Both lengths come straight from the downloader's "all" and "now" extras for the head entry.
	 */
	private void sendFileDownloadProgressBroadcast(int id , int type , int downloadType ,String name ,long allLength , long nowLength){
		Intent intent = new Intent();
		intent.setAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
		intent.putExtra("id", id);
		intent.putExtra("type",type);
		intent.putExtra("downloadType",downloadType);
		intent.putExtra("name", name);
		intent.putExtra("allLength", allLength);
		intent.putExtra("nowLength", nowLength);
		sendBroadcast(intent);
	}

	private void sendFileUnzipBroadcast(int id , int type ,int downloadType){
		Log.d("zhouxi", "发送解压广播");
		Intent intent = new Intent();
		intent.setAction(DownloadService.DOWNLOAD_ACTION_UNZIP);
		intent.putExtra("id", id);
		intent.putExtra("type",type);
		intent.putExtra("downloadType", downloadType);
		sendBroadcast(intent);
	}

	private void sendFileDownloadCompleteBroadcast(int id , int type , int downloadType){
		Log.d("zhouxi", "发送下载成功广播");
		Intent intent = new Intent();
		intent.setAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
		intent.putExtra("id", id);
		intent.putExtra("type",type);
		intent.putExtra("downloadType", downloadType);
		sendBroadcast(intent);
    }

	private void sendFilePauseDownloadBroadcast(int id , int type , int downloadType){
		Log.d("zhouxi", "发送下载暂停广播");
		Intent intent = new Intent();
		intent.setAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
		intent.putExtra("id", id);
		intent.putExtra("type",type);
		intent.putExtra("downloadType", downloadType);
		sendBroadcast(intent);
	}

	private void sendFileDeleteDownloadBroadcast(int id , int type){
		Log.d("zhouxi", "发送删除文件广播");
		Intent intent = new Intent();
		intent.setAction(DownloadService.DOWNLOAD_ACTION_DELETE);
		intent.putExtra("id", id);
		intent.putExtra("type",type);

		sendBroadcast(intent);
    }

	/**
	 * Lazy accessor; the static methods call it first so the database opens even when the service
	 * has not started.
	 */
	public static SQLiteDatabase getSQLiteDatabase(){
		if(sqliteDataBase == null){
			initDataBase();
		}

		return sqliteDataBase;
	}

	/**
	 * mkdir creates a single level, so the parent of the main folder must already exist.
	 */
	public static void initDataBase(){
		if(sqliteDataBase == null) {

			File myDataFolder = new File(DefinitionAdv.getMainfolder());
			if (!myDataFolder.exists()) {
				myDataFolder.mkdir();
			}
			File fDBFolder = new File(myDataFolder, "db");
			if (!fDBFolder.exists()) {
				fDBFolder.mkdir();
			}

			// 数据库初始化
			sqliteDataBase = MyApp.getInstance().openOrCreateDatabase(fDBFolder.toString() + "/download.db", MODE_PRIVATE, null);
			try {
				// Column order sets the cursor indexes used across this class: 0 _id, 1 tour_id, 2
				// tour_type, 3 data_type, 4 tour_name, 5 download_time, 6 status, 7 length.
				// Without IF NOT EXISTS this throws once the table exists, and the catch below
				// keeps the existing rows.
				String createTable =
						"CREATE TABLE download (" +
								"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
								"tour_id INTEGER , " +
								"tour_type INTEGER ," +
								"data_type INTEGER ," +
								"tour_name TEXT , " +
								"download_time INTEGER, " +
								"status INTEGER, " +
								"length INTEGER)";

				sqliteDataBase.execSQL(createTable);
			} catch (Exception e) {
				Log.d("zhouxi", "downloadService:"+e.getMessage());
			}
		}
	}

	/**
	 * Marks existing rows for the item as waiting and inserts the ones that are missing. Existing
	 * rows keep their old name, length and time. For downloadType 3 with only an audio row
	 * present, whileCount is 1 and isAudio is true, so only a data row is inserted, with
	 * dataLength.
	 */
	private void writeStartStatusTODataBase(int id, int type, String name, long dataLength, long audioLength, int downloadType){

		int whileCount = 0;
		boolean isAudio = false;
		boolean isData = false;

		SQLiteDatabase sqlDB = getSQLiteDatabase();

		// Any other downloadType writes nothing.
		if(downloadType == 2 || downloadType == 1 || downloadType == 3) {
			String query = null;
			if(downloadType == 2){
				query = "SELECT * FROM download WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=2)";
			}else if(downloadType == 1){
				query = "SELECT * FROM download WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=1)";
			}else if(downloadType == 3){
				query = "SELECT * FROM download WHERE (tour_id=" + id + " AND tour_type=" + type +")";
			}

			Log.d("zhouxi", TAG + "query:" + query);
			if(query != null) {
				Cursor cursor = sqlDB.rawQuery(query, null);
				if(cursor != null) {
					while (cursor.moveToNext()) {
						whileCount++;
						int _id = cursor.getInt(0);
						int data_type = cursor.getInt(3);
						if(data_type == 2){
							isAudio = true;
						}else if(data_type == 1){
							isData = true;
						}
						String modify = "UPDATE download SET status=" + DATABASE_STATUS_WAITING + " WHERE _id=" + _id;
						sqlDB.execSQL(modify);
					}
				}
				if(cursor != null) {
					cursor.close();
				}
			}
			if(downloadType == 2 || downloadType == 1) {
				if (whileCount == 0) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("tour_id", id);
					contentValues.put("tour_type", type);
					contentValues.put("data_type", downloadType);
					contentValues.put("tour_name", name);
					contentValues.put("download_time", System.currentTimeMillis());
					contentValues.put("status", DATABASE_STATUS_WAITING);
					if(downloadType == 2) {
						contentValues.put("length",audioLength);
					}
					if(downloadType == 1){
						contentValues.put("length",dataLength);
					}
					sqlDB.insert("download", null, contentValues);
				}
			}else if(downloadType == 3){
				// Two rows means both kinds already exist, so nothing is inserted.
				if(whileCount != 2) {
					if(!isAudio) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("tour_id", id);
						contentValues.put("tour_type", type);
						contentValues.put("data_type", DOWNLOAD_TYPE_AUDIO);
						contentValues.put("tour_name", name);
						contentValues.put("download_time", System.currentTimeMillis());
						contentValues.put("status", DATABASE_STATUS_WAITING);
						contentValues.put("length", audioLength);
						sqlDB.insert("download", null, contentValues);
					}
					if(!isData){
						ContentValues contentValues = new ContentValues();
						contentValues.put("tour_id", id);
						contentValues.put("tour_type", type);
						contentValues.put("data_type", DOWNLOAD_TYPE_DATA);
						contentValues.put("tour_name", name);
						contentValues.put("download_time", System.currentTimeMillis());
						contentValues.put("status", DATABASE_STATUS_WAITING);
						contentValues.put("length", dataLength);
						sqlDB.insert("download", null, contentValues);
					}
				}
			}
		}
	}

	private void updateSuccessStatusTODataBase(int id , int type ,int downloadType){
		SQLiteDatabase sqlDB = getSQLiteDatabase();
		String query = "SELECT * FROM download WHERE (tour_id="+id+" AND tour_type="+type+" AND data_type="+downloadType+")";
		Log.d("zhouxi", TAG + "query:" + query);
		Cursor cursor = sqlDB.rawQuery(query , null);

		while(cursor.moveToNext()){
			int _id = cursor.getInt(0);
			String modify = "UPDATE download SET status="+DATABASE_STATUS_SUCCESS+" WHERE _id="+_id;
			Log.d("zhouxi", TAG + "query:" + modify);
			sqlDB.execSQL(modify);
		}

		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Sets each matching row to finished and overwrites its length with the unzipped file's actual
	 * size.
	 */
	public static void updateSuccessStatusTODataBase(int id , int type ,int downloadType ,long dataLength){
		SQLiteDatabase sqlDB = getSQLiteDatabase();
		String query = "SELECT * FROM download WHERE (tour_id="+id+" AND tour_type="+type+" AND data_type="+downloadType+")";
		Log.d("zhouxi", TAG + "query:" + query);
		Cursor cursor = sqlDB.rawQuery(query , null);

		while(cursor.moveToNext()){
			int _id = cursor.getInt(0);
			String modify = "UPDATE download SET status="+DATABASE_STATUS_SUCCESS+" WHERE _id="+_id;
			Log.d("zhouxi", TAG + "query:" + modify);
			sqlDB.execSQL(modify);

			modify = "UPDATE download SET length="+dataLength+" WHERE _id="+_id;
			Log.d("zhouxi", TAG + "query:" + modify);
			sqlDB.execSQL(modify);
		}

		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Row ids are collected while the cursor is open and updated afterwards. Each row sends one
	 * pause broadcast with its own data_type and is stamped with the pause time; no rows means no
	 * broadcast.
	 */
	private void updatePauseStatusToDataBase(int id , int type){
		SQLiteDatabase sqlDB = getSQLiteDatabase();
		String query = "SELECT * FROM download WHERE (tour_id="+id+" AND tour_type="+type+")";
		Cursor cursor = sqlDB.rawQuery(query , null);
		List<Integer> pauseList = new ArrayList<>();
		while(cursor.moveToNext()){
			int _id = cursor.getInt(0);
			int dataType = cursor.getInt(3);
			pauseList.add(_id);
			sendFilePauseDownloadBroadcast(id, type, dataType);
		}

		for(Integer integer : pauseList){
			String modify = "UPDATE download SET status=" + DATABASE_STATUS_PAUSE + " , download_time="+System.currentTimeMillis()+" WHERE _id="+integer;
			sqlDB.execSQL(modify);
		}

		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Deletes every row of the id and type, covering both data types at once.
	 */
	private void removeItemFormDataBase(int id , int type){
		SQLiteDatabase sqlDB = getSQLiteDatabase();
		String query = "SELECT _id FROM download WHERE (tour_id="+id+" AND tour_type="+type+")";
		Cursor cursor = sqlDB.rawQuery(query , null);
		List<Integer> deleteList = new ArrayList<>();
		while(cursor.moveToNext()){
			int _id = cursor.getInt(0);
			deleteList.add(_id);
		}

		for(Integer integer : deleteList){
			String modify = "DELETE FROM download WHERE _id="+integer;
			sqlDB.execSQL(modify);
		}

		sendFileDeleteDownloadBroadcast(id, type);

		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Merges up to two rows per id and type into one object. The first row the cursor yields
	 * supplies sort_id, name and time. For example, _id 5 (12, 3, audio) and _id 6 (12, 3, data)
	 * give one object with sort_id 5 and both flags set.
	 */
	public static List<DownloadDataBaseObject> getDownloadList(){
		getSQLiteDatabase();
		String queryDB = "SELECT * FROM download";
		ArrayMap<String , DownloadDataBaseObject> arrayMap = new ArrayMap<>();
		Cursor cursorDB = sqliteDataBase.rawQuery(queryDB , null);
		if(cursorDB != null) {
			while (cursorDB.moveToNext()) {
				int _id = cursorDB.getInt(0);
				int tour_id = cursorDB.getInt(1);
				int tour_type = cursorDB.getInt(2);
				int data_type = cursorDB.getInt(3);
				String tour_name = cursorDB.getString(4);
				long download_time = cursorDB.getLong(5);
				int status = cursorDB.getInt(6);
				long length = cursorDB.getLong(7);
				DownloadDataBaseObject item = arrayMap.get(tour_id+"_"+tour_type);
				if(item != null){
					if(data_type == 2) {
						item.isDownloadAudio = true;
						item.audioDownloadLength = length;
						item.audioDownloadStatus = status;
					}else if(data_type == 1) {
						item.isDownloadData = true;
						item.dataDownloadLength = length;
						item.dataDownloadStatus = status;
					}
					Log.d("zhouxi","query非空"+item.tour_name+","+item.isDownloadAudio+","+item.isDownloadData+"data_type:"+data_type);
				}else{
					Log.d("zhouxi","query空"+data_type);
					item = new DownloadDataBaseObject();
					item.sort_id = _id ;
					item.tour_id = tour_id;
					item.tour_type = tour_type;
					item.tour_name = tour_name;
					item.download_time = download_time;
					if(data_type == 2) {
						item.isDownloadAudio = true;
						item.audioDownloadLength = length;
						item.audioDownloadStatus = status;
					}else if(data_type == 1){
						item.isDownloadData = true;
						item.dataDownloadLength = length;
						item.dataDownloadStatus = status;
					}
					arrayMap.put(tour_id+"_"+tour_type , item);
				}
			}
		}
		List<DownloadDataBaseObject> list = new ArrayList<>();
		if(arrayMap.size() > 0){
			for(String key : arrayMap.keySet()){
				DownloadDataBaseObject downloadDataBaseObject = arrayMap.get(key);
				list.add(downloadDataBaseObject);
			}
		}

		// Sorting by sort_id restores insertion order, because ArrayMap iterates by key hash, not
		// by the order in which items were added.
		Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
			@Override
			public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
				Integer lSort = lhs.sort_id;
				Integer rSort = rhs.sort_id;
				return lSort.compareTo(rSort);
			}
		});

		if(cursorDB != null){
			cursorDB.close();
		}

		return list;
	}

	/**
	 * Returns 0 when the requested part is complete, otherwise -1 or the stored status. For
	 * dataType 3 only 0 or -1 come back, and both parts must be complete.
	 */
	public static int isThisItemDownload(int id , int type ,int dataType){
		SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
		int download = -1;

		if(dataType == 3){
			int isDataDownload = -1 , isAudioDownload = -1;
			String query = "SELECT * FROM download WHERE (tour_id="+id+" AND tour_type="+type+" AND data_type=1)";
			Cursor cursor = sqLiteDatabase.rawQuery(query, null);
			if(cursor != null){
				if(!cursor.isClosed()){
					while (cursor.moveToNext()) {
						// If several rows match, the last one's status wins; with none, the value
						// stays -1.
						isDataDownload = cursor.getInt(6);
					}
				}
			}

			if(cursor != null){
				cursor.close();
			}

			// isAudioDownload is always -1 here, so audio completeness is taken from TourDataTool
			// rather than the table.
			if(isAudioDownload == -1){
				if(TourDataTool.isAudioDataComplete(id, type)){
					isAudioDownload = DATABASE_STATUS_SUCCESS;
				}
			}

			// When the app type is 1 and this item is the main scene, a bundled data.zip asset
			// counts the data part as complete whatever the table says.
			if(GlobalParam.getCurrentAppType() == 1){
				int local_type = GlobalParam.getInstance().getAppMainSceneType();
				int local_id = GlobalParam.getInstance().getAppMainSceneId();

				if(local_id == id && local_type == type){
					String folderName = "";
					String fileName = "data.zip";
					if(AssetsUtil.isAssetFileExist(folderName, fileName)){
						isDataDownload = DATABASE_STATUS_SUCCESS;
					}
				}
			}

			if(isAudioDownload == DATABASE_STATUS_SUCCESS && isDataDownload == DATABASE_STATUS_SUCCESS){
				download = DATABASE_STATUS_SUCCESS;
			}

		}else if(dataType == 2){
			if(TourDataTool.isAudioDataComplete(id, type)){
				download = DATABASE_STATUS_SUCCESS;
			}
		}else if(dataType == 1){

			// The result is the table's status for the data row: 0 finished, 1 waiting, 2 paused,
			// or -1 with no row.
			String query = "SELECT * FROM download WHERE (tour_id="+id+" AND tour_type="+type+" AND data_type="+dataType+")";
			Cursor cursor = sqLiteDatabase.rawQuery(query, null);
			if(cursor != null) {
				if(!cursor.isClosed()){
					while (cursor.moveToNext()) {
						download = cursor.getInt(6);
					}
				}
			}

			Log.d(TAG,"isThisItemDownload:"+download);

			if(cursor != null) {
				cursor.close();
			}

			// The same bundled-asset check as above can raise the result to finished.
			if(GlobalParam.getCurrentAppType() == 1){
				int local_type = GlobalParam.getInstance().getAppMainSceneType();
				int local_id = GlobalParam.getInstance().getAppMainSceneId();

				if(local_id == id && local_type == type){
					String folderName = "";
					String fileName = "data.zip";
					if(AssetsUtil.isAssetFileExist(folderName, fileName)){
						download = DATABASE_STATUS_SUCCESS;
					}
				}
			}
		}

		return download;
	}
}
