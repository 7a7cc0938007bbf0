package com.alnora.ahjhs.spotrectification;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.alnora.ahjhs.R;

/**
 * Correction of a spot's data: what is wrong (information, picture or location) and a
 * description. Extra: "spotId" (int, the global tour id of the spot). Only reachable from the
 * map's unused "calib spot" button.
 */
public class SpotRectificationActivity extends ReportActivity {

    public static final String EXTRA_SPOT_ID = "spotId";

    private RadioGroup rg_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_report_rectification, R.string.spot_info, getIntent().getIntExtra(EXTRA_SPOT_ID, -1));
        rg_kind = (RadioGroup) findViewById(R.id.rg_kind);
    }

    @Override
    protected String kind() {
        int checked = rg_kind.getCheckedRadioButtonId();
        return checked == R.id.rb_image ? "image" : checked == R.id.rb_location ? "location" : "other";
    }
}
