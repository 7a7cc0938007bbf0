package com.alnora.ahjhs.spotrectification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Correction of a spot's data. Extra: "spotId" (int, the global tour id of the spot). Only
 * reachable from the map's unused "calib spot" button.
 */
public class SpotRectificationActivity extends AppCompatActivity {

    public static final String EXTRA_SPOT_ID = "spotId";

    private int spotId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spotId = getIntent().getIntExtra(EXTRA_SPOT_ID, -1);
        // GAP: correction form for spot spotId (choose info / picture / location and describe);
        // send it to the server
    }
}
