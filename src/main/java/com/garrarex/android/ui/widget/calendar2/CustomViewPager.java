package com.garrarex.android.ui.widget.calendar2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager as tall as its tallest page, so the calendar can shrink to one week and grow back.
 * A header added with addHeader (the list's placeholder under the calendar) follows its height.
 */
public class CustomViewPager extends ViewPager {

    private View header;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeader(View header) {
        this.header = header;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height from the parent is kept as given.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page take its natural height, e.g. one week row rather
                // than six.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Only existing pages are measured. With none, the pager is 0 tall.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a height change updates the header; a width change alone does not.
        if (header != null && h != oldh) {
            // Posted: the header belongs to another view tree that may be in layout now.
            post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = header.getLayoutParams();
                    // The height is read when the task runs, so the header gets the latest value.
                    lp.height = getHeight();
                    header.setLayoutParams(lp);
                }
            });
        }
    }
}
