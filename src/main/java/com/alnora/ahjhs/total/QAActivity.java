package com.alnora.ahjhs.total;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Questions and answers about the tour (route home page, no extras).
 */
public class QAActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: Q&A screen of the main tour object
    }
}
