package com.garrarex.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** The hot tab (banners, articles and popular performances), its paging, refresh, cache and city tip. */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class RecommendFragment2Test extends ServerTestCase {

    /**
     * Starts the home screen and returns the view of its RecommendFragment2 tab.
     */
    private static View hotTab() {
        return tabView(startHome(), RecommendFragment2.class);
    }

    /**
     * The number of banners, read from the row of dots under them.
     */
    private static int banners(View hot) {
        return ((LinearLayout) hot.findViewById(R.id.linlay_banner_dots)).getChildCount();
    }

    /** Flicks the list to the top and back to its last row once its spinner has stopped; shows what that loads. */
    private static void scrollToEnd(View hot) {
        ListView list = (ListView) hot.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) hot.findViewById(R.id.swipe_container);
        // A refresh still running would hold back the page load that scrolling asks for.
        waitFor(() -> !swipe.isRefreshing());
        list.setSelection(0);
        // This condition always holds, so the call does only the work waitFor does before
        // checking, letting the list take the new selection.
        waitFor(() -> true);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> true);
        // Reaching the end may start a load with the spinner showing. Wait for it, then select the
        // last row again, because the count may have grown.
        waitFor(() -> !swipe.isRefreshing());
        list.setSelection(list.getCount() - 1);
        waitFor(() -> true);
    }

    @Test
    public void hotTabShowsBannersArticlesAndPopularShowsThenPagesAndRefreshes() {
        com.garrarex.android.ui.activity.MainActivity3 main = startHome();
        View hot = tabView(main, RecommendFragment2.class);
        // Articles and performances both have to be on screen before their order is read.
        waitFor(() -> visibleTexts(hot).contains("乐评第1期") && visibleTexts(hot).contains("五月天 人生无限公司 北京站"));
        // Nationwide (no city chosen yet): the most popular performances lead; every banner is listed.
        String top = visibleTexts(hot);
        assertTrue(top, top.indexOf("五月天 人生无限公司 北京站") < top.indexOf("五月天 上海站"));
        waitFor(() -> banners(hot) == 5);

        // Scrolling to the bottom loads the second page of articles, then the list ends.
        ListView list = (ListView) hot.findViewById(R.id.listview);
        scrollToEnd(hot);
        // The loading row is still there after page two. Only the unchanged count after one more
        // scroll shows that nothing further loads.
        waitFor(() -> visibleTexts(hot).contains("乐评第12期") && visibleTexts(hot).contains(hot.getContext().getString(R.string.loading)));
        int rows = list.getCount();
        scrollToEnd(hot);
        assertEquals(rows, list.getCount());

        // A new article on the stand-in shows after a pull to refresh, at the top.
        synchronized (server.state()) {
            JsonObject a = new JsonObject();
            a.addProperty("id", "99");
            a.addProperty("title", "乐评特刊");
            a.addProperty("url", "https://web.example/articles/99");
            // Timestamped now at UTC+8 with its offset, so it is the newest article.
            a.addProperty("created_at", OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
            server.state().articles.add(a);
        }
        pullToRefresh((SwipeRefreshLayout) hot.findViewById(R.id.swipe_container));
        list.setSelection(0);
        waitFor(() -> visibleTexts(hot).contains("乐评特刊"));
        // A refresh reloads only the first page, so the second page's articles go.
        assertFalse(visibleTexts(hot).contains("乐评第12期"));

        // With the tab's view gone, its list no longer hears the likes of articles.
        android.widget.ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer rows wraps its adapter. The object registered on the
        // bus is the inner one.
        if (adapter instanceof android.widget.HeaderViewListAdapter)
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        assertTrue(de.greenrobot.event.EventBus.getDefault().isRegistered(adapter));
        // Destroying the activity takes the tab's view with it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(adapter));
    }

    @Test
    public void cityWithoutShowsTipsAndReloadsNationwideThenCacheShowsOffline() {
        // 成都 has no performances on the stand-in: the tip slides down and the nationwide list follows.
        Config.getUserConfig().edit().putString("config_selected_city_list2", "[\"成都\"]").commit();
        View hot = hotTab();
        View tip = hot.findViewById(R.id.no_perform_tips);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        waitFor(() -> visibleTexts(hot).contains("五月天 人生无限公司 北京站"));
        // Banners for 成都: those without a city list.
        assertEquals(3, banners(hot));
        // The tip hides again by itself once the nationwide list is in.
        waitFor(() -> tip.getVisibility() == View.GONE);

        // Out of reach, the next start shows the cached feed; a pull then fails without a word.
        View[] cachedTab = new View[1];
        // The array carries the view out of the lambda, for the scroll after going back online.
        offline(() -> {
            View cached = cachedTab[0] = hotTab();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) cached.findViewById(R.id.swipe_container);
            waitFor(() -> visibleTexts(cached).contains("乐评第1期") && visibleTexts(cached).contains("五月天 人生无限公司 北京站"));
            assertEquals(3, banners(cached));
            waitFor(() -> !swipe.isRefreshing());
            // Cleared here, so the null check below sees only toasts raised by the pull.
            ShadowToast.reset();
            pullToRefresh(swipe);
            waitFor(() -> !swipe.isRefreshing());
            assertTrue(visibleTexts(cached).contains("五月天 人生无限公司 北京站"));
            // The toast itself is the failure message if one appears.
            assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());
        });
        // Back in reach, scrolling to the bottom loads the next page of articles.
        scrollToEnd(cachedTab[0]);
        waitFor(() -> visibleTexts(cachedTab[0]).contains("乐评第12期"));
    }

    @Test
    public void noPerformancesNationwideEitherShowsTheTipAndReloadsOnce() {
        JsonObject later;
        synchronized (server.state()) {
            // One performance is kept aside before the list is emptied, to be added back later.
            later = server.state().performances.get(0).deepCopy();
            server.state().performances.clear();
        }
        try {
            Config.getUserConfig().edit().putString("config_selected_city_list2", "[\"成都\"]").commit();
            View hot = hotTab();
            waitFor(() -> hot.findViewById(R.id.no_perform_tips).getVisibility() == View.VISIBLE);
            waitFor(() -> visibleTexts(hot).contains("乐评第1期"));
            // Lets the single reload finish before the new performance is added.
            settle();
            // Nothing reloads any more: a performance added now stays away until the next refresh.
            later.addProperty("title", "临时加演");
            synchronized (server.state()) {
                server.state().performances.add(later);
            }
            // Two rounds give any further reload the time it would need to show up.
            settle();
            settle();
            assertFalse(visibleTexts(hot).contains("临时加演"));
        } finally {
            // Performances were cleared for this test, so the server is rebuilt for the tests that
            // follow.
            freshStandIn();
        }
    }
}
