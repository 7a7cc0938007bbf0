/*
 * Tests the app's network client calls for their answers, server errors and an unreachable server.
 * The client calls are sign-in, collections, been-there marks, comments, reports, data packages,
 * audio, pictures, home data and locating the city. All tests share one static TourServer.
 * serverNotReachable stops it and always restarts it on the same port, so the other tests still
 * reach it whatever order they run in. Asynchronous answers are caught in AtomicReference holders.
 * call wires an AsyncTask's ServerConnectionReturn to one, broadcasts fills one from a receiver,
 * and await sleeps and drains the main looper until the holder is filled.
 */
package com.alnora.ahjhs.total.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.runnable.GetLastCityInfoRunnable;
import com.alnora.ahjhs.runnable.RouteCheckRunnable;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.service.AmapWifiInfo;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.total.datadownloader.DataDownloader;
import com.alnora.ahjhs.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.ahjhs.total.detail.GetCommentAsyncTask;
import com.alnora.ahjhs.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.ahjhs.total.fragment.MainActivityDataReturn;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloadStatus;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.DecodeJSONObject;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.model.ModelCityObject;
import com.alnora.ahjhs.total.model.TopRecommendObject;
import com.alnora.ahjhs.total.model.UserObject;
import com.alnora.ahjhs.total.user.GetRouteLineCollectAsyncTask;
import com.alnora.ahjhs.tts.DownloadAsyncTask;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/** Each client call against the replacement server: its answer, a server error, the server not reachable. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * Content keys that the server is expected to serve, for an audio file and a thumbnail; they
     * are also used as file names on the device.
     */
    private static final String PLUM_HALL_AUDIO = "1e3cc275d78a9e7ad2168be353f27571";
    private static final String PLUM_HALL_THUMB = "a8af64d4e098c257c440afacfb2c1c0e";
    /**
     * Reassigned by serverNotReachable when it restarts the server.
     */
    private static TourServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    /** Moves the main looper on until ref is filled (callbacks come from other threads). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Tries at most 500 rounds of 10 ms sleep plus a looper drain and returns null if nothing
        // arrives. The caller's cast or method call then fails the test.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            // Robolectric runs posted main-thread work, such as AsyncTask results, only when the
            // looper is idled, so without this line the holder would never fill.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    private static IOStatusObject call(Function<ServerConnectionReturn, AsyncTask<Void, ?, ?>> task) throws InterruptedException {
        AtomicReference<IOStatusObject> io = new AtomicReference<IOStatusObject>();
        // io::set is the callback, so the first IOStatusObject the task reports becomes the
        // result.
        task.apply(io::set).execute();
        return await(io);
    }

    private static AtomicReference<Intent> broadcasts(String action) {
        final AtomicReference<Intent> got = new AtomicReference<Intent>();
        // Keeps only the latest matching intent. Callers reset the holder with set(null) before
        // they wait for the next one.
        MyApp.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.set(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void usersFavouritesBeenThereAndComments() throws Exception {
        IOStatusObject login = ConnectServerObject.login(1, "13800000001", "pw");
        assertEquals(403, ConnectServerObject.login(1, "13800000001", "other").getStatus());
        // The successful sign-in is saved as the app's user before the collection and report calls
        // that follow.
        MyApp.getInstance().saveUserObject(new Gson().fromJson(login.getRaw(), UserObject.class));

        ConnectServerObject c = new ConnectServerObject();
        // The call is given (3, 2, ...) and its answer echoes 3 as complex_id and 2 as
        // object_type_id.
        assertEquals("{\"complex_id\":3,\"object_type_id\":2}", c.addCollect(3, 2, 1, "13800000001", "pw").getRaw());
        assertEquals(403, c.addCollect(3, 2, 1, "13800000001", "other").getStatus());
        AtomicReference<Object> list = new AtomicReference<Object>();
        // Status 111 means success and stores the list. Any other status is stored as the number
        // itself, so the List cast below fails on an error.
        new GetRouteLineCollectAsyncTask(1, "13800000001", "pw", (status, o) -> list.set(status == 111 ? o : status), null).execute();
        assertEquals(1, ((List<?>) await(list)).size());
        // The fetched collection is also kept in the app, keyed as type then id: "2,3".
        assertTrue(MyApp.getInstance().getCollectList().containsKey("2,3"));
        assertEquals("{\"status\":180}", c.removeCollect(3, 2, 1, "13800000001", "pw").getRaw());

        assertTrue(call(r -> new SubmitWOQUGUOAsyncTask(3, 2, r)).getRaw().contains("\"status\":210"));
        // A second submit for the same place still reports been_num 1, so repeating it does not
        // raise the count.
        assertTrue(call(r -> new SubmitWOQUGUOAsyncTask(3, 2, r)).getRaw().endsWith("\"been_num\":1}"));
        assertEquals(404, call(r -> new SubmitWOQUGUOAsyncTask(99, 2, r)).getStatus());

        assertEquals(111, ConnectServerObject.addComment(3, 2, 5, "Lovely plums").getStatus());
        // The first element of a comment page holds the been-there count, so it is read and
        // removed before the rest is decoded as comments.
        JSONArray page = new JSONArray(call(r -> new GetCommentAsyncTask(3, 2, 1, r)).getRaw());
        assertEquals(1, page.getJSONObject(0).getLong("been_num"));
        page.remove(0);
        assertEquals("Lovely plums", DecodeJSONObject.decodeCommentObject(page).get(0).getContent());
        assertEquals(404, call(r -> new GetCommentAsyncTask(99, 2, 1, r)).getStatus());

        assertEquals(111, ConnectServerObject.report("location", 101, 3, "moved").getStatus());
        // The server records the report with the ids joined as "3_101" and the saved user's phone
        // number.
        assertTrue(server.reports.get(0).startsWith("location 3_101 13800000001: moved"));
    }

    @Test
    public void packagesDataAudioAndPictures() throws Exception {
        // Asks for the package of (0, 2). Its total audio size must exceed that of its first
        // sub-place, id 3.
        IOStatusObject io = call(r -> new CheckHaveDownloadPackageAsyncTask(0, 2, r));
        DownloadDataPackageObject pkg = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(io.getRaw()));
        assertEquals("Meiqiao Town", pkg.getName());
        assertEquals(3, pkg.getSub().get(0).getId());
        assertTrue(pkg.getDatasize() > 0 && pkg.getAudiosize() > pkg.getSub().get(0).getAudiosize());
        assertEquals(404, call(r -> new CheckHaveDownloadPackageAsyncTask(0, 99, r)).getStatus());

        AtomicReference<Intent> done = broadcasts("DataDownAction");
        // An unknown id still produces a DataDownAction broadcast carrying that id, so failures
        // are announced too.
        DataDownloader.getInstance().downloadIndex(99, 2);
        assertEquals(99, await(done).getIntExtra("DataDownActionId", 0));
        // Cleared so the next await waits for a new broadcast instead of returning the old one.
        done.set(null);
        DataDownloader.getInstance().downloadIndex(3, 2);
        assertEquals(3, await(done).getIntExtra("DataDownActionId", 0));
        // A successful index download leaves a file at getDataDownPath(3, 2, 0).
        assertTrue(new File(DataDownTool.getDataDownPath(3, 2, 0)).isFile());
        done.set(null);
        // The town's index may be here from the fence of an earlier test (DataLoad fetches it).
        FileUtil.delAllFile(DefinitionAdv.getDataPath(2, 0));
        RouteCheckRunnable.startTask(7, "walk", Collections.singletonList(TourDataTool.getTourDataId(0, 2)));
        // DataLoad fetches the missing index too; the package's broadcast follows.
        while (await(done).getIntExtra("DataDownActionDataType", 0) != DataDownTool.data_type_all_zip) {
            done.set(null);
        }
        assertTrue(new File(DataDownTool.getDataDownPath(2, 0, 0)).isFile());

        String audio = DefinitionAdv.getAudioPath() + PLUM_HALL_AUDIO;
        // 111 means the audio was fetched, and the file written under the audio path by its key
        // must be non-empty.
        assertEquals(111, call(r -> new DownloadAsyncTask(NetWorkTools.getAudioUrl(PLUM_HALL_AUDIO, 101, 3, 1), audio, null, r)).getStatus());
        assertTrue(new File(audio).length() > 0);
        // An unknown key reports status 0, not the server's HTTP code as the comment calls do.
        assertEquals(0, call(r -> new DownloadAsyncTask(NetWorkTools.getAudioUrl("none", 101, 3, 1), audio + "x", null, r)).getStatus());

        // DownloadMidPicture answers synchronously and stores the file in the thumb path under the
        // key.
        ImageDownloadStatus mid = new ImageDownloaderClass().DownloadMidPicture(PLUM_HALL_THUMB);
        assertEquals(ImageDownloadStatus.STATUS_SUCCESS, mid.getStatus());
        assertEquals(new File(DefinitionAdv.getThumbPath(), PLUM_HALL_THUMB), mid.getFile());
        assertEquals(ImageDownloadStatus.STATUS_FAILED, new ImageDownloaderClass().DownloadMidPicture("0123456789abcdef0123456789abcdef").getStatus());
        assertEquals(64, ((Bitmap) picture("9a9d2c11a2c472c71a8b45e58a41c02f")).getWidth());
        assertEquals(Boolean.FALSE, picture("0123456789abcdef0123456789abcdef"));
    }

    /** The bitmap MyApp's loader gives for md5 from the server, or false. */
    private static Object picture(String md5) throws InterruptedException {
        final AtomicReference<Object> got = new AtomicReference<Object>();
        // onSuccess stores the bitmap and onFailed stores false, so the result is either a Bitmap
        // or Boolean.FALSE.
        MyApp.getInstance().loadMidImageUnlimted(md5, new ImageView(MyApp.getInstance()), new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                got.set(bmp);
            }

            @Override
            public void onFailed() {
                got.set(false);
            }
        });
        return await(got);
    }

    @Test
    public void homeDataOfTheMonthAndTheCityOfThePosition() throws Exception {
        AtomicReference<Object> home = new AtomicReference<Object>();
        // Home data for 3 arrives as 10 lists; list 0 holds top recommendations and list 2 holds
        // cities.
        new GetAllDataAsyncTask(3, home::set, null, false).execute();
        List<Object> lists = ((MainActivityDataReturn) await(home)).getLists();
        assertEquals(10, lists.size());
        // The description is the title and text joined by "\r\n".
        assertEquals("Plum Garden\r\nThe Plum Garden blooms in early spring.", ((TopRecommendObject) ((List<?>) lists.get(0)).get(0)).desc);
        assertEquals("Qinghu Town", ((ModelCityObject) ((List<?>) lists.get(2)).get(0)).getName());
        home.set(null);
        new GetAllDataAsyncTask(13, home::set, null, false).execute();
        // Asking for 13 gives status 400 inside the returned MainActivityDataReturn.
        assertEquals(400, ((MainActivityDataReturn) await(home)).getStatus());

        // Fills the location record named "test" with a position and the current time before the
        // city lookup reads it.
        AmapWifiInfo here = GlobalParam.getInstance().getAmapWifiInfo("test");
        here.setLat(31.166);
        here.setLng(120.714);
        here.setLastTimer(System.currentTimeMillis());
        GetLastCityInfoRunnable.startDownTask();
        // The loop only sleeps and never drains the looper, so the fence values must be set from
        // another thread. It gives up after about 300 rounds.
        for (int i = 0; i < 300 && FenceTool.getLastCityId() != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, FenceTool.getLastCountryId());
        assertEquals(2, FenceTool.getLastCityId());
    }

    @Test
    public void serverNotReachable() throws Exception {
        // With the server down, the calls below report -1, false or Boolean.FALSE rather than
        // throwing.
        server.stop();
        try {
            assertEquals(-1, ConnectServerObject.login(1, "13800000001", "pw").getStatus());
            assertEquals(-1, call(r -> new GetCommentAsyncTask(3, 2, 1, r)).getStatus());
            AtomicReference<Object> home = new AtomicReference<Object>();
            new GetAllDataAsyncTask(3, home::set, null, false).execute();
            assertEquals(-1, ((MainActivityDataReturn) await(home)).getStatus());
            assertFalse(ConnectServerObject.download(NetWorkTools.getImageUrl() + "type=2&md5=" + PLUM_HALL_THUMB, new File(DefinitionAdv.getThumbPath(), "x")));
            assertEquals(Boolean.FALSE, picture(PLUM_HALL_THUMB));
            AtomicReference<Intent> done = broadcasts("DataDownAction");
            DataDownloader.getInstance().downloadIndex(1, 2);
            // A failed index download still broadcasts its id, just as it does for an unknown id.
            assertEquals(1, await(done).getIntExtra("DataDownActionId", 0));
        } finally {
            // Restarts on the old port so the URLs the client builds still point at it, and
            // replaces the static reference for later tests.
            server = TourServer.start(server.port());
        }
    }
}
