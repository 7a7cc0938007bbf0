package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Picture gallery of a tour object. Extras: "id" and "type" (int). Opened from DetailActivity's
 * header image and its info grid.
 */
public class CityPicturesActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    private int id = -1;
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra(EXTRA_ID, -1);
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // GAP: grid of the object's pictures (image md5 list of the tour data), a tap opens
        // ShowPictureActivity
    }
}
