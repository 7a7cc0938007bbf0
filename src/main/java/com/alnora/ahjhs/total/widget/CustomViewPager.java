/*
 * Watches every touch before the normal ViewPager handling and keeps two readable fields: whether
 * a finger is down and when the last touch happened.
 */
package com.alnora.ahjhs.total.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that remembers whether a finger is on it and when it was last touched, so an
 * automatic page change can wait while the user is swiping.
 */
public class CustomViewPager extends ViewPager {
    private boolean isFingerInViewPager = false;
    private long lastTouchTimeMill = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getActionMasked drops the pointer index, so a second finger's POINTER_DOWN or POINTER_UP
        // falls to default and changes nothing.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isFingerInViewPager = true;
                lastTouchTimeMill = System.currentTimeMillis();
                break;
            // The release also stamps the time, so a reader can wait a while after a swipe ends,
            // for example until now minus getLastTouchTimeMill() exceeds its delay.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isFingerInViewPager = false;
                lastTouchTimeMill = System.currentTimeMillis();
                break;
            default:
                break;
        }
        // The event is always passed on, so paging works as in a plain ViewPager.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isFingerInViewPager() {
        return isFingerInViewPager;
    }

    /** System.currentTimeMillis() of the last touch event, 0 before any. */
    public long getLastTouchTimeMill() {
        return lastTouchTimeMill;
    }
}
