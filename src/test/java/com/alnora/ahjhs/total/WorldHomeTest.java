/*
 * Tests of the world-mode home against a TourServer kept in a static field. They cover the start
 * from splash to MainActivity, pull-to-refresh with the server up and down, and the banner, spot
 * and scene screens opened from the home. settle() drives the main looper until the
 * SwipeRefreshLayout stops, then returns the shown texts sorted, so two states of the home can be
 * compared as plain lists. The server is stopped in one test and replaced in a finally block by a
 * new one on the same port.
 */
package com.alnora.ahjhs.total;

import static org.junit.Assert.assertEquals;
import static com.alnora.ahjhs.total.DetailActivityTest.await;
import static com.alnora.ahjhs.total.DetailActivityTest.find;
import static com.alnora.ahjhs.total.DetailActivityTest.layout;
import static com.alnora.ahjhs.total.DetailActivityTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.util.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** World mode: the start reaches the home, whose cards come from the replacement server's home data. */
@RunWith(RobolectricTestRunner.class)
public class WorldHomeTest {
    /**
     * Static and reassigned, because a restart after stop() yields a new TourServer object on the
     * same port.
     */
    private static TourServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    @Test
    public void homeShowsTheServersHomeDataAndPullToRefreshFetchesItAgain() throws Exception {
        GlobalParam.setCurrentAppType(GlobalParam.App_Type_World_Mode);
        // placeTrack and splash run the start path; the splash's next started activity must be
        // MainActivity, which is then built from that intent.
        Starter.placeTrack();
        Starter.splash();
        Intent next = Starter.next(5);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The refresh layout is taken by position as the first child of the content root.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        List<String> shown = settle(refresh);
        // The whole list is the failure message, so a missing card shows what was there instead.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Plum Garden", "Plum Hall", "Meiqiao Town", "Qinghu Town", "Themed tours", "Qinghu Walk", "Lotus Lake Park")));

        // The cached index list is cleared first, so after the refresh its size, 10, proves the
        // data was fetched again and not reused.
        MyApp.getInstance().indexObjectList = null;
        // The listener is called through reflection, as a pull gesture would call it, since no
        // swipe is simulated.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(shown, settle(refresh));
        assertEquals(10, MyApp.getInstance().indexObjectList.size());

        // With the server stopped the refresh still ends, the screen keeps the same texts and the
        // index list stays null, so a failed refresh leaves the old cards in place.
        server.stop();
        try {
            MyApp.getInstance().indexObjectList = null;
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertEquals(shown, settle(refresh));
            assertNull(MyApp.getInstance().indexObjectList);
        } finally {
            // Same port, so the address the app has stored still reaches the new server.
            server = TourServer.start(server.port());
        }
    }

    /**
     * No main object is known: a spot only the server holds fills its screen; a scene's goes on past its package
     * check and shows its places; the web banner opens its page.
     */
    @Test
    public void theRecommendedSpotAndSceneOpenFilledScreens() throws Exception {
        GlobalParam.setCurrentAppType(GlobalParam.App_Type_World_Mode);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home is filled after setup, so the spot card's text is awaited before anything is
        // clicked.
        await(() -> find(layout(home), "Plum Hall") != null);
        ViewPager top = (ViewPager) home.findViewById(R.id.vp_top);
        List<View> banner = ReflectionHelpers.getField(top.getAdapter(), "views");
        // The last banner page is the web banner. It is selected without animation before its view
        // tagged topView is clicked.
        top.setCurrentItem(banner.size() - 1, false);
        banner.get(banner.size() - 1).findViewWithTag("topView").performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        // The URL is the first argument, so a mismatch reports the URL actually sent.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(server.url() + "tour/share?id="));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen loads exactly that URL in the WebView that is its content root's first
        // child.
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        DetailActivity spot = open(home, "Plum Hall");
        // The spot is held only by the server; opening it puts its data file on disk and shows its
        // text.
        assertTrue(new File(DataDownTool.getDataDownPath(101, 3, 0)).isFile());
        assertNotNull(find(layout(spot), "Tea among the blossoms."));
        DetailActivity scene = open(home, "Plum Garden");
        // The scene loads its places after its package check, so the test sleeps and then runs two
        // seconds of looper time before looking for its text and a place.
        Thread.sleep(500);
        Starter.idle(2000);
        assertNotNull(find(layout(scene), "The Plum Garden blooms in early spring."));
        assertNotNull(find(layout(scene), "Moon Bridge"));
    }

    /** Waits until the refresh spinner stops and the pictures are in; the texts shown. */
    private static List<String> settle(SwipeRefreshLayout refresh) throws InterruptedException {
        // Runs at least 20 rounds so a refresh has time to start and pictures to load, then
        // continues only while refreshing, up to 300. Each round is 10 ms of real sleep plus 100
        // ms of looper time, so at most 3 s real and 30 s simulated.
        for (int i = 0; i < 300 && (i < 20 || refresh.isRefreshing()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails if the spinner was still on when the 300 rounds ran out.
        assertFalse(refresh.isRefreshing());
        List<String> texts = new ArrayList<String>();
        collect(refresh, texts);
        // Sorting makes two collections comparable whatever the layout order.
        Collections.sort(texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Depth first; only TextViews that are shown count, so hidden ones under the refresh
        // layout are left out.
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
