/*
 * Collects a name and a spot type for the spot held in DefinitionAdv.spNew and submits it through
 * ReportActivity's send flow. onCreate fills the spinner from SpotIndexForTypeSeriable's index
 * list and keeps that same list in `types`, so a spinner position maps straight back to a type id.
 * When the user sends, prepareReport checks the name and writes name, type and rough position into
 * spNew. It then broadcasts the name, saves an on-site JSON file and returns the report text,
 * which ReportActivity posts with kind "add".
 */
package com.alnora.ahjhs.spotrectification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alnora.ahjhs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.ahjhs.ForJson.SpotTypeClass;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.onsiteObject;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Names a spot the user adds while exploring. The map prepares DefinitionAdv.spNew (a new
 * SpotPlace) and empties the temp folder before opening this screen (no extras). When the user
 * confirms, the spot gets the name, the chosen spot type and the current position, this screen
 * broadcasts ADD_SPOT_EVENT with the name in ADD_SPOT_NAME (the map's receiver then registers
 * spNew under that name) and reports the new spot ("add") to the server.
 */
public class AddSpotNameTypeActivity extends ReportActivity {

    /**
     * Action string of the broadcast; a receiver must filter on exactly this value to learn that
     * spNew is ready.
     */
    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";

    private Spinner sp_type;
    /**
     * Same list and order as the spinner entries, so a selected position indexes this list
     * directly.
     */
    private List<Spotindex> types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new spot has no tour id, so -1 is passed; the report's id and type are whatever
        // TourDataTool derives for -1.
        setUp(R.layout.activity_add_spot, R.string.txt_add_spot, -1);
        // Called before the index list is read; its return value is not kept.
        SpotTypeClass.getInstance();
        types = SpotIndexForTypeSeriable.getInstance().mSpotIndex;
        List<String> names = new ArrayList<>();
        for (Spotindex type : types) {
            names.add(type.getName());
        }
        sp_type = (Spinner) findViewById(R.id.sp_type);
        sp_type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    }

    @Override
    protected String kind() {
        return "add";
    }

    @Override
    protected String prepareReport() {
        String name = super.prepareReport();
        SpotPlace sp = DefinitionAdv.spNew;
        // An empty name or no prepared spot returns null, so send shows the hint, posts nothing
        // and leaves spNew unchanged.
        if (name.isEmpty() || sp == null) {
            return null;
        }
        GeoCoordinate here = GlobalParam.getInstance().getLocationRough();
        sp.name = name;
        sp.latitude = here.getLatitude();
        sp.longitude = here.getLongitude();
        int selected = sp_type.getSelectedItemPosition();
        // The spinner gives -1 when nothing is selected (for example, an empty type list); the
        // spot then keeps whatever tour_data_type it already had.
        if (selected >= 0) {
            sp.tour_data_type = types.get(selected).getId();
        }
        // The broadcast and the file save happen here, before ReportActivity's server call runs,
        // so the map registers the spot even when posting the report later fails.
        sendAddSpotEvent(name);
        saveOnsite(sp);
        // Report text such as "Gate (3) 39.99,116.27": name, type id in brackets, then latitude
        // and longitude.
        return name + " (" + sp.tour_data_type + ") " + sp.latitude + "," + sp.longitude;
    }

    /** Keeps the spot as an on-site spot file, which GlobalParam.readOnsiteData reads back. */
    private static void saveOnsite(SpotPlace sp) {
        onsiteObject o = new onsiteObject();
        o.lat = sp.latitude;
        o.lng = sp.longitude;
        o.type = sp.tour_data_type;
        // `id` is never set here, so the file always carries -1, and `text` stays 0.
        o.radius = (float) sp.getTourRadius();
        o.name = sp.name;
        try {
            // One folder per spot name, so a second spot saved under the same name writes the same
            // info file. A write failure is only logged, and the report is still posted.
            FileUtil.createFile(DefinitionAdv.SUMMERPALACE_ONSITE_PATH + sp.name + File.separator
                    + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, new Gson().toJson(o));
        } catch (IOException e) {
            Log.e("AddSpotNameTypeActivity", "on-site spot not saved: " + e);
        }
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
