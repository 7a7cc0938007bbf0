/*
 * Robolectric tests of the download flow: choosing parts on SelectSubDownloadActivity, the
 * DownloadService queue and its SQLite rows, the DownloadActivity list, and the files left in the
 * data, audio and tmp folders. The shared TourServer can hold and release its responses, so tests
 * can act while an item is mid-download; stop() makes it unreachable. Robolectric only records
 * startService calls, so startService() replays them into a single ServiceController. fresh()
 * clears the service's static waiting list and database field before each test. The helpers read
 * state from the screen (find, queue, downloaded, progress) and from the database (rows, queued).
 */
package com.alnora.ahjhs.total.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alnora.ahjhs.total.DetailActivityTest.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.total.DetailActivity;
import com.alnora.ahjhs.total.model.DecodeJSONObject;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Choosing parts on the detail screen, the downloads list, the queue's rules and errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Reassigned after a stop, because a restart on the same port gives a new TourServer object.
     */
    static TourServer server;
    /**
     * One controller per test: created from the first matching start intent, destroyed in
     * stopService, and nulled in fresh.
     */
    private static ServiceController<DownloadService> service;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    @Before
    public void fresh() {
        // Release in case a previous test ended while holding, so responses flow unless a test
        // holds again.
        server.release();
        Starter.freshDevice();
        // The main folder is created before any download writes into it.
        new File(DefinitionAdv.getMainfolder()).mkdirs();
        service = null;
        // The service keeps its queue and database in static fields; nulling them keeps the
        // previous test's queue and rows out of this one.
        ReflectionHelpers.setStaticField(DownloadService.class, "waitingList", null);
        ReflectionHelpers.setStaticField(DownloadService.class, "sqliteDataBase", null);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Runs DownloadService as Android does for the startService calls made so far. */
    static void startService() {
        // Drains every recorded start intent and skips those for other services. The first
        // matching one creates the service, and each matching one is then delivered as a start
        // command with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, i).create();
                }
                service.withIntent(i).startCommand(0, 1);
            }
        }
    }

    /**
     * Up to 600 rounds of 10 ms real sleep and 50 ms of looper time. The condition is checked once
     * more at the end, so a late success passes and a timeout fails with "timed out".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks the view showing text, or the nearest parent of it that takes clicks. */
    static void tap(Activity a, String text) {
        // Starts at the first shown text that begins with the given text and climbs through
        // parents until one has click listeners. That one is clicked and the looper run 100 ms; a
        // missing text or no clickable ancestor ends in the AssertionError.
        for (View v = find(layout(a), text); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                Starter.idle(100);
                return;
            }
        }
        throw new AssertionError("no " + text + " to tap");
    }

    static View find(View v, String text) {
        // Matches by prefix, so texts with a size or count after the name still match; the first
        // match in depth-first order is returned.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bundled app started as Android starts it: its home screen. */
    static Activity home() throws Exception {
        // Runs the app's start as a device would, then builds the home from the next started
        // intent.
        Starter.placeTrack();
        Starter.splash();
        return Starter.home(Starter.next(20));
    }

    /** The second city's detail screen, opened from a screen of the app as a card opens it. */
    public static DetailActivity meiqiao(Activity from) throws InterruptedException {
        // Carries the same id 2, type 0 and name extras a card puts.
        Intent intent = new Intent(from, DetailActivity.class).putExtra("id", 2).putExtra("type", 0).putExtra("name", "Meiqiao Town");
        DetailActivity city = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Waits for both the name and the loaded iTourData, since the download offer depends on
        // the object's data.
        await(() -> find(layout(city), "Meiqiao Town") != null && ReflectionHelpers.getField(city, "iTourData") != null);
        return city;
    }

    /** Taps the city's download offer, adds the city's audio to its data and presses Download: the downloads screen. */
    public static DownloadActivity choose(DetailActivity city) throws InterruptedException {
        // The download offer is shown only after the object has loaded.
        await(() -> layout(city) != null && city.findViewById(R.id.rl_download).isShown());
        city.findViewById(R.id.rl_download).performClick();
        // On a mobile network a confirmation dialog comes first; its negative button is pressed to
        // go on.
        if (MyApp.getInstance().isMobileNetwork()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Starter.idle(100);
        }
        // Other activities may have been started for a result first, so they are skipped until
        // SelectSubDownloadActivity is reached.
        Intent request = shadowOf(city).getNextStartedActivityForResult().intent;
        while (!request.getComponent().getClassName().equals(SelectSubDownloadActivity.class.getName())) {
            request = shadowOf(city).getNextStartedActivityForResult().intent;
        }
        SelectSubDownloadActivity select = Robolectric.buildActivity(SelectSubDownloadActivity.class, request).setup().get();
        // The select screen starts the service, so the recorded start is replayed before parts are
        // chosen.
        startService();
        // Adds the audio part to the data part before Download is pressed.
        layout(select).findViewById(R.id.rl_audio).performClick();
        tap(select, select.getString(R.string.txt_download));
        assertTrue(select.isFinishing());
        // The downloads list is started from the application context, not from the select screen.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), list.getComponent().getClassName());
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, list).setup().get();
        // The list starts the service again; replaying that start delivers it to the same
        // controller.
        startService();
        return downloads;
    }

    /** The package of (id, type) that the server offers. */
    static DownloadDataPackageObject pack(int id, int type) throws Exception {
        // Decodes the server's package JSON for (id, type) the same way the app does.
        return DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(ConnectServerObject.get("tour/package?id=" + id + "&type=" + type).getRaw()));
    }

    static DownloadDataPackageObject part(DownloadDataPackageObject p, int downloadType) {
        // Sets the part on the object itself and returns the same object, so a package fetched
        // once should be given only one part. In these tests 1 is listed as "City Offline data"
        // and 2 as "Sight Audio".
        p.downloadType = downloadType;
        return p;
    }

    /** Queues the packages, then opens the downloads screen. */
    static DownloadActivity downloads(DownloadDataPackageObject... queued) {
        // Order matters: the service is started and replayed before the add broadcast, and the
        // looper is drained so the broadcast is handled before the list opens.
        DownloadService.startDownloadService(RuntimeEnvironment.getApplication());
        startService();
        DownloadService.sendAddDownloadBoradcast(RuntimeEnvironment.getApplication(), Arrays.asList(queued));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        startService();
        return list;
    }

    static int queued() {
        // Reads the service's static waiting list; after fresh() it is null until the service sets
        // it again.
        return ReflectionHelpers.<List<?>>getStaticField(DownloadService.class, "waitingList").size();
    }

    /** The status column of the rows of (id, type), data row first. */
    static List<Integer> rows(int id, int type) {
        List<Integer> list = new ArrayList<Integer>();
        // Ordering by data_type puts the data row before the audio row. The statuses these tests
        // see are 1 while queued or downloading, 2 when paused or failed, and 0 when finished.
        Cursor c = DownloadService.getSQLiteDatabase().rawQuery("SELECT status FROM download WHERE tour_id=? AND tour_type=? ORDER BY data_type",
                new String[]{"" + id, "" + type});
        while (c.moveToNext()) {
            list.add(c.getInt(0));
        }
        c.close();
        return list;
    }

    static List<String> tmp() {
        // Part files sit in the tmp folder under the audio tour path; a missing folder gives null
        // from list(), which is turned into an empty list.
        String[] names = new File(MyApp.getInstance().getStorageAudioTourPathString(), "tmp").list();
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    /** The first row's progress, 0 with no row. */
    public static int progress(DownloadActivity list) {
        View row = layout(list).findViewById(R.id.ll_main);
        // Reads 0 when the first row is absent or hidden, so an empty queue never counts as
        // progress.
        return row == null || !row.isShown() ? 0 : ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress();
    }

    /** The texts of the queue's rows, or its empty text. */
    static List<String> queue(DownloadActivity list) {
        List<String> texts = Starter.texts(layout(list).findViewById(R.id.fl_downloading));
        // Drops blank texts and the Cancel button label, so only the item's texts and its status
        // remain.
        texts.removeAll(Arrays.asList("", list.getString(R.string.btn_cancel)));
        return texts;
    }

    /** Clicks button id of the row; cancelling is confirmed. */
    static void click(DownloadActivity list, int row, int id) {
        ((ViewGroup) layout(list).findViewById(R.id.ll_main).getParent()).getChildAt(row).findViewById(id).performClick();
        // The row is counted among the children of the first ll_main's parent; a cancel opens a
        // confirmation dialog, confirmed by its negative button.
        if (id == R.id.btn_cancel) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Starter.idle(100);
    }

    static List<String> downloaded(DownloadActivity list) {
        // The names in the downloaded list.
        return Starter.texts(layout(list).findViewById(R.id.lv_downloaded));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void choosePartsOnTheDetailScreenGetThemOnDiskAndPlayOffline() throws Exception {
        // The home comes from the real start path, so it can later show the finished download in
        // its own list.
        Activity home = home();
        DetailActivity city = meiqiao(home);
        await(() -> layout(city) != null && city.findViewById(R.id.rl_download).isShown());
        TextView offer = city.findViewById(R.id.tv_download_text);
        // The offer's text starts with this label; the size follows it.
        assertTrue(offer.getText().toString(), offer.getText().toString().startsWith("Download Offline data("));
        // Holding the server keeps both rows visible at status 1 before any bytes arrive.
        server.hold();
        DownloadActivity list = choose(city);
        assertEquals(Arrays.asList(1, 1), rows(2, 0));
        server.release();
        // 0 from isThisItemDownload here goes together with both rows reaching 0.
        await(() -> DownloadService.isThisItemDownload(2, 0, 3) == 0);
        assertEquals(Arrays.asList(0, 0), rows(2, 0));
        // The unpacked index file and the audio file are on disk and tmp is empty, so nothing is
        // left half-written.
        assertTrue(new File(DefinitionAdv.getDataPath(3, 2), "index.dat").isFile());
        assertTrue(new File(DefinitionAdv.getAudioPath(), "df5a59b7914262f650fbc4279c7386e3").isFile());
        assertEquals(new ArrayList<String>(), tmp());
        await(() -> downloaded(list).equals(Arrays.asList("Meiqiao Town")));
        // The detail screen's offer turns into the finished text, and the home lists the city
        // among its downloads.
        assertEquals(city.getString(R.string.finish_download), offer.getText().toString());
        await(() -> Starter.texts(home.findViewById(R.id.rv_download)).contains("Meiqiao Town"));

        // With the server gone, the reopened screen hides the offer and plays the audio from the
        // file on disk.
        server.stop();
        try {
            // Gives every media source a 60000 ms duration so RingPlayer can start playing under
            // Robolectric.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            DetailActivity again = meiqiao(home);
            assertFalse(again.findViewById(R.id.rl_download).isShown());
            layout(again).findViewById(R.id.btn_tts).performClick();
            await(() -> RingPlayer.getShareRingPlayer().isPlaying());
            ITourData shown = ReflectionHelpers.getField(again, "iTourData");
            assertEquals(shown.getAudioPath(), RingPlayer.getShareRingPlayer().currentPlayPath);
            assertTrue(new File(shown.getAudioPath()).isFile());
        } finally {
            server = TourServer.start(server.port());
        }
    }

    @Test
    public void theListShowsProgressPausesResumesAndCancels() throws Exception {
        server.hold();
        // Two items are queued: the city's data part (1) and the scene's audio part (2).
        DownloadActivity list = downloads(part(pack(2, 0), 1), part(pack(3, 2), 2));
        await(() -> progress(list) > 0);
        // Only the first item downloads while the second waits, so the queue works one item at a
        // time.
        assertEquals(Arrays.asList("Meiqiao Town(", "City Offline data:", "Downloading", "Plum Garden(", "Sight Audio:", "Waiting"), prefixes(queue(list)));
        // Cancelling the waiting item deletes its row and leaves three texts, the first item's.
        click(list, 1, R.id.btn_cancel);
        await(() -> rows(3, 2).isEmpty() && queue(list).size() == 3);
        // Pausing sets the row to 2 and keeps the partial file, named from id, type and part:
        // 2_0_1.zip.part for id 2, type 0, part 1.
        click(list, 0, R.id.btn_pause);
        await(() -> rows(2, 0).equals(Arrays.asList(2)));
        assertEquals(Arrays.asList("Meiqiao Town(", "City Offline data:", "Paused"), prefixes(queue(list)));
        assertEquals(Arrays.asList("2_0_1.zip.part"), tmp());

        // Releasing the server does not resume a paused item: the row stays 2 and the part file
        // stays.
        server.release();
        Thread.sleep(300);
        Starter.idle(500);
        assertEquals(Arrays.asList(2), rows(2, 0));
        assertEquals(Arrays.asList("2_0_1.zip.part"), tmp());
        // The pause button toggles, so pressing it again sets the row back to 1 at once; the item
        // then finishes, the part file goes, and the queue shows its empty text.
        click(list, 0, R.id.btn_pause);
        assertEquals(Arrays.asList(1), rows(2, 0));
        await(() -> downloaded(list).equals(Arrays.asList("Meiqiao Town")));
        assertEquals(Arrays.asList(0), rows(2, 0));
        assertTrue(new File(DefinitionAdv.getDataPath(2, 0), "index.dat").isFile());
        assertEquals(new ArrayList<String>(), tmp());
        assertEquals(Arrays.asList(list.getString(R.string.not_item, list.getString(R.string.waiting_download))), queue(list));
    }

    private static List<String> prefixes(List<String> texts) {
        List<String> list = new ArrayList<String>();
        for (String t : texts) {
            // Keeps each text up to and including its first ':' or '(', so "Plum Garden(abc"
            // becomes "Plum Garden(" and sizes and counts drop out of the comparison.
            list.add(t.replaceAll("([:(]).*", "$1"));
        }
        return list;
    }

    @Test
    public void selectAllLeavesOutAnEmptyPartOnlyThePartsAskedForCountAndARouteGetsItsAudio() throws Exception {
        DownloadDataPackageObject city = pack(2, 0);
        // A data size of 0 makes the data part empty, so select-all leaves it out.
        city.datasize = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSubDownloadActivity.class).putExtra("object", city).putExtra("id", 2).putExtra("type", 0);
        SelectSubDownloadActivity select = Robolectric.buildActivity(SelectSubDownloadActivity.class, intent).setup().get();
        startService();
        // Clicks the screen's checkBox field to select all.
        ReflectionHelpers.<View>getField(select, "checkBox").performClick();
        server.hold();
        tap(select, select.getString(R.string.txt_download));
        // Only one row appears for the city: the empty data part is not queued.
        assertEquals(Arrays.asList(1), rows(2, 0));
        server.release();
        // The city's audio also gives the scene (3, 2) a finished row.
        await(() -> rows(2, 0).equals(Arrays.asList(0)) && rows(3, 2).equals(Arrays.asList(0)));
        DownloadDataBaseObject done = DownloadService.getDownloadList().get(0);
        // The finished entry counts as downloaded, with audio only and no data.
        assertTrue(done.isDownload() && done.isDownloadAudio && !done.isDownloadData);
        assertTrue(new File(DefinitionAdv.getAudioPath(), "df5a59b7914262f650fbc4279c7386e3").isFile());
        // -1 for the parts that were not asked for.
        assertEquals(-1, DownloadService.isThisItemDownload(2, 0, 1));
        assertEquals(-1, DownloadService.isThisItemDownload(2, 0, 3));

        // A route (1, 13) queued for part 2 finishes with its own audio file on disk.
        downloads(part(pack(1, 13), 2));
        await(() -> rows(1, 13).equals(Arrays.asList(0)));
        assertTrue(new File(DefinitionAdv.getAudioPath(), "046d1a45a34092d0474d7ffc76fa3a4b").isFile());
    }

    /** Another package's scene: its audio is chosen, and it finishes while the downloads screen is still opening. */
    @Test
    public void aSceneOfAnotherPackageGetsItsAudioWhileTheListOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSubDownloadActivity.class).putExtra("object", pack(3, 2)).putExtra("id", 3).putExtra("type", 2);
        SelectSubDownloadActivity select = Robolectric.buildActivity(SelectSubDownloadActivity.class, intent).setup().get();
        startService();
        layout(select).findViewById(R.id.rl_audio).performClick();
        tap(select, select.getString(R.string.txt_download));
        // Only create() runs, so the downloads screen is still opening while the service finishes
        // the scene's audio.
        ActivityController<DownloadActivity> opening = Robolectric.buildActivity(DownloadActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        startService();
        // Waits until the still-opening screen's downloaded adapter holds the finished item, then
        // lets the screen finish opening.
        await(() -> ReflectionHelpers.<android.widget.ArrayAdapter<?>>getField(opening.get(), "downloaded").getCount() == 1);
        DownloadActivity list = opening.start().resume().visible().get();
        assertEquals(Arrays.asList("Plum Garden"), downloaded(list));
        // With the only item finished, the queue shows its empty text.
        assertEquals(Arrays.asList(list.getString(R.string.not_item, list.getString(R.string.waiting_download))), queue(list));
    }

    @Test
    public void aCancelledItemLeavesNoFilesAServerErrorPausesItsItemAndTheQueueGoesOn() throws Exception {
        server.hold();
        DownloadService.startDownloadService(RuntimeEnvironment.getApplication());
        // Three items: the scene's audio, a package with id 99 that the server does not have, and
        // the city's data.
        DownloadActivity list = downloads(part(pack(3, 2), 2), part(new DownloadDataPackageObject("Nowhere", 99, 2, 1, 0), 2), part(pack(2, 0), 1));
        assertEquals(3, queued());
        await(() -> progress(list) > 0);
        // The first item is cancelled while it is downloading; its row goes and no tmp file
        // starting with 3_2_ is left.
        click(list, 0, R.id.btn_cancel);
        await(() -> rows(3, 2).isEmpty());
        assertFalse(tmp().toString(), tmp().toString().contains("3_2_"));
        server.release();
        // After release the city's data finishes, and the cancelled scene's audio file never
        // appears.
        await(() -> DownloadService.isThisItemDownload(2, 0, 1) == 0);
        assertFalse(new File(DefinitionAdv.getAudioPath(), "c1f30d02dfb0e46f1e786962be13a3ad").exists());
        // The unknown package gets a server error: its row is set to 2 and it stays in the queue
        // as paused, while the queue goes on to the next item.
        assertEquals(Arrays.asList(2), rows(99, 2));
        assertEquals(Arrays.asList("Nowhere(", "Sight Audio:", "Paused"), prefixes(queue(list)));
        assertEquals(Arrays.asList("Meiqiao Town"), downloaded(list));
        // Nothing remains in the waiting list once the last item has run.
        assertEquals(0, queued());
    }
}
