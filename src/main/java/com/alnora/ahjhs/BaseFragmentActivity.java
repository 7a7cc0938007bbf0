package com.alnora.ahjhs;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the guide map screen (NewGuidMapActivity_SdkMapNew). The map screen passes itself
 * as a Context, uses getSupportFragmentManager() and support-v7 dialogs, so it is an
 * AppCompatActivity (a FragmentActivity).
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
