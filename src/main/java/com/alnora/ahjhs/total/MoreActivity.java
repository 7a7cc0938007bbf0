package com.alnora.ahjhs.total;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * "More" lists of the home page. Extras: "data" (int: 2 = month/season destinations, 3 = theme
 * list, 7 = one theme, then also "title" (String) and "id" (int, the theme's type)).
 */
public class MoreActivity extends AppCompatActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ID = "id";

    public static final int DATA_SEASON = 2;
    public static final int DATA_THEME_LIST = 3;
    public static final int DATA_THEME = 7;

    private int data = -1;
    private String title;
    private int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getIntExtra(EXTRA_DATA, -1);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        id = getIntent().getIntExtra(EXTRA_ID, -1);
        if (title != null) {
            setTitle(title);
        }
        // GAP: list for data (2 season destinations, 3 themes, 7 one theme's objects of type id)
        // from the home data; cells open DetailActivity or, for themes, MoreActivity data=7
    }
}
