/*
 * Builds the coupon requests: a paged list, a paged list for one performance filtered by status,
 * and a summary for one performance.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class CouponModule {

	/**
	 * page and per go out as decimal text, e.g. page 1 and per 20 become page=1 and per=20.
	 */
	public static void getCoupons(int page, int per,
			HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/coupons",
				HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void getCouponsForTicket(String performance_id,
			int page, int per, String status, HttpListener listener) {
		// performance_id is concatenated raw into the query string, while page, per and status go
		// through addParam.
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/coupons" + "?performance_id=" + performance_id,
				HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		httpRequest.addParam("status", status);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * Sends pid under the performance_id parameter; the summary reaches the caller through the
	 * listener.
	 */
	public static void getSummaryByPerformId(String pid,
			HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest(
				"https://tickets.example/api/coupons/summary" + "?performance_id=",
				HttpMethod.GET);
		httpRequest.addParam("performance_id", pid);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}
}
