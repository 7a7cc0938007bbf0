/*
 * Looks up a tour object by the id and type in the starting intent and fills one text view with
 * its facts through a format string. When the lookup finds nothing, it shows a no-data message
 * instead.
 */
package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;

/**
 * Practical travel information of a tour object: where it is, its area, rating, how many places
 * lie in it and how many recorded audio guides it has. Extras: "id" and "type" (int). Opened
 * from the info grid of DetailActivity.
 */
public class CityInfoActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_info);
        ITourData td = TourDataTool.getCompleteTourDataForId(getIntent().getIntExtra(EXTRA_ID, -1), getIntent().getIntExtra(EXTRA_TYPE, -1));
        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        if (td == null) {
            tv_info.setText(R.string.no_any_data);
            return;
        }
        setTitle(td.getTourName());
        // The int casts truncate radius and score, so a score of 4.8 shows as 4. The place count
        // is the size of MoreSceneOrSpotActivity.children, which is 0 for objects other than
        // countries, cities and scenes.
        tv_info.setText(getString(R.string.txt_city_info, td.getTourLat(), td.getTourLng(), (int) td.getTourRadius(),
                (int) td.getTourScore(), MoreSceneOrSpotActivity.children(td).size(), td.getTrueVoiceNum()));
    }
}
