package com.alnora.ahjhs.total.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.ahjhs.data.RefObject;

import java.util.List;

/**
 * Reference rows (sources) of the detail page (rv_ref). A blank new RefObject() is added by
 * DetailActivity when there are no references and must render as an empty row.
 */
public class RefAdapter extends RecyclerView.Adapter<RefAdapter.RefViewHolder> {

    private final List<RefObject> list;

    public RefAdapter(List<RefObject> list) {
        this.list = list;
    }

    @Override
    public RefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RefViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RefViewHolder holder, int position) {
        // GAP: reference row (title / source / link of the RefObject, which has no fields yet);
        // a blank RefObject stays an empty row
        holder.textView.setText("");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class RefViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RefViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
