package com.garrarex.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.ui.activity.MainActivity3;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The all-performances tab: the list for the districts, kind and genre filters, paging, the empty tip. */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class AllPerformFragmentTest extends ServerTestCase {

    /** The home screen with its all-performances tab chosen, once that tab shows the given title. */
    private static View allTab(MainActivity3 main, String shows) {
        main.findViewById(R.id.tv_main_tab_all).performClick();
        View all = tabView(main, AllPerformFragment.class);
        // The tab loads asynchronously. Waiting for a known title means the first page has
        // arrived.
        waitFor(() -> visibleTexts(all).contains(shows));
        return all;
    }

    /** Taps the kind (or genre) header and picks an option in the popup. */
    private static void filter(View all, int header, String option) {
        all.findViewById(header).performClick();
        // The filter options live in the latest popup window, not in the tab's own views.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findText(popup, option).performClick();
    }

    private static String titles(View all) {
        StringBuilder out = new StringBuilder();
        ListView list = (ListView) all.findViewById(R.id.listview);
        // Only the rows currently laid out are read, not every adapter item. Scrolling decides
        // what is seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_performance_title);
            // The header and any other row without a title are skipped. Every title ends in '|',
            // so "" means no performance rows.
            if (title != null) out.append(title.getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void listByDateThenKindAndGenreFiltersAndOpeningARow() {
        MainActivity3 main = startHome();
        View all = allTab(main, "五月天 人生无限公司 北京站");
        // The list's header keeps the filter bar's height, so the first show is not under the bar.
        assertEquals(Math.round(44 * all.getResources().getDisplayMetrics().density),
                ((ListView) all.findViewById(R.id.listview)).getChildAt(0).getHeight());
        // Nationwide, soonest first.
        assertTrue(titles(all), titles(all).startsWith("五月天 人生无限公司 北京站|新裤子 北京专场|五月天 上海站|"));

        filter(all, R.id.txt_filter_kind, "音乐节");
        // Only performances of the chosen kind remain, in the same date order.
        waitFor(() -> titles(all).equals("草莓音乐节 北京|草莓音乐节 上海|广州民谣音乐节|"));
        assertEquals("音乐节", ((TextView) all.findViewById(R.id.txt_filter_kind)).getText().toString());
        filter(all, R.id.txt_filter_style, "民谣");
        waitFor(() -> titles(all).equals("广州民谣音乐节|"));
        // "全部" drops the kind; the genre stays.
        filter(all, R.id.txt_filter_kind, "全部");
        // With the kind dropped, every performance of the kept genre is listed, whatever its kind.
        waitFor(() -> titles(all).equals("陈粒 北京巡演|陈粒 广州站|宋冬野 上海巡演|广州民谣音乐节|"));
        assertEquals("类型", ((TextView) all.findViewById(R.id.txt_filter_kind)).getText().toString());
        synchronized (server.state()) {
            // Each filter choice is logged to the server once, with its name. The full log is the
            // failure message.
            assertTrue(server.state().logs.toString(), server.state().logs.contains("{type=[filter], filtername=[音乐节]}"));
            assertTrue(server.state().logs.contains("{type=[filter], filtername=[民谣]}"));
        }

        clickText(all, "陈粒 广州站");
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The row's Performance object, id included, goes to the detail screen as a serializable
        // extra.
        assertEquals("109", ((Performance) detail.getSerializableExtra("performance")).getId());
    }

    @Test
    public void pagingEmptyCityCacheAndFailure() {
        synchronized (server.state()) {
            // Ten copies of the performance at index 11, with ids 201 to 210 and titles "加演 1" to
            // "加演 10".
            for (int n = 1; n <= 10; n++) {
                JsonObject p = server.state().performances.get(11).deepCopy();
                p.addProperty("id", String.valueOf(200 + n));
                p.addProperty("title", "加演 " + n);
                // The last one has no dates yet.
                if (n == 10) p.add("timetables", new com.google.gson.JsonArray());
                server.state().performances.add(p);
            }
        }
        // 22 performances: 20 on the first page, the last two come with scrolling to the bottom.
        MainActivity3 main = startHome();
        View all = allTab(main, "五月天 人生无限公司 北京站");
        ListView list = (ListView) all.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.findViewById(R.id.swipe_container);
        waitFor(() -> !swipe.isRefreshing());
        // The count includes the list's header, so one more than the 20 rows of the first page.
        assertEquals(1 + 20, list.getCount());
        // Selecting the last row reaches the bottom, which loads the next page.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 1 + 22);
        waitFor(() -> !swipe.isRefreshing());
        // Selecting again lays out the newly added rows, so titles() can see them.
        list.setSelection(list.getCount() - 1);
        // The copy without dates is still listed, and it comes last.
        waitFor(() -> titles(all).endsWith("加演 9|加演 10|"));

        // Out of reach: a pull says so and keeps the rows; the next start shows the cached first page.
        offline(() -> {
            ShadowToast.reset();
            pullToRefresh(swipe);
            waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            // The failed refresh keeps all 22 rows.
            assertEquals(1 + 22, list.getCount());
            // A new home screen started while offline shows the first page from the cache.
            assertTrue(titles(allTab(startHome(), "五月天 人生无限公司 北京站")).startsWith("五月天 人生无限公司 北京站|"));
        });

        // A city without performances shows the tip.
        Config.getUserConfig().edit().putString("config_selected_city_list2", "[\"成都\"]").commit();
        MainActivity3 chengdu = startHome();
        // With only a city that has no performances selected, the tab shows the empty tip instead
        // of rows.
        View empty = allTab(chengdu, "该城市暂时没有演出");
        waitFor(() -> !((SwipeRefreshLayout) empty.findViewById(R.id.swipe_container)).isRefreshing());
        assertTrue(visibleTexts(empty).contains("该城市暂时没有演出"));
        // No performance rows at all: only the header is left.
        assertEquals("", titles(empty));
    }
}
