/*
 * Gson fills it from the home reply's "top" array; it has no value constructor, and its public
 * field names must match the reply's keys.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A page of the home banner. id holds the numeric tour id as text, or a web address when type is
 * 10. desc may hold two lines separated by "\r\n". Serializable, because the home data is cached.
 */
public class TopRecommendObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public int type;
    public String image;
    public String desc;

    public TopRecommendObject() {
    }
}
