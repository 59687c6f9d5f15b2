// Stand-in for com.obtedor.parallaxlistview.ParallaxScollListView (not served by any registry): a
// ListView whose header images grow when the list is pulled down past its top (up to
// setViewsBounds times their height) and shrink back when the finger lets go.
package com.obtedor.parallaxlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class ParallaxScollListView extends ListView {

    private ImageView[] images = new ImageView[0];
    private int[] heights;
    private double zoomRatio = 1;

    public ParallaxScollListView(Context context) {
        super(context);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The header images that zoom on over-scroll. */
    public void setParallaxImageView(ImageView... views) {
        images = views;
        heights = null;
    }

    /** How far the images may grow: maximum height = zoomRatio * their laid-out height. */
    public void setViewsBounds(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaY < 0 && captureHeights()) {
            int grown = images[0].getHeight() - heights[0];
            int max = (int) (heights[0] * (zoomRatio - 1));
            if (grown < max) {
                setGrowth(Math.min(max, grown - deltaY / 2));
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && heights != null) {
            int grown = images[0].getHeight() - heights[0];
            if (grown > 0) {
                ValueAnimator back = ValueAnimator.ofInt(grown, 0);
                back.setDuration(200);
                back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setGrowth((Integer) animation.getAnimatedValue());
                    }
                });
                back.start();
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Records the images' normal heights once they are laid out; false until then. */
    private boolean captureHeights() {
        if (images.length == 0) {
            return false;
        }
        if (heights == null) {
            int[] h = new int[images.length];
            for (int i = 0; i < images.length; i++) {
                h[i] = images[i].getHeight();
                if (h[i] <= 0) {
                    return false;
                }
            }
            heights = h;
        }
        return true;
    }

    private void setGrowth(int growth) {
        for (int i = 0; i < images.length; i++) {
            ViewGroup.LayoutParams lp = images[i].getLayoutParams();
            lp.height = heights[i] + growth;
            images[i].setLayoutParams(lp);
        }
    }
}
