/*
 * Sits between the scrolling content and the CoordinatorLayout in the nested-scrolling chain, so
 * every scroll goes up through it. It accepts the vertical nested scroll from the content and
 * opens its own nested scroll with its parent. Each pre-scroll is passed up first and then counted
 * by trackScroll, which fires onHide or onShow once per direction change. The no-type overloads of
 * both interfaces default to TYPE_TOUCH and forward to the typed versions. Fling and stop calls
 * are forwarded as well, so the toolbar keeps getting the whole scroll.
 */
package com.alnora.ahjhs.newmodule.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.NestedScrollingChild2;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout of a CoordinatorLayout screen (DetailActivity) that reports whether the page is
 * being scrolled up (onHide: content moves up, finger moves up) or down (onShow), once per change
 * and after a small distance, so the screen can hide and show its floating buttons.
 * <p>
 * It wraps the scrolling content (the RecyclerView) as a nested-scrolling parent that watches the
 * scroll and passes every nested scroll on to its own parent unchanged, so the CoordinatorLayout
 * (collapsing toolbar) still sees it.
 */
public class CoordinatorLinearLayout extends LinearLayout
        implements NestedScrollingParent2, NestedScrollingChild2 {

    /**
     * Receives onHide and onShow alternately, never twice in a row, because shown flips on each
     * call.
     */
    public interface OnCoordinatorLinearLayoutShowOrHideListener {
        void onShow();

        void onHide();
    }

    /** Scroll distance (px) in one direction needed before the state changes. */
    private final int threshold;

    /**
     * Records the axes accepted from the child below, which getNestedScrollAxes reports back.
     */
    private final NestedScrollingParentHelper parentHelper;
    /**
     * Talks to the ancestor above. Every dispatch and start call goes through it, and it returns
     * false when no parent has accepted.
     */
    private final NestedScrollingChildHelper childHelper;

    private OnCoordinatorLinearLayoutShowOrHideListener listener;

    /**
     * Starts true, so the first change that trackScroll can report is onHide.
     */
    private boolean shown = true;

    /** Distance scrolled in the current direction since the last change. */
    private int scrolledDistance = 0;

    public CoordinatorLinearLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Rounded down by the int cast, for example 20 × 2.75 = 55 px.
        threshold = (int) (20 * context.getResources().getDisplayMetrics().density);
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        // Calling this after the helpers are built enables child scrolling. The same call made
        // earlier from the framework constructor was skipped by the null check.
        setNestedScrollingEnabled(true);
    }

    public void setOnCoordinatorLinearLayoutShowOrHideListener(OnCoordinatorLinearLayoutShowOrHideListener listener) {
        this.listener = listener;
    }

    /**
     * Counts a vertical scroll step (dy > 0: content moves up) and reports a change of state.
     */
    void trackScroll(int dy) {
        if (dy == 0) {
            return;
        }
        // A change of direction starts counting again.
        if ((dy > 0 && scrolledDistance < 0) || (dy < 0 && scrolledDistance > 0)) {
            scrolledDistance = 0;
        }
        scrolledDistance += dy;
        // The comparison is strict, so exactly reaching the threshold does not change state.
        if (shown && scrolledDistance > threshold) {
            shown = false;
            scrolledDistance = 0;
            if (listener != null) {
                listener.onHide();
            }
        } else if (!shown && scrolledDistance < -threshold) {
            shown = true;
            scrolledDistance = 0;
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    // ---- nested scrolling parent: watch the content's scroll and pass it on ----

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical scrolls are taken. A horizontal-only scroll skips this view, and then
        // nothing reaches the CoordinatorLayout through it either.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        // Opens the chain to the ancestor here, so the dispatch calls made during the scroll have
        // a parent to reach. Without this step they return false and the toolbar stops reacting.
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        // Closes the ancestor's scroll of the same type, so touch and fling phases each end
        // cleanly.
        stopNestedScroll(type);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        // Passes the content's consumed and unconsumed amounts up unchanged, without an offset
        // array. Nothing is counted here, because the distance was already counted in the
        // pre-scroll.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // The ancestor writes what it takes into consumed, and the content reads that same array,
        // so the toolbar can collapse before the list moves. trackScroll then counts the full dy
        // the user asked for, whatever part the ancestor used.
        dispatchNestedPreScroll(dx, dy, consumed, null, type);
        // The type is not checked, so fling steps (TYPE_NON_TOUCH) also count toward hide and
        // show.
        trackScroll(dy);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Fling results come from the ancestor alone. This view never consumes a fling itself.
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    // ---- nested scrolling child: hand the scroll to the CoordinatorLayout ----

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Called by the framework constructor before the helper exists.
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Reports false while the helper is not yet built during construction.
        return childHelper != null && childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return childHelper.startNestedScroll(axes, type);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll(int type) {
        childHelper.stopNestedScroll(type);
    }

    @Override
    public void stopNestedScroll() {
        stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return childHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The helper stops any nested scroll still open toward the ancestor before the view leaves
        // the window.
        childHelper.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
