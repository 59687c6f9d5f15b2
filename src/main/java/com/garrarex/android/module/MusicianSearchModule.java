/*
 * Runs a search with one GET whose URL ends in "?" followed by the caller's types text, verbatim.
 * Because of that, types must already be in query-string form. per, page and q are attached
 * separately through addParam before the request is sent with the caller's listener.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class MusicianSearchModule {


	public static void getData( int per,int page,String q,String types, HttpListener httpListener){

		String api="https://showtickets.example/api/search?"+types;
		HttpRequest httpRequest = new HttpRequest(api, HttpMethod.GET);
		httpRequest.addParam("per", String.valueOf(per));
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("q", q);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}
}
