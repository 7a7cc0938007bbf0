package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, swiped one by one. Extras: "title" (String), "position" (int, first page)
 * and "list" (Serializable List&lt;String&gt; of image keys). Only started from DetailActivity's
 * unused showTopImage.
 */
public class ShowPictureActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_LIST = "list";

    private String title;
    private int position;
    private List<String> list = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(EXTRA_TITLE);
            position = bundle.getInt(EXTRA_POSITION, 0);
            Serializable serializable = bundle.getSerializable(EXTRA_LIST);
            if (serializable instanceof List) {
                list = (List<String>) serializable;
            }
        }
        if (title != null) {
            setTitle(title);
        }
        // GAP: ViewPager of the images in list (loaded by key), starting at position
    }
}
