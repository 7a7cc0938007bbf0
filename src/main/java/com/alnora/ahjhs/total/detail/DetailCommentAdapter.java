package com.alnora.ahjhs.total.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.ahjhs.total.model.CommentObject;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;

import java.util.List;

/**
 * Comment rows of the detail page (rv_comments). The list is the caller's own: it clears and
 * refills it, then calls notifyDataSetChanged(). With setPress(true) a tap on a row calls the
 * listener with (position, list).
 */
public class DetailCommentAdapter extends RecyclerView.Adapter<DetailCommentAdapter.CommentViewHolder> {

    private final Context context;
    private final List<CommentObject> list;
    private boolean press = false;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public DetailCommentAdapter(Context context, List<CommentObject> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Whether rows react to taps.
     */
    public void setPress(boolean press) {
        this.press = press;
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // GAP: comment row layout (avatar, user name, rating, time, text); a plain two-line row
        // is built in code meanwhile
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = dp2px(8);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvTitle = new TextView(parent.getContext());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(tvTitle);

        TextView tvContent = new TextView(parent.getContext());
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.addView(tvContent);

        return new CommentViewHolder(row, tvTitle, tvContent);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        CommentObject commentObject = list.get(position);
        String userName = commentObject.getUser_name() == null ? "" : commentObject.getUser_name();
        String time = commentObject.getComment_time() == null ? "" : commentObject.getComment_time();
        holder.tv_title.setText(time.length() > 0 ? userName + "  " + time : userName);
        holder.tv_content.setText(commentObject.getContent() == null ? "" : commentObject.getContent());

        if (press) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerOnClickListener != null) {
                        onRecyclerOnClickListener.onRecyclerOnClick(holder.getAdapterPosition(), list);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private int dp2px(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_content;

        public CommentViewHolder(View itemView, TextView tv_title, TextView tv_content) {
            super(itemView);
            this.tv_title = tv_title;
            this.tv_content = tv_content;
        }
    }
}
