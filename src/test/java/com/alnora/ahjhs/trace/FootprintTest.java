/*
 * Tests footprint stories recorded during a simulated walk: how GPS points are kept, how photos
 * and notes become actions, and how the list and one story's map show them after a restart. Walker
 * walks along Walker.TRACK. The click, answer, menu, camera and writeNote helpers operate the map,
 * its dialogs and the screens it starts, idling after each step. startStory, fix and north skip
 * the UI and feed TracePointFilter fixes laid out in metres around LAT and LNG. toTrack measures
 * how far a point lies from the track. TraceCollection's static instance is set to null so the
 * next getInstance reads the stories again, as after a restart.
 */
package com.alnora.ahjhs.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.NoteAddTraceAction;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.ShowFootListV2;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.Walker;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.total.MainActivity;
import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Footprint stories recorded on a simulated walk, their photos and notes, the list and one story's map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.alnora.ahjhs")
public class FootprintTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own walker.
     */
    private final Walker walker = new Walker();
    /**
     * Set by recordStory and by the tests, and used afterwards to press the map's menu.
     */
    private NewGuidMapActivity_SdkMapNew map;

    /** Each test on an empty device (a story's key is its title and start time, and the clock starts anew). */
    @Before
    public void emptyDevice() {
        Starter.freshDevice();
        // Without this, a story loaded by an earlier test would stay in memory.
        ReflectionHelpers.setStaticField(TraceCollection.class, "instance", null);
        GlobalParam.clearCurrentStory();
    }

    private MainActivity home() throws Exception {
        return Starter.home(walker.start(Walker.TRACK));
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Each click is followed by idling, so dialogs and started screens exist before the next
        // step looks for them.
        Starter.idle(500);
    }

    /** Presses the button of the dialog on top. */
    public static void answer(String button) {
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    private static TraceLine story(String md5) {
        return TraceCollection.getInstance().getTraceLine(md5);
    }

    /** The footprint menu of the map, then one of its buttons. */
    public static void menu(Activity map, int id) {
        // The footprint buttons are reached only after the control button opens the menu.
        click(map, R.id.btn_ctrl);
        click(map, id);
    }

    /**
     * The camera app opened by the map writes a 1600x1200 picture where asked and returns as
     * Android does; with ok false the user leaves the camera instead.
     */
    public static void camera(Activity map, boolean ok) throws Exception {
        // Takes the next activity the map started for a result, so each call uses up exactly one
        // camera request.
        Intent camera = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (!ok) {
            // A cancelled capture writes no file.
            shadowOf(map).receiveResult(camera, Activity.RESULT_CANCELED, null);
            return;
        }
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 1600x1200 landscape picture; the later check of a 1200-pixel width relies on these
        // sizes.
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(0x88, 0xbb, 0xee));
        Paint hill = new Paint();
        hill.setColor(Color.rgb(0x44, 0x99, 0x44));
        canvas.drawCircle(800, 1500, 900, hill);
        try (FileOutputStream os = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Stamps the file with DateUtil's clock instead of the real time, so the photo's time fits
        // the simulated walk.
        out.setLastModified(DateUtil.getMillis());
        shadowOf(map).receiveResult(camera, Activity.RESULT_OK, null);
        Starter.idle(500);
    }

    /** The note screen opened by the map's note button, the text typed and saved, its result back on the map. */
    public static void writeNote(Activity map, String text) {
        menu(map, R.id.btn_note);
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        // Builds the note screen from the exact intent the map sent and runs it to resumed, so its
        // save can finish it with a result.
        NoteAddTraceAction note = Robolectric.buildActivity(NoteAddTraceAction.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.et_note)).setText(text);
        click(note, R.id.btn_note_save);
        assertTrue(note.isFinishing());
        // Hands the note screen's result code and intent back to the map, as Android would on
        // return.
        shadowOf(map).receiveResult(intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        Starter.idle(500);
    }

    /** "Make trip note" on the home screen, the tour on its map with a photo (the camera then cancelled) and a note. */
    private String recordStory() throws Exception {
        MainActivity home = home();
        click(home, R.id.ll_make_trip_note);
        answer(home.getString(R.string.txt_new_story_create));
        // The dialog has just made the new story current, and its key identifies it from here on.
        String md5 = GlobalParam.getCurrentStory();
        map = walker.tour(home, 30, s -> { });
        menu(map, R.id.btn_camera);
        // One photo is taken and the second capture is cancelled, so the story should gain only
        // one photo action.
        camera(map, true);
        camera(map, false);
        walker.walk(10);
        writeNote(map, "Lotus in bloom");
        walker.walk(10);
        return md5;
    }

    @Test
    public void newStoryOnTheMapRecordsTheWalkUntilItIsFinished() throws Exception {
        map = walker.tour(home(), 5, s -> { });
        menu(map, R.id.btn_newstory);
        answer(map.getString(R.string.txt_new_story_create));
        String md5 = GlobalParam.getCurrentStory();
        walker.walk(60);
        // Every kept point must lie within 5 m of the track and keep the walker's accuracy of 5.
        List<TracePoint> points = story(md5).pointList;
        assertTrue(points.size() > 10);
        for (TracePoint tp : points) {
            assertTrue(toTrack(tp.getLatitude(), tp.getLongitude()) < 5);
            assertEquals(5, tp.getAccuracy());
        }
        // The map's drawn trace must hold as many coordinates as the story holds points.
        assertEquals(points.size(), ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mapLayout"), "traceCoords")).size());

        menu(map, R.id.btn_newstory);
        // Answering yes ends the story, leaving the current story as an empty string.
        answer(map.getString(R.string.btn_yes));
        assertEquals("", GlobalParam.getCurrentStory());
        walker.walk(20);
        // After 20 more steps and a reload, the count is unchanged: nothing was added after the
        // end, and the points were stored.
        ReflectionHelpers.setStaticField(TraceCollection.class, "instance", null);
        assertEquals(points.size(), story(md5).pointList.size());
    }

    @Test
    public void photoAndNoteOnTheMapBecomeActionsOfTheStory() throws Exception {
        TraceLine line = story(recordStory());
        List<TraceAction> actions = line.actionList;
        // Two actions, because the cancelled capture added none.
        assertEquals(2, actions.size());
        assertEquals(TraceAction.TYPE_PHOTO, actions.get(0).getType());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the size is decoded, not the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(actions.get(0).getFilePath(), o);
        assertEquals(1200, o.outWidth);
        assertEquals(TraceAction.TYPE_NOTE, actions.get(1).getType());
        assertEquals("Lotus in bloom", actions.get(1).getContent());
        for (TraceAction a : actions) {
            assertTrue(toTrack(a.getLat(), a.getLng()) < 5);
        }
    }

    @Test
    public void storyWithPhotoAndNoteShowsInTheListAndOnItsMapAfterARestart() throws Exception {
        String md5 = recordStory();
        menu(map, R.id.btn_newstory);
        answer(map.getString(R.string.btn_yes));
        // The point count is taken after the story ends, for comparison with its map screen.
        int points = story(md5).pointList.size();

        ReflectionHelpers.setStaticField(TraceCollection.class, "instance", null);
        click(home(), R.id.ll_view_trip_note);
        // The list screen is started through the application, so it is read from the application's
        // shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShowFootListV2 list = Robolectric.buildActivity(ShowFootListV2.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_story);
        TraceLine line = story(md5);
        // The first row shows the title, then txt_story_info filled with the story's date, its
        // distance and two counts of 1.
        assertEquals(Arrays.asList(line.getLineTitle(), list.getString(R.string.txt_story_info, line.getDate(), line.getDistance(), 1, 1)),
                Starter.texts(rows.getChildAt(0)));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        intent = shadowOf(list).getNextStartedActivity();
        // The story screen is opened with the story's key in the "linename" extra.
        assertEquals(md5, intent.getStringExtra("linename"));

        TraceLineActivity story = Robolectric.buildActivity(TraceLineActivity.class, intent).setup().get();
        assertEquals(line.getLineTitle(), story.getTitle());
        assertEquals(points, story.linePoints.size());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < story.markers.size(); i++) {
            titles.add(story.markers.get(i).getTitle());
        }
        // The photo marker is titled with txt_story_photo and the note marker with the note's
        // text, in the order they were made.
        assertEquals(Arrays.asList(story.getString(R.string.txt_story_photo), "Lotus in bloom"), titles);
        ListView actions = (ListView) story.findViewById(R.id.lv_trace);
        assertEquals(titles.get(1), Starter.texts(actions.getChildAt(1)).get(0));
    }

    @Test
    public void poorerFixesAreAveragedKeepingTheirAccuracyAndSpeed() {
        String md5 = startStory();
        for (int i = 0; i < 30; i++) {
            // Fixes step 10 m east every 2 s, zigzagging 15 m north and south at accuracy 30.
            // Averaging must pull them near the east line, and 10 m in 2 s gives about 5 m/s.
            fix(10 * i, i % 2 == 0 ? 15 : -15, 30);
        }
        List<TracePoint> points = story(md5).pointList;
        assertTrue(points.size() > 5);
        // The first point is left out of these checks, since there is nothing before it to average
        // with.
        for (TracePoint tp : points.subList(1, points.size())) {
            assertTrue(Math.abs(north(tp)) < 4);
            assertEquals(30, tp.getAccuracy());
            assertTrue(tp.getSpeed() > 4 && tp.getSpeed() < 10);
        }
    }

    @Test
    public void poorJumpsAreLeftOutAndGoodFixesKeptAsTheyAre() {
        String md5 = startStory();
        for (int i = 0; i < 12; i++) {
            fix(15 * i, 0, 5);
        }
        // A 70-accuracy fix 500 m east and 300 m north, between good fixes at 165 m and 180 m,
        // must not appear among the kept points.
        fix(500, 300, 70);
        fix(180, 0, 5);
        List<TracePoint> points = story(md5).pointList;
        assertEquals(11, points.size());
        for (TracePoint tp : points) {
            // Good fixes lie exactly on the east line, so their north offset must stay 0 within
            // rounding.
            assertEquals(0, north(tp), 1e-6);
            assertEquals(5, tp.getAccuracy());
        }
    }

    @Test
    public void photoAttachesToItsGoodFixOrElseToTheLastPoint() throws Exception {
        map = walker.tour(home(), 5, s -> { });
        menu(map, R.id.btn_newstory);
        answer(map.getString(R.string.txt_new_story_create));
        walker.walk(20);
        TraceLine line = story(GlobalParam.getCurrentStory());
        menu(map, R.id.btn_camera);
        camera(map, true);
        GeoCoordinate good = GlobalParam.getLastCoord();
        AMapLocation poor = new AMapLocation("gps");
        // 0.002 degrees north is about 0.002 × 111320 ≈ 223 m from the last good fix, and the
        // accuracy is 50.
        poor.setLatitude(good.getLatitude() + 0.002);
        poor.setLongitude(good.getLongitude());
        poor.setAccuracy(50);
        poor.setLocationDetail("simulator");
        MyApp.updateViewForGps(poor);
        camera(map, true);
        TraceAction first = line.actionList.get(0);
        TraceAction second = line.actionList.get(1);
        // The first photo takes the position of the last good fix exactly.
        assertEquals(good.getLatitude(), first.getLat(), 0);
        assertEquals(good.getLongitude(), first.getLng(), 0);
        TracePoint last = line.getLastPoint();
        // The poor fix did not become a point, so the second photo also attaches to the last
        // point, which takes the first photo's time stamp.
        assertEquals(Arrays.asList(first, second), last.getActionList());
        assertEquals(first.getTimeStamp(), last.getTimeStamp());
    }

    /** A new story, as the map's dialog starts it, with the filter's defaults. */
    private static String startStory() {
        // Creates a story for today named "rules" and makes it current, as the map's dialog would.
        GlobalParam.setCurrentStory(DefinitionAdv.createTraceLineForToday("rules", true).getTraceLineMd5());
        // The filter is reset and given the defaults (40, 10), so no state from an earlier test
        // changes which fixes are kept.
        TracePointFilter.reset();
        TracePointFilter.locationPoint_parameter_reset(40, 10);
        return GlobalParam.getCurrentStory();
    }

    /**
     * M is degrees of latitude per metre, so 15 m north becomes 15 × M ≈ 0.000135 degrees.
     */
    private static final double LAT = 30.0, LNG = 120.0, M = 1 / 111320.0;

    /** A GPS fix east and north metres from (LAT, LNG), 2 s after the last one. */
    private static void fix(double east, double north, int accuracy) {
        Starter.idle(2000);
        // East metres are divided by cos(LAT) because a degree of longitude is shorter away from
        // the equator. At 30 degrees, 10 m east is about 0.000104 degrees.
        TracePointFilter.getInstance().locationPoint(LAT + north * M, LNG + east * M / Math.cos(Math.toRadians(LAT)), accuracy, true);
    }

    private static double north(TracePoint tp) {
        // Reverses the north conversion in fix, giving metres from LAT.
        return (tp.getLatitude() - LAT) / M;
    }

    /** Metres from the simulator's track. */
    private static double toTrack(double lat, double lng) throws Exception {
        // The track is read again on every call.
        List<GeoCoordinate> track = new ArrayList<GeoCoordinate>();
        DefinitionAdv.readTrack(Walker.TRACK.getPath(), track);
        double best = Double.MAX_VALUE;
        for (int i = 1; i < track.size(); i++) {
            GeoCoordinate a = track.get(i - 1), b = track.get(i);
            // Samples each segment at 101 evenly spaced points and keeps the smallest distance, so
            // the result is close to, never below, the true distance to the segment.
            for (int k = 0; k <= 100; k++) {
                best = Math.min(best, LocalLocationService.compDist(lat, lng, a.getLatitude() + (b.getLatitude() - a.getLatitude()) * k / 100,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * k / 100));
            }
        }
        return best;
    }
}
