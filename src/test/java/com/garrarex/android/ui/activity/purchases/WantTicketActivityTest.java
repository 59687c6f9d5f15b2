/*
 * Tests the request-tickets form: opened from the ticket list, it prefills the user's phone and
 * "any" kind, loads the show's ticket kinds from the server, checks its required fields in turn,
 * and sends a request that lands in server.state().needTicketFeedBacks. Helpers open the ticket
 * list, fill fields and take a locked snapshot of stored requests. The second test also covers a
 * send the server refuses and the login dialog when logged out.
 */
package com.garrarex.android.ui.activity.purchases;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.StartActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** Asking for tickets: the form from the ticket list, its three required fields, the request on the stand-in. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class WantTicketActivityTest extends ServerTestCase {

    @Before
    public void freshStandInAndLogin() {
        freshStandIn();
        loginAs("13800000001");
    }

    /**
     * The list takes its performance from the "performance" extra, as the detail screen passes it.
     */
    private static TicketListActivity ticketList(String id) throws Exception {
        return startScreen(new Intent(RuntimeEnvironment.getApplication(), TicketListActivity.class)
                .putExtra("performance", performance(id)));
    }

    private static void type(WantTicketActivity w, int field, String text) {
        ((EditText) w.findViewById(field)).setText(text);
    }

    /**
     * List.copyOf under the lock gives a snapshot the server thread can't change while the test
     * reads it.
     */
    private static List<JsonObject> requests() {
        synchronized (server.state()) {
            return List.copyOf(server.state().needTicketFeedBacks);
        }
    }

    @Test
    public void askingForSoldOutTicketsStoresTheRequest() throws Exception {
        TicketListActivity list = ticketList("105");
        // Performance 105's list offers the request button; the form opens with the user's number
        // and the "不限" kind.
        tap(list.findViewById(R.id.want_ticket));
        WantTicketActivity w = nextScreen(WantTicketActivity.class);
        assertEquals("13800000001", ((TextView) w.findViewById(R.id.edt_phone_num)).getText().toString());
        assertEquals("不限", ((TextView) w.findViewById(R.id.tv_selected_kind)).getText().toString());

        // The kinds come from the stand-in: "any" and the show's ticket settings.
        waitFor(() -> {
            // The kinds arrive from the server later: the dialog is reopened until its list has
            // two entries ("不限" and the show's one ticket setting), and each early dialog is
            // dismissed so they don't pile up.
            w.findViewById(R.id.tv_selected_kind).performClick();
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            boolean loaded = ((android.support.v7.app.AlertDialog) shown).getListView().getAdapter().getCount() == 2;
            if (!loaded) shown.dismiss();
            return loaded;
        });
        ListView kinds = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the first ticket setting after "不限", which shows as "看台票".
        kinds.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("看台票", ((TextView) w.findViewById(R.id.tv_selected_kind)).getText().toString());

        type(w, R.id.edt_count, "2");
        type(w, R.id.edt_area, "内场");
        type(w, R.id.edt_price, "800");
        type(w, R.id.edt_content, "求两张连座");
        tap(w.findViewById(R.id.btn_send));
        waitFor(w::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = requests().get(0);
        // Compared as a whole string, so the order of keys and the string form of quantity, price
        // and user_id all matter.
        assertEquals("{\"performance_id\":\"105\",\"ticket_setting_id\":\"1051\",\"quantity\":\"2\",\"area\":\"内场\","
                + "\"price\":\"800\",\"cellphone\":\"13800000001\",\"content\":\"求两张连座\",\"user_id\":\"1\"}", sent.toString());
    }

    @Test
    public void requiredFieldsLoginPhoneAndAFailedSend() throws Exception {
        WantTicketActivity w = startScreen(new Intent(RuntimeEnvironment.getApplication(), WantTicketActivity.class)
                .putExtra("performance_id", "101"));
        // The checks run in order: count, then budget, then phone; each tap stops at the first
        // empty one, and area and content are never required.
        tap(w.findViewById(R.id.btn_send));
        assertEquals("请填写票数", ShadowToast.getTextOfLatestToast());
        type(w, R.id.edt_count, "1");
        tap(w.findViewById(R.id.btn_send));
        assertEquals("请填写预算", ShadowToast.getTextOfLatestToast());
        type(w, R.id.edt_price, "300");
        // The phone was prefilled from the login, so it is cleared to reach the phone check.
        type(w, R.id.edt_phone_num, "");
        tap(w.findViewById(R.id.btn_send));
        assertEquals("请填写手机", ShadowToast.getTextOfLatestToast());
        assertTrue(requests().isEmpty());

        // The stand-in refuses a request for a show it doesn't know.
        WantTicketActivity unknown = startScreen(new Intent(RuntimeEnvironment.getApplication(), WantTicketActivity.class)
                .putExtra("performance_id", "999"));
        type(unknown, R.id.edt_count, "1");
        type(unknown, R.id.edt_price, "300");
        tap(unknown.findViewById(R.id.btn_send));
        waitFor(() -> "发送失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(unknown.isFinishing());
        assertTrue(requests().isEmpty());

        // From the ticket list, logged out: the login dialog.
        TicketListActivity list = ticketList("105");
        // Logged out after the list has opened, so the check happens when the button is tapped.
        AppContext.getInstance().setLoginUser(null);
        tap(list.findViewById(R.id.want_ticket));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录后才能购票，是否现在登录？", shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
