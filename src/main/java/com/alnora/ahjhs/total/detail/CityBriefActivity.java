/*
 * Shows a city's or country's introduction text above a vertical list of its references, both
 * taken straight from the starting intent.
 */
package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.RefObject;

import java.util.List;

/**
 * Full introduction of a city or country with its references. Extras: "data" (String, the
 * description text), "type" (int, tour type code) and optionally "ref" (Serializable
 * List&lt;RefObject&gt;). Opened from the "Introduction" row (ll_city_abstract) of a city's
 * or country's detail screen.
 */
public class CityBriefActivity extends AppCompatActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REF = "ref";

    /**
     * The cast of the Serializable extra to a generic List cannot be checked at run time, hence
     * the suppression.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_brief);
        ((TextView) findViewById(R.id.tv_brief)).setText(getIntent().getStringExtra(EXTRA_DATA));
        // refList is null when the "ref" extra was not put, and it goes to RefAdapter as it is.
        List<RefObject> refList = (List<RefObject>) getIntent().getSerializableExtra(EXTRA_REF);
        RecyclerView rv_ref = (RecyclerView) findViewById(R.id.rv_ref);
        rv_ref.setLayoutManager(new LinearLayoutManager(this));
        rv_ref.setAdapter(new RefAdapter(refList));
    }
}
