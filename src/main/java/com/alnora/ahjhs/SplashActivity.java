/*
 * Runs the launch screen. It records whether the installed package version changed, unpacks the
 * bundled zip content into storage when needed, and may upload pending user files. It then loads
 * the main tour data on a background task, opens MainActivity and finishes. onCreate prepares
 * state and registers the broadcast receiver, and onResume picks a path from the app type and the
 * installed-marker file. Two main-thread handlers carry results back: UpdateProgressHandler drives
 * a shared progress dialog during extraction, and handlerSceneLoading starts the tour once
 * SceneReadTask has loaded the data. Boolean flags such as bResumeCalled, bContinue and iInitScene
 * keep each of these stages from running twice in one activity instance.
 */
package com.alnora.ahjhs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.ahjhs.ForJson.SpotTypeClass;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.map.utils.PackageInfos;
import com.alnora.ahjhs.happytour.utils.DebugTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.ZipUtil_data_custom;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.MainActivity;
import com.alnora.ahjhs.total.widget.DialogPlusProgressBar;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.upload.HttpMultipartPost;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen that decides between unpacking content and reusing it, then hands over to
 * MainActivity.
 */
public class SplashActivity extends BaseActivity {
    AnimationDrawable animationDrawable;

    Window localWindow;

    private ProgressDialog progressDialog;
    private ImageView splashimg;
    Button canceldown;
    PackageInfos pkgObj;
    /**
     * Created with the activity so background extraction can post progress to the main thread;
     * startTour also uses it to schedule the delayed launch.
     */
    private final UpdateProgressHandler updateProgressHandler = new UpdateProgressHandler(this);
    /**
     * Static so the static setProgressDialog and hideProgressDialog can reach it from the static
     * handler class; createProgressDialog builds it only while it is null.
     */
    public static DialogPlusProgressBar dialogPlusProgressBar = null;
    private int currentAppType;
    /**
     * Set once scene data has loaded; after that, load-name updates (message 2) are ignored.
     */
    boolean bDataInitialization = false;
    /**
     * Message 1 comes from SceneReadTask when the data is loaded and starts the tour; message 2
     * comes from the DataLoad broadcast with the name being loaded. Messages that arrive after
     * finish() are dropped.
     */
    public Handler handlerSceneLoading = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(SplashActivity.this.isFinishing()){
                return;
            }
            switch (msg.what)
            {
                case 1:
                    bDataInitialization = true;
                   startTour();
                    break;
                case 2:
                      if( bDataInitialization)
                          return;
                    setShowText(loadSceneName);//回调
                    break;
            }
        }
    };

    private void setShowText(String strText)
    {
    }

    boolean iInitScene = false;
    private String loadSceneName = "";
    String assentmaindir = "mainresourse";
    List<String> all_text = new ArrayList<>();

    /**
     * Creates the SpotTypeClass instance on the main thread, then runs SceneReadTask at most once;
     * later calls from init_setup_cont or continue_setup find iInitScene true and do nothing.
     */
    private void InitScene()
    {
        if (iInitScene == false)
        {
            SpotTypeClass stc = SpotTypeClass.getInstance();
            SceneReadTask sReadTask = new SceneReadTask();
            sReadTask.execute();
        }
        iInitScene = true;
    }
    /**
     * Waits 100 ms, then opens MainActivity and finishes this activity so back navigation does not
     * return to the splash.
     */
    public void startTour()
    {
        DebugTool.getElapseTime("calling startTour");
        updateProgressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
            }
        },100);
    }
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.start_splash);
      DebugTool.setStartTime("onCreate");
      MyApp.getInstance().initSystemParam();
      MyApp.startWifiLocation(this);//开始启动wifi定位服务
      currentAppType = GlobalParam.getCurrentAppType();
      DebugTool.getElapseTime("after  GlobalParam.getCurrentAppType(");
      registerBoradcastReceiver();
      Display localDisplay = getWindowManager().getDefaultDisplay();
      final DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      localDisplay.getMetrics(localDisplayMetrics);
      DefinitionAdv.setScreen(localDisplayMetrics.widthPixels,localDisplayMetrics.heightPixels);
      InitPkgInfo();
      splashimg = (ImageView)findViewById(R.id.splashimg);
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.title_loading));
  }//end oncreate
    boolean bResumeCalled = false;
  @Override
  protected void onResume() {
      super.onResume();
      if (currentAppType == 1)
      {
          if(bResumeCalled)
              return;
          bResumeCalled = true;

          String strInstallFile = DefinitionAdv.INSTALLED_FILE;

          Boolean bInstalled = FileUtil.fileExist(strInstallFile);
          splashimg.setVisibility(View.VISIBLE);
          startSplashAnimation();

          if (bInstalled)
          {
              DebugTool.getElapseTime("onResume Handler().postDelayed called");
              new Handler().postDelayed(new Runnable() {
                  public void run() {
                      WaitInitTask task = new WaitInitTask();
                      task.execute();
                  }
              },2800);
              // Set at once rather than after the delay, so an AmapWifiLocationAction broadcast
              // during the 2800 ms can already call continueWait; whichever trigger runs first
              // sets bContinue and the other returns.
              bWaitInitTaskOn = true;
          }
          else
          {
              MyApp.saveLog("--------------> ReleaseContentTask called from resume " , "ReleaseContentTask.log");
              startUnzip();
          }
      }
      else if (!bResumeCalled)
      {
          // World mode bundles no content to unpack: load the main data and open the home.
          bResumeCalled = true;
          checkSceneData();
      }
  }
    boolean bWaitInitTaskOn = false;
    /**
     * Same steps as WaitInitTask.onPostExecute, triggered by the location broadcast instead;
     * bContinue makes the upload and setup run once whichever arrives first.
     */
    public  void continueWait()
    {
        if (bContinue)
            return;
        bContinue = true;
        DebugTool.getElapseTime("start continueWait");
        UploadUserContent();
        DebugTool.getElapseTime("start continueWait 1");
        continue_setup();
        DebugTool.getElapseTime("start continueWait 2");
    }
    /**
     * R.anim.animation must be an animation-list drawable, since getDrawable() is cast to
     * AnimationDrawable; any other drawable type would throw ClassCastException.
     */
    public  void  startSplashAnimation()
    {
        splashimg.setImageResource(R.anim.animation);
        splashimg.setScaleType(ImageView.ScaleType.FIT_XY);
        animationDrawable = (AnimationDrawable) splashimg.getDrawable();
        animationDrawable.start();
    }
    boolean bContinue = false;
  /**
   * When InitPkgInfo found a first launch or a changed version, the marker file is deleted and
   * extraction reruns so the content matches the new package; startUnzip is called only if the
   * file is really gone. With the same version, or a null pkgObj, it goes straight to scene
   * loading.
   */
  private void continue_setup()
  {
      if ((pkgObj != null) && (pkgObj.updateStatus)) {
          String strInstallFile = DefinitionAdv.INSTALLED_FILE;
          FileUtil.delFile(strInstallFile);
          Boolean bInstall = FileUtil.fileExist(strInstallFile);
          if (bInstall == false) {
              progressDialog.dismiss();
              startUnzip();
          }
      }
      else
      {
          checkSceneData();
      }
  }

    /**
     * Compares the versionName in the shared PackageInfos record with the running package's
     * versionName, ignoring case. A missing record or a different version sets updateStatus true
     * and stores the new name; an equal one sets it false. Example: stored 1.2, installed 1.3
     * gives updateStatus true and stores 1.3. The record is saved either way. If anything throws,
     * the trace is printed and pkgObj keeps what it held, possibly null.
     */
    private void InitPkgInfo()
    {
        try
        {
            DefinitionAdv.filesDirPath = DefinitionAdv.SUMMERPALACE_PATH;
            pkgObj = PackageInfos.getShareAdObject();

            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            if (pkgObj == null)
            {
                pkgObj = new PackageInfos();
                pkgObj.updateStatus = true;
                pkgObj.pkgVersion = versionName; //保存app原始包文件的版本信息
                PackageInfos.SetShareADObject(pkgObj);
            } else {
                if (!pkgObj.pkgVersion.equalsIgnoreCase(versionName)) {
                    pkgObj.updateStatus = true;
                    pkgObj.pkgVersion = versionName;
                }
                else
                {
                    pkgObj.updateStatus = false;
                }
            }
            PackageInfos.SaveShareADObject();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Called by UpdateProgressHandler when extraction reports 101: closes the loading dialog and
     * starts scene loading.
     */
    public void init_setup_cont()
    {
        progressDialog.dismiss();
        checkSceneData();
    }

    private void checkSceneData() {
        InitScene();
    }
  //释放资源的时候显示
  private void showProgressDialogReleaseResource() {
      createProgressDialog();
  }

    /**
     * A failure to create the temp folder is only printed; extraction still starts.
     */
    public void startUnzip() {
        DebugTool.getElapseTime("startUnzip()");
        ReleaseContentTask task = null;
        try {
            FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.saveLog("--------------> ReleaseContentTask called from startUnzip() " , "ReleaseContentTask.log");
        task = new ReleaseContentTask();
        task.execute();
    }
    /**
     * Unpacks up to three bundled archives on a background thread in a fixed order (speaker,
     * audio, data) and splits the 0-100 progress bar among them by file count. Progress and the
     * final 101 message go through updateProgressHandler, because this thread must not touch
     * views.
     */
    class ReleaseContentTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {

            String strPattern = getResources().getString(R.string.Initialing_MESSAGE_PATTERN);

            MyApp.saveLog("ReleaseContentTask started " , "ReleaseContentTask.log");

            int iCounterAllAudio = 0;
            String strAudioFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
            boolean isAudioExist = MyApp.getInstance().isExistInAssets(strAudioFile);
            if (isAudioExist)
            {
                // The audio count comes from GlobalParam rather than from reading the archive, and
                // is used only when the asset exists.
                iCounterAllAudio = GlobalParam.getInstance().getAppMainAudioFileNumCode();
            }
            MyApp.saveLog("ReleaseContentTask started "+" iCounterAllAudio="+ iCounterAllAudio, "ReleaseContentTask.log");

            int iCounterAllSpeaker = 0;
            String strSpeakerFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            boolean isSpeakerExist = MyApp.getInstance().isExistInAssets(strSpeakerFile);
            if (isSpeakerExist)
            {
                try {
                    // The speaker count is read from the archive itself; if counting throws, it
                    // stays 0 and the speaker step is skipped.
                    iCounterAllSpeaker = ZipUtil_data_custom.zipCounters(strSpeakerFile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            MyApp.saveLog("ReleaseContentTask started "+" iCounterAllSpeaker="+ iCounterAllSpeaker, "ReleaseContentTask.log");

            // Data count is the main file total minus the audio total, both from GlobalParam,
            // whether or not the audio asset exists.
            int iCounterAllData = GlobalParam.getInstance().getAppMainFileNumCode() - GlobalParam.getInstance().getAppMainAudioFileNumCode();//data.zip有多少


            int iCounterAll = iCounterAllAudio+iCounterAllSpeaker+iCounterAllData;
            MyApp.saveLog(" iCounterAll="+iCounterAll+" iCounterAllAudio="+iCounterAllAudio+" iCounterAllSpeaker="+iCounterAllSpeaker +" iCounterAllData="+ iCounterAllData, "ReleaseContentTask.log");



            // Each step's share is its count times 100 divided by the total, and each step starts
            // where the previous one ended. Example: speaker 50, audio 150, data 300 (total 500)
            // gives speaker 0-10, audio 10-40, data 40-100. Integer division can stop short of
            // 100: counts 1, 1, 1 give 0-33, 33-66, 66-99.
            int iStart_Speaker = 0;
            int iEnd_Speaker = 0;
            if (iCounterAllSpeaker > 0)
            {
                iEnd_Speaker = iCounterAllSpeaker * 100 /iCounterAll;
            }
            Log.e("ReleaseContentTask", " iStart_Speaker="+iStart_Speaker+" iEnd_Speaker="+ iEnd_Speaker+"");

            int iStart_Audio = iEnd_Speaker;
            int iEnd_Audio = iEnd_Speaker;
            if (iCounterAllAudio > 0)
            {
                iEnd_Audio +=  iCounterAllAudio * 100 /iCounterAll;
            }
            Log.e("ReleaseContentTask", " iStart_Audio="+iStart_Audio+" iEnd_Audio="+ iEnd_Audio+"");

            int iStart_Data = iEnd_Audio ;
            int iEnd_Data = iEnd_Audio ;
            if (iCounterAllData > 0)
            {
                iEnd_Data += iCounterAllData * 100 /iCounterAll;
            }
            Log.e("ReleaseContentTask", " iStart_Data="+iStart_Data+" iEnd_Data="+ iEnd_Data+"");

            boolean bUnzipOk = true;
            /*********************指导用的解压******************************************/
            Log.e("ReleaseContentTask", " 处理 speaker start");
            // Each step has its own try block, so a failure marks bUnzipOk false but the later
            // steps still run.
            if(iCounterAllSpeaker > 0){
                try {
                    ZipUtil_data_custom.unZipFiles2(DefinitionAdv.getAudioPath(), DefinitionAdv.DATA_EMBED_PACK_SPEAKER,"",updateProgressHandler,strPattern,iStart_Speaker,iEnd_Speaker,iCounterAllSpeaker);
                    DebugTool.getElapseTime("doInBackground end");
                } catch (Exception e) {
                    e.printStackTrace();
                    bUnzipOk = false;
                }
                // The play-mode preference is set to 2 after the speaker step, and again after the
                // audio step, whether or not unpacking succeeded.
                PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 2);
            }
            Log.e("ReleaseContentTask", " 处理 audio.zip start");
            if (iCounterAllAudio > 0)
            {
                try {
                    ZipUtil_data_custom.unZipFiles2(DefinitionAdv.AUDIOTOUR_PATH, DefinitionAdv.DATA_EMBED_PACK_AUDIO,"",updateProgressHandler,strPattern,iStart_Audio,iEnd_Audio,iCounterAllAudio);
                    DebugTool.getElapseTime("doInBackground end");
                } catch (Exception e) {
                    e.printStackTrace();
                    bUnzipOk = false;
                }
                PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 2);
            }
            Log.e("ReleaseContentTask", " 处理  data.zip start");
            if(iCounterAllData > 0) {
                try {
                    ZipUtil_data_custom.unZipFiles2(DefinitionAdv.AUDIOTOUR_PATH, DefinitionAdv.DATA_EMBED_PACK, "data", updateProgressHandler, strPattern, iStart_Data, iEnd_Data, iCounterAllData);
                } catch (Exception e) {
                    e.printStackTrace();
                    bUnzipOk = false;
                }
            }
            Log.e("ReleaseContentTask", " 处理  data.zip end");

            // The marker is written after all three steps, only when each one succeeded.
            // onResume checks for it to decide between waiting and extracting.
            try {//标识安装已经OK
                if (bUnzipOk)
                    FileUtil.createFile(DefinitionAdv.INSTALLED_FILE,"installation done");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Message 101 is sent whether or not unpacking succeeded, so startup moves on to scene
            // loading either way; its obj stays null.
            Message msgMessage = new Message();
            msgMessage.what = 101;
            updateProgressHandler.sendMessage(msgMessage);

            return true;
        }
    }
    /**
     * Registers mBroadcastReceiver for the data-load and location actions; onDestroy unregisters
     * it.
     */
    public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(DataLoad.DataLoadAction);
        myIntentFilter.addAction("location_ready_action");
        myIntentFilter.addAction("AmapWifiLocationAction");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * Runs on the main thread. A DataLoad broadcast with a non-empty DataLoadName stores the name
     * and posts message 2. AmapWifiLocationAction continues startup only after onResume has set
     * bWaitInitTaskOn on the installed path.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DataLoad.DataLoadAction))
            {
                String name = intent.getStringExtra("DataLoadName");
                if (name.length() > 0)
                {
                    loadSceneName = name;
                    handlerSceneLoading.sendEmptyMessage(2);
                }
            }
            else if(action.equals("AmapWifiLocationAction"))
            {
                if(bWaitInitTaskOn)// 在执行完onResume函数被调之后才能被接受
                {
                    continueWait();
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Wrapped in try/catch because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (mBroadcastReceiver != null)
        {
            try{
                 unregisterReceiver(mBroadcastReceiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads the main tour data and creates the TraceCollection instance off the main thread, then
     * posts message 1 so handlerSceneLoading starts the tour on the main thread.
     */
    class SceneReadTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object[] paras)
        {
            DebugTool.getElapseTime("before getMainTourData");
            MyApp.getInstance().getMainTourData("SceneReadTask");
            DebugTool.getElapseTime("after getMainTourData");
            TraceCollection tc = TraceCollection.getInstance();
            DebugTool.getElapseTime("after TraceCollection.getInstance()");
            handlerSceneLoading.sendEmptyMessage(1);
            return null;
        }
    }

    /**
     * Does no background work; it serves only to run onPostExecute on the main thread once the
     * delay posted in onResume has passed.
     */
    class WaitInitTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object[] paras)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
          if(bContinue)
          {
              return;
          }
          bContinue = true;
            DebugTool.getElapseTime("start WaitInitTask");
            UploadUserContent();
            DebugTool.getElapseTime("start WaitInitTask 1");
            continue_setup();
            DebugTool.getElapseTime("start WaitInitTask 2");
        }
    }

    /**
     * Acts only when checkNetworkStatus returns 1. It gathers every file in the image upload
     * folder. Only if there is at least one does it add the onsite text files from each
     * AUDIOTOUR_PATH subfolder whose name starts with com., then hand the whole list to
     * HttpMultipartPost. With no images, the text files are not uploaded either.
     */
    private void UploadUserContent()
    {
        int networkStatus = MyApp.checkNetworkStatus();
        if (networkStatus ==1)
        {
            //upload img
            boolean isUploadImg = true;
            List<String> listUpload = new ArrayList<String>();
            String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
            File file = new File(strImageUploadFolder);
            if(file.isDirectory())
            {
                File filelist[] = file.listFiles();
                for (int i = 0; i < filelist.length; i++)
                {
                    if((filelist[i].isFile()) && (isUploadImg == true))
                    {
                        listUpload.add(filelist[i].getAbsolutePath());
                    }
                }
            }
            if (listUpload.size()>=1)
            {//upload data
                String strUploadFolder = DefinitionAdv.AUDIOTOUR_PATH;
                File file2 = new File(strUploadFolder);
                if(file2.isDirectory())
                {
                    File filelist[] = file2.listFiles();
                    for (int i = 0; i < filelist.length; i++)
                    {

                            File fFolder = filelist[i];
                            if (fFolder.isDirectory()) {

                                // Text files are looked for under the package folder's yhy_onsite
                                // subfolder, one level of spot folders deep.
                                String strOnsite = fFolder.getAbsolutePath() + File.separator + "yhy_onsite" + File.separator;
                                if (fFolder.getName().startsWith("com."))
                                {
                                    List<String> listOnsite = new ArrayList<String>();
                                    listOnsite = processOnsite(strOnsite);
                                    listUpload.addAll(listOnsite);
                                }
                            }
                    }
                }
                HttpMultipartPost httpPost = new HttpMultipartPost(this, listUpload);
                String strMessage = getResources().getString(R.string.txt_uploading);
                httpPost.setMessage(strMessage);
                httpPost.execute();
            }
        }
    }

    /**
     * Treats each subdirectory of the onsite folder as a spot and collects the text files
     * processSpot finds there. Plain files at this level are ignored, and a missing folder gives
     * an empty list.
     */
    private List<String> processOnsite(String strOnsiteFolder)
    {
        List<String> listTxtUpload = new ArrayList<String>();
        File file = new File(strOnsiteFolder);
        if(file.isDirectory())
        {
            File filelist[] = file.listFiles();
            for (int i = 0; i < filelist.length; i++)
            {
                File fTmp = filelist[i];
                if (fTmp.isDirectory())
                {
                    List<String> listTmp = new ArrayList<String>();
                    listTmp = processSpot(fTmp.getAbsolutePath());
                    listTxtUpload.addAll(listTmp);
                }
            }
        }
        return listTxtUpload;
    }

    /**
     * Collects files whose name contains .txt anywhere, so notes.txt.bak also matches, and skips
     * otherinfo.txt in any letter case. Subdirectories are not searched.
     */
    private List<String> processSpot(String strSpotFolder)
    {
        List<String> listTxtUpload = new ArrayList<String>();
        File file = new File(strSpotFolder);
        if(file.isDirectory())
        {
            File filelist[] = file.listFiles();
            for (int i = 0; i < filelist.length; i++)
            {
                File fTmp = filelist[i];
                if (fTmp.isFile())
                {
                    Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
                    String strName = fTmp.getName();
                    if ( (strName.contains(".txt") ) && (!strName.toUpperCase().equals("OTHERINFO.TXT")) )//.txt格式.并不是otherinfo.txt
                    {
                        listTxtUpload.add(fTmp.getAbsolutePath());
                    }
                }
            }
        }
        return listTxtUpload;
    }

    /**
     * Built once and shown with a 0-100 bar that cannot be closed or dismissed by touching
     * outside. Later calls while it exists do nothing, which lets the handler call this on every
     * progress message.
     */
    public void createProgressDialog() {
        if (dialogPlusProgressBar == null) {
            dialogPlusProgressBar = new DialogPlusProgressBar(this);
            dialogPlusProgressBar.setCanceledOnTouchOutside(false);
            dialogPlusProgressBar.setTitleText(getString(R.string.unzip_ing));
            dialogPlusProgressBar.setProgressBar(true, 100);
            dialogPlusProgressBar.setProgressBarValue("", 0);
            dialogPlusProgressBar.setEditTextVisible(false, "");
            dialogPlusProgressBar.setClose(false);
            dialogPlusProgressBar.show();

        }
    }
    /**
     * Does nothing until createProgressDialog has built the dialog.
     */
    public static void  setProgressDialog(String strDesc,int iValue)
    {
        if (dialogPlusProgressBar != null)
        {
            dialogPlusProgressBar.setProgressBarValue(strDesc,iValue);
        }
    }
    /**
     * Hides the dialog but keeps it, so the static field still refers to it afterwards.
     */
    public static void hideProgressDialog()
    {
        if(dialogPlusProgressBar != null)
        {
            dialogPlusProgressBar.hide();
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep a destroyed activity alive;
     * messages are dropped once the activity is gone or finishing.
     */
    private static class UpdateProgressHandler extends Handler
    {
        WeakReference<SplashActivity> mActivity;

        UpdateProgressHandler(SplashActivity activity)//构造函数
        {
            mActivity = new WeakReference<SplashActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg)
        {
            SplashActivity theActivity = mActivity.get();
            if( theActivity == null || theActivity.isFinishing()){
                return;
            }
            // Every message first makes sure the dialog exists, then uses what as the bar value
            // and obj as its text.
            theActivity.showProgressDialogReleaseResource();
            int iTmp = msg.what;
            String strTmp = (String) msg.obj;
            setProgressDialog(strTmp,iTmp);
            // 101 marks the end of extraction: scene loading starts and the dialog is hidden. Just
            // before this check the bar was set to 101 with a null text.
            if (iTmp == 101)
            {
                theActivity.init_setup_cont();
                hideProgressDialog();
                DebugTool.getElapseTime("hideProgressDialog() release is done");
            }
        }
    }
}
