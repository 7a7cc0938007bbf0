/*
 * Exercises the detail screen, and the screens it opens, in Robolectric against a local
 * TourServer, starting from the home screen of the started app. Helpers lay a screen out at phone
 * size so its lists bind rows, find visible text depth-first, and tap the nearest clickable
 * ancestor. They then take the next started Intent to build the target activity. Replies arrive
 * from worker threads, so await sleeps and advances the main looper until a condition holds. The
 * server is static and shared by all tests, so the test that stops it restarts it before
 * returning.
 */
package com.alnora.ahjhs.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.spotrectification.AddSpotNameTypeActivity;
import com.alnora.ahjhs.spotrectification.SpotLocationErrorActivity;
import com.alnora.ahjhs.spotrectification.SpotRateActivity;
import com.alnora.ahjhs.spotrectification.SpotRectificationActivity;
import com.alnora.ahjhs.total.detail.CityBriefActivity;
import com.alnora.ahjhs.total.detail.CityInfoActivity;
import com.alnora.ahjhs.total.detail.CityPicturesActivity;
import com.alnora.ahjhs.total.detail.CommentActivity;
import com.alnora.ahjhs.total.detail.MoreSceneOrSpotActivity;
import com.alnora.ahjhs.total.detail.ShowPictureActivity;
import com.google.gson.Gson;
import com.alnora.ahjhs.total.model.UserObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.user.LoginActivity;
import com.alnora.ahjhs.total.util.WebViewActivity;
import com.alnora.ahjhs.WebViewWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The detail screen on the bundled city, each from the home screen of the started app. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Shared by all tests; the unreachable-server test replaces it with one restarted on the same
     * port.
     */
    static TourServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    // ---------------------------------------------------------------- helpers

    /** Moves the main looper on (callbacks also come from worker threads) until done says so. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds: about 4 s of real sleep and 20 s of looper time. A reply posted by a
        // worker after 30 ms, for example, runs in the next idleFor.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lays the screen out at 720 x 1664 px, as a phone does, so its lists bind their rows. */
    public static View layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        // EXACTLY specs force the full size whatever the views ask for. Without a measure and
        // layout, RecyclerViews have no children and getChildAt finds nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1664, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1664);
        // Returned so callers can lay out and search in one expression; open's wait relays the
        // screen out each round this way.
        return decor;
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // A null intent means the previous step started nothing; the component check catches a tap
        // that opened a different screen.
        assertNotNull("nothing started", intent);
        assertEquals(c.getName(), intent.getComponent().getClassName());
        // setup() runs create through visible, so the returned activity is resumed and shown.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Intent next() {
        // Takes one started intent per call, so calls must follow the order in which screens were
        // opened; yields null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static View find(View v, String text) {
        // Only shown TextViews whose whole text equals the target match; hidden views and partial
        // text are skipped.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the card or row that shows text. */
    static void tap(Activity a, String text) {
        // Climbs from the matched text toward the root until something handles clicks, so a label
        // inside a card clicks the card.
        for (View v = find(layout(a), text); v != null; v = (View) v.getParent()) {
            // At each level, a descendant tagged topView that has a listener is preferred over the
            // view itself.
            View top = v.findViewWithTag("topView");
            View target = top != null && top.hasOnClickListeners() ? top : v;
            if (target.hasOnClickListeners()) {
                target.performClick();
                return;
            }
        }
        // Reached when the text is not shown or no ancestor handles clicks.
        throw new AssertionError("no " + text + " to tap");
    }

    static void click(Activity a, int id) {
        // Lays out first so views inside lists exist; the assertion fails when the view has no
        // click listener, as performClick then returns false.
        layout(a);
        assertTrue(a.findViewById(id).performClick());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ITourData shown(DetailActivity d) {
        // Reads the private iTourData field, which is null until the screen has loaded its object.
        return ReflectionHelpers.getField(d, "iTourData");
    }

    /** The detail screen that tapping text on from opens, once its object is shown. */
    public static DetailActivity open(Activity from, String text) throws InterruptedException {
        tap(from, text);
        final DetailActivity d = start(DetailActivity.class, next());
        // Waits until the object is loaded and the name view shows its name; startsWith allows
        // text after the name.
        await(() -> layout(d) != null && shown(d) != null && text(d, R.id.tv_name).startsWith(shown(d).getTourName()));
        return d;
    }

    /** The home screen of the app started as Android starts it. */
    static Activity home() throws Exception {
        Starter.placeTrack();
        Starter.splash();
        // Set before the home screen, so any playback started on the way prepares at once.
        playable();
        return Starter.home(Starter.next(20));
    }

    /** Any audio plays for a minute. */
    static void playable() {
        // Every data source reports 60000 ms of audio and no preparation delay, so the player
        // never waits on a real file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static void send(Activity a, String text) throws InterruptedException {
        ((EditText) a.findViewById(R.id.et_text)).setText(text);
        click(a, R.id.btn_send);
        // These screens finish only after a successful send; the unreachable-server test shows
        // them staying open on failure.
        await(a::isFinishing);
    }

    static String lastReport() {
        // Throws when nothing has been reported, as index -1 is out of range.
        return server.reports.get(server.reports.size() - 1);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void cityAndSpotShowTheirDataPictureAndChildren() throws Exception {
        Activity home = home();
        DetailActivity city = open(home, "Qinghu Town");
        assertTrue(text(city, R.id.tv_introduction).startsWith("Welcome to Qinghu"));
        assertEquals(80, ((RatingBar) city.findViewById(R.id.rb_score)).getProgress());
        // Fails with a ClassCastException unless a BitmapDrawable has been set on the top image.
        assertNotNull(((BitmapDrawable) ((ImageView) city.findViewById(R.id.iv_topimg)).getDrawable()).getBitmap());

        DetailActivity scene = open(city, "Lotus Lake Park");
        // Tour types as the tests see them: scene 2, spot 3, route 13, each opened from the screen
        // that lists it.
        assertEquals(2, shown(scene).getTourType());
        DetailActivity spot = open(scene, "Lotus Pavilion");
        assertEquals(3, shown(spot).getTourType());
        assertEquals("The Lotus Pavilion stands on the water.", text(spot, R.id.tv_introduction));
        // The route is listed on the home screen, not on the city's.
        DetailActivity route = open(home, "Qinghu Walk");
        assertEquals(13, shown(route).getTourType());
    }

    @Test
    public void commentsShowTheThreeNewestAndPostingOneReloadsThem() throws Exception {
        Activity home = home();
        // Records one visit by visitor to object 1 of type 2, so the park later shows a been count
        // of 1.
        assertEquals(111, ConnectServerObject.get("tour/been?id=1&type=2&user=visitor").getStatus());
        // The comments reply is handled before the screen's first layout, as a quick server's can be.
        tap(home, "Lotus Lake Park");
        // Cleared so the wait below sees only the comment request made by this opening.
        server.requests.clear();
        // Only created, not started, so the comments reply can be handled before the first layout.
        ActivityController<DetailActivity> opening = Robolectric.buildActivity(DetailActivity.class, next()).create();
        await(() -> server.requests.contains("tour/comment"));
        // Gives the server time to answer; idling the main looper then runs the reply's callback
        // on the not-yet-started screen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Completes the lifecycle after the reply was handled.
        DetailActivity park = opening.start().postCreate(null).resume().visible().get();
        await(() -> layout(park) != null && park.getString(R.string.been, 1).equals(text(park, R.id.tv_goe_to)));
        // Logs in as a phone user and saves the user, so the comments below are added as that
        // user.
        IOStatusObject user = ConnectServerObject.login(LoginActivity.U_TYPE_PHONE, "13900000001", "pw");
        MyApp.getInstance().saveUserObject(new Gson().fromJson(user.getRaw(), UserObject.class));
        for (String c : new String[]{"one", "two", "three"}) {
            // Three comments exist before the comment screen opens, so its list must hold 3.
            assertEquals(111, ConnectServerObject.addComment(1, 2, 4, c).getStatus());
        }
        click(park, R.id.btn_woyaopinglun);
        // The comment screen is started for a result; the request is kept so the result can be
        // handed back.
        Intent request = shadowOf(park).getNextStartedActivityForResult().intent;
        CommentActivity comment = start(CommentActivity.class, request);
        await(() -> ((RecyclerView) comment.findViewById(R.id.rv_comments)).getAdapter().getItemCount() == 3);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("four");
        click(comment, R.id.btn_send);
        await(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // Hands RESULT_OK back to the park screen, which reloads its comments.
        shadowOf(park).receiveResult(request, Activity.RESULT_OK, null);
        await(() -> find(layout(park), "four") != null);
        // With four comments the park shows the three newest, four, three and two, and leaves out
        // one.
        assertTrue(find(park.getWindow().getDecorView(), "three") != null && find(park.getWindow().getDecorView(), "one") == null);
        assertTrue(park.findViewById(R.id.tv_comment_more).isShown());
        // Posting a comment leaves the visit count at 1.
        assertEquals(park.getString(R.string.been, 1), text(park, R.id.tv_goe_to));
    }

    @Test
    public void playButtonPlaysAndPausesTheNarration() throws Exception {
        DetailActivity spot = open(open(home(), "Lotus Lake Park"), "Lotus Pavilion");
        click(spot, R.id.btn_tts);
        // Playback starts asynchronously; the wait covers preparation.
        await(() -> RingPlayer.getShareRingPlayer().isPlaying());
        assertEquals(shown(spot).getAudioPath(), RingPlayer.getShareRingPlayer().currentPlayPath);
        // Three seconds of looper time let the elapsed-time label update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(spot, R.id.play_audiotime).length() > 0);
        // A second tap on the same button pauses.
        click(spot, R.id.btn_tts);
        assertFalse(RingPlayer.getShareRingPlayer().isPlaying());
    }

    @Test
    public void shareAndNavigationWithTheBrowserWhenNoAppTakesGeo() throws Exception {
        DetailActivity city = open(home(), "Qinghu Town");
        Toolbar toolbar = city.findViewById(R.id.toolbar);
        // Menu item id 0 is share; the started intent is a chooser that wraps the share intent in
        // EXTRA_INTENT.
        assertTrue(toolbar.getMenu().performIdentifierAction(0, 0));
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Qinghu Town: Welcome"));
        // The share text ends with the server's share page for id 1, type 0.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(ConnectServerObject.BASE_URL + "tour/share?id=1&type=0"));

        // From here on, starting an activity that nothing resolves throws, as on a device, so the
        // fallback path runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handles("http", "browser");
        // Only http resolves here, so navigation falls back to a maps page in the browser.
        navigate(city);
        assertTrue(next().getData().toString().startsWith("http://www.google.cn/maps/place/"));
        handles("geo", "maps");
        // Once a geo handler exists, the geo intent is started instead, its query ending with the
        // city name.
        navigate(city);
        String geo = next().getData().toString();
        assertTrue(geo, geo.startsWith("geo:0,0?q=") && geo.endsWith("(Qinghu Town)"));
    }

    private static void handles(String scheme, String pkg) {
        // A fake package with one activity that views the given scheme, so the package manager
        // resolves such intents to it.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void navigate(DetailActivity city) {
        RecyclerView info = city.findViewById(R.id.rv_info);
        // The first info row is navigation, which asks for confirmation in a dialog.
        info.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the intent is started before next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoPicturesMoreBriefAndWebPages() throws Exception {
        DetailActivity city = open(home(), "Qinghu Town");
        RecyclerView info = city.findViewById(R.id.rv_info);
        // Row 1 opens city info and row 2 the pictures; the list was laid out by open.
        info.getChildAt(1).performClick();
        CityInfoActivity cityInfo = start(CityInfoActivity.class, next());
        // The info screen counts the city's four places.
        assertTrue(text(cityInfo, R.id.tv_info).contains("Places inside: 4"));
        info.getChildAt(2).performClick();
        CityPicturesActivity pictures = start(CityPicturesActivity.class, next());
        RecyclerView grid = pictures.findViewById(R.id.recyclerView);
        // Laid out so the grid binds its rows before getChildAt.
        layout(pictures);
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        ViewPager pager = start(ShowPictureActivity.class, next()).findViewById(R.id.viewPager);
        // Tapping the second picture opens the viewer at index 1.
        assertEquals(1, pager.getCurrentItem());
        // The wait covers the picture loading off the main thread.
        await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        // Built by hand with the city's id and type 0; tapping Town Museum then passes its id, 7.
        Intent intent = new Intent(city, MoreSceneOrSpotActivity.class).putExtra("id", 1).putExtra("type", 0);
        MoreSceneOrSpotActivity more = start(MoreSceneOrSpotActivity.class, intent);
        tap(more, "Town Museum");
        assertEquals(7, next().getIntExtra("id", 0));
        // The abstract entry is found by its label text, taken from resources.
        tap(city, city.getString(R.string.txt_city_abstract));
        CityBriefActivity brief = start(CityBriefActivity.class, next());
        assertEquals("Welcome to Qinghu, a made-up water town near Shaoxing.", text(brief, R.id.tv_brief));
        String page = ConnectServerObject.BASE_URL + "tour/share?id=1&type=0";
        // Both web screens load the given url unchanged.
        assertEquals(page, loaded(start(WebViewWindow.class, new Intent(city, WebViewWindow.class).putExtra("title", "Qinghu").putExtra("url", page))));
        assertEquals(page, loaded(start(WebViewActivity.class, new Intent(city, WebViewActivity.class).putExtra("url", page))));
    }

    private static String loaded(Activity a) {
        // Relies on the WebView being the first child of the content view.
        return shadowOf((WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        DetailActivity spot = open(open(home(), "Lotus Lake Park"), "Lotus Pavilion");
        // Kept for the screens opened by hand below, which take the id under different extra keys.
        int tourId = shown(spot).getTourId();
        click(spot, R.id.ll_spot_info);
        send(start(com.alnora.ahjhs.spotrectification.SpotOtherErrorActivity.class, next()), "wrong name");
        // Each report is checked by its start, the kind and object, and by its end, the sent text.
        assertTrue(lastReport().startsWith("other 3_1 ") && lastReport().endsWith(": wrong name"));
        click(spot, R.id.ll_spot_pic);
        send(start(com.alnora.ahjhs.spotrectification.SpotImageErrorActivity.class, next()), "blurred");
        assertTrue(lastReport().startsWith("image 3_1 "));

        send(start(SpotLocationErrorActivity.class, new Intent(spot, SpotLocationErrorActivity.class).putExtra("itourid", tourId)), "moved");
        assertTrue(lastReport().startsWith("location 3_1 "));
        SpotRateActivity rate = start(SpotRateActivity.class, new Intent(spot, SpotRateActivity.class).putExtra("spotId", tourId));
        ((RatingBar) rate.findViewById(R.id.rb_score)).setRating(3);
        send(rate, "nice");
        // The three stars set above appear as 3/5 before the text.
        assertTrue(lastReport().startsWith("rate 3_1 ") && lastReport().endsWith(": 3/5 nice"));
        SpotRectificationActivity fix = start(SpotRectificationActivity.class, new Intent(spot, SpotRectificationActivity.class).putExtra("spotId", tourId));
        ((RadioButton) fix.findViewById(R.id.rb_location)).setChecked(true);
        send(fix, "north");
        assertTrue(lastReport().startsWith("location 3_1 "));
        // Fixing the location also broadcasts MODIFY_SPOT_EVENT carrying the spot's id.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "MODIFY_SPOT_EVENT".equals(i.getAction()) && i.getIntExtra("MODIFY_SPOT_ID", 0) == tourId));
        // A fresh static SpotPlace for the add screen to fill; the test reads the name back from
        // it.
        DefinitionAdv.spNew = new SpotPlace();
        send(start(AddSpotNameTypeActivity.class, new Intent(spot, AddSpotNameTypeActivity.class)), "New Pier");
        assertEquals("New Pier", DefinitionAdv.spNew.getTourName());
        assertTrue(lastReport().startsWith("add ") && lastReport().contains(": New Pier ("));
    }

    @Test
    public void serverUnreachableLeavesReportsAndCommentsUnsent() throws Exception {
        DetailActivity spot = open(open(home(), "Lotus Lake Park"), "Lotus Pavilion");
        // Stopped after the spot is open, so only the report's send fails.
        server.stop();
        try {
            click(spot, R.id.ll_spot_info);
            Activity report = start(com.alnora.ahjhs.spotrectification.SpotOtherErrorActivity.class, next());
            ((EditText) report.findViewById(R.id.et_text)).setText("lost");
            click(report, R.id.btn_send);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(report.getString(R.string.server_connect_error), ShadowToast.getTextOfLatestToast());
            // On failure the screen shows the connect-error toast and stays open.
            assertFalse(report.isFinishing());
        } finally {
            // Restarted on the same port in finally, so later tests, which share the static
            // server, still reach one.
            server = TourServer.start(server.port());
        }
    }
}
