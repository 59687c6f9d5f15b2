/*
 * Requests banners and tags the request with src=app. When the user's stored city list parses to a
 * non-empty array, the request is scoped to its first city.
 */
package com.garrarex.android.module;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.Config;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

public class BannerModule {

	public static void getBanners(ApiHttpListenerEx listener) {
		HttpRequest httpRequest = new HttpRequest(StringUtils
				.appendString("https://tickets.example", "/api/banners"), HttpMethod.GET);
		// Read as a JSON string array; the default is null when the key is absent.
		String cities = Config.getUserConfig().getString("config_selected_city_list2",
				null);
		String[] cityArray = GsonUtils.fromJson(cities, new TypeToken<String[]>() {
		}.getType());
		// Only the first city is sent, e.g. ["A","B"] sends cities=A; with no cities the parameter
		// is left out.
		if (cityArray != null && cityArray.length > 0) {
			httpRequest.addParam("cities", cityArray[0]);
		}
		httpRequest.addParam("src", "app");
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

}
