/*
 * Holds the login type and credentials. Every text setter turns null into "", and the value
 * constructor goes through those setters, so no text field holds null after construction or after
 * any setter call.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * The logged-in user. MyApp serializes it to the cache file "u"; being logged in means that file
 * exists. Text fields default to "" because callers compare them without null checks.
 */
public class UserObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has no setter and is fixed at construction; the no-arg constructor leaves it 0.
     */
    private int u_type;
    private String user_name = "";
    private String user_phone = "";
    private String user_email = "";
    /**
     * Stored as given, and read by ConnectServerObject.addComment for the request's credentials.
     */
    private String pw = "";

    public UserObject() {
    }

    public UserObject(int u_type, String user_name, String user_phone, String user_email, String pw) {
        this.u_type = u_type;
        // Uses the setters rather than direct assignment, so new UserObject(1, null, "x", null,
        // null) still yields "" for name, email and pw.
        setUser_name(user_name);
        setUser_phone(user_phone);
        setUser_email(user_email);
        setPw(pw);
    }

    public int getU_type() {
        return u_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name == null ? "" : user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone == null ? "" : user_phone;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email == null ? "" : user_email;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw == null ? "" : pw;
    }
}
