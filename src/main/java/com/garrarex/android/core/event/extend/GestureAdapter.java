package com.garrarex.android.core.event.extend;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that tells vertical flings apart: a fling down calls onFlingBottom, a fling up
 * onFlingUp. Both do nothing and return false unless overridden.
 */
public class GestureAdapter extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A missing start or end event is not handled.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Horizontal or exactly diagonal flings are left alone; e.g. dx 30, dy -80 calls
        // onFlingUp, since y grows downward.
        if (Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        return dy > 0 ? onFlingBottom(e1, e2, velocityX, velocityY) : onFlingUp(e1, e2, velocityX, velocityY);
    }

    public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onFlingBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
