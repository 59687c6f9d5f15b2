/*
 * Requests musician data: the recommended and followed lists, one musician's performances, and
 * following or unfollowing a musician. Each method builds an HttpRequest and then either fills the
 * musician id into a ":musician_id" URL placeholder or adds paging parameters. It sends the
 * request with the caller's listener through the shared HTTP service.
 */
package com.garrarex.android.module;

import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class MusicianModule {

	public static void getMusician(String type,int page,int per,HttpListener listener){
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/musicians/recommended", HttpMethod.GET);
		httpRequest.addParam("type", type);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	/**
	 * When ids is null, no "ids" parameter is sent. addParamInt is given an Integer[], so the
	 * int[] is boxed one element at a time; for example, {3, 7} becomes Integer[]{3, 7}. An empty
	 * array still passes through as an empty Integer[].
	 */
	public static void getFollowsMusician(int page,int per,int[]ids, HttpListener listener){
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/musicians/following", HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		if (ids !=null){
		    Integer[]boxedIds=new Integer[ids.length];
            for(int i=0;i<boxedIds.length;i++){
		         boxedIds[i]=ids[i];
            }
			httpRequest.addParamInt("ids", boxedIds);
		}
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	public static void getPerformances(String id,int page,HttpListener listener ){
		String apiUrl = "https://showtickets.example/api/musicians/:musician_id/performances";
		// replaceAll swaps the placeholder for the id, so id "42" gives
		// ".../musicians/42/performances".
		apiUrl = apiUrl.replaceAll(":musician_id", "" + id);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		httpRequest.addParam("page", "" + page);
		// The page size is fixed at 10 here, unlike the recommended and following lists, where the
		// caller picks per.
		httpRequest.addParam("per", "10");
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

    public static void follow(String id, HttpListener httpListener) {
        String apiUrl = "https://showtickets.example/api/musicians/:musician_id/follow";
        apiUrl = apiUrl.replaceAll(":musician_id", "" + id);
        HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
        // The event is recorded after the request is handed off, without regard to the response;
        // unFollow records nothing.
        AnalyticsHelper.onEvent("500_c_showdetail_follow_musician");
    }

    public static void unFollow(String id, HttpListener httpListener) {
        String apiUrl = "https://showtickets.example/api/musicians/:musician_id/follow";
        apiUrl = apiUrl.replaceAll(":musician_id", "" + id);
        HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.DELETE);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }
}
