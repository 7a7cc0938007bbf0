/*
 * Robolectric tests of the home screen: each test checks the lists, download cells, screen
 * rotation and the start-tour dialog. A local tour server is started once for the class. Before
 * each test the device is reset, a track is placed and the first start is run. Most tests then
 * build the home activity from the next intent the app starts and compare the texts of its lists
 * with fixed names.
 */
package com.alnora.ahjhs.total.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.newmodule.AudioGuideTest;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.total.MainActivity;
import com.alnora.ahjhs.total.download.DownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * File returned by Starter.placeTrack in setUp; the start-tour test deletes it before tapping
     * start.
     */
    private File track;

    /**
     * Runs once before any test of the class, so every test shares one running TourServer; JUnit
     * requires this method to be static.
     */
    @BeforeClass
    public static void serve() throws Exception {
        TourServer.startForApp();
    }

    private MainActivity home;

    /**
     * Runs before each test in a fixed order: the device is wiped, then the track is placed, then
     * the first start runs on that state.
     */
    @Before
    public void setUp() throws Exception {
        Starter.freshDevice();
        track = Starter.placeTrack();
        Starter.firstStart(null);
    }

    @Test
    public void homeListsTheBundledCityScenesRouteDownloadsAndVoiceCards() throws Exception {
        // A download row with tour_type 2 goes into the database before the location update and
        // the home build, so the download list the test checks can include it.
        ContentValues row = new ContentValues();
        row.put("tour_id", 2);
        row.put("tour_type", 2);
        row.put("data_type", 1);
        row.put("tour_name", "Stone Bridge Street");
        row.put("status", 0);
        DownloadService.getSQLiteDatabase().insert("download", null, row);
        // The simulator's start location is fed in before the home is built; the download cell's
        // second text is then expected to begin with "Distance:".
        MyApp.updateViewForGps(MyApp.locationSimulator.getInitLocation());
        home = Starter.home(Starter.next(20));

        // The recommended list shows the town first and then four places; the voice list below
        // holds the same four places without the town.
        assertEquals(Arrays.asList("Qinghu Town", "Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk", "Town Museum"),
                Starter.texts(home.findViewById(R.id.rv_recommend_scene)));
        assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk", "Town Museum"),
                Starter.texts(home.findViewById(R.id.rv_voice)));
        List<String> downloaded = Starter.texts(home.findViewById(R.id.rv_download));
        assertEquals("Stone Bridge Street", downloaded.get(0));
        assertTrue(downloaded.get(1), downloaded.get(1).startsWith("Distance:"));
        // Rebinding positions 0 and 1 while pictures load must keep them; the recommended list's
        // inner RecyclerView is found by its "recyclerView" tag.
        assertTrue(AudioGuideTest.keepsPictureWhenReboundWhileLoading(home.findViewById(R.id.rv_voice), 0, 1));
        assertTrue(AudioGuideTest.keepsPictureWhenReboundWhileLoading(
                (RecyclerView) home.findViewById(R.id.rv_recommend_scene).findViewWithTag("recyclerView"), 0, 1));
    }

    /** The data of a downloaded destination is gone from the device: it is fetched again and its cell fills in. */
    @Test
    public void aDownloadedDestinationWhoseDataIsMissingIsFetchedAndShowsItsDistance() throws Exception {
        // Same row shape as the first test but with tour_type 0, which is also the type passed to
        // getDataPath in the file check below.
        ContentValues row = new ContentValues();
        row.put("tour_id", 2);
        row.put("tour_type", 0);
        row.put("data_type", 1);
        row.put("tour_name", "Meiqiao Town");
        row.put("status", 0);
        DownloadService.getSQLiteDatabase().insert("download", null, row);
        MyApp.updateViewForGps(MyApp.locationSimulator.getInitLocation());
        home = Starter.home(Starter.next(20));
        List<String> shown = Starter.texts(home.findViewById(R.id.rv_download));
        // Polls up to 300 rounds, each sleeping 10 ms and idling with 50, and stops as soon as the
        // last text ends in "km"; it reads the last element, so the list must not be empty.
        for (int i = 0; i < 300 && !shown.get(shown.size() - 1).endsWith("km"); i++) {
            Thread.sleep(10);
            Starter.idle(50);
            shown = Starter.texts(home.findViewById(R.id.rv_download));
        }
        assertEquals("Meiqiao Town", shown.get(shown.size() - 2));
        assertTrue(shown.get(shown.size() - 1), shown.get(shown.size() - 1).endsWith("130.3km"));
        // The refetched data must land as index.dat under the data path for id 2 and type 0.
        assertTrue(new File(DefinitionAdv.getDataPath(2, 0), "index.dat").isFile());
    }

    /** Turning the device builds the home again, its cards in the new screen. */
    @Test
    public void theHomeIsBuiltAgainWhenTheDeviceTurns() throws Exception {
        // setup() drives the activity through create, start and resume; recreate() then destroys
        // it and builds it again, as on a rotation.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, Starter.next(20)).setup();
        turned.recreate();
        Starter.idle(1500);
        assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk", "Town Museum"),
                Starter.texts(turned.get().findViewById(R.id.rv_voice)));
    }

    @Test
    public void startTourOffersRelocationThenSimulatorAndOpensTheGuideMap() throws Exception {
        home = Starter.home(Starter.next(20));
        // The track file is removed before the first tap on start.
        track.delete();
        View start = home.findViewById(R.id.btn_tour);
        start.performClick();
        // Each tap opens a dialog whose button is picked by its text; Starter.next(1) then yields
        // the intent started by that choice, here a map with no simulator extra.
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.txt_skip));
        Intent map = Starter.next(1);
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), map.getComponent().getClassName());
        assertFalse(map.hasExtra("issimulator"));

        start.performClick();
        // Choosing the simulator sets both issimulator and isFromStart to true on the map intent.
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.txt_simulator));
        map = Starter.next(1);
        assertTrue(map.getBooleanExtra("issimulator", false));
        assertTrue(map.getBooleanExtra("isFromStart", false));

        start.performClick();
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.txt_gototour));
        assertFalse(Starter.next(1).hasExtra("issimulator"));
    }
}
