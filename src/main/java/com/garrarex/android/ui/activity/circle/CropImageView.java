/*
 * Shows a drawable scaled to cover a cropWidth by cropHeight frame centred in the view and lets
 * the user drag it. Drag offsets are added to the centred position. getCropImage runs the same
 * drawImage layout on a bitmap the size of the frame, with the frame corner at 0,0, so the bitmap
 * holds what the frame shows.
 */
package com.garrarex.android.ui.activity.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Image cropper: the image moves under a fixed centred frame, and getCropImage() returns what the frame holds.
 */
public class CropImageView extends View {

    private Drawable drawable;
    private int cropWidth, cropHeight;
    private float offsetX, offsetY, lastX, lastY;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // A new image starts centred again.
        offsetX = offsetY = 0;
        invalidate();
    }

    private int frameLeft() {
        return (getWidth() - cropWidth) / 2;
    }

    private int frameTop() {
        return (getHeight() - cropHeight) / 2;
    }

    /** The image, scaled to cover the frame, at its place under the frame. */
    private void drawImage(Canvas canvas, float left, float top) {
        if (drawable == null) return;
        // Intrinsic sizes of zero or less, as for drawables without one, count as 1 so the scale
        // never divides by zero.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        // The larger ratio makes the image cover the frame on both axes. For a 400x200 image and a
        // 300x300 frame, scale = max(0.75, 1.5) = 1.5, giving 600x300 placed at x = left - 150.
        float scale = Math.max((float) cropWidth / w, (float) cropHeight / h);
        int dw = Math.round(w * scale), dh = Math.round(h * scale);
        int x = Math.round(left + (cropWidth - dw) / 2f + offsetX), y = Math.round(top + (cropHeight - dh) / 2f + offsetY);
        drawable.setBounds(x, y, x + dw, y + dh);
        drawable.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImage(canvas, frameLeft(), frameTop());
        canvas.drawRect(frameLeft(), frameTop(), frameLeft() + cropWidth, frameTop() + cropHeight, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            invalidate();
        }
        // Updated on every event, including the down event, so a drag measures from where the
        // finger touched and not from the previous gesture.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the gesture; otherwise the view would not get the later move
        // events.
        return true;
    }

    public Bitmap getCropImage() {
        // Bitmap.createBitmap rejects a zero width or height, so a frame not yet set yields a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, cropWidth), Math.max(1, cropHeight), Bitmap.Config.ARGB_8888);
        drawImage(new Canvas(bitmap), 0, 0);
        return bitmap;
    }
}
