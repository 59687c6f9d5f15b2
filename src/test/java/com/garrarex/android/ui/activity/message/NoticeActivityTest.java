/*
 * Sends a push of a given type through both the received and the opened broadcasts, then checks
 * the NoticeActivity it leads to. Tests check which ViewPager page is selected, what the
 * friend-request and like fragments show, and what happens when a request is accepted through its
 * row checkbox. Fragments are found by class in the support fragment manager, and row checkboxes
 * by climbing up from the text that shows a name. Friendship state is read through
 * MessageActivityTest.friendship.
 */
package com.garrarex.android.ui.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.fragment.NoticeFrdReqFragment;
import com.garrarex.android.ui.fragment.NoticeLikeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/**
 * Friend requests and likes: a push opens NoticeActivity on its tab; a request is accepted there.
 */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class NoticeActivityTest extends ServerTestCase {

    /** The push of this type is received and then tapped: the notice centre it opens, its lists loaded. */
    static NoticeActivity openFromPush(String type) {
        // The extras JSON carries only the type, which decides the page the notice screen opens
        // on.
        String extras = "{\"type\":\"" + type + "\"}";
        // The same push, id 41, is first received and then opened, as a user sees a notification
        // and then taps it.
        deliverPush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras, 41);
        deliverPush(JPushInterface.ACTION_NOTIFICATION_OPENED, extras, 41);
        NoticeActivity screen = nextScreen(NoticeActivity.class);
        // Waits until both fragments have finished loading, because they load separately.
        waitFor(() -> page(screen, NoticeFrdReqFragment.class).findViewById(R.id.view_loading).getVisibility() == View.GONE
                && page(screen, NoticeLikeFragment.class).findViewById(R.id.view_loading).getVisibility() == View.GONE);
        return screen;
    }

    static View page(NoticeActivity screen, Class<? extends Fragment> type) {
        // Throws an AssertionError naming the missing fragment's class, so the failure says which
        // page was absent.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    static CheckBox acceptBox(View page, String name) {
        // Climbs from the name's view to the nearest ancestor holding a cb_follow, which is that
        // request's row.
        View row = findText(page, name);
        while (row.findViewById(R.id.cb_follow) == null) row = (View) row.getParent();
        return (CheckBox) row.findViewById(R.id.cb_follow);
    }

    static String friendship(String from, String to) {
        return MessageActivityTest.friendship(from, to);
    }

    @Test
    public void aFriendRequestPushOpensTheRequestsAndOneIsAccepted() {
        loginAs("13800000001");
        NoticeActivity screen = openFromPush("friendship_request");
        // A "friendship_request" push opens the page at index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.vp_notice)).getCurrentItem());
        // Opening the request page resets the stored friendship_request_count to 0.
        assertEquals(0, Config.getUserConfig().getInt("friendship_request_count", 0));
        View requests = page(screen, NoticeFrdReqFragment.class);
        assertTrue(visibleTexts(requests).contains("王五"));
        String likes = visibleTexts(page(screen, NoticeLikeFragment.class));
        assertTrue(likes, likes.contains("李四"));
        // A like row shows its picture.
        assertEquals(View.VISIBLE, page(screen, NoticeLikeFragment.class).findViewById(R.id.img_notice_like_pic).getVisibility());

        CheckBox accept = acceptBox(requests, "王五");
        assertFalse(accept.isChecked());
        accept.performClick();
        // Accepting turns the request from user 3 to user 1 into "friend"; the box is checked only
        // once that has happened.
        waitFor(() -> "friend".equals(friendship("3", "1")));
        assertTrue(accept.isChecked());
    }

    @Test
    public void emptyListsShowTipsAndAFailedAcceptIsToastedAndUndone() {
        loginAs("13800000002");
        NoticeActivity empty = openFromPush("like");
        // A "like" push opens the page at index 2.
        assertEquals(2, ((android.support.v4.view.ViewPager) empty.findViewById(R.id.vp_notice)).getCurrentItem());
        // This user has neither requests nor likes, so both pages show their empty tips.
        assertTrue(visibleTexts(page(empty, NoticeFrdReqFragment.class)).contains("暂无好友请求"));
        assertTrue(visibleTexts(page(empty, NoticeLikeFragment.class)).contains("暂时还没有人赞你"));

        // 微信用户 asks 张三 and withdraws the request while 张三 looks at it.
        JsonObject request = new JsonObject();
        // The request runs from user 4 to user 1, and it gets a notice copied from the first one
        // with actor 4 and a new id.
        request.addProperty("from", "4");
        request.addProperty("to", "1");
        request.addProperty("status", "pending");
        synchronized (server.state()) {
            JsonObject notice = server.state().notices.get(0).deepCopy();
            notice.addProperty("id", "902");
            notice.addProperty("actor_id", "4");
            server.state().notices.add(notice);
            server.state().friendships.add(request);
        }
        loginAs("13800000001");
        NoticeActivity screen = openFromPush("friendship_request");
        synchronized (server.state()) {
            // The request is removed only after the screen has loaded, so its row is still shown
            // while the server no longer knows it.
            server.state().friendships.remove(request);
        }
        ShadowToast.reset();
        CheckBox accept = acceptBox(page(screen, NoticeFrdReqFragment.class), "微信用户");
        accept.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failed accept is toasted with the server's reason, and the box is unticked again.
        assertEquals("没有这个好友请求", ShadowToast.getTextOfLatestToast());
        assertFalse(accept.isChecked());
    }
}
