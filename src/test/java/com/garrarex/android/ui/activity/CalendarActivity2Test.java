/*
 * Exercises CalendarActivity2 opened from the home screen's calendar button, which passes home's
 * city list. A day cell's text colour marks whether any performance in those cities starts that
 * day. A tap lists that day's performances in pages, asking for the next page when the list is
 * scrolled to its end. The helpers find a day's cell by moving the month pager relative to the
 * current month. They read the server's performances under its lock. One test changes the chosen
 * cities before starting home, and both tests check the network-failure toast.
 */
package com.garrarex.android.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.ServerTestCase;
import com.garrarex.android.entity.Performance;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The calendar: which days have performances, and the list for the day picked. */
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w400dp-h1000dp")
public class CalendarActivity2Test extends ServerTestCase {

    /** The stand-in's first day of a performance (its dates are written in GMT+8). */
    private static LocalDate dayOf(String id) {
        // The first timetable's begin_at is cut to its first ten characters and parsed as an ISO
        // date.
        synchronized (server.state()) {
            for (JsonObject p : server.state().performances)
                if (id.equals(p.get("id").getAsString()))
                    return LocalDate.parse(p.getAsJsonArray("timetables").get(0).getAsJsonObject().get("begin_at").getAsString().substring(0, 10));
        }
        throw new AssertionError(id);
    }

    /** The calendar's cell for a day: the pager goes to that day's month. */
    private static TextView cell(CalendarActivity2 calendar, LocalDate day) {
        ViewPager pager = (ViewPager) calendar.findViewById(R.id.pager);
        LocalDate today = LocalDate.now();
        // Page 0 is the current month, and each page is one month on. For example, with the
        // current month 11 and a day in month 2 of the next year, the page is 1*12 + 2 - 11 = 3.
        pager.setCurrentItem((day.getYear() - today.getYear()) * 12 + day.getMonthValue() - today.getMonthValue(), false);
        // An always-true wait lets queued layout run, so the newly selected month's page exists
        // before its children are searched.
        waitFor(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring months as children too. Only the child tagged with the
            // current page index is searched, otherwise the same day number in an adjacent month
            // could match.
            if (!Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) continue;
            View found = findText(pager.getChildAt(i), String.valueOf(day.getDayOfMonth()));
            if (found != null) return (TextView) found;
        }
        throw new AssertionError("no cell for " + day);
    }

    private static String titles(CalendarActivity2 calendar) {
        return visibleTexts(calendar.findViewById(R.id.listview));
    }

    private static CalendarActivity2 openCalendar(MainActivity3 main) {
        main.findViewById(R.id.tv_main_calendar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The calendar receives home's mDistrict split on commas, in the same order.
        assertArrayEquals(main.mDistrict.split(","), intent.getStringArrayExtra("cities"));
        return startScreen(intent);
    }

    @Test
    public void daysWithShowsAreMarkedAndADayListsItsShows() {
        MainActivity3 main = startHome();
        CalendarActivity2 calendar = openCalendar(main);
        LocalDate mayday = dayOf("101");
        // Black marks a day with performances. Waiting lets the month's data arrive before the
        // colour is read.
        waitFor(() -> cell(calendar, mayday).getCurrentTextColor() == Color.BLACK);
        assertTrue(((Button) calendar.findViewById(R.id.action_back)).getText().toString().startsWith("全国 "));
        // Today is picked first; the stand-in has nothing today.
        waitFor(() -> titles(calendar).contains("该日期没有演出"));

        cell(calendar, mayday).performClick();
        waitFor(() -> titles(calendar).contains("五月天 人生无限公司 北京站"));
        clickText(calendar.findViewById(R.id.listview), "五月天 人生无限公司 北京站");
        assertEquals("101", ((Performance) shadowOf(calendar).getNextStartedActivity().getSerializableExtra("performance")).getId());
        // A day without performances is grey.
        LocalDate free = mayday.plusDays(1);
        // A day with no performance is drawn in this grey.
        assertEquals(0xffb2b2b2, cell(calendar, free).getCurrentTextColor());
    }

    @Test
    public void chosenCityPagingAndFailure() {
        // With 上海 chosen, 北京's days are not marked and their list is empty.
        Config.getUserConfig().edit().putString("config_selected_city_list2", "[\"上海\"]").commit();
        MainActivity3 shanghai = startHome();
        CalendarActivity2 calendar = openCalendar(shanghai);
        LocalDate beijing = dayOf("101"), shanghaiDay = dayOf("105");
        waitFor(() -> cell(calendar, shanghaiDay).getCurrentTextColor() == Color.BLACK);
        assertTrue(((Button) calendar.findViewById(R.id.action_back)).getText().toString().startsWith("上海 "));
        assertEquals(0xffb2b2b2, cell(calendar, beijing).getCurrentTextColor());
        cell(calendar, beijing).performClick();
        waitFor(() -> titles(calendar).contains("该日期没有演出"));

        // 21 performances on one day: 20 come first, the last with scrolling; then paging stops.
        synchronized (server.state()) {
            for (int n = 1; n <= 20; n++) {
                // Twenty copies of the performance at index 4, given ids 301 to 320, put 21
                // performances on that day.
                JsonObject p = server.state().performances.get(4).deepCopy();
                p.addProperty("id", String.valueOf(300 + n));
                p.addProperty("title", "加场 " + n);
                server.state().performances.add(p);
            }
        }
        ListView list = (ListView) calendar.findViewById(R.id.listview);
        cell(calendar, shanghaiDay).performClick();
        // The count is one more than the rows of performances, so 1 + 20 means only the first 20
        // of 21 arrived.
        waitFor(() -> list.getCount() == 1 + 20);
        // The next page out of reach: the calendar says so, and the next scroll asks for that page again.
        offline(() -> {
            ShadowToast.reset();
            list.setSelection(list.getCount() - 1);
            waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Scrolling back to the top and down again asks for the failed page once more. Now online,
        // the 21st arrives.
        list.setSelection(0);
        waitFor(() -> true);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 1 + 21);
        // A third scroll to the end loads nothing more, because the last page was short. The count
        // stays at 22.
        list.setSelection(0);
        waitFor(() -> true);
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(1 + 21, list.getCount());

        // Out of reach: the calendar says so.
        offline(() -> {
            openCalendar(shanghai);
            waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
