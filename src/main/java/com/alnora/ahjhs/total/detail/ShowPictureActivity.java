/*
 * Reads the title, the image list and the start page from the launching Intent, then fills a pager
 * with one ImageView per md5. Each picture is loaded through SubSceneOrSpotAdapter.showImage. The
 * pager creates and drops pages as the user swipes, so only pages near the current one hold views.
 */
package com.alnora.ahjhs.total.detail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, swiped one by one. Extras: "title" (String), "position" (int, first page)
 * and "list" (Serializable List&lt;String&gt; of image md5s). Started from CityPicturesActivity
 * (and DetailActivity's unused showTopImage).
 */
public class ShowPictureActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_LIST = "list";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // The cast is unchecked, so a list of some other element type would only fail when an
        // element is read as a String. A missing list becomes empty, and the pager then shows
        // nothing.
        List<String> extra = (List<String>) getIntent().getSerializableExtra(EXTRA_LIST);
        final List<String> list = extra == null ? new ArrayList<String>() : extra;
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so matching is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // showImage tags the view with this md5 and ignores late results for any other
                // tag, so a reused page never shows the wrong picture.
                SubSceneOrSpotAdapter.showImage(imageView, list.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view that instantiateItem returned keeps the container from growing
                // as pages are swiped past.
                container.removeView((View) object);
            }
        });
        // This is called after setAdapter so the pager has pages to move to. Without the extra,
        // the first picture is shown.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}
