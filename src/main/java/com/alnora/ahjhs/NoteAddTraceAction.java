package com.alnora.ahjhs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Adds a note to the current footprint story. Started for result by the guide map
 * (request NewGuidMapActivity_SdkMapNew.NOTE_REQUESTONE = 1999); on success it returns
 * RESULT_CODE (2000) with the Serializable extra "action" (a trace.TraceAction).
 */
public class NoteAddTraceAction extends AppCompatActivity {

    public static final int RESULT_CODE = 2000;

    public static final String EXTRA_ACTION = "action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: note editor: build a TraceAction from the typed note and
        // setResult(RESULT_CODE, intent with EXTRA_ACTION), then finish
    }
}
