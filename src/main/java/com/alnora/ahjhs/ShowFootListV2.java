/*
 * Builds the story list from TraceCollection. Each stored line is fetched in full and its actions
 * are counted into photos and notes. One row per line is made with TraceLineActivity's row and
 * adapter helpers. The reversed list is kept final so that a tap at a row position finds the same
 * line and opens it by its md5.
 */
package com.alnora.ahjhs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnora.ahjhs.trace.TraceAction;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TraceLineActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Footprint (trip note) story list, newest first: first photo, title, day, length, photos and
 * notes; a tap opens the story on the map (trace.TraceLineActivity). Opened without extras from
 * MainFragment ("view trip notes") and RouteMainFragment.
 */
public class ShowFootListV2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_story_list);
        setContentView(R.layout.activity_foot_list);
        final List<TraceLine> lines = TraceCollection.getInstance().getAllTraceLines();
        // Reverses the returned list in place; the click listener indexes this same list, so row
        // positions and lines stay aligned.
        Collections.reverse(lines);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (TraceLine line : lines) {
            // The row is built from the line looked up by its md5, while the click handler still
            // uses the element of lines.
            line = TraceCollection.getInstance().getTraceLine(line.getTraceLineMd5());
            // The default picture stays unless a photo is found; it is an Object because it holds
            // either a drawable id or a file path.
            Object image = R.drawable.defaultpicture;
            int photos = 0;
            int notes = 0;
            for (TraceAction a : line.actionList) {
                if (a.getType() == TraceAction.TYPE_PHOTO) {
                    // Only the first photo sets the picture: with photos at positions 2 and 5, the
                    // one at 2 is shown and photos ends at 2.
                    image = photos == 0 ? a.getFilePath() : image;
                    photos++;
                } else if (a.getType() == TraceAction.TYPE_NOTE) {
                    notes++;
                }
            }
            rows.add(TraceLineActivity.row(image, line.getLineTitle(),
                    getString(R.string.txt_story_info, line.getDate(), line.getDistance(), photos, notes)));
        }
        ListView list = (ListView) findViewById(R.id.lv_story);
        list.setEmptyView(findViewById(R.id.tv_story_empty));
        list.setAdapter(TraceLineActivity.adapter(this, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type 0 and the md5 under "linename" tell TraceLineActivity which story to open.
                startActivity(new Intent(ShowFootListV2.this, TraceLineActivity.class).putExtra("type", 0)
                        .putExtra("linename", lines.get(position).getTraceLineMd5()));
            }
        });
    }
}
