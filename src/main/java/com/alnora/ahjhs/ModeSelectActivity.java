/*
 * Lets the user pick the narration mode after a restart, then resumes the normal launch. The radio
 * group is preset from the stored mode, and the choice is saved only when Continue is pressed.
 * Only after that are the restart marker deleted and SplashActivity started, and this screen
 * closes.
 */
package com.alnora.ahjhs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GlobalParam;

/**
 * Entry screen after MyApp.restartApp(): started with FLAG_ACTIVITY_NEW_TASK | CLEAR_TASK just
 * before the old process is killed (restartApp writes the restart marker
 * DefinitionAdv.getRestartMarkerPath() first). It offers the narration mode (ApkXFInstaller.PlayModeKey:
 * 2 recorded audio and offline speech, 3 online speech), then clears the marker and continues
 * into the app as the launcher does.
 */
public class ModeSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_select);
        final RadioGroup modes = (RadioGroup) findViewById(R.id.rg_mode);
        // Only a stored 3 selects online; an unset key (-1) or 2 shows the recorded choice.
        modes.check(PreferencesUtils.getInt(this, ApkXFInstaller.PlayModeKey) == 3 ? R.id.rb_mode_online : R.id.rb_mode_recorded);
        findViewById(R.id.btn_mode_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written with commit, so the mode is on disk before the marker is deleted and the
                // next screen starts.
                PreferencesUtils.putInt(ModeSelectActivity.this, ApkXFInstaller.PlayModeKey, modes.getCheckedRadioButtonId() == R.id.rb_mode_online ? 3 : 2);
                GlobalParam.deleteTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
                startActivity(new Intent(ModeSelectActivity.this, SplashActivity.class));
                finish();
            }
        });
    }
}
