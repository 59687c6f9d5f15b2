/*
 * Event carrying a type code; HEADER_CHANGE is its only defined code.
 */
package com.garrarex.android.entity.event;

public class EditUserInfoActivityEvent extends BaseEvent {

	public static final int HEADER_CHANGE = 1;

	public EditUserInfoActivityEvent(int evType) {
		super(evType);
	}
}
