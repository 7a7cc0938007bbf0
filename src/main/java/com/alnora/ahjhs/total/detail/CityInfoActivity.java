package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Practical travel information ("guide" info) of a tour object. Extras: "id" and "type" (int).
 * Opened from the info grid of DetailActivity.
 */
public class CityInfoActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    private int id = -1;
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra(EXTRA_ID, -1);
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // GAP: load the object's practical guide entries (id, type) and list them
    }
}
