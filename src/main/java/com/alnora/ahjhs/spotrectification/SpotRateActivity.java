package com.alnora.ahjhs.spotrectification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Rating of a spot. Extra: "spotId" (int, the global tour id of the spot). Only reachable from
 * the map's unused "make comment" button.
 */
public class SpotRateActivity extends AppCompatActivity {

    public static final String EXTRA_SPOT_ID = "spotId";

    private int spotId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spotId = getIntent().getIntExtra(EXTRA_SPOT_ID, -1);
        // GAP: rating bar and comment for spot spotId; send them to the server
    }
}
