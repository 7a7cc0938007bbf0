/*
 * Builds a device-like run of the narration for tests. The constructor must come first: it puts a
 * cancelled Timer into the app's timer fields, makes AsyncTasks run in line, and hooks media
 * playback and the TrueVoicePlay broadcast so both append to events. start then launches the app
 * from the splash, and startService creates the service the app has asked for. walk advances a
 * private clock in 200 ms steps, calling each timer task when due and answering the TTS engine's
 * init. tour and tell pass events on as they arrive, and of filters them by kind.
 */
package com.alnora.ahjhs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;

import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.tts.SoundCollection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

/**
 * Runs the narration as the device does, on Robolectric's clock (the test class needs
 * {@code @Config(instrumentedPackages = "com.alnora.ahjhs")} so the app's clock is that one too):
 * the app's own timer tasks (the simulator every interval, FloatWindowService's loop every 3 s,
 * SoundCollection's clip cut every 200 ms) are run here on the main thread instead of on timer
 * threads, AsyncTasks run in line, clips last CLIP_MS and the text-to-speech engine answers its
 * init. Records what is narrated: "narrate NAME" (recorded audio), "speak TEXT", "clip FILE".
 */
public class Walker {

    /**
     * Every clip whose file exists reports this duration, so it ends ten 200 ms steps after it
     * starts.
     */
    public static final int CLIP_MS = 2000;
    /**
     * Relative, so resolved against the working directory.
     */
    public static final File TRACK = new File("src/main/content/data/0_1/routeapp.txt");
    public final List<String> events = new ArrayList<String>();
    /** What the platform engine answers to its init (a device's engine does once bound); null: no answer yet. */
    public Integer engine = TextToSpeech.SUCCESS;
    private FloatWindowService service;
    /**
     * Milliseconds passed through walk alone; the due checks use it, so looper time spent in
     * start, idle or the constructor's callers does not count.
     */
    private long clock;
    /**
     * The TTS instance whose init has been answered, so each new instance is answered once.
     */
    private TextToSpeech ready;
    /**
     * How many of ready's spoken texts are already in events; back to 0 for a new instance.
     */
    private int spokenSeen;

    public Walker() {
        Timer idle = new Timer();
        // A java.util.Timer cancelled up front runs no task and throws IllegalStateException if
        // asked to schedule one, so the app's tasks run only when walk calls them.
        idle.cancel();
        ReflectionHelpers.setStaticField(FloatWindowService.class, "timerAutoTour", idle);
        ReflectionHelpers.setStaticField(FloatWindowService.class, "timerAutoRoute", idle);
        ReflectionHelpers.setField(collection(), "timerAutoTour", idle);
        // Runnable::run executes each AsyncTask's work on the calling thread before execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            File f = new File((String) ReflectionHelpers.getField(ds, "dataSource"));
            events.add("clip " + f.getName());
            // Logged before the check, so clips of missing files are recorded too; a missing file
            // gives null and Robolectric then has no media info for it.
            return f.isFile() ? new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0) : null;
        });
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The name is that of the TtsService's current tour data at the moment of the
                // broadcast, or ? when there is none.
                ITourData td = MyApp.getInstance().getTtsService().getTourData();
                events.add("narrate " + (td == null ? "?" : td.getTourName()));
            }
        }, new IntentFilter("TrueVoicePlay"));
    }

    /**
     * Starts the app as Android does, with track as the default simulator track (so no AMap
     * client starts): the launcher SplashActivity unpacks the bundled content on a first start.
     * Returns the screen it opens next.
     */
    public Intent start(File track) throws Exception {
        // The same copy as Starter.placeTrack, but from the given track, so the launcher runs with
        // that file as its simulator route.
        File to = new File(DefinitionAdv.SUMMERPALACE_PATH, "simulator.txt");
        to.getParentFile().mkdirs();
        Files.copy(track.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Up to 300 rounds of 100 ms looper time and 10 ms real sleep, 30 s of looper time, before
        // giving up with null.
        for (int i = 0; i < 300; i++) {
            idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static SoundCollection collection() {
        return ReflectionHelpers.getStaticField(MyApp.class, "collection");
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Creates the FloatWindowService that the app asked for (Robolectric only records the request). */
    public void startService() {
        // Consumes the recorded start request; the service is built the first time only, and later
        // calls leave it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null && service == null) {
            // startCommand with flags 0 and start id 1 delivers the recorded intent to the
            // service.
            service = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1).get();
        }
    }

    /** Moves the clock on by seconds, running the app's timer tasks when they are due. */
    public void walk(int seconds) throws Exception {
        // Five 200 ms steps per second: walk(6) runs 30 steps and the clip loop 30 times.
        for (int i = 0; i < seconds * 5; i++) {
            clock += 200;
            idle(200);
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // With engine null the instance is not marked as answered, so setting engine later
            // still answers its init on a following step.
            if (tts != null && tts != ready && engine != null) {
                ready = tts;
                spokenSeen = 0;
                shadowOf(tts).getOnInitListener().onInit(engine);
            }
            ((TimerTask) ReflectionHelpers.getField(collection(), "OnAutoLoopTask")).run();
            // Due when the clock is a whole multiple of the interval in milliseconds, so an
            // interval of 5 fires every 25th step; a null simulator skips the route task.
            if (MyApp.locationSimulator != null && clock % (MyApp.locationSimulator.getInterval() * 1000L) == 0) {
                ((TimerTask) ReflectionHelpers.getStaticField(FloatWindowService.class, "autoRouteTask")).run();
                // Blocks until a no-op submitted to FenceTool's city-list pool has finished before
                // the step goes on.
                FenceTool.getInitCityListThreadPool().submit(() -> { }).get();
            }
            // Every 15th step, and only once startService has created the service.
            if (service != null && clock % 3000 == 0) {
                ((TimerTask) ReflectionHelpers.getField(service, "autoLoopTask")).run();
            }
            if (tts != null) {
                List<String> said = shadowOf(tts).getSpokenTextList();
                // Appends only texts past spokenSeen, so each spoken text is logged once per
                // instance.
                for (; spokenSeen < said.size(); spokenSeen++) {
                    events.add("speak " + said.get(spokenSeen));
                }
            }
        }
    }

    /**
     * "Start tour" on the home screen (skipping its relocation offer), the guide map it opens and
     * a walk of seconds; each event is told to out as it happens. Returns the guide map.
     */
    public NewGuidMapActivity_SdkMapNew tour(Activity home, int seconds, Consumer<String> out) throws Exception {
        home.findViewById(R.id.btn_tour).performClick();
        idle(100);
        // Whatever the latest dialog asks, an AlertDialog is dismissed with its negative button;
        // other dialogs stay open.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        idle(100);
        // Built from the intent the click recorded, as Robolectric does not start the activity
        // itself.
        NewGuidMapActivity_SdkMapNew map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        startService();
        tell(seconds, out);
        return map;
    }

    /** A walk of seconds more; each event is told to out as it happens. */
    public void tell(int seconds, Consumer<String> out) throws Exception {
        // told starts at the current event count, so only events of this walk are passed on; with
        // the clock at 12400 ms a line reads 12 s: followed by the event.
        for (int s = 0, told = events.size(); s < seconds; s++) {
            walk(1);
            for (; told < events.size(); told++) {
                out.accept(clock / 1000 + " s: " + events.get(told));
            }
        }
    }

    /** The events of one kind ("narrate", "speak", "clip"), without the kind. */
    public List<String> of(String kind) {
        List<String> list = new ArrayList<String>();
        for (String e : events) {
            // Matching the kind plus a space, and cutting both off, turns narrate X into X.
            if (e.startsWith(kind + " ")) {
                list.add(e.substring(kind.length() + 1));
            }
        }
        return list;
    }
}
