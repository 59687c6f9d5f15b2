/*
 * Exercises CouponActivity, the coupon list, under Robolectric with fresh server state and a
 * logged-in user before each test. rows counts only the list's own items by unwrapping the
 * HeaderViewListAdapter, and scrollToEnd reports a scroll that stopped at the bottom, which makes
 * the list ask for the next page. The tests check each coupon status and the sponsor's page, then
 * paging, the empty tip, a failed login, and choosing coupons within a per-order limit.
 */
package com.garrarex.android.ui.activity.purchases;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Coupon;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** My coupons: the list with each status, the sponsor's page, paging, the empty tip, a failure; choosing within the limit. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class CouponActivityTest extends ServerTestCase {

    @Before
    public void freshStandInAndLogin() {
        freshStandIn();
        loginAs("13800000001");
    }

    private static int rows(CouponActivity c) {
        android.widget.Adapter a = ((PullAndLoadListView) c.findViewById(R.id.pull_to_refresh_view)).getRefreshableView().getAdapter();
        // A ListView wraps its adapter once headers or footers are added; unwrapping leaves header
        // and footer views out of the count.
        return (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
    }

    /** The list reports a scroll that stopped at its end, as after a fling to the bottom. */
    private static void scrollToEnd(CouponActivity c) {
        PullAndLoadListView list = (PullAndLoadListView) c.findViewById(R.id.pull_to_refresh_view);
        ListView lv = list.getRefreshableView();
        // onScroll with the first visible row at 0 and the visible count equal to the total marks
        // the last row as shown; the idle state that follows ends the scroll.
        list.onScroll(lv, 0, lv.getAdapter().getCount(), lv.getAdapter().getCount());
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void myCouponsShowEveryStatusAndOpenTheSponsorsPage() {
        // The notify flag is set before opening, so the test can check that the screen removes the
        // key rather than merely setting it false.
        com.garrarex.android.Config.getUserConfig().edit().putBoolean("config_push_coupon_notify", true).commit();
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        tap(main.findViewById(R.id.tv_main_tab_me));
        tap(main.findViewById(R.id.action_coupon));
        CouponActivity c = nextScreen(CouponActivity.class);
        waitFor(() -> texts(c).contains("¥10券"));
        String shown = texts(c);
        // The text begins with the back button and the title, then the expired coupon; each
        // fragment gives the value, the status and the name on consecutive lines.
        assertTrue(shown, shown.startsWith("返回\n优惠券\n￥15\n已过期\n过期¥15券"));
        for (String s : new String[]{"￥8\n可使用\n即将过期¥8券", "即将过期\n", "￥10\n可使用\n¥10券", "五月天专享¥20券", "￥5\n已使用\n¥5券"})
            assertTrue(s + " in\n" + shown, shown.contains(s));
        assertFalse(com.garrarex.android.Config.getUserConfig().contains("config_push_coupon_notify"));

        View row = findText(c.getWindow().getDecorView(), "¥10券");
        while (row.getId() != R.id.view_coupon_item) row = (View) row.getParent();
        row.findViewById(R.id.lv_sponsor_logo).performClick();
        CouponDetailActivity detail = nextScreen(CouponDetailActivity.class);
        assertEquals("https://webapp.example/coupons/1",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void couponRulesPagingEmptyTipFailureAndTheLimitWhenChoosing() {
        synchronized (server.state()) {
            // Seven copies of the first coupon with new ids and names raise the five listed
            // coupons to 12: a first page of 10, a second page of 2, and a third scroll that adds
            // nothing.
            for (int n = 0; n < 7; n++) {
                JsonObject more = server.state().coupons.get(0).deepCopy();
                more.addProperty("id", String.valueOf(100 + n));
                more.addProperty("name", "加送券" + n);
                server.state().coupons.add(more);
            }
        }
        CouponActivity all = startScreen(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        waitFor(() -> rows(all) == 10);
        scrollToEnd(all);
        waitFor(() -> rows(all) == 12);
        scrollToEnd(all);
        // The further scroll must finish refreshing without adding rows.
        waitFor(() -> !((PullAndLoadListView) all.findViewById(R.id.pull_to_refresh_view)).isRefreshing());
        assertEquals(12, rows(all));

        // None at all: the tip.
        loginAs("13800000003");
        CouponActivity none = startScreen(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        waitFor(() -> texts(none).contains("暂无优惠券"));

        // A login the stand-in doesn't know: its answer as a toast.
        loginAs("13800000001").setAuthToken("token-gone");
        // The user is set again after its token changed. The server does not know "token-gone",
        // and its answer shows as a toast.
        com.garrarex.android.AppContext.getInstance().setLoginUser(com.garrarex.android.AppContext.getInstance().getLoginUser());
        startScreen(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        waitFor(() -> "请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Choosing for an order of one ticket, as the order form opens it: one coupon at most.
        loginAs("13800000001");
        // Opened as the order form opens it: selection mode with a limit of one, no coupons chosen
        // yet, and performance 102, for which the ¥20 coupon is not listed.
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)
                .putExtra("from", TicketActivity.class).putExtra("use_coupon", true).putExtra("select_coupon", true)
                .putExtra("use_coupon_count", 1).putExtra("performance_id", "102")
                .putExtra("coupon_list", new java.util.ArrayList<Coupon>());
        CouponActivity c = startScreen(choose);
        waitFor(() -> texts(c).contains("¥10券"));
        assertFalse(texts(c).contains("五月天专享¥20券"));
        clickText(c.getWindow().getDecorView(), "¥10券");
        waitFor(() -> texts(c).contains("(1/1)"));
        clickText(c.getWindow().getDecorView(), "即将过期¥8券");
        // At the limit a second pick is ignored and the count stays (1/1); unpicking the first
        // coupon frees the slot for the other.
        assertTrue(texts(c).contains("(1/1)"));
        clickText(c.getWindow().getDecorView(), "¥10券");
        waitFor(() -> texts(c).contains("(0/1)"));
        clickText(c.getWindow().getDecorView(), "即将过期¥8券");
        waitFor(() -> texts(c).contains("(1/1)"));
        // Using the selection returns RESULT_OK with "coupon_list" holding only the coupon picked
        // last.
        c.findViewById(R.id.btn_coupon_use).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        @SuppressWarnings("unchecked")
        List<Coupon> chosen = (List<Coupon>) shadowOf(c).getResultIntent().getSerializableExtra("coupon_list");
        assertEquals(1, chosen.size());
        assertEquals("即将过期¥8券", chosen.get(0).getName());
    }
}
