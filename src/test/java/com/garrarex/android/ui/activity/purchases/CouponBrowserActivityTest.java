/*
 * Tests the coupon campaign screen: opened from the performance detail screen, it loads the
 * campaign URL into its WebView, drops its JavaScript interfaces while another host is shown,
 * shares through the share sheet, and closes with a result once the page reports. pageReports
 * plays the page's script by calling the activity's own bridge method off the main thread, then
 * waits for the screen to finish. So every caller expects a report to close the screen, whether or
 * not a coupon was got. The second test starts the screen directly from CouponSetting JSON to
 * cover a missing link and a report with no coupon.
 */
package com.garrarex.android.ui.activity.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.CouponSetting;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.ui.activity.ShareEntityActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.util.GsonUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** A performance's coupon campaign page, sharing it, and the coupon got coming back as the page's result. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class CouponBrowserActivityTest extends ServerTestCase {

    /** What the campaign page's script does: it calls yyc_coupon.result on the WebView's own thread. */
    private static void pageReports(CouponBrowserActivity page, int couponId, boolean got) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The object registered under "yyc_coupon" is the activity itself, so the cast gives
        // direct access to its result method.
        CouponBrowserActivity bridge = (CouponBrowserActivity) shadowOf(web).getJavascriptInterface("yyc_coupon");
        // A one-element array lets the lambda hand an exception back, since a lambda can only
        // capture effectively final locals.
        Throwable[] failure = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                bridge.result(couponId, got);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        js.start();
        // join waits for the call to end and makes the write to failure[0] visible to this thread
        // before it is read.
        js.join();
        // Rethrowing with the original as cause makes the test fail at the bridge call, not later
        // at a missing result.
        if (failure[0] != null) throw new AssertionError("the page's call failed", failure[0]);
        waitFor(page::isFinishing);
    }

    @Test
    public void campaignPageIsSharedAndReportsTheCouponGot() throws Exception {
        // Clears shares recorded by earlier tests, so the single share counted below is this
        // test's own.
        ShareSDK.resetForTest();
        Performance performance = new Performance();
        performance.setId("101");
        PerformDetailActivity detail = startScreen(new Intent(AppContext.getInstance(), PerformDetailActivity.class)
                .putExtra("performance", performance));
        waitFor(() -> findText(detail.getWindow().getDecorView(), "分享领券") != null);
        clickText(detail.getWindow().getDecorView(), "分享领券");
        CouponBrowserActivity page = nextScreen(CouponBrowserActivity.class);
        // The id "101" set above reappears at the end of the campaign URL and of the shared show
        // URL.
        assertEquals("https://webapp.example/coupons/101", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // A link to another site takes the page's bridges away; back on the campaign's site they return.
        WebView web = (WebView) page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/ad");
        assertNull(shadowOf(web).getJavascriptInterface("yyc_coupon"));
        assertNull(shadowOf(web).getJavascriptInterface("YYCApp"));
        // The bridges must be registered again here, because pageReports looks up "yyc_coupon" at
        // the end of the test.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://webapp.example/coupons/101");

        // Share the campaign to a WeChat friend.
        tap(page.findViewById(R.id.action_share));
        ShareEntityActivity sheet = nextScreen(ShareEntityActivity.class);
        tap(sheet.findViewById(R.id.tv_wechat));
        waitFor(sheet::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> shares = OnekeyShare.getSharesForTest();
        assertEquals(1, shares.size());
        assertEquals("Wechat", shares.get(0).get("platform"));
        assertEquals("领券", shares.get(0).get("title"));
        assertEquals("五月天门票优惠券", shares.get(0).get("text"));
        assertEquals("https://shows.example/show/101", shares.get(0).get("url"));

        // The page says the coupon was got: the screen closes with it as its result.
        pageReports(page, 7, true);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The int id 7 passed to result comes back as the string extra "7".
        assertEquals("7", shadowOf(page).getResultIntent().getStringExtra("coupon_id"));
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("coupon_got", false));
    }

    @Test
    public void campaignWithoutLinkOrWithoutCouponGivesNoResult() throws Exception {
        // Only a description and no link: the screen shows the invalid-address toast and ends with
        // its loading view hidden.
        CouponSetting noLink = GsonUtils.fromJson("{\"description\":\"分享领券\"}", CouponSetting.class);
        CouponBrowserActivity empty = startScreen(new Intent(AppContext.getInstance(), CouponBrowserActivity.class)
                .putExtra("coupon_setting", noLink));
        assertEquals("网页地址无效", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.view_loading).getVisibility());

        CouponSetting campaign = GsonUtils.fromJson("{\"link\":\"https://webapp.example/coupons/101\"}", CouponSetting.class);
        CouponBrowserActivity page = startScreen(new Intent(AppContext.getInstance(), CouponBrowserActivity.class)
                .putExtra("coupon_setting", campaign));
        // With got false the screen still finishes, since pageReports waits for that, but its
        // result code stays RESULT_CANCELED.
        pageReports(page, 7, false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
