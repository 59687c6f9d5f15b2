/*
 * Sends performance requests: filtered lists, statistics over a from-to range, details, kinds and
 * genres, similar shows, ticket feedback, surrounding recommendations, and three log calls. Each
 * method builds an HttpRequest, adds its parameters and hands it to the shared HTTP service. The
 * detail and similar calls fill the performance id into a ":id" placeholder. The log methods pass
 * no listener, so nothing comes back to their callers.
 */
package com.garrarex.android.module;

import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.cache.CacheTime;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class PerformanceModule {

	public static void getPerformanceList(String[] district, int page, int per,
			String sort, String[] dates, String kind, String genre, HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/performances", HttpMethod.GET);
		// district is always added, even when it is null, while kind, genre and dates below are
		// added only when they are non-null.
		httpRequest.addParam("district", district);
		httpRequest.addParam("page", "" + page);
		httpRequest.addParam("per", "" + per);
        if (kind != null) httpRequest.addParam("kind", kind);
        if (genre != null) httpRequest.addParam("genre", genre);
		// The sort argument goes out under the name order_by.
		httpRequest.addParam("order_by", sort);
		if (dates != null) {
			httpRequest.addParam("dates", dates);
		}
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        // The event is recorded only for the first page, so loading later pages does not repeat
        // it.
        if (page == 1) {
            AnalyticsHelper.onEvent("show_performance");
        }
	}

	public static void getPerformanceToCalendar(String[] district,
			String from, String to, HttpListener httpListener) {
		HttpRequest request = new HttpRequest("https://showtickets.example/api/performances/statistics", HttpMethod.GET);
		// A null district sends no district parameter. One entry goes as a single value and
		// several go as an array; for example, {"a"} sends the plain value "a".
		if (district != null) {
			if (district.length == 1) {
				request.addParam("district", district[0]);
			} else {
				request.addParam("district", district);
			}
		}
		request.addParam("from", from);
		request.addParam("to", to);
		HttpFactory.getHttpService().sendRequest(request, httpListener);
	}

	public static void getPerformanceDetail(String perId,
			HttpListener httpListener) {
		String apiUrl = "https://showtickets.example/api/performances/:id";
		apiUrl = apiUrl.replaceAll(":id", perId);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		// Sets the cache time to CacheTime.NONE, which no other request in this file does; only
		// the detail call overrides the request's default cache time.
		httpRequest.setCacheTime(CacheTime.NONE);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

	public static void getPerformancesKinds(HttpListener listener) {
		String apiUrl = "https://showtickets.example/api/performances/kinds";
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

    public static void getPerformanceGenres(HttpListener listener) {
        String apiUrl = "https://showtickets.example/api/performances/genres";
        HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

	public static void getSimilarPerformance(String id, String[] district, HttpListener listener) {
		String apiUrl = "https://showtickets.example/api/performances/:id/similar";
		apiUrl = apiUrl.replaceAll(":id", id);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
        // Without a district, the similar list is requested by id alone.
        if (district != null) {
            httpRequest.addParam("district", district);
        }
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * All seven values go out as POST parameters under their own names; quantity and price are
	 * passed in already as text.
	 */
	public static void needTicketFeedBack(String perId, String ticket_setting_id, String quantity,
	                                      String area, String price, String cellphone, String content, HttpListener listener) {
		String apiUrl = "https://showtickets.example/api/need_ticket_feed_backs";
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.POST);
		httpRequest.addParam("performance_id", perId);
		httpRequest.addParam("ticket_setting_id", ticket_setting_id);
		httpRequest.addParam("quantity", quantity);
		httpRequest.addParam("area", area);
		httpRequest.addParam("cellphone", cellphone);
		httpRequest.addParam("price", price);
		httpRequest.addParam("content", content);

		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

     public static void getSurroundingRecommendations(String scene_id, HttpListener listener) {
            String apiUrl = "https://showtickets.example/api/surrounding_recommendations";
            HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
            httpRequest.addParam("scene_id", scene_id);
            HttpFactory.getHttpService().sendRequest(httpRequest, listener);
        }

    /**
     * The log calls all GET the same log URL and are told apart by the type parameter. Here type
     * is fixed to "filter", and the style goes as filtername.
     */
    public static void logSelectedFilter(String style) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/log",
                HttpMethod.GET);
        httpRequest.addParam("type", "filter");
        httpRequest.addParam("filtername", style);
        // A null listener is passed, so no result reaches the caller.
        HttpFactory.getHttpService().sendRequest(httpRequest, null);
    }

    public static void logSimilarPerfClick(String id) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/log",
                HttpMethod.GET);
        httpRequest.addParam("type", "similarshow");
        httpRequest.addParam("showid", id);
        HttpFactory.getHttpService().sendRequest(httpRequest, null);
    }

    public static void logInterestingClick(String id, String interesting) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/log",
                HttpMethod.GET);
        // Unlike the other two log calls, the type value here comes from the caller.
        httpRequest.addParam("type", interesting);
        httpRequest.addParam("showid", id);
        HttpFactory.getHttpService().sendRequest(httpRequest, null);
    }
}
