/*
 * Fetches the landing page data with one GET that has no parameters; StringUtils.appendString
 * builds its URL by joining the host and the path, and the caller's listener goes to the HTTP
 * service.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.util.StringUtils;

public class LandingPageModule {

	public static void getData(HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest(StringUtils
				.appendString("https://showtickets.example", "/api/landing_page"),
				HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

	}
}
