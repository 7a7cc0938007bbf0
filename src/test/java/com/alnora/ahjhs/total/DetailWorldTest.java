/*
 * Robolectric tests that drive the detail screen in world mode against a local TourServer. The
 * server is started once for the class and kept in DetailActivityTest.server, where the request
 * log and port are read below. Each test builds the world home through home() and opens the city
 * card from it, using DetailActivityTest's helpers to click, wait and read texts. Tests that stop
 * the server restart it on the same port in a finally block, so later tests still reach it at the
 * same address.
 */
package com.alnora.ahjhs.total;

import static com.alnora.ahjhs.total.DetailActivityTest.await;
import static com.alnora.ahjhs.total.DetailActivityTest.click;
import static com.alnora.ahjhs.total.DetailActivityTest.find;
import static com.alnora.ahjhs.total.DetailActivityTest.layout;
import static com.alnora.ahjhs.total.DetailActivityTest.open;
import static com.alnora.ahjhs.total.DetailActivityTest.start;
import static com.alnora.ahjhs.total.DetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.user.LoginActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/**
 * World mode (app type 2), where nothing is on the device and the detail screen offers
 * favourites and "been there": fetching the object, both of those, the try-listen preview
 * and the server not reachable.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailWorldTest {

    /**
     * Runs once before every test in the class; the returned server replaces whatever
     * DetailActivityTest.server held, so requests and stop() below act on this one.
     */
    @BeforeClass
    public static void serve() throws Exception {
        DetailActivityTest.server = TourServer.startForApp();
    }

    /** The world home, filled from the server. */
    private static Activity home() throws InterruptedException {
        // The app type is set before MainActivity is built, so the home it sets up is the world
        // home and not the single-mode one.
        GlobalParam.setCurrentAppType(GlobalParam.App_Type_World_Mode);
        DetailActivityTest.playable();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home is filled from the server after setup returns, so this waits for the city
        // card's text before any test tries to open it.
        await(() -> find(layout(home), "Meiqiao Town") != null);
        return home;
    }

    /**
     * Reads the city's been-there count (id 2, type 0) from the server itself: been_num on the
     * first object of page 1 of its comments. This lets the test check what was recorded remotely,
     * not only what the screen shows.
     */
    private static int beenNum() throws Exception {
        return new JSONArray(ConnectServerObject.get("tour/comment?id=2&type=0&page=1").getRaw()).getJSONObject(0).getInt("been_num");
    }

    @Test
    public void anObjectNotOnTheDeviceIsFetchedFromTheServer() throws Exception {
        // Starting from a wiped device means the city's data can only come from the server.
        Starter.freshDevice();
        Activity home = home();
        // The log is cleared after the home is built, so the count below sees only requests made
        // by opening the detail screen.
        DetailActivityTest.server.requests.clear();
        DetailActivity city = open(home, "Meiqiao Town");
        assertEquals("Meiqiao Town", text(city, R.id.tv_name));
        // Once the name is shown, the object's data file is already at the path DataDownTool gives
        // for it.
        assertTrue(new File(DataDownTool.getDataDownPath(2, 0, 0)).isFile());
        // Waiting and then draining the main looper lets any late second fetch be recorded before
        // the requests are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request for the object's index file: opening the screen fetched it once and
        // nothing fetched it again.
        assertEquals(1, DetailActivityTest.server.requests.stream().filter("tour/data/0_2/index.dat"::equals).count());
        // A long introduction starts collapsed to six lines, and the toggle offers to show all.
        assertEquals(6, ((TextView) city.findViewById(R.id.tv_introduction)).getMaxLines());
        assertEquals(city.getString(R.string.show_all), text(city, R.id.btn_textview_ctrl));
    }

    @Test
    public void favouriteAsksForLoginThenAddsAndRemovingReturnsTypeAndId() throws Exception {
        DetailActivity city = open(home(), "Meiqiao Town");
        // With no user logged in, tapping favourite does not add anything; it starts LoginActivity
        // for a result with GO_TO_LOGIN_ACTIVITY as the request code.
        click(city, R.id.ll_woxiangqu);
        IntentForResult request = shadowOf(city).getNextStartedActivityForResult();
        assertEquals(DetailActivity.GO_TO_LOGIN_ACTIVITY, request.requestCode);
        // The login screen is built from the same intent the detail screen sent, so its result can
        // be handed back below with that intent.
        LoginActivity login = start(LoginActivity.class, request.intent);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13700000001");
        ((EditText) login.findViewById(R.id.et_pw)).setText("pw");
        click(login, R.id.btn_login);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13700000001", MyApp.getInstance().getUserObject().getUser_phone());

        // The two activities are built separately, so the login result is delivered to the detail
        // screen by hand; on RESULT_OK it goes on to add the favourite.
        shadowOf(city).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The collect-list key "0,2" is the type then the id, matching the server's record below
        // of object_type_id 0 and complex_id 2.
        await(() -> MyApp.getInstance().getCollectList() != null && MyApp.getInstance().getCollectList().containsKey("0,2"));
        assertEquals("[{\"complex_id\":2,\"object_type_id\":0}]", ConnectServerObject.getCollectList(1, "13700000001", "pw").getRaw());
        // Once added, the favourite label turns the favourite colour.
        assertEquals(city.getResources().getColor(R.color.color_favorite_text), ((TextView) city.findViewById(R.id.tv_to_text)).getCurrentTextColor());

        // A second tap removes the favourite and finishes with RESULT_OK and the object's type 0
        // and id 2 as extras, so the opener can drop it from its own list.
        click(city, R.id.ll_woxiangqu);
        await(() -> shadowOf(city).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(city).getResultIntent();
        assertEquals(0, result.getIntExtra("type", -1));
        assertEquals(2, result.getIntExtra("id", -1));
        assertFalse(MyApp.getInstance().getCollectList().containsKey("0,2"));
        assertEquals("[]", ConnectServerObject.getCollectList(1, "13700000001", "pw").getRaw());
    }

    @Test
    public void beenThereIsRecordedOnceOnStatus210() throws Exception {
        DetailActivity city = open(home(), "Meiqiao Town");
        // The first tap shows the first toast at once, before the server answers; the local mark
        // and the colour follow only after the reply.
        click(city, R.id.ll_woquguo);
        assertEquals(city.getString(R.string.woxiangqu_toast_first), ShadowToast.getTextOfLatestToast());
        await(() -> MyApp.getInstance().checkIsWOQUGUO(0, 2));
        assertEquals(city.getResources().getColor(R.color.color_favorite_text), ((TextView) city.findViewById(R.id.tv_woquguo)).getCurrentTextColor());
        // The server's count is 1 after one tap.
        assertEquals(1, beenNum());
        // A second tap shows the other toast and sends nothing more, so the count stays 1.
        click(city, R.id.ll_woquguo);
        assertEquals(city.getString(R.string.woxiangqu_toast_second), ShadowToast.getTextOfLatestToast());
        assertEquals(1, beenNum());
    }

    @Test
    public void tryListenStreamsTheObjectsAudioFromTheServer() throws Exception {
        DetailActivity city = open(home(), "Meiqiao Town");
        // The try-listen block appears only after the object has loaded, so the test waits until
        // it is shown.
        await(() -> city.findViewById(R.id.ll_try_to_listen_voice).isShown());
        // The label is the tv_name inside the try-listen block, which is a different view from the
        // screen's own tv_name that shows the title.
        TextView label = city.ll_try_listen.findViewById(R.id.tv_name);
        click(city, R.id.ll_try_listen);
        // Playback starts asynchronously; the label switching to the stop text marks that it has
        // begun.
        await(() -> city.getString(R.string.btn_stop).equals(label.getText().toString()));
        // The path played is a server URL built from BASE_URL with the object's id 2 and type 0,
        // not a file on the device.
        assertEquals(ConnectServerObject.BASE_URL + "audio?md5=df5a59b7914262f650fbc4279c7386e3&id=2&type=0&datatype=1",
                RingPlayer.getShareRingPlayer().currentPlayPath);
        assertTrue(RingPlayer.getShareRingPlayer().isPlaying());
        // A second click stops playback and puts the try-listen text back at once.
        click(city, R.id.ll_try_listen);
        assertEquals(city.getString(R.string.try_listen), label.getText().toString());
        assertFalse(RingPlayer.getShareRingPlayer().isPlaying());
    }

    @Test
    public void serverUnreachable() throws Exception {
        Activity home = home();
        DetailActivity city = open(home, "Meiqiao Town");
        // The server is stopped only after the screen has opened, so only the actions below meet
        // an unreachable server.
        DetailActivityTest.server.stop();
        try {
            click(city, R.id.ll_woquguo);
            // Wait and drain the looper so the failed request has finished before the mark is
            // checked.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // When the request fails, been-there is not marked locally.
            assertFalse(MyApp.getInstance().checkIsWOQUGUO(0, 2));

            // The other card's object is not on the device and cannot be fetched, so its detail
            // screen shows an AlertDialog with no_any_data; its positive button closes the screen.
            DetailActivityTest.tap(home, "Plum Garden");
            DetailActivity scene = start(DetailActivity.class, DetailActivityTest.next());
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(scene.getString(R.string.no_any_data), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(scene::isFinishing);
        } finally {
            // Restarting on the same port keeps the address the app already uses valid for the
            // tests that follow.
            DetailActivityTest.server = TourServer.start(DetailActivityTest.server.port());
        }
    }
}
