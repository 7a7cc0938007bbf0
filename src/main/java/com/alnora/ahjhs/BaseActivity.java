package com.alnora.ahjhs;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the launcher screen (SplashActivity). SplashActivity only needs the plain Activity
 * calls (setContentView, registerReceiver, getWindowManager, isFinishing), and its theme is an
 * AppCompat one, so an AppCompatActivity with nothing added is enough.
 */
public class BaseActivity extends AppCompatActivity {
}
