package com.garrarex.android.entity;

/**
 * One day of the performance calendar: the date (yyyy-MM-dd) and how many performances it has.
 */
public class CalendarEntity {

    /**
     * Kept as text. yyyy-MM-dd strings sort in date order, so comparing them as strings works.
     */
    private String date;
    private int count;

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }
}
