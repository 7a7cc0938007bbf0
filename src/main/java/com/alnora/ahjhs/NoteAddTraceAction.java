/*
 * Collects one text note and hands it back to the caller as a TraceAction rather than storing it.
 * Leaving with Back sets no result, so the caller receives RESULT_CANCELED and no extra.
 */
package com.alnora.ahjhs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.trace.TraceAction;

/**
 * Adds a note to the current footprint story. Started for result by the guide map
 * (request NewGuidMapActivity_SdkMapNew.NOTE_REQUESTONE = 1999); on success it returns
 * RESULT_CODE (2000) with the Serializable extra "action" (a trace.TraceAction of type note).
 */
public class NoteAddTraceAction extends AppCompatActivity {

    public static final int RESULT_CODE = 2000;

    public static final String EXTRA_ACTION = "action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_note_title);
        setContentView(R.layout.activity_note_add);
        final EditText note = (EditText) findViewById(R.id.et_note);
        findViewById(R.id.btn_note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a note of only spaces counts as empty and gets the toast instead of
                // a result.
                String text = note.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(NoteAddTraceAction.this, R.string.txt_note_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                TraceAction action = new TraceAction();
                action.setType(TraceAction.TYPE_NOTE);
                // Time stamped when the note is saved, not when the screen opened.
                action.setTimeStamp(DateUtil.getMillis());
                action.setContent(text);
                // The action travels as a Serializable extra under "action", so everything it
                // holds must stay serializable.
                setResult(RESULT_CODE, new Intent().putExtra(EXTRA_ACTION, action));
                finish();
            }
        });
    }
}
