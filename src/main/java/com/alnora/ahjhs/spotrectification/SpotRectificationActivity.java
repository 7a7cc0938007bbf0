package com.alnora.ahjhs.spotrectification;

import android.widget.RadioGroup;

import com.alnora.ahjhs.R;

/**
 * Correction of a spot's data: what is wrong (information, picture or location) and a
 * description. Extra: "spotId" (int, the global tour id of the spot). Only reachable from the
 * map's unused "calib spot" button.
 */
public class SpotRectificationActivity extends ReportActivity {

    public SpotRectificationActivity() {
        super(R.layout.activity_report_rectification, R.string.spot_info);
    }

    @Override
    protected String kind() {
        int checked = ((RadioGroup) findViewById(R.id.rg_kind)).getCheckedRadioButtonId();
        return checked == R.id.rb_image ? "image" : checked == R.id.rb_location ? "location" : "other";
    }
}
