/*
 * Shows a paged calendar above a list of performances for the chosen day, in the districts held by
 * MainActivity3. initData loads the calendar's day data, rebuilds the pager, then loads page 1 of
 * the list for selectedDate. Each date pick from CalendarAdapter resets mPage and noMore and
 * reloads; reaching the list bottom asks for the next page of 20. mPage, noMore and selectedDate
 * are shared by these callbacks and are reset together whenever the date changes. Scrolling the
 * list up hides the calendar, and showing the list's first child brings it back.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.CalendarEntity;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.adapter.AllPerformanceAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.ui.widget.calendar2.CalendarAdapter;
import com.garrarex.android.ui.widget.calendar2.CustomListView;
import com.garrarex.android.ui.widget.calendar2.CustomViewPager;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarActivity2 extends BaseActivity {
    private CalendarAdapter adapter;
    private CustomViewPager viewPager;
    private CustomListView listView;
    private AllPerformanceAdapter performanceAdapter;
    private List<Performance> performanceAll = new ArrayList<Performance>();
    /**
     * 1-based page number sent to the server; the bottom-scroll listener raises it, and a failed
     * later page lowers it again.
     */
    private int mPage = 1;
    /**
     * Set once a page returns fewer than 20 items, which stops bottom-scroll loads until a new
     * date resets it.
     */
    private boolean noMore = false;
    /**
     * Starts as today, so the first list load after the calendar data arrives shows today's
     * performances.
     */
    private Date selectedDate = new Date();
    private View header;
    private View headerContent;
    private LinearLayout.LayoutParams contentLayoutParams;

    @Override
    protected void beforeInitView() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_calendar2);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // The launching intent must carry a String[] under "cities". With exactly one entry, that
        // city becomes the label passed to the calendar; otherwise a fixed multi-city label is
        // used.
        String[] cities = (String[]) getIntent().getExtras().get("cities");
        String cityLabel = "多选城市";
        if (cities.length == 1) {
            cityLabel = cities[0];
        }
        viewPager.setOffscreenPageLimit(0);
        listView = (CustomListView) findViewById(R.id.listview);
        performanceAdapter = new AllPerformanceAdapter(this,performanceAll);
        performanceAdapter.setEmptyTip("该日期没有演出");

        // The header's content view is a spacer that the calendar overlays. Its height is set to
        // the pager height after the first layout, so the first list rows start below the
        // calendar. The same view is handed to the calendar adapter and the pager.
        header =LayoutInflater.from(this).inflate(R.layout.empty_header,null);
        headerContent = header.findViewById(R.id.content);

        listView.addHeaderView(header);
        listView.setAdapter(performanceAdapter);
        contentLayoutParams = (LinearLayout.LayoutParams) headerContent.getLayoutParams();

        adapter = new CalendarAdapter(this, (Button) findViewById(R.id.action_back), viewPager, cityLabel, headerContent);



        viewPager.setAdapter(adapter.getMonthAdapter());

        viewPager.addHeader(headerContent);
    }

    @Override
    protected void initListener() {
        adapter.setOnDateSelectListener(new CalendarAdapter.OnDateSelectListener() {
            @Override
            public void selectMonthDate(Date date) {
                // Both callbacks restart paging at 1 for the new date, so the success handler
                // clears the old date's rows.
                mPage = 1;
                noMore = false;
                selectedDate = date;
                doGetPerformance(date);

            }

            @Override
            public void selectWeekDate(Date date) {
                mPage = 1;
                noMore = false;
                selectedDate = date;
                doGetPerformance(date);
            }
        });
        listView.setListener(new CustomListView.scrollListener() {
            @Override
            public void onScrollUp(int lastYVelocity) {
                adapter.hideCalendar(null,null);
            }

            @Override
            public void firstChildVisible() {
                adapter.showCalendar();
            }
        });
        listView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row added in initView has no data item, so getItemAtPosition returns
                // null for it and the tap is ignored.
                if (parent.getItemAtPosition(position) != null) {
                    Performance performance = (Performance) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(CalendarActivity2.this, PerformDetailActivity.class);
                    intent.putExtra("performance", performance);
                    startActivity(intent);
                    AnalyticsHelper.onEvent("clc_performance_item");
                }
            }
        });
        final ViewTreeObserver vto = viewPager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the spacer is sized once, from the pager's first
                // measured height.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                contentLayoutParams.height  = viewPager.getHeight();
                headerContent.setLayoutParams(contentLayoutParams);
            }
        });
        performanceAdapter.setScrolledToBottomListener(new BaseSwipeRefreshAdapter.ScrolledToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // Loads only when something is already listed and the last page was full. For
                // example, a first page of 20 moves mPage to 2 and asks for the next 20 of the
                // same date.
                if (performanceAll.size()!=0&&!noMore){
                    mPage = mPage +1;
                    doGetPerformance(selectedDate);
                }

            }
        });
    }

    @Override
    protected void initData() {
        UIHelper.showLoading(this, "加载中");
        getPerformance();
    }

    private void getPerformance() {
        // Requests calendar data for the MainActivity3 districts (a comma-separated string split
        // into an array), from today up to the date DateUtils.getNextNMonthLastDay(5) returns.
        // MainActivity3 must still be registered with AppManager.
        PerformanceModule.getPerformanceToCalendar(AppManager.getInstance().getActivity(MainActivity3.class).mDistrict.split(","),
                DateUtils.getDate(new Date()),
                DateUtils.getNextNMonthLastDay(5), new ApiHttpListener() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        List<CalendarEntity> calendarDays = response.convert(new TypeToken<List<CalendarEntity>>() {}.getType());
                        adapter.setDatas(calendarDays);
                        // Setting the adapter again rebuilds the pages with the new data; the
                        // current page index is saved and restored without animation, so the user
                        // stays on the same page.
                        int item = viewPager.getCurrentItem();
                        viewPager.setAdapter(adapter.getMonthAdapter());
                        viewPager.setCurrentItem(item, false);
                        UIHelper.hideLoading();
                        // Starts the list load for the date already selected, using the current
                        // mPage.
                        doGetPerformance(selectedDate);
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        UIHelper.hideLoading();
                        error.makeToast(CalendarActivity2.this);
                    }
                });


    }
    private void doGetPerformance(Date selectedDate) {
        MainActivity3 mainActivity = AppManager.getInstance().getActivity(MainActivity3.class);

        // The selected day is sent as a single-element date filter, with the list ordered by
        // "begin_at" and 20 items per page.
        String[] date = {DateUtils.getDate(selectedDate)};
        UIHelper.showLoading(this,"加载中");
        PerformanceModule.getPerformanceList(mainActivity.mDistrict.split(","), mPage, 20, "begin_at", date, null, null, new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Page 1 replaces the list; later pages append to it.
                if(mPage==1)
                    performanceAll.clear();
                List<Performance> list = response.convert(new TypeToken<List<Performance>>() {}.getType());
                if (CollectionUtils.isNotEmpty(list)) {
                    performanceAll.addAll(list);
                }
                // A short or missing page ends paging. For example, page 2 returning 7 items sets
                // noMore, so further bottom scrolls do nothing.
                if (list == null || list.size()<20){
                    noMore = true;
                }
                performanceAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(HttpError error) {
                // The failed page is asked for again by the next scroll.
                if (mPage > 1) {
                    mPage--;
                }
                error.makeToast(CalendarActivity2.this);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog shown at the start of this request; neither onSuccess
                // nor onFailure closes it.
                UIHelper.hideLoading();
            }
        });
    }

}
