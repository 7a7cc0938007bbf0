/*
 * Binds the audio guide settings screen to the "ifremind" preferences. A seek bar maps its
 * positions to auto-play metres and writes each change at once, both to the preference and to
 * FloatWindowService's static radius. Two check boxes mirror boolean flags in the same file.
 * Nothing waits for the screen to close: every change is stored as it happens.
 */
package com.alnora.ahjhs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.ahjhs.floatwindow.FloatWindowService;

/**
 * Audio guide settings screen. The auto-play range ("ifremind" preference "range_play", metres,
 * read by FloatWindowService) is chosen on a scale of iTickCount steps of iTickValue each; its
 * default is the middle of the scale, iTickCount * iTickValue / 2 (written by MyApp's InitTask),
 * which gives the 20 m that FloatWindowService also falls back to. Two switches set "remind_radio"
 * (auto-play of recordings, MyApp.getAutoPlayMarker) and "remind_gprs" (the mobile-data warning
 * before a download on the detail screen).
 */
public class AudioTourSetActivity extends AppCompatActivity {

    /** Number of steps on the auto-play range scale. */
    public static int iTickCount = 8;

    /** Metres per step on the auto-play range scale. */
    public static int iTickValue = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_tour_set);
        setTitle(R.string.setting);
        // Set up front so the caller sees success however the screen is left, since every change
        // is already stored.
        setResult(RESULT_OK);
        final SharedPreferences prefs = getSharedPreferences("ifremind", 0);
        final TextView range = (TextView) findViewById(R.id.tv_range);
        SeekBar bar = (SeekBar) findViewById(R.id.sb_range);
        // Positions 0..iTickCount-1 map to 1..iTickCount steps, so the range is never zero: with 8
        // steps of 5 m it runs from 5 m to 40 m.
        bar.setMax(iTickCount - 1);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 3 gives (3 + 1) * 5 = 20 m.
                int metres = (progress + 1) * iTickValue;
                range.setText(getString(R.string.txt_range_play, metres));
                prefs.edit().putInt("range_play", metres).apply();
                // Also pushed into the service's static field, so the new radius applies without
                // rereading the preference.
                FloatWindowService.setplayRadio = metres;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A missing key falls back to the middle of the scale, 8 * 5 / 2 = 20 m.
        int metres = prefs.getInt("range_play", iTickCount * iTickValue / 2);
        range.setText(getString(R.string.txt_range_play, metres));
        // Inverse of the listener's mapping, clamped to the bar: 20 m gives 20 / 5 - 1 = 3, a
        // stored 100 m gives min(8, 20) - 1 = 7, and under 5 m gives max(0, -1) = 0. The listener
        // is attached first, so a change of position fires it and stores the rounded value back; a
        // stored 22 m is rewritten as 20 m.
        bar.setProgress(Math.max(0, Math.min(iTickCount, metres / iTickValue) - 1));
        bindSwitch(prefs, R.id.cb_remind_radio, "remind_radio");
        bindSwitch(prefs, R.id.cb_remind_gprs, "remind_gprs");
    }

    /** A check box that shows and sets the "ifremind" flag key (both flags default to on). */
    private void bindSwitch(final SharedPreferences prefs, int id, final String key) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(prefs.getBoolean(key, true));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
