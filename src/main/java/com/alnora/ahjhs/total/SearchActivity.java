package com.alnora.ahjhs.total;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Search of spots and places. Started for result by the guide map (request 1003, extra
 * "fromMap" = true); choosing an item returns RESULT_SELECTED (722) with "id" and "type" (int).
 */
public class SearchActivity extends AppCompatActivity {

    public static final String EXTRA_FROM_MAP = "fromMap";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    /** Result code of a chosen item (NewGuidMapActivity_SdkMapNew.SPOT_LIST_REQUEST). */
    public static final int RESULT_SELECTED = 722;

    private boolean fromMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromMap = getIntent().getBooleanExtra(EXTRA_FROM_MAP, false);
        // GAP: search field over MyApp's search bank (ITourData.readSearchBank ->
        // SearchResultObject); a chosen result calls returnSelection(id, type)
    }

    /**
     * Hands the chosen object back to the caller and closes.
     */
    private void returnSelection(int id, int type) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_TYPE, type);
        setResult(RESULT_SELECTED, data);
        finish();
    }
}
