/*
 * Builds the article requests: a paged list, a single article, a like, and an open-article log
 * hit. Each request goes through HttpFactory's shared service.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.entity.Article;

public class ArticleModule {
	/**
	 * Both paging values go out as decimal text, e.g. per 10 and page 2 become per=10 and page=2.
	 */
	public static void getArticles(int per, int page, ApiHttpListener listener) {
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/news", HttpMethod.GET);
		httpRequest.addParam("per", String.valueOf(per));
		httpRequest.addParam("page", String.valueOf(page));
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void getArticle(String id, ApiHttpListener listener) {
		// replace swaps the literal :id text, e.g. id 7 ends the path in news/7.
		String url = "https://tickets.example/api/news/:id".replace(":id", id);
		HttpRequest httpRequest = new HttpRequest(url, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void likeArticle(Article article, HttpListener listener) {
		// Concatenating with an empty string turns the id into text before replace.
		String url = "https://tickets.example/api/news/:id/like".replace(":id",  article.getId() + "");
		HttpRequest httpRequest = new HttpRequest(url, HttpMethod.POST);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void sendOpenArticle(Article article) {
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/log", HttpMethod.GET);
		httpRequest.addParam("type", "article");
		httpRequest.addParam("id", article.getId());
		// Passes null as the listener, so the caller gets no result back from this request.
		HttpFactory.getHttpService().sendRequest(httpRequest, null);
	}
}
