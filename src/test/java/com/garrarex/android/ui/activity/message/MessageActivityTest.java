/*
 * Walks from the main screen to MessageActivity2's conversation list and into a MessageActivity
 * chat, then checks history, sending, paging, push reloads and the friendship rules against
 * server.state(). The list is kept as an ActivityController, so a test can pause and stop it while
 * the chat runs and later resume it, as leaving and returning would. sent and friendship read
 * messages and friendships under the state lock, and NoticeActivityTest reuses friendship. Test
 * data is added by deep-copying seeded messages with new ids, contents and times.
 */
package com.garrarex.android.ui.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.MainActivity3;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Private messages: Me → 意见反馈 → the conversation list (NoticeMailFragment) → a chat (MessageActivity).
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class MessageActivityTest extends ServerTestCase {

    /** Me tab → 意见反馈: the conversation list, controlled so the test can leave and come back. */
    static ActivityController<MessageActivity2> openConversations() {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        main.findViewById(R.id.tv_main_tab_me).performClick();
        main.findViewById(R.id.action_feedback).performClick();
        ActivityController<MessageActivity2> list =
                Robolectric.buildActivity(MessageActivity2.class, shadowOf(main).getNextStartedActivity()).setup();
        View loading = list.get().findViewById(R.id.view_loading);
        // The loading view going away marks the first load as done, so callers can find
        // conversation rows at once.
        waitFor(() -> loading.getVisibility() == View.GONE);
        return list;
    }

    /** Taps a conversation row and opens the chat it starts. */
    static MessageActivity openChat(MessageActivity2 list, String partner) {
        clickText(list.getWindow().getDecorView(), partner);
        // The row click records the chat intent, and startScreen runs it.
        MessageActivity chat = startScreen(shadowOf(list).getNextStartedActivity());
        // The chat's own spinner hides once its history has loaded.
        waitFor(() -> chat.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        return chat;
    }

    private static void send(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText(text);
        // The send button is tapped through tap, so any work it posts runs as a real tap's would.
        tap(chat.findViewById(R.id.btn_message_send));
    }

    /**
     * Collects the contents of messages with this exact sender and recipient, in stored order,
     * comparing ids as strings.
     */
    static List<String> sent(String from, String to) {
        List<String> out = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonObject m : server.state().messages)
                if (from.equals(m.get("sender_id").getAsString()) && to.equals(m.get("recipient_id").getAsString()))
                    out.add(m.get("content").getAsString());
        }
        return out;
    }

    /**
     * Returns the status of the first friendship record in this direction only, or null if there
     * is none. For example, friendship("3", "1") is a request from user 3 to user 1.
     */
    static String friendship(String from, String to) {
        synchronized (server.state()) {
            for (JsonObject f : server.state().friendships)
                if (from.equals(f.get("from").getAsString()) && to.equals(f.get("to").getAsString()))
                    return f.get("status").getAsString();
        }
        return null;
    }

    @Test
    public void chatWithAFriendShowsTheHistoryAndSends() {
        loginAs("13800000001");
        ActivityController<MessageActivity2> list = openConversations();
        View listRoot = list.get().getWindow().getDecorView();
        waitFor(() -> visibleTexts(listRoot).contains("那到时候见"));
        MessageActivity chat = openChat(list.get(), "李四");
        // Pausing and stopping the list mirrors the chat covering it, so its return can later
        // trigger a reload.
        list.pause().stop();
        View root = chat.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("周末一起去看五月天？"));
        String texts = visibleTexts(root);
        assertTrue(texts, texts.contains("好啊，我已经买票了") && texts.contains("那到时候见"));
        // The hint bar is hidden when the partner is already a friend.
        assertEquals(View.GONE, chat.findViewById(R.id.hint).getVisibility());

        send(chat, "周六见");
        EditText input = (EditText) chat.findViewById(R.id.edt_message_content);
        // The input is cleared only after the send goes through, so its emptiness signals that the
        // send succeeded.
        waitFor(() -> input.getText().length() == 0);
        assertTrue(visibleTexts(root).contains("周六见"));
        // Holds the one seeded message from 1 to 2 plus the new one, in that order.
        assertEquals(List.of("好啊，我已经买票了", "周六见"), sent("1", "2"));
        // The input stays enabled after sending, because messages between friends are not limited.
        assertTrue(input.isEnabled());

        // Back to the list: it loads again and shows each conversation once, with the new last message.
        chat.finish();
        // Restarting and resuming the list makes it load again, as returning from the chat would.
        list.restart().start().resume();
        View mail = list.get().findViewById(R.id.pull_to_refresh_view);
        waitFor(() -> visibleTexts(mail).contains("周六见"));
        String listed = visibleTexts(mail);
        // The first and last positions of the partner's name are equal only if it appears once, so
        // a duplicated row after the reload would fail this.
        assertEquals(listed, listed.indexOf("李四"), listed.lastIndexOf("李四"));
    }

    @Test
    public void aNewMessageAfterOlderPagesReloadsFromTheNewest() {
        freshStandIn();
        synchronized (server.state()) {
            JsonObject first = server.state().messages.get(0);
            // Adds 25 copies of the first message, with ids 801 to 825, each n minutes older than
            // the original, so the chat has more pages of history.
            for (int n = 1; n <= 25; n++) {
                JsonObject m = first.deepCopy();
                m.addProperty("id", String.valueOf(800 + n));
                m.addProperty("content", "早先的消息 " + n);
                m.addProperty("created_at", java.time.OffsetDateTime.parse(first.get("created_at").getAsString()).minusMinutes(n).toString());
                server.state().messages.add(m);
            }
        }
        loginAs("13800000001");
        MessageActivity chat = openChat(openConversations().get(), "李四");
        // The first load holds the newest 20 messages.
        waitFor(() -> chat.data.size() == 20);
        // Pulled down: the older page joins the chat.
        chat.onRefresh(null);
        waitFor(() -> chat.data.size() == 28);

        synchronized (server.state()) {
            // The new message is dated 5 minutes after its source message, so it becomes the
            // newest one.
            JsonObject m = server.state().messages.get(2).deepCopy();
            m.addProperty("id", "904");
            m.addProperty("content", "我到门口了");
            m.addProperty("created_at", java.time.OffsetDateTime.parse(m.get("created_at").getAsString()).plusMinutes(5).toString());
            server.state().messages.add(m);
        }
        // The push names sender id 2, the partner of the open chat, so that chat reacts to it.
        deliverPush(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED,
                "{\"type\":\"new_message\",\"sender\":{\"id\":2,\"name\":\"李四\"}}", 8);
        waitFor(() -> chat.data.stream().anyMatch(m -> "我到门口了".equals(m.getContent())));
        // After the push the chat reloads from the newest page: it holds 20 items again, the older
        // ones dropped, and the new message is among them.
        assertEquals(20, chat.data.size());
    }

    @Test
    public void aNonFriendGetsOneMessageUntilARepliesAndTheRequestIsAccepted() {
        loginAs("13800000001");
        MessageActivity chat = openChat(openConversations().get(), "王五");
        View root = chat.getWindow().getDecorView();
        // The hint offers to accept a pending request from this partner, so the user is not yet a
        // friend.
        waitFor(() -> visibleTexts(root).contains("同意好友请求"));
        EditText input = (EditText) chat.findViewById(R.id.edt_message_content);

        // Empty text is not sent.
        send(chat, "  ");
        // Idling lets any send the tap queued run, so an empty result shows that whitespace-only
        // text was not sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(sent("1", "3").isEmpty());

        // Sent meanwhile from another device: the stand-in refuses a second one and the chat says so.
        synchronized (server.state()) {
            // A copy from user 1 to user 3, dated a minute later, acts as a message already sent;
            // the server then refuses a second one until the partner replies.
            JsonObject m = server.state().messages.get(3).deepCopy();
            m.addProperty("id", "900");
            m.addProperty("sender_id", "1");
            m.addProperty("recipient_id", "3");
            m.addProperty("content", "在别处发的");
            m.addProperty("created_at", java.time.OffsetDateTime.parse(m.get("created_at").getAsString()).plusMinutes(1).toString());
            server.state().messages.add(m);
        }
        ShadowToast.reset();
        send(chat, "好的");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("对方回复前不能再发送消息", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            // Removing that copy lets the next send through as the single allowed message.
            server.state().messages.removeIf(m -> "900".equals(m.get("id").getAsString()));
        }

        send(chat, "好的，一起去");
        waitFor(() -> input.getText().length() == 0);
        assertTrue(visibleTexts(root).contains("好的，一起去"));
        assertEquals(List.of("好的，一起去"), sent("1", "3"));
        // After the one message to a non-friend, the input is disabled and its hint explains why.
        assertFalse(input.isEnabled());
        assertEquals("对方回复后才能继续发送", input.getHint().toString());

        // The hint button here accepts the pending request, after a confirm dialog.
        tap(chat.findViewById(R.id.btn_hint_add_frd));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("同意 王五 的好友请求吗？"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request runs from user 3 to user 1, so it is that direction that must turn into
        // "friend".
        waitFor(() -> "friend".equals(friendship("3", "1")));
        waitFor(() -> chat.findViewById(R.id.hint).getVisibility() == View.GONE);
        // Becoming friends hides the hint and enables the input again, with its normal hint back.
        assertTrue(input.isEnabled());
        assertEquals("说点什么吧…", input.getHint().toString());
    }

    @Test
    public void aStrangerCanBeAskedToBeAFriend() {
        synchronized (server.state()) {
            // A copy of message 3 sent to user 2 gives that user a conversation with someone who
            // is neither a friend nor has a pending request.
            JsonObject m = server.state().messages.get(3).deepCopy();
            m.addProperty("id", "901");
            m.addProperty("recipient_id", "2");
            m.addProperty("content", "一起拼车吗？");
            server.state().messages.add(m);
        }
        loginAs("13800000002");
        MessageActivity chat = openChat(openConversations().get(), "王五");
        View root = chat.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("加为好友"));
        ShadowToast.reset();
        tap(chat.findViewById(R.id.btn_hint_add_frd));
        // Asking adds a pending record from user 2 to user 3.
        waitFor(() -> "pending".equals(friendship("2", "3")));
        waitFor(() -> visibleTexts(root).contains("已发送请求"));
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            // The newest notice is the request's notice for user 3, with action
            // "friendship_request" and related performance 104.
            JsonObject notice = server.state().notices.get(server.state().notices.size() - 1);
            assertEquals("3", notice.get("user_id").getAsString());
            assertEquals("friendship_request", notice.get("action").getAsString());
            assertEquals(104, notice.get("related_performance_id").getAsInt());
        }
    }
}
