/*
 * Fetches one order's details and its usage records. Each method fills the order id into a
 * ":order_id" URL placeholder and sends a GET with the caller's listener.
 */
package com.garrarex.android.module;

import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;

/**
 * 订单详情
 *
 */
public class OrderDetailsModule {
	
	public static void getData(String orderId, HttpListener httpListener) {
		String api = "https://showtickets.example/api/orders/:order_id";
		// replaceAll treats the placeholder as a regex, and String.valueOf passes the String
		// through unchanged, so order "1001" yields ".../orders/1001".
		api = api.replaceAll(":order_id", String.valueOf(orderId));
		HttpRequest httpRequest = new HttpRequest(api, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

    // 获取使用记录
    public static void getQRCodeUsage(String orderId, HttpListener listener) {
        String api = "https://showtickets.example/api/orders/:order_id/usage";
        // replace swaps the literal text; for example, "1001" gives ".../orders/1001/usage".
        api = api.replace(":order_id", orderId);
        HttpRequest httpRequest = new HttpRequest(api, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

}
