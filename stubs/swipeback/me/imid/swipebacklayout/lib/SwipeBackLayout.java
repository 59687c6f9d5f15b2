// Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.SwipeBackLayout (not served by any
// registry): a FrameLayout put around an activity's content. When enabled, a horizontal drag that
// starts at the left edge slides the content right; let go past a third of the width and the
// activity finishes, otherwise the content slides back.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private boolean enabled = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    /** Moves the activity's decor content into this layout and this layout into the decor view. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        decor.removeView(child);
        addView(child);
        content = child;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                tracking = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Also reached when no child took the touch: the drag can start here too.
            onInterceptTouchEvent(ev);
            if (!dragging) {
                return tracking || super.onTouchEvent(ev);
            }
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the content moves, while the library also draws an edge shadow and a scrim.
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                dragging = tracking = false;
                // The library ends at 0.3 of the width and also on any rightward fling; this stub
                // checks only distance.
                if (dx > getWidth() / 3f) {
                    content.animate().translationX(getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                } else {
                    content.animate().translationX(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = tracking = false;
                content.animate().translationX(0);
                break;
        }
        return true;
    }
}
