package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

/**
 * Ticket settings: the purchase notes of one, and the page where the buyer enters custom order
 * info.
 */
public class TicketSettingModule {

	public static void getPurchasesInfo(String ticketId, HttpListener listener) {
		String apiUrl = "https://showtickets.example/api/ticket_settings/:id/purchase_information";
		// The id is inserted without escaping.
		apiUrl = apiUrl.replace(":id", "" + ticketId);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * The web form for the custom info of quantity tickets of a ticket setting.
	 */
	public static String getCustonOrderInfoUrl(String performanceId, String ticketId, int quantity) {
		// This only builds the URL and sends nothing. Its host is different from the API host.
		return "https://showhub.example/mobile/show/" + performanceId + "/ticket_settings/" + ticketId
				+ "/custom_info?quantity=" + quantity;
	}
}
