/*
 * Opens FollowTargetActivity for a musician, venue or organizer page. Each page is opened with a
 * Target carrying its id and type, both in the extra "param_obj" and in the intent's type. Tests
 * then read the Performance items in the list adapter, measure the header, toggle the follow
 * checkbox and check the "type:id" follow keys stored in server.state(). Paging is driven by
 * selecting the list's last row. The @After method clears the login user, so a session from one
 * test cannot carry into the logged-out test.
 */
package com.garrarex.android.ui.activity.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.entity.Target;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A musician's, organizer's or venue's page, following it, and its paged performances. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class FollowTargetActivityTest extends ServerTestCase {

    @After
    public void logout() {
        // Runs after every test in this class, so each test starts with no login unless it calls
        // loginAs itself.
        AppContext.getInstance().setLoginUser(null);
    }

    /** As the performance page's rows build it (PerformDetailBasicAdapter, PerformanceOwnerAdapter, venue name). */
    private static FollowTargetActivity open(Target target, String type, String id) {
        // The kind is set on both the target and the intent, the same way the screens that link to
        // these pages build their intents.
        target.setId(id);
        target.set_type(type);
        Intent intent = new Intent(AppContext.getInstance(), FollowTargetActivity.class);
        intent.setType(type);
        intent.putExtra("param_obj", target);
        return startScreen(intent);
    }

    private static List<String> rows(FollowTargetActivity page) {
        ListView list = (ListView) page.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Only Performance items are collected; any other adapter items, such as a header, are
        // skipped, so the size counts performances alone.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Performance) titles.add(((Performance) item).getTitle());
        }
        return titles;
    }

    private static Set<String> follows(String userId) {
        synchronized (server.state()) {
            // The follow set is copied while the lock is held, so callers can test the copy later
            // without racing the server's updates.
            return new HashSet<>(server.state().followsOf(userId));
        }
    }

    @Test
    public void musicianPageShowsItsShowsAndFollowsAndUnfollows() {
        // The user id is turned into a string because follow keys are looked up by string id.
        String userId = String.valueOf(loginAs("13800000001").getId());
        FollowTargetActivity page = open(new Musician(), "musician", "1");
        CheckBox follow = (CheckBox) page.findViewById(R.id.cb_follow);
        // Waits for both the four rows and the checked box, since the list and the follow state
        // arrive separately; this user already follows musician 1.
        waitFor(() -> rows(page).size() == 4 && follow.isChecked());
        assertEquals(List.of("五月天 人生无限公司 北京站", "五月天 上海站", "草莓音乐节 上海", "五月天 广州站"), rows(page));
        String texts = visibleTexts(page.getWindow().getDecorView());
        // The trailing newline makes the match need the name to end a visible text, not just
        // appear inside a longer title.
        assertTrue(texts, texts.contains("五月天\n"));
        // The header keeps its 200dp, the blurred banner filling it.
        View header = ((ListView) page.findViewById(R.id.list_view)).getChildAt(0);
        ImageView banner = (ImageView) header.findViewById(R.id.iv_banner_bg);
        // The banner must have its image before settle() and the measurements, so the sizes are
        // taken with the drawable in place.
        waitFor(() -> banner.getDrawable() != null);
        settle();
        // 200dp is converted with the display density, for example 200 × 1.5 = 300 px at density
        // 1.5, rounded as the layout rounds.
        assertEquals(Math.round(200 * header.getResources().getDisplayMetrics().density), header.getHeight());
        assertEquals(header.getHeight(), banner.getHeight());

        // The musician is already followed, so this first tap unticks the box at once, before the
        // server has answered.
        tap(follow);
        assertFalse(follow.isChecked());
        waitFor(() -> !follows(userId).contains("musician:1"));
        // Changing the follow state sets RESULT_OK on this page.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        tap(follow);
        waitFor(() -> follows(userId).contains("musician:1"));

        // A performance row opens its page.
        clickText(page.getWindow().getDecorView(), "五月天 上海站");
        // The row click only records the intent. Its "performance" extra must be the tapped row's
        // Performance, which has id 105.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PerformDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("105", ((Performance) detail.getSerializableExtra("performance")).getId());
    }

    @Test
    public void venueAndOrganizerPagesPageTheirShowsAndFollowByKind() {
        // The user's id, as a string, keys the follow checks on the venue and the organizer below.
        String userId = String.valueOf(loginAs("13800000002").getId());
        // Venue 3 gets 12 shows: a page of 10, and the last 2 when the list reaches its end.
        synchronized (server.state()) {
            List<JsonObject> performances = server.state().performances;
            // Eight deep copies of the performance at index 10, with ids 1201 to 1208, titles "加演
            // 1" to "加演 8" and empty ticket_settings, bring this venue to twelve shows.
            for (int n = 0; n < 8; n++) {
                JsonObject copy = performances.get(10).deepCopy();
                copy.addProperty("id", String.valueOf(1201 + n));
                copy.addProperty("title", "加演 " + (n + 1));
                copy.add("ticket_settings", new com.google.gson.JsonArray());
                performances.add(copy);
            }
        }
        FollowTargetActivity venue = open(new Scene(), "scene", "3");
        ListView list = (ListView) venue.findViewById(R.id.list_view);
        android.support.v4.widget.SwipeRefreshLayout spinner =
                (android.support.v4.widget.SwipeRefreshLayout) venue.findViewById(R.id.swipe_container);
        // Ten rows and a stopped refresh spinner together show that the first page's load has
        // finished before the scroll.
        waitFor(() -> rows(venue).size() == 10 && !spinner.isRefreshing());
        // Selecting the last row brings the end of the list on screen, which makes the page ask
        // for the next page.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(venue).size() == 12);
        // The copied titles are all different, so twelve distinct titles mean that no row was
        // added twice when the second page arrived.
        assertEquals(12, new HashSet<>(rows(venue)).size());
        assertTrue(visibleTexts(venue.getWindow().getDecorView()).contains("广州体育馆"));
        tap(venue.findViewById(R.id.cb_follow));
        // A venue follow is stored under the kind "scene", not "venue".
        waitFor(() -> follows(userId).contains("scene:3"));

        // 李四 follows organizer 1 already: the box shows it, and un-ticking removes it.
        FollowTargetActivity organizer = open(new Organizer(), "organizer", "1");
        CheckBox box = (CheckBox) organizer.findViewById(R.id.cb_follow);
        // Waits for both the follow state and a performance row, since either may arrive first.
        waitFor(() -> box.isChecked() && rows(organizer).contains("新裤子 北京专场"));
        tap(box);
        waitFor(() -> !follows(userId).contains("organizer:1"));
    }

    @Test
    public void loggedOutFollowAsksForLoginAndAFailedLoadSaysWhy() {
        int before;
        synchronized (server.state()) {
            // The sum counts follows across all users, so a follow written for anyone would change
            // it.
            before = server.state().follows.values().stream().mapToInt(Set::size).sum();
        }
        FollowTargetActivity page = open(new Musician(), "musician", "2");
        CheckBox follow = (CheckBox) page.findViewById(R.id.cb_follow);
        waitFor(() -> rows(page).contains("新裤子 北京专场"));
        tap(follow);
        // With no one logged in, the box springs back at once instead of staying ticked.
        assertFalse(follow.isChecked());
        android.app.AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button leads to StartActivity; idling the looper lets the click's
        // posted work start it.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.state()) {
            // An unchanged total shows that the tap sent no follow.
            assertEquals(before, server.state().follows.values().stream().mapToInt(Set::size).sum());
        }

        // No organizer has id 99. The failed load is toasted with the kind and the id, and the
        // list gets no rows.
        FollowTargetActivity unknown = open(new Organizer(), "organizer", "99");
        waitFor(() -> "找不到 organizer 99".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(unknown).isEmpty());
    }
}
