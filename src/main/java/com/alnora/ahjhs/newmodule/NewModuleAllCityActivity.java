package com.alnora.ahjhs.newmodule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Voice guides of all cities (or of one country). Extras, both optional:
 * FLAG_NEED_DOWNLOAD_DATA_WHEN_IN (boolean, download the data when an entry is opened) and
 * "countryid" (String, the country's id; without it all cities are listed).
 * Started by MyApp.startMainTrueVoiceActivity, DetailActivity (country true-voice button) and
 * MainFragment (voice card "more" in world mode).
 */
public class NewModuleAllCityActivity extends AppCompatActivity {

    public static final String FLAG_NEED_DOWNLOAD_DATA_WHEN_IN = "FLAG_NEED_DOWNLOAD_DATA_WHEN_IN";

    public static final String EXTRA_COUNTRY_ID = "countryid";

    private boolean needDownloadDataWhenIn;

    private String countryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            needDownloadDataWhenIn = bundle.getBoolean(FLAG_NEED_DOWNLOAD_DATA_WHEN_IN, false);
            countryId = bundle.getString(EXTRA_COUNTRY_ID);
        }
        // GAP: list the voice guides of all cities (or of country countryId), each opening
        // NewModuleCityActivity through MyApp.startCityTrueVoiceActivity_* with
        // needDownloadDataWhenIn
    }
}
