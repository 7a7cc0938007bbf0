/*
 * Rating screen that hands its layout and title to ReportActivity, so setUp runs with the "spotId"
 * extra, and puts the star count in front of the comment.
 */
package com.alnora.ahjhs.spotrectification;

import android.widget.RatingBar;

import com.alnora.ahjhs.R;

/**
 * Rating of a spot: stars and a comment, sent as a report "rate" ("4/5 text"). Extra: "spotId"
 * (int, the global tour id of the spot). Opened from the "rate" button of the map's marker
 * panel.
 */
public class SpotRateActivity extends ReportActivity {

    public SpotRateActivity() {
        super(R.layout.activity_report_rate, R.string.txt_rate_spot);
    }

    @Override
    protected String kind() {
        return "rate";
    }

    @Override
    protected String prepareReport() {
        // The rating is cut to an int, so 3.5 stars gives "3/5 "; the result is never empty, so
        // even a blank comment is sent.
        return (int) ((RatingBar) findViewById(R.id.rb_score)).getRating() + "/5 " + super.prepareReport();
    }
}
