/*
 * Drives the guide map screen under Robolectric along the home screen's start-tour path and checks
 * its markers, panels, routes, narration, zoom-dependent markers, restart prompt and speech
 * failure. Each test calls open, which builds a Walker, starts the home screen on its track, walks
 * into the map and reads the screen's private mapLayout by reflection. The helpers tap, zoom and
 * click act on that layout or screen and then let time pass with Starter.idle, so that posted work
 * has run before any assertion. Marker checks read layout.tourMarkers, whose keys are place data
 * or marker-kind objects and whose values are SDK markers. Popup checks read the ListView lv_popup
 * inside each PopupWindow, and tests that change global settings put them back in finally blocks.
 */
package com.alnora.ahjhs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.ahjhs.ModeSelectActivity;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.Walker;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.ComplexObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.ahjhs.data.Route;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.service.AmapWifiLocation;
import com.alnora.ahjhs.spotrectification.AddSpotNameTypeActivity;
import com.alnora.ahjhs.spotrectification.SpotRateActivity;
import com.alnora.ahjhs.total.SearchActivity;
import com.alnora.ahjhs.total.MainActivity;
import com.alnora.ahjhs.tts.TtsService;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CameraPosition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The guide map as the home screen's "start tour" opens it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.alnora.ahjhs")
public class GuideMapTest {
    /**
     * Replaced on each open; tests read what it recorded through walker.of, and clear
     * walker.events first when they want only what follows.
     */
    private Walker walker;
    /**
     * The map screen that the walk reached; every click, text and reflected field is read from it.
     */
    private NewGuidMapActivity_SdkMapNew map;
    /**
     * Either GaodeMapLayout or GoogleMapLayout, depending on where the device is; tests that cast
     * it assume one of the two.
     */
    private AbstractMapLayout layout;

    /** "Start tour" on the home screen, a walk of seconds; the map layout is built 400 ms after the screen resumes. */
    private void open(int seconds) throws Exception {
        walker = new Walker();
        MainActivity home = Starter.home(walker.start(Walker.TRACK));
        map = walker.tour(home, seconds, s -> { });
        // Read only after tour returns, because the field is filled only once the layout has been
        // built.
        layout = ReflectionHelpers.getField(map, "mapLayout");
    }

    /** The place's name, or the kind of marker (MarkerGroupObject, AlikeMarkerObject, ExploreObject). */
    private static String name(Object tag) {
        return tag instanceof ITourData ? ((ITourData) tag).getTourName() : tag.getClass().getSimpleName();
    }

    /**
     * Gives one entry per marker in the iteration order of tourMarkers, which the exact-list
     * assertions rely on; two group markers would give the name twice.
     */
    private List<String> markers() {
        List<String> names = new ArrayList<String>();
        for (Object tag : layout.tourMarkers.keySet()) {
            names.add(name(tag));
        }
        return names;
    }

    /** Taps the marker as the SDK reports it to the layout's own listener. */
    private void tap(String name) {
        // Only the first marker whose name matches is tapped, and the click goes straight to the
        // layout's onMarkerClick with the SDK marker.
        for (Map.Entry<Object, Object> e : layout.tourMarkers.entrySet()) {
            if (name.equals(name(e.getKey()))) {
                // The cast follows the layout class, because AMap and Google markers are unrelated
                // types.
                if (layout instanceof GaodeMapLayout) {
                    ((GaodeMapLayout) layout).onMarkerClick((com.amap.api.maps.model.Marker) e.getValue());
                } else {
                    ((GoogleMapLayout) layout).onMarkerClick((com.google.android.gms.maps.model.Marker) e.getValue());
                }
                // One second of idle lets posted UI work, such as the place panel, appear before
                // callers read it.
                Starter.idle(1000);
                return;
            }
        }
        // Reached only when no marker matched; the message lists the names that are present to
        // help find the mismatch.
        fail(name + " is not among " + markers());
    }

    /**
     * Each marker's name and the size of the picture on its AMap marker, once MyApp's marker pools
     * have built the pictures and the screen's receiver has put them on (1 s after their broadcasts).
     */
    public static List<String> icons(AbstractMapLayout layout) throws Exception {
        // Submitting an empty task to each pool and waiting on it with get gives picture jobs
        // queued earlier their turn before the icons are read.
        MyApp.getCreateMarkerThreadPool().submit(() -> { }).get();
        MyApp.getCreateMarkerLabelThreadPool().submit(() -> { }).get();
        // 100 ms more than the receiver's 1 s delay, so that the delayed icon update has certainly
        // run.
        Starter.idle(1100);
        List<String> icons = new ArrayList<String>();
        for (Map.Entry<Object, Object> e : layout.tourMarkers.entrySet()) {
            // The cast to the AMap marker means this helper works only on a GaodeMapLayout, and
            // only each marker's first icon is measured.
            com.amap.api.maps.model.BitmapDescriptor icon = ((com.amap.api.maps.model.Marker) e.getValue()).getIcons().get(0);
            icons.add(name(e.getKey()) + " " + icon.getWidth() + "x" + icon.getHeight());
        }
        return icons;
    }

    /** The camera stops at this zoom, as AMap reports it (its camera does not move under Robolectric). */
    private void zoom(float zoom) {
        ((GaodeMapLayout) layout).onCameraChangeFinish(new CameraPosition(new LatLng(layout.camLat, layout.camLng), zoom, 0, 0));
        // The callback is called with the current camera centre, so only the zoom changes; 100 ms
        // of idle lets the marker update it triggers run.
        Starter.idle(100);
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        // Half a second of idle lets dialogs, popups and started screens appear before the caller
        // checks them.
        Starter.idle(500);
    }

    private String text(int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void startTourOpensTheCityMapWithItsMarkersPanelsAndControls() throws Exception {
        open(10);
        // At the default position the map is AMap's; the Google case is checked by
        // outsideChinaTheMapIsGoogleEvenOffline.
        assertTrue(layout instanceof GaodeMapLayout);
        // At the starting zoom only the three top-level places have markers, in this order.
        assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk"), markers());
        assertTrue(layout.myLocationMarker != null);
        tap("Lotus Lake Park");
        assertEquals("Lotus Lake Park", text(R.id.tv_map_click_name));
        click(R.id.btn_map_click_play);
        // A second of walk lets the play request reach narration and the top spot panel.
        walker.walk(1);
        assertEquals(View.VISIBLE, map.findViewById(R.id.showtop_spotdisplay).getVisibility());
        assertEquals("Lotus Lake Park", text(R.id.play_spotname));
        assertTrue(walker.of("narrate").contains("Lotus Lake Park"));
        SensorManager sm = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        // An orientation event with azimuth 90 must reach the layout's myAngle unchanged.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[]{90, 0, 0})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).build());
        assertEquals(90f, layout.myAngle, 0);
        // The distance shows as whole metres followed by m, for example 35m.
        assertTrue(text(R.id.play_spotdistance).matches("\\d+m"));

        click(R.id.btn_mylocation);
        // My-location centres the camera on the user's latitude and sets zoom 17.
        assertEquals(layout.myLat, layout.camLat, 1e-9);
        assertEquals(17f, layout.camZoom, 0);
        click(R.id.btn_fullmap);
        assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk"), markers());
        tap("Lotus Lake Park");
        click(R.id.btn_map_click_detail);
        assertEquals("Lotus Lake Park", shadowOf(map).getNextStartedActivity().getStringExtra("name"));
        click(R.id.btn_map_click_guide);
        // The dialog is dismissed after its texts are read, so it cannot cover the buttons clicked
        // next.
        assertTrue(dialogTexts(true).contains("Navigate to Lotus Lake Park"));
        click(R.id.btn_map_click_calib);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_spot_location).performClick();
        // The tapped place's id, 100001, goes out as itourid here and as spotId from the
        // calibration button below.
        assertEquals(100001, shadowOf(map).getNextStartedActivity().getIntExtra("itourid", 0));
        click(R.id.btn_calib_spot);
        assertEquals(100001, shadowOf(map).getNextStartedActivity().getIntExtra("spotId", 0));
        click(R.id.btn_make_comment);
        assertEquals(SpotRateActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_map_click_enter);
        // Entering a place adds markers for the spots inside it.
        assertTrue(markers().containsAll(Arrays.asList("Lotus Pavilion", "Willow Pier", "Old Tea House")));
    }

    @Test
    public void mapToolsListFilterSearchExploreAndAddSpots() throws Exception {
        open(10);
        // This button opens the places list popup, as the field read next shows.
        click(R.id.btn_setting);
        PopupWindow places = ReflectionHelpers.getField(map, "guiderSpotListPopupWindow");
        // A row is name, distance and played mark, separated by two spaces; the first place is
        // marked because it was narrated during the walk.
        assertTrue(rows(places).get(0).matches("Lotus Lake Park  \\d+m  · played"));
        rowClick(places, 1);
        assertEquals("Town Museum", text(R.id.tv_map_click_name));

        zoom(17);
        // At zoom 17 the spots inside places get markers of their own.
        assertTrue(markers().containsAll(Arrays.asList("Lotus Pavilion", "Town Museum")));
        click(R.id.btn_spot_list);
        GuideSettingPopupwindow settings = ReflectionHelpers.getField(map, "guideSettingPopupwindow");
        // The town's types with those of its scenes' spots: Sights, Piers, Food and shops.
        ListView types = settings.getContentView().findViewById(R.id.lv_types);
        assertEquals(3, types.getCount());
        // Clicking rows 0 and 1 switches those two types off, so only places of the remaining type
        // keep markers.
        types.performItemClick(null, 0, 0);
        types.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList("Stone Bridge Street", "Old Tea House", "Qinghu Walk"), markers());
        settings.dismiss();

        click(R.id.ll_search);
        // The search screen is built from the intent the map started for a result; typing tea and
        // clicking the first row sets its result.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("tea");
        ((ListView) search.findViewById(R.id.lv_search)).performItemClick(null, 0, 0);
        // The request intent's class is set to SearchActivity so that it matches the intent the
        // map started, and 722 is passed as the result code.
        shadowOf(map).receiveResult(shadowOf(search).getResultIntent().setClass(map, SearchActivity.class), 722, shadowOf(search).getResultIntent());
        // Two seconds of walk let the chosen place become selected and its narration start.
        walker.walk(2);
        assertEquals(200003, layout.selectedId);
        assertTrue(walker.of("narrate").contains("Old Tea House"));

        // The city data is changed in place and registered again, then changeMarkerSatus rebuilds
        // the markers from it.
        CityObject city = (CityObject) MyApp.getInstance().getMainTourData("test");
        city.setExploreSpotList(new ArrayList<SpotPlace>(Arrays.asList(spot(901, "Old Well", 3))));
        // Two spots of type 201 close together get one AlikeMarkerObject marker, whose popup lists
        // both.
        city.getSpotList().addAll(Arrays.asList(spot(902, "Toilet North", 201), spot(903, "Toilet South", 201)));
        TourDataTool.addTourData(0, city);
        layout.changeMarkerSatus();
        // The explore list of one spot gets an ExploreObject marker of its own.
        tap("AlikeMarkerObject");
        PopupWindow alike = ReflectionHelpers.getField(map, "spotAlikePopupwindow");
        assertEquals(Arrays.asList("Toilet North", "Toilet South"), rows(alike));
        rowClick(alike, 1);
        assertEquals("Toilet South", text(R.id.tv_map_click_name));
        tap("ExploreObject");
        PopupWindow explore = ReflectionHelpers.getField(map, "spotExplorePopupwindow");
        assertEquals(Arrays.asList("Old Well"), rows(explore));
        // The popup's action button opens the screen for adding a spot.
        explore.getContentView().findViewById(R.id.btn_popup_action).performClick();
        AddSpotNameTypeActivity add = Robolectric.buildActivity(AddSpotNameTypeActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_text)).setText("Quiet Bench");
        ((Spinner) add.findViewById(R.id.sp_type)).setSelection(2);
        add.findViewById(R.id.btn_send).performClick();
        Starter.idle(500);
        // Sending adds a marker under the typed name and writes an otherinfo.txt file in a folder
        // of that name under the onsite path.
        assertTrue(markers().contains("Quiet Bench"));
        assertTrue(new File(DefinitionAdv.SUMMERPALACE_ONSITE_PATH + "Quiet Bench/otherinfo.txt").isFile());
    }

    @Test
    public void routesAreChosenPreviewedAndWalked() throws Exception {
        open(10);
        // At zoom 13 the route line and its popup are checked at the top level.
        zoom(13);
        click(R.id.btn_route);
        PopupWindow routes = ReflectionHelpers.getField(map, "selectSpotLinePopupWindow");
        // Row 0 is always No route, followed by the routes.
        assertEquals(Arrays.asList("No route", "Lake to old street", "Old street only"), rows(routes));
        routeRow(routes, 1, R.id.tv_route_name);
        // Tapping a route's name draws its line, here with 3 coordinates.
        assertEquals(3, layout.tourLineCoords.size());
        assertTrue(layout.tourLine != null);

        click(R.id.btn_route);
        // The preview button saves the route's name and opens the route player panel.
        routeRow(routes, 2, R.id.btn_route_preview);
        assertEquals("Old street only", GlobalParam.getInstance().getLastTourLineName());
        assertEquals(View.VISIBLE, map.findViewById(R.id.route_layout).getVisibility());
        List<Integer> stops = layout.mMapLineAnim.getLinePointIndex();
        // Indexes of the four stops along the animated line.
        assertEquals(4, stops.size());
        // Cleared so that the narration check below sees only what this walk narrates.
        walker.events.clear();
        map.findViewById(R.id.forplay).performClick();
        // Polls up to 1000 times 100 ms, 100 s of idle, until the walker animation passes the
        // third stop.
        for (int i = 0; i < 1000 && layout.mMapLineAnim.getSpotIndex() < stops.get(2); i++) {
            Starter.idle(100);
        }
        // The animation has not yet reached the last stop, so Next is still enabled.
        assertTrue(layout.mMapLineAnim.getSpotIndex() < stops.get(3));
        assertTrue(map.findViewById(R.id.forplay_next).isEnabled());
        // "Next" onto the last stop stays there and ends the walk; each stop reached was narrated.
        map.findViewById(R.id.forplay_next).performClick();
        walker.walk(1);
        assertEquals(stops.get(3).intValue(), layout.mMapLineAnim.getSpotIndex());
        // Reaching the last stop stops the animation and clears the animalopen flag.
        assertTrue(!layout.mMapLineAnim.isRunning() && !(Boolean) ReflectionHelpers.getField(map, "animalopen"));
        assertEquals(Arrays.asList("Stone Bridge Street", "Old Stone Bridge", "Silk Lane", "Ancestral Hall"), walker.of("narrate"));
        click(R.id.menu_back);
        assertEquals(View.GONE, map.findViewById(R.id.route_layout).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_fullmap).getVisibility());
        // Back leaves route play and removes the walker marker as well as the panel.
        assertTrue(!layout.isPlayRoute && layout.walkerMarker == null);
    }

    @Test
    public void autoNarrationMiniPlayerBottomSheetAndExit() throws Exception {
        // A 15 s walk is long enough for two places to be narrated.
        open(15);
        click(R.id.btn_miniplayer);
        PopupWindow played = ReflectionHelpers.getField(map, "ttsPlayedPopupWindow");
        // The played list holds the two places narrated during the walk.
        assertEquals(Arrays.asList("Lotus Pavilion", "Lotus Lake Park"), rows(played));
        walker.events.clear();
        // Clicking a row of the played list narrates that place again.
        rowClick(played, 1);
        walker.walk(1);
        assertEquals(Arrays.asList("Lotus Lake Park"), walker.of("narrate"));

        click(R.id.btn_autoplay);
        PopupWindow auto = ReflectionHelpers.getField(map, "autoPlayPopupWindow");
        Button toggle = (Button) auto.getContentView();
        // The popup's only view is a button whose text offers the opposite of the current
        // auto-play state.
        assertEquals(map.getString(R.string.txt_close_autotour), toggle.getText().toString());
        toggle.performClick();
        assertTrue(!auto.isShowing() && !GlobalParam.getAppAutoPlay());
        click(R.id.btn_autoplay);
        assertEquals(map.getString(R.string.txt_start_autotour), toggle.getText().toString());
        toggle.performClick();
        assertTrue(GlobalParam.getAppAutoPlay());
        // With GPS turned off, the handler's message 1012 makes the map show a dialog.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((Handler) ReflectionHelpers.getField(map, "handler")).sendEmptyMessage(1012);
        Starter.idle(100);
        // Choosing the turn-off option ends auto play and shows a toast.
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), map.getString(R.string.txt_turn_gps_off));
        assertTrue(!GlobalParam.getAppAutoPlay());
        assertEquals(map.getString(R.string.text_click_play_off), ShadowToast.getTextOfLatestToast());

        zoom(13);
        tap("Stone Bridge Street");
        // Entering the street lets its spot Old Stone Bridge be tapped and played.
        click(R.id.btn_map_click_enter);
        tap("Old Stone Bridge");
        click(R.id.btn_map_click_play);
        walker.walk(1);
        assertEquals(View.VISIBLE, map.findViewById(R.id.showbottom_spotdisplay).getVisibility());
        RecyclerView sheet = (RecyclerView) map.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("The street behind the bridge"), Starter.texts(sheet));
        // Tapping the ring of the first audio in the bottom sheet plays its clip.
        sheet.getChildAt(0).findViewById(R.id.progressView).performClick();
        walker.walk(1);
        assertTrue(walker.of("clip").contains("2b9bf19a7fab6890cc21ca4786a29651"));
        // An audio item without a thumbnail replaces row 0; it must still bind and show its title.
        ComplexObject quiet = new ComplexObject();
        quiet.media_type_id = 3;
        quiet.title = "Quiet Corner";
        quiet.thumb = null;
        ((NewGuidMapActivity_SdkMapNew.NewModuleSpotAdapter) sheet.getAdapter()).dataSource.set(0, quiet);
        sheet.getAdapter().notifyItemChanged(0);
        walker.walk(1);
        assertEquals(Arrays.asList("Quiet Corner"), Starter.texts(sheet));

        click(R.id.menu_close);
        // Closing stores the current zoom before the exit dialog is answered.
        assertEquals(layout.camZoom, GlobalParam.getInstance().getLastMapZoom(), 0);
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), map.getString(R.string.btn_yes));
        assertTrue(map.isFinishing());
    }

    @Test
    public void markersFollowZoomSpotTypeAndSelection() throws Exception {
        open(10);
        // After zoom 12.6, a map click leaves the camera at zoom 13 with the three top-level
        // markers.
        zoom(12.6f);
        ((GaodeMapLayout) layout).onMapClick(new LatLng(layout.camLat, layout.camLng));
        Starter.idle(300);
        assertEquals(13f, layout.camZoom, 0);
        assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk"), markers());
        zoom(15);
        // At zoom 15 nearby spots are merged into a MarkerGroupObject marker instead of their own.
        assertTrue(markers().contains("MarkerGroupObject") && !markers().contains("Town Museum"));
        tap("MarkerGroupObject");
        // Tapping the group zooms to 17, where its members get markers of their own.
        assertEquals(17f, layout.camZoom, 0);
        assertTrue(markers().containsAll(Arrays.asList("Town Museum", "Qinghu Walk", "Lotus Pavilion", "Willow Pier")));
        // Setting key 1 of the cheselected preferences to false switches that spot type off;
        // spotTypeChange reads the preferences again.
        map.getSharedPreferences("cheselected", 0).edit().putBoolean("1", false).commit();
        layout.spotTypeChange();
        assertTrue(markers().contains("Willow Pier") && !markers().contains("Lotus Pavilion") && !markers().contains("Town Museum"));
        // Selecting a spot of a switched-off type brings its marker back.
        layout.selectPoi(200007);
        assertTrue(markers().contains("Town Museum"));
        List<String> icons = icons(layout);
        // The selected spot's picture is larger than an unselected one, 84x156 against 56x128.
        assertTrue(icons.contains("Town Museum 84x156") && icons.contains("Willow Pier 56x128"));
    }

    @Test
    public void routeChooserPutsTheLastRouteFirstAndWantsARouteToPreview() throws Exception {
        open(10);
        zoom(13);
        click(R.id.btn_route);
        PopupWindow routes = ReflectionHelpers.getField(map, "selectSpotLinePopupWindow");
        // Choosing route 2 makes it the last route used.
        routeRow(routes, 2, R.id.tv_route_name);
        click(R.id.btn_route);
        // The last route used moves up to sit directly after No route.
        assertEquals(Arrays.asList("No route", "Old street only", "Lake to old street"), rows(routes));
        assertEquals(4, layout.tourLineCoords.size());
        // Previewing No route only shows a toast; it opens no panel and clears the drawn line.
        routeRow(routes, 0, R.id.btn_route_preview);
        assertEquals(map.getString(R.string.txt_route_line_pop), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, map.findViewById(R.id.route_layout).getVisibility());
        assertTrue(layout.tourLine == null);
    }

    @Test
    public void unansweredRestartPromptRestartsOnTheSavedView() throws Exception {
        open(10);
        // The app type is put back to 1 in the finally block so that later tests start in that
        // mode.
        GlobalParam.setCurrentAppType(2);
        FenceTool.setLastCityId(-1);
        FenceTool.setLastCountryId(-1);
        try {
            ((Handler) ReflectionHelpers.getField(map, "handler")).sendEmptyMessage(1012);
            Starter.idle(100);
            // The reload warning shows and stays unanswered.
            assertTrue(dialogTexts(false).contains(map.getString(R.string.msg_reload_warning)));
            // Fifteen seconds pass without an answer to the dialog.
            Starter.idle(15000);
            List<String> started = new ArrayList<String>();
            // Drains every activity the application started, since the map is not the one that
            // starts ModeSelectActivity here.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            assertTrue(started.contains(ModeSelectActivity.class.getName()));
            // The screen keeps its saved map type for the restart.
            assertEquals(101, map.getInitMapType());
        } finally {
            GlobalParam.setCurrentAppType(1);
        }
    }

    @Test
    public void outsideChinaTheMapIsGoogleEvenOffline() throws Exception {
        // With no mobile network and a location in France fed to AmapWifiLocation, the next map
        // opens with Google.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        AMapLocation paris = new AMapLocation("lbs");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setCountry("France");
        new AmapWifiLocation(RuntimeEnvironment.getApplication()).onLocationChanged(paris);
        try {
            open(10);
            assertTrue(layout instanceof GoogleMapLayout);
            // Choosing Google is also stored in first_pref.
            assertEquals("on", map.getSharedPreferences("first_pref", 0).getString("googlemap", ""));
            assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk"), markers());
            GoogleMap gMap = ReflectionHelpers.getField(map, "gMap");
            // The Google camera is moved directly to zoom 17, and the layout then shows inner
            // spots.
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(layout.camLat, layout.camLng), 17));
            assertTrue(markers().contains("Town Museum"));
            tap("Town Museum");
            assertEquals("Town Museum", text(R.id.tv_map_click_name));
            // After 31 s a new location update must reach the layout's myLat.
            Starter.idle(31000);
            new AmapWifiLocation(map).onLocationChanged(paris);
            Starter.idle(100);
            assertEquals(48.8566, layout.myLat, 0.01);
        } finally {
            // Resets the map type so later tests choose the map again.
            LocalLocationService.setMapType(-1);
        }
    }

    @Test
    public void speechFailureWithTheMapOpenPlaysTheErrorClipThenRestarts() throws Exception {
        open(1);
        TtsService tts = MyApp.getInstance().getTtsService();
        // Speech is shut down and set up again with an engine that reports ERROR.
        tts.SpeechDestroy();
        walker.engine = TextToSpeech.ERROR;
        tts.init();
        walker.walk(1);
        walker.events.clear();
        // Spot 904 is type 1, so it is a place of the city as spot builds it.
        tts.startTrueVoicePlayByText(spot(904, "Silent Place", 1), "Text that cannot be spoken.");
        walker.walk(6);
        // After the start clip, the failure plays tts_error.mp3 and then ModeSelectActivity is
        // started.
        assertEquals(Arrays.asList("start", "tts_error.mp3"), walker.of("clip"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModeSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void routeRow(PopupWindow popup, int row, int view) {
        // Clicks a view inside a row made by getView with no old view, so the row need not be laid
        // out in the list.
        list(popup).getAdapter().getView(row, null, list(popup)).findViewById(view).performClick();
        Starter.idle(500);
    }

    /** A spot of the city 40 m east of my position. */
    private SpotPlace spot(int id, String name, int type) {
        // Latitude moves by id % 3 × 0.0002: 902 gives 0.0004, 903 gives 0 and 901 and 904 give
        // 0.0002, so the spots do not sit on one point.
        SpotPlace sp = new SpotPlace();
        sp.complex_id = id;
        sp.name = name;
        sp.tour_data_type = type;
        GeoCoordinate me = GlobalParam.getInstance().getLocationRough();
        sp.latitude = me.getLatitude() + id % 3 * 0.0002;
        sp.longitude = me.getLongitude() + 0.0004;
        // Parent 1 of type 0 makes the spot belong to the city.
        sp.parentId = 1;
        sp.parentType = 0;
        return sp;
    }

    private static ListView list(PopupWindow popup) {
        // Every popup used here keeps its list under the id lv_popup.
        return (ListView) popup.getContentView().findViewById(R.id.lv_popup);
    }

    private static List<String> rows(PopupWindow popup) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(popup).getCount(); i++) {
            Object row = list(popup).getItemAtPosition(i);
            // Route rows are named by getName and any other row by its String.valueOf.
            rows.add(row instanceof Route ? ((Route) row).getName() : String.valueOf(row));
        }
        return rows;
    }

    private static void rowClick(PopupWindow popup, int row) {
        // The row number is passed as both position and id, with no view.
        list(popup).performItemClick(null, row, row);
        Starter.idle(500);
    }

    private static List<String> dialogTexts(boolean dismiss) {
        // The texts are read before any dismiss, because after it the latest dialog may not show
        // them.
        List<String> texts = Starter.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        if (dismiss) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return texts;
    }
}
