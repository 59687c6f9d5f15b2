/*
 * Decides per gesture whether the pull-to-refresh parent may take the touch. ACTION_DOWN records
 * where the finger landed and whether it landed on the visible scroll child. Each later
 * ACTION_MOVE compares the total horizontal and vertical travel since then. A mostly sideways drag
 * that started on the child is never intercepted, and every other case goes to
 * SwipeRefreshLayout's own logic.
 */
package com.garrarex.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * SwipeRefreshLayout that leaves horizontal drags which start on its scroll child (the banner
 * pager) to that child instead of taking them as a pull.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollChild;
    private float startX;
    private float startY;
    /**
     * Set on each ACTION_DOWN and read by the moves of that same gesture.
     */
    private boolean startedOnChild;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChild(View scrollChild) {
        this.scrollChild = scrollChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                Rect rect = new Rect();
                // Raw coordinates are compared with the child's visible rectangle. A hidden or
                // unset child never counts as touched.
                startedOnChild = scrollChild != null && scrollChild.isShown()
                        && scrollChild.getGlobalVisibleRect(rect)
                        && rect.contains((int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the whole travel since the down event, not the last step. For example, dx
                // 30 and dy 10 returns false, so the pager keeps the drag.
                if (startedOnChild && Math.abs(ev.getX() - startX) > Math.abs(ev.getY() - startY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
