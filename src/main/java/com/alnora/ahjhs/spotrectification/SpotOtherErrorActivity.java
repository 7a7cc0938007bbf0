/*
 * Information-error report screen. It uses the no-argument ReportActivity constructor, so it calls
 * setUp itself with the shared report layout and the tour id from EXTRA_ITOURID, and it posts
 * reports of kind "other".
 */
package com.alnora.ahjhs.spotrectification;

import android.os.Bundle;

import com.alnora.ahjhs.R;

/**
 * Error report about a tour object: an error in the information (name, text, facts). Extra: "itourid" (int, the global tour id,
 * ITourData.getTourId()). Opened from the detail page, the city audio guide and the map's
 * "report an error" dialog.
 */
public class SpotOtherErrorActivity extends ReportActivity {

    public static final String EXTRA_ITOURID = "itourid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, so the title shows without an object name.
        setUp(R.layout.activity_report, R.string.spot_info, getIntent().getIntExtra(EXTRA_ITOURID, -1));
    }

    @Override
    protected String kind() {
        return "other";
    }
}
