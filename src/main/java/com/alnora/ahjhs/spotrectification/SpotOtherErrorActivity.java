package com.alnora.ahjhs.spotrectification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Error report about a tour object: an error in the information (name, text, facts). Extra: "itourid" (int, the global tour id,
 * ITourData.getTourId()). Opened from the detail page, the city audio guide and the map's
 * "report an error" dialog.
 */
public class SpotOtherErrorActivity extends AppCompatActivity {

    public static final String EXTRA_ITOURID = "itourid";

    private int iTourId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iTourId = getIntent().getIntExtra(EXTRA_ITOURID, -1);
        // GAP: other error form for the object iTourId; send the report to the server, toast and
        // finish
    }
}
