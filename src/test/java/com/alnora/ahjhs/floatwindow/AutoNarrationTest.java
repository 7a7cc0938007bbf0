/*
 * Tests of automatic narration driven by Walker on Robolectric's clock, plus two unit checks. The
 * first writes its own simulator track from outside the city's first scene past each of its spots
 * and out again, then opens the guide map and walks 240 s. It checks the order of the narrations
 * and the clips played, and that closing the map stops narration. The second switches the app to
 * scene type 13, picks the simulated walk in the home screen's dialog and checks the route's
 * narrations. The last two check GenLocationSimulator's movement and that an unreadable clip
 * releases GlobalParam.playLock.
 */
package com.alnora.ahjhs.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.Walker;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GenLocationSimulator;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.MainActivity;
import com.alnora.ahjhs.tts.SoundCollection;
import com.alnora.ahjhs.tts.VoiceUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A simulated walk through the bundled city while the guide map is open. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alnora.ahjhs")
public class AutoNarrationTest {

    @Test
    public void walkAnnouncesCityThenSceneThenItsSpotsEachOnce() throws Exception {
        Walker walker = new Walker();
        walker.start(Walker.TRACK);
        CityObject city = (CityObject) MyApp.getInstance().getMainTourData("test");
        SceneObject scene = DataLoad.loadSceneObject(city.subObjectList.get(0).complex_id);
        // From just outside the scene (on the city centre's side) past each of its spots, and out again.
        GeoCoordinate out = outside(scene, city);
        List<String> expected = new ArrayList<String>();
        // The first line is the simulator header read by getLocationSimulator; each following line
        // is one latitude,longitude point of the walk.
        StringBuilder track = new StringBuilder("5,gps,8,2,0,2\n" + out.getLatitude() + "," + out.getLongitude() + "\n");
        expected.add(city.getTourName());
        expected.add(scene.getTourName());
        for (SpotPlace sp : scene.getSpotList()) {
            track.append(sp.getTourLat()).append(',').append(sp.getTourLng()).append('\n');
            expected.add(sp.getTourName());
        }
        track.append(out.getLatitude()).append(',').append(out.getLongitude()).append('\n');
        // Leaving the scene returns to the city, so its name is expected once more.
        expected.add(city.getTourName());
        File file = new File(DefinitionAdv.SUMMERPALACE_PATH, "walk.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write(track.toString());
        }
        // Replaces the simulator the start set up, so the walk follows this track.
        MyApp.locationSimulator = DefinitionAdv.getLocationSimulator(file.getPath());

        // As the home screen's "start tour" opens the guide map; the map starts FloatWindowService.
        ActivityController<NewGuidMapActivity_SdkMapNew> map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        walker.startService();
        walker.walk(240);

        List<String> narrated = walker.of("narrate");
        // Only the leading names are compared, so narrations after the expected ones do not fail
        // the test.
        assertEquals(expected, narrated.subList(0, expected.size()));
        for (SpotPlace sp : scene.getSpotList()) {
            // Once each over the whole walk, later narrations included.
            assertEquals(1, Collections.frequency(narrated, sp.getTourName()));
        }
        // Walker logs each clip by file name when a media player is given it; these three must
        // have been played at some point.
        assertTrue(walker.events.contains("clip 4_txt_in_city_2_1"));
        assertTrue(walker.events.contains("clip 5_txt_reach_scene_2_1"));
        assertTrue(walker.events.contains("clip 6_txt_scene_outside_2_1"));

        // With the map closed the loop narrates nothing more.
        map.pause().stop().destroy();
        walker.walk(60);
        assertEquals(narrated.size(), walker.of("narrate").size());
    }

    @Test
    public void routeWalkFromItsEndNarratesThePlacesItPasses() throws Exception {
        Walker walker = new Walker();
        walker.start(Walker.TRACK);
        // A route's app: its home offers the simulated walk from either end; this one from the end.
        GlobalParam.getInstance().getAppMainSceneType();
        ReflectionHelpers.setStaticField(GlobalParam.class, "AppMainSceneType", 13);
        // Cleared so nothing the city start left behind is used with the new scene type.
        MyApp.getInstance().mainTourData = null;
        MyApp.locationSimulator = null;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_simulator).performClick();
        // Clicks the dialog's option whose text txt_trysimulation formats with Stone Bridge
        // Street.
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(R.string.txt_trysimulation, "Stone Bridge Street"));
        // Starter.next returns the intent the click started, and the guide map is built from it.
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, Starter.next(1)).setup();
        walker.startService();
        walker.walk(300);
        // The route, its town (the route's parent: the route lists only two parks), then the places passed.
        List<String> narrated = walker.of("narrate");
        // The first three narrations are fixed; later places need only appear, in any order.
        assertEquals(Arrays.asList("Qinghu Walk", "Qinghu Town", "Stone Bridge Street"), narrated.subList(0, 3));
        assertTrue(narrated.containsAll(Arrays.asList("Old Stone Bridge", "Lotus Lake Park", "Old Tea House")));
    }

    /** The simulated position moves by the time passed, also under a second, and ends on the route's last point; one point is a route too. */
    @Test
    public void simulatedPositionFollowsTheClockToTheRoutesEnd() throws Exception {
        List<GeoCoordinate> route = Arrays.asList(new GeoCoordinate(30.0, 120.0), new GeoCoordinate(30.001, 120.0));
        // Two points 0.001° of latitude apart, about 111 m.
        GenLocationSimulator sim = new GenLocationSimulator(route, 5, "gps", 10, 1, false, 2);
        sim.startLocation(true, -1);
        // Half a second of looper time must already move the position past the start.
        Walker.idle(500);
        assertTrue(sim.getCurrentLocation().getLatitude() > 30.0);
        Walker.idle(20000);
        sim.getCurrentLocation();
        // 20.5 s in, the position rests exactly on the last point.
        assertEquals(30.001, sim.getCurrentLocation().getLatitude(), 1e-9);

        GenLocationSimulator one = new GenLocationSimulator(route.subList(0, 1), 5, "gps", 10, 1, false, 2);
        one.startLocation(true, -1);
        // With one point the position is that point.
        assertEquals(30.0, one.getCurrentLocation().getLatitude(), 1e-9);
    }

    /** A clip that cannot be read leaves the narration free for the next place. */
    @Test
    public void anUnreadableClipFreesThePlayLock() throws Exception {
        File clip = new File(DefinitionAdv.SUMMERPALACE_PATH, "broken.mp3");
        clip.getParentFile().mkdirs();
        assertTrue(clip.createNewFile());
        // Robolectric throws this IOException when a player is given that file as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("unreadable"));
        VoiceUnit vu = new VoiceUnit();
        vu.setPath(clip.getPath());
        vu.setType(0);
        new SoundCollection(null).Play(Arrays.asList(vu), 0);
        // State 0 after Play means the lock was released despite the failure.
        assertEquals(0, GlobalParam.playLock.getState());
    }

    /** 40 m outside the scene's area, going from its centre towards the city's centre. */
    private static GeoCoordinate outside(SceneObject scene, CityObject city) {
        // Direction from the scene's centre towards the city's, in degrees.
        double dLat = city.getTourLat() - scene.getTourLat();
        double dLng = city.getTourLng() - scene.getTourLng();
        // Fraction of that direction per 10 m, taking 111000 m per degree: with centres 0.01°
        // apart, step is 10 / 1110, about 0.009.
        double step = 10 / (111000 * Math.hypot(dLat, dLng));
        int n = 0;
        // Steps out 10 m at a time until inScene reports a point outside; n + 4 then lies 40 m
        // beyond that first outside point.
        while (scene.inScene(at(scene, dLat, dLng, step * n))) {
            n++;
        }
        return at(scene, dLat, dLng, step * (n + 4));
    }

    private static GeoCoordinate at(SceneObject scene, double dLat, double dLng, double f) {
        return new GeoCoordinate(scene.getTourLat() + dLat * f, scene.getTourLng() + dLng * f);
    }
}
