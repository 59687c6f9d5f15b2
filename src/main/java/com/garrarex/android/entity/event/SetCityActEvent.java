/*
 * Event carrying a raw ApiResponse; CitiesModule posts it with GETED_HOT_CITY after a hot-city
 * request succeeds.
 */
package com.garrarex.android.entity.event;

import com.garrarex.android.core.http.response.ApiResponse;

public class SetCityActEvent extends BaseEvent {

	public static final int GETED_HOT_CITY = 1;

	public ApiResponse response;

	public SetCityActEvent(int evType) {
		super(evType);
	}

}
