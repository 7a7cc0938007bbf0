package com.alnora.ahjhs.spotrectification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Names a spot the user adds while exploring. The map prepares DefinitionAdv.spNew (a new
 * SpotPlace at the current position) and empties the temp folder before opening this screen (no
 * extras). When the user confirms, this screen broadcasts ADD_SPOT_EVENT with the name in
 * ADD_SPOT_NAME; the map's receiver then registers spNew under that name.
 */
public class AddSpotNameTypeActivity extends AppCompatActivity {

    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: name and spot-type form (photo from the temp folder optional); on confirm fill
        // DefinitionAdv.spNew (name, type) and call sendAddSpotEvent(name), then finish
    }

    /**
     * Tells the guide map that the spot in DefinitionAdv.spNew is ready, under the given name.
     */
    private void sendAddSpotEvent(String name) {
        Intent intent = new Intent(ADD_SPOT_EVENT);
        intent.putExtra(ADD_SPOT_NAME, name);
        sendBroadcast(intent);
    }
}
