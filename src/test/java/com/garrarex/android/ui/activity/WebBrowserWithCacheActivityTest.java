package com.garrarex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.common.WebViewJavaScriptInterface;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.purchases.WantTicketActivity;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;



/**
 * Buying on the web: a show sold on the web opens its sale page from the detail's buy bar, signed in; the
 * page's payment goes through the app's bridge and the order stays unpaid. Before it, the login and phone dialogs.
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class WebBrowserWithCacheActivityTest extends ServerTestCase {

    private static final String SALE_PAGE = "https://showhub.example/mobile/show/102";

    @Before
    public void freshStandInWithAWebSaleShow() {
        // Resets the server, since this class changes its performances and orders.
        freshStandIn();
        synchronized (server.state()) {
            server.state().performances.get(1).addProperty("webview_support", true); // 102
        }
        loginAs("13800000001");
    }

    /** The detail screen as the lists open it, once the stand-in's answer is in; then its buy bar. */
    private static PerformDetailActivity detailThenBuy() throws Exception {
        PerformDetailActivity d = startScreen(new Intent(RuntimeEnvironment.getApplication(), PerformDetailActivity.class)
                .putExtra("performance", performance("102")));
        // The buy bar acts on the loaded detail, so the tap waits for it.
        waitFor(() -> visibleTexts(d.getWindow().getDecorView()).contains("工人体育馆"));
        tap(d.findViewById(R.id.rly_perform_bottom_buy));
        return d;
    }

    private static WebView page(android.app.Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    /** A link tapped in the page: the WebView asks the screen's client, and a page it loads joins the history. */
    private static void follow(WebView page, String url) {
        // Robolectric's WebView keeps no history of its own. A page joins it only when the client
        // loaded it and it differs from the last one.
        String before = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        if (!url.equals(before) && url.equals(shadowOf(page).getLastLoadedUrl())) shadowOf(page).pushEntryToHistory(url);
    }

    @Test
    public void aWebSaleShowOpensItsSalePageSignedInAndAPaymentThereStaysUnpaid() throws Exception {
        PerformDetailActivity d = detailThenBuy();
        Intent sale = shadowOf(d).getNextStartedActivity();
        assertEquals(WebBrowserWithCacheActivity.class.getName(), sale.getComponent().getClassName());
        ActivityController<WebBrowserWithCacheActivity> c =
                Robolectric.buildActivity(WebBrowserWithCacheActivity.class, sale).setup();
        WebView page = page(c.get());
        assertEquals(SALE_PAGE, shadowOf(page).getLastLoadedUrl());
        // The login token reaches the web pages as a cookie on the app's web domain.
        assertTrue(CookieManager.getInstance().getCookie("https://webapp.example").contains("auth_token=token-zhangsan"));

        View want = c.get().findViewById(R.id.want_ticket);
        assertEquals(View.VISIBLE, want.getVisibility());
        tap(want);
        assertEquals("102", nextScreen(WantTicketActivity.class).getIntent().getStringExtra("performance_id"));

        // The sale page makes the order and hands "pay with WeChat" to the app.
        shadowOf(page).pushEntryToHistory(SALE_PAGE);
        ((WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("YYCApp"))
                .payOrder("{\"id\":\"9002\",\"grand_total\":280}", "wechat");
        // No WeChat app is installed here, so the payment stops at this toast.
        waitFor(() -> "请先安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The page goes on to the order, which loads again when the app comes back from WeChat.
        follow(page, "https://webapp.example/mobile/orders/9002?pay=1");
        // Pausing and resuming is how returning from WeChat looks. The order reloads without
        // "?pay=1".
        c.pause().resume();
        assertEquals("https://webapp.example/mobile/orders/9002", shadowOf(page).getLastLoadedUrl());
        // The bridge is for the app's sites: a link to another site takes it away, back brings it again.
        follow(page, "https://other.example/ad");
        // The bridge is removed while a page outside the app's sites is open.
        assertNull(shadowOf(page).getJavascriptInterface("YYCApp"));
        c.get().onBackPressed();
        assertNotNull(shadowOf(page).getJavascriptInterface("YYCApp"));
        synchronized (server.state()) {
            // No payment ran, so the server's order is still unpaid.
            assertEquals("unpaid", server.state().orders.get(1).get("status").getAsString());
        }
    }

    @Test
    public void webBuyingRulesLoginPhoneBackFromAnOrderAndNoAddress() throws Exception {
        // Logged out, the buy bar asks for a login first.
        AppContext.getInstance().setLoginUser(null);
        PerformDetailActivity d = detailThenBuy();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录后才能购票，是否现在登录？", shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the start that the dialog button posted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(d).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The login intent names the detail screen as where it came from.
        assertEquals(PerformDetailActivity.class, start.getSerializableExtra("from"));

        User noPhone = loginAs("13800000001");
        // An empty cellphone counts as no phone, which leads to the bind dialog.
        noPhone.setCellphone("");
        AppContext.getInstance().setLoginUser(noPhone);
        tap(d.findViewById(R.id.rly_perform_bottom_buy));
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购票需要先绑定手机号，是否现在绑定？", shadowOf(bind).getMessage().toString());
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BindPhonePreActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // Back: within the sale pages it goes one page back; on an order page it leaves the web flow.
        loginAs("13800000001");
        WebBrowserWithCacheActivity web = startScreen(new Intent(RuntimeEnvironment.getApplication(),
                WebBrowserWithCacheActivity.class).putExtra("url", SALE_PAGE));
        // follow pushes only the pages it loads. The opening page is pushed by hand so back has
        // somewhere to go.
        shadowOf(page(web)).pushEntryToHistory(SALE_PAGE);
        follow(page(web), SALE_PAGE + "/tickets");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        // One back returns to the previous sale page instead of closing.
        assertEquals(SALE_PAGE, page(web).getUrl());
        follow(page(web), "https://webapp.example/mobile/orders/9002");
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // Without a "url" extra the screen refuses to load.
        startScreen(new Intent(RuntimeEnvironment.getApplication(), WebBrowserWithCacheActivity.class));
        assertEquals("网页地址无效", ShadowToast.getTextOfLatestToast());
    }
}
