/*
 * Event carrying a type code, either LANGUAGE_CHANGE or LOAD_ORDER as defined here.
 */
package com.garrarex.android.entity.event;

public class EventMeFragment extends BaseEvent {
	
	public static final int LANGUAGE_CHANGE = 1;
	public static final int LOAD_ORDER = 2;

	public EventMeFragment(int evType) {
		super(evType);
	}
}
