/*
 * Requests organizer data: the recommended and followed lists, one organizer's performances, and
 * following or unfollowing an organizer. Each method builds an HttpRequest and either adds paging
 * parameters or fills the organizer id into the URL. It sends the request with the caller's
 * listener through the shared HTTP service.
 */
package com.garrarex.android.module;

import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class OrganizerModule {

	public static void getOrganizer(int page,int per,HttpListener listener){
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/organizers/recommended", HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	public static void getFollowsOrganizer(int page,int per,HttpListener listener){
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/organizers/following", HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void getPerformances(String id,int page,HttpListener listener ){
		String apiUrl = "https://showtickets.example/api/organizers/:organizer_id/performances";
		// The id is converted with "" + id and fills the ":organizer_id" placeholder, so "8" gives
		// ".../organizers/8/performances". The page size is fixed at 10 below.
		apiUrl = apiUrl.replaceAll(":organizer_id", "" + id);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		httpRequest.addParam("page", "" + page);
		httpRequest.addParam("per", "10");
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

    public static void follow(String id, HttpListener httpListener) {
        String apiUrl = "https://showtickets.example/api/organizers/:id/follow";
        // The follow URL uses the shorter ":id" placeholder, which occurs only once in it, so "8"
        // gives ".../organizers/8/follow".
        apiUrl = apiUrl.replaceAll(":id", "" + id);
        HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        // The event is recorded after the request is handed to the service, without regard to the
        // response. unFollow sends DELETE to the same URL and records nothing.
        AnalyticsHelper.onEvent("follow_host");
    }

    public static void unFollow(String id, HttpListener httpListener) {
        String apiUrl = "https://showtickets.example/api/organizers/:id/follow";
        apiUrl = apiUrl.replaceAll(":id", "" + id);
        HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.DELETE);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
}
