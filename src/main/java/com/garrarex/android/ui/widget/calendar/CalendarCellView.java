/*
 * Draws one day cell of a month calendar: a filled circle behind the day number and a text colour
 * chosen from the cell's flags. Callers set current-month, highlighted, pressed, performance-count
 * and range flags through setters; onDraw reads them together with the view's selected state on
 * each draw. The circle radius is 15dp, converted to pixels once in the constructor.
 */
package com.garrarex.android.ui.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.util.ScreenUtil;

public class CalendarCellView extends TextView {

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run before this body, so paint is already created here even though it
        // is declared further down.
        paint.setColor(getResources().getColor(2131492909));
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        circleRadius = ScreenUtil.dip2px(AppContext.getInstance(),15);
    }

    private boolean currentMonth = false;
    private boolean highlighted = false;
    private int performanceCount = 0;
    private MonthCellDescriptor.RangeState rangeState = MonthCellDescriptor.RangeState.NONE;

    public int getPerformanceCount() {
        return performanceCount;
    }

    /**
     * Pixel radius shared by all three circles drawn in onDraw.
     */
    private int circleRadius = 0;
    private boolean pressed = false;

    private static final int[] STATE_SELECTABLE = { 2130772322 };

    private static final int[] STATE_CURRENT_MONTH = { 2130772323 };

    private static final int[] STATE_TODAY = { 2130772324 };

    private static final int[] STATE_HIGHLIGHTED = { 2130772328 };

    private static final int[] STATE_RANGE_FIRST = { 2130772325 };

    private static final int[] STATE_RANGE_MIDDLE = { 2130772326 };

    private static final int[] STATE_RANGE_LAST = { 2130772327 };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }

    private Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        // The highlight circle is drawn first; a selected or pressed circle uses the same centre
        // and radius, so it paints over it.
        if (highlighted) {
            paint.setColor(0xffff9105);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
        }
        if (isSelected()) {
            paint.setColor(0xffff5521);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
        } else if (pressed) {
            paint.setColor(0xffe6e6e6);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
        }
        // Selected cells get white text; unselected cells get black when they have performances,
        // grey otherwise.
        if (performanceCount != 0 && !isSelected() && currentMonth) {
            setTextColor(Color.BLACK);
        } else if (performanceCount != 0 && isSelected()) {
            setTextColor(Color.WHITE);
        } else if (performanceCount == 0 && isSelected()) {
            setTextColor(Color.WHITE);
        } else if (performanceCount == 0 && !isSelected()) {
            setTextColor(0xffb2b2b2);
        }
        // Days outside the current month are always grey, overriding any colour chosen above.
        if (!currentMonth) {
            setTextColor(0xffb2b2b2);
        }

        super.onDraw(canvas);
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
        refreshDrawableState();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refreshDrawableState();
    }

    /**
     * No invalidate here, so the new count only shows after the next redraw.
     */
    public void setPerformanceCount(int performanceCount) {
        this.performanceCount = performanceCount;
    }

    public void setPress(boolean pressed) {
        this.pressed = pressed;
    }

    public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
        this.rangeState = rangeState;
        refreshDrawableState();
    }

    public void setSelectable(boolean selectable) {
        refreshDrawableState();
    }

    public void setToday(boolean today) {
        refreshDrawableState();
    }
}
