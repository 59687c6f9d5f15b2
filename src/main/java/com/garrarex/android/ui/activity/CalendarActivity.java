/*
 * Shows performances for one chosen date or for the next 7 or 30 days, with a calendar overlay for
 * changing that choice. The starting intent supplies the mode and the two range counts. After
 * setup the overlay fades in and the first refresh starts. Picking a day or ticking a box changes
 * selectMode and the count label at once. applySelection then copies the mode to shownMode,
 * relabels the date button and refreshes; dismissing resets the boxes to shownMode instead. Each
 * refresh builds a date list from the mode and requests the current page for the cities held by
 * the MainActivity2 found in ActivityStack.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrarex.android.ActivityStack;
import com.garrarex.android.R;
import com.garrarex.android.api.PerformanceApi;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.ui.adapter.PerformanceAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.calendar.CalendarPickerViewPager;
import com.garrarex.android.ui.widget.calendar.MonthView;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends BaseActivity {

	PullToRefreshListView listView;
	PerformanceAdapter performanceAdapter;
	List<Performance> performances = new ArrayList<Performance>();
    String selectedDate;
	/**
	 * Page number sent with each request; the refresh listener resets it to 1.
	 */
	int page = 1;
	Button dateButton;
	View calendarContainer;
	CalendarPickerViewPager calendar;
	TextView dateText;
	TextView weekText;
	TextView countText;

	/**
	 * 0 means one picked date, 1 the next 7 days and 2 the next 30 days; requestData builds its
	 * date list from this value.
	 */
	int selectMode = 0;
	/**
	 * The mode the list and the button show: selectMode as last applied. The overlay's boxes change
	 * selectMode at once, so a dismissal without applying goes back to this one.
	 */
	int shownMode = 0;
	/**
	 * Counts shown for the two range modes; both come from the starting intent and updateCount
	 * shows them while a box is checked.
	 */
	int next7Days = 0;
	int next30Days = 0;

	public List<int[]> dayCounts;

	@Override
	protected void beforeInitView() {
		// The starting intent must carry selectMode, next7 and next30 as integers, plus SelectDate
		// when selectMode is 0; a missing integer fails when it is unboxed.
		Bundle extras = this.getIntent().getExtras();
		selectMode = (Integer) extras.get("selectMode");
		shownMode = selectMode;
        if(selectMode == 0){
            selectedDate = (String)extras.get("SelectDate");
        }

		next30Days = (Integer) extras.get("next30");
		next7Days = (Integer) extras.get("next7");
		// The layout is set here, before initView looks up its views.
		setContentView(R.layout.activity_calendar);
	}

	@Override
	protected void initView() {
		dateButton = (Button) findViewById(R.id.button_date);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		performanceAdapter = new PerformanceAdapter(CalendarActivity.this, performances);
		listView.setAdapter(performanceAdapter);
        if(selectMode == 0) {
            dateButton.setText(selectedDate);
        }else if(1 == selectMode){
            dateButton.setText("最近7天");
        }else{
            dateButton.setText("最近30天");
        }

		calendarContainer = findViewById(R.id.calendarContainer);
		View calendarView = calendarContainer;
		ActivityStack.getInstance();
		// This needs a MainActivity2 held by ActivityStack; the cast fails for any other activity
		// type.
		dayCounts = ((MainActivity2) ActivityStack.getActivity(MainActivity2.class)).dayCounts;

		// The picker spans from now to six months ahead, whatever the variable names say, and
		// starts on today in single-selection mode.
		final Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.MONTH, 6);
		Calendar lastYear = Calendar.getInstance();

		dateText = (TextView) calendarView.findViewById(R.id.txtDate);

		weekText = (TextView) calendarView.findViewById(R.id.txtToday);
		countText = (TextView) calendarView.findViewById(R.id.txtWeek);

		calendar = (CalendarPickerViewPager) calendarView.findViewById(R.id.calendar_view);
		calendar.init(lastYear.getTime(), nextYear.getTime()).inMode(CalendarPickerViewPager.SelectionMode.SINGLE).withSelectedDate(new Date());
		TextView month = (TextView) calendarView.findViewById(R.id.txtMonth);
		calendar.setTitleView(month);
		DateFormat format = new SimpleDateFormat(getString(R.string.calendar_month));
		month.setText(format.format(new Date()));

		final CheckBox next7Day = (CheckBox) calendarView.findViewById(R.id.cbWeek);
		final CheckBox next30Day = (CheckBox) calendarView.findViewById(R.id.cbNext);
		calendar.setOnDateSelectedListener(new CalendarPickerViewPager.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date, int index) {
				// Picking a day drops any range: both boxes are cleared and their listeners also
				// set mode 0, so the label shows that day's count.
				selectMode = 0;
				next7Day.setChecked(false);
				next30Day.setChecked(false);
				dateText.setText(DateUtils.formatDate(date));
				weekText.setText(DateUtils.formatWeekday(date));
				updateCount(0);
			}
		});

		next7Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Order matters here: unchecking the other box first fires its listener, which
				// sets mode 0, and the assignment after it then wins. With the two lines swapped,
				// this box would be checked while the mode stayed 0.
				if (isChecked) {
					next30Day.setChecked(false);
					selectMode = 1;
					updateCount(next7Days);
				} else {
					selectMode = 0;
					updateCount(0);
				}
			}
		});
		next30Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					next7Day.setChecked(false);
					selectMode = 2;
					updateCount(next30Days);
				} else {
					selectMode = 0;
					updateCount(0);
				}
			}
		});
		// All four views share clickListener; any id its switch does not match falls through to
		// the default branch and does nothing.
		calendarView.findViewById(2131558563).setOnClickListener(clickListener);
		calendarView.findViewById(2131558564).setOnClickListener(clickListener);
		calendarView.findViewById(2131558559).setOnClickListener(clickListener);
		calendarView.findViewById(2131558558).setOnClickListener(clickListener);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Every refresh starts again from the first page, including those started by setRefreshing
		// elsewhere in this class.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				requestData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent(CalendarActivity.this, PerformanceActivity.class);
				// Position 0 is taken by the list's leading header row, so position - 1 indexes
				// performances.
				intent.putExtra("PERFORMANCE", performances.get(position - 1));
				startActivity(intent);
			}
		});
		// A tap on the overlay backdrop goes through clickListener, which dismisses without
		// applying.
		calendarContainer.setOnClickListener(clickListener);
	}

	@Override
	protected void initData() {
        // Posted so that it runs on the UI thread after the current setup finishes; it opens the
        // overlay and starts the first load.
        listView.post(new Runnable() {
            @Override
            public void run() {
                showCalendar();
                listView.setRefreshing();
            }
        });
	}

	final void hideCalendar() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(300);
		calendarContainer.startAnimation(animation);
		// The view is hidden only after the 300 ms fade, so the fade stays visible; once GONE, the
		// overlay no longer takes taps.
		calendarContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				calendarContainer.setVisibility(View.GONE);
			}
		}, 300);
	}

	void showCalendar() {
		// The view is made visible before the fade-in starts, so the animation has something to
		// show.
		calendarContainer.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300);
		calendarContainer.startAnimation(animation);
		calendarContainer.post(new Runnable() {
			@Override
			public void run() {
				// In mode 0 updateCount ignores its argument, so next30Days only matters here when
				// the mode is 2.
				updateCount(selectMode == 1 ? next7Days : next30Days);
			}
		});
		// Refreshes the date and weekday text from the picker; skipped when nothing is selected.
		Date date = calendar.getSelectedDate();
		if (date != null) {
			dateText.setText(DateUtils.formatDate(date));
			weekText.setText(DateUtils.formatWeekday(date));
		}
	}

	// 最近7天/30天显示给定的场次，选择某天时显示该天的场次
	void updateCount(int count) {
		// Visibility and text size change only when switching between the range layout and the day
		// layout. Example: checking the 7-day box hides the weekday and shows next7Days at size
		// 20.
		if (selectMode != 0) {
			countText.setText(StringUtils.concat(count, "场演出"));
			if (weekText.getVisibility() != View.GONE) {
				weekText.setVisibility(View.GONE);
				countText.setTextSize(20);
			}
		} else {
			if (weekText.getVisibility() != View.VISIBLE) {
				weekText.setVisibility(View.VISIBLE);
				countText.setTextSize(10);
			}
			// Day mode ignores count and reads the number from MonthView.selectedDay instead.
			countText.setText(StringUtils.concat(MonthView.selectedDay.getCount(), "场演出"));
		}
	}

	void requestData() { //带参数的请求
		performanceAdapter.setStatusText(getString(2131099806));
		ActivityStack.getInstance();
		MainActivity2 mainActivity = (MainActivity2) ActivityStack.getActivity(MainActivity2.class);
		String[] dates;
		// Example: mode 1 sends seven dates, formatted for offsets 0 to 6 days from today, and
		// mode 2 sends thirty; mode 0 sends only selectedDate.
		if (1 != selectMode && 2 != selectMode) {//0 选择某特定时间
			dates = new String[]{selectedDate};
		} else {
			int days;
			if (1 == selectMode) {//1最近7天
				days = 7;
			} else { //2最近30天
				days = 30;
			}
			dates = new String[days];
			for (int i = 0; i < days; i++) {
				dates[i] = DateUtils.formatDateAfterDays(i);
			}
		}
		// City names come from splitting MainActivity2's cityName at commas; they go with the
		// current page and the key begin_at to CalendarPerformanceCallback.
		PerformanceApi.getPerformances(mainActivity.cityName.split(","), page, "begin_at", dates, new CalendarPerformanceCallback(this));
	}

	void applySelection() {
		hideCalendar();
		// Recording shownMode here is what lets a later dismissal put the boxes back to this
		// choice.
		shownMode = selectMode;
		if (selectMode == 0) {
			// Day mode takes the picker's current selection as the new request date.
			selectedDate = DateUtils.formatDate(calendar.getSelectedDate());
			dateButton.setText(selectedDate);
		} else if (selectMode == 2) {
			dateButton.setText("最近30天");
		} else if (selectMode == 1) {
			dateButton.setText("最近7天");
		}
		// Posted so the refresh starts after this click is handled; setRefreshing runs the refresh
		// listener, which resets page and calls requestData.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		});
	}

	/**
	 * Shared by the overlay's controls and its backdrop; apart from the container, the ids are
	 * compared as raw numbers.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case 2131558563:
				applySelection();
				break;
			// Tapping the overlay backdrop dismisses it without applying the selection: the boxes
			// (and through their listeners selectMode) go back to the mode shown.
			case R.id.calendarContainer:
			case 2131558564:
				((CheckBox) calendarContainer.findViewById(R.id.cbWeek)).setChecked(shownMode == 1);
				((CheckBox) calendarContainer.findViewById(R.id.cbNext)).setChecked(shownMode == 2);
				hideCalendar();
				break;
			default:
				break;
			}
		}
	};
}
