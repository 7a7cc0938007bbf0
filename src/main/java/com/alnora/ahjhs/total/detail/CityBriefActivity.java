package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alnora.ahjhs.data.RefObject;

import java.io.Serializable;
import java.util.List;

/**
 * Full introduction of a city or country. Extras: "data" (String, the description text), "type"
 * (int, tour type code) and optionally "ref" (Serializable List&lt;RefObject&gt;, its references).
 * Only reachable from DetailActivity's unused "city abstract" click case.
 */
public class CityBriefActivity extends AppCompatActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REF = "ref";

    private String data;
    private int type = -1;
    private List<RefObject> refList;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString(EXTRA_DATA);
            type = bundle.getInt(EXTRA_TYPE, -1);
            Serializable ref = bundle.getSerializable(EXTRA_REF);
            if (ref instanceof List) {
                refList = (List<RefObject>) ref;
            }
        }
        // GAP: show the description text and the reference list (RefAdapter) in a scrolling page
    }
}
