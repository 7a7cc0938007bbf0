/*
 * Loads a tour object's comments page by page into a list shown through DetailCommentAdapter, and
 * lets the user post a new comment with a star score. Loading chains itself: the callback for each
 * page starts the next request, so pages arrive in order. Posting checks the text, then the login,
 * then sends. A login started from here comes back through onActivityResult and retries the post.
 */
package com.alnora.ahjhs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.model.CommentObject;
import com.alnora.ahjhs.total.model.DecodeJSONObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerCall;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.alnora.ahjhs.total.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a tour object: the full list, newest first, and a form to post one (a user who is
 * not logged in logs in first). Extras: "type", "id" (int) and "name" (String). Started for
 * result by DetailActivity (GO_TO_COMMENT_ACTIVITY); it finishes with RESULT_OK once a comment
 * was posted, so the detail page reloads its comments.
 */
public class CommentActivity extends AppCompatActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    private static final int GO_TO_LOGIN = 1;
    /** Comments per page of the server's list. */
    private static final int PAGE_SIZE = 10;

    /**
     * These stay -1 when the extras are missing, and that value is then used in the server
     * requests.
     */
    private int type = -1;
    private int id = -1;
    private String name;
    private final List<CommentObject> comments = new ArrayList<>();
    private DetailCommentAdapter adapter;
    private EditText et_comment;
    private RatingBar rb_score;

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
        // Set before anything else, so leaving by the back button, or any finish without a posted
        // comment, tells the caller not to reload.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_comment);
        RecyclerView rv_comments = (RecyclerView) findViewById(R.id.rv_comments);
        rv_comments.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DetailCommentAdapter(this, comments);
        rv_comments.setAdapter(adapter);
        et_comment = (EditText) findViewById(R.id.et_comment);
        rb_score = (RatingBar) findViewById(R.id.rb_score);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        loadPage(1);
    }

    /** Page after page of the server's list (page 1 starts with {"been_num"}) until a short one. */
    private void loadPage(final int page) {
        new GetCommentAsyncTask(id, type, page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // A failed page ends the chain silently, and the comments already shown stay.
                if (ioStatusObject.getStatus() != IOStatusObject.STATUS_SUCCESS) {
                    return;
                }
                try {
                    JSONArray array = new JSONArray(ioStatusObject.getRaw());
                    if (page == 1) {
                        // The leading element is not a comment, so it is taken out before
                        // decoding; later pages hold only comments.
                        array.remove(0);
                    }
                    List<CommentObject> list = DecodeJSONObject.decodeCommentObject(array);
                    comments.addAll(list);
                    adapter.notifyDataSetChanged();
                    // A full page of 10 may have more after it. For example, 23 comments come as
                    // pages of 10, 10 and 3, and loading stops after page 3. With exactly 20
                    // comments, page 3 comes back empty and ends the chain.
                    if (list.size() == PAGE_SIZE) {
                        loadPage(page + 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    private void post() {
        // The text is trimmed, so text of spaces only counts as empty and gets the hint toast.
        final String content = et_comment.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.txt_comment_hint, Toast.LENGTH_SHORT).show();
        } else if (!MyApp.getInstance().isLogin()) {
            // Nothing is sent yet. The login result comes back to onActivityResult, which calls
            // post again and rereads the text box, so the typed text is kept.
            startActivityForResult(new Intent(this, LoginActivity.class), GO_TO_LOGIN);
        } else {
            // The rating is truncated: 3.5 stars is sent as 3.
            final int score = (int) rb_score.getRating();
            new ServerCall(new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    // On failure the screen stays open with the text kept, so the user can tap
                    // send again.
                    if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(CommentActivity.this, R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                protected IOStatusObject call() {
                    return ConnectServerObject.addComment(id, type, score, content);
                }
            }.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login does nothing, and the text stays for another try.
        if (requestCode == GO_TO_LOGIN && resultCode == RESULT_OK) {
            post();
        }
    }
}
