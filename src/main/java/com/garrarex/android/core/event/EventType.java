/*
 * Lists the three outcomes an event can report: success, failure and cancel.
 */
package com.garrarex.android.core.event;

public enum EventType {

    SUCCESS,
    FAILURE,
    CANCEL

}
