package com.alnora.ahjhs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Entry screen after MyApp.restartApp(): started with FLAG_ACTIVITY_NEW_TASK | CLEAR_TASK just
 * before the old process is killed (restartApp writes the restart marker
 * DefinitionAdv.getRestartMarkerPath() first).
 */
public class ModeSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: mode choice / restart screen: offer the tour modes and continue into the app
        // (SplashActivity flow); nothing in the tree says what the choices are
    }
}
