/*
 * Builds the scene requests and sends them through the shared HttpService, each answer going to
 * the caller's listener. The two scene lists are paged by caller-given page and per, while a
 * scene's performances take only the page. Follow and unfollow hit the same path and differ only
 * in POST versus DELETE.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

/**
 * Scenes (venues): recommended and followed ones, their performances, follow and unfollow.
 */
public class SceneModule {

	public static void getScene(int page, int per, HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/scenes/recommended", HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void getFollowsScene(int page, int per, HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/scenes/following", HttpMethod.GET);
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void getPerformances(String id, int page, HttpListener listener) {
		String apiUrl = "https://showtickets.example/api/scenes/:scene_id/performances";
		// The id is concatenated with an empty string before the replace, so a null id becomes the
		// text null in the path instead of throwing.
		apiUrl = apiUrl.replace(":scene_id", "" + id);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		httpRequest.addParam("page", "" + page);
		// The page size is fixed at 10 here, whereas the two scene lists take per from their
		// caller.
		httpRequest.addParam("per", "10");
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void follow(String id, HttpListener httpListener) {
		String apiUrl = "https://showtickets.example/api/scenes/:id/follow";
		apiUrl = apiUrl.replace(":id", "" + id);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.POST);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

	public static void unFollow(String id, HttpListener httpListener) {
		String apiUrl = "https://showtickets.example/api/scenes/:id/follow";
		apiUrl = apiUrl.replace(":id", "" + id);
		// Same URL as follow; only the DELETE method makes this an unfollow.
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.DELETE);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}
}
