/*
 * Fetches city lists. The grouped list goes to the caller's listener, while the hot-city result is
 * posted on the default EventBus instead of being returned.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.event.SetCityActEvent;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class CitiesModule {

	/**
	 * Takes no listener; SetCityActEvent subscribers receive the response instead.
	 */
	public static void getHotCities() {
		HttpRequest httpRequest = new HttpRequest(StringUtils.appendString(
				"https://tickets.example", "/api/cities"), HttpMethod.GET);
		// Asks for 11 entries per page.
		httpRequest.addParam("per", "11");
		HttpFactory.getHttpService().sendRequest(httpRequest,
				new ApiHttpListener() {
					@Override
					public void onSuccess(ApiResponse response) {
						// The whole ApiResponse rides in the event, and parsing is left to the
						// subscriber.
						SetCityActEvent event = new SetCityActEvent(SetCityActEvent.GETED_HOT_CITY);
						event.response = response;
						EventBus.getDefault().post(event);
					}

					// Failures post nothing, so subscribers get no event on an error.
					@Override
					public void onFailure(HttpError error) {
					}
				});
	}
	
	public static void getCities(ApiHttpListenerEx listener) {
		HttpRequest httpRequest = new HttpRequest(StringUtils.appendString(
				"https://tickets.example", "/api/cities/grouped"), HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
}
