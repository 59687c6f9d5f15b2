/*
 * Sizes the image view so its height follows the drawable's aspect ratio at whatever width the
 * parent offers. Each measure pass re-reads the drawable's intrinsic size, then scales the height
 * from the width.
 */
package com.garrarex.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoAdjustHeightImageView extends ImageView {
    private int intrinsicHeight, intrinsicWidth;

    public AutoAdjustHeightImageView(Context context) {
        super(context);
        updateIntrinsicSize();
    }

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateIntrinsicSize();
    }

    /**
     * Keeps the previous intrinsic size when there is no drawable, so clearing the image does not
     * reset it.
     */
    private void updateIntrinsicSize(){
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            intrinsicWidth = drawable.getIntrinsicWidth();
            intrinsicHeight = drawable.getIntrinsicHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateIntrinsicSize();
        if (intrinsicWidth == 0 || intrinsicWidth == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // Integer math multiplies before dividing, e.g. a 600x300 drawable at width 1080 gives
            // 300*1080/600 = 540.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, intrinsicHeight * width / intrinsicWidth);
        }
    }
}
