/*
 * Pairs a status code with the positional list of home-page sections. Both constructors and
 * setLists replace a null list with an empty one, so readers can index into it without a null
 * check.
 */
package com.alnora.ahjhs.total.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-page data. getLists() is read by position: 0 banner (List of TopRecommendObject),
 * 1 recommendations, 2 month/season destinations, 3 themes (List of ThemePlayObject), 9 voice
 * guides (List of CityOrCountryVoiceJSONObject); slots 4 to 8 are not read by the home screen.
 * The list is cached with ObjectOutputStream, so its elements must be Serializable.
 */
public class MainActivityDataReturn {
    public static final int STATUS_OK = 111;

    private int status;
    private List<Object> lists;

    public MainActivityDataReturn() {
        // A status of -1 marks a result that has not been filled.
        this(-1, null);
    }

    public MainActivityDataReturn(int status, List<Object> lists) {
        this.status = status;
        setLists(lists);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Never null. */
    public List<Object> getLists() {
        return lists;
    }

    public void setLists(List<Object> lists) {
        // A non-null list is kept as given, so later changes made by the caller show through
        // getLists.
        this.lists = lists == null ? new ArrayList<Object>() : lists;
    }
}
