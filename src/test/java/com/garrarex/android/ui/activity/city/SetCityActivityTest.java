package com.garrarex.android.ui.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.fragment.AllPerformFragment;
import com.garrarex.android.ui.fragment.RecommendFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.garrarex.android.ui.widget.sortlist.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Choosing a city: hot, recent and all cities; the choice is saved and both feeds reload for it. */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class SetCityActivityTest extends ServerTestCase {

    /** The city screen as the home screen's city button opens it, once its lists are in. */
    private static ActivityController<SetCityActivity> openCities(MainActivity3 main) {
        main.findViewById(R.id.tv_main_city).performClick();
        ActivityController<SetCityActivity> c = Robolectric.buildActivity(SetCityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GridView hot = (GridView) c.get().findViewById(R.id.hot_cities);
        StickyListHeadersListView list = (StickyListHeadersListView) c.get().findViewById(R.id.list);
        // The server sends 12 hot cities and 12 list rows. Both lists load on their own, so the
        // wait covers both.
        waitFor(() -> hot.getAdapter().getCount() == 12 && list.getAdapter().getCount() == 12);
        return c;
    }

    /** Touches a letter on the side bar and lets go. */
    private static void touch(SideBar bar, char letter) {
        // The bar is split into 27 equal slots, with A–Z in slots 1–26. The +1.5 aims at the
        // middle of the letter's slot: on a 270 px bar, 'C' is touched at y = 35 px.
        float y = bar.getHeight() * (letter - 'A' + 1.5f) / 27;
        long now = SystemClock.uptimeMillis();
        // Touched at mid-width, so the touch lands inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        waitFor(() -> true);
    }

    /** Jumps to the city's letter with the side bar (the header with its grids scrolls away) and taps its row. */
    private static void pickFromList(ActivityController<SetCityActivity> c, char letter, String city) {
        touch((SideBar) c.get().findViewById(R.id.side_bar), letter);
        clickText(c.get().findViewById(R.id.list), city);
    }

    /** The screen closes itself after a pick; the system then destroys it. */
    private static void close(ActivityController<SetCityActivity> c) {
        assertTrue(c.get().isFinishing());
        // Only a screen that finished itself is destroyed, as the system would destroy it.
        c.pause().stop().destroy();
        waitFor(() -> true);
    }

    private static String saved() {
        // The saved JSON list of recent cities. Null means nothing was ever saved.
        return Config.getUserConfig().getString("config_selected_city_list2", null);
    }

    @Test
    public void hotCityIsSavedFollowedAndBothFeedsReloadForIt() {
        loginAs("13800000001");
        MainActivity3 main = startHome();
        View hot = tabView(main, RecommendFragment2.class);
        waitFor(() -> visibleTexts(hot).contains("五月天 人生无限公司 北京站"));

        ActivityController<SetCityActivity> cities = openCities(main);
        GridView hotCities = (GridView) cities.get().findViewById(R.id.hot_cities);
        assertEquals("全国", ((TextView) hotCities.getChildAt(0)).getText().toString());
        assertEquals("北京", ((TextView) hotCities.getChildAt(1)).getText().toString());
        // Before any pick, the recent grid shows only 全国.
        assertEquals("全国\n", visibleTexts(cities.get().findViewById(R.id.selected_city)));
        clickText(hotCities, "上海");
        close(cities);

        // Newest first: 上海 goes ahead of the earlier 全国.
        assertEquals("[\"上海\",\"全国\"]", saved());
        assertEquals("上海", main.mDistrict);
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_main_city)).getText().toString());
        synchronized (server.state()) {
            // The server records only 上海 among the user's cities, not 全国.
            assertEquals("[\"上海\"]", server.state().user("13800000001").get("cities").toString());
        }
        // The hot tab now holds 上海's performances and banners; the all tab only 上海's.
        waitFor(() -> visibleTexts(hot).contains("五月天 上海站") && !visibleTexts(hot).contains("五月天 人生无限公司 北京站"));
        // Four dots, one per banner of 上海.
        waitFor(() -> ((LinearLayout) hot.findViewById(R.id.linlay_banner_dots)).getChildCount() == 4);
        main.findViewById(R.id.tv_main_tab_all).performClick();
        View all = tabView(main, AllPerformFragment.class);
        waitFor(() -> visibleTexts(all).contains("五月天 上海站"));
        assertFalse(visibleTexts(all).contains("北京"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h500dp")
    public void placeholderSideBarBackAndRecentCities() {
        MainActivity3 main = startHome();
        // Still locating: the placeholder takes no tap.
        ActivityController<SetCityActivity> cities = openCities(main);
        TextView current = (TextView) cities.get().findViewById(R.id.tv_cur_city);
        assertEquals("定位中...", current.getText().toString());
        current.performClick();
        assertFalse(cities.get().isFinishing());
        // Nor does the header's blank area, the list's row 0.
        ((StickyListHeadersListView) cities.get().findViewById(R.id.list)).getWrappedList().performItemClick(null, 0, 0);
        assertFalse(cities.get().isFinishing());

        // The side bar jumps the list to a letter: C starts with 成都, the list's row 2 after its header.
        touch((SideBar) cities.get().findViewById(R.id.side_bar), 'C');
        assertEquals(2, ((StickyListHeadersListView) cities.get().findViewById(R.id.list)).getFirstVisiblePosition());

        // Backing out saves nothing and leaves the feeds as they are.
        cities.get().onBackPressed();
        close(cities);
        assertNull(saved());
        // The district is still the default.
        assertEquals("全国", main.mDistrict);

        // Picks from the A-Z list and the recent grid: the three most recent, newest first, no repeats.
        ActivityController<SetCityActivity> c = openCities(main);
        pickFromList(c, 'G', "广州");
        close(c);
        c = openCities(main);
        pickFromList(c, 'B', "北京");
        close(c);
        c = openCities(main);
        pickFromList(c, 'S', "深圳");
        close(c);
        // Three picks, newest first: 深圳, 北京, 广州.
        assertEquals("[\"深圳\",\"北京\",\"广州\"]", saved());
        ActivityController<SetCityActivity> recent = openCities(main);
        GridView selected = (GridView) recent.get().findViewById(R.id.selected_city);
        waitFor(() -> selected.getChildCount() == 3);
        assertEquals("深圳\n北京\n广州\n", visibleTexts(selected));
        clickText(selected, "广州");
        close(recent);
        // A recent city picked again moves to the front without a repeat: [广州, 深圳, 北京].
        assertEquals("[\"广州\",\"深圳\",\"北京\"]", saved());
        assertEquals("广州", main.mDistrict);
    }
}
