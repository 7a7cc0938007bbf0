package com.alnora.ahjhs.trace;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows one footprint story on a map with its photos, recordings and notes. Extras: "type" (int,
 * 0) and "linename" (String, the story's md5; TraceCollection.getTraceLine).
 */
public class TraceLineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP map screen of the story TraceCollection.getInstance().getTraceLine(linename): its
        // points as a line, its actions as markers opening the photo, recording or note.
    }
}
