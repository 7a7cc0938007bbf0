/*
 * Robolectric tests that open the Q&A, More, mode-select and audio-settings screens through the
 * same clicks and calls the app uses, then check what they show and the preferences they write.
 * opened() takes the next started intent, checks its target and builds that activity from it, so
 * each step moves screen to screen as a user would. A TourServer is started once for the class for
 * the world-mode data. After each test the static GlobalParam app type and main scene type are put
 * back to single mode and -1, so one test's mode does not leak into the next.
 */
package com.alnora.ahjhs.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.ahjhs.ApkXFInstaller;
import com.alnora.ahjhs.AudioTourSetActivity;
import com.alnora.ahjhs.ModeSelectActivity;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.PreferencesUtils;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.SplashActivity;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.floatwindow.FloatWindowService;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.ahjhs.newmodule.AudioGuideTest;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.service.GlobalParam;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** Q&A, More, mode select and audio settings, each opened from where the code opens it. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @BeforeClass
    public static void serve() throws Exception {
        // The server object is not kept, because none of these tests stop or query it.
        TourServer.startForApp();
    }

    @After
    public void single() {
        GlobalParam.setCurrentAppType(GlobalParam.App_Type_Single_Mode);
        // -1 undoes the 13 that the route-home test forces into the static field.
        ReflectionHelpers.setStaticField(GlobalParam.class, "AppMainSceneType", -1);
    }

    static <T extends Activity> T opened(Class<T> c) throws InterruptedException {
        Intent intent = Starter.next(2);
        // A wrong target fails here as an assertion naming the class, not later as a cast or a
        // missing view.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        // The activity is built from the caller's own intent, so it sees the extras the caller
        // put.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static String texts(Activity a, int id) {
        // Returns every text under the view as a list's toString, such as "[Qinghu Walk]", which
        // the tests compare whole or by prefix.
        return Starter.texts(DetailActivityTest.layout(a).findViewById(id)).toString();
    }

    @Test
    public void questionsFromTheRouteHome() throws Exception {
        Starter.freshDevice();
        Starter.unpackData();
        GlobalParam.getInstance().getAppMainSceneType();
        // Scene type 13 gives the route home, whose Q&A button opens QAActivity for that route.
        ReflectionHelpers.setStaticField(GlobalParam.class, "AppMainSceneType", 13);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.iv_qaalone).performClick();
        QAActivity qa = opened(QAActivity.class);
        assertEquals("Questions about Qinghu Walk", qa.getTitle());
        // Only the start of the list is fixed, down to the third question's first words.
        assertTrue(texts(qa, R.id.lv_qa).startsWith("[What is Qinghu Walk?, The Qinghu Walk joins the lake and the old street., How do I listen"));
    }

    @Test
    public void moreListsSeasonPlacesThemesAndAThemesPlaces() throws Exception {
        Starter.freshDevice();
        // The world home comes from AudioGuideTest on a wiped device, filled with the server's
        // home data.
        Activity home = AudioGuideTest.worldHome();
        home.findViewById(R.id.v_season_more).performClick();
        MoreActivity season = opened(MoreActivity.class);
        // Compared as sets, so the order of the season places is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("Meiqiao Town", "Qinghu Town")), new HashSet<>(Starter.texts(season.findViewById(R.id.recyclerView))));
        AudioGuideTest.tap(DetailActivityTest.layout(season), "Meiqiao Town");
        Intent detail = Starter.next(1);
        // A season place opens DetailActivity with id 2 and type 0, the city's detail screen.
        assertEquals(Arrays.asList(DetailActivity.class.getName(), 2, 0), Arrays.asList(detail.getComponent().getClassName(),
                detail.getIntExtra("id", -1), detail.getIntExtra("type", -1)));

        home.findViewById(R.id.v_theme_play_more).performClick();
        MoreActivity themes = opened(MoreActivity.class);
        assertEquals("[Qinghu Walk]", texts(themes, R.id.recyclerView));
        AudioGuideTest.tap(themes.findViewById(R.id.recyclerView), "Qinghu Walk");
        MoreActivity walk = opened(MoreActivity.class);
        // A theme opens a further MoreActivity whose places arrive later, so the list is awaited
        // until it holds exactly the theme's two places.
        DetailActivityTest.await(() -> texts(walk, R.id.recyclerView).equals("[Lotus Lake Park, Stone Bridge Street]"));
        assertEquals("Qinghu Walk", walk.getTitle());
        AudioGuideTest.tap(walk.findViewById(R.id.recyclerView), "Stone Bridge Street");
        // A place inside the theme opens its detail with type 2.
        assertEquals(2, Starter.next(1).getIntExtra("type", -1));
    }

    @Test
    public void restartOffersTheNarrationModeAndGuideSettingsSetTheRangeAndReminders() throws Exception {
        MyApp.getInstance().restartApp();
        ModeSelectActivity mode = opened(ModeSelectActivity.class);
        // restartApp leaves a marker file on disk and opens mode select.
        assertTrue(new File(DefinitionAdv.getRestartMarkerPath()).exists());
        mode.findViewById(R.id.rb_mode_online).performClick();
        mode.findViewById(R.id.btn_mode_continue).performClick();
        // Choosing online mode and continuing stores play mode 3, deletes the marker, starts the
        // splash and finishes mode select.
        assertEquals(3, PreferencesUtils.getInt(mode, ApkXFInstaller.PlayModeKey));
        assertFalse(new File(DefinitionAdv.getRestartMarkerPath()).exists());
        assertEquals(SplashActivity.class.getName(), Starter.next(1).getComponent().getClassName());
        assertTrue(mode.isFinishing());

        // A plain Activity is enough to host the popup; only its decor view and context are
        // needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new GuideSettingPopupwindow(host.getWindow().getDecorView(), host).getContentView().findViewById(R.id.btn_more_settings).performClick();
        Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AudioTourSetActivity.class.getName(), settings.getComponent().getClassName());
        AudioTourSetActivity set = Robolectric.buildActivity(AudioTourSetActivity.class, settings).setup().get();
        // The range starts at 20; moving the seek bar to 7 stores 40 both in the ifremind
        // preferences and in FloatWindowService.setplayRadio, and the screen sets RESULT_OK for
        // its caller.
        assertEquals(set.getString(R.string.txt_range_play, 20), ((TextView) set.findViewById(R.id.tv_range)).getText().toString());
        ((SeekBar) set.findViewById(R.id.sb_range)).setProgress(7);
        assertEquals(40, set.getSharedPreferences("ifremind", 0).getInt("range_play", 0));
        assertEquals(40, FloatWindowService.setplayRadio);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        CheckBox autoPlay = set.findViewById(R.id.cb_remind_radio);
        CheckBox warning = set.findViewById(R.id.cb_remind_gprs);
        // Both reminders start checked. Unchecking them clears MyApp's auto-play marker and
        // remind_gprs, and checking auto-play again sets the marker back.
        assertTrue(autoPlay.isChecked() && warning.isChecked());
        autoPlay.performClick();
        warning.performClick();
        assertFalse(MyApp.getInstance().getAutoPlayMarker() || set.getSharedPreferences("ifremind", 0).getBoolean("remind_gprs", true));
        autoPlay.performClick();
        assertTrue(MyApp.getInstance().getAutoPlayMarker());
    }
}
