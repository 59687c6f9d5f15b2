/*
 * Event carrying a type code; ADD_ADDRESS_EVENT is its only defined code.
 */
package com.garrarex.android.entity.event;

public class SettingAddressActivityEvent extends BaseEvent {

	public static final int ADD_ADDRESS_EVENT = 1;

	public SettingAddressActivityEvent(int evType) {
		super(evType);
	}

}
