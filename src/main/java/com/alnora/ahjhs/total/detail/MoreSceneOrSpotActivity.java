package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * All children (scenes or spots) of a tour object. Extras: "id" and "type" (int). Opened by
 * DetailActivity's "more" link when the object has more than four children.
 */
public class MoreSceneOrSpotActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    private int id = -1;
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra(EXTRA_ID, -1);
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // GAP: grid of all children of (id, type) (getAllITourData of the loaded object), each
        // opening DetailActivity with id, type, name and image
    }
}
