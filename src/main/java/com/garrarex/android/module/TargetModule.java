package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

/**
 * The page header of a musician, organizer or scene.
 */
public class TargetModule {

	/**
	 * type is "musician", "organizer" or "scene"; the path is its plural, e.g.
	 * /api/musicians/:id.
	 */
	public static void getTargetInfo(String id, String type, HttpListener listener) {
		// type and id go into the path as they are, so "scene" and 7 give /api/scenes/7.
		String apiUrl = "https://showtickets.example/api/" + type + "s/" + id;
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
}
