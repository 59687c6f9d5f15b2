package com.garrarex.android.ui.widget.calendar;

/**
 * Describes a day cell of the month calendar; CalendarCellView takes its range state.
 */
public class MonthCellDescriptor {

    /**
     * Where a day lies in a selected range of days.
     */
    public enum RangeState {
        /**
         * FIRST and LAST mark the ends of the range, MIDDLE any day between them.
         */
        NONE, FIRST, MIDDLE, LAST
    }
}
