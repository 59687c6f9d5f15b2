/*
 * Splits its height into one equal slot per label and maps a touch's y position to a slot. The
 * field choose holds the highlighted slot and is shared by drawing and touch handling; -1 means
 * none. The listener fires only when the finger enters a new slot. The floating TextView is shown
 * while touching and hidden on release or cancel. Both the listener and the TextView are optional.
 */
package com.garrarex.android.ui.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index beside the city list ("顶" for the top, then A to Z). Touching or dragging
 * over it reports the letter under the finger and shows it in the floating text view.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"顶", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // One slot per label, e.g. a height of 540 px gives 20 px per label.
        float singleHeight = (float) getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        // The text fills 70% of a slot but never grows past 12 sp.
        paint.setTextSize(Math.min(singleHeight * 0.7f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xffff5521 : Color.GRAY);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits three quarters down the slot.
            float y = singleHeight * i + singleHeight * 0.75f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, y = 100 on a height of 540 gives 100/540*27 = 5, which is "B". The cast
        // truncates toward zero, so a point just above the top still gives 0, while larger
        // overshoots fall outside 0..26 and are skipped below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }
}
