/*
 * Binds comment objects to rows showing the user name, time, text, score and a round head picture
 * loaded in the background. Rows are recycled while head pictures are still loading, so each head
 * view is tagged with its user id. A late picture is shown only if the tag still matches. Clicks
 * are wired on every bind, so the press flag and the listener take effect on rows bound after they
 * are set.
 */
package com.alnora.ahjhs.total.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ahjhs.total.model.CommentObject;
import com.alnora.ahjhs.total.model.OnRecyclerOnClickListener;

import java.util.List;

/**
 * Comment rows of the detail page (rv_comments) and of CommentActivity. The list is the caller's
 * own: it clears and refills it, then calls notifyDataSetChanged(). With setPress(true) a tap on
 * a row calls the listener with (position, list).
 */
public class DetailCommentAdapter extends RecyclerView.Adapter<DetailCommentAdapter.CommentViewHolder> {

    private final Context context;
    /**
     * Held by reference and not copied, so the caller's changes show after a notify.
     */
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
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_detail_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        CommentObject commentObject = list.get(position);
        holder.tv_user.setText(commentObject.getUser_name());
        holder.tv_time.setText(commentObject.getComment_time());
        holder.tv_content.setText(commentObject.getContent());
        holder.rb_score.setRating(commentObject.getScore());
        // The default icon goes in first, so a recycled row does not show the previous user's
        // head.
        holder.iv_head.setImageResource(R.drawable.icon);
        final ImageView head = holder.iv_head;
        final Integer userId = commentObject.getUser_id();
        head.setTag(userId);
        MyApp.getInstance().downloadHeadImage(commentObject.getUser_id(), head, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                // View.post runs the update on the UI thread, whatever thread the callback comes
                // on.
                head.post(new Runnable() {
                    @Override
                    public void run() {
                        // Suppose the row was rebound from user 7 to user 9 before user 7's
                        // picture arrived. The tag is then 9, and the late picture is dropped.
                        if (userId.equals(head.getTag())) {
                            head.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bmp));
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });

        if (press) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerOnClickListener != null) {
                        // The list is passed along so the listener can fetch the tapped comment by
                        // its position.
                        onRecyclerOnClickListener.onRecyclerOnClick(holder.getAdapterPosition(), list);
                    }
                }
            });
        } else {
            // setOnClickListener marks a view clickable even when given null, so clickable is
            // turned off after it. Together these undo a listener left by an earlier bind with
            // press on.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return list == null ? 0 : list.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_head;
        public TextView tv_user, tv_time, tv_content;
        public RatingBar rb_score;

        public CommentViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_user = (TextView) itemView.findViewById(R.id.tv_user);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rb_score = (RatingBar) itemView.findViewById(R.id.rb_score);
        }
    }
}
