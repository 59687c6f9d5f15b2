package com.garrarex.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.event.OrderEvent;
import com.garrarex.android.entity.event.WebViewEvent;
import com.garrarex.android.pay.PayManager;
import com.garrarex.android.util.GsonUtils;

import de.greenrobot.event.EventBus;

/**
 * JS bridge the app's web pages reach as window.YYCApp. Calls arrive on the WebView's JS thread;
 * the screens take them through EventBus (WebViewEvent, OrderEvent) on their main thread.
 */
public class WebViewJavaScriptInterface {

    /**
     * payOrder needs an Activity here; with any other context it does nothing.
     */
    protected Context context;

    public WebViewJavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * Gives a page the bridge under this name only when it is an https page of one of the hosts the
     * screen trusts, and takes it away from any other page. A WebView applies the change from the next
     * page it loads, so screens call this before each navigation.
     */
    public static void exposeTo(WebView view, String url, Object bridge, String name, String... hosts) {
        // A null URL is untrusted, so the bridge is removed.
        Uri uri = url == null ? null : Uri.parse(url);
        boolean trusted = false;
        // Plain http never gets the bridge, even on a trusted host.
        if (uri != null && "https".equalsIgnoreCase(uri.getScheme())) {
            for (String host : hosts) {
                // Exact host match ignoring case: subdomains do not count, null entries are
                // skipped, and no hosts means never trusted.
                trusted |= host != null && host.equalsIgnoreCase(uri.getHost());
            }
        }
        if (trusted) {
            view.addJavascriptInterface(bridge, name);
        } else {
            view.removeJavascriptInterface(name);
        }
    }

    /** The page that goBack() returns to, null when the history holds none. */
    public static String previousUrl(WebView view) {
        WebBackForwardList history = view.copyBackForwardList();
        // Current index 0 gives -1, so the result is null on the first page.
        int previous = history.getCurrentIndex() - 1;
        return previous < 0 ? null : history.getItemAtIndex(previous).getUrl();
    }

    @JavascriptInterface
    public void showProgress() {
        EventBus.getDefault().post(new WebViewEvent(WebViewEvent.PROGRESSBAR_SHOW));
    }

    @JavascriptInterface
    public void hideProgress() {
        EventBus.getDefault().post(new WebViewEvent(WebViewEvent.PROGRESSBAR_HIDE));
    }

    @JavascriptInterface
    public void showImage(String url) {
        EventBus.getDefault().post(new WebViewEvent(WebViewEvent.SHOW_IMAGE).setImageUrl(url));
    }

    /**
     * 网页订单重新加载 (the order page's own payment finished).
     */
    @JavascriptInterface
    public void reloadOrder() {
        EventBus.getDefault().post(new OrderEvent(OrderEvent.RELOAD));
    }

    /**
     * Pays an order shown in the page with "wechat", "alipay" or "paypal". The screen keeps the
     * order (OrderEvent 2) so it can reload it once the payment app returns.
     */
    @JavascriptInterface
    public void payOrder(String orderJson, final String payWay) {
        final Order order = GsonUtils.fromJson(orderJson, Order.class);
        // Nothing happens when the order cannot be read or there is no Activity to pay from.
        if (order == null || !(context instanceof Activity)) {
            return;
        }
        // Posted from the JS thread before paying, so the screen holds the order before the
        // payment app returns.
        EventBus.getDefault().post(new OrderEvent(OrderEvent.GET_ORDER).setOrder(order));
        final Activity activity = (Activity) context;
        // Payments start on the UI thread, not on the JS thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any other payWay pays nothing, though the order was already posted.
                if ("wechat".equals(payWay)) {
                    EventBus.getDefault().post(new OrderEvent(OrderEvent.CALLWXPAY));
                    PayManager.payWX(activity, order);
                } else if ("alipay".equals(payWay)) {
                    PayManager.payAliClient(activity, order);
                } else if ("paypal".equals(payWay)) {
                    PayManager.payPaypal(activity, order);
                }
            }
        });
    }
}
