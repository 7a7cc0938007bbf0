package com.alnora.ahjhs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.Walker;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.total.MainActivity;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J4, J22-J25: the guide map as the home screen's "start tour" opens it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.alnora.ahjhs")
public class GuideMapTest {
    private Walker walker;
    private NewGuidMapActivity_SdkMapNew map;
    private AbstractMapLayout layout;

    /** "Start tour" on the home screen, a walk of seconds; the map layout is built 400 ms after the screen resumes. */
    private void open(int seconds) throws Exception {
        walker = new Walker();
        MainActivity home = Starter.home(walker.start(Walker.TRACK));
        map = walker.tour(home, seconds, s -> { });
        layout = ReflectionHelpers.getField(map, "mapLayout");
    }

    private List<String> markers() {
        List<String> names = new ArrayList<String>();
        for (Object tag : layout.tourMarkers.keySet()) {
            names.add(tag instanceof ITourData ? ((ITourData) tag).getTourName() : tag.getClass().getSimpleName());
        }
        return names;
    }

    /** Taps the marker as the SDK reports it to the layout's own listener. */
    private void tap(String name) {
        for (Map.Entry<Object, Object> e : layout.tourMarkers.entrySet()) {
            Object tag = e.getKey();
            if (name.equals(tag instanceof ITourData ? ((ITourData) tag).getTourName() : tag.getClass().getSimpleName())) {
                if (layout instanceof GaodeMapLayout) {
                    ((GaodeMapLayout) layout).onMarkerClick((com.amap.api.maps.model.Marker) e.getValue());
                } else {
                    ((GoogleMapLayout) layout).onMarkerClick((com.google.android.gms.maps.model.Marker) e.getValue());
                }
                Starter.idle(1000);
                return;
            }
        }
        fail(name + " is not among " + markers());
    }

    /** The camera stops at this zoom, as AMap reports it (its camera does not move under Robolectric). */
    private void zoom(float zoom) {
        ((GaodeMapLayout) layout).onCameraChangeFinish(new CameraPosition(new LatLng(layout.camLat, layout.camLng), zoom, 0, 0));
        Starter.idle(100);
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        Starter.idle(500);
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void startTourOpensTheCityMapWhosePanelsPlayAndShow() throws Exception {
        open(10);
        assertTrue(layout instanceof GaodeMapLayout);
        assertEquals(Arrays.asList("Lotus Lake Park", "Stone Bridge Street", "Qinghu Walk"), markers());
        assertTrue(layout.myLocationMarker != null);
        tap("Lotus Lake Park");
        assertEquals("Lotus Lake Park", text(R.id.tv_map_click_name));
        click(R.id.btn_map_click_play);
        walker.walk(1);
        assertEquals(View.VISIBLE, map.findViewById(R.id.showtop_spotdisplay).getVisibility());
        assertEquals("Lotus Lake Park", text(R.id.play_spotname));
        assertTrue(walker.of("narrate").contains("Lotus Lake Park"));
        SensorManager sm = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[]{90, 0, 0})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).build());
        System.out.println("COMPASS " + layout.myAngle + " " + text(R.id.play_spotdistance) + " " + map.findViewById(R.id.main_image_arrow).getRotation());

        click(R.id.btn_mylocation);
        System.out.println("MYLOC " + layout.camLat + " " + layout.myLat + " " + layout.camZoom);
        click(R.id.btn_fullmap);
        System.out.println("FULL " + layout.camZoom + " " + markers());
        tap("Lotus Lake Park");
        click(R.id.btn_map_click_detail);
        System.out.println("DETAIL " + shadowOf(map).getNextStartedActivity());
        click(R.id.btn_map_click_guide);
        System.out.println("GUIDE " + ShadowDialog.getLatestDialog() + " " + Starter.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.btn_map_click_calib);
        System.out.println("CALIB " + ShadowDialog.getLatestDialog() + " " + Starter.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.btn_map_click_enter);
        System.out.println("ENTER " + layout.camZoom + " " + markers());
    }
}
