/*
 * Event carrying a type code; SHOW_LOADING is its only defined code.
 */
package com.garrarex.android.entity.event;

public class ShareEntityEvent extends BaseEvent {

	public static final int SHOW_LOADING = 1;

	public ShareEntityEvent(int evType) {
		super(evType);
	}

}
