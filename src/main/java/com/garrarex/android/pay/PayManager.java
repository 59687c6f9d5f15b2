/*
 * Starts one of three payments for an order. Alipay and WeChat first fetch server data for the
 * order id, then open a browser page or hand a signed request to the WeChat app. PayPal needs no
 * server call and opens the SDK's payment screen straight from the order's total and performance
 * title. The two server-backed paths show a loading dialog before the request and hide it in
 * onFinish. No method waits for the payment outcome; PayPal's comes back through the activity's
 * onActivityResult under REQUEST_PAYPAL.
 */
package com.garrarex.android.pay;

import android.app.Activity;
import android.content.Intent;

import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Order;
import com.garrarex.android.module.OrderModule;
import com.garrarex.android.pay.ui.PayBrowserActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付: starts the payment of an unpaid order. The caller reloads the order when it is shown
 * again, so an unfinished payment simply leaves the order unpaid.
 */
public class PayManager {

    /**
     * Request code the PayPal result comes back with (OrderDetailsActivity.onActivityResult).
     */
    private static final int REQUEST_PAYPAL = 1;

    /**
     * 支付宝: the Alipay WAP page of the order in PayBrowserActivity, which closes on "完成".
     */
    public static void payAliClient(final Activity activity, Order order) {
        // Shown before the request; onFinish below closes it, on success and on failure.
        UIHelper.showLoading(activity, R.string.please_wait);
        OrderModule.getAlipayWapUrl(order.getId(), new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    Intent intent = new Intent(activity, PayBrowserActivity.class);
                    // The body must be JSON with a url string; when it is not, the JSONException
                    // is turned into an HttpError carrying the response's code and body and passed
                    // to handleError.
                    intent.putExtra("url", new JSONObject(response.getResponse()).getString("url"));
                    intent.putExtra("isShowLoading", true);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    handleError(new HttpError(response.getCode(), response.getResponse()));
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // A failed request only shows a toast; nothing is retried.
                error.makeToast(activity);
            }

            @Override
            public void onFinish() {
                UIHelper.hideLoading();
            }
        });
    }

    /**
     * 微信支付: signed PayReq from the server, sent to the WeChat app.
     */
    public static void payWX(final Activity activity, Order order) {
        UIHelper.showLoading(activity, R.string.please_wait);
        OrderModule.getWXPayParams(order.getId(), new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject json = new JSONObject(response.getResponse());
                    PayReq req = new PayReq();
                    // Each field is required: getString throws when a key is missing, so one
                    // absent field sends the whole answer to the catch and nothing reaches WeChat.
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.packageValue = json.getString("package");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.sign = json.getString("sign");
                    // The API object is built with the app id from the server's answer rather than
                    // one held in the client.
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId, false);
                    // Checked before registering or sending: without the WeChat app the request
                    // has nowhere to go, so the user gets a toast and the method returns, while
                    // onFinish still hides the loading dialog.
                    if (!api.isWXAppInstalled()) {
                        UIHelper.toastMessage(activity, "请先安装微信");
                        return;
                    }
                    // The app must be registered under this app id before sendReq, so the two
                    // calls keep this order.
                    api.registerApp(req.appId);
                    api.sendReq(req);
                } catch (JSONException e) {
                    handleError(new HttpError(response.getCode(), response.getResponse()));
                }
            }

            @Override
            public void onFailure(HttpError error) {
                error.makeToast(activity);
            }

            @Override
            public void onFinish() {
                UIHelper.hideLoading();
            }
        });
    }

    /**
     * PayPal: the SDK's payment screen; its confirmation is posted to the server by the caller.
     */
    public static void payPaypal(Activity activity, Order order) {
        // Building the BigDecimal from the total's text keeps its printed digits, e.g. a total
        // that prints as 99.9 becomes exactly 99.9; the currency is always CNY and the intent is a
        // direct sale.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(order.getGrandTotal())),
                "CNY", order.getPerformance().getTitle(), PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(activity, PaymentActivity.class);
        // The payment screen needs the PayPal configuration from Paypal.getConfig along with the
        // payment itself.
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, Paypal.getConfig());
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        // The result returns to this activity's onActivityResult with REQUEST_PAYPAL as its
        // request code, so the caller must match that value there.
        activity.startActivityForResult(intent, REQUEST_PAYPAL);
    }
}
