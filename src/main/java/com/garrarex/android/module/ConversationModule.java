/*
 * Builds the messaging requests: a paged conversation list, paged messages with one participant,
 * that thread's meta, and sending a message. Each request is handed, with the caller's listener,
 * to the shared HTTP service.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

public class ConversationModule {
	/**
	 * Page size is fixed at 10, and page becomes text through string concatenation, e.g. 3 gives
	 * "3".
	 */
	public static void getConversations(int page, HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest(
				"https://tickets.example/api/conversations", HttpMethod.GET);
		httpRequest.addParam("page", ""+page);
		httpRequest.addParam("per", "10");
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

	/**
	 * fanID goes out as participant_id, the same key getConversationMeta sends, so both calls
	 * address one thread.
	 */
	public static void getMessageFromConversation(int page, int per, String fanID,
			HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest(
				"https://tickets.example/api/messages", HttpMethod.GET);
		httpRequest.addParam("participant_id", fanID);
		httpRequest.addParam("page", ""+page);
		httpRequest.addParam("per", ""+per);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

	public static void getConversationMeta(String fanID, HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest(
				"https://tickets.example/api/messages/meta", HttpMethod.GET);
		httpRequest.addParam("participant_id", fanID);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

	public static void sendMessage(String recipient_id, String performance_id,
			String content, HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest(
				"https://tickets.example/api/messages", HttpMethod.POST);
		httpRequest.addParam("recipient_id", recipient_id);
		// performance_id is optional and is left out when null, e.g. for a plain message tied to
		// no performance.
		if (performance_id != null) {
			httpRequest.addParam("performance_id", performance_id);
		}
		httpRequest.addParam("content", content);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}
}
