/*
 * Keeps the image view's height at a fixed ratio of its measured width, set through setScale.
 * After the normal measure pass it computes height = width × scale, truncated, e.g. width 400 at
 * scale 0.75 gives 300, and writes that into both the measured size and the layout params.
 */
package com.garrarex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    private float scale = 1.0f;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor turns on view-bounds adjustment.
        this.setAdjustViewBounds(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = (int) (getMeasuredWidth() * scale);
        // With no layout params yet, new ones are created holding the computed size.
        if (this.getLayoutParams() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.height = height;
            setLayoutParams(params);
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * scale));
        } else {
            // When the params already match, the measured size from super is left as is.
            if (width != this.getLayoutParams().width || height != this.getLayoutParams().height) {
                this.getLayoutParams().width = width;
                this.getLayoutParams().height = (int) (getMeasuredWidth() * scale);
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * scale));
            }
        }

    }


    /**
     * Does not request a layout, so a new scale takes effect on the next measure.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

}
