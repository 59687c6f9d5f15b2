/*
 * Event carrying a type code; EVENT_LOAD_DATA, value 0, is its only defined code.
 */
package com.garrarex.android.entity.event;

public class EventMainActivityFragment extends BaseEvent {
	public static final int EVENT_LOAD_DATA = 0;

	public EventMainActivityFragment(int evType) {
		super(evType);
	}

}
