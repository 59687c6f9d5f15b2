/*
 * Serves both modes of a day calendar through one CustomViewPager. The month adapter pages through
 * MONTH_COUNT months from the first of this month. The week adapter pages through weekCount weeks,
 * each starting on a Sunday, from firstWeek. hideCalendar and showCalendar swap adapters and move
 * to the page holding the chosen day. Both adapters draw cells from the shared counts map and
 * selectedDate, so setDatas and a day tap only refill the pages now attached to the pager. The
 * title is rebuilt from the current adapter and item after every page change or swap.
 */
package com.garrarex.android.ui.widget.calendar2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrarex.android.entity.CalendarEntity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drives the calendar of CalendarActivity2: month pages from this month to five months ahead,
 * days with performances in black, the chosen day circled. hideCalendar folds it to the week of
 * the chosen day (one row, paged by week), showCalendar opens the month view again. The title
 * button shows the city label and the month shown.
 */
public class CalendarAdapter {

    public interface OnDateSelectListener {
        void selectMonthDate(Date date);

        void selectWeekDate(Date date);
    }

    /**
     * This month and the five after it, the span whose counts CalendarActivity2 loads.
     */
    private static final int MONTH_COUNT = 6;

    /**
     * Fixed 24 hours. Days around a daylight saving change are longer or shorter, which
     * daysFromFirstWeek absorbs by rounding.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final int COLOR_SELECTED = 0xffff5521;
    private static final int COLOR_NO_PERFORMANCE = 0xffb2b2b2;

    private final Context context;
    private final Button title;
    private final CustomViewPager pager;
    private final String cityLabel;
    /**
     * The first day of the current month at midnight, which is month page 0.
     */
    private final Calendar firstMonth;
    /**
     * The Sunday on or before firstMonth, which is week page 0.
     */
    private final Calendar firstWeek;
    private final int weekCount;
    /**
     * Keyed by the "yyyy-MM-dd" text that bindDay builds with dayFormat, so entity dates must use
     * the same form to be found.
     */
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    /**
     * Locale.US keeps the formatted digits ASCII whatever the device locale, so the lookup keys
     * stay comparable.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy.MM", Locale.US);
    private final DaysAdapter monthAdapter = new DaysAdapter(true);
    private final DaysAdapter weekAdapter = new DaysAdapter(false);
    /**
     * Always a midnight time, so equals against cell dates stepped from midnight works.
     */
    private Date selectedDate;
    private OnDateSelectListener listener;

    /**
     * headerContent is the list's placeholder under the calendar; the pager keeps its height
     * (CustomViewPager.addHeader).
     */
    public CalendarAdapter(Context context, Button title, CustomViewPager pager, String cityLabel, View headerContent) {
        this.context = context;
        this.title = title;
        this.pager = pager;
        this.cityLabel = cityLabel;

        // Clearing the clock fields makes today compare equal to the calendar's own day cells.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        selectedDate = today.getTime();

        firstMonth = (Calendar) today.clone();
        firstMonth.set(Calendar.DAY_OF_MONTH, 1);
        // For example, if the month starts on a Wednesday, firstWeek is the Sunday three days
        // before it.
        firstWeek = weekStart(firstMonth);
        Calendar end = (Calendar) firstMonth.clone();
        end.add(Calendar.MONTH, MONTH_COUNT);
        // The end is the first day of the month after the span. If it lies 186 days after
        // firstWeek, 186 / 7 = 26, and adding 1 gives 27 week pages, which includes the week that
        // holds the end.
        weekCount = daysFromFirstWeek(end.getTime()) / 7 + 1;

        // Swiping either adapter changes the current item, so the title follows the page shown.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        updateTitle();
    }

    public PagerAdapter getMonthAdapter() {
        return monthAdapter;
    }

    public void setDatas(List<CalendarEntity> datas) {
        // Replaces all counts. When a date appears twice, the later entity wins.
        counts.clear();
        for (CalendarEntity entity : datas) {
            counts.put(entity.getDate(), entity.getCount());
        }
        refreshPages();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Folds the calendar to one week: that of weekOf, or of the chosen day when null. onHidden,
     * when given, runs once the week is shown.
     */
    public void hideCalendar(Date weekOf, Runnable onHidden) {
        // If the week view is already showing, the pager keeps its current week and weekOf is
        // ignored.
        if (pager.getAdapter() != weekAdapter) {
            pager.setAdapter(weekAdapter);
            pager.setCurrentItem(weekIndex(weekOf != null ? weekOf : selectedDate), false);
            updateTitle();
        }
        // Runs whether or not a swap happened.
        if (onHidden != null) {
            onHidden.run();
        }
    }

    public void showCalendar() {
        if (pager.getAdapter() != monthAdapter) {
            pager.setAdapter(monthAdapter);
            Calendar c = Calendar.getInstance();
            c.setTime(selectedDate);
            // Counts months between the two. A first month of December (MONTH 11) and a chosen day
            // in the following February give 12 + 1 - 11 = 2.
            int index = (c.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                    + c.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
            // Clamped because a chosen day in the last week pages can fall beyond the six month
            // pages.
            pager.setCurrentItem(Math.max(0, Math.min(MONTH_COUNT - 1, index)), false);
            updateTitle();
        }
    }

    private int weekIndex(Date date) {
        int index = daysFromFirstWeek(date) / 7;
        // Dates outside the span are clamped to the first or last week instead of giving an
        // invalid page.
        return Math.max(0, Math.min(weekCount - 1, index));
    }

    /**
     * Rounded, so an hour of daylight saving time does not shift a day.
     */
    private int daysFromFirstWeek(Date date) {
        // A date 23 hours after firstWeek gives (23 + 12) / 24 = 1 day, not 0.
        return (int) ((date.getTime() - firstWeek.getTimeInMillis() + DAY / 2) / DAY);
    }

    private static Calendar weekStart(Calendar day) {
        Calendar c = (Calendar) day.clone();
        // Calendar.SUNDAY is 1. For a Wednesday (DAY_OF_WEEK 4), this adds 1 - 4 = -3 days.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        return c;
    }

    private void updateTitle() {
        Calendar shown;
        if (pager.getAdapter() == weekAdapter) {
            shown = (Calendar) firstWeek.clone();
            // The middle day of the week names its month.
            shown.add(Calendar.DAY_OF_MONTH, pager.getCurrentItem() * 7 + 3);
        } else {
            shown = (Calendar) firstMonth.clone();
            // The month page index is the number of months after firstMonth.
            shown.add(Calendar.MONTH, pager.getCurrentItem());
        }
        title.setText(cityLabel + " " + monthFormat.format(shown.getTime()));
    }

    private void refreshPages() {
        // Only attached pages are refilled. Pages created later are filled in instantiateItem, and
        // the Integer tag there gives each page's position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getTag() instanceof Integer) {
                ((DaysAdapter) pager.getAdapter()).fill((LinearLayout) page, (Integer) page.getTag());
            }
        }
    }

    private void onDayClick(Date date) {
        selectedDate = date;
        // Refilling redraws every attached page, which moves the circle off the previously chosen
        // day.
        refreshPages();
        if (listener != null) {
            // The callback type follows the mode shown at the time of the tap.
            if (pager.getAdapter() == weekAdapter) {
                listener.selectWeekDate(date);
            } else {
                listener.selectMonthDate(date);
            }
        }
    }

    /**
     * Pages of days: six week rows of one month each, or one week each.
     */
    private class DaysAdapter extends PagerAdapter {

        /**
         * True for month pages of six rows, false for week pages of one row.
         */
        private final boolean monthMode;

        DaysAdapter(boolean monthMode) {
            this.monthMode = monthMode;
        }

        @Override
        public int getCount() {
            return monthMode ? MONTH_COUNT : weekCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            float density = context.getResources().getDisplayMetrics().density;
            // The array is indexed by the Calendar constants SUNDAY through SATURDAY, so the loop
            // reads entries 1 to 7.
            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            LinearLayout names = new LinearLayout(context);
            for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
                TextView name = newCell(weekdays[d], (int) (28 * density));
                name.setTextColor(Color.GRAY);
                names.addView(name);
            }
            page.addView(names);
            for (int r = 0; r < (monthMode ? 6 : 1); r++) {
                LinearLayout row = new LinearLayout(context);
                for (int c = 0; c < 7; c++) {
                    row.addView(newCell("", (int) (40 * density)));
                }
                page.addView(row);
            }
            // The position tag lets refreshPages refill this page without asking the adapter.
            page.setTag(position);
            fill(page, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private TextView newCell(String text, int height) {
            TextView cell = new TextView(context);
            cell.setText(text);
            cell.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 shares the row equally among its seven cells.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
            return cell;
        }

        void fill(LinearLayout page, int position) {
            Calendar day;
            // Stays -1 in week mode, which marks every day of the row as shown.
            int month = -1;
            if (monthMode) {
                Calendar first = (Calendar) firstMonth.clone();
                first.add(Calendar.MONTH, position);
                month = first.get(Calendar.MONTH);
                // Six rows from the Sunday on or before the 1st cover any month, and fill blanks
                // the days of other months.
                day = weekStart(first);
            } else {
                day = (Calendar) firstWeek.clone();
                day.add(Calendar.DAY_OF_MONTH, position * 7);
            }
            // Starts at 1 because child 0 is the row of weekday names.
            for (int r = 1; r < page.getChildCount(); r++) {
                LinearLayout row = (LinearLayout) page.getChildAt(r);
                for (int c = 0; c < 7; c++) {
                    bindDay((TextView) row.getChildAt(c), day.getTime(), month == -1 || day.get(Calendar.MONTH) == month);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        private void bindDay(TextView cell, final Date date, boolean shown) {
            // Cells are reused when a page is refilled, so a hidden cell must also lose its
            // background and its click listener.
            if (!shown) {
                cell.setText("");
                cell.setBackgroundDrawable(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            cell.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            // A day missing from counts, or with a count of 0, is drawn grey.
            Integer count = counts.get(dayFormat.format(date));
            if (date.equals(selectedDate)) {
                cell.setBackgroundDrawable(new CircleDrawable());
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackgroundDrawable(null);
                cell.setTextColor(count != null && count > 0 ? Color.BLACK : COLOR_NO_PERFORMANCE);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClick(date);
                }
            });
        }
    }

    /**
     * The mark of the chosen day: a filled circle centred in the cell.
     */
    private static class CircleDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleDrawable() {
            paint.setColor(COLOR_SELECTED);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // In a 40 by 60 pixel cell, the radius is 40 × 0.4 = 16 pixels.
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) * 0.4f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The corners outside the circle are transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
