/*
 * Hosts three pager pages (hot feed, all performances, Me) and keeps the bottom tabs in step with
 * the pager both ways: a tab click sets the page, and a page change re-marks the tabs and hides
 * the top bar on the Me page. The selected district string comes from saved user config in
 * initData. It is shown in tvCity, passed split into the calendar, and replaced by an EventBus
 * CITY_SELECT event, which also makes both feeds reload. EventBus is registered in beforeInitView
 * and the push receiver in initData, and onDestroy undoes both.
 */
package com.garrarex.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.event.EventMainActivity;
import com.garrarex.android.entity.event.EventMeFragment;
import com.garrarex.android.ui.activity.city.SetCityActivity;
import com.garrarex.android.ui.activity.search.SearchActivity;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.AllPerformFragment;
import com.garrarex.android.ui.fragment.BaseMainActivityFragment2;
import com.garrarex.android.ui.fragment.MeFragment;
import com.garrarex.android.ui.fragment.RecommendFragment2;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 首页: the hot and all-performances feeds and the Me page in one pager, switched by the bottom
 * bar; the top bar opens city, calendar and search for the feeds.
 */
public class MainActivity3 extends BaseActivity {

    /**
     * The selected city (comma-separated districts); the feeds split it on commas.
     */
    public String mDistrict = "全国";

    private ViewPager pager;
    private View topBar;
    private TextView tvCity;
    private TextView[] tabs;
    /**
     * These fragment instances are created with the activity and reused for the pages, the tab
     * titles, reloads and language updates, so each page has exactly one instance.
     */
    private RecommendFragment2 recommendFragment = new RecommendFragment2();
    private AllPerformFragment allPerformFragment = new AllPerformFragment();
    private MeFragment meFragment = new MeFragment();

    /**
     * Registered in initData for the app's own JPUSH_RECEIVED action and unregistered in
     * onDestroy; it only relays to EventBus.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Me page badges are reread from the counters the push has just written.
            EventBus.getDefault().post(new EventMainActivity(EventMainActivity.JPUSH_RECE));
        }
    };

    @Override
    protected void beforeInitView() {
        // Registered before anything else, so onEventMainThread receives events for the activity's
        // whole life until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main3);
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.rl_main_top);
        tvCity = (TextView) findViewById(R.id.tv_main_city);
        // The array order must match the pager positions 0, 1 and 2, because selectTab and
        // updateLanguage address tabs by index.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_main_tab_hot),
                (TextView) findViewById(R.id.tv_main_tab_all), (TextView) findViewById(R.id.tv_main_tab_me)};
        pager = (ViewPager) findViewById(R.id.vp_main);
        // The list order fixes the page indexes that the click handler and selectTab rely on: hot
        // 0, all 1, Me 2.
        List<BasePagerFragment> fragments = new ArrayList<BasePagerFragment>();
        fragments.add(recommendFragment);
        fragments.add(allPerformFragment);
        fragments.add(meFragment);
        // All three pages stay alive, so switching never reloads a feed.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new OrderPageAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void initListener() {
        OnSingleClickListener clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_main_city:
                        AnalyticsHelper.onEvent("set_city");
                        startActivity(new Intent(MainActivity3.this, SetCityActivity.class));
                        break;
                    case R.id.tv_main_search:
                        AnalyticsHelper.onEvent("clc_search_performance");
                        startActivity(new Intent(MainActivity3.this, SearchActivity.class));
                        break;
                    case R.id.tv_main_calendar:
                        Intent intent = new Intent(MainActivity3.this, CalendarActivity2.class);
                        // The calendar gets the districts as an array. For example, "A,B" becomes
                        // {"A","B"}, and the default 全国 becomes a one-element array.
                        intent.putExtra("cities", mDistrict.split(","));
                        startActivity(intent);
                        break;
                    case R.id.tv_main_tab_hot:
                        pager.setCurrentItem(0);
                        break;
                    case R.id.tv_main_tab_all:
                        pager.setCurrentItem(1);
                        break;
                    case R.id.tv_main_tab_me:
                        pager.setCurrentItem(2);
                        break;
                }
            }
        };
        tvCity.setOnClickListener(clickListener);
        findViewById(R.id.tv_main_search).setOnClickListener(clickListener);
        findViewById(R.id.tv_main_calendar).setOnClickListener(clickListener);
        for (TextView tab : tabs) {
            tab.setOnClickListener(clickListener);
        }
        // Swipes reach selectTab only through this listener. Tab clicks change the page with
        // setCurrentItem, which dispatches here only when the page actually changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void initData() {
        // Most recent pick first, as SetCityActivity saves it.
        String cities = Config.getUserConfig().getString("config_selected_city_list2", null);
        // A missing or empty saved list, or one that parses to null or to an empty deque, keeps
        // the default 全国.
        if (StringUtils.isNotEmpty(cities)) {
            Deque<String> cityList = GsonUtils.fromJson(cities, new TypeToken<Deque<String>>() {
            }.getType());
            if (cityList != null && !cityList.isEmpty()) {
                mDistrict = cityList.getFirst();
            }
        }
        tvCity.setText(mDistrict);
        updateLanguage();
        // Marks the first tab and shows the top bar for the initial page, which the page-change
        // listener does not report.
        selectTab(0);
        registerReceiver(pushReceiver, new IntentFilter("com.garrarex.android.JPUSH_RECEIVED"));
    }

    /**
     * Marks only the tab at position as selected. Any position other than 2 shows the top bar; a
     * value outside 0..2 deselects every tab.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // City, calendar and search belong to the feeds, not to the Me page.
        topBar.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Feed titles come from the fragments themselves and the other labels from string resources
     * through AppContext, so calling this again after a language change relabels the whole bar.
     */
    private void updateLanguage() {
        AppContext appContext = AppContext.getInstance();
        tabs[0].setText(recommendFragment.getTitle());
        tabs[1].setText(allPerformFragment.getTitle());
        tabs[2].setText(appContext.getString(R.string.main_tab_me));
        ((TextView) findViewById(R.id.tv_main_search)).setText(appContext.getString(R.string.main_search));
        ((TextView) findViewById(R.id.tv_main_calendar)).setText(appContext.getString(R.string.main_calendar));
    }

    /**
     * After a login: the feeds carry per-user state, so they load again.
     */
    public void refreshData() {
        // Only the two feeds restart from their first page; the Me page is not reloaded here.
        recommendFragment.doLoadFromStart();
        allPerformFragment.doLoadFromStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Me page opens its recent order through this screen; the order may have changed.
        if (requestCode == 999) {
            // The Me page reloads its order through an EventBus event rather than a direct call.
            EventBus.getDefault().post(new EventMeFragment(EventMeFragment.LOAD_ORDER));
        }
    }

    public void onEventMainThread(EventMainActivity ev) {
        switch (ev.getEventType()) {
            case EventMainActivity.CITY_SELECT:
                mDistrict = ev.selectCity;
                tvCity.setText(mDistrict);
                // For each feed, cityChanged runs before doLoadFromStart, so the reload follows
                // the city notification.
                for (BaseMainActivityFragment2 feed : new BaseMainActivityFragment2[]{recommendFragment, allPerformFragment}) {
                    feed.cityChanged();
                    feed.doLoadFromStart();
                }
                break;
            case EventMainActivity.FEED_BACK_SUCCESS:
                UIHelper.toastMessage(this, R.string.main_feedback_sent);
                break;
        }
    }

    public void onEventMainThread(EventMeFragment ev) {
        switch (ev.getEventType()) {
            // Only the all-performances feed is told directly; the hot feed's tab title is reread
            // by updateLanguage above.
            case EventMeFragment.LANGUAGE_CHANGE:
                updateLanguage();
                allPerformFragment.updateLanguage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initData and the EventBus registration from beforeInitView
        // are both released before the base class tears down.
        unregisterReceiver(pushReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
