/*
 * Sends order requests: listing, recent orders, creating an order, fetching or deleting one, and
 * fetching payment data for Alipay, WeChat Pay, PayPal and share coupons. Most methods build an
 * HttpRequest, put the order id into the URL and hand it, with the caller's listener, to the
 * shared HTTP service. save is the exception: it sends a JSON body through BodyRequest and then
 * sets an unread-order flag in the user config.
 */
package com.garrarex.android.module;

import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.BodyRequest;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.util.ChannelUtil;
import com.garrarex.android.util.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单
 *
 */
public class OrderModule {
	public static final String TAG = OrderModule.class.getName();

	public static void getList(int page, int per, String orderStatus,
			HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/orders", HttpMethod.GET);
		// with_tickets is always "1", so every listed order is requested with its tickets; status
		// comes straight from the caller.
		httpRequest.addParam("status", orderStatus);
		httpRequest.addParam("with_tickets", "1");
		httpRequest.addParam("page", String.valueOf(page));
		httpRequest.addParam("per", String.valueOf(per));
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

    public static void getRecent(HttpListener listener) {
        HttpRequest httpRequest = new HttpRequest(StringUtils.appendString("https://showtickets.example",
                "/api/orders/recent"), HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

	/**
	 * The body is built as a map first so that customInfo and the coupon array nest as JSON values
	 * inside one JSONObject.
	 */
	public static void save(int quantity,String cellphone,String ticketId,String addressId,Integer[]couponIds,
			JSONObject customInfo, HttpListener httpListener) {
		BodyRequest httpRequest = new BodyRequest("https://showtickets.example/api/orders", HttpMethod.POST);
		HashMap<String, Object>map=new HashMap<String, Object>();
		map.put("cellphone", cellphone);
		// quantity goes out as text (2 becomes "2"), while cellphone and the ticket and address
		// ids pass through as given.
		map.put("quantity",""+quantity);
		map.put("ticket_setting_id", ticketId);
		map.put("address_id", addressId);
		map.put("platform", "yyc");
		// The source tag joins a fixed prefix with the install channel that ChannelUtil reads from
		// the app context.
		map.put("yyc_src", "yyc_android_app_"+ChannelUtil.getChannel(AppContext.getInstance()));
		map.put("custom_info",customInfo);
		// coupon_ids is left out entirely when couponIds is null or empty. Otherwise each Integer
		// is copied, in order, into a JSONArray; for example, {5, 9} becomes [5,9].
		if(couponIds!=null && couponIds.length>0){
		    JSONArray jsonArray=new JSONArray();
		    for(int i=0;i<couponIds.length;i++){
		        jsonArray.put(couponIds[i]);
		    }
			map.put("coupon_ids", jsonArray);
		}
		httpRequest.addBody(new JSONObject(map));
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
		// The flag is set once the request has been handed to the service; nothing here checks the
		// response before setting it.
		Config.getUserConfig().edit().putBoolean("config_order_unread", true).commit();
	}

	public static void get(String orderId, HttpListener httpListener) {
		// Here the id is concatenated directly onto the path instead of filling a placeholder, so
		// "1001" gives ".../orders/1001".
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/orders/" + orderId, HttpMethod.GET);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

	public static void delete(String orderId, HttpListener httpListener) {
		HttpRequest httpRequest = new HttpRequest("https://showtickets.example/api/orders/" + orderId, HttpMethod.DELETE);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}
	public static void getAlipayWapUrl(String orderId, HttpListener httpListener) {
		String apiUrl = "https://showtickets.example/api/orders/:order_id/alipay_wap";
		// The same placeholder pattern serves the Alipay, WeChat Pay, PayPal and share coupon
		// calls below.
		apiUrl = apiUrl.replaceAll(":order_id", orderId);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

	}

	public static void getWXPayParams(String orderId, HttpListener httpListener) {
		String apiUrl = "https://showtickets.example/api/orders/:order_id/wechat_pay_app?platform=android";
		apiUrl = apiUrl.replaceAll(":order_id", orderId);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
		httpRequest.addParam("platform", "android");
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);

	}

	public static void postPaypalData(String paypalId, String orderId, HttpListener httpListener) {
		String apiUrl = "https://showtickets.example/api/orders/:order_id/paypal";
		apiUrl = apiUrl.replaceAll(":order_id", orderId);
		HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.POST);
		// paypal_id travels as a request parameter on the POST, alongside the order id in the
		// path.
		httpRequest.addParam("paypal_id", paypalId);
		HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
	}

    public static void getShareCoupon(String orderId, HttpListener listener) {
        String apiUrl = "https://showtickets.example/api/orders/:order_id/share_coupon_info";
        apiUrl = apiUrl.replaceAll(":order_id", orderId);
        HttpRequest httpRequest = new HttpRequest(apiUrl, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, listener);
    }

}
