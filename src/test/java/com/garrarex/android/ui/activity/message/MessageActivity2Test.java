/*
 * Reaches MessageActivity2 through the Me tab's feedback action and checks its title, its two
 * tabs, the unread dot, the conversation list, the feedback form and the login redirect.
 * tapFeedback returns the intent the tap produced without starting it. Each test then chooses to
 * start that intent as a screen or only to read which activity it targets.
 */
package com.garrarex.android.ui.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.common.MessageHelper;
import com.garrarex.android.receiver.JPushReceiverTest;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.setting.FeedbackActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The Me tab's feedback entry (意见反馈): it opens MessageActivity2 with its tabs and the way to the feedback
 * form, and asks for a login first.
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class MessageActivity2Test extends ServerTestCase {

    static Intent tapFeedback() {
        // setup() runs the main activity to resumed, so its tab and action views can be clicked.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        main.findViewById(R.id.tv_main_tab_me).performClick();
        // The tap records the next activity instead of starting it; the recorded intent is what is
        // returned.
        tap(main.findViewById(R.id.action_feedback));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackOpensTheMessageTabsWithTheConversations() {
        loginAs("13800000001");
        // An unread count is recorded before the screen opens, so the tab dot has something to
        // reflect as soon as it loads.
        MessageHelper.appendMsgCount("2");
        MessageActivity2 screen = startScreen(tapFeedback());
        waitFor(() -> visibleTexts(screen.findViewById(R.id.pull_to_refresh_view)).contains("那到时候见"));
        // The unread message dots the 私信 tab, not the 通知 one.
        assertTrue(JPushReceiverTest.dotted(screen, R.id.tabs_notice, 0));
        assertFalse(JPushReceiverTest.dotted(screen, R.id.tabs_notice, 1));
        assertEquals("意见反馈", ((TextView) screen.findViewById(R.id.tv_notice_title)).getText().toString());
        // The tab strip's first child holds the tab views, and there must be exactly two of them.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs_notice)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("私信", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("通知", ((TextView) tabs.getChildAt(1)).getText().toString());
        String texts = visibleTexts(screen.findViewById(R.id.pull_to_refresh_view));
        assertTrue(texts, texts.contains("王五") && texts.contains("你好，也去草莓音乐节吗？") && texts.contains("李四"));
    }

    @Test
    public void feedbackIsWrittenAndSentFromTheTitleBar() {
        loginAs("13800000001");
        MessageActivity2 screen = startScreen(tapFeedback());
        assertTrue(texts(screen).contains("写反馈"));
        tap(screen.findViewById(R.id.btn_write_feedback));
        // The write button opens FeedbackActivity, which nextScreen starts and returns.
        FeedbackActivity form = nextScreen(FeedbackActivity.class);
        type(form, R.id.et_content, "希望能按乐队筛选");
        tap(form.findViewById(R.id.btn_send));
        // The form finishes itself after sending, so waiting for isFinishing waits for the send to
        // complete.
        waitFor(form::isFinishing);
        assertEquals("反馈已发送，谢谢！", toast());
        synchronized (server.state()) {
            List<JsonObject> sent = server.state().feedbacks;
            // The newest stored feedback must carry the typed text, which proves the form sent the
            // content of the field.
            assertEquals("希望能按乐队筛选", sent.get(sent.size() - 1).get("content").getAsString());
        }
    }

    @Test
    public void feedbackAsksALoggedOutUserToLogIn() {
        // No one is logged in here, so the tap targets StartActivity instead of the message
        // screen.
        assertEquals(StartActivity.class.getName(), tapFeedback().getComponent().getClassName());
    }
}
