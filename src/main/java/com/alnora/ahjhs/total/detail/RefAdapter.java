/*
 * Shows each reference as a plain TextView row built in code rather than inflated. Each row's
 * display text and click target both come from the same RefObject. The adapter reads the list it
 * was given at every bind and every count, so the caller owns that list and must notify the
 * adapter after changing it. A null list counts as empty.
 */
package com.alnora.ahjhs.total.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.ahjhs.WebViewWindow;
import com.alnora.ahjhs.data.RefObject;

import java.util.List;

/**
 * Reference rows (sources) of the detail page (rv_ref): the title, else the link; a row with a
 * link opens it in WebViewWindow. A blank new RefObject() is added by DetailActivity when there
 * are no references and renders as an empty row.
 */
public class RefAdapter extends RecyclerView.Adapter<RefAdapter.RefViewHolder> {

    private final List<RefObject> list;

    public RefAdapter(List<RefObject> list) {
        this.list = list;
    }

    @Override
    public RefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // RecyclerView.LayoutParams make the row span the list width and grow with its text.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RefViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RefViewHolder holder, int position) {
        final RefObject ref = list.get(position);
        // hasUrl decides both the fallback text and whether the row is clickable; an empty URL is
        // treated like no URL.
        final boolean hasUrl = ref.url != null && !ref.url.isEmpty();
        holder.textView.setText(ref.title != null && !ref.title.isEmpty() ? ref.title : hasUrl ? ref.url : "");
        // Setting null when there is no link matters because holders are recycled. Without it, a
        // row that earlier showed a linked reference would still open the old URL.
        holder.textView.setOnClickListener(!hasUrl ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), WebViewWindow.class);
                intent.putExtra(WebViewWindow.EXTRA_TITLE, ref.title);
                intent.putExtra(WebViewWindow.EXTRA_URL, ref.url);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class RefViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RefViewHolder(View itemView) {
            super(itemView);
            // The item view is the TextView itself, as created in onCreateViewHolder, so this cast
            // always holds for views from this adapter.
            textView = (TextView) itemView;
        }
    }
}
