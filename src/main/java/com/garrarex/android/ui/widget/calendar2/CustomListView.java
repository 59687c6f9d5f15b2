/*
 * Reports two scroll transitions of a list to one listener. The list reporting its own scrolls to
 * itself in onScroll lets it tell when the first row stops being fully shown, which is reported
 * with the finger's last vertical speed, and when that row is fully shown again. onTouchEvent
 * samples the speed with a VelocityTracker that lives from the first event to the finger's up or
 * cancel. Callbacks fire only when the at-top state flips, not on every scroll.
 */
package com.garrarex.android.ui.widget.calendar2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView under the calendar that tells its listener when the list leaves its top (scrolled up)
 * and when its first row is fully shown again.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    public interface scrollListener {
        void onScrollUp(int lastYVelocity);

        void firstChildVisible();
    }

    private scrollListener listener;
    private VelocityTracker velocityTracker;
    private int lastYVelocity;
    /**
     * Starts true, so the first callback can only be onScrollUp.
     */
    private boolean atTop = true;

    public CustomListView(Context context) {
        super(context);
        // The list holds one scroll listener, so a later setOnScrollListener call would replace
        // this one and stop the callbacks.
        setOnScrollListener(this);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setListener(scrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The velocity is in pixels per second and is negative while the finger moves up.
            velocityTracker.computeCurrentVelocity(1000);
            lastYVelocity = (int) velocityTracker.getYVelocity();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Recycled at the end of each gesture. The next touch obtains a fresh tracker, and
            // lastYVelocity keeps the last value measured.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list counts as at top. Otherwise the first item must be item 0 with its top
        // edge not above the list's top.
        boolean top = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
        // Notifies only on a change from the previous scroll, so a list that stays at top or stays
        // scrolled reports nothing more.
        if (top != atTop && listener != null) {
            if (top) {
                listener.firstChildVisible();
            } else {
                listener.onScrollUp(lastYVelocity);
            }
        }
        atTop = top;
    }
}
