/*
 * Holds one session's begin and end times as strings; nothing here parses them or checks their
 * order.
 */
package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * One session of a performance.
 */
public class Timetable implements Serializable {

    private String begin_at;
    private String end_at;

    public String getBegin_at() {
        return begin_at;
    }

    public String getEnd_at() {
        return end_at;
    }
}
