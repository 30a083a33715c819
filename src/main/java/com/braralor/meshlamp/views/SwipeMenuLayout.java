/*
 * Lays out the first child at the full row width and the menu children in a row past its right
 * edge. It reveals them by scrolling the layout horizontally between 0 and the summed menu width.
 * onInterceptTouchEvent lets taps reach the children and takes a gesture over only once it moves
 * horizontally more than vertically and beyond the touch slop. onTouchEvent then follows the
 * finger, and on release the Scroller animates fully open or closed, stepped by computeScroll each
 * frame. The down, last and dragging fields are shared by both touch methods.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children (the menu buttons) sit to
 * its right, shown by swiping the row to the left. Taps go through to the children.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private final Scroller scroller;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        // The content is measured exactly at the row width, and the row height comes from the
        // content unless the parent fixes it.
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = content.getMeasuredHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        for (int i = 1; i < getChildCount(); i++) {
            // The menu children are forced to the row height so they fill the row beside the
            // content.
            measureChild(getChildAt(i), widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, with a 1080 px row and two 200 px buttons, the content spans 0..1080
            // and the buttons span 1080..1280 and 1280..1480, off screen until the row is
            // scrolled.
            int w = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + w, b - t);
            left += w;
        }
    }

    /**
     * The summed menu width is also the largest scrollX allowed, meaning fully open.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Stops any open or close slide, so a new touch holds the row where it is.
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Requiring dx to exceed both the slop and dy leaves vertical scrolling to the
                // parent list. For example, with a slop of 16, a move of dx 30 and dy 10 starts a
                // drag.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Keeps the parent from intercepting the rest of this gesture once the row is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true takes the remaining events away from the children; until then they get
        // the taps.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // This is reached when no child consumed the down; returning true keeps the
                // gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A leftward move makes lastX - x positive and opens the row further. The result
                // is clamped to 0..menu width: with a 400 px menu, scroll 350 and an 80 px move
                // left, it is held at 400.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past halfway the row opens, otherwise it closes. For example, with a 400 px menu
                // at scroll 250, it slides the remaining 150 px over 250 ms.
                if (getScrollX() > getMenuWidth() / 2) {
                    scroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 250);
                    invalidate();
                } else {
                    smoothClose();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the slide runs; each step scrolls and asks for another
        // frame until it ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    /** Closes the menu at once. */
    public void quickClose() {
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    /** Closes the menu with a short slide. */
    public void smoothClose() {
        // Slides by -scrollX, so the row ends at 0 from wherever it is.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        invalidate();
    }
}
