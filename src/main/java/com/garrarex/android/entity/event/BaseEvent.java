/*
 * Base for bus events, holding one integer type code; the constructor always overwrites the -1
 * initializer.
 */
package com.garrarex.android.entity.event;

public class BaseEvent {
	
	protected int evType = -1;

	public BaseEvent(int evType) {
		setEventType(evType);
	}

	public void setEventType(int evType) {
		this.evType = evType;
	}

	public int getEventType() {
		return evType;
	}
}
