/*
 * Shows a performance's tickets as one pager tab per show date, and sends the want-ticket button
 * to login, phone binding or the request screen. initData reads the Performance extra,
 * getTicketSettings groups its ticket settings by day, and getFragmentList turns the sorted days
 * into TicketFragments. On each onResume with a logged-in user, the activity refetches the
 * performance and pushes the regrouped lists into the existing fragments by position. It also
 * fetches the coupon summary, which shows or hides the bottom bar and sets the pager's bottom
 * margin. Both network listeners are static classes that reach the activity only through the
 * parent they are handed.
 */
package com.garrarex.android.ui.activity.purchases;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.CouponSummary;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.TicketSetting;
import com.garrarex.android.entity.Timetable;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.CouponModule;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.ui.adapter.CommonPagerAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.TicketFragment;
import com.garrarex.android.ui.widget.tab.PageIndicator;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约
 */
public class TicketListActivity extends BaseActivity {

	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	/**
	 * Source of all ticket data: set from the intent in initData and replaced whenever a detail
	 * refresh succeeds, so the want-ticket button sends the id of the latest copy.
	 */
	private Performance performance;

	private TextView tv_coupon_desc;
	private View rl_bottom;
	private Button wantTicket;

	/**
	 * Fragments in tab order. The detail listener updates them by position, so index i must stay
	 * matched to the i-th sorted date key.
	 */
	private List<BasePagerFragment> fragmentList = new ArrayList<BasePagerFragment>();

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_ticket_list);
	}

	@Override
	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
		mIndicator = (PageIndicator) findViewById(R.id.pvr_user_indicator);
		tv_coupon_desc = (TextView) findViewById(R.id.tv_coupon_desc);
		rl_bottom = findViewById(R.id.rl_bottom);
		wantTicket = (Button) findViewById(R.id.want_ticket);
	}

	@Override
	protected void initListener() {
		wantTicket.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The login and phone state is checked on each tap rather than once, so logging in
				// or binding elsewhere takes effect on the next tap without recreating this
				// screen.
				final User user = AppContext.getInstance().getLoginUser();
				if (user == null) {
					// 未登录先登录
					new AlertDialog.Builder(TicketListActivity.this)
							.setTitle(R.string.alert)
							.setMessage(R.string.login_tip)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra("from", TicketListActivity.class);
									intent.setClass(TicketListActivity.this, StartActivity.class);
									startActivity(intent);
								}
							})
							.create()
							.show();
				} else {
					// A logged-in user without a cellphone is offered the binding screen. Choosing
					// no only dismisses the dialog, and the request screen is not opened.
					if (StringUtils.isEmpty(user.getCellphone())) {
						// 未绑定手机提示绑定
						new AlertDialog.Builder(TicketListActivity.this)
								.setTitle(R.string.alert)
								.setMessage(R.string.ticket_need_bind)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(TicketListActivity.this, BindPhonePreActivity.class);
										startActivity(intent);
									}
								})
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create()
								.show();
					} else {
						// Only the performance id is passed; WantTicketActivity fetches the
						// performance details itself.
						Intent intent = new Intent(TicketListActivity.this, WantTicketActivity.class);
						intent.putExtra("performance_id", performance.getId());
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		performance = (Performance) getIntent().getSerializableExtra("performance");
		// With no ticket settings no adapter is set, so fragmentList stays empty and later detail
		// refreshes find no fragment to update.
		if (CollectionUtils.isEmpty(performance.getTicketSettings())) {
			UIHelper.toastMessageMiddle(this, R.string.perform_no_booking);
		} else {
			mViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), getFragmentList()));
			// Keeps up to two pages on each side of the current one alive, so nearby date tabs are
			// not rebuilt while swiping.
			mViewPager.setOffscreenPageLimit(2);
			mIndicator.setViewPager(mViewPager);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both requests are skipped for a guest, so the tabs keep the data from the intent and the
		// coupon bar keeps whatever visibility it had.
		if (AppContext.getInstance().getLoginUser() != null) {
			updatePerformance();        // 更新演出信息
			loadCouponSummary();        // 加载优惠券信息
		}
	}

	private void updatePerformance() {
		PerformanceModule.getPerformanceDetail(performance.getId(), new getPerformanceDetailListener(this));
	}

	private void loadCouponSummary() {
		// The loading indicator shown here is hidden in getSummaryByPerformIdListener.onFinish;
		// the detail request shows none.
		UIHelper.showLoading(this, R.string.loading);
		CouponModule.getSummaryByPerformId(performance.getId(), new getSummaryByPerformIdListener(this));
	}

	private List<BasePagerFragment> getFragmentList() {
		// Clears and refills the field so it holds exactly one fragment per date key, in the same
		// order the detail listener later relies on.
		fragmentList.clear();

		Map<String, List<TicketSetting>> ticketMap = getTicketSettings();
		ArrayList<String> keyList = new ArrayList<String>(ticketMap.size());
		for (String key : ticketMap.keySet()) {
			keyList.add(key);
		}
		// Keys have the form "yyyy年MM月dd日" with zero-padded fields, so plain string order is also
		// date order.
		Collections.sort(keyList);

		for (String key : keyList) {
			List<TicketSetting> ticketSettings = ticketMap.get(key);
			TicketFragment fragment = new TicketFragment();
			Bundle bundle = new Bundle();
			// For Chinese the year is dropped: "yyyy年MM月dd日" becomes "MM月dd日". Otherwise the
			// markers turn into dashes, giving "yyyy-MM-dd".
			String i18n = key.split("年")[1];
			if (!getString(R.string.language_environment).equals("cn")) {
				i18n = key.replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "");
			}
			bundle.putString("title", i18n);
			bundle.putSerializable("ticketSettings", (Serializable) ticketSettings);
			bundle.putSerializable("performance", performance);
			fragment.setArguments(bundle);
			fragmentList.add(fragment);
		}
		return fragmentList;
	}

	/**
	 * Builds one key per distinct timetable start day, adds each ticket under the day of its
	 * availableAt, and adds bundle tickets to every day.
	 */
	private Map<String, List<TicketSetting>> getTicketSettings() {
		Map<String, List<TicketSetting>> ticketMap = new HashMap<String, List<TicketSetting>>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

		for (Timetable timetable : performance.getTimetables()) {
			Date date = StringUtils.toDate(timetable.getBegin_at());
			String title = dateFormat.format(date);
			// Two timetables on the same day map to one key; the second put replaces the list with
			// another empty one, which is harmless because no tickets have been added yet.
			ticketMap.put(title, new ArrayList<TicketSetting>());
		}

		List<TicketSetting> commonList = new ArrayList<TicketSetting>();
		for (TicketSetting ticketSetting : performance.getTicketSettings()) {
			// Bundle tickets skip the date lookup and are appended later to every day's list, so
			// the same objects are shared by all lists.
			if (ticketSetting.isBundle()) {
				commonList.add(ticketSetting);
				continue;
			}

			Date date = StringUtils.toDate(ticketSetting.getAvailableAt());
			String availableAt = dateFormat.format(date);
			List<TicketSetting> ticketSettings = ticketMap.get(availableAt);
			// A ticket whose availability day matches no timetable day is dropped and appears in
			// no tab.
			if (ticketSettings == null) {
				continue;
			}

			ticketSettings.add(ticketSetting);
			ticketMap.put(availableAt, ticketSettings);
		}

		// A kind's position in this list is its sort rank. A kind not listed gets indexOf -1 and
		// sorts ahead of electronic.
		final List<String> kinds = new ArrayList<String>(3);
		kinds.add("electronic");
		kinds.add("entity");
		kinds.add("scene");

		for (String key : ticketMap.keySet()) {
			List<TicketSetting> ticketSettingList = ticketMap.get(key);
			for (TicketSetting ticketSetting : commonList) {
				ticketSettingList.add(ticketSetting);
			}

			// 排序
			Collections.sort(ticketSettingList, new Comparator<TicketSetting>() {
				@Override
				public int compare(TicketSetting ticket1, TicketSetting ticket2) {
					// Limited-version tickets are placed first. When both or neither are limited,
					// the kind rank decides: for example entity (1) minus electronic (0) gives 1,
					// so the electronic ticket comes first.
					if (ticket1.isLimitedVersion() && !ticket2.isLimitedVersion()) {
						return -1;
					} else if (!ticket1.isLimitedVersion() && ticket2.isLimitedVersion()) {
						return 0;
					} else {
						return kinds.indexOf(ticket1.getKind()) - kinds.indexOf(ticket2.getKind());
					}
				}
			});
		}

		return ticketMap;
	}

	/**
	 * 门票汇总
	 */
	private static class getSummaryByPerformIdListener extends ApiHttpListenerEx<TicketListActivity> {
		public getSummaryByPerformIdListener(TicketListActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(ApiResponse response, TicketListActivity parent) {
			CouponSummary couponSummary = GsonUtils.fromJson(response.getResponse(), CouponSummary.class);
			parent.getIntent().putExtra("coupon_summary", couponSummary);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.mViewPager.getLayoutParams();
			// With coupons, the bottom bar appears and the pager gets a dp_40 bottom margin so the
			// bar does not cover it. With none, both the bar and the text are hidden and the
			// margin goes back to zero.
			if (couponSummary.getCount() > 0) {
				parent.rl_bottom.setVisibility(View.VISIBLE);
				parent.tv_coupon_desc.setText(Html.fromHtml(parent.getString(R.string.ticket_coupon_available,
						couponSummary.getCount(), StringUtils.formatDouble(couponSummary.getTotal()))));
				parent.tv_coupon_desc.setVisibility(View.VISIBLE);
				layoutParams.setMargins(0, 0, 0, (int) parent.getResources().getDimension(R.dimen.dp_40));
			} else {
				parent.rl_bottom.setVisibility(View.GONE);
				parent.tv_coupon_desc.setVisibility(View.GONE);
				layoutParams.setMargins(0, 0, 0, 0);
			}
			// Setting the params again makes the changed margin take effect; editing the params
			// object alone does not request a new layout.
			parent.mViewPager.setLayoutParams(layoutParams);
		}

		@Override
		public void onFailure(HttpError error, TicketListActivity parent) {

		}

		@Override
		public void onFinish() {
			// The loading indicator is hidden only while getParent() returns non-null.
			if (getParent() != null) {
				UIHelper.hideLoading();
			}
		}
	}

	/**
	 * 更新演出信息
	 */
	private static class getPerformanceDetailListener extends ApiHttpListenerEx<TicketListActivity> {
		public getPerformanceDetailListener(TicketListActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(ApiResponse response, TicketListActivity parent) {
			parent.performance = response.convert(Performance.class);
			if (parent.performance != null) {
				Map<String, List<TicketSetting>> ticketMap = parent.getTicketSettings();
				ArrayList<String> keyList = new ArrayList<String>(ticketMap.size());
				for (String key : ticketMap.keySet()) {
					keyList.add(key);
				}
				// Sorting the keys the same way as getFragmentList keeps position i pointing at
				// the same date in both.
				Collections.sort(keyList);

				int keyListSize = keyList.size();
				// only fragments that were created in initData can be updated
				for (int i = 0; i < keyListSize && i < parent.fragmentList.size(); i++) {
					List<TicketSetting> ticketSettings = ticketMap.get(keyList.get(i));
					TicketFragment ticketFragment = (TicketFragment) parent.fragmentList.get(i);
					// Arguments are replaced in place on the existing fragments, and updateData is
					// called to redraw them. Tab titles are not changed, and dates beyond the
					// existing fragment count are not shown.
					ticketFragment.getArguments().putSerializable("ticketSettings", (Serializable) ticketSettings);
					ticketFragment.getArguments().putSerializable("performance", parent.performance);
					ticketFragment.updateData();
				}
			}
		}

		@Override
		public void onFailure(HttpError error, TicketListActivity parent) {

		}
	}
}
