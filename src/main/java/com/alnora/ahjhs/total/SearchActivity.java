/*
 * Filters MyApp.searchBank by a case-insensitive substring match each time the search text changes
 * and lists the matching names. The matching objects are kept in `found` at the same positions as
 * the adapter's strings, so a tapped position gives the right id and type to hand back as the
 * result.
 */
package com.alnora.ahjhs.total;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.model.SearchResultObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search of the places of the tour (MyApp's search bank). Started for result by the guide map
 * (request 1003, extra "fromMap" = true); the places whose name contains the typed text are
 * listed, and choosing one returns RESULT_SELECTED (722) with "id" and "type" (int).
 */
public class SearchActivity extends AppCompatActivity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    /** Result code of a chosen item (NewGuidMapActivity_SdkMapNew.SPOT_LIST_REQUEST). */
    public static final int RESULT_SELECTED = 722;

    /**
     * Parallel to the adapter's strings; both are cleared and filled together in search so
     * positions stay aligned.
     */
    private final List<SearchResultObject> found = new ArrayList<SearchResultObject>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The bank is prepared before the first search reads it.
        MyApp.initSearchBank();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_search);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnSelection(found.get(position).getId(), found.get(position).getType());
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // The first, empty search lists every entry in the bank.
        search("");
    }

    /** Lists the places whose name contains text (all of them for ""). */
    private void search(String text) {
        found.clear();
        adapter.clear();
        for (SearchResultObject o : MyApp.searchBank) {
            // The query is trimmed and both sides are lowercased with Locale.ROOT, so " gate "
            // matches "Main Gate".
            if (o.getName().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                found.add(o);
                adapter.add(o.getName());
            }
        }
    }

    /**
     * Hands the chosen object back to the caller and closes.
     */
    private void returnSelection(int id, int type) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_TYPE, type);
        // The caller must check for code 722 rather than RESULT_OK; backing out without a choice
        // returns the default RESULT_CANCELED.
        setResult(RESULT_SELECTED, data);
        finish();
    }
}
