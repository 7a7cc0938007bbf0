/*
 * Exercises the audio guide screens under Robolectric: city and spot guides, playback on the
 * shared RingPlayer, the world home's city lists, picture rebinding, and download state and
 * progress. A TourServer started once per class serves data and audio, and before each test any
 * MediaPlayer source is given a 60 s length. After each test the DownloadService controller is
 * destroyed and the app type is set back to single mode. Helpers open the screen named by the last
 * started intent, find rows by their text, and run DownloadService by passing the queued
 * startService intents through one ServiceController. server.hold and release keep a download in
 * progress while a test checks it.
 */
package com.alnora.ahjhs.newmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alnora.ahjhs.total.DetailActivityTest.await;
import static com.alnora.ahjhs.total.DetailActivityTest.find;
import static com.alnora.ahjhs.total.DetailActivityTest.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.newmodule.view.IOSProgressView;
import com.alnora.ahjhs.newmodule.view.MaskView;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.DetailActivity;
import com.alnora.ahjhs.total.DetailActivityTest;
import com.alnora.ahjhs.total.MainActivity;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio guides as the home screen opens them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AudioGuideTest {
    /**
     * Started once for the class and shared by every test.
     */
    static TourServer server;
    static ServiceController<DownloadService> service;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    /** Any audio plays for a minute. */
    @Before
    public void playable() {
        // Duration 60000 ms with no preparation delay, so any source can play for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void single() {
        // Null when the test never ran DownloadService.
        if (service != null) {
            service.destroy();
            service = null;
        }
        // worldHome switches to world mode, so this restores single mode for the next test.
        GlobalParam.setCurrentAppType(GlobalParam.App_Type_Single_Mode);
    }

    // ---------------------------------------------------------------- helpers

    /** The bundled app started as Android starts it: its home screen. */
    static Activity home() throws Exception {
        Starter.placeTrack();
        Starter.splash();
        // The home screen is built from the intent started after the splash.
        return Starter.home(Starter.next(20));
    }

    /** The world version's home, its cards from the server. */
    public static MainActivity worldHome() throws InterruptedException {
        // Stays in world mode until @After restores single mode.
        GlobalParam.setCurrentAppType(GlobalParam.App_Type_World_Mode);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once MyApp holds the index list, that is once the server's cards have arrived.
        await(() -> MyApp.getInstance().indexObjectList != null);
        return home;
    }

    /** The screen that was started last, running. */
    static <T extends Activity> T opened(Class<T> c) throws InterruptedException {
        Intent intent = Starter.next(2);
        // Checks that the last started intent names the expected class before building that screen
        // from it.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The audio guide that was started last, once it shows its list. */
    static NewModuleCityActivity guide() throws InterruptedException {
        NewModuleCityActivity guide = opened(NewModuleCityActivity.class);
        // Loading has ended once the list is laid out and the progress bar is hidden.
        await(() -> layout(guide) != null && !guide.findViewById(R.id.progressBar).isShown());
        return guide;
    }

    /** The audio guide that the home's Audio card of name opens. */
    public static NewModuleCityActivity guide(Activity home, String name) throws InterruptedException {
        tap(home.findViewById(R.id.rv_voice), name);
        return guide();
    }

    /** Presses the picture of the row or cell of name. */
    static void press(Activity a, String name) {
        cell(a, name).findViewById(R.id.view_press).performClick();
    }

    /** Taps the play ring of the guide's cell of name; returns once its audio plays. */
    public static IOSProgressView play(NewModuleCityActivity guide, String name) throws InterruptedException {
        IOSProgressView ring = cell(guide, name).findViewById(R.id.progressView);
        ring.performClick();
        // Status 2 together with a playing RingPlayer means the ring shows play; a stopped ring
        // has status 1.
        await(() -> RingPlayer.getShareRingPlayer().isPlaying() && ring.getStatus() == 2);
        return ring;
    }

    /** The list's row or cell that shows name. */
    static View cell(Activity a, String name) {
        View v = find(layout(a).findViewById(R.id.recyclerView), name);
        // Climbs from the text view to the row or cell that is a direct child of the RecyclerView.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Runs DownloadService as Android does for the startService calls made so far. */
    static void runService() {
        // Drains the application's queue of started service intents; each one goes through
        // onStartCommand with flags 0 and startId 1.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
    }

    /** Whether the row of name shows its play ring and its download mark. */
    static List<Boolean> state(Activity a, String name) {
        View row = cell(a, name);
        // [false, true] means not downloaded and [true, false] means downloaded.
        return Arrays.asList(row.findViewById(R.id.progressView).isShown(), row.findViewById(R.id.view_needDownload).isShown());
    }

    /** A device without downloads, its download service not running. */
    static void resetDownloads() {
        Starter.freshDevice();
        service = null;
        // Static state of DownloadService would otherwise carry one test's queue and database into
        // the next.
        ReflectionHelpers.setStaticField(DownloadService.class, "waitingList", null);
        ReflectionHelpers.setStaticField(DownloadService.class, "sqliteDataBase", null);
    }

    /** Taps "download all" of the guide's menu; the texts of the dialog it shows. */
    static List<String> downloadAll(NewModuleCityActivity guide) throws InterruptedException {
        // The dialog shown before is kept so that the wait ends only when a new dialog appears.
        Dialog before = ShadowDialog.getLatestDialog();
        MenuItemImpl item = ReflectionHelpers.getField(guide, "menuItemDownload");
        assertTrue(item.isVisible());
        item.invoke();
        await(() -> ShadowDialog.getLatestDialog() != before);
        // Drops the dialog's first text and returns the next two.
        return Starter.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).subList(1, 3);
    }

    static void network(NetworkInfo.State wifi, NetworkInfo.State mobile) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both networks are replaced each time, so the three combinations used by the test lead to
        // three different dialogs.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
    }

    /**
     * Binds the holder of list's position b to position a, whose picture must load again, and back
     * to b before that load ends; whether the picture that b's bind showed is still shown.
     */
    public static boolean keepsPictureWhenReboundWhileLoading(RecyclerView list, int a, int b) throws InterruptedException {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(b);
        ImageView image = picture(holder.itemView);
        // Cache keys are the mid-size save paths of the pictures' string tags.
        String pathA = DefinitionAdv.getImageSavePath((String) picture(list.findViewHolderForAdapterPosition(a).itemView).getTag(), ImageDownloaderClass.mid);
        String pathB = DefinitionAdv.getImageSavePath((String) image.getTag(), ImageDownloaderClass.mid);
        LruCache<String, Bitmap> cache = ReflectionHelpers.getField(ImageDownLoader.getInstance(), "memoryCache");
        // Waits until both pictures are in memory.
        await(() -> cache.get(pathA) != null && cache.get(pathB) != null);
        // Removing a's picture means that binding a must load it again.
        cache.remove(pathA);
        Drawable shown;
        // Both binds and the read of the drawable happen under the lock, so b's bind is the last
        // one before a's load can finish.
        synchronized (cache) { // a's load waits to cache its picture until b is bound again
            list.getAdapter().onBindViewHolder(holder, a);
            list.getAdapter().onBindViewHolder(holder, b);
            shown = image.getDrawable();
        }
        // After a's picture arrives and 500 ms pass, the view must still show the same Drawable; a
        // missing first drawable counts as a failure.
        await(() -> cache.get(pathA) != null);
        Starter.idle(500);
        return shown != null && image.getDrawable() == shown;
    }

    /** The picture of a row: its image view that is tagged with the picture's key. */
    static ImageView picture(View v) {
        // Searches depth first and returns the first ImageView with a string tag, or null when
        // there is none.
        if (v instanceof ImageView && v.getTag() instanceof String) {
            return (ImageView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = picture(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void tap(View root, String text) {
        // Walks up from the text's view to the first ancestor that has a click listener.
        for (View v = find(root, text); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " to tap");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void cityGuidePlaysABundledItemAndOneFetchedFromTheServer() throws Exception {
        NewModuleCityActivity guide = guide(home(), "Lotus Lake Park");
        assertEquals("[Lotus Lake Park, Lotus Pavilion, Willow Pier, Old Tea House, Correct spot info, Correct spot photos]",
                Starter.texts(guide.findViewById(R.id.recyclerView)).toString());
        IOSProgressView ring = play(guide, "Lotus Pavilion");
        // A bundled item plays from its local audio path.
        assertEquals(TourDataTool.getLocalAudioPath(1, 3), RingPlayer.getShareRingPlayer().currentPlayPath);
        Starter.idle(3000);
        assertTrue(ring.getProgress() > 0);

        File pier = new File(TourDataTool.getLocalAudioPath(2, 3));
        // Deleting Willow Pier's local file makes it come from the server.
        assertTrue(pier.delete());
        play(guide, "Willow Pier");
        // Starting another audio resets the first ring to status 1.
        assertEquals(1, ((IOSProgressView) cell(guide, "Lotus Pavilion").findViewById(R.id.progressView)).getStatus());
        assertEquals(pier.getPath(), RingPlayer.getShareRingPlayer().currentPlayPath);
        assertTrue(pier.isFile());
        ((IOSProgressView) cell(guide, "Willow Pier").findViewById(R.id.progressView)).performClick();
        Starter.idle(500);
        assertFalse(RingPlayer.getShareRingPlayer().isPlaying());

        ReflectionHelpers.<MenuItemImpl>getField(guide, "menuItemToNavigation").invoke();
        Starter.idle(1000);
        Intent map = Starter.next(1);
        assertEquals(Arrays.asList(NewGuidMapActivity_SdkMapNew.class.getName(), 1), Arrays.asList(map.getComponent().getClassName(), map.getIntExtra("autoType", -1)));
        // The navigation menu opens the map with autoType 1 and records the last selected spot as
        // id 1 and type 2.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(TourDataTool.getLastSelectedSpotId(), TourDataTool.getLastSelectedSpotType()));
    }

    @Test
    public void spotPagesPlayTheirAudioAndAPageChangeStopsIt() throws Exception {
        Activity home = home();
        File museum = new File(TourDataTool.getLocalAudioPath(7, 3));
        // With the museum's file deleted, its audio has to be fetched.
        assertTrue(museum.delete());
        tap(home.findViewById(R.id.rv_voice), "Town Museum");
        NewModuleSpotActivity spot = opened(NewModuleSpotActivity.class);
        Toolbar toolbar = spot.findViewById(R.id.toolbar);
        assertEquals("Town Museum", toolbar.getTitle());
        IOSProgressView ring = spot.findViewById(R.id.progressView);
        ring.performClick();
        await(() -> RingPlayer.getShareRingPlayer().isPlaying() && ring.getStatus() == 2);
        assertEquals(museum.getPath(), RingPlayer.getShareRingPlayer().currentPlayPath);
        // The fetched file must have the same byte count as its copy in src/main/content/audio.
        assertEquals(new File("src/main/content/audio", museum.getName()).length(), museum.length());

        ((ViewPager) spot.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("Lotus Lake Park", toolbar.getTitle());
        assertFalse(RingPlayer.getShareRingPlayer().isPlaying());
        assertEquals(1, ring.getStatus());
    }

    @Test
    public void spotPagesLeaveOutLinksAndOpenOnTheTappedAudioOrTheLastOne() throws Exception {
        ComplexObject link = new ComplexObject();
        link.media_type_id = 1;
        ComplexObject audio = new ComplexObject();
        audio.media_type_id = 3;
        audio.title = "The street behind the bridge";
        // Index 1 is the audio, and the link is left out of the pages.
        MyApp.startSpotTrueVoiceActivity(Robolectric.buildActivity(Activity.class).get(), new ArrayList<Object>(Arrays.asList(link, audio)), 1);
        assertEquals(audio.title, ((Toolbar) opened(NewModuleSpotActivity.class).findViewById(R.id.toolbar)).getTitle());
        // Here index 1 is the link, which is left out, so the pages open on the audio.
        MyApp.startSpotTrueVoiceActivity(Robolectric.buildActivity(Activity.class).get(), new ArrayList<Object>(Arrays.asList(audio, link)), 1);
        assertEquals(audio.title, ((Toolbar) opened(NewModuleSpotActivity.class).findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void allCitiesOpenTheirGuidesWhichFetchDataAndAudioFromTheServer() throws Exception {
        worldHome().findViewById(R.id.v_voice_more).performClick();
        NewModuleAllCityActivity all = opened(NewModuleAllCityActivity.class);
        // The all-cities list shows the two towns from the server in this order.
        assertEquals("[Meiqiao Town, Qinghu Town]", Starter.texts(layout(all).findViewById(R.id.recyclerView)).toString());
        tap(all.findViewById(R.id.recyclerView), "Meiqiao Town");
        NewModuleCityActivity city = guide();
        press(city, "Plum Garden");
        // A spot inside a scene plays audio fetched from the server into a local file.
        play(guide(), "Plum Hall");
        assertTrue(new File(RingPlayer.getShareRingPlayer().currentPlayPath).isFile());

        // With countryid 1 the screen is titled China, and its list shows the towns in the other
        // order.
        Intent country = new Intent(city, NewModuleAllCityActivity.class).putExtra("countryid", "1");
        NewModuleAllCityActivity china = Robolectric.buildActivity(NewModuleAllCityActivity.class, country).setup().get();
        await(() -> "China".equals(china.getTitle().toString()));
        assertEquals("[Qinghu Town, Meiqiao Town]", Starter.texts(layout(china).findViewById(R.id.recyclerView)).toString());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aCityListsItsVoicedScenesInRowsWhichOpenGridsOfTheirSpots() throws Exception {
        DetailActivity detail = DetailActivityTest.open(home(), "Qinghu Town");
        detail.findViewById(R.id.floatingActionButton_truevoice).performClick();
        NewModuleCityActivity city = guide();
        RecyclerView list = city.findViewById(R.id.recyclerView);
        // A city's guide is a list, while a scene's guide below is a three-column grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("[Qinghu Town, 11 audio guides, Lotus Lake Park, 4 audio guides, Stone Bridge Street, 4 audio guides]", Starter.texts(list).toString());
        press(city, "Stone Bridge Street");
        NewModuleCityActivity street = guide();
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) street.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        assertEquals("[2 audios]", Starter.texts(cell(street, "Old Stone Bridge").findViewById(R.id.tv_complex_num)).toString());
        // The ring of a scene's cell opens that scene's guide instead of playing.
        cell(street, "Old Stone Bridge").findViewById(R.id.progressView).performClick();
        NewModuleCityActivity bridge = guide();
        assertEquals("[Old Stone Bridge, The street behind the bridge, Correct spot info, Correct spot photos]",
                Starter.texts(bridge.findViewById(R.id.recyclerView)).toString());
    }

    @Test
    public void aRowBoundAgainWhileItsOldPictureLoadsKeepsItsNewOne() throws Exception {
        Activity home = home();
        assertTrue(keepsPictureWhenReboundWhileLoading(guide(home, "Lotus Lake Park").findViewById(R.id.recyclerView), 1, 2));
        DetailActivityTest.open(home, "Qinghu Town").findViewById(R.id.floatingActionButton_truevoice).performClick();
        // The same holds when the guide is reached through the detail screen.
        assertTrue(keepsPictureWhenReboundWhileLoading(guide().findViewById(R.id.recyclerView), 1, 2));
    }

    @Test
    public void aCellWithoutPictureOrAudioShowsItsNameAndATapOnItWaits() throws Exception {
        NewModuleCityActivity guide = guide(home(), "Lotus Lake Park");
        NewModuleCityActivity.NewModuleSpotAdapter adapter = (NewModuleCityActivity.NewModuleSpotAdapter) ((RecyclerView) guide.findViewById(R.id.recyclerView)).getAdapter();
        // The item replacing row 2 has neither picture nor audio.
        adapter.dataSource.set(2, new DownloadDataPackageObject("Quiet Corner", 99, 3, 0, 0));
        adapter.notifyItemChanged(2);
        layout(guide);
        IOSProgressView ring = cell(guide, "Quiet Corner").findViewById(R.id.progressView);
        ring.performClick();
        Starter.idle(500);
        // The ring stays at status 1 and nothing plays.
        assertEquals(1, ring.getStatus());
        assertFalse(RingPlayer.getShareRingPlayer().isPlaying());
    }

    @Test
    public void rowsShowWhetherTheyAreDownloadedDownloadingOrNot() throws Exception {
        resetDownloads();
        Activity home = worldHome();
        MyApp.startMainTrueVoiceActivity(home, null, true);
        tap(opened(NewModuleAllCityActivity.class).findViewById(R.id.recyclerView), "Meiqiao Town");
        NewModuleCityActivity city = guide();
        assertEquals(Arrays.asList(false, true), state(city, "Plum Garden"));
        // Hold keeps the download in progress while its mask is checked.
        server.hold();
        press(city, "Plum Garden");
        runService();
        MaskView mask = cell(city, "Plum Garden").findViewById(R.id.maskView);
        await(() -> mask.isShown() && mask.getProgress() > 0);
        press(city, "Meiqiao Town");
        // A second download while one is running only shows the wait toast.
        assertEquals(city.getString(R.string.wait_for_next), ShadowToast.getTextOfLatestToast());
        tap(home.findViewById(R.id.rv_voice), "Plum Garden");
        // Opening and destroying another guide for Plum Garden must not stop its download.
        Robolectric.buildActivity(NewModuleCityActivity.class, Starter.next(1)).setup().destroy();
        server.release();
        // Once the server is released, Plum Garden becomes downloaded, while Meiqiao Town remains
        // not downloaded.
        await(() -> state(city, "Plum Garden").equals(Arrays.asList(true, false)));
        assertEquals(Arrays.asList(false, true), state(city, "Meiqiao Town"));
    }

    @Test
    public void downloadAllAsksByNetworkThenShowsItsProgressUntilDone() throws Exception {
        resetDownloads();
        worldHome().findViewById(R.id.v_voice_more).performClick();
        tap(opened(NewModuleAllCityActivity.class).findViewById(R.id.recyclerView), "Meiqiao Town");
        press(guide(), "Meiqiao Town");
        NewModuleCityActivity city = guide();
        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // With no network, a warning is shown.
        assertEquals(city.getString(R.string.txt_no_network_warning), downloadAll(city).get(0));
        network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
        // Mobile data only gives a different warning.
        assertEquals(city.getString(R.string.dialogwarn_message), downloadAll(city).get(0));
        network(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
        // On Wi-Fi the dialog shows the download warning and an option about reminding only off
        // Wi-Fi.
        assertEquals(Arrays.asList(city.getString(R.string.txt_truevoice_download_warning), city.getString(R.string.no_remind_except_wifi)),
                downloadAll(city).subList(0, 2));
        server.hold();
        // Confirming while the server holds lets the mask show progress.
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), city.getString(R.string.btn_confirm));
        runService();
        MaskView mask = city.findViewById(R.id.maskView);
        await(() -> mask.isShown() && mask.getProgress() > 0);
        server.release();
        await(() -> !mask.isShown());
        // After the download all completes, the download menu item is hidden.
        assertFalse(ReflectionHelpers.<MenuItem>getField(city, "menuItemDownload").isVisible());
    }
}
