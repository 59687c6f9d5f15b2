/*
 * Event carrying a type code; DATA_CHANGE is its only defined code.
 */
package com.garrarex.android.entity.event;

public class CouponActivityEvent extends BaseEvent {

	public static final int DATA_CHANGE = 1;

	public CouponActivityEvent(int evType) {
		super(evType);
	}

}
