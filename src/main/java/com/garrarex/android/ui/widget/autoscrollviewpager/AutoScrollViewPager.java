/*
 * Advances a ViewPager on a timer. startAutoScroll stores the interval and posts a self-reposting
 * Runnable that moves one page on each run. stopAutoScroll removes it. When stopScrollWhenTouch is
 * set, dispatchTouchEvent stops the timer on the first finger down and restarts it on up or
 * cancel, but only if that touch was what stopped it.
 */
package com.garrarex.android.ui.widget.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page at a fixed interval once startAutoScroll is called, going
 * back to the first page after the last; optionally it pauses while a finger is on it.
 */
public class AutoScrollViewPager extends ViewPager {

    private int interval;
    private boolean autoScroll = false;
    private boolean stopScrollWhenTouch = false;
    /**
     * True only between a touch that paused a running scroll and that touch's end.
     */
    private boolean stoppedByTouch = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting from inside run keeps the chain going until removeCallbacks clears it.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls one page after delayTimeInMills and then again at that interval.
     */
    public void startAutoScroll(int delayTimeInMills) {
        interval = delayTimeInMills;
        autoScroll = true;
        // Removing first means a repeated start replaces the pending run rather than adding a
        // second chain, which would scroll twice per interval.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter, or with zero or one page, there is nothing to move to. The chain keeps
        // running and tries again next interval.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages and page 2 showing, next is 3, so the pager jumps to page 0 without
        // animation instead of sliding back across every page.
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // A touch while auto scroll is already off does not set stoppedByTouch, so lifting the
            // finger will not turn scrolling on.
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                // Resumes with a full interval before the next page, counted from the moment the
                // finger lifts.
                startAutoScroll(interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
