package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Comments of a tour object: the full list and a form to post one. Extras: "type", "id" (int) and
 * "name" (String). Started for result by DetailActivity (GO_TO_COMMENT_ACTIVITY); it returns
 * RESULT_OK when a comment was posted, so the detail page reloads its comments.
 */
public class CommentActivity extends AppCompatActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";

    private int type = -1;
    private int id = -1;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt(EXTRA_TYPE, -1);
            id = bundle.getInt(EXTRA_ID, -1);
            name = bundle.getString(EXTRA_NAME);
        }
        if (name != null) {
            setTitle(name);
        }
        setResult(RESULT_CANCELED);
        // GAP: list all comments (GetCommentAsyncTask pages, DetailCommentAdapter) and post a new
        // one for the logged-in user; after a successful post call setResult(RESULT_OK)
    }
}
