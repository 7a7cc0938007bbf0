/*
 * Plain holder for one decoded comment. DecodeJSONObject fills every field through the setters,
 * requires only comment_id, and gives the rest a default.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * One user comment on a tour object, as returned by the comment list request. Newer comments have
 * higher comment_id values.
 */
public class CommentObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private int comment_id;
    private int user_id;
    /**
     * The text fields start as "" so a new object never hands out null; the setters do not
     * normalise, so a null passed in is stored as it is.
     */
    private String user_name = "";
    private String content = "";
    private String comment_time = "";
    /**
     * Stays 0 when the reply has no score.
     */
    private int score;

    public CommentObject() {
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
