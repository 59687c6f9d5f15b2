/*
 * Fetches one feature by id: the id replaces :id in the item path, e.g. id 5 ends the path in
 * features/5.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class FeatureModule {
	public static void getFeature(String id,
								  HttpListener httpListener) {
		String apiUrl = "https://tickets.example/api/features";
		apiUrl = apiUrl + "/:id";
		// Only the appended :id matches, because the colon in the scheme is followed by a slash.
		apiUrl = apiUrl.replaceAll(":id", id);
		
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}
}
