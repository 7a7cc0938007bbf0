/*
 * Shows one stored story. It looks the story up by the md5 extra, draws its points as a polyline
 * and centres the camera on their bounding box. It then builds one marker and one list row per
 * action in the same loop, so row i always belongs to markers.get(i). The static row and adapter
 * helpers build item_foot_story lists and bind file-path images as thumbnails.
 */
package com.alnora.ahjhs.trace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.happytour.utils.ImageUtil;
import com.alnora.ahjhs.map.MapUtil;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One footprint story on the map (AMap): its points as a line, its photos, recordings and notes as
 * markers, and the same photos and notes as a list below; a tap on a row opens its marker. Extras:
 * "type" (int, 0) and "linename" (String, the story's md5; TraceCollection.getTraceLine).
 */
public class TraceLineActivity extends AppCompatActivity {

    /** The line (map coordinates) and the actions, in the order of the markers and rows. */
    final List<LatLng> linePoints = new ArrayList<LatLng>();
    final List<TraceAction> actions = new ArrayList<TraceAction>();
    /**
     * Kept parallel to actions. It holds null entries when the map is unavailable, so indexes
     * still match list positions.
     */
    final List<Marker> markers = new ArrayList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLine line = TraceCollection.getInstance().getTraceLine(getIntent().getStringExtra("linename"));
        if (line == null) {
            // An unknown or missing md5 ends the activity before any layout is set.
            finish();
            return;
        }
        setTitle(line.getLineTitle());
        setContentView(R.layout.activity_trace_line);
        // The bounds start inverted (south 90, north -90, west 180, east -180), so the first point
        // sets all four. They stay unused when there are no points.
        double s = 90, n = -90, w = 180, e = -180;
        for (TracePoint tp : line.pointList) {
            // Points are converted to map coordinates before the box is computed, so the camera
            // frames what is actually drawn.
            LatLng ll = toMap(tp.getLatitude(), tp.getLongitude());
            linePoints.add(ll);
            s = Math.min(s, ll.latitude);
            n = Math.max(n, ll.latitude);
            w = Math.min(w, ll.longitude);
            e = Math.max(e, ll.longitude);
        }
        actions.addAll(line.actionList);
        AMap aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trace_map)).getMap();
        // A polyline needs at least two points; a single point still gets the camera move below.
        if (aMap != null && linePoints.size() > 1) {
            aMap.addPolyline(new PolylineOptions().addAll(linePoints).color(Color.rgb(0x00, 0xaa, 0x55)).width(10f));
        }
        if (aMap != null && !linePoints.isEmpty()) {
            // Centres on the midpoint of the box and caps the zoom from MapUtil at 18.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((s + n) / 2, (w + e) / 2),
                    (float) Math.min(18, MapUtil.getZoomForBox(s, w, n, e))));
        }
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // 40 dp in pixels for marker thumbnails, e.g. 120 px at density 3.
        int side = (int) (40 * getResources().getDisplayMetrics().density);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (TraceAction a : actions) {
            boolean photo = a.getType() == TraceAction.TYPE_PHOTO;
            // Photos and recordings get fixed labels; every other type uses its own text as the
            // title.
            String title = photo ? getString(R.string.txt_story_photo)
                    : a.getType() == TraceAction.TYPE_RECORD ? getString(R.string.txt_story_voice) : a.getContent();
            String when = time.format(new Date(a.getTimeStamp()));
            // The cast makes the conditional an Object: a String path for photos and an Integer
            // drawable id otherwise. The adapter's binder tells the two apart.
            rows.add(row(photo ? a.getFilePath() : (Object) android.R.drawable.ic_menu_edit, title, when));
            Bitmap thumb = photo ? ImageUtil.getThumbnail(a.getFilePath(), side) : null;
            // Markers without a thumbnail, including photos whose thumbnail fails to load, use the
            // orange default pin.
            markers.add(aMap == null ? null : aMap.addMarker(new MarkerOptions().position(toMap(a.getLat(), a.getLng()))
                    .title(title).snippet(when).icon(thumb != null ? BitmapDescriptorFactory.fromBitmap(thumb)
                            : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))));
        }
        ListView list = (ListView) findViewById(R.id.lv_trace);
        list.setAdapter(adapter(this, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes markers directly because rows and markers were added one for
                // one in action order.
                Marker m = markers.get(position);
                if (m != null) {
                    m.showInfoWindow();
                }
            }
        });
    }

    private static LatLng toMap(double lat, double lng) {
        GeoCoordinate c = GeoCoordinate.autoConvertCoord(lat, lng);
        return new LatLng(c.getLatitude(), c.getLongitude());
    }

    /** A row of item_foot_story: image (a file path or a drawable id), title and info. */
    public static Map<String, Object> row(Object image, String title, String info) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("image", image);
        row.put("title", title);
        row.put("info", info);
        return row;
    }

    /** The rows in item_foot_story; pictures given as file paths are shown as thumbnails. */
    public static SimpleAdapter adapter(Context context, List<Map<String, Object>> rows) {
        SimpleAdapter adapter = new SimpleAdapter(context, rows, R.layout.item_foot_story, new String[]{"image", "title", "info"},
                new int[]{R.id.iv_story_photo, R.id.tv_story_title, R.id.tv_story_info});
        // 56 dp in pixels, computed once and captured by the binder.
        final int side = (int) (56 * context.getResources().getDisplayMetrics().density);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Handles only String data on an ImageView. Integer drawable ids and the text
                // fields return false and fall back to SimpleAdapter's default binding.
                if (view instanceof ImageView && data instanceof String) {
                    ((ImageView) view).setImageBitmap(ImageUtil.getThumbnail(text, side));
                    return true;
                }
                return false;
            }
        });
        return adapter;
    }
}
