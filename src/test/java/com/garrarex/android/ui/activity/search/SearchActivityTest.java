/*
 * Tests search launched from the home screen: a keyword sent from the field gives results grouped
 * by kind, each group capped with a "查看更多" link that opens a paged list for that kind. Results
 * show only while a SearchResultFragment is attached, which showsResults checks. The first test
 * edits one performance's timetables in server.state() before searching; the second adds twelve
 * performances to test paging of ten per page and a refresh while offline.
 */
package com.garrarex.android.ui.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.fragment.SearchResultFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** Search from the home screen: results grouped by kind, "more", and opening a result. */
@Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class SearchActivityTest extends ServerTestCase {

    /**
     * The home search box opens the search screen, which is then started from the intent it fired.
     */
    private static SearchActivity openSearch() {
        MainActivity3 main = startHome();
        main.findViewById(R.id.tv_main_search).performClick();
        return startScreen(shadowOf(main).getNextStartedActivity());
    }

    private static boolean showsResults(SearchActivity search) {
        return search.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SearchResultFragment);
    }

    private static View results(SearchActivity search) {
        return search.findViewById(R.id.lv_search_result);
    }

    @Test
    public void keywordGivesGroupedResultsMoreAndOpensThem() {
        // 陈粒 广州站 has no dates yet.
        synchronized (server.state()) {
            // Performance 109 gets an empty timetables array before searching.
            server.state().performances.stream().filter(p -> "109".equals(p.get("id").getAsString())).findFirst().get()
                    .add("timetables", new com.google.gson.JsonArray());
        }
        SearchActivity search = openSearch();
        EditText field = (EditText) search.findViewById(R.id.edt_search);
        field.setText("广州");
        // IME_ACTION_SEND is an action that starts a search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> results(search) != null && visibleTexts(results(search)).contains("广州体育馆"));
        // Performances first (three shown of four, then "more"), then venues; no musicians or organizers match.
        assertEquals("演出\n陈粒 广州站\n", visibleTexts(results(search)).substring(0, "演出\n陈粒 广州站\n".length()));
        String shown = visibleTexts(results(search));
        // Three of the four matching performances show here; the fourth, 五月天 广州站, is reached only
        // through "查看更多".
        assertTrue(shown, shown.contains("新裤子 广州站") && shown.contains("广州民谣音乐节") && !shown.contains("五月天 广州站"));
        // The performance group ends with its "查看更多" row, followed by the venue group with its
        // single venue.
        assertTrue(shown, shown.endsWith("查看更多\n场地\n广州体育馆\n"));
        assertFalse(shown.contains("音乐人") || shown.contains("主办方"));

        clickText(results(search), "广州体育馆");
        Intent venue = shadowOf(search).getNextStartedActivity();
        assertEquals(FollowTargetActivity.class.getName(), venue.getComponent().getClassName());
        // A venue opens the follow screen with the intent type "scene" and the Scene object in
        // "param_obj".
        assertEquals("scene", venue.getType());
        assertEquals("3", ((Scene) venue.getSerializableExtra("param_obj")).getId());

        clickText(results(search), "查看更多");
        SearchMoreActivity more = startScreen(shadowOf(search).getNextStartedActivity());
        View list = more.findViewById(R.id.listview);
        waitFor(() -> visibleTexts(list).contains("五月天 广州站"));
        // The paged list's title names the kind it was opened for.
        assertEquals("演出搜索结果", ((android.widget.TextView) more.findViewById(R.id.tv_title)).getText().toString());
        clickText(list, "五月天 广州站");
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(PerformDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening a row passes that Performance, id "112", to the detail screen.
        assertEquals("112", ((Performance) detail.getSerializableExtra("performance")).getId());
    }

    @Test
    public void onlySendOrEnterSearchesClearingGoesBackAndMorePages() {
        SearchActivity search = openSearch();
        EditText field = (EditText) search.findViewById(R.id.edt_search);
        View clear = search.findViewById(R.id.delete);
        // No text, or another key: no search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        field.setText("草莓");
        // The clear button shows once the field has text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> true);
        assertFalse(showsResults(search));
        // The Enter key searches.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> results(search) != null && visibleTexts(results(search)).contains("草莓音乐节 上海"));
        assertTrue(visibleTexts(results(search)).contains("主办方\n草莓音乐节"));
        // The clear button empties the field and closes the results.
        clear.performClick();
        // Clearing removes the results fragment and hides the clear button again.
        waitFor(() -> !showsResults(search));
        assertEquals(View.GONE, clear.getVisibility());

        // "More" pages ten at a time; with the stand-in out of reach it stays quiet.
        synchronized (server.state()) {
            for (int n = 1; n <= 12; n++) {
                // Twelve copies of the performance at index 8, with ids 401 to 412 and titles
                // containing "陈粒".
                JsonObject p = server.state().performances.get(8).deepCopy();
                p.addProperty("id", String.valueOf(400 + n));
                p.addProperty("title", "陈粒 加场 " + n);
                server.state().performances.add(p);
            }
        }
        SearchMoreActivity more = startScreen(new Intent(search, SearchMoreActivity.class)
                .putExtra("type", "PERFORMANCE").putExtra("keyword", "陈粒"));
        ListView list = (ListView) more.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) more.findViewById(R.id.swipe_container);
        // The first page holds ten rows.
        waitFor(() -> list.getCount() == 10 && !swipe.isRefreshing());
        list.setSelection(list.getCount() - 1);
        // Selecting the last row loads the next page: 14 in all, the 12 copies plus 2 earlier
        // matches for "陈粒".
        waitFor(() -> list.getCount() == 14);
        offline(() -> {
            waitFor(() -> !swipe.isRefreshing());
            ShadowToast.reset();
            pullToRefresh(swipe);
            waitFor(() -> !swipe.isRefreshing());
            // Offline, the pull-to-refresh keeps all 14 rows and shows no toast.
            assertEquals(14, list.getCount());
            assertNull(ShadowToast.getLatestToast());
        });
    }
}
