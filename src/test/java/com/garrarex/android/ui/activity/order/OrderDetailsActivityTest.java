/*
 * Drives OrderDetailsActivity under Robolectric against the shared test server, resetting its
 * state and logging in a fixed account before each test. Orders on the server are read and changed
 * while holding the lock on server.state(). The open helper builds the screen from an order id and
 * waits until a given text is rendered. The payWithAlipay helper walks the pay flow through
 * PayBrowserActivity and back, and returns the new order screen that replaces the finished one.
 * The tests cover a paid order's view and hotline, the offline copy, each payment method,
 * cancelling with its countdown thread, and sharing after payment.
 */
package com.garrarex.android.ui.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.pay.ui.PayBrowserActivity;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.ShareActivity;
import com.garrarex.android.ui.dialog.SharePocketmoneyDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Paying, an order's detail, cancelling and sharing, on OrderDetailsActivity against the stand-in.
 * The stand-in never takes a payment; where a test needs a paid order, the test itself marks it paid.
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class OrderDetailsActivityTest extends ServerTestCase {

    /**
     * Each test starts from fresh server state with the same account logged in; tests needing
     * another account call loginAs again inside the test.
     */
    @Before
    public void freshStandInAndLogin() {
        freshStandIn();
        loginAs("13800000001");
    }

    private static JsonObject order(String id) {
        // Searches the order list linearly by "id" and throws AssertionError instead of returning
        // null, so a missing fixture fails at the lookup. Every caller in this class calls it
        // inside a block synchronized on server.state().
        for (JsonObject o : server.state().orders) if (id.equals(o.get("id").getAsString())) return o;
        throw new AssertionError("no order " + id);
    }

    private static String status(String id) {
        // Takes the lock itself, so tests can read a status directly after the screen's requests
        // have run.
        synchronized (server.state()) {
            return order(id).get("status").getAsString();
        }
    }

    /** The order screen as TicketActivity and the Me tab open it, once its answer is shown. */
    private static ActivityController<OrderDetailsActivity> open(String id, String shown) {
        // The intent carries only "param_order_id", the same extra the Me tab's card sets in the
        // first test. setup() runs create through resume, and the wait then holds until the
        // expected text shows, so callers get an already rendered order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("param_order_id", id);
        ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        waitFor(() -> texts(c.get()).contains(shown));
        return c;
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null", so the poll compares strings without a
        // null check and keeps waiting until this exact text is the latest toast.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Chooses a payment method as a person does: "more" shows Alipay and PayPal, then a tap on one. */
    private static void choose(OrderDetailsActivity d, int method) {
        // The "more" button must be tapped first to reveal the extra methods; performClick on the
        // radio button then selects one.
        tap(d.findViewById(R.id.btn_pay_more));
        d.findViewById(method).performClick();
    }

    /** Pays with Alipay: the WAP page opens, the person taps its "完成" link, and the order screen reloads itself. */
    private static OrderDetailsActivity payWithAlipay(ActivityController<OrderDetailsActivity> c, Runnable whileAway) {
        OrderDetailsActivity d = c.get();
        choose(d, R.id.rb_pay_aliclient);
        tap(d.findViewById(R.id.btn_paid));
        // The start of the browser is polled for, because the pay request goes out before the
        // browser screen is launched.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent page = shadowOf(d).getNextStartedActivity();
        assertEquals(PayBrowserActivity.class.getName(), page.getComponent().getClassName());
        // Pausing and stopping puts the order screen in the background while the browser is in
        // front; restart below brings it back.
        c.pause().stop();
        PayBrowserActivity browser = startScreen(page);
        WebView web = (WebView) browser.findViewById(R.id.webView);
        String url = page.getStringExtra("url");
        // The page must be on the test server and end with the pay path of order 9002, so this
        // helper only fits that order.
        assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith("/mobile/pay/alipay/9002"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // whileAway runs while the browser is open, which lets a test change the order on the
        // server as if the payment happened there before the order screen returns.
        whileAway.run();
        ((PayBrowserActivity) shadowOf(web).getJavascriptInterface("jsHolder")).onSuccess();
        // Calling onSuccess on the "jsHolder" interface, which is the browser activity itself,
        // plays the link tap, and the browser has to finish from it.
        assertTrue(browser.isFinishing());
        // Coming back, the order screen finishes and starts a fresh OrderDetailsActivity. Callers
        // must use the returned screen, not c.get().
        c.restart().start().resume();
        assertTrue(d.isFinishing());
        return startScreen(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void recentOrderCardOpensThePaidOrderWithItsETicketsAndHotline() {
        // The Me tab's recent-order card starts the order screen for a result, so the intent is
        // read with getNextStartedActivityForResult.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        tap(main.findViewById(R.id.tv_main_tab_me));
        waitFor(() -> main.findViewById(R.id.fragment_me_ready_container) != null);
        tap(main.findViewById(R.id.fragment_me_ready_container));
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("9001", next.getStringExtra("param_order_id"));

        OrderDetailsActivity d = startScreen(next);
        // The paid status is waited for before the ticket number is read, so the screen has its
        // data by the time the texts are compared.
        waitFor(() -> texts(d).contains("已付款"));
        String number;
        // The ticket number is taken from server state instead of being written out, so the check
        // follows whatever the fixture holds.
        synchronized (server.state()) {
            number = order("9001").getAsJsonArray("tickets").get(0).getAsJsonObject().get("number").getAsString();
        }
        String shown = texts(d);
        for (String s : new String[]{"五月天 人生无限公司 北京站", "看台票", "电子票", "555", "1排1座 / 1排2座", number, "1/2",
                "13800000001", "400-000-0000"})
            assertTrue(s + " in\n" + shown, shown.contains(s));
        // This entry line is polled for on its own rather than asserted together with the other
        // fields.
        waitFor(() -> texts(d).contains("凭二维码入场"));
        // A paid order hides the payment block and shows the share button.
        assertEquals(View.GONE, d.findViewById(R.id.item_order_details_payment).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_share).getVisibility());

        // The hotline first asks in a dialog that shows the number; only the positive button
        // starts the dialer, with ACTION_DIAL and a tel: URI.
        tap(d.findViewById(R.id.btn_call));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-000-0000", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void detailRulesCardOnlyWithAnOrderNoHotlineAndOfflineCopy() {
        // No order: the Me tab shows the empty panel and no card.
        loginAs("13800000003");
        // An account with no orders gets the empty-panel tip, and the recent-order container is
        // absent from the view tree, so findViewById returns null.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        tap(main.findViewById(R.id.tv_main_tab_me));
        waitFor(() -> main.findViewById(R.id.tv_ready_tips_title) != null);
        assertEquals(null, main.findViewById(R.id.fragment_me_ready_container));

        // No hotline: the row says so and a tap only toasts.
        loginAs("13800000001");
        synchronized (server.state()) {
            // Gson's add with null stores JsonNull, so contact_phone stays present but holds null.
            server.state().performances.get(0).add("contact_phone", null);
        }
        OrderDetailsActivity d = open("9001", "已付款").get();
        assertTrue(texts(d).contains("暂无票务电话"));
        tap(d.findViewById(R.id.btn_call));
        assertEquals("暂无票务电话", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that the tap started no screen.
        assertEquals(null, shadowOf(d).getNextStartedActivity());

        // Offline, the copy kept from the last visit is shown; online, the stand-in's.
        synchronized (server.state()) {
            // Only the server's copy gets the new cellphone, so an offline screen that shows the
            // old number proves it rendered the copy kept from the visit above.
            order("9001").addProperty("cellphone", "13900000009");
        }
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the saved NetworkInfo is put back
        // so the next screen fetches again.
        shadowOf(cm).setActiveNetworkInfo(null);
        OrderDetailsActivity offline = open("9001", "已付款").get();
        assertTrue(texts(offline).contains("13800000001"));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Waiting for the new number confirms that the server's answer replaced the kept copy.
        OrderDetailsActivity online = open("9001", "13900000009").get();
        assertFalse(texts(online).contains("13800000001"));
        // Rendered twice (the kept copy, then the stand-in's), it shows the purchase notes once.
        String shown = texts(online);
        // Equal first and last index means the notes occur exactly once, so the second render must
        // replace the notes rather than append them.
        assertEquals(shown.indexOf("请提前30分钟入场"), shown.lastIndexOf("请提前30分钟入场"));
    }

    @Test
    public void tapsBeforeTheOrderHasArrivedDoNothing() {
        // With no network this order never arrives, so taps on the header and on the hotline must
        // start no screen.
        offline(() -> {
            OrderDetailsActivity d = startScreen(new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                    .putExtra("param_order_id", "9999"));
            tap(d.findViewById(R.id.ll_topView_container));
            tap(d.findViewById(R.id.btn_call));
            assertNull(shadowOf(d).getNextStartedActivity());
        });
    }

    @Test
    public void payingWithAlipayOpensItsPageAndTheOrderStaysUnpaid() {
        // Order 9002 is unpaid and shows its ten-minute payment tip.
        ActivityController<OrderDetailsActivity> c = open("9002", "待付款");
        assertTrue(texts(c.get()).contains("请在10分钟内完成付款"));
        // The empty whileAway leaves the server order untouched, so the reloaded screen must still
        // show it unpaid.
        OrderDetailsActivity reloaded = payWithAlipay(c, () -> {});
        waitFor(() -> texts(reloaded).contains("待付款"));
        assertEquals("unpaid", status("9002"));
    }

    @Test
    public void payingRulesNoWechatAppPaypalRefusedAndNoMethod() throws Exception {
        OrderDetailsActivity d = open("9002", "待付款").get();
        // WeChat, the default: the stand-in signs the request, but there is no WeChat app to send it to.
        tap(d.findViewById(R.id.btn_paid));
        // WeChat is the preselected method. Robolectric has no WeChat app installed, so after the
        // signed request returns the screen shows the install toast, which is polled for.
        waitForToast("请先安装微信");

        // PayPal: the SDK's screen; a cancel changes nothing, a confirmation goes to the stand-in, which can't verify it.
        choose(d, R.id.rb_pay_paypal);
        tap(d.findViewById(R.id.btn_paid));
        // PayPal's screen is started for a result, carrying the PayPalPayment. The amount is
        // checked with compareTo, so a scale difference such as 280.00 against 280 still passes.
        Intent paypal = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
        PayPalPayment payment = paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals(0, new BigDecimal("280").compareTo(new BigDecimal(payment.toJSONObject().getString("amount"))));
        // A cancelled result with no data must leave the screen and the order as they were.
        shadowOf(d).receiveResult(paypal, Activity.RESULT_CANCELED, null);
        // Reflection with setAccessible reaches the declared constructors to build a confirmation
        // like the one PayPal's screen returns.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        proof.setAccessible(true);
        confirmation.setAccessible(true);
        PaymentConfirmation confirmed = confirmation.newInstance("live", payment,
                proof.newInstance("approved", "PAY-STANDIN-1", "2026-01-01T00:00:00Z", "sale", "TX-1"));
        // The confirmation goes under the key PayPal's SDK reads. The server cannot verify it, so
        // the screen toasts and stays open.
        shadowOf(d).receiveResult(paypal, Activity.RESULT_OK,
                new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirmed));
        waitForToast("无法确认 PayPal 付款，订单未支付");
        assertFalse(d.isFinishing());

        // No method chosen.
        ((RadioGroup) d.findViewById(R.id.rg_pay_way)).clearCheck();
        // With clearCheck no method is selected, so pay toasts at once without a request; that is
        // why the toast is asserted without waiting.
        tap(d.findViewById(R.id.btn_paid));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // None of the three paths changes the order on the server.
        assertEquals("unpaid", status("9002"));
    }

    @Test
    public void cancellingAnUnpaidOrderAsksFirstThenClosesIt() {
        OrderDetailsActivity d = open("9002", "待付款").get();
        // Cancelling asks first; the negative button closes the dialog without a request, so the
        // order stays unpaid.
        tap(d.findViewById(R.id.action_order_cancel));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消这个订单吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("unpaid", status("9002"));

        tap(d.findViewById(R.id.action_order_cancel));
        // Confirming makes the server mark the order "expired". The screen toasts, finishes and
        // restarts itself, showing the closed state with the pay view gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("订单已取消");
        assertEquals("expired", status("9002"));
        assertTrue(d.isFinishing());
        OrderDetailsActivity again = startScreen(shadowOf(d).getNextStartedActivity());
        waitFor(() -> texts(again).contains("已关闭"));
        assertEquals(View.GONE, again.findViewById(R.id.rly_pay_view).getVisibility());
    }

    @Test
    public void cancelRulesRefusedForAPaidOrderAndTheCountdownStopsWithTheScreen() {
        // Opening an unpaid order must add exactly one live thread whose name starts with
        // "Timer-", the default name of a java.util.Timer thread; counting before and after
        // isolates it.
        int timers = timerThreads();
        ActivityController<OrderDetailsActivity> c = open("9002", "待付款");
        assertEquals(timers + 1, timerThreads());
        synchronized (server.state()) {
            order("9002").addProperty("status", "paid"); // paid elsewhere meanwhile (the test's own doing)
        }
        // The server now holds the order as paid, so a confirmed cancel must be refused with a
        // toast while the screen stays open.
        tap(c.get().findViewById(R.id.action_order_cancel));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已支付的订单不能取消");
        assertFalse(c.get().isFinishing());

        // Destroying the screen must end its timer thread; the count going back to its starting
        // value shows that the countdown stopped.
        c.pause().stop().destroy();
        waitFor(() -> timerThreads() == timers);
    }

    private static int timerThreads() {
        // Timers started by other code are counted too, so tests compare differences rather than
        // absolute numbers.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
        return n;
    }

    @Test
    public void afterPayingThePocketMoneyDialogSharesAndTheOrderCanBeShared() {
        synchronized (server.state()) {
            // With share_coupon set to true on the order, the screen offers the pocket-money share
            // dialog once the order is paid.
            order("9002").addProperty("share_coupon", true);
        }
        // Clears the shares recorded earlier, so get(0) below is this test's share.
        OnekeyShare.clearSharesForTest();
        // While the person is in Alipay, the payment goes through (the test marks it paid: the stand-in never does).
        OrderDetailsActivity paid = payWithAlipay(open("9002", "待付款"), () -> {
            // While the browser is in front, the order is marked paid and given one ticket, so the
            // reloaded screen finds it paid.
            synchronized (server.state()) {
                JsonObject o = order("9002");
                o.addProperty("status", "paid");
                o.add("tickets", JsonParser.parseString("[{\"id\":\"9002-1\",\"cellphone\":\"13800000001\","
                        + "\"number\":\"T90021\",\"seat_number\":null,\"ticket_custom_info\":[]}]"));
            }
        });
        // The dialog is polled for because it appears only after the reloaded order has been
        // rendered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SharePocketmoneyDialog);
        SharePocketmoneyDialog dialog = (SharePocketmoneyDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(paid).contains("已付款"));
        dialog.findViewById(R.id.action_wechat_monents).performClick();
        // The first recorded share must go to WechatMoments with the purchase text naming the
        // order's performance.
        waitFor(() -> !OnekeyShare.getSharesForTest().isEmpty());
        Map<String, String> share = OnekeyShare.getSharesForTest().get(0);
        assertTrue(share.toString(), share.containsValue(WechatMoments.NAME)
                && share.containsValue("我买了《草莓音乐节 北京》的票"));
        // The cancel action only dismisses the dialog.
        dialog.findViewById(R.id.action_cancel).performClick();
        assertFalse(dialog.isShowing());

        // The share button opens ShareActivity flagged "fromorder", whose layout must hold the
        // share container.
        tap(paid.findViewById(R.id.btn_share));
        Intent sheet = shadowOf(paid).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        assertTrue(sheet.getBooleanExtra("fromorder", false));
        assertNotNull(startScreen(sheet).findViewById(R.id.share_container));
    }
}
