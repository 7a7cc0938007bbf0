/*
 * Correction screen built through the spot-layout constructor. The checked radio button picks the
 * report kind, and a non-empty description also broadcasts the spot's tour id before
 * ReportActivity posts the report.
 */
package com.alnora.ahjhs.spotrectification;

import android.content.Intent;
import android.widget.RadioGroup;

import com.alnora.ahjhs.R;

/**
 * Correction of a spot's data: what is wrong (information, picture or location) and a
 * description. Extra: "spotId" (int, the global tour id of the spot). Opened from the "correct"
 * button of the map's marker panel.
 */
public class SpotRectificationActivity extends ReportActivity {

    public SpotRectificationActivity() {
        super(R.layout.activity_report_rectification, R.string.spot_info);
    }

    @Override
    protected String kind() {
        int checked = ((RadioGroup) findViewById(R.id.rg_kind)).getCheckedRadioButtonId();
        // With no button checked the group returns -1, which, like any unknown id, falls through
        // to "other".
        return checked == R.id.rb_image ? "image" : checked == R.id.rb_location ? "location" : "other";
    }

    /** A filled-in correction also tells the guide map, MODIFY_SPOT_EVENT with the spot in MODIFY_SPOT_ID. */
    @Override
    protected String prepareReport() {
        String text = super.prepareReport();
        if (!text.isEmpty()) {
            // Sent before the server call, so the map hears of the change even if the post fails;
            // a missing extra sends -1.
            sendBroadcast(new Intent("MODIFY_SPOT_EVENT").putExtra("MODIFY_SPOT_ID", getIntent().getIntExtra("spotId", -1)));
        }
        return text;
    }
}
