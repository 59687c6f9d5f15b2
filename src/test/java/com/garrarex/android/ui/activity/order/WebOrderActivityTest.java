/*
 * Drives WebOrderActivity, a screen built around a WebView, under Robolectric with fresh server
 * state and a logged-in user before each test. The shadow WebView keeps history only as entries
 * are pushed, so follow replays a link tap through the screen's own WebViewClient and pushes the
 * URL only when the client loaded it. The first test checks that the orders page opens with the
 * auth cookie set and that payOrder on the "YYCApp" bridge hands payment to PayBrowserActivity.
 * The second test checks back handling, non-web links, the bridge on other sites, and a missing
 * URL.
 */
package com.garrarex.android.ui.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.pay.ui.PayBrowserActivity;
import com.garrarex.android.ui.activity.MainActivity3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** My orders as a web page: signed in, its payments handed to the app, and the back and link rules. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class WebOrderActivityTest extends ServerTestCase {

    /**
     * The orders list URL on the host whose cookie the first test checks; the second test opens
     * the screen on it directly.
     */
    private static final String LIST = "https://tickets-app.example/mobile/orders";

    @Before
    public void freshStandInAndLogin() {
        freshStandIn();
        loginAs("13800000001");
    }

    private static WebView page(WebOrderActivity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    /** A link tapped in the page: the WebView asks the screen's client, and a page it loads joins the history. */
    private static void follow(WebView page, String url) {
        // Comparing the last loaded URL before and after tells whether the client loaded the link
        // itself. A link the client swallows, such as the weixin scheme below, adds no history
        // entry.
        String before = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        if (!url.equals(before) && url.equals(shadowOf(page).getLastLoadedUrl())) shadowOf(page).pushEntryToHistory(url);
    }

    @Test
    public void myOrdersOpenSignedInAndAnOrdersPaymentGoesToTheAppAndStaysUnpaid() {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        tap(main.findViewById(R.id.tv_main_tab_me));
        tap(main.findViewById(R.id.action_order));
        WebOrderActivity orders = nextScreen(WebOrderActivity.class);
        WebView page = page(orders);
        // The Me tab entry loads the orders page, and the cookie for the app host must carry the
        // logged-in user's auth_token.
        assertEquals("https://shows.example/mobile/orders", shadowOf(page).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://tickets-app.example").contains("auth_token=token-zhangsan"));

        ((WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("YYCApp"))
                .payOrder("{\"id\":\"9002\",\"grand_total\":280}", "alipay");
        // payOrder on the "YYCApp" bridge, given the order as JSON and "alipay", starts
        // PayBrowserActivity on the test server's Alipay page for that order; nothing marks the
        // order paid, so it stays unpaid.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        PayBrowserActivity alipay = nextScreen(PayBrowserActivity.class);
        assertEquals(server.baseUrl() + "/mobile/pay/alipay/9002",
                shadowOf((WebView) alipay.findViewById(R.id.webView)).getLastLoadedUrl());
        synchronized (server.state()) {
            assertEquals("unpaid", server.state().orders.get(1).get("status").getAsString());
        }
    }

    @Test
    public void backClosesAtTheListsGoesBackElsewhereAndOnlyWebLinksLoad() {
        WebOrderActivity orders = startScreen(new Intent(RuntimeEnvironment.getApplication(), WebOrderActivity.class)
                .putExtra("url", LIST));
        WebView page = page(orders);
        shadowOf(page).pushEntryToHistory(LIST);
        // A non-web scheme is not loaded, and the last loaded URL remains the list.
        follow(page, "weixin://wap/pay?prepayid=1");
        assertEquals(LIST, shadowOf(page).getLastLoadedUrl());
        follow(page, LIST + "/9001");
        follow(page, LIST + "?type=unpaid");
        follow(page, LIST + "/9002");
        // The bridge is for the order site's pages: a link to another site takes it away, back brings it again.
        follow(page, "https://other.example/ad");
        // A page on another site removes the bridge, and going back to an order page adds it
        // again.
        assertNull(shadowOf(page).getJavascriptInterface("YYCApp"));
        orders.onBackPressed();
        assertNotNull(shadowOf(page).getJavascriptInterface("YYCApp"));
        // Back walks the pushed history. At the list entry pushed first, back finishes the screen
        // instead.
        orders.onBackPressed();
        assertFalse(orders.isFinishing());
        assertEquals(LIST + "?type=unpaid", page.getUrl());
        orders.onBackPressed();
        assertTrue(orders.isFinishing());

        // Without a "url" extra the screen toasts an invalid-address message.
        startScreen(new Intent(RuntimeEnvironment.getApplication(), WebOrderActivity.class));
        assertEquals("网页地址无效", ShadowToast.getTextOfLatestToast());
    }
}
