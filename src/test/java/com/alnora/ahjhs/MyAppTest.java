/*
 * Two Robolectric tests of MyApp. The first starts the app through Walker on the bundled track and
 * starts automatic play of the test city's first spot. It then inflates the posted notification
 * with id 1001 to check its title and button icon, and presses that button by broadcast twice to
 * stop and restart playback. The second feeds four GPS fixes heading north and lays five spots
 * around the last stored position. It checks which spots the play list builders keep, and in what
 * order, in driving and in walking mode, and that a tag on a played place leaves no valid index.
 */
package com.alnora.ahjhs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.rangeaudio.PointTag;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.tts.TtsService;
import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The "now playing" notification and the rules of the automatic play list. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alnora.ahjhs")
public class MyAppTest {

    private static final double LAT = 30.0;
    private static final double LNG = 120.58;
    /**
     * Degrees per metre, from about 111195 m per degree of latitude on a 6371 km Earth, so 300 * M
     * is about 0.0027°. Added to a longitude at 30° it covers less ground, since a degree of
     * longitude there is cos 30° as long: 230 * M east is about 199 m.
     */
    private static final double M = 1 / 111195.0;

    @Test
    public void notificationShowsThePlayingSpotAndItsButtonStopsAndPlays() throws Exception {
        Walker w = new Walker();
        w.start(Walker.TRACK);
        SpotPlace spot = ((CityObject) MyApp.getInstance().getMainTourData("test")).getSpotList().get(0);
        MyApp.getInstance().getTtsService().chooseStartPlay(spot, 0, TtsService.PLAY_MODE_AUTO);
        // Six seconds is thirty 200 ms steps of Walker's loop, each running the clip loop and any
        // due timer task.
        w.walk(6);
        assertTrue(RingPlayer.getShareRingPlayer().isPlaying());
        View shown = shown();
        assertEquals(spot.getTourName(), ((TextView) shown.findViewById(R.id.playingname)).getText().toString());
        assertEquals(R.drawable.stop_notify, button(shown));

        pressButton(w);
        assertFalse(MyApp.isMediaPlaying());
        assertEquals(R.drawable.play96, button(shown()));

        pressButton(w);
        assertTrue(RingPlayer.getShareRingPlayer().isPlaying());
        // Walker logs one narrate event per TrueVoicePlay broadcast, so the same name twice means
        // the restart narrated the same spot again.
        assertEquals(asList(spot.getTourName(), spot.getTourName()), w.of("narrate"));
        assertEquals(R.drawable.stop_notify, button(shown()));
    }

    private static void pressButton(Walker w) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MyApp.ACTION_BUTTON)
                .putExtra(MyApp.INTENT_BUTTONID_TAG, MyApp.BUTTON_PALY_ID));
        w.walk(6);
    }

    private static View shown() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // RemoteViews.apply inflates the notification's layout into a real view tree under a
        // throwaway FrameLayout, so its TextView and ImageButton can be read.
        return shadowOf(nm).getNotification(1001).contentView.apply(app, new FrameLayout(app));
    }

    private static int button(View shown) {
        ImageButton b = shown.findViewById(R.id.btn_custom_play);
        // Compares the resource id the drawable was created from, so the play and stop icons are
        // told apart without looking at pixels.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playListKeepsPlacesInRangeAndRanksThoseAheadFirst() throws Exception {
        new Walker();
        // Walking north: four GPS fixes 30 m apart.
        for (int i = 0; i < 4; i++) {
            AMapLocation loc = new AMapLocation("gps");
            loc.setLatitude(LAT + 30 * i * M);
            loc.setLongitude(LNG);
            loc.setAccuracy(5);
            loc.setLocationDetail("simulator");
            MyApp.updateViewForGps(loc);
            Walker.idle(5000);
        }
        // Spots are placed around the position the app stored from those fixes, so the distances
        // below are measured from where the app holds the user to be.
        double lat = GlobalParam.getInstance().getLastLat();
        List<ITourData> spots = new ArrayList<ITourData>();
        spots.add(spot(1, "ahead", lat + 300 * M, LNG, 80));
        spots.add(spot(2, "behind", lat - 280 * M, LNG, 80));
        spots.add(spot(3, "far", lat + 1500 * M, LNG, 80));
        spots.add(spot(4, "minor", lat, LNG + 230 * M, 30));
        spots.add(spot(5, "here", lat + 20 * M, LNG, 80));
        TourDataTool.addTourData(3, spots.get(4));
        GlobalParam.setAppAutoModePlayDist(1);
        GlobalParam.setWalkMode(false);
        // From that position, here is 20 m north, inside its 40 m radius. Behind is 280 m south,
        // ahead 300 m north, minor about 199 m east, and far 1500 m, beyond 40 m plus 1 km. So
        // driving keeps here, behind and ahead in order of distance, and the weighted list, with
        // behind at about 933 m, puts minor and ahead before it.
        MyApp app = MyApp.getInstance();
        // Driving: places within their radius plus 1 km, minor ones (score under 45) only on arrival.
        assertEquals(asList("here", "behind", "ahead"), names(app.getPointPlayListNew(spots)));
        // Weighted by the walking direction: "behind" counts as 280 / 0.3 m.
        assertEquals(asList("here", "minor", "ahead", "behind"), names(app.getPointPlayList(spots)));
        // Walking: only the places whose radius holds the user.
        GlobalParam.setWalkMode(true);
        // Only here lies within 40 m of the user.
        assertEquals(asList("here"), names(app.getPointPlayListNew(spots)));
        // Today's tag of a played place keeps it from being picked again.
        assertEquals(0, app.getValidPlayIndex(app.getPointPlayListNew(spots)));
        GlobalParam.getInstance().addPointTagByTourData(spots.get(4), "test");
        // The tag on here, the sole entry of the walking list, leaves getValidPlayIndex nothing to
        // pick, hence -1.
        assertEquals(-1, app.getValidPlayIndex(app.getPointPlayListNew(spots)));
    }

    /**
     * Every spot gets the same 40 m radius and parent and ids 901 to 905; only position and score
     * differ, and score 30 is what makes minor a minor place.
     */
    private static SpotPlace spot(int id, String name, double lat, double lng, double score) {
        SpotPlace sp = new SpotPlace();
        sp.complex_id = 900 + id;
        sp.name = name;
        sp.latitude = lat;
        sp.longitude = lng;
        sp.parentId = 1;
        sp.parentType = 0;
        sp.setTourRadius(40);
        sp.setTourScore(score);
        return sp;
    }

    private static List<String> names(List<PointTag> tags) {
        List<String> list = new ArrayList<String>();
        for (PointTag pt : tags) {
            list.add(pt.getPlayName());
        }
        return list;
    }
}
