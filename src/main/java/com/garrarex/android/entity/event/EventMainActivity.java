/*
 * Event with three type codes, 0 to 2, plus an optional public city string.
 */
package com.garrarex.android.entity.event;

public class EventMainActivity extends BaseEvent {
	
	public static final int CITY_SELECT = 0;
	public static final int FEED_BACK_SUCCESS = 1;
	public static final int JPUSH_RECE = 2;

	public String selectCity;
	
	public EventMainActivity(int type) {
		super(type);
	}

	/**
	 * Returns this so the city can be set while posting, e.g. new
	 * EventMainActivity(CITY_SELECT).setCity(name).
	 */
	public EventMainActivity setCity(String city) {
		selectCity = city;
		return this;
	}
}
