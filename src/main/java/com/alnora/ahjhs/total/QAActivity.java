/*
 * Builds a two-line list of question and answer rows. The first row, when main tour data exists,
 * explains the main tour object. The pairs from the qa_questions and qa_answers string arrays
 * follow, shown by a SimpleAdapter under the keys "q" and "a".
 */
package com.alnora.ahjhs.total;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Questions and answers about the tour (route home page, no extras): what the main tour object
 * is, then how the guide is used.
 */
public class QAActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        ITourData main = MyApp.getInstance().getMainTourData("QAActivity");
        // Without main tour data the screen keeps its default title and the first row is left out.
        if (main != null) {
            setTitle(getString(R.string.qa_title, main.getTourName()));
            addRow(rows, getString(R.string.qa_what_is, main.getTourName()), main.getDesc());
        }
        String[] questions = getResources().getStringArray(R.array.qa_questions);
        String[] answers = getResources().getStringArray(R.array.qa_answers);
        // The arrays are paired by index and the loop follows the question count, so qa_answers
        // must have at least as many entries as qa_questions.
        for (int i = 0; i < questions.length; i++) {
            addRow(rows, questions[i], answers[i]);
        }
        ((ListView) findViewById(R.id.lv_qa)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"q", "a"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * The keys "q" and "a" must match the `from` array given to the SimpleAdapter, or the rows
     * show blank.
     */
    private static void addRow(List<Map<String, String>> rows, String question, String answer) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("q", question);
        row.put("a", answer);
        rows.add(row);
    }
}
