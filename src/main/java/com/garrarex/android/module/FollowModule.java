/*
 * Sends follow requests for performances. One GET pages through the follows, and the other methods
 * post or delete a want or interest mark for a single performance id. Every method builds an
 * HttpRequest, adds its parameters and hands it, with the caller's listener, to the shared HTTP
 * service. Two of the methods also record an analytics event.
 */
package com.garrarex.android.module;

import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class FollowModule {
    public static void getFollow(int page, HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/follows", HttpMethod.GET);
        // Concatenation turns the int page into its decimal text, so page 2 is sent as "2".
        httpRequest.addParam("page", "" + page);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

    public static void followWant(String pefId, HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/follows/want", HttpMethod.POST);
        httpRequest.addParam("performance_id", pefId);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
        // The event is recorded right after the request is handed to the service; nothing here
        // waits for or checks the response.
        AnalyticsHelper.onEvent("clc_will_go");
    }

    public static void followInterest(String pefId, HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/follows/interest", HttpMethod.POST);
        httpRequest.addParam("performance_id", pefId);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
        AnalyticsHelper.onEvent("500_c_showdetail_follow_show");
    }

    public static void followInterestDelete(String pefId, HttpListener listener) {
        // This uses the same path and parameter as followInterest, but DELETE removes the interest
        // mark, and no analytics event is recorded.
        HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/follows/interest", HttpMethod.DELETE);
        httpRequest.addParam("performance_id", pefId);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

}
