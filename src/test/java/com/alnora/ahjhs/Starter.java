/*
 * Helpers that drive the app's start under Robolectric's paused main looper. A test usually calls
 * freshDevice and placeTrack first, then firstStart or splash to run the launcher, next to pick up
 * the screen it starts and home to open it. texts and click then read and press views found by
 * walking a view tree. firstStart holds the splash's unpacking task in a paused executor and then
 * steps the main looper one task at a time, which is how it sees every progress value. Waits go
 * through idle, which moves the looper's clock instead of sleeping.
 */
package com.alnora.ahjhs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.map.utils.PackageInfos;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.ZipUtil_data_custom;
import com.alnora.ahjhs.total.MainActivity;
import com.alnora.ahjhs.total.widget.DialogPlusProgressBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Starts the app as Android does (MyApp, then the launcher SplashActivity), for AppStart and the tests. */
public class Starter {

    /**
     * Puts the bundled city's track where DefinitionAdv.getDefaultLocationSimulatorPath() looks, so
     * positions come from the app's GenLocationSimulator and no AMap location client starts.
     */
    public static File placeTrack() throws Exception {
        File track = new File(DefinitionAdv.SUMMERPALACE_PATH, "simulator.txt");
        track.getParentFile().mkdirs();
        // The source path is relative, so it resolves against the working directory, which must be
        // the module directory.
        Files.copy(new File("src/main/content/data/0_1/routeapp.txt").toPath(), track.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return track;
    }

    public static ActivityController<SplashActivity> splash() {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * A first start: the splash unpacks the bundled zips (held back until it is on screen, so
     * every progress message is seen) and shows its progress dialog until done. Returns the
     * progress shown after each main-looper task; atHalf runs once the progress passes 50.
     */
    public static List<Integer> firstStart(Consumer<SplashActivity> atHalf) {
        // Cleared so the loop below cannot read a dialog left by an earlier start.
        SplashActivity.dialogPlusProgressBar = null;
        PausedExecutorService unpack = new PausedExecutorService();
        // Only AsyncTasks started while the splash is built go to the paused executor; resetting
        // to null afterwards gives later tasks the default one.
        ShadowPausedAsyncTask.overrideExecutor(unpack);
        SplashActivity splash = splash().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held unpacking on this thread; its progress messages queue on the main looper
        // without running yet, so the loop below sees each one.
        unpack.runAll();
        List<Integer> shown = new ArrayList<Integer>();
        DialogPlusProgressBar dialog = null;
        // Before the dialog exists the loop keeps going; it stops once the looper is empty or the
        // dialog has been shown and dismissed.
        while (!shadowOf(Looper.getMainLooper()).isIdle() && (dialog == null || dialog.isShowing())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            dialog = SplashActivity.dialogPlusProgressBar;
            if (dialog != null) {
                // The bar is read through the dialog's private field progressBar.
                shown.add(((ProgressBar) ReflectionHelpers.getField(dialog, "progressBar")).getProgress());
                if (atHalf != null && shown.get(shown.size() - 1) >= 50) {
                    atHalf.accept(splash);
                    // Cleared so atHalf runs once, at the first value of 50 or more.
                    atHalf = null;
                }
            }
        }
        return shown;
    }

    /** Moves the main looper on, at most seconds long, until a screen is started; its intent or null. */
    public static Intent next(int seconds) throws InterruptedException {
        // Each round moves the looper 100 ms and then sleeps 20 ms of real time so other threads
        // can post; next(10) gives 100 rounds, 10 s of looper time, before returning null.
        for (int i = 0; i < seconds * 10; i++) {
            idle(100);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Opens the home screen the splash asked for and lets it fill its cards. */
    public static MainActivity home(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1500);
        return home;
    }

    /** Empties the app's storage and the statics a new process would not have. */
    public static void freshDevice() {
        FileUtil.delAllFile(DefinitionAdv.AUDIOTOUR_PATH);
        PackageInfos.SetShareADObject(null);
        TourDataTool.allSpotCacheList.clear();
    }

    /** Unpacks the bundled data.zip as the splash does, without a start. */
    public static void unpackData() throws Exception {
        ZipUtil_data_custom.unZipFiles2(DefinitionAdv.AUDIOTOUR_PATH, DefinitionAdv.DATA_EMBED_PACK, "data", null, null, 0, 100, 0);
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> list = new ArrayList<String>();
        // isShown is false when the view or any ancestor is not visible, so hidden text is left
        // out; the walk is depth first, with a parent's text before its children's.
        if (root instanceof TextView && root.isShown()) {
            list.add(((TextView) root).getText().toString());
        }
        // For a view that is not a ViewGroup the condition fails at once, so the loop has no
        // children to visit.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            list.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return list;
    }

    /** Clicks the shown, enabled view whose text is text under root. */
    public static void click(View root, String text) {
        // Every matching view is clicked, not just the first.
        if (root instanceof TextView && root.isShown() && root.isEnabled() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            click(((ViewGroup) root).getChildAt(i), text);
        }
        // idle runs at every node of the walk, so a tree of 20 views moves the looper 2 s on.
        idle(100);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
