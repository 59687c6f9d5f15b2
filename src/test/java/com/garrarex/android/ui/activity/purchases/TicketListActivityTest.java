/*
 * Tests native ticket buying end to end against the state held in server.state(): the home hot tab
 * leads to the detail screen, the ticket list and the order form, and the order that the form
 * submits is then read back from the server's orders list. The form is built with an
 * ActivityController so the test can pause and resume it around the address screen. The coupon
 * picker's result is fed back by hand, and the buyer-information page's bridge is called off the
 * main thread, as its script would call it. The other tests first edit ticket settings in
 * server.state(), always under its lock, to cover disabled rows, the sale countdown, the login and
 * phone checks, incomplete buyer information and an order refused after the form opened.
 */
package com.garrarex.android.ui.activity.purchases;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.order.OrderDetailsActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.setting.SettingAddressActivity;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.ui.fragment.RecommendFragment2;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;


/**
 * Buying natively: the ticket list with its day pages and rows, the order form (quantity, address, coupons,
 * buyer information), the order on the stand-in, then the order screen; and the rules the rows and the form rest on.
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class TicketListActivityTest extends ServerTestCase {

    /**
     * Every test starts from fresh server data and logged in with this number, which the form
     * later shows as the buyer's phone.
     */
    @Before
    public void freshStandInAndLogin() {
        freshStandIn();
        loginAs("13800000001");
    }

    /** The performance as the detail screen hands it on (its own intent, "performance"). */
    private static Intent listOf(String id) throws Exception {
        // The ticket list reads its performance from the "performance" extra, so tests can open it
        // without the detail screen.
        return new Intent(RuntimeEnvironment.getApplication(), TicketListActivity.class).putExtra("performance", performance(id));
    }

    /**
     * Searches every performance's "ticket_settings" array and returns the live JsonObject, so
     * addProperty on it changes what the server serves next; callers hold the server.state() lock
     * while doing so. An unknown id fails the test with an AssertionError.
     */
    private static JsonObject ticketSetting(String id) {
        for (JsonObject p : server.state().performances)
            for (var t : p.getAsJsonArray("ticket_settings"))
                if (id.equals(t.getAsJsonObject().get("id").getAsString())) return t.getAsJsonObject();
        throw new AssertionError("no ticket setting " + id);
    }

    /** The buy button of the row showing this ticket name. */
    private static View buyButton(Activity list, String name) {
        // Climbs from the label to the first ancestor that holds a buy button, so the button
        // returned belongs to the same row as the name.
        View row = findText(list.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.action_buy_ticket) == null) row = (View) row.getParent();
        return row.findViewById(R.id.action_buy_ticket);
    }

    private static void answer(AlertDialog dialog, int button) {
        // Idling the main looper runs what the click posted, such as starting the next screen,
        // before the test inspects it.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the buyer form's script does: it calls the bridge on the WebView's own thread. */
    private static void fromPage(java.util.concurrent.Callable<Void> call) throws Exception {
        // A FutureTask runs the bridge call on its own thread; get blocks until the call ends and
        // rethrows any failure as an ExecutionException.
        java.util.concurrent.FutureTask<Void> js = new java.util.concurrent.FutureTask<>(call);
        new Thread(js).start();
        js.get();
        // Bridge work posted to the main thread, such as showing a dialog, runs here before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingAPaperTicketWithAddressCouponsAndBuyerInfoSavesAnUnpaidOrder() throws Exception {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // On the hot tab: the Me tab's coming-soon panel shows the same title for the user's order.
        View hot = tabView(main, RecommendFragment2.class);
        waitFor(() -> findText(hot, "五月天 人生无限公司 北京站") != null);
        clickText(hot, "五月天 人生无限公司 北京站");
        PerformDetailActivity detail = startScreen(shadowOf(main).getNextStartedActivity());
        waitFor(() -> texts(detail).contains("工人体育馆"));
        tap(detail.findViewById(R.id.rly_perform_bottom_buy));
        TicketListActivity list = startScreen(shadowOf(detail).getNextStartedActivity());
        // The banner counts three usable coupons worth ￥38 together once the list has loaded.
        waitFor(() -> texts(list).contains("您有 3 张优惠券可用，共 ￥38"));
        assertTrue(texts(list).contains("内场票（纸质票）") && texts(list).contains("现场票"));

        tap(buyButton(list, "内场票（纸质票）"));
        // An ActivityController instead of startScreen, so the form can be paused at 220 and
        // resumed at 224, where its resume shows the chosen address.
        ActivityController<TicketActivity> form = Robolectric.buildActivity(TicketActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        TicketActivity t = form.get();
        assertTrue(texts(t).contains("13800000001") && texts(t).contains("3张可用") && texts(t).contains("￥590"));
        // Plus raises the quantity to 2: the buyer-info URL below carries quantity=2 and the order
        // stores quantity 2.
        tap(t.findViewById(R.id.btn_ticket_plus));
        tap(t.findViewById(R.id.btn_ticket_submit));
        // Submitting without an address only shows a toast; no order is sent.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        // The address: picked on the address screen, seen when the form shows again.
        tap(t.findViewById(R.id.ll_ticket_address));
        form.pause();
        SettingAddressActivity addresses = nextScreen(SettingAddressActivity.class);
        waitFor(() -> texts(addresses).contains("北京北京朝阳区工体北路1号"));
        clickText(addresses.getWindow().getDecorView(), "北京北京朝阳区工体北路1号");
        form.resume();
        assertTrue(texts(t).contains("北京北京朝阳区工体北路1号") && texts(t).contains("￥1170"));

        // Two coupons for two tickets.
        tap(t.findViewById(R.id.ll_ticket_coupon));
        // The picker is started for a result; the same intent goes back to receiveResult at 236 so
        // the form treats the result as the answer to that request.
        Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
        CouponActivity coupons = startScreen(pick);
        waitFor(() -> texts(coupons).contains("五月天专享¥20券"));
        clickText(coupons.getWindow().getDecorView(), "五月天专享¥20券");
        clickText(coupons.getWindow().getDecorView(), "¥10券");
        // "(2/2)": two coupons chosen out of the two allowed for two tickets.
        waitFor(() -> texts(coupons).contains("(2/2)"));
        coupons.findViewById(R.id.btn_coupon_use).performClick();
        shadowOf(t).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The total drops by the two coupons' amounts: 1170 − 20 − 10 = 1140.
        assertTrue(texts(t).contains("已选2张") && texts(t).contains("￥1140"));

        // Buyer information: the web form; its page answers through the app's bridge when "save" is tapped.
        tap(t.findViewById(R.id.ll_ticket_custom_info));
        OrderCustomInfoActivity info = nextScreen(OrderCustomInfoActivity.class);
        WebView page = (WebView) info.findViewById(R.id.webView);
        assertEquals("https://showhub.example/mobile/show/101/ticket_settings/1012/custom_info?quantity=2",
                shadowOf(page).getLastLoadedUrl());
        tap(info.findViewById(R.id.tv_custom_info_save));
        // Save only asks the page by loading a javascript URL that calls isCustomInfoOK(); the
        // page's answer is played next through the bridge.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("isCustomInfoOK()"));
        String filled = "{\"name\":\"张三\",\"id_card\":\"110101199005010011\"}";
        OrderCustomInfoActivity.OrderInfoJSInterface bridge =
                (OrderCustomInfoActivity.OrderInfoJSInterface) shadowOf(page).getJavascriptInterface("YYCApp");
        fromPage(() -> {
            bridge.onCustomOrderInfoComplete(filled);
            return null;
        });
        // Confirming the dialog closes the buyer-info screen, and the form then marks the
        // information as filled in.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        assertTrue(texts(t).contains("已填写"));

        tap(t.findViewById(R.id.btn_ticket_submit));
        waitFor(t::isFinishing);
        Intent opened = shadowOf(t).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), opened.getComponent().getClassName());
        JsonObject order;
        // Read under the lock because the server thread may still be writing; the newest order is
        // the one this form sent, and its id must match the extra passed to the order screen.
        synchronized (server.state()) {
            List<JsonObject> orders = server.state().orders;
            order = orders.get(orders.size() - 1);
            assertEquals(opened.getStringExtra("param_order_id"), order.get("id").getAsString());
            // The quota of setting 1012 reads 8 after this two-ticket order.
            assertEquals("8", ticketSetting("1012").get("quota").getAsString());
        }
        // Each field is checked as a substring of the order's JSON, so the key spelling and number
        // format (1140.0, quantity 2 unquoted) must match exactly.
        for (String kv : new String[]{"\"status\":\"unpaid\"", "\"ticket_setting_id\":\"1012\"", "\"quantity\":2",
                "\"address_id\":\"1\"", "\"grand_total\":1140.0", "\"coupon_ids\":[\"2\",\"1\"]"})
            assertTrue(kv + " in " + order, order.toString().contains(kv));
        assertTrue(order.get("order_custom_info").toString().contains("110101199005010011"));
        // Placing the order sets the user's unread-order flag.
        assertTrue(com.garrarex.android.Config.getUserConfig().getBoolean("config_order_unread", false));

        OrderDetailsActivity shown = startScreen(opened);
        // The new order shows as unpaid ("待付款") with the 1140 total and the chosen address.
        waitFor(() -> texts(shown).contains("待付款"));
        assertTrue(texts(shown).contains("1140") && texts(shown).contains("工体北路1号"));
    }

    @Test
    public void rowsDisableBuyingWhenSoldOutEndedOrNotStartedAndCountDownTheLastHalfHour() throws Exception {
        synchronized (server.state()) {
            // An end time in the past: performance 102's list shows "已停售" and the row cannot be
            // bought.
            ticketSetting("1021").addProperty("end_at", "2020-01-01T10:00:00+08:00"); // sale ended
            // A start time ten minutes ahead, written with a +08:00 offset, puts setting 1031 into
            // the countdown.
            ticketSetting("1031").addProperty("begin_at",
                    java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(8)).plusMinutes(10)
                            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"))); // in 10 minutes
        }
        TicketListActivity ended = startScreen(listOf("102"));
        waitFor(() -> texts(ended).contains("已停售"));
        assertFalse(buyButton(ended, "看台票").isEnabled());

        // Performance 105 is left as the server data has it; its row is disabled without any edit
        // here.
        TicketListActivity soldOut = startScreen(listOf("105"));
        waitFor(() -> texts(soldOut).contains("看台票"));
        assertFalse(buyButton(soldOut, "看台票").isEnabled());

        TicketListActivity soon = startScreen(listOf("103"));
        waitFor(() -> texts(soon).contains("距开售还有"));
        assertFalse(buyButton(soon, "看台票").isEnabled());
        assertFalse(buyButton(soon, "限量抢票").isEnabled()); // opens tomorrow
        assertTrue(texts(soon).contains("开售"));
        // Advancing the main looper 11 minutes passes the 10-minute start, so only the row that
        // opens today becomes buyable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertTrue(buyButton(soon, "看台票").isEnabled());
        assertFalse(buyButton(soon, "限量抢票").isEnabled());
    }

    @Test
    public void buyingRulesLoginPhoneNoTicketsBuyerInfoAndARefusedOrder() throws Exception {
        // Logged out: the login dialog, then the login screen.
        AppContext.getInstance().setLoginUser(null);
        TicketListActivity list = startScreen(listOf("106"));
        tap(buyButton(list, "看台票"));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录后才能购票，是否现在登录？", shadowOf(login).getMessage().toString());
        answer(login, DialogInterface.BUTTON_POSITIVE);
        // Answering yes opens the login screen.
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The "from" extra names the ticket list as the screen that asked for login.
        assertEquals(TicketListActivity.class, start.getSerializableExtra("from"));

        // No bound phone: the bind dialog, then the binding screen.
        User noPhone = loginAs("13800000001");
        // A blank cellphone on the logged-in user triggers the bind-phone dialog instead of the
        // form.
        noPhone.setCellphone("");
        AppContext.getInstance().setLoginUser(noPhone);
        tap(buyButton(list, "看台票"));
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购票需要先绑定手机号，是否现在绑定？", shadowOf(bind).getMessage().toString());
        answer(bind, DialogInterface.BUTTON_POSITIVE);
        assertEquals(BindPhonePreActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A show without tickets.
        loginAs("13800000001");
        Intent none = listOf("106");
        ((Performance) none.getSerializableExtra("performance")).getTicketSettings().clear();
        startScreen(none);
        assertEquals("该演出暂未开票", ShadowToast.getTextOfLatestToast());

        // Buyer information left incomplete: the page says so and the form stays.
        OrderCustomInfoActivity info = startScreen(new Intent(RuntimeEnvironment.getApplication(),
                OrderCustomInfoActivity.class).putExtra("performance_id", "106").putExtra("ticket_id", "1061"));
        OrderCustomInfoActivity.OrderInfoJSInterface bridge = (OrderCustomInfoActivity.OrderInfoJSInterface)
                shadowOf((WebView) info.findViewById(R.id.webView)).getJavascriptInterface("YYCApp");
        fromPage(() -> {
            // The page reports a failed check: a dialog explains it and the screen stays open.
            bridge.onCustomOrderInfoFail();
            return null;
        });
        AlertDialog incomplete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购票信息尚未填写完整，请检查后再保存", shadowOf(incomplete).getMessage().toString());
        assertFalse(info.isFinishing());

        // Sold out while the form was open: the stand-in refuses and says why.
        tap(buyButton(list, "看台票"));
        TicketActivity form = startScreen(shadowOf(list).getNextStartedActivity());
        synchronized (server.state()) {
            // The quota drops to 0 only after the form has opened, so the form itself still shows
            // the ticket as available.
            ticketSetting("1061").addProperty("quota", 0);
        }
        // Order count before submitting; it must be unchanged after the refusal.
        int orders = server.state().orders.size();
        tap(form.findViewById(R.id.btn_ticket_submit));
        waitFor(() -> "余票不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(form.isFinishing());
        assertEquals(orders, server.state().orders.size());
    }
}
