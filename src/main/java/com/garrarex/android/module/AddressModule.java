/*
 * Builds the address HTTP requests and hands each one, with the caller's listener, to the shared
 * service from HttpFactory. One collection URL serves listing (GET) and creating (POST). An item
 * URL, formed by swapping :id for an address id, serves fetching (GET), deleting (DELETE) and
 * updating (PUT). Creating and updating send the same seven named fields.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

/**
 * 管理地址的接口请求
 */
public class AddressModule {
	
	/**
	 * Each argument goes out unchanged under its own parameter name; nothing is checked or trimmed
	 * here.
	 */
	public static void postAddress(String province, String city, String district,
				String recipient, String cellphone, String destination, String zipcode,
				HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/addresses", HttpMethod.POST);
		httpRequest.addParam("province", province);
		httpRequest.addParam("city", city);
		httpRequest.addParam("district", district);
		httpRequest.addParam("destination", destination);
		httpRequest.addParam("recipient", recipient);
		httpRequest.addParam("cellphone", cellphone);
		httpRequest.addParam("zipcode", zipcode);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	/**
	 * Sends no parameters; the result reaches the caller only through the listener.
	 */
	public static void getAddress(HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest("https://tickets.example/api/addresses", HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	/**
	 * For example, addressId 42 gives the collection URL followed by /42.
	 */
	public static void getUserChoiceAddress(String addressId, HttpListener listener) {
		String api = "https://tickets.example/api/addresses";
		api = api + "/:id";
		// Only the appended :id matches, because the colon in the scheme is followed by a slash.
		api = api.replaceAll(":id", addressId);
		HttpRequest httpRequest = new HttpRequest(api, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	public static void deleteUserChoiceAddress(String addressId, HttpListener listener) {
		String api = "https://tickets.example/api/addresses";
		api = api + "/:id";
		api = api.replaceAll(":id", addressId);
		HttpRequest httpRequest = new HttpRequest(api, HttpMethod.DELETE);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
	
	/**
	 * Takes the same seven fields as postAddress, but puts address_id into the path and sends with
	 * PUT to the item URL.
	 */
	public static void modifyUserAddress(String province, String city, String district,
								String address_id, String recipient, String cellphone,
								String destination, String zipcode,
								HttpListener listener) {
		String api = "https://tickets.example/api/addresses";
		api = api + "/:id";
		api = api.replaceAll(":id", address_id);
		HttpRequest httpRequest = new HttpRequest(api, HttpMethod.PUT);
		httpRequest.addParam("province", province);
		httpRequest.addParam("city", city);
		httpRequest.addParam("district", district);
		httpRequest.addParam("destination", destination);
		httpRequest.addParam("recipient", recipient);
		httpRequest.addParam("cellphone", cellphone);
		httpRequest.addParam("zipcode", zipcode);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}
}
