/*
 * Sends JPush-shaped broadcasts into the app and checks what its push receiver does with them. An
 * opened push starts the screen its type names, with the extras that screen reads. A received push
 * sets red dots and counters, or reloads a screen that is already open. Some push types first
 * fetch their target from the server, so the tests wait on the main looper before reading the
 * recorded start. Each test logs in a seeded user, and some add messages or notices to the
 * server's state under its lock before pushing.
 */
package com.garrarex.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Target;
import com.garrarex.android.ui.activity.ArticleWebBrowserActivity;
import com.garrarex.android.ui.activity.FeatureActivity;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.WebBrowserWithCacheActivity;
import com.garrarex.android.ui.activity.follow.FollowActivity;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.message.MessageActivity;
import com.garrarex.android.ui.activity.message.NoticeActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.purchases.CouponActivity;
import com.garrarex.android.ui.activity.setting.SettingActivity;
import com.garrarex.android.ui.fragment.NoticeFrdReqFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/**
 * A tapped push opens its screen, a received push sets the red dots and counters; the pushes reach the
 * manifest's receiver (JPushReceiver) as JPush broadcasts them.
 */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class JPushReceiverTest extends ServerTestCase {

    /**
     * A new-message push from sender id 2, the partner of the seeded chat whose messages the tests
     * wait for.
     */
    static final String FROM_LISI = "{\"type\":\"new_message\",\"sender\":{\"id\":2,\"name\":\"李四\"}}";

    /**
     * Tapped pushes use notification id 7; received pushes use 8.
     */
    static void opened(String extras) {
        deliverPush(JPushInterface.ACTION_NOTIFICATION_OPENED, extras, 7);
    }

    static void received(String extras) {
        deliverPush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras, 8);
    }

    /** What the app started on a tapped push, waiting for pushes that first ask the stand-in. */
    static Intent openedStarts(String extras) {
        // Waits until any start is recorded, because types such as new_performance or feature
        // fetch their target before starting a screen. getNextStartedActivity then removes that
        // start, so the next call sees only its own.
        opened(extras);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the server's stored flag for a message under the state lock; an unknown id fails the
     * test instead of reading as unread.
     */
    static boolean isRead(String messageId) {
        synchronized (server.state()) {
            for (JsonObject m : server.state().messages)
                if (messageId.equals(m.get("id").getAsString())) return m.get("is_read").getAsBoolean();
        }
        throw new AssertionError(messageId);
    }

    /** Back on a screen: it finishes and is gone. */
    static void close(Activity screen) {
        // finish alone does not run the destroy callback here, so it is called directly and the
        // screen's destroy code runs as when the system closes it.
        screen.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
    }

    /**
     * A tab strip keeps its tab TextViews inside its first child. A tab counts as dotted when its
     * right compound drawable (index 2 of left, top, right, bottom) is set.
     */
    public static boolean dotted(Activity screen, int strip, int tab) {
        TextView tv = (TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(strip)).getChildAt(0)).getChildAt(tab);
        return tv.getCompoundDrawables()[2] != null;
    }

    @Test
    public void aTappedMessagePushOpensTheChat() {
        // The push is received, then tapped. The chat must then have loaded both seeded messages,
        // message 3 must be marked read on the server, and sender 2's counter msg_count_2 must be
        // back at zero.
        loginAs("13800000001");
        received(FROM_LISI);
        opened(FROM_LISI);
        MessageActivity chat = nextScreen(MessageActivity.class);
        waitFor(() -> visibleTexts(chat.getWindow().getDecorView()).contains("那到时候见"));
        assertTrue(visibleTexts(chat.getWindow().getDecorView()).contains("周末一起去看五月天？"));
        assertTrue(isRead("3"));
        assertEquals(0, Config.getUserConfig().getInt("msg_count_2", 0));
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        loginAs("13800000001");
        // Each openedStarts call consumes its own recorded start, so the assertions below look at
        // one push at a time.
        Intent i = openedStarts(FROM_LISI);
        assertEquals(MessageActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("user_str").contains("李四"));
        assertEquals(SettingActivity.class.getName(), openedStarts("{\"type\":\"email_confirmed\"}").getComponent().getClassName());
        for (String type : new String[]{"performance_cancelled", "performance_kickoff", "new_performance"}) {
            i = openedStarts("{\"type\":\"" + type + "\",\"performance_id\":\"102\"}");
            assertEquals(type, PerformDetailActivity.class.getName(), i.getComponent().getClassName());
            // The three performance notice types carry performance_id, while type performance uses
            // id. Both lead to the detail screen, with the fetched Performance as the extra.
            assertEquals("102", ((Performance) i.getSerializableExtra("performance")).getId());
        }
        i = openedStarts("{\"type\":\"performance\",\"id\":\"103\"}");
        assertEquals("103", ((Performance) i.getSerializableExtra("performance")).getId());
        // Each row gives the push type, the expected screen, the int extra name and its value;
        // every one of these starts also carries from=push.
        String[][] simple = {{"friendship_request", NoticeActivity.class.getName(), "position", "1"},
                {"like", NoticeActivity.class.getName(), "position", "2"},
                {"following_musicians", FollowActivity.class.getName(), "tab", "1"},
                {"following_scenes", FollowActivity.class.getName(), "tab", "2"},
                {"following_organizers", FollowActivity.class.getName(), "tab", "3"}};
        for (String[] s : simple) {
            i = openedStarts("{\"type\":\"" + s[0] + "\",\"target_ids\":[1]}");
            assertEquals(s[0], s[1], i.getComponent().getClassName());
            assertEquals(s[0], Integer.parseInt(s[3]), i.getIntExtra(s[2], 0));
            assertEquals("push", i.getStringExtra("from"));
        }
        for (String type : new String[]{"coupon_to_be_expired", "coupon_recieved"}) {
            assertEquals(CouponActivity.class.getName(), openedStarts("{\"type\":\"" + type + "\"}").getComponent().getClassName());
        }
        i = openedStarts("{\"type\":\"news\",\"id\":\"3\"}");
        assertEquals(ArticleWebBrowserActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("articleid"));
        i = openedStarts("{\"type\":\"organizer\",\"id\":\"2\"}");
        assertEquals(FollowTargetActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("organizer", i.getType());
        assertEquals("2", ((Target) i.getSerializableExtra("param_obj")).getId());
        // The same feature type opens FeatureActivity for topic 1 but the web screen for topic 2,
        // so the choice follows what the server returns for that uniqueSign.
        i = openedStarts("{\"type\":\"feature\",\"uniqueSign\":\"1\"}");
        assertEquals(FeatureActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("夏日音乐节", ((Feature) i.getSerializableExtra("feature")).getTitle());
        i = openedStarts("{\"type\":\"feature\",\"uniqueSign\":\"2\"}");
        assertEquals(WebBrowserWithCacheActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://web.example/mobile/features/2", i.getStringExtra("url"));
        // A custom push wraps its target in an object whose type and value choose the screen, here
        // performance 104.
        i = openedStarts("{\"type\":\"custom\",\"object\":{\"type\":\"performance\",\"value\":\"104\",\"title\":\"音乐节\"}}");
        assertEquals("104", ((Performance) i.getSerializableExtra("performance")).getId());
        // A webpage push leaves no start recorded on the application.
        opened("{\"type\":\"webpage\",\"uniqueSign\":\"https://site.example/\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A performance or topic the stand-in does not know: a toast, no screen.
        for (String[] unknown : new String[][]{{"new_performance\",\"performance_id\":\"999", "演出不存在"},
                {"feature\",\"uniqueSign\":\"9", "专题不存在"}}) {
            // Clears the toast record, so the wait below sees only this push's toast and not one
            // left from an earlier step.
            ShadowToast.reset();
            opened("{\"type\":\"" + unknown[0] + "\"}");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(unknown[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
    }

    @Test
    public void screensFromPushesLeadBackIntoTheAppAndKeepOneChat() {
        loginAs("13800000001");
        // Nothing else open: closing the follow list or the notice centre opens the home screen.
        opened("{\"type\":\"following_scenes\",\"target_ids\":[1]}");
        // Closing records the home-screen start on the application, so it is read from there and
        // not from the closed screen.
        close(nextScreen(FollowActivity.class));
        assertEquals(MainActivity3.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        opened("{\"type\":\"like\"}");
        close(nextScreen(NoticeActivity.class));
        assertEquals(MainActivity3.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // One chat at a time: a push from the same person reloads it, one from another replaces it.
        opened(FROM_LISI);
        MessageActivity chat = nextScreen(MessageActivity.class);
        waitFor(() -> visibleTexts(chat.getWindow().getDecorView()).contains("那到时候见"));
        // Same sender as the open chat, so no start is recorded on the chat.
        opened(FROM_LISI);
        assertNull(shadowOf(chat).getNextStartedActivity());
        opened("{\"type\":\"new_message\",\"sender\":{\"id\":3,\"name\":\"王五\"}}");
        assertTrue(chat.isFinishing());
        // The new chat, and for the old one, opened from a push and closed with no home screen, the notice centre.
        Intent last = shadowOf(chat).getNextStartedActivity(), before = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), before.getComponent().getClassName());
        assertTrue(before.getStringExtra("user_str").contains("王五"));
    }

    @Test
    public void receivedPushesDotTheMeTabAndTheFollowTabsAndCountNewPerformances() {
        loginAs("13800000001");
        // The home screen is built directly. Opening the me tab shows the follow and coupon dots,
        // which must settle to hidden before any push arrives.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        main.findViewById(R.id.tv_main_tab_me).performClick();
        View followDot = main.findViewById(R.id.iv_follow_notify), couponDot = main.findViewById(R.id.iv_coupon_notify);
        waitFor(() -> followDot.getVisibility() == View.GONE && couponDot.getVisibility() == View.GONE);

        received("{\"type\":\"following_musicians\",\"target_ids\":[1]}");
        // Both pushes concern musician 1; the follow dot is awaited only after the second.
        received("{\"type\":\"new_performance\",\"performance_for\":\"following_musician\",\"musician_id\":\"1\",\"performance_id\":\"112\"}");
        waitFor(() -> followDot.getVisibility() == View.VISIBLE);
        received("{\"type\":\"coupon_recieved\"}");
        waitFor(() -> couponDot.getVisibility() == View.VISIBLE);

        // The follow list opened from the me tab must show a count of one new performance, a dot
        // on the musician tab (index 1), and the row's own notify_dot.
        main.findViewById(R.id.action_follow).performClick();
        FollowActivity follows = startScreen(shadowOf(main).getNextStartedActivity());
        View root = follows.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("1场新演出"));
        assertTrue(dotted(follows, R.id.tabs, 1));
        View row = findText(root, "五月天");
        assertEquals(View.VISIBLE, ((View) row.getParent()).findViewById(R.id.notify_dot).getVisibility());
        // The server also records user 1 as following musician 1, keyed as kind:id.
        assertTrue(server.state().followsOf("1").contains("musician:1"));
    }

    @Test
    public void receivedPushesDotTheNoticeTabsAndRefreshTheOpenChat() {
        loginAs("13800000001");
        // A friend request while the notice centre is open: its tab gets the dot and the list the request.
        opened("{\"type\":\"like\"}");
        NoticeActivity notices = nextScreen(NoticeActivity.class);
        waitFor(() -> visibleTexts(notices.getWindow().getDecorView()).contains("王五"));
        // A copy of the first seeded notice, given id 903, actor 4 and unread, adds a friend
        // request for the next load.
        synchronized (server.state()) {
            JsonObject notice = server.state().notices.get(0).deepCopy();
            notice.addProperty("id", "903");
            notice.addProperty("actor_id", "4");
            notice.addProperty("is_read", false);
            server.state().notices.add(notice);
        }
        // The received push must make the open notice centre reload its friend-request fragment,
        // which then shows the new request, and dot tab 1; tab 2 keeps its label text.
        received("{\"type\":\"friendship_request\"}");
        View requests = notices.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoticeFrdReqFragment).findFirst().get().getView();
        waitFor(() -> visibleTexts(requests).contains("微信用户"));
        assertTrue(dotted(notices, R.id.tabs_notice, 1));
        assertEquals("赞", ((TextView) ((ViewGroup) ((ViewGroup) notices.findViewById(R.id.tabs_notice)).getChildAt(0)).getChildAt(2)).getText().toString());
        // A private message for the mail tab.
        received("{\"type\":\"new_message\",\"sender\":{\"id\":3,\"name\":\"王五\"}}");
        // Checked right after the push, with no wait: the mail tab at index 0 is dotted at once.
        assertTrue(dotted(notices, R.id.tabs_notice, 0));

        // A message from the partner of the open chat: the chat loads it at once.
        opened(FROM_LISI);
        MessageActivity chat = nextScreen(MessageActivity.class);
        View root = chat.getWindow().getDecorView();
        waitFor(() -> visibleTexts(root).contains("那到时候见"));
        synchronized (server.state()) {
            // Copies the third seeded message into a new unread one with id 904, dated five
            // minutes after the original.
            JsonObject m = server.state().messages.get(2).deepCopy();
            m.addProperty("id", "904");
            m.addProperty("content", "我到门口了");
            m.addProperty("is_read", false);
            m.addProperty("created_at", java.time.OffsetDateTime.parse(m.get("created_at").getAsString()).plusMinutes(5).toString());
            server.state().messages.add(m);
        }
        // A received push from the open chat's partner must make the chat load the new message,
        // which is then marked read on the server.
        received(FROM_LISI);
        waitFor(() -> visibleTexts(root).contains("我到门口了"));
        assertTrue(isRead("904"));
    }
}
