package com.alnora.ahjhs;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.CountryObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SubObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.ImageUtil;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.image.ImageTools;
import com.alnora.ahjhs.image.NewImageUtil;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.ResourceUnzipRunnable;
import com.alnora.ahjhs.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloader;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.CollectReturnObject;
import com.alnora.ahjhs.total.model.UserObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.tts.TtsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application implements RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener {

    private static ExecutorService cachedThreadPool = null;

    private static String woquguo_file = "woquguo.cfg";

    private static ExecutorService dataDownThreadPool = Executors.newFixedThreadPool(2);
    private static ExecutorService createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
    private static ExecutorService createMarkerThreadPool = Executors.newFixedThreadPool(1);

    public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
    }

    public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, isUseCache, false);
    }

    /***
     * 加载图片 - 根据网络地址或图片的md5值
     */
    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {
        if (any.startsWith("http://")) {
            // 是网络地址
            final String findStr = "md5=";
            int indexMd5 = any.indexOf(findStr);
            if (indexMd5 != -1) {
                String md5 = null;
                try {
                    // Takes exactly as many characters after "md5=" as the sample hash has (32),
                    // so "...?md5=<32 chars>&w=1" yields just the 32 chars. If fewer remain,
                    // substring throws, md5 stays null and download is still called with null.
                    md5 = any.substring(indexMd5 + findStr.length(), indexMd5 + findStr.length() + "003bfedad6b47c6a63ce02926c58a75c".length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            } else {// 不含md5=的网络地址
                ImageDownloader.getInstance().downloadUseUrl(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }
        } else {
            // 是md5
            if (any.length() == "003bfedad6b47c6a63ce02926c58a75c".length()) {
                // Reached only when the value has the sample hash's length; any other non-URL
                // value is dropped here with no download and no callback.
                ImageDownloader.getInstance().download(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }
        }
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, false);
    }

    /**
     * The boolean in this overload is onlyReadLocalCache, not isUseCache as in the four-argument
     * overload above; the cache is always used here.
     */
    public void loadMidImageUnlimted(String any, ImageView imageView, boolean onlyReadLocalCache, OnImageDownloadedReturn onImageDownloadedReturn) {
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, onlyReadLocalCache);
    }

    public void saveUserObject(UserObject userObject) {

        if (userObject != null) {
            // Login state is just the presence of the serialized file "u" in the cache dir; a null
            // user is ignored, so saving never logs out.
            saveObject(this.getCacheDir().toString(), "u", userObject);
            TraceCollection.getInstance().userLoginEvent();
        }
    }

    /**
     * Deserializes the file on every call and returns null when it is missing or unreadable, which
     * isLogin treats as logged out.
     */
    public UserObject getUserObject() {
        UserObject userObject = (UserObject) readObject(this.getCacheDir().toString(), "u");
        return userObject;
    }

    public boolean isLogin() {
        return getUserObject() != null;
    }

    /**
     * A network that is still connecting also counts as connected.
     */
    public boolean checkNetWorkConnected() {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(this.getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            isConnected = networkInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * Clears login and the favourites list together.
     */
    public void deleteUserData() {
        String filePath = this.getCacheDir().toString();
        deleteFile(filePath, "u");
        deleteFile(filePath, "collectList.o");
    }

    private void deleteFile(String filePath, String fileName) {
        File file = new File(filePath + "/" + fileName);
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public Drawable getRoundedDrawable(Bitmap bm) {
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        // Half the intrinsic height gives a circle for a square bitmap, e.g. 96 px high gives
        // radius 48; a wider bitmap becomes a pill shape.
        roundDrawable.setCornerRadius(roundDrawable.getIntrinsicHeight() / 2);
        roundDrawable.setAntiAlias(true);
        return roundDrawable;
    }

    public void downloadHeadImage(int user_id, ImageView ivHead, OnImageDownloadedReturn onImageDownloadedReturn) {
        String tmpStr = ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg";
        // For user 42 this gives BASE_URL + "tour/user/42/head.jpg"; the image is loaded with
        // isUseCache false.
        tmpStr = String.format(tmpStr, user_id);
        loadMidImageUnlimted(tmpStr, ivHead, onImageDownloadedReturn, false);
    }

    /**
     * Does nothing if any argument is null. IO errors are only printed, so callers cannot tell a
     * failed write from a successful one.
     */
    public void saveObject(String filePath, String fileName, Object object) {
        if (filePath != null && fileName != null && object != null) {
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            File file = getFile(filePath, fileName);
            try {
                fileOutputStream = new FileOutputStream(file);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
                objectOutputStream.close();
                objectOutputStream = null;
                fileOutputStream.close();
                fileOutputStream = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a missing file, corrupt stream, IO error or unknown class; callers must
     * null-check before using the result.
     */
    public Object readObject(String filePath, String fileName) {
        Object object = null;
        File file = getFile(filePath, fileName);
        ObjectInputStream objectInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            objectInputStream = null;
        } catch (FileNotFoundException e) {
            Log.e("readObject", "FileNotFoundException " + filePath + "  " + fileName);
        } catch (StreamCorruptedException e) {
            Log.e("readObject", "StreamCorruptedException");
        } catch (IOException e) {
            Log.e("readObject", "IOException");
        } catch (ClassNotFoundException e) {
            Log.e("readObject", "ClassNotFoundException");
        }
        return object;
    }

    private File getFile(String filePath, String fileName) {
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last directory level, so the parent of filePath must already
            // exist.
            file.mkdir();
        }
        file = new File(file.toString() + "/" + fileName);
        return file;
    }

    public void saveCollectList(Map<String, CollectReturnObject> collectList) {
        if (collectList != null) {
            saveObject(this.getCacheDir().toString(), "collectList.o", collectList);
        }
    }

    public Map<String, CollectReturnObject> getCollectList() {
        Map<String, CollectReturnObject> collectList = null;
        // The stored object is cast to HashMap, so any map saved through saveCollectList must be a
        // HashMap or this cast throws.
        collectList = (HashMap<String, CollectReturnObject>) readObject(this.getCacheDir().toString(), "collectList.o");
        return collectList;
    }

    public void addCollectToCollectList(CollectReturnObject collectReturnObject) {
        Map<String, CollectReturnObject> collectList = getCollectList();
        if (collectList == null) {
            collectList = new HashMap<String, CollectReturnObject>();
        }
        // Key is "type,complex", e.g. type 2 and id 15 give "2,15"; adding the same pair again
        // replaces the earlier entry.
        collectList.put(collectReturnObject.getObject_type_id() + "," + collectReturnObject.getComplex_id(), collectReturnObject);
        saveCollectList(collectList);
    }

    public void removeCollectFromCollectList(int object_type_id, int complex_id) {
        Map<String, CollectReturnObject> collectList = getCollectList();
        if (collectList != null) {
            // Must use the same "type,complex" key format as addCollectToCollectList. With no
            // saved list nothing is written.
            collectList.remove(object_type_id + "," + complex_id);
            saveCollectList(collectList);
        }
    }

    public String getStorageAudioTourPathString() {
        return Environment.getExternalStorageDirectory().toString() + "/AudioTour";
    }

    public boolean isMobileNetwork() {
        boolean isMobileNetwork = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        isMobileNetwork = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return isMobileNetwork;
    }

    private List<String> getWOQUGUOList() {
        // Always returns a new mutable list, empty when no file exists.
        List<String> list = new ArrayList<String>();
        List<String> old = (List<String>) readObject(getCachePath(), woquguo_file);
        if (old != null && old.size() > 0) {
            list.clear();
            list.addAll(old);
        }
        old = null;
        return list;
    }

    public void addWOQUGUO(int type, int id) {
        // Key is "type_id", e.g. "2_15". Appends without checking for duplicates, so callers check
        // with checkIsWOQUGUO first.
        String string = String.format("%d_%d", type, id);
        List<String> list = getWOQUGUOList();
        list.add(string);
        saveObject(getCachePath(), woquguo_file, list);
    }

    public boolean checkIsWOQUGUO(int type, int id) {
        boolean isExist = false;
        String checkStr = String.format("%d_%d", type, id);
        List<String> list = getWOQUGUOList();
        // Linear scan that stops at the first match.
        for (int i = 0; list != null && list.size() > 0 && i < list.size() && !isExist; i++) {
            String existString = list.get(i);
            if (existString.equals(checkStr)) {
                isExist = true;
            }
        }
        return isExist;
    }


    /**
     * 获取当前月份
     */
    public int getMonth() {
        // Pattern "M" yields 1 to 12 without a leading zero, so January parses as 1.
        SimpleDateFormat df = new SimpleDateFormat("M", Locale.getDefault());
        int nowMonth = Integer.parseInt(df.format(new Date(System.currentTimeMillis())));
        return nowMonth;
    }

    public int getLastKnownLocationCityStatus() {
        // -1 means no status has been saved yet.
        int last_location_status = MyApp.getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE).getInt("last_location_status", -1);
        Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + last_location_status);
        return last_location_status;
    }

    public void saveLastKnownLocationCityStatus(int status) {
        SharedPreferences settings = MyApp.getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_location_status", status);
        // apply writes to disk asynchronously; the in-memory value is visible at once.
        editor.apply();
    }

    public void initSystemParam() {
        NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);

        DefinitionAdv.initTestParameter();
        DownloadService.initDataBase();
        GlobalParam.getInstance().readMzcFile();

        // Unzipping runs on the shared five-thread pool, so initSystemParam returns before it
        // finishes.
        MyApp.getCachedThreadPool().execute(new ResourceUnzipRunnable());
        FloatWindowService.setSpeakStatus(false, 0,
                "总版和单行本，初始化设置的参数  initSystemParam()");

        new InitTask().execute(null, null, null);

        // 重置上次的定位信息
        final GlobalParam mGlobalParam = GlobalParam.getInstance();
        // Zero coordinates, accuracy -1 and timer 0 reset the last known fix, so a fix from an
        // earlier run is not reused.
        mGlobalParam.setLastLat(0.0);
        mGlobalParam.setLastLng(0.0);
        mGlobalParam.setLastAccuracy(-1);
        mGlobalParam.setLastTimer(0L);

        final AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("initSystemParam");
        mAmapWifiInfo.setLastTimer(0L);
        mAmapWifiInfo.setLat(0.0);
        mAmapWifiInfo.setLng(0.0);
        mAmapWifiInfo.setAccuracy(-1);

        GlobalParam.getInstance().getAppMainSceneType();
        MyApp.getInstance().getTtsService().appRestartConfig();
        MyApp.getInstance().getTtsService().changePlayMode();

    }

    /**
     * @param assetDir 正在处理的目录
     * @param dir      要放置到的目标路径
     */

    private void CopyAssets(String assetDir, String dir) {
        String[] files;
        try {
            // 获得Assets一共有几多文件
            files = this.getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            return;
        }
        File mWorkingPath = new File(dir);

        for (int i = 0; i < files.length; i++) {
            try {
                // 获得每个文件的名字
                String fileName = files[i];
                // 根据路径判断是文件夹还是文件
                if (!fileName.contains(".")) {// 是文件夹
                    // The root asset dir is "", so no leading slash is added to the asset path; at
                    // the root call dir is expected to end with "/".
                    if (assetDir.length() == 0)// assetDir为根目录
                        this.CopyAssets(fileName, dir + fileName + "/");
                    else
                        this.CopyAssets(assetDir + "/" + fileName, dir + "/"
                                + fileName + "/");
                    continue;
                }
                File outFile = new File(mWorkingPath, fileName);
                // Existing files are never overwritten, so a changed asset does not replace an
                // earlier copy.
                if (outFile.exists())
                    continue;
                InputStream in = null;
                if (assetDir.length() != 0)
                    in = getAssets().open(assetDir + "/" + fileName);
                else
                    // 根目录下的文件不用拼接assetDir
                    in = getAssets().open(fileName);
                OutputStream out = new FileOutputStream(outFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; the loop also stops on 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom) {
        if (spotMap == null || td == null) {
            return;
        }

        // Dispatch by tour type: a SubObject is handled only for type 100; otherwise 2 is a scene,
        // 0 a city (the only one that uses zoom), 1 a country. The casts assume the type number
        // matches the class; any other type leaves spotMap unchanged.
        if (td instanceof SubObject) {
            if (td.getTourType() == 100) {
                TourDataTool.getContinentAllGeoCoordinate(spotMap, td.getId());
            }
        } else if (td.getTourType() == 2) {
            SceneObject obj = (SceneObject) td;
            obj.getAllGeoCoordinate(spotMap);
        } else if (td.getTourType() == 0) {
            CityObject obj = (CityObject) td;
            obj.getAllGeoCoordinate(spotMap, zoom);
        } else if (td.getTourType() == 1) {
            CountryObject obj = (CountryObject) td;
            obj.getAllGeoCoordinate(spotMap);
        }
    }

    public static boolean objectCompare(ITourData td, int iType) {
        // A null td never matches.
        if (td != null && td.getTourType() == iType) {
            return true;
        } else {
            return false;
        }
    }

    public static ExecutorService getCachedThreadPool() {
        if (cachedThreadPool == null) {
            // Lazily created without synchronization. This is a fixed pool of five threads;
            // further tasks wait in its queue.
            cachedThreadPool = Executors.newFixedThreadPool(5);
        }
        return cachedThreadPool;
    }

    public static ExecutorService getDataDownThreadPool() {
        // Already created at class load, so this normally returns the same instance.
        if (dataDownThreadPool == null) {
            dataDownThreadPool = Executors.newFixedThreadPool(2);
        }
        return dataDownThreadPool;
    }

    public static ExecutorService getCreateMarkerLabelThreadPool() {
        // One thread, so label tasks run one at a time in submission order.
        if (createMarkerLabelThreadPool == null) {
            createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
        }
        return createMarkerLabelThreadPool;
    }

    public static ExecutorService getCreateMarkerThreadPool() {
        // One thread, so marker tasks run one at a time in submission order.
        if (createMarkerThreadPool == null) {
            createMarkerThreadPool = Executors.newFixedThreadPool(1);
        }
        return createMarkerThreadPool;
    }

    public static void recordFunTimer(String name, long startTimer) {
        // Elapsed time in milliseconds since startTimer.
        long timer = System.currentTimeMillis() - startTimer;
        MyApp.saveLog(name + " 用时：" + timer, "recordFunTimer.log");
    }

    public static void checkAndSubmitWOQUGUO(int now_id, final int now_type) {
        // Note the argument order: this method takes (id, type) but checkIsWOQUGUO takes (type,
        // id).
        boolean isWOQUGUO = MyApp.getInstance().checkIsWOQUGUO(now_type, now_id);
        if (isWOQUGUO) {
            MyApp.saveLog("now_id=" + now_id + " now_type=" + now_type + "  已经提交过了", "mainactivity.log");
            return;
        }
        MyApp.saveLog("开始 now_id=" + now_id + " now_type=" + now_type, "mainactivity.log");
        SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Only status 111 is handled; any other response is ignored and nothing is
                // recorded.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    MyApp.saveLog("raw=" + raw, "mainactivity.log");
                    // If parsing fails, status stays 0 and the ids stay -1, so nothing is
                    // recorded.
                    int status = 0;
                    int complex_id = -1;
                    int object_type_id = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                        complex_id = jsonObject.getInt("complex_id");
                        object_type_id = jsonObject.getInt("object_type_id");
                        MyApp.saveLog("status=" + status, "mainactivity.log");
                        MyApp.saveLog("complex_id=" + complex_id, "mainactivity.log");
                        MyApp.saveLog("object_type_id=" + object_type_id, "mainactivity.log");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 210 && object_type_id >= 0 && complex_id >= 0) {// 该景点已经我去过
                        // The stored key uses the type and id returned by the server, not now_type
                        // and now_id.
                        MyApp.getInstance().addWOQUGUO(object_type_id, complex_id);
                    }
                }
            }
        });
        submitWOQUGUOAsyncTask.execute();
    }

    public static void scanfile(File f) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(f));
        MyApp.getInstance().sendBroadcast(scanIntent);
    }

    public static Bitmap getAuthorBmp(Context context) {
        Bitmap autherBmp = null;
        String strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
        Bitmap bmpTmpTmp = ImageUtil.getBitmapFromFile(strHead);
        Bitmap bmpTmp = null;
        // Fallback order: the local file, rounded; else the memory cache; else a generated
        // picture. The result is then scaled to 48 dp square.
        if (bmpTmpTmp == null) {
            ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
            bmpTmp = mImageDownLoader.getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
            if (bmpTmp == null) {
                bmpTmp = NewImageUtil.makeAuthorPic(context);
            }
        } else {
            bmpTmp = ImageUtil.toRoundBitmap(bmpTmpTmp, context, 10.0F);
            if (bmpTmpTmp != null && !bmpTmpTmp.isRecycled()) {
                bmpTmpTmp.recycle();
                bmpTmpTmp = null;
            }
        }
        try {
            // 压缩图片
            autherBmp = NewImageUtil.zoomBitmap(bmpTmp, ImageTools.dp2Px(48.0F), ImageTools.dp2Px(48.0F));
            // The intermediate is recycled only when scaling produced a different bitmap, so the
            // returned bitmap is never recycled here.
            if (bmpTmp != null && bmpTmp != autherBmp && !bmpTmp.isRecycled()) {
                bmpTmp.recycle();// 回收此「临时大图」
                bmpTmp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autherBmp;
    }

    /**
     * 获取当前景点的讲解员
     */
    public static String getCurrentAuthorIcon() {
        String strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
        return strHead;
    }

    public boolean isExistInAssets(String fileName, Context context) {
        boolean isExist = false;
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            // An asset that opens but reports zero available bytes counts as absent.
            if (in != null && in.available() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(in!=null)
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            in = null;
        }
        return isExist;
    }

}
