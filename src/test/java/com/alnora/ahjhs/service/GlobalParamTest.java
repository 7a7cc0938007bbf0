/*
 * Drives GlobalParam's auto-play decision through a Walker that simulates walking and records what
 * is spoken and played. Each enter call puts the user a given number of metres east of 120.58 and
 * stamps the time. It then stores setAppAutoModePlayStatusBySpot's result in played and lets the
 * walker move on, so played and the walker's events follow the calls in order. The GlobalParam
 * singleton and the scenes registered with TourDataTool keep their state between calls in a test,
 * and the expected sequences depend on that.
 */
package com.alnora.ahjhs.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.Walker;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.SceneObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.trace.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Border announcements: once per change of place, parked while busy, 30 min per pair, 30 m apart; a spot gets the arrival prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alnora.ahjhs")
public class GlobalParamTest {

    private final GlobalParam gp = GlobalParam.getInstance();
    /**
     * One entry per enter call, in call order, so it lines up with the expected list.
     */
    private final List<Boolean> played = new ArrayList<Boolean>();

    @Test
    public void borderAnnouncementsKeepTheirWindows() throws Exception {
        Walker w = new Walker();
        SceneObject a = scene(1, "Park A", 120.580);
        SceneObject b = scene(2, "Park B", 120.590);
        enter(w, 0, a);
        enter(w, 0, a);
        // With playLock held, the entry into Park B still returns true but adds no speech; B's
        // speech only comes after the lock is released.
        GlobalParam.playLock.setState(1, "test");
        enter(w, 100, b);
        GlobalParam.playLock.setState(0, "test");
        enter(w, 100, b);
        enter(w, 200, a);
        enter(w, 300, b);
        // Moves past the 30-minute window, so B-to-A may be announced again at 300 m, 100 m from
        // the last announcement. The A-to-B entry at 310 m returns true but adds no fifth speech,
        // being 10 m from it.
        Walker.idle(31 * 60 * 1000);
        enter(w, 300, a);
        enter(w, 310, b);
        // Six calls return true, yet only four speeches are expected: a true result does not mean
        // something was spoken.
        assertEquals(asList(true, false, true, true, true, false, true, true), played);
        assertEquals(asList("You have entered Park A", "You are outside Park A\r\nYou have entered Park B",
                "You are outside Park B\r\nYou have entered Park A", "You are outside Park B\r\nYou have entered Park A"),
                w.of("speak"));
    }

    @Test
    public void arrivingAtATownSpotGivesTheArrivalPromptNotItsNarration() throws Exception {
        Walker w = new Walker();
        w.start(Walker.TRACK);
        SpotPlace museum = ((CityObject) MyApp.getInstance().getMainTourData("test")).getSpotList().get(0);
        // Drops the events from starting the track, so only the arrival's clips are compared.
        w.events.clear();
        gp.setLastLat(museum.getTourLat());
        gp.setLastLng(museum.getTourLng());
        gp.setLastTimer(DateUtil.getMillis());
        gp.setAppAutoModePlayStatusBySpot(museum, false);
        w.walk(10);
        // The start clip, "arrived at", the name part of its clip and the distance.
        assertEquals(asList("start", "1_txt_reach_spot_1_1", museum.audio_file_md5, "100"), w.of("clip"));
    }

    /** The user, metres east of the first place, enters td; the speech (if any) runs its course. */
    private void enter(Walker w, int metres, SceneObject td) throws Exception {
        gp.setLastLat(30.0);
        // 96300 m is about one degree of longitude at latitude 30, so 100 m adds about 0.00104
        // degrees; the latitude matches the scenes'.
        gp.setLastLng(120.58 + metres / 96300.0);
        gp.setLastTimer(DateUtil.getMillis());
        played.add(gp.setAppAutoModePlayStatusBySpot(td, false));
        w.walk(4);
    }

    private static SceneObject scene(int id, String name, double lng) {
        SceneObject so = new SceneObject();
        so.complex_id = id;
        so.name = name;
        so.desc = "A park in town.";
        so.latitude = 30.0;
        so.longitude = lng;
        so.parentId = 1;
        so.parentType = 0;
        // Registered as tour type 2, the type the detail tests show for a scene.
        TourDataTool.addTourData(2, so);
        return so;
    }
}
