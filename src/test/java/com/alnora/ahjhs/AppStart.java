/*
 * Drives the whole app under Robolectric as one scripted run. A replacement server is started once
 * for the class, then the single test walks from the splash screen through home, detail, the audio
 * guide, and the guide map with a simulated walk and trip story, to an offline download. Each step
 * logs through say(), and most end in png(), which lays out and draws the current window into
 * target/screens. pictures() and settle() are called before drawing, to let images loaded off the
 * main thread and view animations finish. Each step depends on the state left by the ones before
 * it, so their order must be kept.
 */
package com.alnora.ahjhs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.map.GaodeMapLayout;
import com.alnora.ahjhs.map.GuideMapTest;
import com.alnora.ahjhs.newmodule.AudioGuideTest;
import com.alnora.ahjhs.newmodule.NewModuleCityActivity;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.total.DetailActivity;
import com.alnora.ahjhs.total.DetailActivityTest;
import com.alnora.ahjhs.total.download.DownloadActivity;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.download.DownloadTest;
import com.alnora.ahjhs.trace.FootprintTest;
import com.alnora.ahjhs.trace.TraceLineActivity;
import com.amap.api.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The start command (README): a first start (splash, unpacking with its progress, home) and a
 * second start straight to the home screen, with PNGs of what is shown in target/screens/. The
 * replacement server runs first; the second start is on Wi-Fi with a picture waiting for upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.alnora.ahjhs")
public class AppStart {
    /**
     * Shared by the whole class. The test reads its usage and uploads records and slows it down
     * with hold() and release().
     */
    private static TourServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
        say("replacement server at " + server.url());
    }

    @Test
    public void start() throws Exception {
        say("simulator track placed at " + Starter.placeTrack());
        say("first start: SplashActivity unpacks the bundled content");
        // The callback draws the splash screen with SplashActivity.dialogPlusProgressBar over it,
        // one screen tall.
        List<Integer> shown = Starter.firstStart(splash -> png("1_splash_progress", splash, SplashActivity.dialogPlusProgressBar, 1));
        say("progress shown " + shown);
        Intent intent = Starter.next(20);
        say("splash opened " + intent.getComponent().getShortClassName());
        // 1.3 screens tall: with the 360dp by 640dp xhdpi qualifiers the bitmap is 720 by 1664
        // pixels (1280 times 1.3).
        png("2_home", pictures(Starter.home(intent)), null, 1.3f);
        // Copying a stub thumbnail into the upload folder leaves one pending picture, and the
        // Wi-Fi state set below makes the network connected, so the second start has something to
        // upload; server.uploads is logged later.
        File picture = new File(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH, "onsite.png");
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/content/thumb/a8af64d4e098c257c440afacfb2c1c0e").toPath(), picture.toPath());
        shadowOf((ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        say("second start: SplashActivity, on Wi-Fi with " + picture + " waiting for upload");
        Starter.splash();
        intent = Starter.next(10);
        say("splash opened " + intent.getComponent().getShortClassName() + " without unpacking");
        Activity home = pictures(Starter.home(intent));
        png("3_home_second_start", home, null, 1);
        say("home card Qinghu Town: the city's detail screen, then its card Town Museum: the spot's");
        DetailActivity city = DetailActivityTest.open(home, "Qinghu Town");
        png("4_detail_city", city, null, 1);
        png("5_detail_spot", DetailActivityTest.open(city, "Town Museum"), null, 1);
        say("home card Lotus Lake Park under Audio: its audio guide; the ring of Lotus Pavilion plays it from the bundle");
        // Every media source the shadow player opens reports a 60000 ms duration and no
        // preparation delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        NewModuleCityActivity guide = AudioGuideTest.guide(home, "Lotus Lake Park");
        AudioGuideTest.play(guide, "Lotus Pavilion");
        say("playing " + RingPlayer.getShareRingPlayer().currentPlayPath);
        png("5a_city_audio_guide", pictures(guide), null, 1);
        // Deleting the local clip makes the ring fetch it from the server; the length logged
        // afterwards is the fetched size, or 0 if the file is absent.
        File pier = new File(TourDataTool.getLocalAudioPath(2, 3));
        say("Willow Pier's clip taken off the device (" + pier.delete() + "): its ring fetches it from the server and plays it");
        AudioGuideTest.play(guide, "Willow Pier");
        say("playing " + RingPlayer.getShareRingPlayer().currentPlayPath + ", " + pier.length() + " bytes fetched");
        RingPlayer.getShareRingPlayer().stopPlayback();
        say("server's usage reports: " + server.usage);
        say("server's uploads: " + server.uploads);
        say("start tour on the home screen: the guide map, a walk along the simulator track, its narration");
        Walker walker = new Walker();
        NewGuidMapActivity_SdkMapNew map = walker.tour(home, 20, AppStart::say);
        // Private fields are read by name, so renaming mapLayout or tourMarkers breaks this test.
        GaodeMapLayout layout = ReflectionHelpers.getField(map, "mapLayout");
        Map<Object, Object> markers = ReflectionHelpers.getField(layout, "tourMarkers");
        say("guide map on AMap with the markers " + markers.keySet() + "; its first-use guide is tapped away");
        say("their pictures (MyApp's marker pools, put on by the screen's receiver): " + GuideMapTest.icons(layout));
        // Taps the first-use guide by its text, to remove it before the map is drawn.
        Starter.click(map.getWindow().getDecorView(), map.getString(R.string.txt_map_guide));
        settle(map.getWindow().getDecorView());
        png("6_guide_map", map, null, 1);
        say("a tap on the marker of " + markers.keySet().iterator().next() + " opens its panel");
        // Clicks the first marker in the map's iteration order directly, as a tap on the map
        // would.
        layout.onMarkerClick((Marker) markers.values().iterator().next());
        settle(map.getWindow().getDecorView());
        png("7_guide_map_marker", map, null, 1);
        say("its Play narrates it with the spot panel on top");
        map.findViewById(R.id.btn_map_click_play).performClick();
        walker.tell(1, AppStart::say);
        settle(map.getWindow().getDecorView());
        png("8_guide_map_playing", map, null, 1);
        say("footprint menu, New story: a trip story records the walk");
        FootprintTest.menu(map, R.id.btn_newstory);
        FootprintTest.answer(map.getString(R.string.txt_new_story_create));
        walker.tell(100, AppStart::say);
        say("a photo (the camera app's picture comes back to the map), then the camera is left; a note; End story");
        FootprintTest.menu(map, R.id.btn_camera);
        FootprintTest.camera(map, true);
        FootprintTest.camera(map, false);
        walker.tell(100, AppStart::say);
        FootprintTest.writeNote(map, "Lotus in bloom");
        walker.tell(140, AppStart::say);
        FootprintTest.menu(map, R.id.btn_newstory);
        FootprintTest.answer(map.getString(R.string.btn_yes));
        say("home's View trip notes: the story list, and its story on the map (AMap draws nothing here: line and markers are data)");
        FootprintTest.click(home, R.id.ll_view_trip_note);
        ShowFootListV2 list = Robolectric.buildActivity(ShowFootListV2.class, Starter.next(1)).setup().get();
        png("9_story_list", pictures(list), null, 1);
        ListView rows = (ListView) list.findViewById(R.id.lv_story);
        // Clicks the first story row; the intent it starts is then used to build the story screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TraceLineActivity story = Robolectric.buildActivity(TraceLineActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        png("10_story", pictures(story), null, 1);
        say("the second city's detail screen (as its card opens it): download its offline data and audio, the server sending slowly");
        DetailActivity meiqiao = DownloadTest.meiqiao(home);
        // Holding the server keeps the download running, so screen 11 can be drawn with progress
        // above 0 before release() lets it finish.
        server.hold();
        DownloadActivity downloads = DownloadTest.choose(meiqiao);
        DownloadTest.await(() -> DownloadTest.progress(downloads) > 0);
        png("11_downloads", downloads, null, 1);
        server.release();
        TextView bar = (TextView) meiqiao.findViewById(R.id.tv_download_text);
        DownloadTest.await(() -> bar.getText().toString().equals(meiqiao.getString(R.string.finish_download)));
        // A return of 0 from isThisItemDownload is logged as complete.
        say("downloaded, audio and data complete: " + (DownloadService.isThisItemDownload(2, 0, 3) == 0) + "; unpacked "
                + Arrays.toString(new File(DefinitionAdv.AUDIOTOUR_PATH, "data").list()));
        ((AppBarLayout) meiqiao.findViewById(R.id.appbarLayout)).setExpanded(false, false);
        png("12_detail_downloaded", meiqiao, null, 1);
    }

    /** Lets the pictures, loaded off the main thread, reach the screen. */
    private static Activity pictures(Activity activity) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            Starter.idle(100);
        }
        return activity;
    }

    private static void say(String s) {
        System.out.println("AppStart: " + s);
    }

    /** Draws the activity (pages screens tall) and the dialog centred over it, dimmed. */
    private static void png(String name, Activity activity, Dialog dialog, float pages) {
        View root = activity.getWindow().getDecorView();
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = (int) (root.getResources().getDisplayMetrics().heightPixels * pages);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout(root, w, h, View.MeasureSpec.EXACTLY);
        root.draw(canvas);
        if (dialog != null) {
            // Darkens everything already drawn before the dialog goes on top.
            canvas.drawColor(0x99000000);
            View d = dialog.getWindow().getDecorView();
            layout(d, w * 9 / 10, h, View.MeasureSpec.AT_MOST);
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Wrapped as an unchecked exception so that a failed write fails the test.
            throw new RuntimeException(e);
        }
        say("saved " + file);
    }

    /** Ends the views' show / hide animations, as a second on a device does. */
    private static void settle(View v) {
        v.clearAnimation();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            settle(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Width is always exact. Height uses mode: EXACTLY for the window, and AT_MOST for a dialog so
     * that it takes only the height its content needs.
     */
    private static void layout(View v, int w, int h, int mode) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
}
