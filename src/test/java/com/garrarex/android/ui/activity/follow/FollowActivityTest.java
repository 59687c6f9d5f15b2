/*
 * Drives the follow list screen in Robolectric against the server state kept by ServerTestCase.
 * Each test logs in a seeded user, opens FollowActivity either through the main screen's Me tab or
 * directly by intent, and waits for the lists to load before reading visible text. Follow changes
 * are checked through follows, which reads server.state() under its lock, so assertions see what
 * the server recorded and not only what a checkbox shows. The load-more test reads
 * PullAndLoadListView's private listener by reflection and calls it twice: once while offline,
 * then once online.
 */
package com.garrarex.android.ui.activity.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.activity.MainActivity3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My follows: Me → 我的关注 → FollowActivity with its four tabs, against the stand-in.
 */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class FollowActivityTest extends ServerTestCase {

    /** Me tab → 我的关注, as the user taps it. */
    static FollowActivity openFromMeTab() {
        // setup() takes the main activity through create, start and resume, so its tab views exist
        // before they are clicked.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // The Me tab is selected first, as a user would do, before its follow entry is tapped.
        main.findViewById(R.id.tv_main_tab_me).performClick();
        main.findViewById(R.id.action_follow).performClick();
        // The click only records the intent in the shadow activity; startScreen turns that
        // recorded intent into the running FollowActivity that is returned.
        return startScreen(shadowOf(main).getNextStartedActivity());
    }

    /** The follow checkbox in the list row that shows this name. */
    static CheckBox followBoxOf(View root, String name) {
        // findText gives the view showing the name; the loop climbs its parents until it reaches
        // the nearest ancestor that holds a cb_follow, which is the list row for that name.
        View row = findText(root, name);
        while (row.findViewById(R.id.cb_follow) == null) row = (View) row.getParent();
        return (CheckBox) row.findViewById(R.id.cb_follow);
    }

    /**
     * Follows are stored per user id as "kind:id" strings, such as "organizer:1". The read happens
     * under the state object's lock, as every state access in these tests does.
     */
    static boolean follows(String userId, String target) {
        synchronized (server.state()) {
            return server.state().followsOf(userId).contains(target);
        }
    }

    @Test
    public void myFollowsListsEachKindAndFollowsAndUnfollowsARecommendedOrganizer() {
        // This seeded user has id 1, the id the follows checks below use.
        loginAs("13800000001");
        FollowActivity screen = openFromMeTab();
        View root = screen.getWindow().getDecorView();
        // Waiting for one performance title means the asynchronous load has filled the lists
        // before the texts are captured once for all the checks.
        waitFor(() -> visibleTexts(root).contains("草莓音乐节"));
        String texts = visibleTexts(root);
        // Followed performances, musician and venue; no organizer followed, so recommendations with the hint.
        for (String t : new String[]{"演出", "音乐人", "场地", "主办方", "五月天 人生无限公司 北京站", "五月天 上海站",
                "五月天", "工人体育馆", "摩登天空", "相信音乐"}) {
            assertTrue(t + " in\n" + texts, texts.contains(t));
        }
        // A performance this user does not follow must be absent, so the list shows this user's
        // follows and not every performance.
        assertFalse(texts, texts.contains("新裤子 北京专场"));
        // A followed musician row has no checkbox; a recommended organizer row has one, unchecked.
        assertEquals(View.GONE, followBoxOf(root, "五月天").getVisibility());
        // A recommended organizer row carries an unchecked box, while a followed row hides its
        // box.
        CheckBox box = followBoxOf(root, "摩登天空");
        assertFalse(box.isChecked());

        box.performClick();
        // Each click sends a follow or an unfollow. The test waits on the server's record before
        // checking the box, so the box is shown to agree with what was stored.
        waitFor(() -> follows("1", "organizer:1"));
        assertTrue(box.isChecked());
        box.performClick();
        waitFor(() -> !follows("1", "organizer:1"));
        assertFalse(box.isChecked());
    }

    @Test
    public void followingNothingShowsRecommendationsAndHintsAndTheCheckboxNeedsALogin() {
        loginAs("13800000003");
        // Starting by intent skips the main screen; the application object serves as the context.
        FollowActivity screen = startScreen(new android.content.Intent(AppContext.getInstance(), FollowActivity.class));
        View root = screen.getWindow().getDecorView();
        // Two different sections must both show a recommendation before the texts are read,
        // because each section loads on its own.
        waitFor(() -> visibleTexts(root).contains("宋冬野") && visibleTexts(root).contains("广州体育馆"));
        String texts = visibleTexts(root);
        for (String t : new String[]{"还没有关注任何演出", "还没有关注任何音乐人", "还没有关注任何场地", "五月天", "草莓音乐节"}) {
            assertTrue(t + " in\n" + texts, texts.contains(t));
        }

        // Logged out meanwhile: a tap asks to log in, the box springs back and nothing is sent.
        AppContext.getInstance().setLoginUser(null);
        // The login is cleared only after the lists have loaded, so the rows are still on screen
        // and the tap itself must notice that no one is logged in.
        CheckBox box = followBoxOf(root, "宋冬野");
        box.performClick();
        // The latest dialog would be null if the tap had not asked for a login.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(box.isChecked());
        // Idling the main looper runs any work the tap posted, so a queued request would have its
        // chance to reach the server before the final check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(follows("3", "musician:5"));
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() throws ReflectiveOperationException {
        synchronized (server.state()) {
            // Adds ten deep copies of the first musician, with ids 601 to 610 and names "乐手 1" to
            // "乐手 10", all followed by user 1. The first load then shows "乐手 9" but not "乐手 10",
            // so the last one can only come with a further page.
            for (int n = 1; n <= 10; n++) {
                com.google.gson.JsonObject m = server.state().musicians.get(0).deepCopy();
                m.addProperty("id", String.valueOf(600 + n));
                m.addProperty("name", "乐手 " + n);
                server.state().musicians.add(m);
                server.state().followsOf("1").add("musician:" + (600 + n));
            }
        }
        loginAs("13800000001");
        FollowActivity screen = startScreen(new android.content.Intent(AppContext.getInstance(), FollowActivity.class));
        // The activity hosts several tab fragments. Picking the musician fragment by type and
        // using its view as the search root keeps the other tabs' texts from matching.
        View tab = screen.getSupportFragmentManager().getFragments().stream()
                .filter(com.garrarex.android.ui.fragment.FollowMusicianFragment.class::isInstance).findFirst().get().getView();
        waitFor(() -> visibleTexts(tab).contains("乐手 9"));
        assertFalse(visibleTexts(tab).contains("乐手 10"));
        // What reaching the end of the list does.
        java.lang.reflect.Field field = com.garrarex.android.ui.widget.PullAndLoadListView.class.getDeclaredField("onLoadMoreListener");
        field.setAccessible(true);
        com.garrarex.android.ui.widget.PullAndLoadListView.OnLoadMoreListener loadMore =
                (com.garrarex.android.ui.widget.PullAndLoadListView.OnLoadMoreListener) field.get(tab.findViewById(R.id.refresh_lv_paid));
        // The toast is reset first so that an earlier toast cannot satisfy the wait; the failed
        // load while offline must raise a new one.
        offline(() -> {
            ShadowToast.reset();
            loadMore.onLoadMore();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        // Once back online, the same call must fetch the page that failed, and "乐手 10" appearing
        // proves the failure did not skip it.
        loadMore.onLoadMore();
        waitFor(() -> visibleTexts(tab).contains("乐手 10"));
    }

    @Test
    public void aFailedListLoadIsToasted() {
        User user = loginAs("13800000002");
        // The changed token is stored on the login user, so the screen's list requests carry a
        // token the server rejects.
        user.setAuthToken("expired-token");
        AppContext.getInstance().setLoginUser(user);
        ShadowToast.reset();
        startScreen(new android.content.Intent(AppContext.getInstance(), FollowActivity.class));
        // The rejected list load is reported as the "请先登录" toast, not silently left empty.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
