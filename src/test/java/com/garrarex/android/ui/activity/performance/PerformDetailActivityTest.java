/*
 * Exercises PerformDetailActivity and the screens it starts, under Robolectric against the test
 * server. A page is reached either from the home tile, waiting until the recommendation header
 * shows, or from an intent holding a Performance with only an id. Started screens are read with
 * next, which drains the main looper first so starts posted by a click are recorded. The server's
 * logs and follows are read under the lock on server.state(), and the logged-in user is cleared
 * after each test.
 */
package com.garrarex.android.ui.activity.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Target;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.WebBrowserActivity;
import com.garrarex.android.ui.activity.WebBrowserWithCacheActivity;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.dialog.PhotoDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A performance's page and what it opens, and following a performance. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class PerformDetailActivityTest extends ServerTestCase {

    /**
     * Clearing the user keeps later tests from starting logged in; the logged-out follow test
     * needs no user.
     */
    @After
    public void logout() {
        AppContext.getInstance().setLoginUser(null);
    }

    /** Home screen → the performance tile → its page, once the detail and the similar list are in. */
    private static PerformDetailActivity openFromHome(String title) {
        // The tile exists only once home data has arrived, so its title is polled for before the
        // click.
        MainActivity3 main = startHome();
        waitFor(() -> findText(main.getWindow().getDecorView(), title) != null);
        clickText(main.getWindow().getDecorView(), title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PerformDetailActivity.class.getName(), intent.getComponent().getClassName());
        PerformDetailActivity detail = startScreen(intent);
        // Returning only once tv_recommand is visible means the screen has shown its similar-shows
        // part.
        waitFor(() -> detail.findViewById(R.id.tv_recommand).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The page as a banner or push opens it (CallActivity): a Performance holding only the id. */
    private static PerformDetailActivity openById(String id) {
        // Only the id is set, so the screen has to fetch every other field itself.
        Performance performance = new Performance();
        performance.setId(id);
        return startScreen(new Intent(AppContext.getInstance(), PerformDetailActivity.class)
                .putExtra("performance", performance));
    }

    /** A tap on the view showing this text, a second after the one before. */
    static void tapText(View root, String text) {
        // The wait is wall-clock time, so each tapText costs at least a second before its click.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() >= until);
        clickText(root, text);
    }

    private static Intent next(android.app.Activity activity) {
        // Idling the main looper runs posted work, so a start queued by a click is recorded before
        // it is read; if none was made, the assertion fails with "nothing started".
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void performancePageShowsTheShowAndTheVenueMap() {
        PerformDetailActivity detail = openFromHome("五月天 人生无限公司 北京站");
        String texts = texts(detail);
        // Covers the title, organizer, venue name and address, description, musician, lowest
        // price, buy, hotline and share labels, and the similar Shanghai show.
        for (String s : new String[]{"五月天 人生无限公司 北京站", "相信音乐", "工人体育馆", "北京市朝阳区工人体育场北路",
                "五月天 人生无限公司 北京站，不见不散。", "五月天", "¥280 起", "立即购票", "购票热线：400-000-0000",
                "分享领券", "五月天 上海站"}) {
            assertTrue(s + " missing in\n" + texts, texts.contains(s));
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rly_perform_bottom_buy).getVisibility());
        // The surrounding-recommendation list holds two entries from the fixture.
        assertEquals(2, ((android.widget.ListView) detail.findViewById(R.id.lv_surround_recommend)).getCount());

        // The hotline asks first, then dials.
        tap(detail.findViewById(R.id.btn_call));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-000-0000", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // The venue map: name, address and a marker at the venue's coordinates.
        tap(detail.findViewById(R.id.rl_map));
        // The map screen shows the venue's name and address and one marker titled with the venue,
        // placed at its coordinates within 1e-4 degrees.
        MapActivity map = startScreen(next(detail));
        String mapTexts = texts(map);
        assertTrue(mapTexts, mapTexts.contains("工人体育馆") && mapTexts.contains("北京市朝阳区工人体育场北路"));
        List<Marker> markers = ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("工人体育馆", markers.get(0).getTitle());
        assertEquals(39.9298, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(116.4474, markers.get(0).getPosition().longitude, 1e-4);
    }

    @Test
    public void performancePageOpensPosterSeatsDescriptionRowsAndRecommendations() {
        PerformDetailActivity detail = openFromHome("五月天 人生无限公司 北京站");

        // The cover and the seat chart each open a PhotoDialog. Each one is dismissed so that the
        // next getLatestDialog check sees the new dialog.
        tap(detail.findViewById(R.id.img_cover));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(detail.findViewById(R.id.iv_detail_seat));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The "more" link opens WebBrowserWithCacheActivity on the description page of show 101.
        tap(detail.findViewById(R.id.tv_detail_more));
        Intent description = next(detail);
        assertEquals(WebBrowserWithCacheActivity.class.getName(), description.getComponent().getClassName());
        assertEquals("https://showhub.example/mobile/show/101/description", description.getStringExtra("url"));

        // Musician row, organizer row and venue name each open the target's page with its type.
        String[][] rows = {{"五月天", "musician", "1"}, {"相信音乐", "organizer", "2"}, {"工人体育馆", "scene", "1"}};
        // Each row is tapped by its visible text. The intent's MIME type and the Target's _type
        // must both equal the row's type, and the Target's id must match.
        for (String[] row : rows) {
            tapText(detail.getWindow().getDecorView(), row[0]);
            Intent target = next(detail);
            assertEquals(FollowTargetActivity.class.getName(), target.getComponent().getClassName());
            assertEquals(row[1], target.getType());
            Target obj = (Target) target.getSerializableExtra("param_obj");
            assertEquals(row[2], obj.getId());
            assertEquals(row[1], obj.get_type());
        }

        // A similar performance opens its own page and is logged.
        tapText(detail.getWindow().getDecorView(), "五月天 上海站");
        // The similar show opens with a Performance of id 105, and a "similarshow" log entry for
        // it must reach the server.
        Intent similar = next(detail);
        assertEquals("105", ((Performance) similar.getSerializableExtra("performance")).getId());
        waitFor(() -> logged("similarshow", "105"));

        // A surrounding recommendation opens its link.
        android.widget.ListView surround = (android.widget.ListView) detail.findViewById(R.id.lv_surround_recommend);
        // The first list row's image is tapped; the list must already have laid out that child for
        // getChildAt(0) to return it.
        tap(surround.getChildAt(0).findViewById(R.id.img_surround));
        Intent web = next(detail);
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://web.example/surroundings/1", web.getStringExtra("url"));
    }

    @Test
    public void performancePageRejectsBadInputAndHidesWhatIsMissing() {
        // No id: a toast, and the screen closes.
        PerformDetailActivity noId = openById("");
        // An empty id is refused at once: the toast was shown and the screen is finishing.
        assertTrue(ShadowToast.showedToast("详情参数有误"));
        assertTrue(noId.isFinishing());

        // An id the server does not know: its error as a toast.
        openById("999");
        // The server's error text appears as the toast; it is polled for because the fetch
        // finishes after the screen starts.
        waitFor(() -> "演出不存在".equals(ShadowToast.getTextOfLatestToast()));

        // No hotline and no ticket settings: no buy bar, and the hotline says there is none.
        synchronized (server.state()) {
            // Performance 110 loses the contact_phone key entirely, unlike a null value, and gets
            // an empty ticket_settings array.
            JsonObject p = server.state().performances.stream()
                    .filter(o -> o.get("id").getAsString().equals("110")).findFirst().get();
            p.remove("contact_phone");
            p.add("ticket_settings", new JsonArray());
        }
        PerformDetailActivity bare = openById("110");
        waitFor(() -> texts(bare).contains("新裤子 广州站"));
        // With no ticket settings the buy bar is hidden. The hotline button's text is empty, and
        // tapping it toasts ticket_tel_not.
        assertEquals(View.GONE, bare.findViewById(R.id.rly_perform_bottom_buy).getVisibility());
        assertEquals("", ((TextView) bare.findViewById(R.id.btn_call)).getText().toString());
        tap(bare.findViewById(R.id.btn_call));
        assertEquals(bare.getString(R.string.ticket_tel_not), ShadowToast.getTextOfLatestToast());

        // Opened from a push with nothing beneath it, closing goes home.
        while (AppManager.getInstance().currentActivity() != null) {
            // Removing every activity from AppManager leaves the pushed page with nothing beneath
            // it.
            AppManager.getInstance().removeActivity(AppManager.getInstance().currentActivity());
        }
        PerformDetailActivity pushed = startScreen(new Intent(AppContext.getInstance(), PerformDetailActivity.class)
                .putExtra("performance", (Performance) bare.getIntent().getSerializableExtra("performance"))
                .putExtra("from", "push"));
        // Finishing a page opened with "from" set to "push" and nothing beneath it starts
        // MainActivity3.
        pushed.finish();
        assertEquals(MainActivity3.class.getName(), next(pushed).getComponent().getClassName());
    }

    @Test
    public void followingAPerformanceIsStoredAndCanBeUndone() {
        // The logged-in user's id, as text, is the key of that user's follow records on the
        // server.
        String userId = String.valueOf(loginAs("13800000002").getId());
        PerformDetailActivity detail = openFromHome("五月天 人生无限公司 北京站");
        // The follow control is a RadioButton whose text switches between the two labels; the
        // toast's custom view is a TextView that shows the same label.
        RadioButton follow = (RadioButton) detail.findViewById(R.id.rb_interests_count);
        assertEquals("关注", follow.getText().toString());

        tap(follow);
        assertEquals("已关注", follow.getText().toString());
        assertEquals("已关注", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The follow is stored on the server as "interest:101" and is polled for because it is
        // sent after the tap.
        waitFor(() -> follows(userId).contains("interest:101"));

        tap(follow);
        assertEquals("关注", follow.getText().toString());
        assertFalse(follow.isChecked());
        assertEquals("已取消关注", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        waitFor(() -> !follows(userId).contains("interest:101"));
        // The log types are matched exactly as spelled here, "insterest" for follow and
        // "disinsterest" for undo.
        assertTrue(logged("insterest", "101"));
        waitFor(() -> logged("disinsterest", "101"));
    }

    @Test
    public void followingWhileLoggedOutOffersTheLogin() {
        PerformDetailActivity detail = openById("101");
        waitFor(() -> texts(detail).contains("五月天 人生无限公司 北京站"));
        // Opened with the id alone, the page shows the seat chart of the detail fetched.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_0).getVisibility());
        RadioButton follow = (RadioButton) detail.findViewById(R.id.rb_interests_count);
        // Logged out, the tap leaves the button unchecked and asks for login with login_tip; the
        // positive button opens StartActivity.
        tap(follow);
        assertFalse(follow.isChecked());
        assertEquals("关注", follow.getText().toString());
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.login_tip), shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(StartActivity.class.getName(), next(detail).getComponent().getClassName());
    }

    private static boolean logged(String type, String showId) {
        synchronized (server.state()) {
            // Entries are compared as the exact text of a map whose values are lists, so key order
            // and brackets must match.
            return server.state().logs.contains("{type=[" + type + "], showid=[" + showId + "]}");
        }
    }

    private static java.util.Set<String> follows(String userId) {
        synchronized (server.state()) {
            // Copies the follow set while holding the lock, so callers can test it after the lock
            // is released.
            return new java.util.HashSet<>(server.state().followsOf(userId));
        }
    }
}
