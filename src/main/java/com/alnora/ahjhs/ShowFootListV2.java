package com.alnora.ahjhs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Footprint (trip note) story list. Opened without extras from MainFragment ("view trip notes")
 * and RouteMainFragment.
 */
public class ShowFootListV2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: list the recorded footprint stories (TraceCollection) and open one on the map
        // (trace.TraceLineActivity)
    }
}
